// Stand-in for the routing SDK's booking: the Dagger 2.0 factory of
// BookingModule.provideOlympicEntityAdapter(), written by hand.
package com.elrilin.android.tripkit.booking;

import dagger.internal.Factory;

public final class BookingModule_ProvideOlympicEntityAdapterFactory implements Factory<ExternalOAuthEntityAdapter> {
  private final BookingModule module;

  public BookingModule_ProvideOlympicEntityAdapterFactory(BookingModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public ExternalOAuthEntityAdapter get() {  
    ExternalOAuthEntityAdapter provided = module.provideOlympicEntityAdapter();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ExternalOAuthEntityAdapter> create(BookingModule module) {  
      return new BookingModule_ProvideOlympicEntityAdapterFactory(module);
  }
}
