/*
 * Sign-in screen opened from settings. It hides the header and skip link, closes itself once
 * navigation starts or sign-in succeeds, and tells the next screens it was not opened from
 * sign-up.
 */
package com.meldanex.lago.activities;

import android.os.Bundle;
import android.view.View;

import com.meldanex.lago.R;

public class SignUpFromSettingsActivity extends SignUpBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View headerView = findViewById(R.id.signUpHeaderView);
        headerView.setVisibility(View.GONE);
        textViewSkipLogin.setVisibility(View.GONE);
    }

    @Override
    protected void moveToNext() {
        finish();
    }

    @Override
    protected boolean shouldFinishWhenNavigationStarts() {
        return true;
    }

    @Override
    protected boolean isFromSignUp() {
        return false;
    }
}
