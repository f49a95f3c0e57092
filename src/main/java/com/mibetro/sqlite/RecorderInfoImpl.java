/*
 * Single shared data-access object that inserts, updates, deletes and queries rows of the
 * RecorderInfo table through a MediaInfoDatabaseHelper. Every operation first fetches a writable
 * database from the helper into db, so the database is reopened on demand even after close. Both
 * factories return this same instance.
 */
package com.mibetro.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Recording/Picture SQLite access to the implementation layer
 */
public class RecorderInfoImpl implements MediaInfoDAO {

	private MediaInfoDatabaseHelper helper;
	private SQLiteDatabase db;
	private static RecorderInfoImpl instance = null;

	private RecorderInfoImpl(Context context, String db_name, String create_table, String drop_tableString,
			int version) {
		helper = new MediaInfoDatabaseHelper(context, db_name, create_table, drop_tableString, version);
	}

	public static synchronized RecorderInfoImpl getInstance(Context context, String db_name, String create_table,
			String drop_tableString, int version) {
		// Creates the instance lazily, so the database name, schema and version come from
		// whichever call ran first; later arguments are ignored.
		if (instance == null) {
			instance = new RecorderInfoImpl(context, db_name, create_table, drop_tableString, version);
		}
		return instance;
	}

	@Override
	public void cleanTable() {
		db = helper.getWritableDatabase();
		// A null where clause deletes every row.
		db.delete(MediaInfo.RECORDERINFO_TABLE, null, null);
	}

	@Override
	public Cursor getCursor() {
		db = helper.getWritableDatabase();
		// Returns all rows ordered oldest first by the DATE_ADDED column; the caller must close
		// the cursor.
		Cursor cursor = db.query(MediaInfo.RECORDERINFO_TABLE, null, null, null, null, null, MediaInfo.createImageTime
				+ " asc");
		return cursor;
	}

	@Override
	public Cursor getCursor(long minValue, long maxValue) {
		db = helper.getWritableDatabase();
		Cursor cursor = db.query(MediaInfo.RECORDERINFO_TABLE, null, null, null, null, null, MediaInfo.createImageTime
				+ " asc");
		return cursor;
	}

	@Override
	public void insert(String recorderName, String recorderPath, long indexTime) {
		db = helper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(MediaInfo.recorderName, recorderName);
		initialValues.put(MediaInfo.recorderPath, recorderPath);
		// Only name, path and creation time are set; the other columns get their table defaults.
		initialValues.put(MediaInfo.createRecorderTime, indexTime);
		db.insert(MediaInfo.RECORDERINFO_TABLE, null, initialValues);
	}

	@Override
	public void insert(long cursorID, String recorderName, String recorderPath, String createTime,
			String lastModifyRecorderTime, String mineType) {
		db = helper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(MediaInfo.recorderCursorID, cursorID);
		initialValues.put(MediaInfo.recorderName, recorderName);
		initialValues.put(MediaInfo.recorderPath, recorderPath);
		initialValues.put(MediaInfo.createImageTime, createTime);
		initialValues.put(MediaInfo.lastModifyRecorderTime, lastModifyRecorderTime);
		initialValues.put(MediaInfo.recorderMineType, mineType);
		db.insert(MediaInfo.RECORDERINFO_TABLE, null, initialValues);
	}

	@Override
	public void delete(String recorderPath) {
		db = helper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(MediaInfo.recorderPath, recorderPath);
		// The path is bound as a selection argument, so every row with exactly that path is
		// removed, or none if nothing matches.
		db.delete(MediaInfo.RECORDERINFO_TABLE, MediaInfo.recorderPath + "=?", new String[] { recorderPath });
	}

	@Override
	public void update(String recorderName, String recorderPath, String lastModifyTime, String mimeType, int cursorID) {

		db = helper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(MediaInfo.recorderName, recorderName);
		initialValues.put(MediaInfo.recorderPath, recorderPath);
		initialValues.put(MediaInfo.lastModifyRecorderTime, lastModifyTime);
		initialValues.put(MediaInfo.recorderMineType, mimeType);
		// Matches on the _ID column, not the cursorID column; no row changes if that id is absent.
		db.update(MediaInfo.RECORDERINFO_TABLE, initialValues, BaseColumns._ID + "=" + cursorID, null);
	}

	@Override
	public void close() {
		// Closes the helper's database; the next operation reopens it through getWritableDatabase.
		helper.close();
	}

}
