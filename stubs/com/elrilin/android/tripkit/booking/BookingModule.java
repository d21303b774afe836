// Stand-in for the routing SDK's booking module: the Dagger bindings of the booking API, the kept
// provider sign-ins ("externalOAuths.db", the database the app's BookingController opens too) and
// the booking service.
package com.elrilin.android.tripkit.booking;

import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrilin.android.tripkit.TripKit;
import com.elrilin.android.tripkit.booking.viewmodel.BookingViewModel;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

@Module
public class BookingModule {
    private static final String EXTERNAL_OAUTH_DB = "externalOAuths.db";

    @Provides
    SQLiteOpenHelper databaseHelper() {
        return new ExternalOAuthDbHelper(TripKit.singleton().configs().context(), EXTERNAL_OAUTH_DB);
    }

    @Provides
    ExternalOAuthEntityAdapter provideOlympicEntityAdapter() {
        return new ExternalOAuthEntityAdapter();
    }

    @Provides
    ExternalOAuthStore getExternalOAuthStore(SQLiteOpenHelper databaseHelper, ExternalOAuthEntityAdapter entityAdapter) {
        return new ExternalOAuthStoreImpl(databaseHelper, entityAdapter);
    }

    @Provides
    ExternalOAuthService getExternalOAuthService(ExternalOAuthStore store) {
        return new ExternalOAuthService(store);
    }

    @Provides
    BookingApi bookingApi(OkHttpClient httpClient) {
        return retrofit(httpClient).create(BookingApi.class);
    }

    @Provides
    QuickBookingApi quickBookingApi(OkHttpClient httpClient) {
        return retrofit(httpClient).create(QuickBookingApi.class);
    }

    @Provides
    BookingService getBookingService(BookingApi bookingApi, ExternalOAuthStore store) {
        return new BookingServiceImpl(bookingApi, store);
    }

    @Provides
    BookingViewModel bookingViewModel(BookingService bookingService) {
        return new BookingViewModel(bookingService);
    }

    /**
     * Requests go to the absolute URLs the server hands out; calls run on an io thread.
     */
    private static Retrofit retrofit(OkHttpClient httpClient) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(FormField.class, new FormFieldJsonAdapter())
                .create();
        return new Retrofit.Builder()
                .baseUrl(TripKit.singleton().getBaseUrl())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }
}
