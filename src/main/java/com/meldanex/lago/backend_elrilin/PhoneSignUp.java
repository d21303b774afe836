package com.meldanex.lago.backend_elrilin;

import com.google.gson.annotations.SerializedName;

/**
 * The phone sent with a sign-up. phoneCode is the country code without '+', e.g. "44".
 */
public class PhoneSignUp {
    @SerializedName("phoneCode")
    String phoneCode;

    @SerializedName("phone")
    String phone;

    @SerializedName("type")
    String type;

    public PhoneSignUp(String phoneCode, String phone, String type) {
        this.phoneCode = phoneCode;
        this.phone = phone;
        this.type = type;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getPhone() {
        return phone;
    }
}
