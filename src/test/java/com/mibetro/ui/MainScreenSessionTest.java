/*
 * Checks the session side of MainActivity. The heartbeat repeats about every ten seconds with the
 * login's JSESSIONID, the options menu starts the image and recording managers by action, and exit
 * logs out and finishes. The second test destroys the activity without finish and, through its
 * timer field, checks that the heartbeat Timer was cancelled.
 */
package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.mibetro.R;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import platformstub.PlatformServer;

public class MainScreenSessionTest extends MainScreenTestBase {

	@Test
	public void heartbeatEveryTenSecondsMenuAndExitLogsOut() {
		MainActivity a = startMain();
		// Counting starts from the beats already sent, so startup beats don't enter the measured
		// period.
		int beats = count("heartbeat");
		waitFor(() -> count("heartbeat") > beats);
		long beat = System.currentTimeMillis();
		waitFor(() -> count("heartbeat") > beats + 1);
		// The period is measured between two new beats in real time. The 8–14 s window allows for
		// polling slack around ten seconds.
		long period = System.currentTimeMillis() - beat;
		assertTrue(String.valueOf(period), period > 8000 && period < 14000);
		for (PlatformServer.Request r : server.requests()) {
			if (r.operation.equals("heartbeat")) {
				assertEquals(session, r.cookie);
			}
		}

		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertEquals(a.getString(R.string.ImageManage), menu.findItem(R.id.menu_imageManage).getTitle());
		assertEquals(a.getString(R.string.RecordManage), menu.findItem(R.id.menu_recorderManage).getTitle());
		shadowOf(a).clickMenuItem(R.id.menu_imageManage);
		assertEquals("com.mibetro.ui.ImageManage", shadowOf(a).getNextStartedActivity().getAction());
		shadowOf(a).clickMenuItem(R.id.menu_recorderManage);
		assertEquals("com.mibetro.ui.RecorderManage", shadowOf(a).getNextStartedActivity().getAction());

		shadowOf(a).clickMenuItem(R.id.menu_back);
		assertTrue(a.isFinishing());
		// There must be exactly one logout, and it must be the last request, carrying the same
		// session.
		assertEquals(1, count("logout"));
		PlatformServer.Request logout = server.requests().get(server.requests().size() - 1);
		assertEquals("logout", logout.operation);
		assertEquals(session, logout.cookie);
	}

	@Test
	public void destroyWithoutFinishStopsTheHeartbeatTimer() {
		MainActivity a = startMain();
		// pause, stop and destroy are run without finish, so exit's logout path is not taken.
		main.pause().stop().destroy();
		Timer timer = ReflectionHelpers.getField(a, "timer");
		try {
			// Timer.schedule throws IllegalStateException on a cancelled timer, so reaching fail
			// means the timer was still alive.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("timer still running");
		} catch (IllegalStateException cancelled) {
		}
	}
}
