package com.mibetro.entities;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * @ClassName: OfficeHolder
 * @Description:设备列表项
 */
public class OfficeHolder {
	/**
	 * 1、OfficeHolder <br/>
	 * 成员变量：
	 * @param office_item_top_layout 项标题布局
	 * @param devicesName 设备名称
	 * @param devicesExpand 设备展开
	 * @param devicesLogo 设备logo
	 * @param office_item_layout 设备摄像头个数及在线数量的列表层次
	 * @param camera_num_layout 设备摄像头个数及在线数量层次
	 */
	public RelativeLayout office_item_top_layout;
	public TextView devicesName;
	public ImageView devicesExpand;
	public ImageView devicesLogo;
	public LinearLayout office_item_layout;
	public LinearLayout camera_num_layout;
	/**
	 * Total and online camera counts, shown inside camera_num_layout. Whoever binds the row sets
	 * their text.
	 */
	public TextView camera_totalline_num;
	public TextView camera_online_num;
}
