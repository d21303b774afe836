package com.meldanex.lago.xar;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldanex.lago.R;
import com.meldanex.lago.adapters.XarSwipeOptionsAdapter;
import com.meldanex.lago.datamodel.XarMapPoint;
import com.meldanex.lago.util.XarUtils;

import java.util.Date;

/**
 * Base of the screens about one of my rides: a title, the pickup time and places, a map with the
 * pickup and dropoff markers, a list of partners and two buttons. Subclasses fill the texts and
 * the list (mPartnersListAdapter), and get the map in onMapReady when they implement
 * OnMapReadyCallback. Clicks of the left button and the back button come to onClick; the right
 * button starts grey with no listener.
 */
public class XarMyRideInfoFragment extends Fragment implements View.OnClickListener {

    protected TextView mTextViewTitle;
    protected TextView mTextViewPickupTime;
    protected TextView mTextViewFrom;
    protected TextView mTextViewTo;
    protected Button mButtonLeft;
    protected Button mButtonRight;
    protected RecyclerView mRecyclerView;

    protected XarSwipeOptionsAdapter mPartnersListAdapter;

    protected GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xar_my_ride_info, container, false);

        mTextViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        mTextViewPickupTime = (TextView) view.findViewById(R.id.textViewTimeFrom);
        mTextViewFrom = (TextView) view.findViewById(R.id.textViewFrom);
        mTextViewTo = (TextView) view.findViewById(R.id.textViewTo);
        mButtonLeft = (Button) view.findViewById(R.id.buttonLeft);
        mButtonLeft.setOnClickListener(this);
        mButtonRight = (Button) view.findViewById(R.id.buttonRight);
        mButtonRight.setBackgroundColor(Color.GRAY);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        view.findViewById(R.id.imageButtonBack).setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looking the map up by tag reuses the one restored after recreation instead of adding a
        // second one.
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentByTag("mapFragment");
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragmentMap, mapFragment, "mapFragment");
            ft.commit();
            // The map fragment must be attached before getMapAsync is called on it.
            fm.executePendingTransactions();
        }
        if (this instanceof OnMapReadyCallback) {
            mapFragment.getMapAsync((OnMapReadyCallback) this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collapses the list while paused; the subclass sets the height again when it refills it.
        setRecyclerViewHeight(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonBack:
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    /**
     * Adds the pickup and dropoff markers, shows the pickup time (in the pickup point's time zone)
     * and the places, and fits the camera to both points. Needs mMap.
     */
    void setUpMapMarkersAndTimes(XarMapPoint source, XarMapPoint destination, int pickupTime, int dropoffTime) {
        LatLng pickupPoint = source.getLatLng();
        Marker markerFrom = mMap.addMarker(new MarkerOptions().position(pickupPoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue)).title("Pickup Location"));
        markerFrom.showInfoWindow();
        LatLng dropoffPoint = destination.getLatLng();
        Marker markerTo = mMap.addMarker(new MarkerOptions().position(dropoffPoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green)).title("DropOff Location"));
        markerTo.showInfoWindow();

        mTextViewPickupTime.setText(XarUtils.getDateTimeStringForTimeZone(
                new Date(XarUtils.getTimeFromPosixToMillis(pickupTime)),
                XarUtils.getTimeZoneFromLatLng(pickupPoint), getContext(), markerFrom, markerTo));

        mTextViewFrom.setText(String.format("%s %s", getResources().getString(R.string.from_2), source.getName()));
        mTextViewTo.setText(String.format("%s %s", getResources().getString(R.string.to_2), destination.getName()));

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(pickupPoint).include(dropoffPoint);
        // Fits both points with 10 px padding, then zooms out half a level so the markers sit
        // clear of the edges.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));

        CameraPosition cp = mMap.getCameraPosition();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cp.target, cp.zoom - 0.5f));
    }

    /**
     * Sets the list height in dp, e.g. 60dp at density 2.0 gives 120px.
     */
    void setRecyclerViewHeight(int height) {
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        mRecyclerView.setLayoutParams(params);
    }
}
