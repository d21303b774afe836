// Stand-in for the routing SDK's booking: the Dagger 2.0 factory of
// BookingModule.databaseHelper(), written by hand.
package com.elrilin.android.tripkit.booking;

import android.database.sqlite.SQLiteOpenHelper;

import dagger.internal.Factory;

public final class BookingModule_DatabaseHelperFactory implements Factory<SQLiteOpenHelper> {
  private final BookingModule module;

  public BookingModule_DatabaseHelperFactory(BookingModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public SQLiteOpenHelper get() {  
    SQLiteOpenHelper provided = module.databaseHelper();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SQLiteOpenHelper> create(BookingModule module) {  
      return new BookingModule_DatabaseHelperFactory(module);
  }
}
