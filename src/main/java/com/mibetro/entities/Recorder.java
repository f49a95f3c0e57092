/*
 * Holds one recording's metadata as strings: camera, channel, time range, size, event and storage
 * position, plus the RTSP pieces needed to play it back. It is Serializable so a whole instance
 * can be passed between components. Every instance field except rtsp starts as "", so those
 * getters return "" rather than null until something is set. SingleItemClickListener reads rtsp,
 * rtspPTZ, rtspControlPort and ContentName from it to start playback.
 */
package com.mibetro.entities;

import java.io.Serializable;

/**
 * 录像模型类
 * 
 * 
 */
public class Recorder implements Serializable {
	
	private static final long serialVersionUID = -1299232709396096660L;
	// 通道ID
	private String channel = "";
	// 唯一ID
	private String puid = "";
	// 通道编码
	private String CameraId = "";
	// 录像存储位置
	private String RecordPos = "";
	// 开始时间
	private String BeginTime = "";
	// 结束时间
	private String EndTime = "";
	/**
	 * Type of recording; the seven-argument constructor does not set it, so it stays "" unless
	 * setRecordType is called.
	 */
	private String RecordType = "";
	// 录像名称
	private String ContentName = "";
	// 事件类型
	private String Event = "";
	// 录像尺寸
	private String ContentSize = "";
	// 控制通道
	private String rtspControlPort = "";
	// PTZ
	private String rtspPTZ = "";
	// 录像播放对应的rtsp字串
	private String rtsp;

	/**
	 * Leaves rtsp null, while every other instance field starts as "".
	 */
	public Recorder() {
	}

	/**
	 * The name argument goes into ContentName; channel, puid, RecordPos, RecordType and both RTSP
	 * extras keep their "" defaults.
	 */
	public Recorder(String name, String CameraId, String Event,
			String BeginTime, String EndTime, String ContentSize, String rtsp) {
		this.ContentName = name;
		this.CameraId = CameraId;
		this.Event = Event;
		this.BeginTime = BeginTime;
		this.EndTime = EndTime;
		this.ContentSize = ContentSize;
		this.rtsp = rtsp;
	}

	public String getCameraId() {
		return CameraId;
	}

	public void setCameraId(String cameraId) {
		CameraId = cameraId;
	}

	public String getRecordPos() {
		return RecordPos;
	}

	public void setRecordPos(String recordPos) {
		RecordPos = recordPos;
	}

	public String getBeginTime() {
		return BeginTime;
	}

	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getRecordType() {
		return RecordType;
	}

	public void setRecordType(String recordType) {
		RecordType = recordType;
	}

	public String getEvent() {
		return Event;
	}

	public void setEvent(String event) {
		Event = event;
	}

	public String getContentSize() {
		return ContentSize;
	}

	public void setContentSize(String contentSize) {
		ContentSize = contentSize;
	}

	public String getRtsp() {
		return rtsp;
	}

	public void setRtsp(String rtsp) {
		this.rtsp = rtsp;
	}

	public String getContentName() {
		return ContentName;
	}

	public void setContentName(String contentName) {
		ContentName = contentName;
	}

	public String getRtspControlPort() {
		return rtspControlPort;
	}

	public void setRtspControlPort(String rtspControlPort) {
		this.rtspControlPort = rtspControlPort;
	}

	public String getRtspPTZ() {
		return rtspPTZ;
	}

	public void setRtspPTZ(String rtspPTZ) {
		this.rtspPTZ = rtspPTZ;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getPuid() {
	    return puid;
	}

	public void setPuid(String puid) {
	    this.puid = puid;
	}

	@Override
	public String toString() {
		// Joins rtsp, control port and PTZ with no separator, in that order, then a comma and
		// ContentName. For example, rtsp "a", port "b", PTZ "" and name "n" give "[ab,n]"; a null
		// rtsp appears as the text null.
		return new StringBuffer().append("[").append(rtsp).append(
				rtspControlPort).append(rtspPTZ).append(",").append(
				ContentName).append("]").toString();
	}

}
