/*
 * Carries the state of a ride search between Android components as a Parcelable. It holds the
 * chosen ride option, the number of passengers and two driver counts. writeToParcel and the Parcel
 * constructor move the four fields in the same order: option, passengers, possible drivers,
 * filtered drivers.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class XarFindRideInfo implements Parcelable {

    private XarRideOption mRideOption;
    /**
     * A new instance assumes one passenger, while both driver counts start at zero.
     */
    private int mPassengers = 1;
    private int mPossibleDrivers = 0;
    private int mFilteredDrivers = 0;

    public XarFindRideInfo() {
    }

    /*******************************
     * Getters and setters
     ******************************/
    public XarRideOption getRideOption() {
        return mRideOption;
    }

    public void setRideOption(XarRideOption rideOption) {
        mRideOption = rideOption;
    }

    public int getPassengers() {
        return mPassengers;
    }

    public void setPassengers(int passengers) {
        mPassengers = passengers;
    }

    public int getPossibleDrivers() {
        return mPossibleDrivers;
    }

    public void setPossibleDrivers(int possibleDrivers) {
        mPossibleDrivers = possibleDrivers;
    }

    public int getFilteredDrivers() {
        return mFilteredDrivers;
    }

    public void setFilteredDrivers(int filteredDrivers) {
        mFilteredDrivers = filteredDrivers;
    }

    /*************************************
     * Parcelable Interface methods
     *************************************/
    protected XarFindRideInfo(Parcel in) {
        // Reads must follow the exact order of writeToParcel; swapping two readInt calls would
        // silently swap the counts, because all three are untyped ints in the parcel.
        mRideOption = in.readParcelable(XarRideOption.class.getClassLoader());
        mPassengers = in.readInt();
        mPossibleDrivers = in.readInt();
        mFilteredDrivers = in.readInt();
    }

    public static final Creator<XarFindRideInfo> CREATOR = new Creator<XarFindRideInfo>() {
        @Override
        public XarFindRideInfo createFromParcel(Parcel in) {
            return new XarFindRideInfo(in);
        }

        @Override
        public XarFindRideInfo[] newArray(int size) {
            return new XarFindRideInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested option is written with its own Parcelable code and the same flags, and read
        // back with XarRideOption's class loader.
        dest.writeParcelable(mRideOption, flags);
        dest.writeInt(mPassengers);
        dest.writeInt(mPossibleDrivers);
        dest.writeInt(mFilteredDrivers);
    }
}
