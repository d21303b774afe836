// Stand-in for the routing SDK's booking: the Dagger 2.0 factory of
// BookingModule.bookingApi(), written by hand.
package com.elrilin.android.tripkit.booking;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class BookingModule_BookingApiFactory implements Factory<BookingApi> {
  private final BookingModule module;
  private final Provider<OkHttpClient> httpClientProvider;

  public BookingModule_BookingApiFactory(BookingModule module, Provider<OkHttpClient> httpClientProvider) {  
    assert module != null;
    this.module = module;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public BookingApi get() {  
    BookingApi provided = module.bookingApi(httpClientProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BookingApi> create(BookingModule module, Provider<OkHttpClient> httpClientProvider) {  
      return new BookingModule_BookingApiFactory(module, httpClientProvider);
  }
}
