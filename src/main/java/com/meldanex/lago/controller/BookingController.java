/*
 * Runs the trip SDK's booking flows for the app: listing sign-in providers for the default region,
 * signing in, fetching and requesting quick bookings, and cancelling them. Requesting a quick
 * booking fetches its form and checks the local OAuth store for saved credentials keyed by the
 * form's value. With credentials the form is posted; without them it is saved as JSON in private
 * preferences and the provider's OAuth link is opened in another activity. A posted form whose
 * action reads "done" and carries a refresh URL becomes a BookingConfirmation through the realtime
 * monitor. One lazily created instance owns the SQLite-backed OAuth store and the service
 * components.
 */
package com.meldanex.lago.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.elrilin.android.bookingclient.module.BookingClientComponent;
import com.elrilin.android.bookingclient.module.BookingClientModule;
import com.elrilin.android.bookingclient.module.DaggerBookingClientComponent;
import com.elrilin.android.common.model.Location;
import com.elrilin.android.common.model.Region;
import com.elrilin.android.common.util.Gsons;
import com.elrilin.android.tripkit.TripKit;
import com.elrilin.android.tripkit.booking.AuthProvider;
import com.elrilin.android.tripkit.booking.AuthService;
import com.elrilin.android.tripkit.booking.BookingApi;
import com.elrilin.android.tripkit.booking.BookingComponent;
import com.elrilin.android.tripkit.booking.BookingForm;
import com.elrilin.android.tripkit.booking.BookingService;
import com.elrilin.android.tripkit.booking.BookingServiceImpl;
import com.elrilin.android.tripkit.booking.DaggerBookingComponent;
import com.elrilin.android.tripkit.booking.ExternalOAuth;
import com.elrilin.android.tripkit.booking.ExternalOAuthDbHelper;
import com.elrilin.android.tripkit.booking.ExternalOAuthEntityAdapter;
import com.elrilin.android.tripkit.booking.FormField;
import com.elrilin.android.tripkit.booking.FormGroup;
import com.elrilin.android.tripkit.booking.InputForm;
import com.elrilin.android.tripkit.booking.QuickBooking;
import com.elrilin.android.tripkit.booking.QuickBookingApi;
import com.meldanex.lago.activities.BookingLinkResolverActivity;
import com.meldanex.lago.controller.sdk.BookingServiceSdkTemp;
import com.meldanex.lago.datamodel.BookingConfirmation;
import com.meldanex.lago.datamodel.MutableAuthProvider;
import com.meldanex.lago.util.ExternalOAuthStoreExtension;
import com.meldanex.lago.util.ExternalOAuthStoreExtensionImpl;
import com.meldanex.lago.util.LogUtils;
import com.meldanex.lago.util.TripRawRealtimeMonitor;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Obtained only through getInstance; the private constructor builds both Dagger components and the
 * OAuth store once.
 */
public class BookingController {

    private static final int TIME_RETRY = 3;

    private static BookingController _instance;

    private Context mContext;
    private BookingServiceSdkTemp mBookingServiceSdkTemp;
    private BookingComponent mBookingComponent;
    /**
     * Booking client component built from the constructor's context and exposed only through
     * getBookingClientComponent.
     */
    private BookingClientComponent component;
    private BookingService bookingService;
    /**
     * Holds external OAuth records in SQLite. needsAuthentication and configureStatus read from
     * it, and signOutLocally deletes from it per provider.
     */
    private ExternalOAuthStoreExtension mExternalOauthStore;
    /**
     * Database file name for the OAuth store, which is opened with the TripKit configs' context
     * rather than mContext.
     */
    private static String EXTERNAL_OAUTH_DB = "externalOAuths.db";
    /**
     * Private preference file that holds a form waiting on OAuth, stored under the key in
     * SHARED_PREFS_NAME_FORM.
     */
    private static String SHARED_PREFS_NAME = "TempBooking";
    private static String SHARED_PREFS_NAME_FORM = "TempBookingForm";

    /**
     * Serializes the pending BookingForm to JSON in startOauthFlow.
     */
    private Gson gson = Gsons.createForLowercaseEnum();

    /**
     * Turns a trip refresh URL into booking info or into a BookingConfirmation.
     */
    private TripRawRealtimeMonitor mTripRawRealtimeMonitor = new TripRawRealtimeMonitor();

    /**
     * Notified when a quick booking must leave for OAuth, before the OAuth link is opened.
     */
    public interface BookingListener {
        void oauthFlowStarted();
    }

    private BookingController(Context context) {
        mContext = context;
        mBookingComponent = DaggerBookingComponent.builder().tripKit(TripKit.singleton()).build();
        component = DaggerBookingClientComponent.builder().bookingClientModule(new BookingClientModule(context)).build();
        // The database uses the TripKit context. The same store instance backs BookingServiceImpl,
        // so both work on the same saved credentials.
        SQLiteOpenHelper dbHelper = new ExternalOAuthDbHelper(
                TripKit.singleton().configs().context(), EXTERNAL_OAUTH_DB);
        mExternalOauthStore = new ExternalOAuthStoreExtensionImpl(dbHelper, new ExternalOAuthEntityAdapter());
        bookingService = new BookingServiceImpl(mBookingComponent.bookingApi(), mExternalOauthStore);
        mBookingServiceSdkTemp = new BookingServiceSdkTemp(context);

    }


    /**
     * Lazy initialisation: the context from the first call is kept, and later arguments are
     * ignored.
     */
    public static BookingController getInstance(Context theContext) {
        if (_instance == null)
            _instance = new BookingController(theContext);

        return _instance;
    }


    /**
     * The result holds only providers whose provider() equals the single id matched below. Each is
     * wrapped so its status is set from the local OAuth store. For example, a region offering
     * three providers of which one matches yields a one-element list, and an empty list comes back
     * when none match.
     */
    public void getAuthProvidersByDefaultRegion(final GenericCallback<List<MutableAuthProvider>> callback) {

        final Location defaultRegion = RegionController.getInstance(mContext).getDefaultRegion();
        final AuthService authService = mBookingComponent.authService();
        TripKit.singleton().getRegionService().getRegionByLocationAsync(defaultRegion)
                .flatMap(new Func1<Region, Observable<List<AuthProvider>>>() {
                    @Override
                    public Observable<List<AuthProvider>> call(Region region) {
                        return authService.fetchProvidersByRegionAsync(region);
                    }
                })
                .flatMap(new Func1<List<AuthProvider>, Observable<List<MutableAuthProvider>>>() {
                    @Override
                    public Observable<List<MutableAuthProvider>> call(List<AuthProvider> authProviders) {
                        List<MutableAuthProvider> mutableListProviders = new ArrayList<>();
                        for (AuthProvider authProvider : authProviders) {
                            // equals is called on the provider string, so the comparison is
                            // case-sensitive.
                            if (authProvider.provider().equals("lyft")) {
                                MutableAuthProvider mutableAuth = new MutableAuthProvider(authProvider);
                                mutableAuth.configureStatus(mExternalOauthStore);
                                mutableListProviders.add(mutableAuth);
                            }
                        }

                        return Observable.just(mutableListProviders);
                    }
                })
                .subscribe(new Action1<List<MutableAuthProvider>>() {
                    @Override
                    public void call(List<MutableAuthProvider> authProviders) {
                        callback.onSuccess(authProviders);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onError(throwable);
                    }
                });
    }

    /**
     * Fetches the sign-in form from theSigInUrl and starts the OAuth flow with it. Failures are
     * only logged, so the caller gets no signal.
     */
    public void signIn(final Activity theActivity, String theSigInUrl) {
        AuthService authService = mBookingComponent.authService();
        authService.signInAsync(theSigInUrl)
                .subscribe(new Action1<BookingForm>() {
                    @Override
                    public void call(BookingForm bookingForm) {
                        startOauthFlow(theActivity, bookingForm);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtils.LOGE(getClass().getName(), throwable.getMessage());
                    }
                });
    }

    /**
     * Removes the stored credentials for the provider from the local store only; the emitted
     * Boolean comes from the store.
     */
    public Observable<Boolean> signOutLocally(String provider) {
        return mExternalOauthStore.deleteExternalOauth(provider);
    }

    /**
     * With a null URL nothing is requested and the callback is never called.
     */
    public void getQuickBooking(String quickBookingsUrl, final GenericCallback<List<QuickBooking>> callback) {
        if (quickBookingsUrl != null) {
            QuickBookingApi quickBookingApi = mBookingComponent.quickBookingApi();
            quickBookingApi.fetchQuickBookingsAsync(quickBookingsUrl)
                    .subscribe(new Action1<List<QuickBooking>>() {
                        @Override
                        public void call(List<QuickBooking> quickBookings) {
                            callback.onSuccess(quickBookings);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            callback.onError(throwable);
                        }
                    });
        }
    }

    /**
     * The form is fetched only when the returned Observable is subscribed. With a null or empty
     * bookingURL the subscriber gets an IllegalArgumentException instead.
     */
    public Observable<BookingConfirmation> requestQuickBooking(final Activity theActivity,
                                                               QuickBooking quickBooking,
                                                               final BookingListener theListener) {

        final String quickBookingUrl = quickBooking.bookingURL();

        // Emits an error when the booking URL is null or empty.
        return !TextUtils.isEmpty(quickBookingUrl)
                ? mBookingServiceSdkTemp.getFormAsync(quickBookingUrl)
                .flatMap(new Func1<BookingForm, Observable<BookingConfirmation>>() {
                    @Override
                    public Observable<BookingConfirmation> call(BookingForm bookingForm) {
                        return startOauthFlowIfNeeded(theActivity, bookingForm, theListener);
                    }
                })
                : Observable.<BookingConfirmation>error(new IllegalArgumentException("No booking URL"));
    }


    /**
     * Chains the credential check, the post and the confirmation lookup. With stored credentials
     * the form is posted at once. Without them, the listener is notified and the OAuth flow is
     * started instead of posting.
     */
    private Observable<BookingConfirmation> startOauthFlowIfNeeded(final Activity theActivity, final BookingForm oauthForm,
                                                                   final BookingListener theListener) {

        if (!oauthForm.isOAuthForm()) {
            return null;
        }

        return needsAuthentication(oauthForm)
                .flatMap(new Func1<Boolean, Observable<BookingForm>>() {
                    @Override
                    public Observable<BookingForm> call(Boolean needsAuthentication) {

                        if (needsAuthentication) {
                            if (theListener != null) {
                                theListener.oauthFlowStarted();
                            }
                            startOauthFlow(theActivity, oauthForm);
                            return null;
                        } else {
                            return postBookingForm(oauthForm);
                        }
                    }
                })
                .flatMap(new Func1<BookingForm, Observable<BookingConfirmation>>() {
                    @Override
                    public Observable<BookingConfirmation> call(BookingForm bookingForm) {
                        Observable<BookingConfirmation> bookingConfirmation = null;

                        //Check if this is a booked trip
                        if (bookingForm != null &&
                                bookingForm.getAction().getTitle().toLowerCase().equals("done") &&
                                bookingForm.getRefreshURLForSourceObject() != null) {
                            // Reached only when the action title equals "done" in any letter case,
                            // for example "Done", and a refresh URL is present; the monitor builds
                            // the confirmation from that trip URL.
                            String updateTripUrl = bookingForm.getRefreshURLForSourceObject();
                            bookingConfirmation = mTripRawRealtimeMonitor.getBookingConfirmationFromTrip(updateTripUrl);
                        }

                        return bookingConfirmation;
                    }
                });
    }


    /**
     * Order matters: the caller activity class is registered and the form is saved before the
     * intent is launched, so both are in place before control leaves for the OAuth link.
     */
    private void startOauthFlow(final Activity theActivity, final BookingForm oauthForm) {

        BookingLinkResolverActivity.setCurrentActivityCaller(theActivity.getClass());

        //Keep the incomplete form in SharedPreferences
        SharedPreferences prefs = mContext.getSharedPreferences(
                SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        String json = gson.toJson(oauthForm);
        prefsEditor.putString(SHARED_PREFS_NAME_FORM, json);

        // apply writes asynchronously, unlike the commit calls used for the account session. Only
        // one pending form is kept, and a later one overwrites it.
        prefsEditor.apply();

        Intent intent = new Intent(Intent.ACTION_VIEW, oauthForm.getOAuthLink());
        theActivity.startActivity(intent);
    }

    /**
     * Posts the form the same way as the credentialed branch of startOauthFlowIfNeeded.
     */
    public Observable<BookingForm> oauthCallbackHandleResponse(BookingForm bookingForm) {
        return postBookingForm(bookingForm);
    }

    /**
     * Builds the request body from all of the form's groups and posts it to the action URL; the
     * response arrives as the next BookingForm.
     */
    private Observable<BookingForm> postBookingForm(final BookingForm theBookingForm) {

        BookingApi bookingApi = mBookingComponent.bookingApi();
        InputForm inputForm = InputForm.from(theBookingForm.getForm());
        String theBookingUrl = theBookingForm.getAction().getUrl();

        return bookingApi.postFormAsync(theBookingUrl, inputForm);
    }


    /**
     * Emits true when credentials must still be obtained, and a form with no value always needs
     * them. Otherwise the value's string is the lookup key: a stored record is attached to the
     * form through setAuthData and gives false, while a missing record or a lookup error gives
     * true.
     */
    public Observable<Boolean> needsAuthentication(final BookingForm bookingForm) {

        Observable<ExternalOAuth> oAuthObservable = null;
        if (bookingForm.getValue() != null) {
            oAuthObservable = mExternalOauthStore.getExternalOauth(bookingForm.getValue().toString())
                    .toObservable();

            return oAuthObservable
                    .onErrorResumeNext(new Func1<Throwable, Observable<? extends ExternalOAuth>>() {
                        @Override
                        public Observable<? extends ExternalOAuth> call(Throwable throwable) {
                            // Lookup failures become a null item, so the map below reports true
                            // instead of passing the error on.
                            return Observable.just(null);
                        }
                    })
                    .doOnNext(new Action1<ExternalOAuth>() {
                        @Override
                        public void call(ExternalOAuth externalOAuth) {
                            if (externalOAuth != null) {
                                bookingForm.setAuthData(externalOAuth);
                            }
                        }
                    })
                    .map(new Func1<ExternalOAuth, Boolean>() {
                        @Override
                        public Boolean call(ExternalOAuth externalOAuth) {
                            return externalOAuth == null;
                        }
                    });

        } else {
            return Observable.just(true);
        }

    }

    public BookingClientComponent getBookingClientComponent() {
        return component;
    }

    /**
     * Fetches the form at cancelUrl and inspects its first group; success requires its
     * update_status field to hold "canceled". For example, a value of "pending" reports "Canceling
     * booking failed.", a null first group reports "BookingForm is null", and request errors pass
     * through unchanged.
     */
    public void cancelQuickBooking(final String cancelUrl,
                                   final GenericCallback<BookingForm> theCallback) {
        BookingApi bookingApi = mBookingComponent.bookingApi();
        bookingApi.getFormAsync(cancelUrl)
                .subscribe(new Action1<BookingForm>() {
                    @Override
                    public void call(BookingForm bookingForm) {

                        boolean isCanceled = false;

                        FormGroup formGroup = bookingForm.getForm().get(0);
                        if (formGroup != null) {
                            // Only the first update_status field is read; without one, isCanceled
                            // stays false.
                            for (FormField formField : formGroup.getFields()) {
                                if (formField.getId().equals("update_status")) {
                                    isCanceled = formField.getValue().equals("canceled");
                                    break;
                                }
                            }

                            if (isCanceled) {
                                theCallback.onSuccess(bookingForm);
                            } else {
                                theCallback.onError(new Throwable("Canceling booking failed."));
                            }
                        } else {
                            theCallback.onError(new Throwable("BookingForm is null"));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        theCallback.onError(throwable);
                    }
                });

    }


    /**
     * Asynchronous lookup handed to the realtime monitor.
     */
    public Observable<TripRawRealtimeMonitor.TripExtraBookingInfo> getBookedTripFromUrlAsync(String theTripUpdateUrl) {
        return mTripRawRealtimeMonitor.getTripFromUrlAsync(theTripUpdateUrl);
    }

    /**
     * Synchronous counterpart of getBookedTripFromUrlAsync that returns the monitor's result
     * directly.
     */
    public TripRawRealtimeMonitor.TripExtraBookingInfo getBookedTripFromUrl(String theTripUpdateUrl) {
        return mTripRawRealtimeMonitor.getTripFromUrl(theTripUpdateUrl);
    }


}
