package com.mibetro.entities;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * @ClassName: AlarmHolder
 * @Description: List元素对象 .
 */
public class AlarmHolder {
	/**
	 * 1、AlarmHolder <br/>
	 * 成员变量：<br/>
	 * @param deviceName 设备名称
	 * @param occurTime 发生时间
	 * @param curAlarmType 当前告警类型
	 * @param curAlarmLevel 当前告警级别
	 * @param affirmState 确认状态
	 * @param curalarm_content_list_layout
	 * @param curAlarmExpand
	 */
	public TextView deviceName;
	/**
	 * Plain holder for the views of one alarm list row. Fields are public with no getters, so
	 * whoever inflates the row assigns them.
	 */
	public TextView occurTime;
	public TextView curAlarmType;
	public TextView curAlarmLevel;
	public TextView affirmState;
	public LinearLayout curalarm_content_list_layout;
	public ImageView curAlarmExpand;
}
