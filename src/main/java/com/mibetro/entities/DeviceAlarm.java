/*
 * Holds one device alarm as a serializable record of strings: device, encoder, channel, type,
 * timing and confirmation, plus how long it lasted. It can be built empty and filled through
 * setters, or filled all at once by the nine-argument constructor. toString prints a five-field
 * summary.
 */
package com.mibetro.entities;

import java.io.Serializable;

/**
 * 设备告警实体类.
 */
public class DeviceAlarm implements Serializable {
	private static final long serialVersionUID = -7219420460472163612L;
	private String deviceName;//设备名称
	private String encoderID; //编码器ID
	private String channel;//通道号
	private String type;//告警类型
	private String alarmTime;// 告警发生时间
	private String affirmState;//确认状态
	private String affirmTime;//确认时间
	private String affirmUser;//确认人
	private String elapseTime;//持续时间
	
	
	public DeviceAlarm()
	{
		
	}
	/**
	 * The arguments are positional Strings, so swapping two of them will still compile. Here
	 * affirmTime comes before affirmUser, which is the reverse of DeviceException's constructor.
	 */
	public DeviceAlarm(String deviceName,String encoderID,String channel,String type,String alarmTime,String affirmState,String affirmTime,String affirmUser,String elapseTime)
	{
		this.deviceName = deviceName;
		this.encoderID = encoderID;
		this.channel = channel;
		this.type = type;
		this.alarmTime = alarmTime;
		this.affirmState = affirmState;
		this.affirmTime = affirmTime;
		this.affirmUser = affirmUser;
		this.elapseTime = elapseTime;
	}
	
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getEncoderID() {
		return encoderID;
	}
	public void setEncoderID(String encoderID) {
		this.encoderID = encoderID;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAlarmTime() {
		return alarmTime;
	}
	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}
	public String getAffirmState() {
		return affirmState;
	}
	public void setAffirmState(String affirmState) {
		this.affirmState = affirmState;
	}
	public String getAffirmTime() {
		return affirmTime;
	}
	public void setAffirmTime(String affirmTime) {
		this.affirmTime = affirmTime;
	}
	public String getAffirmUser() {
		return affirmUser;
	}
	public void setAffirmUser(String affirmUser) {
		this.affirmUser = affirmUser;
	}
	public String getElapseTime() {
		return elapseTime;
	}
	public void setElapseTime(String elapseTime) {
		this.elapseTime = elapseTime;
	}
	@Override
	public String toString() {
		StringBuffer ret=new StringBuffer();
		// Prints name, encoder, alarm time, type and confirming user in that order. Channel,
		// confirm state, confirm time and elapsed time are left out, and null fields show as
		// "null".
		ret.append("[").append(this.deviceName).append(",").append(this.encoderID).append(",").append(this.alarmTime).append(",").append(this.type).append(",").append(this.affirmUser).append("]");
		return ret.toString();
	}
}
