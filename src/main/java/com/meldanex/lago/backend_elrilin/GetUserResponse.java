/*
 * Gson model for the body returned by getUser: name fields, phone list, AppData preferences and an
 * Email object. It has no setters, so Gson fills it by reflection. Any key absent from the JSON
 * leaves its field null, the phones list included, so check before iterating.
 */
package com.meldanex.lago.backend_elrilin;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetUserResponse {
    @SerializedName("userID")
    String userID;
    @SerializedName("givenName")
    String givenName;
    @SerializedName("surname")
    String surname;
    @SerializedName("phones")
    ArrayList<Phone> phones;
    @SerializedName("appData")
    AppData appData;
    @SerializedName("email")
    Email email;


    public String getUserID() {
        return userID;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getSurname() {
        return surname;
    }

    public ArrayList<Phone> getPhones() {
        return phones;
    }

    public AppData getAppData() {
        return appData;
    }

    public Email getEmail() {
        return email;
    }
}
