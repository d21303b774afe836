// Stand-in for Google Play services' places: PlaceLikelihood, a place near the phone and how
// likely the phone is there (0 to 1).
package com.google.android.gms.location.places;

public final class PlaceLikelihood {

    private final Place mPlace;
    private final float mLikelihood;

    PlaceLikelihood(Place place, float likelihood) {
        mPlace = place;
        mLikelihood = likelihood;
    }

    public Place getPlace() {
        return mPlace;
    }

    public float getLikelihood() {
        return mLikelihood;
    }
}
