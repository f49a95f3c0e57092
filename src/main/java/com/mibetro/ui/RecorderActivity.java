/*
 * Scans the media store for videos whose path starts with a given prefix. For each existing mp4,
 * 3gp or flv file it loads a micro thumbnail and logs the thumbnail's size. The activity runs this
 * scan on /mnt/sdcard/ when created, and no result is returned or kept.
 */
package com.mibetro.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.mibetro.R;
import com.mibetro.util.Consts;

import java.io.File;

public class RecorderActivity extends Activity {
	private static String TAG = "RecorderActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.alarm_search);
		RecorderActivity.getRecorderThumbnai(this.getContentResolver(),"/mnt/sdcard/");
		
	}
	
	public static void getRecorderThumbnai(ContentResolver cr,String path) {
		String[] fileds = { MediaStore.Video.Media.DATA, // 视频的内容位置
				MediaStore.Video.Media._ID, // 视频的唯一ID
				MediaStore.Video.Media.DISPLAY_NAME // 视频的别名
		};
		String selection = "_data like ?";
		// The LIKE pattern path + "%" matches every _data value starting with path, so
		// "/mnt/sdcard/" matches all files below it.
		String[] selectionArgs = { path + "%" };
		Log.w(TAG, selection);
		Log.i(TAG,fileds[0]+","+fileds[1]+","+fileds[2]);
		Uri.parse(Consts.DEFAULTRECORDSTOREADDRESS);
		
		Cursor cursor = cr.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileds, selection,
				selectionArgs, null);
		// On an empty cursor, isAfterLast is already true after moveToFirst, so the loop body does
		// not run.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String url = cursor.getString(0);
			long id = cursor.getLong(1);
			String display = cursor.getString(2);
			Log.w(TAG, "url:" + url + ",id:" + id
					+ ",display:" + display);
			
				File f = new File(url);
				
				// The suffix test is case-sensitive, so names ending in "MP4" are skipped. Paths
				// whose file no longer exists are also skipped before the thumbnail lookup.
				if(url.endsWith("mp4") || url.endsWith("3gp")|| url.endsWith("flv")){
					if(f.exists()){
						Bitmap p = MediaStore.Video.Thumbnails.getThumbnail(cr, id,
                                MediaStore.Video.Thumbnails.MICRO_KIND, null);
						if (p != null) {
							Log.w(TAG, "thumbnai:(" + p.getWidth() + ","
									+ p.getHeight() + ")");
						}
					}
			}
			cursor.moveToNext();
		}
		cursor.close();
		
	}

}
