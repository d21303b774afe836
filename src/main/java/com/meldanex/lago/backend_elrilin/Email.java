/*
 * Gson model of a user's email entry inside GetUserResponse, with status flags. The one-argument
 * constructor sets only the address; userID stays null and both flags stay false unless
 * deserialization fills them.
 */
package com.meldanex.lago.backend_elrilin;

import com.google.gson.annotations.SerializedName;

public class Email {
    @SerializedName("userID")
    String userID;
    @SerializedName("email")
    String email;
    @SerializedName("primary")
    boolean primary;
    @SerializedName("validated")
    boolean validated;

    public Email(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public boolean isPrimary() {
        return primary;
    }

    public String getUserID() {
        return userID;
    }

    public boolean isValidated() {
        return validated;
    }
}
