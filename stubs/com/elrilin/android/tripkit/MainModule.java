// Stand-in for the routing SDK's MainModule: the Dagger 2.0 module that makes the SDK's services
// from the app's Configs. Every request goes to the ride server the Configs name, or to the region
// servers of its regions answer.
package com.elrilin.android.tripkit;

import android.util.Log;

import com.elrilin.android.common.util.Gsons;
import com.google.gson.Gson;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import javax.inject.Provider;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit.Endpoint;
import retrofit.Endpoints;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Module
public class MainModule {

    private static final String TAG = "TripKit";

    private final Configs configs;

    public MainModule(Configs configs) {
        this.configs = configs;
    }

    /**
     * The ride server's address as the configs give it now, ending in "/".
     */
    static String baseUrl(Configs configs) {
        Func0<Func0<String>> factory = configs.baseUrlAdapterFactory();
        String url = factory != null ? factory.call().call() : null;
        if (url == null) {
            throw new IllegalStateException("The configs give no base URL");
        }
        return url.endsWith("/") ? url : url + "/";
    }

    @Provides
    Configs configs() {
        return configs;
    }

    @Provides
    @Singleton
    RegionDatabaseHelper getRegionDatabaseHelper() {
        return new RegionDatabaseHelper(configs.context());
    }

    @Provides
    @Singleton
    com.squareup.okhttp.OkHttpClient getOkHttpClient() {
        com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder request = chain.request().newBuilder()
                        .header("X-TripGo-RegionEligibility", configs.regionEligibility());
                String userToken = configs.userTokenProvider() != null ? configs.userTokenProvider().call() : null;
                if (userToken != null) {
                    request.header("userToken", userToken);
                }
                return chain.proceed(request.build());
            }
        });
        return client;
    }

    /**
     * The regions come from the ride server itself, read again from the configs on each request.
     */
    @Provides
    RegionsApi getRegionsApi(com.squareup.okhttp.OkHttpClient httpClient) {
        Endpoint endpoint = new Endpoint() {
            @Override
            public String getUrl() {
                return baseUrl(configs);
            }

            @Override
            public String getName() {
                return "ride server";
            }
        };
        return restAdapter(endpoint, getGson(), httpClient).create(RegionsApi.class);
    }

    @Provides
    @Singleton
    Gson getGson() {
        return Gsons.createForLowercaseEnum().newBuilder()
                .registerTypeAdapterFactory(new GsonAdaptersRegionInfo())
                .registerTypeAdapterFactory(new GsonAdaptersRegionInfoResponse())
                .registerTypeAdapterFactory(new GsonAdaptersLocationInfo())
                .registerTypeAdapterFactory(new GsonAdaptersLocationInfoDetails())
                .create();
    }

    @Provides
    @Singleton
    Func1<String, RegionInfoApi> getRegionInfoApiFactory(final Gson gson, final com.squareup.okhttp.OkHttpClient httpClient) {
        return new Func1<String, RegionInfoApi>() {
            @Override
            public RegionInfoApi call(String url) {
                return restAdapter(Endpoints.newFixedEndpoint(url), gson, httpClient).create(RegionInfoApi.class);
            }
        };
    }

    @Provides
    @Singleton
    RegionService getRegionService(RegionDatabaseHelper databaseHelper, RegionsApi regionsApi,
                                   Func1<String, RegionInfoApi> regionInfoApiFactory) {
        return new RegionService(databaseHelper, regionsApi, regionInfoApiFactory, new Func0<String>() {
            @Override
            public String call() {
                return baseUrl(configs);
            }
        });
    }

    @Provides
    Func1<String, RoutingApi> getRoutingApiFactory(final Gson gson, final com.squareup.okhttp.OkHttpClient httpClient) {
        return new Func1<String, RoutingApi>() {
            @Override
            public RoutingApi call(String url) {
                return restAdapter(Endpoints.newFixedEndpoint(url), gson, httpClient).create(RoutingApi.class);
            }
        };
    }

    @Provides
    @Singleton
    RouteService getRouteService(Func1<String, RoutingApi> routingApiFactory, RegionService regionService, Gson gson) {
        return new RouteService(routingApiFactory, regionService, configs);
    }

    @Provides
    BuiltInInterceptor getBuiltInInterceptor() {
        return new BuiltInInterceptor(configs);
    }

    @Provides
    HttpLoggingInterceptor getHttpLoggingInterceptor() {
        return new HttpLoggingInterceptor().setLevel(
                configs.debuggable() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
    }

    /**
     * The logging interceptor is made only for a debuggable app.
     */
    @Provides
    @Singleton
    okhttp3.OkHttpClient getOkHttpClient3(BuiltInInterceptor builtInInterceptor,
                                          Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder().addInterceptor(builtInInterceptor);
        if (configs.debuggable()) {
            builder.addInterceptor(httpLoggingInterceptorProvider.get());
        }
        return builder.build();
    }

    @Provides
    ServiceExtrasService getServiceExtrasService(Gson gson, com.squareup.okhttp.OkHttpClient httpClient,
                                                 RegionService regionService) {
        return new ServiceExtrasService();
    }

    @Provides
    Func1<String, ReportingApi> getReportingApiFactory(final Gson gson, final com.squareup.okhttp.OkHttpClient httpClient) {
        return new Func1<String, ReportingApi>() {
            @Override
            public ReportingApi call(String url) {
                return restAdapter(Endpoints.newFixedEndpoint(url), gson, httpClient).create(ReportingApi.class);
            }
        };
    }

    /**
     * The app's handler, else one that logs.
     */
    @Provides
    @Singleton
    Action1<Throwable> getErrorHandler() {
        if (configs.errorHandler() != null) {
            return configs.errorHandler();
        }
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                Log.e(TAG, "TripKit error", error);
            }
        };
    }

    @Provides
    @Singleton
    Reporter getReporter(Func1<String, ReportingApi> reportingApiFactory, Action1<Throwable> errorHandler) {
        return new Reporter(reportingApiFactory, errorHandler);
    }

    @Provides
    BookingResolver getBookingResolver() {
        return new BookingResolver();
    }

    @Provides
    LocationInfoApi getLocationInfoApi(Gson gson, okhttp3.OkHttpClient httpClient) {
        return retrofit(gson, httpClient).create(LocationInfoApi.class);
    }

    @Provides
    LocationInfoService getLocationInfoService(LocationInfoApi locationInfoApi, RegionService regionService) {
        return new LocationInfoServiceImpl(locationInfoApi, regionService);
    }

    @Provides
    TripUpdateApi getTripUpdateApi(Gson gson, okhttp3.OkHttpClient httpClient) {
        return retrofit(gson, httpClient).create(TripUpdateApi.class);
    }

    @Provides
    @Singleton
    TripUpdater getTripUpdater(TripUpdateApi tripUpdateApi, Gson gson) {
        return new TripUpdater(tripUpdateApi);
    }

    private RestAdapter restAdapter(Endpoint endpoint, Gson gson, com.squareup.okhttp.OkHttpClient httpClient) {
        return new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setClient(new OkClient(httpClient))
                .setConverter(new GsonConverter(gson))
                .setLogLevel(configs.debuggable() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .build();
    }

    /**
     * Its APIs take whole URLs, so the base URL only has to be valid.
     */
    private Retrofit retrofit(Gson gson, okhttp3.OkHttpClient httpClient) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl(configs))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }
}
