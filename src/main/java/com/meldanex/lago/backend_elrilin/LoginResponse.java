/*
 * Gson fills userToken from the reply's "userToken" key, and getUserToken hands it back unchanged.
 */
package com.meldanex.lago.backend_elrilin;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of account/login and account/facebook/{token}.
 */
public class LoginResponse {
    @SerializedName("userToken")
    String userToken;

    public String getUserToken() {
        return userToken;
    }
}
