// Stand-in for the routing SDK's RegionDatabaseHelper: keeps the last regions answer of each server
// on the device, so the regions are known when the server cannot be reached.
package com.elrilin.android.tripkit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RegionDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "regions.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_REGIONS = "regions";
    private static final String COLUMN_SERVER = "server";
    private static final String COLUMN_JSON = "json";

    public RegionDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_REGIONS + " (" + COLUMN_SERVER + " TEXT PRIMARY KEY, "
                + COLUMN_JSON + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REGIONS);
        onCreate(db);
    }

    public void saveRegionsJson(String server, String json) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SERVER, server);
        values.put(COLUMN_JSON, json);
        getWritableDatabase().insertWithOnConflict(TABLE_REGIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The regions answer last kept for the server, or null.
     */
    public String loadRegionsJson(String server) {
        Cursor cursor = getReadableDatabase().query(TABLE_REGIONS, new String[]{COLUMN_JSON},
                COLUMN_SERVER + " = ?", new String[]{server}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
