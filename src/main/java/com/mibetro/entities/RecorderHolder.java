package com.mibetro.entities;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 录像播放列表辅助类
 * 
 * 
 */
public class RecorderHolder {

	// 控件背景
	public RelativeLayout recorder_item_top_layout;
	// 录像文件名称
	public TextView recorderName;
	// 标志图片
	public TextView recorderTip;
	
}
