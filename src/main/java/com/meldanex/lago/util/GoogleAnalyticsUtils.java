package com.meldanex.lago.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldanex.lago.LagoApplication;

/**
 * Static helpers that build and send analytics hits through the shared tracker. IP anonymisation
 * is switched on before every send, and every hit carries the network dimension. The dimension
 * indices 1 to 6 below must match the indices set up for this property in the analytics account.
 * Renumbering them sends values into a different dimension.
 */
public class GoogleAnalyticsUtils {

    /**
     * Preference key for the user's analytics switch. A missing key counts as enabled.
     */
    public static final String PREFERENCE_SEND_GOOGLE_ANALYTICS = "sw_send_google_analytics";
    // Google Analytics
    public static final long TRACK_EVENT_VALUE_NONE = -1;
    /** Google Analytics Dimensions **/
    private static final int DIMENSION_FromLocation = 1;
    private static final int DIMENSION_ToLocation = 2;
    private static final int DIMENSION_LocalTime = 3;
    private static final int DIMENSION_Trip = 4;
    private static final int DIMENSION_Segment = 5;
    private static final int DIMENSION_Network = 6;

    /**
     * Initializes the google analytics engine
     * @param theContext
     */
    public static void initAnalytics(Context theContext){
        // The switch defaults to true, so a fresh install sends analytics until the user turns it
        // off. Run this before tracking so the opt-out covers the first hits.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(theContext);
        boolean shouldSendAnalytics = prefs.getBoolean(GoogleAnalyticsUtils.PREFERENCE_SEND_GOOGLE_ANALYTICS, true);
        updateAppOptOut(theContext, shouldSendAnalytics);
    }

    /**
     * Updates the app opt out behaviour, thus enabling/disabling the google analytics
     * @param theContext
     * @param theValue true if the app allows to send the analytics to google
     */
    public static void updateAppOptOut(Context theContext, boolean theValue){
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(theContext);
        // The library flag is an opt-out, so the allow-value is inverted. Passing false here makes
        // the library drop all hits.
        analytics.setAppOptOut(!theValue);
    }

    /**
     * Tracks a screen view
     * @param theContext Context
     * @param theScreenName Screen name
     */
    public static void analyticsTrackScreenView(Context theContext, String theScreenName) {

        // The shorter overloads pass null for omitted dimensions, and the full version treats null
        // as absent.
        analyticsTrackScreenView(theContext, theScreenName, null, null, null, null, null);
    }

    /**
     * Tracks a screen view
     * @param theContext Context
     * @param theScreenName Screen name
     * @param theFromLoc From location
     * @param theToLoc To location
     * @param theTime Time
     */
    public static void analyticsTrackScreenView(Context theContext, String theScreenName, String theFromLoc, String theToLoc, String theTime) {

        analyticsTrackScreenView(theContext, theScreenName, theFromLoc, theToLoc, theTime, null, null);
    }

    /**
     * Tracks a screen view
     * @param theContext Context
     * @param theScreenName Screen name
     * @param theFromLoc From location
     * @param theToLoc To location
     * @param theTime Time
     * @param theTrip Trip
     */
    public static void analyticsTrackScreenView(Context theContext, String theScreenName, String theFromLoc, String theToLoc, String theTime, String theTrip) {

        analyticsTrackScreenView(theContext, theScreenName, theFromLoc, theToLoc, theTime, theTrip, null);
    }

    /**
     * Tracks a screen view
     * @param theContext Context
     * @param theScreenName Screen name
     * @param theFromLoc From location
     * @param theToLoc To location
     * @param theTime Time
     * @param theTrip Trip
     * @param theSegment Segment
     */
    public static void analyticsTrackScreenView(Context theContext, String theScreenName, String theFromLoc, String theToLoc, String theTime, String theTrip, String theSegment) {

        Tracker tracker = LagoApplication.getDefaultTracker(theContext);
        // Set before each send, so the hit is anonymised however the shared tracker was set up
        // elsewhere.
        tracker.setAnonymizeIp(true);
        // The screen name is stored on the tracker itself. It stays on the shared tracker and
        // applies to later hits until it is changed.
        tracker.setScreenName(theScreenName);
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        // Null and empty strings are both skipped, so the dimension is left unset rather than sent
        // blank.
        if (theFromLoc != null && theFromLoc.length() > 0)
            builder.setCustomDimension(DIMENSION_FromLocation, theFromLoc);
        if (theToLoc != null && theToLoc.length() > 0)
            builder.setCustomDimension(DIMENSION_ToLocation, theToLoc);
        if (theTime != null && theTime.length() > 0)
            builder.setCustomDimension(DIMENSION_LocalTime, theTime);
        if (theTrip != null && theTrip.length() > 0)
            builder.setCustomDimension(DIMENSION_Trip, theTrip);
        if (theSegment != null && theSegment.length() > 0)
            builder.setCustomDimension(DIMENSION_Segment, theSegment);
        // Attached on every hit, even when all other dimensions are skipped.
        String network = CommonFunctions.networkReachStatus(theContext);
        builder.setCustomDimension(DIMENSION_Network, network);

        tracker.send(builder.build());
    }

    /**
     * Tracks an event: Button press
     * @param theContext Context
     * @param theLabel Label
     */
    public static void analyticsTrackEventButtonPressWithLabel(Context theContext, String theLabel) {

        // Category and action are fixed for button presses. TRACK_EVENT_VALUE_NONE sends the event
        // with no value.
        analyticsTrackEventCategory(theContext, "ui_action", "button_press", theLabel, TRACK_EVENT_VALUE_NONE, null, null, null, null, null);
    }

    /**
     * Tracks an event: Button press
     */
    public static void analyticsTrackEventButtonPressWithLabel(Context theContext, String theLabel, long theValue, String theFromLoc, String theToLoc, String theTime) {

        analyticsTrackEventCategory(theContext, "ui_action", "button_press", theLabel, theValue, theFromLoc, theToLoc, theTime, null, null);
    }

    /**
     * Tracks an event: Button press
     */
    public static void analyticsTrackEventButtonPressWithLabel(Context theContext, String theLabel, long theValue, String theFromLoc, String theToLoc, String theTime, String theTrip) {

        analyticsTrackEventCategory(theContext, "ui_action", "button_press", theLabel, theValue, theFromLoc, theToLoc, theTime, theTrip, null);
    }

    /**
     * Tracks an event: Button press
     */
    public static void analyticsTrackEventButtonPressWithLabel(Context theContext, String theLabel, long theValue, String theFromLoc, String theToLoc, String theTime, String theTrip, String theSegment) {

        analyticsTrackEventCategory(theContext, "ui_action", "button_press", theLabel, theValue, theFromLoc, theToLoc, theTime, theTrip, theSegment);
    }

    /**
     * Tracks an event: Trip Sort Chosen
     * @param theContext Context
     * @param theLabel Label
     */
    public static void analyticsTrackEventTripSortChosenWithType(Context theContext, String theLabel) {

        analyticsTrackEventCategory(theContext, "ui_action", "trip_sort_chosen", theLabel, TRACK_EVENT_VALUE_NONE);
    }

    /**
     * Tracks an event: Transport toggled
     * @param theContext Context
     * @param theLabel Label
     * @param theValue Value
     */
    public static void analyticsTrackEventTransportToggled(Context theContext, String theType, String theLabel, long theValue) {

        analyticsTrackEventCategory(theContext, "ui_action", "transport_toggled", theLabel, theValue);
    }

    /**
     * Tracks an event: First Trip Result Loaded Time
     * @param theContext Context
     * @param theReqTimeMillis Trip request time (ms)
     * @param theFromLoc From location
     * @param theToLoc To location
     * @param theTime Time
     */
    public static void analyticsTrackEventFirstTripResultLoadedTime(Context theContext, long theReqTimeMillis, String theFromLoc, String theToLoc, String theTime) {

        // The elapsed request time in milliseconds becomes the timing value. The labels
        // "1st_result", "last_result" and "first_pub_result" separate the three measurements under
        // one variable.
        analyticsTrackTimingCategory(theContext, "elrilin_server", "trip_req_load", "1st_result", theReqTimeMillis, theFromLoc, theToLoc, theTime, null, null);
    }

    /**
     * Tracks an event: Last Trip Result Loaded Time
     * @param theContext Context
     * @param theReqTimeMillis Trip request time (ms)
     * @param theFromLoc From location
     * @param theToLoc To location
     * @param theTime Time
     */
    public static void analyticsTrackEventLastTripResultLoadedTime(Context theContext, long theReqTimeMillis, String theFromLoc, String theToLoc, String theTime) {

        analyticsTrackTimingCategory(theContext, "elrilin_server", "trip_req_load", "last_result", theReqTimeMillis, theFromLoc, theToLoc, theTime, null, null);
    }

    /**
     * Tracks an event: First PUBLIC Transport Trip Result Loaded Time
     * @param theContext Context
     * @param theReqTimeMillis Trip request time (ms)
     * @param theFromLoc From location
     * @param theToLoc To location
     * @param theTime Time
     */
    public static void analyticsTrackEventFirstPublicTransportTripResultLoadedTime(Context theContext, long theReqTimeMillis, String theFromLoc, String theToLoc, String theTime) {

        analyticsTrackTimingCategory(theContext, "elrilin_server", "trip_req_load", "first_pub_result", theReqTimeMillis, theFromLoc, theToLoc, theTime, null, null);
    }


    /**
     * Tracks an event
     * @param theContext Context
     * @param theCategory Event category
     * @param theAction Event action
     * @param theLabel Event label (optional)
     * @param theValue Event value (optional)
     */
    private static void analyticsTrackEventCategory(Context theContext, String theCategory, String theAction, String theLabel, long theValue) {
        analyticsTrackEventCategory(theContext, theCategory, theAction, theLabel, theValue, null, null, null, null, null);
    }

    /**
     * Tracks an event
     * @param theContext Context
     * @param theCategory Event category
     * @param theAction Event action
     * @param theLabel Event label (optional)
     * @param theValue Event value (optional)
     */
    private static void analyticsTrackEventCategory(Context theContext, String theCategory, String theAction, String theLabel, long theValue, String theFromLoc, String theToLoc, String theTime, String theTrip, String theSegment) {

        Tracker tracker = LagoApplication.getDefaultTracker(theContext);
        tracker.setAnonymizeIp(true);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(theCategory).setAction(theAction).setLabel(theLabel);
        // -1 is reserved, so an event with value -1 goes out with no value at all.
        if (theValue != TRACK_EVENT_VALUE_NONE)
            builder.setValue(theValue);
        if (theFromLoc != null && theFromLoc.length() > 0)
            builder.setCustomDimension(DIMENSION_FromLocation, theFromLoc);
        if (theToLoc != null && theToLoc.length() > 0)
            builder.setCustomDimension(DIMENSION_ToLocation, theToLoc);
        if (theTime != null && theTime.length() > 0)
            builder.setCustomDimension(DIMENSION_LocalTime, theTime);
        if (theTrip != null && theTrip.length() > 0)
            builder.setCustomDimension(DIMENSION_Trip, theTrip);
        if (theSegment != null && theSegment.length() > 0)
            builder.setCustomDimension(DIMENSION_Segment, theSegment);
        String network = CommonFunctions.networkReachStatus(theContext);
        builder.setCustomDimension(DIMENSION_Network, network);

        tracker.send(builder.build());
    }

    /**
     * Tracks a timing
     * @param theContext Context
     * @param theCategory Timing category
     * @param theName Timing variable name
     * @param theLabel Timing label
     * @param theTimeMillis Timing value (ms)
     */
    private static void analyticsTrackTimingCategory(Context theContext, String theCategory, String theName, String theLabel, long theTimeMillis, String theFromLoc, String theToLoc, String theTime, String theTrip, String theSegment) {

        Tracker tracker = LagoApplication.getDefaultTracker(theContext);
        tracker.setAnonymizeIp(true);

        // Unlike the event value, the timing value is always sent, including 0. It is read as
        // milliseconds.
        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder().setCategory(theCategory).setVariable(theName).setValue(theTimeMillis).setLabel(theLabel);
        if (theFromLoc != null && theFromLoc.length() > 0)
            builder.setCustomDimension(DIMENSION_FromLocation, theFromLoc);
        if (theToLoc != null && theToLoc.length() > 0)
            builder.setCustomDimension(DIMENSION_ToLocation, theToLoc);
        if (theTime != null && theTime.length() > 0)
            builder.setCustomDimension(DIMENSION_LocalTime, theTime);
        if (theTrip != null && theTrip.length() > 0)
            builder.setCustomDimension(DIMENSION_Trip, theTrip);
        if (theSegment != null && theSegment.length() > 0)
            builder.setCustomDimension(DIMENSION_Segment, theSegment);
        String network = CommonFunctions.networkReachStatus(theContext);
        builder.setCustomDimension(DIMENSION_Network, network);

        tracker.send(builder.build());
    }
}
