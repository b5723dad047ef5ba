/*
 * Keeps the app's SQLite database of location rows. It creates the table from DBUtils and offers a
 * read of all rows plus single-row insert, update and delete, all mapped to LocationModel.
 * getInstance hands out one shared helper. The insert and update methods close the database after
 * writing, and the next get*Database call opens it again. Upload state is written as 1 or 0 and
 * reads back as true only for 1.
 */
package com.pelbera.aidashboard.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Model.LocationModel;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
    private static DbHelper sInstance;
    private static SessionManager sessionManager;

    /**
     * Synchronized so that concurrent first calls create a single instance; the public constructor
     * can still make others.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DbHelper(context);
        }
        if (sessionManager == null) {
            sessionManager = SessionManager.getInstance(context);
        }
        return sInstance;
    }

    public DbHelper(Context context) {
        super(context, DBUtils.DB_NAME, null, DBUtils.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBUtils.CREATE_LOCATION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 drops and recreates the table, which loses every stored
        // location row.
        if (oldVersion == 1) {
            db.execSQL("DROP TABLE IF EXISTS '" + DBUtils.LOCATION_TABLE + "'");
            onCreate(db);
        }
    }

    /*
     * location data operations
     * */
    public List<LocationModel> getAllLocations() {
        List<LocationModel> locationModelList = new ArrayList<>();

        SQLiteDatabase db = null;
        // If the database can't be opened, the method returns an empty list.
        try {
            db = this.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            try {
                // No order is given, so rows come back in whatever order SQLite returns them.
                Cursor cursor = db.query(DBUtils.LOCATION_TABLE, new String[]{DBUtils.ID, DBUtils.LATITUDE, DBUtils.LONGITUDE, DBUtils.IS_UPLOAD},
                        null, null, null, null, null, null);

                while (cursor.moveToNext()) {
                    LocationModel locationModel = new LocationModel();
                    locationModel.setId(cursor.getInt(cursor.getColumnIndex(DBUtils.ID)));
                    locationModel.setLatitude(cursor.getString(cursor.getColumnIndex(DBUtils.LATITUDE)));
                    locationModel.setLongitude(cursor.getString(cursor.getColumnIndex(DBUtils.LONGITUDE)));
                    // Any stored value other than 1 reads as not uploaded.
                    if (cursor.getInt(cursor.getColumnIndex(DBUtils.IS_UPLOAD)) == 1) {
                        locationModel.setUpload(true);
                    } else {
                        locationModel.setUpload(false);
                    }

                    locationModelList.add(locationModel);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return locationModelList;
    }

    public boolean insertLocationDetails(LocationModel locationModel) {
        // This is outside the try, so a failure to open the database propagates to the caller.
        SQLiteDatabase db = this.getWritableDatabase();
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(DBUtils.LATITUDE, locationModel.getLatitude());
            values.put(DBUtils.LONGITUDE, locationModel.getLongitude());
            if (locationModel.isUpload()) {
                values.put(DBUtils.IS_UPLOAD, 1);
            } else {
                values.put(DBUtils.IS_UPLOAD, 0);
            }

            id = db.insert(
                    DBUtils.LOCATION_TABLE,
                    null,
                    values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close(); // Closing database connection
        // insert returns -1 on failure, so true means a row id was produced.
        return id != -1;
    }

    /**
     * update returns the number of rows changed, so an id with no matching row gives 0 and still
     * returns true. Only an exception keeps updatedRows at -1.
     */
    public boolean updateLocationData(LocationModel locationModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        long updatedRows = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(DBUtils.LATITUDE, locationModel.getLatitude());
            values.put(DBUtils.LONGITUDE, locationModel.getLongitude());
            if (locationModel.isUpload()) {
                values.put(DBUtils.IS_UPLOAD, 1);
            } else {
                values.put(DBUtils.IS_UPLOAD, 0);
            }

            // The where clause is built from the numeric id, so only the row with that id changes.
            updatedRows = db.update(DBUtils.LOCATION_TABLE,
                    values,
                    DBUtils.ID + "=" + locationModel.getId(), null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return updatedRows != -1;
    }

    public int deleteLocationData(int id) {
        // Returns the number of rows removed, which is 0 when no row has that id.
        return this.getWritableDatabase().delete(
                DBUtils.LOCATION_TABLE,
                DBUtils.ID + "=" + id, null);
    }
    /**
     * A null where clause removes every row in the table.
     */
    public int deleteAllLocationData() {
        return this.getWritableDatabase().delete(
                DBUtils.LOCATION_TABLE,null,null);
    }



}
