/*
 * Wraps the Gson-mapped "Booking" array in a Parcelable so a whole set of bookings can pass
 * between Android components, delegating each element to XarBooking.CREATOR.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class XarBookingList implements Parcelable {
    @SerializedName("Booking")
    ArrayList<XarBooking> mBookings;

    /**
     * Keeps the caller's list itself, and the getter hands back that same live list.
     */
    public XarBookingList(ArrayList<XarBooking> bookings) {
        mBookings = bookings;
    }
    public ArrayList<XarBooking> getBookings() {
        return mBookings;
    }

    public void setBookings(ArrayList<XarBooking> bookings) {
        mBookings = bookings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is parcelled as a -1 count, and createTypedArrayList below rebuilds it as
        // null.
        dest.writeTypedList(this.mBookings);
    }

    protected XarBookingList(Parcel in) {
        this.mBookings = in.createTypedArrayList(XarBooking.CREATOR);
    }

    public static final Parcelable.Creator<XarBookingList> CREATOR = new Parcelable.Creator<XarBookingList>() {
        public XarBookingList createFromParcel(Parcel source) {
            return new XarBookingList(source);
        }

        public XarBookingList[] newArray(int size) {
            return new XarBookingList[size];
        }
    };
}
