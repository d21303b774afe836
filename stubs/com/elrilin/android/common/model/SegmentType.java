// Stand-in for the routing SDK's SegmentType: what kind of part of a trip a segment is.
package com.elrilin.android.common.model;

public enum SegmentType {
    DEPARTURE,
    ARRIVAL,
    STATIONARY,
    SCHEDULED,
    UNSCHEDULED
}
