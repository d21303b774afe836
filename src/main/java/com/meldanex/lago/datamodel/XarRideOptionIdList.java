/*
 * Wraps a list of ride option ids so that Gson writes them as one JSON array under the key
 * RideOptionId.
 */
package com.meldanex.lago.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class XarRideOptionIdList {
    @SerializedName("RideOptionId")
    List<Integer> mRideOptionIdList;

    public XarRideOptionIdList(List<Integer> rideOptionIdList) {
        this.mRideOptionIdList = rideOptionIdList;
    }

    public List<Integer> getRideOptionIdList() {
        return mRideOptionIdList;
    }
}
