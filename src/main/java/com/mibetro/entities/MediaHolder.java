package com.mibetro.entities;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * @ClassName: MediaHolder 
 * @Description: 媒体管理列表项的视图保持器 
 */
public class MediaHolder {
	/**
	 * 1、MediaHolder <br/>
	 * 成员变量：
	 * @param imgThumbnail 缩略图
	 * @param txtName 文本名称
	 * @param txtCreateTime 创建时间
	 * @param txtModifyTime 修改时间
	 * @param topLayout 顶部布局
	 * @param leftLayout 左侧布局
	 */
	public ImageView imgThumbnail;
	/**
	 * Together with imgThumbnail, these are the views of one media list row. The code that
	 * inflates the row assigns them.
	 */
	public TextView txtName;
	public TextView txtCreateTime;
	public TextView txtModifyTime;
	public RelativeLayout topLayout;
	public LinearLayout leftLayout;
}
