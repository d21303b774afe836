package com.meldanex.lago.CustomViews;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.meldanex.lago.R;
import com.meldanex.lago.datamodel.XarMapPoint;

/**
 * Base for floating message dialogs. It opens showing the loading panel with the message hidden.
 * Subclasses start the work, fill the texts and override onClick.
 */
public class XarBaseMessageDialogActivity extends Activity implements View.OnClickListener {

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
     * Text to show on the loading message.
     */
    TextView mTextViewLoading;

    /**
     * Current ride request source.
     */
    XarMapPoint  mFrom;
    /**
     * Current ride request destination.
     */
    XarMapPoint  mTo;
    /**
     * Value in millisecond since midnight, January 1, 1970 UTC, holding current user given date & time for leaving.
     */
    long mTimeInMillisLeaveAt;

    /**
     * Keys to use with putExtra to pass From and To locations and the leaving date to this activity.
     */
    public static final String FROM_TO_POSITION_BUNDLE = "fromToPositionBundle";

    public static final String FROM_POSITION = "fromPosition";
    public static final String TO_POSITION = "toPosition";

    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String DATE_SELECTED = "dateSelected";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base_message_dialog);

        /**
         * Get information coming from previous activity.
         */
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The positions come from a nested bundle, but the place names and the date are
            // top-level extras. Without the nested bundle, mFrom and mTo stay null.
            Bundle fromToPosition = extras.getBundle(FROM_TO_POSITION_BUNDLE);
            if (fromToPosition != null) {
                mFrom = new XarMapPoint((LatLng)fromToPosition.getParcelable(FROM_POSITION),extras.getString(FROM,""));

                mTo = new XarMapPoint((LatLng)fromToPosition.getParcelable(TO_POSITION),extras.getString(TO,""));
            }
            // A missing date reads as 0 milliseconds.
            mTimeInMillisLeaveAt = extras.getLong(DATE_SELECTED, 0);
        }

        /**
         * Get UI elements references.
         */
        mRelativeLayoutLoading = (RelativeLayout)findViewById(R.id.loadingPanel);
        // The layout starts in the loading state. Subclasses reveal the message once a result
        // arrives.
        mRelativeLayoutLoading.setVisibility(View.VISIBLE);
        mRelativeLayoutMessageText = (RelativeLayout)findViewById(R.id.dialogMessage);
        mRelativeLayoutMessageText.setVisibility(View.GONE);
        mTextViewLoading = (TextView)findViewById(R.id.textViewLoading);
        /**
         * Listen to click actions.
         */
         findViewById(R.id.buttonCancel).setOnClickListener(this);
         findViewById(R.id.buttonOk).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCancel:
                /**
                 * Close activity.
                 */
                finish();
                break;
            case R.id.buttonOk:
                /**
                 * Set loading UI.
                 */
                mRelativeLayoutLoading.setVisibility(View.VISIBLE);
                mRelativeLayoutMessageText.setVisibility(View.GONE);

                break;
        }
    }
}
