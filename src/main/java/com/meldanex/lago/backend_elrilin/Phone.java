/*
 * Phone number entry from the user profile, read by Gson and passed between Android components as
 * a Parcelable. The parcel holds four strings (id, phone, phoneCode, type) followed by one
 * validated byte. The Parcel constructor reads them back in exactly that order, so adding a field
 * means changing both sides together.
 */
package com.meldanex.lago.backend_elrilin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Phone implements Parcelable {
    @SerializedName("id")
    String phoneId;
    @SerializedName("phone")
    String phone;
    @SerializedName("phoneCode")
    String phoneCode;
    @SerializedName("type")
    String type;
    @SerializedName("validated")
    boolean validated;

    public Phone(String phoneId, String phone, String phoneCode, String type, boolean validated) {
        this.phoneId = phoneId;
        this.phone = phone;
        this.phoneCode = phoneCode;
        this.type = type;
        this.validated = validated;
    }

    /**
     * This constructor takes phoneCode first and phoneId last, unlike the five-argument one, which
     * starts with phoneId; validated is left false here. All four parameters are Strings, so
     * swapped arguments still compile.
     */
    public Phone(String phoneCode, String phone, String type, String phoneId) {
        this.phoneCode = phoneCode;
        this.phone = phone;
        this.type = type;
        this.phoneId = phoneId;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getType() {
        return type;
    }

    public boolean isValidated() {
        return validated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phoneId);
        dest.writeString(this.phone);
        dest.writeString(this.phoneCode);
        dest.writeString(this.type);
        dest.writeByte(this.validated ? (byte) 1 : (byte) 0);
    }

    public Phone() {
    }

    protected Phone(Parcel in) {
        this.phoneId = in.readString();
        this.phone = in.readString();
        this.phoneCode = in.readString();
        this.type = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
        this.validated = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Phone> CREATOR = new Parcelable.Creator<Phone>() {
        @Override
        public Phone createFromParcel(Parcel source) {
            return new Phone(source);
        }

        @Override
        public Phone[] newArray(int size) {
            return new Phone[size];
        }
    };

}
