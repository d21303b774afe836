// Stand-in for Google Play services' auth: GoogleSignInOptions, what a sign-in asks for. An
// account's e-mail is given only when requestEmail() was asked.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Api;

public final class GoogleSignInOptions implements Api.ApiOptions.HasOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean mEmailRequested;

    private GoogleSignInOptions(boolean emailRequested) {
        mEmailRequested = emailRequested;
    }

    boolean isEmailRequested() {
        return mEmailRequested;
    }

    public static final class Builder {

        private boolean mEmailRequested;

        public Builder(GoogleSignInOptions options) {
            mEmailRequested = options.mEmailRequested;
        }

        public Builder requestEmail() {
            mEmailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mEmailRequested);
        }
    }
}
