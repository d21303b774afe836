/*
 * Dagger factory for the okhttp3 OkHttpClient, built by MainModule's getOkHttpClient3 from a
 * BuiltInInterceptor and the HTTP logging interceptor binding.
 * MainModule_GetLocationInfoApiFactory takes a provider of this same okhttp3 client type.
 */
package com.elrilin.android.tripkit;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class MainModule_GetOkHttpClient3Factory implements Factory<OkHttpClient> {
  private final MainModule module;
  private final Provider<BuiltInInterceptor> builtInInterceptorProvider;
  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  public MainModule_GetOkHttpClient3Factory(
      MainModule module,
      Provider<BuiltInInterceptor> builtInInterceptorProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {  
    assert module != null;
    this.module = module;
    assert builtInInterceptorProvider != null;
    this.builtInInterceptorProvider = builtInInterceptorProvider;
    assert httpLoggingInterceptorProvider != null;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {  
    // The built-in interceptor is resolved to an instance here, but the logging interceptor is
    // passed as its Provider, so obtaining that instance is left to getOkHttpClient3.
    OkHttpClient provided = module.getOkHttpClient3(builtInInterceptorProvider.get(), httpLoggingInterceptorProvider);
    // A null client is refused with a NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<OkHttpClient> create(
      MainModule module,
      Provider<BuiltInInterceptor> builtInInterceptorProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    return new MainModule_GetOkHttpClient3Factory(module, builtInInterceptorProvider, httpLoggingInterceptorProvider);
  }
}
