// Stand-in for the routing SDK's Region: one region of the ride server's regions answer, with the
// base URLs of its servers, its cities, its transport mode ids and its bounding box.
package com.elrilin.android.common.model;

import java.util.ArrayList;
import java.util.List;

public class Region {

    private String name;
    private List<String> urls;
    private List<Location> cities;
    private List<String> modes;
    private double south;
    private double west;
    private double north;
    private double east;

    public String getName() {
        return name;
    }

    /**
     * Base URLs of the region's servers, without a trailing "/", in the order to try them.
     */
    public List<String> getURLs() {
        return urls != null ? urls : new ArrayList<String>();
    }

    public List<Location> getCities() {
        return cities != null ? cities : new ArrayList<Location>();
    }

    public List<String> getTransportModeIds() {
        return modes != null ? modes : new ArrayList<String>();
    }

    public boolean contains(Location location) {
        return location.getLat() >= south && location.getLat() <= north
                && location.getLon() >= west && location.getLon() <= east;
    }

    @Override
    public String toString() {
        return "Region{" + name + ", urls=" + urls + "}";
    }
}
