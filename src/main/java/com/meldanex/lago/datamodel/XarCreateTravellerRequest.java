/*
 * Holds a request linking a ride offer to a set of ride requests. The requests are held in an
 * XarRideRequestList wrapper and serialised by Gson under RideOfferId and RideRequestList.
 */
package com.meldanex.lago.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class XarCreateTravellerRequest {

    @SerializedName("RideOfferId")
    int rideOfferId;

    @SerializedName("RideRequestList")
    XarRideRequestList rideRequestList;

    public XarCreateTravellerRequest(int rideOfferId, XarRideRequestList rideRequestList) {
        this.rideOfferId = rideOfferId;
        this.rideRequestList = rideRequestList;
    }

    public int getRideOfferId() {
        return rideOfferId;
    }

    /**
     * Unwraps the ids from the wrapper and throws NullPointerException if no wrapper was set.
     */
    public ArrayList<Integer> getRideRequestList() {
        return rideRequestList.getRideRequestId();
    }

    public void setRideOfferId(int rideOfferId) {
        this.rideOfferId = rideOfferId;
    }

    public void setRideRequestList(XarRideRequestList rideRequestList) {
        this.rideRequestList = rideRequestList;
    }
}
