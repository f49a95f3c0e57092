/*
 * Drives the ImageManage screen under Robolectric, with native graphics, against a folder of
 * snapshots that FileManage wrote, and checks its list, thumbnails, viewer intent, rename, delete,
 * properties and refresh. takeSnapshots prepares the media store with MediaStoreStandIn.install
 * and points the "File Explorer" folder setting at the snap directory. It also records the sorted
 * file names in names, which the tests compare the list rows against. Every test reaches the
 * screen through the statically imported ManagerScreens helpers, and rename and delete are checked
 * both on disk and, through rows, in the MediaStore images table.
 */
package com.mibetro.ui;

import static com.mibetro.ui.ManagerScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.mibetro.R;
import com.mibetro.util.FileManage;

import mediastorestub.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Snapshot manager: list, thumbnails, viewer, rename, delete, properties; pictures decoded as the start decodes them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageManageTest {
	/**
	 * Snapshot folder under the root that MediaStoreStandIn.install returns;
	 * refreshAfterAnEmptyStartShowsTheList also creates a sibling "later" folder next to it.
	 */
	private File snap;
	/**
	 * File names in ascending order, filled once per test by takeSnapshots; JUnit makes a new
	 * instance for each test, so the list never carries names from an earlier test.
	 */
	private final List<String> names = new ArrayList<String>();

	/** Mounts the card and takes three snapshots the way the player saves them (FileManage). */
	@Before
	public void takeSnapshots() throws Exception {
		snap = new File(MediaStoreStandIn.install(RuntimeEnvironment.getApplication()), "ZXVNMS/snap");
		// Saves the folder under the "File Explorer" setting, which is where ImageManage looks for
		// the pictures it lists.
		setFolder("File Explorer", snap.getPath());
		// The 200 px width is the number the thumbnail check relies on: decoded at half size it
		// gives the expected width of 100.
		Bitmap frame = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		for (int i = 0; i < 3; i++) {
			// run() is called directly on this thread, so each file is written before the next
			// loop pass; the main-looper Handler only receives what FileManage posts back.
			FileManage fm = new FileManage(snap.getPath(), frame, new Handler(Looper.getMainLooper()));
			fm.setContext(RuntimeEnvironment.getApplication());
			fm.run();
			// Keeps the three saves a few milliseconds apart in time.
			Thread.sleep(3);
		}
		// Runs the work FileManage posted to the main looper before the folder is read.
		idle();
		String[] files = snap.list();
		// File.list gives no order, so the names are sorted here; the tests expect the screen to
		// list the files in this same ascending order.
		Arrays.sort(files);
		names.addAll(Arrays.asList(files));
	}

	private ImageManage open() {
		return ManagerScreens.open(ImageManage.class, "com.mibetro.ui.ImageManage");
	}

	private ListView list(ImageManage im) {
		return (ListView) im.findViewById(R.id.imagemanagelist);
	}

	/**
	 * Counts MediaStore rows whose _data column equals path: 1 means the file is indexed, 0 means
	 * its row is gone.
	 */
	private int rows(Uri where, String path) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(where, null, "_data = ?",
				new String[] { path }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void listsSnapshotsWithTimeAndThumbnailAndTapOpensViewer() throws Exception {
		ImageManage im = open();
		ListView list = list(im);
		assertEquals(names, column(list, R.id.image_manage_item_Name));
		for (String time : column(list, R.id.image_manage_item_time)) {
			// Each row's time must have the form yyyy-MM-dd HH:mm:ss.
			assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		}
		List<BitmapDrawable> thumbs = thumbnails(list, R.id.image_manage_item_thumbnail);
		assertEquals(3, thumbs.size());
		assertEquals(100, thumbs.get(0).getBitmap().getWidth()); // 200 px decoded at 1/2

		tap(list, 1);
		Intent viewer = shadowOf(im).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(Uri.fromFile(new File(snap, names.get(1))), viewer.getData());
		assertEquals("image/*", viewer.getType());
	}

	@Test
	public void refreshListsAPictureCopiedInAfterTheScanner() throws Exception {
		ImageManage im = open();
		// Written straight to disk rather than through FileManage, so it is not listed until a
		// refresh; the "zz-" prefix sorts it after the three snapshots, at index 3.
		File copied = new File(snap, "zz-copied.jpg");
		Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(copied);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		assertEquals(3, list(im).getAdapter().getCount());

		view(im, R.id.image_manage_list_refresh).performClick();
		idle();
		assertEquals("zz-copied.jpg", column(list(im), R.id.image_manage_item_Name).get(3));
		int progress = 0;
		// The HashSet drops dialogs reported more than once; every dialog must be closed, and
		// exactly two of them must be ProgressDialogs.
		for (Dialog d : new java.util.HashSet<Dialog>(ShadowDialog.getShownDialogs())) {
			assertFalse(d.isShowing());
			progress += d instanceof ProgressDialog ? 1 : 0;
		}
		assertEquals(2, progress); // "prepare to scan", then "scanning", both closed once the files are scanned
	}

	@Test
	public void renameChangesFileRowAndList() {
		ImageManage im = open();
		// choose picks the rename entry for row 0 and returns the dialog it opens, which shows the
		// full path of the file.
		Dialog d = choose(list(im), 0, R.id.image_rename);
		assertEquals(new File(snap, names.get(0)).getPath(), text(d, R.id.dialog_image_rename_path));
		((android.widget.EditText) d.findViewById(R.id.dialog_image_rename_name)).setText("gate.jpg");
		click(d, R.id.image_rename_positiveButton);

		assertFalse(d.isShowing());
		assertEquals("gate.jpg", column(list(im), R.id.image_manage_item_Name).get(0));
		assertTrue(new File(snap, "gate.jpg").exists());
		assertFalse(new File(snap, names.get(0)).exists());
		// The renamed file must appear under its new path in exactly one media row.
		assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(snap, "gate.jpg").getPath()));
	}

	@Test
	public void renameToATakenNameIsRefused() {
		ImageManage im = open();
		Dialog d = choose(list(im), 0, R.id.image_rename);
		((android.widget.EditText) d.findViewById(R.id.dialog_image_rename_name)).setText(names.get(2).toUpperCase());
		click(d, R.id.image_rename_positiveButton);

		assertEquals(im.getString(R.string.RENAME_FILE_DUPLICATE), ShadowToast.getTextOfLatestToast());
		assertEquals(names, column(list(im), R.id.image_manage_item_Name));
		assertTrue(new File(snap, names.get(0)).exists());
	}

	@Test
	public void deleteAfterConfirmationRemovesFileAndRow() {
		ImageManage im = open();
		File first = new File(snap, names.get(0));
		// The negative button must leave the file in place; only the second, confirmed dialog
		// deletes it.
		click(choose(list(im), 0, R.id.image_del), R.id.image_del_negativeButton);
		assertTrue(first.exists());

		Dialog d = choose(list(im), 0, R.id.image_del);
		assertEquals(names.get(0), text(d, R.id.dialog_image_del_name));
		click(d, R.id.image_del_positiveButton);

		assertFalse(first.exists());
		assertEquals(0, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, first.getPath()));
		// After deleting row 0 the list holds names 1 and 2, in order.
		assertEquals(names.subList(1, 3), column(list(im), R.id.image_manage_item_Name));
	}

	@Test
	public void propertiesShowNameCreationTimeAndPath() {
		ImageManage im = open();
		Dialog d = choose(list(im), 2, R.id.image_property);
		assertEquals(names.get(2), text(d, R.id.dialog_image_name));
		assertTrue(text(d, R.id.dialog_image_create_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(new File(snap, names.get(2)).getPath(), text(d, R.id.dialog_image_path));
		click(d, R.id.image_property_positiveButton);
		assertFalse(d.isShowing());
	}

	@Test
	public void deleteDialogLeftWithBackOpensForTheNextImage() {
		ImageManage im = open();
		// Leaves row 0's delete dialog with Back; the next delete dialog must name row 1 and
		// delete only that file, with row 0's file still on disk.
		choose(list(im), 0, R.id.image_del).onBackPressed();
		idle();
		Dialog d = choose(list(im), 1, R.id.image_del);
		assertEquals(names.get(1), text(d, R.id.dialog_image_del_name));
		click(d, R.id.image_del_positiveButton);
		assertTrue(new File(snap, names.get(0)).exists());
		assertFalse(new File(snap, names.get(1)).exists());
	}

	@Test
	public void renameOntoAFileThatIsNoImageKeepsThatFile() throws Exception {
		ImageManage im = open();
		File notes = new File(snap, "notes.txt");
		// A text file that the list does not show; renaming onto it must be refused with the
		// duplicate toast and leave its contents unchanged.
		Files.write(notes.toPath(), "gate codes".getBytes());
		Dialog d = choose(list(im), 0, R.id.image_rename);
		((android.widget.EditText) d.findViewById(R.id.dialog_image_rename_name)).setText("notes.txt");
		click(d, R.id.image_rename_positiveButton);

		assertEquals(im.getString(R.string.RENAME_FILE_DUPLICATE), ShadowToast.getTextOfLatestToast());
		assertEquals("gate codes", new String(Files.readAllBytes(notes.toPath())));
		assertTrue(new File(snap, names.get(0)).exists());
	}

	@Test
	public void refreshAfterAnEmptyStartShowsTheList() throws Exception {
		// An empty folder makes the screen start with the list hidden; after a JPEG is copied in,
		// a refresh must show the list, hide the imgTip view and list only that file.
		File later = new File(snap.getParentFile(), "later");
		later.mkdirs();
		setFolder("File Explorer", later.getPath());
		ImageManage im = open();
		assertEquals(View.GONE, list(im).getVisibility());
		Files.copy(new File(snap, names.get(0)).toPath(), new File(later, "gate.jpg").toPath());

		view(im, R.id.image_manage_list_refresh).performClick();
		idle();
		assertEquals(View.VISIBLE, list(im).getVisibility());
		assertEquals(View.GONE, view(im, R.id.imgTip).getVisibility());
		assertEquals(Arrays.asList("gate.jpg"), column(list(im), R.id.image_manage_item_Name));
	}
}
