/*
 * Holds one pending ride request: its id, pickup and dropoff points, pickup time, seat count, the
 * requesting traveller and a local confirmed flag. Instances come from Gson through the
 * @SerializedName keys, from a JSONObject through the second constructor, or from a Parcel through
 * CREATOR. writeToParcel and the Parcel constructor must handle fields in the same order, because
 * Parcel data carries no field names.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class XarPendingRideRequest implements Parcelable {
    @SerializedName("RideRequestId")
    private int mRideRequestId;
    @SerializedName("PickupPoint")
    private XarMapPoint mPickupPoint;
    @SerializedName("DropoffPoint")
    private XarMapPoint mDropoffPoint;
    @SerializedName("PickupTime")
    private int mPickupTime;
    @SerializedName("Seats")
    private int mSeats;
    @SerializedName("TravellerInfo")
    private XarUser mTraveller;
    private boolean mIsConfirmed = false;

    public XarPendingRideRequest() {
    }

    public XarPendingRideRequest(JSONObject jsonPendingRideRequest) {
        // Fields are filled one by one, so a missing or mistyped key stops the rest. For example,
        // if Seats is absent, the id and pickup time are already set, seats stays 0, and both
        // points and the traveller stay null.
        try {
            mRideRequestId = jsonPendingRideRequest.getInt("RideRequestId");
            mPickupTime = jsonPendingRideRequest.getInt("PickupTime");
            mSeats = jsonPendingRideRequest.getInt("Seats");
            mPickupPoint = new XarMapPoint(jsonPendingRideRequest.getString("PickupPoint"));
            mDropoffPoint = new XarMapPoint(jsonPendingRideRequest.getString("DropoffPoint"));
            mTraveller = new XarUser(jsonPendingRideRequest.getJSONObject("Traveller"));
        } catch (JSONException e) {
            // The JSONException is only printed, so the constructor still returns an object,
            // possibly only partly filled.
            e.printStackTrace();
        }
    }

    public int getRideRequestId() {
        return mRideRequestId;
    }

    public XarMapPoint getPickupPoint() {
        return mPickupPoint;
    }

    public XarMapPoint getDropoffPoint() {
        return mDropoffPoint;
    }

    public int getPickupTime() {
        return mPickupTime;
    }

    public int getSeats() {
        return mSeats;
    }

    public XarUser getTraveller() {
        return mTraveller;
    }


    public boolean isConfirmed() {
        return mIsConfirmed;
    }

    public void setConfirmed(boolean confirm) {
        this.mIsConfirmed = confirm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mRideRequestId);
        dest.writeParcelable(this.mPickupPoint, flags);
        dest.writeParcelable(this.mDropoffPoint, flags);
        dest.writeInt(this.mPickupTime);
        dest.writeInt(this.mSeats);
        dest.writeParcelable(this.mTraveller, flags);
        // The boolean goes out as one byte, 1 or 0, and reads back as true for any nonzero byte.
        dest.writeByte(this.mIsConfirmed ? (byte) 1 : (byte) 0);
    }

    protected XarPendingRideRequest(Parcel in) {
        this.mRideRequestId = in.readInt();
        this.mPickupPoint = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.mDropoffPoint = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.mPickupTime = in.readInt();
        this.mSeats = in.readInt();
        this.mTraveller = in.readParcelable(XarUser.class.getClassLoader());
        this.mIsConfirmed = in.readByte() != 0;
    }

    public static final Creator<XarPendingRideRequest> CREATOR = new Creator<XarPendingRideRequest>() {
        @Override
        public XarPendingRideRequest createFromParcel(Parcel source) {
            return new XarPendingRideRequest(source);
        }

        @Override
        public XarPendingRideRequest[] newArray(int size) {
            return new XarPendingRideRequest[size];
        }
    };
}
