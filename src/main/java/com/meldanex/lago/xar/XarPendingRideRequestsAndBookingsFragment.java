/*
 * Fills the base filter screen's partner list with pending ride requests and bookings passed in as
 * fragment arguments, and lets the user pick partners and send a ride or traveller request.
 * newInstance stores the list, a request id and the riding flag, and onCreate reads them back and
 * works out hasBooking once. onCreateView adds the adapter and texts for the mode, and
 * applyFilters splits the list into shown and non-shown entries. The right button sends a request
 * through one of two controllers, and onEvent turns their start, finish and error codes into
 * loading dialogs, popups and toasts.
 */
package com.meldanex.lago.xar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.meldanex.lago.CustomViews.XarLoadingFragmentDialog;
import com.meldanex.lago.CustomViews.XarMessageTwoButtonsDialogFragment;
import com.meldanex.lago.CustomViews.XarTitleTextButtonDialogFragment;
import com.meldanex.lago.R;
import com.meldanex.lago.adapters.XarPartnersListAdapter;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.controller.XarRideRequestController;
import com.meldanex.lago.controller.XarTravellerRequestController;
import com.meldanex.lago.datamodel.XarMyRide;
import com.meldanex.lago.util.LogUtils;
import com.meldanex.lago.util.XarUtils;

import java.util.ArrayList;

public class XarPendingRideRequestsAndBookingsFragment extends XarPartnerDetailsFragment
                                                    implements XarMessageTwoButtonsDialogFragment.DialogClickListener,
                                                                XarTitleTextButtonDialogFragment.DialogClickListener{
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String IS_RIDING = "isRiding";

    public static final String PENDING_REQUESTS_AND_BOOKING = "pendingRequestsAndBooking";

    public static final String ID = "id";


    /**
     * The tag used for the LogUtils.
     */
    public static final String TAG = LogUtils.makeLogTag(XarPendingRideRequestsAndBookingsFragment.class);




    /**
     * The full unfiltered list from the arguments. After onCreate it is never null, because a
     * missing argument is replaced by an empty list.
     */
    ArrayList<XarMyRide> mUsers;

    /**
     * Rebuilt by each applyFilters call: entries that pass the current filters go here and the
     * rest go to mUsersNonShowedList, and both are handed to the adapter.
     */
    ArrayList<XarMyRide> mUsersShowedList = new ArrayList<>();

    ArrayList<XarMyRide> mUsersNonShowedList = new ArrayList<>();

    /**
     * True in riding mode. It picks the ride-request controller over the traveller one, the screen
     * texts, the IS_DRIVER extra (its negation) and the tab that onDialogButtonPressed reopens.
     */
    boolean mIsRiding;

    /**
     * Request id passed unchanged to createRideRequest or createTravellerRequest.
     */
    int mId;


    XarRideRequestController mRideRequestController;

    XarTravellerRequestController mTravellerRequestController;

    XarPartnersListAdapter mPartnersListAdapter;


    XarMessageTwoButtonsDialogFragment mCancelDialog;

    protected ImageView mImageButtonSettings;

    /**
     * Set once in onCreate from the argument list, and left false when no list was passed. In
     * riding mode it stops list clicks from enabling the request button, and applyFilters passes
     * it to the adapter.
     */
    boolean hasBooking;

    /**
     * The values go into the argument Bundle rather than into fields, so they survive the fragment
     * being recreated; onCreate reads them back. A null list is allowed and becomes an empty one.
     */
    public static XarPendingRideRequestsAndBookingsFragment newInstance(int id, ArrayList<XarMyRide> usersArrayList, boolean isRiding) {
        final XarPendingRideRequestsAndBookingsFragment fragment = new XarPendingRideRequestsAndBookingsFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_RIDING, isRiding);
        args.putParcelableArrayList(PENDING_REQUESTS_AND_BOOKING, usersArrayList);
        args.putInt(ID, id);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = this.getArguments();
        if (extras != null) {
            mUsers = extras.getParcelableArrayList(PENDING_REQUESTS_AND_BOOKING);
            mIsRiding = extras.getBoolean(IS_RIDING);
            mId = extras.getInt(ID);
        }



        // A missing list becomes empty, and hasBooking keeps its default false because there is
        // nothing to check.
        if(mUsers == null){
            mUsers = new ArrayList<>();
        }

        else{
            hasBooking = checkIfHasBookings(mUsers);
        }

        if(mUsersShowedList == null){
            mUsersShowedList = new ArrayList<>();
        }

        if(mUsersNonShowedList == null){
            mUsersNonShowedList = new ArrayList<>();
        }

        // The controllers are fetched here, but they are registered for events only between
        // onResume and onPause.
        mTravellerRequestController = XarTravellerRequestController.getInstance(this.getContext());

        mRideRequestController = XarRideRequestController.getInstance(this.getContext());


    }

    /**
     * True as soon as any entry has status PARTNER_STATUS_CONFIRMED or object type
     * OBJECT_TYPE_XAR_BOOKING. An empty list gives false.
     */
    private boolean checkIfHasBookings(ArrayList<XarMyRide> users){

        for(XarMyRide user : users){

            if(user.getStatus() == XarMyRide.PARTNER_STATUS_CONFIRMED || user.getObjectType() == XarMyRide.OBJECT_TYPE_XAR_BOOKING){
                return true;
            }

        }

        return false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // This must come first: the base class assigns every view field used below, so touching
        // them earlier would throw.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        //Setting the layout correct for the right-two-buttons setting.
        mLinearLayoutTwoButtonsBottom.setVisibility(View.VISIBLE);
        // The bottom button is hidden in favour of the two-button row. The right button starts
        // disabled: the listener set by the base class is removed and it stays gray until a
        // selection exists.
        mButtonBottom.setVisibility(View.GONE);
        mButtonRight.setOnClickListener(null);
        mButtonRight.setBackgroundColor(Color.GRAY);

        final XarPendingRideRequestsAndBookingsFragment xarPendingRideRequestsAndBookingsFragment = this;
        // The adapter starts with an empty list; applyFilters fills it from onViewCreated,
        // onViewStateRestored and onResume.
        mPartnersListAdapter = new XarPartnersListAdapter(getContext(),
                new ArrayList<XarMyRide>(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XarMyRide userClicked = mPartnersListAdapter.getItemClicked();
                        // Object types OBJECT_TYPE_XAR_AVAILABLE_TRAVELLER and
                        // OBJECT_TYPE_XAR_AVAILABLE_DRIVER are selectable rows. Any other row opens
                        // XarConfirmPartner in R.id.container, and Back returns here.
                        if (userClicked.getObjectType() == XarMyRide.OBJECT_TYPE_XAR_AVAILABLE_TRAVELLER
                                || userClicked.getObjectType() == XarMyRide.OBJECT_TYPE_XAR_AVAILABLE_DRIVER) {
                            //Enable the request button only while partners are selected.
                            if (!mIsRiding || !hasBooking) {
                                // Example: after two partners are selected the list has size 2, so
                                // the button gets this fragment as listener and turns blue.
                                // Deselecting both gives size 0, and the button goes back to gray
                                // with no listener. In riding mode with hasBooking true this block
                                // is skipped, and the button keeps its current state.
                                ArrayList<Integer> selectedUsers = mPartnersListAdapter.getSelectedPartnersPosition();
                                if (selectedUsers.size() > 0) {
                                    mButtonRight.setOnClickListener(xarPendingRideRequestsAndBookingsFragment);
                                    mButtonRight.setBackgroundColor(getContext().getResources().getColor(R.color.xar_blue));
                                }
                                else {
                                    mButtonRight.setOnClickListener(null);
                                    mButtonRight.setBackgroundColor(Color.GRAY);
                                }
                            }
                        }
                        else {
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, XarConfirmPartner.newInstance(userClicked, mIsRiding), XarConfirmPartner.TAG)
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                });

        // The adapter is told the driver role, which is the opposite of mIsRiding.
        mPartnersListAdapter.setIsDriver(!mIsRiding);

        mRecyclerViewPartnersList.setAdapter(mPartnersListAdapter);

        if(mIsRiding){
            mTextViewFiltersTitle.setText("I Would prefer Riding with:");
            mTextViewTitle.setText("Available Rides");
            mButtonLeft.setText("Wait for Other Rides");
            mButtonRight.setText("Request Ride");
        }
        else{
            mTextViewFiltersTitle.setText("I Would prefer Travelling with:");
            mTextViewTitle.setText("Available Travellers");
            mButtonLeft.setText("Wait for Other Travellers");
            mButtonRight.setText("Request Travellers");
        }

        mCancelDialog = XarMessageTwoButtonsDialogFragment.getInstance("Are you sure you want to cancel this ride?", "No", "Yes");
        // The target is this fragment, which implements the two-button dialog's
        // DialogClickListener; both of those callbacks do nothing here.
        mCancelDialog.setTargetFragment(this, 0);

        mImageButtonSettings = view.findViewById(R.id.imageButtonSettings);
        // Clicks go to this class's onClick, which opens the settings activity.
        mImageButtonSettings.setOnClickListener(this);
        mImageButtonSettings.setVisibility(View.VISIBLE);

        return view;

    }

    @Override
    protected void applyFilters(){
        // Both lists are computed from mUsers with the same four filter values, so the shown and
        // non-shown lists always come from one filter state.
        if(mUsers != null) {
            mUsersShowedList = XarUtils.applyFiltersToMyUsers(mUsers, mImageViewTriStatesSmoker.getState(), mImageViewTriStatesTalker.getState(),
                    mCheckboxRideFiltersMap.get(R.id.checkboxMaleDriver).isChecked(), mCheckboxRideFiltersMap.get(R.id.checkboxFemaleDriver).isChecked());

            //Get also the non showed data
            mUsersNonShowedList =
                    XarUtils.applyFiltersToMyUsersNonShowed(mUsers, mImageViewTriStatesSmoker.getState(), mImageViewTriStatesTalker.getState(),
                            mCheckboxRideFiltersMap.get(R.id.checkboxMaleDriver).isChecked(), mCheckboxRideFiltersMap.get(R.id.checkboxFemaleDriver).isChecked());

            // Sent on every call, although hasBooking changes only in onCreate.
            mPartnersListAdapter.setHasBooking(hasBooking);
            mPartnersListAdapter.setData(mUsersShowedList, mUsersNonShowedList);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so registrations stay balanced over repeated
        // pause and resume cycles.
        mTravellerRequestController.unregisterForEvents(this);
        mRideRequestController.unregisterForEvents(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTravellerRequestController.registerForEvents(this);
        mRideRequestController.registerForEvents(this);
        // Refilters on each resume so the list matches the current filter controls.
        applyFilters();
    }

    @Override
    public void onClick(View v) {
        ArrayList<Integer> selectedPartners;

        // buttonRight arrives here only while it has this fragment as listener, which the
        // adapter's click handler sets when a partner is selected.
        switch (v.getId()) {
            case R.id.buttonLeft:
                // Shown with an empty title and a message that depends on mIsRiding; this button
                // sends no request.
                XarTitleTextButtonDialogFragment xttbd = XarTitleTextButtonDialogFragment.getInstance("", mIsRiding ? "We Will notify you if more riders become available" :
                        "We Will notify you if more travellers become available");
                xttbd.setTargetFragment(this, 0);
                xttbd.show(getFragmentManager(), "WaitForOtherRidesPopup");
                break;

            case R.id.buttonRight:

                selectedPartners = mPartnersListAdapter.getSelectedPartnersPosition();

                // Checked again because the selection may have emptied after the button was
                // enabled.
                if(selectedPartners.size() <= 0){
                    return;
                }

                if (mIsRiding) {

                    mRideRequestController.createRideRequest(mId, selectedPartners);

                } else {

                    mTravellerRequestController.createTravellerRequest(mId, selectedPartners);
                }
                break;

            case R.id.imageButtonSettings:
                Intent intent = new Intent(getActivity(), XarRideSharingSettingsActivity.class);
                // IS_DRIVER carries the negation of mIsRiding, matching what setIsDriver gives the
                // adapter.
                intent.putExtra("IS_DRIVER", !mIsRiding);
                startActivity(intent);
                break;
            //Other clicks, such as Back, are handled by the parent.
            default:
                // The parent handles Back, the tri-state views and the checkboxes, and ignores any
                // other id.
                super.onClick(v);
                break;

        }

    }

    /**
     * Each loading dialog is dismissed by the tag it was shown with.
     * MESSAGE_CREATE_RIDE_REQUEST_START pairs with its _FINISH and _ERROR under
     * "XarLoadingFragmentDialogcreateRideRequest".
     * MESSAGE_CREATE_TRAVELLER_REQUEST_START and MESSAGE_CANCEL_RIDE_REQUEST_START pair with their
     * _FINISH and _ERROR under "XarLoadingFragmentDialog". Renaming only one side leaves the dialog
     * open.
     */
    public void onEvent(Integer eventMessage) {

        // lfd and xttbd are declared in earlier cases and reused in later ones, since all cases of
        // a switch share one scope.
        switch (eventMessage) {

            //Progress dialog for creating a ride request.
            case XarConstantMessageEvent.MESSAGE_CREATE_RIDE_REQUEST_START:
                XarLoadingFragmentDialog lfd = new XarLoadingFragmentDialog();
                lfd.show(getFragmentManager(), "XarLoadingFragmentDialogcreateRideRequest");
                break;

            case XarConstantMessageEvent.MESSAGE_CREATE_RIDE_REQUEST_FINISH:
                // findFragmentByTag gives null when no dialog with this tag is attached, for
                // example when no START event was received, so dismiss is guarded.
                lfd = (XarLoadingFragmentDialog) getFragmentManager().
                        findFragmentByTag("XarLoadingFragmentDialogcreateRideRequest");

                if(lfd != null){
                    lfd.dismiss();
                }

                XarTitleTextButtonDialogFragment xttbd = XarTitleTextButtonDialogFragment.getInstance("Your preferred rides have been informed.", "You will be notified with the soonest available ride.");
                xttbd.setTargetFragment(this, 0);
                xttbd.show(getFragmentManager(), "XarTitleTextButtonDialogFragment");

                break;

            case XarConstantMessageEvent.MESSAGE_CREATE_RIDE_REQUEST_ERROR:
                lfd = (XarLoadingFragmentDialog) getFragmentManager().
                        findFragmentByTag("XarLoadingFragmentDialogcreateRideRequest");

                if(lfd != null){
                    lfd.dismiss();
                }

                Toast.makeText(this.getContext(), R.string.error_creating_ride_request, Toast.LENGTH_SHORT).show();
                break;

            case XarConstantMessageEvent.MESSAGE_CREATE_TRAVELLER_REQUEST_START:
                lfd = new XarLoadingFragmentDialog();
                lfd.show(getFragmentManager(), "XarLoadingFragmentDialog");
                break;

            case XarConstantMessageEvent.MESSAGE_CREATE_TRAVELLER_REQUEST_FINISH:
                lfd = (XarLoadingFragmentDialog) getFragmentManager().
                        findFragmentByTag("XarLoadingFragmentDialog");

                if(lfd != null){
                    lfd.dismiss();
                }

                xttbd = XarTitleTextButtonDialogFragment.getInstance("Your preferred travellers have been informed.", "You will be notified with the soonest available Travellers.");
                xttbd.setTargetFragment(this, 0);
                xttbd.show(getFragmentManager(), "XarTitleTextButtonDialogFragment");
                break;

            case XarConstantMessageEvent.MESSAGE_CREATE_TRAVELLER_REQUEST_ERROR:
                lfd = (XarLoadingFragmentDialog) getFragmentManager().
                        findFragmentByTag("XarLoadingFragmentDialog");

                if(lfd != null){
                    lfd.dismiss();
                }

                Toast.makeText(this.getContext(), R.string.error_creating_traveler_request, Toast.LENGTH_SHORT).show();
                break;

            case XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_REQUEST_START:
                lfd = new XarLoadingFragmentDialog();
                lfd.show(getFragmentManager(), "XarLoadingFragmentDialog");
                break;

            case XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_REQUEST_FINISH:
                lfd = (XarLoadingFragmentDialog) getFragmentManager().
                        findFragmentByTag("XarLoadingFragmentDialog");

                if(lfd != null){
                    lfd.dismiss();
                }

                // A finished cancel only closes the loading dialog; no popup or list change
                // follows.
                break;

            case XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_REQUEST_ERROR:
                lfd = (XarLoadingFragmentDialog) getFragmentManager().
                        findFragmentByTag("XarLoadingFragmentDialog");

                if(lfd != null){
                    lfd.dismiss();
                }

                Toast.makeText(this.getContext(), "An error has occurred trying to cancel this ride. Please, Try again.", Toast.LENGTH_SHORT).show();
                break;

            default: break;

        }
    }

    /**
     * Neither button of the two-button dialog triggers any action here.
     */
    @Override
    public void onDialogLeftButtonPressed() {

    }

    @Override
    public void onDialogRightButtonPressed() {

    }

    @Override
    public void onDialogButtonPressed() {
        // Reached from every XarTitleTextButtonDialogFragment shown here. It clears the task and
        // reopens XarRideActivity with RIDE_OPTIONS; defaultTab is TAB_TRAVELLER when riding and
        // TAB_DRIVER otherwise.
        Intent intent = new Intent(getContext(), XarRideActivity.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the task before
        // XarRideActivity starts, so Back cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("fragmentType", XarRideActivity.RIDE_OPTIONS);
        intent.putExtra("defaultTab", mIsRiding ? XarMyRideOptionsFragment.TAB_TRAVELLER : XarMyRideOptionsFragment.TAB_DRIVER);
        startActivity(intent);
    }
}
