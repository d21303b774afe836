/*
 * Supplies ExtendedBookingViewModel instances for dependency injection: each get call pulls a
 * BookingViewModel from the held provider and wraps it in a new view model.
 */
package com.elrilin.android.bookingclient.viewmodel;

import com.elrilin.android.tripkit.booking.viewmodel.BookingViewModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExtendedBookingViewModel_Factory implements Factory<ExtendedBookingViewModel> {
  private final Provider<BookingViewModel> coreViewModelProvider;

  public ExtendedBookingViewModel_Factory(Provider<BookingViewModel> coreViewModelProvider) {  
    // The assert is checked only when assertions are enabled; without them a null provider is
    // stored and fails with a NullPointerException in get.
    assert coreViewModelProvider != null;
    this.coreViewModelProvider = coreViewModelProvider;
  }

  @Override
  public ExtendedBookingViewModel get() {  
    return new ExtendedBookingViewModel(coreViewModelProvider.get());
  }

  public static Factory<ExtendedBookingViewModel> create(Provider<BookingViewModel> coreViewModelProvider) {  
    return new ExtendedBookingViewModel_Factory(coreViewModelProvider);
  }
}
