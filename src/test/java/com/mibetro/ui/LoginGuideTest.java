package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.mibetro.network.NetworkManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 2: first run (guide), the Login screen's checks, its saved state and Back. */
@RunWith(RobolectricTestRunner.class)
public class LoginGuideTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs() {
		return app.getSharedPreferences("uiState", 0);
	}

	/** Starts the activity the intent resolves to, as the system would. */
	private Activity start(Intent intent) throws Exception {
		ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
		Class<? extends Activity> c = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private Activity launcher() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		return start(main);
	}

	private void swipeLeft(Activity a) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	@Test
	public void firstRunShowsGuideThenLoginAndNextStartShowsLogin() throws Exception {
		Activity login = launcher();
		assertTrue(login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals("com.mibetro.ui.GuideActivity", next.getAction());

		Activity guide = start(next);
		ViewFlipper pages = guide.findViewById(R.id.guidePages);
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

		Activity third = launcher();
		assertFalse(third.isFinishing());
		assertNull(shadowOf(third).getNextStartedActivity());
	}
}
