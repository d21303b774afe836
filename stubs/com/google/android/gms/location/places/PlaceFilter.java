// Stand-in for Google Play services' places: PlaceFilter, a restriction of current-place
// results. The app passes none (null), so the stand-in has no restrictions to offer.
package com.google.android.gms.location.places;

public final class PlaceFilter {

    private PlaceFilter() {
    }
}
