package com.mibetro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.mibetro.R;

/**
 * 带底部提示栏的列表：footer紧跟数据后面，显示加载进度与 "[已加载/总数]" 提示.
 * <p>
 * The footer (layout pull_to_refresh_header) is added as a selectable footer, so it is the list's
 * last row and the screens take a tap on it as "load the next page". Its progress bar
 * (pull_to_refresh_progress) and tip (refresh_updated_tip) are found through the list itself.
 */
public class PullToRefreshListView extends ListView {

	private View footerContent;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View footer = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		footerContent = footer.findViewById(R.id.pull_to_refresh_header);
		addFooterView(footer, null, true);
	}

	/** Shows the footer's progress and tip (after a load). */
	public void setFooterVisible() {
		footerContent.setVisibility(View.VISIBLE);
	}

	/** Hides the footer's content (while a first page loads); the row keeps no height. */
	public void setFooterGone() {
		footerContent.setVisibility(View.GONE);
	}
}
