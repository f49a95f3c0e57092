package com.mibetro.baiduMap;

import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Projection;

import java.util.ArrayList;

/**
 * A group of CameraMarkers. Its centre is the first marker's location; a marker belongs to it when it
 * lies within MarkerClusterer.getGridSize() pixels of the centre on either axis at the current zoom.
 * It is shown by its ClusterMarker when it holds MarkerClusterer.getMinClusterSize() markers or more.
 * While BaiduMap shows a search, searched markers are clustered with no other marker.
 */
public class Cluster {

	private MarkerClusterer markerClusterer;
	private MapView mapView;
	// the live list: MarkerClusterer removes from it and clears it
	private ArrayList<CameraMarker> cameraMarkers = new ArrayList<CameraMarker>();
	private GeoPoint centerPoint = null;
	private ClusterMarker clusterMarker;

	public Cluster(MarkerClusterer markerClusterer) {
		this.markerClusterer = markerClusterer;
		this.mapView = markerClusterer.getBaiduMap().getMapView();
		this.clusterMarker = new ClusterMarker(this);
	}

	public ArrayList<CameraMarker> getCameraMarkers() {
		return cameraMarkers;
	}

	public GeoPoint getCenterPoint() {
		return centerPoint;
	}

	public ClusterMarker getClusterMarker() {
		return clusterMarker;
	}

	public MarkerClusterer getMarkerClusterer() {
		return markerClusterer;
	}

	public void addMarker(CameraMarker marker) {
		if (centerPoint == null) {
			GeoPoint l = marker.getLocation();
			centerPoint = new GeoPoint(l.getLatitudeE6(), l.getLongitudeE6());
		}
		marker.setIsInCluster(true);
		cameraMarkers.add(marker);
	}

	public boolean isMarkerInClusterBound(CameraMarker marker) {
		if (centerPoint == null) {
			return false;
		}
		// while a search is shown, a searched camera keeps its own (searched) mark
		if (markerClusterer.getBaiduMap().getIsSearchingCameras()) {
			boolean searched = marker.getIsSearched();
			for (CameraMarker m : cameraMarkers) {
				searched |= m.getIsSearched();
			}
			if (searched) {
				return false;
			}
		}
		// the centre's box widened by the grid size in pixels on every side
		Projection projection = mapView.getProjection();
		Point c = projection.toPixels(centerPoint, null);
		int grid = markerClusterer.getGridSize();
		double lon = centerPoint.getLongitudeE6() / 1e6;
		double lat = centerPoint.getLatitudeE6() / 1e6;
		MapViewBound bound = new MapViewBound(lon, lat, lon, lat);
		bound.extendBound(projection.fromPixels(c.x - grid, c.y - grid));
		bound.extendBound(projection.fromPixels(c.x + grid, c.y + grid));
		return bound.isPointInBound(marker.getLocation());
	}

	public void removeOverlays() {
		mapView.getOverlays().removeAll(cameraMarkers);
		mapView.getOverlays().remove(clusterMarker);
	}
}
