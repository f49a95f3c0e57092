package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.entities.Camera;
import com.mibetro.interfacec.SingleItemClickListener;
import com.mibetro.opengl.GLES20SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediastub.MediaServer;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerTest {

	private MediaServer server;
	private ActivityController<VideoPlayer> controller;

	@Before
	public void setUp() throws Exception {
		server = new MediaServer(MediaServer.DEFAULT_CLIP, null).start(0, 0);
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		server.stop();
	}

	private Camera camera(String id, String name, String ptz) {
		Camera c = new Camera();
		c.setId(id);
		c.setName(name);
		c.setRtsp("rtsp://127.0.0.1:" + server.getPort() + "/live/" + id);
		c.setRtspPTZ(ptz);
		c.setRtspControlPort("CP=" + server.getPtzPort());
		return c;
	}

	/** Presses a camera row's play entry as the lists do, and starts the player with that intent. */
	private VideoPlayer play(boolean udp, List<Object> cams, int pos) {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("uiState", Context.MODE_PRIVATE).edit().putBoolean("Network Con Type", udp)
				.putInt("CLOUNDSTEPCONTROLPOSITION", 6).commit();
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		SingleItemClickListener<Object> row = new SingleItemClickListener<Object>(list, null, cams.get(pos),
				"cameraItemName", pos);
		row.setCamerList(cams);
		row.onClick(null);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("com.mibetro.ui.VideoPlayer", intent.getAction());
		controller = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
		return controller.get();
	}

	static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	static Bitmap shownBitmap(VideoPlayer vp) {
		ViewGroup surface = vp.findViewById(R.id.surfacelayout);
		for (int i = 0; i < surface.getChildCount(); i++) {
			if (surface.getChildAt(i) instanceof GLES20SurfaceView) {
				Object renderer = ReflectionHelpers.getField(surface.getChildAt(i), "mRenderer");
				return ReflectionHelpers.getField(renderer, "iBitmap");
			}
		}
		return null;
	}

	static String status(VideoPlayer vp) {
		return ((TextView) vp.findViewById(R.id.rtspInfoShow)).getText().toString();
	}

	/** The clip's colour bars along row 10: black, red, magenta, blue, yellow, green, cyan, white. */
	static void assertClipPicture(Bitmap bmp) {
		assertEquals(176, bmp.getWidth());
		assertEquals(144, bmp.getHeight());
		int[] xs = { 8, 30, 52, 74, 96, 118, 140, 168 };
		int[] rgb = { 0x000000, 0xFF0000, 0xFF00FF, 0x0000FF, 0xFFFF00, 0x00FF00, 0x00FFFF, 0xFFFFFF };
		for (int i = 0; i < xs.length; i++) {
			int p = bmp.getPixel(xs[i], 10);
			int e = rgb[i];
			String at = "x=" + xs[i] + " got " + Integer.toHexString(p);
			assertTrue(at, Math.abs(Color.red(p) - (e >> 16)) < 16);
			assertTrue(at, Math.abs(Color.green(p) - ((e >> 8) & 0xFF)) < 16);
			assertTrue(at, Math.abs(Color.blue(p) - (e & 0xFF)) < 16);
		}
	}

	private void assertPlays(VideoPlayer vp) throws InterruptedException {
		long t0 = System.currentTimeMillis();
		assertTrue("a decoded frame reaches the GL view", waitFor(() -> shownBitmap(vp) != null));
		System.out.println("TIMING first frame " + (System.currentTimeMillis() - t0));
		assertClipPicture(shownBitmap(vp));
		assertTrue("rate text", waitFor(() -> status(vp).contains("kbps")));
	}

	@Test
	public void liveVideoOverUdp() throws Exception {
		List<Object> cams = new ArrayList<Object>();
		cams.add(camera("1001", "Main Gate", "C=1"));
		long t0 = System.currentTimeMillis();
		VideoPlayer vp = play(true, cams, 0);
		System.out.println("TIMING setup " + (System.currentTimeMillis() - t0));
		assertPlays(vp);
		assertEquals("Main Gate", ((TextView) vp.findViewById(R.id.cameraInfoShow)).getText().toString());
	}
}
