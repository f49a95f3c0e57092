/*
 * Covers what the launcher entry does before login and the checks on the Login screen. start
 * resolves each intent through the manifest, builds that activity and runs the main looper, so
 * every step follows the intents the screens really send. The "GUIDEACTIVITYSHOW" flag in the
 * "uiState" preferences decides whether the launcher entry sends the user to GuideActivity first,
 * and login() clears it. The tests cover the field errors, the saved remember-password and
 * auto-login state, the traffic toast on Back and the dialog shown when there is no network.
 */
package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ViewFlipper;

import org.robolectric.RuntimeEnvironment;

import com.mibetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** First run (guide), the Login screen's checks, its saved state and Back. */
@RunWith(RobolectricTestRunner.class)
public class LoginGuideTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs() {
		return app.getSharedPreferences("uiState", 0);
	}

	/** Starts the activity the intent resolves to, as the system would. */
	private Activity start(Intent intent) throws Exception {
		// The class name comes from the manifest entry that matches the intent, so a wrong filter
		// would start the wrong class or fail here.
		ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
		Class<? extends Activity> c = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private Activity launcher() throws Exception {
		// An explicit MAIN/LAUNCHER intent limited to this package, as a home screen would send.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		return start(main);
	}

	/**
	 * The finger goes down at x=400 and up at x=50 100 ms later on the same row, a 350 px move to
	 * the left, which the guide takes as "next page".
	 */
	private void swipeLeft(Activity a) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	@Test
	public void firstRunShowsGuideThenLoginAndNextStartShowsLogin() throws Exception {
		Activity login = launcher();
		// On the first run the launcher entry finishes at once and asks for GuideActivity by
		// action.
		assertTrue(login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals("com.mibetro.ui.GuideActivity", next.getAction());

		Activity guide = start(next);
		ViewFlipper pages = guide.findViewById(R.id.guidePages);
		// Five pages, so four swipes move the flipper from page 0 to page 4, checked after each
		// swipe.
		assertEquals(5, pages.getChildCount());
		for (int i = 1; i < 5; i++) {
			swipeLeft(guide);
			assertEquals(i, pages.getDisplayedChild());
		}
		guide.findViewById(R.id.startMainActivity).performClick();
		assertTrue(guide.isFinishing());
		Activity login2 = start(shadowOf(guide).getNextStartedActivity());
		assertTrue(login2 instanceof Login);
		assertFalse(login2.isFinishing());
		assertTrue(login2.findViewById(R.id.loginLogin).isShown());

		// Finishing the guide has stored the flag, so a later launch stays on Login and starts
		// nothing.
		Activity third = launcher();
		assertFalse(third.isFinishing());
		assertNull(shadowOf(third).getNextStartedActivity());
	}

	private Login login() throws Exception {
		prefs().edit().putBoolean("GUIDEACTIVITYSHOW", false).commit();
		return (Login) start(new Intent("com.mibetro.ui.Login"));
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void emptyUserPasswordOrServerShowTheirErrorAndStartNothing() throws Exception {
		Login a = login();
		EditText user = a.findViewById(R.id.loginUserName);
		EditText pwd = a.findViewById(R.id.loginPassword);
		Button login = a.findViewById(R.id.loginLogin);

		// The fields are checked in order (user name, password, then the server address), and each
		// click reports only the first empty one.
		login.performClick();
		assertEquals(a.getString(R.string.userNameCannotBeNull), user.getError().toString());
		type(a, R.id.loginUserName, "admin");
		login.performClick();
		assertEquals(a.getString(R.string.passwordCannotBeNull), pwd.getError().toString());
		type(a, R.id.loginPassword, "admin");
		login.performClick();
		// With no "WPUIP" saved, the missing-address error is shown on the password field.
		assertEquals(a.getString(R.string.wpuipCannotBeNull), pwd.getError().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void rememberPasswordAndAutoLoginAreSavedAndShownAgain() throws Exception {
		// Any non-empty address gets past the address check.
		prefs().edit().putString("WPUIP", "127.0.0.1:1").commit();
		Login a = login();
		type(a, R.id.loginUserName, "admin");
		type(a, R.id.loginPassword, "secret");
		((CheckBox) a.findViewById(R.id.remeberPwd)).setChecked(true);
		((CheckBox) a.findViewById(R.id.autoLogin)).setChecked(true);
		a.findViewById(R.id.loginLogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent progress = shadowOf(a).getNextStartedActivity();
		assertEquals("com.mibetro.ui.LoginProgress", progress.getAction());
		// The intent carries this fixed digest instead of the typed password.
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", progress.getStringExtra("password"));

		Login b = login();
		assertTrue(((CheckBox) b.findViewById(R.id.remeberPwd)).isChecked());
		assertTrue(((CheckBox) b.findViewById(R.id.autoLogin)).isChecked());
		assertEquals("admin", ((EditText) b.findViewById(R.id.loginUserName)).getText().toString());
		// The saved password comes back as six characters, the length of "secret".
		assertEquals(6, ((EditText) b.findViewById(R.id.loginPassword)).getText().length());
		// auto-login logs in by itself, with the saved password digest
		progress = shadowOf(b).getNextStartedActivity();
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", progress.getStringExtra("password"));

		((CheckBox) b.findViewById(R.id.remeberPwd)).setChecked(false);
		((CheckBox) b.findViewById(R.id.autoLogin)).setChecked(false);
		b.findViewById(R.id.loginLogin).performClick();
		// Drops the intent from this login so that it is not taken for one started by the next
		// screen.
		shadowOf(b).getNextStartedActivity();
		Login c = login();
		assertFalse(((CheckBox) c.findViewById(R.id.autoLogin)).isChecked());
		// With both boxes cleared, the next start shows no user name and does not log in by
		// itself.
		assertEquals("", ((EditText) c.findViewById(R.id.loginUserName)).getText().toString());
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void backShowsTrafficToast() throws Exception {
		Login a = login();
		// 2048 bytes are shown as 2048 / 1024 = "2.0KB"; after the toast the counter is reset to
		// 0.
		prefs().edit().putLong("uidRxBytes", 2048).commit();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(a.getString(R.string.TrafficsUse) + ":2.0KB", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals(0, prefs().getLong("uidRxBytes", -1));
	}

	@Test
	public void noNetworkTellsTheUserAndStartsNoLogin() throws Exception {
		prefs().edit().putString("WPUIP", "127.0.0.1:1").commit();
		Login a = login();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so pressing Login must show a dialog instead
		// of starting LoginProgress.
		shadowOf(cm).setActiveNetworkInfo(null);

		type(a, R.id.loginUserName, "admin");
		type(a, R.id.loginPassword, "admin");
		a.findViewById(R.id.loginLogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Keeps the last dialog shown that is not a ProgressDialog, which is the network alert.
		AlertDialog d = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (!(shown instanceof ProgressDialog)) {
				d = (AlertDialog) shown;
			}
		}
		assertEquals(a.getString(R.string.setNetworkMessage), shadowOf(d).getMessage().toString());
		assertEquals(a.getString(R.string.setNetworkTitle), shadowOf(d).getTitle().toString());
		assertNull(shadowOf(a).getNextStartedActivity());

		// The positive button must open the system Settings activity.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.android.settings.Settings",
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
