/*
 * Shows a paged list of current alarms for the one device and channel named in the launching
 * Intent, fetched through SOAPIO on background threads. The SOAPIO callbacks (onInvokeStarted,
 * onInvokeFinished, onInvokeFailed) only post Messages to UIHandler, which makes the view changes
 * on the main thread. loadState picks which UI reacts: the full-screen progress and reload panel
 * for the first load, or the footer spinner inside the list for a tap-to-load-more. Each
 * successful page is merged into a new list and a new adapter is built over it. UIHandler also
 * takes an alarm message that shows a progress dialog, looks up a linked recording and starts a
 * video player Intent.
 */
package com.mibetro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * description:当前某设备的某通道|某类型|某级别报警列表
 * 
 */
@SuppressLint("ParserError")
public class CurOneAlarmList extends Activity implements
		WebservicesInvokeListener, AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Number of alarms asked for per request, passed as the page size to getCurOneAlarmList.
	 */
	private static final int pageSize = 10;
	private int totalCount = 0; // 总共的告警数
	private int visibleAlarm = 0; // 当前可见的告警数
	/**
	 * Index handed to setSelection after a redraw: the old visibleAlarm before a page is added, so
	 * the list lands on the first new row, or -1 after a reset.
	 */
	private int lastVisiblePos = 0;
	/**
	 * Alarms loaded so far; each redraw swaps in the merged list it receives instead of appending
	 * here in place.
	 */
	private List<Object> totalList = new ArrayList<Object>();
	private ArrayAdapter<Object> curAlarmListAdapter = null;
	private SOAPIO<Object> soapIO = null;
	private Handler handler = null;
	protected PullToRefreshListView listWidget = null;
	private String username = null;
	private int loadState = 0; // 加载模式，0表示初次加载，1表示点击加载
	private final int initialLoad = 0;
	private final int clickLoad = 1;
	/**
	 * Only read and written through isLastPageNum and setLastPageNum in this class.
	 */
	private boolean lastPageNum = false;
	/**
	 * 1-based page to request next; it goes back to 1 in clearData.
	 */
	private int pageNum = 1;
	private String isPaging = "1"; // 控制是否是列表中点击加载
	private String jsessionid = null;
	private String wpuIP = null;
	private final String TAG = "CueAlarmActivity";
	private String puid = null;
	private String channel = null;
	/**
	 * Guards tap-to-load-more: onItemClick starts a fetch only while this is true and clears it
	 * first. Each callback outcome sets it back to true. It starts false, so footer taps do
	 * nothing until the first load has reported back.
	 */
	private boolean dataLoadFinished = false;
	private LinearLayout reloadLayout = null;
	private Button reloadBtn = null;
	private ProgressBar progress = null;
	private TextView progressTip = null;
	protected CodeParser codeParser = null;
	private AlarmLevelCodeParser alarmLevelParser;
	private AlarmTypeCodeParser alarmTypeParser;
	private AlarmAffirmCodeParser alarmAffirmParser = null;
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curonealarmcontentlist);
		
		// The launching Intent must carry extras holding "puid" and "channelno"; both go unchanged
		// into every list request.
		final Bundle bundle = this.getIntent().getExtras();
		this.puid = bundle.getString("puid");
		this.channel = bundle.getString("channelno");
		
		// Must run before the fetch thread starts, because GetCurOneAlarm uses soapIO, username
		// and handler, which are all set up there.
		initWidget();


		// The SOAP call runs off the main thread; its results come back only as handler messages.
		new Thread(new GetCurOneAlarm()).start();
		

		registerListener();
	}

	private void initWidget() {
		// Session values saved under "uiState"; a missing key comes back as an empty string.
		SharedPreferences sp = this.getSharedPreferences("uiState",
				MODE_PRIVATE);
		jsessionid = sp.getString("JSESSIONID", "");
		wpuIP = sp.getString("WPUIP", "");
		username = sp.getString("userName", "");
		this.listWidget = (PullToRefreshListView) findViewById(R.id.refreshcuronealarmlist);
		
		this.reloadLayout = (LinearLayout) findViewById(R.id.curonealarm_content_reload_layout);
		this.progress = (ProgressBar) findViewById(R.id.curonealarm_content_progress);
		this.progressTip = (TextView) findViewById(R.id.curonealarm_content_progress_tip);
		this.reloadBtn = (Button) findViewById(R.id.curonealarm_content_reload_btn);

		this.codeParser = new CodeParser(this);
		this.alarmLevelParser = new AlarmLevelCodeParser(this);
		this.alarmTypeParser = new AlarmTypeCodeParser(this);
		this.alarmAffirmParser = new AlarmAffirmCodeParser(this);
		this.soapIO = new SOAPIO<Object>(this.wpuIP, this);
		this.soapIO.setJsessionid(jsessionid);
		// Registering this activity is what routes the start, finish and failure callbacks into
		// the methods below.
		this.soapIO.registerListener(this);
		// Built here in onCreate, so the handler runs its messages on the main thread, where views
		// may be touched.
		this.handler = new UIHandler(this);
		// 初次进入标志位
		this.loadState = 0;
	}

	private void registerListener() {
		this.reloadBtn.setOnClickListener(this);
		this.reloadLayout.setOnClickListener(this);
		this.listWidget.setOnItemClickListener(this);
	}

	/**
	 * Prefixes a non-empty value with "&", so pad("B") gives "&B", while null or "" give "" and
	 * add nothing to the RTSP URL.
	 */
	private String pad(String input) {
		String output = ("".equals(input) || null == input) ? "" : new StringBuffer()
				.append("&").append(input).toString();
		return output;
	}

	/**
	 * description: 执行SOAP调用时，UI显示的提示信息
	 * */
	private void notifyMainUIInvokeStart() {
		// First-load start: hides the reload panel and shows the centred progress bar and tip.
		this.reloadLayout.setVisibility(View.GONE);
		this.reloadBtn.setVisibility(View.GONE);
		this.progress.setVisibility(View.VISIBLE);
		this.progressTip.setVisibility(View.VISIBLE);
		this.listWidget.setFooterGone();
	}

	/**
	 * description: 执行SOAP调用成功时，UI显示的提示信息
	 * */
	private void notifyMainUIInvokeFinished() {
		this.progress.setVisibility(View.GONE);
		this.progressTip.setVisibility(View.GONE);
		this.reloadBtn.setVisibility(View.GONE);
		this.reloadLayout.setVisibility(View.GONE);
	}

	/**
	 * description: 执行SOAP调用失败时，UI显示的提示信息
	 * */
	private void notifyMainUIInvokeFailed(String errorMsg) {
		// First-load failure shows the reload button so the user can start over, and also writes
		// the error text into the list footer.
		this.progress.setVisibility(View.GONE);
		this.progressTip.setVisibility(View.GONE);
		this.reloadLayout.setVisibility(View.VISIBLE);
		this.reloadBtn.setVisibility(View.VISIBLE);
		this.onListViewDataLoadCompleted(errorMsg);
	}

	/**
	 * The widget variants below only toggle the progress bar inside the list's footer, leaving
	 * rows already shown in place.
	 */
	private void notifyWidgetInvokeStart() {
		((ProgressBar) this.listWidget
				.findViewById(R.id.pull_to_refresh_progress))
				.setVisibility(View.VISIBLE);
	}

	private void notifyWidgetInvokeFinished() {
		((ProgressBar) this.listWidget
				.findViewById(R.id.pull_to_refresh_progress))
				.setVisibility(View.GONE);
	}

	private void notifyWidgetInvokeFailed(String errorMsg) {
		((ProgressBar) this.listWidget
				.findViewById(R.id.pull_to_refresh_progress))
				.setVisibility(View.GONE);
		this.onListViewDataLoadCompleted(errorMsg);
	}

	/**
	 * Resets paging so the next fetch asks for page 1 as an initial load with isPaging "1".
	 */
	private void clearData() {
		this.totalList.clear();
		this.loadState = initialLoad;
		this.pageNum = 1;
		this.isPaging = "1";
		this.totalCount = 0;
		this.visibleAlarm = 0;
		this.lastVisiblePos = -1;
	}

	/**
	 * datas is the separate merged copy built in onInvokeFinished. So clearing the old adapter,
	 * which also empties the list it wraps, and then clearing totalList does not lose the rows
	 * being shown.
	 */
	private void notifyFirstDrawnListView(List<Object> datas) {
		if (null != this.curAlarmListAdapter) {
			this.curAlarmListAdapter.clear();
			this.curAlarmListAdapter = null;
		}

		if (null != this.totalList) {
			this.totalList.clear();
			this.totalList = null;
		}
		this.totalList = datas;
		this.curAlarmListAdapter = new CurAlarmArrayAdapter<Object>(this,
				R.layout.curalarm_item, this.totalList);
		this.listWidget.setAdapter(this.curAlarmListAdapter);
		// Disable the hint cache by setting it to 0.
		this.listWidget.setCacheColorHint(0);
		// Scrolls to lastVisiblePos, the first row of the page just added.
		this.listWidget.setSelection(lastVisiblePos);
		// Example: totalCount 25 after the first page of 10 gives the tip
		// "[current/total]:[10/25]" from the resource strings.
		onListViewDataLoadCompleted(this.getListViewTip(this.totalCount,
				this.visibleAlarm));
	}

	/**
	 * Same swap as the first draw, used for tap-to-load-more pages, without setting the cache
	 * colour hint again.
	 */
	private void notifyDrawnListView(List<Object> datas) {
		if (null != this.curAlarmListAdapter) {
			this.curAlarmListAdapter.clear();
			this.curAlarmListAdapter = null;
		}

		if (null != this.totalList) {
			this.totalList.clear();
			this.totalList = null;
		}
		this.totalList = datas;
		this.curAlarmListAdapter = new CurAlarmArrayAdapter<Object>(this,
				R.layout.curalarm_item, this.totalList);
		this.listWidget.setAdapter(this.curAlarmListAdapter);
		this.listWidget.setSelection(lastVisiblePos);

		this.onListViewDataLoadCompleted(this.getListViewTip(this.totalCount,
				this.visibleAlarm));
	}

	/**
	 * On a server error code, rebuilds the adapter over the unchanged totalList so rows already
	 * loaded stay, then shows the parsed code as footer text.
	 */
	private void notifyDrawnNetworkErrorListView(Message msg) {
		this.curAlarmListAdapter = new CurAlarmArrayAdapter<Object>(this,
				R.layout.curalarm_item, this.totalList);
		this.listWidget.setAdapter(this.curAlarmListAdapter);
		String errorMsg = this.codeParser.parseIntToString(msg.arg1);

		this.listWidget.setSelection(lastVisiblePos);

		onListViewDataLoadCompleted(errorMsg);
	}

	/**
	 * Compares against totalList, which holds the merged rows by the time the callers run this.
	 * Example: totalCount 25 with 25 rows loaded gives the "completed" text, with 20 rows it gives
	 * the counter, and a total of 0 gives the empty message.
	 */
	private String getListViewTip(int totalAlarm, int currentAlarm) {
		StringBuffer sb = new StringBuffer();
		if (0 == totalAlarm) {
			sb.append(this.getString(R.string.CURRENT_ALARM_NUM_IS_ZERO));
		} else if (totalAlarm <= this.totalList.size()) {
			sb.append(this.getString(R.string.DATA_LOAD_COMPLETED));
		} else if (totalAlarm > 0) {
			sb.append("[")
					.append(this.getString(R.string.currentAlarmExceptionNum))
					.append("/")
					.append(this.getString(R.string.totalAlarmExceptionNum))
					.append("]:[").append(currentAlarm).append("/")
					.append(totalAlarm).append("]");
		}

		return sb.toString();
	}

	/**
	 * clearData empties totalList and resets paging, so the GetCurOneAlarm thread started right
	 * after this fetches page 1 as an initial load.
	 */
	private void notifyRefreshListView() {
		this.clearData();
		this.curAlarmListAdapter = new CurAlarmArrayAdapter<Object>(this,
				R.layout.curalarm_item, this.totalList);
		this.curAlarmListAdapter.notifyDataSetChanged();
		this.listWidget.invalidateViews();
		lastVisiblePos = -1;
		this.listWidget.setSelection(lastVisiblePos);
	}

	/**
	 * Shows the footer with the given text plus "..." and hides its spinner; both success and
	 * error paths end here.
	 */
	private void onListViewDataLoadCompleted(CharSequence text) {
		this.listWidget.setFooterVisible();
		TextView refresh_updated_tip = (TextView) this.listWidget
				.findViewById(R.id.refresh_updated_tip);
		refresh_updated_tip.setText(text + "...");
		((ProgressBar) this.listWidget
				.findViewById(R.id.pull_to_refresh_progress))
				.setVisibility(View.GONE);
	}

	/**
	 * description:实现WebservicesInvokeListener中定义的接口
	 * */
	public void onInvokeStarted(String observable) {
		// loadState decides whether the full-screen indicators or the footer spinner react.
		if (loadState == this.initialLoad) {
			this.handler
					.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI);
		} else {
			this.handler
					.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET);
		}

	}

	/**
	 * counts[0] holds the total alarm count and callResult[0] holds only the page just
	 * fetched. pageNum advances only on this success path, so a failed load asks for the same page
	 * again.
	 */
	public void onInvokeFinished(String observable, int errorCode,
			int[] counts, List<Object>... callResult) {
		// The finished message is posted before errorCode is checked, so the progress indicators
		// are hidden on both outcomes.
		if (loadState == this.initialLoad) {
			this.handler
					.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI);
		} else {
			this.handler
					.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET);
		}

		// The code travels in arg1 and is turned into text on the main thread; pageNum and
		// totalList stay as they were.
		if (0 != errorCode) {
			// 把网络异常当场展示在UI界面上
			Log.e(TAG, String.valueOf(errorCode));
			Message msg = new Message();
			msg.what = Consts.WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR;
			msg.arg1 = errorCode;
			this.dataLoadFinished = true;
			this.handler.sendMessage(msg);
		} else {
			// Example: visibleAlarm 10 and a page of 10 give lastVisiblePos 10, the first new row,
			// and then visibleAlarm 20.
			this.lastVisiblePos = this.visibleAlarm;

			List<Object> datas = callResult[0];
			this.totalCount = counts[0];
			this.visibleAlarm = this.visibleAlarm + datas.size();

			// The merge goes into a new list that is posted to the main thread, so this callback
			// never changes the list the attached adapter is showing.
			List<Object> tmpList = new ArrayList<Object>();
			tmpList.addAll(this.totalList);
			tmpList.addAll(datas);
			this.pageNum++;
			if (loadState == initialLoad) {
				this.sendInvokeList(
						Consts.WEBSERVICES_UPDATE_CURALARMUI_FIRST,
						tmpList);
			} else if (clickLoad == loadState) {
				this.sendInvokeList(
						Consts.WEBSERVICES_UPDATE_CURALARMUI_ON_CLICK,
						tmpList);
			}
			// Set only after the page message is posted, so a new tap-to-load cannot start before
			// the merged list is on its way.
			this.dataLoadFinished = true;
		}

	}

	/**
	 * Marks loading finished so a later tap or reload can try again; loadState chooses which
	 * failure UI to show.
	 */
	public void onInvokeFailed(String observable, int errorCode) {
		this.dataLoadFinished = true;
		if (loadState == this.initialLoad) {
			this.sendInvokeFailedMsg(
					Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI,
					errorCode);
		} else {
			this.sendInvokeFailedMsg(
					Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET,
					errorCode);
		}

	}

	/**
	 * Converts the code to text on the calling thread and sends it in obj, where
	 * getInvokeFailedMsg reads it back.
	 */
	private void sendInvokeFailedMsg(int what, int errorCode) {
		String errorMsg = this.codeParser.parseIntToString(errorCode);
		Message msg = new Message();
		msg.what = what;
		msg.obj = errorMsg;
		handler.sendMessage(msg);
	}

	/**
	 * The list goes in obj; getInvokeList casts it back on the main thread.
	 */
	private void sendInvokeList(int what, List<Object> tmpList) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = tmpList;
		handler.sendMessage(msg);
	}

	private List<Object> getInvokeList(Message msg) {
		List<Object> datas = (List<Object>) msg.obj;
		return datas;
	}

	private String getInvokeFailedMsg(Message msg) {
		String errorMsg = (String) msg.obj;
		return errorMsg;
	}

	/**
	 * description:UI控制处理类
	 * */
	private static class UIHandler extends Handler {

		/**
		 * Weak, so messages still queued do not keep a finished activity in memory.
		 */
		WeakReference<CurOneAlarmList> wr = null;

		UIHandler(CurOneAlarmList coal) {
			wr = new WeakReference<CurOneAlarmList>(coal);
		}

		public void handleMessage(Message msg) {
			CurOneAlarmList coal = wr.get();
			// the activity may already have been collected
			if (coal == null) {
				return;
			}
			switch (msg.what) {
			case Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI:
				coal.notifyMainUIInvokeStart();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI:
				coal.notifyMainUIInvokeFinished();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI:
				coal.notifyMainUIInvokeFailed(coal.getInvokeFailedMsg(msg));
				break;
			case Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET:
				coal.notifyWidgetInvokeStart();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET:
				coal.notifyWidgetInvokeFinished();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET:
				coal.notifyWidgetInvokeFailed(coal.getInvokeFailedMsg(msg));
				break;
			case Consts.WEBSERVICES_UPDATE_CURALARMUI_FIRST:
				coal.notifyFirstDrawnListView(coal.getInvokeList(msg));
				break;
			case Consts.WEBSERVICES_UPDATE_CURALARMUI_ON_CLICK:
				coal.notifyDrawnListView(coal.getInvokeList(msg));
				break;
			case Consts.WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR:
				coal.notifyDrawnNetworkErrorListView(msg);
				break;
			// Posted by onClick when the reload button is pressed: clears the list and paging,
			// then fetches page 1 again.
			case 1794:
				coal.notifyRefreshListView();
				new Thread(coal.new GetCurOneAlarm()).start();
				break;
			// Sent by GetAlarmLinkageRecord when its query returns a non-zero code; the code in
			// arg1 is shown as a long toast.
			case Consts.AlarmLinkageCommonError:
				Toast.makeText(coal, coal.codeParser.parseIntToString(msg.arg1),
						Toast.LENGTH_LONG).show();
				break;
			// obj must be an AlarmException. The dialog is shown before the query thread starts,
			// and that thread removes it when done.
			case Consts.AlarmLinkageRecord:
				coal.showDialog(Consts.CREATE_ALARM_LINKAGE_RECORD_DIALGO);
				new Thread(coal.new GetAlarmLinkageRecord(
						(AlarmException) msg.obj)).start();
			}

		}
	}

	/**
	 * Reads pageNum, isPaging and the other fields when run() executes, so callers set loadState
	 * and isPaging before starting the thread.
	 */
	public class GetCurOneAlarm implements Runnable {
		public void run() {
			soapIO.getCurOneAlarmList(username, pageNum,
					CurOneAlarmList.pageSize, puid, channel, isPaging);
		}
	}

	/**
	 * Runs off the main thread. On errorCode 0 it builds a URL from the recorder and starts the
	 * player; on any other code it posts the code for a toast.
	 */
	private class GetAlarmLinkageRecord implements Runnable {
		private AlarmException ae = null;

		public GetAlarmLinkageRecord(AlarmException ae) {
			this.ae = ae;
		}

		public void run() {
			AlarmLinkageRecord alr = new AlarmLinkageRecord(this.ae,
					CurOneAlarmList.this.wpuIP);
			int errorCode = alr.query(CurOneAlarmList.this.username, 1, 1,
					CurOneAlarmList.this.jsessionid);

			if (0 == errorCode) {
				Recorder r = alr.getRecorder();
				// Example: rtsp "A", PTZ "B" and an empty control port give "A&B".
				String url = new StringBuffer()
						.append(r.getRtsp())
						.append(CurOneAlarmList.this.pad(r
								.getRtspPTZ()))
						.append(CurOneAlarmList.this.pad(r
								.getRtspControlPort()))
						.toString();

				// Starts the "com.mibetro.ui.VideoPlayer" action with the built url and pos 0.
				Intent intent = new Intent("com.mibetro.ui.VideoPlayer");
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putInt("pos", 0);
				intent.putExtras(bundle);
				CurOneAlarmList.this.startActivity(intent);
			} else {
				Message msg = new Message();
				msg.what = Consts.AlarmLinkageCommonError;
				msg.arg1 = errorCode;
				CurOneAlarmList.this.handler.sendMessage(msg);
			}
			// The progress dialog is removed on both outcomes.
			CurOneAlarmList.this.removeDialog(Consts.CREATE_ALARM_LINKAGE_RECORD_DIALGO);
		}
	}

	/**
	 * Keeps its own reference to the list, so getCount and getItem read exactly the list the
	 * activity passed in.
	 */
	public class CurAlarmArrayAdapter<T> extends ArrayAdapter<T> {
		private int layoutID;
		private LayoutInflater layoutInflater;

		private List<T> objects = null;

		public CurAlarmArrayAdapter(Context context, int textViewResourceId,
				List<T> objects) {
			super(context, textViewResourceId, objects);
			this.layoutID = textViewResourceId;
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.objects = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			AlarmHolder holder;
			SingleItemClickListener<AlarmException> curonealarm_item_ExpandListener;

			AlarmException alarm = null;
			// Each item is cast to AlarmException, so the list may hold only alarms.
			T t = getItem(position);
			if (t == null) {
				t = null;
			} else {
				alarm = (AlarmException) t;
			}
			// A new row gets its views looked up once and one click listener. Both are stored as
			// tags so recycled rows skip the lookups.
			if (null == convertView) {
				convertView = layoutInflater.inflate(layoutID, null);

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

				// 实现单项点击监听器
				curonealarm_item_ExpandListener = new SingleItemClickListener<AlarmException>(
						CurOneAlarmList.this, CurOneAlarmList.this.handler, alarm,
						"curAlarmItemName");

				holder.curalarm_content_list_layout
						.setOnClickListener(curonealarm_item_ExpandListener);

				convertView.setTag(holder);
				// The listener is stored under the layout view's id as tag key, separate from the
				// holder kept in the plain tag.
				convertView.setTag(holder.curalarm_content_list_layout
						.getId(), curonealarm_item_ExpandListener);
			} else {
				holder = (AlarmHolder) convertView.getTag();
				curonealarm_item_ExpandListener = (SingleItemClickListener<AlarmException>) convertView
						.getTag(holder.curalarm_content_list_layout
								.getId());
			}

			holder.affirmState
					.setText(CurOneAlarmList.this.alarmAffirmParser
							.parseStringToString(alarm
									.getAffirmState()));
			String alarmLevelStr = alarm.getAlarmLevel();
			holder.curAlarmLevel
					.setText(CurOneAlarmList.this.alarmLevelParser
							.parseStringToString(alarmLevelStr));
			// getAlarmType must be a decimal integer string, or Integer.parseInt throws
			// NumberFormatException.
			holder.curAlarmType
					.setText(CurOneAlarmList.this.alarmTypeParser
							.parseIntToString(Integer
									.parseInt(alarm
											.getAlarmType())));
			holder.deviceName.setText(alarm
					.getDeviceName());
			holder.occurTime
					.setText(CurOneAlarmList.this.getString(R.string.alarm_occur_time)
							+ alarm.getAlarmTime());

			// Recycled rows reuse the listener from the row they were built for, so position and
			// alarm are set again on every bind. Otherwise a tap would act on the wrong alarm.
			curonealarm_item_ExpandListener.setPos(position);
			curonealarm_item_ExpandListener.setT(alarm);
			return convertView;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows rather than throwing.
			return objects == null ? 0 : objects.size();
		}

		@Override
		public T getItem(int position) {
			return objects == null ? null : objects.get(position);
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

	public boolean isLastPageNum() {
		return this.lastPageNum;
	}

	public void setLastPageNum(boolean lastPageNum) {
		this.lastPageNum = lastPageNum;
	}

	/**
	 * Both handled ids build the same progress dialog and keep it in this.dialog; any other id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dlg = null;

		switch (id) {
		case Consts.CREATE_ALARM_LINKAGE_RECORD_DIALGO:
			this.dialog = new ProgressDialog(this);
			this.dialog.setMessage(getString(R.string.IS_LOADING_PLEASE_WAIT));
			this.dialog.show();
			dlg = this.dialog;
			break;
		case 2048:
			this.dialog = new ProgressDialog(this);
			this.dialog.setMessage(getString(R.string.IS_LOADING_PLEASE_WAIT));
			this.dialog.show();
			dlg = this.dialog;
			break;
		}

		return dlg;
	}

	/**
	 * Only the last position of listWidget acts as load-more. Example: totalCount 25 with 20 rows
	 * loaded starts a fetch, while 25 rows shows the "already loaded" toast.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (position == this.listWidget.getCount() - 1) {
			if (this.totalList.size() >= this.totalCount) {
				Toast.makeText(
						CurOneAlarmList.this,
						CurOneAlarmList.this
								.getString(R.string.DATA_HAS_LOAD_COMPLETED),
						Toast.LENGTH_SHORT).show();
			} else {
				// Clearing the flag before the thread starts stops repeated taps from fetching the
				// same page twice.
				if (this.dataLoadFinished) {
					this.dataLoadFinished = false;
					this.loadState = clickLoad;
					// Tap loads send isPaging "0", while the first load and reloads send "1".
					this.isPaging = "0";
					new Thread(new GetCurOneAlarm()).start();
				}
			}
		}
	}

	/**
	 * reloadLayout also sends clicks here, but only the reload button itself starts a reload.
	 */
	public void onClick(View v) {
		if (this.reloadBtn == v) {
			handler.sendEmptyMessage(1794);
		}
	}

}
