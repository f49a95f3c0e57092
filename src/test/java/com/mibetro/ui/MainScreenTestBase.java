/*
 * Shared setup for the main-screen tests. Before each test it starts the platform server from a
 * data file on a free port, logs in as admin through SOAPIO, and writes the address and JSESSIONID
 * into the "uiState" preferences. Tests open MainActivity with startMain, poll with waitFor, and
 * inspect lists and the server's request log through count, rows, row and text. After each test
 * the activity is finished if still open and the server stopped.
 */
package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.util.MD5;
import com.mibetro.webservices.SOAPIO;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import platformstub.PlatformServer;

/** Starts the platform stand-in on 127.0.0.1:0, logs in as admin and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreenTestBase {
	protected Application app;
	protected PlatformServer server;
	protected String address;
	/**
	 * JSESSIONID from the setup login; tests compare request cookies with it.
	 */
	protected String session;
	protected ActivityController<MainActivity> main;

	@Before
	public void startPlatform() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system choose a free port, which getPort then reports.
		server = PlatformServer.start(0, new File("stubs/platform/data/platform.txt"));
		address = "127.0.0.1:" + server.getPort();
		SOAPIO<Object> io = new SOAPIO<Object>(address, app);
		// Login must return 0; the password sent is the MD5 string of "admin".
		assertEquals(0, io.login("admin", new MD5().getMD5ofStr("admin"), address));
		session = io.getJsessionid();
		app.getSharedPreferences("uiState", 0).edit().putString("WPUIP", address).putString("JSESSIONID", session)
				.putString("userName", "admin").commit();
	}

	@After
	public void stopPlatform() {
		// The activity is finished only if the test did not already do so; the server then stops
		// before the next test's setup starts a new one.
		if (main != null && !main.get().isFinishing()) {
			main.get().finish();
		}
		server.stop();
	}

	/** MainActivity as LoginProgress starts it, with its four pages loaded. */
	protected MainActivity startMain() {
		startMainWithoutWaiting();
		// 4 is one request for each page's first load: cameras, offices, alarms and favourites.
		// The office adapter check waits until that answer is also bound to the list.
		waitFor(() -> count("getCameraList") + count("getOfficeList") + count("getCurrentAlarmList")
				+ count("getCameraListFromFavorite") == 4 && adapterOf(main.get(), R.id.refreshofficelist) != null);
		return main.get();
	}

	protected MainActivity startMainWithoutWaiting() {
		Intent i = new Intent("com.mibetro.ui.MainActivity").putExtra("address", address).putExtra("userName", "admin")
				.putExtra("password", new MD5().getMD5ofStr("admin"));
		main = Robolectric.buildActivity(MainActivity.class, i).setup();
		return main.get();
	}

	/** Runs the main looper until the condition holds (the app's SOAP calls run on worker threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first lets answers posted by worker threads reach the views before the
			// condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// The 20 ms sleep gives worker threads real time; the 15 s deadline turns a hang
				// into a failure.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected int count(String operation) {
		int n = 0;
		// The whole log is counted, so totals include requests made during startup.
		for (PlatformServer.Request r : server.requests()) {
			if (r.operation.equals(operation)) {
				n++;
			}
		}
		return n;
	}

	protected static ListAdapter adapterOf(Activity a, int listId) {
		return ((ListView) a.findViewById(listId)).getAdapter();
	}

	/** Data rows of a list (its adapter counts the footer as well). */
	protected static int rows(Activity a, int listId) {
		ListAdapter ad = adapterOf(a, listId);
		// No adapter yet counts as 0 rows; otherwise the footer is subtracted.
		return ad == null ? 0 : ad.getCount() - 1;
	}

	/** A row as the list's adapter binds it. */
	protected static View row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// With no convertView, getView builds a fresh row for any position, including ones not on
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the list's last row, the footer ("load more"). */
	protected static void clickFooter(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		int last = list.getCount() - 1;
		// performItemClick runs the list's item-click listener as a real tap on the footer would.
		list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
	}
}
