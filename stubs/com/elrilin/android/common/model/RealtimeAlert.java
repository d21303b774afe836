// Stand-in for the routing SDK's RealtimeAlert: a service alert on a segment. ImmutableRealtimeAlert
// and GsonAdaptersRealtimeAlert implement it.
package com.elrilin.android.common.model;

import android.support.annotation.Nullable;

import org.immutables.gson.Gson;
import org.immutables.value.Value;

@Value.Immutable
@Gson.TypeAdapters
public abstract class RealtimeAlert {
    @Nullable public abstract String title();
    @Nullable public abstract String text();
    @Nullable public abstract String serviceTripID();
    @Nullable public abstract String stopCode();
    @Gson.Named("hashCode") public abstract long remoteHashCode();
    @Nullable public abstract Location location();
    @Nullable public abstract String severity();
}
