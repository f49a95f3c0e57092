/*
 * Shows a fixed set of guide pages in a ViewFlipper with one indicator dot per page, both built in
 * the same onCreate loop so page i and dots[i] match. showPage is the only method that changes the
 * displayed page and the dot highlight. Horizontal swipes seen in dispatchTouchEvent call it with
 * current plus or minus one, and the startMainActivity button moves on to Login.
 */
package com.mibetro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.mibetro.R;

/**
 * 首次运行的引导界面：guide0..guide4 五页，左右滑动翻页，最后一页的按钮进入登录界面
 */
public class GuideActivity extends Activity implements View.OnClickListener {
	private static final int[] PAGES = { R.layout.guide0, R.layout.guide1,
			R.layout.guide2, R.layout.guide3, R.layout.guide4 };

	private ViewFlipper guidePages = null;
	private ImageView[] dots = null;
	private int current = 0;
	private float downX = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		guidePages = (ViewFlipper) findViewById(R.id.guidePages);
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroup);

		LayoutInflater inflater = getLayoutInflater();
		dots = new ImageView[PAGES.length];
		for (int i = 0; i < PAGES.length; i++) {
			guidePages.addView(inflater.inflate(PAGES[i], null));
			dots[i] = new ImageView(this);
			dots[i].setPadding(6, 0, 6, 0);
			viewGroup.addView(dots[i]);
		}
		findViewById(R.id.startMainActivity).setOnClickListener(this);
		showPage(0);
	}

	private void showPage(int page) {
		// Out-of-range pages are ignored, so swiping left on the last page or right on the first
		// leaves everything as it is.
		if (page < 0 || page >= PAGES.length) {
			return;
		}
		current = page;
		guidePages.setDisplayedChild(page);
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == page ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator);
		}
	}

	/** A horizontal swipe over the screen turns the page (leftwards: next). */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			// The threshold is 50 dp in pixels. At density 2 it is 100 px, so a release 150 px
			// left of the press shows the next page and one 80 px away does nothing.
			float min = 50 * getResources().getDisplayMetrics().density;
			if (dx < -min) {
				showPage(current + 1);
			} else if (dx > min) {
				showPage(current - 1);
			}
		}
		// The event is always passed on, so taps still reach the views on each page.
		return super.dispatchTouchEvent(ev);
	}

	/** The last page's button goes on to Login (Login finished when it started this guide). */
	public void onClick(View v) {
		startActivity(new Intent("com.mibetro.ui.Login"));
		finish();
	}
}
