/*
 * Shows a ride-booking screen: a map with start and end markers, a seek bar that picks one of the
 * quick-booking options, and request and cancel actions. The arguments supply the trip group, the
 * segment and the options, which are sorted by price so that the seek bar position indexes them
 * directly. While the fragment is started, a realtime subscription feeds vehicle positions and
 * booking status, and only a change of status moves the UI between the pending, confirmed,
 * canceled and dropped-off states. Once a booking is confirmed, an exit geofence is registered
 * around the destination through the Google API client, which is connected in onStart. Each
 * successful geofence result persists the booked URL and cost.
 */
package com.meldanex.lago.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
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
import com.google.maps.android.ui.IconGenerator;
import com.elrilin.android.common.model.Booking;
import com.elrilin.android.common.model.Location;
import com.elrilin.android.common.model.TripGroup;
import com.elrilin.android.common.model.TripSegment;
import com.elrilin.android.tripkit.booking.BookingForm;
import com.elrilin.android.tripkit.booking.QuickBooking;
import com.meldanex.lago.CustomViews.LyftDriverInfoView;
import com.meldanex.lago.CustomViews.LyftMarkerView;
import com.meldanex.lago.CustomViews.LyftSeekBar;
import com.meldanex.lago.CustomViews.MapHeaderView;
import com.meldanex.lago.R;
import com.meldanex.lago.activities.RatingAndTippingActivity;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.BookingController;
import com.meldanex.lago.controller.GenericCallback;
import com.meldanex.lago.datamodel.BookingConfirmation;
import com.meldanex.lago.datamodel.RealTimeVehicleTemp;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.GeofenceTransitionsIntentService;
import com.meldanex.lago.util.GoogleAnalyticsUtils;
import com.meldanex.lago.util.LogUtils;
import com.meldanex.lago.util.TncProvider;
import com.meldanex.lago.util.TripRawRealtimeMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class MyServicesLyftRequestFragment extends Fragment implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status>,
        OnMapReadyCallback, BookingController.BookingListener {

    /**
     * Log tag shared by the geofencing and API-client callbacks; other log calls use the runtime
     * class name instead.
     */
    private static final String TAG = LogUtils.makeLogTag(MyServicesLyftRequestFragment.class);

    private LyftSeekBar mLyftSeekBar;
    private View mLyftSeekBarContainer;
    private GoogleMap mMap;
    private View mMapView;
    private TripGroup mTripGroup;
    private TripRawRealtimeMonitor mTripRawRealtimeMonitor;
    private Subscription mTripRawRealtimeMonitorSubscription;
    private TripSegment mTripSegment;
    /**
     * Custom start marker whose icon shows the selected option's ETA or a looping loading
     * animation; it stays null until onMapReady creates it.
     */
    private StartMarker mStartMarker;
    /**
     * Quick-booking options sorted by ascending USD price, so index 0 is the cheapest; null when
     * the arguments carried no options.
     */
    private QuickBooking[] mQuickBookings;
    private LyftDriverInfoView mDriverInfo;
    private TextView mContactingTextView;
    /**
     * Driver vehicle from the previous realtime update, used to compute the heading of the driver
     * marker; it is reset to null when an update has no driver.
     */
    private RealTimeVehicleTemp mDriverVehiclePrevious;
    /**
     * Latest non-null booking confirmation seen in the realtime stream; cancelLyft reads its
     * cancel URL.
     */
    private BookingConfirmation mBookingConfirmation;
    /**
     * Status last acted on, so that repeated updates with the same status do not replay a
     * transition.
     */
    private BookingConfirmation.BookingConfirmationStatus mCurrentBookingStatus;
    /**
     * Nearby vehicles from the last update without an assigned driver, kept so that moving the
     * seek bar can redraw them filtered by the new type.
     */
    private List<RealTimeVehicleTemp> mAlternativeVehicles;
    /**
     * Every vehicle marker currently drawn; all are removed from the map before each redraw.
     */
    private List<Marker> mVehiclesMarker;
    /**
     * Progress dialog shown while a request is in flight; the pending and confirmed transitions,
     * oauthFlowStarted and the request error handler each dismiss it and null it.
     */
    private ProgressDialog mLoadingDialog;
    private MapHeaderView mMapHeaderView;
    private GoogleApiClient mGoogleApiClient;
    private PendingIntent mGeofencePendingIntent;
    private static final long GEOFENCE_EXPIRATION_IN_HOURS = 2;
    private static final float GEOFENCE_RADIUS_IN_METERS = 200;
    /**
     * 2 h × 60 × 60 × 1000 = 7,200,000 ms, the lifetime passed to the geofence builder.
     */
    private static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS =
            GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000;
    private static final String GEOFENCE_REQUEST_ID = "lyft_geofence";
    /**
     * Booked trip's update URL, set by addGeofence and cleared by removeGeofence right before the
     * request, then read in onResult to decide what gets persisted.
     */
    private String mLyftBookedUrl;

    public static MyServicesLyftRequestFragment newInstance(Bundle theBundle) {
        MyServicesLyftRequestFragment fragment = new MyServicesLyftRequestFragment();
        fragment.setArguments(theBundle);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Must run before the seek bar is set up, because setupTitles and getCurrentQuickBooking
        // rely on mQuickBookings.
        setupDataFromArguments();
        View v = inflater.inflate(R.layout.fragment_my_services_lyft_request, container, false);
        mMapHeaderView = (MapHeaderView) v.findViewById(R.id.mapHeaderView);
        mMapHeaderView.setFromAddress(getArguments().getString("INTENT_EXTRA_FROM_STRING"));
        mMapHeaderView.setToAddress(getArguments().getString("INTENT_EXTRA_TO_STRING"));
        mMapHeaderView.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The close button doubles as the cancel action, and the Yes choice in the confirmation
        // dialog runs cancelLyft.
        mMapHeaderView.showCancelTitle();
        mMapHeaderView.setCloseButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MyServicesLyftRequestFragment.this.getActivity())
                        .setMessage(R.string.my_services_lyft_cancel_message)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelLyft();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
        mMapHeaderView.hideBackButton();

        mLyftSeekBarContainer = v.findViewById(R.id.serviceRequestLyftSeekBarContainer);
        mLyftSeekBar = (LyftSeekBar) v.findViewById(R.id.serviceRequestLyftSeekBar);
        // Seek bar progress is the index into the price-sorted options; any change refreshes the
        // ETA on the start marker and redraws only the nearby vehicles whose type matches the new
        // option.
        mLyftSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                displayQuickBooking();

                // Markers are removed from the map but stay in mVehiclesMarker; the redraw below
                // appends new ones.
                for (Marker markerAux : mVehiclesMarker) {
                    markerAux.remove();
                }

                updateAlternativeVehiclesPosition(getCurrentQuickBooking(), mAlternativeVehicles);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Only setup the titles in case there are bookings.
        if (mQuickBookings != null && mQuickBookings.length > 0) {
            mLyftSeekBar.setupTitles(mQuickBookings);
        }

        mDriverInfo = (LyftDriverInfoView) v.findViewById(R.id.serviceRequestDriverInfo);
        mDriverInfo.setVisibility(View.GONE);

        View viewAux = v.findViewById(R.id.serviceRequestRequestButton);
        viewAux.setOnClickListener(this);

        // Created here so that startRealTimeUpdate in onStart finds a monitor; the subscription
        // itself is created on each start.
        mTripRawRealtimeMonitor = new TripRawRealtimeMonitor();
        mVehiclesMarker = new ArrayList<>();

        mContactingTextView = (TextView) v.findViewById(R.id.serviceRequestContactingTextView);
        mContactingTextView.setVisibility(View.GONE);

        // Built once per view; onStart connects it and onStop disconnects it, so addGeofence and
        // removeGeofence only act while the fragment is started.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        return v;
    }

    @Override
    public void onStart() {
        // Map markers, ETA text and the realtime subscription are rebuilt on every start, so
        // returning from the background replays the current status through startRealTimeUpdate.
        super.onStart();
        displayTripOnMap();
        displayQuickBooking();
        startRealTimeUpdate();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops realtime updates while the fragment is not visible; showTipAndRate may already
        // have unsubscribed, hence the isUnsubscribed check.
        if (mTripRawRealtimeMonitorSubscription != null &&
                !mTripRawRealtimeMonitorSubscription.isUnsubscribed()) {
            mTripRawRealtimeMonitorSubscription.unsubscribe();
        }
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.serviceRequestRequestButton:
                requestLyft();
                break;
        }
    }

    /**
     * Handle the call to the OauthCallback Deep Link.
     */
    public void handleAfterOauthAction(BookingForm form) {
        // Completes the OAuth step and, on success, shows the pending state. Errors are logged
        // and shown in a toast.
        BookingController.getInstance(getActivity())
                .oauthCallbackHandleResponse(form)
                .subscribe(new Action1<BookingForm>() {
                    @Override
                    public void call(BookingForm bookingForm) {
                        // Reached once the OAuth response has been handled after requestLyft was
                        // interrupted by the OAuth flow, so the UI moves straight to the pending
                        // state without waiting for the realtime stream.
                        changeToPendingStatus();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtils.LOGE(getClass().getName(), throwable.getMessage());
                        updateFragmentOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(),
                                        getResources().getString(R.string
                                                .my_services_request_loading_error
                                        ), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Reads the trip group and segment, and copies the parcelable array element by element into a
     * QuickBooking array before sorting it, because the bundle only returns Parcelable[].
     */
    private void setupDataFromArguments() {
        mTripGroup = getArguments().getParcelable("INTENT_EXTRA_TRIP_GROUP");
        mTripSegment = getArguments().getParcelable("INTENT_EXTRA_TRIP_SEGMENT");
        if (getArguments().containsKey("INTENT_EXTRA_QUICK_BOOKINGS")) {
            Parcelable[] bookingParcelables = getArguments().getParcelableArray(
                    "INTENT_EXTRA_QUICK_BOOKINGS");
            mQuickBookings = new QuickBooking[bookingParcelables.length];
            for (int i = 0; i < bookingParcelables.length; i++) {
                mQuickBookings[i] = (QuickBooking) bookingParcelables[i];
            }
            // Sort the quick bookings by price
            Arrays.sort(mQuickBookings, new Comparator<QuickBooking>() {
                @Override
                public int compare(QuickBooking lhs, QuickBooking rhs) {
                    return Float.compare(lhs.priceInUSD(), rhs.priceInUSD());
                }
            });
        }
    }

    /**
     * Pending state: hides the option picker, starts the marker animation and shows the contacting
     * text; this is reachable from both the request success and the realtime status.
     */
    private void changeToPendingStatus() {
        updateFragmentOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
                mStartMarker.startLoading();
                mLyftSeekBarContainer.setVisibility(View.GONE);
                // Visibility is checked so that setSelected, which can start a marquee on a
                // TextView, runs only on the first switch to visible.
                if (mContactingTextView.getVisibility() == View.GONE) {
                    mContactingTextView.setVisibility(View.VISIBLE);
                    mContactingTextView.setSelected(true);
                }
            }
        });
    }

    /**
     * Confirmed state: stops the animation, shows the driver details and hides the picker and the
     * contacting text; the geofence is added outside the runnable on the calling thread.
     */
    private void changeToConfirmedStatus(final TripRawRealtimeMonitor.TripExtraBookingInfo theExtraInfo) {
        updateFragmentOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
                mLyftSeekBarContainer.setVisibility(View.GONE);
                mStartMarker.stopLoading();
                displayQuickBooking();
                mDriverInfo.displayDriverInfo(theExtraInfo.getBookingConfirmation());
                mContactingTextView.setVisibility(View.GONE);
            }
        });
        addGeofence();
    }

    /**
     * ETA text comes from the selected option, e.g. an eta of 300 is cast to 300L and formatted by
     * CommonFunctions with a newline separator; with no option selected the text is empty.
     */
    private void displayQuickBooking() {
        QuickBooking currentQuickBooking = getCurrentQuickBooking();
        // Skipped before the map is ready, since the start marker does not exist yet.
        if (mStartMarker != null) {
            String timeText = currentQuickBooking == null ? "" :
                    CommonFunctions.getTimeString((long) currentQuickBooking.eta(), "\n");
            mStartMarker.updateText(timeText);
        }
    }

    /**
     * Map setup is asynchronous; onMapReady receives the map, and mMapView is kept for the layout
     * listener that fits the camera.
     */
    private void displayTripOnMap() {
        SupportMapFragment mapFragment =
                (SupportMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.serviceRequestMapFragment);
        if (mapFragment != null) {
            mMapView = mapFragment.getView();
            mapFragment.getMapAsync(this);
        }
    }

    //Initial Map setup
    @Override
    public void onMapReady(GoogleMap theMap) {
        mMap = theMap;

        if (mMap != null) {
            // Clears the markers from a previous start so that they are not duplicated when
            // onStart runs again.
            mMap.clear();

            final LatLngBounds.Builder lbg = new LatLngBounds.Builder();

            LatLng fromLatLng = new LatLng(mTripSegment.getFrom().getLat(),
                    mTripSegment.getFrom().getLon());
            lbg.include(fromLatLng);
            // The map has to be ready before this runs. Until then mStartMarker is null, and
            // displayQuickBooking() skips updating the text, so it runs again here.
            setupStartMarker(fromLatLng);
            displayQuickBooking();

            LatLng toLatLng = new LatLng(mTripSegment.getTo().getLat(),
                    mTripSegment.getTo().getLon());
            lbg.include(toLatLng);
            mMap.addMarker(new MarkerOptions().position(toLatLng).draggable(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.lyft_marker_end)));

            // newLatLngBounds with padding needs the map view to have a size, so the camera fit
            // waits for the next global layout.
            if (mMapView != null && mMapView.getViewTreeObserver().isAlive()) {
                mMapView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removed on the first callback so that the camera fits the start
                                // and end points only once per map setup.
                                mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                int map_padding = (int) getResources()
                                        .getDimension(R.dimen.mapPaddingLyft);
                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(lbg.build(),
                                        map_padding);
                                mMap.animateCamera(cu);
                            }
                        });

            }
        }
    }

    /**
     * Stops the previous marker's animation loop before replacing it; that loop sees the flag on
     * its next tick and ends.
     */
    private void setupStartMarker(LatLng theLatLng) {
        if (mStartMarker != null) {
            mStartMarker.stopLoading();
        }
        mStartMarker = new StartMarker();
        MarkerOptions markerOptions = new MarkerOptions()
                .position(theLatLng)
                .icon(BitmapDescriptorFactory.fromBitmap(mStartMarker.mIconGenerator.makeIcon()));
        // mMarker must be set before any updateText or startLoading call, because both redraw its
        // icon.
        mStartMarker.mMarker = mMap.addMarker(markerOptions);
    }

    /**
     * Status is reset to UNKNOWN on every start, so the first update with a booking always fires a
     * transition, even if it repeats the state shown before the fragment stopped.
     */
    private void startRealTimeUpdate() {
        if (mTripRawRealtimeMonitor != null) {
            mCurrentBookingStatus = BookingConfirmation.BookingConfirmationStatus.UNKNOWN;
            mTripRawRealtimeMonitorSubscription =
                    mTripRawRealtimeMonitor.downloadTrip(mTripGroup.getDisplayTrip())
                            .subscribe(new Action1<TripRawRealtimeMonitor.TripExtraBookingInfo>() {
                                @Override
                                public void call(TripRawRealtimeMonitor.TripExtraBookingInfo extraInfo) {
                                    updateVehiclesPosition(extraInfo);
                                    // Keeps the last known confirmation even when later updates
                                    // carry none, so cancelling still has a cancel URL.
                                    if (extraInfo != null && extraInfo.getBookingConfirmation() != null) {
                                        mBookingConfirmation = extraInfo.getBookingConfirmation();
                                    }
                                    BookingConfirmation bookingInfo = extraInfo == null ? null : extraInfo.getBookingConfirmation();
                                    // Only a change reacts: updates with PENDING, PENDING and then
                                    // CONFIRMED call changeToPendingStatus once and
                                    // changeToConfirmedStatus once; statuses not listed in the
                                    // switch are still recorded as current.
                                    if (bookingInfo != null && mCurrentBookingStatus != bookingInfo
                                            .getStatus()) {
                                        switch (bookingInfo.getStatus()) {
                                            case CANCELED:
                                                getActivity().finish();
                                                break;
                                            case PENDING:
                                                changeToPendingStatus();
                                                break;
                                            case CONFIRMED:
                                                changeToConfirmedStatus(extraInfo);
                                                break;
                                            case DROPPED_OFF:
                                                showTipAndRate(bookingInfo);
                                                break;
                                        }
                                        mCurrentBookingStatus = bookingInfo.getStatus();
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Errors are only logged, and the subscription ends with no
                                    // retry until the next onStart.
                                    LogUtils.LOGE(getClass().getName(), throwable.getMessage());
                                }
                            });
        }
    }

    /**
     * Null info leaves the markers and the stored driver untouched; otherwise all markers are
     * cleared and either the nearby vehicles or only the assigned driver are drawn.
     */
    private void updateVehiclesPosition(final TripRawRealtimeMonitor.TripExtraBookingInfo theBookingInfo) {
        if (theBookingInfo != null) {
            for (Marker markerAux : mVehiclesMarker) {
                markerAux.remove();
            }

            RealTimeVehicleTemp driverVehicle = theBookingInfo.getDriverVehicle();
            // Without an assigned driver the nearby vehicles are shown and kept for seek bar
            // redraws.
            if (driverVehicle == null) {
                updateAlternativeVehiclesPosition(getCurrentQuickBooking(),
                        theBookingInfo.getVehicles());
                mAlternativeVehicles = theBookingInfo.getVehicles();
            } else {
                Location location = driverVehicle.getLocation();
                // The first driver update has no earlier point, so its marker points at 0; later
                // ones point along the bearing from the previous driver location.
                int bearing = 0;
                if (mDriverVehiclePrevious != null) {
                    bearing = (int) mDriverVehiclePrevious.getLocation().getBearingTo(location);
                }
                mVehiclesMarker.add(addVehicleMarker(new LatLng(location.getLat(), location.getLon()),
                        bearing));
            }
            // Set even when null, so a driver who appears after an update without one starts again
            // at bearing 0.
            mDriverVehiclePrevious = driverVehicle;
        }
    }

    /**
     * Draws only vehicles with a location whose type equals the key derived from the selected
     * option's title; nothing is drawn when either the option or the list is null.
     */
    private void updateAlternativeVehiclesPosition(final QuickBooking theCurrentQuickBooking,
                                                   final List<RealTimeVehicleTemp> theVehicles) {
        if (theVehicles != null && theCurrentQuickBooking != null) {
            String currentType = getBookingTypeFromTitle(theCurrentQuickBooking.title());

            for (RealTimeVehicleTemp vehicleAux : theVehicles) {
                Location location = vehicleAux.getLocation();
                if (location != null && currentType.equals(vehicleAux.getType())) {
                    mVehiclesMarker.add(addVehicleMarker(new LatLng(location.getLat(), location
                                    .getLon()),
                            location.getBearing()));
                }
            }
        }
    }

    /**
     * Maps the three known option titles to vehicle type keys; any other title yields an empty
     * string, which matches a vehicle only if its type is also empty.
     */
    private String getBookingTypeFromTitle(final String theTitle) {
        String type = "";
        switch (theTitle) {
            case "Lyft Line":
                type = "lyft_line";
                break;
            case "Lyft":
                type = "lyft";
                break;
            case "Lyft Plus":
                type = "lyft_plus";
                break;
        }
        return type;
    }

    /**
     * A flat marker anchored at its centre, so the car icon rotates about its middle and turns
     * with the map.
     */
    private Marker addVehicleMarker(final LatLng theLatLng, int theRotation) {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(theLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.lyft_car_marker))
                .flat(true)
                .anchor(0.5f, 0.5f)
                .rotation(theRotation);
        return mMap.addMarker(markerOptions);
    }

    /**
     * Returns null when there are no options or the progress is past the end, e.g. 3 options and
     * progress 3.
     */
    private QuickBooking getCurrentQuickBooking() {
        int quickBookingId = mLyftSeekBar.getProgress();
        return mQuickBookings != null && quickBookingId < mQuickBookings.length
                ? mQuickBookings[quickBookingId] : null;
    }

    /**
     * The analytics label falls back to a fixed title when no option is selected.
     */
    private void cancelLyft() {
        QuickBooking currentQuickBooking = getCurrentQuickBooking();
        String bookingTitle;
        if (currentQuickBooking == null) {
            bookingTitle = "Lyft Access";
        } else {
            bookingTitle = currentQuickBooking.title();
        }
        GoogleAnalyticsUtils.analyticsTrackEventButtonPressWithLabel(getContext(), "Cancel " + bookingTitle);
        mStartMarker.stopLoading();
        // Without a confirmation that carries a cancel URL, nothing is sent to the server and the
        // screen simply closes.
        if (mBookingConfirmation != null && mBookingConfirmation.getCancelActionURL() != null) {
            final ProgressDialog cancelingDialog =
                    ProgressDialog.show(getActivity(), "",
                            getString(R.string.my_services_request_cancelling),
                            true);
            BookingController.getInstance(getContext())
                    .cancelQuickBooking(mBookingConfirmation.getCancelActionURL(),
                            new GenericCallback<BookingForm>() {
                                @Override
                                public void onSuccess(BookingForm data) {
                                    // The geofence is removed before the UI work; this only
                                    // happens if the API client is still connected.
                                    removeGeofence();
                                    updateFragmentOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            cancelingDialog.dismiss();
                                            Toast.makeText(getActivity(),
                                                    getResources().getString(R.string
                                                            .my_services_request_canceled
                                                    ), Toast.LENGTH_SHORT).show();
                                            // The screen closes only after a successful
                                            // cancellation; on error the toast appears and the
                                            // screen stays open, with the marker animation already
                                            // stopped above.
                                            getActivity().finish();
                                        }
                                    });
                                }

                                @Override
                                public void onError(Throwable t) {
                                    updateFragmentOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            cancelingDialog.dismiss();
                                            Toast.makeText(getActivity(),
                                                    getResources().getString(R.string
                                                            .my_services_request_cancel_error
                                                    ), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
        } else {
            getActivity().finish();
        }
    }

    /**
     * Logs the chosen option, then either hands off to the external booking flow when no option is
     * selected or requests the selected quick booking.
     */
    private void requestLyft() {
        QuickBooking currentQuickBooking = getCurrentQuickBooking();
        String bookingTitle;
        if (currentQuickBooking == null) {
            bookingTitle = "Lyft Access";
        } else {
            bookingTitle = currentQuickBooking.title();
        }
        GoogleAnalyticsUtils.analyticsTrackEventButtonPressWithLabel(getContext(), "Book " + bookingTitle);
        if (currentQuickBooking == null) {
            // With no selected option, the user confirms a redirect and TncProvider books for the
            // segment instead of the in-app flow.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.my_services_request_redirect)
                    .setPositiveButton(R.string.lyft_continue,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TncProvider.bookLYFT(getContext(), mTripSegment);
                                }
                            })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {
            // Dismissed by changeToPendingStatus on success, by oauthFlowStarted if OAuth has to
            // run first, or by the error handler below.
            mLoadingDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.my_services_request_loading),
                    true);
            BookingController.getInstance(getActivity())
                    .requestQuickBooking(getActivity(), currentQuickBooking, this)
                    .subscribe(new Action1<BookingConfirmation>() {
                        @Override
                        public void call(BookingConfirmation bookingConfirmation) {
                            changeToPendingStatus();
                            LogUtils.LOGI(getClass().getName(), bookingConfirmation.toString());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            LogUtils.LOGE(getClass().getName(), throwable.getMessage());
                            updateFragmentOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mLoadingDialog != null) {
                                        mLoadingDialog.dismiss();
                                        mLoadingDialog = null;
                                    }
                                    Toast.makeText(getActivity(),
                                            getResources().getString(R.string
                                                    .my_services_request_loading_error
                                            ), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Unsubscribes first so that no further updates arrive, then opens rating and tipping with the
     * selected option's price (0 if none) and closes this screen.
     */
    private void showTipAndRate(BookingConfirmation bookingConfirmation) {
        mTripRawRealtimeMonitorSubscription.unsubscribe();
        QuickBooking currentBooking = getCurrentQuickBooking();
        float price = (currentBooking == null) ? 0 : currentBooking.price();

        RatingAndTippingActivity.showRatingAndTipping(getActivity(), bookingConfirmation, price);

        getActivity().finish();
    }

    /**
     * Starts the booking client through an action intent carrying the booking URL and a
     * first-screen flag, only when that URL is not empty.
     */
    private void useWizardFromSDK() {
        Booking booking = mTripSegment.getBooking();
        if (!TextUtils.isEmpty(booking.getUrl())) {
            Intent intent =
                    new Intent("com.elrilin.android.bookingclient.ACTION_BOOK")
                            .putExtra("url", booking.getUrl())
                            .putExtra("firstScreen", true);
            startActivity(intent);
        }
    }

    /**
     * Callbacks may arrive off the main thread or after the fragment is detached; when there is no
     * activity the runnable is dropped.
     */
    private void updateFragmentOnUiThread(Runnable theRunnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(theRunnable);
        }
    }

    /**
     * Wraps the start map marker, whose icon is a bitmap rendered from LyftMarkerView through
     * IconGenerator, so every text or animation change must re-render and reset the icon.
     */
    private class StartMarker {
        private IconGenerator mIconGenerator;
        private Marker mMarker;
        private LyftMarkerView mStartMarkerView = new LyftMarkerView(MyServicesLyftRequestFragment.this.getContext());
        private boolean shouldStopLoading;
        private Handler mHandler;

        private StartMarker() {
            mIconGenerator = new IconGenerator(MyServicesLyftRequestFragment.this.getContext());
            // The background is cleared so that the rendered bitmap contains only the custom view.
            mIconGenerator.setBackground(null);
            mIconGenerator.setContentView(mStartMarkerView);
        }

        private void updateText(final String theText) {
            mStartMarkerView.setText(theText);
            mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(mStartMarker.mIconGenerator
                    .makeIcon()));
        }

        /**
         * The null handler guards against a second loop, so repeated calls while animating do
         * nothing.
         */
        private void startLoading() {
            if (mHandler == null) {
                mStartMarkerView.showLoadingIcon();
                mHandler = new Handler();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (shouldStopLoading) {
                            shouldStopLoading = false;
                            mHandler = null;
                        } else {
                            mStartMarkerView.updateLoading();
                            mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(mStartMarker.mIconGenerator
                                    .makeIcon()));
                            // Reschedules about every 16 ms, roughly 60 redraws per second, until
                            // the stop flag is seen.
                            mHandler.postDelayed(this, 16);
                        }
                    }
                });
            }
        }

        /**
         * Only sets a flag; the loop exits on its next tick and then clears the flag and the
         * handler so that loading can start again.
         */
        private void stopLoading() {
            shouldStopLoading = true;
        }
    }

    /*
    Geofencing
     */

    // Pending intent delivered to the geofence transitions service
    private PendingIntent getGeofencePendingIntent() {
        // Returns the stored intent when present; otherwise a new service PendingIntent for the
        // transitions service is built.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(getContext(), GeofenceTransitionsIntentService.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when
        // calling addGeofences() and removeGeofences().
        return PendingIntent.getService(getContext(), 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * One geofence around the trip's destination with a 200 m radius that fires on exit and
     * expires after 7,200,000 ms.
     */
    private GeofencingRequest getGeofencingRequest() {
        List<Geofence> geofenceList = new ArrayList<>();
        geofenceList.add(new Geofence.Builder()
                .setRequestId(GEOFENCE_REQUEST_ID)
                .setCircularRegion(mTripSegment.getTo().getLat(),
                        mTripSegment.getTo().getLon(), GEOFENCE_RADIUS_IN_METERS)
                .setExpirationDuration(GEOFENCE_EXPIRATION_IN_MILLISECONDS)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                .build());

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Initial trigger on enter, so a device already inside the circle when it is registered
        // gets an enter transition right away.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        return builder.build();
    }

    /**
     * Does nothing but log when the client is not connected, for example if confirmation arrives
     * before onConnected.
     */
    private void addGeofence() {
        if (!mGoogleApiClient.isConnected()) {
            LogUtils.LOGE(TAG, "Googlel API Client not connected.");
            return;
        }
        try {
            // Set before the request so that onResult can persist this URL when registration
            // succeeds.
            mLyftBookedUrl = mTripGroup.getDisplayTrip().getUpdateURL();
            LocationServices.GeofencingApi.addGeofences(
                    mGoogleApiClient,
                    // The GeofenceRequest object.
                    getGeofencingRequest(),
                    // A pending intent that is reused when calling removeGeofences(). This
                    // pending intent is used to generate an intent when a matched geofence
                    // transition is observed.
                    getGeofencePendingIntent()
            ).setResultCallback(this); // Result processed in onResult().
        } catch (SecurityException securityException) {
            // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
            LogUtils.LOGE(TAG, "addGeofence error", securityException);
        }
    }

    /**
     * Public so that it can be called from outside; like addGeofence, it only logs when the client
     * is not connected.
     */
    public void removeGeofence() {
        if (!mGoogleApiClient.isConnected()) {
            LogUtils.LOGE(TAG, "Google API Client not connected.");
            return;
        }
        try {
            // Cleared before removal, so a successful removal result stores a null URL and a cost
            // of 0 in onResult.
            mLyftBookedUrl = null;
            LocationServices.GeofencingApi.removeGeofences(
                    mGoogleApiClient,
                    getGeofencePendingIntent()
            ).setResultCallback(this); // Result processed in onResult().
        } catch (SecurityException securityException) {
            // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
            LogUtils.LOGE(TAG, "removeGeofence error", securityException);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        LogUtils.LOGI(TAG, "Connected to GoogleApiClient");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogUtils.LOGI(TAG, "Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        LogUtils.LOGI(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result
                .getErrorCode());
    }

    /**
     * Handles both add and remove results: after an add with a selected option priced 18.0 it
     * saves the URL and 18.0, and after a remove it saves null and 0.
     */
    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            AccountController.getInstance(getContext()).saveLyftBookedUrl(mLyftBookedUrl);
            QuickBooking currentBooking = getCurrentQuickBooking();
            float price = (mLyftBookedUrl != null && currentBooking != null) ?
                    currentBooking.price() : 0;
            AccountController.getInstance(getContext()).saveLyftBookedCost(price);
        } else {
            LogUtils.LOGE(TAG, "Geofence result on error " + status.getStatusCode());
        }
    }

    /**
     * Called by the booking controller when OAuth must run before the request; only the loading
     * dialog is closed, and the pending state comes later from handleAfterOauthAction.
     */
    @Override
    public void oauthFlowStarted() {
        updateFragmentOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
            }
        });
    }
}
