/*
 * Builds the settings screen from R.xml.preferences and wires the rows that need code. The region
 * list gets the stored region names, the transport modes and account rows get the screens they
 * open, and the analytics switch passes its new value to GoogleAnalyticsUtils before it is saved.
 * The account row's summary and mLoggedIn are worked out again on each resume and after a
 * successful logout. The account click listener reads mLoggedIn to choose between a logout
 * confirmation and the sign-up screen.
 */
package com.meldanex.lago;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.elrilin.android.common.model.Location;
import com.elrilin.android.tripkit.booking.LogOutResponse;
import com.meldanex.lago.activities.SignUpFromSettingsActivity;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.GenericCallback;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.datamodel.User;
import com.meldanex.lago.util.GoogleAnalyticsUtils;
import com.meldanex.lago.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Trip, region, account and privacy settings, all in the default SharedPreferences. The extra
 * Constants.Extra.SETTINGS_TYPE has one value, SETTINGS_TYPE.ALL, so every preference is shown.
 * The caller always gets RESULT_OK, so it re-reads the preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * Keys of rows in R.xml.preferences, looked up with findPreference.
     */
    private static final String PREF_ACCOUNT = "pref_account";
    private static final String PREF_TRANSPORT_MODES = "pref_transport_modes";

    /**
     * Set by showAccount in onResume, so it is current before the screen takes any click.
     */
    private boolean mLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        setResult(RESULT_OK);

        setUpRegionList();

        // These intents start when the row is clicked and no listener has consumed the click.
        findPreference(PREF_TRANSPORT_MODES).setIntent(new Intent(this, VisibleVehicleActivity.class));
        findPreference(PREF_ACCOUNT).setIntent(new Intent(this, SignUpFromSettingsActivity.class));
        // A logged-in user logs out from the account row; anyone else goes on to sign up.
        findPreference(PREF_ACCOUNT).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!mLoggedIn) {
                    // Returning false lets the row fire its intent, so a user not logged in
                    // reaches the sign-up screen.
                    return false;
                }
                new AlertDialog.Builder(SettingsActivity.this)
                        .setMessage(R.string.settings_logout_are_sure)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logOut();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
                // Returning true consumes the click, so the sign-up screen does not open behind
                // the dialog.
                return true;
            }
        });

        findPreference(GoogleAnalyticsUtils.PREFERENCE_SEND_GOOGLE_ANALYTICS).setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Returning true lets the new value be saved as well.
                        GoogleAnalyticsUtils.updateAppOptOut(getApplicationContext(), (Boolean) newValue);
                        return true;
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account may have changed on the sign-up screen.
        showAccount();
    }

    private void showAccount() {
        User user = AccountController.getInstance(getApplicationContext()).getUserLogged();
        Preference accountPreference = findPreference(PREF_ACCOUNT);
        // A user from silent login, or one with a null or empty e-mail, counts as not logged in
        // and is offered sign-up.
        mLoggedIn = user != null && !user.isFromSilentLogin() && user.getEmail() != null && !user.getEmail().isEmpty();
        if (mLoggedIn) {
            accountPreference.setSummary(getString(R.string.settings_logged_in_as, user.getEmail()));
        } else {
            accountPreference.setSummary(R.string.settings_account_summary);
        }
    }

    /**
     * The account service answers on a background thread; the account row then shows no user.
     */
    private void logOut() {
        AccountController.getInstance(getApplicationContext()).logOut(new GenericCallback<LogOutResponse>() {
            @Override
            public void onSuccess(LogOutResponse results) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // showAccount touches a view, so it runs on the UI thread; after the
                        // logout it shows the signed-out summary.
                        showAccount();
                    }
                });
            }

            @Override
            public void onError(Throwable err) {
                // A failed logout is only logged; the row keeps showing the user.
                LogUtils.LOGE(LogUtils.makeLogTag(SettingsActivity.class), "Log out failed", err);
            }
        });
    }

    /**
     * The default region is chosen among the stored regions, by name.
     */
    private void setUpRegionList() {
        List<String> names = new ArrayList<>();
        for (Location region : RegionController.getInstance(getApplicationContext()).getStoredRegionInfo()) {
            names.add(region.getName());
        }
        // Natural String order, so the entries are in the same case-sensitive order as on the
        // region screen.
        Collections.sort(names);
        String[] entries = names.toArray(new String[names.size()]);
        ListPreference regionPreference = (ListPreference) findPreference(RegionController.PREF_DEFAULT_REGION);
        regionPreference.setEntries(entries);
        // Entries double as values, so the stored default region is the region's name.
        regionPreference.setEntryValues(entries);
    }
}
