/*
 * Maps one available-traveller JSON object through Gson (request id, pickup and dropoff points,
 * pickup time, seats and traveller info) and makes it Parcelable so it can pass between Android
 * components. A parcel carries no field names, so writeToParcel and the Parcel constructor must
 * handle the fields in the same order.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class XarAvailableTraveller implements Parcelable {
    @SerializedName("RequestId")
    private int mRequestId;

    @SerializedName("PickupPoint")
    private XarMapPoint mPickupPoint;

    @SerializedName("DropoffPoint")
    private XarMapPoint mDropoffPoint;

    @SerializedName("PickupTime")
    private int mPickupTime;

    @SerializedName("Seats")
    private int mSeats;

    @SerializedName("TravellerInfo")
    XarUser mTravellerInfo;

    public int getRequestId() {
        return mRequestId;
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

    public int getmSeats() {
        return mSeats;
    }

    public XarUser getTravellerInfo() {
        return mTravellerInfo;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order id, pickup, dropoff, time, seats, traveller; the constructor below
        // reads in exactly this order, so a new field must go in at the same position in both
        // places.
        dest.writeInt(this.mRequestId);
        dest.writeParcelable(this.mPickupPoint, flags);
        dest.writeParcelable(this.mDropoffPoint, flags);
        dest.writeInt(this.mPickupTime);
        dest.writeInt(this.mSeats);
        dest.writeParcelable(this.mTravellerInfo, flags);
    }

    /**
     * Gson can use this no-arg constructor before filling fields from JSON; until then numbers are
     * 0 and objects are null.
     */
    public XarAvailableTraveller() {
    }

    protected XarAvailableTraveller(Parcel in) {
        this.mRequestId = in.readInt();
        // Nested objects go through writeParcelable, which also records a null, so a missing point
        // or traveller comes back as null.
        this.mPickupPoint = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.mDropoffPoint = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.mPickupTime = in.readInt();
        this.mSeats = in.readInt();
        this.mTravellerInfo = in.readParcelable(XarUser.class.getClassLoader());
    }

    public static final Parcelable.Creator<XarAvailableTraveller> CREATOR = new Parcelable.Creator<XarAvailableTraveller>() {
        public XarAvailableTraveller createFromParcel(Parcel source) {
            return new XarAvailableTraveller(source);
        }

        public XarAvailableTraveller[] newArray(int size) {
            return new XarAvailableTraveller[size];
        }
    };
}
