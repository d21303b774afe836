/*
 * Shows TransportOperatorsFragment full-screen and passes it the launch extras unchanged. The two
 * constants are extra keys for the launch intent.
 */
package com.meldanex.lago.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meldanex.lago.fragments.TransportOperatorsFragment;

public class TransportOperatorsActivity extends FragmentActivity {
        public static final String INTENT_EXTRA_IS_TRANSPORT_ENABLED = "INTENT_EXTRA_IS_TRANSPORT_ENABLED";
        public static final String INTENT_EXTRA_IS_BIKE_SHARE = "INTENT_EXTRA_IS_BIKE_SHARE";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Skipped on recreation, as the fragment manager restores the already added fragment
            // instead.
            if (savedInstanceState == null) {
                Fragment newFragment = TransportOperatorsFragment.newInstance(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, newFragment).commit();
            }
        }
}
