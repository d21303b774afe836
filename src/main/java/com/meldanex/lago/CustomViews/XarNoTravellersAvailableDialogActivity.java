package com.meldanex.lago.CustomViews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meldanex.lago.R;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.controller.XarRideOfferController;
import com.meldanex.lago.util.XarUtils;
import com.meldanex.lago.xar.XarMyRideOptionsFragment;
import com.meldanex.lago.xar.XarRideActivity;
import com.meldanex.lago.xar.XarRideSharingSettingsActivity;

/**
 * Looks for ride requests matching the user's offer as soon as it opens. If requests exist, it
 * hands them to XarRideActivity; otherwise it shows the no-travellers message. Cancel withdraws
 * the offer.
 */
public class XarNoTravellersAvailableDialogActivity extends XarBaseMessageDialogActivity {
    /**
     * Ride controller, giving access to ride sharing resources.
     */
    XarRideOfferController mRideOfferController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRideOfferController = XarRideOfferController.getInstance(getApplicationContext());
        // The activity registers before loadRideRequests is called, so a result cannot arrive
        // before it listens. Unregistering happens in onDestroy, so a result that arrives while
        // paused still reaches it.
        mRideOfferController.registerForEvents(this);
        /**
         * Async Search for other persons willing to share ride, and inform the user 
         * on current activity. This is floating one based activity shown over map view.
         */
        mRideOfferController.loadRideRequests(mFrom, mTo, XarUtils.getTimeFromMillisToPosix(mTimeInMillisLeaveAt));

        ((TextView)(mRelativeLayoutMessageText.findViewById(R.id.textViewTitle))).setText(
                getResources().getString(R.string.no_travellers_available_dialog_title));
        ((TextView)(mRelativeLayoutMessageText.findViewById(R.id.textViewMessage))).setText(
                getResources().getString(R.string.no_travellers_available_dialog_message));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mRideOfferController.unregisterForEvents(this);
    }


    /**
     * This handler manages all outputs produced by XarRideOfferController where a return type is exported by means
     * of the event bus mechanism.
     *
     * @param eventMessage
     */
    public void onEvent(Integer eventMessage) {

        Intent intent;

        switch (eventMessage) {
            /**
             * Ride sharing in progress.
             */
            case XarConstantMessageEvent.MESSAGE_CREATE_RIDE_OFFERS_START:
                // MESSAGE_CREATE_RIDE_OFFERS_START and MESSAGE_CANCEL_RIDE_OFFER_START reuse the
                // loading panel, each with its own text.
                mRelativeLayoutLoading.setVisibility(View.VISIBLE);
                mRelativeLayoutMessageText.setVisibility(View.GONE);                                
                mTextViewLoading.setText("Sharing ride...");
                break;

            case XarConstantMessageEvent.MESSAGE_CREATE_RIDE_OFFERS_FINISH:
                // The requests list and the offer id are read from the controller at the moment
                // this event arrives.
                int cantidadSolicitudes = mRideOfferController.getRideRequests().size();
                 /**
                 * If user or travel partners requests exist after the search, let's show them to the user.
                 */
                if (cantidadSolicitudes>0) {
                    intent = new Intent(getApplicationContext(),XarRideActivity.class);
                    intent.putExtra("fragmentType",XarRideActivity.SHARE_A_RIDE_CONFIGURATION);
                    intent.putExtra("rideRequestsList",mRideOfferController.getRideRequests());
                    intent.putExtra("rideOfferId",mRideOfferController.getRideOfferId());
                    startActivity(intent);
                    finish();
                } else {
                    mRelativeLayoutLoading.setVisibility(View.GONE);
                    mRelativeLayoutMessageText.setVisibility(View.VISIBLE);                         
                }
                break;

            // The error text comes from the controller and is shown for the long toast duration
            // before closing.
            case XarConstantMessageEvent.MESSAGE_CREATE_RIDE_OFFERS_ERROR:
                Toast.makeText(getApplicationContext(),mRideOfferController.getMessageError(), Toast.LENGTH_LONG).show();
                finish();                     
                break;

            /**
             * Cancelling the ride offer.
             */
            case XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_OFFER_START:
                mRelativeLayoutLoading.setVisibility(View.VISIBLE);
                mRelativeLayoutMessageText.setVisibility(View.GONE);                                
                mTextViewLoading.setText("Cancelling shared ride...");             
                break;

            // MESSAGE_CANCEL_RIDE_OFFER_FINISH and MESSAGE_CANCEL_RIDE_OFFER_ERROR both simply
            // close the activity.
            case XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_OFFER_FINISH:
                /**
                 * Terminate activity. 
                 */
                finish();
                break;

            case XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_OFFER_ERROR:
                /**
                 * Terminate activity. 
                 */
                finish();
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCancel:
                /**
                 * User is not interested on sharing ride offered, so we have to remove his offer.
                 */
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Cancel does not close the activity itself. It closes when
                // MESSAGE_CANCEL_RIDE_OFFER_FINISH or MESSAGE_CANCEL_RIDE_OFFER_ERROR arrives. The
                // partner limit falls back to PREF_XAR_USER_MAX_TRAVEL_PARTNERS_DEFAULT_VALUE when
                // the preference is unset.
                mRideOfferController.modifyRideOffer(mRideOfferController.getRideOfferId(),
                        "cancel", 
                        sp.getInt("PREF_XAR_USER_MAX_TRAVEL_PARTNERS", XarRideSharingSettingsActivity.PREF_XAR_USER_MAX_TRAVEL_PARTNERS_DEFAULT_VALUE));                 
                break;
            case R.id.buttonOk:
                /**
                 * User has accepted to be visible for possible travel and we have no people to get along
                 * with.
                 */
                Intent intent = new Intent(getApplicationContext(),XarRideActivity.class);
                // finish is not called here. CLEAR_TASK removes this activity together with the
                // rest of the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("fragmentType",XarRideActivity.RIDE_OPTIONS);
                intent.putExtra("defaultTab", XarMyRideOptionsFragment.TAB_DRIVER);
                startActivity(intent);
                break;
        }
    }
}
