/*
 * User preferences (gender, talker and smoker flags), filled by Gson from the "appData" JSON
 * object and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must use one order: gender, talker, smoker.
 */
package com.meldanex.lago.backend_elrilin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppData implements Parcelable {
    @SerializedName("gender")
    String gender;

    @SerializedName("talker")
    boolean talker;

    @SerializedName("smoker")
    boolean smoker;

    public String getGender() {
        return gender;
    }

    public boolean isTalker() {
        return talker;
    }

    public boolean isSmoker() {
        return smoker;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parameter order is gender, smoker, talker, unlike the field and parcel order, so callers
     * must pass the two flags in this order.
     */
    public AppData(String gender, boolean smoker, boolean talker) {
        this.smoker = smoker;
        this.gender = gender;
        this.talker = talker;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gender);
        // Each boolean travels as one byte, 1 for true and 0 for false; the reader takes any
        // nonzero byte as true.
        dest.writeByte(this.talker ? (byte) 1 : (byte) 0);
        dest.writeByte((byte) (this.smoker ? 1 : 0));
    }

    public AppData() {
    }

    protected AppData(Parcel in) {
        this.gender = in.readString();
        this.talker = in.readByte() != 0;
        this.smoker = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AppData> CREATOR = new Parcelable.Creator<AppData>() {
        @Override
        public AppData createFromParcel(Parcel source) {
            return new AppData(source);
        }

        @Override
        public AppData[] newArray(int size) {
            return new AppData[size];
        }
    };
}
