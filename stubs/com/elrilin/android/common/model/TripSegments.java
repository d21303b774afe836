// Stand-in for the routing SDK's TripSegments: helpers over trip segments.
package com.elrilin.android.common.model;

public final class TripSegments {

    private TripSegments() {
    }

    /**
     * The service's own colour, else the colour of the segment's mode, else null.
     */
    public static ServiceColor getTransportColor(TripSegment segment) {
        if (segment.getServiceColor() != null) {
            return segment.getServiceColor();
        }
        return segment.getModeInfo() != null ? segment.getModeInfo().getColor() : null;
    }
}
