/*
 * Static-only factory that, like DAOFactory, returns the one shared RecorderInfoImpl; database
 * arguments on later calls are ignored.
 */
package com.mibetro.sqlite;

import android.content.Context;

/**
 * Picture sqlite access to the factory
 *
 */
public class DAOMediaFactory {

    private DAOMediaFactory() {}
    
    public static MediaInfoDAO getImageInfoDAO(Context context, String db_name, String create_table, String drop_tableString, int version) {
		return RecorderInfoImpl.getInstance(context, db_name,create_table,drop_tableString, version);
    }
}
