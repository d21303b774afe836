// Stand-in for Google Play services' maps: MarkerOptions, the settings a marker is added with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private String mTitle;
    private boolean mDraggable;
    private boolean mFlat;
    /**
     * This stub has no visible(boolean) setter, so every marker made from these options is
     * visible; the library's MarkerOptions has visible(boolean) to turn that off.
     */
    private boolean mVisible = true;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1.0f;
    private float mRotation;

    public MarkerOptions position(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        mPosition = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        mFlat = flat;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        mRotation = rotation;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public boolean isFlat() {
        return mFlat;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    public float getRotation() {
        return mRotation;
    }
}
