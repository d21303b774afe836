// Stand-in for the routing SDK's Paratransit: who to call for a region's paratransit service.
package com.elrilin.android.tripkit;

import com.google.gson.annotations.SerializedName;

public class Paratransit {

    private String name;
    private String number;
    @SerializedName("URL") private String url;

    public String name() {
        return name;
    }

    public String number() {
        return number;
    }

    public String url() {
        return url;
    }

    @Override
    public String toString() {
        return "Paratransit{name=" + name + ", number=" + number + ", url=" + url + "}";
    }
}
