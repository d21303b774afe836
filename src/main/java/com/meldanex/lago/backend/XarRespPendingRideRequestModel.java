/*
 * Gson reads the PendingRideRequests array into a private list. The field has no initializer, so
 * the getter returns null when that key is absent.
 */
package com.meldanex.lago.backend;

import com.google.gson.annotations.SerializedName;
import com.meldanex.lago.datamodel.XarPendingRideRequest;

import java.util.List;

public class XarRespPendingRideRequestModel {
    @SerializedName("PendingRideRequests")
    private List<XarPendingRideRequest> mPendingRideRequestList;

    public List<XarPendingRideRequest> getPendingRideRequestList() {
        return mPendingRideRequestList;
    }
}
