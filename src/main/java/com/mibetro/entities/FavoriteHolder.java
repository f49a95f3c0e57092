/*
 * Caches the widgets of one favorites list row. The layout mirrors CameraHolder field for field: a
 * top area with name, expand arrow, logo, tip and state, and a bottom area with id and office
 * lines and favorite, warning, record, video and map action rows. Every field is public and stays
 * null until assigned.
 */
package com.mibetro.entities;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * @ClassName: FavoriteHolder 
 * @Description: 收藏夹列表项
 */
public class FavoriteHolder {
	public RelativeLayout favorite_item_top_layout;
	public TextView favoriteName;
	public ImageView favorite_item_Expand;
	public ImageView favoriteLogo;
	public TextView favoriteTip;// 收藏夹名称下面的提示，摄像机正在录像，或摄像机正常之类
	public TextView favoriteState;
	public LinearLayout favorite_item_bottom_layout;
	public LinearLayout favorite_item_state_office_layout;
	public LinearLayout favorite_item_id_layout;
	public TextView favoriteId;
	public LinearLayout favorite_item_favorite_layout;
	public LinearLayout favorite_item_warning_layout;
	public LinearLayout favorite_item_record_layout;
	public LinearLayout favorite_item_video_layout;
	public LinearLayout favorite_item_map_layout;
	public TextView favoriteOffice;
}
