/*
 * Shows a pageable list of recordings for one camera channel, fetched from a web service one page
 * at a time. onCreate reads the query values from the intent extras and sets up SOAPIO with the
 * session id and address from the "uiState" preferences. It then starts a GetDevices thread.
 * SOAPIO reports back through the onInvoke callbacks, which only post Messages to UIHandler, and
 * UIHandler makes every view change. Each successful page is joined to the rows already loaded in
 * a new list that replaces the adapter; loadState decides whether progress and errors show in the
 * full-page area or in the list footer, a footer click fetches the next page, and the reload
 * button resets the paging state and fetches page one again.
 */
package com.mibetro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.R;
import com.mibetro.entities.Recorder;
import com.mibetro.entities.RecorderHolder;
import com.mibetro.interfacec.SingleItemClickListener;
import com.mibetro.interfacec.WebservicesInvokeListener;
import com.mibetro.util.Consts;
import com.mibetro.util.codeParser.CodeParser;
import com.mibetro.webservices.SOAPIO;

import java.util.ArrayList;
import java.util.List;

/*
 * @cackage com.mibetro.ui
 * @description 实现录像显示的简单列表功能
 */

@SuppressLint({"HandlerLeak", "ParserError"})
public class RecorderList extends Activity implements AdapterView.OnItemClickListener,
		WebservicesInvokeListener, View.OnClickListener {
	/* 每页取回的录像个数 */
	private static final int pageSize = 10;
	/* 当前录像的总个数 */
	private int totalRecorderCount = 0;
	/* 页面可见录像的总个数 */
	private int visibleRecorder = 0;
	/* 最后一个ListView可见项的位置 */
	private int lastVisiblePos = 0;
	/* 当前展示列表 */
	private List<Object> totalList = new ArrayList<Object>();
	/* 当前录像列表 */
	private ArrayAdapter<Object> recorderListAdapter = null;
	// 页面主列表
	private PullToRefreshListView listWidget = null;
	/* 与服务器交互 */
	private SOAPIO<Object> soapIO = null;
	/* 处理消息 */
	private Handler handler = null;
	/* 页面显示结束标记 */
	private boolean lastPageNum = false;
	/* 标记页码 */
	private int pageNum = 1;
	// Passed as the last argument of getRecorderList: "1" for the first load and after clearData,
	// "0" once a footer click asks for a further page.
	private String isPaging = "1";
	/* 用户session标记 */
	private String jsessionid = null;
	/* wpu的IP */
	private String wpuIP = null;
	/* 用户名称 */
	private String username = null;
	// loadState picks the message codes. initialLoadList uses the _UPDATE_MAIN_UI codes and
	// WEBSERVICES_UPDATE_RECORDERUI_FIRST, and any other state uses the _UPDATE_WIDGET codes and
	// WEBSERVICES_UPDATE_RECORDERUI_ON_CLICK.
	private int loadState = 0;
	/* 初次装载录像列表 */
	private final int initialLoadList = 0;
	/* 点击刷新文字 */
	private final int clickLoadList = 1;
	// Query values copied from the intent extras in onCreate and passed unchanged to every
	// getRecorderList call; recordPos's "0" is replaced there too, by null if that extra is
	// missing, since Bundle.getString returns null for an absent key.
	private String puid = null;
	private String cameraid = null;
	private String channel = null;
	private String recordPos = "0";
	private String beginTime;
	private String endTime;
	private String allTime;
	/* 交互时是否装载结束 */
	private boolean dataLoadFinished = false;
	/* 解析码类 */
	protected CodeParser codeParser = null;

	// 显示重新装载
	private LinearLayout reloadLayout = null;
	private Button reloadBtn = null;
	private ProgressBar progress = null;
	private TextView progressTip = null;

	// initWidget must run before the GetDevices thread starts, because the thread uses soapIO and
	// its callbacks post to handler, both created there. getExtras() must be non-null here, or the
	// first bundle.getString call throws.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置页面的内容
		setContentView(R.layout.recordercontentlist);
		Bundle bundle = this.getIntent().getExtras();
		this.puid = bundle.getString("puid");
		this.channel = bundle.getString("channelno");
		this.cameraid = bundle.getString("cameraid");
		this.recordPos = bundle.getString("recordPos");
		this.beginTime = bundle.getString("beginTime");
		this.endTime = bundle.getString("endTime");
		this.allTime = bundle.getString("alltime");
		// 实例化UI空间
		this.initWidget();
		// 生成线程获取录像列表
		new Thread(new GetDevices()).start();
		// 处理点击事件
		registerListener();
	}

	// 实例化UI空间
	private void initWidget() {
		// Missing keys give empty strings, which are passed on to SOAPIO unchanged.
		SharedPreferences sp = getSharedPreferences("uiState", MODE_PRIVATE);
		jsessionid = sp.getString("JSESSIONID", "");
		wpuIP = sp.getString("WPUIP", "");
		username = sp.getString("userName", "");
		listWidget = (PullToRefreshListView) findViewById(R.id.recorderList);

		reloadLayout = (LinearLayout) findViewById(R.id.recorder_content_reload_layout);
		progress = (ProgressBar) findViewById(R.id.recorder_content_progress);
		progressTip = (TextView) findViewById(R.id.recorder_content_progress_tip);
		reloadBtn = (Button) findViewById(R.id.recorder_content_reload_btn);

		// loadState starts as initialLoadList so the first request reports through the full-page
		// progress area; SOAPIO gets the session id and this activity as listener before any
		// request is made.
		codeParser = new CodeParser(RecorderList.this);
		loadState = initialLoadList;
		this.handler = new UIHandler();
		soapIO = new SOAPIO<Object>(wpuIP, this);
		soapIO.setJsessionid(jsessionid);
		soapIO.registerListener(this);
	}

	// 处理点击事件
	private void registerListener() {
		reloadBtn.setOnClickListener(this);
		listWidget.setOnItemClickListener(this);
	}

	// 主UI线程获取录像列表时的进度显示
	private void notifyMainUIInvokeStart() {
		// Shows the centred progress bar and tip, and hides the reload controls and the list
		// footer, while the first page or a reload is in flight.
		reloadLayout.setVisibility(View.GONE);
		reloadBtn.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		progressTip.setVisibility(View.VISIBLE);
		listWidget.setFooterGone();
	}

	// 主UI线程获取录像列表结束
	private void notifyMainUIInvokeFinished() {
		progress.setVisibility(View.GONE);
		progressTip.setVisibility(View.GONE);
		reloadBtn.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.GONE);
	}

	// 主UI线程获取录像列表失败
	private void notifyMainUIInvokeFailed(String msg) {
		// Brings back the reload button so the user can start over (its click posts 1794 to
		// UIHandler), and puts the error text in the footer.
		progress.setVisibility(View.GONE);
		progressTip.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.VISIBLE);
		reloadBtn.setVisibility(View.VISIBLE);
		onListViewDataLoadCompleted(msg);
	}

	// widget线程获取录像列表时的进度显示
	private void notifyWidgetInvokeStart() {
		// The progress bar sits inside the list's footer view, so it is looked up through
		// listWidget rather than through the activity layout.
		ProgressBar v = (ProgressBar) (listWidget
				.findViewById(R.id.pull_to_refresh_progress));
		v.setVisibility(View.VISIBLE);
	}

	// widget线程获取录像列表结束
	private void notifyWidgetInvokeFinished() {
		ProgressBar v = (ProgressBar) (listWidget
				.findViewById(R.id.pull_to_refresh_progress));
		v.setVisibility(View.GONE);
	}

	// widget线程获取录像列表失败
	private void notifyWidgetInvokeFailed(String msg) {
		ProgressBar v = (ProgressBar) (listWidget
				.findViewById(R.id.pull_to_refresh_progress));
		v.setVisibility(View.GONE);
		onListViewDataLoadCompleted(msg);
	}

	// 数据清空
	private void clearData() {
		// Resets paging to page one and the first-load mode, so the next GetDevices run reports
		// through the main UI messages again; lastVisiblePos -1 keeps no earlier position.
		totalList.clear();
		loadState = initialLoadList;
		pageNum = 1;
		isPaging = "1";
		totalRecorderCount = 0;
		visibleRecorder = 0;
		lastVisiblePos = -1;
	}

	// 第一次加载完成后的列表绘制
	private void notifyFirstDrawnListView(List<Object> drawList) {
		// drawList already holds the old rows plus the new page in a separate ArrayList built in
		// onInvokeFinished, so clearing the old adapter and the old totalList here loses no rows.
		if (recorderListAdapter != null) {
			recorderListAdapter.clear();
			recorderListAdapter = null;
		}

		if (totalList != null) {
			totalList.clear();
			totalList = null;
		}

		// From here totalList and the new adapter share drawList, so getListViewTip below compares
		// against the new size.
		totalList = drawList;
		recorderListAdapter = new RecorderArrayAdapter<Object>(this,
				R.layout.recorder_item, totalList);
		listWidget.setAdapter(recorderListAdapter);
		// 消除系统默认的拖动效果
		listWidget.setCacheColorHint(0);
		// 把列表的当前位置设置到最后一个可见 项处,否则每次下拉都会跳转到列表开始的位置
		listWidget.setSelection(lastVisiblePos);
		// 结束主线程更新
		onListViewDataLoadCompleted(getListViewTip(totalRecorderCount,
				visibleRecorder));
	}

	// 此处的作用是把第一次请求解析结束时的状态绘制
	private void notifyDrawnNetworkErrorListView(Message msg) {
		// 获取错误信息
		String errorInfo = codeParser.parseIntToString(msg.arg1);
		// On a nonzero result code the list keeps its rows: a new adapter is built over the
		// unchanged totalList, and the footer shows the text CodeParser gives for the code in
		// arg1.
		listWidget.setSelection(lastVisiblePos);
		recorderListAdapter = new RecorderArrayAdapter<Object>(this,
				R.layout.recorder_item, totalList);
		listWidget.setAdapter(recorderListAdapter);
		// 恢复正常
		onListViewDataLoadCompleted(errorInfo);
	}

	// Builds the footer text. Example: totalCount 25 with 17 rows loaded gives the two bracketed
	// labels followed by ":[17/25]"; 25 with 25 rows gives DATA_LOAD_COMPLETED; 0 gives
	// CURRENT_RECORDER_NUM_IS_ZERO. A negative count also takes the completed branch, since it is
	// never above the list size.
	@SuppressLint("ParserError")
	private String getListViewTip(int totalCount, int currentCount) {
		StringBuffer stringBuffer = new StringBuffer();
		if (totalCount == 0) {
			stringBuffer.append(this
					.getString(R.string.CURRENT_RECORDER_NUM_IS_ZERO));
		} else if (totalCount <= this.totalList.size()) {
			stringBuffer.append(this.getString(R.string.DATA_LOAD_COMPLETED));
		} else if (totalCount > 0) {
			stringBuffer.append("[")
					.append(this.getString(R.string.currentRecorderNum))
					.append("/")
					.append(this.getString(R.string.totalRecorderNum))
					.append("]:[").append(currentCount).append("/")
					.append(totalCount).append("]");
		}
		return stringBuffer.toString();
	}

	// 扩展的绘图
	private void notifyDrawnListView(List<Object> drawList) {
		// Same replacement as notifyFirstDrawnListView, used for pages loaded from a footer click,
		// except that the cache colour hint is not set again.
		if (recorderListAdapter != null) {
			recorderListAdapter.clear();
			recorderListAdapter = null;
		}

		if (totalList != null) {
			totalList.clear();
			totalList = null;
		}

		totalList = drawList;
		recorderListAdapter = new RecorderArrayAdapter<Object>(this,
				R.layout.recorder_item, totalList);
		listWidget.setAdapter(recorderListAdapter);
		// 把列表的当前位置设置到最后一个可见 项处,否则每次下拉都会跳转到列表开始的位置
		listWidget.setSelection(lastVisiblePos);

		// 结束widget线程上的属性
		onListViewDataLoadCompleted(getListViewTip(totalRecorderCount,
				visibleRecorder));
	}

	// 列表刷新绘图
	private void notifyRefreshListView() {
		// 重新装载读取数据
		clearData();
		// Built over the list clearData has just emptied; listWidget gets a fresh adapter again
		// from notifyFirstDrawnListView once the reload response arrives.
		recorderListAdapter = new RecorderArrayAdapter<Object>(this,
				R.layout.recorder_item, totalList);
		recorderListAdapter.notifyDataSetChanged();
		listWidget.invalidateViews();
		lastVisiblePos = -1;
		listWidget.setSelection(lastVisiblePos);
	}

	// 重新设置footer
	private void onListViewDataLoadCompleted(CharSequence result) {
		// Every load outcome ends here: the footer is shown, its tip is set to the result plus
		// "...", and the footer progress bar is hidden.
		listWidget.setFooterVisible();
		TextView tv = (TextView) listWidget.findViewById(R.id.refresh_updated_tip);
		tv.setText(result + "...");
		((ProgressBar)(listWidget.findViewById(R.id.pull_to_refresh_progress))).setVisibility(View.GONE);
	}

	@Override
	public void onInvokeStarted(String observable) {
		// The loadState read here decides between the full-page progress and the footer progress
		// bar.
		if (this.loadState == this.initialLoadList) {
			handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI);
		} else {
			handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET);
		}
	}

	@Override
	public void onInvokeFinished(String observable, int code, int[] counts,
			List<Object>... invokeResult) {
		// The finished message is posted before the data or error message, and the Handler
		// processes them in that order, so the progress indicators are cleared before the list is
		// redrawn.
		if (this.loadState == this.initialLoadList) {
			handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI);
		} else {
			handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET);
		}
		// A nonzero code is always reported as
		// WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR, whatever loadState is, and is parsed on the UI
		// thread from arg1.
		if (code != 0) {
			Message msg = new Message();
			msg.what = Consts.WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR;
			msg.arg1 = code;
			dataLoadFinished = true;
			handler.sendMessage(msg);
		} else {
			// 记录最后一个可见项的位置
			lastVisiblePos = visibleRecorder;
			// Worked example: page one returns 10 rows with counts[0] 25, so lastVisiblePos is 0,
			// visibleRecorder 10, a 10-row list is posted and pageNum becomes 2. Page two returns
			// 7 rows, so lastVisiblePos is 10, visibleRecorder 17, and a 17-row list is posted;
			// the redraw then selects row 10, the first new one.
			List<Object> drawArray = invokeResult[0];
			totalRecorderCount = counts[0];
			visibleRecorder += drawArray.size();
			// A new list is built instead of adding to totalList, because the redraw methods clear
			// the old totalList before switching to the posted one.
			List<Object> allDrawArray = new ArrayList<Object>();
			allDrawArray.addAll(totalList);
			allDrawArray.addAll(drawArray);
			// pageNum advances only on success, so after a failure or a nonzero code the next
			// request asks for the same page.
			pageNum++;
			if (this.loadState == this.initialLoadList) {
				this.sendInvokeList(Consts.WEBSERVICES_UPDATE_RECORDERUI_FIRST, allDrawArray);
			} else if (this.clickLoadList == this.loadState) {
				this.sendInvokeList(Consts.WEBSERVICES_UPDATE_RECORDERUI_ON_CLICK, allDrawArray);
			}
			// Set after the message is posted; onItemClick starts another page only while this is
			// true, so footer clicks cannot start a second page request while one is pending.
			dataLoadFinished = true;
		}
	}

	@Override
	public void onInvokeFailed(String observable, int errorCode) {
		// Marks the request done so a footer click can retry; errorCode is turned into text before
		// posting and travels in msg.obj.
		dataLoadFinished = true;
		if (loadState == this.initialLoadList) {
			this.sendInvokeFailedMsg(Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI, errorCode);
		} else {
			this.sendInvokeFailedMsg(Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET, errorCode);
		}
	}

	private void sendInvokeFailedMsg(int msgType, int errorCode) {
		String errorMsg = codeParser.parseIntToString(errorCode);
		Message msg = new Message();
		msg.what = msgType;
		msg.obj = errorMsg;
		handler.sendMessage(msg);
	}
	//获取后台返回信息
	private String getInvokeFailedMsg(Message msg) {
		// Reads the text that sendInvokeFailedMsg placed in obj.
		String invokeFailedMsg = (String) msg.obj;
		return invokeFailedMsg;
	}

	private void sendInvokeList(int msgType, List<Object> invokeResult) {
		Message msg = new Message();
		msg.what = msgType;
		msg.obj = invokeResult;
		handler.sendMessage(msg);
	}

	// Unchecked cast of the list that sendInvokeList placed in obj.
	private List<Object> getInvokeList(Message msg) {
		List<Object> invokeResult = (List<Object>) msg.obj;
		return invokeResult;
	}

	// Makes one getRecorderList call with the field values current when it runs, so pageNum,
	// isPaging and loadState must be set before the thread starts; results arrive through the
	// onInvoke callbacks.
	public class GetDevices implements Runnable {

		@Override
		public void run() {
			soapIO.getRecorderList(username, pageNum, pageSize, puid, channel,
					cameraid, recordPos, beginTime, endTime, allTime, isPaging);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// footer紧跟数据后面，当刷新position等于数据长度时，刷新数据,以position判断是第几条数据
		if (position == (listWidget.getCount() - 1)) {
			if (totalList.size() >= totalRecorderCount) {
				Toast.makeText(this,
						this.getString(R.string.DATA_HAS_LOAD_COMPLETED),
						Toast.LENGTH_SHORT).show();
			} else {
				if (dataLoadFinished) {
					dataLoadFinished = false;
					// Switches later callbacks to the footer messages and marks the request as a
					// further page; both stay set until clearData.
					loadState = clickLoadList;
					isPaging = "0";
					new Thread(new GetDevices()).start();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (reloadBtn == v) {
			// 1794 is the message code that UIHandler handles as a reload; posting it keeps the
			// reset on the handler's thread.
			handler.sendEmptyMessage(1794);
		}
	}

	// Adapter for Recorder rows that keeps a holder in each row view's tag; items are cast to
	// Recorder and read directly, so each must be a non-null Recorder.
	public class RecorderArrayAdapter<T> extends ArrayAdapter<T> {
		/* 布局文件的ID值 */
		private int layoutID;
		/* 数据装载器 */
		private List<T> objects = null;
		/* XML文件管理器 */
		private LayoutInflater layoutInflater;

		/* 构造函数 */
		public RecorderArrayAdapter(Context context, int layoutResourceID,
				List<T> objectArray) {
			super(context, layoutResourceID, objectArray);
			this.layoutID = layoutResourceID;
			// 得到系统布局文件管理器
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.objects = objectArray;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			T item = getItem(position);
			Recorder recorder = null;
			if (null == item) {
				recorder = null;
			} else {
				recorder = (Recorder) item;
			}
			RecorderHolder recorderHolder = null;
			View recorderItem = null;
			SingleItemClickListener<Recorder> recorder_item_topListener = null;
			// 为空时先初始化
			if (null == convertView) {
				// 生成layout对应的布局
				recorderItem = layoutInflater.inflate(layoutID, null);
				// Only a newly inflated row gets a holder and a click listener; the listener is
				// stored as a tag keyed by the layout's own id, so a recycled row can fetch it
				// back.
				recorderHolder = new RecorderHolder();
				// 记录每一项的那一个layout的view对象，以便后面得到id
				recorderHolder.recorder_item_top_layout = (RelativeLayout) recorderItem
						.findViewById(R.id.recorder_item_top_layout);

				recorderHolder.recorderName = (TextView) recorderItem
						.findViewById(R.id.recorder_item_Name);
				recorderHolder.recorderTip = (TextView) recorderItem
						.findViewById(R.id.recorder_item_Tip);

				// 为item顶部加监听并存储在view中

				recorder_item_topListener = new SingleItemClickListener<Recorder>(
						RecorderList.this, handler, recorder,
						"recorderItemName");
				recorderHolder.recorder_item_top_layout.setTag(
						recorderHolder.recorder_item_top_layout.getId(),
						recorder_item_topListener);

				recorderHolder.recorder_item_top_layout
						.setOnClickListener(recorder_item_topListener);
				// 将RecorderHolder存储在recorderItem中
				recorderItem.setTag(recorderHolder);
			} else {
				// Recycled row: the holder and listener are read back from the tags set when it
				// was inflated.
				recorderItem = convertView;
				recorderHolder = (RecorderHolder) recorderItem.getTag();
				recorder_item_topListener = (SingleItemClickListener<Recorder>) recorderHolder.recorder_item_top_layout
						.getTag(recorderHolder.recorder_item_top_layout
								.getId());
			}

			// 设置文本，然后返回这个view
			String beginTime = recorder.getBeginTime();
			String endTime = recorder.getEndTime();
			String name = new StringBuilder(String.valueOf(beginTime)).append("--")
					.append(endTime).toString();
			// A size starting with "-" is taken as an error code and turned into text by
			// CodeParser, so it must parse as an int or Integer.parseInt throws. Any other value
			// is shown after the size label as it is, and null shows as "null".
			String size = recorder.getContentSize();
			if (size != null && size.startsWith("-")) {
				size = codeParser.parseIntToString(Integer.parseInt(size));
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("[");
				stringBuffer.append(RecorderList.this
						.getString(R.string.RECORDER_ERROR_INFO))
						.append(size);
				stringBuffer.append("]");
				recorderHolder.recorderTip.setText(stringBuffer);
			} else {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("[");
				stringBuffer.append(RecorderList.this
						.getString(R.string.recorderSize)).append(size);
				stringBuffer.append("]");
				recorderHolder.recorderTip.setText(stringBuffer);
			}
			recorderHolder.recorderName.setText(name);
			recorderHolder.recorderName.setTextColor(0xFF0060FF);
			// The listener is rebound on every call, so a recycled row reports its current
			// position, Recorder and list rather than those it was inflated with.
			recorder_item_topListener.setPos(position);
			recorder_item_topListener.setT(recorder);
			recorder_item_topListener.setCamerList(totalList);
			return recorderItem;
		}

		@Override
		public int getCount() {
			// Count and items come from the list given to the constructor, the same list
			// ArrayAdapter was built on.
			return (objects == null ? 0 : objects.size());
		}

		@Override
		public T getItem(int position) {
			return (objects == null ? null : objects.get(position));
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

	/*
	 * @description 与页面交互的句柄
	 */
	public class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler in initWidget, the UI thread, so every
			// view change goes through here.
			switch (msg.what) {
			case Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI:
				/*  初始装载准备 */
				notifyMainUIInvokeStart();
				break;

			case Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI:
				/* 初始装载成功 */
				notifyMainUIInvokeFinished();
				break;

			case Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI:
				/* 初始装载失败 */
				String errorMsg = getInvokeFailedMsg(msg);
				notifyMainUIInvokeFailed(errorMsg);
				break;

			case Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET:
				/* 下拉刷新准备 */
				notifyWidgetInvokeStart();
				break;

			case Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET:
				/* 下拉刷新成功 */
				notifyWidgetInvokeFinished();
				break;

			case Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET:
				/* 下拉刷新失败 */
				notifyWidgetInvokeFailed(getInvokeFailedMsg(msg));
				break;

			// Reload: state is reset before the new GetDevices thread starts, so it requests page
			// one with isPaging "1" and reports through the main UI messages.
			case 1794:
				/* 刷新按钮监听点击 */
				notifyRefreshListView();
				// 放开一个线程，依然按照第一次的方式进行处理
				new Thread(new GetDevices()).start();
				break;

			case Consts.WEBSERVICES_UPDATE_RECORDERUI_FIRST:
				/* 第一次请求成功时的绘图操作 */
				notifyFirstDrawnListView(getInvokeList(msg));
				break;
			// Nonzero result code from onInvokeFinished, handled the same way in both load states.
			case Consts.WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR:
				/* 第一次请求失败时的绘图操作 */
				notifyDrawnNetworkErrorListView(msg);
				break;

			case Consts.WEBSERVICES_UPDATE_RECORDERUI_ON_CLICK:
				/* 拉伸列表成功 */
				notifyDrawnListView(getInvokeList(msg));
				break;
			default:
				break;
			}
		}
	}
}
