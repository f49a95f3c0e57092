package com.mibetro.baiduMap;

import static com.mibetro.ui.BaiduMapTest.PX11;
import static com.mibetro.ui.BaiduMapTest.cam;
import static com.mibetro.ui.BaiduMapTest.idle;
import static com.mibetro.ui.BaiduMapTest.open;
import static com.mibetro.ui.BaiduMapTest.shown;
import static com.mibetro.ui.BaiduMapTest.touch;
import static com.mibetro.ui.BaiduMapTest.zoom;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.mibetro.entities.Camera;
import com.mibetro.ui.BaiduMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules the map rests on: the 75-pixel grid, the view bound after moves and zooms, the datum conversion. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

	@Test
	public void markersJoinTheNearestClusterOnlyWithinTheGridOfItsFirstMarker() {
		// at zoom 11: b 70 px east of a, d 140 px east of a, c 80 px west of a
		List<Object> cams = new ArrayList<Object>(Arrays.asList(cam("1", "", 116.4, 39.9, "0"),
				cam("2", "", 116.4 + 70 * PX11, 39.9, "0"), cam("4", "", 116.4 + 140 * PX11, 39.9, "0"),
				cam("3", "", 116.4 - 80 * PX11, 39.9, "0")));
		BaiduMap map = open(cams, 0);
		assertEquals(1, shown(map, ClusterMarker.class).size());
		List<String> single = new ArrayList<String>();
		for (CameraMarker m : shown(map, CameraMarker.class)) {
			single.add(m.getCamera().getId());
		}
		assertEquals(Arrays.asList("4", "3"), single);
	}

	@Test
	public void theBoundIsTheViewAfterAPanAndTwiceItAfterAZoomIn() {
		// e lies 400 px east of the start, beyond the first bound (twice the view)
		List<Object> cams = new ArrayList<Object>(Arrays.asList(cam("1", "", 116.4, 39.9, "0"),
				cam("5", "", 116.4 + 400 * PX11, 39.9, "0")));
		BaiduMap map = open(cams, 0);
		MapView mv = map.getMapView();
		assertEquals(1, shown(map, CameraMarker.class).size());

		touch(mv, MotionEvent.ACTION_DOWN, 310, 150);
		touch(mv, MotionEvent.ACTION_MOVE, 160, 150);
		touch(mv, MotionEvent.ACTION_UP, 10, 150);
		idle();
		MapViewBound bound = map.getMapViewBound();
		GeoPoint nw = mv.getProjection().fromPixels(0, 0);
		GeoPoint se = mv.getProjection().fromPixels(mv.getWidth(), mv.getHeight());
		assertEquals(nw.getLongitudeE6() / 1e6, bound.getMinLon(), 2e-6);
		assertEquals(se.getLongitudeE6() / 1e6, bound.getMaxLon(), 2e-6);
		// the bound is centred in latitude too, so only its height matches the Mercator view's
		assertEquals((nw.getLatitudeE6() - se.getLatitudeE6()) / 1e6, bound.getMaxLat() - bound.getMinLat(), 2e-6);
		List<CameraMarker> markers = shown(map, CameraMarker.class);
		assertEquals(1, markers.size());
		assertEquals("5", markers.get(0).getCamera().getId());

		zoom(mv, "zoom in", 1);
		bound = map.getMapViewBound();
		assertEquals(2 * mv.getLongitudeSpan() / 1e6, bound.getMaxLon() - bound.getMinLon(), 2e-6);
		assertEquals(2 * mv.getLatitudeSpan() / 1e6, bound.getMaxLat() - bound.getMinLat(), 2e-6);
	}

	@Test
	public void aWgs84CameraIsMovedToTheMapDatum() {
		// WGS-84 116.404 E 39.915 N is GCJ-02 116.410244 E 39.916404 N, BD-09 116.416627 E 39.922700 N
		Camera c = cam("1", "", 116.404, 39.915, "0");
		c.setLocationType("0");
		BaiduMap map = open(new ArrayList<Object>(Arrays.asList((Object) c)), 0);
		assertEquals("116.416627", c.getX());
		assertEquals("39.9227", c.getY());
		assertEquals(new GeoPoint(39922700, 116416627), map.getMapView().getMapCenter());
	}

	@Test
	public void aSecondStreamJoinsItsCameraOnceHoweverOftenTheMapIsPanned() {
		List<Object> cams = new ArrayList<Object>(Arrays.asList(cam("1", "main", 116.4, 39.9, "0"),
				cam("1", "sub", 116.4, 39.9, "0")));
		BaiduMap map = open(cams, 0);
		MapView mv = map.getMapView();
		for (int i = 0; i < 2; i++) { // 40 px east, no zoom
			touch(mv, MotionEvent.ACTION_DOWN, 200, 150);
			touch(mv, MotionEvent.ACTION_MOVE, 170, 150);
			touch(mv, MotionEvent.ACTION_UP, 160, 150);
			idle();
		}
		CameraMarker marker = shown(map, CameraMarker.class).get(0);
		assertEquals(Arrays.asList(cams.get(1)), marker.getSubstreamCameraList());
	}
}
