package com.meldanex.lago.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter over ready-made page views. Views are added with addView and the pager is told
 * with notifyDataSetChanged.
 */
public class MainPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();

    public MainPagerAdapter() {
    }

    /**
     * Adds the view as the last page.
     */
    public void addView(View view) {
        views.add(view);
    }

    public View getView(int position) {
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages still held keep their new position; a page no longer held is removed from the pager.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        return index == -1 ? POSITION_NONE : index;
    }
}
