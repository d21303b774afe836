/*
 * Wraps ride request ids so that Gson reads or writes them as a JSON array under RideRequestId.
 * The constructor and setter keep the caller's list reference.
 */
package com.meldanex.lago.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class XarRideRequestList {
    @SerializedName("RideRequestId")
    ArrayList<Integer> rideRequestId;

    public XarRideRequestList(ArrayList<Integer> rideRequestList) {
        this.rideRequestId = rideRequestList;
    }

    public ArrayList<Integer> getRideRequestId() {
        return rideRequestId;
    }

    public void setRideRequestId(ArrayList<Integer> rideRequestId) {
        this.rideRequestId = rideRequestId;
    }
}
