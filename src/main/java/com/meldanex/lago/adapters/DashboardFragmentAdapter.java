/*
 * Supplies the five dashboard pages to a pager, in the order cost, time, mode, fitness and goals.
 * getItem, getPageTitle and getDrawableId each switch on the same positions 0 to 4, so a page's
 * fragment, title string and tab icon stay matched only while all three switches are changed
 * together.
 */
package com.meldanex.lago.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meldanex.lago.R;
import com.meldanex.lago.dashboard_fragments.DashboardCostFragment;
import com.meldanex.lago.dashboard_fragments.DashboardFitnessFragment;
import com.meldanex.lago.dashboard_fragments.DashboardGoalsFragment;
import com.meldanex.lago.dashboard_fragments.DashboardModeFragment;
import com.meldanex.lago.dashboard_fragments.DashboardTimeFragment;

public class DashboardFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Page count; it must equal the number of cases in each switch, or getItem returns null for
     * the extra positions.
     */
    private int mCount = 5;
    Context mContext;

    public DashboardFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }


    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 4 falls through the switch and returns null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = DashboardCostFragment.newInstance();
                break;
            case 1:
                fragment = DashboardTimeFragment.newInstance();
                break;
            case 2:
                fragment = DashboardModeFragment.newInstance();
                break;
            case 3:
                fragment = DashboardFitnessFragment.newInstance();
                break;
            case 4:
                fragment = DashboardGoalsFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from title_section1 to title_section5, one per position; any other position
        // gives null.
        String title = null;
        switch (position) {
            case 0:
                title = mContext.getString(R.string.title_section1);
                break;
            case 1:
                title = mContext.getString(R.string.title_section2);
                break;
            case 2:
                title = mContext.getString(R.string.title_section3);
                break;
            case 3:
                title = mContext.getString(R.string.title_section4);
                break;
            case 4:
                title = mContext.getString(R.string.title_section5);
                break;
        }
        return title;
    }

    public int getDrawableId(int position) {
        // Tab icon resource in the same order as getItem; a position with no case returns 0.
        int drawableId = 0;
        switch (position) {
            case 0:
                drawableId = R.drawable.dash_cost_icon;
                break;
            case 1:
                drawableId = R.drawable.dash_time_icon;
                break;
            case 2:
                drawableId = R.drawable.dash_mode_icon;
                break;
            case 3:
                drawableId = R.drawable.dash_fitness_icon;
                break;
            case 4:
                drawableId = R.drawable.dash_goals_icon;
                break;
        }
        return drawableId;
    }
}
