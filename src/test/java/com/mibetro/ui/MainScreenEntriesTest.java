/*
 * Checks the intents that the camera row's entries and the map tab of MainActivity send after the
 * first page of cameras has loaded. Each intent is read back through a Parcel, as the started
 * screen would receive it, so the Camera objects inside ObjectParcelable and DeviceParcelable must
 * survive being written and read. The player and the row's map entry get the loaded list, the row
 * position and a URL made from the camera's RTSP address plus the "&C=0&CP=5060" parameters. The
 * record and alarm searches get the single camera, and a null list must stay null in a Parcel.
 */
package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;

import com.mibetro.R;
import com.mibetro.entities.Camera;
import com.mibetro.entities.Parcelable.DeviceParcelable;
import com.mibetro.entities.Parcelable.ObjectParcelable;

import java.util.List;

import org.junit.Test;

public class MainScreenEntriesTest extends MainScreenTestBase {

	@Test
	public void aCamerasEntriesStartTheirScreensWithTheExtrasTheyRead() {
		MainActivity a = startMain();
		waitFor(() -> rows(a, R.id.refreshcameralist) == 10);
		View row = row(a, R.id.refreshcameralist, 1); // Front Lobby: C=0, CP=5060

		row.findViewById(R.id.camera_item_video_layout).performClick();
		Intent play = started(a, "com.mibetro.ui.VideoPlayer");
		assertEquals(1, play.getIntExtra("pos", -1));
		// The list handed over is the whole first page, 10 cameras, not just the tapped one.
		List<?> cameras = (List<?>) ((ObjectParcelable) play.getParcelableExtra("RTSP_MANAGER")).getObject();
		assertEquals(10, cameras.size());
		String rtsp = ((Camera) cameras.get(1)).getRtsp();
		assertTrue(rtsp, rtsp.startsWith("rtsp://127.0.0.1:8554/live/1002"));
		// The URL is the camera's RTSP address with C and CP from the row appended.
		assertEquals(rtsp + "&C=0&CP=5060", play.getStringExtra("url"));

		// Each pair is an entry id and a flag: 0 expects RecorderSearch and 1 expects AlarmSearch;
		// both must carry the same camera's id, name, PU id and channel.
		for (int[] entry : new int[][] { { R.id.camera_item_record_layout, 0 }, { R.id.camera_item_warning_layout, 1 } }) {
			row.findViewById(entry[0]).performClick();
			Intent search = started(a, entry[1] == 0 ? "com.mibetro.ui.RecorderSearch" : "com.mibetro.ui.AlarmSearch");
			Camera c = (Camera) ((DeviceParcelable) search.getParcelableExtra("CAMERA_DETAIL")).getDevice();
			assertEquals("1002", c.getId());
			assertEquals("Front Lobby", c.getName());
			assertEquals("PU01", c.getPuid());
			assertEquals("2", c.getChannelNo());
		}

		row.findViewById(R.id.camera_item_map_layout).performClick();
		Intent map = started(a, "com.mibetro.baiduMap.BaiduMap");
		// The map entry gets the same URL and position as the player.
		assertEquals(play.getStringExtra("url"), map.getStringExtra("url"));
		assertEquals(1, map.getIntExtra("pos", -1));
		assertEquals(10, ((List<?>) ((ObjectParcelable) map.getParcelableExtra("RTSP_MANAGER")).getObject()).size());

		// The map tab sends the list without a tapped row; the first camera's Y coordinate must
		// survive the Parcel.
		a.findViewById(R.id.tab_map).performClick();
		map = started(a, "com.mibetro.baiduMap.BaiduMap");
		List<?> all = (List<?>) ((ObjectParcelable) map.getParcelableExtra("RTSP_MANAGER")).getObject();
		assertEquals("39.9087", ((Camera) all.get(0)).getY());
	}

	@Test
	public void aNullListStaysNullThroughAParcel() {
		Intent i = new Intent().putExtra("RTSP_MANAGER", new ObjectParcelable(null));
		assertNull(((ObjectParcelable) parcelled(i).getParcelableExtra("RTSP_MANAGER")).getObject());
	}

	/** The next started activity's intent, as the started screen receives it: through a Parcel. */
	private static Intent started(MainActivity a, String action) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(action, i.getAction());
		return parcelled(i);
	}

	/**
	 * Writes the intent to a Parcel, rewinds to position 0 and rebuilds it, so extras are really
	 * written and read instead of shared.
	 */
	private static Intent parcelled(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		// Camera's class loader lets the extras find the app's classes when they are read.
		copy.setExtrasClassLoader(Camera.class.getClassLoader());
		return copy;
	}
}
