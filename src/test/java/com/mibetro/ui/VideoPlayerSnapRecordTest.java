/*
 * Robolectric tests of VideoPlayer's snapshot, recording and audio. play() starts MediaServer,
 * with AMR audio or without, and writes the preferences the player reads. It then lets a
 * SingleItemClickListener for a one-camera list send the player intent, and only creates
 * VideoPlayer from it. shown() takes the activity on to resume and visible, so a test can act in
 * between. Status texts are caught by a TextWatcher, click sounds through ShadowMediaPlayer's
 * create listener, and audio through ShadowAudioTrack. Outputs are checked on disk and as
 * MediaStore rows.
 */
package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.entities.Camera;
import com.mibetro.interfacec.SingleItemClickListener;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import mediastorestub.MediaStoreStandIn;
import mediastub.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** VideoPlayer's snapshot, recording and AMR audio against the stand-in media server, onto the stand-in media store. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerSnapRecordTest {

	private MediaServer server;
	private ActivityController<VideoPlayer> controller;
	private File snapDir, recordDir;
	/**
	 * Every text the status line is set to, searched with contains.
	 */
	private final List<String> texts = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Every ShadowMediaPlayer created during the test; played() searches it.
	 */
	private final List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		File card = MediaStoreStandIn.install(RuntimeEnvironment.getApplication());
		snapDir = new File(card, "my snaps");
		recordDir = new File(card, "my records");
		// The raw click sounds, as the phone's player has them.
		for (int raw : new int[] { R.raw.cameraclick, R.raw.videorecord })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mibetro/" + raw),
					new ShadowMediaPlayer.MediaInfo(300, 0));
		// The listener collects each created player's shadow into sounds.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> sounds.add(shadow));
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		if (server != null)
			server.stop();
	}

	/**
	 * Settings as MainSetting keeps them, then a camera row's play entry, as the lists start the player: created
	 * (playback starting), on screen after shown().
	 */
	private VideoPlayer play(boolean audio) throws Exception {
		// The server's port is read back with getPort for the camera URL.
		server = new MediaServer(MediaServer.DEFAULT_CLIP, audio ? MediaServer.DEFAULT_AMR : null).start(0, 0);
		Context ctx = RuntimeEnvironment.getApplication();
		// The record folder is saved with a trailing slash and the snapshot folder without one,
		// the forms MainSetting saves.
		ctx.getSharedPreferences("uiState", Context.MODE_PRIVATE).edit().putBoolean("Network Con Type", true)
				.putString("File Explorer", snapDir.getPath()).putString("record store address", recordDir + "/")
				.putBoolean("Sound Switching", true).commit();
		Camera c = new Camera();
		c.setName("Main Gate");
		c.setRtsp("rtsp://127.0.0.1:" + server.getPort() + "/live/1001");
		List<Object> cams = new ArrayList<Object>();
		cams.add(c);
		// A plain Activity acts as the list screen. onClick(null) starts the player from it, and
		// VideoPlayer is built from that started intent.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		SingleItemClickListener<Object> row = new SingleItemClickListener<Object>(list, null, c, "cameraItemName", 0);
		row.setCamerList(cams);
		row.onClick(null);
		// Only create() runs here; shown() does the rest.
		controller = Robolectric.buildActivity(VideoPlayer.class, shadowOf(list).getNextStartedActivity()).create();
		VideoPlayer vp = controller.get();
		((TextView) vp.findViewById(R.id.rtspInfoShow)).addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				texts.add(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		return vp;
	}

	private VideoPlayer shown() {
		// postCreate sits between start and resume, as in the real lifecycle.
		return controller.start().postCreate(null).resume().visible().get();
	}

	static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
		// Polls every 50 ms for up to 30 s, draining the main looper each round, and returns false
		// on timeout.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
		}
		return false;
	}

	private static boolean firstFrame(VideoPlayer vp) throws InterruptedException {
		// Reads the player's private canSnapPicture field; its turning true is taken as the first
		// frame having arrived.
		return waitFor(() -> ReflectionHelpers.<Boolean>getField(vp, "canSnapPicture"));
	}

	private static void click(VideoPlayer vp, int id) {
		vp.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean played(int raw) {
		// True only if a player made from that raw resource is currently STARTED.
		for (ShadowMediaPlayer s : sounds)
			if (s.getSourceResId() == raw && s.getState() == ShadowMediaPlayer.State.STARTED)
				return true;
		return false;
	}

	private static int rows(Uri table, File f) {
		// Counts rows in the given table whose DATA column equals the path; try-with-resources
		// closes the cursor.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null,
				MediaStore.MediaColumns.DATA + "=?", new String[] { f.getPath() }, null)) {
			return c.getCount();
		}
	}

	@Test
	public void snapshotWritesTheCurrentFrame() throws Exception {
		VideoPlayer vp = play(false);
		click(vp, R.id.snap); // at once: the first picture is half a second away
		// The early snap is refused with CAN_NOT_SNAP_PICTURE on the status line.
		assertTrue(texts.contains(vp.getString(R.string.CAN_NOT_SNAP_PICTURE)));
		shown();
		assertTrue(firstFrame(vp));

		click(vp, R.id.snap);
		assertTrue("click sound", played(R.raw.cameraclick));
		assertTrue(waitFor(() -> texts.contains(vp.getString(R.string.STORAGESTATE_SNAP_SUCCESS))));
		File[] jpgs = snapDir.listFiles();
		assertEquals(1, jpgs.length);
		// The name is a four-digit field, five two-digit fields and three digits, all joined by
		// dashes, ending in .jpg.
		assertTrue(jpgs[0].getName(), jpgs[0].getName().matches("\\d{4}(-\\d\\d){5}-\\d{3}\\.jpg"));
		BufferedImage img = ImageIO.read(jpgs[0]);
		assertEquals(176, img.getWidth());
		assertEquals(144, img.getHeight());
		int red = img.getRGB(30, 10); // the clip's second colour bar
		// Pixel (30, 10) lies in the red bar: red above 200, green and blue below 60.
		assertTrue(Integer.toHexString(red), (red >> 16 & 0xFF) > 200 && (red >> 8 & 0xFF) < 60 && (red & 0xFF) < 60);
		assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, jpgs[0]));
	}

	@Test
	public void recordWritesA3gpUntilPressedAgainStopOrBack() throws Exception {
		VideoPlayer vp = play(false);
		shown();
		ImageButton record = vp.findViewById(R.id.record);
		// Each recording ends another way: the record button, stop (the play/stop button), Back.
		for (int end : new int[] { R.id.record, R.id.pause, R.id.back }) {
			// The player's private canRecord field must be true before each recording starts.
			assertTrue(waitFor(() -> ReflectionHelpers.<Boolean>getField(vp, "canRecord")));
			click(vp, R.id.record);
			assertTrue("record sound", played(R.raw.videorecord));
			// The record button's drawable shows recording while a recording runs, and record
			// again once it stops.
			assertEquals(R.drawable.recording, shadowOf(record.getDrawable()).getCreatedFromResId());
			Thread.sleep(5500); // several groups of pictures (1 s); the play/stop button takes a click after 5 s
			click(vp, end);
			assertEquals(R.drawable.record, shadowOf(record.getDrawable()).getCreatedFromResId());
			if (end == R.id.record)
				assertTrue(texts.contains(vp.getString(R.string.record_successfully)));
			if (end == R.id.pause) {
				// After stop, the button accepts another click only after a further 5 s wait, and
				// that click plays again.
				Thread.sleep(5000);
				click(vp, R.id.pause); // play again
			}
		}
		assertTrue(vp.isFinishing());
		File[] files = recordDir.listFiles();
		// Each of the three recordings must leave its own 3GP file.
		assertEquals(3, files.length);
		for (File f : files) {
			assertTrue(f.getName(), f.getName().matches("\\d{4}(-\\d\\d){5}-\\d{3}\\.3gp"));
			ThreeGpFile g = ThreeGpFile.read(f);
			assertTrue(g.brand, g.brand.startsWith("3gp"));
			assertEquals(176, g.width);
			assertEquals(144, g.height);
			// At least 10 samples, sample 1 a sync sample, and 9000 as the second-to-last
			// duration.
			assertTrue(g.sampleSizes.size() >= 10);
			assertEquals(1, (int) g.syncSamples.get(0));
			assertEquals(9000, (int) g.durations.get(g.durations.size() - 2));
			// Each file must also have a MediaStore video row.
			assertEquals(1, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, f));
		}
	}

	@Test
	public void amrAudioPlaysThroughPcmPlay() throws Exception {
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		List<Integer> rates = new ArrayList<Integer>();
		// The listener and the check below lock the same pcm object, so each chunk and its sample
		// rate are added together.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (pcm) {
				pcm.write(data, 0, data.length);
				rates.add(format.getSampleRate());
			}
		});
		VideoPlayer vp = play(true);
		shown();
		// 16000 bytes are 8000 16-bit samples.
		assertTrue(waitFor(() -> pcm.size() >= 16000));
		assertTrue(firstFrame(vp));
		synchronized (pcm) {
			byte[] b = pcm.toByteArray();
			int peak = 0;
			for (int i = 0; i + 1 < b.length; i += 2)
				peak = Math.max(peak, Math.abs((short) ((b[i] & 0xFF) | b[i + 1] << 8)));
			assertTrue("peak " + peak, peak > 2000);
			// The first chunk must come at 8000 Hz.
			assertEquals(8000, (int) rates.get(0));
		}
	}

	@Test
	public void streamWithoutAudioPlaysVideoAlone() throws Exception {
		List<byte[]> pcm = Collections.synchronizedList(new ArrayList<byte[]>());
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.add(data));
		VideoPlayer vp = play(false);
		shown();
		assertTrue(firstFrame(vp));
		// The private audioPlayer field stays null when the stream has no audio, and no PCM
		// arrives.
		assertNull(ReflectionHelpers.getField(vp, "audioPlayer"));
		assertTrue(pcm.isEmpty());
	}
}
