// Stand-in for the routing SDK's Shape: a piece of a segment's path as an encoded polyline, and
// whether the traveller rides along it.
package com.elrilin.android.common.model;

public class Shape {

    private String encodedWaypoints;
    private boolean travelled;

    public String getEncodedWaypoints() {
        return encodedWaypoints;
    }

    public boolean isTravelled() {
        return travelled;
    }
}
