/*
 * Gson model for a search response: the server's search id and the ride options found for it. The
 * options list starts empty, so a response lacking "RideOption" still yields a list.
 */
package com.meldanex.lago.backend;

import com.google.gson.annotations.SerializedName;
import com.meldanex.lago.datamodel.XarRideOption;

import java.util.ArrayList;
import java.util.List;

public class XarRespSearchModel {

    @SerializedName("SearchId")
    int mSearchId;

    @SerializedName("RideOption")
    List<XarRideOption> mRideOptions;

    public XarRespSearchModel(){
        mRideOptions = new ArrayList<>();
    }

    public int getSearchId() {
        return mSearchId;
    }

    public List<XarRideOption> getRideOptions() {
        return mRideOptions;
    }
}
