/*
 * Fetches routes between two points from the TripKit route service and sorts each returned trip
 * group into a shown list, a walk-too-long list or a disabled list. It reports progress by posting
 * Integer codes on the default EventBus. getRoutes builds RouteOptions from shared preferences and
 * runs the request on a computation thread, handling results on the main thread. There each group
 * is added to the full list and passed through addTripGroupToCorrectList. sortList orders the
 * shown list, moves the best-scored recommended contender to the front, and appends the
 * walk-too-long and disabled lists. applyVehiclesFilter and applySettingsFilter rebuild those
 * lists from the full list; all state lives in the one instance from getInstance.
 */
package com.meldanex.lago.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.elrilin.android.common.model.Location;
import com.elrilin.android.common.model.TransportMode;
import com.elrilin.android.common.model.Trip;
import com.elrilin.android.common.model.TripGroup;
import com.elrilin.android.common.model.TripSegment;
import com.elrilin.android.tripkit.DefaultCo2Preferences;
import com.elrilin.android.tripkit.RouteOptions;
import com.elrilin.android.tripkit.RouteService;
import com.elrilin.android.tripkit.TripKit;
import com.meldanex.lago.CustomViews.CarEmissionPreference;
import com.meldanex.lago.R;
import com.meldanex.lago.datamodel.sdk.BikeShare;
import com.meldanex.lago.datamodel.sdk.TransportOperator;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.Constants;
import com.meldanex.lago.util.TripUtils;

import de.greenrobot.event.EventBus;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import static com.meldanex.lago.util.LogUtils.LOGD;
import static com.meldanex.lago.util.LogUtils.makeLogTag;

/**
 * The four trip group lists are fields reused across requests, and the getters, sortList and
 * applyVehiclesFilter return the field objects themselves, so a caller holding one sees later
 * clears and refills.
 */
public class TripkitController {
    private static final String TAG = makeLogTag(TripkitController.class);
    private static final String CO2_PREFERENCES = "CO2_PREFERENCES";

    /**
     * Small buffer in seconds added to the maximum walking time
     */
    private static final int SECS_SMALL_BUFFER = 60 + 1;

    /**
     * Two hours in seconds
     */
    private static final int SECS_2HOURS = 7200;

    /**
     * TIME_LEAVE_NOW and TIME_LEAVE_AT both build a depart-after request from startTimeInSecs;
     * only TIME_ARRIVE_BY changes the request and which trip of a group is displayed.
     */
    public static final int TIME_LEAVE_NOW=0;
    public static final int TIME_LEAVE_AT=1;
    public static final int TIME_ARRIVE_BY=2;
    /**
     * Used by sortList and calculateContendersWithTripGroups; any other value produces no
     * recommended contenders.
     */
    public static final int SORT_SOONER=0;
    public static final int SORT_CHEAPER=2;
    public static final int SORT_GREENER=3;
    public static final String TRIPGROUPLIST="tripgrouplist";
    /**
     * Posted as Integer events on the EventBus, so subscribers match on these values to follow a
     * request from start, through each added group, to finish or error.
     */
    public static final int MESSAGE_START=0,MESSAGE_NEW_TRIP_GROUP_ADDED=1,MESSAGE_FINISH=2,MESSAGE_ERROR=3,MESSAGE_FIRST_RESULT=4,MESSAGE_FIRST_PUBLIC_TRANSPORT=5;

    Context mContext;
    public EventBus eventBus;


    private RouteService routeService;
    Subscription subscription;
    /**
     * Used only when restoring saved state in setListTripGroupFromSavedinstance; sortList takes
     * its criterion as an argument and does not read this field.
     */
    int sortCriteria=SORT_SOONER;
    /**
     * Set when the request stream starts and cleared on completion, error or cancelSubscription;
     * getRoutes ignores calls while it is true rather than queuing them.
     */
    boolean busy=false;
    /**
     * Reset at the start of each getRoutes call and set after the first post, so
     * MESSAGE_FIRST_PUBLIC_TRANSPORT is posted at most once per request.
     */
    private boolean hasPublicTransportRetrieved;

    // The original input list of trips
    // List B
    List<TripGroup> listTripGroupAll;
    // The list of trips that are shown to the passengers on the screen
    // List A
    List<TripGroup> listTripGroup;
    // The list of trips where walking time exceeds the maximum walking time
    // List C
    List<TripGroup> listTripGroupWalkTooLong;
    // The list of trips that can not be used because some transports are not activated
    // List D
    List<TripGroup> listTripGroupDisabled;

    VehiclesController vehiclesController;

    // Trip group built from a ride sharing trip for the find ride mode
    private TripGroup mTripGroupFindRide;
    // Whether the trip group list contains a find ride trip group or not
    private boolean mIsFindRideContained;


    Location departure;
    Location arrival;

    /**
     * Holds the last error from the route stream until getLatestServerErrorMessage reads and
     * clears it.
     */
    private Throwable latestServerError;

    /**
     * Defaults until preferences are read; maxWalkingTime is in minutes, as getMaxWalkingTimeSecs
     * multiplies it by 60.
     */
    private int maxWalkingTime = 20;
    private int minTransferTime = 5;
    private int walkingSpeed = 1;

    /**
     * Trip groups that compete for the recommended spot
     */
    private List<TripGroup> recommendedTripContenders;

    /**
     * Bounds over the considered display trips of the list being sorted, recomputed by
     * calculateMinMaxWithTripGroups on every sortList call; durations are in minutes.
     */
    private long endTimeInSecsMin;
    private long endTimeInSecsMax;
    private float durationMin;
    private float durationMax;
    private float carbonMin;
    private float carbonMax;
    private float priceMin;
    private float priceMax;

    /**
     * If lower, show fewer trips
     * If higher, show more trips in the recommended section
     */
    private float MED_RANGE_MULT = 0.5f;

    /**
     * Copied from VehiclesController in the constructor and refreshed on every
     * applyVehiclesFilter; a null list makes shouldDisableTripGroup skip that check.
     */
    private List<TransportMode> modesToBeHidden;
    private List<TransportOperator> operatorsToBeHidden;
    private List<BikeShare> bikeSharesToBeHidden;

    /**
     * Weight per minute of later arrival in the contender score, added to money cost;
     * updateTripConstraintsFromPreferences replaces it with the stored value times 0.1.
     */
    private float userValueOfTime = 5f;

    /**
     * Set when a walk-only group is accepted into the shown list, so later walk-only groups are
     * dropped; cleared by resetListGroup.
     */
    private boolean hasOnlyWalkTrip;

    static TripkitController _instance;

    private DefaultCo2Preferences co2Preferences;

    /**
     * Package-private so other classes go through getInstance. The hidden vehicle lists are read
     * once here, and CO2 values are kept in their own private preferences file.
     */
    TripkitController(Context context) {
        mIsFindRideContained = false;
        mContext = context;
        // Get default instance of event bus.
        eventBus = EventBus.getDefault();
        vehiclesController = VehiclesController.getInstance(context);
        modesToBeHidden = vehiclesController.getVehiclesToBeHidden();
        operatorsToBeHidden = vehiclesController.getOperatorsToBeHidden();
        bikeSharesToBeHidden = vehiclesController.getBikeSharesToBeHidden();
        co2Preferences = new DefaultCo2Preferences(
                context.getSharedPreferences(CO2_PREFERENCES, Context.MODE_PRIVATE)
        );
    }

    /**
     * Lazily creates the shared instance with the first context passed; contexts from later calls
     * are ignored.
     */
    public static TripkitController getInstance(Context context){
        if(_instance==null){
            _instance = new TripkitController(context);
            return _instance;
        }else{
            return _instance;
        }
    }

    /**
     * Copies the saved groups into a new full list, so later changes to the argument don't reach
     * it. The three derived lists are created first because applyVehiclesFilter does nothing while
     * listTripGroup is null, and addTripGroupToCorrectList adds to all of them.
     */
    public void setListTripGroupFromSavedinstance(List<TripGroup> listTripGroup) {
        this.listTripGroupAll = new ArrayList<>(listTripGroup);

        if(listTripGroupDisabled==null){
            listTripGroupDisabled = new ArrayList<TripGroup>();
        }
        if(listTripGroupWalkTooLong==null){
            listTripGroupWalkTooLong = new ArrayList<TripGroup>();
        }
        if(this.listTripGroup==null){
            this.listTripGroup = new ArrayList<TripGroup>();
        }

        // Rebuild List D, List C and List A, if needed
        this.listTripGroup = applyVehiclesFilter();
        this.listTripGroup=this.sortList(this.sortCriteria);
    }

    /**
     * Get the trips according to the specific date and time
     *
     * @param fromLatitude
     * @param fromLongitude
     * @param toLatitude
     * @param toLongitude
     * @param timeCriteria either TIME_LEAVE_NOW/TIME_LEAVE_AT/TIME_ARRIVE_BY
     * @param startTimeInSecs
     */

    public void getRoutes(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude, final int timeCriteria,final long startTimeInSecs) {
        // A call while a request runs does nothing, so the departure, arrival and options of the
        // running request are kept.
        if (!busy) {
            this.departure=new Location(fromLatitude,fromLongitude);
            this.arrival=new Location(toLatitude,toLongitude);
            hasPublicTransportRetrieved = false;

            // getRouteOptions reloads the walking and transfer limits from preferences, so each
            // request uses current settings.
            RouteOptions options = getRouteOptions(timeCriteria, startTimeInSecs, departure, arrival);

            routeService = TripKit.singleton().getRouteService();

            // The route request runs on the computation scheduler, while every callback below runs
            // on the main thread, so list changes and event posts all happen there.
            subscription = routeService.routeAsync(options)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnRequest(new Action1<Long>() {
                        // Runs when the subscriber requests items, before results arrive. It wipes
                        // every list and the find-ride state from the previous request, then marks
                        // the controller busy and posts MESSAGE_START.
                        @Override
                        public void call(Long aLong) {

                            // Initialize the output list of trips to be shown
                            if(listTripGroup==null) {
                                listTripGroup = new ArrayList<TripGroup>();
                            }

                            // Also clears hasOnlyWalkTrip, so the first walk-only group of this
                            // request is accepted again.
                            resetListGroup();


                            // Initialize the input lis of trips
                            if(listTripGroupAll==null) {
                                listTripGroupAll = new ArrayList<TripGroup>();
                            }
                            listTripGroupAll.clear();

                            if(listTripGroupDisabled==null){
                                listTripGroupDisabled = new ArrayList<TripGroup>();
                            }
                            listTripGroupDisabled.clear();

                            if(listTripGroupWalkTooLong==null){
                                listTripGroupWalkTooLong = new ArrayList<TripGroup>();
                            }
                            listTripGroupWalkTooLong.clear();

                            mTripGroupFindRide = null;
                            mIsFindRideContained = false;

                            busy=true;

                            eventBus.post(new Integer(MESSAGE_START));

                        }
                    })
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            LOGD(TAG, "Tripkit Finish in Mainridenow");

                            // The find-ride group is appended only when no result already carried
                            // the find-ride mode. It goes into the full list alone, not the shown
                            // list, so it only appears after applyVehiclesFilter rebuilds the
                            // lists.
                            if(!mIsFindRideContained && mTripGroupFindRide != null) {
                                listTripGroupAll.add(mTripGroupFindRide);
                                eventBus.post(new Integer(MESSAGE_NEW_TRIP_GROUP_ADDED));
                            }

                            eventBus.post(new Integer(MESSAGE_FINISH));

                            busy=false;

                            // Cleared after use; doOnRequest clears it again at the next request.
                            mIsFindRideContained = false;

                        }
                    })
                    .subscribe(
                            new Action1<TripGroup>() {
                                @Override
                                public void call(TripGroup theTripGroup) {

                                    // Once any result contains the find-ride mode, the flag stays
                                    // true for the rest of the request.
                                    if(!mIsFindRideContained) {
                                        // Whether the list contains a find ride trip group
                                        mIsFindRideContained = TripUtils.containsModeInfo(mContext,
                                                                                          theTripGroup,
                                                                                          Constants.TRANSPORT_FIND_RIDE);
                                    }

                                    // For each route, check whether it is ride sharing trip group or not
                                    // Create the find ride trip group if needed
                                    if(TripUtils.containsModeInfo(mContext,
                                                                  theTripGroup,
                                                                  Constants.TRANSPORT_SHARE_RIDE)) {

                                        // Each share-ride result builds a new find-ride group, so
                                        // with several share-ride results the last one wins.
                                        mTripGroupFindRide = new TripGroup();

                                        Trip displayTripOrig = theTripGroup.getDisplayTrip();
                                        Trip displayTrip = new Trip();
                                        // TripUtils.modifyAction rewrites segment actions from the
                                        // drive-car string to the find-a-ride string, and the
                                        // other fields are copied one by one from the original
                                        // display trip.
                                        displayTrip.setSegments(TripUtils.modifyAction(
                                            theTripGroup.getDisplayTrip().getSegments(),
                                            mContext.getString(R.string.action_drive_car),
                                            mContext.getString(R.string.action_find_a_ride)
                                        ));

                                        displayTrip.setStartTimeInSecs(displayTripOrig.getStartTimeInSecs());
                                        displayTrip.setWeightedScore(displayTripOrig.getWeightedScore());
                                        displayTrip.setCarbonCost(displayTripOrig.getCarbonCost());
                                        displayTrip.setUpdateURL(displayTripOrig.getUpdateURL());
                                        displayTrip.setTemporaryId(displayTripOrig.getTemporaryId());
                                        displayTrip.setMoneyCost(displayTripOrig.getMoneyCost());
                                        displayTrip.setEndTimeInSecs(displayTripOrig.getEndTimeInSecs());
                                        displayTrip.setGroup(displayTripOrig.getGroup());
                                        displayTrip.setHassleCost(displayTripOrig.getHassleCost());
                                        displayTrip.setId(displayTripOrig.getId());
                                        displayTrip.setTemporaryId(displayTripOrig.getTemporaryId());
                                        displayTrip.setPlannedURL(displayTripOrig.getPlannedURL());
                                        displayTrip.setProgressURL(displayTripOrig.getProgressURL());
                                        displayTrip.setSaveURL(displayTripOrig.getSaveURL());

                                        mTripGroupFindRide.addTrip(displayTrip);
                                    }

                                    LOGD(TAG, "New trip added");

                                    // Pick the correct trip in TripGroup
                                    if(theTripGroup.getTrips()!=null && theTripGroup.getTrips().size() > 1) {

                                        // Only groups with more than one trip are re-evaluated;
                                        // the requested time is passed in milliseconds, so 1,000
                                        // seconds becomes 1,000,000.
                                        List<Trip> existTrips =
                                            CommonFunctions.sortTripsByDateAndTimeSelected(theTripGroup,
                                                                                           startTimeInSecs * 1000,
                                                                                           timeCriteria);
                                        // It's ordered. Arrive-by takes the last one, otherwise the first one.
                                        if(existTrips.size() > 0) {
                                            // Example: with three sorted trips, arrive-by displays
                                            // index 2 and any other criterion displays index 0.
                                            Trip displayTrip = existTrips.get(timeCriteria == TIME_ARRIVE_BY ? existTrips.size() - 1 : 0);
                                            theTripGroup.changeDisplayTrip(displayTrip);
                                        }
                                    }

                                    // Add trip group to List B
                                    listTripGroupAll.add(theTripGroup);

                                    // Check whether trip group should be added in List C, List D or List A
                                    boolean isTripGroupAdded = addTripGroupToCorrectList(theTripGroup);

                                    // If the trip group has been added in one of the lists
                                    if(isTripGroupAdded) {

                                        // Tell everyone that a new trip group has been added
                                        eventBus.post(new Integer(MESSAGE_NEW_TRIP_GROUP_ADDED));

                                        // Checks the full list, which also holds groups that were
                                        // dropped, so MESSAGE_FIRST_RESULT is posted only when the
                                        // first group of the request is also accepted.
                                        if(listTripGroupAll.size() == 1) {
                                            eventBus.post(new Integer(MESSAGE_FIRST_RESULT));
                                        }

                                        // Whether the trip group contains public transport or not
                                        if(!hasPublicTransportRetrieved && theTripGroup.getDisplayTrip().hasAnyPublicTransport()) {
                                            // Set before posting, so groups arriving later with
                                            // public transport don't post again.
                                            hasPublicTransportRetrieved = true;
                                            eventBus.post(new Integer(MESSAGE_FIRST_PUBLIC_TRANSPORT));
                                        }
                                    }
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // On error the completion callback does not run, so no
                                    // find-ride group is added and busy is cleared here instead.
                                    LOGD(TAG, "Error");
                                    latestServerError = throwable;
                                    eventBus.post(new Integer(MESSAGE_ERROR));
                                    busy = false;
                                }
                            }
                    );
        }
    }

    /**
     * Cancel the current route request
     */
    public void cancelSubscription(){
        // After unsubscribing no further callbacks run, so neither MESSAGE_FINISH nor
        // MESSAGE_ERROR is posted for the cancelled request; busy is cleared so the next getRoutes
        // call goes ahead.
        if(subscription!=null){

            subscription.unsubscribe();
            LOGD(TAG, "Should have unsubscribed"+subscription.isUnsubscribed());

        }
        busy=false;

    }

    /**
     * Get the trip list that has been shown to the passengers on the screen
     *
     * @return the trip list that has been shown to the passengers on the screen
     */
    public List<TripGroup> getListTripGroup() {
        return listTripGroup;
    }

    public void setListTripGroup(List<TripGroup> listTripGroup) {
        // Replaces the shown list object; later sortList and applyVehiclesFilter calls work on the
        // list set here.
        this.listTripGroup = listTripGroup;
    }

    /**
     * Get the trip list that walking time exceeds the maximum walking time specified
     *
     * @return the trip list that walking time exceeds the maximum walking time specified
     */
    public List<TripGroup> getListTripGroupWalkTooLong() {
        return listTripGroupWalkTooLong;
    }

    /**
     * Get the trip list that can not be used because some transports are not activated
     *
     * @return the trip list that can not be used because some transports are not activated
     */
    public List<TripGroup> getListTripGroupDisabled() {
        return listTripGroupDisabled;
    }

    /**
     * Leave-now and leave-at both map to departAfter with the given seconds; any other value,
     * including TIME_ARRIVE_BY, maps to arriveBy.
     */
    public RouteOptions getRouteOptions(final int timeCriteria, final long startTimeInSecs, Location departure, Location arrival) {

        updateTripConstraintsFromPreferences();
        LOGD(TAG, "Max Walking Time:" + maxWalkingTime + " Min Transfer Time:" + minTransferTime);

        if (timeCriteria == TIME_LEAVE_AT || timeCriteria == TIME_LEAVE_NOW) {
            return new RouteOptions.Builder(departure, arrival)
                    .departAfter(startTimeInSecs)
                    .transferTime(minTransferTime)
                    .maxWalkingTime(maxWalkingTime)
                    .walkingSpeed(walkingSpeed)
                    .build();
        } else {
            return new RouteOptions.Builder(departure, arrival)
                    .arriveBy(startTimeInSecs)
                    .transferTime(minTransferTime)
                    .maxWalkingTime(maxWalkingTime)
                    .walkingSpeed(walkingSpeed)
                    .build();
        }

    }

    /**
     * Write the trip data as JSON to external storage
     *
     * @param listTripGroup the local trip data
     */
    void testWriteToFile(List<TripGroup> listTripGroup) {

        // Serializes the given list with Gson and writes it to lago.json in the external storage
        // root. An IOException is printed, and the JSON is logged either way.
        Gson gson = new Gson();


        String json = gson.toJson(listTripGroup);


        try {
            FileWriter fileWriter = new FileWriter(Environment.getExternalStorageDirectory().getPath()+"/lago.json");
            fileWriter.write(json);
            fileWriter.close();
            LOGD(TAG, "written");
        } catch (IOException e) {
            e.printStackTrace();
        }
        LOGD(TAG,json);

    }

    /**
     * Sort the list in different ways
     *
     * @param intCriteria criteria for sorting the trip list includiing sooner, cheaper and greener
     * @return trip list to be shown to the passengers
     */
    public List<TripGroup> sortList(final int intCriteria) {

        // Returns null when listTripGroup was never created; otherwise it returns the same list
        // object, reordered in place.
        List<TripGroup> returnList = null;

        if (listTripGroup != null) {
            LOGD(TAG, "Sorting");

            // Remove all trips in List C
            if (listTripGroupWalkTooLong != null && listTripGroupWalkTooLong.size() > 0) {
                // Taking C and D out first keeps them out of the sort and the recommendation, and
                // they are re-appended at the end, C before D.
                listTripGroup.removeAll(listTripGroupWalkTooLong);
            }

            // Remove all trips in List D
            if (listTripGroupDisabled != null && listTripGroupDisabled.size() > 0) {
                listTripGroup.removeAll(listTripGroupDisabled);
            }

            // Sort all trips in List A
            Collections.sort(listTripGroup, new Comparator<TripGroup>() {
                @Override
                public int compare(TripGroup trip1, TripGroup trip2) {
                    // Ascending order, so the earliest arrival, lowest money cost or lowest carbon
                    // comes first; SORT_SOONER compares end times, not durations.
                    switch (intCriteria) {
                        case SORT_SOONER:
                            return Long.valueOf(trip1.getDisplayTrip().getEndTimeInSecs()).compareTo(Long.valueOf(trip2.getDisplayTrip().getEndTimeInSecs()));
                        case SORT_CHEAPER:
                            return Float.compare(trip1.getDisplayTrip().getMoneyCost(), trip2.getDisplayTrip().getMoneyCost());
                        case SORT_GREENER:
                            return Float.compare(trip1.getDisplayTrip().getCarbonCost(), trip2.getDisplayTrip().getCarbonCost());
                        default:
                            return 1;
                    }
                }
            });

            // Calculate all contenders and sort them
            prepareForClassifictionOfTripGroups(listTripGroup, intCriteria);
            // The lowest-scored contender moves to index 0 and the rest keep their sorted order;
            // example: sorted [A, B, C] with best contender C gives [C, A, B].
            if (recommendedTripContenders.size() > 0) {
                TripGroup recommendedtripGroup = recommendedTripContenders.get(0);
                listTripGroup.remove(recommendedtripGroup);
                listTripGroup.add(0, recommendedtripGroup);
            }

            // Add List C at the end of List A
            if (listTripGroupWalkTooLong != null && listTripGroupWalkTooLong.size() > 0) {
                listTripGroup.addAll(listTripGroup.size(), listTripGroupWalkTooLong);
            }

            // Add List D at the end of List A
            if (listTripGroupDisabled != null && listTripGroupDisabled.size() > 0) {
                listTripGroup.addAll(listTripGroup.size(), listTripGroupDisabled);
            }

            returnList = listTripGroup;

        }

        return returnList;
    }

    /**
     * Get the value of sorting criteria
     *
     * @return the value of sorting criteria
     */
    public int getSortCriteria() {
        return sortCriteria;
    }

    public void setSortCriteria(int criteria) {
        // Only stores the value; sortList does not read it, and it takes effect when saved state
        // is restored.
        sortCriteria = criteria;
    }

    /**
     * Rebuilds the shown, walk-too-long and disabled lists from the full list using the current
     * hidden vehicle lists. Unless both the full and shown lists exist, it does nothing and
     * returns the shown list as it is, possibly null. The result follows full-list order and is
     * not sorted.
     */
    public List<TripGroup> applyVehiclesFilter() {

        if (listTripGroupAll != null && listTripGroup != null) {
            modesToBeHidden = vehiclesController.getVehiclesToBeHidden();
            operatorsToBeHidden = vehiclesController.getOperatorsToBeHidden();
            bikeSharesToBeHidden = vehiclesController.getBikeSharesToBeHidden();

            // Clearing the walk-only flag with the list lets the first walk-only group of the full
            // list be accepted again.
            resetListGroup();

            if (listTripGroupWalkTooLong != null) {
                listTripGroupWalkTooLong.clear();
            }
            if (listTripGroupDisabled != null) {
                listTripGroupDisabled.clear();
            }

            for (TripGroup tripGroup : listTripGroupAll) {
                addTripGroupToCorrectList(tripGroup);
            }

        }

        return listTripGroup;

    }

    /**
     * Reloads the walking limit, walking speed, value of time and CO2 settings before refiltering,
     * so a changed maximum walking time can move groups between the shown and walk-too-long lists.
     */
    public List<TripGroup> applySettingsFilter() {

        updateTripConstraintsFromPreferences();
        return applyVehiclesFilter();

    }

    public Location getDeparture() {
        return departure;
    }

    public Location getArrival() {
        return arrival;
    }

    /**
     * Get the latest server error
     *
     * @return the latest server error
     */
    public String getLatestServerErrorMessage(){
        // Reading clears the error, so a second call returns an empty string until a new error
        // arrives.
        String result = (latestServerError == null) ? "" : latestServerError.getLocalizedMessage();
        latestServerError = null;
        return result;
    }

    void updateTripConstraintsFromPreferences() {
        // The current field values serve as defaults, so a missing key keeps the last value read.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        maxWalkingTime = sharedPreferences.getInt("maxWalkTime", maxWalkingTime);
        minTransferTime = sharedPreferences.getInt("minTransferTime", minTransferTime);

        // Read walking speed
        String walkingSpeedString = sharedPreferences.getString(
                "pref_walking_speed",
                String.valueOf(walkingSpeed));
        // The speed is stored as a string and parsed as an int; a non-numeric value throws
        // NumberFormatException.
        walkingSpeed = Integer.parseInt(walkingSpeedString);

        // The stored integer is scaled by 0.1, so the default 5 gives 0.5 and 20 gives 2.0.
        userValueOfTime = 0.1f * sharedPreferences.getInt("userValueOfTime", 5);

        int carEmissionOrdinal =
            sharedPreferences.getInt("pref_car_emission",
                                     CarEmissionPreference.DEFAULT_CAR_EMISSION.ordinal());

        // Set emissions for cars
        co2Preferences.setEmissions(
            "me_car",
            CarEmissionPreference.CarEmission.valueFromOrdinal(carEmissionOrdinal).getCo2Value());

        // Set emissions for motorbike
        co2Preferences.setEmissions(
            "me_mot",
            CarEmissionPreference.CarEmission.HYBRID.getCo2Value());

    }

    public int getMaxWalkingTime() {
        return maxWalkingTime;
    }

    public long getMaxWalkingTimeSecs() {
        // Example: the default 20 minutes gives 20 * 60 + 61 = 1261 seconds.
        return maxWalkingTime * 60 + SECS_SMALL_BUFFER;
    }

    public List<TripGroup> getListTripGroupAll() {
        return listTripGroupAll;
    }

    /**
     * Get the customized CO2 preferences
     *
     * @return customized CO2 preferences
     */
    public DefaultCo2Preferences getCo2Preferences() {
        return co2Preferences;
    }

    /**
     * Add a trip to the correct list
     *
     * @param theTripGroup a trip to be added to a specific list
     * @return whether the trip has been added to a specific list or not
     */
    private boolean addTripGroupToCorrectList(TripGroup theTripGroup) {

        // Returns false only when the group goes into no list at all: a walking segment of two
        // hours or more, or a second walk-only group. Groups placed in C or D still return true.
        boolean isShouldContinue = true;

        Trip t = theTripGroup.getDisplayTrip();

        long maxWalkingTimeSecs = getMaxWalkingTimeSecs();
        boolean isTooLongToWalk = false;
        boolean shouldIgnoreRoute = false;

        // Only the display trip's segments are checked. Example with the 20-minute default: a
        // 25-minute "wa_wal" segment (1500 s) puts the group in C, a 130-minute one (7800 s) drops
        // it, and a 21-minute one (1260 s) is below 1261 and passes.
        for (TripSegment segmentAux : t.getSegments()) {
            long segmentTimeInSecs = segmentAux.getEndTimeInSecs() -
                    segmentAux.getStartTimeInSecs();
            if ("wa_wal".equals(segmentAux.getTransportModeId()) &&
                    segmentTimeInSecs >= maxWalkingTimeSecs) {
                if (segmentTimeInSecs < SECS_2HOURS) {
                    isTooLongToWalk = true;
                } else {
                    shouldIgnoreRoute = true;
                }
            }
        }

        // The drop case is checked first, so one walk of two hours or more wins over a shorter
        // over-limit walk. Too-long walking is checked before hidden vehicles, so such a group
        // lands in C even if it uses a hidden mode.
        if (shouldIgnoreRoute) {
            isShouldContinue = !shouldIgnoreRoute;

        } else if (isTooLongToWalk) {
            listTripGroupWalkTooLong.add(theTripGroup);

        } else if (shouldDisableTripGroup(theTripGroup)) {
            listTripGroupDisabled.add(theTripGroup);

        } else {
            // Walk-only is judged on the segments that TripUtils.calculateSegmentsBeDrawn returns,
            // not the raw segment list.
            List<TripSegment> segmentsActions = TripUtils.calculateSegmentsBeDrawn(t.getSegments());

            // Keep only one trip group that consists of walking alone
            if (segmentsActions.size() == 1
                    && "wa_wal".equals(segmentsActions.get(0).getTransportModeId())) {
                if (hasOnlyWalkTrip) {
                    shouldIgnoreRoute = true;
                } else {
                    hasOnlyWalkTrip = true;
                }
            }

            if (!shouldIgnoreRoute) {
                listTripGroup.add(theTripGroup);
            }
            isShouldContinue = !shouldIgnoreRoute;
        }

        return isShouldContinue;
    }

    /**
     * Always replaces recommendedTripContenders with a new list, so an empty input leaves it empty
     * rather than null, which sortList relies on. Bounds must be computed before contenders,
     * because contender thresholds come from them. Contenders are ordered by money cost plus
     * userValueOfTime times whole minutes after the earliest end time. Example with 0.5: a trip
     * costing 3 arriving 150 s after the earliest scores 3 + 0.5 * ceil(2.5) = 4.5 and beats the
     * earliest trip costing 5.
     */
    private void prepareForClassifictionOfTripGroups(List<TripGroup> theTripGroups, final int intCriteria) {
        recommendedTripContenders = new ArrayList<TripGroup>();

        if (theTripGroups.size() == 0) {
            return;
        }

        calculateMinMaxWithTripGroups(theTripGroups);
        calculateContendersWithTripGroups(theTripGroups, intCriteria);

        Collections.sort(recommendedTripContenders, new Comparator<TripGroup>() {
            @Override
            public int compare(TripGroup trip1, TripGroup trip2) {

                Trip t1 = trip1.getDisplayTrip();
                Trip t2 = trip2.getDisplayTrip();

                double timeCost1 =
                    userValueOfTime * Math.ceil((t1.getEndTimeInSecs() - endTimeInSecsMin) / 60.0f);
                double timeCost2 =
                    userValueOfTime * Math.ceil((t2.getEndTimeInSecs() - endTimeInSecsMin) / 60.0f);

                double score1 = t1.getMoneyCost() + timeCost1;
                double score2 = t2.getMoneyCost() + timeCost2;

                return Double.compare(score1, score2);
            }
        });

    }

    /**
     * Requires listTripGroup to be non-null; the walk-only flag is cleared with it because the
     * flag describes what the list holds.
     */
    private void resetListGroup() {
        listTripGroup.clear();
        hasOnlyWalkTrip = false;
    }

    /**
     * Skips groups rejected by considerTripGroup. End times of zero or less are left out of the
     * end-time bounds, and negative money costs are left out of the price bounds, while carbon and
     * duration count for every considered group. If no group is considered, the minimums keep
     * their MAX_VALUE starting values.
     */
    private void calculateMinMaxWithTripGroups(List<TripGroup> theTripGroups) {
        durationMin = Float.MAX_VALUE;
        carbonMin = Float.MAX_VALUE;
        priceMin = Float.MAX_VALUE;
        durationMax = Float.MIN_VALUE;
        carbonMax = Float.MIN_VALUE;
        priceMax = Float.MIN_VALUE;
        endTimeInSecsMin = Long.MAX_VALUE;
        endTimeInSecsMax = Long.MIN_VALUE;

        for (TripGroup theGroup : theTripGroups) {
            if (!considerTripGroup(theGroup)) continue;
            Trip t = theGroup.getDisplayTrip();

            // get minimum and maximum end time
            if (t.getEndTimeInSecs() > 0) {
                // The first positive end time seeds the bound, and later ones replace it only when
                // strictly earlier, or strictly later for the maximum.
                if (endTimeInSecsMin == Long.MAX_VALUE) {
                    endTimeInSecsMin = t.getEndTimeInSecs();
                } else if (endTimeInSecsMin - t.getEndTimeInSecs() > 0) {
                    endTimeInSecsMin = t.getEndTimeInSecs();
                }

                if (endTimeInSecsMax == Long.MIN_VALUE) {
                    endTimeInSecsMax = t.getEndTimeInSecs();
                } else if (endTimeInSecsMax - t.getEndTimeInSecs() < 0) {
                    endTimeInSecsMax = t.getEndTimeInSecs();
                }
            }

            if (t.getMoneyCost() >= 0) {
                float valueF = t.getMoneyCost();
                priceMin = Math.min(valueF, priceMin);
                priceMax = Math.max(valueF, priceMax);
            }

            float valueF = t.getCarbonCost();
            carbonMin = Math.min(valueF, carbonMin);
            carbonMax = Math.max(valueF, carbonMax);

            valueF = (t.getEndTimeInSecs() - t.getStartTimeInSecs()) / 60.0f;
            durationMin = Math.min(valueF, durationMin);
            durationMax = Math.max(valueF, durationMax);
        }
    }

    private void calculateContendersWithTripGroups(List<TripGroup> theTripGroups, final int intCriteria) {

        // Each threshold is the minimum plus a share of the spread. Example for SORT_SOONER:
        // durations from 20 to 60 minutes give a 20-minute range, so trips shorter than 40 minutes
        // become contenders.
        float priceMedRange = MED_RANGE_MULT * (priceMax - priceMin);
        float durationMedRange = MED_RANGE_MULT * (durationMax - durationMin);
        float carbonMedRange = MED_RANGE_MULT * (carbonMax - carbonMin);
        float endTimeHourMedRange= MED_RANGE_MULT * (endTimeInSecsMax - endTimeInSecsMin);

        for (TripGroup theGroup : theTripGroups) {
            if (!considerTripGroup(theGroup)) continue;

            Trip t = theGroup.getDisplayTrip();
            boolean isContender = false;
            float valueF;

            // A criterion other than the three sort codes leaves isContender false; under
            // SORT_CHEAPER, trips with a negative money cost are never contenders.
            switch (intCriteria) {
                case SORT_SOONER:
                     // Contenders for SORT_SOONER are chosen by trip duration in minutes, while
                     // sortList orders the list by end time.
                     valueF = (t.getEndTimeInSecs() - t.getStartTimeInSecs()) / 60.0f;
                    isContender = valueF < durationMin + durationMedRange;
                    break;
                case SORT_CHEAPER:
                    if (t.getMoneyCost() >= 0) {
                        valueF = t.getMoneyCost();
                        isContender = valueF < priceMin + priceMedRange;
                    }
                    break;
                case SORT_GREENER:
                    valueF = t.getCarbonCost();
                    isContender = valueF < carbonMin + carbonMedRange;
                    break;
            }

            if (isContender) {
                recommendedTripContenders.add(theGroup);
            }
        }
    }

    /**
     * Decide whether the trip group is ready to be added to the recommended list or not
     * Trip groups with expensive transport and no public transport are not recommended
     *
     * @param theGroup a trip group for evaluation
     * @return whether the trip group is ready to be added to the recommended list or not
     */
    private boolean considerTripGroup(TripGroup theGroup) {

        // Such groups stay in the shown list but never set the bounds or become contenders.
        Trip t = theGroup.getDisplayTrip();

        if (t.hasAnyExpensiveTransport() && !t.hasAnyPublicTransport()) {
            return false;
        }
        return true;
    }

    /**
     * Checks modes, then operators, then bike shares, and returns on the first match; a null
     * hidden list skips its check.
     */
    private boolean shouldDisableTripGroup(TripGroup theTripGroup) {

        boolean result = false;
        //check mode
        if (modesToBeHidden!=null && theTripGroup.containAnyOfTheseModes(modesToBeHidden)) {
            return true;
        }
        //check operator
        if (operatorsToBeHidden!=null && containAnyOfTheseOperators(theTripGroup, operatorsToBeHidden)) {
            return true;
        }
        //check bikeshare
        if (bikeSharesToBeHidden!=null && containAnyOfTheseBikeShares(theTripGroup, bikeSharesToBeHidden)) {
            return true;
        }
        return result;
    }

    private boolean containAnyOfTheseOperators(TripGroup theTripGroup, List<TransportOperator> operators) {

        for (TransportOperator operator : operators) {
            if (containThisOperator(theTripGroup, operator)) {
                return true;
            }
        }
        return false;
    }

    private boolean containThisOperator(TripGroup theTripGroup, TransportOperator operator) {

        // Unlike the walking check, operators and bike shares are matched across every trip of the
        // group, not only the display trip.
        ArrayList<Trip> trips = theTripGroup.getTrips();

        if (trips != null) {
            for (Trip trip : trips) {
                for (TripSegment segment : trip.getSegments()) {
                    // A group matches when an operator's name equals a segment's service operator
                    // exactly; segments whose operator differs do not match.
                    if (operator.getName().equals(segment.getServiceOperator())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean containAnyOfTheseBikeShares(TripGroup theTripGroup, List<BikeShare> bikeShares) {

        for (BikeShare bikeShare : bikeShares) {
            if (containThisBikeShare(theTripGroup, bikeShare)) {
                return true;
            }
        }
        return false;
    }

    private boolean containThisBikeShare(TripGroup theTripGroup, BikeShare bikeShare) {

        ArrayList<Trip> trips = theTripGroup.getTrips();

        if (trips != null) {
            for (Trip trip : trips) {
                for (TripSegment segment : trip.getSegments()) {
                    // Segments without mode info are skipped; a match needs the bike share title
                    // to equal the mode info description exactly.
                    if (segment.getModeInfo() != null && bikeShare.getTitle().equals(segment.getModeInfo().getDescription())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
