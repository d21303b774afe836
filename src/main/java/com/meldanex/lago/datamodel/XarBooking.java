/*
 * Represents one booking mapped from JSON by Gson and carries it between Android components as a
 * Parcelable. A booking holds an id, pickup and dropoff points, pickup time, seats, the traveller,
 * an active flag and ride info. writeToParcel and the Parcel constructor share a fixed field
 * order, and XarBookingList rebuilds bookings through CREATOR.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class XarBooking implements  Parcelable {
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

    @SerializedName("Traveller")
    private XarUser mTraveller;

    @SerializedName("Active")
    private boolean mActive;

    @SerializedName("RideInfo")
    private XarRideInfo mRideInfo;


    /**
     * The traveller, active flag and ride info have getters only, so after construction they
     * change only through JSON mapping or unparcelling.
     */
    public XarRideInfo getmRideInfo() {
        return mRideInfo;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public XarMapPoint getPickupPoint() {
        return mPickupPoint;
    }

    public void setPickupPoint(XarMapPoint pickupPoint) {
        mPickupPoint = pickupPoint;
    }

    public XarMapPoint getDropoffPoint() {
        return mDropoffPoint;
    }

    public void setDropoffPoint(XarMapPoint dropoffPoint) {
        mDropoffPoint = dropoffPoint;
    }

    public int getPickupTime() {
        return mPickupTime;
    }

    public void setPickupTime(int pickupTime) {
        mPickupTime = pickupTime;
    }

    public int getSeats() {
        return mSeats;
    }

    public void setSeats(int seats) {
        mSeats = seats;
    }

    public XarUser getTraveller() {
        return mTraveller;
    }


    public boolean isActive() {
        return mActive;
    }


    public XarBooking() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order id, pickup, dropoff, time, seats, traveller, active, ride info; the
        // Parcel constructor must read the same sequence or every later field is misread.
        dest.writeInt(this.mId);
        dest.writeParcelable(this.mPickupPoint, flags);
        dest.writeParcelable(this.mDropoffPoint, flags);
        dest.writeInt(this.mPickupTime);
        dest.writeInt(this.mSeats);
        dest.writeParcelable(this.mTraveller, flags);
        // The flag goes out as byte 1 or 0 and is read back as true for any non-zero byte.
        dest.writeByte(mActive ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mRideInfo, flags);
    }

    protected XarBooking(Parcel in) {
        this.mId = in.readInt();
        this.mPickupPoint = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.mDropoffPoint = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.mPickupTime = in.readInt();
        this.mSeats = in.readInt();
        this.mTraveller = in.readParcelable(XarUser.class.getClassLoader());
        this.mActive = in.readByte() != 0;
        // Read last because it was written last; a null ride info round-trips as null.
        this.mRideInfo = in.readParcelable(XarRideInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<XarBooking> CREATOR = new Parcelable.Creator<XarBooking>() {
        @Override
        public XarBooking createFromParcel(Parcel source) {
            return new XarBooking(source);
        }

        @Override
        public XarBooking[] newArray(int size) {
            return new XarBooking[size];
        }
    };
}
