// Compile skeleton, to be written from its caller (MainActivity).
package com.mibetro.ui.layout;

import com.mibetro.interfacec.LayoutChangeListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ScrollLayout extends ViewGroup {
	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void addChangeListener(LayoutChangeListener listener) {
	}

	public void setToScreen(int whichScreen) {
	}

	public void snapToScreenFromClick(int whichScreen, int x) {
	}
}
