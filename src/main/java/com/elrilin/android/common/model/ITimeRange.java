/*
 * Readable and writable start and end times, both in seconds.
 */
package com.elrilin.android.common.model;

public interface ITimeRange {
    long getStartTimeInSecs();
    long getEndTimeInSecs();

    void setStartTimeInSecs(long secs);
    void setEndTimeInSecs(long secs);
}
