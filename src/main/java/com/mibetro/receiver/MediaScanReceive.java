/*
 * Forwards two broadcast actions to the Handler given at construction as empty messages, which run
 * on that handler's thread. Every other action is ignored. The handler must not be null.
 */
package com.mibetro.receiver;

import com.mibetro.util.Consts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 多媒体扫描广播接收器：扫描开始与结束分别以 ACTION_MEDIA_SCANNER_STARTED / FINISHED 消息通知界面的 Handler.
 */
public class MediaScanReceive extends BroadcastReceiver {
	private Handler handler;

	public MediaScanReceive(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Comparing on the constant means a null action simply matches neither branch.
		if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
			handler.sendEmptyMessage(Consts.ACTION_MEDIA_SCANNER_STARTED);
		} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
			handler.sendEmptyMessage(Consts.ACTION_MEDIA_SCANNER_FINISHED);
		}
	}
}
