// Stand-in for the routing SDK's booking: turns a provider's token into a kept sign-in.
package com.elrilin.android.tripkit.booking;

import rx.Observable;

public class ExternalOAuthService {
    private final ExternalOAuthStore store;

    public ExternalOAuthService(ExternalOAuthStore store) {
        this.store = store;
    }

    /**
     * Keeps the token under the provider's name and emits the kept sign-in.
     */
    public Observable<ExternalOAuth> saveAsync(String authServiceId, AccessTokenResponse token) {
        ExternalOAuth externalOAuth = ImmutableExternalOAuth.builder()
                .authServiceId(authServiceId)
                .token(token.accessToken())
                .refreshToken(token.refreshToken())
                .expiresIn(token.expiresIn())
                .build();
        return store.updateExternalOauth(externalOAuth).toObservable();
    }
}
