/*
 * Collects the table, column and database-file names for the recording and image tables. Apart
 * from the literal cursorID column and the table and file names, each column name is
 * BaseColumns._ID or a MediaStore.Video.Media key.
 */
package com.mibetro.sqlite;

import android.provider.BaseColumns;
import android.provider.MediaStore;

/**
 * Recording/Picture information SQLite database table constants
 *
 */
public class MediaInfo implements BaseColumns{

	public static final String RECORDERINFO_TABLE = "RecorderInfo";
	public static final String recorderID = BaseColumns._ID;
	public static final String recorderName = MediaStore.Video.Media.DISPLAY_NAME;
	public static final String createRecorderTime = MediaStore.Video.Media.DATE_ADDED;
	public static final String lastModifyRecorderTime = MediaStore.Video.Media.DATE_MODIFIED;
	public static final String recorderPath = MediaStore.Video.Media.DATA;
	public static final String recorderCursorID = "cursorID";
	public static final String recorderMineType = MediaStore.Video.Media.MIME_TYPE;
	public static final String recorder_db_name = "recorder.db";

	public static final String IMAGEINFO_TABLE = "ImageInfo";
	public static final String imageID = BaseColumns._ID;
	/**
	 * Image columns use the same MediaStore.Video keys as the recording ones, so each equals its
	 * recording counterpart. This lets RecorderInfoImpl use createImageTime on the RecorderInfo
	 * table.
	 */
	public static final String imageName = MediaStore.Video.Media.DISPLAY_NAME;
	public static final String createImageTime = MediaStore.Video.Media.DATE_ADDED;
	public static final String lastModifyImageTime = MediaStore.Video.Media.DATE_MODIFIED;
	public static final String imagePath = MediaStore.Video.Media.DATA;
	public static final String imageCursorID = "cursorID";
	public static final String imageMineType = MediaStore.Video.Media.MIME_TYPE;
	public static final String image_db_name = "image.db";
}
