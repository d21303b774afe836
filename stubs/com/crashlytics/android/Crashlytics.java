// Stand-in for Crashlytics (Fabric) crash reporting: it keeps the exceptions the app logs in a
// public static list.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Crashlytics {

    /** Each logged exception, oldest first. */
    public static final List<Throwable> loggedExceptions =
            Collections.synchronizedList(new ArrayList<Throwable>());

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        if (throwable != null) {
            loggedExceptions.add(throwable);
        }
    }
}
