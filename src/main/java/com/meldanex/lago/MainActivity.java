/*
 * Shows one section at a time and keeps mSection, the fragments and the three containers in step.
 * An intent, at creation or through onNewIntent, or a drawer choice leads to showSection.
 * showSection adds or replaces the section's fragment only when it is not already there, stores
 * the section and then sets which container is visible. mSection is saved with the instance state;
 * after a restore only the dashboard pager and the visibility are set up again. Settings and ride
 * sharing from the drawer are left to BaseActivity.
 */
package com.meldanex.lago;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.meldanex.lago.activities.BookingLinkResolverActivity;
import com.meldanex.lago.adapters.DashboardFragmentAdapter;
import com.meldanex.lago.datamodel.TripHistory;
import com.meldanex.lago.fragments.MyServicesFragment;
import com.meldanex.lago.main_fragments.MainMyRidesFragment;
import com.meldanex.lago.main_fragments.MainRideNowFragment;
import com.meldanex.lago.main_fragments.RideShareNotifyFragment;

/**
 * The main screen: one section at a time, chosen in the drawer. Plan trip, my rides and my
 * services are support fragments in mainFragmentContainer; share my ride is a framework fragment
 * in its own container; the dashboard is a pager. It is also the screen the OAuth sign-in of my
 * services returns to.
 */
public class MainActivity extends BaseActivity {

    /**
     * Int extra: the section to show (BaseActivity.SECTION_*).
     */
    public static final String EXTRA_SECTION = "com.meldanex.lago.SECTION";

    /**
     * Bundle key under which mSection survives recreation.
     */
    private static final String STATE_SECTION = "STATE_SECTION";
    /**
     * One tag for every fragment in mainFragmentContainer, so getSectionFragment finds the current
     * one whatever its class and the instanceof checks tell the sections apart.
     */
    private static final String TAG_SECTION_FRAGMENT = "mainSectionFragment";
    /**
     * Looked up in the framework fragment manager, apart from the support fragments.
     */
    private static final String TAG_SHARE_MY_RIDE = "rideShareNotifyFragment";

    /**
     * Also the fallback when an intent carries no EXTRA_SECTION.
     */
    private int mSection = SECTION_RIDE_NOW;
    private View mFragmentContainer;
    private View mShareMyRideContainer;
    private View mDashboardLayout;
    /**
     * Null until the dashboard is first shown; setUpDashboard uses it to build the pager only
     * once.
     */
    private DashboardFragmentAdapter mDashboardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFragmentContainer = findViewById(R.id.mainFragmentContainer);
        mShareMyRideContainer = findViewById(R.id.mainShareMyRideContainer);
        mDashboardLayout = findViewById(R.id.dashboardLayout);

        if (savedInstanceState == null) {
            handleIntent(getIntent());
        } else {
            // The fragment manager has restored the fragments; only the views are set again.
            mSection = savedInstanceState.getInt(STATE_SECTION, SECTION_RIDE_NOW);
            // A recreated activity starts with a null adapter, so the pager needs its adapter and
            // tab icons again.
            if (mSection == SECTION_DASHBOARD) {
                setUpDashboard();
            }
            updateSectionViews();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent on the newest intent, which later reads of the intent depend on.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The OAuth return is checked first, so it wins over any EXTRA_SECTION in the same intent.
        if (BookingLinkResolverActivity.ACTION_BOOK_AFTER_OAUTH.equals(intent.getAction())) {
            // Back from a service's sign-in: a new fragment reloads the providers and their state.
            mSection = SECTION_MY_SERVICES;
            replaceSectionFragment(MyServicesFragment.newInstance());
            updateSectionViews();
        } else {
            // A missing extra keeps the current section: with mSection at SECTION_MY_RIDES, the
            // same section is shown again and its fragment is not replaced.
            showSection(intent.getIntExtra(EXTRA_SECTION, mSection));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SECTION, mSection);
    }

    @Override
    protected void onDrawerSectionSelected(int section) {
        // These two open their own screens through BaseActivity instead of a section here.
        if (section == SECTION_SETTINGS || section == SECTION_RIDE_SHARING) {
            super.onDrawerSectionSelected(section);
        } else {
            showSection(section);
        }
    }

    private void showSection(int section) {
        switch (section) {
            case SECTION_MY_RIDES:
                // The instanceof checks keep a fragment that is already shown, and its state,
                // instead of replacing it with a fresh one.
                if (!(getSectionFragment() instanceof MainMyRidesFragment)) {
                    replaceSectionFragment(MainMyRidesFragment.newInstance());
                }
                break;
            case SECTION_MY_SERVICES:
                if (!(getSectionFragment() instanceof MyServicesFragment)) {
                    replaceSectionFragment(MyServicesFragment.newInstance());
                }
                break;
            case SECTION_SHARE_MY_RIDE:
                // A framework fragment, so it goes through the framework fragment manager.
                if (getFragmentManager().findFragmentByTag(TAG_SHARE_MY_RIDE) == null) {
                    // Added once and never removed; leaving this section only hides its container,
                    // so the fragment keeps its state.
                    getFragmentManager().beginTransaction()
                            .add(R.id.mainShareMyRideContainer, RideShareNotifyFragment.newInstance(), TAG_SHARE_MY_RIDE)
                            .commit();
                }
                break;
            case SECTION_DASHBOARD:
                // The fragment in mainFragmentContainer stays attached while the dashboard shows;
                // updateSectionViews only hides its container.
                setUpDashboard();
                break;
            default:
                // Any other value, e.g. a stray 99, is shown as plan trip and stored as
                // SECTION_RIDE_NOW, so mSection always names a section that is handled here.
                section = SECTION_RIDE_NOW;
                if (!(getSectionFragment() instanceof MainRideNowFragment)) {
                    replaceSectionFragment(MainRideNowFragment.newInstance());
                }
                break;
        }
        // Stored before updateSectionViews, which reads mSection to pick the visible container.
        mSection = section;
        updateSectionViews();
    }

    /**
     * Opens plan trip filled in with a saved trip.
     */
    public void launchRideNowFragment(TripHistory tripHistory) {
        // Always a new fragment, even when plan trip already shows, so the arguments carrying the
        // trip reach it.
        MainRideNowFragment fragment = MainRideNowFragment.newInstance();
        Bundle args = new Bundle();
        // The trip travels as a Serializable under the key "favorite".
        args.putSerializable("favorite", tripHistory);
        fragment.setArguments(args);
        replaceSectionFragment(fragment);
        mSection = SECTION_RIDE_NOW;
        updateSectionViews();
    }

    private Fragment getSectionFragment() {
        return getSupportFragmentManager().findFragmentByTag(TAG_SECTION_FRAGMENT);
    }

    private void replaceSectionFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainFragmentContainer, fragment, TAG_SECTION_FRAGMENT)
                .commit();
    }

    private void setUpDashboard() {
        // Built once per activity instance; later calls only let updateSectionViews show the
        // layout.
        if (mDashboardAdapter == null) {
            ViewPager viewPager = (ViewPager) findViewById(R.id.dashboardViewPager);
            mDashboardAdapter = new DashboardFragmentAdapter(getSupportFragmentManager(), this);
            viewPager.setAdapter(mDashboardAdapter);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.dashboardTabLayout);
            // setupWithViewPager makes one tab per adapter page, so tab i and page i share the
            // index used for the icon.
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setIcon(mDashboardAdapter.getDrawableId(i));
            }
        }
    }

    private void updateSectionViews() {
        boolean isShareMyRide = mSection == SECTION_SHARE_MY_RIDE;
        boolean isDashboard = mSection == SECTION_DASHBOARD;
        // Plan trip, my rides and my services share the main container; for SECTION_DASHBOARD the
        // main and share containers are GONE and only the dashboard is VISIBLE.
        mFragmentContainer.setVisibility(isShareMyRide || isDashboard ? View.GONE : View.VISIBLE);
        mShareMyRideContainer.setVisibility(isShareMyRide ? View.VISIBLE : View.GONE);
        mDashboardLayout.setVisibility(isDashboard ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back from another section returns to plan trip before leaving the app.
        if (mSection != SECTION_RIDE_NOW && !isNavigationDrawerOpen()) {
            // Plan trip is the root: one back press from any other section returns there, the next
            // one leaves.
            showSection(SECTION_RIDE_NOW);
        } else {
            super.onBackPressed();
        }
    }
}
