// Stand-in for the routing SDK's booking: the Dagger 2.0 factory of AuthService, written by hand.
package com.elrilin.android.tripkit.booking;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthService_Factory implements Factory<AuthService> {
  private final Provider<BookingApi> bookingApiProvider;

  public AuthService_Factory(Provider<BookingApi> bookingApiProvider) {  
    assert bookingApiProvider != null;
    this.bookingApiProvider = bookingApiProvider;
  }

  @Override
  public AuthService get() {  
    return new AuthService(bookingApiProvider.get());
  }

  public static Factory<AuthService> create(Provider<BookingApi> bookingApiProvider) {  
    return new AuthService_Factory(bookingApiProvider);
  }
}
