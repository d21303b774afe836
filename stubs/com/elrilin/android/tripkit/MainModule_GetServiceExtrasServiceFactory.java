// Stand-in for the routing SDK's generated MainModule_GetServiceExtrasServiceFactory (Dagger 2.0
// output), written by hand in the form of its generated siblings.
package com.elrilin.android.tripkit;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds ServiceExtrasService. All three providers are resolved on every get().
 */
public final class MainModule_GetServiceExtrasServiceFactory implements Factory<ServiceExtrasService> {
  private final MainModule module;
  private final Provider<Gson> gsonProvider;
  private final Provider<OkHttpClient> httpClientProvider;
  private final Provider<RegionService> regionServiceProvider;

  public MainModule_GetServiceExtrasServiceFactory(
      MainModule module,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<RegionService> regionServiceProvider) {  
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
    assert regionServiceProvider != null;
    this.regionServiceProvider = regionServiceProvider;
  }

  @Override
  public ServiceExtrasService get() {  
    ServiceExtrasService provided = module.getServiceExtrasService(gsonProvider.get(), httpClientProvider.get(), regionServiceProvider.get());
    if (provided == null) {
      // The provides method is not marked @Nullable, so a null result is rejected here.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ServiceExtrasService> create(
      MainModule module,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<RegionService> regionServiceProvider) {
    return new MainModule_GetServiceExtrasServiceFactory(module, gsonProvider, httpClientProvider, regionServiceProvider);
  }
}
