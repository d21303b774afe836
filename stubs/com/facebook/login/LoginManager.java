// Stand-in for the Facebook Android SDK: LoginManager, the Facebook sign-in. It signs in one
// local account: logInWithReadPermissions grants the permissions asked for and reports success
// to the registered FacebookCallback (on the main thread) with a new access token, made from the
// account id: "fb.local." + URL-safe Base64 of "<id>:<login count>".
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    /** The local account. */
    public static final String LOCAL_USER_ID = "10210000000000001";
    public static final String LOCAL_USER_NAME = "Local User";
    public static final String LOCAL_USER_EMAIL = "local.user@example.com";

    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;
    private int mLogins;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** The callback is told the outcome of the next logins (the last one registered wins). */
    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<LoginResult> callback) {
        if (callbackManager == null) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided "
                    + "Factory.");
        }
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, make sure to call "
                    + "FacebookSdk.sdkInitialize() first.");
        }
        Set<String> granted = new HashSet<>(permissions);
        String raw = LOCAL_USER_ID + ":" + (++mLogins);
        String token = "fb.local." + Base64.encodeToString(raw.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        final AccessToken accessToken = new AccessToken(token, LOCAL_USER_ID, granted);
        final FacebookCallback<LoginResult> callback = mCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrentAccessToken(accessToken);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }
}
