package com.mibetro.sqlite;

import android.database.Cursor;

/**
 * Recording/Picture SQLite access to the layer
 */
public interface MediaInfoDAO {

	/**
	 * Insert
	 * @param recorderName  Recording name
	 * @param recorderPath
	 * @param indexTime Creation time
	 */
	void insert(String recorderName, String recorderPath, long indexTime);

	/**
	 * Times are passed as strings here but as a long in the other insert.
	 */
	void insert(long cursorID, String recorderName, String recorderPath,String createTime, String lastModifyRecorderTime,String mineType);

	void update(String recorderName, String recorderPath,String lastModifyTime, String mimeType, int cursorID);

	void delete(String recorderPath);

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	Cursor getCursor();

	void close();
	
	Cursor getCursor(long minValue,long maxValue);

	void cleanTable();
}
