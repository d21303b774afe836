// Stand-in for the routing SDK's Location: a named point in degrees, read from the ride server's
// JSON ("lat", "lng", "name", "bearing") and handed around the app (Gson, Parcel).
package com.elrilin.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Location implements ILatLon, Parcelable {

    private double lat;
    @SerializedName("lng") private double lon;
    private String name;
    private int bearing;

    public Location() {
    }

    public Location(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    protected Location(Parcel in) {
        lat = in.readDouble();
        lon = in.readDouble();
        name = in.readString();
        bearing = in.readInt();
    }

    @Override
    public double getLat() {
        return lat;
    }

    @Override
    public double getLon() {
        return lon;
    }

    @Override
    public void setLat(double value) {
        lat = value;
    }

    @Override
    public void setLon(double value) {
        lon = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Heading in degrees clockwise from north.
     */
    public int getBearing() {
        return bearing;
    }

    public void setBearing(int bearing) {
        this.bearing = bearing;
    }

    /**
     * Initial great-circle bearing from this point to the other one, in degrees [0, 360).
     */
    public float getBearingTo(Location other) {
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(other.lat);
        double dLon = Math.toRadians(other.lon - lon);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0);
    }

    @Override
    public String toString() {
        return (name != null ? name + " " : "") + "(" + lat + ", " + lon + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(name);
        dest.writeInt(bearing);
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
