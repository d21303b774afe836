/*
 * Pairs an AuthProvider with a login status that starts as NOT_LOGGED_IN. The status is set
 * directly with setStatus or derived by configureStatus, which checks whether the OAuth store
 * holds an entry for the provider's name. isLoggedIn and isNotLogged just compare the current
 * status.
 */
package com.meldanex.lago.datamodel;

import com.elrilin.android.tripkit.booking.AuthProvider;
import com.meldanex.lago.util.ExternalOAuthStoreExtension;

/**
 * This is a wrapper to the core library {@link com.elrilin.android.tripkit.booking.AuthProvider}.
 * It adds the functionality to see if the user is logged in for each provider.
 */
public class MutableAuthProvider {

    private AuthProvider authProvider;
    private MutableAuthProviderStatus status;

    public static enum MutableAuthProviderStatus{
        LOGGED_IN, NOT_LOGGED_IN
    }

    public MutableAuthProvider(AuthProvider authProvider) {
        this.authProvider = authProvider;
        this.status = MutableAuthProviderStatus.NOT_LOGGED_IN;
    }

    public MutableAuthProvider.MutableAuthProviderStatus getStatus() {
        return status;
    }

    public void setStatus(MutableAuthProviderStatus status) {
        this.status = status;
    }

    /**
     * Returns a boxed Boolean; if setStatus was given null, both this and isNotLogged return
     * false.
     */
    public Boolean isLoggedIn(){
        return (MutableAuthProviderStatus.LOGGED_IN.equals(this.status));
    }

    public void configureStatus(ExternalOAuthStoreExtension oauthStore){
        // Looks up the string returned by provider() in the store; a matching entry means
        // LOGGED_IN, otherwise NOT_LOGGED_IN.
        status = (oauthStore.existsProvider(this.authProvider.provider())) ? MutableAuthProviderStatus.LOGGED_IN : MutableAuthProviderStatus.NOT_LOGGED_IN;
    }

    public Boolean isNotLogged(){
        return (MutableAuthProviderStatus.NOT_LOGGED_IN.equals(this.status));
    }

    public AuthProvider getAuthProvider() {
        return authProvider;
    }
}
