// Stand-in for the map SDK (com.baidu.mapapi), which no registry serves; written from its callers.
// The SDK's engine handle: the app keeps one, initialises it once and starts/stops it with the map screen.
// Nothing here talks to a map service; it only keeps the engine's state (start fails before init).
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private boolean initialized = false;
	private boolean started = false;

	/** The SDK bound its engine to the application context; this stand-in has nothing to bind. */
	public BMapManager(Context context) {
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
}
