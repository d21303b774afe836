/*
 * Both Search/{id}/PendingRequests calls return this type. Its key is the singular
 * PendingTravellerRequest, and the list stays null if that key is missing.
 */
package com.meldanex.lago.backend;

import com.google.gson.annotations.SerializedName;
import com.meldanex.lago.datamodel.XarPendingTravellerRequest;

import java.util.List;

public class XarRespPendingTravellerRequestModel {
    @SerializedName("PendingTravellerRequest")
    private List<XarPendingTravellerRequest> mPendingTravellerRequestList;

    public List<XarPendingTravellerRequest> getPendingTravellerRequestList() {
        return mPendingTravellerRequestList;
    }
}
