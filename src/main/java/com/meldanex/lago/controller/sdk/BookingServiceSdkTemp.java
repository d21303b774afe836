/*
 * Fetches a booking form from a given URL and parses it into a BookingForm, returned as an RxJava
 * Observable. The request runs on a new thread when subscribed, and the result is delivered on the
 * Android main thread. It builds its request directly, with the saved user's token, instead of
 * using getRequestForUrl and its silent-login step.
 */
package com.meldanex.lago.controller.sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.elrilin.android.tripkit.booking.BookingForm;
import com.elrilin.android.tripkit.booking.FormField;
import com.elrilin.android.tripkit.booking.FormFieldJsonAdapter;
import com.squareup.okhttp.Request;
import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.datamodel.User;
import com.meldanex.lago.util.LogUtils;

import java.io.StringReader;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookingServiceSdkTemp extends BaseServiceSdkTemp {

    private static final String TAG = LogUtils.makeLogTag(BookingServiceSdkTemp.class);

    public BookingServiceSdkTemp(final Context theContext) {
        super(theContext);
    }

    public Observable<BookingForm> getFormAsync(final String theUrl) {
        Observable<BookingForm> myForm = Observable.create(new Observable.OnSubscribe<BookingForm>() {
            @Override
            public void call(Subscriber<? super BookingForm> subscriber) {
                // Reads the saved user directly. No silent login is attempted here.
                User user=AccountController.getInstance(getContext()).getUserLogged();
                Request.Builder builder = new Request.Builder()
                        .url(theUrl)
                        .addHeader("userToken", user.getToken())
                        .addHeader("X-TripGo-RegionEligibility", LagoApplication.getRegionEligibility(getContext()))
                        .get();

                // Stays null when the request fails or returns no body, and that null is emitted
                // as the item.
                BookingForm myFormResponse = null;
                String response = executeRequestForStringResponse(builder.build());
                if (response != null) {
                    JsonReader jsonReader = new JsonReader(new StringReader(response));
                    // Lenient mode lets Gson accept JSON that strict parsing would reject.
                    jsonReader.setLenient(true);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // FormField values go through FormFieldJsonAdapter rather than Gson's default
                    // reflection. This Gson is separate from the base class's shared instance.
                    gsonBuilder.registerTypeAdapter(FormField.class, new FormFieldJsonAdapter());
                    Gson gson = gsonBuilder.create();
                    myFormResponse = gson.fromJson(jsonReader, BookingForm.class);
                }
                // Emits exactly one item, possibly null, and then completes. Parse exceptions are
                // not caught here.
                subscriber.onNext(myFormResponse);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        return myForm;
    }
}
