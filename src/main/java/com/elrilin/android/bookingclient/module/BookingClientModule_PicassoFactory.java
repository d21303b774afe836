/*
 * Dagger factory that asks the module's picasso method for an instance, passing it the context and
 * OkHttp client from their providers. The component wraps this factory in a ScopedProvider, so
 * within one component the module method runs only once.
 */
package com.elrilin.android.bookingclient.module;

import android.content.Context;

import com.squareup.picasso.Picasso;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class BookingClientModule_PicassoFactory implements Factory<Picasso> {
  private final BookingClientModule module;
  private final Provider<Context> contextProvider;
  private final Provider<OkHttpClient> httpClientProvider;

  public BookingClientModule_PicassoFactory(BookingClientModule module, Provider<Context> contextProvider, Provider<OkHttpClient> httpClientProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public Picasso get() {  
    // Both dependencies are resolved before the module method runs, so a failure in either
    // provider stops the call.
    Picasso provided = module.picasso(contextProvider.get(), httpClientProvider.get());
    // The module must not return null. A null result fails at once with a NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Picasso> create(BookingClientModule module, Provider<Context> contextProvider, Provider<OkHttpClient> httpClientProvider) {  
      return new BookingClientModule_PicassoFactory(module, contextProvider, httpClientProvider);
  }
}
