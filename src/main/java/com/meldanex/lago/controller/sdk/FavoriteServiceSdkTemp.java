/*
 * Asks a region's servers for the signed-in user and runs the silent device login, using the
 * request helpers of BaseServiceSdkTemp. Both public methods pass each URL of the region through
 * getBaseUrlForBuildType and stop at the first one that gives a non-null User. The work runs on a
 * new thread, and results come back on the Android main thread. getName and getEmail pull the
 * display name and e-mail out of the reply JSON and return fallbacks when those fields are absent.
 */
package com.meldanex.lago.controller.sdk;

import android.content.Context;

import com.google.gson.JsonObject;
import com.elrilin.android.common.model.Region;
import com.squareup.okhttp.Request;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.datamodel.User;
import com.meldanex.lago.util.LogUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Reads the signed-in user from the region server and runs the silent device login. The region's
 * URLs are tried in order, as in AccountServiceSdkTemp.
 */
public class FavoriteServiceSdkTemp extends BaseServiceSdkTemp {

    private static final String TAG = LogUtils.makeLogTag(FavoriteServiceSdkTemp.class);

    public FavoriteServiceSdkTemp(final Context theContext) {
        super(theContext);
    }

    /**
     * GET {url}/api/user with the stored token. The first URL whose reply holds a userID wins; if
     * none does, first signals NoSuchElementException.
     */
    public Observable<User> getUser(Region theRegion) {
        // concatMap subscribes to each URL's inner Observable only after the previous one
        // completes, so the URLs are asked one at a time in list order. Once first has a match,
        // the later URLs are not requested.
        Observable<User> observable = Observable
                .from(theRegion.getURLs())
                .concatMap(new Func1<String, Observable<? extends User>>() {
                    @Override
                    public Observable<User> call(String theUrl) {
                        // The token given to the User is whatever userToken header
                        // getRequestForUrl put on this request, or null if it set none.
                        Request request = getRequestForUrl(getBaseUrlForBuildType(theUrl), "/api/user", HTTPMethod.GET, null);
                        JsonObject resultObject = executeRequestForJsonResponse(request);
                        // A reply that is missing or has no userID gives a null User rather than
                        // an error, so first moves on to the next URL.
                        User user = null;
                        if (resultObject != null && resultObject.has("userID")) {
                            user = User.buildUser(resultObject.get("userID").getAsString(), getName(resultObject),
                                    getEmail(resultObject), request.header("userToken"));
                        }
                        return Observable.just(user);
                    }
                })
                .first(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User theUser) {
                        return theUser != null;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }

    /**
     * Logs the device in silently when no user is stored (BaseServiceSdkTemp.executeSilentLogin),
     * then registers it for notifications. Failures are only logged.
     */
    public void executeSilentLoginAndRegisterForNotifications(Region theRegion) {
        Observable
                .from(theRegion.getURLs())
                .map(new Func1<String, User>() {
                    @Override
                    public User call(String theUrl) {
                        return executeSilentLogin(getBaseUrlForBuildType(theUrl));
                    }
                })
                .first(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User theUser) {
                        return theUser != null;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        // Runs on the main thread after one successful login. If no URL succeeds,
                        // the error callback runs instead and the device is not registered.
                        AccountController.getInstance(getContext()).registerDeviceForNotifications();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // This catches the NoSuchElementException that first raises when no URL
                        // gave a user, and any exception thrown by executeSilentLogin.
                        LogUtils.LOGE(TAG, "Silent login failed", throwable);
                    }
                });
    }

    /**
     * "name" when the reply has it, otherwise givenName and surname.
     */
    private String getName(JsonObject theUser) {
        // Example: {"givenName":"Ana","surname":null} turns the null surname into "", and trim
        // drops the trailing space, giving "Ana". With neither field present the result is an
        // empty string.
        if (theUser.has("name") && !theUser.get("name").isJsonNull()) {
            return theUser.get("name").getAsString();
        }
        String givenName = theUser.has("givenName") && !theUser.get("givenName").isJsonNull() ? theUser.get("givenName").getAsString() : "";
        String surname = theUser.has("surname") && !theUser.get("surname").isJsonNull() ? theUser.get("surname").getAsString() : "";
        return (givenName + " " + surname).trim();
    }

    private String getEmail(JsonObject theUser) {
        if (theUser.has("email") && theUser.get("email").isJsonObject()) {
            return theUser.getAsJsonObject("email").get("email").getAsString();
        }
        return null;
    }
}
