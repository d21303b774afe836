/*
 * Request body for sending a one-time password. Gson writes the mobile number, country code and
 * phone id under MobileNumber, CountryCode and PhoneID, and the constructor sets all three.
 */
package com.meldanex.lago.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * Simple wrapper for the API's JSON
 */
public class XarSendOTP {
    @SerializedName("MobileNumber")
    String mMobileNumber;

    @SerializedName("CountryCode")
    String mCountryCode;

    @SerializedName("PhoneID")
    String mPhoneId;

    public XarSendOTP(String mobileNumber, String countryCode, String phoneId) {
        this.mMobileNumber = mobileNumber;
        this.mCountryCode = countryCode;
        this.mPhoneId = phoneId;
    }

    public String getMobileNumber() {
        return mMobileNumber;
    }

    public String getPhoneId() {
        return mPhoneId;
    }

    public String getCountryCode() {
        return mCountryCode;
    }
}
