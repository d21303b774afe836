// Stand-in for Google Play services' maps: Marker, one marker on a GoogleMap. It keeps its
// position, icon, title and flags; remove() takes it off the map that added it.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String mId;
    private final List<Marker> mOwner;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private String mTitle;
    private boolean mDraggable;
    private boolean mVisible;
    private float mRotation;
    private boolean mInfoWindowShown;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(String id, MarkerOptions options, List<Marker> owner) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        mId = id;
        mOwner = owner;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mTitle = options.getTitle();
        mDraggable = options.isDraggable();
        mVisible = options.isVisible();
        mRotation = options.getRotation();
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        mPosition = latLng;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public float getRotation() {
        return mRotation;
    }

    /** Shows the info window when the marker has a title, as the map does. */
    public void showInfoWindow() {
        mInfoWindowShown = mTitle != null;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void remove() {
        mOwner.remove(this);
        mInfoWindowShown = false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && mId.equals(((Marker) o).mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }
}
