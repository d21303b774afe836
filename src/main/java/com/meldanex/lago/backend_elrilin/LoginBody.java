package com.meldanex.lago.backend_elrilin;

import com.google.gson.annotations.SerializedName;

/**
 * Body of account/login: the e-mail under "username", and the password.
 */
public class LoginBody {
    @SerializedName("username")
    String username;

    @SerializedName("password")
    String password;

    public LoginBody(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
