package com.meldanex.lago.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used by the app's classes.
 */
public class LogUtils {

    // Log tags longer than this are rejected by Log.isLoggable on older platforms.
    private static final int MAX_LOG_TAG_LENGTH = 23;

    private LogUtils() {
    }

    public static String makeLogTag(Class cls) {
        String tag = cls.getSimpleName();
        if (tag.length() > MAX_LOG_TAG_LENGTH) {
            tag = tag.substring(0, MAX_LOG_TAG_LENGTH);
        }
        return tag;
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, String.valueOf(message), cause);
    }
}
