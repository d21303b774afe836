/*
 * Lists the stored regions sorted by name and stores the tapped one as the default region. The
 * list is filled from RegionController at creation; when nothing is stored yet, the controller's
 * init runs and the list is filled again on success, while a failure only shows a toast. mRegions
 * and the adapter hold the same regions in the same order, so a tapped position picks its Location
 * directly. A choice marks the welcome process done, opens the transport modes in sign-up mode,
 * asks for a silent login when needed and closes the screen.
 */
package com.meldanex.lago;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elrilin.android.common.model.Location;
import com.meldanex.lago.activities.SignUpBaseActivity;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.InitCallback;
import com.meldanex.lago.controller.RegionController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user pick the default region from the stored regions, then goes on with the welcome
 * flow: the transport modes in sign-up mode.
 */
public class SelectRegionActivity extends AppCompatActivity {

    private RegionController mRegionController;
    private ArrayAdapter<String> mRegionAdapter;
    /**
     * Kept in the adapter's row order; each click maps its row position straight to an index here.
     */
    private List<Location> mRegions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_region);

        mRegionController = RegionController.getInstance(getApplicationContext());

        ListView regionListView = (ListView) findViewById(R.id.selectRegionListView);
        mRegionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        regionListView.setAdapter(mRegionAdapter);
        regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                regionSelected(mRegions.get(position));
            }
        });

        showStoredRegions();
        // Nothing stored yet: the list is fetched first.
        if (mRegions.isEmpty()) {
            mRegionController.init(new InitCallback() {
                @Override
                public void onSuccess() {
                    showStoredRegions();
                }

                @Override
                public void onError(Throwable t) {
                    // The list stays empty after this; nothing here tries the fetch again.
                    Toast.makeText(getApplicationContext(), R.string.error_loading_cities, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showStoredRegions() {
        // Cleared first so a second fill after init does not list the regions twice.
        mRegions.clear();
        mRegions.addAll(mRegionController.getStoredRegionInfo());
        Collections.sort(mRegions, new Comparator<Location>() {
            @Override
            public int compare(Location l1, Location l2) {
                // String.compareTo is case-sensitive, so "Zurich" sorts before "amsterdam".
                return l1.getName().compareTo(l2.getName());
            }
        });
        // Rebuilt from mRegions after sorting so row positions match mRegions indices.
        mRegionAdapter.clear();
        for (Location region : mRegions) {
            mRegionAdapter.add(region.getName());
        }
    }

    private void regionSelected(Location region) {
        // The region is stored before the welcome flag, so the next screen already finds a default
        // region.
        mRegionController.storeDefaultRegion(region);
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(SignUpBaseActivity.PREF_WELCOME_PROCESS_DONE, true).apply();

        Intent intent = new Intent(this, VisibleVehicleActivity.class);
        intent.putExtra(VisibleVehicleActivity.SIGN_UP, true);
        startActivity(intent);
        AccountController.getInstance(getApplicationContext()).executeSilentLoginIfNeeded();
        // Finishing keeps back from the transport modes from returning to the region list.
        finish();
    }
}
