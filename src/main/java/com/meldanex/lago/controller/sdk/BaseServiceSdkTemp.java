/*
 * Base for the service classes that make blocking OkHttp calls. It builds authenticated requests,
 * logs in silently by device id when no user is saved, runs requests, and turns replies into a
 * success flag, a string or a JSON object. Subclasses either build a request through
 * getRequestForUrl or build their own, then pass it to one of the executeRequestFor helpers. These
 * calls block, so subclasses run them inside Observables subscribed on a new thread. One Gson
 * instance is made per object, limited to @Expose fields when a subclass overrides
 * shouldExcludeFields.
 */
package com.meldanex.lago.controller.sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.datamodel.User;
import com.meldanex.lago.util.CommonFunctions;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;

public abstract class BaseServiceSdkTemp {

    /**
     * Built once in the constructor, with its field-exclusion rule fixed at that time.
     */
    private Gson gsonObj;
    protected static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private Context mApplicationContext;

    protected enum HTTPMethod {GET, POST, PUT, DELETE};

    /**
     * Calls the overridable shouldExcludeFields while the subclass is still being constructed, so
     * an override must not depend on the subclass's own fields.
     */
    protected BaseServiceSdkTemp(final Context theContext) {
        mApplicationContext = theContext;
        GsonBuilder builder = new GsonBuilder();
        if (shouldExcludeFields()) {
            builder.excludeFieldsWithoutExposeAnnotation();
        }
        gsonObj = builder.create();
    }

    protected boolean shouldExcludeFields() {
        return false;
    }

    protected Gson getGsonObj() {
        return gsonObj;
    }

    /**
     * Hook for rewriting a server URL. The default returns it unchanged.
     */
    protected String getBaseUrlForBuildType(String theUrl) {
        return theUrl;
    }

    protected Context getContext() { return mApplicationContext; }

    protected Request getRequestForUrl(final String theBaseUrl, final String theServiceName, final HTTPMethod theMethod, final String theJsonBody) {
        // Takes the token from the saved user. When none is saved, it runs the silent device login
        // first.
        User user = AccountController.getInstance(getContext()).getUserLogged();
        String userToken;

        if (user==null)
        {
            user=executeSilentLogin(theBaseUrl);
            userToken=user.getToken();
        }
        else
            userToken=user.getToken();

        // The URL is plain concatenation, so the service name must carry its leading slash, for
        // example base plus /api/user/push.
        Request.Builder builder = new Request.Builder()
                .url(theBaseUrl + theServiceName)
                .addHeader("userToken", userToken)
                .addHeader("X-TripGo-RegionEligibility", LagoApplication.getRegionEligibility(getContext()));

        RequestBody body;
        // GET and DELETE ignore theJsonBody. Only POST and PUT wrap it as a JSON body.
        switch (theMethod) {
            case GET:
                builder.get();
                break;
            case POST:
                body = RequestBody.create(JSON, theJsonBody);
                builder.post(body);
                break;
            case PUT:
                body = RequestBody.create(JSON, theJsonBody);
                builder.put(body);
                break;
            case DELETE:
                builder.delete();
                break;
        }
        return builder.build();
    }

    /**
     * Checks the saved user again, so it also works when called on its own. If one exists, it is
     * returned without a request.
     */
    protected User executeSilentLogin(String theBaseUrl) {
        User userLogged = null;
        userLogged = AccountController.getInstance(getContext()).getUserLogged();
        if (userLogged == null) {
            Request.Builder requestBuilder = new Request.Builder()
                    .url(theBaseUrl + "/account/android/" + CommonFunctions.getDeviceId(getContext()))
                    .addHeader("X-TripGo-RegionEligibility", LagoApplication.getRegionEligibility(getContext()))
                    .post(RequestBody.create(JSON, ""));
            Response theResponse = executeRequest(requestBuilder.build());
            if (theResponse != null) {
                String tripJsonString = null;
                try {
                    if (theResponse.body() != null) {
                        // The body stream can be read only once, so its text is kept in this local
                        // variable.
                        tripJsonString = theResponse.body().string();
                    } else {
                        tripJsonString = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                JsonObject jsonObject = null;
                // A null or empty body leaves jsonObject null, so no user is built and null is
                // returned.
                if (tripJsonString != null && !tripJsonString.isEmpty()) {
                    JsonParser jsonParser = new JsonParser();
                    jsonObject = jsonParser.parse(tripJsonString).getAsJsonObject();
                }
                if (jsonObject != null) {
                    // A user is built only when the reply has userToken. userID is optional and
                    // stays null when absent.
                    if (jsonObject.has("userToken")) {
                        String tripToken = jsonObject.getAsJsonPrimitive("userToken").getAsString();
                        String userId = null;
                        if (jsonObject.has("userID"))
                            userId = jsonObject.get("userID").getAsString();
                        userLogged = User.buildSilentUser(tripToken, userId);
                        // Saving the user lets later getRequestForUrl calls find it and skip this
                        // login.
                        AccountController.getInstance(getContext()).saveUser(userLogged);
                    }
                }
            }
        }
        return userLogged;
    }

    protected Observable<Boolean> executeRequestForSuccess(final Request theRequest) {
        // Nothing runs until subscription. Each subscriber triggers its own request.
        Observable<Boolean> observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    Response responses = executeRequest(theRequest);
                    // A null response, which means the call failed with an IOException, counts as
                    // false.
                    boolean success = responses == null ? false : responses.isSuccessful();
                    // The body is closed unread to release the connection, because only the status
                    // matters here.
                    if (responses != null && responses.body() != null)
                        responses.body().close();
                    subscriber.onNext(success);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).onErrorResumeNext(Observable.<Boolean>empty());
        return observable;
    }

    /**
     * Returns null when the call fails, when there is no body, or when reading the body throws.
     */
    protected String executeRequestForStringResponse(final Request theRequest) {
        String tripJsonString = null;
        try {
            Response theResponse = executeRequest(theRequest);
            if (theResponse != null) {
                if (theResponse.body() != null) {
                    tripJsonString = theResponse.body().string();
                } else {
                    tripJsonString = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tripJsonString;
    }

    protected JsonObject executeRequestForJsonResponse(final Request theRequest) {
        String tripJsonString = executeRequestForStringResponse(theRequest);
        JsonObject jsonObject = null;
        if (tripJsonString != null && !tripJsonString.isEmpty()) {
            JsonParser jsonParser = new JsonParser();
            // Gson throws if the text is not valid JSON or its top level is not an object. This
            // method does not catch that.
            jsonObject = jsonParser.parse(tripJsonString).getAsJsonObject();
        }
        return jsonObject;
    }

    private Response executeRequest(final Request theRequest) {
        // Creates a new client for every request, so no connection pool is shared between calls.
        OkHttpClient client = new OkHttpClient();
        Response responses = null;
        try {
            // A network failure is printed and null is returned. Callers treat null as failure.
            responses = client.newCall(theRequest).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responses;
    }
}
