package com.mibetro.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.mibetro.R;

/**
 * 网络检查：登录前检查是否有可用的网络连接，没有时提示用户并可打开系统网络设置
 */
public class NetworkManage {

	/**
	 * Checks for a connected network. When there is none, the user is told so in a dialog whose
	 * positive button opens the system settings (as MainSetting's button does).
	 * 
	 * @param context
	 *            the calling activity (the dialog is shown on it)
	 * @return true if a network is connected
	 */
	public static boolean networkChecking(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}

		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.setNetworkTitle))
				.setMessage(context.getString(R.string.setNetworkMessage))
				.setPositiveButton(context.getString(R.string.setNetworkPositive),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClassName("com.android.settings",
										"com.android.settings.Settings");
								try {
									context.startActivity(intent);
								} catch (Exception e) {
									Toast.makeText(context,
											context.getString(R.string.opensettingmistake),
											Toast.LENGTH_LONG).show();
								}
							}
						})
				.setNegativeButton(context.getString(R.string.setNetworkNegative), null)
				.show();
		return false;
	}
}
