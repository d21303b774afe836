/*
 * Holds one ride option returned for a search: its id, pickup and drop-off points and times, the
 * ride details, and the id of the search it belongs to. It can be built from a JSONObject field by
 * field, from explicit values, or rebuilt from a Parcel, and Gson maps the annotated keys. The
 * parcel constructor must read values in exactly the order writeToParcel writes them, so a field
 * added to one side must be added to the other at the same position.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class XarRideOption implements Parcelable {
    @SerializedName("RideOptionId")
    private int rideOptionID;
    @SerializedName("RideInfo")
    private XarRideInfo rideInfo;
    @SerializedName("DropoffPoint")
    private XarMapPoint dropOffPoint;
    @SerializedName("PickupPoint")
    private XarMapPoint pickUpPoint;
    @SerializedName("PickupTime")
    private int pickUpTime;
    @SerializedName("DropOffTime")
    private int dropOffTime;
    /**
     * Has no key annotation and is never read by the JSON constructor, so it stays 0 until the
     * full constructor or setSearchId supplies it.
     */
    private int mSearchId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, ride info, drop-off point, pickup point, pickup time, drop-off time,
        // search id, and the Parcel constructor reads in the same sequence.
        dest.writeInt(this.rideOptionID);
        // writeParcelable records the class name before the object, and a null field is written as
        // a null marker that reads back as null.
        dest.writeParcelable(this.rideInfo, flags);
        dest.writeParcelable(this.dropOffPoint, flags);
        dest.writeParcelable(this.pickUpPoint, flags);
        dest.writeInt(this.pickUpTime);
        dest.writeInt(this.dropOffTime);
        dest.writeInt(this.mSearchId);
    }

    /**
     * Reads keys in sequence inside one try block. If a key is missing or has the wrong type, the
     * JSONException is printed and every field after that point keeps its default. For example, a
     * missing DropoffPoint leaves both points and rideInfo null, while the id and both times are
     * already set.
     */
    public XarRideOption(JSONObject rideOption) {
        try {
            this.rideOptionID = rideOption.getInt("RideOptionId");
            this.dropOffTime = rideOption.getInt("DropOffTime");
            this.pickUpTime = rideOption.getInt("PickupTime");
            JSONObject jSonObject = rideOption.getJSONObject("DropoffPoint");
            // Each map point is rebuilt from its Latitude, Longitude and Name keys.
            dropOffPoint = new XarMapPoint(new LatLng(jSonObject.getDouble("Latitude"), jSonObject.getDouble("Longitude")), jSonObject.getString("Name"));
            jSonObject = rideOption.getJSONObject("PickupPoint");
            pickUpPoint = new XarMapPoint(new LatLng(jSonObject.getDouble("Latitude"), jSonObject.getDouble("Longitude")), jSonObject.getString("Name"));
            rideInfo = new XarRideInfo(rideOption.getJSONObject("RideInfo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public XarRideOption(int rideOptionID, XarRideInfo rideInfo, XarMapPoint dropOffPoint, XarMapPoint pickUpPoint, int pickUpTime, int dropOffTime, int searchId) {
        this.rideOptionID = rideOptionID;
        this.rideInfo = rideInfo;
        this.dropOffPoint = dropOffPoint;
        this.pickUpPoint = pickUpPoint;
        this.pickUpTime = pickUpTime;
        this.dropOffTime = dropOffTime;
        this.mSearchId = searchId;
    }

    /**
     * Passing each nested type's class loader lets readParcelable resolve the class name stored by
     * writeParcelable.
     */
    protected XarRideOption(Parcel in) {
        this.rideOptionID = in.readInt();
        this.rideInfo = in.readParcelable(XarRideInfo.class.getClassLoader());
        this.dropOffPoint = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.pickUpPoint = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.pickUpTime = in.readInt();
        this.dropOffTime = in.readInt();
        this.mSearchId = in.readInt();
    }

    public static final Parcelable.Creator<XarRideOption> CREATOR = new Parcelable.Creator<XarRideOption>() {
        @Override
        public XarRideOption createFromParcel(Parcel source) {
            return new XarRideOption(source);
        }

        @Override
        public XarRideOption[] newArray(int size) {
            return new XarRideOption[size];
        }
    };

    public int getSearchId() {
        return mSearchId;
    }

    public void setSearchId(int searchId) {
        this.mSearchId = searchId;
    }

    public XarRideInfo getRideInfo() {
        return this.rideInfo;
    }

    public void setRideInfo(XarRideInfo rideInfo) {
        this.rideInfo = rideInfo;
    }

    public int getRideOptionID() {
        return rideOptionID;
    }

    public void setRideOptionID(int rideOptionID) {
        this.rideOptionID = rideOptionID;
    }

    public int getDropOffTime() {
        return dropOffTime;
    }

    public void setDropOffTime(int dropOffTime) {
        this.dropOffTime = dropOffTime;
    }

    public int getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(int pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public XarMapPoint getDropOffPoint() {
        return dropOffPoint;
    }

    public void setDropOffPoint(XarMapPoint dropOffPoint) {
        this.dropOffPoint = dropOffPoint;
    }

    public XarMapPoint getPickUpPoint() {
        return pickUpPoint;
    }

    public void setPickUpPoint(XarMapPoint pickUpPoint) {
        this.pickUpPoint = pickUpPoint;
    }
}
