// Stand-in for Google Play services' places: Place, one named place of the stand-in's place list
// (places.json) with its id, name, address and coordinates.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    private final String mId;
    private final String mName;
    private final String mAddress;
    private final LatLng mLatLng;

    Place(String id, String name, String address, LatLng latLng) {
        mId = id;
        mName = name;
        mAddress = address;
        mLatLng = latLng;
    }

    public String getId() {
        return mId;
    }

    public CharSequence getName() {
        return mName;
    }

    public CharSequence getAddress() {
        return mAddress;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    @Override
    public String toString() {
        return "Place{" + mId + ", " + mName + ", " + mAddress + ", " + mLatLng + "}";
    }
}
