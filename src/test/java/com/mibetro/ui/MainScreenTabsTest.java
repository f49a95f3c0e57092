/*
 * Checks that tab taps and horizontal swipes on the main screen's ScrollLayout reach the right
 * page, and that the tab backgrounds and the sliding indicator follow. swipe feeds the pager a
 * down, four moves and an up. assertOnPage settles animations, then checks the scroll offset, that
 * only the page's tab shows its pressed drawable, and where the indicator's animation ends.
 */
package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.mibetro.R;
import com.mibetro.ui.layout.ScrollLayout;

import java.time.Duration;

import org.junit.Test;

public class MainScreenTabsTest extends MainScreenTestBase {
	private static final int[] TABS = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 };
	/**
	 * PRESSED is parallel to TABS: entry i is the pressed background for tab i, left, middle,
	 * middle, right.
	 */
	private static final int[] PRESSED = { R.drawable.navigation_left_pressed, R.drawable.navigation_middle_pressed,
			R.drawable.navigation_middle_pressed, R.drawable.navigation_right_pressed };

	@Test
	public void tabsAndSwipesChangePagesAndTheIndicatorFollows() {
		MainActivity a = startMain();
		ScrollLayout pager = (ScrollLayout) a.findViewById(R.id.scrolllayout);
		assertOnPage(a, pager, 0); // as first shown: the first tab's page, its tab pressed, the indicator under it

		a.findViewById(R.id.tab3).performClick();
		assertOnPage(a, pager, 2);
		a.findViewById(R.id.tab4).performClick();
		assertOnPage(a, pager, 3);
		swipe(pager, 100, 300); // finger to the right: previous page
		assertOnPage(a, pager, 2);
		a.findViewById(R.id.tab1).performClick();
		assertOnPage(a, pager, 0);
		swipe(pager, 300, 100); // finger to the left: next page
		assertOnPage(a, pager, 1);
	}

	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// The gesture runs at mid height, so it is purely horizontal.
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 4; i++) {
			// Each move covers a quarter of the distance, 10 ms apart; with UP at 50 ms, that is
			// 200 px in 50 ms.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
	}

	private static void assertOnPage(MainActivity a, ScrollLayout pager, int page) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(page * pager.getWidth(), pager.getScrollX());
		for (int i = 0; i < 4; i++) {
			int bg = shadowOf(a.findViewById(TABS[i]).getBackground()).getCreatedFromResId();
			// Only the tab at the page's index may show its pressed drawable; the message names
			// the tab that fails.
			assertEquals("tab " + (i + 1), i == page, bg == PRESSED[i]);
		}
		// the indicator ends under the page's tab, as its animation was set up when first run
		View indicator = a.findViewById(R.id.top_bar_select);
		Animation slide = indicator.getAnimation();
		// Starting at 0 and sampling at 10000 ms lands past the animation's end, giving its final
		// translation.
		slide.setStartTime(0);
		Transformation t = new Transformation();
		slide.getTransformation(10000, t);
		float[] m = new float[9];
		// m[2] is the matrix's x translation.
		t.getMatrix().getValues(m);
		View cell = (View) a.findViewById(TABS[page]).getParent();
		// The indicator's layout left plus that translation must equal the left of the tab's
		// parent cell.
		assertEquals(cell.getLeft(), indicator.getLeft() + Math.round(m[2]));
	}
}
