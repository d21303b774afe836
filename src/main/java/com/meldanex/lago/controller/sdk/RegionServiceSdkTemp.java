/*
 * Fetches the details of one region from its first server URL. The request is built directly with
 * OkHttp, not through getRequestForUrl. It posts a JSON body holding the region name, along with
 * the eligibility header from LagoApplication. The reply is parsed with the shared Gson into
 * RegionInfoResponseSdkTemp, and only the first region in it is emitted.
 */
package com.meldanex.lago.controller.sdk;

import android.content.Context;

import com.google.gson.JsonObject;
import com.elrilin.android.common.model.Region;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.datamodel.sdk.RegionInfoResponseSdkTemp;
import com.meldanex.lago.datamodel.sdk.RegionInfoSdkTemp;
import com.meldanex.lago.util.LogUtils;

import java.util.NoSuchElementException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Adds one region lookup on top of the shared request and Gson helpers of BaseServiceSdkTemp.
 */
public class RegionServiceSdkTemp extends BaseServiceSdkTemp {

    private static final String TAG = LogUtils.makeLogTag(RegionServiceSdkTemp.class);

    public RegionServiceSdkTemp(final Context theContext) {
        super(theContext);
    }

    /**
     * Posts {"region": name} to {regionUrl}/regionInfo.json on a new thread and emits the region's
     * operators and bike shares, delivered on the main thread. It fails when the reply is missing
     * or names no region.
     */
    public Observable<RegionInfoSdkTemp> getRegionInfoByRegionAsync(final Region theRegion) {
        // Observable.create runs this body again for each subscription, so each subscriber sends
        // its own POST.
        Observable<RegionInfoSdkTemp> observable = Observable.create(new Observable.OnSubscribe<RegionInfoSdkTemp>() {
            @Override
            public void call(Subscriber<? super RegionInfoSdkTemp> subscriber) {
                try {
                    JsonObject body = new JsonObject();
                    body.addProperty("region", theRegion.getName());
                    // Only the first URL is used, and there is no fallback to the others. If the
                    // URL list is empty, get(0) throws, and the catch below turns that into
                    // onError.
                    String realUrl = getBaseUrlForBuildType(theRegion.getURLs().get(0));
                    Request request = new Request.Builder()
                            .url(realUrl + "/regionInfo.json")
                            .addHeader("X-TripGo-RegionEligibility", LagoApplication.getRegionEligibility(getContext()))
                            .post(RequestBody.create(JSON, body.toString()))
                            .build();
                    JsonObject response = executeRequestForJsonResponse(request);
                    // If executeRequestForJsonResponse returns null, parsing is skipped and the
                    // call goes to the error branch.
                    RegionInfoResponseSdkTemp regionInfoResponse = response == null ? null
                            : getGsonObj().fromJson(response, RegionInfoResponseSdkTemp.class);
                    if (regionInfoResponse == null || regionInfoResponse.getRegions() == null
                            || regionInfoResponse.getRegions().isEmpty()) {
                        LogUtils.LOGE(TAG, "No region info for " + theRegion.getName());
                        subscriber.onError(new NoSuchElementException("No region info for " + theRegion.getName()));
                    } else {
                        // Only the first region is used; any more regions in the reply are
                        // ignored.
                        subscriber.onNext(regionInfoResponse.getRegions().get(0));
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    // Any exception, including Gson parse errors, reaches the subscriber through
                    // onError rather than escaping the worker thread.
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
}
