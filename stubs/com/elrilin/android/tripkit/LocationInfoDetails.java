// Stand-in for the routing SDK's LocationInfoDetails: the three-word address of a location and
// where to read about it. ImmutableLocationInfoDetails and GsonAdaptersLocationInfoDetails
// implement it.
package com.elrilin.android.tripkit;

import android.support.annotation.Nullable;

import org.immutables.gson.Gson;
import org.immutables.value.Value;

@Value.Immutable
@Gson.TypeAdapters
public abstract class LocationInfoDetails {
    @Nullable public abstract String w3w();
    @Nullable public abstract String w3wInfoURL();
}
