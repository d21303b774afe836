/*
 * Dagger factory for LocationInfoApi: each get pulls a Gson and an okhttp3 OkHttpClient from their
 * providers and hands both to MainModule's getLocationInfoApi, returning its result.
 */
package com.elrilin.android.tripkit;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class MainModule_GetLocationInfoApiFactory implements Factory<LocationInfoApi> {
  private final MainModule module;
  private final Provider<Gson> gsonProvider;
  private final Provider<OkHttpClient> httpClientProvider;

  public MainModule_GetLocationInfoApiFactory(
      MainModule module,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider) {  
    // These asserts check only when Java assertions are enabled; otherwise a null argument is
    // stored and fails later with a NullPointerException at get.
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public LocationInfoApi get() {  
    LocationInfoApi provided = module.getLocationInfoApi(gsonProvider.get(), httpClientProvider.get());
    // Null from the module method becomes an immediate NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LocationInfoApi> create(
      MainModule module,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new MainModule_GetLocationInfoApiFactory(module, gsonProvider, httpClientProvider);
  }
}
