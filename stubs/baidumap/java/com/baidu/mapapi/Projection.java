// Stand-in for the map SDK (com.baidu.mapapi), which no registry serves; written from its callers.
// Converts between GeoPoints and pixels of a MapView at its current center and zoom level.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	/** Pixel of the point in the view's coordinates; fills out (or a new Point when out is null) and returns it. */
	Point toPixels(GeoPoint in, Point out);

	/** GeoPoint under the view pixel (x, y). */
	GeoPoint fromPixels(int x, int y);
}
