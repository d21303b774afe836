/*
 * Carries one e-mail sign-up request, which Gson writes out with each field under its
 * @SerializedName key and appData and phone nested as JSON objects. The constructor sets every
 * field once, and the getters read them back. There are no setters, so a body cannot change after
 * it is built, and the password has no getter.
 */
package com.meldanex.lago.backend_elrilin;

import com.google.gson.annotations.SerializedName;

/**
 * Body of account/esignup: the e-mail under "username", the password, the names, the ride
 * filters and the mobile phone.
 */
public class SignUpBody {
    @SerializedName("username")
    String username;

    @SerializedName("password")
    String password;

    @SerializedName("givenName")
    String givenName;

    @SerializedName("surname")
    String surname;

    @SerializedName("appData")
    AppData appData;

    @SerializedName("phone")
    PhoneSignUp phone;

    /**
     * Nothing is checked here: null or empty values go into the request exactly as they are passed
     * in.
     */
    public SignUpBody(String username, String password, String givenName, String surname,
                      AppData appData, PhoneSignUp phone) {
        this.username = username;
        this.password = password;
        this.givenName = givenName;
        this.surname = surname;
        this.appData = appData;
        this.phone = phone;
    }

    public String getUsername() {
        return username;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getSurname() {
        return surname;
    }

    public AppData getAppData() {
        return appData;
    }

    public PhoneSignUp getPhone() {
        return phone;
    }
}
