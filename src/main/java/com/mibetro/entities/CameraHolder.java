/*
 * Caches the widgets of one camera list row, so a list row's views can be kept together after
 * lookup. The row has a top area with name, expand arrow, logo, tip and state. Its bottom area has
 * id and office lines and action rows for favorite, warning, record, video and map. Every field is
 * public and stays null until some code assigns it.
 */
package com.mibetro.entities;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * @ClassName: CameraHolder
 * @Description: CameraHolder.
 */
public class CameraHolder {
	public RelativeLayout camera_item_top_layout;
	public TextView cameraName;
	public ImageView camera_item_Expand;
	public ImageView cameraLogo;
	public TextView cameraTip;// 摄像机名称下面的提示，摄像机正在录像，或摄像机正常之类
	public TextView cameraState;
	public LinearLayout camera_item_bottom_layout;
	public LinearLayout camera_item_state_office_layout;
	public LinearLayout camera_item_id_layout;
	public TextView cameraId;
	public LinearLayout camera_item_favorite_layout;
	public LinearLayout camera_item_warning_layout;
	public LinearLayout camera_item_record_layout;
	public LinearLayout camera_item_video_layout;
	public LinearLayout camera_item_map_layout;
	public TextView cameraOffice;
}
