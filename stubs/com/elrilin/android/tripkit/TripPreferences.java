// Stand-in for the routing SDK's TripPreferences: the type of the trip preferences factory that
// Configs may carry. The app gives none and nothing in it is read.
package com.elrilin.android.tripkit;

public interface TripPreferences {
}
