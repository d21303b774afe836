/*
 * Holds shared format strings: a date pattern, a two-line time range, time-span unit labels, and a
 * pair identifier joining two values with '#'.
 */
package com.elrilin.android.common;

public class StyleManager {

    public static final String FORMAT_DATE = "EE, d MMMM";
    public static final String FORMAT_TIME_RANGE = "%s\nto %s";
    public static final String FORMAT_TIME_SPAN_DAY = "day";
    public static final String FORMAT_TIME_SPAN_HOUR = "h";
    public static final String FORMAT_TIME_SPAN_MIN = "min";
    public static final String FORMAT_TIME_SPAN_NOW = "Now";

    public final static String FORMAT_PAIR_IDENTIFIER = "%s#%s";

}
