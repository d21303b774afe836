// Stand-in for the routing SDK's booking client: the Dagger 2.0 factory of
// BookingClientModule.provideBus(), written by hand.
package com.elrilin.android.bookingclient.module;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

public final class BookingClientModule_ProvideBusFactory implements Factory<Bus> {
  private final BookingClientModule module;

  public BookingClientModule_ProvideBusFactory(BookingClientModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Bus get() {  
    Bus provided = module.provideBus();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Bus> create(BookingClientModule module) {  
      return new BookingClientModule_ProvideBusFactory(module);
  }
}
