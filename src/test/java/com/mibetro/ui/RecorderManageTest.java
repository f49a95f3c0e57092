/*
 * Robolectric tests for the RecorderManage screen. Before each test, an ffmpeg process writes two
 * one-second 176x144 MPEG-4 clips into a cam/rec folder under the directory
 * MediaStoreStandIn.install returns. That folder is saved as the "record store address"
 * preference, each file is announced with a media-scanner broadcast, and then the screen is
 * opened. Each test acts on list rows and checks the result in three places: the files on disk,
 * the MediaStore video rows counted by rows(), and the names the list shows.
 */
package com.mibetro.ui;

import static com.mibetro.ui.ManagerScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mibetro.R;

import mediastorestub.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Recording manager: the recording folder of the settings, video thumbnails, player, rename, delete, properties. */
@RunWith(RobolectricTestRunner.class)
public class RecorderManageTest {
	/**
	 * Folder holding the test recordings; its path with a trailing slash is the value saved as the
	 * folder setting.
	 */
	private File records;
	private RecorderManage rm;
	private ListView list;

	/** Two finished 176x144 recordings in the folder MainSetting keeps, announced as the player does. */
	@Before
	public void record() throws Exception {
		File card = MediaStoreStandIn.install(RuntimeEnvironment.getApplication());
		records = new File(card, "cam/rec");
		records.mkdirs();
		// The value ends in a slash, the same form the refresh test uses for its second folder.
		setFolder("record store address", records.getPath() + "/");
		for (String name : new String[] { "a.3gp", "b.3gp" }) {
			File f = new File(records, name);
			// ffmpeg must be on the PATH. The lavfi testsrc source gives a 176x144 picture at 10
			// frames a second for 1 s, the size the thumbnail check measures later. inheritIO
			// sends ffmpeg's errors to the test output, and the exit-code check stops set-up if
			// encoding fails.
			Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
					"testsrc=size=176x144:rate=10", "-t", "1", "-c:v", "mpeg4", f.getPath()).inheritIO().start();
			assertEquals(0, p.waitFor());
			// The scan broadcast puts each file into the MediaStore, which both the screen and
			// rows() read.
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
		}
		idle();
		rm = open(RecorderManage.class, "com.mibetro.ui.RecorderManage");
		list = (ListView) rm.findViewById(R.id.recordermanagelist);
	}

	/**
	 * Counts the MediaStore video rows whose _data equals the file's path: 1 while the file is
	 * indexed, 0 once its row is gone. The cursor is closed before the count is returned.
	 */
	private int rows(File f) {
		Cursor c = rm.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data = ?",
				new String[] { f.getPath() }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void listsTheSettingsFolderWithVideoThumbnailsAndTapStartsPlayer() throws Exception {
		assertEquals(Arrays.asList("a.3gp", "b.3gp"), column(list, R.id.recorder_manage_item_Name));
		// Row 1 is b.3gp, and its thumbnail must keep the clip's full 176x144 size.
		Bitmap thumb = thumbnails(list, R.id.recorder_manage_item_thumbnail).get(1).getBitmap();
		assertEquals(176, thumb.getWidth());
		assertEquals(144, thumb.getHeight());

		tap(list, 1);
		Intent player = shadowOf(rm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals(Uri.fromFile(new File(records, "b.3gp")), player.getData());
		assertEquals("video/*", player.getType());
	}

	@Test
	public void renameRefusesATakenNameThenRenamesFileRowAndList() {
		// "B.3GP" differs from b.3gp only in case and must still be refused with the duplicate
		// toast, leaving a.3gp untouched.
		Dialog d = choose(list, 0, R.id.recorder_rename);
		((EditText) d.findViewById(R.id.dialog_recorder_rename_name)).setText("B.3GP");
		click(d, R.id.recorder_rename_positiveButton);
		assertEquals(rm.getString(R.string.RENAME_FILE_DUPLICATE), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(records, "a.3gp").exists());

		d = choose(list, 0, R.id.recorder_rename);
		// The dialog shows the full path of the file chosen in row 0.
		assertEquals(new File(records, "a.3gp").getPath(), text(d, R.id.dialog_recorder_rename_path));
		((EditText) d.findViewById(R.id.dialog_recorder_rename_name)).setText("door.3gp");
		click(d, R.id.recorder_rename_positiveButton);
		assertFalse(d.isShowing());
		// The renamed entry keeps its place in row 0, and the MediaStore row follows the new path.
		assertEquals(Arrays.asList("door.3gp", "b.3gp"), column(list, R.id.recorder_manage_item_Name));
		assertFalse(new File(records, "a.3gp").exists());
		assertEquals(1, rows(new File(records, "door.3gp")));
	}

	@Test
	public void propertiesThenDeleteRemovesFileRowAndListEntry() {
		File a = new File(records, "a.3gp");
		Dialog d = choose(list, 0, R.id.recorder_property);
		assertEquals("a.3gp", text(d, R.id.dialog_recorder_name));
		// The create time must have the form yyyy-MM-dd HH:mm:ss.
		assertTrue(text(d, R.id.dialog_recorder_create_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(a.getPath(), text(d, R.id.dialog_recorder_path));
		click(d, R.id.recorder_property_positiveButton);

		d = choose(list, 0, R.id.recorder_delete);
		assertEquals(a.getPath(), text(d, R.id.dialog_recorder_del_path));
		click(d, R.id.recorder_del_positiveButton);
		assertFalse(a.exists());
		assertEquals(0, rows(a));
		assertEquals(Arrays.asList("b.3gp"), column(list, R.id.recorder_manage_item_Name));
	}

	@Test
	public void deleteDialogLeftWithBackOpensForTheNextRecording() {
		// A delete dialog left with Back must not stick to row 0: the next dialog, opened for row
		// 1, must point at b.3gp, and confirming it deletes only b.3gp.
		choose(list, 0, R.id.recorder_delete).onBackPressed();
		idle();
		Dialog d = choose(list, 1, R.id.recorder_delete);
		assertEquals(new File(records, "b.3gp").getPath(), text(d, R.id.dialog_recorder_del_path));
		click(d, R.id.recorder_del_positiveButton);
		assertTrue(new File(records, "a.3gp").exists());
		assertFalse(new File(records, "b.3gp").exists());
	}

	@Test
	public void refreshAfterAnEmptyStartShowsTheList() throws Exception {
		// A sibling folder "later" starts empty, so the new screen hides its list. A file copied
		// in afterwards must show only after the refresh control is clicked, which also hides
		// recordTip.
		File later = new File(records.getParentFile(), "later");
		later.mkdirs();
		setFolder("record store address", later.getPath() + "/");
		RecorderManage empty = open(RecorderManage.class, "com.mibetro.ui.RecorderManage");
		ListView emptyList = (ListView) empty.findViewById(R.id.recordermanagelist);
		assertEquals(View.GONE, emptyList.getVisibility());
		Files.copy(new File(records, "a.3gp").toPath(), new File(later, "a.3gp").toPath());

		view(empty, R.id.recorder_manage_list_refresh).performClick();
		idle();
		assertEquals(View.VISIBLE, emptyList.getVisibility());
		assertEquals(View.GONE, view(empty, R.id.recordTip).getVisibility());
		assertEquals(Arrays.asList("a.3gp"), column(emptyList, R.id.recorder_manage_item_Name));
	}
}
