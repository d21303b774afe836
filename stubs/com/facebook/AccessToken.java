// Stand-in for the Facebook Android SDK: AccessToken, what a login grants: the token string,
// the user id and the permissions granted. The current token is the one the last login issued.
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static volatile AccessToken sCurrentAccessToken;

    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        mToken = token;
        mUserId = userId;
        mPermissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }
}
