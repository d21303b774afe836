// Stand-in for the routing SDK's booking: the SQLite table of provider sign-ins. Its toString()
// is the table name too.
package com.elrilin.android.tripkit.booking;

public final class ExternalOAuthTable {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_AUTH_SERVICE_ID = "auth_service_id";
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_REFRESH_TOKEN = "refresh_token";
    public static final String COLUMN_EXPIRES_IN = "expires_in";

    public static final ExternalOAuthTable EXTERNAL_AUTHS = new ExternalOAuthTable("external_auths");

    private final String name;

    private ExternalOAuthTable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    String createStatement() {
        return "CREATE TABLE " + name + " ("
                + COLUMN_ID + " TEXT PRIMARY KEY, "
                + COLUMN_AUTH_SERVICE_ID + " TEXT NOT NULL, "
                + COLUMN_TOKEN + " TEXT NOT NULL, "
                + COLUMN_REFRESH_TOKEN + " TEXT, "
                + COLUMN_EXPIRES_IN + " INTEGER NOT NULL)";
    }

    @Override
    public String toString() {
        return name;
    }
}
