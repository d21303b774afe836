package com.meldanex.lago.datamodel;

import com.elrilin.android.common.model.Location;

/**
 * A vehicle read from the raw trip update JSON: where it is and its type ("lyft", "lyft_line",
 * "lyft_plus").
 */
public class RealTimeVehicleTemp {

    private Location location;
    private String type;

    public RealTimeVehicleTemp() {
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
