/*
 * Holds one saved ride search as mapped by Gson: route, time, seats, active flag, and the ride
 * requests, traveller requests, available rides and booking tied to it. The list getters step
 * around absent nested containers rather than dereferencing null. It is also Parcelable, and the
 * parcel constructor reads values in the same order writeToParcel writes them.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.meldanex.lago.backend.XarRespRideRequestModel;

import java.util.ArrayList;
import java.util.List;

public class XarSearch implements Parcelable {
    @SerializedName("SearchId")
    int mSearchId;
    @SerializedName("Source")
    XarMapPoint mSource;
    @SerializedName("Destination")
    XarMapPoint mDestination;
    @SerializedName("Time")
    int mTime;
    @SerializedName("Active")
    boolean mActive;
    @SerializedName("Seats")
    int mSeats;
    @SerializedName("RideRequests")
    XarRespRideRequestModel mRideRequests;
    @SerializedName("TravellerRequests")
    XarPendingTravellerRequestInsideRideSearch mTravellerRequests;
    @SerializedName("AvailableRides")
    XarAvailableRidesList mAvailableRides;
    @SerializedName("Booking")
    XarBooking mBooking;

    /**
     * Gson creates the instance through this constructor and then sets the annotated fields.
     */
    public XarSearch() {
    }

    public int getSearchId() {
        return mSearchId;
    }

    public XarMapPoint getSource() {
        return mSource;
    }

    public XarMapPoint getDestination() {
        return mDestination;
    }

    public int getTime() {
        return mTime;
    }

    public boolean isActive() {
        return mActive;
    }

    public int getSeats() {
        return mSeats;
    }

    public List<XarRideRequest> getRideRequests() {
        // Returns a new empty list when there is no ride request container, without storing it.
        // Items added to that list are therefore not kept, and each call returns a different empty
        // list.
        return mRideRequests != null ? mRideRequests.getRideRequests() : new ArrayList<XarRideRequest>();
    }

    public List<XarPendingTravellerRequest> getTravellerRequests() {
        // Unlike getRideRequests, this creates and keeps a default container, so later calls reach
        // the same object and its list.
        if (mTravellerRequests == null)
            mTravellerRequests = new XarPendingTravellerRequestInsideRideSearch();
        return mTravellerRequests.getTravellerRequestList();
    }

    public List<XarRideRequest> getAvailableRides() {
        // Creates and keeps a default container on first use, in the same way as
        // getTravellerRequests.
        if (mAvailableRides == null)
            mAvailableRides = new XarAvailableRidesList();

        return mAvailableRides.getAvailableRidesList();
    }

    public XarBooking getBooking() {
        return mBooking;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, source, destination, time, seats, ride requests, traveller requests,
        // booking, and the Parcel constructor must read in this sequence.
        dest.writeInt(this.mSearchId);
        dest.writeParcelable(this.mSource, flags);
        dest.writeParcelable(this.mDestination, flags);
        dest.writeInt(this.mTime);
        dest.writeInt(this.mSeats);
        dest.writeParcelable(this.mRideRequests, flags);
        dest.writeParcelable(this.mTravellerRequests, flags);
        dest.writeParcelable(this.mBooking, flags);
    }

    protected XarSearch(Parcel in) {
        this.mSearchId = in.readInt();
        this.mSource = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.mDestination = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.mTime = in.readInt();
        this.mSeats = in.readInt();
        this.mRideRequests = in.readParcelable(XarRespRideRequestModel.class.getClassLoader());
        this.mTravellerRequests = in.readParcelable(XarPendingTravellerRequestInsideRideSearch.class.getClassLoader());
        this.mBooking = in.readParcelable(XarBooking.class.getClassLoader());
    }

    public static final Creator<XarSearch> CREATOR = new Creator<XarSearch>() {
        @Override
        public XarSearch createFromParcel(Parcel source) {
            return new XarSearch(source);
        }

        @Override
        public XarSearch[] newArray(int size) {
            return new XarSearch[size];
        }
    };
}
