package com.meldanex.lago.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the PUT calls on ride requests, traveller requests and searches: true confirms (or
 * keeps a search), false cancels.
 */
public class XarConfirmationRequest {
    @SerializedName("ConfirmationRequest")
    boolean mConfirmation;

    public XarConfirmationRequest(boolean confirmation) {
        this.mConfirmation = confirmation;
    }
}
