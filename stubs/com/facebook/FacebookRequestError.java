// Stand-in for the Facebook Android SDK: FacebookRequestError, why a Graph request failed.
package com.facebook;

public final class FacebookRequestError {

    private final int mErrorCode;
    private final String mErrorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: errorCode: " + mErrorCode + ", errorMessage: "
                + mErrorMessage + "}";
    }
}
