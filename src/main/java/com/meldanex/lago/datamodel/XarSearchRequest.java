/*
 * Carries the parameters of a new ride search (source, destination, type, time and seats) for Gson
 * to map to JSON, together with a search id and an active flag. The public constructor leaves
 * mSearchId at 0 and mActive false; setSearchId or a Gson read fills them. It is Parcelable, with
 * the search id first in the parcel and the active flag last as one byte.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class XarSearchRequest implements Parcelable {
    @SerializedName("Source")
    private XarMapPoint mSource;
    @SerializedName("Destination")
    private XarMapPoint mDestination;
    @SerializedName("Type")
    private String mType;
    @SerializedName("Time")
    private int mTime;
    @SerializedName("Seats")
    private int mSeats;
    @SerializedName("SearchId")
    private int mSearchId;
    @SerializedName("Active")
    private boolean mActive;

    public XarSearchRequest(XarMapPoint source, XarMapPoint destination, String type, int time, int seats) {
        this.mSource = source;
        this.mDestination = destination;
        this.mType = type;
        this.mTime = time;
        this.mSeats = seats;
    }

    /**
     * Reads in writeToParcel's order, which starts with mSearchId rather than following the field
     * declarations. Changing the order on one side alone would shift every later value.
     */
    protected XarSearchRequest(Parcel in) {
        this.mSearchId = in.readInt();
        this.mSource = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.mDestination = in.readParcelable(XarMapPoint.class.getClassLoader());
        this.mType = in.readString();
        this.mTime = in.readInt();
        this.mSeats = in.readInt();
        this.mActive = in.readByte() != 0;
    }

    public static final Creator<XarSearchRequest> CREATOR = new Creator<XarSearchRequest>() {
        @Override
        public XarSearchRequest createFromParcel(Parcel source) {
            return new XarSearchRequest(source);
        }

        @Override
        public XarSearchRequest[] newArray(int size) {
            return new XarSearchRequest[size];
        }
    };

    public XarMapPoint getSource() {
        return mSource;
    }

    public XarMapPoint getDestination() {
        return mDestination;
    }

    public String getType() {
        return mType;
    }

    public int getTime() {
        return mTime;
    }

    public int getSeats() {
        return mSeats;
    }

    public int getSearchId() {
        return mSearchId;
    }

    public void setSearchId(int searchId) {
        this.mSearchId = searchId;
    }

    public boolean isActive() {
        return mActive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSearchId);
        dest.writeParcelable(this.mSource, flags);
        dest.writeParcelable(this.mDestination, flags);
        dest.writeString(this.mType);
        dest.writeInt(this.mTime);
        dest.writeInt(this.mSeats);
        // Any non-zero byte reads back as true.
        dest.writeByte(this.mActive ? (byte) 1 : (byte) 0);
    }
}
