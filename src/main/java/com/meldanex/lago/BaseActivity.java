/*
 * Hosts the navigation drawer shared by the app's screens and turns a tapped drawer row into a
 * screen. onCreate builds the drawer rows and a parallel list of section numbers. The click
 * listener maps a row position to its section and hands it to onDrawerSectionSelected, which
 * subclasses may override. A weather row fetched asynchronously is later put first in both lists.
 * setContentView is redirected into the container of the drawer layout, so a subclass must call it
 * only after this class's onCreate has run.
 */
package com.meldanex.lago;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldanex.lago.adapters.NavigationDrawerListAdapter;
import com.meldanex.lago.util.NavigationDrawerItemTemplate;
import com.meldanex.lago.util.WeatherInfoUtils;
import com.meldanex.lago.xar.XarAccountActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen with the navigation drawer. Its content view holds R.id.container, where subclasses put
 * their fragments; a layout a subclass sets with setContentView goes inside that container, so
 * the drawer stays.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Section numbers are what MainActivity receives in EXTRA_SECTION. They are not row positions,
     * since ride sharing (6) is listed before the dashboard (4).
     */
    public static final int SECTION_RIDE_NOW = 0;
    public static final int SECTION_MY_RIDES = 1;
    public static final int SECTION_MY_SERVICES = 2;
    public static final int SECTION_SHARE_MY_RIDE = 3;
    public static final int SECTION_DASHBOARD = 4;
    public static final int SECTION_SETTINGS = 5;
    public static final int SECTION_RIDE_SHARING = 6;
    /**
     * Section of the weather row, which opens nothing.
     */
    private static final int SECTION_NONE = -1;

    private DrawerLayout mDrawerLayout;
    private ViewGroup mContainer;
    private NavigationDrawerListAdapter mDrawerAdapter;
    /**
     * The section of each drawer row, in the adapter's order.
     */
    private List<Integer> mDrawerSections = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass version is called because this class's own setContentView inflates into
        // mContainer, which does not exist yet.
        super.setContentView(R.layout.activity_base);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mContainer = (ViewGroup) findViewById(R.id.container);

        ListView drawerListView = (ListView) findViewById(R.id.navigationDrawerListView);
        mDrawerAdapter = new NavigationDrawerListAdapter(this, R.layout.list_item_navigation_titles);
        // Rows and sections are appended together through addDrawerRow. Adding a row to the
        // adapter any other way would shift every later position onto the wrong section.
        addDrawerRow(SECTION_RIDE_NOW, R.string.drawer_plan_trip, android.R.drawable.ic_menu_directions);
        addDrawerRow(SECTION_MY_RIDES, R.string.drawer_my_rides, android.R.drawable.ic_menu_recent_history);
        addDrawerRow(SECTION_MY_SERVICES, R.string.drawer_my_services, android.R.drawable.ic_menu_manage);
        addDrawerRow(SECTION_SHARE_MY_RIDE, R.string.drawer_share_my_ride, android.R.drawable.ic_menu_share);
        addDrawerRow(SECTION_RIDE_SHARING, R.string.drawer_ride_sharing, android.R.drawable.ic_menu_myplaces);
        addDrawerRow(SECTION_DASHBOARD, R.string.drawer_dashboard, android.R.drawable.ic_menu_agenda);
        addDrawerRow(SECTION_SETTINGS, R.string.drawer_settings, android.R.drawable.ic_menu_preferences);
        drawerListView.setAdapter(mDrawerAdapter);
        // With an action bar, its home button opens the drawer as well.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_light);
        }
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: before the weather arrives, position 4 gives section 6 (ride sharing).
                // Once the weather row is inserted, that row is at position 5, and position 0
                // gives SECTION_NONE, so a tap there leaves the drawer open and does nothing.
                int section = mDrawerSections.get(position);
                if (section != SECTION_NONE) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    onDrawerSectionSelected(section);
                }
            }
        });

        // The weather row goes on top when it arrives; on failure the drawer just has no weather.
        WeatherInfoUtils.retrieveWeatherInfo(this, new WeatherInfoUtils.WeatherInfoListener() {
            @Override
            public void onWeatherInfoReceived(NavigationDrawerItemTemplate theWeatherItem) {
                // The section is inserted at index 0 together with the adapter row, so the two
                // lists stay aligned for the click listener.
                mDrawerSections.add(0, SECTION_NONE);
                mDrawerAdapter.insert(theWeatherItem, 0);
            }
        });
    }

    private void addDrawerRow(int section, int titleId, int imageId) {
        mDrawerSections.add(section);
        mDrawerAdapter.add(new NavigationDrawerItemTemplate(1, getString(titleId), imageId));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Any earlier content is removed first, so a second call replaces the layout rather than
        // stacking it.
        mContainer.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mContainer, true);
    }

    /**
     * The View parameter is not read, so onOptionsItemSelected can pass null.
     */
    public void openNavigationDrawer(View view) {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    protected boolean isNavigationDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            openNavigationDrawer(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (isNavigationDrawerOpen()) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Settings and ride sharing (log in, then my rides and the profile) open on top; every other
     * section is shown by the main screen.
     */
    protected void onDrawerSectionSelected(int section) {
        if (section == SECTION_SETTINGS) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (section == SECTION_RIDE_SHARING) {
            startActivity(new Intent(this, XarAccountActivity.class).putExtra(XarAccountActivity.CALLED_FROM_BASE_ACTIVITY, true));
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(MainActivity.EXTRA_SECTION, section);
            // Clear-top with single-top finishes the screens above an existing MainActivity and
            // delivers the intent to that instance instead of starting a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
}
