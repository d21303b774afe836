package com.meldanex.lago.backend;

import com.google.gson.annotations.SerializedName;

/**
 * Paging bounds shared by the list responses. EndIndex is the index of the last item returned.
 */
public class XarReqBaseModel {
    @SerializedName("TotalCount")
    int mTotalCount;

    @SerializedName("StartIndex")
    int mStartIndex;

    @SerializedName("EndIndex")
    int mEndIndex;

    public int getTotalCount() {
        return mTotalCount;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public int getEndIndex() {
        return mEndIndex;
    }
}
