// Stand-in for the routing SDK's booking: the Dagger 2.0 factory of
// BookingModule.getExternalOAuthStore(), written by hand.
package com.elrilin.android.tripkit.booking;

import android.database.sqlite.SQLiteOpenHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookingModule_GetExternalOAuthStoreFactory implements Factory<ExternalOAuthStore> {
  private final BookingModule module;
  private final Provider<SQLiteOpenHelper> databaseHelperProvider;
  private final Provider<ExternalOAuthEntityAdapter> entityAdapterProvider;

  public BookingModule_GetExternalOAuthStoreFactory(BookingModule module, Provider<SQLiteOpenHelper> databaseHelperProvider, Provider<ExternalOAuthEntityAdapter> entityAdapterProvider) {  
    assert module != null;
    this.module = module;
    assert databaseHelperProvider != null;
    this.databaseHelperProvider = databaseHelperProvider;
    assert entityAdapterProvider != null;
    this.entityAdapterProvider = entityAdapterProvider;
  }

  @Override
  public ExternalOAuthStore get() {  
    ExternalOAuthStore provided = module.getExternalOAuthStore(databaseHelperProvider.get(), entityAdapterProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ExternalOAuthStore> create(BookingModule module, Provider<SQLiteOpenHelper> databaseHelperProvider, Provider<ExternalOAuthEntityAdapter> entityAdapterProvider) {  
      return new BookingModule_GetExternalOAuthStoreFactory(module, databaseHelperProvider, entityAdapterProvider);
  }
}
