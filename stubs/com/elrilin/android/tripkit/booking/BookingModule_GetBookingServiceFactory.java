// Stand-in for the routing SDK's booking: the Dagger 2.0 factory of
// BookingModule.getBookingService(), written by hand.
package com.elrilin.android.tripkit.booking;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookingModule_GetBookingServiceFactory implements Factory<BookingService> {
  private final BookingModule module;
  private final Provider<BookingApi> bookingApiProvider;
  private final Provider<ExternalOAuthStore> storeProvider;

  public BookingModule_GetBookingServiceFactory(BookingModule module, Provider<BookingApi> bookingApiProvider, Provider<ExternalOAuthStore> storeProvider) {  
    assert module != null;
    this.module = module;
    assert bookingApiProvider != null;
    this.bookingApiProvider = bookingApiProvider;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public BookingService get() {  
    BookingService provided = module.getBookingService(bookingApiProvider.get(), storeProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BookingService> create(BookingModule module, Provider<BookingApi> bookingApiProvider, Provider<ExternalOAuthStore> storeProvider) {  
      return new BookingModule_GetBookingServiceFactory(module, bookingApiProvider, storeProvider);
  }
}
