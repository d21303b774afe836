// Stand-in for the routing SDK's booking: keeps provider sign-ins in SQLite, on an io thread.
package com.elrilin.android.tripkit.booking;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

import rx.Single;
import rx.schedulers.Schedulers;

import elrilin.sqlite.SQLiteEntityAdapter;

public class ExternalOAuthStoreImpl implements ExternalOAuthStore {
    private final SQLiteOpenHelper databaseHelper;
    private final SQLiteEntityAdapter<ExternalOAuth> entityAdapter;

    public ExternalOAuthStoreImpl(@NonNull SQLiteOpenHelper databaseHelper,
                                  @NonNull SQLiteEntityAdapter<ExternalOAuth> entityAdapter) {
        this.databaseHelper = databaseHelper;
        this.entityAdapter = entityAdapter;
    }

    @Override
    public Single<ExternalOAuth> getExternalOauth(final String authServiceId) {
        return Single.fromCallable(new Callable<ExternalOAuth>() {
            @Override
            public ExternalOAuth call() throws Exception {
                SQLiteDatabase database = databaseHelper.getReadableDatabase();
                Cursor cursor = database.query(ExternalOAuthTable.EXTERNAL_AUTHS.getName(), null,
                        ExternalOAuthTable.COLUMN_AUTH_SERVICE_ID + " = ?", new String[]{authServiceId},
                        null, null, null);
                try {
                    if (!cursor.moveToFirst()) {
                        throw new NoSuchElementException("No sign-in kept for " + authServiceId);
                    }
                    return entityAdapter.toEntity(cursor);
                } finally {
                    cursor.close();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<ExternalOAuth> updateExternalOauth(final ExternalOAuth externalOAuth) {
        return Single.fromCallable(new Callable<ExternalOAuth>() {
            @Override
            public ExternalOAuth call() throws Exception {
                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                database.insertWithOnConflict(ExternalOAuthTable.EXTERNAL_AUTHS.getName(), null,
                        entityAdapter.toContentValues(externalOAuth), SQLiteDatabase.CONFLICT_REPLACE);
                return externalOAuth;
            }
        }).subscribeOn(Schedulers.io());
    }
}
