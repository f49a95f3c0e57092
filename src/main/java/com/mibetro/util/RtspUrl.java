package com.mibetro.util;

import android.util.Log;

/**
 * 
 * @类名称：RtspUrl
 * @类描述：读取RTSP格式URL
 */
public class RtspUrl {

	private String url;
	private String host;
	private String port;

	/********************************** 构造函数 ********************************/
	/**
	 * 
	 * @方法描述：构造函数，解析RTSP url格式
	 * @param url
	 */
	public RtspUrl(String url) throws IllegalArgumentException {
		this.url = url.trim();
		if (!url.startsWith("rtsp://")) {
			throw new IllegalArgumentException("Not RTSP URL");
		}
		if (url.length() < 16) {
			throw new IllegalArgumentException(
					"Malformed RTSP, RTSP must have ip and port");
		}
		// 获取IP地址
		host = getIP(this.url);
		// The host must be four dot-separated groups of 1-3 digits; a host name fails here.
		if (!isIP(host)) {
			throw new IllegalArgumentException(
					"Malformed RTSP, RTSP must contain a correct ip");
		}
	}

	/**
	 * 
	 * @方法描述：检查IP地址格式
	 * @param ipAddr
	 * @return
	 */
	private boolean isIP(String ipAddr) {
		boolean isCorrect = false;
		if (ipAddr.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
			String[] str = ipAddr.split("\\.");
			if (Integer.parseInt(str[0]) < 255
					&& Integer.parseInt(str[1]) < 255
					&& Integer.parseInt(str[2]) < 255
					&& Integer.parseInt(str[3]) < 255) {
				isCorrect = true;
			}
		}
		return isCorrect;
	}

	/**
	 * 
	 * @方法描述：获取地址中第一个'/'之后的部分
	 * @return
	 */
	public String getFile() {
		// 获取协议头之后的字串
		String rest = url.substring(7);
		// 设置消息体地址
		String res = "";
		int nSlash = rest.indexOf('/');
		if (nSlash != -1){
			res = rest.substring(nSlash + 1);
		}
		return res;
	}

	/**
	 * 
	 * @方法描述：获取IP地址
	 * @param rtsp
	 * @return
	 */
	private String getIP(String rtsp) {
		// 获取协议头之后的字串
		String rest = url.substring(7);
		// 设置IP地址
		int part = rest.indexOf(':');
		String ip = "";
		// The host ends at the first ':', otherwise at the first '/', otherwise it runs to the
		// end.
		if (part == -1) {
			part = rest.indexOf('/');
			if (part == -1) {
				ip = rest;
			} else {
				ip = rest.substring(0, part);
			}
		} else {
			ip = rest.substring(0, part);
		}
		return ip;
	}

	public String getHost() {
		return host;
	}
	
	/**
	 * 
	 * @方法描述：获取端口，未指定时为554
	 * @return
	 */
	public int getPort() {
		// 获取协议头之后的字串
		String rest = url.substring(7);
		int port = 554;
		int nColon = rest.indexOf(':');
		if (nColon != -1) {
			int nSlash = rest.indexOf('/');
			if (-1 != nSlash){
				port = Integer.parseInt(rest.substring(nColon + 1, nSlash));
			} else {
				port = Integer.parseInt(rest.substring(nColon + 1));
			}
		}
		return port;
	}

	/**
	 * 
	 * @方法描述：获取返回的控制类型，是否具有云台controlable
	 */
	public boolean isControlable() {
		int iControlable = 0;
		boolean isControl = false;
		int nStartPos = 0;
		int nEndPos = 0;
		// "C=" is preferred over "c="; the flag is the text between it and "&CP" (or "&cp"), and
		// it is true only when that text parses to 1; for example, "...C=1&CP=5060" gives true. If
		// either marker is missing the result is false.
		if(-1 == url.indexOf("C=")){
			nStartPos = url.indexOf("c=");
		}else{
			nStartPos = url.indexOf("C=");
		}
	
		if (-1 != nStartPos) {
			
			if (-1 == url.indexOf("&CP")) {
				nEndPos = url.indexOf("&cp");
			} else {
			     nEndPos = url.indexOf("&CP");
			}
			if (-1 != nEndPos) {
				iControlable = Integer.parseInt(url.substring(
						nStartPos + 2, nEndPos));
				if(1 == iControlable){
					isControl =true;
				}else{
					isControl =false;
				}
			}
		}
		return isControl;
	}
	public String getCameraLocation() {
		String strCameraLocation = "";
		int nStartPos = url.indexOf("cameraLocation=");
		if (-1 != nStartPos) {
			// Takes everything after "cameraLocation=" (15 characters) up to the end of the url.
			int nEndPos = url.length();
			if (-1 != nStartPos) {
				strCameraLocation = url.substring(
						nStartPos + 15, nEndPos);
			}
		}
		return strCameraLocation;
	}
	/**
	 * 
	 * @方法描述：获取控制端口，未指定时为5060
	 */
	public int getControlPort() {
		int nControlPort =5060;
		int nStartPos  = 0;
		int nEndPos = 0;
		// "CP" is preferred over "cp", at its first occurrence anywhere in the url; the value
		// starts 3 characters later, skipping the marker and one separator, and runs to the next
		// '&' or the end; for example, "CP=6060&x" gives 6060. The default is 5060.
		if(-1 == url.indexOf("CP")){
			nStartPos = url.indexOf("cp");
		}else{
			nStartPos = url.indexOf("CP");
		}
	
		//端口位置
		if(nStartPos >=0){
			nEndPos = url.indexOf("&",nStartPos);
			if(nEndPos < 0){
				nEndPos = url.length();
			}
			//截取端口串
			nControlPort = Integer.parseInt(url.substring(nStartPos+3,nEndPos));
		}

		return nControlPort;
	}
	/**
	 * 
	 * @方法描述：获取鉴权码或sessionid
	 */
	public String getAuCode(){
        String auChar = "";
		int nStartPos = url.indexOf("A=");
		//判断是否有A=字段，有表示有鉴权，没有不用鉴权。
		if (-1 != nStartPos) {
			int nEndPos = url.indexOf("&", nStartPos);
			//在rtsp url结尾没有回车要做空的判断
			if (-1 != nEndPos) {
				auChar = url
						.substring(nStartPos + 2, nEndPos);
				Log.d("MAIN", "auth is:" + auChar);
			}
		}else{
			//判断sessionid
			int nStartPos1 = url.indexOf("sessionid");
			int nEndPos1 = url.indexOf("&", nStartPos1);
			// The sessionid value starts 10 characters on, after the word and one separator, and
			// also needs a following '&'; for example, "sessionid=ab12&" gives "ab12".
			if (-1 != nStartPos1 && -1 != nEndPos1) {
				auChar = url.substring(nStartPos1 + 10,nEndPos1);
				Log.d("MAIN", "sessionid is:" + auChar);
			}
			
		}
		return auChar;
	}

	/**
	 * Replaces the host that the constructor validated; no check is made here.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(String port) {
		this.port = port;
	}

}
