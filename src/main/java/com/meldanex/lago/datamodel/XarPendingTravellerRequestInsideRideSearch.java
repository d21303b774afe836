/*
 * Wraps the list of XarPendingTravellerRequest found under the TravellerRequest key and lets it
 * travel in a Parcel. Callers reach the list through getTravellerRequestList, which never returns
 * null.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class XarPendingTravellerRequestInsideRideSearch implements Parcelable {

    @SerializedName("TravellerRequest")
    private List<XarPendingTravellerRequest> mTravellerRequestList;

    /**
     * When nothing was deserialized, the first call creates and stores an empty ArrayList. Later
     * calls return that same list, so additions made through it are kept.
     */
    public List<XarPendingTravellerRequest> getTravellerRequestList() {
        if (mTravellerRequestList == null)
            mTravellerRequestList = new ArrayList<>();
        return mTravellerRequestList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the raw field, not the getter's result. A null list written here comes back null
        // from createTypedArrayList, and the getter then replaces it with an empty one.
        dest.writeTypedList(this.mTravellerRequestList);
    }

    public XarPendingTravellerRequestInsideRideSearch() {
    }

    protected XarPendingTravellerRequestInsideRideSearch(Parcel in) {
        this.mTravellerRequestList = in.createTypedArrayList(XarPendingTravellerRequest.CREATOR);
    }

    public static final Creator<XarPendingTravellerRequestInsideRideSearch> CREATOR = new Creator<XarPendingTravellerRequestInsideRideSearch>() {
        @Override
        public XarPendingTravellerRequestInsideRideSearch createFromParcel(Parcel source) {
            return new XarPendingTravellerRequestInsideRideSearch(source);
        }

        @Override
        public XarPendingTravellerRequestInsideRideSearch[] newArray(int size) {
            return new XarPendingTravellerRequestInsideRideSearch[size];
        }
    };
}
