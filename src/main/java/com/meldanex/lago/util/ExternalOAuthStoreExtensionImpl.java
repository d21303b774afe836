/*
 * Extends the library's SQLite-backed external OAuth store with two operations keyed on the
 * auth_service_id column. Deletion runs inside a transaction on an IO scheduler and reports
 * whether any row was removed, while the existence check runs synchronously on the calling thread.
 * Both open the database through the same helper that is also handed to the superclass.
 */
package com.meldanex.lago.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.elrilin.android.tripkit.booking.ExternalOAuth;
import com.elrilin.android.tripkit.booking.ExternalOAuthStoreImpl;
import com.elrilin.android.tripkit.booking.ExternalOAuthTable;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

import elrilin.sqlite.SQLiteEntityAdapter;

/**
 * Implementation of the ExternalOAuthStoreExtension interface.
 */
public class ExternalOAuthStoreExtensionImpl extends ExternalOAuthStoreImpl implements ExternalOAuthStoreExtension{
    /**
     * Held here because both added methods open their own database handles from it.
     */
    private SQLiteOpenHelper databaseHelper;

    public ExternalOAuthStoreExtensionImpl(@NonNull SQLiteOpenHelper databaseHelper,
                                           @NonNull SQLiteEntityAdapter<ExternalOAuth> entityAdapter) {
        super(databaseHelper, entityAdapter);
        this.databaseHelper = databaseHelper;
    }

    @Override
    public Observable<Boolean> deleteExternalOauth(final String authServiceId) {
        // Nothing runs until subscription; subscribeOn moves the delete onto an IO-scheduler
        // thread.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                try {
                    database.beginTransaction();
                    String where = "auth_service_id = ?";
                    String[] whereArgs = {authServiceId};

                    int count = database.delete(ExternalOAuthTable.EXTERNAL_AUTHS.getName(), where, whereArgs);
                    // Reached only if delete did not throw; otherwise endTransaction in the
                    // finally rolls the deletion back.
                    database.setTransactionSuccessful();

                    // An id with no stored row deletes 0 rows and yields false; one matching row
                    // yields true.
                    return count > 0;
                } finally {
                    database.endTransaction();
                    // The database is closed after every delete, whatever the outcome.
                    database.close();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Boolean existsProvider(String authServiceId) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        String query = "SELECT * FROM " + ExternalOAuthTable.EXTERNAL_AUTHS
                + " WHERE auth_service_id = ?";

        Cursor cursor = database.rawQuery(query, new String[] { authServiceId });
        try {
            // The cursor is closed even if counting fails; the database handle itself is left
            // open.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
