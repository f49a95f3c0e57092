/*
 * Holds one alarm record as a serializable value: the device, encoder, camera and channel it came
 * from, its type, level and time, and who confirmed it and when. Every field except the boolean
 * flag is a String set through setters, and nothing here checks or converts it, so times and
 * states keep whatever text the caller stored. toString gives a short bracketed summary for
 * logging.
 */
package com.mibetro.entities;

import java.io.Serializable;

/**
 * @ClassName: AlarmException
 * @Description: 告警异常信息.
 */

public class AlarmException implements Serializable {
	 /**
	 * 1、AlarmException 实现Serializable接口<br/> 
	 * 成员变量：
	 * @param deviceName 设备名称
	 * @param encoderID 编码器ID
	 * @param channel 通道号
	 * @param alarmType 告警类型
	 * @param deviceCode 设备编号
	 * @param alarmTime 告警时间
	 * @param affirmState 确认状态
	 * @param affirmUser 确认人
	 * @param affirmTime 确认时间
	 * @param isAlarm 是否是报警
	 */
	private static final long serialVersionUID = -2610579268581236585L;
	private String deviceName;
	private String encoderID;
	/**
	 * cameraID and alarmLevel are missing from the field list above, but they have their own
	 * getters and setters like the rest.
	 */
	private String cameraID;
	private String channel;
	private String alarmType;
	private String deviceCode;
	private String alarmLevel;
	private String alarmTime;
	private String affirmState;
	private String affirmTime;
	private String affirmUser;
	/**
	 * The getter is isAlarm() and the setter is setAlarm(boolean), which follows JavaBean naming
	 * for a boolean field.
	 */
	private boolean isAlarm;

	@Override
	public String toString() {
		StringBuffer ret=new StringBuffer();
		// Only five fields are printed, in this order: name, encoder, time, type and confirming
		// user. A null field prints as "null", so name "Gate" and type "motion" with the rest
		// unset gives "[Gate,null,null,motion,null]".
		ret.append("[").append(this.deviceName).append(",").append(this.encoderID).append(",").append(this.alarmTime).append(",").append(this.alarmType).append(",").append(this.affirmUser).append("]");
		return ret.toString();
	}
	/**
	 * getter and setter.
	 */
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

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public String getAlarmLevel() {
		return alarmLevel;
	}

	public void setAlarmLevel(String alarmLevel) {
		this.alarmLevel = alarmLevel;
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

	public boolean isAlarm() {
		return isAlarm;
	}

	public void setAlarm(boolean isAlarm) {
		this.isAlarm = isAlarm;
	}

	public String getCameraID() {
		return cameraID;
	}

	public void setCameraID(String cameraID) {
		this.cameraID = cameraID;
	}
}
