// Stand-in for the routing SDK's booking: opens the SQLite database of provider sign-ins.
package com.elrilin.android.tripkit.booking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ExternalOAuthDbHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    public ExternalOAuthDbHelper(Context context, String databaseName) {
        super(context, databaseName, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ExternalOAuthTable.EXTERNAL_AUTHS.createStatement());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + ExternalOAuthTable.EXTERNAL_AUTHS.getName());
        onCreate(db);
    }
}
