/*
 * Shows the user's favorite cameras in a pull-to-refresh list and lets the user page in more,
 * reload the list, expand a row, and delete a favorite. Web-service calls run on worker threads
 * (GetDevices, DelDevices) through a SOAPIO instance. SOAPIO reports back through the onInvoke
 * callbacks, which never touch views directly. Instead they post messages to UIHandler, which
 * redraws the list on the thread that built this content. Paging and deletion state lives in
 * instance fields shared by both sides: totalList, the counters, pageNum and loadState, plus the
 * pending-delete fields at the end of the class.
 */
package com.mibetro.ui.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.R;
import com.mibetro.entities.Camera;
import com.mibetro.entities.FavoriteHolder;
import com.mibetro.interfacec.SingleItemClickListener;
import com.mibetro.interfacec.WebservicesInvokeListener;
import com.mibetro.ui.PullToRefreshListView;
import com.mibetro.ui.layout.ScrollContent;
import com.mibetro.util.Consts;
import com.mibetro.webservices.SOAPIO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * List content for the favorites screen. It also serves as the SOAPIO listener, the row-click
 * listener and the reload-button listener.
 */
@SuppressLint({ "ParserError", "ParserError" })
public class FavoriteContent extends ScrollContent implements
		WebservicesInvokeListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	/** 当前Activity */
	private Activity iAct = null;

	/** 每页加载数量 */
	private static final int pageSize = 1000;

	// Total number of favorites reported by the server for the last successful load, minus
	// deletions and plus additions made on this screen. onItemClick compares it with
	// totalList.size() to decide whether more pages exist.
	private int totalDeviceCount = 0;

	// Running count of items received since the last clearData, adjusted by adds and deletes. It
	// is shown as the first number in the tip text.
	private int visibleDevice = 0;

	// 回到原来显示的位置
	private int lastVisiblePos = 0;

	private Button btnRefresh = null;

	// 总的资源列表
	private List<Object> totalList = new ArrayList<Object>();
	// 适配Adapter
	private ArrayAdapter<Object> deviceListAdapter = null;

	// WPU通知SOAPIO
	private SOAPIO<Object> soapIO = null;

	// 每次返回结束标识
	private boolean dataLoadFinished = false;

	private String username = null;

	// 加载状态
	private int loadState = 0;
	// 加载状态
	private final int initialLoadCamera = 0;
	private final int clickLoadCamera = 1;

	private boolean lastPageNum = false;// 是否加载到底标记

	// Page requested by the next GetDevices run. It starts at 1, goes up by one after each
	// successful list load, and clearData resets it to 1.
	private int pageNum = 1;// 加载第几页

	// 是否进行继续分页标识
	private String isPaging = "1";

	// session
	private String jsessionid = null;
	// WPU通信地址
	private String wpuIP = null;

	// Log tag used for this class's logcat output, including from inside UIHandler.
	private final String TAG = "FavoriteActivity";

	public FavoriteContent(Activity activity, int resourceID) {
		// The super constructor runs first. Its view field must be set before initWidget looks up
		// child widgets in it. registerListener runs last because it uses the widgets initWidget
		// assigns.
		super(activity, resourceID);
		iAct = activity;
		initWidget();
		registerListener();
	}

	/**
	 * 初始化当前控件布局
	 */
	private void initWidget() {
		// The activity must have been started with extras that contain "userName". getExtras()
		// returning null here would fail on the next line.
		Intent it = iAct.getIntent();
		Bundle bundle = it.getExtras();
		username = bundle.getString("userName");

		SharedPreferences prefs = iAct
				.getSharedPreferences("uiState", Activity.MODE_PRIVATE);

		// Server address and session id come from the "uiState" preferences and default to empty
		// strings. They must be set before the SOAPIO instance is built a few lines below.
		wpuIP = prefs.getString("WPUIP", "");
		jsessionid = prefs.getString("JSESSIONID", "");

		listWidget = (PullToRefreshListView) view
				.findViewById(R.id.refreshfavoritelist);
		deviceReloadBtn = (Button) view
				.findViewById(R.id.favorite_content_reload_btn);
		deviceLoadingProgress = (ProgressBar) view
				.findViewById(R.id.favorite_content_progress);
		deviceLoadingProgressTip = (TextView) view
				.findViewById(R.id.favorite_content_progress_tip);
		deviceReloadLayout = (LinearLayout) view
				.findViewById(R.id.favorite_content_reload_layout);
		btnRefresh = (Button) view.findViewById(R.id.refresh_favorite);
		soapIO = new SOAPIO<Object>(wpuIP, iAct);
		soapIO.setJsessionid(jsessionid);
		soapIO.registerListener(this);
		// The handler is created before the first load thread starts, because the SOAPIO callbacks
		// post to it as soon as the request begins.
		handler = new UIHandler(this);
		loadState = initialLoadCamera;
		// The first page loads right away in initial mode, so its progress and result messages use
		// the main-UI variants.
		new Thread(new GetDevices()).start();
	}

	/**
	 * 当前控件上的监听事件
	 */
	private void registerListener() {
		listWidget.setOnItemClickListener(this);
		deviceReloadBtn.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
	}

	/**
	 * 查询设备后清空数据 实现分页功能
	 */
	private void clearData() {
		// Returns paging to the first page in initial mode. lastVisiblePos becomes -1, so the next
		// setSelection does not keep the old scroll position.
		totalList.clear();
		loadState = initialLoadCamera;
		pageNum = 1;
		isPaging = "1";
		totalDeviceCount = 0;
		visibleDevice = 0;
		lastVisiblePos = -1;
	}

	// Finds the first element whose toString() equals that of o, so two distinct objects with the
	// same text count as equal. A null o matches only a null element. The result is -1 when the
	// list is null or nothing matches.
	private int index(Object o, List<Object> list) {
		if (list == null) {
			return -1;
		}
		if (o == null) {
			for (int i = 0; i < list.size(); i++)
				if (list.get(i) == null)
					return i;
		} else {
			for (int i = 0; i < list.size(); i++)
				if (o.toString().equals(list.get(i).toString()))
					return i;
		}
		return -1;
	}

	// Removes only the first element that matches the way index() does (toString() text, or null
	// for null). Returns whether an element was removed.
	private boolean remove(Object o, List<Object> list) {
		if (list == null) {
			return false;
		}
		if (o == null) {
			for (int index = 0; index < list.size(); index++) {
				if (list.get(index) == null) {
					list.remove(index);
					return true;
				}
			}
		} else {
			for (int index = 0; index < list.size(); index++) {
				if (o.toString().equals(list.get(index).toString())) {
					list.remove(index);
					return true;
				}
			}
		}
		return false;
	}

	// 第一次添加资源数据
	private void notifyFirstDrawnListView(List<Object> cameraDatas) {
		// cameraDatas is a new list that already holds the old totalList contents followed by the
		// new page. Clearing the old adapter and list therefore loses nothing. The new list
		// becomes totalList and backs a fresh adapter.
		if (deviceListAdapter != null) {
			deviceListAdapter.clear();
			deviceListAdapter = null;
		}
		if (totalList != null) {
			totalList.clear();
			totalList = null;
		}
		totalList = cameraDatas;

		deviceListAdapter = new DeviceArrayAdapter<Object>(iAct,
				R.layout.favorite_item, totalList);
		listWidget.setAdapter(deviceListAdapter);
		// Scrolls to the row that was first in the newly appended page. That value was recorded in
		// onInvokeFinished before visibleDevice grew.
		listWidget.setSelection(lastVisiblePos);
		listWidget.setCacheColorHint(Color.TRANSPARENT);
		this.onListViewDataLoadCompleted(getListViewTip(totalDeviceCount,
				visibleDevice));
	}

	// 添加资源数据
	private void notifyDrawnListView(List<Object> cameraDatas) {
		// Same redraw as the first-page path, used for pages loaded by clicking the last row. The
		// only difference is that the list cache colour hint is not reset.
		if (deviceListAdapter != null) {
			deviceListAdapter.clear();
			deviceListAdapter = null;
		}
		if (totalList != null) {
			totalList.clear();
			totalList = null;
		}

		totalList = cameraDatas;
		deviceListAdapter = new DeviceArrayAdapter<Object>(iAct,
				R.layout.favorite_item, totalList);
		listWidget.setAdapter(deviceListAdapter);
		listWidget.setSelection(lastVisiblePos);
		this.onListViewDataLoadCompleted(getListViewTip(totalDeviceCount,
				visibleDevice));
	}

	// Keeps the current totalList and only rebuilds the adapter. The tip text becomes the message
	// that codeParser maps from the server response code carried in arg1.
	private void notifyDrawnNetworkErrorListView(Message msg) {
		int responseCode = msg.arg1;
		String source = codeParser.parseIntToString(responseCode);
		deviceListAdapter = new DeviceArrayAdapter<Object>(iAct,
				R.layout.favorite_item, totalList);
		listWidget.setAdapter(deviceListAdapter);
		listWidget.setSelection(lastVisiblePos);
		this.onListViewDataLoadCompleted(source);
	}

	// Zero total gives the resource text for an empty list. Any positive total gives
	// "[currentCameraNum/totalCameraNum]:[visible/total]". For example, 5 received of 10 gives
	// "...:[5/10]". Both positive branches build the same text, and a negative total yields an
	// empty string.
	private String getListViewTip(int totalDeviceCount, int visibleDevice) {
		StringBuffer sb = new StringBuffer();
		if (totalDeviceCount == 0) {
			sb.append(iAct.getString(R.string.CURRENT_CAMERA_NUM_IS_ZERO));
		} else if (totalDeviceCount <= totalList.size()) {
			sb.append("[").append(iAct.getString(R.string.currentCameraNum))
					.append("/").append(iAct.getString(R.string.totalCameraNum))
					.append("]:[").append(visibleDevice).append("/")
					.append(totalDeviceCount).append("]");
		} else if (totalDeviceCount > 0) {
			sb.append("[").append(iAct.getString(R.string.currentCameraNum))
					.append("/").append(iAct.getString(R.string.totalCameraNum))
					.append("]:[").append(visibleDevice).append("/")
					.append(totalDeviceCount).append("]");
		}
		return sb.toString();
	}

	// 刷新数据
	private void notifyRefreshListView() {
		// Empties the list and shows an empty adapter before a reload starts. The caller in
		// UIHandler then starts GetDevices, which fetches page 1 again because clearData reset
		// pageNum.
		clearData();
		deviceListAdapter = new DeviceArrayAdapter<Object>(iAct,
				R.layout.favorite_item, totalList);
		listWidget.setAdapter(deviceListAdapter);
		deviceListAdapter.notifyDataSetChanged();
		listWidget.invalidateViews();
		listWidget.setSelection(lastVisiblePos);
	}

	// Position of the single expanded row, or -1 when no row is expanded. getView reads it to show
	// the bottom, id and state/office sections.
	private int expandItemPos = -1;

	// Toggles expansion. If expandItemPos is 2, a click on row 2 collapses it to -1, while a click
	// on row 5 moves the expansion to row 5. Only one row can be expanded at a time.
	private void notifyExpandGone(int pos) {
		if (pos == expandItemPos) {
			expandItemPos = -1;
		} else {
			expandItemPos = pos;
		}

		deviceListAdapter.notifyDataSetChanged();
		listWidget.invalidateViews();
	}

	/**
	 * 加载资源数据 UI控制
	 * 
	 * @param interfaceName 标识
	 */
	@Override
	public void onInvokeStarted(String interfaceName) {
		// A favorite add/delete call only opens the progress dialog. Any other call is a list
		// load: it collapses the expanded row and signals the full-screen or in-list progress,
		// depending on loadState.
		if ("AddDelFavoriteObservable".equals(interfaceName)) {
			handler.sendEmptyMessage(Consts.CREATE_DEL_FAVORITE_DIALOG);
		} else {
			expandItemPos = -1;
			if (loadState == initialLoadCamera) {
				handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI);
			} else {
				handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET);
			}
		}

	}

	/**
	 * 加载完资源数据 UI控制
	 * 
	 * @param interfaceName 标识
	 * @param responseCode 从wpu返回的状态码
	 * @param totalDeviceCount 从wpu返回的设备数总值
	 * @param allCameraDatas 从wpu返回的当前页设备数据
	 */
	@Override
	public void onInvokeFinished(String interfaceName, int responseCode,
			int[] totalDeviceCount, List<Object>... allCameraDatas) {
		// On a favorite add/delete result, code 0 closes the dialog and also updates the list. Any
		// other code only closes the dialog and shows its message.
		if ("AddDelFavoriteObservable".equals(interfaceName)) {
			if (responseCode == 0) {
				sendMsg(Consts.DISMISS_AND_REFRESH_FAVORITE_DIALOG, responseCode);
			} else {
				sendMsg(Consts.DISMISS_DEL_FAVORITE_DIALOG, responseCode);
			}
		} else {
			if (loadState == initialLoadCamera) {
				handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI);
			} else {
				handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET);
			}

			// On a non-zero code, dataLoadFinished is set so a later click on the last row can
			// retry. The error message carries the code in arg1.
			if (responseCode != 0) {
				Log.e(TAG, String.valueOf(responseCode));
				dataLoadFinished = true;
				handler.sendMessage(handler.obtainMessage(
						Consts.WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR, responseCode, 0));
			} else {
				// 记录原界面可见第一行记录
				lastVisiblePos = visibleDevice;
				Log.d(TAG, "lastVisiblePos:" + lastVisiblePos);
				// Example: if visibleDevice is 3 and a page of 2 arrives with a total of 10,
				// lastVisiblePos becomes 3 and visibleDevice becomes 5. The merged list holds the
				// 3 old items and then the 2 new ones.
				List<Object> cameraDatas = allCameraDatas[0];
				this.totalDeviceCount = totalDeviceCount[0];
				visibleDevice += cameraDatas.size();
				// Builds a new list rather than appending to totalList. This thread does not
				// modify the list the adapter is showing, and the handler swaps in the merged list
				// on the UI thread.
				List<Object> enumCameraDatas = new ArrayList<Object>();
				enumCameraDatas.addAll(totalList);
				enumCameraDatas.addAll(cameraDatas);

				pageNum = pageNum + 1;// 下一页
				if (loadState == initialLoadCamera) {
					sendInvokeList(Consts.WEBSERVICES_UPDATE_CAMERAUI_FIRST, enumCameraDatas);
				} else if (clickLoadCamera == loadState) {
					sendInvokeList(Consts.WEBSERVICES_UPDATE_CAMERAUI_ON_CLICK, enumCameraDatas);
				}
				// This flag is set only after the redraw message is queued. It gates onItemClick,
				// which starts at most one further page request at a time.
				dataLoadFinished = true;
			}
		}
	}

	/**
	 * 加载资源失败数据 UI控制
	 * 
	 * @param interfaceName 标识
	 * @param responseCode 从wpu返回的状态码
	 */
	@Override
	public void onInvokeFailed(String interfaceName, int responseCode) {
		if ("AddDelFavoriteObservable".equals(interfaceName)) {
			sendMsg(Consts.DISMISS_DEL_FAVORITE_DIALOG, responseCode);
		} else {
			// The flag is set before the failure is posted, so the user can trigger another load
			// after a failure.
			dataLoadFinished = true;
			if (loadState == initialLoadCamera) {
				sendInvokeFailedMsg(Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI,
						responseCode);
			} else {
				sendInvokeFailedMsg(Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET,
						responseCode);
			}
		}

	}

	public boolean isLastPageNum() {
		return lastPageNum;
	}

	public void setLastPageNum(boolean lastPageNum) {
		this.lastPageNum = lastPageNum;
	}

	// Returns the UIHandler created in initWidget.
	public Handler getHandler() {
		return handler;
	}

	// 界面消息处理
	private static class UIHandler extends Handler {

		/**
		 * Holds the content only weakly, so queued messages do not keep it reachable after it is
		 * dropped.
		 */
		WeakReference<FavoriteContent> wr = null;

		UIHandler(FavoriteContent obj) {
			wr = new WeakReference<FavoriteContent>(obj);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every case below uses fc without a null check, so this assumes the content is still
			// reachable when the message is handled.
			FavoriteContent fc = wr.get();
			switch (msg.what) {
			case Consts.WEBSERVICES_UPDATE_CAMERAUI_FIRST: {
				fc.notifyFirstDrawnListView(fc.getInvokeList(msg));
			}
				break;

			case Consts.WEBSERVICES_UPDATE_CAMERAUI_ON_CLICK: {
				fc.notifyDrawnListView(fc.getInvokeList(msg));
			}
				break;

			case Consts.WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR: {
				fc.notifyDrawnNetworkErrorListView(msg);
			}
				break;

			case Consts.EXPAND_CAMERA_GONE: {
				fc.notifyExpandGone(msg.arg1);
			}
				break;

			// Clears the list on the UI thread, then fetches page 1 on a new thread.
			case Consts.WEBSERVICES_RELOAD_CAMERA: {
				fc.notifyRefreshListView();
				new Thread(fc.new GetDevices()).start();
			}
				break;

			case Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI: {
				fc.notifyMainUIInvokeStart();
			}
				break;

			case Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI: {
				fc.notifyMainUIInvokeFinished();
			}
				break;

			case Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI: {
				fc.notifyMainUIInvokeFailed(fc.getInvokeFailedMsg(msg));
			}
				break;

			case Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET: {
				fc.notifyWidgetInvokeStart();
			}
				break;

			case Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET: {
				fc.notifyWidgetInvokeFinished();
			}
				break;

			case Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET: {
				fc.notifyWidgetInvokeFailed(fc.getInvokeFailedMsg(msg));
			}
				break;

			// Copies the camera's id, server type and stream value into the pending-delete fields
			// before starting DelDevices. Starting the thread after these writes makes them
			// visible to it. Server type "1" takes getStreamType(), "2" takes getTemplet_id(), and
			// any other type leaves streamType as it was. This case has no break, so it also opens
			// the progress dialog below.
			case Consts.DEL_FAVORITE: {
				Camera camera = (Camera) (msg.obj);
				fc.cameraID = camera.getId();
				fc.serverType = camera.getServerType();
				if ("1".equals(fc.serverType)) {
					fc.streamType = camera.getStreamType();
				} else if ("2".equals(fc.serverType)) {
					fc.streamType = camera.getTemplet_id();
				}
				fc.operationType = "2";
				fc.delCamera = camera;
				new Thread(fc.new DelDevices()).start();
			}
				// 继续执行下面的显示进度框
			case Consts.CREATE_DEL_FAVORITE_DIALOG: {
				fc.iAct.showDialog(Consts.CREATE_DEL_FAVORITE_DIALOG);
			}
				break;
			case Consts.DISMISS_AND_REFRESH_FAVORITE_DIALOG: {
				int responseCode = msg.arg1;
				Toast.makeText(fc.iAct,
						fc.codeParser.parseIntToString(responseCode),
						Toast.LENGTH_LONG).show();
				fc.iAct.removeDialog(Consts.CREATE_DEL_FAVORITE_DIALOG);
				// Removes the deleted camera by toString() match, lowers both counts by one, and
				// rebinds a fresh adapter to refresh the rows and the tip text.
				Log.e(fc.TAG, "remove:" + fc.remove(fc.delCamera, fc.totalList));
				fc.totalDeviceCount = fc.totalDeviceCount - 1;
				fc.visibleDevice = fc.visibleDevice - 1;
				fc.deviceListAdapter = fc.new DeviceArrayAdapter<Object>(
						fc.iAct, R.layout.favorite_item, fc.totalList);
				fc.listWidget.setAdapter(fc.deviceListAdapter);
				fc.listWidget.setSelection(fc.lastVisiblePos);
				fc.onListViewDataLoadCompleted(fc
						.getListViewTip(fc.totalDeviceCount, fc.visibleDevice));
			}
				break;
			case Consts.DISMISS_DEL_FAVORITE_DIALOG: {
				int responseCode = msg.arg1;
				Toast.makeText(fc.iAct,
						fc.codeParser.parseIntToString(responseCode),
						Toast.LENGTH_LONG).show();
				fc.iAct.removeDialog(Consts.CREATE_DEL_FAVORITE_DIALOG);
			}
				break;
			case Consts.REFRESH_AFTER_ADD_FAVORITE: {
				Camera camera = (Camera) (msg.obj);
				// Adds the camera only when no element with the same toString() is already in the
				// list. A repeated add message changes nothing, so the counts do not grow twice.
				if (-1 == fc.index(camera, fc.totalList)) {
					fc.totalList.add(camera);
					fc.totalDeviceCount = fc.totalDeviceCount + 1;
					fc.visibleDevice = fc.visibleDevice + 1;
					fc.deviceListAdapter = fc.new DeviceArrayAdapter<Object>(
							fc.iAct, R.layout.favorite_item, fc.totalList);
					fc.listWidget.setAdapter(fc.deviceListAdapter);
					fc.listWidget.setSelection(fc.lastVisiblePos);
					fc.onListViewDataLoadCompleted(fc.getListViewTip(
							fc.totalDeviceCount, fc.visibleDevice));
				}
			}
				break;
			default:
				break;
			}
		}
	}

	// Adapter for favorite rows. Items are treated as Camera. Each row's click listeners live on
	// the row view, so recycled rows reuse them.
	@SuppressLint({ "ParserError", "ParserError" })
	public class DeviceArrayAdapter<T> extends ArrayAdapter<T> {

		private int layoutID = 0;
		private LayoutInflater layoutInflater = null;
		// Kept as the same list passed to the ArrayAdapter super constructor. getCount and getItem
		// read it directly.
		private List<T> objects = null;

		public DeviceArrayAdapter(Context context, int resID, List<T> objects) {
			super(context, resID, objects);
			this.layoutID = resID;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.objects = objects;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Items are cast to Camera throughout. A non-Camera element in the list would fail at
			// those casts.
			T camera = getItem(position);
			FavoriteHolder holder;
			SingleItemClickListener<Camera> favorite_item_ExpandListener = null;
			SingleItemClickListener<Camera> favorite_item_topListener = null;
			SingleItemClickListener<Camera> favorite_item_videoListener = null;
			SingleItemClickListener<Camera> favorite_item_recordListener = null;
			SingleItemClickListener<Camera> favorite_item_warningListener = null;
			SingleItemClickListener<Camera> favorite_item_favoriteListener = null;
			SingleItemClickListener<Camera> favorite_item_mapListener = null;

			// A freshly inflated row gets its holder and seven listeners created once. Each
			// listener is stored as a tag keyed by the id of the child view it serves. These ids
			// are resource ids, as View.setTag(int, Object) requires.
			if (convertView == null) {
				convertView = layoutInflater.inflate(layoutID, null);

				holder = new FavoriteHolder();

				holder.favorite_item_top_layout = (RelativeLayout) convertView
						.findViewById(R.id.favorite_item_top_layout);
				holder.favorite_item_bottom_layout = (LinearLayout) convertView
						.findViewById(R.id.favorite_item_bottom_layout);

				holder.favorite_item_record_layout = (LinearLayout) convertView
						.findViewById(R.id.favorite_item_record_layout);
				holder.favorite_item_warning_layout = (LinearLayout) convertView
						.findViewById(R.id.favorite_item_warning_layout);
				holder.favorite_item_favorite_layout = (LinearLayout) convertView
						.findViewById(R.id.favorite_item_favorite_layout);
				holder.favorite_item_map_layout = (LinearLayout) convertView
						.findViewById(R.id.favorite_item_map_layout);
				holder.favorite_item_video_layout = (LinearLayout) convertView
						.findViewById(R.id.favorite_item_video_layout);
				holder.favorite_item_state_office_layout = (LinearLayout) convertView
						.findViewById(R.id.favorite_item_state_office_layout);
				holder.favorite_item_id_layout = (LinearLayout) convertView
						.findViewById(R.id.favorite_item_id_layout);
				holder.favoriteName = (TextView) convertView
						.findViewById(R.id.favorite_item_Name);
				holder.favoriteTip = (TextView) convertView
						.findViewById(R.id.favorite_item_Tip);

				holder.favoriteId = (TextView) convertView
						.findViewById(R.id.favorite_item_id);

				holder.favoriteOffice = (TextView) convertView
						.findViewById(R.id.favorite_item_office);
				holder.favoriteState = (TextView) convertView
						.findViewById(R.id.favorite_item_state);
				holder.favoriteLogo = (ImageView) convertView
						.findViewById(R.id.favorite_item_Logo);

				holder.favorite_item_Expand = (ImageView) convertView
						.findViewById(R.id.favorite_item_Expand);

				// The expand and delete listeners also receive the row position. The handler given
				// to every listener is the outer content's UIHandler.
				favorite_item_ExpandListener = new SingleItemClickListener<Camera>(
						activity, handler, (Camera) camera, "CAMERA_EXPAND_GONE", position);
				favorite_item_topListener = new SingleItemClickListener<Camera>(
						activity, handler, (Camera) camera, "cameraItemName");
				favorite_item_videoListener = new SingleItemClickListener<Camera>(
						activity, handler, (Camera) camera, "cameraItemName");
				favorite_item_recordListener = new SingleItemClickListener<Camera>(
						activity, handler, (Camera) camera, "CAMERA_GONE_RECORDER_QUERY");
				favorite_item_warningListener = new SingleItemClickListener<Camera>(
						activity, handler, (Camera) camera, "CAMERA_GONE_WARNING_QUERY");
				favorite_item_favoriteListener = new SingleItemClickListener<Camera>(
						activity, handler, (Camera) camera, "FAVORITE_DEL", position);
				favorite_item_mapListener = new SingleItemClickListener<Camera>(
						activity, handler, (Camera) camera, "CAMERA_GONE_MAP_SHOW");
				// 注册监听器事件
				holder.favorite_item_Expand
						.setOnClickListener(favorite_item_ExpandListener);
				holder.favorite_item_video_layout
						.setOnClickListener(favorite_item_videoListener);
				holder.favorite_item_top_layout
						.setOnClickListener(favorite_item_topListener);
				holder.favorite_item_record_layout
						.setOnClickListener(favorite_item_recordListener);
				holder.favorite_item_warning_layout
						.setOnClickListener(favorite_item_warningListener);
				holder.favorite_item_favorite_layout
						.setOnClickListener(favorite_item_favoriteListener);
				holder.favorite_item_map_layout
						.setOnClickListener(favorite_item_mapListener);

				convertView.setTag(holder.favorite_item_Expand.getId(),
						favorite_item_ExpandListener);
				convertView.setTag(holder.favorite_item_top_layout.getId(),
						favorite_item_topListener);
				convertView.setTag(holder.favorite_item_video_layout.getId(),
						favorite_item_videoListener);
				convertView.setTag(holder.favorite_item_record_layout.getId(),
						favorite_item_recordListener);
				convertView.setTag(holder.favorite_item_warning_layout.getId(),
						favorite_item_warningListener);
				convertView.setTag(holder.favorite_item_favorite_layout.getId(),
						favorite_item_favoriteListener);
				convertView.setTag(holder.favorite_item_map_layout.getId(),
						favorite_item_mapListener);
				convertView.setTag(holder);
			} else {

				// A recycled row brings back its holder and listeners from the tags. They still
				// point at the old camera and position until the setPos and setT calls further
				// down retarget them.
				holder = (FavoriteHolder) convertView.getTag();
				favorite_item_ExpandListener = (SingleItemClickListener<Camera>) convertView
						.getTag(holder.favorite_item_Expand.getId());

				favorite_item_topListener = (SingleItemClickListener<Camera>) convertView
						.getTag(holder.favorite_item_top_layout.getId());

				favorite_item_videoListener = (SingleItemClickListener<Camera>) convertView
						.getTag(holder.favorite_item_video_layout.getId());

				favorite_item_recordListener = (SingleItemClickListener<Camera>) convertView
						.getTag(holder.favorite_item_record_layout.getId());
				favorite_item_warningListener = (SingleItemClickListener<Camera>) convertView
						.getTag(holder.favorite_item_warning_layout.getId());
				favorite_item_favoriteListener = (SingleItemClickListener<Camera>) convertView
						.getTag(holder.favorite_item_favorite_layout.getId());
				favorite_item_mapListener = (SingleItemClickListener<Camera>) convertView
						.getTag(holder.favorite_item_map_layout.getId());

			}

			String cameraName;
			// The display name is the camera name, followed by the stream name in parentheses when
			// one is present. For example, name "Gate" with stream "Main" shows "Gate(Main)". A
			// null or empty stream name shows just "Gate".
			String cname = ((Camera) camera).getStream_name();
			if (cname == null || "".equals(cname)) {
				cameraName = new StringBuffer(((Camera) camera).getName())
						.toString();
			} else {
				cameraName = new StringBuffer(((Camera) camera).getName())
						.append("(").append(((Camera) camera).getStream_name())
						.append(")").toString();
			}

			// The tip line shows the camera's coordinates as "[x,y]".
			holder.favoriteTip.setText(new StringBuffer("[")
					.append(((Camera) camera).getX()).append(",")
					.append(((Camera) camera).getY()).append("]"));

			// State "0" means online: online icon, fixed ARGB name colour and online text. Any
			// other state, including null, is drawn as offline in black.
			if ("0".equals(((Camera) camera).getState())) {// 在线
				holder.favoriteLogo.setImageResource(R.drawable.camera_online);
				holder.favoriteName.setText(cameraName);
				holder.favoriteName.setTextColor(0xFF0060FF);
				holder.favoriteState.setText(iAct.getString(R.string.state_online));
			} else {
				holder.favoriteLogo
						.setImageResource(R.drawable.camera_offline);
				holder.favoriteName.setText(cameraName);
				holder.favoriteName.setTextColor(Color.BLACK);
				holder.favoriteState.setText(iAct.getString(R.string.state_offline));
			}

			holder.favoriteId.setText(iAct.getString(R.string.device_id)
					+ ((Camera) camera).getId());
			holder.favoriteOffice.setText(iAct.getString(R.string.upper_office)
					+ ((Camera) camera).getOfficeName());

			// The state and id text views stay hidden in every case, even when the row is
			// expanded.
			holder.favoriteState.setVisibility(View.GONE);
			holder.favoriteId.setVisibility(View.GONE);

			// 先隐藏控制按钮
			holder.favorite_item_bottom_layout.setVisibility(View.GONE);
			// Every row starts collapsed, and only the row at expandItemPos is reopened. Without
			// this reset, a recycled row would keep its earlier expanded state.
			holder.favorite_item_id_layout.setVisibility(View.GONE);
			holder.favorite_item_state_office_layout.setVisibility(View.GONE);
			// 展开展开项
			if (position == expandItemPos) {
				holder.favorite_item_bottom_layout.setVisibility(View.VISIBLE);
				holder.favorite_item_id_layout.setVisibility(View.VISIBLE);
				holder.favorite_item_state_office_layout
						.setVisibility(View.VISIBLE);
			}
			// 更新listener
			favorite_item_ExpandListener.setPos(position);
			favorite_item_recordListener.setPos(position);
			favorite_item_videoListener.setPos(position);
			favorite_item_warningListener.setPos(position);
			favorite_item_topListener.setPos(position);
			favorite_item_favoriteListener.setPos(position);
			favorite_item_mapListener.setPos(position);
			favorite_item_ExpandListener.setT((Camera) camera);
			favorite_item_videoListener.setT((Camera) camera);
			favorite_item_recordListener.setT((Camera) camera);
			favorite_item_warningListener.setT((Camera) camera);
			favorite_item_topListener.setT((Camera) camera);
			favorite_item_favoriteListener.setT((Camera) camera);
			favorite_item_mapListener.setT((Camera) camera);
			favorite_item_videoListener.setCamerList(totalList);
			favorite_item_topListener.setCamerList(totalList);
			favorite_item_mapListener.setCamerList(totalList);
			// Removes click listeners from the expanded sections themselves, so only the child
			// layouts given listeners above respond.
			holder.favorite_item_bottom_layout.setOnClickListener(null);
			holder.favorite_item_state_office_layout.setOnClickListener(null);
			holder.favorite_item_id_layout.setOnClickListener(null);
			return convertView;

		}

		@Override
		public int getCount() {
			// A null backing list is treated as empty, and getItem then returns null.
			return objects == null ? 0 : objects.size();
		}

		@Override
		public T getItem(int position) {

			return objects == null ? null : objects.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row id is simply its position in the list.
			return position;
		}

		@Override
		public int getPosition(T item) {

			return super.getPosition(item);
		}

	}

	// Sends the add/delete-favorite request using the pending-delete fields set in the
	// DEL_FAVORITE case. The result comes back through onInvokeFinished or onInvokeFailed under
	// the name "AddDelFavoriteObservable".
	private class DelDevices implements Runnable {

		@Override
		public void run() {

			soapIO.addOrDeleteFavorite(username, cameraID, operationType,
					serverType, streamType);

		}
	}

	/**
	 * 查询设备线程
	 * 
	 */
	private class GetDevices implements Runnable {
		@Override
		public void run() {
			// Uses the current pageNum and isPaging, so clearData or onItemClick must set them
			// before this thread starts. Results arrive through the onInvoke callbacks.
			soapIO.getFavoriteList(username, pageNum, pageSize, isPaging);
		}
	}

	// Row clicks drive paging. When every reported favorite is already loaded, a click only shows
	// a toast.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 已经加载完所有数据，不能再加载
		if (totalList.size() >= totalDeviceCount) {
			Toast.makeText(iAct,
					iAct.getString(R.string.DATA_HAS_LOAD_COMPLETED),
					Toast.LENGTH_SHORT).show();
		} else {
			// More data loads only on a click on the last row, and only when the previous load has
			// finished. For example, with 1000 of 1500 loaded, clicking the last row requests the
			// next page in click mode with isPaging "0".
			if (position == listWidget.getCount() - 1) {
				if (dataLoadFinished) {
					dataLoadFinished = false;
					isPaging = "0";
					loadState = clickLoadCamera;
					new Thread(new GetDevices()).start();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The reload button and the refresh button both post the same reload message, which clears
		// the list and fetches page 1.
		if (deviceReloadBtn == v) {
			handler.sendEmptyMessage(Consts.WEBSERVICES_RELOAD_CAMERA);
		} else if (btnRefresh == v) {
			handler.sendEmptyMessage(Consts.WEBSERVICES_RELOAD_CAMERA);
		}

	}

	// 取消关注收藏资源对象
	private Camera delCamera = null;
	// Pending-delete request parameters. The UI thread writes them in the DEL_FAVORITE case, and
	// DelDevices reads them on its own thread.
	private String cameraID = null;
	private String operationType = null;
	private String serverType = null;
	private String streamType = null;
}
