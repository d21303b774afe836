/*
 * Dagger factory that supplies a Func1 mapping a String to a RegionInfoApi, obtained from
 * MainModule's getRegionInfoApiFactory with a Gson and an OkHttpClient. The client here is the
 * com.squareup.okhttp type, not the okhttp3 client that MainModule_GetOkHttpClient3Factory
 * provides.
 */
package com.elrilin.android.tripkit;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.functions.Func1;

public final class MainModule_GetRegionInfoApiFactoryFactory implements Factory<Func1<String, RegionInfoApi>> {
  private final MainModule module;
  private final Provider<Gson> gsonProvider;
  private final Provider<OkHttpClient> httpClientProvider;

  public MainModule_GetRegionInfoApiFactoryFactory(
      MainModule module,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider) {  
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public Func1<String, RegionInfoApi> get() {  
    // Gson and the client are resolved when get runs, not when the returned function is later
    // applied to a string.
    Func1<String, RegionInfoApi> provided = module.getRegionInfoApiFactory(gsonProvider.get(), httpClientProvider.get());
    // A null function is refused with a NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Func1<String, RegionInfoApi>> create(
      MainModule module,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new MainModule_GetRegionInfoApiFactoryFactory(module, gsonProvider, httpClientProvider);
  }
}
