// Stand-in for the routing SDK's booking: converts a provider sign-in to and from a table row.
package com.elrilin.android.tripkit.booking;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import elrilin.sqlite.SQLiteEntityAdapter;

public class ExternalOAuthEntityAdapter implements SQLiteEntityAdapter<ExternalOAuth> {

    @NonNull
    @Override
    public ContentValues toContentValues(@NonNull ExternalOAuth entity) {
        ContentValues values = new ContentValues();
        values.put(ExternalOAuthTable.COLUMN_ID, entity.id());
        values.put(ExternalOAuthTable.COLUMN_AUTH_SERVICE_ID, entity.authServiceId());
        values.put(ExternalOAuthTable.COLUMN_TOKEN, entity.token());
        values.put(ExternalOAuthTable.COLUMN_REFRESH_TOKEN, entity.refreshToken());
        values.put(ExternalOAuthTable.COLUMN_EXPIRES_IN, entity.expiresIn());
        return values;
    }

    @NonNull
    @Override
    public ExternalOAuth toEntity(@NonNull Cursor cursor) {
        return ImmutableExternalOAuth.builder()
                .id(cursor.getString(cursor.getColumnIndexOrThrow(ExternalOAuthTable.COLUMN_ID)))
                .authServiceId(cursor.getString(cursor.getColumnIndexOrThrow(ExternalOAuthTable.COLUMN_AUTH_SERVICE_ID)))
                .token(cursor.getString(cursor.getColumnIndexOrThrow(ExternalOAuthTable.COLUMN_TOKEN)))
                .refreshToken(cursor.getString(cursor.getColumnIndexOrThrow(ExternalOAuthTable.COLUMN_REFRESH_TOKEN)))
                .expiresIn(cursor.getInt(cursor.getColumnIndexOrThrow(ExternalOAuthTable.COLUMN_EXPIRES_IN)))
                .build();
    }
}
