// Stand-in for the routing SDK's generated MainModule_GetRoutingApiFactoryFactory (Dagger 2.0
// output), written by hand in the form of its generated siblings.
package com.elrilin.android.tripkit;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.functions.Func1;

/**
 * Provides a function from a region URL to RoutingApi. Both providers are resolved on every get().
 */
public final class MainModule_GetRoutingApiFactoryFactory implements Factory<Func1<String, RoutingApi>> {
  private final MainModule module;
  private final Provider<Gson> gsonProvider;
  private final Provider<OkHttpClient> httpClientProvider;

  public MainModule_GetRoutingApiFactoryFactory(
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
  public Func1<String, RoutingApi> get() {  
    Func1<String, RoutingApi> provided = module.getRoutingApiFactory(gsonProvider.get(), httpClientProvider.get());
    if (provided == null) {
      // The provides method is not marked @Nullable, so a null result is rejected here.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Func1<String, RoutingApi>> create(
      MainModule module,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new MainModule_GetRoutingApiFactoryFactory(module, gsonProvider, httpClientProvider);
  }
}
