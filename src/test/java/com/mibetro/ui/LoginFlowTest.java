/*
 * Runs the login path end to end. Login is launched from the package's launch intent, and pressing
 * Login starts LoginProgress for a result. LoginProgress logs in through SOAPIO against a
 * PlatformServer on a local port, then either starts MainActivity or returns a result that Login
 * turns into a toast. setUp starts the server from a data file and writes the "uiState"
 * preferences so that Login skips the guide and uses the server's address. Because answers arrive
 * on other threads, waitFor keeps running the main looper until its condition holds, and the
 * cancel tests hold the server's monitor so that its answer comes only after the user has left.
 */
package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.mibetro.R;
import com.mibetro.interfacec.WebservicesInvokeListener;
import com.mibetro.util.MD5;
import com.mibetro.webservices.SOAPIO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import platformstub.PlatformServer;

/** Login → LoginProgress → SOAPIO.login against the stand-in platform, as the screens join them. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	/**
	 * Running server; set to null once a test stops it, so tearDown does not stop it a second
	 * time.
	 */
	private PlatformServer platform;
	private String address;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		platform = PlatformServer.start(0, new File("stubs/platform/data/platform.txt"));
		address = "127.0.0.1:" + platform.getPort();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("uiState", 0);
		// guide already seen; server address from settings; update checked today (no fixed address called)
		prefs.edit().putBoolean("GUIDEACTIVITYSHOW", false).putString("WPUIP", address)
				.putString("webSvrPath", "http://" + address + "/setup/")
				.putString("lastUpdateTime", new SimpleDateFormat("yyyy/MM/dd").format(new Date())).commit();
	}

	@After
	public void tearDown() {
		if (platform != null) {
			platform.stop();
		}
	}

	/**
	 * Polls every 20 ms, running the main looper each time, and fails once 10 seconds have passed;
	 * the last idle runs whatever the final step posted.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent must reach the given activity through the manifest. */
	private static void assertStarts(Intent intent, Class<?> activity) {
		// Resolving through the package manager checks that the manifest's intent filters route
		// the intent to the activity, not just that an intent was built.
		assertEquals(activity.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
	}

	private static Login startLogin() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.mibetro");
		assertStarts(launch, Login.class);
		// setup() takes Login through create, start and resume, as a real launch would.
		return Robolectric.buildActivity(Login.class, launch).setup().get();
	}

	/** Types the user and password, presses Login; returns the intent Login started for result. */
	private static Intent pressLogin(Login login, String user, String password) {
		((EditText) login.findViewById(R.id.loginUserName)).setText(user);
		((EditText) login.findViewById(R.id.loginPassword)).setText(password);
		// The click only queues work; idling the main looper lets Login start LoginProgress before
		// progressIntent reads it.
		login.findViewById(R.id.loginLogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return progressIntent(login);
	}

	private static Intent progressIntent(Login login) {
		// Login must have used startActivityForResult; the queue is cleared afterwards so a later
		// read only sees what happens next.
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertStarts(intent, LoginProgress.class);
		shadowOf(login).clearNextStartedActivities();
		return intent;
	}

	/** Shows LoginProgress for the intent and waits until it finishes by itself. */
	private static LoginProgress runProgress(Intent intent) throws InterruptedException {
		// A copy of the intent is used, so the request kept for returnTo is not changed by the
		// activity.
		LoginProgress progress = Robolectric.buildActivity(LoginProgress.class, new Intent(intent)).setup().get();
		assertNotNull(progress.findViewById(R.id.login_progress_back_button));
		waitFor(progress::isFinishing);
		return progress;
	}

	/** Hands LoginProgress's result back to Login, as the system does when it finishes. */
	private static void returnTo(Login login, Intent request, LoginProgress progress) {
		// Passes LoginProgress's result code and data to Login, which then handles the result in
		// its own code.
		shadowOf(login).receiveResult(request, shadowOf(progress).getResultCode(), shadowOf(progress).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rightPasswordSavesSessionAndStartsMainActivity() throws Exception {
		Login login = startLogin();
		LoginProgress progress = runProgress(pressLogin(login, "admin", "admin"));

		Intent main = shadowOf(progress).getNextStartedActivity();
		assertStarts(main, MainActivity.class);
		assertEquals(address, main.getStringExtra("address"));
		assertEquals("admin", main.getStringExtra("userName"));
		// The password extra and the password parameter of the server's first request must both be
		// the MD5 digest of the typed text.
		assertEquals(new MD5().getMD5ofStr("admin"), main.getStringExtra("password"));
		// The session is saved as "JSESSIONID=" followed by 32 upper-case hex digits.
		assertTrue(prefs.getString("JSESSIONID", "").matches("JSESSIONID=[0-9A-F]{32}"));
		assertEquals(new MD5().getMD5ofStr("admin"), platform.requests().get(0).params.get("password"));
	}

	@Test
	public void wrongPasswordAndServerDownToastTheirCodeText() throws Exception {
		Login login = startLogin();
		Intent request = pressLogin(login, "admin", "wrong");
		returnTo(login, request, runProgress(request));
		assertFalse(login.isFinishing());
		assertEquals(login.getString(R.string.ERROR_INVALID_PWD), ShadowToast.getTextOfLatestToast());

		// With the server stopped, the same correct login must fail with the IOException message
		// instead of the wrong-password one.
		platform.stop();
		platform = null;
		request = pressLogin(login, "admin", "admin");
		returnTo(login, request, runProgress(request));
		assertEquals(login.getString(R.string.ERROR_WEBSERVICES_LOGIN_IOException), ShadowToast.getTextOfLatestToast());
	}

	/** Listener of the test, told when the late answer has come. */
	static class LateAnswer implements WebservicesInvokeListener {
		/**
		 * Null until either callback runs; volatile because waitFor reads it in a loop while the
		 * callback may run on another thread.
		 */
		volatile Integer code;

		public void onInvokeStarted(String observable) {
		}

		/**
		 * Both outcomes store their code, so waitFor ends whether the late answer succeeds or
		 * fails.
		 */
		public void onInvokeFinished(String observable, int code, int[] counts, List<Object>... lists) {
			this.code = code;
		}

		public void onInvokeFailed(String observable, int code) {
			this.code = code;
		}
	}

	@Test
	public void cancelReturnsToLoginAndLateAnswerChangesNothing() throws Exception {
		Login login = startLogin();
		Intent request = pressLogin(login, "admin", "admin");
		LoginProgress progress;
		LateAnswer late = new LateAnswer();
		synchronized (platform) { // the stand-in answers under its own lock: it answers after Cancel
			progress = Robolectric.buildActivity(LoginProgress.class, new Intent(request)).setup().get();
			// soapIO is a private field, read by reflection so the test can attach its own
			// listener next to the activity's.
			SOAPIO<Object> soapio = ReflectionHelpers.getField(progress, "soapIO");
			soapio.registerListener(late);
			progress.findViewById(R.id.login_progress_back_button).performClick();
			assertTrue(progress.isFinishing());
		}
		waitFor(() -> late.code != null);
		// The answer must still arrive, with code 0, after the screen has been cancelled.
		assertEquals(0, late.code.intValue());

		// A cancelled login starts nothing, returns RESULT_CANCELED, saves no session and makes
		// Login show no toast.
		assertNull(shadowOf(progress).getNextStartedActivity());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(progress).getResultCode());
		assertFalse(prefs.contains("JSESSIONID"));
		returnTo(login, request, progress);
		assertNull(ShadowToast.getLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void backKeyWhileLoggingInStartsNothing() throws Exception {
		Intent request = pressLogin(startLogin(), "admin", "admin");
		ActivityController<LoginProgress> progress;
		LateAnswer late = new LateAnswer();
		synchronized (platform) { // the stand-in answers after the back key
			progress = Robolectric.buildActivity(LoginProgress.class, new Intent(request)).setup();
			SOAPIO<Object> soapio = ReflectionHelpers.getField(progress.get(), "soapIO");
			soapio.registerListener(late);
			progress.get().onBackPressed();
			assertTrue(progress.get().isFinishing());
			// The activity is destroyed while the lock is still held, so the answer reaches a
			// screen that no longer exists.
			progress.pause().stop().destroy();
		}
		waitFor(() -> late.code != null);
		assertNull(shadowOf(progress.get()).getNextStartedActivity());
	}

	@Test
	public void savedAutoLoginLogsInOnStart() throws Exception {
		// The preferences hold the digest, not the plain password; pwdNumber 8 equals the length
		// of "guest123".
		String password = new MD5().getMD5ofStr("guest123");
		prefs.edit().putBoolean("Auto Login", true).putBoolean("Remember Pwd", true).putString("userName", "guest")
				.putString("password", password).putInt("pwdNumber", 8).commit();
		Login login = startLogin();
		// Idling lets Login run its auto-login, which starts LoginProgress without a click.
		shadowOf(Looper.getMainLooper()).idle();

		Intent main = shadowOf(runProgress(progressIntent(login))).getNextStartedActivity();
		assertStarts(main, MainActivity.class);
		assertEquals("guest", main.getStringExtra("userName"));
		// The saved digest must be passed on as it is, not hashed a second time.
		assertEquals(password, main.getStringExtra("password"));
	}
}
