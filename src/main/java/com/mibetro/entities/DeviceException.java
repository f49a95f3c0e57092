/*
 * Holds one device fault as a serializable record of strings: the device name and id, the fault's
 * type, level and state, when it occurred, and its confirmation and elapsed time. It can be built
 * empty and filled through setters, or filled all at once by the ten-argument constructor.
 * toString gives a short summary.
 */
package com.mibetro.entities;

import java.io.Serializable;

/**
 * 设备异常实体类.
 */
public class DeviceException implements Serializable {
	private static final long serialVersionUID = 411399351798472176L;
	private String deviceName;
	private String deviceID;
	private String type;
	private String level;
	private String state;
	private String occurTime;
	private String affirmState;
	private String affirmUser;
	private String affirmTime;
	private String elapseTime;
	
	public DeviceException()
	{
		
	}
	/**
	 * Every argument is a String taken by position. Note the order affirmState, affirmUser,
	 * affirmTime, which differs from DeviceAlarm, where the time comes before the user. A call
	 * copied between the two classes would silently swap those values.
	 */
	public DeviceException(String deviceName,String deviceID,String type,String level,String state,String occurTime,String affirmState,String affirmUser,String affirmTime,String elapseTime)
	{
		this.deviceName = deviceName;
		this.deviceID = deviceID;
		this.type = type;
		this.level = level;
		this.state = state;
		this.occurTime = occurTime;
		this.affirmState = affirmState;
		this.affirmUser = affirmUser;
		this.affirmTime = affirmTime;
		this.elapseTime = elapseTime;
	}
	@Override
	public String toString() {
		StringBuffer ret=new StringBuffer();
		// Prints name, device id, occur time, type and confirming user in that order. Level,
		// state, confirm state, confirm time and elapsed time are left out, and null fields show
		// as "null".
		ret.append("[").append(this.deviceName).append(",").append(this.deviceID).append(",").append(this.occurTime).append(",").append(this.type).append(",").append(this.affirmUser).append("]");
		return ret.toString();
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getOccurTime() {
		return occurTime;
	}
	public void setOccurTime(String occurTime) {
		this.occurTime = occurTime;
	}
	public String getAffirmState() {
		return affirmState;
	}
	public void setAffirmState(String affirmState) {
		this.affirmState = affirmState;
	}
	public String getAffirmUser() {
		return affirmUser;
	}
	public void setAffirmUser(String affirmUser) {
		this.affirmUser = affirmUser;
	}
	public String getAffirmTime() {
		return affirmTime;
	}
	public void setAffirmTime(String affirmTime) {
		this.affirmTime = affirmTime;
	}
	public String getElapseTime() {
		return elapseTime;
	}
	public void setElapseTime(String elapseTime) {
		this.elapseTime = elapseTime;
	}
}
