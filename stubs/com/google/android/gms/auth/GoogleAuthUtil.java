// Stand-in for Google Play services' auth: GoogleAuthUtil.getToken, an OAuth2 access token for a
// Google account on the phone. The token is made from the account and the scope:
// "ya29.local." + URL-safe Base64 of "<account e-mail> <scope>".
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException {
        if (account == null || account.name == null || account.name.isEmpty()) {
            throw new IllegalArgumentException("Account name cannot be empty!");
        }
        if (scope == null || scope.isEmpty()) {
            throw new IllegalArgumentException("Scope cannot be empty or null.");
        }
        byte[] bytes = (account.name + " " + scope).getBytes(StandardCharsets.UTF_8);
        return "ya29.local." + Base64.encodeToString(bytes,
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
