/*
 * Robolectric tests of the recording search, with an AlarmPlatform created before each test and
 * stopped after it. RecorderSearch is started through AlarmPlatform.cameraIntent. A click on its
 * search button is expected to start RecorderList with the extras "alltime", "beginTime" and
 * "endTime", and a tapped RecorderList row must start VideoPlayer with a URL, a position and the
 * whole recording list. Picked dates always use year 2024 and month 5, which the extras show as
 * "202405".
 */
package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.mibetro.ui.AlarmSearchTest.s;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mibetro.R;
import com.mibetro.entities.Parcelable.ObjectParcelable;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** RecorderSearch → RecorderList → VideoPlayer intent against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecorderSearchTest {
	private AlarmPlatform platform;
	private RecorderSearch search;

	@Before
	public void setUp() throws Exception {
		platform = new AlarmPlatform();
		search = Robolectric.buildActivity(RecorderSearch.class, AlarmPlatform.cameraIntent("com.mibetro.ui.RecorderSearch")).setup().get();
	}

	@After
	public void tearDown() {
		platform.stop();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only the day, hour and minute vary between tests.
	 */
	private void pick(int dateId, int timeId, int d, int h, int mi) {
		AlarmPlatform.pick(search, dateId, timeId, 2024, 5, d, h, mi);
	}

	/**
	 * Returns the intent the search button started, or null when nothing was started, as in the
	 * reversed-range test.
	 */
	private Intent search() {
		search.findViewById(R.id.recorderSearch).performClick();
		idle();
		return shadowOf(search).getNextStartedActivity();
	}

	@Test
	public void allRecordingsShowTimesAndSizesOrTheErrorCode() throws Exception {
		((CheckBox) search.findViewById(R.id.AllRecorder)).performClick();
		// With all recordings checked, "alltime" is "0" and no range matters; the range test sends
		// "1" together with both times as yyyyMMddHHmm.
		Intent i = search();
		assertEquals("com.mibetro.ui.RecorderList 0", i.getAction() + " " + i.getStringExtra("alltime"));
		List<String> rows = AlarmSearchTest.rows(RecorderList.class, i, R.id.recorderList, R.id.recorder_item_Name,
				R.id.recorder_item_Tip);
		// Eleven rows are expected: ten recordings, then a row with the current and total counts,
		// shown as [10/12].
		assertEquals(11, rows.size());
		// Each row joins the name and tip texts with " | "; sizes are plain byte counts.
		assertEquals("2024-05-02 07:00:00--2024-05-02 08:00:00 | [" + s(R.string.recorderSize) + "52428800]", rows.get(0));
		// ContentSize -536861408 is an error code
		assertEquals("2024-05-11 04:00:00--2024-05-11 05:00:00 | [" + s(R.string.RECORDER_ERROR_INFO)
				+ s(R.string.ERROR_PU_OFFLINE) + "]", rows.get(5));
		assertEquals("[" + s(R.string.currentRecorderNum) + "/" + s(R.string.totalRecorderNum) + "]:[10/12]...", rows.get(10));
	}

	@Test
	public void rangeListsItsRecordingsAndATapPlaysOne() throws Exception {
		pick(R.id.beginDate, R.id.beginTime, 21, 0, 0);
		pick(R.id.endDate, R.id.endTime, 21, 9, 30);
		Intent i = search();
		assertEquals("1 202405210000 202405210930", i.getStringExtra("alltime") + " " + i.getStringExtra("beginTime") + " "
				+ i.getStringExtra("endTime"));
		RecorderList list = Robolectric.buildActivity(RecorderList.class, i).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.recorderList);
		// The rows load asynchronously, so the check polls until the adapter is set and three
		// children are laid out before tapping child 1.
		AlarmPlatform.waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 3);
		lv.getChildAt(1).findViewById(R.id.recorder_item_top_layout).performClick();
		Intent play = shadowOf(list).getNextStartedActivity();
		// The started intent carries position 1, the tapped row, and the RTSP_MANAGER parcel holds
		// a list of two entries.
		assertEquals("com.mibetro.ui.VideoPlayer rtsp://127.0.0.1:8554/record/rec-0012 1", play.getAction() + " "
				+ play.getStringExtra("url") + " " + play.getIntExtra("pos", -1));
		List<?> all = (List<?>) ((ObjectParcelable) play.getParcelableExtra("RTSP_MANAGER")).getObject();
		assertEquals(2, all.size());
	}

	@Test
	public void rangeIsCheckedOnlyWithoutAllRecordings() {
		// An end before the begin time is refused with a toast, so nothing starts. Checking
		// AllRecorder skips the range check, so the same reversed range then searches with alltime
		// "0".
		pick(R.id.beginDate, R.id.beginTime, 21, 10, 0);
		pick(R.id.endDate, R.id.endTime, 20, 10, 0);
		assertNull(search());
		assertEquals(s(R.string.TERMINAL_TIME_EXIST_BEFORE_START_TIME), ShadowToast.getTextOfLatestToast());
		((CheckBox) search.findViewById(R.id.AllRecorder)).performClick();
		assertEquals("0", search().getStringExtra("alltime"));
	}
}
