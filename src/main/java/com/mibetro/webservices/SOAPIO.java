/*
 * Wraps a SOAP web service for camera, alarm, recording, device and organization lists behind
 * blocking calls that report results through the observer methods inherited from SOAPObservable.
 * Each call builds a SoapObject named after one server method, puts it in a SOAP 1.1 envelope and
 * sends it with an HttpTransportSE whose timeout depends on the call. Each call signals
 * notifyInvokeStarted first, then notifyInvokeFinished or, from a catch block, notifyInvokeFailed,
 * all under one observable key string. jsessionid stays empty until login copies the session
 * cookie or setJsessionid sets it, and logout and every list call send that field as their Cookie
 * header. login and logout also rewrite the endpoint URL that the list calls reuse, and every call
 * except the heartbeat adds its reply length to a traffic counter kept in SharedPreferences.
 */
package com.mibetro.webservices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mibetro.pattern.SOAPObservable;
import com.mibetro.util.Consts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 网络数据访问处理类
 */
public class SOAPIO<T> extends SOAPObservable{
	/**
	 * Used only by writetraficSts to reach SharedPreferences; it stays null with the
	 * three-argument constructor, which turns traffic recording off for that instance.
	 */
	private Context context = null;// 应用程序上下文对象
	/**
	 * Namespace of every request SoapObject built below; only the three-argument constructor
	 * replaces it.
	 */
	private String namespace = "http://android.vendor.example";
	/**
	 * Endpoint for every call; the IP constructor, login and logout each rebuild it from a
	 * publicIP plus the fixed services path, so list calls go to whichever server was named last.
	 */
	private String webservicesURL = "http://10.45.148.42/services/UserSession";
	/**
	 * SOAP action used only by login; every other call passes its own action field from the group
	 * below.
	 */
	private String soapAction = "http://android.vendor.example/login";
	/**
	 * Server method names; each becomes the element name of the request SoapObject in the matching
	 * call, and the server dispatches on it.
	 */
	private String methodName = "login";
	private String logoutMethodName = "logout";
	
	//摄像机列表
	private String cameraMethodName = "getCameraList";
	private String favoriteMethodName = "getCameraListFromFavorite";//收藏夹
	private String addOrDeleteFavoriteMethodName = "addOrDeleteCameraInFavorite";//添加或者删除收藏夹
	private String officeMethodName = "getOfficeList";//根据业务域查询摄像机、设备和业务域列表（组织树）
	private String recorderMethodName = "getRecorderList";//录像列表
	private String curAlarmMethodName = "getCurrentAlarmList";//当前报警列表
	private String curOneAlarmMethodName = "getCurrentAlarmListOfSomeCamera";//当前单报警列表
	private String pastAlarmMethodName = "getPastAlarmList";//历史报警列表
	private String curExceptionMethodName = "getCurrentExceptionList";//当前故障列表
	private String heartbeatMethodName = "heartbeat";//心跳
	private String puMethodName = "getPUList";//获取设备列表（DVR、IPC、NVR等）以及摄像机列表
	//web service 请求动作
	private String cameraSoapAction = "http://android.vendor.example/getCameraList";
	/**
	 * Passed as the SOAPAction argument of transport.call next to the method name in the body; the
	 * two are chosen separately in each method.
	 */
	private String favoriteSoapAction = "http://android.vendor.example/getCameraListFromFavorite";
	private String addOrDeleteFavoriteSoapAction = "http://android.vendor.example/addOrDeleteCameraInFavorite";
	private String officeSoapAction = "http://android.vendor.example/getOfficeList";
	private String curOneAlarmSoapAction = "http://android.vendor.example/getCurrentAlarmListOfSomeCamera";
	private String curAlarmSoapAction = "http://android.vendor.example/getCurrentAlarmList";
	private String curExceptionSoapAction = "http://android.vendor.example/getCurrentExceptionList";
	private String pastAlarmSoapAction = "http://android.vendor.example/getPastAlarmList";
	private String puSoapAction = "http://android.vendor.example/getPUList";
	private String heartbeatSoapAction = "http://android.vendor.example/heartbeat";
	
	/**
	 * Session cookie text copied by login from Set-Cookie up to the first semicolon; for a header
	 * value "JSESSIONID=abc; Path=/" it holds "JSESSIONID=abc".
	 */
	private String jsessionid = "";
	private String TAG = "SOAPIO";


	/**
	 * All timeouts are milliseconds handed to HttpTransportSE: 30 s for list and favorite calls,
	 * 60 s for login, 8 s for logout and heartbeat.
	 */
	private int timeout = 30 * 1000;//网络接口超时
	private int loginTimeout = 60*1000;//登录超时
	private int minTimeout = 8*1000;//心跳和登出超时 8秒
	
	/**
	 * 构造方法
	 * 
	 * @param publicIP
	 *            服务器地址
	 * @param context
	 *            应用程序上下文对象
	 */
	public SOAPIO(String publicIP, Context context) {
		// publicIP becomes the host part of the URL, so by URL syntax it may also carry a port
		// such as host:8080; the context is kept for traffic recording.
		this.webservicesURL = "http://" + publicIP + "/services/UserSession";
		this.context = context;
	}
	
	/**
	 * Points the instance at another namespace, endpoint and login action; context stays null so
	 * writetraficSts does nothing, and a later login or logout still replaces the URL from its
	 * publicIP.
	 */
	public SOAPIO(String namespace, String url, String action) {
		this.namespace = namespace;
		this.webservicesURL = url;
		this.soapAction = action;
	}
	
	
	
    /**
     * Sends username and password, copies the session cookie from the reply headers and returns
     * the reply parsed as an int, which observers also receive; on any exception it returns a
     * Consts login error code instead and calls notifyInvokeFailed, so the caller and observers
     * always see the same value.
     */
    public int login(String username, String password, String publicIP) {
    	int ret;
    	notifyInvokeStarted("LoginObservable");
		try{
			SoapObject request = new SoapObject(this.namespace, this.methodName);
			request.addProperty("username", username);
			request.addProperty("password", password);
			// dotNet makes ksoap2 write the body elements in the namespace-qualified form that
			// .NET-style services expect; every call in this class sets it the same way.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// Rewrites the shared endpoint, so later list calls on this instance go to this server
			// even if a constructor had set a different URL.
			this.webservicesURL = "http://"+publicIP + "/services/UserSession";
			HttpTransportSE transport = new HttpTransportSE(this.webservicesURL, this.loginTimeout);
			// debug makes ksoap2 keep the raw request and response text on the transport object;
			// nothing here reads them.
			transport.debug = true;
			
			
			// No extra request headers are sent; the returned list holds the HTTP response
			// headers, scanned below for the session cookie.
			List headerList = transport.call(this.soapAction, envelope, null);
				for (Object header : headerList) {
					HeaderProperty headerProperty = (HeaderProperty) header;
					String headerKey = headerProperty.getKey();
					String headerValue = headerProperty.getValue();
					// Header names compare case-insensitively; if several Set-Cookie headers come
					// back, the last one overwrites the earlier ones in jsessionid.
					if ("set-cookie".equalsIgnoreCase(headerKey)) {
						// Keeps the text before the first semicolon and drops cookie attributes; a
						// value with no semicolon makes indexOf return -1, substring throws, and
						// the call ends in the generic Exception branch.
						jsessionid = headerValue.substring(0,
								headerValue.indexOf(";"));
						// Only the header name is logged; the cookie value is replaced by a fixed
						// marker.
						Log.d("MAIN", headerKey + ":<hidden>");
					}
				}
			// getResponse throws SoapFault when the server returns a SOAP fault, and since
			// SoapFault is an IOException in ksoap2 it lands in the IOException branch.
			String loginDetail = envelope.getResponse().toString();
			// Counts characters of the reply text, not bytes on the wire, and excludes headers and
			// the envelope.
			writetraficSts(loginDetail.length());
			// A reply that is not a plain integer throws NumberFormatException, which is reported
			// as the generic login error code.
			ret = Integer.parseInt(loginDetail);
			notifyInvokeFinished("LoginObservable", ret, null);
			return ret;
		
		}catch(XmlPullParserException e){
			 // Catch order matters: unreadable XML first, then network errors, timeouts and SOAP
			 // faults, then anything else such as parse failures; each kind maps to its own Consts
			 // code.
			 e.printStackTrace();
			 ret = Consts.ERROR_WEBSERVICES_LOGIN_XmlPullParserException;
			 notifyInvokeFailed("LoginObservable", ret);
		}catch(IOException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_LOGIN_IOException;
			notifyInvokeFailed("LoginObservable", ret);
		}catch(Exception e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_LOGIN_Exception;
			notifyInvokeFailed("LoginObservable", ret);
		}
		// Reached only from the catch blocks, because the success path already returned inside the
		// try.
		return ret;
	}
	
	/**
	 * Ends the user's session on the given server, sending the stored cookie and using the short 8
	 * s timeout; returns the reply as an int or a Consts logout error code, mirroring login.
	 * jsessionid is left as it was.
	 */
	public int logout(String username,String publicIP){
		notifyInvokeStarted("LogoutObservable");
		int ret;
		try{
			SoapObject request = new SoapObject(namespace, logoutMethodName);
			request.addProperty("username",username);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// Like login, rewrites the shared endpoint before sending, so following calls also use
			// this server.
			this.webservicesURL = "http://"+publicIP + "/services/UserSession";
			HttpTransportSE transport = new HttpTransportSE(this.webservicesURL,minTimeout);
			transport.debug = true;
			// The Cookie header carries jsessionid exactly as login or setJsessionid left it.
			List<HeaderProperty>headerList = new ArrayList<HeaderProperty>();
			HeaderProperty headerPropertyObj =new HeaderProperty("Cookie", jsessionid);
			headerList.add(headerPropertyObj);
			transport.call(cameraSoapAction, envelope, headerList);
			String result = envelope.getResponse().toString();
			writetraficSts(result.length());
			// A non-integer reply throws here and becomes the generic logout error code.
			ret = Integer.parseInt(result);
			notifyInvokeFinished("LogoutObservable", ret, null);
		}catch(XmlPullParserException e){
			 e.printStackTrace();
			 ret = Consts.ERROR_WEBSERVICES_LOGOUT_XmlPullParserException;
			 notifyInvokeFailed("LogoutObservable", ret);
		}catch(IOException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_LOGOUT_IOException;
			notifyInvokeFailed("LogoutObservable", ret);
		}catch(Exception e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_LOGOUT_Exception;
			notifyInvokeFailed("LogoutObservable", ret);
		}
		// Both the success and the failure paths return here, so ret holds either the server code
		// or one of the three error codes.
		return ret;
	} 
	
	/**
	 * Requests one page of cameras with search and online filters and reports through
	 * GetCameraObservable; nothing is returned, so callers get the parsed list, its count and the
	 * error code only through the observer.
	 */
	public void getCameraList(String username, int pageNum, int pageSize, String search, 
					String searchScope, String clientType, boolean isOnlyShowOnlineCamera) {
		int ret;
		// A new parser per call keeps counts and lists from earlier replies out of this result.
		final XmlParser xmlPareser = new XmlParser();
		notifyInvokeStarted("GetCameraObservable");
		try {
			SoapObject request = new SoapObject(this.namespace, this.cameraMethodName);
			request.addProperty("username", username);
			request.addProperty("pageNum", pageNum);
			request.addProperty("pageSize", pageSize);
			request.addProperty("search", search);
			request.addProperty("searchScope", searchScope);
			request.addProperty("clientType", clientType);
			// The boolean is added as a typed property, so ksoap2 serializes it as a boolean
			// rather than as text.
			request.addProperty("isOnlyShowOnlineCamera", isOnlyShowOnlineCamera);
			Log.d(TAG, "getCameraList user:" + username + ",pagenum:" + pageNum + 
					   ",pageSize:" + pageSize + ",search+" + search);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet  = true;
			envelope.setOutputSoapObject(request);
			// Uses the endpoint as last set by the constructor, login or logout.
			HttpTransportSE transport = new HttpTransportSE(this.webservicesURL, timeout);
			transport.debug = true;
			
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
			HeaderProperty headerPropertyObj = new HeaderProperty("Cookie",jsessionid);
			headerList.add(headerPropertyObj);
			transport.call(this.cameraSoapAction, envelope, headerList);
			String cameraResult = envelope.getResponse().toString();
			writetraficSts(cameraResult.length());
			// parseAll fills the parser from the reply text; the error code read next comes from
			// the reply body, so a server-side failure still arrives through notifyInvokeFinished
			// carrying that code.
			xmlPareser.parseAll(cameraResult);
			// One-element array holding the total camera count the parser read, passed with the
			// list so observers can page.
			final int[] deviceCount = {xmlPareser.getCameraCount()};
			ret = xmlPareser.getErrorcode();
			notifyInvokeFinished("GetCameraObservable", ret, deviceCount, xmlPareser.getCameraList());
		}catch(XmlPullParserException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getCameraList_XmlPullParserException;
			notifyInvokeFailed("GetCameraObservable", ret);
		}catch(IOException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getCameraList_IOException;
			notifyInvokeFailed("GetCameraObservable", ret);
		}catch(Exception e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getCameraList_Exception;
			notifyInvokeFailed("GetCameraObservable", ret);
		}
		
	}
	
	/**
	 * Requests one page of the user's favorite cameras; isPaging is passed as text, and the
	 * parser's favorite count and favorite list go to GetFavoriteObservable.
	 */
	public void getFavoriteList(String username, int pageNum, int pageSize, String isPaging){//收藏夹
		int ret;
		final XmlParser xmlPareser = new XmlParser();
		notifyInvokeStarted("GetFavoriteObservable");
		try{
			SoapObject request = new SoapObject(this.namespace, this.favoriteMethodName);
			request.addProperty("username", username);
			request.addProperty("pageNum", pageNum);
			request.addProperty("pageSize", pageSize);
			request.addProperty("isPaging", isPaging);
			Log.d(TAG, "getCameraListFromFavorite user:" + username + ",pagenum:" + pageNum + 
					   ",pageSize:" + pageSize + ",isPaging+" + isPaging);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet  = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(this.webservicesURL, timeout);
			transport.debug = true;
			
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
			HeaderProperty headerPropertyObj = new HeaderProperty("Cookie",jsessionid);
			headerList.add(headerPropertyObj);
			transport.call(this.favoriteSoapAction, envelope, headerList);
			String result = envelope.getResponse().toString();
			writetraficSts(result.length());
			xmlPareser.parseAll(result);
			// One-element array with the favorite count, matching the favorite list passed after
			// it.
			final int[] deviceCount = {xmlPareser.getFavoriteCount()};
			ret = xmlPareser.getErrorcode();
			notifyInvokeFinished("GetFavoriteObservable", ret, deviceCount, xmlPareser.getFavoriteList());
		}catch(XmlPullParserException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getFavoriteList_XmlPullParserException;
			notifyInvokeFailed("GetFavoriteObservable", ret);
		}catch(IOException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getFavoriteList_IOException;
			notifyInvokeFailed("GetFavoriteObservable", ret);
		}catch(Exception e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getFavoriteList_Exception;
			notifyInvokeFailed("GetFavoriteObservable", ret);
		}
	}
	
	/**
	 * Adds one camera to or removes it from the user's favorites, with operationType passed
	 * through as text for the server to choose which; observers get only the parsed error code and
	 * a null payload.
	 */
	public void addOrDeleteFavorite(String username, String cameraID, String operationType, 
									String serverType, String streamType) {
			int ret;
			final XmlParser xmlPareser = new XmlParser();
			notifyInvokeStarted("AddDelFavoriteObservable");
			try{
				SoapObject request  = new SoapObject(this.namespace, this.addOrDeleteFavoriteMethodName);
				request.addProperty("username", username);
				request.addProperty("cameraID", cameraID);
				request.addProperty("operationType", operationType);
				request.addProperty("serverType", serverType);
				request.addProperty("streamType", streamType);
				Log.d(TAG, "addOrDeleteFavorite user:" + username + ",cameraID:" + cameraID + 
						   ",operationType:" + operationType + ",serverType:" + serverType + 
						   ",streamType:" + streamType);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = request;
				envelope.dotNet  = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE transport = new HttpTransportSE(this.webservicesURL, timeout);
				transport.debug = true;
				
				List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
				HeaderProperty headerPropertyObj = new HeaderProperty("Cookie",jsessionid);
				headerList.add(headerPropertyObj);
				transport.call(this.addOrDeleteFavoriteSoapAction, envelope, headerList);
				String result = envelope.getResponse().toString();
				writetraficSts(result.length());
				// The reply is parsed only so its error code can be read for the finish
				// notification.
				xmlPareser.parseAll(result);
				final int[] deviceCount = {xmlPareser.getCameraCount()};
				ret = xmlPareser.getErrorcode();
				notifyInvokeFinished("AddDelFavoriteObservable", ret, null);
			}catch(XmlPullParserException e){
				e.printStackTrace();
				ret = Consts.ERROR_WEBSERVICES_addOrDelFavoriteList_XmlPullParserException;
				notifyInvokeFailed("AddDelFavoriteObservable", ret);
			}catch(IOException e){
				e.printStackTrace();
				ret = Consts.ERROR_WEBSERVICES_addOrDelFavoriteList_IOException;
				notifyInvokeFailed("AddDelFavoriteObservable", ret);
			}catch(Exception e){
				e.printStackTrace();
				ret = Consts.ERROR_WEBSERVICES_addOrDelFavoriteList_Exception;
				notifyInvokeFailed("AddDelFavoriteObservable", ret);
			}
	}

	/**
	 * Requests one page of current alarms and reports the parsed alarm count and list through
	 * GetCurAlarmObservable.
	 */
	public void getCurAlarmList(String username, int pageNum, int pageSize, String isPaging) {
		int ret;
		final XmlParser xmlPareser = new XmlParser();
		notifyInvokeStarted("GetCurAlarmObservable");
		try {
			SoapObject request = new SoapObject(this.namespace, this.curAlarmMethodName);
			request.addProperty("username", username);
			request.addProperty("pageNum", pageNum);
			request.addProperty("pageSize", pageSize);
			// contentType is fixed at "0" here and in getCurExceptionList; callers cannot change
			// it.
			request.addProperty("contentType", "0");
			request.addProperty("isPaging", isPaging);
			Log.d(TAG, "getCurAlarmList user:" + username + ",pagenum:" + pageNum + 
					   ",pageSize:" + pageSize + ",isPaging:" + isPaging);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet  = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(this.webservicesURL, timeout);
			transport.debug = true;
			
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
			HeaderProperty headerPropertyObj = new HeaderProperty("Cookie",jsessionid);
			headerList.add(headerPropertyObj);
			transport.call(this.curAlarmSoapAction, envelope, headerList);
			String curAlarmResult = envelope.getResponse().toString();
			writetraficSts(curAlarmResult.length());
			xmlPareser.parseAll(curAlarmResult);
			// Two-element array: the alarm count and a fixed 0; getCurExceptionList puts 1 in that
			// slot, so the two calls send arrays that differ in the second element.
			final int[] deviceCount = {xmlPareser.getCurAlarmCount(), 0};
			ret = xmlPareser.getErrorcode();
			notifyInvokeFinished("GetCurAlarmObservable", ret, deviceCount, xmlPareser.getCurAlarmList());
		}catch(XmlPullParserException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getCurAlarmList_XmlPullParserException;
			notifyInvokeFailed("GetCurAlarmObservable", ret);
		}catch(IOException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getCurAlarmList_IOException;
			notifyInvokeFailed("GetCurAlarmObservable", ret);
		}catch(Exception e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getCurAlarmList_Exception;
			notifyInvokeFailed("GetCurAlarmObservable", ret);
		}
	}
	
	/**
	 * Like getCurAlarmList but limited to alarms of one encoder and channel, reporting a
	 * one-element count array through GetCurOneAlarmObservable.
	 */
	public void getCurOneAlarmList(String username,int pageNum, int pageSize, String encoderID, String channel, String isPaging){
		int ret;
		final XmlParser xmlPareser = new XmlParser();
		notifyInvokeStarted("GetCurOneAlarmObservable");
		try {
			SoapObject request = new SoapObject(this.namespace, this.curOneAlarmMethodName);
			request.addProperty("username", username);
			request.addProperty("pageNum", pageNum);
			request.addProperty("pageSize", pageSize);
			request.addProperty("encoderID", encoderID);
			request.addProperty("channel", channel);
			request.addProperty("isPaging", isPaging);
			Log.d(TAG, "getCurOneAlarmList user:" + username + ",pagenum:" + pageNum + ",pageSize:" + 
					   pageSize + ",encoderID:" + encoderID + ",channel:" + channel + ",isPaging:" + isPaging);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet  = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(this.webservicesURL, timeout);
			transport.debug = true;
			
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
			HeaderProperty headerPropertyObj = new HeaderProperty("Cookie", jsessionid);
			headerList.add(headerPropertyObj);
			transport.call(this.curOneAlarmSoapAction, envelope, headerList);
			String curAlarmResult = envelope.getResponse().toString();
			writetraficSts(curAlarmResult.length());
			xmlPareser.parseAll(curAlarmResult);
			final int[] deviceCount = {xmlPareser.getCurOneAlarmCount()};
			ret = xmlPareser.getErrorcode();
			notifyInvokeFinished("GetCurOneAlarmObservable", ret, deviceCount, xmlPareser.getCurOneAlarmList());
		}catch(XmlPullParserException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getCurOneAlarmList_XmlPullParserException;
			notifyInvokeFailed("GetCurOneAlarmObservable", ret);
		}catch(IOException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getCurOneAlarmList_IOException;
			notifyInvokeFailed("GetCurOneAlarmObservable", ret);
		}catch(Exception e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getCurOneAlarmList_Exception;
			notifyInvokeFailed("GetCurOneAlarmObservable", ret);
		}
	}
	
	/**
	 * Requests one page of current faults and reports the parsed count and list through
	 * GetCurExceptionObservable.
	 */
	public void getCurExceptionList(String username, int pageNum, int pageSize, String isPaging){
		int ret;
		final XmlParser xmlPareser = new XmlParser();
		notifyInvokeStarted("GetCurExceptionObservable");
		try {
			SoapObject request = new SoapObject(this.namespace, this.curExceptionMethodName);
			request.addProperty("username", username);
			request.addProperty("pageNum", pageNum);
			request.addProperty("pageSize", pageSize);
			request.addProperty("contentType", "0");
			request.addProperty("isPaging", isPaging);
			Log.d(TAG, "getCurExceptionList user:" + username + ",pagenum:" + pageNum + ",pageSize:" + 
					   pageSize + ",isPaging:" + isPaging);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet  = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(this.webservicesURL, timeout);
			transport.debug = true;
			
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
			HeaderProperty headerPropertyObj = new HeaderProperty("Cookie",jsessionid);
			headerList.add(headerPropertyObj);
			transport.call(this.curExceptionSoapAction, envelope, headerList);
			String curExceptionResult = envelope.getResponse().toString();
			writetraficSts(curExceptionResult.length());
			xmlPareser.parseAll(curExceptionResult);
			// The second slot is fixed at 1, while getCurAlarmList sends 0 there.
			final int[] deviceCount = {xmlPareser.getCurExceptionCount(), 1};
			ret = xmlPareser.getErrorcode();
			notifyInvokeFinished("GetCurExceptionObservable", ret, deviceCount, xmlPareser.getCurExceptionList());
		}catch(XmlPullParserException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getCurExceptionList_XmlPullParserException;
			notifyInvokeFailed("GetCurExceptionObservable", ret);
		}catch(IOException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getCurExceptionList_IOException;
			notifyInvokeFailed("GetCurExceptionObservable", ret);
		}catch(Exception e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getCurExceptionList_Exception;
			notifyInvokeFailed("GetCurExceptionObservable", ret);
		}
	}

	/**
	 * Queries one page of past alarms by encoder, channel, type, camera and alarm time range. The
	 * lint annotation only silences an Android lint check and has no runtime effect.
	 */
	@SuppressLint("ParserError")
	public void getPastAlarmList(String username, int pageNum, int pageSize, String encoderID,
			String channel, String alarmType, String alarmBeginTime, String alarmEndTime,
			String cameraID, String isPaging) {
		int ret;
		final XmlParser xmlPareser = new XmlParser();
		notifyInvokeStarted("GetPastAlarmObservable");
		try {
			SoapObject request = new SoapObject(this.namespace, this.pastAlarmMethodName);
			request.addProperty("username", username);
			request.addProperty("pageNum", pageNum);
			request.addProperty("pageSize", pageSize);
			request.addProperty("encoderID", encoderID);
			request.addProperty("channel", channel);
			request.addProperty("alarmType", alarmType);
			request.addProperty("alarmBeginTime", alarmBeginTime);
			request.addProperty("alarmEndTime", alarmEndTime);
			// The elapse and affirm filters are not parameters; every request sends these fixed
			// values, so only the alarm time range filters by time.
			request.addProperty("elapseBeginTime", "");
			request.addProperty("elapseEndTime", "");
			request.addProperty("affirmState", "-1");
			request.addProperty("affirmBeginTime", "");
			request.addProperty("affirmEndTime", "");
			request.addProperty("cameraID", cameraID);
			request.addProperty("isPaging", isPaging);
			// The log line leaves out isPaging, which is still sent in the request.
			Log.d(TAG, "getPastAlarmList user:" + username + ",pagenum:" + pageNum + ",pageSize:" + 
					   pageSize + ",encoderID:" + encoderID + ",channel:" + channel + ",alarmType:" + 
					   alarmType + ",alarmBeginTime:" + alarmBeginTime + ",alarmEndTime:" + alarmEndTime + 
					   ",cameraID:" + cameraID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet  = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(this.webservicesURL, timeout);
			transport.debug = true;
			
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
			HeaderProperty headerPropertyObj = new HeaderProperty("Cookie",jsessionid);
			headerList.add(headerPropertyObj);
			transport.call(this.pastAlarmSoapAction, envelope, headerList);
			String curAlarmResult = envelope.getResponse().toString();
			writetraficSts(curAlarmResult.length());
			xmlPareser.parseAll(curAlarmResult);
			final int[] deviceCount = {xmlPareser.getPastAlarmCount()};
			ret = xmlPareser.getErrorcode();
			notifyInvokeFinished("GetPastAlarmObservable", ret, deviceCount, xmlPareser.getPastAlarmList());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Failure codes here are literal numbers rather than Consts fields, still one distinct
			// code per exception kind.
			ret = -536864050;
			notifyInvokeFailed("GetPastAlarmObservable", ret);
		}catch(IOException e){
			e.printStackTrace();
			ret = -536864051;
			notifyInvokeFailed("GetPastAlarmObservable", ret);
		}catch(Exception e){
			e.printStackTrace();
			ret = -536864052;
			notifyInvokeFailed("GetPastAlarmObservable", ret);
		}
	}
	
	/**
	 * Requests one page of recordings for a device, channel and camera within a time window; the
	 * parsed recording count and list go to GetRecorderObservable.
	 */
	public void getRecorderList(String username, int pageNum, int pageSize, String puid, String channel,
			String cameraID, String recordPos, String beginTime, String endTime, String allTime, String isPaging){
		int ret;
		final XmlParser xmlPareser = new XmlParser();
		notifyInvokeStarted("GetRecorderObservable");
		try {
			SoapObject request = new SoapObject(this.namespace, this.recorderMethodName);
			request.addProperty("username", username);
			request.addProperty("pageNum", pageNum);
			request.addProperty("pageSize", pageSize);
			request.addProperty("puid", puid);
			request.addProperty("channel", channel);
			request.addProperty("cameraID", cameraID);
			request.addProperty("recordPos", recordPos);
			request.addProperty("beginTime", beginTime);
			request.addProperty("endTime", endTime);
			request.addProperty("allTime", allTime);
			request.addProperty("isPaging", isPaging);
			Log.d(TAG, "getRecorderList user:" + username + ",pagenum:" + pageNum + ",pageSize:" + 
					   pageSize + ",puid:" + puid + ",channel:" + channel + ",cameraID:" + cameraID + 
					   ",recordPos:" + recordPos + ",beginTime:" + beginTime + ",endTime:" + endTime + 
					   ",allTime:" + allTime + ",isPaging:" + isPaging);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet  = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(this.webservicesURL, timeout);
			transport.debug = true;
			
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
			HeaderProperty headerPropertyObj = new HeaderProperty("Cookie", jsessionid);
			headerList.add(headerPropertyObj);
			transport.call(this.cameraSoapAction, envelope, headerList);
			String result = envelope.getResponse().toString();
			writetraficSts(result.length());
			xmlPareser.parseAll(result);
			// One-element array with the recording count read by the parser.
			final int[] deviceCount = {xmlPareser.getRecorderCount()};
			ret = xmlPareser.getErrorcode();
			notifyInvokeFinished("GetRecorderObservable", ret, deviceCount, xmlPareser.getRecorderList());
		}catch(XmlPullParserException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getRecorderList_XmlPullParserException;
			notifyInvokeFailed("GetRecorderObservable", ret);
		}catch(IOException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getRecorderList_IOException;
			notifyInvokeFailed("GetRecorderObservable", ret);
		}catch(Exception e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getRecorderList_Exception;
			notifyInvokeFailed("GetRecorderObservable", ret);
		}
	}
	
	/**
	 * Requests one page of devices together with their cameras; the parser returns both lists from
	 * the same reply.
	 */
	public void getPUList(String username, int pageNum, int pageSize){
		int ret;
		final XmlParser xmlPareser = new XmlParser();
		notifyInvokeStarted("GetPUObservable");
		try {
			SoapObject request = new SoapObject(this.namespace, this.puMethodName);
			request.addProperty("username", username);
			request.addProperty("pageNum", pageNum);
			request.addProperty("pageSize", pageSize);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			Log.d(TAG, "getPUList user:" + username + ",pagenum:" + pageNum + ",pageSize:" + pageSize);
			envelope.bodyOut = request;
			envelope.dotNet  = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(this.webservicesURL, timeout);
			transport.debug = true;
			
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
			HeaderProperty headerPropertyObj = new HeaderProperty("Cookie", jsessionid);
			headerList.add(headerPropertyObj);
			transport.call(this.puSoapAction, envelope, headerList);
			String officeResult = envelope.getResponse().toString();
			writetraficSts(officeResult.length());
			xmlPareser.parseAll(officeResult);
			List<Object> cameraList = xmlPareser.getCameraList();
			List<Object> puList = xmlPareser.getPuList();
			// Counts follow the order of the lists passed after them: index 0 for cameras, index 1
			// for devices.
			final int[] deviceCount = {xmlPareser.getCameraCount(), xmlPareser.getPuCount()};
			ret = xmlPareser.getErrorcode();
			notifyInvokeFinished("GetPUObservable", ret, deviceCount, cameraList, puList);
		}catch(XmlPullParserException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getPUList_XmlPullParserException;
			notifyInvokeFailed("GetPUObservable", ret);
		}catch(IOException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getPUList_IOException;
			notifyInvokeFailed("GetPUObservable", ret);
		}catch(Exception e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getPUList_Exception;
			notifyInvokeFailed("GetPUObservable", ret);
		}
	}
	
	/**
	 * Requests one level of the organization tree under officeID: cameras, child offices and the
	 * parent-office chain, all parsed from one reply and sent together to GetOfficeObservable.
	 */
	public void getOfficeList(String username, int pageNum, int pageSize,
			String officeID, String search, String searchScope, String clientType, 	boolean isOnlyShowOnlineCamera) {
		int ret;
		final XmlParser xmlPareser = new XmlParser();
		notifyInvokeStarted("GetOfficeObservable");
		try {
			SoapObject request = new SoapObject(this.namespace, this.officeMethodName);
			request.addProperty("username", username);
			request.addProperty("pageNum", pageNum);
			request.addProperty("pageSize", pageSize);
			request.addProperty("officeID", officeID);
			request.addProperty("search", search);
			request.addProperty("searchScope", searchScope);
			request.addProperty("clientType", clientType);
			request.addProperty("isOnlyShowOnlineCamera", isOnlyShowOnlineCamera);
			Log.d(TAG, "getOfficeList user:"+username+",pagenum:"+pageNum+",pageSize:"+pageSize
					+ ",search:"+search+",officeID:"+officeID+"searchScope:"+searchScope 
					+ ",clientType:"+clientType);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet  = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(this.webservicesURL, timeout);
			transport.debug = true;
			
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
			HeaderProperty headerPropertyObj = new HeaderProperty("Cookie", jsessionid);
			headerList.add(headerPropertyObj);
			transport.call(this.officeSoapAction, envelope, headerList);
			String officeResult = envelope.getResponse().toString();
			writetraficSts(officeResult.length());
			xmlPareser.parseAll(officeResult);
			List<Object> cameraList = xmlPareser.getCameraList();
			List<Object> officeList = xmlPareser.getOfficeList();
			List<Object> parentOffice = xmlPareser.getParentOffice();
			// Three counts in the order of the three lists: cameras, offices, and the
			// parent-office list size; getParentOffice is read twice from the same parser.
			final int[] deviceCount = {xmlPareser.getCameraCount(), xmlPareser.getOfficeCount(),
					xmlPareser.getParentOffice().size()};
			ret = xmlPareser.getErrorcode();
			notifyInvokeFinished("GetOfficeObservable", ret, deviceCount, cameraList, officeList, parentOffice);
		}catch(XmlPullParserException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getOfficeList_XmlPullParserException;
			notifyInvokeFailed("GetOfficeObservable", ret);
		}catch(IOException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getOfficeList_IOException;
			notifyInvokeFailed("GetOfficeObservable", ret);
		}catch(Exception e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_getOfficeList_Exception;
			notifyInvokeFailed("GetOfficeObservable", ret);
		}
	}
	
	/**
	 * Sends a heartbeat for the session passed in, which shadows the field, so the stored
	 * jsessionid is not used; the value goes both into the body and into the Cookie header. Uses
	 * the 8 s timeout, reports the reply parsed as an int, and, unlike every other call, does not
	 * add to the traffic counter.
	 */
	public void sendHeartbeat(String jsessionid) {
		int ret;
		notifyInvokeStarted("SendHeartObservable");
		try {
			SoapObject request = new SoapObject(this.namespace, this.heartbeatMethodName);
			request.addProperty("jsessionid", jsessionid);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet  = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(this.webservicesURL, minTimeout);
			transport.debug = true;
			
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
			HeaderProperty headerPropertyObj = new HeaderProperty("Cookie", jsessionid);
			headerList.add(headerPropertyObj);
			transport.call(this.heartbeatSoapAction, envelope, headerList);
			String response = envelope.getResponse().toString();
			// A non-integer reply throws NumberFormatException and is reported as the generic
			// heartbeat error.
			ret = Integer.parseInt(response);
			notifyInvokeFinished("SendHeartObservable", ret,null,null);
		}catch(XmlPullParserException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_SENDHEART_XmlPullParserException;
			notifyInvokeFailed("SendHeartObservable", ret);
		}catch(IOException e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_SENDHEART_IOException;
			notifyInvokeFailed("SendHeartObservable", ret);
		}catch(Exception e){
			e.printStackTrace();
			ret = Consts.ERROR_WEBSERVICES_SENDHEART_Exception;
			notifyInvokeFailed("SendHeartObservable", ret);
		}
	}
	
	/**
	 * Adds a reply's character count to the running total stored under uidRxBytes in the private
	 * uiState preferences, starting from Consts.DefaultUidRxBytes when nothing is stored; a stored
	 * 1000 and a 250-character reply leave 1250. commit writes synchronously, so the calling
	 * thread waits for the write.
	 */
	private void  writetraficSts(long traficSts){
		// Instances built with the three-argument constructor have no context and skip recording.
		if (context == null)
			return;
    	SharedPreferences share = context.getSharedPreferences("uiState", Context.MODE_PRIVATE);
    	long preRx = share.getLong("uidRxBytes", Consts.DefaultUidRxBytes);
    	SharedPreferences.Editor edit  = share.edit();
    	edit.putLong("uidRxBytes", preRx + traficSts);
    	Log.i("MAIN", "preRx:"+preRx+"traficSts:"+traficSts);
    	edit.commit();
	}
	
	/**
	 * Returns the cookie text copied by login or given to setJsessionid, for example to pass to
	 * sendHeartbeat.
	 */
	public String getJsessionid() {
		return jsessionid;
	}

	/**
	 * Replaces the cookie sent by logout and the list calls, so an instance that never logged in
	 * can reuse a session; the next login that gets a Set-Cookie header overwrites it.
	 */
	public void setJsessionid(String jsessionid) {
		this.jsessionid = jsessionid;
	}
	
	
	
}
