// Stand-in for the map SDK (com.baidu.mapapi), which no registry serves; written from its callers.
// Moves and zooms its MapView; every change ends with the view's onMapMoveFinish callback.
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Sets the zoom level, kept within the view's range, and returns the level now in force. */
	public int setZoom(int zoomLevel) {
		return mapView.applyZoom(zoomLevel);
	}

	public void setCenter(GeoPoint point) {
		mapView.applyCenter(point);
	}

	/** Moves to the point; this stand-in draws no animation, so the move is done at once. */
	public void animateTo(GeoPoint point) {
		mapView.applyCenter(point);
	}
}
