// Stand-in for Google Play services' maps: SupportMapFragment, a support-library Fragment whose
// view is a plain coloured background (nothing is drawn). getMapAsync hands each callback the
// fragment's one GoogleMap once the view exists, posted on the main thread as the real map does
// (never from within getMapAsync itself).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    /** The land colour of a map, standing in for the tiles. */
    private static final int MAP_BACKGROUND = 0xffe8e4dc;

    private final GoogleMap mMap = new GoogleMap();
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(MAP_BACKGROUND);
        mMap.setView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(mPending);
        mPending.clear();
        for (OnMapReadyCallback callback : callbacks) {
            postMapReady(callback);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMap.setView(null);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        if (getView() != null) {
            postMapReady(callback);
        } else {
            mPending.add(callback);
        }
    }

    private void postMapReady(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }
}
