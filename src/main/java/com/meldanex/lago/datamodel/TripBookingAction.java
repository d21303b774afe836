/*
 * Describes one booking or trip action offered to the user. Each action has a title and an
 * analytics title, plus whatever target data the chosen constructor supplies: a URL, a transport
 * type, a trip position, map coordinates, a trip group and segment with place names, or external
 * action parameters. Most public constructors delegate to the private one that assigns the shared
 * fields; the ExternalActionParams constructor assigns its own. Fields are fixed after
 * construction and only read through getters, and isViewTimes derives its answer from
 * tripPosition.
 */
package com.meldanex.lago.datamodel;

import com.google.android.gms.maps.model.LatLng;
import com.elrilin.android.common.model.TripGroup;
import com.elrilin.android.common.model.TripSegment;
import com.elrilin.android.tripkit.ExternalActionParams;

public class TripBookingAction {

    /**
     * Marks an unset transport type or trip position; isViewTimes compares tripPosition against
     * it.
     */
    public static final int DEFAULT_VALUE = -1;

    private String title;
    private String url;
    private int transportTypeTNC;
    private int tripPosition;

    private ExternalActionParams externalActionParams;

    private LatLng fromLatLng;
    private LatLng toLatLng;
    private String fromString;
    private String toString;
    private TripGroup tripGroup;
    private TripSegment tripSegment;

    // title used for analytics
    private String analyticsTitle;

    /**
     * Sets the transport type only: url and coordinates stay null, and tripPosition is
     * DEFAULT_VALUE, so isViewTimes is false.
     */
    public TripBookingAction(String theTitle, int theTransportTypeTNC, String theAnalyticsTitle) {
        this(theTitle, null, theTransportTypeTNC, DEFAULT_VALUE, null, null, theAnalyticsTitle);
    }

    /**
     * Runs the delegating constructor first, then fills the trip group, segment and place names,
     * which no other constructor sets.
     */
    public TripBookingAction(String theTitle, int theTransportTypeTNC, TripGroup theTripGroup, TripSegment theTripSegment, String theFromString, String theToString, String theAnalyticsTitle) {
        this(theTitle, null, theTransportTypeTNC, DEFAULT_VALUE, null, null, theAnalyticsTitle);

        tripGroup = theTripGroup;
        tripSegment = theTripSegment;
        fromString = theFromString;
        toString = theToString;
    }

    /**
     * The only constructor that takes tripPosition from an argument, so it is the way to make
     * isViewTimes true; position 2 gives true, while passing -1 still gives false.
     */
    public TripBookingAction(String theTitle, int theTransportTypeTNC, int theTripPosition, String theAnalyticsTitle) {
        this(theTitle, null, theTransportTypeTNC, theTripPosition, null, null, theAnalyticsTitle);
    }

    /**
     * URL actions set both transportTypeTNC and tripPosition to DEFAULT_VALUE.
     */
    public TripBookingAction(String theTitle, String theUrl, String theAnalyticsTitle) {
        this(theTitle, theUrl, DEFAULT_VALUE, DEFAULT_VALUE, null, null, theAnalyticsTitle);
    }

    public TripBookingAction(String theTitle, int theTransportTypeTNC, LatLng theFrom, LatLng theTo, String theAnalyticsTitle) {
        this(theTitle, null, theTransportTypeTNC, DEFAULT_VALUE, theFrom, theTo, theAnalyticsTitle);
    }

    /**
     * Does not go through the private constructor. transportTypeTNC keeps Java's default 0, not
     * DEFAULT_VALUE; tripPosition is DEFAULT_VALUE. url and the coordinates stay null.
     */
    public TripBookingAction(String theTitle, ExternalActionParams theExternalActionParams, String theAnalyticsTitle) {
        title = theTitle;
        externalActionParams = theExternalActionParams;
        tripPosition = DEFAULT_VALUE;
        analyticsTitle = theAnalyticsTitle;
    }

    private TripBookingAction(String theTitle, String theUrl, int theTransportTypeTNC, int theTripPosition, LatLng theFrom, LatLng theTo, String theAnalyticsTitle) {
        title = theTitle;
        url = theUrl;
        transportTypeTNC = theTransportTypeTNC;
        tripPosition = theTripPosition;
        fromLatLng = theFrom;
        toLatLng = theTo;
        analyticsTitle = theAnalyticsTitle;
    }

    /**
     * True whenever tripPosition differs from -1, including 0 and any other negative value.
     */
    public boolean isViewTimes() {
        return tripPosition != DEFAULT_VALUE;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getTransportTypeTNC() {
        return transportTypeTNC;
    }

    public int getTripPosition() {
        return tripPosition;
    }

    public ExternalActionParams getExternalActionParams() {
        return externalActionParams;
    }

    public LatLng getFromLatLng() {
        return fromLatLng;
    }

    public LatLng getToLatLng() {
        return toLatLng;
    }

    public String getAnalyticsTitle() {
        return analyticsTitle;
    }

    public TripGroup getTripGroup() {
        return tripGroup;
    }

    public TripSegment getTripSegment() {
        return tripSegment;
    }

    public String getFromString() {
        return fromString;
    }

    public String getToString() {
        return toString;
    }
}
