// Stand-in for the routing SDK's booking client: the Dagger 2.0 factory of
// BookingClientModule.provideGson(), written by hand.
package com.elrilin.android.bookingclient.module;

import com.google.gson.Gson;

import dagger.internal.Factory;

public final class BookingClientModule_ProvideGsonFactory implements Factory<Gson> {
  private final BookingClientModule module;

  public BookingClientModule_ProvideGsonFactory(BookingClientModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {  
    Gson provided = module.provideGson();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Gson> create(BookingClientModule module) {  
      return new BookingClientModule_ProvideGsonFactory(module);
  }
}
