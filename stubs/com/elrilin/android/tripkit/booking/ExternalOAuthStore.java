// Stand-in for the routing SDK's booking: where provider sign-ins are kept, by provider name.
package com.elrilin.android.tripkit.booking;

import rx.Single;

public interface ExternalOAuthStore {
    /**
     * The sign-in kept for the provider; fails with NoSuchElementException when there is none.
     */
    Single<ExternalOAuth> getExternalOauth(String authServiceId);

    /**
     * Keeps the sign-in, replacing any earlier one for the same provider.
     */
    Single<ExternalOAuth> updateExternalOauth(ExternalOAuth externalOAuth);
}
