/*
 * Opens a SQLite database whose schema comes from caller-supplied SQL: onCreate runs the create
 * statement, and onUpgrade runs the drop statement and then onCreate, so any version bump discards
 * every existing row.
 */
package com.mibetro.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 媒体信息数据库：以给定的建表语句建表，升级时先以删表语句删表再重建.
 */
public class MediaInfoDatabaseHelper extends SQLiteOpenHelper {
	private String createTableSql;
	private String dropTableSql;

	public MediaInfoDatabaseHelper(Context context, String dbName, String createTableSql, String dropTableSql,
			int version) {
		super(context, dbName, null, version);
		this.createTableSql = createTableSql;
		this.dropTableSql = dropTableSql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(dropTableSql);
		onCreate(db);
	}
}
