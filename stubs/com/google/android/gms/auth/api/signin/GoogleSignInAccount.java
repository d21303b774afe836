// Stand-in for Google Play services' auth: GoogleSignInAccount, the signed-in Google account
// (name, e-mail, id).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public final class GoogleSignInAccount {

    private final String mId;
    private final String mDisplayName;
    private final String mEmail;

    GoogleSignInAccount(String id, String displayName, String email) {
        mId = id;
        mDisplayName = displayName;
        mEmail = email;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /** The e-mail, or null when the sign-in did not ask for it. */
    public String getEmail() {
        return mEmail;
    }

    /** The phone's Google account, named by the e-mail; null without it. */
    public Account getAccount() {
        return mEmail == null ? null : new Account(mEmail, "com.google");
    }
}
