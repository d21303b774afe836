package com.meldanex.lago.CustomViews;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldanex.lago.R;
import com.meldanex.lago.controller.XarAccountManagementControllerBis;

/**
 * Asks the user whether to be notified when ride sharing becomes available. The reply goes to the
 * account controller, and progress and results come back as integer events.
 */
public class XarNoConduentUserActivity extends Activity implements View.OnClickListener {

    /**
     * UI element to hold the message to be shown to the user.
     */
    RelativeLayout mRelativeLayoutMessageText;
    /**
     * UI element to hold the message to be shown while the ride sharing action is
     * in progress.
     */
    RelativeLayout mRelativeLayoutLoading;
    /**
     * UI element to hold ok and cancel buttons for the case whereas we question the user
     * whether sie or he wants or not to be notified when the service becomes available.
     */
    LinearLayout mButtonsWrapper;
    
    Button mButtonOk;
    Button mButtonCancel;
    /**
     * Text to show on the loading message.
     */
    TextView mTextViewLoading;
    /**
     * Text to show message context
     */
    TextView mTextViewMessage;
    /**
     * User account controller.
     */
    XarAccountManagementControllerBis mAccountController;
    /**
     * Holds user's choice about being notified if/when ride sharing service becomes
     * available.
     */
    boolean mInterested;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base_message_dialog);

        mAccountController = XarAccountManagementControllerBis.getInstance(getApplicationContext());
        
        /**
         * Get UI elements references and initialize appropriately visibility.
         */
        mRelativeLayoutLoading = (RelativeLayout)findViewById(R.id.loadingPanel);
        mRelativeLayoutLoading.setVisibility(View.GONE);
        mRelativeLayoutMessageText = (RelativeLayout)findViewById(R.id.dialogMessage);
        mRelativeLayoutMessageText.setVisibility(View.VISIBLE);
        mButtonsWrapper = (LinearLayout)findViewById(R.id.buttonsWrapper);
        mTextViewLoading = (TextView)findViewById(R.id.textViewLoading);
        mTextViewMessage = (TextView)findViewById(R.id.textViewMessage);
        /**
         * Set message to show depending on whether the user has already asked to be notified
         * of the service availability.
         */
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing key and a stored false both show the question. Only a stored true shows the
        // thank-you message.
        if (!sp.contains("PREF_XAR_NOTIFY_RIDE_SHARING") || !sp.getBoolean("PREF_XAR_NOTIFY_RIDE_SHARING", false)) {
            offerInvitation();
        } else {
            thanksForInterest();
        }
        // This activity reuses the shared dialog layout, so it hides the title and relabels the
        // buttons as yes and no.
        findViewById(R.id.textViewTitle).setVisibility(View.GONE);
        ((Button)(findViewById(R.id.buttonCancel))).setText(R.string.no);
        ((Button)(findViewById(R.id.buttonOk))).setText(R.string.yes);

        /**
         * Listen to click actions.
         */
        mButtonCancel = (Button)findViewById(R.id.buttonCancel);
        mButtonCancel.setOnClickListener(this);
        mButtonOk = (Button)findViewById(R.id.buttonOk);
        mButtonOk.setOnClickListener(this);        
    }

    void showLoading() {
        mRelativeLayoutLoading.setVisibility(View.VISIBLE);
        mRelativeLayoutMessageText.setVisibility(View.GONE);
    }

    void offerInvitation(){
        /**
         * Set dialog content as the question are you interest or not in notifying you whenever 
         * ride sharing service becomes available.
         */
        mTextViewMessage.setText(R.string.ride_sharing_only_by_invitation);
        mButtonsWrapper.setVisibility(View.VISIBLE);
        mRelativeLayoutLoading.setVisibility(View.GONE);
        mRelativeLayoutMessageText.setVisibility(View.VISIBLE);            
    }
    
    void thanksForInterest() {
        /**
         * Set dialog content as thanks for your interest message.
         */
        mTextViewMessage.setText(R.string.notify_when_ride_sharing_available);
        mButtonsWrapper.setVisibility(View.GONE);
        mRelativeLayoutLoading.setVisibility(View.GONE);
        mRelativeLayoutMessageText.setVisibility(View.VISIBLE);
    }

    void noInterested() {
        /**
         * Set dialog content as the reply of no interest selection case.
         */
        mTextViewMessage.setText(R.string.if_you_change_your_mind);
        mButtonsWrapper.setVisibility(View.GONE);
        mRelativeLayoutLoading.setVisibility(View.GONE);
        mRelativeLayoutMessageText.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Events are handled only between onResume and onPause. Events sent while paused are not
        // delivered here.
        mAccountController.unregisterForEvents(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mAccountController.registerForEvents(this);
    }

    /**
     * Event handler.
     *
     * @param eventMessage
     */
    public void onEvent(Integer eventMessage) {
        // Switching on an Integer unboxes it, so a null event throws.
        switch (eventMessage) {
            case XarAccountManagementControllerBis.EVENT_NOTIFY_RIDE_SHARING_REQUEST:{
                /**
                 * Show "processing request" message.
                 */
                showLoading();
                break;}

            // The reply shown depends on mInterested, which onClick sets before sending the
            // request.
            case XarAccountManagementControllerBis.EVENT_NOTIFY_RIDE_SHARING_SUC:{
                if (mInterested) {
                    /**
                     * User is interested.
                     */
                    thanksForInterest();
                } else {
                    noInterested();
                }

                break;}

            // The toast is posted with runOnUiThread, and the activity then closes through
            // onBackPressed.
            case XarAccountManagementControllerBis.EVENT_NOTIFY_RIDE_SHARING_FAIL:{
                /**
                 * Inform that an error has occurred while communicating with server.
                 */
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                R.string.error_notify_ride_sharing, Toast.LENGTH_SHORT).show();
                        }
                });
                /**
                 * Close activity. 
                 */
                onBackPressed();
            break;}
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCancel:
                /**
                 * User does not want to be notified when ride sharing service becomes available.
                 */
                mInterested = false;
                mAccountController.notifyRideSharing(mInterested);
                break;
            case R.id.buttonOk:
                /**
                 * User wants to be notified when the service is available.
                 */
                mInterested = true;
                mAccountController.notifyRideSharing(mInterested);
                break;
        }
    }
}
