/*
 * Static-only factory that returns the shared RecorderInfoImpl singleton as a MediaInfoDAO.
 */
package com.mibetro.sqlite;

import android.content.Context;

public class DAOFactory {

    private DAOFactory() {}
    
    public static MediaInfoDAO getImageInfoDAO(Context context, String db_name, String create_table, String drop_tableString, int version) {
		return RecorderInfoImpl.getInstance(context, db_name,create_table,drop_tableString, version);
    }
}
