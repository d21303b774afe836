/*
 * Holds a traveller request under Gson keys such as TravellerRequestId, RideOffer and
 * TravellerInfo. It carries the request id, status, the related ride offer, pickup and dropoff
 * points, pickup time, seats and the traveller. It also carries a search id and a confirmed flag,
 * neither of which has a @SerializedName key. The Parcel constructor and CREATOR rebuild it from
 * the bytes writeToParcel produces, reading fields in the order they were written.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class XarPendingTravellerRequest implements Parcelable {
    @SerializedName("TravellerRequestId")
    private int mId;
    @SerializedName("Status")
    String mStatus;
    @SerializedName("RideOffer")
    private XarRideInfo mRideInfo;
    @SerializedName("PickupPoint")
    private XarMapPoint mPickupPoint;
    @SerializedName("DropoffPoint")
    private XarMapPoint mDropoffPoint;
    @SerializedName("PickupTime")
    private int mPickupTime;
    @SerializedName("Seats")
    private int mSeats;

    private int mSearchId;

    private boolean mHasConfirmed;

    @SerializedName("TravellerInfo")
    private XarUser mTraveller;

    public XarPendingTravellerRequest() {
    }

    public boolean hasConfirmed() {
        return mHasConfirmed;
    }

    public void setHasConfirmed(boolean hasConfirmed) {
        mHasConfirmed = hasConfirmed;
    }

    public int getId() {
        return mId;
    }

    public XarRideInfo getRideInfo() {
        return mRideInfo;
    }

    public XarMapPoint getPickupPoint() {
        return mPickupPoint;
    }
    public XarMapPoint getDropoffPoint(){ return mDropoffPoint;}

    public int getPickupTime() {
        return mPickupTime;
    }

    public int getSeats() {
        return mSeats;
    }

    public int getSearchId() {
        return mSearchId;
    }

    public String getStatus() {
        return mStatus;
    }
    public XarUser getTraveller() {
        return mTraveller;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Status is written before the id, and the Parcel constructor also reads status first. Any
        // change to this order must be made on both sides.
        dest.writeString(this.mStatus);
        dest.writeInt(this.mId);
        dest.writeParcelable(this.mRideInfo, flags);
        dest.writeParcelable(this.mPickupPoint, flags);
        dest.writeParcelable(this.mDropoffPoint, flags);
        dest.writeInt(this.mPickupTime);
        dest.writeInt(this.mSeats);
        dest.writeInt(this.mSearchId);
        // The confirmed flag sits between the search id and the traveller as a single byte, 1 or
        // 0.
        dest.writeByte(this.mHasConfirmed ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mTraveller, flags);
    }

    protected XarPendingTravellerRequest(Parcel in) {
        this.mStatus = in.readString();
        this.mId = in.readInt();
        this.mRideInfo = in.readParcelable(XarRideInfo.class.getClassLoader());
        this.mPickupPoint = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.mDropoffPoint = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.mPickupTime = in.readInt();
        this.mSeats = in.readInt();
        this.mSearchId = in.readInt();
        this.mHasConfirmed = in.readByte() != 0;
        this.mTraveller = in.readParcelable(XarUser.class.getClassLoader());
    }

    public static final Creator<XarPendingTravellerRequest> CREATOR = new Creator<XarPendingTravellerRequest>() {
        @Override
        public XarPendingTravellerRequest createFromParcel(Parcel source) {
            return new XarPendingTravellerRequest(source);
        }

        @Override
        public XarPendingTravellerRequest[] newArray(int size) {
            return new XarPendingTravellerRequest[size];
        }
    };
}
