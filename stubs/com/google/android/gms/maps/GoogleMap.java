// Stand-in for Google Play services' maps: GoogleMap. Nothing is drawn; the map keeps the
// markers, polylines, camera position, my-location flag and listeners it is given. Tests drive
// the user's gestures through performMapLongClick and performMarkerDrag.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private int mNextMarkerId;
    private boolean mMyLocationEnabled;
    private OnMapLongClickListener mOnMapLongClickListener;
    private OnMarkerDragListener mOnMarkerDragListener;
    private View mView;

    GoogleMap() {
    }

    /** The view the map fills, set by SupportMapFragment; it gives the map its size. */
    void setView(View view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextMarkerId++, options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, mPolylines);
        mPolylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        float density;
        int width;
        int height;
        if (mView != null) {
            DisplayMetrics metrics = mView.getResources().getDisplayMetrics();
            density = metrics.density;
            width = mView.getWidth() > 0 ? mView.getWidth() : metrics.widthPixels;
            height = mView.getHeight() > 0 ? mView.getHeight() : metrics.heightPixels;
        } else {
            density = 1f;
            width = 1080;
            height = 1920;
        }
        mCameraPosition = update.apply(mCameraPosition, width, height, density);
    }

    /** Moves at once: there are no frames to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** Like the real layer this needs a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && mView != null
                && mView.getContext().checkCallingOrSelfPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mView.getContext().checkCallingOrSelfPermission(
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or "
                    + "ACCESS_COARSE_LOCATION");
        }
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /** The phone's location while the my-location layer is on, else null. */
    @Deprecated
    public Location getMyLocation() {
        return mMyLocationEnabled ? LocationServices.getLastLocation() : null;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mOnMapLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mOnMarkerDragListener = listener;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(mMarkers));
    }

    /** The polylines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(mPolylines));
    }

    /** A long press on the map at point, as the user would make it. */
    public void performMapLongClick(LatLng point) {
        if (mOnMapLongClickListener != null) {
            mOnMapLongClickListener.onMapLongClick(point);
        }
    }

    /**
     * Drags a marker to a new position, as the user would: start, move, end. Only a draggable
     * marker that is on this map moves; returns whether it did.
     */
    public boolean performMarkerDrag(Marker marker, LatLng to) {
        if (!mMarkers.contains(marker) || !marker.isDraggable()) {
            return false;
        }
        if (mOnMarkerDragListener != null) {
            mOnMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (mOnMarkerDragListener != null) {
            mOnMarkerDragListener.onMarkerDrag(marker);
            mOnMarkerDragListener.onMarkerDragEnd(marker);
        }
        return true;
    }
}
