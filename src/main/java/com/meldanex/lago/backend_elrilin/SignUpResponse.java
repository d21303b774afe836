/*
 * Gson model for the reply to signUp and resendVerificationEmail: user id, user token and the
 * "changed" flag. The constructor takes userID, userToken, then isChanged, which differs from the
 * field order.
 */
package com.meldanex.lago.backend_elrilin;

import com.google.gson.annotations.SerializedName;

public class SignUpResponse {
    @SerializedName("userID")
    String userID;
    @SerializedName("changed")
    boolean isChanged;
    @SerializedName("userToken")
    String userToken;

    public SignUpResponse(String userID, String userToken, boolean isChanged) {
        this.userID = userID;
        this.userToken = userToken;
        this.isChanged = isChanged;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserToken() {
        return userToken;
    }

    public boolean isChanged() {
        return isChanged;
    }
}
