/*
 * Hosts MyServicesLyftRequestFragment full-screen, handing it the launch extras plus the launch
 * action. When a BookingForm arrives after OAuth sign-in, it forwards the form to that fragment.
 * The fragment is looked up again by FRAGMENT_TAG, so onNewIntent reaches the instance added in
 * onCreate.
 */
package com.meldanex.lago.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elrilin.android.tripkit.booking.BookingForm;
import com.meldanex.lago.fragments.MyServicesLyftRequestFragment;

public class MyServicesLyftRequestActivity extends FragmentActivity {

    public static final String INTENT_EXTRA_QUICK_BOOKINGS = "INTENT_EXTRA_QUICK_BOOKINGS";
    public static final String INTENT_EXTRA_FROM_STRING = "INTENT_EXTRA_FROM_STRING";
    public static final String INTENT_EXTRA_TO_STRING = "INTENT_EXTRA_TO_STRING";
    public static final String INTENT_EXTRA_TIME_ZONE = "INTENT_EXTRA_TIME_ZONE";

    public static final String INTENT_EXTRA_TRIP_GROUP = "INTENT_EXTRA_TRIP_GROUP";
    public static final String INTENT_EXTRA_TRIP_SEGMENT = "INTENT_EXTRA_TRIP_SEGMENT";

    private static final String FRAGMENT_TAG = "lyftRequestFragmentTag";
    /**
     * Extra key under which BookingLinkResolverActivity puts the Parcelable BookingForm.
     */
    public static final String KEY_FORM = "param";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();
            // The action is stored so the fragment can tell an ACTION_BOOK_AFTER_OAUTH launch;
            // with no extras, args stays null and no action is passed.
            if (args != null) {
                args.putString("action", getIntent().getAction());
            }
            Fragment newFragment = MyServicesLyftRequestFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, newFragment, FRAGMENT_TAG).commit();
        }
    }

    /**
     * The Back key is swallowed, so this screen cannot be left with Back.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyServicesLyftRequestFragment myServicesLyftRequestFragment = (MyServicesLyftRequestFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // Only the post-OAuth action that carries a form and finds a live fragment is handled; any
        // other new intent is ignored.
        if (BookingLinkResolverActivity.ACTION_BOOK_AFTER_OAUTH.equals(intent.getAction())) {
            if (intent.hasExtra(KEY_FORM) && myServicesLyftRequestFragment != null) {
                BookingForm bookingForm = intent.getExtras().getParcelable(KEY_FORM);
                myServicesLyftRequestFragment.handleAfterOauthAction(bookingForm);
            }
        }
    }
}
