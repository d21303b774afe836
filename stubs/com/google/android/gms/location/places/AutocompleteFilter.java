// Stand-in for Google Play services' places: AutocompleteFilter, a restriction of autocomplete
// results. The app passes none (null), so the stand-in has no restrictions to offer.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
