/*
 * Holds a request to create a ride from an earlier search. It pairs the search id with a wrapped
 * list of chosen ride option ids, serialised by Gson under SearchId and RideOptionList.
 */
package com.meldanex.lago.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class XarCreateRideRequest {

    @SerializedName("SearchId")
    int mSearchId;

    @SerializedName("RideOptionList")
    XarRideOptionIdList mRideOptionList;

    public int getSearchId() {
        return mSearchId;
    }

    public void setSearchId(int mSearchId) {
        this.mSearchId = mSearchId;
    }

    /**
     * Returns the unwrapped id list, not the wrapper, so this throws NullPointerException if the
     * wrapper was set to null.
     */
    public List<Integer> getRideOptionList() {
        return mRideOptionList.getRideOptionIdList();
    }

    public void setRideOptionList(XarRideOptionIdList mRideOptionList) {
        this.mRideOptionList = mRideOptionList;
    }

    public XarCreateRideRequest(int searchId, XarRideOptionIdList rideOptionList) {
        mSearchId = searchId;
        mRideOptionList = rideOptionList;
    }
}
