// Stand-in for the routing SDK's generated MainModule_GetHttpLoggingInterceptorFactory (Dagger 2.0
// output), written by hand in the form of its generated siblings.
package com.elrilin.android.tripkit;

import dagger.internal.Factory;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Dagger factory for the okhttp3 logging interceptor. Unscoped, so each get() makes a new one.
 */
public final class MainModule_GetHttpLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final MainModule module;

  public MainModule_GetHttpLoggingInterceptorFactory(MainModule module) {  
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {  
    HttpLoggingInterceptor provided = module.getHttpLoggingInterceptor();
    if (provided == null) {
      // The provides method is not marked @Nullable, so a null result is rejected here.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<HttpLoggingInterceptor> create(MainModule module) {
    return new MainModule_GetHttpLoggingInterceptorFactory(module);
  }
}
