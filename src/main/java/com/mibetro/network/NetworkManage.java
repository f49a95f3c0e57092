// Compile skeleton, to be written from its caller (Login).
package com.mibetro.network;

import android.content.Context;

public class NetworkManage {
	public static boolean networkChecking(Context context) {
		return true;
	}
}
