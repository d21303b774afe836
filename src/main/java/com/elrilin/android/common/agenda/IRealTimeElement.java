/*
 * Exposes a trip's service trip id, operator, settable start and end stop codes, and start time in
 * seconds.
 */
package com.elrilin.android.common.agenda;

public interface IRealTimeElement {
    String getServiceTripId();
    String getOperator();

    String getStartStopCode();
    String getEndStopCode();

    void setStartStopCode(String code);
    void setEndStopCode(String code);

    long getStartTimeInSecs();
}
