// Stand-in for the routing SDK's generated MainModule_GetRegionsApiFactory (Dagger 2.0
// output), written by hand in the form of its generated siblings.
package com.elrilin.android.tripkit;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the regions API from the com.squareup.okhttp client. The provider is resolved on every get().
 */
public final class MainModule_GetRegionsApiFactory implements Factory<RegionsApi> {
  private final MainModule module;
  private final Provider<OkHttpClient> httpClientProvider;

  public MainModule_GetRegionsApiFactory(
      MainModule module,
      Provider<OkHttpClient> httpClientProvider) {  
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public RegionsApi get() {  
    RegionsApi provided = module.getRegionsApi(httpClientProvider.get());
    if (provided == null) {
      // The provides method is not marked @Nullable, so a null result is rejected here.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RegionsApi> create(
      MainModule module,
      Provider<OkHttpClient> httpClientProvider) {
    return new MainModule_GetRegionsApiFactory(module, httpClientProvider);
  }
}
