/*
 * Exercises the recorder-info store that DAOFactory.getImageInfoDAO returns, on a real SQLite
 * table built from CREATE and DROP. freshStore clears the store's static instance before each
 * test, and rows flattens whatever getCursor returns into "id:name:path:lastModify" strings in
 * cursor order. One test walks insert, update, delete by path and cleanTable; the other checks
 * that update writes the MIME type column.
 */
package com.mibetro.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Media-info store: DAOFactory.getImageInfoDAO -> RecorderInfoImpl on a real SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class MediaInfoStoreTest {
	/**
	 * The id column autoincrements, so rows get ids 1, 2, 3 in insertion order whatever the other
	 * insert arguments are.
	 */
	private static final String CREATE = "CREATE TABLE " + MediaInfo.RECORDERINFO_TABLE + " (" + MediaInfo.recorderID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + MediaInfo.recorderCursorID + " INTEGER, "
			+ MediaInfo.recorderName + " TEXT, " + MediaInfo.createRecorderTime + " INTEGER, "
			+ MediaInfo.lastModifyRecorderTime + " INTEGER, " + MediaInfo.recorderPath + " TEXT, "
			+ MediaInfo.recorderMineType + " TEXT)";
	private static final String DROP = "DROP TABLE IF EXISTS " + MediaInfo.RECORDERINFO_TABLE;

	/** The store is one per process; each test opens it on its own application. */
	@Before
	public void freshStore() {
		// Without this reset a later test would reuse the store opened on an earlier test's
		// application.
		ReflectionHelpers.setStaticField(RecorderInfoImpl.class, "instance", null);
	}

	private static List<String> rows(MediaInfoDAO dao) {
		List<String> out = new ArrayList<String>();
		Cursor c = dao.getCursor();
		while (c.moveToNext()) {
			// The last-modify column is read as a string, so a row inserted without one prints
			// "null".
			out.add(c.getLong(c.getColumnIndex(MediaInfo.recorderID)) + ":"
					+ c.getString(c.getColumnIndex(MediaInfo.recorderName)) + ":"
					+ c.getString(c.getColumnIndex(MediaInfo.recorderPath)) + ":"
					+ c.getString(c.getColumnIndex(MediaInfo.lastModifyRecorderTime)));
		}
		c.close();
		return out;
	}

	@Test
	public void insertUpdateDeleteQueryByCreationTimeAndClean() {
		MediaInfoDAO dao = DAOFactory.getImageInfoDAO(RuntimeEnvironment.getApplication(), MediaInfo.image_db_name,
				CREATE, DROP, 1);
		// late.jpg gets id 1, early.jpg id 2 (the leading 7 does not become the row id) and
		// middle.jpg id 3; the expected order 2, 3, 1 follows the creation times 100, 150 and 200.
		dao.insert("late.jpg", "/snap/late.jpg", 200L);
		dao.insert(7L, "early.jpg", "/snap/early.jpg", "100", "150", "image/jpeg");
		dao.insert("middle.jpg", "/snap/middle.jpg", 150L);
		assertEquals(List.of("2:early.jpg:/snap/early.jpg:150", "3:middle.jpg:/snap/middle.jpg:null",
				"1:late.jpg:/snap/late.jpg:null"), rows(dao));

		// Row 2 is updated by id and keeps first place, so its creation time is untouched; delete
		// matches on the path.
		dao.update("gate.jpg", "/snap/gate.jpg", "300", "image/jpeg", 2);
		dao.delete("/snap/middle.jpg");
		assertEquals(List.of("2:gate.jpg:/snap/gate.jpg:300", "1:late.jpg:/snap/late.jpg:null"), rows(dao));

		dao.close();
		dao.cleanTable();
		assertEquals(List.of(), rows(dao));
		dao.close();
	}

	@Test
	public void updateStoresTheNewMimeType() {
		MediaInfoDAO dao = DAOFactory.getImageInfoDAO(RuntimeEnvironment.getApplication(), MediaInfo.image_db_name,
				CREATE, DROP, 1);
		dao.insert(7L, "gate.jpg", "/snap/gate.jpg", "100", "150", "image/jpeg");
		Cursor c = dao.getCursor();
		assertTrue(c.moveToFirst());
		// The id is read back from the cursor because the 7 passed to insert is not the row id.
		int id = c.getInt(c.getColumnIndex(MediaInfo.recorderID));
		c.close();

		dao.update("gate.png", "/snap/gate.png", "300", "image/png", id);
		c = dao.getCursor();
		assertTrue(c.moveToFirst());
		assertEquals("image/png", c.getString(c.getColumnIndex(MediaInfo.recorderMineType)));
		c.close();
		dao.close();
	}
}
