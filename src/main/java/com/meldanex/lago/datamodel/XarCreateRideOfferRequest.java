/*
 * Holds the values for creating a ride offer: start and end points, a begin time and a seat count.
 * Gson serialises each field under the key in its @SerializedName annotation, so an instance
 * becomes a JSON object with Source, Destination, BeginTime and AvailableSeats.
 */
package com.meldanex.lago.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * Class representing a ride creation request.
 */
public class XarCreateRideOfferRequest {

    /**
     * Nested XarMapPoint values are serialised through their own Latitude, Longitude and Name
     * annotations.
     */
    @SerializedName("Source")
    private XarMapPoint mSource;

    @SerializedName("Destination")
    private XarMapPoint mDestination;

    /**
     * A plain int with no range check, here or in the setter, so any value reaches the serialised
     * request.
     */
    @SerializedName("BeginTime")
    private int mBeginTime;

    @SerializedName("AvailableSeats")
    private int mAvailableSeats;

    public XarCreateRideOfferRequest(XarMapPoint source, XarMapPoint destination, int beginTime, int availableSeats) {
        mSource = source;
        mDestination = destination;
        mBeginTime = beginTime;
        mAvailableSeats = availableSeats;
    }

    public XarMapPoint getSource() {
        return mSource;
    }

    public void setSource(XarMapPoint mSource) {
        this.mSource = mSource;
    }

    public XarMapPoint getDestination() {
        return mDestination;
    }

    public void setDestination(XarMapPoint mDestination) {
        this.mDestination = mDestination;
    }

    public int getBeginTime() {
        return mBeginTime;
    }

    public void setBeginTime(int mBeginTime) {
        this.mBeginTime = mBeginTime;
    }

    public int getAvailableSeats() {
        return mAvailableSeats;
    }

    public void setAvailableSeats(int mAvailableSeats) {
        this.mAvailableSeats = mAvailableSeats;
    }
}
