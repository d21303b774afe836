/*
 * Response model holding ride requests, read by Gson from the JSON key "RideRequest" and passed
 * between Android components as a Parcelable. Only the request list goes into the parcel; no
 * fields of the base class are written.
 */
package com.meldanex.lago.backend;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.meldanex.lago.datamodel.XarRideRequest;

import java.util.ArrayList;
import java.util.List;

public class XarRespRideRequestModel extends XarReqBaseModel implements Parcelable {

    @SerializedName("RideRequest")
    List<XarRideRequest> mRideRequests;

    public XarRespRideRequestModel() {
        mRideRequests = new ArrayList<>();
    }

    public List<XarRideRequest> getRideRequests() { return mRideRequests; }

    public void setRideRequests(List<XarRideRequest> rideRequests) {
        this.mRideRequests = rideRequests;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList and createTypedArrayList are a matched pair: a count followed by each
        // element parceled by XarRideRequest itself. A null list is written as count -1 and reads
        // back as null, so the Parcel constructor below must keep reading the same way.
        dest.writeTypedList(mRideRequests);
    }

    public static final Creator<XarRespRideRequestModel> CREATOR = new Creator<XarRespRideRequestModel>() {
        @Override
        public XarRespRideRequestModel createFromParcel(Parcel source) {
            return new XarRespRideRequestModel(source);
        }

        @Override
        public XarRespRideRequestModel[] newArray(int size) {
            return new XarRespRideRequestModel[size];
        }
    };

    protected XarRespRideRequestModel(Parcel in) {
        this.mRideRequests = in.createTypedArrayList(XarRideRequest.CREATOR);
    }

}
