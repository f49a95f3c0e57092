package com.mibetro.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the two media manager screens, through their real views. */
final class ManagerScreens {
	private ManagerScreens() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void setFolder(String key, String path) {
		RuntimeEnvironment.getApplication().getSharedPreferences("uiState", Activity.MODE_PRIVATE).edit()
				.putString(key, path).commit();
	}

	/** Opens the screen as the main menu does, by its action. */
	static <T extends Activity> T open(Class<T> screen, String action) {
		T a = Robolectric.buildActivity(screen, new Intent(action)).setup().get();
		idle();
		return a;
	}

	/** The text of view id in each list row. */
	static List<String> column(ListView list, int id) {
		idle();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** Waits until every row's thumbnail loader has replaced the layout's placeholder; returns the loaded drawables. */
	static List<BitmapDrawable> thumbnails(ListView list, int id) throws InterruptedException {
		Drawable.ConstantState placeholder = list.getContext().getDrawable(R.drawable.thumbnail).getConstantState();
		List<BitmapDrawable> out = new ArrayList<BitmapDrawable>();
		for (int tries = 0; tries < 400 && (out.isEmpty() || out.size() < list.getChildCount()); tries++) {
			Thread.sleep(25);
			idle();
			out.clear();
			for (int i = 0; i < list.getChildCount(); i++) {
				Drawable d = ((ImageView) list.getChildAt(i).findViewById(id)).getDrawable();
				if (d instanceof BitmapDrawable && d.getConstantState() != placeholder
						&& ((BitmapDrawable) d).getBitmap() != null) {
					out.add((BitmapDrawable) d);
				}
			}
		}
		return out;
	}

	static void tap(ListView list, int row) {
		idle();
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		idle();
	}

	/** Long-presses a row and picks the context menu item with this id; returns the dialog it opens. */
	static Dialog choose(ListView list, int row, int itemId) {
		idle();
		list.getChildAt(row).performLongClick();
		idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return ShadowDialog.getLatestDialog();
			}
		}
		throw new AssertionError("no context menu item " + itemId);
	}

	static void click(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		idle();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static View view(Activity a, int id) {
		return a.findViewById(id);
	}
}
