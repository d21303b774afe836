/*
 * Adds deletion and an existence check, both keyed by auth service id, to the external OAuth store
 * contract.
 */
package com.meldanex.lago.util;

import com.elrilin.android.tripkit.booking.ExternalOAuthStore;

import rx.Observable;

public interface ExternalOAuthStoreExtension extends ExternalOAuthStore{
    Observable<Boolean> deleteExternalOauth(String authServiceId);

    Boolean existsProvider(String authServiceId);
}
