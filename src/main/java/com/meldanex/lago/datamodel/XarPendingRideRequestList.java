/*
 * Wraps the list that Gson fills from the PendingRideRequest key so the whole list can travel in a
 * Parcel. writeToParcel and the Parcel constructor hand each element to XarPendingRideRequest
 * through its CREATOR.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class XarPendingRideRequestList implements Parcelable {

    /**
     * Returns the stored list itself, or null when none was deserialized.
     */
    public List<XarPendingRideRequest> getPendingRideRequestList() {
        return mPendingRideRequestList;
    }

    @SerializedName("PendingRideRequest")
    private List<XarPendingRideRequest> mPendingRideRequestList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mPendingRideRequestList);
    }

    public XarPendingRideRequestList() {
    }

    protected XarPendingRideRequestList(Parcel in) {
        // createTypedArrayList rebuilds each element with XarPendingRideRequest.CREATOR, mirroring
        // writeTypedList above.
        this.mPendingRideRequestList = in.createTypedArrayList(XarPendingRideRequest.CREATOR);
    }

    public static final Creator<XarPendingRideRequestList> CREATOR = new Creator<XarPendingRideRequestList>() {
        @Override
        public XarPendingRideRequestList createFromParcel(Parcel source) {
            return new XarPendingRideRequestList(source);
        }

        @Override
        public XarPendingRideRequestList[] newArray(int size) {
            return new XarPendingRideRequestList[size];
        }
    };
}
