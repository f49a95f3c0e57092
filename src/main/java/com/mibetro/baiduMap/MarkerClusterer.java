/*
 * Groups CameraMarker overlays on a Baidu MapView into Cluster objects and draws them. On each
 * refresh, handleMarkers prunes the existing clusters against the current view bound, keeping
 * survivors only after a pan and not after a zoom. createClusters then puts each unflagged,
 * in-view marker into the nearest cluster or a new one, and showMarkers adds the overlays. The
 * markers list is held by reference, and a marker's cluster flag, substream lists and view flag
 * are reset whenever it leaves a cluster.
 */
package com.mibetro.baiduMap;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.mibetro.ui.BaiduMap;

import java.util.ArrayList;

public class MarkerClusterer {

	private int                 gridSize;
	private int                 minClusterSize;
	private int                 maxZoom;
	private BaiduMap            mBaiduMap;
	private MapView             mMapView;
	private ArrayList<CameraMarker> markers;
	private ArrayList<Cluster>  clusters;

	/**
	 * Every passed marker starts unflagged, so the first createClusters considers all of them;
	 * gridSize 75, minClusterSize 2 and maxZoom 18 are the defaults.
	 */
	public MarkerClusterer(BaiduMap bmap, ArrayList<CameraMarker> maks) {
		mBaiduMap = bmap;
		mMapView = mBaiduMap.getMapView();
		markers = maks;
		for (int i = 0; i < markers.size(); i++) {
			markers.get(i).setIsInCluster(false);
		}
		gridSize = 75;
		minClusterSize = 2;
		maxZoom = 18;
		clusters = new ArrayList<Cluster>();
	}

	/**
	 * Only removes each cluster's overlays from the map; the clusters and their markers stay in
	 * place, unlike clear.
	 */
	public void clearPreviousOverlays() {
		for (int i = 0; i < clusters.size(); i++) {
			Cluster tmp = clusters.get(i);
			tmp.removeOverlays();
		}
	}

	public void clear() {
		for (int i = 0; i < clusters.size(); i++) {
			Cluster tmp = clusters.get(i);
			ArrayList<CameraMarker> markers = tmp.getCameraMarkers();
			// Resetting the flag and substream state lets createClusters treat the marker as new
			// on its next pass.
			for (int l = 0; l < markers.size(); l++) {
				CameraMarker tmp1 = markers.get(l);
				tmp1.setIsInCluster(false);
				tmp1.getSubstreamCameraList().clear();
				tmp1.getSubstreamListItem().clear();
				tmp1.setHasInitView(false);
			}
			markers.clear();
		}

		clusters.clear();
	}

	public void handleMarkers() {
		MapViewBound bd = mBaiduMap.getMapViewBound();
		boolean isZoomIn = mBaiduMap.getIsZoomIn();
		boolean isZoomOut = mBaiduMap.getIsZoomOut();
		int i = 0;
		while (i < clusters.size()) {
			Cluster tmp = clusters.get(i);
			ArrayList<CameraMarker> markers = tmp.getCameraMarkers();
			// After a pan, clusters whose center is still visible are kept; after any zoom, all of
			// them are emptied.
			if (!isZoomIn && !isZoomOut) {
				if (bd.isPointInBound(tmp.getCenterPoint())) {
					// Walking backwards lets remove(l) drop off-screen markers without skipping
					// the next one; markers still visible are flagged so createClusters skips
					// them.
					for (int l = markers.size() - 1; l >= 0; l--) {
						CameraMarker tmpCM = markers.get(l);
						if (!bd.isPointInBound(tmpCM.getLocation())) {
							tmpCM.setIsInCluster(false);
							tmpCM.getSubstreamCameraList().clear();
							tmpCM.getSubstreamListItem().clear();
							tmpCM.setHasInitView(false);
							markers.remove(l);
						} else {
							tmpCM.setIsInCluster(true);
						}
					}
					// i advances only when the cluster is kept.
					i++;
				} else {
					for (int j = 0; j < markers.size(); j++) {
						CameraMarker tmpCM = markers.get(j);
						tmpCM.setIsInCluster(false);
						tmpCM.getSubstreamCameraList().clear();
						tmpCM.getSubstreamListItem().clear();
						tmpCM.setHasInitView(false);
					}
					markers.clear();
					// the next cluster shifts into index i
					clusters.remove(i);
				}
			} else {
				for ( int l = 0; l < markers.size(); l++) {
					CameraMarker tmpCM = markers.get(l);
					tmpCM.setIsInCluster(false);
					tmpCM.getSubstreamCameraList().clear();
					tmpCM.getSubstreamListItem().clear();
					tmpCM.setHasInitView(false);
				}
				markers.clear();
				i++;
			}
		}
		// After a zoom every cluster was already emptied above, so the list is dropped and
		// createClusters rebuilds it from scratch.
		if ((isZoomIn || isZoomOut))
			clusters.clear();
	}

	public void createClusters() {
		MapViewBound bound = mBaiduMap.getMapViewBound();
		System.currentTimeMillis();
		// Only unflagged markers inside the current bound are placed; flagged ones already belong
		// to a kept cluster.
		for (int i = 0; i < markers.size(); i++) {
			CameraMarker tpmMk = markers.get(i);
			boolean isInCluster = tpmMk.getIsInCluster();
			boolean isPointInBound = bound.isPointInBound(tpmMk.getLocation());
			if ((!isInCluster) && (isPointInBound)) {
				addToClosestCluster(tpmMk);
			}
		}
		System.currentTimeMillis();
		int mkNub = 0;
		for (int i = 0; i < clusters.size(); i++) {
			mkNub += clusters.get(i).getCameraMarkers().size();
		}
	}

	private void addToClosestCluster(CameraMarker marker) {
		double distance = 0;
		Cluster clusterToAddTo = null;
		GeoPoint position = marker.getLocation();
		String markerCameraID = marker.getCamera().getId();
		// Picks the cluster whose center is nearest by distanceBetweenPoints; a later cluster
		// replaces the choice only when strictly closer, so ties keep the earlier one.
		for (int i = 0; i < clusters.size(); ++i) {
			Cluster tmp = clusters.get(i);
			GeoPoint center = tmp.getCenterPoint();
			if (center != null) {
				double d = distanceBetweenPoints(center, position);
				if (i == 0) {
					distance = d;
					clusterToAddTo = tmp;
				}
				if (d < distance) {
					distance = d;
					clusterToAddTo = tmp;
				}
			}
		}
		// The nearest cluster is used only if isMarkerInClusterBound accepts the marker; otherwise
		// the marker starts a new cluster of its own.
		if ((clusterToAddTo != null)
				&& (clusterToAddTo.isMarkerInClusterBound(marker))) {
			// A marker whose camera id already appears in any cluster is not added again; instead
			// its camera is recorded as a substream of the marker already there.
			for (int k = 0; k < clusters.size(); k++) {
				Cluster tmpCluster = clusters.get(k);
				ArrayList<CameraMarker> tmpCameraMarkerList = tmpCluster.getCameraMarkers();
				for (int m = 0; m < tmpCameraMarkerList.size(); m++) {
					CameraMarker tmpCameraMarker = tmpCameraMarkerList.get(m);
					String tmpCameraID = tmpCameraMarker.getCamera().getId();
					if (tmpCameraID.equals(markerCameraID)) {
						// the marker stays unflagged, so each pass without a zoom comes here again
						if (!tmpCameraMarker.getSubstreamCameraList().contains(marker.getCamera())) {
							tmpCameraMarker.getSubstreamCameraList().add(marker.getCamera());
						}
						return;
					}
				}
			}
			clusterToAddTo.addMarker(marker);
		} else {
			Cluster cluster = new Cluster(this);
			cluster.addMarker(marker);
			clusters.add(cluster);
		}
	}

	/**
	 * Computes the haversine great-circle distance in kilometres on a 6371 km sphere, or returns
	 * -1 when either point is null; for example, two points one degree of latitude apart on the
	 * same meridian give about 111.19 km.
	 */
	private double distanceBetweenPoints(GeoPoint p1, GeoPoint p2) {
		double d;
		if ((p1 == null) || (p2 == null)) {
			d = -1f;
		} else {
			double lon1 = p1.getLongitudeE6() / 1e6;
			double lat1 = p1.getLatitudeE6() / 1e6;
			double lon2 = p2.getLongitudeE6() / 1e6;
			double lat2 = p2.getLatitudeE6() / 1e6;

			double R = 6371;
			double dLat = ((lat2 - lat1) * Math.PI / 180);
			double dLon = ((lon2 - lon1) * Math.PI / 180);

			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
					+ Math.cos(Math.PI * lat1 / 180) * Math.cos(Math.PI * lat2 / 180)
					* Math.sin(dLon / 2) * Math.sin(dLon / 2);
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
			d = R * c;
		}
		return d;
	}

	public void showMarkers() {
		int i, j;
		for (i = 0; i < clusters.size(); i++) {
			Cluster tmpCluster = clusters.get(i);
			ArrayList<CameraMarker> tmpList = tmpCluster.getCameraMarkers();
			int num = tmpList.size();
			// Clusters smaller than minClusterSize show their markers one by one; larger ones show
			// a single ClusterMarker placed at the cluster center.
			if (num < minClusterSize) {
				for (j = 0; j < num; j++) {
					CameraMarker tmpMK = tmpList.get(j);
					mMapView.getOverlays().add(tmpMK);
				}
			} else {
				ClusterMarker tmpClusterMarker = tmpCluster.getClusterMarker();
				showClusterMarker(tmpClusterMarker, tmpCluster);
			}
			mMapView.invalidate();
		}
	}

	public void showClusterMarker(ClusterMarker pmClusterMarker,
			Cluster pmCluster) {
		pmClusterMarker.setLocation(pmCluster.getCenterPoint());
		pmClusterMarker.creatClusterMarker();
		mMapView.getOverlays().add(pmClusterMarker);
		mMapView.invalidate();
	}

	public int getGridSize() {
		return gridSize;
	}

	public void setGridSize(int size) {
		this.gridSize = size;
	}

	public void setMaxZoom(int zoom) {
		this.maxZoom = zoom;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public int getMinClusterSize() {
		return minClusterSize;
	}

	public void setMinClusterSize(int size) {
		this.minClusterSize = size;
	}

	public BaiduMap getBaiduMap() {
		return mBaiduMap;
	}

	public void setCameraMarkers(ArrayList<CameraMarker> pm) {
		markers = pm;
	}

	public ArrayList<CameraMarker> getCameraMarkers() {
		return markers;
	}

	public ArrayList<Cluster> getClusters() {
		return clusters;
	}
}
