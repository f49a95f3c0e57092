/*
 * Robolectric tests of VideoPlayer against a video-only MediaServer, run in native graphics mode
 * so decoded Bitmap pixels can be read back. setUp registers lifecycle callbacks that attach a
 * TextWatcher to any created activity's rtspInfoShow, so statusTexts holds every status text from
 * the first one. Players start either through play(), which sends a list row's click intent, or
 * through startUrl(), which sends a bare URL. Both go through start(), which keeps the controller
 * for tearDown. Playback is proven by clearing the renderer's iBitmap and waiting for a new frame
 * that matches the clip's colour bars, then a rate text; TEARDOWN and PTZ traffic are checked
 * through server counters.
 */
package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.entities.Camera;
import com.mibetro.entities.Recorder;
import com.mibetro.interfacec.SingleItemClickListener;
import com.mibetro.opengl.GLES20SurfaceView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediastub.MediaServer;
import mediastub.PtzListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The player's jobs against the stand-in media server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerTest {

	private MediaServer server;
	private ActivityController<VideoPlayer> controller;
	/** Every text the status line showed, in order. */
	private final List<String> statusTexts = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// One server serves each test, without audio, and is stopped in tearDown.
		server = new MediaServer(MediaServer.DEFAULT_CLIP, null).start(0, 0);
		// record the status line from the moment the player's views exist
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new LifecycleAdapter() {
			@Override
			public void onActivityPostCreated(Activity a, Bundle b) {
				// Other activities, such as the plain list Activity, have no rtspInfoShow, hence
				// the null check.
				TextView tv = a.findViewById(R.id.rtspInfoShow);
				if (tv != null)
					tv.addTextChangedListener(new TextWatcher() {
						public void beforeTextChanged(CharSequence s, int st, int c, int a) {
						}

						public void onTextChanged(CharSequence s, int st, int b, int c) {
						}

						// afterTextChanged gives the whole new text, which is what gets recorded.
						public void afterTextChanged(Editable s) {
							statusTexts.add(s.toString());
						}
					});
			}
		});
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		server.stop();
	}

	/**
	 * The id forms the URL path /live/<id>, and the control port is given as "CP=" plus the
	 * server's PTZ port.
	 */
	private Camera camera(String id, String name, String ptz) {
		Camera c = new Camera();
		c.setId(id);
		c.setName(name);
		c.setRtsp("rtsp://127.0.0.1:" + server.getPort() + "/live/" + id);
		c.setRtspPTZ(ptz);
		c.setRtspControlPort("CP=" + server.getPtzPort());
		return c;
	}

	/** Presses a row's play entry as the lists do, and starts the player with the intent it sends. */
	private VideoPlayer play(boolean udp, List<Object> items, int pos, String itemName) {
		Context ctx = RuntimeEnvironment.getApplication();
		// "Network Con Type" carries the udp flag. The step position 6 is stored as is, and the
		// PTZ test expects step 6 in every command.
		ctx.getSharedPreferences("uiState", Context.MODE_PRIVATE).edit().putBoolean("Network Con Type", udp)
				.putInt("CLOUNDSTEPCONTROLPOSITION", 6).commit();
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		SingleItemClickListener<Object> row = new SingleItemClickListener<Object>(list, null, items.get(pos),
				itemName, pos);
		row.setCamerList(items);
		row.onClick(null);
		return start(shadowOf(list).getNextStartedActivity());
	}

	private VideoPlayer start(Intent intent) {
		assertEquals("com.mibetro.ui.VideoPlayer", intent.getAction());
		controller = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
		return controller.get();
	}

	/**
	 * Polls every 50 ms for up to 15 s, draining the main looper each round. It is public and
	 * static so other tests can use it.
	 */
	public static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * Keeps draining the main looper for wall-clock time, so a player's time-based refusals, such
	 * as the 5 s one, run out.
	 */
	private static void idleFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Clicks a view and waits until the status line shows the text (the rate text may follow it). */
	private void clickShows(VideoPlayer vp, int viewId, int stringId) throws InterruptedException {
		// Only texts added after the click are searched, so an earlier identical text does not
		// count.
		int n = statusTexts.size();
		vp.findViewById(viewId).performClick();
		String want = vp.getString(stringId);
		assertTrue(want, waitFor(() -> statusTexts.subList(n, statusTexts.size()).contains(want)));
	}

	private static Object renderer(VideoPlayer vp) {
		// Finds the GLES20SurfaceView child and reads its private mRenderer; it fails if
		// surfacelayout has no such child.
		ViewGroup surface = vp.findViewById(R.id.surfacelayout);
		for (int i = 0; i < surface.getChildCount(); i++)
			if (surface.getChildAt(i) instanceof GLES20SurfaceView)
				return ReflectionHelpers.getField(surface.getChildAt(i), "mRenderer");
		throw new AssertionError("no GLES20SurfaceView in surfacelayout");
	}

	/** The bitmap last handed to the GL view's renderer. */
	public static Bitmap shownBitmap(VideoPlayer vp) {
		return ReflectionHelpers.getField(renderer(vp), "iBitmap");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The clip's colour bars along row 10: black, red, magenta, blue, yellow, green, cyan, white. */
	public static void assertClipPicture(Bitmap bmp) {
		assertEquals(176, bmp.getWidth());
		assertEquals(144, bmp.getHeight());
		// One x per bar; the bars are 22 px apart. Each channel must be within 16 of the expected
		// value, so the red bar at x=30 needs red above 239 and green and blue below 16.
		int[] xs = { 8, 30, 52, 74, 96, 118, 140, 168 };
		int[] rgb = { 0x000000, 0xFF0000, 0xFF00FF, 0x0000FF, 0xFFFF00, 0x00FF00, 0x00FFFF, 0xFFFFFF };
		for (int i = 0; i < xs.length; i++) {
			int p = bmp.getPixel(xs[i], 10);
			String at = "x=" + xs[i] + " got " + Integer.toHexString(p);
			assertTrue(at, Math.abs(Color.red(p) - (rgb[i] >> 16)) < 16);
			assertTrue(at, Math.abs(Color.green(p) - ((rgb[i] >> 8) & 0xFF)) < 16);
			assertTrue(at, Math.abs(Color.blue(p) - (rgb[i] & 0xFF)) < 16);
		}
	}

	/** A new frame of the clip reaches the GL view and the rate text shows. */
	private void assertPlays(VideoPlayer vp) throws InterruptedException {
		idleFor(300); // what an earlier session still had queued
		// Clearing the field means the next non-null bitmap is a frame decoded after this point.
		ReflectionHelpers.setField(renderer(vp), "iBitmap", null);
		assertTrue("a decoded frame reaches the GL view", waitFor(() -> shownBitmap(vp) != null));
		assertClipPicture(shownBitmap(vp));
		assertEquals(View.GONE, vp.findViewById(R.id.videoLoadProgress).getVisibility());
		int n = statusTexts.size();
		// The newest text must look like " 512kbps,100%".
		assertTrue("rate text", waitFor(() -> statusTexts.size() > n
				&& statusTexts.get(statusTexts.size() - 1).matches(" \\d+kbps,\\d+%")));
	}

	/**
	 * One camera per PTZ value, with ids 1001, 1002 and so on. There are only two names, so at
	 * most two cameras.
	 */
	private List<Object> cameras(String... ptz) {
		List<Object> cams = new ArrayList<Object>();
		String[] names = { "Main Gate", "Front Lobby" };
		for (int i = 0; i < ptz.length; i++)
			cams.add(camera("100" + (i + 1), names[i], ptz[i]));
		return cams;
	}

	@Test
	public void liveVideoOverUdp() throws Exception {
		VideoPlayer vp = play(true, cameras("C=1"), 0, "cameraItemName");
		assertPlays(vp);
		assertEquals("Main Gate", text(vp, R.id.cameraInfoShow));
		List<String> progress = Arrays.asList(vp.getString(R.string.MINOVO_RECEIVING_NET_DATA),
				vp.getString(R.string.NOTIFY_VIDEO_RTSP_DESCRIBE_CONNECT_SUCCESS_INFO),
				vp.getString(R.string.NOTIFY_VIDEO_RTSP_PLAY_CONNECT_SUCCESS_INFO));
		// The first three status texts must be these, in this order.
		assertEquals(progress, statusTexts.subList(0, 3));
	}

	@Test
	public void liveVideoOverTcp() throws Exception {
		VideoPlayer vp = play(false, cameras("C=1"), 0, "cameraItemName");
		assertPlays(vp);
		assertEquals("Main Gate", text(vp, R.id.cameraInfoShow));
	}

	@Test
	public void stopAndPlayAgain() throws Exception {
		VideoPlayer vp = play(true, cameras("C=1"), 0, "cameraItemName");
		assertTrue(waitFor(() -> shownBitmap(vp) != null));
		// within 5 s of starting the button is refused
		clickShows(vp, R.id.pause, R.string.CLICK_BUTTON_LATER);
		// After 5.1 s of draining, the button is accepted and tears the session down.
		idleFor(5100);
		clickShows(vp, R.id.pause, R.string.NOTIFY_VIDEO_RTSP_TEARDOWN_CONNECT_SUCCESS_INFO);
		assertTrue("TEARDOWN reaches the server", waitFor(() -> server.getTeardownCount() == 1));
		// The second click restarts playback, and the teardown count staying at 1 shows that
		// restarting sends no TEARDOWN.
		idleFor(5100);
		vp.findViewById(R.id.pause).performClick();
		assertPlays(vp);
		assertEquals(1, server.getTeardownCount());
	}

	@Test
	public void nextAndPreviousSwitchCameras() throws Exception {
		VideoPlayer vp = play(false, cameras("C=1", "C=0"), 0, "cameraItemName");
		assertTrue(waitFor(() -> shownBitmap(vp) != null));
		// At the first camera, previous is refused. Next tears down the first session, and the
		// second camera then plays.
		clickShows(vp, R.id.pre, R.string.IS_FIRST_VIDEO);
		vp.findViewById(R.id.next).performClick();
		assertTrue(waitFor(() -> server.getTeardownCount() == 1));
		assertPlays(vp);
		assertEquals("Front Lobby", text(vp, R.id.cameraInfoShow));
		// At the last camera, next is refused; previous brings back the first camera after a
		// second TEARDOWN.
		clickShows(vp, R.id.next, R.string.IS_LAST_VIDEO);
		vp.findViewById(R.id.pre).performClick();
		assertTrue(waitFor(() -> server.getTeardownCount() == 2));
		assertPlays(vp);
		assertEquals("Main Gate", text(vp, R.id.cameraInfoShow));
	}

	@Test
	public void withoutACameraListNextAndPreviousTellTheEnds() throws Exception {
		// the alarm screens start the player with a URL and no camera list
		VideoPlayer vp = startUrl("rtsp://127.0.0.1:" + server.getPort() + "/record/rec-0001");
		assertTrue(waitFor(() -> shownBitmap(vp) != null));
		clickShows(vp, R.id.next, R.string.IS_LAST_VIDEO);
		clickShows(vp, R.id.pre, R.string.IS_FIRST_VIDEO);
		// Neither refusal touches the running session, so no TEARDOWN is sent.
		assertEquals(0, server.getTeardownCount());
	}

	/**
	 * Sends a touch-down and a touch-up 50 ms apart at (5, 5); the PTZ buttons act on touch events
	 * rather than clicks.
	 */
	private static void press(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void ptzButtonsSendTheirOperationsWithTheStep() throws Exception {
		VideoPlayer vp = play(true, cameras("C=1"), 0, "cameraItemName");
		int[] ids = { R.id.up, R.id.down, R.id.left, R.id.right, R.id.zoomIn, R.id.zoomOut, R.id.near, R.id.far };
		// The PTZ buttons stay invisible until openptz is clicked.
		assertEquals(View.VISIBLE, vp.findViewById(R.id.openptz).getVisibility());
		assertEquals(View.INVISIBLE, vp.findViewById(R.id.up).getVisibility());
		vp.findViewById(R.id.openptz).performClick();
		for (int id : ids) {
			assertEquals(View.VISIBLE, vp.findViewById(id).getVisibility());
			press(vp.findViewById(id));
		}
		int[] ops = { 1, 2, 3, 4, 7, 8, 9, 10 };
		// Eight presses must give at least 32 commands. Runs of the same op id are collapsed, and
		// each press is expected to give its op followed by 15, all carrying step 6.
		assertTrue(waitFor(() -> server.getPtzCommands().size() >= 32));
		List<Integer> got = new ArrayList<Integer>();
		for (PtzListener.Command c : server.getPtzCommands()) {
			assertEquals(6, c.step);
			if (got.isEmpty() || got.get(got.size() - 1) != c.opId)
				got.add(c.opId);
		}
		List<Integer> want = new ArrayList<Integer>();
		for (int op : ops)
			want.addAll(Arrays.asList(op, 15));
		assertEquals(want, got);
	}

	@Test
	public void recordingPlaysTheSameWay() throws Exception {
		Recorder r = new Recorder();
		r.setBeginTime("2024-05-02 07:00:00");
		r.setRtsp("rtsp://127.0.0.1:" + server.getPort() + "/record/rec-0001");
		VideoPlayer vp = play(false, new ArrayList<Object>(Arrays.asList(r)), 0, "recorderItemName");
		assertPlays(vp);
		// A recording row shows its begin time where a camera row shows its name.
		assertEquals("2024-05-02 07:00:00", text(vp, R.id.cameraInfoShow));
	}

	private VideoPlayer startUrl(String url) {
		Intent intent = new Intent("com.mibetro.ui.VideoPlayer");
		intent.putExtra("url", url);
		VideoPlayer vp = start(intent);
		return vp;
	}

	@Test
	public void errorsShowTheirTexts() throws Exception {
		// An http URL is refused with MINOVO_ERROR_RTSP_URL.
		VideoPlayer vp = startUrl("http://127.0.0.1:" + server.getPort() + "/live/1001");
		idleFor(300);
		assertEquals(vp.getString(R.string.MINOVO_ERROR_RTSP_URL), text(vp, R.id.rtspInfoShow));
		controller.pause().stop().destroy();

		int closed;
		// The port is bound and then closed, so nothing listens on it and connecting must end in
		// the CONNECT_TIMEOUT text.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		VideoPlayer vp2 = startUrl("rtsp://127.0.0.1:" + closed + "/live/1001");
		assertTrue(waitFor(() -> vp2.getString(R.string.CONNECT_TIMEOUT).equals(text(vp2, R.id.rtspInfoShow))));
		controller.pause().stop().destroy();

		// the natives are built for the machine, but the player keeps its check of the ABI it is told
		String[] abis = Build.SUPPORTED_ABIS;
		ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] { "x86_64" });
		try {
			VideoPlayer vp3 = startUrl("rtsp://127.0.0.1:" + server.getPort() + "/live/1001");
			idleFor(300);
			assertEquals(vp3.getString(R.string.NOT_SUPPORT_ARM_CPU), text(vp3, R.id.rtspInfoShow));
			assertNull(shownBitmap(vp3));
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
		}
	}

	/**
	 * Empty callbacks, so setUp overrides only onActivityPostCreated, a default method of the
	 * interface.
	 */
	private static class LifecycleAdapter implements Application.ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity a, Bundle b) {
		}

		public void onActivityStarted(Activity a) {
		}

		public void onActivityResumed(Activity a) {
		}

		public void onActivityPaused(Activity a) {
		}

		public void onActivityStopped(Activity a) {
		}

		public void onActivitySaveInstanceState(Activity a, Bundle b) {
		}

		public void onActivityDestroyed(Activity a) {
		}
	}

	@Test
	public void afterTheBackgroundOneTapPlaysAgain() throws Exception {
		VideoPlayer vp = play(true, cameras("C=1"), 0, "cameraItemName");
		assertTrue(waitFor(() -> shownBitmap(vp) != null));
		// Going to the background tears the session down. After the 5 s wait, one tap plays again.
		controller.pause().resume();
		assertTrue("TEARDOWN reaches the server", waitFor(() -> server.getTeardownCount() == 1));
		idleFor(5100);
		vp.findViewById(R.id.pause).performClick();
		assertPlays(vp);
	}
}
