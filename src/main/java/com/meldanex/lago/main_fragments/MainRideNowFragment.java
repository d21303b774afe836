/*
 * Runs the trip-planning screen. The user sets an origin and a destination by searching, by
 * long-pressing the map, by dragging markers or from a favorite passed as an argument, and picks a
 * leave or arrive time in a date-time dialog. Tapping the route label asks TripkitController for
 * routes. The controller answers with Integer messages on its event bus, handled in onEvent, which
 * fill routeList and the CustomRouteListViewAdapter and sort them by the chosen tab. The marker
 * fields, the lat/lng fields and the two EditTexts together hold the current trip and are updated
 * side by side. stateHeader decides whether the header button opens the drawer or closes the route
 * list. Most map code reads mMap directly, and mMap is only set once onMapReady runs.
 */
package com.meldanex.lago.main_fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationMode;
import com.elrilin.android.common.model.Trip;
import com.elrilin.android.common.model.TripGroup;
import com.elrilin.android.common.model.TripSegment;
import com.meldanex.lago.CustomViews.JourneyElementNode;
import com.meldanex.lago.CustomViews.SingleTabWidget;
import com.meldanex.lago.CustomViews.TransportTimesDialogFragment;
import com.meldanex.lago.CustomViews.XarNoConduentUserActivity;
import com.meldanex.lago.CustomViews.XarNoRideOptionsAvailableDialogActivity;
import com.meldanex.lago.CustomViews.XarNoTravellersAvailableDialogActivity;
import com.meldanex.lago.CustomViews.XarTitleTextButtonDialogFragment;
import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.MainActivity;
import com.meldanex.lago.R;
import com.meldanex.lago.SearchPlaceActivity;
import com.meldanex.lago.SettingsActivity;
import com.meldanex.lago.ViewRoutesActivity;
import com.meldanex.lago.VisibleVehicleActivity;
import com.meldanex.lago.activities.RatingAndTippingActivity;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.BookingController;
import com.meldanex.lago.controller.FavoritesController;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.controller.TripkitController;
import com.meldanex.lago.datamodel.BookingConfirmation;
import com.meldanex.lago.datamodel.TripBookingAction;
import com.meldanex.lago.datamodel.TripHistory;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.Constants;
import com.meldanex.lago.util.GoogleAnalyticsUtils;
import com.meldanex.lago.util.LogUtils;
import com.meldanex.lago.util.PermissionsUtil;
import com.meldanex.lago.util.TimeZoneMapper;
import com.meldanex.lago.util.TripRawRealtimeMonitor;
import com.meldanex.lago.util.TripUtils;
import com.meldanex.lago.util.XarUtils;
import com.meldanex.lago.util.XeroxLogUtils;
import com.meldanex.lago.xar.XarAccountActivity;
import com.meldanex.lago.xar.XarRideActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import rx.functions.Action1;

/**
 * Implements the map long-press and marker-drag callbacks, the transport-time dialog listener and
 * the trip-action listener, so the fragment itself is passed as each of those listeners. It
 * registers on tripkitController's event bus in onCreate and unregisters in onDestroy.
 */
public class MainRideNowFragment extends Fragment implements
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerDragListener,
        TransportTimesDialogFragment.TransportTimeDialogListener,
        TripUtils.TripActionTappedListener,
        OnMapReadyCallback {


    private static final String TAG = LogUtils.makeLogTag(MainRideNowFragment.class);
    /**
     * Request code continuing the 0–4 sequence below so that no two requests share a value;
     * onActivityResult only refreshes the adapter for it.
     */
    public static final int FIND_RIDE_CONFIGURATION_REQUEST = 5;

    /**
     * Short time-zone label appended to shown times and saved with favorites; it stays empty when
     * the map's zone has the same raw offset as the device, and is written by updateTime and
     * getDateTimeStringForTimeZone.
     */
    String offsetDetailsForTripHistory = "";


    /**
     * Request codes passed to startActivityForResult and matched one by one in onActivityResult.
     */
    public final static int SEARCH_FROM_REQUEST = 0;
    public final static int SEARCH_TO_REQUEST = 1;
    public final static int VIEW_ROUTES_REQUEST = 2;
    public static final int VEHICLES_FILTER_REQUEST = 3;
    public final static int SETTINGS_FILTER_REQUEST = 4;

    /**
     * Which endpoint a search or reverse-geocoding result goes to; searchAroundLocation maps FROM
     * to SEARCH_FROM_REQUEST and TO to SEARCH_TO_REQUEST, which happen to share the values 0 and 1
     * but are separate constants.
     */
    public final static int FROM = 0;
    public final static int TO = 1;

    /**
     * Snapshot of the trip now shown in the list; showFavIcon rebuilds it on every new result, and
     * the star handler builds it if still null, so add and remove always act on this object.
     */
    TripHistory currentTripHistory = null;
    /**
     * Mirrors the star icon state and decides whether a tap adds or removes the favorite.
     */
    boolean isFavorite = false;
    private EditText editTextTo;
    private EditText editTextFrom;
    private ListView listViewRoutes;
    LinearLayout linearLayoutListViewRoutes;
    /**
     * Coordinates of the chosen endpoints; addNewMarkers treats 0 as unset and only draws a marker
     * when both latitude and longitude are non-zero.
     */
    private double latFrom = 0, lngFrom = 0, latTo = 0, lngTo = 0;
    private GoogleMap mMap;
    private ImageView imageViewMapHeader1Menu, imageViewFavIcon;
    List<TripGroup> routeList;
    private CustomRouteListViewAdapter customRouteListViewAdapter;
    private ImageView imageViewSwap;
    private TextView textViewRoute, textViewTime;
    // Time types: TripkitController.TIME_LEAVE_NOW, TIME_LEAVE_AT or TIME_ARRIVE_BY
    private int timeType = TripkitController.TIME_LEAVE_NOW, timeTypeTemp = TripkitController.TIME_LEAVE_NOW;
    /**
     * The chosen trip time; null until the dialog or a route request sets it.
     * getCurrentTripHistory, the adapter and navigateToViewRoutes read it directly, relying on a
     * route request having set it first.
     */
    private Date dateTime;
    private ImageView imageViewGps;
    ProgressBar pbHeaderProgress;
    LinearLayout linearLayoutSortCriteria;


    /**
     * Header states: in STATE_INITIAL the header button opens the drawer; in STATE_ROUTE_LIST it
     * closes the list, and onEvent ignores controller messages unless this state is set.
     */
    private static final int STATE_INITIAL = 0;
    private static final int STATE_ROUTE_LIST = 1;
    private int stateHeader = STATE_INITIAL;
    private Marker markerFrom = null, markerTo = null;
    /**
     * True while no origin has been chosen; getProperFromCoordinates then uses the device location
     * instead of markerFrom. A From search, a favorite or a swap clears it.
     */
    private boolean isFromDefaultLocation = true;
    /**
     * Read with isToCurrentLocation when the route is tapped, to require location services only if
     * an endpoint is the device location.
     */
    private boolean isFromCurrentLocation = true;
    private boolean isToCurrentLocation = false;
    /**
     * Set only when the screen is filled from a favorite passed in the arguments.
     */
    private boolean mIsFromFavorites;
    /**
     * Screen width in pixels, measured once in onCreate and used by the adapter to size journey
     * connectors.
     */
    private int screenWidth;
    /**
     * Bottom button bar of the route list; clearRouteList hides it.
     */
    private View bottomMenu;
    FavoritesController favoritesController;
    private SingleTabWidget sortCriteriaTab;
    /**
     * View of the first sort tab, kept so its label can switch between sooner and later after each
     * search.
     */
    private View sortSoonerTabView;

    private static final long LOADING_SLOW_MESSAGE_TIME = 20000;



    private Runnable loadingMessageRunnable;
    /**
     * Set by onActivityResult and read then cleared by the next onResume, so only the resume right
     * after a result reports the browse-map screen.
     */
    private boolean hasResumeFromActivityResult;
    private TextView tripListLoadingText;
    /**
     * Start time of the current request in milliseconds; 0 means no request has started, and the
     * elapsed times sent to analytics are then 0.
     */
    private long timeStartForRequests;
    /**
     * View of the map fragment, used to wait for layout before fitting both markers into the
     * camera.
     */
    private View mMapView;
    /**
     * Region preference read in onCreate; onResume compares it with the stored value to see
     * whether settings changed it.
     */
    private String defaultRegion;

    /**
     * This maps each tab position to the sort constant the controller uses. The cheaper tab (1)
     * maps to SORT_CHEAPER and the greener tab (2) maps to SORT_GREENER, so tab indexes and controller
     * constants must not be mixed up.
     */
    private enum SortCriteriaMappingEnum {
        // Controller sort constants: SORT_SOONER = departure time, SORT_CHEAPER = cost, SORT_GREENER = carbon
        SORT_CRITERIA_MAPPING_SOONER (0, TripkitController.SORT_SOONER),
        SORT_CRITERIA_MAPPING_CHEAPER (1, TripkitController.SORT_CHEAPER),
        SORT_CRITERIA_MAPPING_GREENER (2, TripkitController.SORT_GREENER);

        /**
         * Position of the tab in sortCriteriaTab; it matches the order in which onCreateView adds
         * the tabs.
         */
        private int tabIdx;
        private int controllerConst;

        SortCriteriaMappingEnum(int theTabIdx, int theControllerConst) {
            tabIdx = theTabIdx;
            controllerConst = theControllerConst;
        }

        /**
         * Private accessors, still reachable from the enclosing fragment because the enum is
         * nested in it.
         */
        private int getTabIdx() { return tabIdx; }
        private int getControllerConst() { return controllerConst; }
    }

    /**
     * Shared singleton that runs route requests, keeps the result lists, filters and sort
     * criteria, and owns the event bus that drives onEvent.
     */
    TripkitController tripkitController;

    /**
     * Creates the fragment with no arguments; to open it on a favorite, a caller sets an argument
     * bundle with a TripHistory under "favorite", which onCreateView reads.
     */
    public static MainRideNowFragment newInstance() {
        MainRideNowFragment fragment = new MainRideNowFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Measured here because the fragment is attached and getActivity is available; getView in
        // the adapter needs it before any row is drawn.
        screenWidth = getScreenWidth();

        //Initialize the route controller
        tripkitController = TripkitController.getInstance(getActivity().getApplicationContext());
        // Both controllers are taken with the application context so that the singletons hold no
        // reference to this activity.
        favoritesController = FavoritesController.getInstance(getActivity().getApplicationContext());
        // From here on onEvent receives the controller's Integer messages; onDestroy removes the
        // registration.
        tripkitController.eventBus.register(this);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Cached to detect a later change of region in onResume; may be null if the preference was
        // never written.
        defaultRegion = sharedPrefs.getString("pref_default_region", null);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Only re-enables the layer when permission is already granted; this check never shows a
        // prompt.
        if(PermissionsUtil.checkForLocationPermissionsWithoutAsk(this)) {
            // Re-enable the my-location layer when resuming.
            if (mMap != null && !mMap.isMyLocationEnabled()) {
                mMap.setMyLocationEnabled(true);
            }
        }

        // Choose which screen to display to analytics.
        String analyticsScreen;
        // listViewRoutes is set in onCreateView, which runs before onResume, so it can be read
        // here; a visible list means the trip list screen is on show.
        if (listViewRoutes.getVisibility() == View.VISIBLE) {
            analyticsScreen = "Trip List (Ride Now)";
        } else if (hasResumeFromActivityResult) {
            analyticsScreen = "Browse Map (Ride Now)";
        } else {
            analyticsScreen = "Ride Now (Root)";
        }
        GoogleAnalyticsUtils.analyticsTrackScreenView(getContext(), analyticsScreen);

        // Cleared after use so a later plain resume reports the root screen again.
        hasResumeFromActivityResult  = false;

        // Determine if the default region has changed in settings.
        String currentDefaultRegion = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_default_region", null);

        // If the default region has changed and we have a map, move the map to the new default region.
        if (mMap != null && !defaultRegion.equals(currentDefaultRegion)) {
            // Stored before moving the camera so that the next resume compares against the new
            // region.
            defaultRegion = currentDefaultRegion;

            // Moves the camera to the region's starting position at zoom level 12 through
            // showLocationOnMap.
            showLocationOnMap(RegionController.getInstance(getActivity()).getInitialMapPosition());
        }

        // Checked on every resume, so a finished booked ride can prompt for rating as soon as the
        // user comes back.
        displayRateAndTipIfNeeded();

    }

    @Override
    public void onDestroy() {

        // Guards against a destroy where onCreate did not get as far as creating the controller.
        if (tripkitController != null) {
            tripkitController.eventBus.unregister(this);
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Without a container no view is inflated and none of the view fields are assigned.
        if (container == null) {
            return null;
        }
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_main_ridenow, container, false);


        //---------set onClickListener for edit text to------
        editTextTo = (EditText) rootView.findViewById(R.id.editTextRideNowTo);
        editTextTo.setClickable(true);
        editTextTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the place search for the destination; the result comes back under
                // SEARCH_TO_REQUEST.
                searchAroundLocation(TO);
            }
        });


        //---------set onClickListener for edit text from------
        editTextFrom = (EditText) rootView.findViewById(R.id.editTextRideNowFrom);
        editTextFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the place search for the origin; the result comes back under
                // SEARCH_FROM_REQUEST.
                searchAroundLocation(FROM);
            }
        });


        //---------set onClickListener for swap images------
        imageViewSwap = (ImageView) rootView.findViewById(R.id.imageViewSwap);
        imageViewSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is chosen from the list visibility before the swap, because swapFromTo
                // hides the list.
                String event = "Swap Locations tapped (Ride Now - Home)";
                if (listViewRoutes.getVisibility() == View.VISIBLE)
                    event = "Swap Locations tapped (Ride Now - Trip List)";
                // Swapped first, so the analytics labels below carry the new origin and
                // destination.
                swapFromTo();
                GoogleAnalyticsUtils.analyticsTrackEventButtonPressWithLabel(getContext(),
                        event, -1, editTextFrom.getText().toString(), editTextTo.getText().toString(),
                        formatTripDateAndTime());
            }
        });



        //---------set onClickListener for favourite icon------------------
        imageViewFavIcon = (ImageView) rootView.findViewById(R.id.imageViewFavIcon);
        imageViewFavIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built lazily if no result has set it yet; getCurrentTripHistory needs markerTo
                // and dateTime to exist.
                if (currentTripHistory == null) {
                    currentTripHistory = getCurrentTripHistory();
                }
                // Label picked from the state before the toggle, naming the action the tap
                // performs.
                String event = "Favorite Trip deselected (Ride Now - Trip List)";
                if (!isFavorite)
                    event = "Favorite Trip selected (Ride Now - Trip List)";

                if (!isFavorite) {
                    // The star only turns on when addToFavorites reports success; removal below
                    // flips the state without a result check.
                    if (favoritesController.addToFavorites(currentTripHistory)) {
                        isFavorite = true;
                        selectFavoriteIcon();
                        Toast.makeText(getActivity(), getResources().getString(R.string.favorites_added), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    favoritesController.removeFromFavorites(currentTripHistory);
                    isFavorite = false;
                    deselectFavoriteIcon();
                    Toast.makeText(getActivity(), getResources().getString(R.string.favorites_removed), Toast.LENGTH_SHORT).show();
                }
                GoogleAnalyticsUtils.analyticsTrackEventButtonPressWithLabel(getContext(),
                        event, -1, editTextFrom.getText().toString(), editTextTo.getText().toString(),
                        formatTripDateAndTime());
            }
        });





        //---------set onClickListener for the route textview---------
        textViewRoute = (TextView) rootView.findViewById(R.id.textViewRoute);
        textViewRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both endpoint labels must hold text; otherwise only an analytics event is sent
                // and nothing else changes.
                if (editTextFrom.getText().length() > 0 && editTextTo.getText().length() > 0) {

                    // Internet is checked first, then location services, the latter only when an
                    // endpoint is the device location.
                    if (!CommonFunctions.isDeviceConnectedToInternet(getContext())) {
                        Toast.makeText(getActivity(), getString(R.string.trips_list_internet_not_available), Toast.LENGTH_LONG).show();
                    } else if ((isFromCurrentLocation || isToCurrentLocation) &&  !CommonFunctions.isLocationEnabled(getContext())) {
                        Toast.makeText(getContext(), getString(R.string.location_not_enabled), Toast.LENGTH_SHORT).show();
                    } else {

                        // Set before the request, because onEvent drops every message unless the
                        // header is in route-list state.
                        stateHeader = STATE_ROUTE_LIST;

                        fetchAndDisplayRouteOptions();
                        // The header button now shows the back icon and closes the list, matching
                        // STATE_ROUTE_LIST.
                        imageViewMapHeader1Menu.setImageResource(R.drawable.menu_back);

                    }
                } else {
                    GoogleAnalyticsUtils.analyticsTrackEventButtonPressWithLabel(getContext(),
                            "Route tapped WITHOUT 2 LOCATIONS (Ride Now - Home)", -1, editTextFrom.getText().toString(), editTextTo.getText().toString(),
                            formatTripDateAndTime());
                }

            }
        });



        //---------set onClickListener for the time textview------------------
        textViewTime = (TextView) rootView.findViewById(R.id.textViewTimeType);




        textViewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsUtils.analyticsTrackEventButtonPressWithLabel(getContext(),
                        "Time button tapped (Ride Now - Home)", -1, editTextFrom.getText().toString(),
                        editTextTo.getText().toString(), formatTripDateAndTime());

                // Opens the date and time dialog; its buttons update timeType, dateTime and the
                // label here.
                displayLeaveAtDialog();
            }
        });


        // Requests the map; markers, listeners and the camera are set up later in onMapReady.
        setUpMapIfNeeded();

        /************************************************************/
        listViewRoutes = (ListView) rootView.findViewById(R.id.listViewRoutes);

        // Declare desired behaviour when an item is clicked, passing the current Trip Group
        // to ViewRoutesActivity for further processing.
        listViewRoutes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row subtitle is used as the trip title for analytics; it stays null if the
                // row's tag is not a ViewHolder.
                String tripStr = null;
                if (view.getTag() instanceof CustomRouteListViewAdapter.ViewHolder) {
                    String routeName = ((CustomRouteListViewAdapter.ViewHolder) view.getTag()).textViewRouteOptionSubTitle.getText().toString();
                    tripStr = routeName;
                }

                // Opens the route view for the tapped trip group without the detail panel
                // preselected.
                navigateToViewRoutes(position, false, tripStr);
            }
        });

        // Init variables for UI updates
        pbHeaderProgress = (ProgressBar) rootView.findViewById(R.id.progressIndicator);
        tripListLoadingText = (TextView) rootView.findViewById(R.id.tripListLoadingText);
        linearLayoutListViewRoutes = (LinearLayout) rootView.findViewById(R.id.linearLayoutRouteList);
        //-----------imageViewMapRoute1Menu-------------------------
        imageViewMapHeader1Menu = (ImageView) rootView.findViewById(R.id.imageViewMapHeader1Menu);

        imageViewMapHeader1Menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If we're in "initial" state, then open the nav drawer. Otherwise, we must be in route list state.
                if (stateHeader == STATE_INITIAL) {
                    if (getActivity() != null) {
                        // The host is either MainActivity or, otherwise, cast to XarRideActivity;
                        // both expose openNavigationDrawer.
                        if (getActivity() instanceof MainActivity)
                            ((MainActivity)getActivity()).openNavigationDrawer(null);
                        else
                            ((XarRideActivity)getActivity()).openNavigationDrawer(null);
                    }

                } else if (stateHeader == STATE_ROUTE_LIST) {
                    // Closing the list: hide it, empty it, stop the controller's request so late
                    // results stop arriving, then rebuild the map.
                    linearLayoutListViewRoutes.setVisibility(View.GONE);
                    listViewRoutes.setVisibility(View.GONE);
                    // reset route list to add again the favourite icon if the route list has already loaded
                    clearRouteList();
                    tripkitController.cancelSubscription();
                    // Also puts the menu icon back and returns stateHeader to STATE_INITIAL.
                    resetMapWithToAndFromMarkers();
                }
            }
        });

        // Tabs are added in the order 0, 1, 2 to match the tab indexes in SortCriteriaMappingEnum.
        sortCriteriaTab = (SingleTabWidget) rootView.findViewById(R.id.ridenow_tabs);
        sortCriteriaTab.setLayout(R.layout.single_tab_indicator);
        // Keep the view of the first tab so its text can be changed later.
        sortSoonerTabView = sortCriteriaTab.addTab(this.getString(R.string.sort_sooner));
        sortCriteriaTab.addTab(this.getString(R.string.sort_cheaper));
        sortCriteriaTab.addTab(this.getString(R.string.sort_greener));

        sortCriteriaTab.setOnTabChangedListener(new SingleTabWidget.OnTabChangedListener() {
            @Override
            public void onTabChanged(int tabIndex) {
                LogUtils.LOGD(TAG, "onTabChanged: " + tabIndex);

                // Defaults to sooner, so an index other than 0, 1 or 2 still maps to a valid
                // criterion.
                SortCriteriaMappingEnum sortCriteria = SortCriteriaMappingEnum.SORT_CRITERIA_MAPPING_SOONER;

                switch(tabIndex){
                    case 0:
                        sortCriteria = SortCriteriaMappingEnum.SORT_CRITERIA_MAPPING_SOONER;
                        break;
                    case 1:
                        sortCriteria = SortCriteriaMappingEnum.SORT_CRITERIA_MAPPING_CHEAPER;
                        break;
                    case 2:
                        sortCriteria = SortCriteriaMappingEnum.SORT_CRITERIA_MAPPING_GREENER;
                        break;
                }

                // Order matters: the controller's criterion is set before sorting, because getView
                // reads it to decide which fields to highlight.
                sendAnalyticsForSortCriteria(sortCriteria.getControllerConst());
                tripkitController.setSortCriteria(sortCriteria.getControllerConst());
                highlightSortCriteria(sortCriteria);
                sortRouteList(sortCriteria.getControllerConst());

                // Stores the tab's label as the session sorting value for logging.
                updateCurrentTripSorting(tabIndex);
            }
        });

        // Starts on the sooner tab and records that as the session sorting value before any
        // search.
        int soonerTabIdx = SortCriteriaMappingEnum.SORT_CRITERIA_MAPPING_SOONER.getTabIdx();
        sortCriteriaTab.setCurrentTab(soonerTabIdx);
        updateCurrentTripSorting(soonerTabIdx);

        linearLayoutSortCriteria = (LinearLayout) rootView.findViewById(R.id.linearLayoutSortCriteria);

        //-----------List View routes-----------------------------------

        Button transportBtn = (Button) rootView.findViewById(R.id.btnTransport);
        transportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsUtils.analyticsTrackEventButtonPressWithLabel(getContext(),
                        "Transport button tapped (Ride Now - Trip List)", -1,  editTextFrom.getText().toString(),
                        editTextTo.getText().toString(), formatTripDateAndTime());

                // Opens the vehicle filter; on RESULT_OK onActivityResult re-filters and re-sorts
                // the shown list.
                Intent intent = new Intent(getActivity(), VisibleVehicleActivity.class);
                startActivityForResult(intent, VEHICLES_FILTER_REQUEST);
            }
        });

        Button feedbackBtn = (Button) rootView.findViewById(R.id.btnSendFeedback);
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Instabug's new-bug report flow.
                Instabug.invoke(InstabugInvocationMode.NEW_BUG);
            }
        });

        // Handle favorite trip if selected
        Bundle bundle =  getArguments();
        // Arguments, when present, are expected to hold a TripHistory under "favorite", which
        // fills both endpoints and the time.
        if(bundle != null) {
            TripHistory tripHistory = (TripHistory)bundle.getSerializable("favorite");
            populateFavorite(tripHistory);
        }

        imageViewGps = (ImageView) rootView.findViewById(R.id.imageViewGps);
        imageViewGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing until the map is ready.
                if (mMap != null)  {

                    // Needs both the permission and the map's my-location layer, since
                    // getMyLocation comes from that layer.
                    if (PermissionsUtil.checkForLocationPermissionsWithoutAsk(MainRideNowFragment.this) &&
                            mMap.isMyLocationEnabled()) {

                        GoogleAnalyticsUtils.analyticsTrackEventButtonPressWithLabel(getContext(),
                                "'Locate me' GPS selected (Ride Now - Home)", -1,  editTextFrom.getText().toString(),
                                editTextTo.getText().toString(), formatTripDateAndTime());

                        Location loc;
                        loc = mMap.getMyLocation();
                        // getMyLocation is null before the first fix, in which case the camera
                        // stays put; 18 zooms in much closer than the 12 used by
                        // showLocationOnMap.
                        if (loc != null) {
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(loc.getLatitude(), loc.getLongitude()), 18);
                            mMap.animateCamera(cameraUpdate);
                        }
                    } else {
                        Toast.makeText(getActivity(),R.string.location_not_found_grant_access, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Kept so clearRouteList can hide it with the rest of the route list.
        bottomMenu = rootView.findViewById(R.id.bottomMenu);

        return rootView;
    }




    /**
     * Sends a screen event, then starts SearchPlaceActivity with the endpoint code and the
     * region's bounding box nested in its own Bundle; onActivityResult reads the chosen place.
     */
    private void searchAroundLocation(int requestCode) {
        String analyticsScreen = String.format("Choosing '%s' location (Ride Now)",
                requestCode == FROM ? "From" : "To");
        GoogleAnalyticsUtils.analyticsTrackScreenView(getContext(),
                analyticsScreen, editTextFrom.getText().toString(),
                editTextTo.getText().toString(), formatTripDateAndTime());

        Intent intent = new Intent(getActivity(), SearchPlaceActivity.class);
        intent.putExtra("com.meldanex.lago.SEARCH_REQUEST", requestCode);

        Bundle b = new Bundle();
        RegionController regionController = RegionController.getInstance(getContext());
        b.putParcelable("com.meldanex.lago.BOUNDING_BOX", regionController.getRegionBoundingBox());
        intent.putExtra("com.meldanex.lago.BUNDLE", b);
        // The endpoint is turned into its request code so onActivityResult knows which field to
        // fill.
        startActivityForResult(intent, (requestCode == FROM) ? SEARCH_FROM_REQUEST : SEARCH_TO_REQUEST);
    }


    /**
     * Fills both endpoints from a saved trip, then opens the time dialog so the user can confirm
     * or change the saved time. Markers are not drawn here; onMapReady draws them from the lat/lng
     * fields through addNewMarkers.
     */
    private void populateFavorite(TripHistory tripHistory) {
        // The origin now comes from latFrom/lngFrom and markerFrom, not from the device location.
        isFromDefaultLocation = false;
        mIsFromFavorites = true;

        editTextFrom.setText(tripHistory.getFromTitle());
        editTextTo.setText(tripHistory.getToTitle());

        latFrom = tripHistory.getFromLat();
        latTo = tripHistory.getToLat();

        lngFrom = tripHistory.getFromLng();
        lngTo = tripHistory.getToLng();

        // Both labels are now filled, so the route label turns green.
        setRouteColor();

        timeType = tripHistory.getTimeType();
        // Only hour and minute come from the favorite; date, seconds and milliseconds are those of
        // now. A favorite at 08:30 opened at 14:10 gives today 08:30.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, tripHistory.getHour());
        calendar.set(Calendar.MINUTE, tripHistory.getMin());
        dateTime = calendar.getTime();

        // If the map is not ready and no markers exist, getTimeZoneFromMap returns null and the
        // dialog uses the device zone without an offset label.
        displayLeaveAtDialog();

    }

    /**
     * Builds the date and time dialog in the time zone of the map. A working Calendar starts from
     * dateTime; the pickers edit it, Done writes it back with the chosen type, Now switches to
     * leave now, and both buttons reset the map to the initial state.
     */
    private void displayLeaveAtDialog() {

        // Null when there is neither a marker pair nor a ready map; the rest of the method then
        // keeps the device zone.
        TimeZone tz = getTimeZoneFromMap();
        String offsetPre = "";
        // The zone only changes how fields are read; getTime is the same instant either way. It
        // matters for currentHour and currentMin below.
        Calendar currentCalendar = Calendar.getInstance();
        if (tz != null) {
            currentCalendar.setTimeZone(tz);
        }
        Date currentTime = currentCalendar.getTime();
        // With no time chosen yet the dialog opens at the current moment.
        if (dateTime == null) {
            dateTime = currentTime;
        }
        // The label is empty when the map zone's raw offset equals the device's, so local trips
        // show no zone name.
        if (tz != null) {
            offsetPre = getOffsetString(tz, dateTime);
        }
        // Final copy so the click and change listeners below can use it.
        final String offsetDetails = offsetPre;

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because the AlertDialog hosts it.
        View promptView = layoutInflater.inflate(R.layout.picker_date_time, null);

        final TextView textViewDate = (TextView) promptView.findViewById(R.id.textViewDate);
        // This local shadows the textViewTime field: here it is the dialog's label, while
        // updateTime writes to the screen's field.
        final TextView textViewTime = (TextView) promptView.findViewById(R.id.textViewTime);
        final TextView textViewLeaveAt = (TextView) promptView.findViewById(R.id.textViewLeaveAt);
        final TextView textViewArriveAt = (TextView) promptView.findViewById(R.id.textViewArriveBy);

        // The working choice always starts as "leave at" (TIME_LEAVE_AT), even when the current type
        // is "leave now" (TIME_LEAVE_NOW). It starts as "arrive by" (TIME_ARRIVE_BY) only when that
        // is already selected.
        timeTypeTemp = TripkitController.TIME_LEAVE_AT;
        // The colors and working type are set only for arrive-by; the leave-at colors come from
        // the layout.
        if (timeType == TripkitController.TIME_ARRIVE_BY) {
            textViewLeaveAt.setTextColor(getResources().getColor(R.color.black_overlay));
            textViewArriveAt.setTextColor(getResources().getColor(R.color.light_blue));
            timeTypeTemp = TripkitController.TIME_ARRIVE_BY;
        }

        // with the formated date string, set to calendar to have a recent date
        final Calendar calendar = Calendar.getInstance();
        // Set before the zone so the instant is kept; field reads then use tz. For 15:00 UTC read
        // in a zone at UTC−4, HOUR_OF_DAY gives 11.
        calendar.setTime(dateTime);
        if (tz != null) {
            calendar.setTimeZone(tz);
        }
        // Date text for the label, formatted in the map zone.
        String dateStr = CommonFunctions.getDate(calendar.getTime(), tz, getContext());

        // Only the working type changes here; timeType is committed when Done is pressed.
        textViewLeaveAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewLeaveAt.setTextColor(getResources().getColor(R.color.light_blue));
                textViewArriveAt.setTextColor(getResources().getColor(R.color.black_overlay));
                timeTypeTemp = TripkitController.TIME_LEAVE_AT;
            }
        });

        textViewArriveAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewLeaveAt.setTextColor(getResources().getColor(R.color.black_overlay));
                textViewArriveAt.setTextColor(getResources().getColor(R.color.light_blue));
                timeTypeTemp = TripkitController.TIME_ARRIVE_BY;
            }
        });

        final DatePicker datePicker = (DatePicker) promptView.findViewById(R.id.datePicker1);

        // MONTH is zero-based, and DatePicker.init takes a zero-based month too, so no shift is
        // needed.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);

        textViewDate.setText(dateStr);

        // Each date change updates the working calendar and the date label at once.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.YEAR, year);
                String dateStrLocal = CommonFunctions.getDate(calendar.getTime(), tz, getContext());
                textViewDate.setText(dateStrLocal);
            }
        });

        final TimePicker timePicker = (TimePicker) promptView.findViewById(R.id.timePicker1);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        // Follows the device's 12/24-hour setting.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));

        // Below API 23 (M) only the older setCurrentHour and setCurrentMinute setters exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            timePicker.setCurrentHour(new Integer(hour));
            timePicker.setCurrentMinute(new Integer(min));
        } else {
            timePicker.setHour(new Integer(hour));
            timePicker.setMinute(new Integer(min));
        }

        // Captured once when the dialog opens, so the earliest allowed time does not advance while
        // the dialog stays open.
        final int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        final int currentMin = currentCalendar.get(Calendar.MINUTE);

        String timeStr = CommonFunctions.getTimeInHHMM(calendar.getTime(), tz, getContext());
        textViewTime.setText(timeStr + " " + offsetDetails);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int min) {
                // A fresh Calendar holding the picker's date with the clock fields of now, used to
                // test whether the chosen day is today.
                Calendar calendar = Calendar.getInstance();
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                long timeInMillis = calendar.getTimeInMillis();

                // On today's date the picker is pushed back to the current time. With now at
                // 14:20, picking 13:50 resets the hour to 14, picking 14:05 resets the minute to
                // 20, and 14:25 is kept.
                if (XarUtils.isToday(timeInMillis, tz)) {
                    // verify the hour selected is valid. Must be >= of current hour and current minute.
                    if (hourOfDay < currentHour) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            timePicker.setCurrentHour(new Integer(currentHour));
                        } else {
                            timePicker.setHour(new Integer(currentHour));
                        }
                    } else if (hourOfDay == currentHour && min < currentMin) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            timePicker.setCurrentMinute(new Integer(currentMin));
                        } else {
                            timePicker.setMinute(new Integer(currentMin));
                        }
                    } else {
                        // Accepted time: only hour and minute are set; seconds remain those of
                        // now.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, min);
                    }
                } else {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, min);
                }

                // dateTime and the screen label follow each change at once, before Done is
                // pressed; timeType is only committed by the buttons.
                updateTime(calendar.getTime(), offsetDetails);
                String timeStringHHMM = CommonFunctions.getTimeInHHMM(calendar.getTime(), tz, getContext());
                textViewTime.setText(timeStringHHMM + " " + offsetDetails);
            }
        });


        // The label taps switch between the date and time pickers and swap which label is
        // highlighted.
        textViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.setVisibility(View.VISIBLE);
                timePicker.setVisibility(View.GONE);
                textViewDate.setTextColor(getResources().getColor(R.color.light_blue));
                textViewTime.setTextColor(getResources().getColor(R.color.black_overlay));
            }
        });

        textViewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.setVisibility(View.GONE);
                timePicker.setVisibility(View.VISIBLE);
                textViewDate.setTextColor(getResources().getColor(R.color.black_overlay));
                textViewTime.setTextColor(getResources().getColor(R.color.light_blue));
            }
        });

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set the date/time picker view to the alert dialog builder
        alertDialogBuilder.setView(promptView);

        // Cancelable by back or outside tap; Done commits the working calendar and type, Now sets
        // leave now.
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.done),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The working calendar is rebuilt from both pickers, so the final
                                // values win over any partial update.
                                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                                calendar.set(Calendar.MONTH, datePicker.getMonth());
                                calendar.set(Calendar.YEAR, datePicker.getYear());
                                calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                                calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());

                                // The working type is committed before updateTime, which reads
                                // timeType to choose the label.
                                timeType = timeTypeTemp;

                                if (calendar != null && currentCalendar != null && offsetDetails != null) {
                                    // A picked time before the dialog's opening moment is refused.
                                    // Done at 14:20 with 14:10 picked today gives −600000 ms, a
                                    // popup, and the time reset to the opening moment.
                                    final long diffInMillis = calendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
                                    if (diffInMillis < 0) {
                                        // Show an error message to be displayed to the user, and revert the date and time to current.
                                        XarTitleTextButtonDialogFragment dlg = XarTitleTextButtonDialogFragment.getInstance(
                                                "Invalid Time",
                                                "You must select a valid time, past times are not allowed");
                                        dlg.show(getFragmentManager(), "NotificationPopup");
                                        // Uses the dialog's opening time, not the click time.
                                        updateTime(currentCalendar.getTime(), offsetDetails);
                                    } else
                                        updateTime(calendar.getTime(), offsetDetails);
                                }

                                // Returns to the initial screen and clears any route list, so a
                                // new time takes effect on the next route tap.
                                resetMapWithToAndFromMarkers();

                            }
                        })
                .setNegativeButton(getResources().getString(R.string.now),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Leave now keeps the previous dateTime;
                                // fetchAndDisplayRouteOptions replaces it with the current time
                                // before requesting.
                                timeType = TripkitController.TIME_LEAVE_NOW;
                                // A null date leaves dateTime unchanged and only relabels the time
                                // view.
                                updateTime(null, offsetDetails);

                                dialog.cancel();
                                resetMapWithToAndFromMarkers();

                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }



    /**
     * Stores the new time when one is given and refreshes the screen label: "leave now" for
     * TIME_LEAVE_NOW, otherwise the formatted trip time with the zone label, followed by an
     * analytics event.
     */
    private void updateTime(Date date, String offsetDetails) {
        if (date != null) {
            dateTime = date;
        }
        if (timeType == TripkitController.TIME_LEAVE_NOW) {
            textViewTime.setText(getResources().getString(R.string.leave_now));
        } else {

            // The zone label is saved so formatTripDateAndTime and later favorites show it.
            offsetDetailsForTripHistory = offsetDetails;

            textViewTime.setText(formatTripDateAndTime());

            GoogleAnalyticsUtils.analyticsTrackEventButtonPressWithLabel(getContext(),
                    "New Time was confirmed (Ride Now)", -1, editTextFrom.getText().toString(),
                    editTextTo.getText().toString(), formatTripDateAndTime());

        }

    }


    /**
     * Builds the label used on screen and in analytics: a prefix, the date and time in the map
     * zone, and the zone label if any. The leave_at text is used for both leave types and
     * arrive_by for arrive-by; any other type gives an empty string.
     */
    private String formatTripDateAndTime() {
        Date date;
        // Without a chosen time the current moment is shown.
        if (dateTime == null) {
            date = Calendar.getInstance().getTime();
        } else {
            date = dateTime;
        }
        String dateAndTimeStr = CommonFunctions.getDateAndTime(date, getTimeZoneFromMap(), getContext());
        String departureTime = "";
        if (timeType == TripkitController.TIME_LEAVE_AT || timeType == TripkitController.TIME_LEAVE_NOW) {
            departureTime = getResources().getString(R.string.leave_at);
        } else if (timeType == TripkitController.TIME_ARRIVE_BY) {
            departureTime = getResources().getString(R.string.arrive_by);
        }
        if (departureTime.length() > 0) {
            // The zone label is appended only when non-empty, giving for example "<arrive_by text>
            // <date and time> EST".
            departureTime = departureTime + (" " + dateAndTimeStr + (offsetDetailsForTripHistory.length() > 0 ? " " + offsetDetailsForTripHistory: ""));
        }
        return departureTime;
    }


    /**
     * Shows the list and starts a route request through tripkitController. Results come back later
     * through onEvent, not from this call.
     */
    private void fetchAndDisplayRouteOptions() {
        GoogleAnalyticsUtils.analyticsTrackScreenView(getContext(), "Trip List (Ride Now)",
                editTextFrom.getText().toString(), editTextTo.getText().toString(), formatTripDateAndTime());

        // Needs a destination marker, and an origin marker unless the origin is still the device
        // location; otherwise only an analytics event is sent.
        if ((!isFromDefaultLocation && markerFrom==null) || markerTo==null) {
            GoogleAnalyticsUtils.analyticsTrackEventButtonPressWithLabel(getContext(),
                    "Route tapped WITHOUT 2 LOCATIONS (Ride Now - Home)", -1, editTextFrom.getText().toString(),
                    editTextTo.getText().toString(), formatTripDateAndTime());
            return;
        }

        // The list is shown before results arrive so the progress views in it can appear on
        // MESSAGE_START.
        linearLayoutListViewRoutes.setVisibility(View.VISIBLE);
        listViewRoutes.setVisibility(View.VISIBLE);

        // Default to leaving now when no date has been picked yet.
        if (dateTime == null) {
            // With no time chosen, the request leaves now.
            dateTime = Calendar.getInstance().getTime();
            timeType = TripkitController.TIME_LEAVE_NOW;
        }

        //set current date
        if (timeType == TripkitController.TIME_LEAVE_NOW) {
            // Leave now always uses the current instant, so a time kept from an earlier search is
            // not sent.
            dateTime = Calendar.getInstance().getTime();
            // The label uses the zone at the map centre; getDateTimeStringForTimeZone also updates
            // offsetDetailsForTripHistory.
            LatLng centreOfMap = fetchCentreOfMap();
            if (centreOfMap != null) {
                TimeZone tz = getTimeZoneFromLatLng(centreOfMap);
                String dateTimeStr = getDateTimeStringForTimeZone(dateTime, tz, timeType);
                textViewTime.setText(dateTimeStr);
            }
        }


        // Null when the origin is the device location and no fix exists; a toast is shown and no
        // request is sent, though the list is already visible.
        LatLng fromCoordinates = getProperFromCoordinates();
        if (fromCoordinates != null) {
            double fromLat = fromCoordinates.latitude;
            double fromLng = fromCoordinates.longitude;

            GoogleAnalyticsUtils.analyticsTrackEventButtonPressWithLabel(getContext(),
                    "Route tapped (Ride Now - Home)", -1, editTextFrom.getText().toString(),
                    editTextTo.getText().toString(), formatTripDateAndTime());
            // The time is sent in whole seconds; integer division truncates, so 90,500 ms becomes
            // 90 s.
            tripkitController.getRoutes(fromLat, fromLng, markerTo.getPosition().latitude, markerTo.getPosition().longitude, timeType, dateTime.getTime() / 1000);
        }
    }

    /**
     * Asks for the map only once; later calls do nothing while mMap is set.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Find the SupportMapFragment and register our OnMapReadyCallback -- onMapReady() will be
            // called when the map is truly ready to be used.
            SupportMapFragment supportMapFragment =
                    ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapMain));
            if(supportMapFragment != null) {
                // saving handle to the view
                mMapView = supportMapFragment.getView();
                // The fragment is the callback; onMapReady receives the map.
                supportMapFragment.getMapAsync(this);
            }
        }
    }

    /**
     * Stores the map, wires the long-press and drag listeners, moves to the region, stores the
     * map's time zone in the application, then draws markers from the lat/lng fields and centres
     * them.
     */
    @Override
    public void onMapReady(GoogleMap theMap) {
        this.mMap = theMap;

        if (mMap != null) {
            mMap.setOnMapLongClickListener(this);
            mMap.setOnMarkerDragListener(this);
            // Enables the my-location layer if permitted and moves to the region's start position.
            setUpMap();

            if (mMapView != null) {
            }

            // Set a global time zone, based on the map location
            ((LagoApplication)getActivity().getApplication()).setTimeZone(getTimeZoneFromMap());
        }

        // Draws markers from the stored coordinates, so endpoints set before the map existed, such
        // as a favorite, appear now.
        addNewMarkers();
        centreMarkersInMap();
    }

    /**
     * Handles results from the search, route view, vehicle and settings screens. The search
     * branches replace one endpoint's label, coordinates and marker; the common tail recolors the
     * route label, resets the map if an endpoint text changed, and recentres the markers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Set when an endpoint label really changes, so the map and any shown list are reset only
        // in that case.
        boolean fromToHasChanged = false;

        super.onActivityResult(requestCode, resultCode, data);
        // Tells the next onResume to report the browse-map screen.
        hasResumeFromActivityResult = true;

        if (requestCode == VEHICLES_FILTER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                applyVehicleFilter();
            }
            // Returns early: the vehicle filter changes no endpoint, so the recolor and recentre
            // below are skipped.
            return;
        } else if (requestCode == VIEW_ROUTES_REQUEST) {
            // Result code CLEAR from the routes screen clears both locations and returns to the
            // initial screen.
            if (resultCode == ViewRoutesActivity.CLEAR) {
                // CLEAR from the route view closes the list and wipes both endpoints, returning to
                // an empty initial screen.
                linearLayoutListViewRoutes.setVisibility(View.GONE);
                listViewRoutes.setVisibility(View.GONE);
                // reset route list to add again the favourite icon if the route list has already loaded
                clearRouteList();
                tripkitController.cancelSubscription();

                // reset first screen and clear both locations
                imageViewMapHeader1Menu.setImageResource(R.drawable.menu_icon);
                textViewRoute.setVisibility(View.VISIBLE);
                imageViewFavIcon.setVisibility(View.INVISIBLE);
                stateHeader = STATE_INITIAL;

                // Clearing the map removes the marker objects, so both references are dropped and
                // the labels emptied to match.
                mMap.clear();
                markerTo = null;
                markerFrom = null;
                editTextFrom.setText("");
                editTextTo.setText("");
                setRouteColor();
            } else if (customRouteListViewAdapter != null) {
                customRouteListViewAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == SEARCH_FROM_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // A chosen origin replaces the device-location default for all later requests.
                isFromDefaultLocation = false;

                // This special place id means the user chose the device location instead of a
                // place.
                boolean isCurrentLocation = "PLACE_ID_CURRENT_LOCATION".equals(data.getStringExtra("id"));
                isFromCurrentLocation = isCurrentLocation;
                String fromNameFromIntent;
                double lat, lng;
                String fromTitle = data.getStringExtra("place");

                if (isCurrentLocation) {
                    // Without the my-location layer there is no position to use; the method
                    // returns before changing anything.
                    if (!mMap.isMyLocationEnabled()) {
                        Toast.makeText(getActivity(), R.string.location_not_found_grant_access, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Without a fix the coordinates fall back to 0, 0.
                    Location location = mMap.getMyLocation();
                    if (location != null) {
                        lat = location.getLatitude();
                        lng = location.getLongitude();
                    } else {
                        lat = 0;
                        lng = 0;
                    }
                    fromNameFromIntent = fromTitle;
                } else {
                    lat = data.getDoubleExtra("lat", 0);
                    lng = data.getDoubleExtra("lng", 0);
                    fromNameFromIntent = fromTitle;
                }
                // Compared case-insensitively with the previous text; only a real change resets
                // the map below.
                if (!editTextFrom.getText().toString().equalsIgnoreCase(fromNameFromIntent)) {
                    fromToHasChanged = true;
                }
                editTextFrom.setText(fromTitle);
                latFrom = lat;
                lngFrom = lng;
                // The old marker is removed before a new one is added, so the map never shows two
                // origin markers.
                if (markerFrom != null) {
                    markerFrom.remove();
                    markerFrom = null;
                }
                markerFrom = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latFrom, lngFrom))
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue)));
                // When the label is the device location text, a background lookup replaces it with
                // a street address once found.
                if (fromTitle.equals(getString(R.string.current_location))) {
                    new ReverseGeocodingTask(getActivity(), FROM).execute(markerFrom.getPosition());
                }
            }
        } else if (requestCode == SEARCH_TO_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {

                boolean isCurrentLocation = "PLACE_ID_CURRENT_LOCATION".equals(data.getStringExtra("id"));
                // Used with isFromCurrentLocation when the route is tapped to require location
                // services.
                isToCurrentLocation = isCurrentLocation;
                double lat, lng;
                String toTitle = data.getStringExtra("place");
                if (isCurrentLocation) {
                    if (!mMap.isMyLocationEnabled()) {
                        Toast.makeText(getActivity(), R.string.location_not_found_grant_access, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Location location = mMap.getMyLocation();
                    if (location != null) {
                        lat = location.getLatitude();
                        lng = location.getLongitude();
                    } else {
                        lat = 0;
                        lng = 0;
                    }
                } else {
                    lat = data.getDoubleExtra("lat", 0);
                    lng = data.getDoubleExtra("lng", 0);
                }
                // Same change test as for the origin; a change resets the map below.
                if (!editTextTo.getText().toString().equalsIgnoreCase(toTitle)) {
                    fromToHasChanged = true;
                }
                editTextTo.setText(toTitle);
                latTo = lat;
                lngTo = lng;
                if (markerTo != null) {
                    markerTo.remove();
                    markerTo = null;
                }
                markerTo = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latTo, lngTo))
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green)));
                if (toTitle.equals(getString(R.string.current_location))) {
                    new ReverseGeocodingTask(getActivity(), TO).execute(markerTo.getPosition());
                }
                // When the origin is still the default location, place its marker at the current location.
                if (isFromDefaultLocation) {
                    // With a destination set and the origin still the default, the origin marker
                    // is placed at the device location so both ends show.
                    addOrUpdateMyLocationMark();
                }

            }
        } else if (requestCode == SETTINGS_FILTER_REQUEST) {
            // Settings are re-applied whatever the result code, then the method returns without
            // recentring.
            applySettingsFilter();
            return;
        } else if (requestCode == FIND_RIDE_CONFIGURATION_REQUEST) {
            // Redraws rows whose state may have changed in the ride configuration screen.
            if (customRouteListViewAdapter != null) {
                customRouteListViewAdapter.notifyDataSetChanged();
            }
        }

        // Recolors the route label after either endpoint may have changed.
        setRouteColor();

        if(fromToHasChanged) {
            resetMapWithToAndFromMarkers();
        }

        // Recentres whenever at least one marker exists.
        if((markerFrom != null) || (markerTo != null)) {
            centreMarkersInMap();
        }
    }

    /**
     * Replaces markerFrom with a marker at getProperFromCoordinates; with the default origin that
     * is the device location, and with no fix no marker is added and a toast is shown.
     */
    void addOrUpdateMyLocationMark() {
        if (markerFrom != null) {
            markerFrom.remove();
            markerFrom = null;
        }

        LatLng fromCoordinates = getProperFromCoordinates();
        if (fromCoordinates != null) {
            markerFrom = mMap.addMarker(new MarkerOptions()
                    .position(fromCoordinates)
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue)));

            // Reverse geocoding runs only when the label still reads as the device location, so a
            // typed or searched name is kept.
            if (editTextFrom.getText().toString().equals(getString(R.string.current_location))) {
                new ReverseGeocodingTask(getActivity(), FROM).execute(markerFrom.getPosition());
            }
        }
    }

    /**
     * Green once both endpoints have text, signalling that a route can be requested.
     */
    void setRouteColor() {
        if (editTextFrom.getText().length() > 0 && editTextTo.getText().length() > 0) {
            textViewRoute.setTextColor(getResources().getColor(R.color.route_green));
        } else {
            textViewRoute.setTextColor(getResources().getColor(R.color.black_overlay));
        }
    }

    /**
     * Returns the header to the initial state, empties the route list and redraws both markers,
     * then fits them in view.
     */
    void resetMapWithToAndFromMarkers() {
        // reset first screen, add markers back and center them
        imageViewMapHeader1Menu.setImageResource(R.drawable.menu_icon);
        textViewRoute.setVisibility(View.VISIBLE);
        imageViewFavIcon.setVisibility(View.INVISIBLE);
        stateHeader = STATE_INITIAL;
        clearRouteList();
        // clear removes every marker from the map, so addBackMarkers must redraw them next.
        mMap.clear();
        // The old Marker objects still hold their positions, which addBackMarkers copies into
        // fresh markers.
        addBackMarkers();
        centreMarkersInMap();

    }

    /**
     * Draws markers from the stored coordinates; a latitude or longitude of exactly 0 counts as
     * unset and gets no marker.
     */
    void addNewMarkers() {
        if ((latFrom != 0) && (lngFrom != 0)) {
            markerFrom = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(latFrom, lngFrom))
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue)));
        }

        if ((latTo != 0) && (lngTo != 0)) {
            markerTo = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(latTo, lngTo))
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green)));
        }
    }

    /**
     * Creates fresh markers at the positions held by the current Marker objects, used after
     * mMap.clear; null references stay null.
     */
    void addBackMarkers() {
        if (markerFrom != null) {
            markerFrom = mMap.addMarker(new MarkerOptions()
                    .position(markerFrom.getPosition())
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue)));
        }

        if (markerTo != null) {
            markerTo = mMap.addMarker(new MarkerOptions()
                    .position(markerTo.getPosition())
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green)));
        }
    }

    /*
     * There are multiple scenarios here:
     * - from is specified: map is showing just from
     * - to is specified: map is showing just to
     * - from and to are specified: cover the whole extent
     *
     * Note that this code uses an onGlobalLayout listener to wait until the map layout is done
     */
    private void centreMarkersInMap() {
        // Returns early when the fragment is detached, since getResources and getActivity below
        // would fail.
        if (!isAdded()) {
            // Guard against calls arriving after the fragment has been detached.
            LogUtils.LOGE(TAG, "centreMarkersInMap: not attached to activity");
            return;
        }
        // With one marker the camera zooms to it at level 12; with none, nothing moves.
        if ((markerFrom != null) && (markerTo == null)) {
            showLocationOnMap(markerFrom.getPosition());
        } else if ((markerTo != null) && (markerFrom == null)) {
            showLocationOnMap(markerTo.getPosition());
        } else if ((markerFrom != null) && (markerTo != null)) {


            // With both markers the bounds are fitted only after layout, when the map has a size;
            // no listener is added if the observer is no longer alive.
            if(mMapView != null && mMapView.getViewTreeObserver().isAlive()) {
                // listener to change the map bounds only after layout is completed
                mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first call so the camera moves once per
                        // centreMarkersInMap, not on every later layout.
                        mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        // Layout may finish after detaching, so the attach check is repeated here.
                        if (!isAdded()) {
                            // Guard against calls arriving after the fragment has been detached.
                            LogUtils.LOGE(TAG, "centreMarkersInMap: not attached to activity");
                            return;
                        }

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(markerFrom.getPosition());
                        builder.include(markerTo.getPosition());
                        LatLngBounds bounds = builder.build();
                        int padding = (int) getResources().getDimension(R.dimen.mapPadding); // offset from edges of the map in pixels

                        // The display size is used as the map size for newLatLngBounds.
                        Display display = getActivity().getWindowManager().getDefaultDisplay();
                        int mapWidth = display.getWidth();
                        int mapHeight = display.getHeight();

                        // Limit the padding to less than the width and height of the map, so we can always zoom
                        if (mapWidth < mapHeight) {
                            // Padding is capped at half the shorter side. With 1080 × 1920 and
                            // padding 600, 1200 > 1080 so padding becomes 540.
                            if (padding * 2 > mapWidth) {
                                padding = mapWidth / 2;
                            }
                        } else {
                            if (padding * 2 > mapHeight) {
                                padding = mapHeight / 2;
                            }
                        }
                        // Passing the width and height lets the camera fit the bounds even if the
                        // map view has not been measured.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, mapWidth, mapHeight, padding);
                        mMap.animateCamera(cu);
                    }

                });
            }
        }
    }

    /**
     * Empties the result list and hides all list views, restoring the route label, the unstarred
     * icon and, for leave now, the time label.
     */
    private void clearRouteList() {
        // Cleared in place; the adapter is notified at the end so it redraws.
        if (routeList != null) {
            routeList.clear();
        }
        linearLayoutListViewRoutes.setVisibility(View.GONE);
        listViewRoutes.setVisibility(View.GONE);
        pbHeaderProgress.setVisibility(View.GONE);
        tripListLoadingText.setVisibility(View.GONE);
        linearLayoutSortCriteria.setVisibility(View.GONE);
        bottomMenu.setVisibility(View.GONE);

        // to add again the favourite icon if the route list has already loaded
        textViewRoute.setVisibility(View.VISIBLE);
        imageViewFavIcon.setVisibility(View.INVISIBLE);

        // Only the leave-now label is reset here; a chosen time keeps its text.
        if (timeType == TripkitController.TIME_LEAVE_NOW)
            textViewTime.setText("Leave Now");


        if (customRouteListViewAdapter != null) {
            customRouteListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike the WithoutAsk variant used elsewhere, this check may ask for permission; the answer
     * arrives in onRequestPermissionsResult.
     */
    private void setUpMap() {

        if(PermissionsUtil.checkForLocationPermissions(this)) {
            mMap.setMyLocationEnabled(true);
        }
        // The map's own location button is turned off because imageViewGps does that job.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        RegionController regionController = RegionController.getInstance(getActivity());
        showLocationOnMap(regionController.getInitialMapPosition());
    }

    /**
     * Animates to the location at zoom level 12.
     */
    private void showLocationOnMap(LatLng location) {
        CameraUpdate zoomToLocation = CameraUpdateFactory.newLatLngZoom(location, 12);
        mMap.animateCamera(zoomToLocation);
    }

    /**
     * Looks up an address for a position on a background thread and writes it to the FROM or TO
     * label; an empty result leaves the label as it was.
     */
    private class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {
        Context mContext;
        int type;

        public ReverseGeocodingTask(Context context, int type) {
            super();
            mContext = context;
            this.type = type;
        }

        // Finding address using reverse geocoding
        @Override
        protected String doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;

            List<Address> addresses = null;
            String addressText = "";

            try {
                // Asks for at most one address; an IOException leaves the list null and the result
                // empty.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                // The first address line is used only when the address has more than one line (max
                // index above 0); otherwise that part is empty and the text begins with ", ". A
                // null locality prints as "null".
                addressText = String.format("%s, %s",
                        address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
                        address.getLocality());
            }

            return addressText;
        }

        @Override
        protected void onPostExecute(String addressText) {
            // Runs on the main thread; an empty result keeps the coordinate text already shown.
            if (addressText.length() > 0) {
                if (type == TO)
                    editTextTo.setText(addressText);
                else
                    editTextFrom.setText(addressText);
            }
        }
    }

    /**
     * Subtracts list padding and margin on both sides, one node icon per segment and the
     * destination icon from the row width. With 1080, padding 16, margin 8, 3 segments of 48 and a
     * 32 destination icon: 1080 − 32 − 16 − 144 − 32 = 856.
     */
    int getTotalWidthAvailableForConnectors(int parentWidth, int noOfTransfers) {
        int listViewPadding = (int) getResources().getDimension(R.dimen.listViewRoutes_padding);
        int journeyListHorizontalViewMargin = (int) getResources().getDimension(R.dimen.journeyListHorizontalView_margin);
        int journeyNodeIconWidth = (int) getResources().getDimension(R.dimen.journeyNodeIcon_size);
        int journeyNodeDestIconWidth = (int) getResources().getDimension(R.dimen.journeyNodeDestIcon_size);
        int widthAvailableForConnectors = parentWidth - listViewPadding * 2 - journeyListHorizontalViewMargin * 2 - noOfTransfers * journeyNodeIconWidth - journeyNodeDestIconWidth;
        return widthAvailableForConnectors;
    }


    /**
     * Needs an attached activity; onCreate calls it once and caches the value.
     */
    int getScreenWidth() {
        WindowManager wm = (WindowManager) (getActivity().getSystemService(Context.WINDOW_SERVICE));
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        return screenWidth;
    }

    /************************************************************************
     * Map callbacks
     *
     **********************************************************************/

    @Override
    public void onMapLongClick(LatLng latLng) {
        // A long press sets the destination: its coordinates, its marker, a coordinate label and
        // then an address lookup.
        latTo = latLng.latitude;
        lngTo = latLng.longitude;

        // An existing destination marker is moved rather than replaced, so its id stays the one
        // onMarkerDragEnd matches.
        if (markerTo == null) {
            markerTo = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green)));
        } else {
            markerTo.setPosition(latLng);
        }

        // The coordinate text shows at once; the lookup replaces it if an address is found.
        editTextTo.setText(getLatLngString(latLng));
        new ReverseGeocodingTask(getActivity(), TO).execute(latLng);
        // As for a searched destination: while the origin is still the default location, its
        // marker goes at the current location.
        if (isFromDefaultLocation) {
            addOrUpdateMyLocationMark();
        }
        // The destination label now has text, so the route label may turn green.
        setRouteColor();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Markers are told apart by id. Only the label changes here; later requests read the
        // dragged position from the Marker, not from latFrom/lngFrom.
        if (markerFrom != null && marker.getId().equals(markerFrom.getId())) {
            editTextFrom.setText(getLatLngString(marker.getPosition()));
            new ReverseGeocodingTask(getActivity(), FROM).execute(marker.getPosition());
        }

        else if (markerTo != null && marker.getId().equals(markerTo.getId())) {
            editTextTo.setText(getLatLngString(marker.getPosition()));
            new ReverseGeocodingTask(getActivity(), TO).execute(marker.getPosition());
        }
    }

    /************************************************************************
     * View functions
     *
     **********************************************************************/

    public void swapFromTo() {
        // Clears the list, redraws the markers, exchanges coordinates, labels and marker
        // references, recolors the icons and returns the header to the initial state.
        clearRouteList();
        mMap.clear();
        addBackMarkers();


        // swap markers
        Marker temp = markerFrom;
        // The origin values are saved first, because the next lines overwrite them with the
        // destination's.
        double tempLat = latFrom;
        double tempLng = lngFrom;
        String tempName = editTextFrom.getText().toString();

        latFrom = latTo;
        lngFrom = lngTo;
        editTextFrom.setText(editTextTo.getText());
        markerFrom = markerTo;

        latTo = tempLat;
        lngTo = tempLng;
        editTextTo.setText(tempName);
        markerTo = temp;
        // The origin is now the place that was the destination, no longer the default location.
        isFromDefaultLocation = false;

        // After the swap the former destination marker becomes the origin, so the icons are reset
        // to blue for origin and green for destination before recentring.
        showMarkersOnMap();

        // Leaves the route list state, since swapping clears any shown results.
        imageViewMapHeader1Menu.setImageResource(R.drawable.menu_icon);
        textViewRoute.setVisibility(View.VISIBLE);
        imageViewFavIcon.setVisibility(View.INVISIBLE);
        stateHeader = STATE_INITIAL;
    }

    private void showMarkersOnMap() {

        if (markerFrom != null)
            markerFrom.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue));

        if (markerTo != null)
            markerTo.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green));

        centreMarkersInMap();
    }

    /**
     * Receives the controller's Integer messages from the event bus; all are ignored outside
     * route-list state, so results of a closed list do nothing.
     */
    public void onEvent(Integer msg) {

        if (stateHeader != STATE_ROUTE_LIST) {
            return;
        }

        int messageNo = msg;
        switch (messageNo) {
            case TripkitController.MESSAGE_START:
                // A new trip request has started.
                pbHeaderProgress.setVisibility(View.VISIBLE);
                tripListLoadingText.setVisibility(View.VISIBLE);
                // Start time kept to report how long the first and last results took.
                timeStartForRequests = System.currentTimeMillis();
                break;
            case TripkitController.MESSAGE_NEW_TRIP_GROUP_ADDED:
                // Trip results have been updated.
                tripListLoadingText.setVisibility(View.GONE);
                // Every new group refreshes routeList from the controller with the vehicle filter
                // applied.
                routeList = tripkitController.applyVehiclesFilter();
                // The adapter is created only once, on the first update, and it is reused for
                // later searches. The star, for the trip now searched, comes back with every search.
                if (customRouteListViewAdapter == null) {
                    initializeListViewWithTripGroupList();
                }
                // Rebuilds currentTripHistory and shows the star matching whether this trip is a
                // favorite.
                showFavIcon();

                if (customRouteListViewAdapter != null) {
                    customRouteListViewAdapter.notifyDataSetChanged();
                }

                break;
            case TripkitController.MESSAGE_FINISH:
                // The trip request has completed.
                pbHeaderProgress.setVisibility(View.GONE);
                tripListLoadingText.setVisibility(View.GONE);

                long timeDiff = 0;
                if (timeStartForRequests != 0) {
                    timeDiff = System.currentTimeMillis() - timeStartForRequests;
                }
                GoogleAnalyticsUtils.analyticsTrackEventLastTripResultLoadedTime(getContext(), timeDiff, editTextFrom.getText().toString(),
                        editTextTo.getText().toString(), formatTripDateAndTime());


                // Results count when there is either an enabled or a disabled group; otherwise a
                // no-results toast is shown.
                if ((tripkitController.getListTripGroup() != null && tripkitController.getListTripGroup().size() != 0) ||
                        (tripkitController.getListTripGroupDisabled() != null && tripkitController.getListTripGroupDisabled().size() != 0)) {
                    // For arrive-by the first tab reads "later", the same choice made in
                    // updateCurrentTripSorting.
                    if (sortSoonerTabView instanceof TextView) {
                        int id = R.string.sort_sooner;
                        if (timeType == TripkitController.TIME_ARRIVE_BY) {
                            id = R.string.sort_later;
                        }
                        ((TextView)sortSoonerTabView).setText(id);
                    }

                    // Tab 0 is always selected after loading.
                    linearLayoutSortCriteria.setVisibility(View.VISIBLE);
                    highlightSortCriteria(SortCriteriaMappingEnum.SORT_CRITERIA_MAPPING_SOONER);
                    // Each completed search restarts on the sooner tab, whatever tab was chosen
                    // before.
                    tripkitController.setSortCriteria(SortCriteriaMappingEnum.SORT_CRITERIA_MAPPING_SOONER.getControllerConst());

                    // This will sort, and then notify the adapter which causes the redraw. UI update.
                    sortRouteList(TripkitController.SORT_SOONER);
                } else {
                    Toast.makeText(getActivity(), "Oops! No results found!", Toast.LENGTH_SHORT).show();
                }
                break;

            case TripkitController.MESSAGE_ERROR:
                // The trip request failed.
                linearLayoutListViewRoutes.setVisibility(View.GONE);
                String msgError = tripkitController.getLatestServerErrorMessage();
                // Falls back to a generic message when the server gave none.
                if (msgError.length() == 0) {
                    msgError = "Oops! Error! Try again later! ";
                }
                Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
                break;

            case TripkitController.MESSAGE_FIRST_RESULT:
                // First trip result loaded.
                long timeDiff2 = 0;
                // Elapsed time is sent as 0 when MESSAGE_START was never seen.
                if (timeStartForRequests != 0) {
                	timeDiff2 = System.currentTimeMillis() - timeStartForRequests;
                }
                GoogleAnalyticsUtils.analyticsTrackEventFirstTripResultLoadedTime(getContext(), timeDiff2, editTextFrom.getText().toString(),
                        editTextTo.getText().toString(), formatTripDateAndTime());
                break;
            case TripkitController.MESSAGE_FIRST_PUBLIC_TRANSPORT:
                // First public transport trip result loaded.
                long timeDiff3 = 0;
                if (timeStartForRequests != 0) {
                	timeDiff3 = System.currentTimeMillis() - timeStartForRequests;
                }
                GoogleAnalyticsUtils.analyticsTrackEventFirstPublicTransportTripResultLoadedTime(getContext(), timeDiff3, editTextFrom.getText().toString(),
                        editTextTo.getText().toString(), formatTripDateAndTime());
                break;
            default:
                break;
        }

    }

    /**
     * Creates the adapter over the current routeList and attaches it; it is created once and
     * reused.
     */
    private void initializeListViewWithTripGroupList() {
        customRouteListViewAdapter = new CustomRouteListViewAdapter(getActivity(),
                R.layout.item_route_option, routeList);
        listViewRoutes.setAdapter(customRouteListViewAdapter);
        if (customRouteListViewAdapter != null) {
            customRouteListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Swaps the route label for the star and sets the star from favoritesController.
     */
    private void showFavIcon() {
        textViewRoute.setVisibility(View.INVISIBLE);
        imageViewFavIcon.setVisibility(View.VISIBLE);
        // Needs markerTo and dateTime, both set once a route request has started.
        currentTripHistory = getCurrentTripHistory();
        isFavorite = favoritesController.checkIfTripIsFavorite(currentTripHistory);
        LogUtils.LOGD(TAG, "is favorite:" + isFavorite);
        if (isFavorite)
            selectFavoriteIcon();
        else
            deselectFavoriteIcon();
    }

    /**
     * Formats as latitude,longitude with seven decimals; "#" drops a leading zero, so 51.5 gives
     * "51.5000000" and -0.12 gives "-.1200000". Null gives an empty string.
     */
    public String getLatLngString(LatLng latLng) {
        String formatedLatLng = "";
        if (latLng != null) {
            DecimalFormat df = new DecimalFormat("#" + ".0000000");
            formatedLatLng = df.format(latLng.latitude) + "," + df.format(latLng.longitude);
        }
        return formatedLatLng;
    }

    /**
     * The origin is the device location or markerFrom, the hour and minute come from dateTime in
     * the device zone, and the zone label is the last one shown.
     */
    TripHistory getCurrentTripHistory() {
        return new TripHistory(getProperFromCoordinates(), markerTo.getPosition(),
                editTextFrom.getText().toString(), editTextTo.getText().toString(),
                true, timeType, dateTime.getHours(), dateTime.getMinutes(), offsetDetailsForTripHistory);

    }

    void selectFavoriteIcon() {
        imageViewFavIcon.setImageResource(R.drawable.newfav_button_icon);
    }

    void deselectFavoriteIcon() {
        imageViewFavIcon.setImageResource(R.drawable.unfav_button_icon);

    }

    /**
     * Only moves the tab selection; sorting is done separately by sortRouteList.
     */
    void highlightSortCriteria(SortCriteriaMappingEnum sortCriteria) {
        sortCriteriaTab.setCurrentTab(sortCriteria.getTabIdx());
    }

    /**
     * Sorts through the controller and tells the adapter where each row type begins. The list is
     * ordered enabled, then walk-too-long, then disabled.
     */
    void sortRouteList(int criteria) {
        routeList = tripkitController.sortList(criteria);

        int tooLongCount = tripkitController.getListTripGroupWalkTooLong() == null ? 0 : tripkitController.getListTripGroupWalkTooLong().size();
        int disabledCount = tripkitController.getListTripGroupDisabled() == null ? 0 : tripkitController.getListTripGroupDisabled().size();
        // With 10 groups, 2 walk-too-long and 3 disabled, enabled is 5; the adapter gets 5 and 7,
        // so rows 0–4 are enabled, 5–6 walk-too-long and 7–9 disabled.
        int enabledRouteSize = routeList == null ? 0 : routeList.size() - tooLongCount - disabledCount;

        if (customRouteListViewAdapter != null) {
            customRouteListViewAdapter.setEnabledCount(enabledRouteSize);
            customRouteListViewAdapter.setWalkTooLongCount(enabledRouteSize + tooLongCount);
            // Redraw and scroll to the top only when there are rows.
            if (routeList != null && routeList.size() > 0) {
                customRouteListViewAdapter.notifyDataSetChanged();
                listViewRoutes.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Re-filters by the chosen vehicles and re-sorts with the current criterion so the row type
     * boundaries are recomputed.
     */
    void applyVehicleFilter() {
        routeList = tripkitController.applyVehiclesFilter();
        if (routeList != null) {
            customRouteListViewAdapter.notifyDataSetChanged();
            sortRouteList(tripkitController.getSortCriteria());
        }
    }


    /**
     * Same as applyVehicleFilter, with the settings filter.
     */
    void applySettingsFilter() {
        routeList = tripkitController.applySettingsFilter();
        if (routeList != null) {
            customRouteListViewAdapter.notifyDataSetChanged();
            sortRouteList(tripkitController.getSortCriteria());
        }
    }

    /**
     * This is the class that manages the ListView for trips (headline view)
     */
    private class CustomRouteListViewAdapter extends ArrayAdapter<TripGroup> {
        private Context context;
        /**
         * enabledCount −1 means sortRouteList has not run yet; walkTooLongCount is the position
         * where disabled rows begin, not a count of walk-too-long rows.
         */
        private int enabledCount = -1, walkTooLongCount;

        public void setEnabledCount(int theCount) {
            enabledCount = theCount;
        }

        public void setWalkTooLongCount(int theCount) {
            walkTooLongCount = theCount;
        }

        /**
         * One layout family per type, so ListView recycles rows only among rows of the same type.
         */
        private static final int TYPE_ENABLED = 0;
        private static final int TYPE_WALK_TOO_LONG = 1;
        private static final int TYPE_DISABLED = 2;
        /**
         * Types are 0–2, so three are reported.
         */
        private static final int TYPE_MAX_COUNT = TYPE_DISABLED + 1;

        @Override
        public int getItemViewType(int position) {
            // counts not set yet, so every row is of the enabled type
            if (enabledCount == -1) {
                return TYPE_ENABLED;
            }
            // Checks run against the two boundaries in order, so the ranges never overlap.
            if (position < enabledCount) {
                return TYPE_ENABLED;
            } else if (position < walkTooLongCount) {
                return TYPE_WALK_TOO_LONG;
            } else {
                return TYPE_DISABLED;
            }
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        /**
         * Builds or recycles a row, then fills times, cost, CO2 and calories, the journey strip
         * and description for enabled rows or a summary for disabled ones, and finally the info,
         * settings and recommended views.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            TripGroup tripGroup = getItem(position);
            Trip trip = tripGroup.getDisplayTrip();

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int type = getItemViewType(position);

            final ViewHolder viewHolder;

            // Disabled rows use a different layout; the share button, journey strip and new-icon
            // fields are only looked up for enabled types, so they stay null for disabled rows.
            if (convertView == null) {
                // create the proper layout. For example, if disabled item, then use a different layout
                if (type == TYPE_ENABLED || type == TYPE_WALK_TOO_LONG) {
                    convertView = mInflater.inflate(R.layout.item_route_option, null);
                } else {
                    convertView = mInflater.inflate(R.layout.item_route_option_disabled, null);
                }

                // Now populate the view holder
                viewHolder = new ViewHolder();

                //-----------Time - Start in AM/PM-------------------------------------------
                viewHolder.textViewRouteOptionDuration = (TextView) convertView.findViewById(R.id.textViewRouteOptionDuration);
                viewHolder.textViewRouteOptionTimePart1 = (TextView) convertView.findViewById(R.id.textViewRouteOptionTimePart1);
                viewHolder.textViewRouteOptionTimePart2 = (TextView) convertView.findViewById(R.id.textViewRouteOptionTimePart2);
                viewHolder.textViewRouteOptionSubTitle = (TextView) convertView.findViewById(R.id.textViewRouteOptionSubTitle);
                viewHolder.liveTrafficTextView = (TextView) convertView.findViewById(R.id.liveTrafficTextView);

                //-------------Eco friendly - CO2 Emissions--------------------------------
                viewHolder.textViewRouteOptionCost = (TextView) convertView.findViewById(R.id.textViewRouteOptionCost);
                viewHolder.textViewRouteOptionCO2 = (TextView) convertView.findViewById(R.id.textViewRouteOptionCO2);
                //------------Calories burnt----------------------------------------------------------------
                viewHolder.textViewRouteOptionCalorie = (TextView) convertView.findViewById(R.id.textViewRouteOptionCalorie);
                viewHolder.imageViewInfo = (ImageView) convertView.findViewById(R.id.imageViewInfo);
                viewHolder.viewTopPadding = convertView.findViewById(R.id.viewTopPadding);
                viewHolder.viewBottomPadding = convertView.findViewById(R.id.viewBottomPadding);
                viewHolder.routeSectionLayout = convertView.findViewById(R.id.routeSectionLayout);
                viewHolder.routeSectionTitleTextView = (TextView) convertView.findViewById(R.id.routeSectionTitleTextView);
                viewHolder.recommendedImageView  = (ImageView) convertView.findViewById(R.id.itemRouteOptionRecommended);
                viewHolder.settingsImageView  = (ImageView) convertView.findViewById(R.id.imageViewSettings);

                // Only the enabled layout has these views; the code below touches them only for
                // the same types.
                if (type == TYPE_ENABLED || type == TYPE_WALK_TOO_LONG) {

                    viewHolder.buttonShareRide = (Button) convertView.findViewById(R.id.buttonRouteOptionShareRide);
                    viewHolder.linearLayoutRouteOptionHorizontalJourneys =
                            (LinearLayout) convertView.findViewById(R.id.linearLayoutRouteOptionHorizontalJourneys);
                    viewHolder.newIconImageView = (ImageView) convertView.findViewById(R.id.itemRouteNewImageView);
                    viewHolder.newIconBottomImageView = (ImageView) convertView.findViewById(R.id.itemRouteNewBottomImageView);
                }

                convertView.setTag(viewHolder);
            } else {
            // restore the references to the child views from the given view
                viewHolder = (ViewHolder) convertView.getTag();
            }



            // Duration text, also passed to displayLiveTraffic for the live traffic label.
            String timeString = CommonFunctions.getTimeString((long) trip.getTimeCost());
            viewHolder.textViewRouteOptionDuration.setText("(" + timeString + ")");

            // Start and end times are shown in the zone of the map.
            TimeZone tz = getTimeZoneFromMap();
            Date date = new Date();

            // Cast to long before multiplying, so seconds become milliseconds in long arithmetic.
            date.setTime((long)trip.getStartTimeInSecs() * 1000);
            String time = CommonFunctions.getTimeInHHMM(date, tz, getContext());
            viewHolder.textViewRouteOptionTimePart1.setText(time + " - ");

            date.setTime((long)trip.getEndTimeInSecs() * 1000);
            time = CommonFunctions.getTimeInHHMM(date, tz, getContext());
            viewHolder.textViewRouteOptionTimePart2.setText(time);

            // Hidden without a currency symbol or with a negative cost; 0 shows the free text,
            // otherwise symbol plus amount, so "$" and 12.5 give "$12.5".
            if(trip.getCurrencySymbol()!=null && trip.getMoneyCost() >= 0 ) {
                String cost = (trip.getMoneyCost() == 0 ? getString(R.string.trip_cost_free): trip.getCurrencySymbol() + trip.getMoneyCost());
                viewHolder.textViewRouteOptionCost.setText(cost);
                viewHolder.textViewRouteOptionCost.setVisibility(View.VISIBLE);
            }else{
                viewHolder.textViewRouteOptionCost.setVisibility(View.INVISIBLE);
            }
            viewHolder.textViewRouteOptionCO2 .setText(Html.fromHtml( trip.getCarbonCost() + "kg CO<sub><small><small>2</small></small></sub>"));

            // %.0f rounds, so 123.6 shows "124 calories".
            viewHolder.textViewRouteOptionCalorie.setText(String.format("%.0f calories", trip.getCaloriesCost()));

            // Beginning of differences between normal and disabled styles.
            if (type == TYPE_ENABLED || type == TYPE_WALK_TOO_LONG) {
                // Hidden first; setupActions decides from the booking actions whether it appears.
                viewHolder.buttonShareRide.setVisibility(View.GONE);

                // Recycled rows still hold the previous trip's nodes, so they are removed before
                // the new ones are added.
                viewHolder.linearLayoutRouteOptionHorizontalJourneys.removeAllViews();
                List<TripSegment> tripSegmentList = trip.getSegments();


                StringBuilder sbDescription = new StringBuilder();

                viewHolder.liveTrafficTextView.setVisibility(View.GONE);
                if (tripSegmentList != null) {
                    // Only the segments meant to be drawn get a node, and their number sets how
                    // many icons the width must leave room for.
                    List<TripSegment>segmentToDrawList =  TripUtils.calculateSegmentsBeDrawn(tripSegmentList);
                    int noOfTransfers = segmentToDrawList.size();
                    int widthAvailableForConnectors = getTotalWidthAvailableForConnectors(screenWidth, noOfTransfers);
                    int totalTimeForSegments = CommonFunctions.getTotalTimeForSegments(segmentToDrawList);
                    if (totalTimeForSegments == 0) {
                        totalTimeForSegments = 1; // set to 1 to avoid divide by error
                    }


                    if (totalTimeForSegments > 0) { // if time information is available...
                        //create tripBookingActionList used to determined if freetaxi or paidtaxi is part of trip.
                        List<TripBookingAction> tripBookingActionList = new ArrayList<TripBookingAction>();
                        JourneyElementNode journeyElementNode = null;
                        for (int i=0; i<noOfTransfers; i++) {
                            TripSegment tripSegment = segmentToDrawList.get(i);
                            LinearLayout.LayoutParams layoutParams;
                            long tripSegmentTotalTime = tripSegment.getEndTimeInSecs() - tripSegment.getStartTimeInSecs();
                            if (tripSegmentTotalTime <= 0) {
                                tripSegmentTotalTime = 1; // min value is 1 sec
                            }
                            // Each connector gets the share of width matching its share of time.
                            // With 856 px and segments of 600, 300 and 100 s out of 1000, widths
                            // are 513, 256 and 85 before the overlap is taken off.
                            int widthOfConnector = (int) (widthAvailableForConnectors * tripSegmentTotalTime / totalTimeForSegments);

                            int journeyNodeConnectorOverLap = (int)getResources().getDimension(R.dimen.journeyNodeConnectorOverLap);
                            // The first node is added without a margin; later nodes get a left
                            // margin equal to the overlap, and every connector is shortened by
                            // twice the overlap.
                            if (i==0) {
                                widthOfConnector -= journeyNodeConnectorOverLap*2;
                                journeyElementNode = new JourneyElementNode(context, tripSegment, widthOfConnector, false, tripkitController.getMaxWalkingTimeSecs());
                                viewHolder.linearLayoutRouteOptionHorizontalJourneys.addView(journeyElementNode);
                            } else {
                                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(journeyNodeConnectorOverLap,0,0,0);
                                widthOfConnector -= journeyNodeConnectorOverLap*2;
                                journeyElementNode = new JourneyElementNode(context, tripSegment, widthOfConnector, false, tripkitController.getMaxWalkingTimeSecs());
                                viewHolder.linearLayoutRouteOptionHorizontalJourneys.addView(journeyElementNode, layoutParams);
                            }

                            // add the booking option for a segment
                            String actionStringFromSegment = TripUtils.calculateTripSegmentAction(context, tripSegment,
                                    tripGroup, tripBookingActionList,
                                    tripGroup.getTrips().size(), position, editTextFrom.getText().toString(),
                                    editTextTo.getText().toString());

                            // Only segments visible in the summary add text;
                            // calculateTripSegmentAction above has already added any booking
                            // action to tripBookingActionList.
                            if(tripSegment.isVisibleInContext("in summary")) {
                                // When no action text was computed, the raw action is used with
                                // its placeholders and colons removed.
                                if (actionStringFromSegment.length() == 0) { // fall back to the raw action with its tags removed
                                    actionStringFromSegment = tripSegment.getAction().replace("<TIME>", "").replace("<DURATION>", "").replace(":", "");
                                }
                                //append each action description with comma
                                if (actionStringFromSegment.length() > 0) {
                                    if (sbDescription.length() > 0) {
                                        sbDescription.append(", ").append(actionStringFromSegment.trim());
                                    } else {
                                        sbDescription.append(actionStringFromSegment.trim());
                                    }
                                }
                            }

                            // When live traffic is shown for a segment, the duration text turns
                            // into "-".
                            if (TripUtils.displayLiveTraffic(getContext(), tripSegment, viewHolder.liveTrafficTextView, timeString)) {
                                viewHolder.textViewRouteOptionDuration.setText("-");
                            }
                        }//end for loop


                        // A true result means a new-style action was set up, which shows both new
                        // icons.
                        if (TripUtils.setupActions(getActivity(), viewHolder.buttonShareRide, tripBookingActionList, tz, dateTime.getTime(), timeType, MainRideNowFragment.this, MainRideNowFragment.this)) {
                            viewHolder.newIconImageView.setVisibility(View.VISIBLE);
                            viewHolder.newIconBottomImageView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.newIconImageView.setVisibility(View.GONE);
                            viewHolder.newIconBottomImageView.setVisibility(View.GONE);
                        }

                        // The last node added is marked as the destination.
                        if (journeyElementNode != null) { // the last node is the destination
                            journeyElementNode.setAsDestination(true);
                        }

                        viewHolder.textViewRouteOptionSubTitle.setText(sbDescription.toString());
                    }
                }

                // Recycled rows may carry bold text from another sort, so every field returns to
                // normal before highlighting.
                viewHolder.textViewRouteOptionTimePart1.setTypeface(null, Typeface.NORMAL);
                viewHolder.textViewRouteOptionTimePart2.setTypeface(null, Typeface.NORMAL);
                viewHolder.textViewRouteOptionDuration.setTypeface(null, Typeface.NORMAL);
                viewHolder.textViewRouteOptionCO2.setTypeface(null, Typeface.NORMAL);
                viewHolder.textViewRouteOptionCalorie.setTypeface(null, Typeface.NORMAL);
                viewHolder.textViewRouteOptionCost.setTypeface(null, Typeface.NORMAL);

                // The top row's cost uses the recommended color in every sort mode.
                int costViewColor = R.color.gray;
                if (position == 0) {
                    costViewColor = R.color.trip_recommended;
                }

                // The highlighted fields follow the controller's sort constant: SORT_SOONER highlights
                // time, SORT_GREENER highlights CO2 and calories, and SORT_CHEAPER highlights cost.
                if (tripkitController.getSortCriteria() == TripkitController.SORT_SOONER) {
                    // if arrive by, make start time green and bold, else make end time green and bold
                    if (timeType == TripkitController.TIME_ARRIVE_BY) {
                        viewHolder.textViewRouteOptionTimePart1.setTextColor(getResources().getColor(R.color.route_green));
                        viewHolder.textViewRouteOptionTimePart1.setTypeface(null, Typeface.BOLD);
                        viewHolder.textViewRouteOptionTimePart2.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        viewHolder.textViewRouteOptionTimePart1.setTextColor(getResources().getColor(R.color.black));
                        viewHolder.textViewRouteOptionTimePart2.setTextColor(getResources().getColor(R.color.route_green));
                        viewHolder.textViewRouteOptionTimePart2.setTypeface(null, Typeface.BOLD);
                    }
                    viewHolder.textViewRouteOptionDuration.setTextColor(getResources().getColor(R.color.gray));
                    viewHolder.textViewRouteOptionCO2.setTextColor(getResources().getColor(R.color.gray));
                    viewHolder.textViewRouteOptionCalorie.setTextColor(getResources().getColor(R.color.gray));
                    viewHolder.textViewRouteOptionCost.setTextColor(getResources().getColor(costViewColor ));

                } else if (tripkitController.getSortCriteria() == TripkitController.SORT_GREENER) {
                    // if carbon sort, make CO2 text view Bold and Green, we already make end time black
                    viewHolder.textViewRouteOptionTimePart1.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.textViewRouteOptionTimePart2.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.textViewRouteOptionCO2.setTextColor(getResources().getColor(R.color.route_green));
                    viewHolder.textViewRouteOptionCO2.setTypeface(null, Typeface.BOLD);
                    viewHolder.textViewRouteOptionCalorie.setTextColor(getResources().getColor(R.color.route_green));
                    viewHolder.textViewRouteOptionCalorie.setTypeface(null, Typeface.BOLD);
                    viewHolder.textViewRouteOptionCost.setTextColor(getResources().getColor(costViewColor));
                    viewHolder.textViewRouteOptionDuration.setTextColor(getResources().getColor(costViewColor));

                } else if (tripkitController.getSortCriteria() == TripkitController.SORT_CHEAPER) {
                    // if cost sort, make cost text view Bold and Green, we already make end time black
                    viewHolder.textViewRouteOptionTimePart1.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.textViewRouteOptionTimePart2.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.textViewRouteOptionCO2.setTextColor(getResources().getColor(R.color.gray));
                    viewHolder.textViewRouteOptionCost.setTextColor(getResources().getColor(R.color.route_green));
                    viewHolder.textViewRouteOptionCost.setTypeface(null, Typeface.BOLD);
                    viewHolder.textViewRouteOptionCalorie.setTextColor(getResources().getColor(R.color.gray));
                    viewHolder.textViewRouteOptionDuration.setTextColor(getResources().getColor(costViewColor));
                }
                // The walk-too-long section header goes on the first walk-too-long row, whose
                // position equals enabledCount; "s" is added when the maximum walking time is
                // above 1.
                if (walkTooLongCount != 0 && position == enabledCount) {
                    viewHolder.routeSectionTitleTextView.setText(getString(R.string.route_section_walking_longer,
                            tripkitController.getMaxWalkingTime(), tripkitController.getMaxWalkingTime() > 1 ? "s" : ""));
                    viewHolder.routeSectionLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.routeSectionLayout.setVisibility(View.GONE);
                }

            } else { // Disabled row.
                // Disabled rows are drawn slightly transparent.
                convertView.setAlpha(0.8f);
                // Disabled rows build their description from summary segments, leaving out the
                // last one.
                List<TripSegment> tripSegmentList = trip.getVisibleSegmentsInSummary();
                StringBuilder sbDescription = new StringBuilder();
                if (tripSegmentList != null) {
                    int noOfTransfers = tripSegmentList.size();
                    // the last segment is left out of the description
                    for (int i = 0; i < noOfTransfers - 1; i++) {
                        TripSegment tripSegment = tripSegmentList.get(i);
                        String actionStringFromSegment = "";
                        // Modes with a known id get "Take" plus the mode description; other
                        // segments fall back to the raw action text.
                        if (tripSegment.getModeInfo() != null) {
                            String transportId = tripSegment.getModeInfo().getId();
                            if (transportId != null) {
                                int transportTypeTNC = Constants.getTransportModeIntFromId(transportId);
                                // TRANSPORT_UBER and TRANSPORT_LYFT are described as "Take" followed
                                // by the mode description. TRANSPORT_UBER also replaces the cost text.
                                if (transportTypeTNC == Constants.TRANSPORT_UBER) {
                                    actionStringFromSegment = "Take " + tripSegment.getModeInfo().getDescription();
                                    viewHolder.textViewRouteOptionCost.setText("Check UBER");
                                } else if (transportTypeTNC == Constants.TRANSPORT_LYFT) {
                                    actionStringFromSegment = "Take " + tripSegment.getModeInfo().getDescription();
                                }
                            }
                        }
                        if (actionStringFromSegment.length() == 0) {
                            actionStringFromSegment = tripSegment.getAction().replace("<TIME>", "").replace("<DURATION>", "").replace(":", "");
                        }
                        //append each action description with comma
                        if (actionStringFromSegment.length() > 0) {
                            if (sbDescription.length() > 0) {
                                sbDescription.append(", ").append(actionStringFromSegment.trim());
                            } else {
                                sbDescription.append(actionStringFromSegment.trim());
                            }
                        }
                    }
                }
                viewHolder.textViewRouteOptionSubTitle.setText(sbDescription.toString());

                // The disabled section header sits on the first disabled row, at walkTooLongCount
                // when that is set, otherwise at enabledCount.
                if (walkTooLongCount != 0 && position == walkTooLongCount || (walkTooLongCount == 0 && position == enabledCount)) {
                    viewHolder.routeSectionLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.routeSectionLayout.setVisibility(View.GONE);
                }
            }
            // End of differences between normal and disabled view.

            viewHolder.imageViewInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The info icon opens the route view with the detail panel preselected.
                    navigateToViewRoutes(position, true, viewHolder.textViewRouteOptionSubTitle.getText().toString());
                }
            });

            // Only some layouts have the settings icon; it opens all settings and the result
            // re-applies the settings filter.
            if (viewHolder.settingsImageView != null) {
                viewHolder.settingsImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SettingsActivity.class);
                        intent.putExtra("com.meldanex.lago.SETTINGS_TYPE", Constants.SETTINGS_TYPE.ALL);
                        startActivityForResult(intent, SETTINGS_FILTER_REQUEST);
                    }
                });
            }

            // Only the top row gets the extra padding and the recommended badge; other rows hide
            // them, which recycled rows need.
            if(position == 0) {
                viewHolder.viewTopPadding.setVisibility(View.VISIBLE);
                viewHolder.viewBottomPadding.setVisibility(View.VISIBLE);
                if (viewHolder.recommendedImageView  != null) {
                    viewHolder.recommendedImageView.setVisibility(View.VISIBLE);
                }
            } else  {
                viewHolder.viewTopPadding.setVisibility(View.GONE);
                viewHolder.viewBottomPadding.setVisibility(View.GONE);
                if (viewHolder.recommendedImageView  != null) {
                    viewHolder.recommendedImageView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }


        public CustomRouteListViewAdapter(Context context, int resourceId, List<TripGroup> items) {
            super(context, resourceId, items);
            // The context is kept to get a LayoutInflater in getView.
            this.context = context;
        }

        /**
         * Caches a row's child views in its tag; fields missing from a layout stay null.
         */
        private class ViewHolder {
            Button buttonShareRide;
            TextView textViewRouteOptionDuration, textViewRouteOptionTimePart1, textViewRouteOptionTimePart2, textViewRouteOptionCO2, textViewRouteOptionCalorie,
                    textViewRouteOptionCost, textViewRouteOptionSubTitle, liveTrafficTextView, routeSectionTitleTextView;
            ImageView imageViewInfo, recommendedImageView, newIconImageView, newIconBottomImageView, settingsImageView;
            LinearLayout linearLayoutRouteOptionHorizontalJourneys;
            View viewTopPadding, viewBottomPadding, routeSectionLayout;
        }
    }


   /*
    * Given a transport time type, and date, return a string describing this combination.
    */
    String getDateTimeStringForTimeZone(Date date, TimeZone tz, int timeType) {
        // Builds a prefixed date-time label and records its zone label in
        // offsetDetailsForTripHistory as a side effect. The only caller here passes
        // TIME_LEAVE_NOW, which takes the leave_at prefix.
        String dateString = "";

        String mB4Date = "";
        if (timeType != TripkitController.TIME_LEAVE_NOW && timeType != TripkitController.TIME_ARRIVE_BY) {
            mB4Date = getResources().getString(R.string.arrive_by) + " ";
        } else {
            mB4Date = getResources().getString(R.string.leave_at) + " ";
        }

        // The tz argument only chooses the zone label.
        String offSetDetails = getOffsetString(tz, date);
        // The trip date has been set. Set it to the detail title and the history screen
        offsetDetailsForTripHistory = offSetDetails;
        // The date and time themselves are formatted in the zone from getTimeZoneFromMap.
        dateString = mB4Date + CommonFunctions.getDateAndTime(date, getTimeZoneFromMap(), getContext()) + (offSetDetails.length() > 0 ? " " + offSetDetails : "");
        return dateString;
    }

    /**
     * Returns the short zone name only when the zone's raw offset differs from the device's,
     * choosing the daylight name by the date. A zone with the same raw offset gives an empty
     * string even if daylight saving differs. tz must not be null.
     */
    String getOffsetString(TimeZone tz, Date date) {
        String offSetDetails = "";
        // compute the timezone name only if it is different from the
        // current offset of the device.
        if (tz.getRawOffset() != Calendar.getInstance().getTimeZone().getRawOffset()) {
            offSetDetails = tz.getDisplayName(tz.inDaylightTime(date), TimeZone.SHORT, Locale.getDefault());
        }
        return offSetDetails;
    }

    /*
     * Returns the time zone at the midpoint of both markers, or at the centre of the map.
     * May return null if the map is not available.
     */
    private TimeZone getTimeZoneFromMap() {
        // Stays null when there are not two markers and the map is not ready.
        TimeZone tz = null;

        LatLng centreOfMap;
        if (markerFrom != null && markerTo != null) {
            // The midpoint is a plain average of both coordinates: (10, 20) and (12, 24) give (11,
            // 22).
            centreOfMap = new LatLng((markerFrom.getPosition().latitude+markerTo.getPosition().latitude)/2, (markerFrom.getPosition().longitude+markerTo.getPosition().longitude)/2);
        } else {
            centreOfMap = fetchCentreOfMap();
        }
        if (centreOfMap != null) {
            tz = getTimeZoneFromLatLng(centreOfMap);
        }
        return tz;
    }

    TimeZone getTimeZoneFromLatLng(LatLng pos1) {
        // The zone id string comes from TimeZoneMapper; TimeZone.getTimeZone returns GMT for an id
        // it does not know.
        String timeZoneString = TimeZoneMapper.latLngToTimezoneString(pos1.latitude, pos1.longitude);
        TimeZone tz = TimeZone.getTimeZone(timeZoneString);
        return tz;
    }

    /*
     * Returns null when the map is not ready.
     */
    LatLng fetchCentreOfMap() {
        // The camera target is the centre of the map view.
        if (mMap != null) {
            return mMap.getCameraPosition().target;
        } else {
            return null;
        }
    }


    /*
     * Callback function that will be triggered when user taps on any of the ride action buttons.
     * Only the share ride / find a ride actions are handled here.
     * @param theAction Action that was tapped
     * @param theTripStr Title of the tapped action
     */
    @Override
    public void userTappedOnTripAction(String theAction, String theTripStr) {
        // Every tapped action is logged, even those not handled below.
        String event = String.format("Trip Action Tapped %s (Ride Now - Trip List)", theAction);
        GoogleAnalyticsUtils.analyticsTrackEventButtonPressWithLabel(getContext(),
                event, -1, editTextFrom.getText().toString(),
                editTextTo.getText().toString(), formatTripDateAndTime(), theTripStr);

        // Only the share-my-ride and find-a-ride actions are handled, and only for users whose
        // email and phone are both verified.
        if (getString(R.string.xar_share_my_ride).equals(theTripStr) || getString(R.string.xar_find_a_ride).equals(theTripStr)) {
            if (XarUtils.isEmailVerified(getContext()) && XarUtils.isPhoneVerified(getContext())) {

                // A time earlier than XarUtils' minimum is moved up to it, and dateTime is changed
                // for the rest of the screen as well.
                if (!XarUtils.isMinTime(dateTime.getTime())) {
                    dateTime.setTime(XarUtils.getMinTime());
                }

                if ((markerFrom == null) || (markerTo == null)) {
                    // The toast is posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), R.string.someting_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                Intent intent;
                // Users who are not flagged as conduent users get that screen; others get the
                // dialog for the chosen action.
                if (!XarUtils.isConduentUser(getContext())) {
                    intent = new Intent(getActivity(), XarNoConduentUserActivity.class);
                } else if (getString(R.string.xar_share_my_ride).equals(theTripStr)) {
                    intent = new Intent(getActivity(), XarNoTravellersAvailableDialogActivity.class);
                } else {
                    intent = new Intent(getActivity(), XarNoRideOptionsAvailableDialogActivity.class);
                }
                intent.putExtra("from", editTextFrom.getText().toString());
                intent.putExtra("to", editTextTo.getText().toString());
                intent.putExtra("dateSelected", dateTime.getTime());

                // Both positions travel in a nested Bundle under "fromToPositionBundle".
                Bundle b = new Bundle();
                b.putParcelable("fromPosition", markerFrom.getPosition());
                b.putParcelable("toPosition", markerTo.getPosition());
                intent.putExtra("fromToPositionBundle", b);
                startActivity(intent);
            } else {
                // User has not verified email address and phone number -- go to Xar Account activity.
                Intent intent = new Intent(getContext(), XarAccountActivity.class);
                // Tells the account screen it was not opened from the base activity.
                intent.putExtra("CALLED_FROM_BASE_ACTIVITY",false);
                startActivity(intent);
            }
        }
    }

    /*
     * Function that will send analytics for a sort criteria that has been chosen
     */
    private void sendAnalyticsForSortCriteria(int theSortCriteria) {
        // Maps the controller's sort constant to an event name; an unknown constant still sends an
        // event with an empty name.
        String eventName = "";
        switch (theSortCriteria) {
            case TripkitController.SORT_SOONER:
                eventName = "UMSort2_Duration";
                break;
            case TripkitController.SORT_CHEAPER:
                eventName = "UMSort3_Cheap";
                break;
            case TripkitController.SORT_GREENER:
                eventName = "UMSort4_Green";
                break;
        }
        GoogleAnalyticsUtils.analyticsTrackEventTripSortChosenWithType(getContext(), eventName);
    }

    // returns a LatLng representing the from point. if from point is current location,
    // it returns current location, otherwise it returns from point chosen by user
    private LatLng getProperFromCoordinates() {
        // With the default origin this uses the device location and returns null with a toast if
        // none is available; otherwise it reads markerFrom, which must exist then.
        double fromLat, fromLng;

        if (isFromDefaultLocation) {
            Location loc = null;
            // A location is only read when permission exists, the map is ready and the layer is
            // on.
            if (PermissionsUtil.checkForLocationPermissionsWithoutAsk(this)
                    && mMap != null && mMap.isMyLocationEnabled()) {
                loc = mMap.getMyLocation();
            }
            if (loc == null) {
                Toast.makeText(getContext(), getString(R.string.location_not_found), Toast.LENGTH_SHORT).show();

                return null;
            } else {
                fromLat = loc.getLatitude();
                fromLng = loc.getLongitude();
            }
        } else {
            fromLat = markerFrom.getPosition().latitude;
            fromLng = markerFrom.getPosition().longitude;
        }
        return new LatLng(fromLat, fromLng);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Only request code PERMISSION_LOCATION is handled. Granting it turns on the my-location layer.
        switch (requestCode) {
            // A location grant turns on the my-location layer of the map.
            case PermissionsUtil.PERMISSION_LOCATION: {
                if (PermissionsUtil.hasGrantedPermission(grantResults)) {
                    mMap.setMyLocationEnabled(true);
                }
                return;
            }
        }
    }

    /**
     * Triggered when user selects a transport time option.
     * @param selectedPosition position of the selected option
     */
    @Override
    public void timeHasBeenSelected(int selectedPosition) {
        // Redraws the list first, then opens the route view for the chosen position without the
        // detail panel.
        if (customRouteListViewAdapter != null) {
            customRouteListViewAdapter.notifyDataSetChanged();
        }

        navigateToViewRoutes(selectedPosition, false,  null);
    }

    /**
     * Take the user to the view route selection for one trip group.
     * @param selectedPosition Position of the trip group in the route list.
     * @param shouldDisplayInfo Indicates if the view routes selection should come preselected with the trip detailed view.
     */
    private void navigateToViewRoutes(int selectedPosition, boolean shouldDisplayInfo, String tripTitle) {
        // Sends the screen and button events, logs the selection, then opens ViewRoutesActivity
        // with the endpoints, the time settings and the zone; a CLEAR result is handled in
        // onActivityResult.
        GoogleAnalyticsUtils.analyticsTrackScreenView(getContext(), "Selected Trip Itinerary (Ride Now)");
        GoogleAnalyticsUtils.analyticsTrackScreenView(getContext(), "Selected Trip on Map (Ride Now)",
                editTextFrom.getText().toString(), editTextTo.getText().toString(),
                formatTripDateAndTime(), tripTitle);
        GoogleAnalyticsUtils.analyticsTrackEventButtonPressWithLabel(getContext(),
                "Trip Itinerary Selected (Ride Now - Trip List)", -1, editTextFrom.getText().toString(),
                editTextTo.getText().toString(), formatTripDateAndTime(), tripTitle);
        // The chosen trip group and the device location are logged only while the my-location
        // layer is on.
        if(mMap.isMyLocationEnabled()) {
            // remember the last selected trip group.
            XeroxLogUtils.getInstance().logLastSelectedTripGroup(customRouteListViewAdapter.getItem(selectedPosition), mMap.getMyLocation());
        }

        // Both markers must exist here, since their positions go into the extras.
        Intent intentViewRoutes = new Intent(getActivity(), ViewRoutesActivity.class);
        intentViewRoutes.putExtra("position", selectedPosition);
        intentViewRoutes.putExtra("from", editTextFrom.getText().toString());
        intentViewRoutes.putExtra("latLngFrom", markerFrom.getPosition());
        intentViewRoutes.putExtra("to", editTextTo.getText().toString());
        intentViewRoutes.putExtra("latLngTo", markerTo.getPosition());
        intentViewRoutes.putExtra("info", shouldDisplayInfo);

        // The TimeZone goes as a Serializable extra; it may be null when getTimeZoneFromMap finds
        // no position.
        intentViewRoutes.putExtra("timeZone", getTimeZoneFromMap());
        // Sent in milliseconds since the epoch, unlike the seconds given to getRoutes.
        intentViewRoutes.putExtra("dateSelected", dateTime.getTime());
        intentViewRoutes.putExtra("timeType", timeType);
        startActivityForResult(intentViewRoutes, VIEW_ROUTES_REQUEST);
    }

    /**
     * The booked-ride flags are cleared once the ride is dropped off, before the dialog is shown,
     * so each stored booking prompts at most once. While the ride is under way, or after an error,
     * the flags stay and the next resume checks again.
     */
    private void displayRateAndTipIfNeeded() {
        // Check whether a Lyft booking is pending a rating and tip
        final String lyftConfirmation = AccountController.getInstance(getContext()).getLyftBookedUrl();
        // Without a stored booked-ride URL nothing is fetched.
        if (lyftConfirmation != null) {
            // Fetches the booking state for that URL asynchronously; results and errors arrive in
            // the two callbacks below.
            BookingController.getInstance(getContext()).getBookedTripFromUrlAsync(lyftConfirmation).subscribe(new Action1<TripRawRealtimeMonitor.TripExtraBookingInfo>() {
                @Override
                public void call(TripRawRealtimeMonitor.TripExtraBookingInfo extraInfo) {
                    // A missing info object or confirmation is treated as nothing to show.
                    final BookingConfirmation bookingInfo = extraInfo == null ? null : extraInfo.getBookingConfirmation();
                    if (bookingInfo != null ) {
                        if (bookingInfo.getStatus() == BookingConfirmation.BookingConfirmationStatus.DROPPED_OFF) {
                            // The cost is read before the flags are cleared, because clearing sets
                            // it to 0.
                            final float cost = AccountController.getInstance(getContext()).getLyftBookedCost();
                            // Clear Lyft booking flags so that we avoid querying the servers multiple times
                            AccountController.getInstance(getContext()).saveLyftBookedUrl(null);
                            AccountController.getInstance(getContext()).saveLyftBookedCost(0.0f);
                            // Yes opens the rating and tipping screen with the booking and cost;
                            // No just closes the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.my_services_lyft_notification_message)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            RatingAndTippingActivity.showRatingAndTipping(getActivity(), bookingInfo, cost);
                                        }
                                    })
                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Errors are only logged, leaving the stored booking for the next resume.
                    LogUtils.LOGE(this.getClass().getName(), throwable.getMessage());
                }
            });
        }
    }

    /**
     * Update general GA tracker instance with the current trip sorting value (make it a session value)
     * @param theIndex Index to use to retrieve a given sorting
     */
    private void updateCurrentTripSorting(int theIndex) {
        // Turns a tab index into the label used as the session sorting value; index 0 reads
        // "later" for arrive-by, and an unknown index leaves 0, so nothing is stored.
        int toBeMergedStringId = 0;
        switch(theIndex){
            case 0:
                toBeMergedStringId = (timeType == TripkitController.TIME_ARRIVE_BY ? R.string.sort_later : R.string.sort_sooner);
                break;
            case 1:
                toBeMergedStringId = R.string.sort_cheaper;
                break;
            case 2:
                toBeMergedStringId = R.string.sort_greener;
                break;
        }
        if (0 != toBeMergedStringId) {
            XeroxLogUtils.getInstance().setCurrentTripSorting(getString(toBeMergedStringId));
        }
    }
}
