/*
 * Shows a paged, expandable list of cameras fetched from a SOAP web service, with a search button,
 * a map tab and a reload button. Each load runs on a worker thread through SOAPIO, whose callbacks
 * (onInvokeStarted, onInvokeFinished, onInvokeFailed) post messages to UIHandler, and UIHandler
 * makes the view changes. After each successful page, the new rows are appended to a copy of
 * totalList, pageNum advances, and a fresh CameraArrayAdapter is set on the list. loadState picks
 * between the first-load and the incremental-load UI messages. The favorite flow stores the chosen
 * camera's fields and runs AddDevices; on success it forwards that camera to favoriteHandler,
 * which setFavoriteHandler must have set first.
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
import com.mibetro.entities.Parcelable.ObjectParcelable;
import com.mibetro.interfacec.SingleItemClickListener;
import com.mibetro.interfacec.WebservicesInvokeListener;
import com.mibetro.ui.PullToRefreshListView;
import com.mibetro.ui.layout.ScrollContent;
import com.mibetro.util.Consts;
import com.mibetro.webservices.SOAPIO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ParserError", "ParserError", "ParserError", "ParserError", "ParserError"}) 
public class CameraContent extends ScrollContent implements WebservicesInvokeListener, AdapterView.OnItemClickListener, View.OnClickListener {
	
	// Hosting activity, used for intent extras, preferences, string resources, toasts and the
	// favorite dialog.
	private Activity iAct = null;
	// Stays null until setFavoriteHandler is called, and sendMsgToFavorite uses it directly, so it
	// must be set before a favorite add can succeed.
	private Handler favoriteHandler = null;
	private Camera addCamera = null;
	// Total number of cameras on the server, taken from argL[0] of each successful reply and
	// compared with the loaded row count to tell whether every page has arrived.
	private int totalCameraCount = 0;
	// Running count of rows received so far, the sum of all page sizes loaded since the last
	// reset.
	private int visibleCamera = 0;
	// Row the list scrolls to after a redraw; it is set to the row count before the newest page,
	// so the first row of that page is brought into view.
	private int lastVisiblePos = 0;
	private List<Object> totalList = new ArrayList<Object>();
	private ArrayAdapter<Object> cameraListAdapter = null;
	private SOAPIO<Object> soapIO = null;
	// Stops a second page load from starting while one is in flight: onItemClick clears it, and
	// every finished or failed list callback sets it again.
	private boolean dataLoadFinished = false;
	private String username = null;
	// Holds initialLoadCamera (0) for the first load and for reloads, and clickLoadCamera (1) once
	// a tap on the last row asks for more.
	private int loadState = 0;
	private final int initialLoadCamera = 0;
	private final int clickLoadCamera = 1;
	// One-based page index sent to the server; it goes up by one after each successful page and
	// returns to 1 in clearData.
	private int pageNum = 1;
	private static final int pageSize = 10;
	private String jsessionid = null;
	private String wpuIP = null;
	// Search term, scope, client type and online-only flag are passed unchanged to getCameraList
	// and are never reassigned in this class.
	private String search = "";
	private String searchScope = "AllCamera";
	private String clientType = "1";
	private boolean isOnlyShowOnlineCamera = false;
	private final String TAG = "CameraActivity";
	// Position of the single row whose detail section is shown, or -1 when no row is expanded.
	private int expandItemPos = -1;
	private Button cameraSearchBtn = null;
	private Button tabMap = null;
	private EditText cameraSearchEdt = null;
	// Favorite request parameters, written on the handler thread in the ADD_FAVORITE case and read
	// by AddDevices on its worker thread.
	private String cameraID = null;
	private String operationType = null;
	private String serverType = null;
	private String streamType = null;
	

	// initWidget must run before registerListener because it looks up the widgets that
	// registerListener attaches to; it also starts the first page load.
	public CameraContent(Activity activity, int resourceID) {
		super(activity, resourceID);
		iAct = activity;
		initWidget();
		registerListener();
	}

	// Needs an intent whose extras contain "userName". The server address and session id come from
	// the "uiState" preferences and default to empty strings when absent.
	private void initWidget() {
		Intent intent = iAct.getIntent();
		username = intent.getExtras().getString("userName");
		
		SharedPreferences persistentUIState = iAct.getSharedPreferences("uiState", Context.MODE_PRIVATE);
		this.wpuIP = persistentUIState.getString("WPUIP", "");
		this.jsessionid = persistentUIState.getString("JSESSIONID", "");
		
		this.listWidget = (PullToRefreshListView) this.view.findViewById(R.id.refreshcameralist);
		cameraSearchBtn = (Button)view.findViewById(R.id.camera_search);
		this.tabMap = (Button)findViewById(R.id.tab_map);
		cameraSearchEdt = (EditText)view.findViewById(R.id.camera_search_input);
		
		deviceReloadBtn = (Button)this.view.findViewById(R.id.camera_content_reload_btn);
		deviceLoadingProgress = (ProgressBar)this.view.findViewById(R.id.camera_content_progress);
		deviceLoadingProgressTip = (TextView)this.view.findViewById(R.id.camera_content_progress_tip);
		deviceReloadLayout = (LinearLayout)this.view.findViewById(R.id.camera_content_reload_layout);
		
		// The client is built with the stored address and session, and this object is registered
		// as its listener, so every call result comes back through the onInvoke methods.
		soapIO = new SOAPIO<Object>(wpuIP, iAct);
		soapIO.setJsessionid(jsessionid);
		soapIO.registerListener(this);
		// A Handler built this way binds to the constructing thread's Looper, so the constructor
		// must run on a thread that has one. The handler has to exist before the worker thread
		// below starts, because the callbacks post to it.
		handler = new UIHandler(this); 
		loadState = initialLoadCamera;
		// First page load, with loadState set to initial so its callbacks use the main-UI
		// messages.
		new Thread(new GetDevices()).start();
	}

	private void registerListener() {
		this.listWidget.setOnItemClickListener(this);
		cameraSearchBtn.setOnClickListener(this);
		this.tabMap.setOnClickListener(this);
		this.deviceReloadBtn.setOnClickListener(this);
	}
	
	// Passes the camera as the message object under REFRESH_AFTER_ADD_FAVORITE to whichever
	// handler setFavoriteHandler supplied.
	private void sendMsgToFavorite(Camera camera) {
		favoriteHandler.sendMessage(
				favoriteHandler.obtainMessage(Consts.REFRESH_AFTER_ADD_FAVORITE, camera)
				);
	}
	
	// Resets paging so the next GetDevices run fetches page 1 and starts from an empty list with
	// the initial-load messages.
	private void clearData() {
		totalList.clear();
		loadState = initialLoadCamera;
		pageNum = 1;
		totalCameraCount = 0;
		visibleCamera = 0;
		lastVisiblePos = -1;
	}

	// Replaces the adapter and totalList with cameraList. cameraList is a separate copy built in
	// onInvokeFinished that already holds the old rows plus the new page, so clearing the old list
	// does not lose any rows. It differs from notifyDrawnListView only in setting a transparent
	// cache colour hint.
	private void notifyFirstDrawnListView(List<Object> cameraList) {
		if (cameraListAdapter != null) {
			cameraListAdapter.clear();
			cameraListAdapter = null;
		}
		if (this.totalList != null) {
			this.totalList.clear();
			this.totalList = null;
		}
		
		this.totalList = cameraList;
		this.cameraListAdapter = new CameraArrayAdapter<Object>(this.iAct,
				R.layout.camera_item, this.totalList);
		this.listWidget.setAdapter(this.cameraListAdapter);
		this.listWidget.setSelection(this.lastVisiblePos);
		this.listWidget.setCacheColorHint(Color.TRANSPARENT);
		// The tip is computed after the swap, so getListViewTip compares against the size of the
		// new list.
		this.onListViewDataLoadCompleted(this.getListViewTip(this.totalCameraCount, this.visibleCamera));
	}
	
	private void notifyDrawnListView(List<Object> cameraList) {
		if (cameraListAdapter != null) {
			cameraListAdapter.clear();
			cameraListAdapter = null;
		}
		if (this.totalList != null) {
			this.totalList.clear();
			this.totalList = null;
		}
		
		this.totalList = cameraList;
		this.cameraListAdapter = new CameraArrayAdapter<Object>(this.iAct,
				R.layout.camera_item, this.totalList);
		this.listWidget.setAdapter(this.cameraListAdapter);
		this.listWidget.setSelection(this.lastVisiblePos);
		this.onListViewDataLoadCompleted(this.getListViewTip(this.totalCameraCount, this.visibleCamera));
	}
	
	
	// Keeps the rows already loaded and rebuilds the adapter over them, then shows the error text
	// that codeParser maps from the code onInvokeFinished placed in arg1.
	private void notifyDrawnNetworkErrorListView(Message msg) {
		String tip = this.codeParser.parseIntToString(msg.arg1);
		this.cameraListAdapter = new CameraArrayAdapter<Object>(this.iAct,
										R.layout.camera_item, this.totalList);
		this.listWidget.setAdapter(cameraListAdapter);
		this.listWidget.setSelection(this.lastVisiblePos);
		this.onListViewDataLoadCompleted(tip);
	}
	
    // Chooses one of three texts. With a total of 0 it returns the zero-camera string. With a
    // total of 25 and 25 rows loaded it returns the load-completed string. With a total of 25 and
    // 10 rows loaded it builds "[current/total]:[10/25]" from the localised labels and the two
    // counts.
    private String getListViewTip(int totalCount, int visibleCount) {
    	StringBuffer sb = new StringBuffer();
        if (totalCount == 0) {
        	sb.append(this.iAct.getString(R.string.CURRENT_CAMERA_NUM_IS_ZERO));
        } else if (totalCount <= this.totalList.size()) {
        	sb.append(this.iAct.getString(R.string.DATA_LOAD_COMPLETED));
        } else if (totalCount > 0) {
        	sb.append("[")
        	  .append(this.iAct.getString(R.string.currentCameraNum))
        	  .append("/")
        	  .append(this.iAct.getString(R.string.totalCameraNum))
        	  .append("]:[")
        	  .append(visibleCount)
        	  .append("/")
        	  .append(totalCount)
        	  .append("]");
        }
        
        return sb.toString();
    }
	
	// Runs before the reload fetch: it empties the data, binds a new adapter to the now-empty list
	// and redraws, so old rows disappear while page 1 loads.
	private void notifyRefreshListView() {
		this.clearData();
		cameraListAdapter = new CameraArrayAdapter<Object>(this.iAct, 
															R.layout.camera_item, this.totalList);
		listWidget.setAdapter(cameraListAdapter);
		cameraListAdapter.notifyDataSetChanged();
		listWidget.invalidateViews();
		listWidget.setSelection(this.lastVisiblePos);
	}
	
	// Toggles expansion. Tapping the expanded row collapses it, and tapping any other row moves
	// the expansion there, so at most one row is expanded at a time.
	private void notifyExpandGone(int pos) {
		if(pos == expandItemPos) {
			expandItemPos = -1;
		} else {
			expandItemPos = pos;
		}
		
		cameraListAdapter.notifyDataSetChanged();
		listWidget.invalidateViews();
	}
	

	// Makes the blocking list call off the main thread. It reads pageNum and the search fields
	// when it runs, so they must be set before the thread starts; results arrive through the
	// onInvoke callbacks.
	private class GetDevices implements Runnable {
		public void run() {
			soapIO.getCameraList(username, pageNum, pageSize, search, searchScope,
					clientType, isOnlyShowOnlineCamera);
		}
	}
	
	
	// Sends the favorite request with the fields the ADD_FAVORITE case stored; operationType is
	// always "1" on that path.
	private class AddDevices implements Runnable {
		public void run() {
			soapIO.addOrDeleteFavorite(username, cameraID, operationType,
					serverType, streamType);
		}
	}

	@Override
	public void onInvokeStarted(String observerAble) {
		// The observable name separates the favorite call from the list call; any other name is
		// treated as a list load.
		if ("AddDelFavoriteObservable".equals(observerAble)) {
			handler.sendEmptyMessage(Consts.CREATE_ADD_FAVORITE_DIALOG);
		} else {
			// Each list load marks row 0 as the expanded row, so the first row shows its details
			// after the redraw.
			this.expandItemPos = 0;
			if (loadState == initialLoadCamera) {
				handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI);
			} else {
				handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET);
			}
		}
		
	}
	
	@Override
	public void onInvokeFinished(String observerAble, int errCode, int[] argL, List<Object>... result) {
		if ("AddDelFavoriteObservable".equals(observerAble)) {
			if (errCode == 0){
				sendMsg(Consts.DISMISS_AND_REFRESH_FAVORITE_DIALOG, errCode);
			} else {
				sendMsg(Consts.DISMISS_ADD_FAVORITE_DIALOG, errCode);
			}
		} else {
			// The finished message is posted before the error or data message, so the handler ends
			// the loading state before it redraws the list.
			if (loadState == initialLoadCamera) {
				handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI);
			} else {
				handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET);
			}
			if (errCode != 0) {
				Log.e(TAG, String.valueOf(errCode));
				this.dataLoadFinished = true;
				handler.sendMessage(handler.obtainMessage(Consts.WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR,
						errCode, 0));
			} else {
				// Worked example with 25 cameras: the first reply sets lastVisiblePos 0,
				// visibleCamera 10 and pageNum 2. The second reply sets lastVisiblePos 10,
				// visibleCamera 20 and pageNum 3.
				this.lastVisiblePos = this.visibleCamera;
				List<Object> tempList = result[0];
				this.totalCameraCount = argL[0];
				this.visibleCamera += tempList.size();
				// Builds a new list instead of adding to totalList, so the list bound to the
				// current adapter is not changed from the callback thread; the handler swaps in
				// the copy.
				List<Object> cameraList = new ArrayList<Object>();
				cameraList.addAll(this.totalList);
				cameraList.addAll(tempList);
				this.pageNum++;
				if(loadState == initialLoadCamera) {
					// The list goes out through sendInvokeList and is read back by the handler
					// with getInvokeList.
					this.sendInvokeList(Consts.WEBSERVICES_UPDATE_CAMERAUI_FIRST, cameraList);
				} else if (clickLoadCamera == loadState) {
					this.sendInvokeList(Consts.WEBSERVICES_UPDATE_CAMERAUI_ON_CLICK, cameraList);
				}
				// Set only after the update message is posted, so a tap can start the next page
				// only from this point on.
				this.dataLoadFinished = true;
			}
		}
	}
	@Override
	public void onInvokeFailed(String observerAble, int errorCode) {
		if ("AddDelFavoriteObservable".equals(observerAble)) {
			sendMsg(Consts.DISMISS_ADD_FAVORITE_DIALOG, errorCode);
		} else {
			// A failed list call also clears the in-flight guard, which lets a later tap on the
			// last row try again.
			this.dataLoadFinished = true;
			if (loadState == initialLoadCamera) {
				sendInvokeFailedMsg(Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI, errorCode);
			} else {
				sendInvokeFailedMsg(Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET, errorCode);
			}
		}
		
	}
	
	public void setFavoriteHandler(Handler handler) {
		this.favoriteHandler = handler;
	}
	
	// Keeps its own reference to the list it was given and answers count and item lookups from it;
	// each row is drawn from the camera_item layout.
	@SuppressLint({"ParserError", "ParserError", "NewApi"})
	public class CameraArrayAdapter<T> extends ArrayAdapter<T> {
		private int layoutID;
		private List<T> objects = null;
		private LayoutInflater layoutInflater;

		public CameraArrayAdapter(Context context, int textViewResourceId,
				List<T> objects) {
			super(context, textViewResourceId, objects);
			this.layoutID = textViewResourceId;
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.objects = objects;
		}

		@Override
		public int getCount() {
			// A null list shows as zero rows instead of failing.
			return objects == null ? 0 : objects.size();
		}

		@Override
		public T getItem(int position) {
			return objects == null ? null : objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are simply positions, so they change when rows are added in front.
			return position;
		}

		@Override
		public int getPosition(T item) {
			return super.getPosition(item);
		}

		// Uses the view-holder pattern. On the first inflate it builds the holder and seven click
		// listeners and stores each listener as a tag keyed by its child's view id. A recycled row
		// gets them back with getTag and rebinds them to the current position and camera.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			T t = this.getItem(position);
			// Every item must be a Camera, or this cast throws.
			Camera c = (Camera) t;
			CameraHolder holder = null;
			
			SingleItemClickListener<Camera> camera_item_ExpandListener = null;
			SingleItemClickListener<Camera> camera_item_topListener = null;
			SingleItemClickListener<Camera> camera_item_videoListener = null;
			SingleItemClickListener<Camera> camera_item_recordListener = null;
			SingleItemClickListener<Camera> camera_item_warningListener = null;
			SingleItemClickListener<Camera> camera_item_favoriteListener = null;
			SingleItemClickListener<Camera> camera_item_mapListener = null;
			
			if (convertView == null) {
				convertView = layoutInflater.inflate(layoutID, null);
				holder = new CameraHolder();
				
				holder.camera_item_top_layout = (RelativeLayout)convertView.findViewById(R.id.camera_item_top_layout);
				holder.camera_item_bottom_layout = (LinearLayout)convertView.findViewById(R.id.camera_item_bottom_layout);
				holder.camera_item_record_layout = (LinearLayout)convertView.findViewById(R.id.camera_item_record_layout);
				holder.camera_item_warning_layout = (LinearLayout)convertView.findViewById(R.id.camera_item_warning_layout);
				holder.camera_item_favorite_layout = (LinearLayout)convertView.findViewById(R.id.camera_item_favorite_layout);
				holder.camera_item_map_layout = (LinearLayout)convertView.findViewById(R.id.camera_item_map_layout);
				holder.camera_item_video_layout = (LinearLayout)convertView.findViewById(R.id.camera_item_video_layout);
				holder.camera_item_state_office_layout = (LinearLayout)convertView.findViewById(R.id.camera_item_state_office_layout);
				holder.camera_item_id_layout = (LinearLayout)convertView.findViewById(R.id.camera_item_id_layout);
				
				holder.cameraName = (TextView) convertView.findViewById(R.id.camera_item_Name);
				holder.cameraTip = (TextView) convertView.findViewById(R.id.camera_item_Tip);
				holder.cameraId = (TextView) convertView.findViewById(R.id.camera_item_id);
				holder.cameraName = (TextView)convertView.findViewById(R.id.camera_item_Name);
				holder.cameraOffice = (TextView)convertView.findViewById(R.id.camera_item_office);
				holder.cameraState = (TextView)convertView.findViewById(R.id.camera_item_state);
				holder.cameraLogo = (ImageView) convertView
						.findViewById(R.id.camera_item_Logo);
				holder.camera_item_Expand = (ImageView)convertView.findViewById(R.id.camera_item_Expand);
				
				camera_item_ExpandListener = new SingleItemClickListener<Camera>(activity, handler, c, "CAMERA_EXPAND_GONE", position);
				camera_item_topListener = new SingleItemClickListener<Camera>(activity, handler, c, "cameraItemName");
				camera_item_videoListener = new SingleItemClickListener<Camera>(activity, handler, c, "cameraItemName");
				camera_item_recordListener = new SingleItemClickListener<Camera>(activity, handler, c, "CAMERA_GONE_RECORDER_QUERY");
				camera_item_warningListener = new SingleItemClickListener<Camera>(activity, handler, c, "CAMERA_GONE_WARNING_QUERY");
				camera_item_favoriteListener = new SingleItemClickListener<Camera>(activity, handler, c, "CAMERA_GONE_FAVORITE_ADD");
				camera_item_mapListener = new SingleItemClickListener<Camera>(activity, handler, c, "CAMERA_GONE_MAP_SHOW");
				
				holder.camera_item_Expand.setOnClickListener(camera_item_ExpandListener);
				holder.camera_item_video_layout.setOnClickListener(camera_item_videoListener);
				holder.camera_item_top_layout.setOnClickListener(camera_item_topListener);
				holder.camera_item_record_layout.setOnClickListener(camera_item_recordListener);
				holder.camera_item_warning_layout.setOnClickListener(camera_item_warningListener);
				holder.camera_item_favorite_layout.setOnClickListener(camera_item_favoriteListener);
				holder.camera_item_map_layout.setOnClickListener(camera_item_mapListener);
				
				// The keyed setTag overload needs a resource id as its key, and the child view ids
				// satisfy that.
				convertView.setTag(holder.camera_item_Expand.getId(), camera_item_ExpandListener);
				convertView.setTag(holder.camera_item_top_layout.getId(), camera_item_topListener);
				convertView.setTag(holder.camera_item_video_layout.getId(), camera_item_videoListener);
				convertView.setTag(holder.camera_item_record_layout.getId(), camera_item_recordListener);
				convertView.setTag(holder.camera_item_warning_layout.getId(), camera_item_warningListener);
				convertView.setTag(holder.camera_item_favorite_layout.getId(), camera_item_favoriteListener);
				convertView.setTag(holder.camera_item_map_layout.getId(), camera_item_mapListener);
				
				convertView.setTag(holder);
			} else {
				// The untyped tag holds the holder, while the keyed tags hold the listeners.
				holder = (CameraHolder) convertView.getTag();
				camera_item_ExpandListener = (SingleItemClickListener<Camera>)convertView.getTag(holder.camera_item_Expand.getId());
				camera_item_topListener = (SingleItemClickListener<Camera>)convertView.getTag(holder.camera_item_top_layout.getId());
				camera_item_videoListener = (SingleItemClickListener<Camera>)convertView.getTag(holder.camera_item_video_layout.getId());
				camera_item_recordListener = (SingleItemClickListener<Camera>)convertView.getTag(holder.camera_item_record_layout.getId());
				camera_item_warningListener = (SingleItemClickListener<Camera>)convertView.getTag(holder.camera_item_warning_layout.getId());
				camera_item_favoriteListener = (SingleItemClickListener<Camera>)convertView.getTag(holder.camera_item_favorite_layout.getId());
				camera_item_mapListener = (SingleItemClickListener<Camera>)convertView.getTag(holder.camera_item_map_layout.getId());
			}
			
			StringBuffer streamNameSB = null;
			String streamName = c.getStream_name();
			// For a name "Gate" and stream "Main" the title is "Gate(Main)"; a null or empty
			// stream name leaves just "Gate".
			if (streamName == null || "".equals(streamName)) {
				streamNameSB = new StringBuffer(c.getName());
			} else {
				streamNameSB = new StringBuffer(c.getName()).append("(").append(c.getStream_name()).append(")");
			}
			// Shows the camera's coordinates as "[x,y]".
			holder.cameraTip.setText(new StringBuffer("[").append(c.getX()).append(",").append(c.getY()).append("]"));
			// A state of "0" gives the online logo, a blue name and the online label; any other
			// value, including null, is drawn as offline.
			if ("0".equals(c.getState())) {
				holder.cameraLogo.setImageResource(R.drawable.camera_online);
				holder.cameraName.setText(streamNameSB.toString());
				holder.cameraName.setTextColor(0xFF0060FF);
				holder.cameraState.setText(iAct.getString(R.string.state_online));
			} else {
				holder.cameraLogo.setImageResource(R.drawable.camera_offline);
				holder.cameraName.setText(streamNameSB.toString());
				holder.cameraName.setTextColor(Color.BLACK);
				holder.cameraState.setText(iAct.getString(R.string.state_offline));
			}
			holder.cameraId.setText(iAct.getString(R.string.device_id) + c.getId());
			holder.cameraOffice.setText(iAct.getString(R.string.upper_office) + c.getOfficeName());
			
			// Every detail section is hidden first, because a recycled view may still show the
			// sections of another row, and then only expandItemPos gets them back.
			holder.cameraState.setVisibility(View.GONE);
			holder.cameraId.setVisibility(View.GONE);
			holder.camera_item_bottom_layout.setVisibility(View.GONE);
			holder.camera_item_id_layout.setVisibility(View.GONE);
			holder.camera_item_state_office_layout.setVisibility(View.GONE);
			if(position == expandItemPos) {
				holder.camera_item_bottom_layout.setVisibility(View.VISIBLE);
				holder.camera_item_id_layout.setVisibility(View.VISIBLE);
				holder.camera_item_state_office_layout.setVisibility(View.VISIBLE);
			} 
			
			// These listeners outlive any one row, so position and camera are reset on every bind
			// so a tap acts on the row now shown.
			camera_item_ExpandListener.setPos(position);
			camera_item_recordListener.setPos(position);
			camera_item_videoListener.setPos(position);
			camera_item_warningListener.setPos(position);
			camera_item_topListener.setPos(position);
			camera_item_favoriteListener.setPos(position);
			camera_item_mapListener.setPos(position);
			
			camera_item_ExpandListener.setT(c);
			camera_item_videoListener.setT(c);
			camera_item_recordListener.setT(c);
			camera_item_warningListener.setT(c);
			camera_item_topListener.setT(c);
			camera_item_favoriteListener.setT(c);
			camera_item_mapListener.setT(c);
			
			// Only the video, top and map listeners also receive the whole loaded list.
			camera_item_videoListener.setCamerList(totalList);
			camera_item_topListener.setCamerList(totalList);
			camera_item_mapListener.setCamerList(totalList);
			
			holder.camera_item_bottom_layout.setOnClickListener(null);
			holder.camera_item_state_office_layout.setOnClickListener(null);
			holder.camera_item_id_layout.setOnClickListener(null);
			return convertView;
		}
	}

	// Holds the content only through a weak reference, so queued messages do not keep it alive
	// after it is discarded.
	private static class UIHandler extends Handler {
		WeakReference<CameraContent> wr = null;
		
		UIHandler(CameraContent cc) {
			wr = new WeakReference<CameraContent>(cc);
		}
		
		@Override
		public void handleMessage(Message msg) {
			CameraContent cc = wr.get();
			switch (msg.what) {
			case Consts.WEBSERVICES_UPDATE_CAMERAUI_FIRST: // first page of the camera list loaded
				cc.notifyFirstDrawnListView(cc.getInvokeList(msg));
				break;
			case Consts.WEBSERVICES_UPDATE_CAMERAUI_ON_CLICK: // further page of the camera list loaded
				cc.notifyDrawnListView(cc.getInvokeList(msg));
				break;
			case Consts.WEBSERVICES_CLIENT_ANDROID_INTERACT_ERROR: // network error
				cc.notifyDrawnNetworkErrorListView(msg);
				break;
			case Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_MAIN_UI: // initial load started
				cc.notifyMainUIInvokeStart();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_MAIN_UI: // initial load failed
				cc.notifyMainUIInvokeFailed(cc.getInvokeFailedMsg(msg));
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_MAIN_UI: // initial load finished
				cc.notifyMainUIInvokeFinished();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_START_UPDATE_WIDGET: // incremental load started
				cc.notifyWidgetInvokeStart();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FAILED_UPDATE_WIDGET: // incremental load failed
				cc.notifyWidgetInvokeFailed(cc.getInvokeFailedMsg(msg));
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FINISHED_UPDATE_WIDGET: // incremental load finished
				cc.notifyWidgetInvokeFinished();
				break;
			case Consts.WEBSERVICES_RELOAD_CAMERA: // reload requested
				cc.notifyRefreshListView();
				// After the list is emptied, page 1 is fetched, and loadState has been reset to
				// the initial value.
				new Thread(cc.new GetDevices()).start();
				break;
			case Consts.EXPAND_CAMERA_GONE: // toggle expanded item
				cc.notifyExpandGone(msg.arg1);
				break;
			case Consts.ADD_FAVORITE: // add camera to favorites, then falls through to show the loading dialog
				Camera camera = (Camera)msg.obj;
				cc.cameraID = camera.getId();
				cc.serverType = camera.getServerType();
				// Server type "1" sends the camera's stream type and "2" sends its template id;
				// any other type keeps whatever streamType already holds.
				if ("1".equals(cc.serverType)) {
					cc.streamType = camera.getStreamType();
				} else if ("2".equals(cc.serverType)) {
					cc.streamType = camera.getTemplet_id();
				}
				cc.operationType = "1";
				// Kept so that a successful reply (DISMISS_AND_REFRESH_FAVORITE_DIALOG) can pass the
				// same camera to the favorite handler.
				cc.addCamera=camera;
				new Thread(cc.new AddDevices()).start();
			case Consts.CREATE_ADD_FAVORITE_DIALOG: // favorite request started
				cc.iAct.showDialog(Consts.CREATE_ADD_FAVORITE_DIALOG);
				break;
			case Consts.DISMISS_ADD_FAVORITE_DIALOG: // favorite request failed
				int errorCode = msg.arg1;
				Toast.makeText(cc.iAct, 
						cc.codeParser.parseIntToString(errorCode), 
						Toast.LENGTH_LONG).show();
				// Removes the dialog instead of only dismissing it, so the next request builds it
				// again.
				cc.iAct.removeDialog(Consts.CREATE_ADD_FAVORITE_DIALOG);
				break;
			case Consts.DISMISS_AND_REFRESH_FAVORITE_DIALOG: // favorite request finished
				int errCode = msg.arg1;
				Toast.makeText(cc.iAct, 
						cc.codeParser.parseIntToString(errCode), 
						Toast.LENGTH_LONG).show();
				cc.iAct.removeDialog(Consts.CREATE_ADD_FAVORITE_DIALOG);
				// On success the stored camera is forwarded to the favorite handler through
				// sendMsgToFavorite.
				cc.sendMsgToFavorite(cc.addCamera);
				break;
			default:
				break;
			}
		}
	}

	// When every camera has already been loaded, any tap just shows a toast; with 25 cameras and
	// 25 rows loaded, no further request is made. Otherwise, only a tap on the last row, with no
	// load in flight, fetches the next page.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(this.totalList.size() >= this.totalCameraCount) {
			Toast.makeText(this.iAct, this.iAct.getString(R.string.DATA_HAS_LOAD_COMPLETED), Toast.LENGTH_SHORT).show();
		} else if (position == this.listWidget.getCount() - 1
				&& this.dataLoadFinished) {
			// The guard is cleared before the thread starts, so a second tap before the reply does
			// nothing.
			this.dataLoadFinished = false;
			this.loadState = clickLoadCamera;
			new Thread(new GetDevices()).start();
		}
	}


	@Override
	public void onClick(View v) {
		if (cameraSearchBtn == v) {
			String searchString = this.cameraSearchEdt.getText().toString();
			if (searchString == null || "".equals(searchString)) {
				Toast.makeText(iAct, iAct.getString(R.string.INPUT_YOUR_SERACH_TEXT), Toast.LENGTH_SHORT).show();
				return;
			}
			// Search opens a separate activity by action name and passes the query as an extra;
			// this list itself is not filtered.
			Intent intent = new Intent("com.mibetro.ui.CameraSearchList");
			intent.putExtra("CAMERA_SEARCH_NAME", searchString);
			this.startActivity(intent);
		} else if(this.tabMap == v) {
			Intent intent = new Intent("com.mibetro.baiduMap.BaiduMap");
			Bundle bundle = new Bundle();
			// The map tab hands the whole loaded list to the map activity, wrapped in
			// ObjectParcelable under the "RTSP_MANAGER" key.
			ObjectParcelable op = new ObjectParcelable(this.totalList);
			bundle.putParcelable("RTSP_MANAGER",op);
			intent.putExtras(bundle);
			this.activity.startActivity(intent);
		} else if (this.deviceReloadBtn == v) {
			// Reload is posted to the handler, so it follows the same reset-and-fetch path as the
			// WEBSERVICES_RELOAD_CAMERA case.
			this.handler.sendEmptyMessage(Consts.WEBSERVICES_RELOAD_CAMERA);
		}
	}
	
}
