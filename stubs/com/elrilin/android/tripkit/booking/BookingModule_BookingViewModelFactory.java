// Stand-in for the routing SDK's booking: the Dagger 2.0 factory of
// BookingModule.bookingViewModel(), written by hand.
package com.elrilin.android.tripkit.booking;

import com.elrilin.android.tripkit.booking.viewmodel.BookingViewModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookingModule_BookingViewModelFactory implements Factory<BookingViewModel> {
  private final BookingModule module;
  private final Provider<BookingService> bookingServiceProvider;

  public BookingModule_BookingViewModelFactory(BookingModule module, Provider<BookingService> bookingServiceProvider) {  
    assert module != null;
    this.module = module;
    assert bookingServiceProvider != null;
    this.bookingServiceProvider = bookingServiceProvider;
  }

  @Override
  public BookingViewModel get() {  
    BookingViewModel provided = module.bookingViewModel(bookingServiceProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BookingViewModel> create(BookingModule module, Provider<BookingService> bookingServiceProvider) {  
      return new BookingModule_BookingViewModelFactory(module, bookingServiceProvider);
  }
}
