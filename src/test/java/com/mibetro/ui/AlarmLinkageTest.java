package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.mibetro.R;
import com.mibetro.util.codeParser.CodeParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Tapping an alarm looks up its linked recording and plays it, or tells the user there is none. */
@RunWith(RobolectricTestRunner.class)
public class AlarmLinkageTest {
	private AlarmPlatform platform;

	@Before
	public void setUp() throws Exception {
		platform = new AlarmPlatform();
	}

	@After
	public void tearDown() {
		platform.stop();
	}

	/** Taps row `row` (its item layout) once the list shows it; returns what the tap led to. */
	private static String tap(Activity a, int listId, int row, int itemId) throws Exception {
		final ListView lv = (ListView) a.findViewById(listId);
		AlarmPlatform.waitFor(() -> lv.getAdapter() != null && lv.getCount() > row + 1);
		lv.setSelection(row);
		AlarmPlatform.waitFor(() -> lv.getFirstVisiblePosition() <= row && row <= lv.getLastVisiblePosition());
		ShadowToast.reset();
		lv.getChildAt(row - lv.getFirstVisiblePosition()).findViewById(itemId).performClick();
		final Intent[] started = new Intent[1];
		AlarmPlatform.waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null
				|| ShadowToast.getTextOfLatestToast() != null);
		return started[0] == null ? "toast " + ShadowToast.getTextOfLatestToast()
				: started[0].getAction() + " " + started[0].getStringExtra("url") + " " + started[0].getIntExtra("pos", -1);
	}

	@Test
	public void historyAlarmPlaysItsRecordingOrSaysThereIsNone() throws Exception {
		Intent i = new Intent("com.mibetro.ui.PastAlarmList").putExtra("puid", "PU01").putExtra("channelno", "1")
				.putExtra("cameraid", "1001").putExtra("beginTime", "202405010000").putExtra("endTime", "202405312359")
				.putExtra("alarmTypeCode", -1);
		PastAlarmList a = Robolectric.buildActivity(PastAlarmList.class, i).setup().get();
		assertEquals("com.mibetro.ui.VideoPlayer rtsp://127.0.0.1:8554/record/rec-0001 0",
				tap(a, R.id.refreshpastalarmlist, 0, R.id.pastalarm_item_layout));
		// 2024-05-09 23:59:59: no recording of the camera covers it
		assertEquals("toast " + new CodeParser(a).parseIntToString(-536864102),
				tap(a, R.id.refreshpastalarmlist, 5, R.id.pastalarm_item_layout));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void oneCamerasCurrentAlarmPlaysItsRecording() throws Exception {
		Intent i = new Intent("com.mibetro.ui.CurOneAlarmList").putExtra("puid", "PU01").putExtra("channelno", "1");
		CurOneAlarmList a = Robolectric.buildActivity(CurOneAlarmList.class, i).setup().get();
		assertEquals("com.mibetro.ui.VideoPlayer rtsp://127.0.0.1:8554/record/rec-0012 0",
				tap(a, R.id.refreshcuronealarmlist, 1, R.id.curalarm_item_layout));
	}
}
