/*
 * Saves the view state of one office page so it can be restored: how many child offices and
 * cameras it has and how many are visible, the grid page, the last visible position and a filter
 * tip. The three-argument constructor records only id and totals and leaves the other values at
 * their defaults. The eight-argument one sets everything and logs the counts. Nothing checks that
 * visible counts stay within totals.
 */
package com.mibetro.entities;

import android.util.Log;

/**
 * @ClassName: OfficeHistoryHolder 
 * @Description: 界面历史信息
 */
public class OfficeHistoryHolder {
	private String id = "";
	private int visibleCameraNum = 0;// 可见的摄像头数量
	private int visibleOfficeNum = 0;// 可见的子界面数量
	private int officeNum = 0;// 子界面数量
	private int cameraNum = 0;// 摄像头数量
	/**
	 * Pages count from 1, so a fresh holder points at the first page.
	 */
	private int pageNum = 1;// 网格页数
	/**
	 * -1 means no position has been recorded yet, because 0 would be a real first item.
	 */
	private int lastVisiblePos = -1;
	private String tip = "";// 过滤条件提示

	/**
	 * Visible counts stay 0, page 1, tip empty and position -1.
	 */
	public OfficeHistoryHolder(String pId, int pOfficeNum, int pCameraNum) {
		id = pId;
		officeNum = pOfficeNum;
		cameraNum = pCameraNum;
	}

	/**
	 * Note the argument order: visible office count comes before visible camera count, the reverse
	 * of the field order above.
	 */
	public OfficeHistoryHolder(String pId, int pOfficeNum, int pCameraNum,
			int pVisibleOfficeNum, int pVisibleCameraNum, int pPageNum,
			String pTip, int pLastVisiblePos) {
		id = pId;
		visibleCameraNum = pVisibleCameraNum;
		visibleOfficeNum = pVisibleOfficeNum;
		officeNum = pOfficeNum;
		cameraNum = pCameraNum;
		pageNum = pPageNum;
		tip = pTip;
		lastVisiblePos = pLastVisiblePos;
		// Logs under tag "his" at info level on every full construction. Page, tip and position
		// are not logged.
		Log.i("his", "officeNum:" + pOfficeNum + ",cameraNum:" + pCameraNum
				+ ",visibleOfficeNum:" + pVisibleOfficeNum + ",visibleCameraNum:"
				+ pVisibleCameraNum);

	}

	public String getId() {
		return id;
	}

	public void setId(String pId) {
		id = pId;
	}

	public int getOfficeNum() {
		return officeNum;
	}

	public void setOfficeNum(int pOfficeNum) {
		officeNum = pOfficeNum;
	}

	public int getCameraNum() {
		return cameraNum;
	}

	public void setCameraNum(int pCameraNum) {
		cameraNum = pCameraNum;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pPageNum) {
		pageNum = pPageNum;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String pTip) {
		tip = pTip;
	}

	public int getLastVisiblePos() {
		return lastVisiblePos;
	}

	public void setLastVisiblePos(int pLastVisiblePos) {
		lastVisiblePos = pLastVisiblePos;
	}

	public int getVisibleCameraNum() {
		return visibleCameraNum;
	}

	public void setVisibleCameraNum(int pVisibleCameraNum) {
		visibleCameraNum = pVisibleCameraNum;
	}

	public int getVisibleOfficeNum() {
		return visibleOfficeNum;
	}

	public void setVisibleOfficeNum(int pVisibleOfficeNum) {
		visibleOfficeNum = pVisibleOfficeNum;
	}
}
