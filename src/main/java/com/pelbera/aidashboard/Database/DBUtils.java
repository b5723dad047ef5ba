/*
 * Holds the database file name, the schema version, and the location table's name, columns and
 * CREATE statement, which are shared package-privately with DbHelper.
 */
package com.pelbera.aidashboard.Database;

public class DBUtils {

    static final String DB_NAME = "kids_dashboard_db.db";
    /**
     * Raising this makes SQLiteOpenHelper call DbHelper.onUpgrade, which drops the location table
     * when upgrading from version 1.
     */
    static final int DB_VERSION = 1;

    /*
     * Location Table
     * */
    static final String LOCATION_TABLE = "location_tbl";
    static final String ID = "id";
    static final String LATITUDE = "latitude";
    static final String LONGITUDE = "longitude";
    /**
     * Stored as 1 or 0 by DbHelper.
     */
    static final String IS_UPLOAD = "is_upload";

    /* Create Query for Location Table */
    static final String CREATE_LOCATION_TABLE =
            "CREATE TABLE " + LOCATION_TABLE + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + LATITUDE + " TEXT, "
                    + LONGITUDE + " TEXT, "
                    + IS_UPLOAD + " INTEGER ) ";

}
