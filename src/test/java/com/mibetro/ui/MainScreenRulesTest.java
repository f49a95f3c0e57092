/*
 * Checks ScrollLayout on its own, as four blank child views in a bare Activity, driven by direct
 * calls and hand-built touch events. Every screen change is recorded as "old>new" through
 * addChangeListener. settle advances the main looper a second so that snap animations finish
 * before scroll offsets are compared.
 */
package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mibetro.ui.layout.ScrollLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest {

	@Test
	public void scrollLayoutReportsOldAndNewScreenOnEveryChange() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ScrollLayout pager = new ScrollLayout(a, null);
		for (int i = 0; i < 4; i++) {
			pager.addView(new View(a));
		}
		a.setContentView(pager);
		List<String> changes = new ArrayList<String>();
		pager.addChangeListener((oldScreen, newScreen) -> changes.add(oldScreen + ">" + newScreen));
		settle();
		// Screen n sits at scrollX n*w, where w is the laid-out width.
		int w = pager.getWidth();

		// setToScreen jumps with no animation, yet it still reports 0>2.
		pager.setToScreen(2);
		assertEquals(2 * w, pager.getScrollX());
		pager.snapToScreenFromClick(2, 0); // same screen: no change
		pager.snapToScreenFromClick(9, 0); // past the last screen: the last one
		settle();
		assertEquals(3 * w, pager.getScrollX());
		long t = SystemClock.uptimeMillis();
		// a vertical drag is left to the page
		assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0)));
		assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 104, 200, 0)));
		// a horizontal one is the pager's: a fling to the right goes back one screen
		assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_DOWN, 100, 200, 0)));
		// A 60 px horizontal move against 4 px vertical makes the pager take the gesture.
		assertTrue(pager.onInterceptTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, 160, 204, 0)));
		pager.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 190, 200, 0));
		pager.onTouchEvent(MotionEvent.obtain(t, t + 45, MotionEvent.ACTION_MOVE, 220, 200, 0));
		// The finger moved right 130 px in 30 ms. The fling's speed takes the pager back from
		// screen 3 to 2, reported as 3>2.
		pager.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 230, 200, 0));
		settle();
		assertEquals(2 * w, pager.getScrollX());
		// a slow drag of less than half a screen snaps back
		t = SystemClock.uptimeMillis();
		pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		pager.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, 200, 0));
		// 100 px over two seconds is too slow to count as a fling, so the pager stays on screen 2
		// and reports nothing.
		pager.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 200, 0));
		settle();
		assertEquals(2 * w, pager.getScrollX());
		// Only three changes: the same-screen snap and the snap-back add none.
		assertEquals(List.of("0>2", "2>3", "3>2"), changes);
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
