/*
 * Builds and manages a breadcrumb row of offices, kept in order from first to last in a list. add,
 * remove, removeToLast and clear change that list and reset level to its size. createView then
 * redraws the row into a given container. Tapping any crumb but the last sends that crumb's Office
 * to the Handler, so the list must be filled before createView is called.
 */
package com.mibetro.entities;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.util.Consts;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: OfficeNavigation 
 * @Description: 创建导航项
 */
public class OfficeNavigation implements View.OnClickListener {
	/**
	 * 1、OfficeNavigation 实现OnClickListener接口<br/> 
	 * 成员变量：
	 * @param lists 动态数组
	 * @param inflater 加载布局
	 * @param handler 消息处理
	 * @param level 层级
	 */
	private List<Office> lists = null;
	private LayoutInflater inflater = null;
	private Handler handler = null;
	private int level = 0;

	public OfficeNavigation(Handler pHandler, LayoutInflater pInflater, List<Office> pLists) {
		handler = pHandler;
		inflater = pInflater;
		lists = pLists;
		// level always starts equal to the number of offices passed in, and every list-changing
		// method below resets it the same way.
		level = lists.size();
	}

	public OfficeNavigation(Handler pHandler, LayoutInflater pInflater) {
		this(pHandler, pInflater, new ArrayList<Office>());
	}

	/**
	 * Clears the container and inflates one item per office, in list order. Each button carries
	 * its Office as a tag. Only items before the last get this class as click listener. The last
	 * item instead hides its tip button, so with three offices, items one and two are tappable and
	 * item three is not. An empty list leaves the container empty.
	 */
	public View createView(ViewGroup root) {
		root.removeAllViews();
		int size = lists.size();
		int i = 0;
		for (Office office : lists) {
			i++;
			LinearLayout office_navigation_item = (LinearLayout) inflater
					.inflate(R.layout.office_navigation_item, null);
			Button tv = (Button) office_navigation_item
					.findViewById(R.id.office_navigation_item_title);
			tv.setText(office.getName());
			tv.setTag(office);
			root.addView(office_navigation_item);
			if (i < size) {
				tv.setOnClickListener(this);

			} else {
				((Button) office_navigation_item
						.findViewById(R.id.office_navigation_item_tip))
						.setVisibility(View.GONE);

			}
		}
		return root;
	}

	/**
	 * @Title: invalidateNavigationListener
	 * @Description: 取消该导航的监听
	 * @param root
	 */
	private void invalidateNavigationListener(ViewGroup root) {
		// Acts on the direct children of root, which are the inflated item layouts, not the title
		// buttons inside them that createView wires.
		int subCount = root.getChildCount();
		for (int i = 0; i < subCount; i++) {
			root.getChildAt(i).setOnClickListener(null);
		}
	}

	/**
	 * @Title: validateNavigationListener
	 * @Description: 重建监听
	 * @param root
	 */
	private void validateNavigationListener(ViewGroup root) {
		int subCount = root.getChildCount();
		for (int i = 0; i < subCount; i++) {
			View view = root.getChildAt(i);
			view.setOnClickListener(this);
		}
	}

	/**
	 * @Title: add
	 * @Description: 添加界面
	 * @param office
	 */
	public void add(Office office) {
		lists.add(office);
		level = lists.size();
	}

	/**
	 * @Title: remove
	 * @Description: 删除界面
	 * @param location
	 */
	public void remove(int location) {
		// Calls List.remove(int), so location is an index, and an index outside the list throws.
		lists.remove(location);
		level = lists.size();
	}

	/**
	 * @Title: removeToLast
	 * @Description: 移除从fromLevel起到最后的界面
	 * @param fromLevel
	 */
	public void removeToLast(int fromLevel) {
		int size = lists.size();
		// fromLevel must be an index into the current list. An empty list therefore always throws
		// here.
		if (fromLevel < 0 || fromLevel >= size) {
			throw new IndexOutOfBoundsException(
					"fromLevel must between 0 and " + (size - 1));
		}
		// The loop removes at the same index each time, because the list shifts left after every
		// removal. With size 5 and fromLevel 2, it makes three removals and leaves two offices.
		for (int i = fromLevel; i < size; i++) {
			lists.remove(fromLevel);
		}
		level = lists.size();
	}

	public void clear() {
		lists.clear();
		level = lists.size();
	}

	@Override
	public void onClick(View v) {
		// Button extends TextView, so clicks on the crumb title buttons pass this check. The tag
		// is the Office that createView stored.
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			Object office = tv.getTag(); 
			// 1552: 导航层级切换消息
			sendMessage(Consts.OFFICE_NAVIGATION_CLICK, office);
		}
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Changes level without touching the list, so level can differ from lists.size() until the
	 * next add, remove or clear.
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	/**
	 * @Title: sendMessage
	 * @Description: 发送消息
	 * @param what 
	 * @param obj
	 */
	private void sendMessage(int what, Object obj) {
		// Builds the message from the Handler's pool and queues it. The Handler given to the
		// constructor must not be null, or every crumb click fails.
		handler.sendMessage(handler.obtainMessage(what, obj));
	}
}
