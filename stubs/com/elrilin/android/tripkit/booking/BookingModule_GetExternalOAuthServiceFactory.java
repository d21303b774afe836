// Stand-in for the routing SDK's booking: the Dagger 2.0 factory of
// BookingModule.getExternalOAuthService(), written by hand.
package com.elrilin.android.tripkit.booking;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookingModule_GetExternalOAuthServiceFactory implements Factory<ExternalOAuthService> {
  private final BookingModule module;
  private final Provider<ExternalOAuthStore> storeProvider;

  public BookingModule_GetExternalOAuthServiceFactory(BookingModule module, Provider<ExternalOAuthStore> storeProvider) {  
    assert module != null;
    this.module = module;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public ExternalOAuthService get() {  
    ExternalOAuthService provided = module.getExternalOAuthService(storeProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ExternalOAuthService> create(BookingModule module, Provider<ExternalOAuthStore> storeProvider) {  
      return new BookingModule_GetExternalOAuthServiceFactory(module, storeProvider);
  }
}
