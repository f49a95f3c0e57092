// Stand-in for the map SDK (com.baidu.mapapi), which no registry serves; written from its callers.
// The SDK's engine handle: the app keeps one, initialises it once and starts/stops it with the map screen.
// Nothing here talks to a map service; it only keeps the engine state that MapView and MapActivity check.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;
	private boolean initialized = false;
	private boolean started = false;

	public BMapManager(Context context) {
		this.context = context;
	}

	/** Prepares the engine; the SDK needed a key, this stand-in needs none. */
	public boolean init() {
		initialized = true;
		return true;
	}

	public boolean start() {
		if (!initialized) {
			return false;
		}
		started = true;
		return true;
	}

	public boolean stop() {
		boolean wasStarted = started;
		started = false;
		return wasStarted;
	}

	public void destroy() {
		stop();
		initialized = false;
	}

	public boolean isStarted() {
		return started;
	}

	public Context getContext() {
		return context;
	}
}
