/*
 * Shows one office's contents as a list of sub-offices and cameras. It fetches them page by page
 * from a SOAP service, with a breadcrumb bar and a back stack for moving between levels. Each load
 * starts a thread running GetDevices, which calls soapIO.getOfficeList with the current officeID,
 * pageNum and search fields. The SOAPIO callbacks update the counters, build a merged row list and
 * post messages to UIHandler, which swaps adapters and indicators in handleMessage. Opening an
 * office pushes a history holder and a copy of the rows onto parallel stacks, so back and
 * breadcrumb jumps restore a level without a network call. The dataLoadFinished flag blocks new
 * loads and navigation while a request is pending.
 */
package com.mibetro.ui.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.R;
import com.mibetro.entities.Camera;
import com.mibetro.entities.Office;
import com.mibetro.entities.OfficeHistoryHolder;
import com.mibetro.entities.OfficeHolder;
import com.mibetro.entities.OfficeNavigation;
import com.mibetro.interfacec.SingleItemClickListener;
import com.mibetro.interfacec.WebservicesInvokeListener;
import com.mibetro.ui.PullToRefreshListView;
import com.mibetro.ui.layout.ScrollContent;
import com.mibetro.util.Consts;
import com.mibetro.webservices.SOAPIO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OfficeContent extends ScrollContent implements WebservicesInvokeListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Hosting activity, used for the launch intent, preferences, strings, toasts and the loading
	 * dialog.
	 */
	private Activity iAct = null;

	/**
	 * Camera total for the current office, as reported by the server in deviceCount[0]; with
	 * totalOfficeCount it decides whether more pages remain.
	 */
	private int totalCameraCount = 0;

	private int totalOfficeCount = 0;

	/**
	 * Running sum of cameras received over all pages of the current office.
	 */
	private int visibleCamera = 0;

	/**
	 * Running sum of offices received over all pages of the current office.
	 */
	private int visibleOffice = 0;

	/**
	 * Row to scroll to after a redraw; onInvokeFinished sets it to the row count before the new
	 * page, so with 10 rows shown a second page scrolls to row 10. clearData resets it to -1.
	 */
	private int lastVisiblePos = 0;

	/**
	 * Cameras of the current level in arrival order; camera rows hand this list to their click
	 * listener along with an index into it.
	 */
	private List<Object> totalCameraList = new ArrayList<Object>();
	
	private List<Object> totalOfficeList = new ArrayList<Object>();

	/**
	 * Rows actually shown. It is replaced by each merged list, which is the old rows, then the
	 * page's offices, then the page's cameras.
	 */
	private List<Object> totalList = new ArrayList<Object>();

	/**
	 * Root office taken from devices[2] on the first successful response. isRootOffice makes sure
	 * it is added to the breadcrumb only once.
	 */
	private Office rootOffice = null;
	
	private boolean isRootOffice = true;

	private ArrayAdapter<Object> devicesListAdapter = null;

	// 用户保存导航
	private LinearLayout top_office_navigation_layout = null;
	
	// 设备导航数据结构
	private OfficeNavigation officeNavigation = null;

	/**
	 * False while a request is in flight. Item clicks, office opening, going back and breadcrumb
	 * jumps are refused or ignored until a callback sets it true again.
	 */
	private boolean dataLoadFinished = false;

	private SOAPIO<Object> soapIO = null;

	private String username = null;

	/**
	 * Id of the office whose contents are requested; "0" is used for the root, as in the reload
	 * path.
	 */
	private String officeID = "0";
	
	/**
	 * Holds initialLoadCamera or clickLoadCamera. The first routes progress to the main dialog and
	 * the first-draw path; the second routes it to the list widget and the append-draw path.
	 */
	private int loadState = 0;

	private final int initialLoadCamera = 0;
	private final int clickLoadCamera = 1;
	
	// 分页数
	private static final int pageSize = 10;
	
	// 当前页的位置
	private int pageNum = 1;
	
	/**
	 * Search parameters passed to getOfficeList; clearData and setData reset them to these
	 * defaults.
	 */
	private String search = "";
	
	private String searchScope = "AllCamera";
	
	private String clientType = "1";
	
	private boolean isOnlyShowOnlineCamera = false;

	// 当前展开的摄像机位置的item
	private int expandItemPos = -1;

	// 后退按钮
	private ImageButton btnBack = null;

	/**
	 * History of levels above the current one, the last entry being the direct parent.
	 * preTotalList holds the matching row snapshots, and both are pushed together when an office
	 * is opened.
	 */
	private LinkedList<OfficeHistoryHolder> preList = null;

	private LinkedList<List<Object>> preTotalList = null;

	private int curLevel = 0;

	/**
	 * initWidget must run first, because registerListener attaches listeners to the widgets it
	 * looks up.
	 */
	public OfficeContent(Activity activity, int resourceID) {
		super(activity, resourceID);
		iAct = activity;
		initWidget();
		registerListener();
	}

	/**
	 * Creates the handler before OfficeNavigation, which receives it, and starts the first page
	 * load once soapIO is configured.
	 */
	private void initWidget() {
		// 内部Handler
		handler = new UIHandler(this);

		// 设置起始刷新levle
		officeNavigation = new OfficeNavigation(handler, inflater);

		// The user name comes from the "userName" extra of the intent that launched the activity.
		Intent intent = iAct.getIntent();
		username = intent.getExtras().getString("userName");

		// 从SharedPreferences中获得SID
		SharedPreferences uiState = iAct.getSharedPreferences("uiState", Activity.MODE_PRIVATE);
		// Session id and server address are read from the "uiState" preferences and default to
		// empty strings.
		String jsessionid = uiState.getString("JSESSIONID", "");
		String wpuIP = uiState.getString("WPUIP", "");

		listWidget = (PullToRefreshListView) view.findViewById(R.id.refreshofficelist);
		top_office_navigation_layout = (LinearLayout) view.findViewById(R.id.top_office_navigation_layout);
		
		deviceReloadBtn = (Button) view.findViewById(R.id.office_content_reload_btn);
		deviceLoadingProgress = (ProgressBar) view.findViewById(R.id.office_content_progress);
		deviceLoadingProgressTip = (TextView) view.findViewById(R.id.office_content_progress_tip);
		deviceReloadLayout = (LinearLayout) view.findViewById(R.id.office_content_reload_layout);
		
		// 后退按钮
		btnBack = (ImageButton) findViewById(R.id.backToPast);
		soapIO = new SOAPIO<Object>(wpuIP, iAct);
		soapIO.setJsessionid(jsessionid);
		// Registering this object makes the SOAP callbacks arrive in onInvokeStarted,
		// onInvokeFinished and onInvokeFailed.
		soapIO.registerListener(this);
		// The first load uses the initial state, so its result is drawn by
		// notifyFirstDrawnListView behind the main dialog.
		loadState = initialLoadCamera;
		
		// The network call runs on its own thread; its results come back through the callbacks.
		new Thread(new GetDevices()).start();

		// 预览数据
		preList = new LinkedList<OfficeHistoryHolder>();
		preTotalList = new LinkedList<List<Object>>();
	}

	private void registerListener() {
		listWidget.setOnItemClickListener(this);
		btnBack.setOnClickListener(this);
		deviceReloadBtn.setOnClickListener(this);
	}

	// 设置backToPast按钮是否可见
	private void updateBackButton() {
		if (preList != null && preList.size() > 0) {
			btnBack.setVisibility(View.VISIBLE);
		} else {
			btnBack.setVisibility(View.GONE);
		}
	}

	/**
	 * Prepares a fresh load of officeID from page 1: paging, search and counters are reset and the
	 * lists are emptied in place. dataLoadFinished becomes false because a request is expected to
	 * follow.
	 */
	private void clearData(String officeID) {

		Log.d("MAIN", "----------clear data set offcieID:" + officeID);
		// 根据officeID初始化当前已经显示设备组id变量
		this.officeID = officeID;

		pageNum = 1;
		search = "";
		searchScope = "AllCamera";
		clientType = "1";
		isOnlyShowOnlineCamera = false;
		
		dataLoadFinished = false;
		
		// 将当前totalCamera全部可见摄像机置为0
		totalCameraCount = 0;
		
		// 将当前totalOffice全部可见deviceGrop置为0
		totalOfficeCount = 0;

		// 将当前可见摄像机数置为0
		visibleCamera = 0;

		// 将当前可见设备组数置为0
		visibleOffice = 0;
		
		lastVisiblePos = -1;
		
		// 清空摄像机数据
		totalCameraList.clear();

		// 清空设备组数据
		totalOfficeList.clear();
		
		// 清空用于显示摄像机和deviceGroup的集合
		totalList.clear();

	}

	// 设置数据，用户回退或者前进时
	private void setData(String officeID, int pageNum, int totalOfficeCount, int totalCameraCount, int visibleOfficeCount,
			int visibleCameraCount, int lastVisiblePos) {

		// 根据officeID初始化当前已经显示设备组id变量
		this.officeID = officeID;

		this.pageNum = pageNum;
		search = "";
		searchScope = "AllCamera";
		clientType = "1";
		isOnlyShowOnlineCamera = false;
		
		dataLoadFinished = true;

		// 将当前全部可见摄像机置为指定值
		this.totalCameraCount = totalCameraCount;

		// 将当前全部可见deviceGrop置为指定值
		this.totalOfficeCount = totalOfficeCount;

		this.visibleCamera = visibleCameraCount;

		// 将当前可见设备组数置为指定值
		this.visibleOffice = visibleOfficeCount;

		this.lastVisiblePos = lastVisiblePos;
	}

	/**
	 * Draws the first page of a level. ArrayAdapter.clear empties its backing list, which is
	 * totalList. The incoming list is a separate copy built in onInvokeFinished, so clearing the
	 * old one leaves it intact. It also redraws the breadcrumb, which gets the root crumb after
	 * the first response.
	 */
	private void notifyFirstDrawnListView(List<Object> list) {

		if (devicesListAdapter != null) {
			devicesListAdapter.clear();
			devicesListAdapter = null;
		}

		if (totalList != null) {
			totalList.clear();
			totalList = null;
		}

		totalList = list;
		
		devicesListAdapter = new DevicesArrayAdapter<Object>(iAct, R.layout.office_item, totalList);

		listWidget.setAdapter(devicesListAdapter);
		listWidget.setSelection(lastVisiblePos);

		updateRootNavigation();

		this.onListViewDataLoadCompleted(getListViewTip(totalCameraCount, visibleCamera, totalOfficeCount, visibleOffice));

	}

	/**
	 * Same swap as notifyFirstDrawnListView, for later pages; the breadcrumb is left as it is.
	 */
	private void notifyDrawnListView(List<Object> list) {
		
		// 更新设备视图
		if (null != devicesListAdapter) {
			devicesListAdapter.clear();
			devicesListAdapter = null;
		}
		
		if (totalList != null) {
			totalList.clear();
			totalList = null;
		}

		totalList = list;
		
		devicesListAdapter = new DevicesArrayAdapter<Object>(iAct, R.layout.office_item, totalList);

		listWidget.setAdapter(devicesListAdapter);
		listWidget.setSelection(lastVisiblePos);
		this.onListViewDataLoadCompleted(getListViewTip(totalCameraCount, visibleCamera, totalOfficeCount, visibleOffice));

	}

	/**
	 * Keeps the rows already shown, turns the error code in msg.arg1 into text with codeParser,
	 * closes the dialog and shows that text as the tip.
	 */
	private void notifyDrawnNetworkErrorListView(Message msg) {
		
		String tip = codeParser.parseIntToString(msg.arg1);
		
		listWidget.setSelection(lastVisiblePos);
		
		devicesListAdapter = new DevicesArrayAdapter<Object>(iAct, R.layout.office_item, totalList);
		listWidget.setAdapter(devicesListAdapter);
		iAct.removeDialog(Consts.CREATE_OFFICE_DIALOG);
		this.onListViewDataLoadCompleted(tip);
	}

	/**
	 * The tip saved with a history entry, or, when none was saved, one rebuilt from its counts.
	 */
	private String getTipOrDefault(OfficeHistoryHolder his) {
		String tip = his.getTip();
		if (tip != null && tip.length() > 0) {
			return tip;
		}
		return getListViewTip(his.getCameraNum(), his.getVisibleCameraNum(), his.getOfficeNum(),
				his.getVisibleOfficeNum());
	}

	/**
	 * Builds the tip from the counts and the current totalList size, so call it after totalList
	 * has been replaced. A zero total gives the empty message, and a total no larger than the rows
	 * shown gives the completed message. Otherwise it gives progress: with 25 cameras and 5
	 * offices, 20 rows shown and 15/5 visible, it reads "[…:15/25][…:5/5]".
	 */
	private String getListViewTip(int totalCameraCount, int visibleCameraCount, int totalOfficeCount, int visibleOfficeCount) {
		StringBuffer sb = new StringBuffer();
		if (totalCameraCount + totalOfficeCount == 0) {
			sb.append(iAct.getString(R.string.CURRENT_DEVICE_NUM_IS_ZERO));
		} else {
			if (totalCameraCount + totalOfficeCount <= totalList.size()) {
				sb.append(iAct.getString(R.string.DATA_LOAD_COMPLETED));
			} else {
				if (totalCameraCount > 0 || totalOfficeCount > 0) {
					sb.append("[").append(activity.getString(R.string.currentCameraNum)).append("/")
							.append(activity.getString(R.string.totalCameraNum)).append(":").append(visibleCameraCount)
							.append("/").append(totalCameraCount).append("]").append("[")
							.append(activity.getString(R.string.currentOfficeNum)).append("/")
							.append(activity.getString(R.string.totalOfficeNum)).append(":").append(visibleOfficeCount)
							.append("/").append(totalOfficeCount).append("]");
				}
			}
		}
		return sb.toString();
	}
	
	// 获得刷新组件当前显示的文字
	private String getListWidgetText() {
		TextView refresh_updated_tip = (TextView) listWidget.findViewById(R.id.refresh_updated_tip);
		return refresh_updated_tip.getText().toString();
	}
	// The restored level's cameras, which its camera rows hand to the player with their position.
	private void restoreCameraList() {
		// Only rows are saved in history, so the camera list is rebuilt by filtering them, which
		// keeps their order.
		totalCameraList = new ArrayList<Object>();
		for (Object o : totalList) {
			if (o instanceof Camera) {
				totalCameraList.add(o);
			}
		}
	}

	// 刷新摄像机和GroupList
	private void notifyRefreshListView() {
		clearData("0");
	}


	/**
	 * Jumps to a level chosen in the breadcrumb using only saved history. The loop walks from the
	 * newest entry to the oldest and keeps overwriting pos, so pos ends at the oldest entry with a
	 * matching id.
	 */
	void updatePrevOfficeList(String id) {

		int size = preList.size();
		// remove掉不必要的list，找到了对应的group
		int pos = -1;

		for (int i = 0; i < size; i++) {
			if (preList.get(size - 1 - i).getId().equalsIgnoreCase(id))
				pos = size - 1 - i;
		}

		// 表示本地保存的列表中有该组信息，刷新之
		if (pos != -1) {
			// 回退到的layer
			OfficeHistoryHolder his = null;
			// 回退的层数
			int removeNum = size - pos;
			// 将回退的数据删除
			for (int j = 0; j < removeNum; j++) {
				his = preList.removeLast();
			}
			pageNum = his.getPageNum();
			setData(his.getId(), pageNum, his.getOfficeNum(), his.getCameraNum(), his.getVisibleOfficeNum(),
					his.getVisibleCameraNum(), his.getLastVisiblePos());
			// 将回退的数据删除
			for (int k = 0; k < removeNum - 1; k++) {
				preTotalList.removeLast();
			}

			officeID = id;

			totalList.clear();
			totalList = null;
			totalList = preTotalList.removeLast();
			restoreCameraList();

			devicesListAdapter.clear();
			devicesListAdapter = null;

			devicesListAdapter = new DevicesArrayAdapter<Object>(iAct, R.layout.office_item, totalList);
			listWidget.setAdapter(devicesListAdapter);
			onListViewDataLoadCompleted(his.getTip());

		} else {
			// 不能找到对应的当前级Office，这时需要从根目录加载
			totalList.clear();
			totalList = null;
			totalList = preTotalList.removeFirst();
			restoreCameraList();

			OfficeHistoryHolder his = preList.getFirst();

			pageNum = his.getPageNum();
			
			setData(his.getId(), pageNum, his.getOfficeNum(), his.getCameraNum(), his.getVisibleOfficeNum(),
					his.getVisibleCameraNum(), his.getLastVisiblePos());

			preTotalList.clear();
			preList.clear();
			officeID = "0";

			devicesListAdapter.clear();
			devicesListAdapter = null;

			devicesListAdapter = new DevicesArrayAdapter<Object>(iAct, R.layout.office_item, totalList);
			listWidget.setAdapter(devicesListAdapter);
			onListViewDataLoadCompleted(his.getTip());

		}

	}

	/**
	 * Toggles the count panel of one office row; at most one row is expanded. With row 3 expanded,
	 * clicking 3 collapses it, and clicking 5 moves the expansion to 5.
	 */
	private void notifyExpandGone(int pos) {

		if (pos == expandItemPos) {
			expandItemPos = -1;
		} else
			expandItemPos = pos;

		devicesListAdapter.notifyDataSetChanged();
		listWidget.invalidateViews();
	}

	/**
	 * Reads the fields when it runs, so officeID, pageNum and loadState must be set before the
	 * thread is started.
	 */
	public class GetDevices implements Runnable {

		public void run() {
			soapIO.getOfficeList(username, pageNum, pageSize, officeID, search, searchScope, clientType, isOnlyShowOnlineCamera);
		}
	}

	/**
	 * The opened office takes the navigation's current level before it is added, and curLevel
	 * records that level.
	 */
	private void updateNavigationByItem(Office office) {

		// 插入新的节点
		int level = officeNavigation.getLevel();
		
		curLevel = level;
		
		office.setLevel(level);
		officeNavigation.add(office);
		
		officeNavigation.createView(top_office_navigation_layout);
	}

	// 回退Office
	private void updateBackOffice() {
		
		curLevel = officeNavigation.getLevel();
		if(curLevel >= 2){
			officeNavigation.removeToLast(curLevel - 1);
			officeNavigation.createView(top_office_navigation_layout);
		}
	}
	
	/**
	 * Calls removeToLast with one more than the clicked crumb's level, then redraws the bar.
	 */
	private void updateNavigationByNavigation(Office office) {

		// 得到新的Layer
		int level = office.getLevel();
		// 移除指定layer之前的节点
		officeNavigation.removeToLast(level + 1);
		officeNavigation.createView(top_office_navigation_layout);
	}

	private void updateRootNavigation(){
		officeNavigation.createView(top_office_navigation_layout);
	}
	
	/**
	 * Collapses any expanded row because the row list is about to change. It shows the dialog for
	 * initial loads and the widget indicator for page loads.
	 */
	@Override
	public void onInvokeStarted(String observable) {
		expandItemPos = -1;

		if(loadState == initialLoadCamera){
			handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI);
		}else{
			handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET);
		}
		
	}

	/**
	 * First posts a message to close the loading indicator, then posts either the error or the
	 * merged list. devices[0] holds cameras and devices[1] offices; devices[2] is read only on the
	 * first success, for the root office.
	 */
	@Override
	public void onInvokeFinished(String observable, int code, int[] deviceCount, List<Object>... devices) {

		if(loadState == initialLoadCamera){
			handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI);
		}else{
			handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET);
		}
		
		// A non-zero code still ends the load, so the user can retry. arg1 carries the code for
		// codeParser.
		if (code != 0) {
			Message msg = new Message();
			msg.what = Consts.WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR;
			dataLoadFinished = true;
			msg.arg1 = code;
			handler.sendMessage(msg);
		} else {
			
			dataLoadFinished = true;
			// 摄像机集合
			List<Object> cameraList = devices[0];

			List<Object> officeList = devices[1];
			
			if(isRootOffice){
				rootOffice = (Office) devices[2].get(0);
				isRootOffice = false;
				officeNavigation.add(rootOffice);
			}
			// Computed before the counts grow, so it points at the first new row. Example: page 1
			// with 3 offices and 7 cameras gives 0, then visible 7 cameras and 3 offices. A page 2
			// with 10 cameras gives 10, then visibleCamera 17.
			lastVisiblePos = visibleCamera + visibleOffice;
			// 摄像机总数目
			totalCameraCount = deviceCount[0];
			// 总设备组数
			totalOfficeCount = deviceCount[1];
			// 当前摄像机中可见摄像机的数目
			visibleCamera = visibleCamera + cameraList.size();
			// 当前可见设备组中可见设备组的数目
			visibleOffice = visibleOffice + officeList.size();
			
			totalCameraList.addAll(cameraList);
			
			totalOfficeList.addAll(officeList);
			// A fresh list, so clearing the old adapter, which empties totalList, cannot empty
			// what will be shown.
			List<Object> tmpList = new ArrayList<Object>();
			
			tmpList.addAll(totalList);
			tmpList.addAll(officeList);
			tmpList.addAll(cameraList);

			// 将指针去向下个页面
			pageNum = pageNum + 1;
			
			// 通知UI更新
			if (clickLoadCamera == loadState) {
				sendInvokeList(Consts.WEBSERVICES_UPDATE_OFFICEUI_ON_DATA_LOAD_FINISHED, tmpList);
			} else if (loadState == initialLoadCamera) {
				sendInvokeList(Consts.WEBSERVICES_UPDATE_OFFICEUI_FIRST, tmpList);
			}
		}
	}

	/**
	 * Ends the load so the user can retry, and routes the error to the dialog or the widget
	 * according to loadState.
	 */
	@Override
	public void onInvokeFailed(String observable, int errorCode) {
		dataLoadFinished = true;
		if (loadState == initialLoadCamera) {
			sendInvokeFailedMsg(Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI, errorCode);
		} else {
			sendInvokeFailedMsg(Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET, errorCode);
		}
	}

	/**
	 * Only a click on the list widget's last position asks for more. With all rows loaded it shows
	 * a toast. Otherwise it starts the next page only when no request is pending and marks one as
	 * pending, so repeated clicks during a load do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 判断是否进入最下层list
		if (position == listWidget.getCount() - 1) {
			if (totalList.size() >= totalCameraCount + totalOfficeCount) {

				Toast.makeText(iAct, iAct.getString(R.string.DATA_HAS_LOAD_COMPLETED), Toast.LENGTH_SHORT).show();
			} else if(dataLoadFinished){

				dataLoadFinished = false;
				loadState = clickLoadCamera;
				new Thread(new GetDevices()).start();
			}
		}
	}

	/**
	 * Keeps its own reference to the list it was built with, which is totalList at that time;
	 * getItem and getCount read from it.
	 */
	public class DevicesArrayAdapter<T> extends ArrayAdapter<T> {
		private LayoutInflater layoutInflater = null;

		private int layoutID;

		private List<T> objects = null;

		public DevicesArrayAdapter(Context context, int layoutID, List<T> objects) {
			super(context, layoutID, objects);
			this.layoutID = layoutID;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.objects = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// officeSize is the row count minus the camera count, used to turn a row position into
			// a camera index. With 4 offices followed by 6 cameras, row 5 becomes camera 1.
			T item = getItem(position);
			
			Camera camera = null;
			Office office = null;
			
			int cameraSize = 0;
			int totalSize = 0;
			int officeSize = 0;
			
			if(null == totalCameraList)
				cameraSize = 0;
			else
				cameraSize = totalCameraList.size();
			if(null == totalList)
				totalSize = 0;
			else
				totalSize = totalList.size();
			
			officeSize = totalSize - cameraSize; 
			
			boolean isCamera = false;
			OfficeHolder holder = null;
			SingleItemClickListener<T> office_item_ExpandListener = null;
			SingleItemClickListener<T> office_item_topListener = null;
			
			// Listeners are created only with a new view and stored as tags keyed by child view
			// ids. Recycled views reuse them, and only their item, name and position are updated
			// below.
			if (convertView == null) {
				convertView = layoutInflater.inflate(layoutID, null);
				holder = new OfficeHolder();
				holder.office_item_top_layout = (RelativeLayout) convertView.findViewById(R.id.office_item_top_layout);
				holder.office_item_layout = (LinearLayout) convertView.findViewById(R.id.office_item_layout);
				holder.camera_num_layout = (LinearLayout) convertView.findViewById(R.id.office_item_camera_num_layout);
				holder.devicesName = (TextView) convertView.findViewById(R.id.office_item_Name);
				holder.devicesLogo = (ImageView) convertView.findViewById(R.id.office_item_Logo);
				holder.devicesExpand = (ImageView) convertView.findViewById(R.id.office_item_expand);
				holder.camera_online_num = (TextView) convertView.findViewById(R.id.office_item_camera_online_num);
				holder.camera_totalline_num = (TextView) convertView.findViewById(R.id.office_item_camera_totalline_num);

				// 组名图标的监听器
				office_item_ExpandListener = new SingleItemClickListener<T>(activity, handler, item, "OFFICE_EXPAND_GONE");
				
				office_item_topListener = new SingleItemClickListener<T>(activity, handler, item, "officeItemName");

				convertView.setTag(holder);
				convertView.setTag(holder.devicesExpand.getId(), office_item_ExpandListener);
				convertView.setTag(holder.office_item_top_layout.getId(), office_item_topListener);

			} else {
				holder = (OfficeHolder) convertView.getTag();
				office_item_ExpandListener = (SingleItemClickListener<T>) convertView.getTag(holder.devicesExpand
						.getId());
				office_item_topListener = (SingleItemClickListener<T>) convertView.getTag(holder.office_item_top_layout
						.getId());
			}
			if (item == null) {

				convertView = null;

			} else {
				
				if (item instanceof Camera) {
					camera = (Camera) item;
					isCamera = true;
				} else if (item instanceof Office) {
					office = (Office) item;
				}
				if (isCamera) {
					String deviceName = "";

					String streamName = camera.getStream_name();

					StringBuffer stringBuffer = null;

					// A camera with a stream name is shown as "name(stream)"; otherwise it shows
					// the plain name.
					if (streamName != null && !"".equals(streamName)) {
						stringBuffer = new StringBuffer(camera.getName());
						stringBuffer.append("(");
						stringBuffer.append(camera.getStream_name());
						stringBuffer.append(")");
						deviceName = stringBuffer.toString();
					} else {
						stringBuffer = new StringBuffer(camera.getName());
						deviceName = stringBuffer.toString();
					}
					// 状态"0"表示在线
					if ("0".equals(camera.getState())) {
						
						holder.devicesLogo.setImageResource(R.drawable.camera_online);
						holder.devicesName.setText(deviceName);

					} else {
						holder.devicesLogo.setImageResource(R.drawable.camera_offline);
						holder.devicesName.setText(deviceName);
						holder.devicesName.setTextColor(Color.BLACK);
					}

					// 摄像机Logo不响应expand点击事件
					holder.devicesExpand.setVisibility(View.GONE);
					
					office_item_topListener.setT((T) camera);
					office_item_topListener.setItemName("cameraItemName");
					// 修改摄像机的位置
					office_item_topListener.setPos(position - officeSize);
					office_item_topListener.setCamerList(totalCameraList);
					
					holder.office_item_top_layout.setOnClickListener(office_item_topListener);

				} else {
					// 通过界面张贴的数据来设置填充内容
					SpannableString sps = new SpannableString(new StringBuffer(office.getName()).append("[")
							.append(office.getSubOnlineCameraNum()).append("/")
							.append(office.getSubCameraNum()).append("]"));
					holder.devicesName.setText(sps);

					holder.devicesLogo.setImageResource(R.drawable.office_online);

					holder.camera_online_num.setText(iAct.getString(R.string.ONLINE_CAMERA)
							+ String.valueOf(office.getSubOnlineCameraNum()));
					holder.camera_totalline_num.setText(iAct.getString(R.string.TOTAL_CAMERA)
							+ String.valueOf(office.getSubCameraNum()));
					holder.devicesExpand.setVisibility(View.VISIBLE);
					office_item_topListener.setT((T) office);
					office_item_topListener.setItemName("officeItemName");
					office_item_topListener.setPos(position);
					office_item_ExpandListener.setPos(position);
					office_item_ExpandListener.setItemName("OFFICE_EXPAND_GONE");
					holder.devicesExpand.setOnClickListener(office_item_ExpandListener);
					holder.office_item_top_layout.setOnClickListener(office_item_topListener);

				}

				// 设置收缩展开事件

				holder.camera_num_layout.setVisibility(View.GONE);
				if (position == expandItemPos) {
					holder.camera_num_layout.setVisibility(View.VISIBLE);
				}
				holder.camera_num_layout.setOnClickListener(null);
			}
			return convertView;
		}

		@Override
		public T getItem(int position) {
			return objects == null ? null : objects.get(position);
		}

		@Override
		public int getCount() {
			return objects == null ? 0 : objects.size();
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

	/**
	 * Going back needs at least one history entry, otherwise a toast says the view is at the root.
	 * The reload button posts 1794, which reloads the root from page 1.
	 */
	@Override
	public void onClick(View v) {

		if (btnBack == v) {
			if (preList.size() < 1) {
				Toast.makeText(iAct, iAct.getString(R.string.IS_ROOT_OFFICE), Toast.LENGTH_LONG).show();
			} else {
				handler.sendEmptyMessage(Consts.OFFICE_NAVIGATION_BACKUPDATE);
			}
		} else if(deviceReloadBtn == v){
			handler.sendEmptyMessage(1794);
		}
	}

	/**
	 * Holds its owner through a WeakReference, so queued messages do not keep the content object
	 * reachable.
	 */
	private static class UIHandler extends Handler {

		WeakReference<OfficeContent> wr = null;

		UIHandler(OfficeContent dc) {
			wr = new WeakReference<OfficeContent>(dc);
		}

		@Override
		public void handleMessage(Message msg) {
			OfficeContent dc = wr.get();
			
			switch (msg.what) {

				// 展开或收起设备组
				case Consts.EXPAND_OFFICE_GONE : {
					dc.notifyExpandGone(msg.arg1);
	
					break;
				}
	
				// 打开设备组
				case Consts.OFFICE_ITEM_CLICK : {
					// Refused while a page is loading, as navigation is (OFFICE_NAVIGATION_CLICK).
					if (!dc.dataLoadFinished) {
						Toast.makeText(dc.iAct, dc.iAct.getString(R.string.IS_LOADING_PLEASE_WAIT), Toast.LENGTH_LONG).show();
						break;
					}
					// The holder and row snapshot are taken before clearData, because clearData
					// overwrites the fields they read. Fresh lists follow, so the new office's
					// first page is merged onto nothing.
					Office office = (Office) msg.obj;
					// 将当前全局的数据置入上层list中，便于后续的回退操作
					OfficeHistoryHolder his = new OfficeHistoryHolder(dc.officeID, dc.totalOfficeCount,
							dc.totalCameraCount, dc.visibleOffice, dc.visibleCamera, dc.pageNum,
							dc.getListWidgetText(), dc.lastVisiblePos);
	
					dc.preList.addLast(his);
					List<Object> tmp = new ArrayList<Object>();
					tmp.addAll(dc.totalList);
					dc.preTotalList.addLast(tmp);
	
					dc.totalList = new LinkedList<Object>();
					dc.totalCameraList = new LinkedList<Object>();
					dc.totalOfficeList = new LinkedList<Object>();
					
					dc.loadState = dc.initialLoadCamera;
					dc.clearData(office.getId());
					// 增加navigation
					dc.updateNavigationByItem(office);
	
					new Thread(dc.new GetDevices()).start();
					break;
				}
	
				// 回退到上级设备组
				case Consts.OFFICE_NAVIGATION_BACKUPDATE : {
					// Refused while a page is loading, as navigation is (OFFICE_NAVIGATION_CLICK).
					if (!dc.dataLoadFinished) {
						Toast.makeText(dc.iAct, dc.iAct.getString(R.string.IS_LOADING_PLEASE_WAIT), Toast.LENGTH_LONG).show();
						break;
					}
	
					// onClick posts this only when history is non-empty. It restores the parent's
					// counters and paging, pops both stacks, rebuilds the camera list and trims
					// one breadcrumb level. The saved tip is shown, or one rebuilt from the
					// counts.
					OfficeHistoryHolder his = dc.preList.getLast();
					dc.pageNum = his.getPageNum();
					dc.setData(his.getId(), dc.pageNum, his.getOfficeNum(), his.getCameraNum(),
							his.getVisibleOfficeNum(), his.getVisibleCameraNum(), his.getLastVisiblePos());
	
					if (dc.preList.size() > 0) {
						dc.preList.removeLast();
					}
					if (dc.preTotalList.size() > 0) {
						dc.totalList.clear();
						dc.totalList = null;
						dc.totalList = dc.preTotalList.removeLast();
						dc.restoreCameraList();
						
						
					}
					dc.updateBackOffice();
					dc.devicesListAdapter = dc.new DevicesArrayAdapter<Object>(dc.iAct, R.layout.office_item,
							dc.totalList);
					dc.listWidget.setAdapter(dc.devicesListAdapter);
					dc.onListViewDataLoadCompleted(dc.getTipOrDefault(his));
					
					dc.updateBackButton();
					
					break;
				}
	
				case Consts.WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR : {
					//这里强制关闭loading并且提示相应的消息...
					dc.notifyDrawnNetworkErrorListView(msg);
					break;
				}
	
				// 通过导航跳转到指定设备组
				case Consts.OFFICE_NAVIGATION_CLICK : {
					if (!dc.dataLoadFinished) {
						Toast.makeText(dc.iAct, dc.iAct.getString(R.string.IS_LOADING_PLEASE_WAIT), Toast.LENGTH_LONG).show();
						break;
					}
					// Trims the breadcrumb first, then restores the matching level from history,
					// and finally updates the back button.
					Office group = (Office) msg.obj;
	
					dc.updateNavigationByNavigation(group);
					dc.updatePrevOfficeList(group.getId());
					
					dc.updateBackButton();
					
					break;
				}
	
				case 1794 : {
					
					// Reloads the root from page 1 behind the main dialog; history and breadcrumb
					// are left as they are.
					dc.loadState = dc.initialLoadCamera;
					dc.notifyRefreshListView();
					new Thread(dc.new GetDevices()).start();
					break;
				}
				
				case Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI : {
					
					dc.notifyMainUIInvokeStart(Consts.CREATE_OFFICE_DIALOG);
					break;
				}
				case Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI : {
					dc.notifyMainUIInvokeFinished();
					break;
				}
				case Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI : {
					
					// A failed initial load empties the rows and shows an empty list before
					// reporting the error.
					dc.devicesListAdapter = null;
					dc.totalList.clear();
					dc.devicesListAdapter = dc.new DevicesArrayAdapter<Object>(dc.iAct, R.layout.office_item, dc.totalList);
					dc.listWidget.setAdapter(dc.devicesListAdapter);
					dc.listWidget.invalidateViews();
					
					dc.notifyMainUIInvokeFailed(dc.getInvokeFailedMsg(msg), Consts.CREATE_OFFICE_DIALOG);
					break;
				}
				
				case Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET : {
					
					dc.notifyWidgetInvokeStart();
					break;
				}
				case Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET : {
					dc.notifyWidgetInvokeFinished();
					break;
				}
				case Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET : {
					dc.notifyWidgetInvokeFailed(dc.getInvokeFailedMsg(msg));
					break;
				}
				
				// Both draw cases close the dialog and update the back button, because a load may
				// follow a change in history.
				case Consts.WEBSERVICES_UPDATE_OFFICEUI_FIRST : {
					
					dc.notifyFirstDrawnListView(dc.getInvokeList(msg));
					
					dc.iAct.removeDialog(Consts.CREATE_OFFICE_DIALOG);
					
					dc.updateBackButton();
					
					break;
				}
				
				case Consts.WEBSERVICES_UPDATE_OFFICEUI_ON_DATA_LOAD_FINISHED : {
					
					dc.notifyDrawnListView(dc.getInvokeList(msg));
					dc.iAct.removeDialog(Consts.CREATE_OFFICE_DIALOG);
					
					dc.updateBackButton();
					
					break;
				}
	
				// Scrolls back to the saved row and shows the completed tip without changing any
				// data.
				case Consts.LASTPAGE : {
	
					dc.listWidget.setSelection(dc.lastVisiblePos);
					dc.iAct.removeDialog(Consts.CREATE_OFFICE_DIALOG);
					dc.onListViewDataLoadCompleted(dc.iAct.getString(R.string.DATA_LOAD_COMPLETED));
					break;
				}
			}
		}
	}
}
