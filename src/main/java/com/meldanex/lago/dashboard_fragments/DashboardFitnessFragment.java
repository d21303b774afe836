package com.meldanex.lago.dashboard_fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldanex.lago.R;

/**
 * The dashboard page for the exercise gained on trips. It shows the dashboard page
 * layout; nothing in the app records data for it yet.
 */
public class DashboardFitnessFragment extends Fragment {

    public DashboardFitnessFragment() {
        // Required empty public constructor
    }

    public static DashboardFitnessFragment newInstance() {
        return new DashboardFitnessFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard_time, container, false);
    }
}
