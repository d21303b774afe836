// Stand-in for the routing SDK's Booking: how a segment can be booked (external actions, a
// booking form URL, a quick bookings URL). ImmutableBooking and GsonAdaptersBooking implement it.
package com.elrilin.android.common.model;

import android.support.annotation.Nullable;

import org.immutables.gson.Gson;
import org.immutables.value.Value;

import java.util.List;

@Value.Immutable
@Value.Style(get = {"get*", "is*"})
@Gson.TypeAdapters
public abstract class Booking {
    @Nullable public abstract List<String> getExternalActions();
    @Nullable public abstract String getTitle();
    @Nullable public abstract String getUrl();
    @Nullable public abstract String getQuickBookingsUrl();
}
