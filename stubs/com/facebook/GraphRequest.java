// Stand-in for the Facebook Android SDK: GraphRequest, a call to the Graph API. Only the "me"
// request is made; it answers with the local account (see login.LoginManager) as a JSON object
// of the fields asked for (id and name by default; email only with the "email" permission), or
// with an error when the token is not the one the last login issued. The callback runs on the
// main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
                                            GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    public void executeAsync() {
        final GraphResponse response = executeMe();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse executeMe() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (mAccessToken == null || current == null
                || !current.getToken().equals(mAccessToken.getToken())) {
            return new GraphResponse(null,
                    new FacebookRequestError(190, "Invalid OAuth access token."));
        }
        String fields = mParameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (name.equals("id")) {
                    me.put("id", mAccessToken.getUserId());
                } else if (name.equals("name")) {
                    me.put("name", LoginManager.LOCAL_USER_NAME);
                } else if (name.equals("email")
                        && mAccessToken.getPermissions().contains("email")) {
                    me.put("email", LoginManager.LOCAL_USER_EMAIL);
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.getMessage()));
        }
        return new GraphResponse(me, null);
    }
}
