/*
 * Gson target for a "RideRequest" JSON array. The getter replaces a missing array, which Gson
 * leaves null, with an empty list that it keeps and returns on later calls.
 */
package com.meldanex.lago.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class XarAvailableRidesList {
    @SerializedName("RideRequest")
    private List<XarRideRequest> mXarAvailableridesList;

    public List<XarRideRequest> getAvailableRidesList() {
        if (mXarAvailableridesList == null) {
            mXarAvailableridesList = new ArrayList<>();
        }
        return mXarAvailableridesList;
    }
}
