/*
 * Drives the main screen's four lists against the platform server and checks both what they show
 * and which requests they send. Each test starts MainActivity through the base class, taps real
 * row views or buttons, then polls with waitFor until row counts, breadcrumb children or request
 * counts reach the expected values, because SOAP answers arrive on worker threads. Three tests tap
 * or fling while holding the server object's monitor, so that, as their comments state, the answer
 * comes only after those taps. closeLoadingDialog and fling supply the user gestures these races
 * need.
 */
package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mibetro.R;
import com.mibetro.entities.Camera;
import com.mibetro.entities.Parcelable.ObjectParcelable;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenListsTest extends MainScreenTestBase {

	@Test
	public void organisationTabOpensOfficesAndGoesBack() {
		MainActivity a = startMain();
		// rows() leaves out the footer, so 4 here means four offices at the root.
		int list = R.id.refreshofficelist;
		// The breadcrumb bar holds one child per open level: 1 at the root, 2 in Headquarters and
		// 3 in HQ Parking.
		ViewGroup path = (ViewGroup) a.findViewById(R.id.top_office_navigation_layout);
		waitFor(() -> rows(a, list) == 4); // Headquarters, North Depot, Main Gate, Front Lobby
		assertEquals("Front Lobby", text(row(a, list, 3), R.id.office_item_Name));

		row(a, list, 0).findViewById(R.id.office_item_top_layout).performClick(); // Headquarters
		// The row count and the first name are checked together, so the wait ends only once the
		// adapter holds Headquarters' children.
		waitFor(() -> rows(a, list) == 10 && text(row(a, list, 0), R.id.office_item_Name).startsWith("HQ Parking"));
		assertEquals("HQ Meeting Room", text(row(a, list, 9), R.id.office_item_Name));
		row(a, list, 0).findViewById(R.id.office_item_top_layout).performClick(); // HQ Parking
		waitFor(() -> rows(a, list) == 6 && path.getChildCount() == 3);
		assertEquals("Parking Gate", text(row(a, list, 0), R.id.office_item_Name));

		// Back goes up one level, so the list returns to Headquarters' 10 rows and the breadcrumb
		// shrinks to 2.
		a.findViewById(R.id.backToPast).performClick(); // to Headquarters
		waitFor(() -> rows(a, list) == 10 && path.getChildCount() == 2);
		row(a, list, 1).findViewById(R.id.office_item_top_layout).performClick(); // play HQ Entrance
		Intent play = shadowOf(a).getNextStartedActivity();
		// The player gets the whole camera list, wrapped in an ObjectParcelable, plus the tapped
		// index under "pos". If "pos" is missing, the -1 default makes get() throw instead of
		// matching a camera.
		List<?> cameras = (List<?>) ((ObjectParcelable) play.getParcelableExtra("RTSP_MANAGER")).getObject();
		assertEquals("HQ Entrance", ((Camera) cameras.get(play.getIntExtra("pos", -1))).getName());
		// The first breadcrumb child is the root, so tapping its title jumps straight there past
		// Headquarters.
		path.getChildAt(0).findViewById(R.id.office_navigation_item_title).performClick(); // to the root
		waitFor(() -> rows(a, list) == 4 && path.getChildCount() == 1);
		assertEquals(View.GONE, a.findViewById(R.id.backToPast).getVisibility());
		// 3 is the initial load plus Headquarters plus HQ Parking. Going back and jumping to the
		// root must send no further getOfficeList.
		assertEquals(3, count("getOfficeList"));
	}

	@Test
	public void currentAlarmsShowTheParsersTexts() {
		MainActivity a = startMain();
		waitFor(() -> rows(a, R.id.refreshcuralarmlist) == 4);
		View r = row(a, R.id.refreshcuralarmlist, 1); // camera 1001, flag 4, level 2, confirmed
		assertEquals("Main Gate", text(r, R.id.curalarm_item_device_name));
		// Type, level and confirmation texts are resource strings chosen from the alarm's flag and
		// level. Comparing against getString keeps the check independent of the locale.
		assertEquals(a.getString(R.string.ALARM_TYPE_MOVE_DECTION), text(r, R.id.curalarm_item_alarm_type));
		assertEquals(a.getString(R.string.ALARM_MIDDLE), text(r, R.id.curalarm_item_level));
		assertEquals(a.getString(R.string.ALARM_AFFIRMED), text(r, R.id.curalarm_item_affirm_state));
		// The occurrence line is the label with the timestamp appended directly, with no
		// separator.
		assertEquals(a.getString(R.string.alarm_occur_time) + "2024-05-21 09:15:42", text(r, R.id.curalarm_item_occur_time));
		r = row(a, R.id.refreshcuralarmlist, 3); // camera 1019, flag 14, level 3, unconfirmed
		assertEquals(a.getString(R.string.ALARM_PERIMETER), text(r, R.id.curalarm_item_alarm_type));
		assertEquals(a.getString(R.string.ALARM_HIGH), text(r, R.id.curalarm_item_level));
		assertEquals(a.getString(R.string.ALARM_UN_AFFIRMED), text(r, R.id.curalarm_item_affirm_state));
	}

	@Test
	public void favouriteAddedFromTheCameraTabAndDeletedInFavourites() {
		MainActivity a = startMain();
		waitFor(() -> rows(a, R.id.refreshcameralist) == 10);
		assertEquals(0, rows(a, R.id.refreshfavoritelist));

		// Row 2 of the camera tab is HQ Entrance; tapping its favourite layout adds it.
		row(a, R.id.refreshcameralist, 2).findViewById(R.id.camera_item_favorite_layout).performClick(); // HQ Entrance
		waitFor(() -> rows(a, R.id.refreshfavoritelist) == 1);
		assertEquals(a.getString(R.string.SUCCESS), ShadowToast.getTextOfLatestToast());
		assertEquals("HQ Entrance", text(row(a, R.id.refreshfavoritelist, 0), R.id.favorite_item_Name));

		// The same kind of layout in the favourites row removes the camera. A count of 2 means the
		// add and this delete each sent one addOrDeleteCameraInFavorite.
		row(a, R.id.refreshfavoritelist, 0).findViewById(R.id.favorite_item_favorite_layout).performClick();
		waitFor(() -> rows(a, R.id.refreshfavoritelist) == 0 && count("addOrDeleteCameraInFavorite") == 2);
		// The refresh is the second getCameraListFromFavorite after startMain's. The empty-list
		// tip then shows that the server's list is empty too.
		a.findViewById(R.id.refresh_favorite).performClick(); // the server's list agrees
		waitFor(() -> count("getCameraListFromFavorite") == 2);
		waitFor(() -> text(a.findViewById(R.id.refreshfavoritelist), R.id.refresh_updated_tip)
				.equals(a.getString(R.string.CURRENT_CAMERA_NUM_IS_ZERO)));
	}

	@Test
	public void cameraSearchListsOnlyMatchingCamerasPaged() {
		MainActivity a = startMain();
		((EditText) a.findViewById(R.id.camera_search_input)).setText("a");
		// The search button only starts CameraSearchList by its action, carrying the query.
		a.findViewById(R.id.camera_search).performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals("com.mibetro.ui.CameraSearchList", search.getAction());

		// Robolectric records the started intent without launching it, so the test builds the
		// activity from that intent.
		CameraSearchList s = Robolectric.buildActivity(CameraSearchList.class, search).setup().get();
		waitFor(() -> rows(s, R.id.refreshcamerasearchlist) == 10);
		assertEquals("a", ((EditText) s.findViewById(R.id.camera_search_edit)).getText().toString());
		// The footer loads the next page. 15 rows means 5 more were appended to the first 10
		// rather than replacing them.
		clickFooter(s, R.id.refreshcamerasearchlist);
		waitFor(() -> rows(s, R.id.refreshcamerasearchlist) == 15); // every name with an "a"
		for (int i = 0; i < 15; i++) {
			assertTrue(text(row(s, R.id.refreshcamerasearchlist, i), R.id.camera_item_Name).toLowerCase().contains("a"));
		}

		((EditText) s.findViewById(R.id.camera_search_edit)).setText("depot");
		s.findViewById(R.id.camera_search_btn).performClick();
		// A new search replaces the list: 8 depot matches, less than one page of 10.
		waitFor(() -> rows(s, R.id.refreshcamerasearchlist) == 8);
		assertEquals("Depot Gate", text(row(s, R.id.refreshcamerasearchlist, 0), R.id.camera_item_Name));
		// With fewer results than a page, the footer tip reads DATA_LOAD_COMPLETED followed by
		// "...".
		assertEquals(a.getString(R.string.DATA_LOAD_COMPLETED) + "...",
				text(s.findViewById(R.id.refreshcamerasearchlist), R.id.refresh_updated_tip));
	}

	@Test
	public void aSearchWhileTheResultsStillGlideShowsItsRows() {
		MainActivity a = startMain();
		((EditText) a.findViewById(R.id.camera_search_input)).setText("a");
		a.findViewById(R.id.camera_search).performClick();
		CameraSearchList s = Robolectric.buildActivity(CameraSearchList.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		int list = R.id.refreshcamerasearchlist;
		waitFor(() -> rows(s, list) == 10);
		((EditText) s.findViewById(R.id.camera_search_edit)).setText("depot");
		synchronized (server) { // the platform answers after the next frames
			// After the fling the list keeps scrolling over later frames, so the answer lands
			// while it still moves.
			fling((ListView) s.findViewById(list));
			s.findViewById(R.id.camera_search_btn).performClick();
			// Idling runs the click's posted work while the monitor is still held.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Once the monitor is released, all 8 depot rows must appear even though they arrived
		// mid-glide.
		waitFor(() -> rows(s, list) == 8);
	}

	@Test
	public void aFavouritesRefreshWhileTheyStillGlideShowsTheServersList() {
		MainActivity a = startMain();
		waitFor(() -> rows(a, R.id.refreshcameralist) == 10);
		for (int i = 0; i < 6; i++) { // more than the list shows at once
			final int n = i + 1;
			row(a, R.id.refreshcameralist, i).findViewById(R.id.camera_item_favorite_layout).performClick();
			// Waiting after each tap keeps the adds in order, and n gives the expected size, 1 to
			// 6.
			waitFor(() -> rows(a, R.id.refreshfavoritelist) == n);
		}
		synchronized (server) { // the platform answers after the next frames
			fling((ListView) a.findViewById(R.id.refreshfavoritelist));
			a.findViewById(R.id.refresh_favorite).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// 2 is startMain's load plus this refresh, and all six favourites must still be listed.
		waitFor(() -> count("getCameraListFromFavorite") == 2 && rows(a, R.id.refreshfavoritelist) == 6);
	}

	@Test
	public void anOfficeOrBackTappedWhileALevelLoadsWaitsForIt() {
		MainActivity a = startMain();
		int list = R.id.refreshofficelist;
		ViewGroup path = (ViewGroup) a.findViewById(R.id.top_office_navigation_layout);
		waitFor(() -> rows(a, list) == 4);
		synchronized (server) { // Headquarters answers after North Depot was tapped
			row(a, list, 0).findViewById(R.id.office_item_top_layout).performClick(); // Headquarters
			// The loading dialog is cancelled, so the second tap reaches the list; the app must
			// still refuse it.
			closeLoadingDialog();
			row(a, list, 1).findViewById(R.id.office_item_top_layout).performClick(); // North Depot
			// A condition that is already true idles the looper once, so the tap is handled before
			// the monitor is released.
			waitFor(() -> true);
		}
		assertEquals(a.getString(R.string.IS_LOADING_PLEASE_WAIT), ShadowToast.getTextOfLatestToast());
		waitFor(() -> rows(a, list) == 10 && path.getChildCount() == 2);
		// 2 is the initial load plus Headquarters; the refused North Depot tap sent nothing.
		assertEquals(2, count("getOfficeList"));

		synchronized (server) { // HQ Parking answers after back was tapped
			row(a, list, 0).findViewById(R.id.office_item_top_layout).performClick(); // HQ Parking
			closeLoadingDialog();
			// Back, tapped while HQ Parking loads, is not acted on: the end state is HQ Parking's
			// 6 rows and 3 breadcrumbs.
			a.findViewById(R.id.backToPast).performClick();
			waitFor(() -> true);
		}
		waitFor(() -> rows(a, list) == 6 && path.getChildCount() == 3);
	}

	/** The user closes the loading dialog as soon as it shows. */
	private static void closeLoadingDialog() {
		// The loop polls because the dialog shows only after the click's posted work has run.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().cancel();
	}

	/** Flings the list up (250 px in 30 ms); it goes on gliding over the next frames. */
	private static void fling(ListView list) {
		// All events share one downTime, so the list sees them as a single gesture.
		long t = SystemClock.uptimeMillis();
		// Each entry is {action, y, ms after down}. Y falls from 300 to 50 in 30 ms while x stays
		// at 20, so the move is purely vertical.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 300, 0 }, { MotionEvent.ACTION_MOVE, 250, 10 },
				{ MotionEvent.ACTION_MOVE, 150, 20 }, { MotionEvent.ACTION_MOVE, 50, 30 }, { MotionEvent.ACTION_UP, 50, 30 } };
		for (int[] e : moves) {
			MotionEvent m = MotionEvent.obtain(t, t + e[2], e[0], 20, e[1], 0);
			list.dispatchTouchEvent(m);
			// Each event is returned to the pool once the list has consumed it.
			m.recycle();
		}
	}
}
