/*
 * Dagger factory that produces an OAuth2CallbackHandler by passing an ExternalOAuthService from
 * its provider to the module's getOAuth2CallbackHandler method. It caches nothing, so each get()
 * calls the module again.
 */
package com.elrilin.android.bookingclient.module;

import com.elrilin.android.bookingclient.OAuth2CallbackHandler;
import com.elrilin.android.tripkit.booking.ExternalOAuthService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookingClientModule_GetOAuth2CallbackHandlerFactory implements Factory<OAuth2CallbackHandler> {
  private final BookingClientModule module;
  private final Provider<ExternalOAuthService> externalOAuthServiceProvider;

  public BookingClientModule_GetOAuth2CallbackHandlerFactory(BookingClientModule module, Provider<ExternalOAuthService> externalOAuthServiceProvider) {  
    assert module != null;
    this.module = module;
    assert externalOAuthServiceProvider != null;
    this.externalOAuthServiceProvider = externalOAuthServiceProvider;
  }

  @Override
  public OAuth2CallbackHandler get() {  
    // The service provider is asked on every call. Whether that yields a new service depends on
    // how that provider is scoped.
    OAuth2CallbackHandler provided = module.getOAuth2CallbackHandler(externalOAuthServiceProvider.get());
    // A null from the module is turned into a NullPointerException here rather than being handed
    // to the caller.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<OAuth2CallbackHandler> create(BookingClientModule module, Provider<ExternalOAuthService> externalOAuthServiceProvider) {  
      return new BookingClientModule_GetOAuth2CallbackHandlerFactory(module, externalOAuthServiceProvider);
  }
}
