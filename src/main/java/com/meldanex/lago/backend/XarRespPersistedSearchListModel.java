/*
 * Gson fills the list from the Search array of XarSearchRequest items. It has no initializer, so
 * it stays null until parsed or set, and the setter stores the given list reference as is.
 */
package com.meldanex.lago.backend;

import com.google.gson.annotations.SerializedName;
import com.meldanex.lago.datamodel.XarSearchRequest;

import java.util.ArrayList;

public class XarRespPersistedSearchListModel {
    @SerializedName("Search")
    private ArrayList<XarSearchRequest> mPersistedSearchList;

    public ArrayList<XarSearchRequest> getPersistedSearchList() {
        return mPersistedSearchList;
    }

    public void setPersistedSearchList(ArrayList<XarSearchRequest> persistedSearchList) {
        mPersistedSearchList = persistedSearchList;
    }
}
