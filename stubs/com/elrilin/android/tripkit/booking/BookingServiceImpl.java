// Stand-in for the routing SDK's booking: the booking service over the booking API and the kept
// provider sign-ins.
package com.elrilin.android.tripkit.booking;

import rx.Observable;
import rx.functions.Func1;

public class BookingServiceImpl implements BookingService {
    private final BookingApi bookingApi;
    private final ExternalOAuthStore externalOAuthStore;

    public BookingServiceImpl(BookingApi bookingApi, ExternalOAuthStore externalOAuthStore) {
        this.bookingApi = bookingApi;
        this.externalOAuthStore = externalOAuthStore;
    }

    /**
     * An OAuth form gets the sign-in kept under its value, when there is one.
     */
    @Override
    public Observable<BookingForm> getFormAsync(String url) {
        return bookingApi.getFormAsync(url)
                .flatMap(new Func1<BookingForm, Observable<BookingForm>>() {
                    @Override
                    public Observable<BookingForm> call(final BookingForm form) {
                        if (!form.isOAuthForm() || form.getValue() == null) {
                            return Observable.just(form);
                        }
                        return externalOAuthStore.getExternalOauth(form.getValue().toString())
                                .toObservable()
                                .map(new Func1<ExternalOAuth, BookingForm>() {
                                    @Override
                                    public BookingForm call(ExternalOAuth externalOAuth) {
                                        form.setAuthData(externalOAuth);
                                        return form;
                                    }
                                })
                                .onErrorReturn(new Func1<Throwable, BookingForm>() {
                                    @Override
                                    public BookingForm call(Throwable throwable) {
                                        return form;
                                    }
                                });
                    }
                });
    }

    @Override
    public Observable<BookingForm> postFormAsync(BookingForm form) {
        return bookingApi.postFormAsync(form.getAction().getUrl(), InputForm.from(form.getForm()));
    }
}
