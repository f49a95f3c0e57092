// Stand-in for the map SDK (com.baidu.mapapi), which no registry serves; written from its callers.
// Something drawn over the map: MapView draws its overlays in list order and offers taps from the top one down.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	/** Draws this overlay; shadow is true for a shadow pass (MapView makes none). */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap at geoPoint; true means this overlay took it and no overlay below gets it. */
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		return false;
	}
}
