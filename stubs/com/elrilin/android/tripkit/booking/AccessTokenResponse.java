// Stand-in for the routing SDK's booking: the token a provider's OAuth server gives for a code.
package com.elrilin.android.tripkit.booking;

import android.support.annotation.Nullable;

import org.immutables.value.Value;

@Value.Immutable
public interface AccessTokenResponse {
    String accessToken();

    String tokenType();

    int expiresIn();

    @Nullable String refreshToken();
}
