/*
 * Wraps the pending traveller requests of a ride offer, found under the PendingTravellerRequest
 * key, so XarRideOffer can carry them inside its own Parcel. The elements are
 * XarPendingTravellerRequestInsideRideOffer, written and rebuilt through that class's CREATOR.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class XarPendingTravellerRequestList implements Parcelable {

    /**
     * Returns the stored list or null. Unlike XarPendingTravellerRequestInsideRideSearch, it does
     * not substitute an empty list.
     */
    public List<XarPendingTravellerRequestInsideRideOffer> getPendingTravellerRequestList() {
        return mPendingTravellerRequestList;
    }

    public XarPendingTravellerRequestList() {
    }

    @SerializedName("PendingTravellerRequest")
    private List<XarPendingTravellerRequestInsideRideOffer> mPendingTravellerRequestList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.mPendingTravellerRequestList);
    }

    protected XarPendingTravellerRequestList(Parcel in) {
        // Must use the same element type as writeTypedList above, or the elements would be rebuilt
        // with the wrong field layout.
        this.mPendingTravellerRequestList = in.createTypedArrayList(XarPendingTravellerRequestInsideRideOffer.CREATOR);
    }

    public static final Creator<XarPendingTravellerRequestList> CREATOR = new Creator<XarPendingTravellerRequestList>() {
        @Override
        public XarPendingTravellerRequestList createFromParcel(Parcel source) {
            return new XarPendingTravellerRequestList(source);
        }

        @Override
        public XarPendingTravellerRequestList[] newArray(int size) {
            return new XarPendingTravellerRequestList[size];
        }
    };
}
