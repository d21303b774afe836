/*
 * Holds one named geographic point and converts it between several forms. It can be built from raw
 * coordinates, a Google Maps LatLng, an org.json object or a JSON string, and it can be written
 * back as a JSON string, a Gson object or a parcel. The JSON constructors and getAsString share
 * the Latitude, Longitude and Name key constants, so a string from getAsString can be parsed again
 * by the String constructor.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a map point (waypoint).
 */
public class XarMapPoint implements Parcelable {

    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";
    private static final String NAME = "Name";
    @SerializedName("Latitude")
    double mLatitude;
    @SerializedName("Longitude")
    double mLongitude;
    @SerializedName("Name")
    String mName;

    public XarMapPoint(double latitude, double longitude, String name) {
        mLatitude = latitude;
        mLongitude = longitude;
        mName = name;
    }

    public XarMapPoint(LatLng point, String name) {
        mLatitude = point.latitude;
        mLongitude = point.longitude;
        mName = name;
    }

    /**
     * Fields are read in order. If a JSONException occurs, the stack trace is printed and the
     * object keeps whatever was read before it. For example, a missing Name leaves the coordinates
     * set and mName null, while a missing Latitude leaves all three at 0, 0 and null.
     */
    public XarMapPoint(JSONObject mapPoint) {
        try {
            mLatitude = mapPoint.getDouble(LATITUDE);
            mLongitude = mapPoint.getDouble(LONGITUDE);
            mName = mapPoint.getString(NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A string that fails to parse, or lacks a key, is handled like the JSONObject constructor:
     * the trace is printed and the fields read so far are kept.
     */
    public XarMapPoint(String mapPoint) {

        try {
            JSONObject jsonMapPoint = new JSONObject(mapPoint);

            mLatitude = jsonMapPoint.getDouble(LATITUDE);
            mLongitude = jsonMapPoint.getDouble(LONGITUDE);
            mName = jsonMapPoint.getString(NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public LatLng getLatLng() {
        return new LatLng(mLatitude, mLongitude);
    }

    public void setLatLng(LatLng latLng) {
        mLongitude = latLng.longitude;
        mLatitude = latLng.latitude;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Builds a fresh JSON object on each call. A null name is stored by JSONObject.put as a
     * removed key, so the output then has no Name entry.
     */
    public String getAsString() {
        JSONObject json = new JSONObject();

        try {
            json.put(LATITUDE, mLatitude);
            json.put(LONGITUDE, mLongitude);
            json.put(NAME, mName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /*************************************
     * Parcelable Interface methods
     *************************************/
    protected XarMapPoint(Parcel in) {
        // Coordinates travel in the parcel as one LatLng parcelable, so this read must mirror the
        // LatLng write in writeToParcel before the name is read.
        LatLng ll = in.readParcelable(LatLng.class.getClassLoader());
        mLatitude = ll.latitude;
        mLongitude = ll.longitude;
        mName = in.readString();
    }

    public static final Creator<XarMapPoint> CREATOR = new Creator<XarMapPoint>() {
        @Override
        public XarMapPoint createFromParcel(Parcel in) {
            return new XarMapPoint(in);
        }

        @Override
        public XarMapPoint[] newArray(int size) {
            return new XarMapPoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        LatLng ll = new LatLng(mLatitude, mLongitude);
        dest.writeParcelable(ll, flags);
        dest.writeString(mName);
    }
}
