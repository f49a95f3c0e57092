package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mibetro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** AlarmSearch → PastAlarmList / CurOneAlarmList against the platform stand-in; the range check and the type map. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSearchTest {
	private AlarmPlatform platform;
	private AlarmSearch search;

	@Before
	public void setUp() throws Exception {
		platform = new AlarmPlatform();
		// Each test gets a fresh session in the prefs and an AlarmSearch screen opened with camera
		// 1001's intent.
		search = Robolectric.buildActivity(AlarmSearch.class, AlarmPlatform.cameraIntent("com.mibetro.ui.AlarmSearch")).setup().get();
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@After
	public void tearDown() {
		platform.stop();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Minutes are always 0; the begin pair is picked before the end pair.
	 */
	private void range(int y1, int mo1, int d1, int h1, int y2, int mo2, int d2, int h2) {
		AlarmPlatform.pick(search, R.id.alarm_search_beginDate, R.id.alarm_search_beginTime, y1, mo1, d1, h1, 0);
		AlarmPlatform.pick(search, R.id.alarm_search_endDate, R.id.alarm_search_endTime, y2, mo2, d2, h2, 0);
	}

	private void type(int position) {
		((Spinner) search.findViewById(R.id.alarm_type)).setSelection(position);
		idle();
	}

	/**
	 * Returns null when the screen starts nothing, as when the range check shows a toast instead.
	 */
	private Intent click(int id) {
		search.findViewById(id).performClick();
		idle();
		return shadowOf(search).getNextStartedActivity();
	}

	/** Starts the list screen with the intent and returns its rows' texts once the first page is drawn. */
	static List<String> rows(Class<? extends Activity> screen, Intent intent, int listId, int... textIds) throws Exception {
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		final ListView list = (ListView) a.findViewById(listId);
		AlarmPlatform.waitFor(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		// The last entry is the refresh footer, so the loop stops before it and the footer's tip
		// text is appended as the final element.
		for (int i = 0; i < list.getCount() - 1; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			StringBuilder sb = new StringBuilder();
			for (int id : textIds) {
				// Texts of one row are joined with " | " in the order the ids are passed.
				sb.append(sb.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(sb.toString());
		}
		rows.add(((TextView) list.findViewById(R.id.refresh_updated_tip)).getText().toString());
		return rows;
	}

	@Test
	public void historyListsTheCamerasAlarmsOfTheTypeInTheRange() throws Exception {
		range(2024, 5, 3, 0, 2024, 5, 15, 0);
		// Position 1 sends code 3 in the map checked below.
		type(1); // motion detection
		Intent i = click(R.id.pastAlarmSearch);
		assertEquals("com.mibetro.ui.PastAlarmList", i.getAction());
		String row = "Main Gate | " + s(R.string.ALARM_NO_SIGNAL) + " | " + s(R.string.alarm_occur_time); // the parser's text for 3
		assertEquals(Arrays.asList(row + "2024-05-03 18:40:05", row + "2024-05-08 09:30:00", row + "2024-05-12 15:05:33",
				s(R.string.DATA_LOAD_COMPLETED) + "..."),
				rows(PastAlarmList.class, i, R.id.refreshpastalarmlist, R.id.pastalarm_item_device_name,
						R.id.pastalarm_item_alarm_type, R.id.pastalarm_item_occur_time));
	}

	@Test
	public void historyOfAllTypesIsPaged() throws Exception {
		// All of May and all types: 12 alarms, loaded 10 to a page.
		range(2024, 5, 1, 0, 2024, 5, 31, 23);
		type(0);
		PastAlarmList a = Robolectric.buildActivity(PastAlarmList.class, click(R.id.pastAlarmSearch)).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.refreshpastalarmlist);
		final TextView tip = (TextView) list.findViewById(R.id.refresh_updated_tip);
		// 11 entries are the first 10 rows plus the footer, which is why the tip reads 10 of 12.
		AlarmPlatform.waitFor(() -> list.getCount() == 11);
		assertEquals("[" + s(R.string.pastAlarmExceptionNum) + "/" + s(R.string.totalAlarmExceptionNum) + "]:[10/12]...",
				tip.getText().toString());
		// Clicking the footer position loads the next page: 2 more rows give 13 entries and the
		// tip switches to completed.
		list.performItemClick(null, list.getCount() - 1, 0);
		AlarmPlatform.waitFor(() -> list.getCount() == 13);
		assertEquals(s(R.string.DATA_LOAD_COMPLETED) + "...", tip.getText().toString());
		// With everything loaded a further footer click only shows a toast.
		list.performItemClick(null, list.getCount() - 1, 0);
		assertEquals(s(R.string.DATA_HAS_LOAD_COMPLETED), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void currentListsTheCamerasCurrentAlarms() throws Exception {
		// The current search needs no range, so nothing is picked first.
		Intent i = click(R.id.currentAlarmSearch);
		assertEquals("com.mibetro.ui.CurOneAlarmList", i.getAction());
		String time = "Main Gate | " + s(R.string.alarm_occur_time);
		assertEquals(Arrays.asList(time + "2024-05-21 08:30:10 | " + s(R.string.ALARM_UN_AFFIRMED),
				time + "2024-05-21 09:15:42 | " + s(R.string.ALARM_AFFIRMED), s(R.string.DATA_LOAD_COMPLETED) + "..."),
				rows(CurOneAlarmList.class, i, R.id.refreshcuronealarmlist, R.id.curalarm_item_device_name,
						R.id.curalarm_item_occur_time, R.id.curalarm_item_affirm_state));
	}

	@Test
	public void rangeMustRunForwardWithinOneMonth() {
		// End 09:00 precedes begin 10:00 on the same day, so no list is started.
		range(2024, 5, 15, 10, 2024, 5, 15, 9);
		assertNull(click(R.id.pastAlarmSearch));
		assertEquals(s(R.string.TERMINAL_TIME_EXIST_BEFORE_START_TIME), ShadowToast.getTextOfLatestToast());
		// April 30 to May 2 spans under three days yet is refused, so the range must stay inside
		// one calendar month.
		range(2024, 4, 30, 10, 2024, 5, 2, 9);
		assertNull(click(R.id.pastAlarmSearch));
		assertEquals(s(R.string.AlarmQueryTimeMustBetweenThisMonth), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alarmTypePositionsMapToPlatformCodes() {
		// Position p must send codes[p]; the list is not ascending, and the count check ties it to
		// all 28 spinner positions.
		int[] codes = { -1, 3, 4, 7, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 90, 92, 26, 27, 29, 30, 31, 32,
				33, 34, 91 };
		assertEquals(codes.length, ((Spinner) search.findViewById(R.id.alarm_type)).getCount());
		for (int p = 0; p < codes.length; p++) {
			type(p);
			// The current search is used because it starts without a valid range; no position
			// sends the default 0, so a missing extra fails.
			assertEquals("position " + p, codes[p], click(R.id.currentAlarmSearch).getIntExtra("alarmTypeCode", 0));
		}
	}
}
