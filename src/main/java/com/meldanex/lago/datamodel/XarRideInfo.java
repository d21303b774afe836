/*
 * Describes one ride offer: offer id, begin time, free seats, source and destination, driver,
 * booking list and a route string. It is built from explicit values, from a JSONObject, through
 * Gson's @SerializedName keys, or from a Parcel via CREATOR. Only Gson and the Parcel can fill the
 * booking list and route; the other two constructors leave both null.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class XarRideInfo implements Parcelable {
    @SerializedName("RideOfferId")
    private int rideOfferId;
    @SerializedName("BeginTime")
    private int beginTime;
    @SerializedName("AvailableSeats")
    private int availableSeats;
    @SerializedName("Source")
    private XarMapPoint source;
    @SerializedName("Destination")
    private XarMapPoint destination;
    @SerializedName("DriverInfo")
    private XarUser driverInfo;
    @SerializedName("BookingList")
    private XarBookingList bookingList;
    /**
     * Kept as a raw string; this class never parses it.
     */
    @SerializedName("Route")
    private String route;

    public XarRideInfo(int rideOfferId, int beginTime, int availableSeats, XarMapPoint source, XarMapPoint destination, XarUser driverInfo) {
        this.rideOfferId = rideOfferId;
        this.beginTime = beginTime;
        this.availableSeats = availableSeats;
        this.source = source;
        this.destination = destination;
        this.driverInfo = driverInfo;
    }

    /**
     * Fields are filled in order, and a missing key stops at that step. For example, if Source is
     * absent, the id, begin time and seats are set, while source, destination and driver stay
     * null.
     */
    public XarRideInfo(JSONObject rideInfo) {
        try {
            rideOfferId = rideInfo.getInt("RideOfferId");
            beginTime = rideInfo.getInt("BeginTime");
            availableSeats = rideInfo.getInt("AvailableSeats");
            source = new XarMapPoint(rideInfo.getJSONObject("Source"));
            destination = new XarMapPoint(rideInfo.getJSONObject("Destination"));
            driverInfo = new XarUser(rideInfo.getJSONObject("DriverInfo"));
        } catch (JSONException e) {
            // The exception is only printed, so callers get a partly filled object rather than an
            // error.
            e.printStackTrace();
        }
    }

    public int getRideOfferId() {
        return rideOfferId;
    }

    public void setRideOfferId(int rideOfferId) {
        this.rideOfferId = rideOfferId;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public int getAvailableSeats() {
        return availableSeats;
    }

    public void setAvailableSeats(int availableSeats) {
        this.availableSeats = availableSeats;
    }

    public XarMapPoint getSource() {
        return source;
    }

    public void setSource(XarMapPoint source) {
        this.source = source;
    }

    public XarMapPoint getDestination() {
        return destination;
    }

    public void setDestination(XarMapPoint destination) {
        this.destination = destination;
    }

    public XarUser getDriverInfo() {
        return driverInfo;
    }

    public void setDriverInfo(XarUser driverInfo) {
        this.driverInfo = driverInfo;
    }

    /**
     * Never returns null. With no booking list it returns a fresh empty ArrayList, and changes to
     * that list are not kept. Otherwise it returns whatever XarBookingList.getBookings gives.
     */
    public ArrayList<XarBooking> getBookingList() {
        return bookingList != null ? bookingList.getBookings() : new ArrayList<XarBooking>();
    }

    public String getRoute() {
        return route;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is id, begin time, seats, source, destination, driver, booking list, then route
     * last. The Parcel constructor reads the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rideOfferId);
        dest.writeInt(this.beginTime);
        dest.writeInt(this.availableSeats);
        dest.writeParcelable(this.source, flags);
        dest.writeParcelable(this.destination, flags);
        dest.writeParcelable(this.driverInfo, flags);
        // writeParcelable also accepts a null booking list, which readParcelable then returns as
        // null.
        dest.writeParcelable(this.bookingList, flags);
        dest.writeString(this.route);
    }

    protected XarRideInfo(Parcel in) {
        this.rideOfferId = in.readInt();
        this.beginTime = in.readInt();
        this.availableSeats = in.readInt();
        this.source = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.destination = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.driverInfo = in.readParcelable(XarUser.class.getClassLoader());
        this.bookingList = in.readParcelable(XarBookingList.class.getClassLoader());
        this.route = in.readString();
    }

    public static final Creator<XarRideInfo> CREATOR = new Creator<XarRideInfo>() {
        @Override
        public XarRideInfo createFromParcel(Parcel source) {
            return new XarRideInfo(source);
        }

        @Override
        public XarRideInfo[] newArray(int size) {
            return new XarRideInfo[size];
        }
    };
}
