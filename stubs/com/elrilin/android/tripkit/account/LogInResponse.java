// Stand-in for the routing SDK's account: the server's reply to a log-in.
package com.elrilin.android.tripkit.account;

public class LogInResponse {
    private String userToken;

    public String userToken() {
        return userToken;
    }
}
