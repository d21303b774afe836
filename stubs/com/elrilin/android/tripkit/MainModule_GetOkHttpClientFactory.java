// Stand-in for the routing SDK's generated MainModule_GetOkHttpClientFactory (Dagger 2.0
// output), written by hand in the form of its generated siblings.
package com.elrilin.android.tripkit;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;

/**
 * Dagger factory for the com.squareup.okhttp client that the Retrofit 1 APIs use.
 */
public final class MainModule_GetOkHttpClientFactory implements Factory<OkHttpClient> {
  private final MainModule module;

  public MainModule_GetOkHttpClientFactory(MainModule module) {  
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public OkHttpClient get() {  
    OkHttpClient provided = module.getOkHttpClient();
    if (provided == null) {
      // The provides method is not marked @Nullable, so a null result is rejected here.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<OkHttpClient> create(MainModule module) {
    return new MainModule_GetOkHttpClientFactory(module);
  }
}
