/*
 * Drives the app's update check from the Settings screen and the check that Login runs, against a
 * local PlatformServer. The server's version file offers either the sample data's version or a
 * given verCode. serve starts the server and writes its host and setup path into the uiState
 * preferences. checkFromSettings clicks the update button, runs the one main-looper task that
 * starts the check thread, and waits for that thread to loop. It then idles the main looper so the
 * check's posts run. Tests read the latest alert's message and, for downloads, poll the main
 * looper until an install intent is recorded.
 */
package com.mibetro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.mibetro.R;
import com.mibetro.ui.Login;
import com.mibetro.ui.MainSetting;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import platformstub.PlatformServer;

/**
 * The update check from Settings and the weekly check at login, against the stand-in platform.
 * The checks show their dialogs on their own Looper threads (as on a phone); the host's UI is not
 * thread-safe, so the main looper is left alone until such a thread has shown its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PlatformServer server;
	/**
	 * These are the preferences the tests edit before starting an activity; the Login check also
	 * writes lastUpdateTime and webSvrPath back here.
	 */
	private final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("uiState", 0);

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the stand-in (offering verCode, or the sample data's version) and points the settings at it. */
	private String serve(String verCode) throws Exception {
		File data = new File("stubs/platform/data/platform.txt");
		if (verCode != null) {
			data = tmp.newFile();
			// The written file holds a single [update] section naming client.apk, so the check
			// compares this verCode against the installed versionCode.
			Files.write(data.toPath(), ("[update]\nverCode = " + verCode + "\nverName = x\napkname = client.apk\nappname = client\n").getBytes());
		}
		server = PlatformServer.start(0, data);
		String setup = "http://127.0.0.1:" + server.getPort() + "/setup/";
		sp.edit().putBoolean("GUIDEACTIVITYSHOW", false).putString("WPUIP", "127.0.0.1:" + server.getPort())
				.putString("webSvrPath", setup).commit();
		return setup;
	}

	private static Set<Thread> threads() {
		return new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	}

	/** Waits until a thread started after `before` and running `runClass` has reached Looper.loop(). */
	private static void awaitLooping(Set<Thread> before, String runClass) throws Exception {
		// 600 polls 50 ms apart give a new thread up to 30 seconds to reach its Looper.
		for (int i = 0; i < 600; i++) {
			for (Thread t : threads()) {
				// Threads that existed before the action get an empty stack string, so only
				// threads started after it can match.
				String stack = before.contains(t) ? "" : java.util.Arrays.toString(t.getStackTrace());
				if (stack.contains(runClass + ".run(") && stack.contains("android.os.Looper.loop(")) {
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError(runClass + " never reached its Looper");
	}

	private static String shownMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert was shown or the latest one was dismissed, so a test can
		// assert that no dialog is up.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	/** Settings → "Check for updates": returns the activity once the check has shown its answer. */
	private MainSetting checkFromSettings() throws Exception {
		MainSetting a = Robolectric.buildActivity(MainSetting.class, new Intent("com.mibetro.ui.MainSetting")).setup().get();
		Set<Thread> before = threads();
		a.findViewById(R.id.updateVersion).performClick();
		// Running exactly one task shows the progress dialog and starts the check thread without
		// running anything queued after it.
		shadowOf(Looper.getMainLooper()).runOneTask(); // message 532: the progress dialog, then the check's thread
		awaitLooping(before, "MainSetting$UpdateThread");
		Dialog checking = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The progress dialog is picked out by its Update_Now message. If none matches,
			// checking stays null and the next line fails.
			if (d instanceof ProgressDialog && a.getString(R.string.Update_Now).equals(shadowOf((AlertDialog) d).getMessage().toString())) {
				checking = d;
			}
		}
		assertTrue(checking.isShowing());
		// Idling runs whatever the check thread posted to the main looper, and that dismisses the
		// progress dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!checking.isShowing());
		return a;
	}

	@Test
	public void settingsUpdateDownloadsTheNewerApkAndStartsItsInstall() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers block counts for the external storage directory, where the apk is later
		// written.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		String setup = serve(null);
		MainSetting a = checkFromSettings();
		assertEquals(a.getString(R.string.update_request_update), shownMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = null;
		// Polls up to 200 times, 50 ms apart. Each pass idles the main looper so posts from the
		// download thread run, and stops once an activity start is recorded.
		for (int i = 0; i < 200 && install == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(a).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "client.apk"), apk);
		// The saved apk must match, byte for byte, what the server serves under the same setup
		// path.
		try (InputStream in = new URL(setup + "client.apk").openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void versionComparisonAndFailures() throws Exception {
		// A verCode equal to the installed version gives the latest-version message instead of the
		// update prompt.
		serve("1"); // the installed versionCode
		checkFromSettings();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_latest_version), shownMessage());
		server.stop();
		serve("10");
		MainSetting a = checkFromSettings();
		assertEquals(a.getString(R.string.update_request_update), shownMessage());
		// Stopping the server after the prompt is shown but before the click makes the download
		// fail.
		server.stop(); // the download fails
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 200 && !a.getString(R.string.update_fail_update_msg).equals(shownMessage()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(a.getString(R.string.update_fail_update_msg), shownMessage());
		// With the server still stopped, the check itself cannot reach the version file and
		// reports the url-or-network message.
		checkFromSettings(); // server down
		assertEquals(a.getString(R.string.update_url_or_network_mistake), shownMessage());
	}

	@Test
	public void versionFileOf256BytesOrMoreIsReadWhole() throws Exception {
		// The zero padding makes the version file longer than 256 bytes. The check must still read
		// verCode as 1 and report the latest version.
		serve("0".repeat(250) + "1"); // the installed versionCode, written long
		checkFromSettings();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_latest_version), shownMessage());
	}

	/** Starts Login with the given last check date and says whether its thread fetched the version file. */
	private boolean loginChecks(String lastUpdateTime, boolean loggedInBefore) throws Exception {
		String setup = serve(null);
		// webSvrPath is set with localhost in place of the IP. Fetching the version file rewrites
		// it to the server's own address, which is how fetched is detected below.
		SharedPreferences.Editor e = sp.edit().putBoolean("EnterDeviceUI", loggedInBefore)
				.putString("webSvrPath", setup.replace("127.0.0.1", "localhost"));
		(lastUpdateTime == null ? e.remove("lastUpdateTime") : e.putString("lastUpdateTime", lastUpdateTime)).commit();
		// Clears alerts from earlier calls, so shownMessage reflects only this Login.
		ShadowAlertDialog.reset();
		Set<Thread> before = threads();
		Robolectric.buildActivity(Login.class, new Intent("com.mibetro.ui.Login")).create();
		awaitLooping(before, "Login$1");
		// Stopping here lets the next serve call start a fresh server. An update prompt is
		// expected exactly when the version file was fetched.
		server.stop();
		boolean fetched = setup.equals(sp.getString("webSvrPath", null)); // the version file's serverAddr
		assertEquals(fetched ? RuntimeEnvironment.getApplication().getString(R.string.update_request_update) : null, shownMessage());
		return fetched;
	}

	@Test
	public void loginChecksOnceAWeekAfterTheFirstLogin() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
		String today = f.format(new Date());
		assertTrue(loginChecks(null, true));
		assertEquals(today, sp.getString("lastUpdateTime", null));
		assertTrue(!loginChecks(today, true));
		// Skipped in the first six days of a month, where six days back falls in the previous
		// month.
		if (Integer.parseInt(today.substring(8)) > 6) { // 6 days back is still this month
			assertTrue(!loginChecks(f.format(new Date(System.currentTimeMillis() - 6 * 86400000L)), true));
		}
		// Seven days back fetches again, so a check older than a week is repeated.
		assertTrue(loginChecks(f.format(new Date(System.currentTimeMillis() - 7 * 86400000L)), true));
		// With EnterDeviceUI false nothing is fetched, and lastUpdateTime stays removed.
		assertTrue(!loginChecks(null, false));
		assertNull(sp.getString("lastUpdateTime", null));
	}
}
