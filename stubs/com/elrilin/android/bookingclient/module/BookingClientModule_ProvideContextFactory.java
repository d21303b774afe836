// Stand-in for the routing SDK's booking client: the Dagger 2.0 factory of
// BookingClientModule.provideContext(), written by hand.
package com.elrilin.android.bookingclient.module;

import android.content.Context;

import dagger.internal.Factory;

public final class BookingClientModule_ProvideContextFactory implements Factory<Context> {
  private final BookingClientModule module;

  public BookingClientModule_ProvideContextFactory(BookingClientModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {  
    Context provided = module.provideContext();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Context> create(BookingClientModule module) {  
      return new BookingClientModule_ProvideContextFactory(module);
  }
}
