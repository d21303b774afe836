// Stand-in for the routing SDK's account: the server's reply to a sign-up.
package com.elrilin.android.tripkit.account;

public class SignUpResponse {
    private String userToken;

    public String userToken() {
        return userToken;
    }
}
