/*
 * Shows cameras on a Baidu map as clustered markers, and lets the user page in more cameras from a
 * SOAP web service or search them by keyword. Search runs locally once every camera is loaded, and
 * on the server otherwise. The activity starts from a camera list passed in the intent, converts
 * WGS84 positions to Baidu coordinates, and wraps each camera in an online or offline marker
 * handed to a MarkerClusterer. Button handlers set pars.doSearching and either rebuild the marker
 * list at once or start GetCameraList on a new thread. SOAPIO answers through onInvokeStarted,
 * onInvokeFinished and onInvokeFailed, which merge results and post to UIHandler so the progress
 * dialog is shown or closed on the UI thread. Every redraw goes through onMapMoveFinish, which
 * recomputes the visible bound and zoom direction that the clusterer reads back through the
 * getters.
 */
package com.mibetro.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKMapViewListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.mibetro.R;
import com.mibetro.baiduMap.CameraMarker;
import com.mibetro.baiduMap.Cluster;
import com.mibetro.baiduMap.ClusterMarker;
import com.mibetro.baiduMap.MapViewBound;
import com.mibetro.baiduMap.MarkerClusterer;
import com.mibetro.entities.Camera;
import com.mibetro.entities.Parcelable.ObjectParcelable;
import com.mibetro.interfacec.WebservicesInvokeListener;
import com.mibetro.util.Consts;
import com.mibetro.util.codeParser.CodeParser;
import com.mibetro.webservices.SOAPIO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaiduMap extends MapActivity implements MKMapViewListener, WebservicesInvokeListener {

	private BMapManager mBMapMan = null;
	private MapView mMapView = null;
	private MapController mMapController = null;

	private MapViewBound mapViewBound = null;
	private MarkerClusterer markerClusterer = null;
	/**
	 * Plain markers for cameras that came from the intent or from load-more pages, in page order;
	 * their count drives the next page number.
	 */
	private ArrayList<CameraMarker> cameraMarkers = null;
	/**
	 * Scratch list used only while a search result is built; it is cleared again as soon as its
	 * contents are copied into the list given to the clusterer.
	 */
	private ArrayList<CameraMarker> cameraMarkersForSearch = null;
	/**
	 * Plain (not highlighted) markers for cameras that a server search returned but that no
	 * load-more page has delivered yet; they are dropped once a page brings the same id.
	 */
	private ArrayList<CameraMarker> cameraMarkersLoadedBySearch = null;

	/**
	 * Set by onMapMoveFinish from comparing the zoom level with preZoomLevel; at most one of
	 * isZoomIn and isZoomOut is true.
	 */
	private boolean isZoomIn = false; // 放大
	private boolean isZoomOut = false; // 缩小
	private GeoPoint mapCenter = null;
	/**
	 * Zoom level seen by the previous onMapMoveFinish; the first call compares against the value
	 * set at the end of onCreate.
	 */
	private int preZoomLevel = 0;
	private Drawable onlineCameraDrawable = null;
	private Drawable searchedOnlineCameraDrawable = null;
	private Drawable offlineCameraDrawable = null;
	private Drawable searchedOfflineCameraDrawable = null;
	private Drawable clusterDrawable = null;

	private Button cameraSearch = null;
	private Button loadMoreCamera = null;
	private Button clearSearchResult = null;
	private EditText searchKeyword = null;

	private SOAPIO<Object> mSOAPIO = null;
	private WebServiceParameters pars = null;
	private CodeParser codeParser = null;
	/**
	 * Page size for getCameraList, and the divisor used to compute the next page number and the
	 * offset into a returned page.
	 */
	private int loadCameraNum = 0;

	private Handler handler = null;

	ProgressDialog mProgressDialog = null;
	/**
	 * Server-reported camera count, taken from the latest load-more response; load more stops
	 * asking once cameraMarkers reaches it.
	 */
	private int totalCameraNum = 0;

	/**
	 * First match of the latest search; the map centres on it and then it is reset to null so the
	 * next search starts empty.
	 */
	private Camera firstSearchedCamera = null;

	/**
	 * Becomes true only when load more finds every camera already held; from then on search
	 * matches locally instead of calling the server.
	 */
	private boolean hasLoadedAllCameras = false;

	/**
	 * Raised right after the app itself calls mProgressDialog.cancel(), because that cancel also
	 * runs the OnCancelListener and raises hasCanceledGottenDataFromWPU.
	 */
	private boolean isCallingCancelFunction = false;

	private boolean isSearchingCameras = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.baidumap);

		// The map manager is owned by the application object, so this activity only starts and
		// stops it and never creates it.
		mBMapMan = ((App) this.getApplication()).mBMapMan;
		this.initMapActivity(mBMapMan);
		mBMapMan.start();

		mMapView = (MapView) findViewById(R.id.bmapView);
		this.mMapView.regMapViewListener(mBMapMan, this);
		this.mMapController = this.mMapView.getController();
		this.mMapView.setBuiltInZoomControls(true);

		SharedPreferences uiState = this.getSharedPreferences(
				"uiState",
				MODE_PRIVATE);
		// Server address, user name and session id are read with empty-string defaults, so a
		// missing preference still yields a SOAPIO, just with empty values.
		String wpuIP = uiState.getString("WPUIP", "");
		String userName = uiState.getString("userName", "");
		String jsessionID = uiState.getString("JSESSIONID", "");
		this.mSOAPIO = new SOAPIO<Object>(wpuIP, this);
		this.mSOAPIO.setJsessionid(jsessionID);
		this.mSOAPIO.registerListener(this);

		this.codeParser = new CodeParser(this);

		this.loadCameraNum = 50;

		// Built on the UI thread, so messages posted from the request thread are handled on the
		// main looper, where the dialog and toasts may be touched.
		this.handler = new UIHandler(this);

		this.mProgressDialog = new ProgressDialog(this);

		this.pars = new WebServiceParameters();
		this.pars.userName = userName;
		this.pars.isOnlyShowOnlineCamera = false;
		this.pars.clientType = Consts.androidClient;
		this.pars.searchScope = "AllCamera";
		this.pars.pageSize = this.loadCameraNum;
		this.pars.curCameraList = new ArrayList<Object>();
		this.pars.totalCameraNum = 0;
		this.pars.hasCanceledGottenDataFromWPU = false;
		this.pars.doSearching = "0";

		// Each drawable gets bounds equal to its intrinsic size, which the markers need before
		// they can be drawn.
		onlineCameraDrawable = this.getResources().getDrawable(
				R.drawable.camera_online_map);
		onlineCameraDrawable.setBounds(0, 0,
				onlineCameraDrawable.getIntrinsicWidth(),
				onlineCameraDrawable.getIntrinsicHeight());
		searchedOnlineCameraDrawable = this.getResources().getDrawable(
				R.drawable.camera_online_searched);
		searchedOnlineCameraDrawable.setBounds(0, 0,
				searchedOnlineCameraDrawable.getIntrinsicWidth(),
				searchedOnlineCameraDrawable.getIntrinsicHeight());
		offlineCameraDrawable = this.getResources().getDrawable(
				R.drawable.camera_offline_map);
		offlineCameraDrawable.setBounds(0, 0,
				offlineCameraDrawable.getIntrinsicWidth(),
				offlineCameraDrawable.getIntrinsicHeight());
		searchedOfflineCameraDrawable = this.getResources().getDrawable(
				R.drawable.camera_offline_searched);
		searchedOfflineCameraDrawable.setBounds(0, 0,
				searchedOfflineCameraDrawable.getIntrinsicWidth(),
				searchedOfflineCameraDrawable.getIntrinsicHeight());
		clusterDrawable = getResources().getDrawable(R.drawable.cluster);
		clusterDrawable.setBounds(0, 0, clusterDrawable.getIntrinsicWidth(),
				clusterDrawable.getIntrinsicHeight());

		this.initWidgets();

		// Zoom 11 is set here while preZoomLevel ends at 3, so the first onMapMoveFinish at level
		// 11 counts as a zoom in and doubles the spans.
		this.mMapController.setZoom(11);

		List<Object> cameralist = new ArrayList<Object>();
		Bundle extra = getIntent().getExtras();
		ObjectParcelable op = (ObjectParcelable) extra
				.getParcelable("RTSP_MANAGER");
		// The intent's camera list is used directly; its Camera objects are changed in place by
		// the coordinate conversion below.
		cameralist = (List) op.getObject();
		int pos = extra.getInt("pos");
		// The camera tab's map button sends no pos; with no camera loaded there is none to centre on.
		Camera selectedCamera = pos < cameralist.size() ? (Camera) cameralist.get(pos) : null;
		ArrayList<CameraMarker> mks = new ArrayList<CameraMarker>();
		for (int i = 0; i < cameralist.size(); i++) {
			Camera tmpCamera = (Camera) cameralist.get(i);
			String locationType = tmpCamera.getLocationType();
			// Location type "0" marks WGS84 positions. Y is latitude and X is longitude in decimal
			// degrees, turned into integer microdegrees, e.g. "39.9" becomes 39900000, converted,
			// then written back as degrees.
			if ("0".equals(locationType)) {
				GeoPoint gpsGeoPoint = new GeoPoint(
						(int) (Double.parseDouble(tmpCamera.getY()) * 1E6),
						(int) (Double.parseDouble(tmpCamera.getX()) * 1E6));
				GeoPoint bdGeoPoint = this.convertToBaidu09Coord(gpsGeoPoint,
						0);
				tmpCamera.setY(Double.toString(bdGeoPoint.getLatitudeE6() / 1E6));
				tmpCamera.setX(Double.toString(bdGeoPoint.getLongitudeE6() / 1E6));
			}
			String state = tmpCamera.getState();
			CameraMarker tmpCM = null;
			// State "0" picks the online icon; any other state, null included, gets the offline
			// icon.
			if ("0".equals(state)) {
				tmpCM = new CameraMarker(this, onlineCameraDrawable,
						tmpCamera, false);
			} else {
				tmpCM = new CameraMarker(this, offlineCameraDrawable,
						tmpCamera, false);
			}
			mks.add(tmpCM);
		}
		this.cameraMarkersLoadedBySearch = new ArrayList<CameraMarker>();
		this.cameraMarkersForSearch = new ArrayList<CameraMarker>();
		this.cameraMarkers = new ArrayList<CameraMarker>();
		this.cameraMarkers.addAll(mks);
		// The clusterer receives the live cameraMarkers list; later load-more and search results
		// replace it through setCameraMarkers.
		this.markerClusterer = new MarkerClusterer(this, this.cameraMarkers);
		// Placeholder bound and centre; onMapMoveFinish fills both in place, so the objects handed
		// out by the getters stay the same.
		this.mapViewBound = new MapViewBound(0, 0, 0, 0);
		this.isZoomIn = false;
		this.isZoomOut = false;
		this.mapCenter = new GeoPoint(0, 0);
		if (selectedCamera != null) {
		GeoPoint tmpPoint = new GeoPoint(
				(int) (Double.parseDouble(selectedCamera.getY()) * 1E6),
				(int) (Double.parseDouble(selectedCamera.getX()) * 1E6));
		this.mMapController.setCenter(tmpPoint);
		this.mMapController.animateTo(tmpPoint);
		}
		this.preZoomLevel = 3;
	}// end onCreate

	private void initWidgets() {
		
		this.searchKeyword = (EditText) findViewById(R.id.baidumap_search_keyword);
		
		this.cameraSearch = (Button) findViewById(R.id.baidumap_search);
		this.cameraSearch.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				// 清空上一次点击标注打开的弹出窗口, 以免重叠
				BaiduMap.this.clearPopupDialog();

				BaiduMap.this.isSearchingCameras = true;
				
				// Once every camera is loaded, matching happens here on the UI thread, and no
				// request or progress dialog is involved.
				if(BaiduMap.this.hasLoadedAllCameras) {
					BaiduMap.this.pars.doSearching = "1";
					String keyword = BaiduMap.this.searchKeyword.getText()
							.toString().trim();
					if (!"".equals(keyword)) {
						ArrayList<CameraMarker> cameraMarkersForShow = new ArrayList<CameraMarker>();
						BaiduMap.this.cameraMarkersForSearch.clear();
						BaiduMap.this.cameraMarkersForSearch.addAll(BaiduMap.this.cameraMarkers);
						BaiduMap.this.cameraMarkersForSearch.addAll(BaiduMap.this.cameraMarkersLoadedBySearch);
						// Countdown that lets only the first match be stored in
						// firstSearchedCamera; later matches are highlighted but leave it alone.
						int aTime = 1;
						for (int j = 0; j < BaiduMap.this.cameraMarkersForSearch.size(); j++)
						{
							Camera tmpCam1 = BaiduMap.this.cameraMarkersForSearch.get(j).getCamera();
							tmpCam1.getName();
							String state = tmpCam1.getState();
							// The four fields are joined before a case-insensitive substring test,
							// so a keyword can also match across the boundary of two fields, e.g.
							// the end of the name and the start of the stream name.
							if (-1 != (tmpCam1.getName() + tmpCam1.getStream_name() + tmpCam1.getId() + tmpCam1.getOfficeName())
									.toLowerCase().indexOf(keyword.toLowerCase()))
							{
								if (aTime != 0) {
									BaiduMap.this.firstSearchedCamera = tmpCam1;
									aTime--;
								}
								CameraMarker tmpCM = null;
								if ("0".equals(state)) {
									tmpCM = new CameraMarker(BaiduMap.this,
											BaiduMap.this.searchedOnlineCameraDrawable,
											tmpCam1, true);
								} else {
									tmpCM = new CameraMarker(BaiduMap.this,
											BaiduMap.this.searchedOfflineCameraDrawable,
											tmpCam1, true);
								}
								// The match is swapped in place for a highlighted marker on the
								// same Camera, so the shown list keeps its order and size.
								BaiduMap.this.cameraMarkersForSearch.set(j, tmpCM);
							}
						}// end for loop
						
						cameraMarkersForShow.addAll(BaiduMap.this.cameraMarkersForSearch);
						BaiduMap.this.cameraMarkersForSearch.clear();
						// The clusterer gets a copy, because cameraMarkersForSearch is cleared on
						// the line before and reused on the next search.
						BaiduMap.this.markerClusterer.setCameraMarkers(cameraMarkersForShow);
						
						if(BaiduMap.this.firstSearchedCamera == null) {
							BaiduMap.this.showMsgTip(BaiduMap.this.getString(R.string.NO_SEARCHED_CAMERA));
						} else {
							GeoPoint point = new GeoPoint(
									(int)(Double.parseDouble(BaiduMap.this.firstSearchedCamera.getY()) * 1E6), 
									(int)(Double.parseDouble(BaiduMap.this.firstSearchedCamera.getX()) * 1E6));
							BaiduMap.this.mMapController.setCenter(point);
							BaiduMap.this.mMapController.setZoom(11);
							BaiduMap.this.mMapController.animateTo(point);
							BaiduMap.this.firstSearchedCamera = null;
						}// end if-else
						// doSearching is "1" here, so the redraw clears the clusterer's marker
						// state rather than calling handleMarkers.
						BaiduMap.this.onMapMoveFinish();
					} else {
						BaiduMap.this.showMsgTip(BaiduMap.this.getString(R.string.INPUT_YOUR_SERACH_TEXT));
					}// end if-else
				} else { // if "hasLoadedAllCameras" is false, do sever-side-matching
					String keyword = BaiduMap.this.searchKeyword.getText()
							.toString().trim();
					// A server search always asks for page 1 with the page size in pars; results
					// come back later through onInvokeFinished.
					BaiduMap.this.pars.pageNum = 1;
					if ("".equals(keyword)) {
						BaiduMap.this.showMsgTip(BaiduMap.this.getString(R.string.INPUT_YOUR_SERACH_TEXT));
					} else {
						BaiduMap.this.pars.searchKeyword = keyword;
						BaiduMap.this.pars.doSearching = "1";
						new Thread(new GetCameraList()).start();
					}//end if-else in wishes of "keyword"
				}//end if-else
			}//end onClick
		});
		
		this.loadMoreCamera = (Button) findViewById(R.id.load_more_camera);
		this.loadMoreCamera.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// 清空上一次点击标注打开的弹出窗口, 以免重叠
				BaiduMap.this.clearPopupDialog();

				// Set to "0" even when no request follows, so a later redraw goes through
				// handleMarkers again.
				BaiduMap.this.pars.doSearching = "0";
				if (BaiduMap.this.totalCameraNum == BaiduMap.this.cameraMarkers
						.size()) {
					BaiduMap.this.hasLoadedAllCameras = true;
					BaiduMap.this.showMsgTip(BaiduMap.this.getString(R.string.DATA_LOAD_COMPLETED));
				} else {
					int cameraNum = BaiduMap.this.cameraMarkers.size();
					// Next page from the count already held, e.g. 73 markers with a page size of
					// 50 gives page 2; onInvokeFinished then skips the first 73 % 50 = 23 entries
					// of that page.
					BaiduMap.this.pars.pageNum = cameraNum / BaiduMap.this.loadCameraNum + 1;
					// Load more pages through the whole list, never through a search keyword.
					BaiduMap.this.pars.searchKeyword = "";
					new Thread(new GetCameraList()).start();
				}//end if-else
			}//end onClick
		});

		this.clearSearchResult = (Button) findViewById(R.id.clear_search_result);
		this.clearSearchResult.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 清空上一次点击标注打开的弹出窗口, 以免重叠
				BaiduMap.this.clearPopupDialog();

				// Read back through getIsSearchingCameras by code outside this class.
				BaiduMap.this.isSearchingCameras = false;
				
				BaiduMap.this.pars.doSearching = "2";
				BaiduMap.this.searchKeyword.setText("");
				BaiduMap.this.cameraMarkersForSearch.clear();
				ArrayList<CameraMarker> tmpList = new ArrayList<CameraMarker>();
				// The plain markers are shown without any highlight; cameras found only by search
				// stay on the map in their plain form.
				tmpList.addAll(BaiduMap.this.cameraMarkers);
				tmpList.addAll(BaiduMap.this.cameraMarkersLoadedBySearch);
				BaiduMap.this.markerClusterer.setCameraMarkers(tmpList);

				BaiduMap.this.onMapMoveFinish();
			}//end onClick
		});
	}//end initWidgets
	
	private void showLoadingDialog() {
		BaiduMap.this.mProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		BaiduMap.this.mProgressDialog.setTitle("");
		String tip = "";
		// The message says searching only for doSearching "1"; every other value shows the loading
		// text.
		if ("1".equals(BaiduMap.this.pars.doSearching)) {
			tip = BaiduMap.this.getString(R.string.IS_SEARCHING_PLEASE_WAIT);
		} else {
			tip = BaiduMap.this.getString(R.string.IS_LOADING_PLEASE_WAIT);
		}
		BaiduMap.this.mProgressDialog.setMessage(tip);
		BaiduMap.this.mProgressDialog.setCanceledOnTouchOutside(false);
		BaiduMap.this.mProgressDialog.setIndeterminate(false);
		// A user cancel (back key) only raises the flag; the running request is not stopped, and
		// its result is dropped when it arrives.
		BaiduMap.this.mProgressDialog.setCancelable(true);
		BaiduMap.this.mProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						BaiduMap.this.pars.hasCanceledGottenDataFromWPU = true;
					}
				});
		// The app's own close of the last dialog is no cancel of this request.
		if (BaiduMap.this.isCallingCancelFunction) {
			BaiduMap.this.pars.hasCanceledGottenDataFromWPU = false;
			BaiduMap.this.isCallingCancelFunction = false;
		}
		// Runs on the UI thread via UIHandler after onInvokeStarted posts
		// WEBSERVICES_ON_INVOKE_START_LOADING.
		BaiduMap.this.mProgressDialog.show();
	}
	
	private void cancelLoadingDialog() {
		// 单击搜索按钮后, 加载完数据后, 显示第一个被搜索到的摄像机标注
		if ("1".equals(BaiduMap.this.pars.doSearching)) {
			if (BaiduMap.this.firstSearchedCamera == null) {
				BaiduMap.this.showMsgTip(BaiduMap.this.getString(R.string.NO_SEARCHED_CAMERA));
			} else {
				GeoPoint point = new GeoPoint((int) (Double
						.parseDouble(BaiduMap.this.firstSearchedCamera.getY()) * 1E6),
						(int) (Double
								.parseDouble(BaiduMap.this.firstSearchedCamera.getX()) * 1E6));
				BaiduMap.this.mMapController.setCenter(point);
				BaiduMap.this.mMapController.setZoom(11);
				BaiduMap.this.mMapController.animateTo(point);
				BaiduMap.this.firstSearchedCamera = null;
			}// end if-else
		}//end if

		// Redraws with the marker list that onInvokeFinished just gave the clusterer, before the
		// dialog closes.
		BaiduMap.this.onMapMoveFinish();

		// 载入数据结束后, 关闭进度对话框
		BaiduMap.this.mProgressDialog.cancel();
		// Must follow cancel(), whose OnCancelListener has just raised
		// hasCanceledGottenDataFromWPU; the next showLoadingDialog or callback lowers both again.
		BaiduMap.this.isCallingCancelFunction = true;
	}//end cancelLoadingDialog()
	
	private void showMsgTip(String msg) {
		Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Turns the numeric error code into text with CodeParser and posts it to the handler, since
	 * callers may be on the request thread where a toast cannot be shown directly.
	 */
	private void sendInvokeFailedMsg(int msgType, int errorCode) {
		String errNo = this.codeParser.parseIntToString(errorCode);
		this.handler.sendMessage(this.handler.obtainMessage(msgType, errNo));
	}

	private GeoPoint convertToBaidu09Coord(GeoPoint geoPt, int coordType) {
		// 将地理坐标转换为百度09坐标, 支持两种内部的地理坐标, 一种是WGS84坐标, 一种是mars坐标
		GeoPoint retGeoPt = null;
		switch (coordType) {
		case 0:
			Bundle bdBd = CoordinateConvert.fromWgs84ToBaidu(geoPt);
			retGeoPt = CoordinateConvert.bundleDecode(bdBd);
			break;
		case 1:
			Bundle bd = CoordinateConvert.fromGcjToBaidu(geoPt);
			retGeoPt = CoordinateConvert.bundleDecode(bd);
			break;
		default:
			// Any other type returns the same GeoPoint object unchanged.
			retGeoPt = geoPt;
		}// end switch
		return retGeoPt;
	}//end convertToBaidu09Coord()

	private class GetCameraList implements Runnable {
		/**
		 * Reads pars when the thread runs, so it uses the page, keyword and flags that the click
		 * handler set just before start. The result arrives through this activity's listener
		 * methods.
		 */
		public void run() {
			BaiduMap.this.mSOAPIO.getCameraList(
					BaiduMap.this.pars.userName, BaiduMap.this.pars.pageNum,
					BaiduMap.this.pars.pageSize,
					BaiduMap.this.pars.searchKeyword,
					BaiduMap.this.pars.searchScope, BaiduMap.this.pars.clientType,
					BaiduMap.this.pars.isOnlyShowOnlineCamera);
		}//end run
	}//end GetCameraList

	@Override
	public void onPause() {
		if (mBMapMan != null) {
			mBMapMan.stop();
		}// end if
		super.onPause();
	}// end onPause()

	@Override
	public void onResume() {
		super.onResume();
		// No null check here: onCreate always assigns mBMapMan before the first resume.
		mBMapMan.start();
	}// end onResume()

	@Override
	public void onDestroy() {
		if (mBMapMan != null) {
			mBMapMan.stop();
		} // end if
		super.onDestroy();
	}// end onDestroy()

	@Override
	public void onMapMoveFinish() {
		this.clearPopupDialog();

		// mapCenter is updated field by field, so a caller holding the object from getMapCenter
		// sees the new centre.
		GeoPoint curCenter = this.mMapView.getMapCenter();
		this.mapCenter.setLatitudeE6(curCenter.getLatitudeE6());
		this.mapCenter.setLongitudeE6(curCenter.getLongitudeE6());

		int curLevel = this.mMapView.getZoomLevel();
		if (this.preZoomLevel < curLevel) {
			this.isZoomIn = true;
			this.isZoomOut = false;
		} else if (this.preZoomLevel > curLevel) {
			this.isZoomIn = false;
			this.isZoomOut = true;
		} else {
			this.isZoomIn = false;
			this.isZoomOut = false;
		}
		this.preZoomLevel = curLevel;

		int curLatSpan = 0;
		int curLonSpan = 0;
		// Spans are doubled after a zoom in and halved after a zoom out before the bound is built;
		// with no change in level the reported span is used as is.
		if (isZoomIn) { // 放大
			curLatSpan = 2 * this.mMapView.getLatitudeSpan(); // 毫度1E-6
			curLonSpan = 2 * this.mMapView.getLongitudeSpan(); // 毫度1E-6
		} else if (isZoomOut) { // 缩小
			curLatSpan = this.mMapView.getLatitudeSpan() / 2; // 毫度1E-6
			curLonSpan = this.mMapView.getLongitudeSpan() / 2; // 毫度1E-6
		} else {
			curLatSpan = this.mMapView.getLatitudeSpan(); // 毫度1E-6
			curLonSpan = this.mMapView.getLongitudeSpan(); // 毫度1E-6
		}// end if-else

		// Edges sit half a span on each side of the centre, in microdegrees with integer halving,
		// e.g. centre longitude 116400000 and span 200000 give west 116300000 and east 116500000,
		// which setBound gets as 116.3 and 116.5.
		int westEdgeLon = curCenter.getLongitudeE6() - curLonSpan / 2; // 毫度1E-6
		int eastEdgeLon = curCenter.getLongitudeE6() + curLonSpan / 2; // 毫度1E-6
		int northEdgeLat = curCenter.getLatitudeE6() + curLatSpan / 2; // 毫度1E-6
		int southEdgeLat = curCenter.getLatitudeE6() - curLatSpan / 2; // 毫度1E-6

		// 设置当前局部地图MapView的视野范围
		this.mapViewBound.setBound(westEdgeLon / 1E6, southEdgeLat / 1E6,
				eastEdgeLon / 1E6, northEdgeLat / 1E6);

		Log.e("hehe", "curLevel:" + curLevel + "  curCenter:("
				+ curCenter.getLatitudeE6() + "," + curCenter.getLongitudeE6()
				+ ")" + "  curLatSpan:" + curLatSpan + "  curLonSpan:"
				+ curLonSpan + "  westEdgeLon:" + westEdgeLon
				+ "  eastEdgeLon:" + eastEdgeLon + "  northEdgeLat:"
				+ northEdgeLat + "  southEdgeLat:" + southEdgeLat);

		long startTime = System.currentTimeMillis();
		// Old overlays are removed first. For doSearching "1", "2" or "3", where the marker list
		// was just replaced, the clusterer is cleared; otherwise handleMarkers works from the
		// current bound.
		this.markerClusterer.clearPreviousOverlays();
		if ( "1".equals(this.pars.doSearching) || "2".equals(this.pars.doSearching)
				|| "3".equals(this.pars.doSearching) ) {
			this.markerClusterer.clear();
		} else {
			this.markerClusterer.handleMarkers();
		}// end if-else
		long endTime = System.currentTimeMillis();
		Log.e("清除标注所用时间： ", (endTime - startTime) + "ms" + "   "
				+ (endTime - startTime) / 1000 + "s");

		startTime = System.currentTimeMillis();
		// Clusters are built only after the bound and zoom flags above are set, since the
		// clusterer reads them back through the getters.
		this.markerClusterer.createClusters();
		endTime = System.currentTimeMillis();
		Log.e("createClusters标注所用时间： ", (endTime - startTime) + "ms" + "   "
				+ (endTime - startTime) / 1000 + "s");

		startTime = System.currentTimeMillis();
		this.markerClusterer.showMarkers();
		endTime = System.currentTimeMillis();
		Log.e("显示标注所用时间： ", (endTime - startTime) + "ms" + "   "
				+ (endTime - startTime) / 1000 + "s");

	}// end onMapMoveFinish

	/**
	 * Hides, without removing, the substream popup of every marker and the camera-list popup of
	 * every cluster the clusterer currently holds.
	 */
	private void clearPopupDialog() {
		ArrayList<CameraMarker> allCameraMarkerList = this.markerClusterer
				.getCameraMarkers();
		for (int i = 0; i < allCameraMarkerList.size(); i++) {
			CameraMarker tmpCameraMarker = allCameraMarkerList.get(i);
			View tmpView = tmpCameraMarker.getSubstreamDialog();
			if (tmpView != null) {
				tmpView.setVisibility(View.GONE);
			}
		}// end for loop

		ArrayList<Cluster> clusters = this.markerClusterer.getClusters();
		for (int j = 0; j < clusters.size(); j++) {
			Cluster tmpCluster = clusters.get(j);
			ClusterMarker tmpClusterMarker = tmpCluster.getClusterMarker();
			View tmpView = tmpClusterMarker.getCameraListDialog();
			if (tmpView != null) {
				tmpView.setVisibility(View.GONE);
			}
		}// end for loop
	}// end clearPopupDialog()

	/**
	 * Required by MapActivity; this map draws no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void onInvokeStarted(String observable) {
		// Only posts a message, because this callback may come from the request thread and the
		// dialog must be shown on the UI thread.
		this.handler.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_START_LOADING);
	}

	/**
	 * Results are dropped if the user cancelled the progress dialog. cancelLoadingDialog,
	 * onInvokeFailed and an error code here close the dialog with cancel(), which also runs its
	 * OnCancelListener and raises hasCanceledGottenDataFromWPU. They then set
	 * isCallingCancelFunction, so the next showLoadingDialog, or the next callback if it comes
	 * first, lowers both flags and does not take that close for a user cancel.
	 */
	public void onInvokeFinished(String observable, int code,
			int[] deviceCount, List<Object>... lists) {
		// 如果点击了进度框的取消按钮之后刚好执行到了这里, 则此时不执行任何动作, 也不更新mapviewbound
		if (this.isCallingCancelFunction) {
			this.pars.hasCanceledGottenDataFromWPU = false;
			this.isCallingCancelFunction = false;
		}// end if
		// A result that arrives after a user cancel is dropped, and the flag is lowered so the
		// next request is handled normally.
		if (this.pars.hasCanceledGottenDataFromWPU) {
			this.pars.hasCanceledGottenDataFromWPU = false;
		} else {
			if (code != 0) {
				// Runs on the request thread: the toast goes through the handler, and the dialog
				// is closed as onInvokeFailed closes it.
				this.sendInvokeFailedMsg(Consts.WEBSERVICES_ON_INVOKE_FAILED, code);
				this.mProgressDialog.cancel();
				this.isCallingCancelFunction = true;
			} else {
				this.pars.curCameraList = lists[0];
				// lists[0] holds the returned cameras and deviceCount[0] the server's total for
				// the request.
				this.pars.totalCameraNum = deviceCount[0];
				ArrayList<CameraMarker> cameraMarkersForShow = new ArrayList<CameraMarker>();
				if ("1".equals(this.pars.doSearching)) {
					// With a non-zero total, the first returned camera becomes the centring
					// target; cancelLoadingDialog uses it and resets it.
					if (this.pars.totalCameraNum != 0) {
						this.firstSearchedCamera = (Camera) this.pars.curCameraList
								.get(0);
					}
					this.cameraMarkersForSearch.clear();
					// The search works on every marker now held, plain pages plus earlier
					// search-only cameras, so a hit already on the map is highlighted in place.
					this.cameraMarkersForSearch.addAll(this.cameraMarkers);
					this.cameraMarkersForSearch
							.addAll(this.cameraMarkersLoadedBySearch);
					for (int k = 0; k < this.pars.curCameraList.size(); k++) {
						Camera tmpCam2 = (Camera) this.pars.curCameraList.get(k);
						String locationType = tmpCam2.getLocationType();
						GeoPoint gpsGeoPoint = null;
						if ("0".equals(locationType)) {
							gpsGeoPoint = new GeoPoint(
									(int) (Double
											.parseDouble(tmpCam2.getY()) * 1E6),
									(int) (Double
											.parseDouble(tmpCam2.getX()) * 1E6));
							// Converted here because search results come from the server in raw
							// coordinates, just like the intent list in onCreate.
							GeoPoint bdGeoPoint = this.convertToBaidu09Coord(
									gpsGeoPoint, 0);
							tmpCam2.setY(Double
									.toString(bdGeoPoint.getLatitudeE6() / 1E6));
							tmpCam2.setX(Double
									.toString(bdGeoPoint.getLongitudeE6() / 1E6));
						}// end if
						String id2 = tmpCam2.getId();
						String state = tmpCam2.getState();
						for (int j = 0; j < this.cameraMarkersForSearch.size(); j++) {
							Camera tmpCam1 = this.cameraMarkersForSearch
									.get(j).getCamera();
							String id1 = tmpCam1.getId();
							// Ids decide identity. A hit replaces the held marker with a
							// highlighted one built on the freshly returned Camera object.
							if (id1.equals(id2)) {
								CameraMarker tmpCM = null;
								if ("0".equals(state)) {
									tmpCM = new CameraMarker(this,
											this.searchedOnlineCameraDrawable,
											tmpCam2, true);
								} else {
									tmpCM = new CameraMarker(this,
											this.searchedOfflineCameraDrawable,
											tmpCam2, true);
								}
								this.cameraMarkersForSearch.set(j, tmpCM);
								break;
							} else {
								// No match yet; keep scanning. Only the last index, which is
								// reached only when no earlier marker matched, creates new
								// markers.
								if (j != this.cameraMarkersForSearch.size() - 1) {
									continue;
								} else {
									CameraMarker tmpCM1 = null;
									if ("0".equals(state)) {
										tmpCM1 = new CameraMarker(this,
												this.onlineCameraDrawable,
												tmpCam2, false);
									} else {
										tmpCM1 = new CameraMarker(this,
												this.offlineCameraDrawable,
												tmpCam2, false);
									}// end if-else
									CameraMarker tmpCM2 = null;
									if ("0".equals(state)) {
										tmpCM2 = new CameraMarker(this,
												this.searchedOnlineCameraDrawable,
												tmpCam2, true);
									} else {
										tmpCM2 = new CameraMarker(this,
												this.searchedOfflineCameraDrawable,
												tmpCam2, true);
									}
									// The plain marker is kept for later views, and the
									// highlighted one joins the current result; it is appended, so
									// a later camera in the same response with the same id would
									// match it.
									this.cameraMarkersLoadedBySearch
											.add(tmpCM1);
									this.cameraMarkersForSearch.add(tmpCM2);
									break;
								}//end if-else
							}// end if-else
						}// end inner-for-loop
					}// end outer-for-loop
					cameraMarkersForShow.addAll(this.cameraMarkersForSearch);
					this.cameraMarkersForSearch.clear();
				} else if ( "0".equals(this.pars.doSearching) || "".equals(this.pars.searchKeyword) ) {
					// 如果是因为点击LoadMoreCamera按钮后加载数据后调用的此函数,
					// 则在此处理响应的数据
					// 同时更新相关数据
					ArrayList<CameraMarker> tmpList = new ArrayList<CameraMarker>();
					this.totalCameraNum = deviceCount[0];
					int i = 0;
					// Resumes inside a page that was only partly held, e.g. 120 markers and page
					// size 50 give i = 20, so entries 0 to 19 of page 3 are not added twice; with
					// an exact multiple every entry is new.
					if (this.cameraMarkers.size() % this.loadCameraNum != 0) {
						i = this.cameraMarkers.size() % this.loadCameraNum;
					}//end if
					for (; i < this.pars.curCameraList.size(); i++) {
						Camera tmpCamera = (Camera) this.pars.curCameraList.get(i);
						String locationType = tmpCamera.getLocationType();
						GeoPoint gpsGeoPoint = null;
						if ("0".equals(locationType)) {
							gpsGeoPoint = new GeoPoint(
									(int) (Double.parseDouble(tmpCamera.getY()) * 1E6),
									(int) (Double.parseDouble(tmpCamera.getX()) * 1E6));
							GeoPoint bdGeoPoint = this.convertToBaidu09Coord(
									gpsGeoPoint, 0);
							tmpCamera.setY(Double.toString(bdGeoPoint
									.getLatitudeE6() / 1E6));
							tmpCamera.setX(Double.toString(bdGeoPoint
									.getLongitudeE6() / 1E6));
						}// end if
						String state = tmpCamera.getState();
						CameraMarker tmpCM = null;
						if ("0".equals(state)) {
							tmpCM = new CameraMarker(this,
									this.onlineCameraDrawable, tmpCamera, false);
						} else {
							tmpCM = new CameraMarker(this,
									this.offlineCameraDrawable, tmpCamera, false);
						}// end if-else
						tmpList.add(tmpCM);
					}// end for loop
					// Drops search-only markers whose camera this page now delivers, so the same
					// id is not shown twice; j is stepped back after each remove so the next
					// element is not skipped.
					for (int j = 0; j < this.cameraMarkersLoadedBySearch.size(); j++) {
						String id1 = this.cameraMarkersLoadedBySearch.get(j)
								.getCamera().getId();
						for (int k = 0; k < tmpList.size(); k++) {
							String id2 = tmpList.get(k).getCamera().getId();
							if (id1.equals(id2)) {
								this.cameraMarkersLoadedBySearch.remove(j);
								j--;
								break;
							}// end if
						}//end for-loop
					}//end outer-for-loop

					// Appending keeps cameraMarkers in page order, which the page and offset
					// arithmetic above relies on.
					this.cameraMarkers.addAll(tmpList);
					cameraMarkersForShow.addAll(this.cameraMarkers);
					cameraMarkersForShow.addAll(this.cameraMarkersLoadedBySearch);
					
					// 如果在执行单击"LoadMoreCamera"按钮后, 进度对话框还未消失
					// 而此时用户单击了"清除搜索"按钮, 则还需要根据"searchKeyword"的值
					// 设置新取的Camera列表中符合要求的Camera的样式
					String keyword = this.searchKeyword.getText().toString().trim();
					if (!"".equals(keyword)) {
						for (int m = 0; m < cameraMarkersForShow.size(); m++) {
							Camera tmp = cameraMarkersForShow.get(m).getCamera();
							String state = tmp.getState();
							if ( -1 != (tmp.getName() + tmp.getStream_name()
									+ tmp.getId() + tmp.getOfficeName()).toLowerCase().indexOf(keyword.toLowerCase())) {
								CameraMarker tmpCM = null;
								if ("0".equals(state)) {
									tmpCM = new CameraMarker(
											this,
											this.searchedOnlineCameraDrawable,
											tmp, true);
								} else {
									tmpCM = new CameraMarker(
											this,
											this.searchedOfflineCameraDrawable,
											tmp, true);
								}
								cameraMarkersForShow.set(m, tmpCM);
							}
						}// end for-loop
					}// end if
					// Switches to "3" so the redraw in cancelLoadingDialog clears the clusterer's
					// state for the newly set list instead of calling handleMarkers.
					this.pars.doSearching = "3";
				} else {
					// a search result after clear search: the map keeps what clear search shows
					cameraMarkersForShow.addAll(this.cameraMarkers);
					cameraMarkersForShow.addAll(this.cameraMarkersLoadedBySearch);
				}// end if-else
				// Every branch that applies a result ends by handing the clusterer a fresh list
				// and posting the finish message; UIHandler then runs cancelLoadingDialog, which
				// redraws and closes the dialog.
				this.markerClusterer.setCameraMarkers(cameraMarkersForShow);
				this.handler
						.sendEmptyMessage(Consts.WEBSERVICES_ON_INVOKE_FINISH_LOADING);
			}// end if-else
		}// end if-else
	}//end onInvokeFinished

	public void onInvokeFailed(String observable, int errorCode) {
		// 如果点击了进度框的取消按钮之后刚好执行到了这里, 则此时不执行任何动作, 也不更新mapviewbound
		if (this.isCallingCancelFunction) {
			this.pars.hasCanceledGottenDataFromWPU = false;
			this.isCallingCancelFunction = false;
		}// end if
		// Same cancel handling as onInvokeFinished: a failure after a user cancel is ignored, and
		// otherwise the error text is toasted and the dialog closed.
		if (this.pars.hasCanceledGottenDataFromWPU) {
			this.pars.hasCanceledGottenDataFromWPU = false;
		} else {
			this.sendInvokeFailedMsg(Consts.WEBSERVICES_ON_INVOKE_FAILED, errorCode);
			this.mProgressDialog.cancel();
			// Marks the cancel() above as the app's own close, for the same reason as in
			// cancelLoadingDialog.
			this.isCallingCancelFunction = true;
		}// end if-else
	}//end onInvokeFailed

	/**
	 * Returns the one bound instance that onMapMoveFinish refreshes with setBound, so it reflects
	 * the last redraw.
	 */
	public MapViewBound getMapViewBound() {
		return this.mapViewBound;
	}//end getMapViewBound()

	public boolean getIsZoomIn() {
		return this.isZoomIn;
	}

	public boolean getIsZoomOut() {
		return this.isZoomOut;
	}

	/**
	 * The same GeoPoint each time, refreshed in place by onMapMoveFinish.
	 */
	public GeoPoint getMapCenter() {
		return this.mapCenter;
	}

	public MapView getMapView() {
		return this.mMapView;
	}

	public Drawable getClusterDrawable() {
		return clusterDrawable;
	}//end getClusterDrawable()

	public boolean getIsSearchingCameras() {
		return this.isSearchingCameras;
	}

	/**
	 * Request settings and state shared by the click handlers, the request thread and the result
	 * callbacks.
	 */
	private class WebServiceParameters {
		private String userName = "";
		private int pageNum = 0;
		private int pageSize = 0;
		private String searchKeyword = "";
		private String searchScope = "";
		private String clientType = "";
		private boolean isOnlyShowOnlineCamera = false;
		private List<Object> curCameraList = null;
		private int totalCameraNum = 0;
		/**
		 * Raised by the progress dialog's cancel listener; a result or failure that arrives while
		 * it is up is discarded.
		 */
		private boolean hasCanceledGottenDataFromWPU = false;
		/**
		 * "0" load more, "1" search, "2" search cleared, "3" load-more result applied. It picks
		 * the dialog text, the branch in onInvokeFinished and whether onMapMoveFinish clears or
		 * handles markers.
		 */
		private String doSearching = "0";
	}//end WebServiceParameters

	/**
	 * Static with a weak reference, so queued messages do not keep the activity alive.
	 * WEBSERVICES_ON_INVOKE_START_LOADING from onInvokeStarted shows the dialog,
	 * WEBSERVICES_ON_INVOKE_FINISH_LOADING after applied results closes it, and
	 * WEBSERVICES_ON_INVOKE_FAILED carries error text for a toast.
	 */
	public static class UIHandler extends Handler {
		WeakReference<BaiduMap> ref = null;

		UIHandler(BaiduMap baiduMap) {
			this.ref = new WeakReference<BaiduMap>(baiduMap);
		}
		
		public void handleMessage(Message msg) {
			BaiduMap baiduMap = this.ref.get();
			// the activity may already have been collected
			if (baiduMap == null) {
				return;
			}
			// Any other message code is ignored.
			switch (msg.what) {
			case Consts.WEBSERVICES_ON_INVOKE_START_LOADING:
				baiduMap.showLoadingDialog();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FINISH_LOADING:
				// 单击搜索按钮后, 加载完数据后, 显示第一个被搜索到的摄像机标注
				// 将界面地图中心设置为第一个搜索到的摄像机的位置, 放大地图
				baiduMap.cancelLoadingDialog();
				break;
			case Consts.WEBSERVICES_ON_INVOKE_FAILED:
				baiduMap.showMsgTip((String) msg.obj);
				break;
			default:
				break;
			}//end switch
		}//end handleMessage()
	}//end UIHandler
}
