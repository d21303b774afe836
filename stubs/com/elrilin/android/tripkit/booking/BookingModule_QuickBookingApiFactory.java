// Stand-in for the routing SDK's booking: the Dagger 2.0 factory of
// BookingModule.quickBookingApi(), written by hand.
package com.elrilin.android.tripkit.booking;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class BookingModule_QuickBookingApiFactory implements Factory<QuickBookingApi> {
  private final BookingModule module;
  private final Provider<OkHttpClient> httpClientProvider;

  public BookingModule_QuickBookingApiFactory(BookingModule module, Provider<OkHttpClient> httpClientProvider) {  
    assert module != null;
    this.module = module;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public QuickBookingApi get() {  
    QuickBookingApi provided = module.quickBookingApi(httpClientProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<QuickBookingApi> create(BookingModule module, Provider<OkHttpClient> httpClientProvider) {  
      return new BookingModule_QuickBookingApiFactory(module, httpClientProvider);
  }
}
