/*
 * Describes an office node in a tree of devices, extending Device with its parent id, child counts
 * and map and location strings. The counts for cameras, PUs and child offices, total and online,
 * start at zero and are only changed through setters. Nothing here keeps online counts at or below
 * totals. level records the node's depth in the tree and also starts at zero.
 */
package com.mibetro.entities;

/**
 * @ClassName: Office
 * @Description: 界面对象数据成员
 */
public class Office extends Device {
	/**
	 * @param upOfficeId 上级界面ID
	 * @param subCameraNum 所有子摄像头数量
	 * @param subOnlineCameraNum 在线子摄像头数量
	 * @param subPUNum 所有子上位机数量
	 * @param subOnlinePUNum 在线子上位机数量
	 * @param subOfficeNum 所有子界面数量
	 * @param Map 地图信息
	 * @param city_id 城市id
	 * @param province_id 省id
	 * @param level 树的层级
	 */
	private static final long serialVersionUID = -3012272977254756744L;
	/**
	 * Holds the id of the parent office. It stays null until set, and nothing here checks that the
	 * id exists.
	 */
	private String upOfficeId;
	private int subCameraNum = 0;
	private int subOnlineCameraNum = 0;

	private int subPUNum = 0;
	private int subOnlinePUNum = 0;
	private int subOfficeNum = 0;

	/**
	 * The capitalised name is only a field name. Its getter and setter are getMap and setMap.
	 */
	private String Map = null;
	private String city_id = null;
	private String province_id = null;
	private int level = 0;

	public String getUpOfficeId() {
		return upOfficeId;
	}

	public void setUpOfficeId(String pUpOfficeId) {
		upOfficeId = pUpOfficeId;
	}

	public int getSubCameraNum() {
		return subCameraNum;
	}

	public void setSubCameraNum(int pSubCameraNum) {
		this.subCameraNum = pSubCameraNum;
	}

	public int getSubOnlineCameraNum() {
		return subOnlineCameraNum;
	}

	public void setSubOnlineCameraNum(int pSubOnlineCameraNum) {
		this.subOnlineCameraNum = pSubOnlineCameraNum;
	}

	public int getSubPUNum() {
		return subPUNum;
	}

	public void setSubPUNum(int pSubPUNum) {
		this.subPUNum = pSubPUNum;
	}

	public int getSubOnlinePUNum() {
		return subOnlinePUNum;
	}

	public void setSubOnlinePUNum(int pSubOnlinePUNum) {
		this.subOnlinePUNum = pSubOnlinePUNum;
	}

	public int getSubOfficeNum() {
		return subOfficeNum;
	}

	public void setSubOfficeNum(int pSubOfficeNum) {
		this.subOfficeNum = pSubOfficeNum;
	}

	public String getMap() {
		return Map;
	}

	public void setMap(String pMap) {
		Map = pMap;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String cityId) {
		city_id = cityId;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String provinceId) {
		province_id = provinceId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int pLevel) {
		this.level = pLevel;
	}

	@Override
	public String toString() {
		StringBuffer ret = new StringBuffer();
		// Uses the inherited name and id fields, then parent id, camera count and child office
		// count. For example, name "A", id "1", no parent, 3 cameras and 2 offices print as
		// "[A,1,null,3,2]".
		ret.append("[").append(this.name).append(",").append(this.id)
				.append(",").append(this.upOfficeId).append(",").append(this.subCameraNum)
				.append(",").append(this.subOfficeNum).append("]");
		return ret.toString();
	}
}
