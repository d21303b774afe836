// Stand-in for the routing SDK's RealTimeVehicle: a live vehicle of a segment and where it is.
package com.elrilin.android.common.model;

public class RealTimeVehicle {

    private String id;
    private Location location;
    private long lastUpdate;

    public String getId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * When the position was taken, in seconds.
     */
    public long getLastUpdate() {
        return lastUpdate;
    }
}
