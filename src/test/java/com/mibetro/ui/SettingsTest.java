/*
 * Robolectric tests for MainSetting and the folder chooser it starts. start() resolves an intent
 * through the package manager to an activity class, builds it with setup and drains the main
 * looper, so screens are reached by action as on a device. choose() drives one chooser round trip:
 * a settings button starts the chooser for a result, rows are tapped by their visible title, the
 * chooser is left by Sure, Cancel or Back, and its result is handed back to the settings screen.
 * The first test checks the keys saved in the "uiState" preferences and that a new MainSetting
 * shows them again. The second checks the extra the chooser returns on each way out.
 */
package com.mibetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibetro.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The settings screen with its folder chooser. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * External storage root: test folders are made under it, and chosen paths are compared against
	 * it.
	 */
	private final File sd = Environment.getExternalStorageDirectory();

	private Activity start(Intent intent) throws Exception {
		// resolveActivity returns null when no activity matches, so an unknown action fails here
		// with a NullPointerException.
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Depth-first search that returns the first ListView in the view tree, or null.
	 */
	private static ListView list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** Taps the row showing name (folder name or ".."). */
	private static void open(Activity explorer, String name) {
		// Each row is built fresh through getView with no recycled view, and its R.id.title text
		// is compared. The click passes the position as the id too. If no row matches, an
		// AssertionError names the missing row.
		ListView l = list(explorer.getWindow().getDecorView());
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			if (name.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
				l.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static Button button(Activity a, int text) {
		return (Button) findText(a.getWindow().getDecorView(), a.getString(text));
	}

	/**
	 * Depth-first search for the first TextView whose text matches exactly; Buttons qualify
	 * because they extend TextView. button() casts the match, so a plain TextView carrying the
	 * same text would fail that cast.
	 */
	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Clicks a chooser button of the settings, picks sub (or leaves by the given way) and hands the result back. */
	private Intent choose(Activity settings, int button, int request, String way, String... path) throws Exception {
		settings.findViewById(button).performClick();
		IntentForResult sent = shadowOf(settings).getNextStartedActivityForResult();
		// Folder button fileExplorer must use request code 9, and fileExplorer2 must use 11.
		assertEquals(request, sent.requestCode);
		// The sent intent is copied, and the original is later passed to receiveResult to match
		// the request.
		Activity explorer = start(new Intent(sent.intent));
		for (String p : path) {
			open(explorer, p);
		}
		// "back" sends only a key-down event. Any value other than "back" or "sure" presses
		// Cancel.
		if (way.equals("back")) {
			explorer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else {
			button(explorer, way.equals("sure") ? R.string.Sure : R.string.Cancel).performClick();
		}
		// Every way out must finish the chooser before its result is read.
		assertTrue(explorer.isFinishing());
		Intent data = shadowOf(explorer).getResultIntent();
		// The settings screen receives the chooser's own result code and data, as it would on a
		// device.
		shadowOf(settings).receiveResult(sent.intent, shadowOf(explorer).getResultCode(), data);
		return data;
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsAreSavedUnderTheKeysOthersReadAndShownAgain() throws Exception {
		assertTrue(new File(sd, "snaps").mkdirs() && new File(sd, "videos/new").mkdirs());
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("uiState", 0);
		// Set to false before Login starts; the test then expects Login's net-setting button to
		// lead to MainSetting.
		sp.edit().putBoolean("GUIDEACTIVITYSHOW", false).commit();
		Activity login = start(new Intent("com.mibetro.ui.Login"));
		login.findViewById(R.id.loginNetSetting).performClick();
		Activity settings = start(shadowOf(login).getNextStartedActivity());
		assertTrue(settings instanceof MainSetting);

		((EditText) settings.findViewById(R.id.networkSettingWPUIP)).setText("127.0.0.1:8080");
		((EditText) settings.findViewById(R.id.loginPlatoform)).setText("city");
		((SeekBar) settings.findViewById(R.id.seekBar)).setProgress(6);
		((RadioButton) settings.findViewById(R.id.tcpConnect)).setChecked(true);
		((CheckBox) settings.findViewById(R.id.soundSwitching)).setChecked(false);
		// Only the snaps row is tapped, so the chosen folder is snaps itself.
		choose(settings, R.id.fileExplorer, 9, "sure", "snaps");
		// The path goes into videos, then new, then ".." back up, so the chosen folder is videos.
		// The record field shows it with a trailing slash, unlike the picture path.
		choose(settings, R.id.fileExplorer2, 11, "sure", "videos", "new", "..");
		shadowOf(Looper.getMainLooper()).idle();
		// The tip and the saved position are the progress plus one: progress 6 shows "7" and saves
		// 7.
		assertEquals("7", text(settings, R.id.seekbarTip));
		assertEquals(new File(sd, "snaps").getAbsolutePath(), text(settings, R.id.filePath));
		assertEquals(new File(sd, "videos").getAbsolutePath() + "/", text(settings, R.id.recordStoreAddressEditID));

		settings.findViewById(R.id.networkSettingSave).performClick();
		assertTrue(settings.isFinishing());
		assertEquals("com.mibetro.ui.Login", shadowOf(settings).getNextStartedActivity().getAction());
		assertEquals("127.0.0.1:8080", sp.getString("WPUIP", null));
		assertEquals("http://127.0.0.1:8080/setup/", sp.getString("webSvrPath", null));
		assertEquals("city", sp.getString("platformName", null));
		assertEquals(7, sp.getInt("CLOUNDSTEPCONTROLPOSITION", 0));
		assertFalse(sp.getBoolean("Network Con Type", true));
		assertFalse(sp.getBoolean("Sound Switching", true));
		assertEquals(new File(sd, "snaps").getAbsolutePath(), sp.getString("File Explorer", null));
		assertEquals(new File(sd, "videos").getAbsolutePath() + "/", sp.getString("record store address", null));

		// A fresh MainSetting must load every saved value back into its views.
		Activity again = start(new Intent("com.mibetro.ui.MainSetting"));
		assertEquals("127.0.0.1:8080", text(again, R.id.networkSettingWPUIP));
		assertEquals("city", text(again, R.id.loginPlatoform));
		assertEquals("7", text(again, R.id.seekbarTip));
		assertTrue(((RadioButton) again.findViewById(R.id.tcpConnect)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.soundSwitching)).isChecked());
		assertEquals(new File(sd, "snaps").getAbsolutePath(), text(again, R.id.filePath));
		// Back also finishes the settings screen and returns to Login.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		assertEquals("com.mibetro.ui.Login", shadowOf(again).getNextStartedActivity().getAction());
	}

	@Test
	public void folderChooserReturnsItsExtraOnEveryWayOut() throws Exception {
		assertTrue(new File(sd, "pics").mkdirs());
		Activity settings = start(new Intent("com.mibetro.ui.MainSetting"));
		String before = text(settings, R.id.filePath);
		assertEquals(new File(sd, "pics").getAbsolutePath(), choose(settings, R.id.fileExplorer, 9, "sure", "pics").getStringExtra("File Explorer"));
		// Sure with no row tapped returns the root folder itself.
		assertEquals(sd.getAbsolutePath(), choose(settings, R.id.fileExplorer, 9, "sure").getStringExtra("File Explorer"));
		((EditText) settings.findViewById(R.id.filePath)).setText(before);
		// Cancel and Back must both return an intent whose extra is the empty string, and the
		// shown path must stay as it was.
		for (String way : new String[] { "cancel", "back" }) {
			Intent data = choose(settings, R.id.fileExplorer, 9, way, "pics");
			assertEquals("", data.getStringExtra("File Explorer"));
			assertEquals(before, text(settings, R.id.filePath));
			data = choose(settings, R.id.fileExplorer2, 11, way);
			assertEquals("", data.getStringExtra("File Explorer"));
		}
	}
}
