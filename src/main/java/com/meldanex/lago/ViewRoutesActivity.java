/*
 * Shows the route options for one journey as swipeable pages inside a sliding-up panel over a
 * Google map, and draws the selected option's display trip on that map. In onCreate the trip
 * groups come from the TripkitController singleton, or from saved state after re-creation, and are
 * copied into routeList. Each group becomes one page through createPagerRouteView. Selecting a
 * page, picking a time or the map becoming ready all go through setupTripSelected, which rebuilds
 * or drops the periodic real-time receiver and then calls displayTripOnMap. Event-bus messages
 * append pages for groups added later, so routeList, the adapter and the controller list must stay
 * index-aligned. The eventBus registration is made in onCreate and undone in onDestroy; the
 * real-time receiver is started in onStart and setupTripSelected and stopped in onStop.
 */
package com.meldanex.lago;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.elrilin.android.common.model.RealTimeVehicle;
import com.elrilin.android.common.model.SegmentType;
import com.elrilin.android.common.model.ServiceColor;
import com.elrilin.android.common.model.Shape;
import com.elrilin.android.common.model.Street;
import com.elrilin.android.common.model.Trip;
import com.elrilin.android.common.model.TripGroup;
import com.elrilin.android.common.model.TripSegment;
import com.elrilin.android.common.model.TripSegments;
import com.elrilin.android.common.util.TransportModeUtils;
import com.elrilin.android.tripkit.PeriodicRealTimeTripUpdateReceiver;
import com.elrilin.android.tripkit.RealTimeTripUpdateReceiver;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.meldanex.lago.CustomViews.JourneyElementNode;
import com.meldanex.lago.CustomViews.MapHeaderView;
import com.meldanex.lago.CustomViews.TransportTimesDialogFragment;
import com.meldanex.lago.CustomViews.XarNoConduentUserActivity;
import com.meldanex.lago.CustomViews.XarNoRideOptionsAvailableDialogActivity;
import com.meldanex.lago.CustomViews.XarNoTravellersAvailableDialogActivity;
import com.meldanex.lago.adapters.CustomJourneyListViewAdapter;
import com.meldanex.lago.adapters.MainPagerAdapter;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.controller.TripkitController;
import com.meldanex.lago.datamodel.TripBookingAction;
import com.meldanex.lago.mapoverlays.RouteLine;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.Constants;
import com.meldanex.lago.util.LogUtils;
import com.meldanex.lago.util.PermissionsUtil;
import com.meldanex.lago.util.TripUtils;
import com.meldanex.lago.util.XarUtils;
import com.meldanex.lago.util.XeroxLogUtils;
import com.meldanex.lago.xar.XarAccountActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * This activity is where the map is displayed where user can see the various modes of travel
 * and can compare from the list of available options
 */


public class ViewRoutesActivity extends FragmentActivity implements CustomJourneyListViewAdapter.CustomJourneyViewListener, TransportTimesDialogFragment.TransportTimeDialogListener, TripUtils.TripActionTappedListener, OnMapReadyCallback {
    /**
     * Keys of the intent extras read in onCreate; userTappedOnTripAction reuses FROM, TO and
     * DATE_SELECTED as keys when it starts the ride activities.
     */
    public static final String DATE_SELECTED = "dateSelected";
    public static final String POSITION = "position";
    public static final String TIME_ZONE = "timeZone";
    public static final String TIME_TYPE = "timeType";
    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String LAT_LNG_FROM = "latLngFrom";
    public static final String LAT_LNG_TO = "latLngTo";
    public static final String INFO = "info";
    /**
     * Result code set by the header's close button just before finish, so the caller can tell that
     * exit apart from a plain back press.
     */
    public static final int CLEAR = 2;

    public static final String ROUTES = "routes";
    static final String TAG = LogUtils.makeLogTag(ViewRoutesActivity.class);
    /**
     * Values of the state field: the panel listener sets them on collapse and expand, and the
     * header back button reads them to decide between finishing and collapsing.
     */
    private static final int STATE_ROUTE_DETAIL_CLOSED = 0;
    private static final int STATE_ROUTE_DETAIL_OPEN = 1;
    /**
     * Hidden or shown by showOrHideDirectionsButton for the first moving leg of the trip drawn on
     * the map.
     */
    ImageView imageViewDirections;
    String fromString;
    String toString;
    LatLng latLngFrom;
    LatLng latLngTo;
    /**
     * Index of the page to show first, taken from the POSITION extra; it indexes the controller
     * list, routeList and the adapter alike, and timeHasBeenSelected replaces it.
     */
    int initialPosition;
    /* list of route lines to be shown on map*/
    private ArrayList<RouteLine> routeLines;
    /**
     * Null until onMapReady runs; displayTripOnMap draws nothing while it is null, which is why
     * onMapReady repeats setupTripSelected.
     */
    private GoogleMap mMap;
    /**
     * The map fragment's view, kept so displayTripOnMap can wait for its next layout before
     * fitting the camera to the route bounds.
     */
    private View mMapView;
    /* Header elements on top of map*/
    private MapHeaderView mapHeaderView;
    /*layout for the slide up and down*/
    TripkitController tripkitController;
    SlidingUpPanelLayout slidingUpPanelLayout;

    /*pager adapter*/
    private MainPagerAdapter pagerRouteAdapter;
    private ViewPager pagerRoute;

    /*RealTime updates */
    private RealTimeTripUpdateReceiver realTimeTripUpdateReceiver;

    /**
     * Time zone, date and time type from the intent; every page uses them to format times and to
     * set up booking actions, and userTappedOnTripAction may move currentDate forward.
     */
    private TimeZone currentTimeZone;
    private long currentDate;
    private int currentTimeType;

    /**
     * Copy of the controller's trip group list, so page index i always maps to routeList.get(i);
     * onEvent appends to it as new groups arrive.
     */
    List<TripGroup> routeList;
    /**
     * Collapsed panel height: it starts from the panel_height dimension and is replaced by every
     * positive page-header height measured later; displayTripOnMap also subtracts it from the
     * screen height when fitting bounds.
     */
    private int defaultPanelHeight;
    /**
     * Measured once in onCreate before any page is built, because createPagerRouteView sizes the
     * journey connectors from it.
     */
    int screenWidth;
    ImageView imageViewGps;
    /**
     * Bounds of the drawn route; displayTripOnMap makes a new builder on each call and a later
     * layout callback reads it.
     */
    LatLngBounds.Builder lbg = null;
    int state = STATE_ROUTE_DETAIL_CLOSED; //state for back button
    /**
     * Set from the INFO extra; when true, setupCurrentItem expands the panel once the layout has
     * settled.
     */
    boolean openInfo =false;

    @Override
    protected void onDestroy() {
        // Undoes the eventBus registration made in onCreate, so onEvent is no longer delivered to
        // this activity after it is destroyed.
        if (tripkitController != null) {
            tripkitController.eventBus.unregister(this);
        }

        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_route);
        defaultPanelHeight = (int) getResources().getDimension(R.dimen.panel_height);
        tripkitController = TripkitController.getInstance(getApplicationContext());
        // Registered before the trip list is read, so onEvent also receives groups that are added
        // while the pages are being built.
        tripkitController.eventBus.register(this);

        final Intent callingIntent = getIntent();

        initialPosition = callingIntent.getIntExtra(POSITION, 0);
        fromString = callingIntent.getStringExtra(FROM);
        latLngFrom = (LatLng) callingIntent.getParcelableExtra(LAT_LNG_FROM);
        toString = callingIntent.getStringExtra(TO);
        latLngTo = (LatLng) callingIntent.getParcelableExtra(LAT_LNG_TO);
        openInfo = callingIntent.getBooleanExtra(INFO, false);
        currentTimeZone = (TimeZone) callingIntent.getSerializableExtra(TIME_ZONE);
        // A missing DATE_SELECTED extra gives 0.
        currentDate = callingIntent.getLongExtra(DATE_SELECTED, 0l);
        // When the extra is absent, the time type defaults to TIME_LEAVE_AT.
        currentTimeType = callingIntent.getIntExtra(TIME_TYPE, TripkitController.TIME_LEAVE_AT);
        // After re-creation the saved list is pushed back into the controller before it is copied,
        // so routeList and the controller list start out identical.
        if (savedInstanceState != null) {
            List<TripGroup> temp = savedInstanceState.getParcelableArrayList("tripgrouplist");
            if (temp != null) {
                tripkitController.setListTripGroupFromSavedinstance(temp);
            }
        }
        if (tripkitController.getListTripGroup() != null) {
            routeList = new ArrayList<TripGroup>(tripkitController.getListTripGroup());
        }

        pagerRoute = (ViewPager) findViewById(R.id.pagerRoute);
        imageViewDirections = (ImageView) findViewById(R.id.imageViewDirections);
        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mapHeaderView = (MapHeaderView) findViewById(R.id.mapHeaderView);
        mapHeaderView.setFromAddress(fromString);
        mapHeaderView.setToAddress(toString);
        // While the detail panel is open, back only collapses it; onPanelCollapsed then resets
        // state, and the next press finishes the activity.
        mapHeaderView.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_ROUTE_DETAIL_CLOSED) {
                    finish();
                } else if (state == STATE_ROUTE_DETAIL_OPEN) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });
        mapHeaderView.setCloseButtonListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                // finish this activity with the clear result
                setResult(CLEAR);
                finish();
            }
        });
        // Only collapse and expand matter here: they keep state and the header arrow in step with
        // the panel for the back button.
        slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelCollapsed(View view) {
                state = STATE_ROUTE_DETAIL_CLOSED;
                mapHeaderView.rotateBackArrowToLeft();
            }

            @Override
            public void onPanelExpanded(View view) {
                state = STATE_ROUTE_DETAIL_OPEN;
                mapHeaderView.rotateBackArrowToDown();
            }

            @Override
            public void onPanelAnchored(View view) {

            }

            @Override
            public void onPanelHidden(View view) {

            }
        });

        // Must come before setUpRouteViewPager, since every page computes its connector widths
        // from screenWidth.
        screenWidth = getScreenWidth();
        // The map loads asynchronously, so the first setupTripSelected below may draw nothing;
        // onMapReady draws again once the map exists.
        setUpMapIfNeeded();


        // With no trip groups there is nothing to page through, so the activity finishes.
        if (routeList != null && routeList.size() > 0) {
            setUpRouteViewPager(routeList);
        } else {
            finish();
        }
        // Selects and measures the initial page, then starts real-time updates and map drawing for
        // the same group.
        setupCurrentItem();
        setupTripSelected(tripkitController.getListTripGroup().get(initialPosition));
        // On each page change the map is redrawn for the new group and the collapsed panel is
        // resized to fit that page's header.
        pagerRoute.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.LOGD(TAG, "Fired this" + position);
                if (routeList != null) {
                    setupTripSelected(routeList.get(position));

                    // The header height is 0 if the page has not been laid out yet; the last good
                    // defaultPanelHeight is used then, and a positive height becomes the new
                    // default.
                    int panelHeight = pagerRouteAdapter.getView(position).findViewById(R.id.linearLayoutPagerHeader).getHeight();
                    if (panelHeight > 0) {
                        defaultPanelHeight = panelHeight;
                        slidingUpPanelLayout.setPanelHeight(panelHeight);
                    } else {
                        slidingUpPanelLayout.setPanelHeight(defaultPanelHeight);
                    }

                    // The location is null when the map is not ready or the location layer is off.
                    XeroxLogUtils.getInstance().logLastSelectedTripGroup(routeList.get(position), (mMap != null && mMap.isMyLocationEnabled()) ? mMap.getMyLocation() : null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        imageViewGps = (ImageView) findViewById(R.id.imageViewGps);
        // Centres the map on the user's fix at zoom 18, but only when location permission is held
        // and the map's location layer is on.
        imageViewGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    boolean locationAccessAllowed = false;
                    if (PermissionsUtil.checkForLocationPermissionsWithoutAsk(ViewRoutesActivity.this)) {
                        locationAccessAllowed = true;
                        if (mMap.isMyLocationEnabled()) {
                            Location loc = mMap.getMyLocation();
                            // With permission and the layer on but no fix yet, the camera stays
                            // put and no toast is shown.
                            if (loc != null) {
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 18f);
                                mMap.animateCamera(cameraUpdate);
                            }
                        } else {
                            locationAccessAllowed = false;
                        }
                    }
                    // The toast covers both a missing permission and a disabled location layer.
                    if (!locationAccessAllowed) {
                        Toast.makeText(ViewRoutesActivity.this, R.string.location_not_found_grant_access, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * initialize a google maps map if one already hasn't been created
     */
    private void setUpMapIfNeeded() {
        // getMapAsync hands the map to onMapReady later; mMapView is captured here so
        // displayTripOnMap can observe its layout.
        if (mMap == null) {
            LogUtils.LOGD(TAG, " Inside mMap check");
            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapMain));
            if (mapFragment != null) {
                mMapView = mapFragment.getView();
                mapFragment.getMapAsync(this);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts the receiver left by setupTripSelected, which onStop stopped but kept; it does
        // nothing while the selected trip is not real-time.
        startRealTimeUpdate();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops polling without dropping the receiver, so onStart can start the same one again.
        if (realTimeTripUpdateReceiver != null) {
            realTimeTripUpdateReceiver.stop();
        }
    }

    /**
     * the map is positioned as per the region
     */
    private void setUpMap() {
        // Puts the camera on the region's initial position; displayTripOnMap later animates it to
        // the bounds of the selected route.
        LatLng position = RegionController.getInstance(this).getInitialMapPosition();
        showLocationOnMap(position);

    }


    /**
     * show the location on the map given the lat lng argument
     *
     * @param latLng latlng of the location
     */
    private void showLocationOnMap(LatLng latLng) {
        // Zoom level 12 is used for the region view.
        CameraUpdate zoomToLocation = CameraUpdateFactory.newLatLngZoom(latLng, 12);
        mMap.moveCamera(zoomToLocation);
    }

    /**
     * set up the view pager for the routes
     *
     * @param tripGroupList the list of trip groups to be displayed
     */
    private void setUpRouteViewPager(List<TripGroup> tripGroupList) {
        // Each call makes a new adapter and rebuilds every page, so timeHasBeenSelected can call
        // it to redraw all pages; any exception while building pages shows a toast and finishes
        // the activity.
        try {
            if (pagerRoute != null) {
                pagerRouteAdapter = new MainPagerAdapter();
                pagerRoute.setAdapter(pagerRouteAdapter);
                if (tripGroupList == null) {
                    finish();
                }
                // The loop index is passed as the page position, so page i is built from the group
                // at index i.
                int i = 0;

                for (TripGroup route : tripGroupList) {
                    pagerRouteAdapter.addView(createPagerRouteView(route, i));
                    i++;
                }
                pagerRouteAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Oops ! Something went wrong , please try again!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * util function used for setup
     */
    private void setupCurrentItem() {
        // The page is selected right away, but its header has no height until layout, so the
        // height is read in a one-shot global layout listener.
        pagerRoute.setCurrentItem(initialPosition, true);

        View pagerHeader = pagerRouteAdapter.getView(initialPosition).findViewById(R.id.linearLayoutPagerHeader);
        ViewTreeObserver observer = pagerHeader.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself on its first call so the panel is only resized once;
                // the two removal methods are the same call under its newer and older API names.
                if (pagerHeader.getViewTreeObserver() != null && pagerHeader.getViewTreeObserver().isAlive()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        pagerHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        pagerHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                }
                final int panelHeight = pagerHeader.getHeight();
                if (panelHeight > 0) {
                    LogUtils.LOGD(TAG, "Adjusting here");
                    defaultPanelHeight = panelHeight;
                    slidingUpPanelLayout.setPanelHeight(panelHeight);
                } else {
                    slidingUpPanelLayout.setPanelHeight(defaultPanelHeight);
                }


                // The panel is expanded after its own next layout, once the new panel height above
                // has been applied.
                if (openInfo == true) {
                    ViewTreeObserver observer = slidingUpPanelLayout.getViewTreeObserver();
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (slidingUpPanelLayout.getViewTreeObserver() != null && pagerHeader.getViewTreeObserver().isAlive()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    slidingUpPanelLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    slidingUpPanelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        }
                    });
                }
            }
        });

    }

    /**
     * generate the view for the route summary and details pager
     *
     * @param route    the trip group containing all the trip objects
     * @param position position of the particular route option being looked at
     * @return route summary and details view
     */
    private View createPagerRouteView(final TripGroup route, int position) {
        // Builds one page: the summary header with times, a connector strip and a subtitle, plus a
        // list of every segment in the group's display trip.
        LayoutInflater inflater = this.getLayoutInflater();

        final Trip trip = route.getDisplayTrip();
        LinearLayout routeView = (LinearLayout) inflater.inflate(R.layout.pager_route_detail, null);
        TextView textViewRouteSummaryDuration = (TextView) routeView.findViewById(R.id.textViewRouteSummaryDuration);
        TextView textViewRouteSummaryTimePart1 = (TextView) routeView.findViewById(R.id.textViewRouteSummaryTimePart1);
        TextView textViewRouteSummaryTimePart2 = (TextView) routeView.findViewById(R.id.textViewRouteSummaryTimePart2);
        TextView liveTrafficTextView = (TextView) routeView.findViewById(R.id.liveTrafficTextView);
        liveTrafficTextView.setVisibility(View.GONE);

        TextView textViewRouteSummarySubtitle = (TextView) routeView.findViewById(R.id.textViewRouteSummarySubTitle);
        Button buttonShareRide = (Button) routeView.findViewById(R.id.buttonRouteOptionShareRide);

        LinearLayout linearLayoutRouteSummaryHorizontalJourneys = (LinearLayout) routeView.findViewById(R.id.linearLayoutRouteSummaryHorizontalJourneys);

        ImageView newIconImageView = (ImageView) routeView.findViewById(R.id.itemRouteNewImageView);
        ImageView newIconBottomImageView = (ImageView) routeView.findViewById(R.id.itemRouteNewBottomImageView);




        // Displaying total duration

        String tripTotalTime = CommonFunctions.getTimeString((long) trip.getTimeCost());
        textViewRouteSummaryDuration.setText("(" + tripTotalTime + ")");
        // Displaying leave at and reach at time


        Date tripDate = new Date();
        // Trip times are in seconds and Date takes milliseconds; the start time is shown with a
        // trailing "-" and the end time follows in a second view.
        tripDate.setTime(trip.getStartTimeInSecs() * 1000L);
        String dateFormatted = CommonFunctions.getTimeInHHMM(tripDate, currentTimeZone, getApplicationContext());
        textViewRouteSummaryTimePart1.setText(dateFormatted + "-");


        tripDate.setTime(trip.getEndTimeInSecs() * 1000L);
        dateFormatted = CommonFunctions.getTimeInHHMM(tripDate, currentTimeZone, getApplicationContext());
        textViewRouteSummaryTimePart2.setText(dateFormatted);


        ImageView menuDetailsImageView = (ImageView) routeView.findViewById(R.id.imageViewMenuDetails);
        menuDetailsImageView.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        });


        // If the trip has no segments this whole block is skipped: the strip and subtitle stay
        // empty and the new-action icons keep their layout visibility.
        List<TripSegment> tripSegmentList = trip.getSegments();
        StringBuilder sbDescription = new StringBuilder();
        if (tripSegmentList != null) {
            // Only the segments returned for drawing become nodes, and each connector gets a share
            // of the width proportional to its segment's duration.
            List<TripSegment> segmentToDrawList = TripUtils.calculateSegmentsBeDrawn(tripSegmentList);
            int noOfTransfers = segmentToDrawList.size();

            int widthAvailableForConnectors = getTotalWidthAvailableForConnectors(screenWidth, noOfTransfers);
            int totalTimeForSegments = CommonFunctions.getTotalTimeForSegments(segmentToDrawList);
            // Guard against dividing by zero when all drawn segments have no duration.
            if (totalTimeForSegments == 0) {
                totalTimeForSegments = 1;
            }

            List<TripBookingAction> TripBookingActionList = new ArrayList<>();

            JourneyElementNode lastJourneyNode = null;
            for (int i = 0; i < noOfTransfers; i++) {
                TripSegment tripSegment = segmentToDrawList.get(i);

                long tripSegmentTime = tripSegment.getEndTimeInSecs() - tripSegment.getStartTimeInSecs();
                // A segment with zero or negative duration counts as 1 second, so it still gets a
                // sliver of connector width.
                if (tripSegmentTime <= 0) {
                    tripSegmentTime = 1;
                }

                // Worked example: with 880 px available, 1200 s in total and a 300 s segment, the
                // connector gets 880 * 300 / 1200 = 220 px, less twice the overlap correction.
                int connectorWidth = (int) (widthAvailableForConnectors * tripSegmentTime / totalTimeForSegments);
                int connectorOverLapCorrection = (int) getResources().getDimension(R.dimen.journeyNodeConnectorOverLap);
                // The first node goes in without a margin, and each later node gets a left margin
                // equal to the overlap correction; both subtract twice that correction from their
                // connector width.
                if (i == 0) //no need of layout overlap in case of first item
                {
                    connectorWidth = connectorWidth - connectorOverLapCorrection * 2;
                    lastJourneyNode = new JourneyElementNode(this, tripSegment, connectorWidth, false, tripkitController.getMaxWalkingTimeSecs());
                    linearLayoutRouteSummaryHorizontalJourneys.addView(lastJourneyNode);
                } else {

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(connectorOverLapCorrection, 0, 0, 0); //substitute parameters for left, top, right, bottom
                    connectorWidth = connectorWidth - connectorOverLapCorrection * 2;
                    lastJourneyNode = new JourneyElementNode(this, tripSegment, connectorWidth, false, tripkitController.getMaxWalkingTimeSecs());
                    linearLayoutRouteSummaryHorizontalJourneys.addView(lastJourneyNode, layoutParams);
                }
                // Besides returning the segment's summary text, this call also fills
                // TripBookingActionList, which setupActions reads after the loop.
                String tripSegmentAction = TripUtils.calculateTripSegmentAction(getApplicationContext(), tripSegment, route, TripBookingActionList, route.getTrips().size(), position, fromString, toString);

                // Segments shown in the summary add their action text to the subtitle, joined by
                // ", ".
                if (tripSegment.isVisibleInContext("in summary")) {
                    if (tripSegmentAction.length() == 0) {
                        // If no custom action text came back, the segment's own action template is
                        // used with its TIME and DURATION placeholders and any colons removed.
                        tripSegmentAction = tripSegment.getAction().replace("<TIME>", "").replace("<DURATION>", "").replace(":", "");
                    }
                    if (tripSegmentAction.length() > 0) {
                        if (sbDescription.length() > 0) {
                            sbDescription.append(", ").append(tripSegmentAction.trim());
                        } else {
                            sbDescription.append(tripSegmentAction.trim());
                        }
                    }


                }

                // If any segment reports live traffic, the bracketed duration is replaced by "-".
                boolean hasLiveTraffic = TripUtils.displayLiveTraffic(getApplicationContext(), tripSegment, liveTrafficTextView, tripTotalTime);
                if (hasLiveTraffic) {
                    textViewRouteSummaryDuration.setText("-");
                }

            }

            // The share button and the two new-action icons depend on whether any booking action
            // was collected from the segments.
            boolean hasBookingActions = TripUtils.setupActions(this, buttonShareRide, TripBookingActionList, currentTimeZone, currentDate, currentTimeType, this, this);
            if (hasBookingActions) {
                newIconImageView.setVisibility(View.VISIBLE);
                newIconBottomImageView.setVisibility(View.VISIBLE);
            } else {
                newIconImageView.setVisibility(View.GONE);
                newIconBottomImageView.setVisibility(View.GONE);
            }


            textViewRouteSummarySubtitle.setText(sbDescription.toString());
            // The last node drawn is marked as the destination, which gives the strip its end
            // marker.
            if (lastJourneyNode != null) {
                lastJourneyNode.setAsDestination(true);
            }
        }

        // Under sort criterion SORT_SOONER the arrival time is highlighted and the duration is greyed.
        if (tripkitController.getSortCriteria() == TripkitController.SORT_SOONER) {
            textViewRouteSummaryTimePart2.setTextColor(getResources().getColor(R.color.route_green));
            textViewRouteSummaryDuration.setTextColor(getResources().getColor(R.color.gray));
        }

        ListView listViewRouteDetail = (ListView) routeView.findViewById(R.id.listViewRouteDetails);
        // The detail list takes every segment of the trip, not just the ones drawn in the strip.
        CustomJourneyListViewAdapter adapter = new CustomJourneyListViewAdapter(this, R.layout.item_route_detail, trip.getSegments(), this, currentTimeZone, fromString, toString);
        listViewRouteDetail.setAdapter(adapter);
        return routeView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_route, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * get the screen width
     *
     * @return screen window width
     */

    int getScreenWidth() {
        // Screen width in pixels from the default display, used as the parent width for the
        // connector layout.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int screenWidth = display.getWidth();  // deprecated

        return screenWidth;
    }


    /**
     * Calculate available width for connectors by subtracting padding and overlaps
     * @param parentWidth screen width minus padding
     * @param noOfTransfers total number of nodes like start location, walk , bike ,bus
     * @return width available for connectors like walk,bus, adjust by proportion of gap between 2
     */
    int getTotalWidthAvailableForConnectors(int parentWidth, int noOfTransfers) {

        // Subtracts the list padding and the strip margin on both sides, one icon per node and one
        // destination icon; for example 1080 - 2*16 - 2*8 - 5*24 - 32 = 880 px for five nodes.
        int listViewPadding = (int) getResources().getDimension(R.dimen.listViewRoutes_padding);
        LogUtils.LOGD(TAG, "Parent width:" + parentWidth);
        LogUtils.LOGD(TAG, "ListViewPadding:" + listViewPadding);

        int journeyListHorizontalViewMargin = (int) getResources().getDimension(R.dimen.journeyListHorizontalView_margin);
        int journeyNodeIconWidth = (int) getResources().getDimension(R.dimen.journeyNodeIcon_size);
        int journeyNodeDestIconWidth = (int) getResources().getDimension(R.dimen.journeyNodeDestIcon_size);
        int widthAvailableForConnectors = (parentWidth - (listViewPadding * 2) - (journeyListHorizontalViewMargin * 2) - (noOfTransfers * journeyNodeIconWidth) - (journeyNodeDestIconWidth));


        return widthAvailableForConnectors;
    }


    /**
     * show a toast indicating upcoming feature
     *
     * @param v
     */

    public void clickedShareRide(View v) {
        // Only shows the coming-soon toast.
        Toast.makeText(this, getResources().getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
    }


    /**
     * Event-bus handler registered in onCreate. MESSAGE_NEW_TRIP_GROUP_ADDED appends only the trip groups at indexes
     * past the current page count, so the controller's list must grow by appending for pages to
     * stay aligned with it.
     */
    public void onEvent(Integer eventMessage) {
        switch (eventMessage) {
            case TripkitController.MESSAGE_NEW_TRIP_GROUP_ADDED: // more routes available
                // Starting at the adapter's page count adds only the groups not yet paged; with 3
                // pages and 5 groups, indexes 3 and 4 are appended.
                int size = tripkitController.getListTripGroup().size();
                for (int i = pagerRouteAdapter.getCount(); i < size; i++) {
                    // If routeList is null the page is still added, but onPageSelected ignores
                    // pages it cannot find in routeList.
                    if (routeList != null) {
                        routeList.add(tripkitController.getListTripGroup().get(i));
                    }
                    pagerRouteAdapter.addView(createPagerRouteView(tripkitController.getListTripGroup().get(i), i));

                }
                pagerRouteAdapter.notifyDataSetChanged();


                break;
            // An error message from the controller only shows a toast; the pages already built
            // stay as they are.
            case TripkitController.MESSAGE_ERROR: // error
                Toast.makeText(this, "Oops Error! Try again!", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Display the current trip on the map
     *
     * @param trip
     */
    void displayTripOnMap(Trip trip) {
        // Clears the map and redraws every overlay of the given trip, so real-time updates and
        // page changes always replace the previous drawing.
        boolean firstLeg = true;
        boolean hasBounds = false;

        if (mMap != null) {
            mMap.clear();
            lbg = new LatLngBounds.Builder();
            if (trip.getSegments() != null) {
                int i = 0;
                for (final TripSegment tripSegment : trip.getSegments()) {
                    i++;
                    final int transportId;
                    // Stationary, arrival and departure segments draw nothing; the first segment
                    // of any other type decides whether the directions button is shown.
                    if (tripSegment.getType() != SegmentType.STATIONARY && tripSegment.getType() != SegmentType.ARRIVAL && tripSegment.getType() != SegmentType.DEPARTURE) {
                        if (firstLeg) {
                            showOrHideDirectionsButton(tripSegment, imageViewDirections);
                            firstLeg = false;
                        }
                        List<String> listEncodedPoly = new ArrayList<String>();

                        // A segment's best shape is preferred, and its street waypoint encodings
                        // are used only when it has no shapes.
                        if (tripSegment.getShapes() != null && tripSegment.getShapes().size() > 0) {
                            Shape bestShape = CommonFunctions.getBestShapeForSegment(tripSegment.getShapes());
                            String encodedPoly = bestShape.getEncodedWaypoints();
                            listEncodedPoly.add(encodedPoly);

                        } else if (tripSegment.getStreets() != null && tripSegment.getStreets().size() > 0) {
                            for (Street street : tripSegment.getStreets()) {
                                listEncodedPoly.add(street.getWaypointEncoding());
                            }
                        }

                        List<LatLng> listWayPoints = CommonFunctions.getListLatLngFromListEncodedPolylines(listEncodedPoly);
                        int tripSegmentColor = getResources().getColor(R.color.light_blue);
                        // The segment colour starts as light blue and is replaced by the bus
                        // colour or by the service colour, brightness-adjusted, when there is one.
                        ServiceColor tripSegmentServiceColor = TripSegments.getTransportColor(tripSegment);

                        if (tripSegment.getModeInfo() != null && tripSegment.getModeInfo().getId() != null) {
                            transportId = Constants.getTransportModeIntFromId(tripSegment.getModeInfo().getId());
                        } else {
                            // TRANSPORT_UNKNOWN is used when the segment has no mode id. Marker drawing below is
                            // still skipped in that case, because it also requires a mode id.
                            transportId = Constants.TRANSPORT_UNKNOWN;
                        }
                        // TRANSPORT_BUS always gets the fixed app colour, whatever service colour the
                        // segment carries.
                        if (transportId == Constants.TRANSPORT_BUS)
                        {
                            tripSegmentColor = getResources().getColor(R.color.bengaluru_public_transport);
                        } else if (tripSegmentServiceColor != null) {
                            tripSegmentColor = CommonFunctions.adjustColorBrightness(tripSegmentServiceColor.getColor());
                        }
                        // Only polyline waypoints go into the bounds, so markers outside the route
                        // line may end up outside the fitted camera view.
                        if (listWayPoints != null && !listWayPoints.isEmpty()) {

                            PolylineOptions polylineOptions = new PolylineOptions();

                            polylineOptions.addAll(listWayPoints);
                            polylineOptions.color(tripSegmentColor);
                            mMap.addPolyline(polylineOptions);
                            for (LatLng ll : listWayPoints) {
                                lbg.include(ll);
                            }
                            hasBounds = true;

                        }
                        // The mode marker needs both a start point and a mode id; segments without
                        // either keep their line but get no marker.
                        if (tripSegment.getFrom() != null && tripSegment.getModeInfo() != null && tripSegment.getModeInfo().getId() != null) {
                            int markerIcon;

                            if (tripSegment.isRealTime()) {
                                markerIcon = CommonFunctions.getRealTimeMarkerIconFromTransportType(transportId);
                            } else {
                                markerIcon = CommonFunctions.getMarkerIconFromTransportType(transportId);
                            }


                            // mutate keeps the colour filter and layer swap from leaking into
                            // other uses of the custom_marker drawable; layer 0 is tinted with the
                            // segment colour and the mode icon goes into the iconMarker layer.
                            LayerDrawable drawable = (LayerDrawable) getResources().getDrawable(R.drawable.custom_marker).mutate();
                            drawable.getDrawable(0).setColorFilter(tripSegmentColor, PorterDuff.Mode.SRC_ATOP);
                            drawable.setDrawableByLayerId(R.id.iconMarker, getResources().getDrawable(markerIcon));
                            Bitmap converBtm = CommonFunctions.drawableToBitmap(drawable);


                            BitmapDescriptor drawableMarker = BitmapDescriptorFactory.fromBitmap(converBtm);
                            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(tripSegment.getFrom().getLat(), tripSegment.getFrom().getLon())).icon(drawableMarker);
                            final Marker addedMarker = mMap.addMarker(markerOptions);

                            // no local icon for this mode, load the mode icon from its url
                            if (transportId == -1 || transportId == Constants.TRANSPORT_UNKNOWN || markerIcon == R.drawable.icon_marker_unknown) {
                                boolean isDarkIcon = false;
                                // These modes take the dark variant of the remote icon.
                                if (transportId == Constants.TRANSPORT_LYFT || transportId == Constants.TRANSPORT_ZIP_CAR || transportId == Constants.TRANSPORT_CAR2GO || transportId == Constants.TRANSPORT_DENVER_CYCLE) {
                                    isDarkIcon = true;
                                }

                                String modeinfoIconUrl;
                                if (isDarkIcon) {
                                    modeinfoIconUrl = TransportModeUtils.getDarkIconUrlForModeInfo(getResources(), tripSegment.getModeInfo());
                                } else {
                                    modeinfoIconUrl = TransportModeUtils.getIconUrlForModeInfo(getResources(), tripSegment.getModeInfo());
                                }
                                // A URL of one character or less is treated as missing and the
                                // generic icon stays.
                                if (modeinfoIconUrl != null && modeinfoIconUrl.length() > 1) {
                                    LogUtils.LOGD(TAG, "modeinfoiconurl:" + modeinfoIconUrl);
                                    final int width = (int) getResources().getDimension(R.dimen.markerOverLaySize);
                                    final int height = (int) getResources().getDimension(R.dimen.markerOverLaySize);
                                    final int finalTripSegmentColor = tripSegmentColor;

                                    // Loads the icon at markerOverLaySize as a bitmap with the
                                    // application context and composes it onto a tinted
                                    // marker_template base in the callback.
                                    Glide.with(this.getApplicationContext()).load(modeinfoIconUrl).asBitmap().into(new SimpleTarget<Bitmap>(width, height) {

                                        @Override
                                        public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {

                                            final Drawable drawableIcon = new BitmapDrawable(getResources(), bitmap);
                                            // Icons for TRANSPORT_FLITWAYS are tinted white before being
                                            // placed on the coloured marker base.
                                            if (transportId == Constants.TRANSPORT_FLITWAYS) {
                                                drawableIcon.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
                                            }
                                            final Drawable drawableBase = getResources().getDrawable(R.drawable.marker_template).mutate();
                                            drawableBase.setColorFilter(finalTripSegmentColor, PorterDuff.Mode.SRC_ATOP);

                                            Bitmap bmBase = CommonFunctions.drawableToBitmap(drawableBase);
                                            Bitmap bmIcon = CommonFunctions.drawableToBitmap(drawableIcon);

                                            Bitmap convertBtm = CommonFunctions.overlayBitmap(bmBase, bmIcon, getResources().getDimension(R.dimen.markerOverLayLeftPadding), getResources().getDimension(R.dimen.markerOverLayTopPadding));
                                            BitmapDescriptor drawableMarker = BitmapDescriptorFactory.fromBitmap(convertBtm);

                                            // The icon arrives asynchronously, so it is applied
                                            // only while the marker still reports visible, and any
                                            // exception from setIcon is ignored.
                                            if (addedMarker != null && addedMarker.isVisible()) {
                                                try {
                                                    addedMarker.setIcon(drawableMarker);
                                                } catch (Exception E) {
                                                    // ignored
                                                }

                                            }


                                        }
                                    });
                                }
                            }


                        }

                        // A live vehicle gets a separate black label marker at its reported
                        // position, showing the service number or, without one, the service name.
                        RealTimeVehicle vehicle = tripSegment.getRealTimeVehicle();

                        if (vehicle != null) {

                            String serviceLabel = tripSegment.getServiceNumber();
                            if (serviceLabel == null || serviceLabel.length() == 0) {
                                serviceLabel = tripSegment.getServiceName();
                            }

                            IconGenerator icnGenerator = new IconGenerator(this);
                            icnGenerator.setColor(0xFF000000);
                            icnGenerator.setTextAppearance(R.style.iconGenText);
                            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(vehicle.getLocation().getLat(), vehicle.getLocation().getLon())).icon(BitmapDescriptorFactory.fromBitmap(icnGenerator.makeIcon(serviceLabel)));
                            mMap.addMarker(markerOptions);


                        }

                    }
                }
                // The trip's destination always gets the green marker when the trip has a
                // destination.
                if (trip.getTo() != null) {
                    MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(trip.getTo().getLat(), trip.getTo().getLon())).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green));
                    mMap.addMarker(markerOptions);
                }

                // The camera fit waits for the map view's next layout, and the listener removes
                // itself so it runs once per draw.
                if (hasBounds && mMapView != null && mMapView.getViewTreeObserver().isAlive()) {
                    mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            int map_padding = (int) getResources().getDimension(R.dimen.mapPadding);
                            Display display = getWindowManager().getDefaultDisplay();
                            int width = display.getWidth();
                            // The height left for the map is the display height minus the
                            // collapsed panel, so the route is not fitted under the panel.
                            int height = display.getHeight() - defaultPanelHeight; //to leave some padding

                            // The padding is limited to half the smaller side; for example with
                            // 1080 x 1500 and 600 px padding, 1200 > 1080, so the padding becomes
                            // 540.
                            int min_width_height = width < height ? width : height;
                            if (map_padding * 2 > min_width_height) {
                                map_padding = min_width_height / 2;
                            }
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(lbg.build(), width, height, map_padding);
                            mMap.animateCamera(cu);
                        }
                    });
                }

            }
        }
    }


    /**
     * Nothing happens when the group has no display trip; otherwise the real-time receiver is
     * rebuilt or dropped first, and then the trip is drawn.
     */
    private void setupTripSelected(TripGroup theTripGroup) {
        Trip tripDisplayed = theTripGroup.getDisplayTrip();

        if (tripDisplayed != null) {
            if (TripUtils.isRealTime(tripDisplayed)) {
                // The previous receiver is stopped before being replaced, so only the selected
                // group is polled.
                if (realTimeTripUpdateReceiver != null) {
                    realTimeTripUpdateReceiver.stop();
                }
                // The new receiver first polls after 10 seconds and then every 10 seconds.
                realTimeTripUpdateReceiver = PeriodicRealTimeTripUpdateReceiver.builder().group(theTripGroup).initialDelay(10).period(10).timeUnit(TimeUnit.SECONDS).build();
                startRealTimeUpdate();
            } else if (realTimeTripUpdateReceiver != null) {
                realTimeTripUpdateReceiver.stop();
                realTimeTripUpdateReceiver = null;
            }
            displayTripOnMap(tripDisplayed);
        }

    }

    private void startRealTimeUpdate() {
        // Each update redraws the map from the group's updated display trip; errors are only
        // logged and the current drawing stays.
        if (realTimeTripUpdateReceiver != null) {

            realTimeTripUpdateReceiver.startAsync().subscribe(new Action1<TripGroup>() {
                @Override
                public void call(TripGroup group) {
                    LogUtils.LOGD(TAG, "Real time updated");
                    displayTripOnMap(group.getDisplayTrip());
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    LogUtils.LOGE(TAG, "Real time error", throwable);
                }
            });
        }
    }

    @Override
    public void showOrHideDirectionsButton(final TripSegment tripSegment, final ImageView theDirectionImageView) {
        // INVISIBLE keeps the button's space in the layout; it becomes visible only for car, walk,
        // motorcycle and cycle legs that have both ends.
        theDirectionImageView.setVisibility(View.INVISIBLE);
        if (tripSegment.getModeInfo() != null && tripSegment.getModeInfo().getId() != null) {

            int transportId = Constants.getTransportModeIntFromId(tripSegment.getModeInfo().getId());
            if (transportId == Constants.TRANSPORT_CAR || transportId == Constants.TRANSPORT_WALK || transportId == Constants.TRANSPORT_MOTORCYCLE || transportId == Constants.TRANSPORT_CYCLE) {
                if (tripSegment.getFrom() != null && tripSegment.getTo() != null) {
                    theDirectionImageView.setVisibility(View.VISIBLE);
                    // The click listener is replaced on each call, so it always refers to the
                    // segment passed in most recently.
                    theDirectionImageView.setOnClickListener(new View.OnClickListener() {
                        /**
                         * Called when a view has been clicked.
                         *
                         * @param v The view that was clicked.
                         */
                        @Override
                        public void onClick(View v) {

                            new AlertDialog.Builder(ViewRoutesActivity.this).setTitle("Launch Map App?")
                                    .setMessage("Get directions for this leg of your journey?")
                                    .setPositiveButton("Get Directions", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            // After the user confirms, a maps URL with start and
                                            // destination coordinates is opened with ACTION_VIEW,
                                            // which lets any app that handles it show directions.
                                            String uri = "http://maps.google.com/maps?saddr=" + tripSegment.getFrom().getLat() + "," + tripSegment.getFrom().getLon() + "&daddr=" + tripSegment.getTo().getLat() + "," + tripSegment.getTo().getLon();
                                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                                            startActivity(intent);

                                        }

                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();

                        }
                    });
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Saved under the key onCreate reads back; the cast requires the controller's list to be
        // an ArrayList.
        savedInstanceState.putParcelableArrayList("tripgrouplist", (ArrayList<? extends Parcelable>) tripkitController.getListTripGroup());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionsUtil.PERMISSION_LOCATION: {



                // Request code PERMISSION_LOCATION is the location permission request. Granting it turns on the
                // map's location layer.
                boolean accessGranted = PermissionsUtil.hasGrantedPermission(grantResults);
                // Granting location permission turns on the map's location layer, which the GPS
                // button needs; refusing only shows a toast.
                if (accessGranted) {
                    mMap.setMyLocationEnabled(true);
                }
                else
                {
                    Toast.makeText(this, R.string.trips_grant_access_denied_toast, Toast.LENGTH_LONG).show();

                }


                break;
            }

        }

    }

    @Override
    public void timeHasBeenSelected(int thePosition) {
        // Rebuilds every page from routeList with a new adapter, then reselects the page of the
        // group whose time was picked, re-measures the panel and draws the picked trip.
        initialPosition = thePosition;
        // routeList must already hold a group at thePosition, since it is indexed directly after
        // the pages are rebuilt.
        setUpRouteViewPager(routeList);
        setupCurrentItem();
        setupTripSelected(routeList.get(thePosition));
    }

    @Override
    public void userTappedOnTripAction(String theAction, String theTripStr) {
        // Only the share-my-ride and find-a-ride actions are handled; any other tapped action does
        // nothing.
        if (getString(R.string.xar_share_my_ride).equals(theTripStr) || getString(R.string.xar_find_a_ride).equals(theTripStr)) {
            // Without both a verified email and a verified phone the user goes to the account
            // screen instead.
            if (XarUtils.isEmailVerified(getApplicationContext()) && XarUtils.isPhoneVerified(getApplicationContext())) {
                // A date earlier than the allowed minimum is moved up to that minimum, and that
                // changed date stays for later taps.
                if (!XarUtils.isMinTime(currentDate)) {
                    currentDate = XarUtils.getMinTime();
                }
                // Sharing a ride and finding a ride open different activities, each given the same
                // addresses, date and positions; users not invited are asked instead.
                Intent intent = new Intent(this, !XarUtils.isConduentUser(this) ? XarNoConduentUserActivity.class : getString(R.string.xar_share_my_ride).equals(theTripStr) ? XarNoTravellersAvailableDialogActivity.class : XarNoRideOptionsAvailableDialogActivity.class);
                intent.putExtra(FROM, fromString);
                intent.putExtra(TO, toString);
                intent.putExtra(DATE_SELECTED, currentDate);
                Bundle bundle = new Bundle();
                // Both coordinates go in a nested bundle under their own keys, while the addresses
                // and date are plain extras.
                bundle.putParcelable("fromPosition", latLngFrom);
                bundle.putParcelable("toPosition", latLngTo);
                intent.putExtra("fromToPositionBundle", bundle);
                startActivity(intent);

            } else {
                Intent intent = new Intent(getApplicationContext(), XarAccountActivity.class);
                intent.putExtra("CALLED_FROM_BASE_ACTIVITY", false); //dont open rideSelection activity.
                startActivity(intent);
            }
        }
    }


    @Override
    public void onMapReady(GoogleMap theMap) {
        // The camera first goes to the region position; the built-in location button is turned off
        // because imageViewGps does the same job.
        mMap = theMap;

        if (mMap != null) {
            setUpMap();
        }
        if (mMapView != null && mMap != null) {
            // The location layer is turned on only if permission is already held; permission is
            // not requested here.
            if (PermissionsUtil.checkForLocationPermissionsWithoutAsk(this)) {
                mMap.setMyLocationEnabled(true);
            }
            mMap.getUiSettings().setMyLocationButtonEnabled(false);

        }

        // Draws the initial group now that the map exists, since the same call in onCreate ran
        // before the map was ready; it also rebuilds that group's real-time receiver.
        setupTripSelected(tripkitController.getListTripGroup().get(initialPosition));


    }
}
