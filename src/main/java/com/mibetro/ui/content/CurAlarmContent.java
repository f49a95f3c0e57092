/*
 * Shows the current user's alarms as a paged list fetched from a web service. The user name comes
 * from the launching Intent, and the server address and session come from the "uiState"
 * preferences. The constructor starts a worker thread that calls soapIO.getCurAlarmList. soapIO
 * reports back through the listener callbacks, which post message codes to UIHandler, and the
 * handler redraws the list and shows or hides progress. Each successful page is appended to a
 * fresh copy of the accumulated list. Clicking the last row requests the next page, and the reload
 * button resets paging and refetches. An AlarmLinkageRecord message queries a linked recorder on
 * another thread and opens the video player.
 */
package com.mibetro.ui.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.R;
import com.mibetro.entities.AlarmException;
import com.mibetro.entities.AlarmHolder;
import com.mibetro.entities.Recorder;
import com.mibetro.interfacec.SingleItemClickListener;
import com.mibetro.interfacec.WebservicesInvokeListener;
import com.mibetro.ui.PullToRefreshListView;
import com.mibetro.ui.layout.ScrollContent;
import com.mibetro.util.AlarmLinkageRecord;
import com.mibetro.util.Consts;
import com.mibetro.util.codeParser.AlarmAffirmCodeParser;
import com.mibetro.util.codeParser.AlarmLevelCodeParser;
import com.mibetro.util.codeParser.AlarmTypeCodeParser;
import com.mibetro.util.codeParser.CodeParser;
import com.mibetro.webservices.SOAPIO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CurAlarmContent extends ScrollContent implements
		WebservicesInvokeListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	private Activity iAct = null;
	/**
	 * Total reported by the server in deviceNumber[0]; onItemClick compares it with
	 * totalList.size() to decide whether pages remain.
	 */
	private int totalAlarmCount = 0;
	/**
	 * Running sum of rows received across pages; only clearData resets it.
	 */
	private int visibleAlarmCount = 0;
	/**
	 * Set to the row count before the newest page was appended, so the redraw scrolls to the first
	 * new row.
	 */
	private int lastVisiblePos = 0;
	/**
	 * Counts invocation starts during an initial load so that only the first one posts the main-UI
	 * start message; clearData resets it to 0.
	 */
	private int curLoadStyle = 0;
	private List<Object> totalList = new ArrayList<Object>();
	private ArrayAdapter<Object> curAlarmExceptionListAdapter = null;
	private SOAPIO<Object> soapIO = null;
	private String username = null;
	/**
	 * Chooses between main-UI and widget progress messages and between the two redraw message
	 * codes in onInvokeFinished.
	 */
	private int loadState = 0;
	private final int initialLoadAlarmException = 0;
	private final int clickLoadAlarmException = 1;
	private CodeParser parser;
	private AlarmLevelCodeParser alarmLevelParser;
	private AlarmTypeCodeParser alarmTypeParser;
	private AlarmAffirmCodeParser alarmAffirmParser;
	private boolean lastPageNum = false;
	/**
	 * Page number the next GetCurAlarm run requests; starts at 1 and rises after each successful
	 * page.
	 */
	private int curAlarmPageNum = 1;
	private int pageSize = 10;
	private String isPaging = "1";
	private String jsessionid = null;
	private String wpuIP = null;
	/**
	 * Gates onItemClick so a new page is requested only after the previous request ended in
	 * success, error or failure.
	 */
	private boolean dataLoadFinished = false;

	public CurAlarmContent(Activity iAct, int resourceID) {
		super(iAct, resourceID);
		this.iAct = iAct;
		initWidget();
		registerListener();
	}

	private void initWidget() {
		// getExtras returns null for an Intent without extras, so the launching Intent must carry
		// a "userName" extra or the next call throws.
		Intent intent = iAct.getIntent();
		Bundle bundle = intent.getExtras();
		username = bundle.getString("userName");

		SharedPreferences prefs = iAct.getSharedPreferences("uiState",
				Context.MODE_PRIVATE);
		// Both values default to an empty string when the preferences lack them.
		wpuIP = prefs.getString("WPUIP", "");
		jsessionid = prefs.getString("JSESSIONID", "");

		listWidget = (PullToRefreshListView) view
				.findViewById(R.id.refreshcuralarmlist);

		deviceReloadBtn = (Button) view
				.findViewById(R.id.curalarm_content_reload_btn);

		deviceLoadingProgress = (ProgressBar) view
				.findViewById(R.id.curalarm_content_progress);

		deviceLoadingProgressTip = (TextView) view
				.findViewById(R.id.curalarm_content_progress_tip);

		deviceReloadLayout = (LinearLayout) view
				.findViewById(R.id.curalarm_content_reload_layout);

		alarmLevelParser = new AlarmLevelCodeParser(iAct);
		alarmTypeParser = new AlarmTypeCodeParser(iAct);
		alarmAffirmParser = new AlarmAffirmCodeParser(iAct);
		parser = new CodeParser(iAct);
		// The listener is registered and the handler created before the thread starts, because
		// every callback from that request posts to this handler.
		soapIO = new SOAPIO<Object>(wpuIP, iAct);
		soapIO.setJsessionid(jsessionid);
		soapIO.registerListener(this);
		handler = new UIHandler(this);

		loadState = initialLoadAlarmException;
		new Thread(new GetCurAlarm()).start();
	}

	private void registerListener() {
		listWidget.setOnItemClickListener(this);
		deviceReloadBtn.setOnClickListener(this);
	}

	private void clearData() {
		totalList.clear();
		loadState = initialLoadAlarmException;
		curLoadStyle = 0;
		dataLoadFinished = false;
		isPaging = "1";
		curAlarmPageNum = 1;
		visibleAlarmCount = 0;
		totalAlarmCount = 0;
		lastVisiblePos = -1;
	}

	/**
	 * The incoming list is a new copy built in onInvokeFinished, so clearing the old adapter and
	 * totalList does not empty it.
	 */
	private void notifyFirstDrawnListView(List<Object> alarmExceptions) {
		if (null != curAlarmExceptionListAdapter) {
			curAlarmExceptionListAdapter.clear();
			curAlarmExceptionListAdapter = null;
		}

		if (null != totalList) {
			totalList.clear();
			totalList = null;
		}
		this.totalList = alarmExceptions;
		curAlarmExceptionListAdapter = new CurAlarmExceptionArrayAdapter<Object>(
				iAct, R.layout.curalarm_item, this.totalList);
		listWidget.setAdapter(curAlarmExceptionListAdapter);
		listWidget.setCacheColorHint(Color.TRANSPARENT);
		listWidget.setSelection(lastVisiblePos);
		this.onListViewDataLoadCompleted(getListViewTip(totalAlarmCount,
				visibleAlarmCount));
	}

	/**
	 * Converts the error code in msg.arg1 to text through codeParser and rebuilds the adapter over
	 * the unchanged totalList, so rows already loaded stay visible.
	 */
	private void notifyDrawnNetworkErrorListView(Message msg) {
		String content = codeParser.parseIntToString(msg.arg1);
		listWidget.setSelection(lastVisiblePos);
		curAlarmExceptionListAdapter = new CurAlarmExceptionArrayAdapter<Object>(
				iAct, R.layout.curalarm_item, this.totalList);
		listWidget.setAdapter(curAlarmExceptionListAdapter);
		this.onListViewDataLoadCompleted(content);
	}

	/**
	 * Picks one of three tips. A zero total gives the empty-count text. A total no larger than the
	 * rows held gives the finished text. Otherwise it gives the fixed label followed by the
	 * counts, e.g. visible 10 and total 35 give "[10/35]".
	 */
	private String getListViewTip(int totalCount, int visibleCount) {
		StringBuffer tip = new StringBuffer();
		if (totalCount == 0)
			tip.append("\u5f53\u524d\u544a\u8b66\u6570\u91cf\u4e3a0");
		else if (totalCount <= totalList.size())
			tip.append("\u52a0\u8f7d\u5b8c\u6bd5");
		else if (totalCount > 0) {
			String str = "[\u5f53\u524d\u544a\u8b66\u6570\u76ee/\u603b\u6570\u76ee]:[";
			tip.append(str).append(visibleCount).append("/").append(totalCount)
					.append("]");
		}
		return tip.toString();
	}

	/**
	 * Runs on the handler thread just before a new GetCurAlarm thread starts, so that request asks
	 * for page 1 with isPaging "1".
	 */
	private void notifyRefreshListView() {
		clearData();
		curAlarmExceptionListAdapter = new CurAlarmExceptionArrayAdapter<Object>(
				iAct, R.layout.curalarm_item, this.totalList);
		curAlarmExceptionListAdapter.notifyDataSetChanged();
		listWidget.invalidateViews();
		lastVisiblePos = -1;
		listWidget.setSelection(lastVisiblePos);
	}

	private void notifyDrawnListView(List<Object> result) {
		if (null != curAlarmExceptionListAdapter) {
			curAlarmExceptionListAdapter.clear();
			curAlarmExceptionListAdapter = null;
		}

		if (null != totalList) {
			totalList.clear();
			totalList = null;
		}
		this.totalList = result;
		curAlarmExceptionListAdapter = new CurAlarmExceptionArrayAdapter<Object>(
				iAct, R.layout.curalarm_item, totalList);
		listWidget.setAdapter(curAlarmExceptionListAdapter);
		listWidget.setSelection(lastVisiblePos);
		this.onListViewDataLoadCompleted(getListViewTip(totalAlarmCount,
				visibleAlarmCount));
	}

	/**
	 * Called by soapIO when a request begins; it may arrive on the worker thread, so it only posts
	 * messages.
	 */
	@Override
	public void onInvokeStarted(String methodInfo) {
		if (loadState == initialLoadAlarmException) {
			// 主界面初始加载
			curLoadStyle++;
			if (1 == curLoadStyle) {
				handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI);
			}
		} else
			handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET);
	}

	/**
	 * The finished message is posted before the data message, so the handler ends the progress
	 * display before redrawing the list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onInvokeFinished(String observable, int errorCode,
			int[] deviceNumber, List<Object>... result) {

		if (loadState == initialLoadAlarmException) {
			handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI);
		} else
			handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET);

		if (errorCode != 0) {
			dataLoadFinished = true;
			handler.sendMessage(handler.obtainMessage(
					Consts.WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR, errorCode, 0));
		} else {
			// Example: the first page of 10 rows with a total of 35 leaves lastVisiblePos 0,
			// visibleAlarmCount 10 and page 2. The next click then sets lastVisiblePos 10,
			// visibleAlarmCount 20 and page 3.
			lastVisiblePos = visibleAlarmCount;
			List<Object> tmpList = result[0];
			totalAlarmCount = deviceNumber[0];
			visibleAlarmCount += tmpList.size();
			// Merges into a new list instead of appending to totalList, so the list the current
			// adapter reads is not changed off the handler thread.
			List<Object> curDeviceList = new ArrayList<Object>();
			curDeviceList.addAll(totalList);
			curDeviceList.addAll(tmpList);

			curAlarmPageNum++;

			// 将curDeviceList发送
			if (loadState == initialLoadAlarmException) {
				// 原始状态下加载设备
				sendInvokeList(Consts.WEBSERVICES_UPDATE_CURALARMUI_FIRST, curDeviceList);
			} else if (clickLoadAlarmException == loadState) {
				// UI下拉更多按钮
				sendInvokeList(Consts.WEBSERVICES_UPDATE_CURALARMUI_ON_CLICK,
						curDeviceList);
			}
			dataLoadFinished = true;
		}
	}

	/**
	 * Also sets dataLoadFinished, so a failed page request does not block later clicks.
	 */
	@Override
	public void onInvokeFailed(String observable, int errorCode) {
		if (loadState == initialLoadAlarmException) {
			sendInvokeFailedMsg(Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI,
					errorCode);
		} else
			sendInvokeFailedMsg(Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET,
					errorCode);
		dataLoadFinished = true;
	}

	/**
	 * Reads the paging fields when it runs, so callers set loadState and isPaging before starting
	 * the thread.
	 */
	public class GetCurAlarm implements Runnable {
		public void run() {
			soapIO.getCurAlarmList(username, curAlarmPageNum, pageSize,
					isPaging);
		}
	}

	public boolean isLastPageNum() {
		return lastPageNum;
	}

	public void setLastPageNum(boolean lastPageNum) {
		this.lastPageNum = lastPageNum;
	}

	private class GetAlarmLinkageRecord implements Runnable {
		private AlarmException alarmException = null;

		public GetAlarmLinkageRecord(AlarmException alarmException) {
			super();
			this.alarmException = alarmException;
		}

		public void run() {
			AlarmLinkageRecord alarmLinkageRecord = new AlarmLinkageRecord(
					alarmException, wpuIP);
			// A return value of 0 means success; any other value is posted as an
			// AlarmLinkageCommonError whose arg1 is turned into toast text.
			int ret = alarmLinkageRecord.query(username, 1, 1, jsessionid);
			if (0 == ret) {
				Recorder recorder = alarmLinkageRecord.getRecorder();
				// Builds the stream URL from the recorder's base RTSP value followed by its PTZ
				// and control-port values, each passed through pad.
				String rtsp = recorder.getRtsp()
						+ pad(recorder.getRtspPTZ())
						+ pad(recorder.getRtspControlPort());
				Intent intent = new Intent(
						"com.mibetro.ui.VideoPlayer");
				Bundle bundle = new Bundle();
				bundle.putString("url", rtsp);
				bundle.putInt("pos", 0);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else {
				handler.sendMessage(handler.obtainMessage(
						Consts.AlarmLinkageCommonError, ret, 0));
			}
			// The dialog shown by the AlarmLinkageRecord case is removed on both the success and
			// error paths.
			iAct.removeDialog(Consts.CREATE_ALARM_LINKAGE_RECORD_DIALGO);
		}
	}

	/**
	 * Holds the content through a WeakReference, so queued messages do not keep the content object
	 * alive.
	 */
	private static class UIHandler extends Handler {
		WeakReference<CurAlarmContent> contentRef = null;

		UIHandler(CurAlarmContent content) {
			super();
			contentRef = new WeakReference<CurAlarmContent>(content);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			CurAlarmContent content = contentRef.get();
			switch (msg.what) {
			case Consts.WEBSERVICES_UPDATE_CURALARMUI_FIRST:

				content.notifyFirstDrawnListView(content.getInvokeList(msg));
				break;
			case Consts.WEBSERVICES_UPDATE_CURALARMUI_ON_CLICK:

				content.notifyDrawnListView(content.getInvokeList(msg));
				break;
			case Consts.WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR:

				content.notifyDrawnNetworkErrorListView(msg);
				break;
			// The code the reload button posts; it resets state and then refetches from page 1.
			case 1794:

				content.notifyRefreshListView();
				new Thread(content.new GetCurAlarm()).start();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI:

				content.notifyMainUIInvokeFailed(content.getInvokeFailedMsg(msg));
				break;

			case Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI:
				content.notifyMainUIInvokeStart();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI:

				content.notifyMainUIInvokeFinished();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET:

				content.notifyWidgetInvokeStart();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET:

				content.notifyWidgetInvokeFinished();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET:

				content.notifyWidgetInvokeFailed(content.getInvokeFailedMsg(msg));
				break;
			case Consts.AlarmLinkageCommonError:
				// 录像联动设备失败
				Toast.makeText(
						content.activity,
						content.parser.parseIntToString(msg.arg1), Toast.LENGTH_LONG).show();
				break;

			// Shows the wait dialog here on the handler thread; the GetAlarmLinkageRecord worker
			// removes it when done.
			case Consts.AlarmLinkageRecord:
				// 初始化录像联动设备
				content.activity.showDialog(Consts.CREATE_ALARM_LINKAGE_RECORD_DIALGO);
				new Thread(content.new GetAlarmLinkageRecord(
						(AlarmException) msg.obj)).start();
				break;
			}

		}

	}
// class UIHandler end

	public class CurAlarmExceptionArrayAdapter<T> extends ArrayAdapter<T> {
		/**
		 * The adapter keeps its own reference to the backing list; getCount and getItem read from
		 * it.
		 */
		private LayoutInflater layoutInflater;
		private List<T> objects = null;
		private int layoutID;

		public CurAlarmExceptionArrayAdapter(Context context, int layoutID,
				List<T> objects) {
			super(context, layoutID, objects);
			this.layoutID = layoutID;
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.objects = objects;
		}

		/**
		 * Uses the view-holder pattern. When a row view is first inflated, its click listener is
		 * created and stored as a tag on the row layout, keyed by that layout's id. A recycled
		 * view reuses that listener, and setPos and setT then point it at the current row. The
		 * alarm type must be a numeric string, or Integer.parseInt throws NumberFormatException.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object data = getItem(position);
			AlarmHolder holder = null;
			SingleItemClickListener<AlarmException> curalarm_item_Listener = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(this.layoutID, null);
				holder = new AlarmHolder();

				holder.affirmState = (TextView) convertView
						.findViewById(R.id.curalarm_item_affirm_state);
				holder.curAlarmLevel = (TextView) convertView
						.findViewById(R.id.curalarm_item_level);
				holder.curAlarmType = (TextView) convertView
						.findViewById(R.id.curalarm_item_alarm_type);
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.curalarm_item_device_name);
				holder.occurTime = (TextView) convertView
						.findViewById(R.id.curalarm_item_occur_time);
				holder.curalarm_content_list_layout = (LinearLayout) convertView
						.findViewById(R.id.curalarm_item_layout);

				curalarm_item_Listener = new SingleItemClickListener<AlarmException>(
						activity, handler, (AlarmException) data,
						"curAlarmItemName");

				holder.curalarm_content_list_layout
						.setOnClickListener(curalarm_item_Listener);

				holder.curalarm_content_list_layout
						.setTag(holder.curalarm_content_list_layout
								.getId(), curalarm_item_Listener);
				convertView.setTag(holder);
			} else {
				holder = (AlarmHolder) convertView.getTag();
				curalarm_item_Listener = (SingleItemClickListener<AlarmException>) holder.curalarm_content_list_layout
						.getTag(holder.curalarm_content_list_layout
								.getId());
			}

			holder.affirmState
					.setText(
							alarmAffirmParser
									.parseStringToString(((AlarmException) data)
											.getAffirmState()));

			String alarmLevel = ((AlarmException) data).getAlarmLevel();
			holder.curAlarmLevel.setText(
					alarmLevelParser.parseStringToString(alarmLevel));
			holder.curAlarmType
					.setText(
							alarmTypeParser.parseIntToString(Integer
									.parseInt(((AlarmException) data)
											.getAlarmType())));
			holder.deviceName.setText(
					((AlarmException) data).getDeviceName());
			holder.occurTime.setText(
					iAct.getString(R.string.alarm_occur_time)
							+ ((AlarmException) data).getAlarmTime());
			curalarm_item_Listener.setPos(position);
			curalarm_item_Listener.setT((AlarmException) data);
			return convertView;
		}
		
		@Override
		public int getCount() {
			// A null backing list is treated as empty.
			return this.objects == null ? 0 : this.objects.size();
		}

		@Override
		public T getItem(int position) {
			return this.objects == null ? null : this.objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getPosition(T item) {
			return super.getPosition(item);
		}

	}
//class CurAlarmExceptionArrayAdapter end

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only a click on the widget's last position acts as a request for more rows.
		if (position == listWidget.getCount() - 1) {
			// 判断数据加载是否完毕
			if (totalList.size() >= totalAlarmCount) {
				Toast.makeText(iAct,
						iAct.getString(R.string.DATA_LOAD_COMPLETED),
						Toast.LENGTH_SHORT).show();
			} else {
				// Ignores clicks while a page request is still running.
				if (dataLoadFinished) {
					dataLoadFinished = false;
					loadState = clickLoadAlarmException;
					// Later pages are requested with isPaging "0", whereas initial and reload
					// requests use "1".
					isPaging = "0";
					new Thread(new GetCurAlarm()).start();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Posts the reload code to the handler instead of refetching here, so the reset and the
		// new request start from the handler thread.
		if (deviceReloadBtn == v)
			handler.sendEmptyMessage(1794);
	}
//CurAlarmContent end
}
