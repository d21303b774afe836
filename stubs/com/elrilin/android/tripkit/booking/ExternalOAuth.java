// Stand-in for the routing SDK's booking: a provider sign-in kept on the device; authServiceId is
// the provider's name (e.g. "lyft"), which is also the value of that provider's OAuth forms.
package com.elrilin.android.tripkit.booking;

import android.support.annotation.Nullable;

import org.immutables.value.Value;

@Value.Immutable
public abstract class ExternalOAuth {
    public abstract String authServiceId();

    public abstract String token();

    @Nullable
    public abstract String refreshToken();

    /**
     * Seconds the token lasts, as the provider gave it.
     */
    public abstract int expiresIn();

    /**
     * One sign-in per provider, so the row id is the provider's name.
     */
    @Value.Default
    public String id() {
        return authServiceId();
    }
}
