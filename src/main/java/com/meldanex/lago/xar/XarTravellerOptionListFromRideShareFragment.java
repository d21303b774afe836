/*
 * Shows the ride requests that could join a ride offer, lets the user narrow them with the partner
 * filters inherited from XarPartnerDetailsFragment, pick some, and send a traveller request for
 * them. The offer id and the full request list arrive in the arguments bundle built by
 * newInstance. applyFilters splits that list into shown and not-shown parts for the adapter. The
 * right button asks XarTravellerRequestController to create the request, and the controller
 * reports progress back to onEvent only between onResume and onPause. Both message dialogs target
 * this fragment, which implements their click listener, and that listener starts a fresh
 * XarRideActivity.
 */
package com.meldanex.lago.xar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldanex.lago.CustomViews.XarLoadingFragmentDialog;
import com.meldanex.lago.CustomViews.XarTitleTextButtonDialogFragment;
import com.meldanex.lago.R;
import com.meldanex.lago.adapters.XarListRideRequestAdapter;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.controller.XarTravellerRequestController;
import com.meldanex.lago.datamodel.XarRideRequest;
import com.meldanex.lago.util.XarUtils;

import java.util.ArrayList;

public class XarTravellerOptionListFromRideShareFragment extends XarPartnerDetailsFragment
implements XarTitleTextButtonDialogFragment.DialogClickListener{

    final String TAG = this.getClass().getSimpleName();

    /**
     * Full list from the arguments; each applyFilters call rebuilds the filtered and non-filtered
     * lists below from it.
     */
    ArrayList<XarRideRequest> mRideRequestList = new ArrayList<>();
    ArrayList<XarRideRequest> mRideRequestFilteredList = new ArrayList<>();
    ArrayList<XarRideRequest> mRideRequestNonFilteredList = new ArrayList<>();
    private XarListRideRequestAdapter mXarListRideRequestAdapter;
    /**
     * Stays 0 when the arguments bundle is missing, since getInt returns 0 for an absent key.
     */
    int mRideOfferId;
    XarTravellerRequestController mCreateTravellerRequestController;

    public static final String RIDE_REQUESTS_LIST = "rideRequestsList";
    public static final String RIDE_OFFER_ID = "rideOfferId";

    /**
     * Data goes into the arguments bundle rather than fields, so the same values are available
     * again in onCreate when the system recreates the fragment.
     */
    public static XarTravellerOptionListFromRideShareFragment newInstance(
            int rideId,
            ArrayList<XarRideRequest> rideRequests) {

        XarTravellerOptionListFromRideShareFragment f = new XarTravellerOptionListFromRideShareFragment();

        Bundle args = new Bundle();
        args.putInt(RIDE_OFFER_ID, rideId);
        args.putParcelableArrayList(RIDE_REQUESTS_LIST, rideRequests);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();

        if(null != extras)
        {
            // getParcelableArrayList returns null when the key is absent, and the check below
            // replaces that with empty lists.
            mRideRequestList = extras.getParcelableArrayList(RIDE_REQUESTS_LIST);
            mRideOfferId = extras.getInt(RIDE_OFFER_ID);
        }

        if(mRideRequestList == null) {
            mRideRequestList = new ArrayList<>();
            mRideRequestFilteredList = new ArrayList<>();
            mRideRequestNonFilteredList = new ArrayList<>();
        }

        // One controller serves the request sent from onClick and the event subscription made in
        // onResume and onPause.
        mCreateTravellerRequestController = XarTravellerRequestController.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);

        // Captured because inside the anonymous listener below, this would refer to the listener,
        // not to the fragment whose onClick should handle the right button.
        final View.OnClickListener fragment = this;

        // The adapter starts empty, and in this class rows reach it only through applyFilters. The
        // callback runs when the selection changes. With one or more pending requests selected,
        // the right button turns blue and is wired to onClick. With zero selected, it turns grey
        // and has no listener.
        mXarListRideRequestAdapter = new XarListRideRequestAdapter(getContext(), new ArrayList<XarRideRequest>(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Integer> selectedUsers = mXarListRideRequestAdapter.getSelectedPendingRideRequestId();
                        if(selectedUsers.size() > 0 ){
                            mButtonRight.setOnClickListener(fragment);
                            mButtonRight.setBackgroundColor(
                                    getContext().getResources().getColor(R.color.xar_blue));
                        }
                        else{
                            mButtonRight.setOnClickListener(null);
                            mButtonRight.setBackgroundColor(Color.GRAY);
                        }

                    }
                });

        mRecyclerViewPartnersList.setAdapter(mXarListRideRequestAdapter);
        mTextViewTitle.setText("Available Travellers");

        mTextViewFiltersTitle.setText("I Would prefer Travelling with");

        mButtonLeft.setText("Wait for Other Travellers");
        mButtonLeft.setOnClickListener(this);

        mButtonRight.setText("Request Travellers");
        // Setting and then clearing the listener leaves the right button inactive and grey until
        // the selection callback above enables it.
        mButtonRight.setOnClickListener(this);
        mButtonRight.setOnClickListener(null);
        mButtonRight.setBackgroundColor(Color.GRAY);

        return view;
    }

    /**
     * Both lists come from the same full list and the same filter state: the smoker and talker
     * tri-state values plus the male and female driver checkboxes. The shown and not-shown rows
     * therefore always match one setting. The checkbox map must hold both checkbox ids.
     */
    @Override
    protected void applyFilters(){
        if (mRideRequestList != null) {

            mRideRequestFilteredList = XarUtils.applyFiltersToRideRequests(mRideRequestList,
                    mImageViewTriStatesSmoker.getState(),
                    mImageViewTriStatesTalker.getState(),
                    mCheckboxRideFiltersMap.get(R.id.checkboxMaleDriver).isChecked(),
                    mCheckboxRideFiltersMap.get(R.id.checkboxFemaleDriver).isChecked());

            mRideRequestNonFilteredList = XarUtils.applyFiltersToRideRequestsNonShowed(
                    mRideRequestList,
                    mImageViewTriStatesSmoker.getState(),
                    mImageViewTriStatesTalker.getState(),
                    mCheckboxRideFiltersMap.get(R.id.checkboxMaleDriver).isChecked(),
                    mCheckboxRideFiltersMap.get(R.id.checkboxFemaleDriver).isChecked());

            mXarListRideRequestAdapter.setData(mRideRequestFilteredList, mRideRequestNonFilteredList);
        }
    }


    @Override
    public void onClick(View view) {

        // Only the two buttons set up in onCreateView are handled here. Any other view id goes to
        // the parent's handler.
        switch (view.getId()) {
            case R.id.buttonLeft: { // Wait for other travellers
                DialogFragment wfotPopUp =
                        XarTitleTextButtonDialogFragment.getInstance("",
                                "We Will notify you if more riders become available");
                // Targeting this fragment lets the dialog report its button press through
                // onDialogButtonPressed.
                wfotPopUp.setTargetFragment(this, 0);
                wfotPopUp.show(getFragmentManager(), "WaitForOtherRidesPopup");
                break;
            }
            case R.id.buttonRight: { // Request selected travellers
                // The result is not returned here. The controller reports it as START, FINISH or
                // ERROR events to onEvent, which shows the loading dialog and then the outcome.
                mCreateTravellerRequestController.createTravellerRequest(
                        mRideOfferId,
                        mXarListRideRequestAdapter.getSelectedPendingRideRequestId());
                break;
            }
            default:
                super.onClick(view);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribing while paused means events fired while paused are not delivered here, so no
        // dialogs are shown on a stopped fragment.
        mCreateTravellerRequestController.unregisterForEvents(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mCreateTravellerRequestController.registerForEvents(this);
    }

    /**
     * Integer status codes from the controller arrive here. START shows a loading dialog under a
     * tag that the FINISH and ERROR cases look up by the same string to dismiss it. The lookup can
     * return null, for example if the dialog was already gone.
     */
    public void onEvent(Integer eventMessage) {
        switch (eventMessage) {

            case XarConstantMessageEvent.MESSAGE_CREATE_TRAVELLER_REQUEST_START: { // traveller request sent
                DialogFragment newFragment = new XarLoadingFragmentDialog();
                newFragment.show(getFragmentManager(), "XarLoadingFragmentDialog");
                break;
            }
            case XarConstantMessageEvent.MESSAGE_CREATE_TRAVELLER_REQUEST_FINISH: { // traveller request succeeded
                XarLoadingFragmentDialog loadingFragmentDialog =
                        (XarLoadingFragmentDialog) getFragmentManager().
                                findFragmentByTag("XarLoadingFragmentDialog");
                if(loadingFragmentDialog != null ) {
                    loadingFragmentDialog.dismiss();
                }

                DialogFragment confirmationPopUp;
                confirmationPopUp =
                        XarTitleTextButtonDialogFragment.getInstance(
                                "Your preferred travellers have been informed.",
                                "You will be notified with the soonest available Travellers.");
                // The success dialog also targets this fragment, so dismissing it leads to the
                // same navigation as the wait dialog.
                confirmationPopUp.setTargetFragment(this, 0);
                confirmationPopUp.show(getFragmentManager(), "XarTitleTextButtonDialogFragment");
                break;
            }
            case XarConstantMessageEvent.MESSAGE_CREATE_TRAVELLER_REQUEST_ERROR: { // traveller request failed

                XarLoadingFragmentDialog loadingFragmentDialog =
                        (XarLoadingFragmentDialog) getFragmentManager().
                                findFragmentByTag("XarLoadingFragmentDialog");

                if(loadingFragmentDialog != null ) {
                    loadingFragmentDialog.dismiss();
                }

                Toast.makeText(getContext(), R.string.error_creating_traveler_request,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
        }
    }


    /**
     * Opens XarRideActivity on the driver tab of the ride options screen. CLEAR_TASK together with
     * NEW_TASK makes it the only activity in a new task, so Back does not return to this list.
     */
    @Override
    public void onDialogButtonPressed() {

        Intent intentRideActivity = new Intent(getContext(), XarRideActivity.class);
        intentRideActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intentRideActivity.putExtra("fragmentType", XarRideActivity.RIDE_OPTIONS);
        intentRideActivity.putExtra("defaultTab", XarMyRideOptionsFragment.TAB_DRIVER);
        startActivity(intentRideActivity);
    }
}
