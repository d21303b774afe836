/*
 * Holds a booking's id, pickup and dropoff points, pickup time, seats and ride info under the same
 * JSON names as XarBooking, but with no traveller, no active flag and no Parcelable support. Every
 * field is set once in the constructor and exposed only through getters.
 */
package com.meldanex.lago.datamodel;

import com.google.gson.annotations.SerializedName;

public class XarBookingInfo {
    @SerializedName("id")
    private int mId;

    @SerializedName("PickupPoint")
    private XarMapPoint mPickupPoint;

    @SerializedName("DropoffPoint")
    private XarMapPoint mDropoffPoint;

    @SerializedName("PickupTime")
    private int mPickupTime;

    @SerializedName("Seats")
    private int mSeats;

    @SerializedName("RideInfo")
    private XarRideInfo mRideInfo;


    /**
     * Stores the given points and ride info by reference, not as copies.
     */
    public XarBookingInfo(int id, XarMapPoint pickupPoint, XarMapPoint dropoffPoint, int pickupTime, int seats, XarRideInfo rideInfo) {
        mId = id;
        mPickupPoint = pickupPoint;
        mDropoffPoint = dropoffPoint;
        mPickupTime = pickupTime;
        mSeats = seats;
        mRideInfo = rideInfo;
    }


    public int getId() {
        return mId;
    }

    public XarMapPoint getPickupPoint() {
        return mPickupPoint;
    }

    public XarMapPoint getDropoffPoint() {
        return mDropoffPoint;
    }

    public int getPickupTime() {
        return mPickupTime;
    }

    public int getSeats() {
        return mSeats;
    }

    public XarRideInfo getRideInfo() {
        return mRideInfo;
    }
}
