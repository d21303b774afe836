package com.meldanex.lago.xar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.meldanex.lago.R;
import com.meldanex.lago.controller.XarAccountManagementController;

/**
 * Hosts the ride sharing account screens in R.id.container: the profile when a Xar user token is
 * stored, otherwise the log in, from which create account, reset password and phone verification
 * open. The fragments leave with setResult(RESULT_CANCELED) and finish().
 */
public class XarAccountActivity extends AppCompatActivity {

    /**
     * Boolean extra, false when absent. True (the drawer) asks to open the ride selection (my
     * rides) once the user has logged in, or on top of the profile when already logged in; callers
     * that only need an account pass false.
     */
    public static final String CALLED_FROM_BASE_ACTIVITY = "CALLED_FROM_BASE_ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xar_account);
        // Every account screen draws its own header.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // After recreation the fragment manager restores the screens already in the container.
        if (savedInstanceState == null) {
            Fragment firstFragment;
            String tag;
            if (XarAccountManagementController.getInstance(this).isXarUserLogged()) {
                firstFragment = XarProfileFragment.newInstance();
                tag = XarProfileFragment.TAG;
                if (getIntent().getBooleanExtra(CALLED_FROM_BASE_ACTIVITY, false)) {
                    openRideOptions();
                }
            } else {
                firstFragment = XarLoginFragment.newInstance();
                tag = XarLoginFragment.TAG;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, firstFragment, tag).commit();
        }
    }

    /**
     * Called by XarLoginFragment once the log in succeeded: the profile replaces the log in (it
     * loads the user and offers the email and phone verification), or, when asked by the caller,
     * the ride selection opens instead.
     */
    void onXarUserLoggedIn() {
        if (getIntent().getBooleanExtra(CALLED_FROM_BASE_ACTIVITY, false)) {
            openRideOptions();
            setResult(RESULT_OK);
            finish();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, XarProfileFragment.newInstance(), XarProfileFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentById(R.id.container);
        // After sign-up the verification screen is alone in the container, and its "view your
        // profile" button goes back: the profile is shown then instead of closing the screens.
        if (current instanceof XarVerificationNumberFragment
                && fragmentManager.getBackStackEntryCount() == 0
                && XarAccountManagementController.getInstance(this).isXarUserLogged()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, XarProfileFragment.newInstance(), XarProfileFragment.TAG)
                    .commit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The photo sheet starts the camera and the gallery from this activity. The picked image goes
     * to the create account or edit profile screen in the container; any other result (the
     * Facebook log in's) goes to the fragment there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (XarUploadPhotoFragment.isPhotoRequest(requestCode)) {
            Uri imageUri = XarUploadPhotoFragment.getPickedImageUri(this, requestCode, resultCode, data);
            // XarEditProfileFragment extends XarCreateAccountFragment and has its own setImageUri.
            if (imageUri != null && fragment instanceof XarCreateAccountFragment) {
                ((XarCreateAccountFragment) fragment).setImageUri(imageUri);
            }
        } else if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Requests made by a fragment come back to it through super. Those made by the activity (the
     * photo sheet asks for the camera with code 4) are handed to every fragment, so the screen
     * that opened the sheet gets them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((requestCode & 0xffff0000) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /** The ride selection: my rides as driver and as traveller. */
    private void openRideOptions() {
        startActivity(new Intent(this, XarRideActivity.class).putExtra(XarRideActivity.FRAGMENT_TYPE, XarRideActivity.RIDE_OPTIONS));
    }
}
