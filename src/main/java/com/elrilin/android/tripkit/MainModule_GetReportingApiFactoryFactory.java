/*
 * Dagger factory that supplies a Func1 mapping a String to a ReportingApi, produced by
 * MainModule's getReportingApiFactory from a Gson and a com.squareup.okhttp OkHttpClient, the same
 * inputs used for the region info function.
 */
package com.elrilin.android.tripkit;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.functions.Func1;

public final class MainModule_GetReportingApiFactoryFactory implements Factory<Func1<String, ReportingApi>> {
  private final MainModule module;
  private final Provider<Gson> gsonProvider;
  private final Provider<OkHttpClient> httpClientProvider;

  public MainModule_GetReportingApiFactoryFactory(
      MainModule module,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider) {  
    // These asserts run only with Java assertions enabled; otherwise nulls pass silently until get
    // dereferences a provider.
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public Func1<String, ReportingApi> get() {  
    Func1<String, ReportingApi> provided = module.getReportingApiFactory(gsonProvider.get(), httpClientProvider.get());
    // A null function from the module becomes a NullPointerException here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Func1<String, ReportingApi>> create(
      MainModule module,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new MainModule_GetReportingApiFactoryFactory(module, gsonProvider, httpClientProvider);
  }
}
