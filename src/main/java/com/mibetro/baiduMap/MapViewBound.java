/*
 * Holds a longitude/latitude box in degrees plus a center GeoPoint in microdegrees, answers
 * whether a point lies inside, and grows to cover new points. centerPoint is recomputed only by
 * the constructor, setBound and extendBound, so the single-edge setters leave the center at its
 * previous midpoint.
 */
package com.mibetro.baiduMap;

import com.baidu.mapapi.GeoPoint;

public class MapViewBound {
	private double					maxLon		= 0;
	private double					minLon		= 0;
	private double					maxLat		= 0;
	private double					minLat		= 0;
	private GeoPoint	centerPoint	= new GeoPoint(0, 0);

	public MapViewBound(double lonMin, double latMin, double lonMax,
			double latMax) {
		minLon = lonMin;
		minLat = latMin;
		maxLon = lonMax;
		maxLat = latMax;
		// The midpoint is multiplied by 1e6 and truncated to int; for example, longitudes 116.0
		// and 117.0 give 116500000.
		centerPoint.setLongitudeE6((int) ((minLon + maxLon) / 2 * 1e6));
		centerPoint.setLatitudeE6((int) ((minLat + maxLat) / 2 * 1e6));
	}

	public double getMaxLon() {
		return maxLon;
	}

	public void setMaxLon(double value) {
		this.maxLon = value;
	}

	public double getMinLon() {
		return minLon;
	}

	public void setMinLon(double value) {
		this.minLon = value;
	}

	public double getMaxLat() {
		return maxLat;
	}

	public void setMaxLat(double value) {
		this.maxLat = value;
	}

	public double getMinLat() {
		return minLat;
	}

	public void setMinLat(double value) {
		this.minLat = value;
	}

	public void setBound(double lonMin, double latMin, double lonMax,
			double latMax) {
		minLon = lonMin;
		minLat = latMin;
		maxLon = lonMax;
		maxLat = latMax;
		centerPoint.setLongitudeE6((int) ((minLon + maxLon) / 2 * 1e6));
		centerPoint.setLatitudeE6((int) ((minLat + maxLat) / 2 * 1e6));
	}

	/**
	 * Points on an edge count as inside; E6 values are divided back to degrees before comparing.
	 */
	public boolean isPointInBound(GeoPoint geo) {
		boolean isRight = false;
		double lon = geo.getLongitudeE6() / 1e6;
		double lat = geo.getLatitudeE6() / 1e6;
		if ((lon >= minLon) && (lon <= maxLon)) {
			if ((lat >= minLat) && (lat <= maxLat)) {
				isRight = true;
			}
		}

		return isRight;
	}

	public GeoPoint getCenterPoint() {
		return centerPoint;
	}

	public void extendBound(GeoPoint geo) {
		double lon = geo.getLongitudeE6() / 1e6;
		double lat = geo.getLatitudeE6() / 1e6;
		// Only a point outside the box moves an edge and the center; for example, with minLon 116
		// and maxLon 117, a point at longitude 118 gives maxLon 118 and a center longitude of
		// 117000000.
		if ((!(lon >= minLon)) || (!(lon <= maxLon)) || (!(lat >= minLat))
				|| (!(lat <= maxLat))) {
			if (lon < minLon) {
				minLon = lon;
			}
			if (lon > maxLon) {
				maxLon = lon;
			}
			if (lat < minLat) {
				minLat = lat;
			}
			if (lat > maxLat) {
				maxLat = lat;
			}

			centerPoint.setLongitudeE6((int) ((minLon + maxLon) / 2 * 1e6));
			centerPoint.setLatitudeE6((int) ((minLat + maxLat) / 2 * 1e6));
		}
	}
}
