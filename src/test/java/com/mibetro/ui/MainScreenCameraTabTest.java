/*
 * Checks the camera tab of MainActivity, using the server and helpers from MainScreenTestBase.
 * Rows arrive ten per page up to the server's total of 25: the tip reads "[10/25]", each footer
 * click loads the next page, and a click after the total sends no request and only shows a toast.
 * A first load with the server down shows the reload button, which loads the list once the server
 * listens on its old port again.
 */
package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mibetro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenCameraTabTest extends MainScreenTestBase {

	@Test
	public void cameraTabPagesTenAtATimeUntilTheTotal() {
		MainActivity a = startMain();
		// The first page must hold exactly 10 rows; rows 0 and 5 show the online and offline
		// states.
		waitFor(() -> rows(a, R.id.refreshcameralist) == 10);
		String tip = text(a.findViewById(R.id.refreshcameralist), R.id.refresh_updated_tip);
		assertTrue(tip, tip.endsWith("[10/25]"));
		assertEquals(a.getString(R.string.state_online), text(row(a, R.id.refreshcameralist, 0), R.id.camera_item_state));
		assertEquals(a.getString(R.string.state_offline), text(row(a, R.id.refreshcameralist, 5), R.id.camera_item_state));

		clickFooter(a, R.id.refreshcameralist);
		waitFor(() -> rows(a, R.id.refreshcameralist) == 20);
		clickFooter(a, R.id.refreshcameralist);
		waitFor(() -> rows(a, R.id.refreshcameralist) == 25);
		assertEquals("Depot Perimeter", text(row(a, R.id.refreshcameralist, 24), R.id.camera_item_Name));
		assertEquals(a.getString(R.string.DATA_LOAD_COMPLETED),
				text(a.findViewById(R.id.refreshcameralist), R.id.refresh_updated_tip));

		// paging stops at the server's total: the footer only says so
		clickFooter(a, R.id.refreshcameralist);
		// The condition is already true, so this only runs the main looper once.
		waitFor(() -> true);
		// Three pages (10 + 10 + 5) mean three requests; the extra click added none.
		assertEquals(3, count("getCameraList"));
		assertEquals(a.getString(R.string.DATA_HAS_LOAD_COMPLETED), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedLoadShowsReloadWhichLoadsAgain() throws Exception {
		int port = server.getPort();
		// Stopped before the main screen starts, so the very first camera request fails.
		server.stop();
		MainActivity a = startMainWithoutWaiting();
		View reload = a.findViewById(R.id.camera_content_reload_btn);
		waitFor(() -> reload.getVisibility() == View.VISIBLE);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.ERROR_WEBSERVICES_getCameraList_IOException)));

		server.listen(port); // the platform is back, sessions kept
		reload.performClick();
		waitFor(() -> rows(a, R.id.refreshcameralist) == 10);
		// A successful reload must hide the reload layout again.
		assertEquals(View.GONE, a.findViewById(R.id.camera_content_reload_layout).getVisibility());
	}
}
