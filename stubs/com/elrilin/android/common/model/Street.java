// Stand-in for the routing SDK's Street: a named street of a walking or driving segment, with its
// path as an encoded polyline.
package com.elrilin.android.common.model;

import com.google.gson.annotations.SerializedName;

public class Street {

    private String name;
    @SerializedName("encodedWaypoints") private String waypointEncoding;

    public String getName() {
        return name;
    }

    public String getWaypointEncoding() {
        return waypointEncoding;
    }
}
