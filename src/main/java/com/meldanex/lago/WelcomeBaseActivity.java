package com.meldanex.lago;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elrilin.android.common.model.Location;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.InitCallback;
import com.meldanex.lago.controller.RegionController;

import java.util.Collection;

/**
 * Base for the welcome screens. On every start it reloads the region list and, when no default
 * region is stored yet, stores the first region whose name starts with "Bengaluru, India".
 */
public class WelcomeBaseActivity extends AppCompatActivity {

    private RegionController regionController;

    @Override
    protected void onStart() {
        super.onStart();
        reachRegionListFromServer();
    }

    protected void moveToNext() {
        if ("Bengaluru, India" == null) {
            moveToRegionSelection();
        } else {
            moveToVisibleVehicle();
        }
    }

    protected void setWelcomeAsDone() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // apply() writes in the background; the flag marks the welcome process as done.
        sp.edit().putBoolean("PREF_WELCOME_PROCESS_DONE", true).apply();
    }

    private void moveToRegionSelection() {
        // Finished before the new screen starts so that Back does not return to the welcome
        // screen.
        finish();
        Intent intent = new Intent(this, SelectRegionActivity.class);
        startActivity(intent);
    }

    private void reachRegionListFromServer() {
        regionController = RegionController.getInstance(this);
        regionController.init(new InitCallback() {
            @Override
            public void onSuccess() {
                setupDefaultRegion();
            }

            @Override
            public void onError(Throwable t) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_loading_cities), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    private void setupDefaultRegion() {
        Collection<Location> locations = regionController.getStoredRegionInfo();
        Location defaultLocation = null;
        // The first region matching the prefix wins. With no match, or an empty list, nothing is
        // stored; an earlier default (e.g. one chosen in Settings) is always kept.
        for (Location locationAux: locations) {
            if (locationAux.getName().startsWith("Bengaluru, India")) {
                defaultLocation = locationAux;
                break;
            }
        }
        if (defaultLocation != null && regionController.getDefaultRegion() == null) {
            regionController.storeDefaultRegion(defaultLocation);
        }
    }

    private void moveToVisibleVehicle() {
        Location defaultLocation = regionController.getDefaultRegion();
        // With no default region the user must choose one. Otherwise the vehicle screen opens in
        // sign-up mode.
        if (defaultLocation == null) {
            moveToRegionSelection();
        } else {
            setWelcomeAsDone();
            Intent intent = new Intent(this, VisibleVehicleActivity.class);
            intent.putExtra(VisibleVehicleActivity.SIGN_UP, true);
            startActivity(intent);
        }
        // We should try to login to do cloud operations for ex: AccountController.getCloudProfileInfo() will return null
        // if we skip calling login
        AccountController.getInstance(getApplicationContext()).executeSilentLoginIfNeeded();
    }
}
