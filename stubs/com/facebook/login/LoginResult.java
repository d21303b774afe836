// Stand-in for the Facebook Android SDK: LoginResult, what a successful login gives: the access
// token (which holds the permissions granted).
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
