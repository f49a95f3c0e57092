/*
 * Handles a click on one list row by branching first on the runtime class of the bound item t,
 * then on itemName, which names the control in the row that was clicked. Each matching pair either
 * starts an activity by intent action (video player, recorder or alarm search, office detail, map,
 * or an outside viewer for a local file) or posts a message to the supplied Handler so the owning
 * screen can react, for example by expanding a camera or adding a favorite. Item, name and
 * position are set at construction but can be replaced through setters. Pairs that match no branch
 * do nothing, as do DeviceAlarm and DeviceException items.
 */
package com.mibetro.interfacec;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.mibetro.entities.AlarmException;
import com.mibetro.entities.Camera;
import com.mibetro.entities.DeviceAlarm;
import com.mibetro.entities.DeviceException;
import com.mibetro.entities.LocalImage;
import com.mibetro.entities.LocalRecorder;
import com.mibetro.entities.Office;
import com.mibetro.entities.Parcelable.DeviceParcelable;
import com.mibetro.entities.Parcelable.ObjectParcelable;
import com.mibetro.entities.Recorder;
import com.mibetro.util.Consts;
import com.mibetro.util.IntentFactory;

import java.util.List;

/**
 * 
 * 通道点击事件处理类
 *
 */
public class SingleItemClickListener<T> implements View.OnClickListener {

	/**
	 * The bound row item; its class alone chooses which group of itemName checks runs.
	 */
	private T t;
	private Activity activity = null;
	private Handler handler = null;
	/**
	 * Parceled with playback and map intents; it stays null until setCamerList is called.
	 */
	private List<Object> deviceList =null;
	private String TAG = "SingleItemClickListener";
	// 资源类型
	private String itemName;
	// 当前资源索引
	private int pos;

	/**
	 * Leaves pos at 0, which is then what position-carrying messages and intents send.
	 */
	public SingleItemClickListener(Activity activity, Handler handler, T t,
			String itemName) {
		this.activity = activity;
		this.handler = handler;
		this.t = t;
		this.itemName = itemName;
	}

	public SingleItemClickListener(Activity activity, Handler handler, T t,
			String itemName, int pos) {
		this(activity, handler, t, itemName);
		this.pos = pos;
	}

	public void onClick(View v) {

		if (t instanceof Camera) {
			// -------------------------------------------监控点点击事件----------------------------------------//
			Camera camera = (Camera) t;
			// The playback URL is base rtsp + "&PTZ" + "&port", with pad dropping empty parts. For
			// example, rtsp "base", PTZ "p1" and port "" give "base&p1".
			if ("cameraItemName".equals(itemName)) {
				// 启动视频播放对话框
				String rtsp = new StringBuffer().append(camera.getRtsp())
						.append(pad(camera.getRtspPTZ())).append(
								pad(camera.getRtspControlPort())).toString();
				// The extras url, pos, name and RTSP_MANAGER are the keys the screen registered
				// for this action reads.
				Intent intent = new Intent("com.mibetro.ui.VideoPlayer");
				Bundle data = new Bundle();
				data.putString("url", rtsp);
				data.putInt("pos", pos);
				data.putString("name", camera.getName());
				ObjectParcelable objectParcelable = new ObjectParcelable(deviceList);
				data.putParcelable("RTSP_MANAGER", objectParcelable);
				intent.putExtras(data);
				activity.startActivity(intent);
			} else if ("CAMERA_GONE_RECORDER_QUERY".equals(itemName)) {
				Intent intent = new Intent("com.mibetro.ui.RecorderSearch");
				DeviceParcelable cp = new DeviceParcelable(camera);
				intent.putExtra("CAMERA_DETAIL", cp);
				activity.startActivity(intent);
			} else if ("CAMERA_GONE_WARNING_QUERY".equals(itemName)) {
				Intent intent = new Intent("com.mibetro.ui.AlarmSearch");
				DeviceParcelable cp = new DeviceParcelable(camera);
				intent.putExtra("CAMERA_DETAIL", cp);
				activity.startActivity(intent);
			} else if ("CAMERA_GONE_MAP_SHOW".equals(itemName)) {
				// 启动地图显示
				String rtsp = new StringBuffer().append(camera.getRtsp())
						.append(pad(camera.getRtspPTZ())).append(
								pad(camera.getRtspControlPort())).toString();
				// The map screen receives the same URL and the same four extras as the video
				// player.
				Intent intent = new Intent("com.mibetro.baiduMap.BaiduMap");
				Bundle data = new Bundle();
				data.putString("url", rtsp);
				data.putInt("pos", pos);
				data.putString("name", camera.getName());
				ObjectParcelable objectParcelable = new ObjectParcelable(deviceList);
				data.putParcelable("RTSP_MANAGER", objectParcelable);
				intent.putExtras(data);
				activity.startActivity(intent);
			} else if ("CAMERA_GONE_FAVORITE_ADD".equals(itemName)) {
				// 监控点收藏操作
				sendMessage(Consts.ADD_FAVORITE, camera, pos);
			} else if ("FAVORITE_DEL".equals(itemName)) {
				// Sends the camera as obj and pos as arg1, the same shape as
				// CAMERA_GONE_FAVORITE_ADD.
				sendMessage(Consts.DEL_FAVORITE, camera, pos);
			} else if ("FAVORITE_ADD".equals(itemName)) {
				// This ADD_FAVORITE carries only pos with a null obj, while CAMERA_GONE_FAVORITE_ADD
				// also sends the camera. Receivers of ADD_FAVORITE must handle both forms.
				sendMessage(Consts.ADD_FAVORITE, pos);
			} else if ("CAMERA_EXPAND_GONE".equals(itemName)) {
				// 监控点展开
				sendMessage(Consts.EXPAND_CAMERA_GONE, pos);
			} else if ("CAMERA_UNEXPAND_GONE".equals(itemName)) {
				// 监控点收缩
				sendMessage(Consts.UNEXPAND_CAMERA_GONE, null);
			}

		} else if (t instanceof Office) {

			Office office = (Office) t;
			if ("officeItemIntroduct".equals(itemName)) {
				// 启动地点说明对话框
				Intent intent = new Intent("com.mibetro.ui.OfficeDetail");
				DeviceParcelable dp = new DeviceParcelable(office);
				intent.putExtra("OFFICE_DETAIL", dp);
				activity.startActivity(intent);
			} else if ("OFFICE_EXPAND_GONE".equals(itemName)) {
				// 监控组展开
				sendMessage(Consts.EXPAND_OFFICE_GONE, pos);
			} else if ("OFFICE_UNEXPAND_GONE".equals(itemName)) {
				// 监控组收缩
				sendMessage(Consts.UNEXPAND_OFFICE_GONE, null);
			} else if("officeItemName".equals(itemName)) {
				// Uses the (what, obj) overload, so arg1 is 0 and no position is sent.
				sendMessage(Consts.OFFICE_ITEM_CLICK, office);
			}
			
		} else if (t instanceof Recorder) {
			Recorder recorder = (Recorder) t;
			// Recording playback builds the URL the same way as camera playback, but takes the
			// display name from ContentName.
			if ("recorderItemName".equals(itemName)) {
				String rtsp = new StringBuffer().append(recorder.getRtsp())
						.append(pad(recorder.getRtspPTZ())).append(
								pad(recorder.getRtspControlPort())).toString();
				Intent intent = new Intent("com.mibetro.ui.VideoPlayer");
				Bundle data = new Bundle();
				data.putString("url", rtsp);
				data.putInt("pos", pos);
				data.putString("name", recorder.getContentName());
				ObjectParcelable objectParcelable = new ObjectParcelable(deviceList);
				data.putParcelable("RTSP_MANAGER", objectParcelable);
				intent.putExtras(data);
				activity.startActivity(intent);
			}
		} else if(t instanceof AlarmException) {
			AlarmException ae = (AlarmException)t;
			// Sent for any itemName, because this branch does not check it.
			sendMessage(Consts.AlarmLinkageRecord, ae);
		} else if(t instanceof LocalRecorder) {
			LocalRecorder localRecorder = (LocalRecorder)t;
			if ("localRecorderItemName".equals(itemName)) {
				String realPath = localRecorder.getPath();
				// IntentFactory turns the file path into a view intent, which another app may
				// handle.
				Intent intent = IntentFactory.createVideoFileIntent(realPath);
				// The landscape orientation is passed as a request to whatever handles the intent.
				intent.putExtra("android.intent.extra.screenOrientation",
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				activity.startActivity(intent);
			}
		} else if(t instanceof LocalImage) {
			LocalImage localImage = (LocalImage)t;
			if ("localImageItemName".equals(itemName)) {
				String realPath = localImage.getPath();
				Intent intent = IntentFactory.createImageFileIntent(realPath);
				activity.startActivity(intent);
			}
		} else if(t instanceof DeviceAlarm) {
		} else if(t instanceof DeviceException) {
		}
	}

	/**
	 * 信息分发，刷新其它对象为激活状态
	 * 
	 * @param what
	 * @param obj
	 * @param pos
	 */
	private void sendMessage(int what, Object obj, int pos) {
		// Position goes in arg1 and arg2 is 0, so receivers read the item from obj and the index
		// from arg1.
		handler.sendMessage(handler.obtainMessage(what, pos, 0, obj));
	}

	/**
	 * 信息分发，刷新其它对象为激活状态
	 * 
	 * @param what
	 * @param obj
	 */
	private void sendMessage(int what, Object obj) {
		// arg1 and arg2 are both 0; calls that pass a literal null resolve here, because null
		// cannot match the int overload.
		handler.sendMessage(handler.obtainMessage(what, obj));
	}

	/**
	 * 信息分发，刷新其它对象为激活状态
	 * 
	 * @param what
	 * @param pos
	 */
	private void sendMessage(int what, int pos) {
		// obj is null, so receivers get only the index, in arg1.
		handler.sendMessage(handler.obtainMessage(what, pos, 0));
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	/**
	 * Prefixes a non-empty part with "&": "5" becomes "&5", while null or "" becomes "", so the
	 * URL never gets a bare separator.
	 */
	protected String pad(String str) {
		if ((str != null) && (!"".equals(str))) {
			return new StringBuffer().append("&").append(str).toString();
		} else {
			return "";
		}
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setT(T t) {
		this.t = t;
	}

	public T getT() {
		return t;
	}

	/**
	 * Stores the given list reference; later changes to that list show up in the next intent
	 * built.
	 */
	public void setCamerList(List<Object> deviceList){
		this.deviceList = deviceList;
	}
}
