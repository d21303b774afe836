/*
 * Describes a change to an existing booking: an action string, new pickup and dropoff points, a
 * pickup time and a seat count. Gson serialises it under the annotated keys. The fields are set
 * once in the constructor and are only read afterwards.
 */
package com.meldanex.lago.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * Class used for requests to update properties of a booking.
 */
public class XarModifyBooking {

    /**
     * Expected values for mAction. The constructor accepts any string and does not check it
     * against these.
     */
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_CANCEL = "cancel";

    @SerializedName("Action")
    private String mAction;

    @SerializedName("PickupPoint")
    private XarMapPoint mPickupPoint;

    @SerializedName("DropoffPoint")
    private XarMapPoint mDropoffPoint;

    /**
     * Stored as an int like the other times in this model; XarMyRide treats its own pickup time as
     * POSIX time.
     */
    @SerializedName("PickupTime")
    private int mPickupTime;

    @SerializedName("Seats")
    private int mSeats;

    public XarModifyBooking(String action, XarMapPoint pickupPoint, XarMapPoint dropoffPoint, int pickupTime, int seats) {
        mAction = action;
        mPickupPoint = pickupPoint;
        mDropoffPoint = dropoffPoint;
        mPickupTime = pickupTime;
        mSeats = seats;
    }

    /*******************************
     * Getters and setters
     ******************************/
    public String getAction() {
        return mAction;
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
}
