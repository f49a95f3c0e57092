package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.mibetro.R;
import com.mibetro.baiduMap.CameraMarker;
import com.mibetro.baiduMap.ClusterMarker;
import com.mibetro.entities.Camera;
import com.mibetro.entities.Parcelable.ObjectParcelable;
import com.mibetro.interfacec.SingleItemClickListener;
import com.mibetro.interfacec.WebservicesInvokeListener;
import com.mibetro.util.MD5;
import com.mibetro.webservices.SOAPIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import platformstub.PlatformServer;

/** The map of cameras: opening, clustering with zoom, marker and cluster popups that play. */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapTest {
	/** Degrees of longitude per pixel at zoom level 11 (256 << 11 pixels around the world). */
	public static final double PX11 = 360.0 / (256 << 11);

	/**
	 * X holds the longitude and Y the latitude as decimal strings; the rtsp url is the id followed
	 * by the stream name, and the play intent later joins it with the control port using "&".
	 */
	public static Camera cam(String id, String stream, double lon, double lat, String state) {
		Camera c = new Camera();
		c.setId(id);
		c.setName("cam" + id);
		c.setStream_name(stream);
		c.setX(Double.toString(lon));
		c.setY(Double.toString(lat));
		c.setState(state);
		c.setLocationType("1");
		c.setRtsp("rtsp://127.0.0.1:554/" + id + stream);
		c.setRtspControlPort("CP=5060");
		return c;
	}

	/** A camera row's map entry (SingleItemClickListener) with the list, then the map it starts. */
	public static BaiduMap open(List<Object> cameras, int pos) {
		// A bare host activity lets the listener's startActivity be captured instead of launching
		// anything.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SingleItemClickListener<Camera> l = new SingleItemClickListener<Camera>(host, null,
				(Camera) cameras.get(pos), "CAMERA_GONE_MAP_SHOW", pos);
		l.setCamerList(cameras);
		l.onClick(null);
		Intent intent = shadowOf(host).getNextStartedActivity();
		// Resolving through the package manager confirms the listener's intent reaches BaiduMap
		// itself.
		assertEquals(BaiduMap.class.getName(),
				host.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		BaiduMap map = Robolectric.buildActivity(BaiduMap.class, intent).setup().get();
		// Runs work the map posted while starting, so overlays exist before the test reads them.
		idle();
		return map;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static MapView mapView(BaiduMap map) {
		return (MapView) map.findViewById(R.id.bmapView);
	}

	public static <T> List<T> shown(BaiduMap map, Class<T> type) {
		List<T> out = new ArrayList<T>();
		// Overlays are kept in the MapView's own order, which the tests rely on when they take
		// element 0 or 1.
		for (Overlay o : mapView(map).getOverlays()) {
			if (type.isInstance(o)) {
				out.add(type.cast(o));
			}
		}
		return out;
	}

	public static void touch(MapView mv, int action, float x, float y) {
		// Each event is built with down time 0 and no meta state, and recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		mv.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Taps the map dy pixels below the point. */
	static void tap(MapView mv, GeoPoint p, int dy) {
		Point px = mv.getProjection().toPixels(p, null);
		// Negative dy moves the touch up: the marker tap at -10 lands 10 px above the location
		// point.
		touch(mv, MotionEvent.ACTION_DOWN, px.x, px.y + dy);
		touch(mv, MotionEvent.ACTION_UP, px.x, px.y + dy);
		idle();
	}

	public static void zoom(MapView mv, String which, int times) {
		ArrayList<View> found = new ArrayList<View>();
		mv.findViewsWithText(found, which, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		for (int i = 0; i < times; i++) {
			// Only the first view with the description is used; idling after each click lets
			// clustering rerun between levels.
			found.get(0).performClick();
			idle();
		}
	}

	static List<String> rows(View popup, int listId, int titleId) {
		ListView list = (ListView) popup.findViewById(listId);
		List<String> out = new ArrayList<String>();
		// Popup lists carry no footer entry, so every adapter position is a camera or stream row.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(titleId)).getText().toString());
		}
		return out;
	}

	static void choose(View popup, int listId, int pos) {
		ListView list = (ListView) popup.findViewById(listId);
		// The row's view, position and an id equal to the position are passed as an item click.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	private PlatformServer platform;

	@After
	public void stopPlatform() {
		if (platform != null) {
			platform.stop();
		}
	}

	/** Logs in at the stand-in platform as Login leaves it, and returns the camera tab's first page (10). */
	private List<Object> firstPageFromPlatform() throws Exception {
		platform = PlatformServer.start(0, new File("stubs/platform/data/platform.txt"));
		String address = "127.0.0.1:" + platform.getPort();
		final List<List<Object>> page = new ArrayList<List<Object>>();
		SOAPIO<Object> soap = new SOAPIO<Object>(address, RuntimeEnvironment.getApplication());
		// Login must return 0 before its session id is stored.
		assertEquals(0, soap.login("admin", new MD5().getMD5ofStr("admin"), address));
		SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("uiState", 0).edit();
		// These are the keys the map reads, so its later requests run under this session.
		prefs.putString("WPUIP", address).putString("userName", "admin")
				.putString("JSESSIONID", soap.getJsessionid()).commit();
		soap.registerListener(new WebservicesInvokeListener() {
			public void onInvokeStarted(String op) {
			}

			public void onInvokeFinished(String op, int code, int[] counts, List<Object>... lists) {
				page.add(lists[0]);
			}

			public void onInvokeFailed(String op, int code) {
			}
		});
		// Page 1 of 10 cameras; page.get(0) right after the call relies on the listener having run
		// before getCameraList returns.
		soap.getCameraList("admin", 1, 10, "", "AllCamera", "1", false);
		return page.get(0);
	}

	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 s, idling the main looper each round; the final
		// check is returned so callers can assert on it.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		return done.getAsBoolean();
	}

	static List<String> searched(BaiduMap map) {
		List<String> ids = new ArrayList<String>();
		for (CameraMarker m : shown(map, CameraMarker.class)) {
			// Only markers flagged as search hits are collected, in overlay order.
			if (m.getIsSearched()) {
				ids.add(m.getCamera().getId());
			}
		}
		return ids;
	}

	@Test
	public void openingCentresOnTheCameraAndClustersFollowTheZoom() {
		// a and b 20 px apart at zoom 11, c 0.1 degree (146 px) east of a
		List<Object> cams = new ArrayList<Object>(Arrays.asList(
				cam("1", "", 116.4, 39.9, "0"), cam("2", "", 116.4 + 20 * PX11, 39.9, "1"),
				cam("3", "", 116.5, 39.9, "0")));
		// Opening at position 2 centres on camera 3; GeoPoint takes microdegrees, so 39.9 becomes
		// 39900000.
		BaiduMap map = open(cams, 2);
		MapView mv = mapView(map);
		assertEquals(new GeoPoint(39900000, 116500000), mv.getMapCenter());
		assertEquals(11, mv.getZoomLevel());
		assertEquals(1, shown(map, ClusterMarker.class).size());
		// Cameras 1 and 2 form the one cluster, leaving camera 3 as the only plain marker.
		assertEquals(1, shown(map, CameraMarker.class).size());
		assertEquals("3", shown(map, CameraMarker.class).get(0).getCamera().getId());

		// centred on a, two levels in: 80 px apart, beyond the 75 px grid
		map.getMapView().getController().setCenter(new GeoPoint(39900000, 116400000));
		zoom(mv, "zoom in", 2);
		assertEquals(13, mv.getZoomLevel());
		assertEquals(0, shown(map, ClusterMarker.class).size());
		assertEquals(2, shown(map, CameraMarker.class).size());

		// Back at level 11 the two are 20 px apart again and merge into one cluster.
		zoom(mv, "zoom out", 2);
		assertEquals(1, shown(map, ClusterMarker.class).size());
	}

	@Test
	public void markerAndClusterPopupsPlayTheChosenCamera() {
		// camera 1 has a second stream at the same place; 2 and 3 lie 100 and 120 px east
		List<Object> cams = new ArrayList<Object>(Arrays.asList(
				cam("1", "main", 116.4, 39.9, "0"), cam("1", "sub", 116.4, 39.9, "0"),
				cam("2", "", 116.4 + 100 * PX11, 39.9, "0"), cam("3", "", 116.4 + 120 * PX11, 39.9, "1")));
		// Camera 1's two streams share one marker, while 2 and 3, 20 px apart, form a cluster.
		BaiduMap map = open(cams, 0);
		MapView mv = mapView(map);
		CameraMarker marker = shown(map, CameraMarker.class).get(0);
		ClusterMarker cluster = shown(map, ClusterMarker.class).get(0);

		tap(mv, marker.getLocation(), -10);
		// The popup lists each stream as the name followed by the stream in brackets.
		View popup = marker.getSubstreamDialog();
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals(Arrays.asList("cam1(main)", "cam1(sub)"),
				rows(popup, R.id.substream_list_view, R.id.substream_item_title));
		choose(popup, R.id.substream_list_view, 1);
		Intent play = shadowOf(map).getNextStartedActivity();
		assertEquals("com.mibetro.ui.VideoPlayer", play.getAction());
		// The url is the camera's rtsp address, "&" and its control port; pos is the index in the
		// popup, not in the full list.
		assertEquals("rtsp://127.0.0.1:554/1sub&CP=5060", play.getStringExtra("url"));
		assertEquals(1, play.getIntExtra("pos", -1));
		List<?> list = (List<?>) ((ObjectParcelable) play.getParcelableExtra("RTSP_MANAGER")).getObject();
		assertEquals(2, list.size());
		// The list handed to the player holds the marker's two stream cameras as the same objects,
		// not copies.
		assertTrue(list.get(1) == cams.get(1));

		tap(mv, new GeoPoint(39900000, (int) ((116.4 + 100 * PX11) * 1E6)), 0);
		View clusterPopup = cluster.getCameraListDialog();
		assertNotNull(clusterPopup);
		// Opening the cluster popup hides the marker's popup.
		assertEquals(View.GONE, popup.getVisibility());
		assertEquals(Arrays.asList("cam2", "cam3"),
				rows(clusterPopup, R.id.camera_list_view, R.id.camera_item_title));
		choose(clusterPopup, R.id.camera_list_view, 1);
		play = shadowOf(map).getNextStartedActivity();
		assertEquals("rtsp://127.0.0.1:554/3&CP=5060", play.getStringExtra("url"));
		// Camera 3 sits at index 3 of cams but pos is 1, its index in the cluster's list.
		assertEquals(1, play.getIntExtra("pos", -1));
	}

	@Test
	public void theCameraTabsMapButtonWithNoCameraOpensAnEmptyMap() {
		Intent intent = new Intent("com.mibetro.baiduMap.BaiduMap");
		// An empty camera list under RTSP_MANAGER, the same extra the listener path supplies,
		// yields a map with no overlays.
		intent.putExtra("RTSP_MANAGER", new ObjectParcelable(new ArrayList<Object>()));
		BaiduMap map = Robolectric.buildActivity(BaiduMap.class, intent).setup().get();
		idle();
		assertEquals(0, mapView(map).getOverlays().size());
	}

	@Test
	public void loadMoreBringsTheNextCamerasOntoTheMap() throws Exception {
		final BaiduMap map = open(firstPageFromPlatform(), 0);
		// cameras 1001..1010 lie within a few pixels of each other
		assertEquals(1, shown(map, ClusterMarker.class).size());
		map.findViewById(R.id.load_more_camera).performClick();
		// The second page arrives from the server asynchronously, so the test waits until a second
		// cluster appears.
		assertTrue(waitFor(() -> shown(map, ClusterMarker.class).size() == 2));

		// the depot's cameras (1018..1024) are 79 px north of the main gate: a cluster of their own
		tap(mapView(map), new GeoPoint(39950200, 116420500), 0);
		View popup = shown(map, ClusterMarker.class).get(1).getCameraListDialog();
		assertEquals(Arrays.asList("Depot Gate", "Depot Yard North", "Depot Yard South", "Depot Loading Bay",
				"Depot Fuel Station", "Depot Workshop", "Depot Office"),
				rows(popup, R.id.camera_list_view, R.id.camera_item_title));

		map.findViewById(R.id.load_more_camera).performClick();
		// The toast is checked right after the click, so with no further page it appears without
		// waiting on the server.
		assertEquals(map.getString(R.string.DATA_LOAD_COMPLETED), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchMarksTheMatchesAndCentresOnTheFirstAndClearRemovesTheMarks() throws Exception {
		final BaiduMap map = open(firstPageFromPlatform(), 9);
		((EditText) map.findViewById(R.id.baidumap_search_keyword)).setText("gate");
		map.findViewById(R.id.baidumap_search).performClick();
		// the server finds Main Gate (loaded), Parking Gate and Depot Gate (not loaded yet)
		assertTrue(waitFor(() -> searched(map).size() == 3));
		assertEquals(Arrays.asList("1001", "1012", "1018"), searched(map));
		// The map centres on the first hit, Main Gate.
		assertEquals(new GeoPoint(39908700, 116397500), mapView(map).getMapCenter());

		map.findViewById(R.id.clear_search_result).performClick();
		idle();
		assertEquals(0, searched(map).size());
		assertEquals("", ((EditText) map.findViewById(R.id.baidumap_search_keyword)).getText().toString());
		// the cameras the search brought stay: Depot Gate alone, Parking Gate in the main cluster
		assertEquals("1018", shown(map, CameraMarker.class).get(0).getCamera().getId());
		assertEquals(1, shown(map, ClusterMarker.class).size());
	}

	@Test
	public void aLoadMoreThePlatformRefusesShowsItsReasonAndClosesTheDialog() throws Exception {
		List<Object> page = firstPageFromPlatform();
		// Replaced after the first page was fetched, so only the map's load-more runs under the
		// ended session.
		RuntimeEnvironment.getApplication().getSharedPreferences("uiState", 0).edit()
				.putString("JSESSIONID", "JSESSIONID=0").commit(); // a session the platform has ended
		final BaiduMap map = open(page, 0);
		map.findViewById(R.id.load_more_camera).performClick();
		String reason = map.getString(R.string.ERROR_GET_CAMERA_SESSION_TIMEOUT);
		assertTrue(waitFor(() -> reason.equals(ShadowToast.getTextOfLatestToast())));
		// The progress dialog opened for the load must also close once the refusal arrives.
		assertTrue(waitFor(() -> !map.mProgressDialog.isShowing()));
	}
}
