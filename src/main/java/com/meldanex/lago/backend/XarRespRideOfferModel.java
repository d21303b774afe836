/*
 * Gson model for a response carrying ride offers under the JSON key "RideOffer". The list starts
 * empty when built by the constructor, and the setter swaps in the given list reference.
 */
package com.meldanex.lago.backend;

import com.google.gson.annotations.SerializedName;
import com.meldanex.lago.datamodel.XarRideOffer;

import java.util.ArrayList;
import java.util.List;

public class XarRespRideOfferModel extends XarReqBaseModel {

    @SerializedName("RideOffer")
    List<XarRideOffer> mRideOffers = new ArrayList<>();

    public List<XarRideOffer> getRideOffers() {
        return mRideOffers;
    }

    public void setRideOffers(List<XarRideOffer> rideOffers) {
        this.mRideOffers = rideOffers;
    }
}
