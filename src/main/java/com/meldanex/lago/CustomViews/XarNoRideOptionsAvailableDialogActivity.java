package com.meldanex.lago.CustomViews;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meldanex.lago.R;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.controller.XarSearchController;
import com.meldanex.lago.util.XarUtils;
import com.meldanex.lago.xar.XarMyRideOptionsFragment;
import com.meldanex.lago.xar.XarRideActivity;

/**
 * Searches for rides as soon as it opens and shows loading until the controller answers. If
 * options exist, it hands them to XarRideActivity; otherwise it shows the no-rides message, and OK
 * persists the search.
 */
public class XarNoRideOptionsAvailableDialogActivity extends XarBaseMessageDialogActivity {
    /**
     * Ride controller, giving access to ride sharing resources.
     */
    XarSearchController mFindRideController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFindRideController = XarSearchController.getInstance(getApplicationContext());
        // The activity registers before findRide is called, so a result cannot arrive before it
        // listens. It stays registered until onDestroy, so a result that arrives while paused
        // still reaches it.
        mFindRideController.registerForEvents(this);
        /**
         * Async Search for other persons willing to share ride, and inform the user 
         * on current activity. This is floating one based activity shown over map view.
         */
        mFindRideController.findRide(mFrom, mTo, "D", XarUtils.getTimeFromMillisToPosix(mTimeInMillisLeaveAt));

        ((TextView)(mRelativeLayoutMessageText.findViewById(R.id.textViewTitle))).setText(
                getResources().getString(R.string.no_rides_available_dialog_title));
        ((TextView)(mRelativeLayoutMessageText.findViewById(R.id.textViewMessage))).setText(
                getResources().getString(R.string.no_rides_available_dialog_message));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mFindRideController.unregisterForEvents(this);
    }


    /**
     * This handler manages all outputs produced by XarSearchController where a return type is exported by means
     * of the event bus mechanism.
     *
     * @param eventMessage
     */
    public void onEvent(Integer eventMessage) {

        Intent intent;

        switch (eventMessage) {
            case XarConstantMessageEvent.MESSAGE_FIND_RIDE_FINISH:{
                // The controller's options list is both the count checked here and the extra
                // passed on.
                int cantidadOpciones = mFindRideController.getRideOptions().size();
                /**
                 *  If ride options exist after the search, let's show them to the user.
                 */
                if (cantidadOpciones>0) {
                    intent = new Intent(getApplicationContext(),XarRideActivity.class);
                    intent.putExtra("fragmentType",XarRideActivity.FIND_A_RIDE_CONFIGURATION);
                    intent.putExtra("searchId",mFindRideController.getSearchId());
                    intent.putExtra("rideOptionsList", mFindRideController.getRideOptions());
                    startActivity(intent);
                    // Closing the dialog keeps it from staying over the ride screen.
                    finish();
                } else {
                    mRelativeLayoutLoading.setVisibility(View.GONE);
                    mRelativeLayoutMessageText.setVisibility(View.VISIBLE);                     
                }
                break;}

            case XarConstantMessageEvent.MESSAGE_FIND_RIDE_ERROR: {
                Toast.makeText(getApplicationContext(), "An error has occurred finding a ride.", Toast.LENGTH_SHORT).show();
                finish();
                break;}

            case XarConstantMessageEvent.MESSAGE_PERSIST_SEARCH_FINISH: {
                intent = new Intent(getApplicationContext(), XarRideActivity.class);
                // NEW_TASK with CLEAR_TASK starts the ride screen in a fresh task and removes
                // every activity already in it, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("fragmentType",XarRideActivity.RIDE_OPTIONS);
                intent.putExtra("defaultTab",XarMyRideOptionsFragment.TAB_TRAVELLER);
                startActivity(intent);
                finish();
                break;}

            case XarConstantMessageEvent.MESSAGE_PERSIST_SEARCH_ERROR: {
                Toast.makeText(getApplicationContext(), mFindRideController.getMessageError(), Toast.LENGTH_SHORT).show();
                finish();
                break;}
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCancel:
                /**
                 * User does not want to be part of ride sharing, finish activity.
                 */
                finish();
                break;
            case R.id.buttonOk:
                /**
                 * Set loading UI.
                 */
                mRelativeLayoutLoading.setVisibility(View.VISIBLE);
                mRelativeLayoutMessageText.setVisibility(View.GONE);
                /**
                 * Persist the current search.
                 */
                mFindRideController.persistSearch(mFindRideController.getSearchId());                    
                break;
        }
    }
}
