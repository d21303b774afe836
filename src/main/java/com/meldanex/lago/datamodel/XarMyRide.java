/*
 * Brings the app's ride-related objects into one model: bookings, ride offers, ride requests,
 * pending and available traveller or driver requests, and persisted searches. Each typed
 * constructor copies the id, pickup and dropoff points and pickup time from its source. It records
 * an OBJECT_TYPE_ constant for the source kind and, for several kinds, a PARTNER_STATUS_ or
 * CONFIRMATION_PENDING status. Callers branch on getObjectType and getStatus. Instances pass
 * between Android components as Parcelables, and writeToParcel and the Parcel constructor keep one
 * field order.
 */
package com.meldanex.lago.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldanex.lago.util.XarUtils;

/**
 * Class which represents a generic 'my ride'.
 */
public class XarMyRide implements Parcelable{

    /**
     * These counts stay zero unless the ride-offer constructor, a setter or a parcel sets them.
     */
    int pendingRideRequestCount = 0;
    int pendingTravellerRequestCount = 0;
    int confirmedCount = 0;

    /**
     * The status values and CONFIRMATION_PENDING share one int field, so they must stay distinct.
     * 0 is also the default for any constructor that sets no status.
     */
    public static final int PARTNER_STATUS_PENDING_RIDE_REQUEST = 1;
    public static final int PARTNER_STATUS_PENDING_TRAVELLER_REQUEST = 2;
    public static final int PARTNER_STATUS_CONFIRMED = 0;
    public static final int PARTNER_STATUS_NEW = 3;
    public static final int PARTNER_STATUS_NEW_TRAVELLER = 4;
    public static final int PARTNER_STATUS_NEW_DRIVER = 5;

    public static final int CONFIRMATION_PENDING = 6;

    /**
     * Values for mObjectType, identifying which source class or role this entry came from.
     */
    public static final int OBJECT_TYPE_XAR_BOOKING = 1;
    public static final int OBJECT_TYPE_XAR_RIDE_OFFER = 2;
    public static final int OBJECT_TYPE_XAR_RIDE_REQUEST = 3;
    public static final int OBJECT_TYPE_XAR_TRAVELLER_REQUEST = 4;
    public static final int OBJECT_TYPE_XAR_PERSISTED_SEARCH = 5;
    public static final int OBJECT_TYPE_XAR_PENDING_RIDE_REQUEST = 6;
    public static final int OBJECT_TYPE_XAR_PENDING_TRAVELLER_REQUEST = 7;
    public static final int OBJECT_TYPE_XAR_AVAILABLE_TRAVELLER = 8;
    public static final int OBJECT_TYPE_XAR_AVAILABLE_DRIVER = 9;


    int mObjectType;
    int mId;
    XarMapPoint mPickupPoint;
    XarMapPoint mDropoffPoint;
    int mPickupTime;
    int mSeats;
    boolean mIsDriverConfirmed;
    int mStatus;
    boolean mIsActive;
    private boolean isActive;

    XarUser mUser;

    private String mRoute;

    /**
     * Sets only the type; every other field keeps its Java default (0, false or null).
     */
    public XarMyRide(int objectType) {
        mObjectType = objectType;
    }

    public XarMyRide(XarPendingRideRequest object) {
        mObjectType = OBJECT_TYPE_XAR_PENDING_RIDE_REQUEST;
        mId = object.getRideRequestId();
        mStatus = PARTNER_STATUS_PENDING_RIDE_REQUEST;
        mUser = object.getTraveller();
        mIsActive = true;
        mPickupPoint = object.getPickupPoint();
        mDropoffPoint = object.getDropoffPoint();
        mPickupTime = object.getPickupTime();
    }

    public XarMyRide(XarAvailableTraveller object) {
        mObjectType = OBJECT_TYPE_XAR_AVAILABLE_TRAVELLER;
        mId = object.getRequestId();
        mStatus = PARTNER_STATUS_NEW_TRAVELLER;
        mUser = object.getTravellerInfo();
        mIsActive = true;
        mPickupPoint = object.getPickupPoint();
        mDropoffPoint = object.getDropoffPoint();
        mPickupTime = object.getPickupTime();
    }

    /**
     * When the request carries ride info, the user shown is the driver from that info; otherwise
     * it is the traveller.
     */
    public XarMyRide(XarPendingTravellerRequestInsideRideOffer object) {
        mObjectType = OBJECT_TYPE_XAR_PENDING_TRAVELLER_REQUEST;
        mId = object.getId();
        mStatus = PARTNER_STATUS_PENDING_TRAVELLER_REQUEST;
        mUser = object.getRideInfo() != null? object.getRideInfo().getDriverInfo() : object.getTraveller();
        mIsActive = true;
        mPickupPoint = object.getPickupPoint();
        mDropoffPoint = object.getDropoffPoint();
        mPickupTime = object.getPickupTime();
    }

    public XarMyRide(XarPendingTravellerRequest object) {
        mObjectType = OBJECT_TYPE_XAR_PENDING_TRAVELLER_REQUEST;
        mId = object.getId();
        mStatus = PARTNER_STATUS_PENDING_TRAVELLER_REQUEST;
        mUser = object.getRideInfo() != null? object.getRideInfo().getDriverInfo() : object.getTraveller();
        mIsActive = true;
        mPickupPoint = object.getPickupPoint();
        mDropoffPoint = object.getDropoffPoint();
        mPickupTime = object.getPickupTime();
    }

    /**
     * No status is set, so a ride offer keeps status 0, the same value as
     * PARTNER_STATUS_CONFIRMED. Each list is null-checked, so a missing list leaves its count at 0
     * instead of throwing.
     */
    public XarMyRide(XarRideOffer object) {
        mObjectType = OBJECT_TYPE_XAR_RIDE_OFFER;
        mId = object.getRideOfferId();
        mPickupPoint = object.getSource();
        mDropoffPoint = object.getDestination();
        mPickupTime = object.getBeginTime();
        mSeats = object.getAvailableSeats();
        mIsActive = object.isActive();

        if( object.getPendingRideRequests() != null ){
            pendingRideRequestCount = object.getPendingRideRequests().size();
        }

        if( object.getPendingTravellerRequest() != null ){
            pendingTravellerRequestCount = object.getPendingTravellerRequest().size();
        }

        if( object.getBookingList() != null ){
            confirmedCount = object.getBookingList().size();
        }
    }

    /**
     * The user and route come from the ride info when present. Without ride info, the user falls
     * back to the traveller and mRoute stays null.
     */
    public XarMyRide(XarBooking object) {
        mObjectType = OBJECT_TYPE_XAR_BOOKING;
        mId = object.getId();
        mPickupPoint = object.getPickupPoint();
        mDropoffPoint = object.getDropoffPoint();
        mPickupTime = object.getPickupTime();
        mSeats = object.getSeats();
        mIsDriverConfirmed = true;
        mIsActive = object.isActive();

        if (object.getmRideInfo() != null)
            mUser = object.getmRideInfo().getDriverInfo();
        else
            mUser = object.getTraveller();

        if (object.getmRideInfo() != null) {
            mRoute = object.getmRideInfo().getRoute();
        }

        mStatus = PARTNER_STATUS_CONFIRMED;
    }

    /**
     * A persisted search has no partner yet, so the user is explicitly null and the status stays
     * 0.
     */
    public XarMyRide(XarSearchRequest object) {
        mObjectType = OBJECT_TYPE_XAR_PERSISTED_SEARCH;
        mId = object.getSearchId();
        mPickupPoint = object.getSource();
        mDropoffPoint = object.getDestination();
        mPickupTime = object.getTime();
        mSeats = object.getSeats();
        mIsDriverConfirmed = false;
        mIsActive = object.isActive();
        mUser = null;
    }

    /**
     * The caller picks the type. Only AVAILABLE_DRIVER and RIDE_REQUEST map to a status; any other
     * type leaves status 0. getRideInfo must be non-null, or the driver lookup below throws
     * NullPointerException.
     */
    public XarMyRide(XarRideRequest object, int objectType) {
        mObjectType = objectType;
        mId = object.getRideRequestId();
        mPickupPoint = object.getPickupPoint();
        mDropoffPoint = object.getDropoffPoint();
        mPickupTime = object.getPickupTime();

        switch (mObjectType) {
            case OBJECT_TYPE_XAR_AVAILABLE_DRIVER:
                mStatus = PARTNER_STATUS_NEW_DRIVER;
                break;
            case OBJECT_TYPE_XAR_RIDE_REQUEST:
                mStatus = CONFIRMATION_PENDING;
        }

        mSeats = object.getSeats();
        mIsActive = true;
        mUser = object.getRideInfo().getDriverInfo();
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Booleans are decoded from
     * single bytes, with any non-zero byte meaning true.
     */
    protected XarMyRide(Parcel in) {
        pendingRideRequestCount = 0;
        pendingTravellerRequestCount = 0;
        confirmedCount = 0;
        mId = in.readInt();
        mPickupPoint = in.readParcelable(XarMapPoint.class.getClassLoader());
        mDropoffPoint = in.readParcelable(XarMapPoint.class.getClassLoader());
        mPickupTime = in.readInt();
        mSeats = in.readInt();
        mStatus = in.readInt();
        pendingRideRequestCount = in.readInt();
        pendingTravellerRequestCount = in.readInt();
        confirmedCount = in.readInt();
        mIsDriverConfirmed = in.readByte() != 0;
        mIsActive = in.readByte() != 0;
        mUser = in.readParcelable(XarUser.class.getClassLoader());
        mObjectType = in.readInt();
        isActive = in.readByte() != 0;
        mRoute = in.readString();
    }

    public static final Creator<XarMyRide> CREATOR = new Creator<XarMyRide>() {
        @Override
        public XarMyRide createFromParcel(Parcel in) {
            return new XarMyRide(in);
        }

        @Override
        public XarMyRide[] newArray(int size) {
            return new XarMyRide[size];
        }
    };

    /*******************************
     * Getters and setters
     ******************************/
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public XarMapPoint getPickupPoint() {
        return mPickupPoint;
    }

    public void setPickUpPoint(XarMapPoint pickUpPoint) {
        mPickupPoint = pickUpPoint;
    }

    public XarMapPoint getDropoffPoint() {
        return mDropoffPoint;
    }

    public void setDropoffPoint(XarMapPoint dropoffPoint) {
        mDropoffPoint = dropoffPoint;
    }

    public int getPickupTime() {
        return mPickupTime;
    }

    public void setPickupTime(int pickupTime) {
        mPickupTime = pickupTime;
    }

    public int getSeats() {
        return mSeats;
    }

    public void setSeats(int seats) {
        mSeats = seats;
    }

    /**
     * Compares the pickup time, passed through XarUtils.getTimeFromPosixToMillis, with the current
     * clock. A pickup exactly equal to now already counts as past.
     */
    public boolean isPastRide() {
        if (XarUtils.getTimeFromPosixToMillis(mPickupTime) <= System.currentTimeMillis())
            return true;
        else
            return false;
    }

    public int getPendingRideRequestCount() {
        return pendingRideRequestCount;
    }

    public void setPendingRideRequestCount(int pendingRideRequestCount) {
        this.pendingRideRequestCount = pendingRideRequestCount;
    }

    public int getPendingTravellerRequestCount() {
        return pendingTravellerRequestCount;
    }

    public int getConfirmedCount() {
        return confirmedCount;
    }

    public void setConfirmedCount(int confirmedCount) {
        this.confirmedCount = confirmedCount;
    }

    public void setIsDriverConfirmed(boolean isDriverConfirmed) {
        mIsDriverConfirmed = isDriverConfirmed;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public boolean isDriverConfirmed() {
        return mIsDriverConfirmed;
    }

    public int getObjectType() {
        return mObjectType;
    }

    public void setObjectType(int objectType) {
        mObjectType = objectType;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public XarUser getUser() {
        return mUser;
    }

    public void setIsActive(boolean isActive) {
        mIsActive = isActive;
    }

    public String getRoute() {
        return mRoute;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in the Parcel constructor. Adding or moving a field
     * requires the same change in both places, or later fields will be read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);

        dest.writeParcelable(mPickupPoint, flags);

        dest.writeParcelable(mDropoffPoint, flags);

        dest.writeInt(mPickupTime);

        dest.writeInt(mSeats);

        dest.writeInt(mStatus);

        dest.writeInt(pendingRideRequestCount);

        dest.writeInt(pendingTravellerRequestCount);

        dest.writeInt(confirmedCount);

        // Booleans are stored as one byte each, 1 for true and 0 for false, since they are written
        // with writeByte.
        dest.writeByte((byte) (mIsDriverConfirmed ? 1 : 0));

        dest.writeByte((byte) (mIsActive ? 1 : 0));

        dest.writeParcelable(mUser, flags);

        dest.writeInt(mObjectType);

        dest.writeByte((byte) (isActive ? 1 : 0));

        dest.writeString(mRoute);

    }

}
