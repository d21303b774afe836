// Stand-in for Google Play services' auth: GoogleSignInResult, the outcome of a sign-in and the
// account signed in.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult implements Result {

    private final GoogleSignInAccount mAccount;
    private final Status mStatus;

    GoogleSignInResult(GoogleSignInAccount account, Status status) {
        mAccount = account;
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public boolean isSuccess() {
        return mStatus.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return mAccount;
    }
}
