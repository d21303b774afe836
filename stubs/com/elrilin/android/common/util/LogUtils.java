// Stand-in for the routing SDK's LogUtils: log tags and error logging through android.util.Log.
package com.elrilin.android.common.util;

import android.util.Log;

public final class LogUtils {

    /**
     * Android log tags are cut to 23 characters on older devices.
     */
    private static final int MAX_TAG_LENGTH = 23;

    private LogUtils() {
    }

    public static String makeTag(Class<?> cls) {
        String tag = cls.getSimpleName();
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
