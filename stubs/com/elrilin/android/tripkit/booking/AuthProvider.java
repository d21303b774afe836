// Stand-in for the routing SDK's booking: an external provider the user can sign in to.
package com.elrilin.android.tripkit.booking;

import android.support.annotation.Nullable;

import com.google.gson.annotations.JsonAdapter;

import org.immutables.gson.Gson;
import org.immutables.value.Value;

@Value.Immutable
@Gson.TypeAdapters
@JsonAdapter(GsonAdaptersAuthProvider.class)
public interface AuthProvider {
    @Nullable String modeIdentifier();

    @Nullable String provider();

    @Nullable String action();

    @Nullable String url();

    @Nullable String actionTitle();

    @Nullable String status();
}
