// Stand-in for the map SDK (com.baidu.mapapi), which no registry serves; written from its callers.
// The Activity that hosts a MapView; it is tied to the app's BMapManager before the map is used.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	private BMapManager mapManager;

	public boolean initMapActivity(BMapManager manager) {
		if (manager == null) {
			return false;
		}
		this.mapManager = manager;
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
