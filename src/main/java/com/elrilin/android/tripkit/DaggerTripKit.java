/*
 * Wires the TripKit object graph from a single MainModule. Each provider field wraps a module
 * factory, and dependent factories receive the providers they need. Providers wrapped in
 * ScopedProvider create their object on the first get() and return that same instance afterwards,
 * so those services are shared per DaggerTripKit instance. Unwrapped ones go back to their module
 * factory on every get(). Each public accessor simply calls get() on its provider, and the static
 * Builder requires a MainModule before build().
 */
package com.elrilin.android.tripkit;

import com.google.gson.Gson;

import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import rx.functions.Action1;
import rx.functions.Func1;

public final class DaggerTripKit extends TripKit {

  /**
   * Not scoped, so each configs() call reaches the module factory again.
   */
  private Provider<Configs> configsProvider;
  /**
   * Client from the com.squareup.okhttp package, kept alongside the okhttp3 client in
   * getOkHttpClient3Provider; the graph holds both.
   */
  private Provider<com.squareup.okhttp.OkHttpClient> getOkHttpClientProvider;
  private Provider<RegionDatabaseHelper> getRegionDatabaseHelperProvider;
  private Provider<RegionsApi> getRegionsApiProvider;
  private Provider<Gson> getGsonProvider;
  private Provider<Func1<String, RegionInfoApi>> getRegionInfoApiFactoryProvider;
  private Provider<RegionService> getRegionServiceProvider;
  private Provider<Func1<String, RoutingApi>> getRoutingApiFactoryProvider;
  private Provider<RouteService> getRouteServiceProvider;
  private Provider<BuiltInInterceptor> getBuiltInInterceptorProvider;
  private Provider<HttpLoggingInterceptor> getHttpLoggingInterceptorProvider;
  private Provider<OkHttpClient> getOkHttpClient3Provider;
  private Provider<ServiceExtrasService> getServiceExtrasServiceProvider;
  private Provider<Func1<String, ReportingApi>> getReportingApiFactoryProvider;
  private Provider<Action1<Throwable>> getErrorHandlerProvider;
  private Provider<Reporter> getReporterProvider;
  private Provider<BookingResolver> getBookingResolverProvider;
  private Provider<LocationInfoApi> getLocationInfoApiProvider;
  private Provider<LocationInfoService> getLocationInfoServiceProvider;
  private Provider<TripUpdateApi> getTripUpdateApiProvider;
  private Provider<TripUpdater> getTripUpdaterProvider;

  private DaggerTripKit(Builder builder) {
    // Only checked when the JVM runs with assertions enabled; Builder.build() is the sole caller
    // and passes itself.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters because each factory captures the current value of the provider
   * fields passed to it. A dependency must be assigned before anything that uses it, or the
   * dependent factory would hold null. For example, getOkHttpClientProvider is set before
   * getRegionsApiProvider, which takes it as an argument.
   */
  private void initialize(final Builder builder) {
    this.configsProvider = MainModule_ConfigsFactory.create(builder.mainModule);
    this.getRegionDatabaseHelperProvider = ScopedProvider.create(MainModule_GetRegionDatabaseHelperFactory.create(builder.mainModule));
    this.getOkHttpClientProvider = ScopedProvider.create(MainModule_GetOkHttpClientFactory.create(builder.mainModule));
    // Not scoped, so each get() goes back to the module factory, while the client it is given
    // comes from the shared scoped provider.
    this.getRegionsApiProvider = MainModule_GetRegionsApiFactory.create(builder.mainModule, getOkHttpClientProvider);
    this.getGsonProvider = ScopedProvider.create(MainModule_GetGsonFactory.create(builder.mainModule));
    this.getRegionInfoApiFactoryProvider = ScopedProvider.create(MainModule_GetRegionInfoApiFactoryFactory.create(builder.mainModule, getGsonProvider, getOkHttpClientProvider));
    this.getRegionServiceProvider = ScopedProvider.create(MainModule_GetRegionServiceFactory.create(builder.mainModule, getRegionDatabaseHelperProvider, getRegionsApiProvider, getRegionInfoApiFactoryProvider));
    this.getRoutingApiFactoryProvider = MainModule_GetRoutingApiFactoryFactory.create(builder.mainModule, getGsonProvider, getOkHttpClientProvider);
    this.getRouteServiceProvider = ScopedProvider.create(MainModule_GetRouteServiceFactory.create(builder.mainModule, getRoutingApiFactoryProvider, getRegionServiceProvider, getGsonProvider));
    this.getBuiltInInterceptorProvider = MainModule_GetBuiltInInterceptorFactory.create(builder.mainModule);
    this.getHttpLoggingInterceptorProvider = MainModule_GetHttpLoggingInterceptorFactory.create(builder.mainModule);
    // Scoped, so one okhttp3 client is shared; LocationInfoApi and TripUpdateApi are built on it,
    // while the other APIs use the com.squareup.okhttp client.
    this.getOkHttpClient3Provider = ScopedProvider.create(MainModule_GetOkHttpClient3Factory.create(builder.mainModule, getBuiltInInterceptorProvider, getHttpLoggingInterceptorProvider));
    this.getServiceExtrasServiceProvider = MainModule_GetServiceExtrasServiceFactory.create(builder.mainModule, getGsonProvider, getOkHttpClientProvider, getRegionServiceProvider);
    this.getReportingApiFactoryProvider = MainModule_GetReportingApiFactoryFactory.create(builder.mainModule, getGsonProvider, getOkHttpClientProvider);
    this.getErrorHandlerProvider = ScopedProvider.create(MainModule_GetErrorHandlerFactory.create(builder.mainModule));
    // The scoped Reporter depends on the reporting API factory and on the scoped error-handler
    // provider.
    this.getReporterProvider = ScopedProvider.create(MainModule_GetReporterFactory.create(builder.mainModule, getReportingApiFactoryProvider, getErrorHandlerProvider));
    this.getBookingResolverProvider = MainModule_GetBookingResolverFactory.create(builder.mainModule);
    this.getLocationInfoApiProvider = MainModule_GetLocationInfoApiFactory.create(builder.mainModule, getGsonProvider, getOkHttpClient3Provider);
    this.getLocationInfoServiceProvider = MainModule_GetLocationInfoServiceFactory.create(builder.mainModule, getLocationInfoApiProvider, getRegionServiceProvider);
    this.getTripUpdateApiProvider = MainModule_GetTripUpdateApiFactory.create(builder.mainModule, getGsonProvider, getOkHttpClient3Provider);
    this.getTripUpdaterProvider = ScopedProvider.create(MainModule_GetTripUpdaterFactory.create(builder.mainModule, getTripUpdateApiProvider, getGsonProvider));
  }

  @Override
  public Configs configs() {
    return configsProvider.get();
  }

  @Override
  public RegionService getRegionService() {
    return getRegionServiceProvider.get();
  }

  @Override
  public RouteService getRouteService() {
    return getRouteServiceProvider.get();
  }

  @Override
  public com.squareup.okhttp.OkHttpClient getOkHttpClient() {
    return getOkHttpClientProvider.get();
  }

  @Override
  public OkHttpClient getOkHttpClient3() {
    return getOkHttpClient3Provider.get();
  }

  @Override
  public ServiceExtrasService getServiceExtrasService() {
    return getServiceExtrasServiceProvider.get();
  }

  @Override
  public Reporter getReporter() {
    return getReporterProvider.get();
  }

  @Override
  public BookingResolver getBookingResolver() {
    return getBookingResolverProvider.get();
  }

  @Override
  public LocationInfoService getLocationInfoService() {
    return getLocationInfoServiceProvider.get();
  }

  @Override
  public RegionDatabaseHelper getRegionDatabaseHelper() {
    return getRegionDatabaseHelperProvider.get();
  }

  @Override
  public HttpLoggingInterceptor getHttpLoggingInterceptor() {
    return getHttpLoggingInterceptorProvider.get();
  }

  @Override
  public TripUpdater getTripUpdater() {
    return getTripUpdaterProvider.get();
  }

  @Override
  public Action1<Throwable> getErrorHandler() {
    return getErrorHandlerProvider.get();
  }

  /**
   * The only way to construct the component; it holds the single MainModule that every provider
   * draws from.
   */
  public static final class Builder {
    private MainModule mainModule;

    private Builder() {
    }

    public TripKit build() {
      // Fails fast when mainModule() was never called, since every factory in initialize() needs
      // the module.
      if (mainModule == null) {
        throw new IllegalStateException("mainModule must be set");
      }
      return new DaggerTripKit(this);
    }

    public Builder mainModule(MainModule mainModule) {
      // Null is rejected when set, so build() only has to check for a missing call.
      if (mainModule == null) {
        throw new NullPointerException("mainModule");
      }
      this.mainModule = mainModule;
      return this;
    }
  }
}
