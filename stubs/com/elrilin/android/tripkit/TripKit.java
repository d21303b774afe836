// Stand-in for the routing SDK's TripKit: the Dagger 2.0 component (DaggerTripKit) that gives the
// SDK's services, made once at start from the app's Configs and reached through singleton().
package com.elrilin.android.tripkit;

import javax.inject.Singleton;

import dagger.Component;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import rx.functions.Action1;

@Singleton
@Component(modules = MainModule.class)
public abstract class TripKit {

    private static volatile TripKit instance;

    /**
     * Builds the SDK from the app's configs; later calls replace the instance.
     */
    public static synchronized TripKit initialize(Configs configs) {
        instance = DaggerTripKit.builder().mainModule(new MainModule(configs)).build();
        return instance;
    }

    public static TripKit singleton() {
        TripKit tripKit = instance;
        if (tripKit == null) {
            throw new IllegalStateException("TripKit.initialize(Configs) has not been called");
        }
        return tripKit;
    }

    public abstract Configs configs();

    public abstract RegionService getRegionService();

    public abstract RouteService getRouteService();

    public abstract com.squareup.okhttp.OkHttpClient getOkHttpClient();

    public abstract OkHttpClient getOkHttpClient3();

    public abstract ServiceExtrasService getServiceExtrasService();

    public abstract Reporter getReporter();

    public abstract BookingResolver getBookingResolver();

    public abstract LocationInfoService getLocationInfoService();

    public abstract RegionDatabaseHelper getRegionDatabaseHelper();

    public abstract HttpLoggingInterceptor getHttpLoggingInterceptor();

    public abstract TripUpdater getTripUpdater();

    public abstract Action1<Throwable> getErrorHandler();

    /**
     * The ride server's address from the configs, ending in "/".
     */
    public String getBaseUrl() {
        return MainModule.baseUrl(configs());
    }
}
