// Stand-in for Google Play services' auth: the Google sign-in service. It signs in one local
// account. The sign-in intent carries that account; handed back as the activity result's data,
// getSignInResultFromIntent reads it as a successful sign-in (no data: the user cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** The local account. */
    public static final String LOCAL_ACCOUNT_ID = "104729000000000000001";
    public static final String LOCAL_ACCOUNT_NAME = "Local User";
    public static final String LOCAL_ACCOUNT_EMAIL = "local.user@example.com";

    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String EXTRA_ID = "googleSignInAccountId";
    private static final String EXTRA_NAME = "googleSignInAccountName";
    private static final String EXTRA_EMAIL = "googleSignInAccountEmail";

    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        if (client.getApiOptions(Auth.GOOGLE_SIGN_IN_API) == null) {
            throw new IllegalArgumentException(
                    "GoogleApiClient is not configured to use the Auth.GOOGLE_SIGN_IN_API Api.");
        }
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_ID, LOCAL_ACCOUNT_ID);
        intent.putExtra(EXTRA_NAME, LOCAL_ACCOUNT_NAME);
        if (client.getApiOptions(Auth.GOOGLE_SIGN_IN_API).isEmailRequested()) {
            intent.putExtra(EXTRA_EMAIL, LOCAL_ACCOUNT_EMAIL);
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "SIGN_IN_CANCELLED"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL));
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }
}
