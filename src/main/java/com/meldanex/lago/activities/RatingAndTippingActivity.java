/*
 * Shows RatingAndTippingFragment full-screen for a finished ride, built from the rate-and-tip URL,
 * driver info and cost that showRatingAndTipping packs into the launch intent.
 */
package com.meldanex.lago.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.meldanex.lago.datamodel.BookingConfirmation;
import com.meldanex.lago.fragments.RatingAndTippingFragment;
import com.meldanex.lago.util.LogUtils;

public class RatingAndTippingActivity extends AppCompatActivity {
    public static final String INTENT_EXTRA_RATE_TIP_URL = "INTENT_EXTRA_RATE_TIP_URL";
    public static final String INTENT_EXTRA_DRIVER_INFO = "INTENT_EXTRA_DRIVER_INFO";
    public static final String INTENT_EXTRA_RIDE_COST = "INTENT_EXTRA_RIDE_COST";

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Skipped on recreation because the fragment manager restores the fragment already added.
        if (savedInstance == null) {
            Fragment formFragment = RatingAndTippingFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, formFragment).commit();
        }
    }

    /**
     * Static entry point: reads the URL and driver info from the confirmation, adds the cost as a
     * float extra, then starts this activity from theActivity. theBookingConfirmation must be
     * non-null, since it is first read for the log line.
     */
    public static void showRatingAndTipping(Activity theActivity, BookingConfirmation theBookingConfirmation, float theCost) {
        LogUtils.LOGI(RatingAndTippingActivity.class.getSimpleName(), "Show Tip And Rate: URL: " + theBookingConfirmation.getRateAndTipActionURL());
        Intent intent = new Intent(theActivity, RatingAndTippingActivity.class);
        intent.putExtra(INTENT_EXTRA_RATE_TIP_URL, theBookingConfirmation.getRateAndTipActionURL());
        intent.putExtra(INTENT_EXTRA_DRIVER_INFO, theBookingConfirmation.getDriverInfo());
        intent.putExtra(INTENT_EXTRA_RIDE_COST, theCost);
        theActivity.startActivity(intent);
    }
}
