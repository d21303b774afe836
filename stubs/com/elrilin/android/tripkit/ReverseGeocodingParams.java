// Stand-in for the routing SDK's ReverseGeocodingParams: a point and how many results to give.
// ImmutableReverseGeocodingParams implements it.
package com.elrilin.android.tripkit;

import org.immutables.value.Value;

@Value.Immutable
public abstract class ReverseGeocodingParams {
    public abstract double lat();
    public abstract double lng();
    public abstract int maxResults();
}
