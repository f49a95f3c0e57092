/*
 * Shows a paged, searchable list of cameras fetched from a SOAP web service, and lets the user
 * expand a row or add a camera to favorites. Fetches run on new threads through soapIO, which has
 * this activity registered as its listener. The onInvoke* callbacks update the paging counters and
 * hand results to UIHandler as Message objects, and its handleMessage makes the list and progress
 * widget changes. loadState picks the display path: the first load, a search or a reload drive the
 * central progress area, while tapping the last row appends the next page using the list widget's
 * own progress bar. dataLoadFinished stays false while a camera fetch is pending, so more-loading
 * and searching are ignored until that fetch ends.
 */
package com.mibetro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.R;
import com.mibetro.entities.Camera;
import com.mibetro.entities.CameraHolder;
import com.mibetro.interfacec.SingleItemClickListener;
import com.mibetro.interfacec.WebservicesInvokeListener;
import com.mibetro.util.Consts;
import com.mibetro.util.codeParser.CodeParser;
import com.mibetro.webservices.SOAPIO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ParserError", "ParserError", "ParserError", "ParserError", "ParserError", "ParserError", "ParserError", "ParserError"})
public class CameraSearchList extends Activity implements WebservicesInvokeListener,AdapterView.OnItemClickListener,View.OnClickListener {
	/**
	 * 每页显示摄像头列表数
	 * 
	 * */
	private static final int pageSize = 10;
	/**
	 * 当前的摄像头总数
	 * */
	private int totalCameraCount = 0;
	/**
	 * 可见的摄像头总数
	 * */
	private int visibleCamera = 0;

	/**
	 * 上次显示摄像头信息ListView的头的位置
	 * */
	private int lastVisiblePos = 0;

	/**
	 * 摄像头列表的所有数据
	 * */
	private List<Object> totalList = new ArrayList<Object>();

	/**
	 * 摄像头列表数据适配器
	 * */
	private ArrayAdapter<Object> cameraListAdapter = null;

	// One web-service client serves both the camera fetches (GetDevices) and the favorite calls
	// (AddDevices). It is built in initWidget with the saved server address and session id, and it
	// reports back through this activity's onInvoke* methods.
	private SOAPIO<Object> soapIO = null;

	// Set to a UIHandler in initWidget, which runs from onCreate on the main thread, so messages
	// posted here by worker-thread callbacks are handled on the main thread where the list and
	// progress widgets are updated.
	private Handler handler = null;

	/**
	 * 摄像头数据加载是否已完成
	 * */
	private boolean dataLoadFinished = false;

	/***
	 * 登陆用户名
	 */
	private String username = null;

	/***
	 * 加载数据的状态 initialLoadCamera为0为初始加载，clickLoadCamera为1为继续加载
	 */
	private int loadState = 0;

	// Values of loadState: initialLoadCamera routes progress to the central progress area and
	// results to the first-draw path, while clickLoadCamera routes them to the widget's progress
	// bar and the append-and-scroll path.
	private final int initialLoadCamera = 0;
	private final int clickLoadCamera = 1;
	/**
	 * 最后一屏标识. false表示没有接收到最后一屏.
	 * */
	private boolean isLastPageNum = false;
	/**
	 * 第几屏的数据
	 * */
	private int pageNum = 1;
	// Session values read from the uiState preferences in initWidget; each one defaults to an
	// empty string when missing.
	private String jsessionid = null;
	private String wpuIP = null;
	// Search text sent with every fetch. It starts as the intent extra and is replaced only when
	// the search button is pressed with non-empty text.
	private String search = "";
	// Fixed query options that GetDevices passes unchanged to getCameraList.
	private String searchScope = "AllCamera";
	private String clientType = "1";
	private boolean isOnlyShowOnlineCamera = false;

	private final String TAG = "CameraSearchActivity";
	// Position of the single row whose detail area is expanded, or -1 for none. getView compares
	// each position against it, onInvokeStarted resets it to -1 for camera fetches, and
	// onInvokeFinished sets it to 0 whatever the result code.
	private int expandItemPos = -1;
	// 屏幕顶部控件
	private AlertDialog dialog = null;
	private PullToRefreshListView listWidget = null;
	private Button cameraSearchBtn = null;
	private EditText cameraSearchEdt = null;
	private LinearLayout cameraSearchReloadLayout = null;
	private Button cameraSearchReloadBtn = null;
	private ProgressBar cameraSearchProgress = null;
	private TextView cameraSearchProgressTip = null;
	// 工具
	protected CodeParser codeParser = null;
	
	/**
	 * 添加选项
	 * */
	private String cameraID = null;
	// Arguments for the next addOrDeleteFavorite call. The ADD_FAVORITE message fills them from
	// the tapped Camera just before starting the AddDevices thread that reads them.
	private String operationType = null;
	private String serverType = null;
	private String streamType = null;
	private Camera addCamera = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camerasearchlist);

		// initWidget also starts the first fetch, so loading begins before registerListener
		// attaches the click listeners.
		initWidget();
		registerListener();
	}

	private void initWidget() {
		Intent intent = getIntent();
		// The extra seeds both the search field and the first query.
		search = intent.getExtras().getString("CAMERA_SEARCH_NAME");

		SharedPreferences uiState = getSharedPreferences("uiState", android.content.Context.MODE_PRIVATE);
		wpuIP = uiState.getString("WPUIP", "");
		username = uiState.getString("userName", "");
		jsessionid = uiState.getString("JSESSIONID", "");

		listWidget = (PullToRefreshListView) this.findViewById(R.id.refreshcamerasearchlist);
		cameraSearchBtn = (Button) this.findViewById(R.id.camera_search_btn);
		cameraSearchEdt = (EditText) this.findViewById(R.id.camera_search_edit);
		cameraSearchReloadLayout = (LinearLayout) this.findViewById(R.id.camera_search_reload_layout);
		cameraSearchProgress = (ProgressBar) findViewById(R.id.camera_search_progress);
		cameraSearchProgressTip = (TextView) findViewById(R.id.camera_search_progress_tip);
		cameraSearchReloadBtn = (Button) this.findViewById(R.id.camera_search_reload_btn);

		cameraSearchEdt.setText(search);

		codeParser = new CodeParser(this);

		// The client needs the server address and session id before the first fetch. Registering
		// this activity sends its start, finish and failure callbacks to the onInvoke* methods.
		soapIO = new SOAPIO<Object>(wpuIP, this);
		soapIO.setJsessionid(jsessionid);
		soapIO.registerListener(this);

		// The handler must exist before the first GetDevices thread starts, because the onInvoke*
		// callbacks post to it.
		handler = new UIHandler(this);

		loadState = initialLoadCamera;

		// First page request: loadState is initial and pageNum is 1, so the results go through the
		// first-draw path.
		new Thread(new GetDevices()).start();
	}

	private void registerListener() {
		listWidget.setOnItemClickListener(this);
		cameraSearchBtn.setOnClickListener(this);
		cameraSearchReloadBtn.setOnClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 2048 and 2311 both produce the generic loading dialog, while the two favorite ids
		// get their own waiting text. Each case calls show itself and keeps the dialog in the
		// dialog field; any other id returns null.
		switch (id) {
		case 2048:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.IS_LOADING_PLEASE_WAIT));
			dialog.show();
			return dialog;
		case 2311:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.IS_LOADING_PLEASE_WAIT));
			dialog.show();
			return dialog;
		case Consts.CREATE_ADD_FAVORITE_DIALOG:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.AddToFavoriteWating));
			dialog.show();
			return dialog;
		case Consts.CREATE_DEL_FAVORITE_DIALOG:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.DelFromFavoriteWating));
			dialog.show();
			return dialog;
		}
		return null;
	}
    
	
	/**
	 * 开始刷新数据时，主UI通知，不动的区域有：刷新按钮和搜索框
	 * */
	private void notifyMainUIInvokeStart() {
		// Hides the reload controls and shows the central progress area. The list footer stays
		// hidden until onListViewDataLoadCompleted shows it again with a tip.
		cameraSearchReloadLayout.setVisibility(View.GONE);
		cameraSearchReloadBtn.setVisibility(View.GONE);
		cameraSearchProgress.setVisibility(View.VISIBLE);
		cameraSearchProgressTip.setVisibility(View.VISIBLE);
		listWidget.setFooterGone();
	}

	/**
	 * 结束刷新方法中的成功逻辑
	 * */
	private void notifyMainUIInvokeFinished() {
		// Success only hides the progress area. The list and the footer text are filled in by the
		// data or error message that onInvokeFinished posts after this one.
		cameraSearchProgress.setVisibility(View.GONE);
		cameraSearchProgressTip.setVisibility(View.GONE);
		cameraSearchReloadBtn.setVisibility(View.GONE);
		cameraSearchReloadLayout.setVisibility(View.GONE);
	}

	// A failed initial load leaves the reload button visible, so the user can restart from page 1
	// through WEBSERVICES_RELOAD_CAMERA, and the error text is written into the list footer.
	private void notifyMainUIInvokeFailed(String errorCode) {
		cameraSearchProgress.setVisibility(View.GONE);
		cameraSearchProgressTip.setVisibility(View.GONE);
		cameraSearchReloadLayout.setVisibility(View.VISIBLE);
		cameraSearchReloadBtn.setVisibility(View.VISIBLE);

		onListViewDataLoadCompleted(errorCode);
	}

	// For next-page loads only the progress bar inside the list widget changes; the current rows
	// and the top controls stay as they are.
	private void notifyWidgetInvokeStart() {
		((ProgressBar) listWidget.findViewById(R.id.pull_to_refresh_progress)).setVisibility(View.VISIBLE);
	}

	private void notifyWidgetInvokeFinished() {
		((ProgressBar) listWidget.findViewById(R.id.pull_to_refresh_progress)).setVisibility(View.GONE);
	}

	private void notifyWidgetInvokeFailed(String errorCode) {
		((ProgressBar) listWidget.findViewById(R.id.pull_to_refresh_progress)).setVisibility(View.GONE);
		onListViewDataLoadCompleted(errorCode);
	}

	// totalCameraCount and visibleCamera go back to zero, so getListViewTip and the more-rows
	// check in onItemClick start fresh. totalList is cleared in place, so an adapter still
	// wrapping it sees an empty list.
	private void clearData() {
		totalList.clear();
		// Resetting loadState and pageNum makes the next fetch start at page 1 and be drawn as a
		// first load through WEBSERVICES_UPDATE_CAMERAUI_FIRST.
		loadState = initialLoadCamera;
		pageNum = 1;
		totalCameraCount = 0;
		visibleCamera = 0;
		lastVisiblePos = -1;
	}

	/**
	 * 第一次加载和刷新界面后渲染listview
	 * */
	private void notifyFirstDrawnListView(List<Object> list) {
		// The old adapter and list are dropped before the new list is swapped in. No rows are
		// lost, because onInvokeFinished builds the incoming list as a new ArrayList holding the
		// old rows plus the new page.
		if (cameraListAdapter != null) {
			cameraListAdapter.clear();
			cameraListAdapter = null;
		}

		if (totalList != null) {
			totalList.clear();
			totalList = null;
		}
		// totalList now refers to the merged list, so getListViewTip compares the total against
		// the full row count. Example: totalCameraCount 8 with 8 rows gives the load-completed
		// text.
		totalList = list;
		cameraListAdapter = new CameraArrayAdapter<Object>(this, R.layout.camera_item, totalList);
		listWidget.setAdapter(cameraListAdapter);
		onListViewDataLoadCompleted(getListViewTip(totalCameraCount, visibleCamera));
	}

	/**
	 * 摄像头数据成功后，渲染ListView
	 * */
	private void notifyDrawnListView(List<Object> list) {
		if (cameraListAdapter != null) {
			cameraListAdapter.clear();
			cameraListAdapter = null;
		}
		if (totalList != null) {
			totalList.clear();
			totalList = null;
		}

		totalList = list;

		cameraListAdapter = new CameraArrayAdapter<Object>(this, R.layout.camera_item, totalList);
		listWidget.setAdapter(cameraListAdapter);
		// lastVisiblePos holds the row count from before this page was appended, so the list jumps
		// to the first new row. Example: after a second page of 10, lastVisiblePos is 10 and index
		// 10, the 11th row, is selected.
		listWidget.setSelection(lastVisiblePos);
		onListViewDataLoadCompleted(getListViewTip(totalCameraCount, visibleCamera));
	}

	/**
	 * 摄像头数据失败后，渲染ListView
	 * */
	private void notifyDrawnNetworkErrorListView(Message msg) {
		// Runs when the service answers with a non-zero code. totalList is unchanged, so the
		// current rows are redrawn and the footer shows the parsed code. pageNum was not advanced,
		// so tapping the last row again asks for the same page.
		String tip = codeParser.parseIntToString(msg.arg1);

		cameraListAdapter = new CameraArrayAdapter<Object>(this, R.layout.camera_item, totalList);
		listWidget.setAdapter(cameraListAdapter);
		listWidget.setSelection(lastVisiblePos);
		onListViewDataLoadCompleted(tip);
	}

	/**
	 * 刷新ListView
	 * */
	private void notifyRefreshListView() {
		// Used for reload and search. The cleared totalList is bound to a new adapter so the
		// screen empties at once, before the GetDevices thread started by the handler fills it
		// again.
		clearData();
		cameraListAdapter = new CameraArrayAdapter<Object>(this, R.layout.camera_item, totalList);
		listWidget.setAdapter(cameraListAdapter);
		cameraListAdapter.notifyDataSetChanged();
		listWidget.invalidateViews();
		lastVisiblePos = -1;
		listWidget.setSelection(lastVisiblePos);
	}

	/**
	 * listview数据加载结束
	 * */
	private void onListViewDataLoadCompleted(CharSequence tip) {
		// Every finished load ends here: the footer becomes visible showing the tip followed by
		// three dots, and the widget's progress bar is hidden whichever path started it.
		listWidget.setFooterVisible();
		TextView refresh_updated_tip = (TextView) listWidget.findViewById(R.id.refresh_updated_tip);
		refresh_updated_tip.setText(tip + "...");

		((ProgressBar) listWidget.findViewById(R.id.pull_to_refresh_progress)).setVisibility(View.GONE);
	}

	/**
	 * listview 底部的摄像头数目显示
	 * */
	private String getListViewTip(int totalCount, int visibleCount) {
		// There are three outcomes. A zero total gives the empty text. A total no larger than the
		// loaded row count gives the completed text. Otherwise the bracketed labels are followed
		// by the counts. Example: totalCount 25 with 10 rows loaded and visibleCount 10 ends in
		// :[10/25].
		StringBuffer sb = new StringBuffer();
		if (totalCount == 0) {
			sb.append(getString(R.string.CURRENT_CAMERA_NUM_IS_ZERO));
		} else if (totalCount <= totalList.size()) {
			sb.append(getString(R.string.DATA_LOAD_COMPLETED));
		} else if (totalCount > 0) {
			sb.append("[").append(getString(R.string.currentCameraNum)).append("/").append(getString(R.string.totalCameraNum)).append("]:[").append(visibleCount).append("/").append(totalCount).append("]");
		}

		return sb.toString();
	}

	/**
	 * 点击第一次出现list 点击改变箭头显示ui
	 * */
	private void notifyExpandGone(int pos) {
		// Tapping the expanded row again collapses it, and tapping another row moves the expansion
		// there; taps on row 3, row 3 and row 5 give 3, -1 and 5. The adapter is then redrawn so
		// only the matching row opens.
		if (pos == expandItemPos) {
			expandItemPos = -1;
		} else {
			expandItemPos = pos;
		}

		cameraListAdapter.notifyDataSetChanged();
		listWidget.invalidateViews();
	}

	/**
	 * 摄像头信息发送开始
	 * */
	@Override
	public void onInvokeStarted(String observable) {
		// Favorite calls are told apart from camera fetches by the observable name. A favorite
		// call shows its waiting dialog, while a camera fetch collapses rows and chooses its
		// progress display from loadState.
		if ("AddDelFavoriteObservable".equals(observable)) {
			handler.sendEmptyMessage(Consts.CREATE_ADD_FAVORITE_DIALOG);
		}else{
			expandItemPos = -1;
			if (loadState == initialLoadCamera) {
				handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI);
			} else {
				handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET);
			}
		}
	}

	/**
	 * 摄像头信息发送成功
	 * */
	@Override
	public void onInvokeFinished(String observable, int code, int[] deviceCount, List<Object>... lists) {
		// A non-zero code on a favorite call goes out as DISMISS_ADD_FAVORITE_DIALOG and zero as
		// DISMISS_AND_REFRESH_FAVORITE_DIALOG. The handler shows the parsed code as a toast for
		// both.
		if ("AddDelFavoriteObservable".equals(observable)) {//添加删除收藏返回
			if(code!=0){
				sendMsg(Consts.DISMISS_ADD_FAVORITE_DIALOG, code);
			}else{
				sendMsg(Consts.DISMISS_AND_REFRESH_FAVORITE_DIALOG, code);
			}
		}else{
			// The progress message is posted before the data message, and one handler processes
			// its queue in order, so the spinner is hidden before the list is redrawn.
			expandItemPos = 0;
			if (loadState == initialLoadCamera) {
				handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI);
			} else {
				handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET);
			}

			if (code != 0) {// Redraw current list
				Log.e(TAG, String.valueOf(code));
				Message msg = new Message();
				msg.what = Consts.WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR;
				msg.arg1 = code;
				dataLoadFinished = true;
				handler.sendMessage(msg);
			} else {
				// Paging bookkeeping is done on the callback's thread before posting. Example with
				// 25 cameras: the first page of 10 leaves lastVisiblePos 0, visibleCamera 10 and
				// pageNum 2; the second leaves 10, 20 and 3. Only lists[0] and deviceCount[0] are
				// read, and the merged copy leaves totalList untouched until the handler swaps it
				// in.
				lastVisiblePos = visibleCamera;
				List<Object> list = lists[0];
				totalCameraCount = deviceCount[0];
				visibleCamera += list.size();
				List<Object> tmpList = new ArrayList<Object>();
				tmpList.addAll(totalList);
				tmpList.addAll(list);
				pageNum++;
	
				if (loadState == initialLoadCamera) {
					sendInvokeList(Consts.WEBSERVICES_UPDATE_CAMERAUI_FIRST, tmpList);
				} else if (clickLoadCamera == loadState) {
					sendInvokeList(Consts.WEBSERVICES_UPDATE_CAMERAUI_ON_CLICK, tmpList);
				}
				// Clearing the busy flag after posting lets the next last-row tap or search start
				// a new fetch.
				dataLoadFinished = true;
			}
		}
	}

	@Override
	public void onInvokeFailed(String observable, int errorCode) {
		if ("AddDelFavoriteObservable".equals(observable)) {
			sendMsg(Consts.DISMISS_ADD_FAVORITE_DIALOG, errorCode);
		}else{
			// The busy flag is cleared on failure as well, so paging and search do not stay
			// blocked. The error text goes to whichever progress display the load used.
			dataLoadFinished = true;
			if (loadState == initialLoadCamera) {
				sendInvokeFailedMsg(Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI, errorCode);
			} else {
				sendInvokeFailedMsg(Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET, errorCode);
			}
		}
	}

	/**
	 * 发送网络通信失败的后的消息
	 * */
	private void sendInvokeFailedMsg(int what, int errorCode) {
		// The error code is turned into display text before posting and travels in msg.obj, where
		// getInvokeFailedMsg casts it back to a String.
		String str = codeParser.parseIntToString(errorCode);
		Message msg = new Message();
		msg.what = what;
		msg.obj = str;

		handler.sendMessage(msg);
	}
	
	// Carries the raw result code in arg1; the handler parses it to text when it shows the toast.
	private void sendMsg(int what, int code){
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = code;
		handler.sendMessage(msg);
	}

	/**
	 * 获取网络通信失败后显示的消息
	 * */
	private String getInvokeFailedMsg(Message msg) {
		String str = (String) msg.obj;
		return str;
	}

	/**
	 * 发送列表数据的消息
	 * */
	private void sendInvokeList(int what, List<Object> list) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = list;

		handler.sendMessage(msg);
	}

	/**
	 * 接收列表数据的消息
	 * */
	private List<Object> getInvokeList(Message msg) {
		// Unchecked cast. In this class the two what values read here are only sent by
		// sendInvokeList, which always puts a List<Object> in obj.
		List<Object> list = (List<Object>) msg.obj;

		return list;
	}

	/**
	 * 最后一屏的标识
	 * */
	public boolean isLastPageNum() {
		return isLastPageNum;
	}

	public void setLastPageNum(boolean isLastPageNum) {
		this.isLastPageNum = isLastPageNum;
	}

	/**
	 * 底部点击加载下一页数据
	 * */
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// Only a tap on the widget's last row loads more. Example: with 10 of 25 loaded and no
		// fetch pending, loadState becomes clickLoadCamera and pageNum 2 is fetched. Once
		// totalList holds 25 or more rows, only a toast is shown. Taps made while a fetch is
		// pending are ignored.
		if (position == listWidget.getCount() - 1) {
			if (totalList.size() >= totalCameraCount) {
				Toast.makeText(this, getString(R.string.DATA_LOAD_COMPLETED), Toast.LENGTH_SHORT).show();
			} else {
				if (dataLoadFinished) {
					dataLoadFinished = false;
					loadState = clickLoadCamera;
					new Thread(new GetDevices()).start();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (cameraSearchBtn == v) {// 按下搜索按钮
			String str = cameraSearchEdt.getText().toString();
			// The keyboard is hidden before the text is checked, so it closes even when an empty
			// search is refused.
			hideInputMethod(cameraSearchBtn);
			if (str == null || "".equals(str))
				Toast.makeText(this, getString(R.string.INPUT_YOUR_SERACH_TEXT), Toast.LENGTH_SHORT).show();
			else {
				// The search runs only while no load is pending; search is updated here so the
				// GetDevices started by WEBSERVICES_SEARCH_CAMERA uses the new text.
				if (dataLoadFinished) {
					dataLoadFinished = false;
					search = str;
					handler.sendEmptyMessage(Consts.WEBSERVICES_SEARCH_CAMERA);
				}
			}
		} else if (cameraSearchReloadBtn == v) {
			// Reload does not check dataLoadFinished; the handler clears the paging state and
			// starts a new fetch from page 1.
			handler.sendEmptyMessage(Consts.WEBSERVICES_RELOAD_CAMERA);
		}
	}
	
	/**
	 * 隐藏软键盘
	 */
	private void hideInputMethod(View view) {
		// The pressed button's window token names the window whose keyboard should close; if the
		// service is missing, nothing is done.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@SuppressLint("ParserError")
	public class CameraArrayAdapter<T> extends ArrayAdapter<T> {

		/**
		 * The same list instance is handed to super. getCount and getItem read it directly and
		 * return 0 and null when it is null.
		 */
		private List<T> objects = null;

		private int layoutID;

		private LayoutInflater layoutInflater;

		public CameraArrayAdapter(Context context, int layoutID, List<T> objects) {
			super(context, layoutID, objects);
			this.layoutID = layoutID;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.objects = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row is cast to Camera, so the adapter expects the list to hold only Camera
			// objects.
			T item = getItem(position);
			Camera cameraItem = item == null ? null : ((Camera) item);

			CameraHolder holder = null;
			SingleItemClickListener<Camera> camera_item_ExpandListener = null;
			SingleItemClickListener<Camera> camera_item_topListener = null;
			SingleItemClickListener<Camera> camera_item_videoListener = null;
			SingleItemClickListener<Camera> camera_item_recordListener = null;
			SingleItemClickListener<Camera> camera_item_warningListener = null;
			SingleItemClickListener<Camera> camera_item_favoriteListener = null;
			SingleItemClickListener<Camera> camera_item_mapListener = null;

			// A new row view is inflated, each child is looked up once into a CameraHolder, and
			// one click listener is made per clickable area. The holder is stored as the main tag
			// and each listener under its child's view id, so a recycled view gets them back
			// without new lookups.
			if (convertView == null) {
				convertView = layoutInflater.inflate(layoutID, null);
				holder = new CameraHolder();

				holder.camera_item_top_layout = (RelativeLayout) convertView.findViewById(R.id.camera_item_top_layout);
				holder.camera_item_bottom_layout = (LinearLayout) convertView.findViewById(R.id.camera_item_bottom_layout);
				holder.camera_item_record_layout = (LinearLayout) convertView.findViewById(R.id.camera_item_record_layout);
				holder.camera_item_warning_layout = (LinearLayout) convertView.findViewById(R.id.camera_item_warning_layout);
				holder.camera_item_favorite_layout = (LinearLayout) convertView.findViewById(R.id.camera_item_favorite_layout);
				holder.camera_item_map_layout = (LinearLayout) convertView.findViewById(R.id.camera_item_map_layout);
				holder.camera_item_video_layout = (LinearLayout) convertView.findViewById(R.id.camera_item_video_layout);
				holder.camera_item_state_office_layout = (LinearLayout) convertView.findViewById(R.id.camera_item_state_office_layout);
				holder.camera_item_id_layout = (LinearLayout) convertView.findViewById(R.id.camera_item_id_layout);

				holder.cameraName = (TextView) convertView.findViewById(R.id.camera_item_Name);
				holder.cameraTip = (TextView) convertView.findViewById(R.id.camera_item_Tip);
				holder.cameraId = (TextView) convertView.findViewById(R.id.camera_item_id);
				holder.cameraName = (TextView) convertView.findViewById(R.id.camera_item_Name);
				holder.cameraOffice = (TextView) convertView.findViewById(R.id.camera_item_office);
				holder.cameraState = (TextView) convertView.findViewById(R.id.camera_item_state);

				holder.cameraLogo = (ImageView) convertView.findViewById(R.id.camera_item_Logo);
				holder.camera_item_Expand = (ImageView) convertView.findViewById(R.id.camera_item_Expand);

				camera_item_ExpandListener = new SingleItemClickListener<Camera>(CameraSearchList.this, handler, cameraItem, "CAMERA_EXPAND_GONE", position);
				camera_item_topListener = new SingleItemClickListener<Camera>(CameraSearchList.this, handler, cameraItem, "cameraItemName");
				camera_item_videoListener = new SingleItemClickListener<Camera>(CameraSearchList.this, handler, cameraItem, "cameraItemName");
				camera_item_recordListener = new SingleItemClickListener<Camera>(CameraSearchList.this, handler, cameraItem, "CAMERA_GONE_RECORDER_QUERY");
				camera_item_warningListener = new SingleItemClickListener<Camera>(CameraSearchList.this, handler, cameraItem, "CAMERA_GONE_WARNING_QUERY");
				camera_item_favoriteListener = new SingleItemClickListener<Camera>(CameraSearchList.this, handler, cameraItem, "CAMERA_GONE_FAVORITE_ADD");
				camera_item_mapListener = new SingleItemClickListener<Camera>(CameraSearchList.this, handler, cameraItem, "CAMERA_GONE_MAP_SHOW");
				// 设置监听
				holder.camera_item_Expand.setOnClickListener(camera_item_ExpandListener);
				holder.camera_item_video_layout.setOnClickListener(camera_item_videoListener);
				holder.camera_item_top_layout.setOnClickListener(camera_item_topListener);
				holder.camera_item_record_layout.setOnClickListener(camera_item_recordListener);
				holder.camera_item_warning_layout.setOnClickListener(camera_item_warningListener);
				holder.camera_item_favorite_layout.setOnClickListener(camera_item_favoriteListener);
				holder.camera_item_map_layout.setOnClickListener(camera_item_mapListener);

				convertView.setTag(holder);
				convertView.setTag(holder.camera_item_Expand.getId(), camera_item_ExpandListener);
				convertView.setTag(holder.camera_item_top_layout.getId(), camera_item_topListener);
				convertView.setTag(holder.camera_item_video_layout.getId(), camera_item_videoListener);
				convertView.setTag(holder.camera_item_record_layout.getId(), camera_item_recordListener);
				convertView.setTag(holder.camera_item_warning_layout.getId(), camera_item_warningListener);
				convertView.setTag(holder.camera_item_favorite_layout.getId(), camera_item_favoriteListener);
				convertView.setTag(holder.camera_item_map_layout.getId(), camera_item_mapListener);
			} else {
				// For a recycled view, the holder and listeners come back from the tags set at
				// inflation. They still point at the camera the view last showed until they are
				// retargeted below.
				holder = (CameraHolder) convertView.getTag();
				camera_item_ExpandListener = (SingleItemClickListener<Camera>) convertView.getTag(holder.camera_item_Expand.getId());
				camera_item_topListener = (SingleItemClickListener<Camera>) convertView.getTag(holder.camera_item_top_layout.getId());
				camera_item_videoListener = (SingleItemClickListener<Camera>) convertView.getTag(holder.camera_item_video_layout.getId());
				camera_item_recordListener = (SingleItemClickListener<Camera>) convertView.getTag(holder.camera_item_record_layout.getId());
				camera_item_warningListener = (SingleItemClickListener<Camera>) convertView.getTag(holder.camera_item_warning_layout.getId());
				camera_item_favoriteListener = (SingleItemClickListener<Camera>) convertView.getTag(holder.camera_item_favorite_layout.getId());
				camera_item_mapListener = (SingleItemClickListener<Camera>) convertView.getTag(holder.camera_item_map_layout.getId());
			}

			String name = null;
			// The name reads as name(stream name) when a stream name is set, otherwise just the
			// name. The tip line shows the X and Y values as [x,y].
			if (cameraItem.getStream_name() != null && !"".equals(cameraItem.getStream_name()))
				name = new StringBuffer(cameraItem.getName()).append("(").append(cameraItem.getStream_name()).append(")").toString();
			else
				name = new StringBuffer(cameraItem.getName()).toString();
			holder.cameraTip.setText(new StringBuffer("[").append(cameraItem.getX()).append(",").append(cameraItem.getY()).append("]"));

			// State "0" is shown as online, with the online logo, a blue name and the online text.
			// Any other value, including null, is shown as offline in black.
			if ("0".equals(cameraItem.getState())) {
				holder.cameraLogo.setImageResource(R.drawable.camera_online);
				holder.cameraName.setText(name);
				holder.cameraName.setTextColor(0xFF0060FF);
				holder.cameraState.setText(getString(R.string.state_online));
			} else {
				holder.cameraLogo.setImageResource(R.drawable.camera_offline);
				holder.cameraName.setText(name);
				holder.cameraName.setTextColor(Color.BLACK);
				holder.cameraState.setText(getString(R.string.state_offline));
			}

			holder.cameraId.setText(getString(R.string.device_id) + cameraItem.getId());
			holder.cameraOffice.setText(getString(R.string.upper_office) + cameraItem.getOfficeName());

			// The collapsed layout is restored first, because a recycled view may still show
			// another row's expanded layout. Only the row equal to expandItemPos is then opened,
			// with the expanded arrow.
			holder.camera_item_Expand.setImageResource(R.drawable.arrow_selector);
			holder.camera_item_bottom_layout.setVisibility(View.GONE);
			holder.camera_item_id_layout.setVisibility(View.GONE);
			holder.camera_item_state_office_layout.setVisibility(View.GONE);

			if (position == expandItemPos) {
				holder.camera_item_bottom_layout.setVisibility(View.VISIBLE);
				holder.camera_item_id_layout.setVisibility(View.VISIBLE);
				holder.camera_item_state_office_layout.setVisibility(View.VISIBLE);
				holder.camera_item_Expand.setImageResource(R.drawable.arrow_expand_selector);
			}

			// Listeners are retargeted on every bind, since a recycled view's listeners were
			// created for another position and camera.
			camera_item_ExpandListener.setPos(position);
			camera_item_recordListener.setPos(position);
			camera_item_topListener.setPos(position);
			camera_item_videoListener.setPos(position);
			camera_item_warningListener.setPos(position);
			camera_item_favoriteListener.setPos(position);
			camera_item_mapListener.setPos(position);

			camera_item_ExpandListener.setT(cameraItem);
			camera_item_recordListener.setT(cameraItem);
			camera_item_videoListener.setT(cameraItem);
			camera_item_warningListener.setT(cameraItem);
			camera_item_topListener.setT(cameraItem);
			camera_item_favoriteListener.setT(cameraItem);
			camera_item_mapListener.setT(cameraItem);

			// Of the seven listeners, only the video, top and map ones also receive the whole
			// totalList besides their own camera.
			camera_item_videoListener.setCamerList(totalList);
			camera_item_topListener.setCamerList(totalList);
			camera_item_mapListener.setCamerList(totalList);
			// The three detail areas get no click listener of their own.
			holder.camera_item_bottom_layout.setOnClickListener(null);
			holder.camera_item_state_office_layout.setOnClickListener(null);
			holder.camera_item_id_layout.setOnClickListener(null);
			return convertView;
		}

		@Override
		public int getCount() {
			return objects == null ? 0 : objects.size();
		}

		@Override
		public T getItem(int position) {
			return objects == null ? null : objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@Override
		public int getPosition(T item) {
			return super.getPosition(item);
		}

	}

	/**
	 * 获取摄像头数据的线程
	 * */
	public class GetDevices implements Runnable {
		/**
		 * Reads pageNum, search and the other query fields when the thread runs, so they must be
		 * set before it starts. Results come back through the onInvoke* callbacks.
		 */
		public void run() {
			soapIO.getCameraList(username, pageNum, pageSize, search, searchScope, clientType, isOnlyShowOnlineCamera);
		}
	}

	private class AddDevices implements Runnable {
		public void run() {
			// Reads cameraID, operationType, serverType and streamType, which the ADD_FAVORITE
			// message fills in before starting this thread.
			soapIO.addOrDeleteFavorite(username, cameraID, operationType, serverType, streamType);
		}
	}
	
	/**主UI线程控制类*/
	private static class UIHandler extends Handler {
		/**
		 * The activity is held only weakly, so queued messages do not keep a finished activity
		 * reachable.
		 */
		WeakReference<CameraSearchList> wr = null;

		UIHandler(CameraSearchList csl) {
			wr = new WeakReference<CameraSearchList>(csl);
		}

		@Override
		public void handleMessage(Message msg) {
			CameraSearchList csl = wr.get();
			switch (msg.what) {
			// Start, finish and failure of an initial load drive the central progress area.
			case Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI:
				csl.notifyMainUIInvokeStart();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI:
				csl.notifyMainUIInvokeFinished();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI:
				csl.notifyMainUIInvokeFailed(csl.getInvokeFailedMsg(msg));
				break;
			// The same three stages for a next-page load touch only the widget's progress bar.
			case Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET:
				csl.notifyWidgetInvokeStart();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET:
				csl.notifyWidgetInvokeFinished();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET:
				csl.notifyWidgetInvokeFailed(csl.getInvokeFailedMsg(msg));
				break;
			// Data messages: the first draw replaces the list, the on-click draw replaces it and
			// scrolls to the first new row, and an interact error redraws the current rows with
			// the code text.
			case Consts.WEBSERVICES_UPDATE_CAMERAUI_FIRST:
				csl.notifyFirstDrawnListView(csl.getInvokeList(msg));
				break;
			case Consts.WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR:
				csl.notifyDrawnNetworkErrorListView(msg);
				break;
			case Consts.WEBSERVICES_UPDATE_CAMERAUI_ON_CLICK:
				csl.notifyDrawnListView(csl.getInvokeList(msg));
				break;
			// Reload and search both empty the list and start again from page 1. Search has
			// already stored the new text in the search field before posting.
			case Consts.WEBSERVICES_RELOAD_CAMERA:
				csl.notifyRefreshListView();
				new Thread(csl.new GetDevices()).start();
				break;
			case Consts.WEBSERVICES_SEARCH_CAMERA:
				csl.notifyRefreshListView();
				new Thread(csl.new GetDevices()).start();
				break;
			// arg1 is taken as the row position to toggle.
			case Consts.EXPAND_CAMERA_GONE:
				csl.notifyExpandGone(msg.arg1);
				break;
			/******************************************
			 * 添加摄像头 
			 * ****************************************/
			case Consts.ADD_FAVORITE:
				// Copies the camera's id and server type. Stream type is the camera's stream type
				// for server type "1" and its templet id for "2"; any other server type keeps the
				// value from an earlier call. This add path always sends operationType "1".
				Camera camera = (Camera) msg.obj;
				csl.cameraID = camera.getId();
				csl.serverType = camera.getServerType();
				if ("1".equals(csl.serverType)) {
					csl.streamType = camera.getStreamType();
				} else if ("2".equals(csl.serverType)) {
					csl.streamType = camera.getTemplet_id();
				}
				csl.operationType = "1";
				csl.addCamera = camera;
				// No break follows, so control falls into CREATE_ADD_FAVORITE_DIALOG and the
				// waiting dialog is shown right after the thread starts.
				new Thread(csl.new AddDevices()).start();
			case Consts.CREATE_ADD_FAVORITE_DIALOG:
				csl.showDialog(Consts.CREATE_ADD_FAVORITE_DIALOG);
				break;
			// Both result cases show the parsed code as a long toast and remove the waiting
			// dialog, so a later showDialog builds a new one through onCreateDialog.
			case Consts.DISMISS_ADD_FAVORITE_DIALOG:
				int code = msg.arg1;
				Toast.makeText(csl, csl.codeParser.parseIntToString(code), Toast.LENGTH_LONG).show();
				csl.removeDialog(Consts.CREATE_ADD_FAVORITE_DIALOG);
				break;
			case Consts.DISMISS_AND_REFRESH_FAVORITE_DIALOG:
				code = msg.arg1;
				Toast.makeText(csl, csl.codeParser.parseIntToString(code), Toast.LENGTH_LONG).show();
				csl.removeDialog(Consts.CREATE_ADD_FAVORITE_DIALOG);
				break;
			}
		}
	}
}
