// Stand-in for the routing SDK's generated MainModule_GetBookingResolverFactory (Dagger 2.0
// output), written by hand in the form of its generated siblings.
package com.elrilin.android.tripkit;

import dagger.internal.Factory;

/**
 * Dagger factory for the booking resolver. Unscoped, so each get() asks the module again.
 */
public final class MainModule_GetBookingResolverFactory implements Factory<BookingResolver> {
  private final MainModule module;

  public MainModule_GetBookingResolverFactory(MainModule module) {  
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public BookingResolver get() {  
    BookingResolver provided = module.getBookingResolver();
    if (provided == null) {
      // The provides method is not marked @Nullable, so a null result is rejected here.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BookingResolver> create(MainModule module) {
    return new MainModule_GetBookingResolverFactory(module);
  }
}
