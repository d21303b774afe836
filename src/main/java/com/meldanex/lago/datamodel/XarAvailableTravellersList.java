/*
 * Wraps the Gson-mapped "AvailableTraveller" array and parcels it as a typed list, using
 * XarAvailableTraveller.CREATOR to rebuild each element.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class XarAvailableTravellersList implements Parcelable {
    @SerializedName("AvailableTraveller")
    private List<XarAvailableTraveller> mXarAvailableTravellersList;

    /**
     * Unlike the rides list, this getter does not substitute an empty list, so it returns null
     * when the JSON had no such array.
     */
    public List<XarAvailableTraveller> getAvailableTravellersList() {
        return mXarAvailableTravellersList;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a -1 count, and createTypedArrayList reads that back as null,
        // so null survives the round trip.
        dest.writeTypedList(this.mXarAvailableTravellersList);
    }

    public XarAvailableTravellersList() {
    }

    protected XarAvailableTravellersList(Parcel in) {
        this.mXarAvailableTravellersList = in.createTypedArrayList(XarAvailableTraveller.CREATOR);
    }

    public static final Parcelable.Creator<XarAvailableTravellersList> CREATOR = new Parcelable.Creator<XarAvailableTravellersList>() {
        public XarAvailableTravellersList createFromParcel(Parcel source) {
            return new XarAvailableTravellersList(source);
        }

        public XarAvailableTravellersList[] newArray(int size) {
            return new XarAvailableTravellersList[size];
        }
    };
}
