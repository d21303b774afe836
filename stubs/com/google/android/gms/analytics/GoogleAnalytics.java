// Stand-in for Google Play services' analytics: GoogleAnalytics, the app's analytics instance.
// It makes Trackers and keeps the app opt-out flag; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private volatile boolean mAppOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** While opted out, trackers drop every hit. */
    public void setAppOptOut(boolean optOut) {
        mAppOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return mAppOptOut;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }
}
