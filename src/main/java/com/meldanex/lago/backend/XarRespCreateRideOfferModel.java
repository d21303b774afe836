/*
 * Gson maps the reply to creating a ride offer: RideOfferId becomes the offer id and RideRequests
 * becomes the request list, which starts empty before parsing.
 */
package com.meldanex.lago.backend;

import com.google.gson.annotations.SerializedName;
import com.meldanex.lago.datamodel.XarRideRequest;

import java.util.ArrayList;
import java.util.List;

public class XarRespCreateRideOfferModel  {

    @SerializedName("RideOfferId")
    int mRideOfferId;

    @SerializedName("RideRequests")
    List<XarRideRequest> mRideRequests = new ArrayList<>();

    public List<XarRideRequest> getRideRequests() {
        return mRideRequests;
    }



    public int getRideOfferId() {
        return mRideOfferId;
    }


}
