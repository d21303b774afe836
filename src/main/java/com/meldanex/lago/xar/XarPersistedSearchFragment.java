/*
 * Shows one saved traveller search and what is attached to it, and lets the user cancel a booking
 * or the whole search, call or text a partner, or open the available rides. onCreate asks
 * XarSearchController to load the search by id. The result comes back through onEvent, and
 * fillAdapter rebuilds the list from the controller's cached result. Events are received only
 * between onResume and onPause. Both cancel actions first show a two-button confirmation dialog;
 * mAction records which action the dialog is confirming, and onDialogRightButtonPressed reads it
 * to send the request.
 */
package com.meldanex.lago.xar;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.meldanex.lago.CustomViews.XarLoadingFragmentDialog;
import com.meldanex.lago.CustomViews.XarMessageTwoButtonsDialogFragment;
import com.meldanex.lago.CustomViews.XarSendSMSDialogFragment;
import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.R;
import com.meldanex.lago.adapters.XarSwipeOptionsAdapter;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.controller.XarModifyBookingController;
import com.meldanex.lago.controller.XarSearchController;
import com.meldanex.lago.datamodel.XarBooking;
import com.meldanex.lago.datamodel.XarMyRide;
import com.meldanex.lago.datamodel.XarPendingTravellerRequest;
import com.meldanex.lago.datamodel.XarRideRequest;
import com.meldanex.lago.datamodel.XarSearch;
import com.meldanex.lago.util.LogUtils;
import com.meldanex.lago.util.PermissionsUtil;
import com.meldanex.lago.util.XarUtils;

import java.util.ArrayList;

public class XarPersistedSearchFragment extends XarMyRideInfoFragment implements XarMessageTwoButtonsDialogFragment.DialogClickListener, OnMapReadyCallback{

    public static final String TAG = LogUtils.makeLogTag(XarPersistedSearchFragment.class);
    /**
     * Argument key under which newInstance stores the search and onCreate reads it back.
     */
    private final static String XAR_MY_SEARCH = "xarMySearch";
    private final static int ACTION_CANCEL_BOOKING = 0;
    private final static int ACTION_CANCEL_PERSISTED_SEARCH = 1;
    /**
     * Holds ACTION_CANCEL_BOOKING or ACTION_CANCEL_PERSISTED_SEARCH. onClick sets it just before
     * showing the confirmation dialog, so the dialog's right button runs the matching request.
     */
    int mAction;

    /**
     * Rows built by fillAdapter, which clears and refills this list on each run. The same list is
     * passed to the available-rides screen.
     */
    ArrayList<XarMyRide> mXarMyRides = new ArrayList<>();
    /**
     * Ids of bookings cancelled successfully while this fragment lives. fillAdapter skips a
     * booking whose id is listed here, so the row disappears even though the controller's cached
     * search still contains that booking.
     */
    ArrayList<Integer> canceledBookings = new ArrayList<>();
    XarSearchController mXarSearchController;
    XarSearch mSearch;

    XarModifyBookingController mModifyBookingController;




    /**
     * Building the fragment here is what sets mSearch. onCreate, onViewCreated, onClick and
     * onMapReady all dereference it.
     */
    public static XarPersistedSearchFragment newInstance(XarSearch mySearch) {
        XarPersistedSearchFragment fragment = new XarPersistedSearchFragment();
        Bundle args = new Bundle();
        args.putParcelable(XAR_MY_SEARCH, mySearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSearch = getArguments().getParcelable(XAR_MY_SEARCH);
        }
        mModifyBookingController = XarModifyBookingController.getInstance(getContext());
        mXarSearchController = XarSearchController.getInstance(getContext());
        // The search is only requested here. Its result arrives later as
        // MESSAGE_GET_PERSISTED_SEARCH_FINISH, which refills the list. mSearch must already be
        // set, so the fragment has to be built through newInstance.
        mXarSearchController.getPersistedSearch(mSearch.getSearchId());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTextViewTitle.setText("My Rides");
        mButtonLeft.setText("Cancel Ride");
        // When the search time is already past in the application's time zone, the left button is
        // greyed out and its click listener removed, so no search cancellation can start.
        if(XarUtils.isPastDate(mSearch.getTime(), ((LagoApplication)getActivity().getApplication()).getTimeZone())) {
            mButtonLeft.setBackgroundColor(Color.GRAY);
            mButtonLeft.setOnClickListener(null);
        }else{
            mButtonLeft.setBackgroundColor(getContext().getResources().getColor(R.color.xar_red));
        }
        mButtonRight.setText("Available Rides");
        // The swipe actions go to this fragment's onClick; a row click opens XarConfirmPartner.
        mPartnersListAdapter = new XarSwipeOptionsAdapter(getContext(), new ArrayList<XarMyRide>(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.call || v.getId() == R.id.message || v.getId() == R.id.cancel) {
                    XarPersistedSearchFragment.this.onClick(v);
                    return;
                }
                // Any click other than the three swipe buttons opens the partner detail screen for
                // the adapter's last clicked item. The call, message and cancel handlers read that
                // same item.
                XarMyRide userClicked = mPartnersListAdapter.getItemClicked();
                getFragmentManager().beginTransaction().replace(R.id.container, XarConfirmPartner.newInstance(userClicked, true), XarConfirmPartner.TAG).addToBackStack(null).commit();
            }
        });
        mPartnersListAdapter.setIsDriver(false);
        mRecyclerView.setAdapter(mPartnersListAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setBackgroundColor(getContext().getResources().getColor(R.color.xar_light_gray));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means events that arrive while paused are lost. onResume therefore
        // calls fillAdapter, which picks up any result the controller cached in the meantime.
        mXarSearchController.unregisterForEvents(this);
        mModifyBookingController.unregisterForEvents(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mXarSearchController.registerForEvents(this);
        mModifyBookingController.registerForEvents(this);
        fillAdapter();
    }

    @Override
    public void onClick(View v) {
        // Also reached from the adapter's listener for the call, message and cancel swipe buttons,
        // so getItemClicked refers to the row the user swiped.
        switch(v.getId()){
            case R.id.cancel:
                // The dialog targets this fragment, which implements the dialog's click listener.
                // Its right button ends up in onDialogRightButtonPressed, which reads mAction.
                mAction = ACTION_CANCEL_BOOKING;
                XarMessageTwoButtonsDialogFragment fragment = XarMessageTwoButtonsDialogFragment.getInstance("Are you sure you want to cancel this booking?", "No", "Yes");
                fragment.setTargetFragment(this,0);
                fragment.show(getFragmentManager(), "XarTitleTextButtonDialogFragment");
                break;
            case R.id.buttonLeft:
                mAction = ACTION_CANCEL_PERSISTED_SEARCH;
                fragment = XarMessageTwoButtonsDialogFragment.getInstance("Are you sure you want to cancel this ride?", "No", "Yes");
                fragment.setTargetFragment(this,0);
                fragment.show(getFragmentManager(), "XarTitleTextButtonDialogFragment");
                break;
            case R.id.buttonRight:
                // This branch is reachable only after fillAdapter has found at least one row,
                // because that is where this fragment becomes the right button's listener.
                getFragmentManager().beginTransaction().replace(R.id.container,XarPendingRideRequestsAndBookingsFragment.newInstance(mSearch.getSearchId(), mXarMyRides, true), XarPendingRideRequestsAndBookingsFragment.TAG).addToBackStack(null).commit();
                break;
            case R.id.call:
                XarMyRide user = mPartnersListAdapter.getItemClicked();
                String phone = user.getUser().getMobileNumber();
                // If the permission check returns false, nothing more happens on this click. The
                // null-phone toast is shown only when permission is already held.
                if (PermissionsUtil.checkForCallPhonePermissions(this)) {
                    if (phone != null) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + phone));
                        startActivity(callIntent);
                    } else {
                        Toast.makeText(getContext(), "Contact phone not found.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.message:
                user = mPartnersListAdapter.getItemClicked();
                phone = user.getUser().getMobileNumber();
                if(phone != null) {
                    String name = user.getUser().getFirstName() + " " + user.getUser().getLastName();
                    XarSendSMSDialogFragment sendSMSDialog = XarSendSMSDialogFragment.getInstance("Send SMS to "+name, phone);
                    sendSMSDialog.show(getFragmentManager(), "sendSMS");
                } else {
                    Toast.makeText(getContext(), "Contact phone not found.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Start events show a loading dialog under a tag. The matching finish or error event looks
     * that dialog up by the same tag and dismisses it if it still exists.
     */
    public void onEvent (Integer eventMessage){
        switch (eventMessage) {
            // cancel booking started
            case XarConstantMessageEvent.MESSAGE_MODIFY_BOOKING_START:
                (new XarLoadingFragmentDialog()).show(getFragmentManager(), "XarLoadingFragmentDialogCancelBooking");
                break;
            // cancel booking completed
            case XarConstantMessageEvent.MESSAGE_MODIFY_BOOKING_FINISH:
                XarLoadingFragmentDialog lfd = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialogCancelBooking");
                if (lfd != null)
                    lfd.dismiss();
                // Uses the adapter's current clicked item as the booking that was cancelled. Its
                // id is recorded so that the rebuild just below leaves it out.
                canceledBookings.add(mPartnersListAdapter.getItemClicked().getId());
                fillAdapter();
                break;
            // cancel booking failed
            case XarConstantMessageEvent.MESSAGE_MODIFY_BOOKING_ERROR:
                lfd = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialogCancelBooking");
                if (lfd != null)
                    lfd.dismiss();
                Toast.makeText(getContext(), "An error has occurred trying to cancel this booking. Please, Try again.", Toast.LENGTH_SHORT).show();
                break;
            // cancel persisted search started
            case XarConstantMessageEvent.MESSAGE_CANCEL_PERSISTED_SEARCH_START:
                (new XarLoadingFragmentDialog()).show(getFragmentManager(), "XarLoadingFragmentDialogCancelPersistedSearch");
                break;
            // cancel persisted search completed
            case XarConstantMessageEvent.MESSAGE_CANCEL_PERSISTED_SEARCH_FINISH:
                lfd = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialogCancelPersistedSearch");
                if (lfd != null)
                    lfd.dismiss();
                // The whole search is gone, so the screen is replaced rather than refreshed.
                finishFragment();
                break;
            // cancel persisted search failed
            case XarConstantMessageEvent.MESSAGE_CANCEL_PERSISTED_SEARCH_ERROR:
                lfd = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialogCancelPersistedSearch");
                if (lfd != null)
                    lfd.dismiss();
                Toast.makeText(getContext(), "An error has occurred trying to cancel this ride. Please, Try again.", Toast.LENGTH_SHORT).show();
                break;
            // persisted search loaded
            case XarConstantMessageEvent.MESSAGE_GET_PERSISTED_SEARCH_FINISH:
                // The controller now holds the loaded search, and fillAdapter reads it from there.
                fillAdapter();
                break;
            // persisted search failed
            case XarConstantMessageEvent.MESSAGE_GET_PERSISTED_SEARCH_ERROR:
                Toast.makeText(getContext(), "An error has occurred trying to get the persisted search. Please, go back and try it again.", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    void finishFragment(){
        // Starts XarRideActivity in a new task after clearing the old one, so the back stack that
        // led here is dropped. It opens on the ride options screen with the traveller tab
        // selected.
        Intent intent = new Intent(getContext(), XarRideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("fragmentType", XarRideActivity.RIDE_OPTIONS);
        intent.putExtra("defaultTab", XarMyRideOptionsFragment.TAB_TRAVELLER);
        startActivity(intent);
    }
    @Override
    public void onDialogLeftButtonPressed() {

    }

    @Override
    public void onDialogRightButtonPressed() {
        // Booking cancellation goes through modifyBooking with the "cancel" action and the ride's
        // existing pickup, dropoff, time and seats. Its progress comes back as
        // MESSAGE_MODIFY_BOOKING events. Search cancellation reports through
        // MESSAGE_CANCEL_PERSISTED_SEARCH events.
        switch (mAction){
            case ACTION_CANCEL_BOOKING:
                XarMyRide myRide = mPartnersListAdapter.getItemClicked();
                mModifyBookingController.modifyBooking(myRide.getId(), "cancel", myRide.getPickupPoint(),myRide.getDropoffPoint(),myRide.getPickupTime(),myRide.getSeats());

                break;
            case ACTION_CANCEL_PERSISTED_SEARCH:
                mXarSearchController.cancelPersistedSearch(mSearch.getSearchId());
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The search time is passed for both time arguments because a search has only one time.
        setUpMapMarkersAndTimes(mSearch.getSource(), mSearch.getDestination(), mSearch.getTime(), mSearch.getTime());


    }
    /**
     * Does nothing while the controller has no result. When the search has a booking, that booking
     * is the only row, or there are no rows if the booking was cancelled here. Otherwise the rows
     * are the ride requests, then the traveller requests, then the available rides. For example, 2
     * ride requests, no traveller requests and 3 available rides give 5 rows.
     */
    private void fillAdapter(){
        XarSearch persistedSearch = mXarSearchController.getPersistedSearchResult();
        if (persistedSearch != null) {
            mXarMyRides.clear();
            XarBooking booking  = persistedSearch.getBooking();
            if(booking != null){
                if(!canceledBookings.contains(booking.getId()))
                    mXarMyRides.add(new XarMyRide(booking));
            }else {
                // The casts require the search to return these lists as ArrayList instances; a
                // null list just adds no rows.
                ArrayList<XarRideRequest> rideRequests = (ArrayList<XarRideRequest>) persistedSearch.getRideRequests();
                if (rideRequests != null) {
                    int rideRequestsSize = rideRequests.size();
                    for (int i = 0; i < rideRequestsSize; i++)
                        mXarMyRides.add(new XarMyRide(rideRequests.get(i), XarMyRide.OBJECT_TYPE_XAR_RIDE_REQUEST));
                }
                ArrayList<XarPendingTravellerRequest> travellersRequests = (ArrayList<XarPendingTravellerRequest>) persistedSearch.getTravellerRequests();
                if (travellersRequests != null) {
                    int travellersRequestsSize = travellersRequests.size();
                    for (int i = 0; i < travellersRequestsSize; i++)
                        mXarMyRides.add(new XarMyRide(travellersRequests.get(i)));
                }
                ArrayList<XarRideRequest> availableRides = (ArrayList<XarRideRequest>) persistedSearch.getAvailableRides();
                if (availableRides != null) {
                    int availableRidesSize = availableRides.size();
                    for (int i = 0; i < availableRidesSize; i++)
                        mXarMyRides.add(new XarMyRide(availableRides.get(i), XarMyRide.OBJECT_TYPE_XAR_AVAILABLE_DRIVER));
                }
            }
            mPartnersListAdapter.addAll(mXarMyRides);
            // The list height depends on the row count: 0 rows give 0, 1 row gives 60, and any
            // larger count gives 120. The 5-row example above gets 120.
            switch (mXarMyRides.size()){
                case 0:
                    setRecyclerViewHeight(0);
                    break;
                case 1:
                    setRecyclerViewHeight(60);
                    break;
                default:
                    setRecyclerViewHeight(120);
                    break;
            }
            // The right button is coloured and enabled here only when there are rows. Nothing in
            // this method disables it again if a later rebuild leaves the list empty.
            if(mXarMyRides.size() > 0){
                mButtonRight.setBackgroundColor(getContext().getResources().getColor(R.color.xar_blue));
                mButtonRight.setOnClickListener(this);

            }
        }
    }


}
