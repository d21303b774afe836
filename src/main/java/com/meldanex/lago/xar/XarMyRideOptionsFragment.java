package com.meldanex.lago.xar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldanex.lago.R;
import com.meldanex.lago.util.LogUtils;

/**
 * My rides, with a tab per role (R.array.my_rides_tab): 0 lists the rides I offer as driver, 1 the
 * rides I search as traveller. The list of the selected tab sits in this fragment's own
 * R.id.container, in the child fragment manager. The lists open their detail screens with
 * getFragmentManager().replace(R.id.container, ...), which therefore lands in that same container,
 * on the child back stack; the tabs hide while a detail screen is open.
 */
public class XarMyRideOptionsFragment extends Fragment {

    public static final String TAG = LogUtils.makeLogTag(XarMyRideOptionsFragment.class);

    public static final int TAB_DRIVER = 0;
    public static final int TAB_TRAVELLER = 1;

    /**
     * The selected tab is kept in the arguments, so it survives recreation.
     */
    private static final String SELECTED_TAB = "selectedTab";

    private TabLayout mTabLayout;

    public XarMyRideOptionsFragment() {
        // Required empty public constructor
    }

    public static XarMyRideOptionsFragment newInstance() {
        XarMyRideOptionsFragment fragment = new XarMyRideOptionsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Called before the fragment is added.
     */
    public void setDefaultTab(int defaultTab) {
        getArguments().putInt(SELECTED_TAB, defaultTab == TAB_TRAVELLER ? TAB_TRAVELLER : TAB_DRIVER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As primary navigation fragment, the activity's back key pops the child back stack (the
        // detail screens) before leaving.
        getFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit();
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateTabsVisibility();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xar_my_ride_options, container, false);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabLayoutMyRides);
        String[] titles = getResources().getStringArray(R.array.my_rides_tab);
        int selectedTab = getArguments().getInt(SELECTED_TAB, TAB_DRIVER);
        for (int i = 0; i < titles.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(titles[i]), i == selectedTab);
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the list (or detail) it held.
        if (getChildFragmentManager().findFragmentById(R.id.container) == null) {
            showTab(getArguments().getInt(SELECTED_TAB, TAB_DRIVER));
        }
        updateTabsVisibility();
    }

    private void showTab(int position) {
        getArguments().putInt(SELECTED_TAB, position);
        Fragment list = position == TAB_TRAVELLER ? XarMyRidesTravellerListFragment.newInstance()
                : XarMyRidesDriverListFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.container, list).commit();
    }

    private void updateTabsVisibility() {
        if (mTabLayout != null) {
            mTabLayout.setVisibility(getChildFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
