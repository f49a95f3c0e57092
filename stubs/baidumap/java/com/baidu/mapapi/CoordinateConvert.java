// Stand-in for the map SDK (com.baidu.mapapi), which no registry serves; written from its callers.
// Converts points to the SDK's BD-09 datum with the public geodesy formulas: WGS-84 to GCJ-02 (the
// Krasovsky-ellipsoid offset, applied inside China only) and GCJ-02 to BD-09 (the polar offset).
// The result travels in a Bundle, "x" = longitude and "y" = latitude in degrees, read back by bundleDecode.
package com.baidu.mapapi;

import android.os.Bundle;

public class CoordinateConvert {
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static Bundle fromWgs84ToBaidu(GeoPoint wgs) {
		double[] gcj = wgs84ToGcj02(wgs.getLatitudeE6() / 1E6, wgs.getLongitudeE6() / 1E6);
		return toBundle(gcj02ToBd09(gcj[0], gcj[1]));
	}

	public static Bundle fromGcjToBaidu(GeoPoint gcj) {
		return toBundle(gcj02ToBd09(gcj.getLatitudeE6() / 1E6, gcj.getLongitudeE6() / 1E6));
	}

	public static GeoPoint bundleDecode(Bundle bundle) {
		return new GeoPoint((int) Math.round(bundle.getDouble("y") * 1E6),
				(int) Math.round(bundle.getDouble("x") * 1E6));
	}

	private static Bundle toBundle(double[] latLon) {
		Bundle b = new Bundle();
		b.putDouble("x", latLon[1]);
		b.putDouble("y", latLon[0]);
		return b;
	}

	/** {lat, lon} in GCJ-02; points outside China are returned unchanged. */
	static double[] wgs84ToGcj02(double lat, double lon) {
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { lat, lon };
		}
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lat + dLat, lon + dLon };
	}

	/** {lat, lon} in BD-09. */
	static double[] gcj02ToBd09(double lat, double lon) {
		double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
