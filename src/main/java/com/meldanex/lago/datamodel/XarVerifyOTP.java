/*
 * Request body for checking a one-time password. Gson writes the numeric code under OTP and the
 * phone id under PhoneID, and both are fixed by the constructor.
 */
package com.meldanex.lago.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 *  Simple wrapper for the API's JSON
 *
 */
public class XarVerifyOTP {
    public int getOTP() {
        return mOTP;
    }

    public String getPhoneId() {
        return mPhoneId;
    }

    @SerializedName("OTP")
    int mOTP;

    @SerializedName("PhoneID")
    String mPhoneId;

    public XarVerifyOTP(int OTP, String phoneId) {
        mOTP = OTP;
        mPhoneId = phoneId;
    }
}
