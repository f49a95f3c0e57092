/*
 * Every field starts as an empty string rather than null, and the setters store whatever they
 * receive. CameraMarker parses X and Y with Double.parseDouble, so a device whose coordinates were
 * never set throws NumberFormatException there.
 */
package com.mibetro.entities;

import java.io.Serializable;

/**
 * @ClassName: Device
 * @Description: 设备基类：Camera 与 Office 共有的 ID、名称和经纬度（X 为经度，Y 为纬度，十进制度字符串）.
 */
public abstract class Device implements Serializable {
	private static final long serialVersionUID = 4471094302398011297L;
	protected String name = "";
	protected String id = "";
	protected String x = "";
	protected String y = "";

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getX() {
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}
	public String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}
}
