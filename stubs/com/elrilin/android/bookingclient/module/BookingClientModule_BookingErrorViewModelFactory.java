// Stand-in for the routing SDK's booking client: the Dagger 2.0 factory of
// BookingClientModule.bookingErrorViewModel(), written by hand.
package com.elrilin.android.bookingclient.module;

import com.google.gson.Gson;
import com.elrilin.android.bookingclient.viewmodel.BookingErrorViewModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookingClientModule_BookingErrorViewModelFactory implements Factory<BookingErrorViewModel> {
  private final BookingClientModule module;
  private final Provider<Gson> gsonProvider;

  public BookingClientModule_BookingErrorViewModelFactory(BookingClientModule module, Provider<Gson> gsonProvider) {  
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public BookingErrorViewModel get() {  
    BookingErrorViewModel provided = module.bookingErrorViewModel(gsonProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BookingErrorViewModel> create(BookingClientModule module, Provider<Gson> gsonProvider) {  
      return new BookingClientModule_BookingErrorViewModelFactory(module, gsonProvider);
  }
}
