// Stand-in for the routing SDK's VehicleMode: the vehicle kinds the app tells apart, worked out
// from a mode's local icon name.
package com.elrilin.android.common.model;

public enum VehicleMode {
    PARKING("parking"),
    BICYCLE("bicycle"),
    BICYCLE_SHARE("bicycle-share");

    private final String localIconName;

    VehicleMode(String localIconName) {
        this.localIconName = localIconName;
    }

    /**
     * The mode for a local icon name, or null for any other vehicle.
     */
    public static VehicleMode fromLocalIconName(String localIconName) {
        for (VehicleMode mode : values()) {
            if (mode.localIconName.equals(localIconName)) {
                return mode;
            }
        }
        return null;
    }
}
