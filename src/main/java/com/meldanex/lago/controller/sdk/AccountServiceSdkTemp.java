/*
 * Account operations against the backend, each returned as an RxJava Observable that tries the
 * region's server URLs one by one until one gives an acceptable answer. For each URL, concatMap
 * builds a request with BaseServiceSdkTemp's helpers and runs it as a blocking call. first with a
 * predicate then takes the first acceptable value and stops there. Work starts only on
 * subscription, runs on a new thread, and delivers on the Android main thread. If no URL gives an
 * acceptable value, first ends the stream with a NoSuchElementException error.
 */
package com.meldanex.lago.controller.sdk;

import android.content.Context;

import com.google.gson.JsonObject;
import com.elrilin.android.common.model.Region;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.datamodel.User;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.LogUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AccountServiceSdkTemp extends BaseServiceSdkTemp {

    private static final String TAG = LogUtils.makeLogTag(AccountServiceSdkTemp.class);
    /**
     * Format template for the push-registration body. %1$s takes the device id and %2$s the
     * refreshed token.
     */
    private static final String POST_NOTIFICATION_JSON = "{ \"platform\": \"ANDROID\", \"deviceId\": \"%1$s\", \"token\": \"%2$s\" }";

    public AccountServiceSdkTemp(final Context theContext) {
        super(theContext);
    }

    public Observable<Boolean> addDeviceForNotifications(Region theRegion, String theRefreshedToken) {
        Observable<Boolean> observable = Observable
                .from(theRegion.getURLs())
                .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String theUrl) {
                        // Passes the URL through the build-type hook, which by default returns it
                        // unchanged.
                        String realUrl = getBaseUrlForBuildType(theUrl);
                        String newJsonBody = String.format(POST_NOTIFICATION_JSON, CommonFunctions.getDeviceId(getContext()), theRefreshedToken);
                        // getRequestForUrl adds the user token header and may perform a silent
                        // login first, all on this background thread.
                        Request newPostRequest = getRequestForUrl(realUrl, "/api/user/push", HTTPMethod.POST, newJsonBody);
                        // Request exceptions become an empty Observable, so a failing URL emits
                        // false or nothing and the next URL is tried.
                        Observable<Boolean> observableClone = executeRequestForSuccess(newPostRequest);
                        return observableClone;
                    }
                })
                .first(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean response) {
                        return response;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }

    public Observable<User> loginWithSocialNetwork(final Region theRegion, final User userTemp, final String theSocialNetwork) {
        Observable<User> observable = Observable
                .from(theRegion.getURLs())
                .concatMap(new Func1<String, Observable<? extends User>>() {
                    @Override
                    public Observable<User> call(String theUrl) {
                        // Builds the path from the base URL, the social network name and the
                        // temporary user's token. This request sends no userToken header.
                        String urlSetDeviceUrl = String.format("%1$s/account/%2$s/%3$s", theUrl, theSocialNetwork, userTemp.getToken());
                        Request.Builder newRequestBuilder = new Request.Builder()
                                .url(urlSetDeviceUrl)
                                .addHeader("X-TripGo-RegionEligibility", LagoApplication.getRegionEligibility(getContext()))
                                .post(RequestBody.create(JSON, ""));

                        // Blocking call on the subscribe thread. It returns null when the request
                        // fails or the body is empty.
                        JsonObject resultObject = executeRequestForJsonResponse(newRequestBuilder.build());
                        // Stays null when the reply has no JSON body or no user token. The filter
                        // below then moves on to the next URL.
                        User userLogged = null;
                        if (resultObject != null && resultObject.has("userToken") && !resultObject.get("userToken").isJsonNull()) {
                            // Gson fills the private fields of UserSocialNetwork by reflection,
                            // matching JSON keys to field names.
                            UserSocialNetwork userSocialNetwork = getGsonObj().fromJson(resultObject, UserSocialNetwork.class);
                            userLogged = User.buildFromSocialNetwork(userSocialNetwork.userToken, userSocialNetwork.userID);
                            // Name and email come from userTemp because the parsed reply class
                            // holds only token, id and flags.
                            userLogged.setName(userTemp.getName());
                            userLogged.setEmail(userTemp.getEmail());
                        }
                        return Observable.just(userLogged);
                    }
                })
                .first(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User theUser) {
                        return theUser!=null;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }

    /**
     * Gson target for the social login reply. Only userToken and userID are read from it here.
     */
    private class UserSocialNetwork {
        private boolean changed;
        private boolean newUser;
        private String userToken;
        private String userID;
    }
}
