/*
 * Builds ACTION_VIEW intents that hand a local path to another app as a file URI with a video or
 * image MIME wildcard. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start them.
 */
package com.mibetro.util;

import java.io.File;

import android.content.Intent;
import android.net.Uri;

/**
 * 构造用其他应用打开本地文件的 Intent（抓拍图片用图片查看器，录像用视频播放器）.
 */
public class IntentFactory {

	public static Intent createVideoFileIntent(String path) {
		return createViewIntent(path, "video/*");
	}

	public static Intent createImageFileIntent(String path) {
		return createViewIntent(path, "image/*");
	}

	private static Intent createViewIntent(String path, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
		return intent;
	}
}
