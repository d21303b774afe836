/*
 * Holds one traveller request as it appears inside a ride offer's pending list, with the same
 * fields and Parcel layout as XarPendingTravellerRequest. Here Gson reads the request id from
 * RideRequestId rather than TravellerRequestId. XarPendingTravellerRequestList carries these
 * objects in a Parcel through CREATOR. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class XarPendingTravellerRequestInsideRideOffer implements Parcelable {
    @SerializedName("RideRequestId")
    private int mId;
    /**
     * Package-private, like the status field of XarPendingTravellerRequest, so classes in this
     * package can touch it without the getter.
     */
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

    /**
     * Set by setHasConfirmed and kept across a Parcel as a single byte.
     */
    private boolean mHasConfirmed;

    public XarPendingTravellerRequestInsideRideOffer() {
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
    /**
     * Declared after the getters, but written and read last in the Parcel, after the confirmed
     * byte.
     */
    @SerializedName("TravellerInfo")
    private XarUser mTraveller;

    public XarUser getTraveller() {
        return mTraveller;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Status goes first and the traveller last, and the Parcel constructor below reads in this
        // exact order. A field added here must be added at the same spot there, or every later
        // value shifts.
        dest.writeString(this.mStatus);
        dest.writeInt(this.mId);
        dest.writeParcelable(this.mRideInfo, flags);
        dest.writeParcelable(this.mPickupPoint, flags);
        dest.writeParcelable(this.mDropoffPoint, flags);
        dest.writeInt(this.mPickupTime);
        dest.writeInt(this.mSeats);
        dest.writeInt(this.mSearchId);
        dest.writeByte(this.mHasConfirmed ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mTraveller, flags);
    }

    protected XarPendingTravellerRequestInsideRideOffer(Parcel in) {
        this.mStatus = in.readString();
        this.mId = in.readInt();
        this.mRideInfo = in.readParcelable(XarRideInfo.class.getClassLoader());
        this.mPickupPoint = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.mDropoffPoint = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.mPickupTime = in.readInt();
        this.mSeats = in.readInt();
        this.mSearchId = in.readInt();
        // Any nonzero byte reads back as true.
        this.mHasConfirmed = in.readByte() != 0;
        this.mTraveller = in.readParcelable(XarUser.class.getClassLoader());
    }

    public static final Creator<XarPendingTravellerRequestInsideRideOffer> CREATOR = new Creator<XarPendingTravellerRequestInsideRideOffer>() {
        @Override
        public XarPendingTravellerRequestInsideRideOffer createFromParcel(Parcel source) {
            return new XarPendingTravellerRequestInsideRideOffer(source);
        }

        @Override
        public XarPendingTravellerRequestInsideRideOffer[] newArray(int size) {
            return new XarPendingTravellerRequestInsideRideOffer[size];
        }
    };
}
