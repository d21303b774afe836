// Stand-in for Google Play services' analytics: Tracker. It keeps the hits it is sent in the
// public list hits (each a map of Measurement Protocol parameters, with the tracker's own
// settings added); hits sent while the app is opted out are dropped.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {

    /** The hits sent, oldest first. */
    public final List<Map<String, String>> hits =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mParams = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mParams.put("&tid", trackingId);
    }

    public synchronized void setAnonymizeIp(boolean anonymize) {
        mParams.put("&aip", anonymize ? "1" : "0");
    }

    public synchronized void setScreenName(String screenName) {
        if (screenName == null) {
            mParams.remove("&cd");
        } else {
            mParams.put("&cd", screenName);
        }
    }

    public synchronized void send(Map<String, String> params) {
        if (mAnalytics.getAppOptOut()) {
            return;
        }
        Map<String, String> hit = new HashMap<>(mParams);
        hit.putAll(params);
        hits.add(Collections.unmodifiableMap(hit));
    }
}
