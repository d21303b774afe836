/*
 * Gson target for the Search array of a response; getSearchs returns that list, or null if the key
 * was absent.
 */
package com.meldanex.lago.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class XarRideSearchList {
    @SerializedName("Search")
    ArrayList<XarSearch> mSearches;

    public ArrayList<XarSearch> getSearchs() {
        return mSearches;
    }
}
