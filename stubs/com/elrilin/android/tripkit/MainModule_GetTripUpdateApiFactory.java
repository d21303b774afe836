// Stand-in for the routing SDK's generated MainModule_GetTripUpdateApiFactory (Dagger 2.0
// output), written by hand in the form of its generated siblings.
package com.elrilin.android.tripkit;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Builds the trip update API on the okhttp3 client, not the com.squareup.okhttp one.
 */
public final class MainModule_GetTripUpdateApiFactory implements Factory<TripUpdateApi> {
  private final MainModule module;
  private final Provider<Gson> gsonProvider;
  private final Provider<OkHttpClient> httpClientProvider;

  public MainModule_GetTripUpdateApiFactory(
      MainModule module,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider) {  
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public TripUpdateApi get() {  
    TripUpdateApi provided = module.getTripUpdateApi(gsonProvider.get(), httpClientProvider.get());
    if (provided == null) {
      // The provides method is not marked @Nullable, so a null result is rejected here.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<TripUpdateApi> create(
      MainModule module,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new MainModule_GetTripUpdateApiFactory(module, gsonProvider, httpClientProvider);
  }
}
