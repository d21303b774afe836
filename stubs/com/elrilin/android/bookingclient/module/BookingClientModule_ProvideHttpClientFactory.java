// Stand-in for the routing SDK's booking client: the Dagger 2.0 factory of
// BookingClientModule.provideHttpClient(), written by hand.
package com.elrilin.android.bookingclient.module;

import dagger.internal.Factory;

import okhttp3.OkHttpClient;

public final class BookingClientModule_ProvideHttpClientFactory implements Factory<OkHttpClient> {
  private final BookingClientModule module;

  public BookingClientModule_ProvideHttpClientFactory(BookingClientModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public OkHttpClient get() {  
    OkHttpClient provided = module.provideHttpClient();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<OkHttpClient> create(BookingClientModule module) {  
      return new BookingClientModule_ProvideHttpClientFactory(module);
  }
}
