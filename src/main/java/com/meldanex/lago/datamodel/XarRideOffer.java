/*
 * Represents a ride offer with its endpoints, begin time, free seats, active flag, bookings,
 * pending ride requests, pending traveller requests and available travellers. Its fields carry
 * Gson @SerializedName keys. The nested list wrappers are each Parcelable, so the whole offer,
 * lists included, travels in one Parcel. The list getters unwrap those wrappers, and all except
 * the pending traveller request getter turn a missing wrapper into an empty list. pendingCount and
 * confirmedCount have no @SerializedName; here they change only through their setters or the
 * Parcel.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.meldanex.lago.util.XarUtils;

import java.util.ArrayList;
import java.util.List;

public class XarRideOffer implements Parcelable {
    @SerializedName("RideOfferId")
    int mRideOfferId;
    @SerializedName("Source")
    XarMapPoint mSource;
    @SerializedName("Destination")
    XarMapPoint mDestination;
    @SerializedName("BeginTime")
    int mBeginTime;
    @SerializedName("AvailableSeats")
    int mAvailableSeats;
    @SerializedName("Active")
    boolean mIsActive;
    @SerializedName("BookingList")
    XarBookingList mBookingList;
    @SerializedName("PendingRideRequestList")
    XarPendingRideRequestList mPendingRideRequestList;
    /**
     * In the Parcel layout these two counters are written as two ints right after the pending ride
     * request list.
     */
    int pendingCount;
    int confirmedCount;
    @SerializedName("PendingTravllerRequestList")
    XarPendingTravellerRequestList mPendingTravellerRequestList;
    @SerializedName("AvailableTravellers")
    XarAvailableTravellersList mAvailableTravellersList;


    public int getRideOfferId() {
        return mRideOfferId;
    }

    public void setRideOfferId(int mRideOfferId) {
        this.mRideOfferId = mRideOfferId;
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

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public int getConfirmedCount() {
        return confirmedCount;
    }

    public void setConfirmedCount(int confirmedCount) {
        this.confirmedCount = confirmedCount;
    }


    /**
     * Returns null, not an empty list, when the wrapper is absent, and also when the wrapper holds
     * no list. Callers must check for null.
     */
    public List<XarPendingTravellerRequestInsideRideOffer> getPendingTravellerRequest() {
        return mPendingTravellerRequestList != null ? mPendingTravellerRequestList.getPendingTravellerRequestList() : null;
    }

    /**
     * This getter and the two below return a fresh empty list when their wrapper is missing, and
     * edits to that list are not kept. When the wrapper exists, its getter's result is returned,
     * which for pending ride requests can still be null.
     */
    public ArrayList<XarBooking> getBookingList() {
        return mBookingList != null ? mBookingList.getBookings() : new ArrayList<XarBooking>();
    }

    public List<XarAvailableTraveller> getAvailableTravellers() {
        return mAvailableTravellersList != null ? mAvailableTravellersList.getAvailableTravellersList() : new ArrayList<XarAvailableTraveller>();
    }

    public List<XarPendingRideRequest> getPendingRideRequests() {
        return mPendingRideRequestList != null ? mPendingRideRequestList.getPendingRideRequestList() : new ArrayList<XarPendingRideRequest>();
    }

    public boolean isActive() {
        return mIsActive;
    }


    public void setSource(int latitude, int longitude) {
        this.mSource = mSource;
    }

    /**
     * True when the begin time, converted to milliseconds by XarUtils, is before the current
     * clock time.
     */
    public boolean isPastRide(){
        // Compares against the clock at call time, so the same offer can return false now and true
        // later without any field changing.
        return XarUtils.getTimeFromPosixToMillis(mBeginTime) < System.currentTimeMillis();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, source, destination, begin time, seats, active byte, booking
        // list, pending ride requests, the two counters, pending traveller requests, then
        // available travellers. The Parcel constructor must read the same sequence.
        dest.writeInt(this.mRideOfferId);
        dest.writeParcelable(this.mSource, flags);
        dest.writeParcelable(this.mDestination, flags);
        dest.writeInt(this.mBeginTime);
        dest.writeInt(this.mAvailableSeats);
        // Active is sent as one byte, 1 or 0, and restored as true for any nonzero byte.
        dest.writeByte(this.mIsActive ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mBookingList, flags);
        dest.writeParcelable(this.mPendingRideRequestList, flags);
        dest.writeInt(this.pendingCount);
        dest.writeInt(this.confirmedCount);
        dest.writeParcelable(this.mPendingTravellerRequestList, flags);
        dest.writeParcelable(this.mAvailableTravellersList, flags);
    }

    protected XarRideOffer(Parcel in) {
        this.mRideOfferId = in.readInt();
        this.mSource = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.mDestination = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.mBeginTime = in.readInt();
        this.mAvailableSeats = in.readInt();
        this.mIsActive = in.readByte() != 0;
        this.mBookingList = in.readParcelable(XarBookingList.class.getClassLoader());
        // Each nested wrapper is read with its own class's loader so readParcelable can find that
        // class's CREATOR. A wrapper written as null comes back null.
        this.mPendingRideRequestList = in.readParcelable(XarPendingRideRequestList.class.getClassLoader());
        this.pendingCount = in.readInt();
        this.confirmedCount = in.readInt();
        this.mPendingTravellerRequestList = in.readParcelable(XarPendingTravellerRequestList.class.getClassLoader());
        this.mAvailableTravellersList = in.readParcelable(XarAvailableTravellersList.class.getClassLoader());
    }

    public static final Creator<XarRideOffer> CREATOR = new Creator<XarRideOffer>() {
        @Override
        public XarRideOffer createFromParcel(Parcel source) {
            return new XarRideOffer(source);
        }

        @Override
        public XarRideOffer[] newArray(int size) {
            return new XarRideOffer[size];
        }
    };
}
