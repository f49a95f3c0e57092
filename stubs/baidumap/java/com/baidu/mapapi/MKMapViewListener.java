// Stand-in for the map SDK (com.baidu.mapapi), which no registry serves; written from its callers.
// Told by MapView, on the UI thread, when the map has finished moving or zooming.
package com.baidu.mapapi;

public interface MKMapViewListener {
	void onMapMoveFinish();
}
