package com.meldanex.lago.controller;

import android.content.Context;

import com.elrilin.android.tripkit.TripKit;
import com.elrilin.android.tripkit.booking.BookingComponent;
import com.elrilin.android.tripkit.booking.BookingForm;
import com.elrilin.android.tripkit.booking.DaggerBookingComponent;
import com.elrilin.android.tripkit.booking.InputForm;
import com.meldanex.lago.datamodel.TipAndRate;

import rx.Observable;
import rx.functions.Func1;

/**
 * Sends a tip and rating through the TripKit booking API, held as a single shared instance.
 */
public class TipAndRateController {

    private static TipAndRateController _instance;
    private BookingComponent mBookingComponent;

    public static TipAndRateController getInstance(Context context) {
        if (_instance == null) {
            _instance = new TipAndRateController(context);
        }
        return _instance;
    }
    private TipAndRateController(Context context){
        // The booking component is built from TripKit.singleton() at first use.
        mBookingComponent = DaggerBookingComponent.builder()
                .tripKit(TripKit.singleton())
                .build();
    }

    /**
     * Fetches the form at bookingUrl, fills it from tipAndRate, and posts it to the form's own
     * action URL. Emits true when a form comes back and false when it is null. Network errors
     * reach subscribers as onError, not as false.
     */
    public Observable<Boolean> makeTipAndRate(String bookingUrl, final TipAndRate tipAndRate){
        Observable<Boolean>resultObservable =
                getForm(bookingUrl)
                .flatMap(new Func1<BookingForm, Observable<BookingForm>>() {
                    @Override
                    public Observable<BookingForm> call(BookingForm form) {
                        Observable<BookingForm> resultObs;
                        if (form == null) {
                            // A null form is passed on as null so the next step maps it to false.
                            resultObs = Observable.just(null);

                        } else {
                            // The post goes to the action URL named by the form, not to the URL
                            // the form was fetched from.
                            String bookingUrl = form.getAction().getUrl();
                            // The form must be filled before InputForm.from copies it, or the tip
                            // and rating would not be sent.
                            tipAndRate.populateForm(form);
                            InputForm inputForm = InputForm.from(form.getForm());
                            resultObs = postForm(bookingUrl, inputForm);
                        }
                        return resultObs;
                    }
                })
                .flatMap(new Func1<BookingForm, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(BookingForm form) {
                        return form != null? Observable.just(true) : Observable.just(false);
                    }
                });

        return resultObservable;

    }
    /**
     * Post the form provided by the Booking API and was filled by the user.
     *
     * @param url  The url of the action, given by BookingForm.Action.
     * @param form The form built from BookingForm.getForm, in which request's parameters are added before posted to the BookingAPI.
     * @return The final BookingForm which contains the result of the booking.
     */
    private Observable<BookingForm> postForm(String url, InputForm form) {
        return mBookingComponent.bookingApi().postFormAsync(url, form);
    }

    /**
     * Get the BookingForm by given BookingForm.Action url
     *
     * @param url The url of given form.
     * @return BookingForm which contains the form that need to be submitted to Booking API as a BookingForm.Action.
     */
    private Observable<BookingForm> getForm(String url) {
        return mBookingComponent.bookingApi().getFormAsync(url);
    }




}
