/*
 * Describes a change to a ride offer as an action string plus an available seat count, serialised
 * by Gson under Action and AvailableSeats.
 */
package com.meldanex.lago.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * Class used to update properties of the ride offers.
 */
public class XarModifyRideOffer {

    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_CANCEL = "cancel";

    @SerializedName("Action")
    private String mAction;

    @SerializedName("AvailableSeats")
    private int mAvailableSeats;

    public XarModifyRideOffer(String action, int availableSeats) {
        mAction = action;
        mAvailableSeats = availableSeats;
    }
}
