/*
 * Shows a paged list of past alarms for one device channel, lets the user load further pages,
 * retry after a failure and open an alarm's linked recording. Worker threads run GetPastAlarm,
 * which calls SOAPIO with the current page settings. SOAPIO reports back through the
 * WebservicesInvokeListener methods, which touch no views and only post messages to UIHandler.
 * loadState decides whether progress and redraws go to the full-screen area or to the list footer.
 * Each successful page is merged with totalList into a new list that replaces the adapter, and the
 * counters drive the footer tip.
 */
package com.mibetro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class PastAlarmList extends Activity implements WebservicesInvokeListener,AdapterView.OnItemClickListener,View.OnClickListener{
	/**
	 * Total number of alarms, taken from pageParas[0] on each successful result.
	 */
	private int totalCount = 0;
	/**
	 * Rows received so far across all pages since the last reset.
	 */
	private int visibleAlarmException = 0;
	/**
	 * Row to scroll to after a redraw; -1 after a reset.
	 */
	private int lastVisiblePos = 0;
	/**
	 * This list is replaced, not appended to, on each redraw. onItemClick compares its size with
	 * totalCount to decide whether more pages remain.
	 */
	private List<Object> totalList = new ArrayList<Object>();
	
	private ArrayAdapter<Object> pastAlarmExceptionListAdapter = null;
	private SOAPIO<Object> soapIO = null;
	private Handler handler = null;
	
	/**
	 * Rows requested per call, passed with pageNum to getPastAlarmList.
	 */
	private static final int pageSize =10;
	
	protected PullToRefreshListView listWidget = null;
	
	private String username = null;
	/**
	 * initialLoad, set in initWidget and clearData, sends progress and results to the main area.
	 * clickLoad, set when the last row is clicked, sends them to the footer.
	 */
	private int loadState = 0;
	private final int initialLoad = 0;
	private final int clickLoad = 1;
	
	private boolean lastPageNum =false;
	/**
	 * pageNum is the next page to request. It starts at 1, rises only after a successful page and
	 * goes back to 1 in clearData. isPaging is sent as "1" for first and reload requests and as
	 * "0" for requests made by clicking the last row.
	 */
	private int pageNum = 1;
	private String isPaging = "1";
	
	private String jsessionid = null;
	private String wpuIP = null;
	private String puid= null;
	private String cameraid = null;
	private String channel = null;
	private String alarmTypeCode = "-1";
	private String beginTime;
	private String endTime;
	
	/**
	 * Starts false, so clicks on the last row are ignored until the first request has reported
	 * back. Every callback outcome sets it true, and onItemClick clears it before starting another
	 * page.
	 */
	private boolean dataLoadFinished = false;
	private LinearLayout reloadLayout = null;
	private Button reloadBtn = null;
	private ProgressBar progress = null;
	private TextView progressTip = null;
	
	/**
	 * Holds the activity through a WeakReference so that queued messages do not keep it alive.
	 * The _UPDATE_MAIN_UI codes drive the initial-load progress, the _UPDATE_WIDGET codes drive the
	 * footer progress, and the PASTALARMUI codes and WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR redraw
	 * the list.
	 */
	private static class UIHandler extends Handler{
		WeakReference<PastAlarmList> wr = null;
		UIHandler(PastAlarmList pal ){
			wr = new WeakReference<PastAlarmList>(pal);
		}
		@Override
		public void handleMessage(Message msg) {
			PastAlarmList pal = wr.get();
			// the activity may already have been collected
			if (pal == null) {
				return;
			}
			switch(msg.what){
			// Sent by onClick for the reload button. It clears the paging state before the worker
			// starts, so the request asks for page 1 again.
			case 1794:		
				pal.notifyRefreshListView();
				new Thread(pal.new GetPastAlarm()).start();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI:
				pal.notifyMainUIInvokeStart();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI:
				pal.notifyMainUIInvokeFinished();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI:
				pal.notifyMainUIInvokeFailed(pal.getInvokeFailedMsg(msg));
				break;
			case Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET:
				pal.notifyWidgetInvokeStart();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET:
				pal.notifyWidgetInvokeFinished();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET:
				pal.notifyWidgetInvokeFailed(pal.getInvokeFailedMsg(msg));
				break;
			case Consts.WEBSERVICES_UPDATE_PASTALARMUI_FIRST:
				// FIRST and ON_CLICK results both replace the adapter with the merged list. Only
				// the first draw also sets the cache colour hint.
				pal.notifyFirstDrawnListView(pal.getInvokeList(msg));
				break;
			
			case Consts.WEBSERVICES_UPDATE_PASTALARMUI_ON_CLICK:
				pal.notifyDrawnListView(pal.getInvokeList(msg));
				break;
			// The call returned an error code. The rows already shown are kept.
			case Consts.WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR:
				pal.notifyDrawnNetworkErrorListView(msg);
				break;
			// Shows the linkage record dialog while a worker fetches the linkage recording for the alarm in
			// msg.obj. GetAlarmLinkageRecord removes the dialog when it is done.
			case Consts.AlarmLinkageRecord:
				pal.showDialog(Consts.CREATE_ALARM_LINKAGE_RECORD_DIALGO);
				new Thread(pal.new GetAlarmLinkageRecord((AlarmException)msg.obj)).start();
				break;				
			case Consts.AlarmLinkageCommonError:
				Toast.makeText(pal, pal.codeParser.parseIntToString(msg.arg1), Toast.LENGTH_LONG).show();
				break;
			}
				
		}
	}
	

	
	protected CodeParser codeParser = null;
	private AlarmLevelCodeParser alarmLevelParser;
	private AlarmTypeCodeParser alarmTypeParser;
	private AlarmAffirmCodeParser alarmAffirmParser;
	
	 @Override   
   protected void onCreate(Bundle savedInstanceState) {   
       super.onCreate(savedInstanceState);   
       setContentView(R.layout.pastalarmcontentlist);
       
       // alarmTypeCode arrives as an int extra and is kept as its decimal string. getInt gives 0
       // when the key is absent.
       Bundle b = this.getIntent().getExtras();		
		puid = b.getString("puid");	
		channel = b.getString("channelno");
		cameraid = b.getString("cameraid");
		alarmTypeCode =String.valueOf(b.getInt("alarmTypeCode"));
		beginTime = b.getString("beginTime");
		endTime = b.getString("endTime");
       // initWidget must run before the worker starts, because GetPastAlarm uses the soapIO,
       // username and session read there, and the callbacks post to the handler it creates.
       this.initWidget();
       new Thread(new GetPastAlarm()).start();
       
       
       this.registerListener();
   }   
   
   private void initWidget() {
	   // The session id, server address and user name come from the "uiState" preferences. Missing
	   // keys give empty strings.
	   SharedPreferences state = this.getSharedPreferences("uiState", MODE_PRIVATE);
       jsessionid = state.getString("JSESSIONID", "");
       wpuIP = state.getString("WPUIP", "");
       username = state.getString("userName", "");
       
       listWidget = (PullToRefreshListView)findViewById(R.id.refreshpastalarmlist);
	   
	   reloadLayout = (LinearLayout)findViewById(R.id.pastalarm_content_reload_layout);
		progress = (ProgressBar)findViewById(R.id.pastalarm_content_progress);
		progressTip = (TextView)findViewById(R.id.pastalarm_content_progress_tip);
		reloadBtn = (Button)findViewById(R.id.pastalarm_content_reload_btn);
		codeParser =new CodeParser(this);
		alarmLevelParser = new AlarmLevelCodeParser(this);
		alarmTypeParser = new AlarmTypeCodeParser(this);
		alarmAffirmParser = new AlarmAffirmCodeParser(this);
		// This activity is registered as the listener, so results arrive in onInvokeStarted,
		// onInvokeFinished and onInvokeFailed.
		this.soapIO = new SOAPIO<Object>(wpuIP,this);
		this.soapIO.setJsessionid(jsessionid);
		this.soapIO.registerListener(this);
		this.handler = new UIHandler(this);
		loadState = initialLoad;
		
   }
   
   
   
   private void registerListener(){
	   this.listWidget.setOnItemClickListener(this);
	   this.reloadBtn.setOnClickListener(this);
   }
   
   /**
    * Returns "&" followed by par, or "" when par is null or empty. For example, pad("p") gives
    * "&p", so absent optional parts add nothing to the RTSP path.
    */
   private String pad(String par){
   	String ret = "";
   	if(par != null && !"".equals(par)){
   		StringBuffer sb = new StringBuffer();
       	sb.append("&").append(par);
       	ret = sb.toString();
   	}
   	return ret;
   	}
   
   /**
    * Start of an initial load: hides the reload controls, shows the full-screen progress and hides
    * the list footer until a result arrives.
    */
   private void notifyMainUIInvokeStart(){
		reloadLayout.setVisibility(View.GONE);
		reloadBtn.setVisibility(View.GONE);
		
		progress.setVisibility(View.VISIBLE);
		progressTip.setVisibility(View.VISIBLE);
		this.listWidget.setFooterGone();
	}
	
	private void notifyMainUIInvokeFinished(){
		progress.setVisibility(View.GONE);
		progressTip.setVisibility(View.GONE);
		reloadBtn.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the reload button so the user can retry through onClick, and writes the parsed error
	 * text into the footer.
	 */
	private void notifyMainUIInvokeFailed(String extra){
		progress.setVisibility(View.GONE);
		progressTip.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.VISIBLE);
		reloadBtn.setVisibility(View.VISIBLE);
		
		this.onListViewDataLoadCompleted(extra);
	}
	
	/**
	 * The footer progress bar is looked up inside listWidget on each call rather than kept in a
	 * field.
	 */
	private void notifyWidgetInvokeStart(){
		ProgressBar progress_hander = (ProgressBar)listWidget.findViewById(R.id.pull_to_refresh_progress);
		progress_hander.setVisibility(View.VISIBLE);
	}
	
	private void notifyWidgetInvokeFinished(){
		ProgressBar progress_hander = (ProgressBar)listWidget.findViewById(R.id.pull_to_refresh_progress);
		progress_hander.setVisibility(View.GONE);
	}
	
	private void notifyWidgetInvokeFailed(String extra){
		ProgressBar progress_hander = (ProgressBar)listWidget.findViewById(R.id.pull_to_refresh_progress);
		progress_hander.setVisibility(View.GONE);
		this.onListViewDataLoadCompleted(extra);
	}
	
	/**
	 * Resets everything a fresh first page needs. The next successful result then starts from an
	 * empty totalList with pageNum 1.
	 */
	private void clearData(){
		totalList.clear();
		
		this.loadState = this.initialLoad;
		this.pageNum = 1;
		this.isPaging = "1";
		
		this.totalCount = 0;
		this.visibleAlarmException = 0;
		lastVisiblePos = -1;
	}
   
   /**
    * alarmList is a fresh list of the old rows plus the new page, built in onInvokeFinished.
    * Clearing the old totalList therefore does not empty it.
    */
   private void notifyFirstDrawnListView(List<Object> alarmList){
	   if(pastAlarmExceptionListAdapter != null){
			pastAlarmExceptionListAdapter.clear();
			pastAlarmExceptionListAdapter =null;
		}
	   
	   if(totalList != null){
			totalList.clear();
			totalList = null;
		 }
	   totalList=alarmList;
	   pastAlarmExceptionListAdapter = new PastAlarmExceptionArrayAdapter<Object>(this, R.layout.pastalarm_item, totalList);

	   this.listWidget.setAdapter(pastAlarmExceptionListAdapter);
	   this.listWidget.setCacheColorHint(0);
	   // lastVisiblePos is the row count before this page, so after a first page it is 0 and the
	   // list opens at the top.
	   this.listWidget.setSelection(lastVisiblePos);
		 this.onListViewDataLoadCompleted(this.getListViewTip(totalCount,visibleAlarmException));
   }
   
   /**
    * Used for pages loaded by clicking the last row. setSelection(lastVisiblePos) scrolls to the
    * first row of the new page, for example row 10 after a second page of 10.
    */
   private void notifyDrawnListView(List<Object> alarmList){
		if(pastAlarmExceptionListAdapter != null){
			pastAlarmExceptionListAdapter.clear();
			pastAlarmExceptionListAdapter =null;
		}
		
		if(totalList != null){
			totalList.clear();
			totalList = null;
		}
		
		totalList=alarmList;
		pastAlarmExceptionListAdapter = new PastAlarmExceptionArrayAdapter<Object>(this, R.layout.pastalarm_item, totalList);
		this.listWidget.setAdapter(pastAlarmExceptionListAdapter);
		this.listWidget.setSelection(lastVisiblePos);

		this.onListViewDataLoadCompleted(this.getListViewTip(totalCount,visibleAlarmException));	
	}
   /**
    * Keeps the rows already shown by binding a new adapter to the existing totalList, and puts the
    * text for the error code in the footer.
    */
   private void notifyDrawnNetworkErrorListView(Message msg){
		String errormsg = this.codeParser.parseIntToString(msg.arg1);
		this.listWidget.setSelection(lastVisiblePos);
		pastAlarmExceptionListAdapter = new PastAlarmExceptionArrayAdapter<Object>(this, R.layout.pastalarm_item, totalList);
		this.listWidget.setAdapter(pastAlarmExceptionListAdapter);
		this.onListViewDataLoadCompleted(errormsg);
		
	}
   /**
    * Runs before a reload request. clearData empties totalList in place, so the next successful
    * result is merged onto an empty list.
    */
   private void notifyRefreshListView(){
		this.clearData();

		pastAlarmExceptionListAdapter =  new PastAlarmExceptionArrayAdapter<Object>(this, R.layout.pastalarm_item, totalList);
		pastAlarmExceptionListAdapter.notifyDataSetChanged();

		this.listWidget.invalidateViews();
		lastVisiblePos = -1;
		this.listWidget.setSelection(lastVisiblePos);
	}
    /**
     * Chooses the footer text. It shows the zero-alarms text when totalCount is 0, and the
     * completed text when totalList already holds totalCount rows. Otherwise it builds a
     * "[label/label]:[shown/total]" ratio, so totalCount 25 with 20 rows loaded ends in "[20/25]".
     * It reads totalList, so callers assign the merged list first.
     */
    private String getListViewTip(int totalCount,int visibleCount){
		StringBuffer sb = new StringBuffer();
		if(totalCount == 0){
			sb.append(this.getString(R.string.PAST_ALARM_NUM_IS_ZERO));
		}else if(totalCount <= totalList.size()){
			sb.append(this.getString(R.string.DATA_LOAD_COMPLETED));
		}else if(totalCount >0 ){
			sb.append("[").append(this.getString(R.string.pastAlarmExceptionNum)).append("/").
			append(this.getString(R.string.totalAlarmExceptionNum)).append("]:[").append(visibleCount).append("/").
			append(totalCount).append("]");
		}
		return sb.toString();
	}
    
    /**
     * Every success and failure path ends here. It shows the footer, writes extra with "..."
     * appended and hides the footer spinner.
     */
    private void onListViewDataLoadCompleted(CharSequence extra){
		this.listWidget.setFooterVisible();
		TextView refresh_updated_tip = (TextView)this.listWidget.findViewById(R.id.refresh_updated_tip);
		refresh_updated_tip.setText(extra+"...");
		ProgressBar progress_handler = (ProgressBar)this.listWidget.findViewById(R.id.pull_to_refresh_progress);
		progress_handler.setVisibility(View.GONE);
	}
    
    @Override
    public void onInvokeStarted(String ObservingObj) {
		// Picks main-area or footer progress messages by loadState.
		if(loadState == initialLoad)handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI);
		else handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET);
	}

    @Override
	public void onInvokeFinished(String ObservingObj, int errorCode,int[] pageParas, List<Object> ... obj) {
		if(loadState ==initialLoad)handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI);
		else handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET);
		// A nonzero errorCode posts the error redraw, and the merge below is skipped.
		if(errorCode != 0){
			Message msg = new Message();
			msg.what = Consts.WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR;
			msg.arg1 = errorCode;
			this.dataLoadFinished = true;
			handler.sendMessage(msg);
		}else{
			
			// Order matters here: lastVisiblePos takes the count before this page, then the page
			// is added. For example, 10 rows plus a page of 10 gives lastVisiblePos 10 and
			// visibleAlarmException 20.
			this.lastVisiblePos = this.visibleAlarmException;
			List<Object> alarmList = obj[0];
			this.totalCount =pageParas[0];
			this.visibleAlarmException += alarmList.size();
			
			List<Object> pastalarmlist = new ArrayList<Object>();
			pastalarmlist.addAll(this.totalList);
			pastalarmlist.addAll(alarmList);
			// pageNum advances only on success, so after a failed click-load the next click asks
			// for the same page again.
			this.pageNum++;
			
			if(loadState ==initialLoad)
				this.sendInvokeList(Consts.WEBSERVICES_UPDATE_PASTALARMUI_FIRST, pastalarmlist);
			else if(clickLoad == loadState)this.sendInvokeList(Consts.WEBSERVICES_UPDATE_PASTALARMUI_ON_CLICK, pastalarmlist);
			this.dataLoadFinished = true;
		}
	}

	@Override
	public void onInvokeFailed(String ObservingObj,int errorCode) {
		// Failure leaves pageNum and totalList unchanged. The error code is turned into text
		// before posting and travels in msg.obj.
		this.dataLoadFinished = true;
		if(loadState ==initialLoad)this.sendInvokeFailedMsg(Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI,errorCode);
		else this.sendInvokeFailedMsg(Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET,errorCode);
	}
	
	private void sendInvokeFailedMsg(int msgid,int errorCode){
		
		String extra = codeParser.parseIntToString(errorCode);
		Message msg = new Message();
		msg.what = msgid;
		msg.obj = extra;
		handler.sendMessage(msg);
	}
	
	private String getInvokeFailedMsg(Message msg){
		
		String extra =(String)msg.obj;
		return extra;
		
	}
	
	private void sendInvokeList(int msgid,List<Object> list){
		
		Message msg = new Message();
		msg.what = msgid;
		msg.obj = list;
		handler.sendMessage(msg);
	}
	
	@SuppressWarnings("unchecked")
	private List<Object> getInvokeList(Message msg){
		
		List<Object> list =(List<Object>)msg.obj;
		return list;
	}
   
	public boolean isLastPageNum() {
			return lastPageNum;
	}


	public void setLastPageNum(boolean lastPageNum) {
			this.lastPageNum = lastPageNum;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only a click on the final row loads more. A toast appears once totalList holds at least
		// totalCount rows. While dataLoadFinished is false, repeated clicks do not start
		// overlapping page requests.
		if(position == this.listWidget.getCount()-1){
			if(this.totalList.size() >= this.totalCount){
				Toast.makeText(this, this.getString(R.string.DATA_HAS_LOAD_COMPLETED), Toast.LENGTH_SHORT).show();
			}else{
				if(dataLoadFinished){
					dataLoadFinished = false;
					loadState = clickLoad;
					this.isPaging = "0";
					new Thread(new GetPastAlarm()).start();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(reloadBtn == v){
			handler.sendEmptyMessage(1794);
		}
	}
	
	/**
	 * Renders each AlarmException row through a view holder. It keeps its own reference to the
	 * list it was given and reads whatever that list contains.
	 */
	public class PastAlarmExceptionArrayAdapter<T> extends ArrayAdapter<T> {
		private int layoutID;
		private List<T> objects = null;
		 
		private LayoutInflater layoutInflater;
		
		public PastAlarmExceptionArrayAdapter(Context context, int textViewResourceId,
				List<T> objects) {
			super(context, textViewResourceId, objects);
			layoutID = textViewResourceId;
			layoutInflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			this.objects = objects;
		}
		@Override
		public int getCount(){
			// A null list gives 0 rows and getItem returns null.
			return (objects == null) ? 0 : objects.size();
		}
		
		@Override
		public int getPosition(T item) {
			return super.getPosition(item);
		}
		
		@Override
		public long getItemId(int position){
			return position;
		}
		
		@Override
		public T getItem(int position){
			return (objects == null) ? null : objects.get(position);
		}
		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final T item = this.getItem(position);
			AlarmException alarm = item==null?null:((AlarmException)item);
			AlarmHolder ah = null;
			SingleItemClickListener<AlarmException> pastalarm_item_ExpandListener = null;
			// On first inflation, a holder and a SingleItemClickListener are created and stored as
			// tags on the row, the listener under the item layout's id as key. Recycled rows fetch
			// both back.
			if(null == convertView){
				convertView = layoutInflater.inflate(layoutID, null);
				ah = new AlarmHolder();
				ah.affirmState = (TextView)convertView.findViewById(R.id.pastalarm_item_affirm_state);
				ah.curAlarmLevel = (TextView)convertView.findViewById(R.id.pastalarm_item_level);				
				ah.curAlarmType = (TextView)convertView.findViewById(R.id.pastalarm_item_alarm_type);
				ah.deviceName = (TextView)convertView.findViewById(R.id.pastalarm_item_device_name);
				ah.occurTime = (TextView)convertView.findViewById(R.id.pastalarm_item_occur_time);
				ah.curalarm_content_list_layout = (LinearLayout)convertView.findViewById(R.id.pastalarm_item_layout);
				pastalarm_item_ExpandListener = new SingleItemClickListener<AlarmException>(PastAlarmList.this, 
						PastAlarmList.this.handler, alarm,"pastAlarmItemName");
				ah.curalarm_content_list_layout.setOnClickListener(pastalarm_item_ExpandListener);
				convertView.setTag(ah.curalarm_content_list_layout.getId(), pastalarm_item_ExpandListener);
				convertView.setTag(ah);
			}else{
				ah = (AlarmHolder)convertView.getTag();
				pastalarm_item_ExpandListener = 
					(SingleItemClickListener<AlarmException>)convertView.getTag(ah.curalarm_content_list_layout.getId());
			}
			// Each field is converted to display text through the matching code parser.
			ah.affirmState.setText(alarmAffirmParser.parseStringToString(alarm.getAffirmState()));
			String l = alarm.getAlarmLevel();
			ah.curAlarmLevel.setText(alarmLevelParser.parseStringToString(l));
			// The alarm type is parsed with Integer.parseInt, so a non-numeric type string throws
			// NumberFormatException.
			ah.curAlarmType.setText(alarmTypeParser.parseIntToString(Integer.parseInt(alarm.getAlarmType())));
			ah.deviceName.setText(alarm.getDeviceName());
			ah.occurTime.setText(PastAlarmList.this.getString(R.string.alarm_occur_time)+alarm.getAlarmTime());
			// Rebinds the listener to this row's position and alarm, so a recycled row does not
			// report the alarm it showed before.
			pastalarm_item_ExpandListener.setPos(position);
			pastalarm_item_ExpandListener.setT(alarm);
			
			return convertView;
		}
		
	}

	/**
	 * Runs off the UI thread. It queries the linkage recording for one alarm, then either opens
	 * the player or posts the error code to be shown as a toast.
	 */
	private class GetAlarmLinkageRecord implements Runnable{
		private AlarmException ae = null;
		public GetAlarmLinkageRecord(AlarmException ae){
			this.ae = ae;
		}
		
		@Override
		public void run(){
			AlarmLinkageRecord alr = new AlarmLinkageRecord(this.ae,wpuIP);
			int errorCode = alr.query(username,1, 1, jsessionid);
			if(errorCode == 0){
				Recorder r = alr.getRecorder();
			
				StringBuffer rtspPath = new StringBuffer();
				// The RTSP address is followed by the PTZ part and the control port, each prefixed
				// with "&" only when present. For example, rtsp "A", PTZ "" and port "p" gives
				// "A&p".
				rtspPath.append(r.getRtsp()).append(pad(r.getRtspPTZ())).append(pad(r.getRtspControlPort()));
				// The player is started by action name, with the url and pos 0 in the extras.
				Intent intent = new Intent("com.mibetro.ui.VideoPlayer");
				Bundle b = new Bundle();
				
				b.putString("url", rtspPath.toString());
				b.putInt("pos", 0);
				intent.putExtras(b);
				
	        	PastAlarmList.this.startActivity(intent);
			}else{
				Message msg = new Message();
				msg.what = Consts.AlarmLinkageCommonError;
				msg.arg1 = errorCode;
				handler.sendMessage(msg);	
			}
			// Runs in both branches so the linkage record dialog never stays open.
			PastAlarmList.this.removeDialog(Consts.CREATE_ALARM_LINKAGE_RECORD_DIALGO);
		}
	}
	
	/**
	 * The request reads pageNum, isPaging and the filters when it runs, so they must be set before
	 * the thread starts, as onItemClick and the reload message do.
	 */
	public class GetPastAlarm implements Runnable{
		public GetPastAlarm(){
			
		}
		@Override
		public void run(){
			 
			  		PastAlarmList.this.soapIO.getPastAlarmList(username,pageNum, pageSize, puid, channel, alarmTypeCode, beginTime, endTime, cameraid, isPaging);
		}
		
	}
}
