// Stand-in for Google Play services' base: Status, the outcome of a call (a status code, 0 is
// success, and an optional message).
package com.google.android.gms.common.api;

public final class Status implements Result {

    public static final int SUCCESS = 0;
    public static final int ERROR = 13;

    public static final Status RESULT_SUCCESS = new Status(SUCCESS);

    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public boolean isSuccess() {
        return mStatusCode <= SUCCESS;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + ", resolution=null"
                + (mStatusMessage == null ? "" : ", message=" + mStatusMessage) + "}";
    }
}
