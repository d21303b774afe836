// Stand-in for Google Play services' maps: Polyline, one line on a GoogleMap. It keeps a copy of
// the points and style it was added with; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> mOwner;
    private final List<LatLng> mPoints;
    private final int mColor;
    private final float mWidth;
    private final boolean mVisible;

    /** Made by GoogleMap.addPolyline; owner is the map's polyline list. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        mOwner = owner;
        mPoints = new ArrayList<>(options.getPoints());
        mColor = options.getColor();
        mWidth = options.getWidth();
        mVisible = options.isVisible();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
