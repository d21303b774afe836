/*
 * Holds one traveller's request to join a ride: pickup and drop-off points, pickup time, seats,
 * status, the traveller and the ride offer. Gson maps the annotated fields from the keys shown. It
 * is Parcelable, and the parcel constructor reads every field back in the order writeToParcel
 * writes them.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class XarRideRequest implements Parcelable {
    @SerializedName("RideRequestId")
    private int rideRequestId;
    @SerializedName("PickupPoint")
    private XarMapPoint pickupPoint;
    @SerializedName("DropoffPoint")
    private XarMapPoint dropoffPoint;
    @SerializedName("PickupTime")
    private int pickupTime;
    @SerializedName("Seats")
    private int seats;
    @SerializedName("Status")
    private String status;
    @SerializedName("TravellerInfo")
    private XarUser travellerInfo;
    @SerializedName("RideOffer")
    private XarRideInfo rideInfo;
    /**
     * These three have no key annotation. dropoffTime and searchId can come from the six-argument
     * constructor, and searchId can also come from setSearchId. hasConfirmed is only read and
     * written through the parcel here.
     */
    private int dropoffTime;
    private int searchId;
    private boolean hasConfirmed;

    /**
     * Lets Gson and other callers create an empty instance that is filled in afterwards.
     */
    public XarRideRequest() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rideRequestId);
        dest.writeParcelable(this.pickupPoint, flags);
        dest.writeParcelable(this.dropoffPoint, flags);
        dest.writeInt(this.pickupTime);
        dest.writeInt(this.seats);
        dest.writeString(this.status);
        dest.writeParcelable(this.travellerInfo, flags);
        dest.writeParcelable(this.rideInfo, flags);
        dest.writeInt(this.dropoffTime);
        dest.writeInt(this.searchId);
        // The boolean travels as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.hasConfirmed ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves the points, status and ride offer null; only the points have setters here.
     */
    public XarRideRequest(int dropoffTime, int pickupTime, int rideRequestId, int searchId, int seats, XarUser travellerInfo) {
        this.dropoffTime = dropoffTime;
        this.pickupTime = pickupTime;
        this.rideRequestId = rideRequestId;
        this.searchId = searchId;
        this.seats = seats;
        this.travellerInfo = travellerInfo;
    }

    public int getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(int pickupTime) {
        this.pickupTime = pickupTime;
    }

    public int getRideRequestId() {
        return rideRequestId;
    }

    public int getSearchId() {
        return searchId;
    }

    public void setSearchId(int searchId) {
        this.searchId = searchId;
    }


    public int getSeats() {
        return seats;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public XarUser getTravellerInfo() {
        return travellerInfo;
    }

    public XarMapPoint getPickupPoint() {
        return pickupPoint;
    }

    public void setPickupPoint(XarMapPoint pickupPoint) {
        this.pickupPoint = pickupPoint;
    }

    public XarMapPoint getDropoffPoint() {

        return dropoffPoint;
    }

    public void setDropoffPoint(XarMapPoint dropoffPoint) {
        this.dropoffPoint = dropoffPoint;
    }

    public String getStatus() {
        return status;
    }

    public XarRideInfo getRideInfo() {
        return rideInfo;
    }

    /**
     * Reads in writeToParcel's exact order: id, pickup point, drop-off point, pickup time, seats,
     * status, traveller, ride offer, drop-off time, search id, then the confirmation byte.
     */
    protected XarRideRequest(Parcel in) {
        this.rideRequestId = in.readInt();
        this.pickupPoint = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.dropoffPoint = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.pickupTime = in.readInt();
        this.seats = in.readInt();
        this.status = in.readString();
        this.travellerInfo = in.readParcelable(XarUser.class.getClassLoader());
        this.rideInfo = in.readParcelable(XarRideInfo.class.getClassLoader());
        this.dropoffTime = in.readInt();
        this.searchId = in.readInt();
        this.hasConfirmed = in.readByte() != 0;
    }

    public static final Parcelable.Creator<XarRideRequest> CREATOR = new Parcelable.Creator<XarRideRequest>() {
        @Override
        public XarRideRequest createFromParcel(Parcel source) {
            return new XarRideRequest(source);
        }

        @Override
        public XarRideRequest[] newArray(int size) {
            return new XarRideRequest[size];
        }
    };
}
