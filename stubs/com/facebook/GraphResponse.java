// Stand-in for the Facebook Android SDK: GraphResponse, the answer to a Graph request: a JSON
// object or an error.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    private final JSONObject mJsonObject;
    private final FacebookRequestError mError;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        mJsonObject = jsonObject;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mJsonObject;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
