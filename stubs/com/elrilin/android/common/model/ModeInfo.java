// Stand-in for the routing SDK's ModeInfo: how a segment's transport mode is shown (its mode id,
// description, local icon name and colour), as the ride server sends it.
package com.elrilin.android.common.model;

import com.google.gson.annotations.SerializedName;

public class ModeInfo {

    @SerializedName("identifier") private String id;
    private String description;
    @SerializedName("localIcon") private String localIconName;
    private ServiceColor color;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getLocalIconName() {
        return localIconName;
    }

    public ServiceColor getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "ModeInfo{" + id + ", " + description + "}";
    }
}
