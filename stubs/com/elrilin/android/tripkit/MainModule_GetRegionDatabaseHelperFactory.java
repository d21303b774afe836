// Stand-in for the routing SDK's generated MainModule_GetRegionDatabaseHelperFactory (Dagger 2.0
// output), written by hand in the form of its generated siblings.
package com.elrilin.android.tripkit;

import dagger.internal.Factory;

/**
 * Dagger factory for the region database helper. DaggerTripKit wraps it in a ScopedProvider.
 */
public final class MainModule_GetRegionDatabaseHelperFactory implements Factory<RegionDatabaseHelper> {
  private final MainModule module;

  public MainModule_GetRegionDatabaseHelperFactory(MainModule module) {  
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public RegionDatabaseHelper get() {  
    RegionDatabaseHelper provided = module.getRegionDatabaseHelper();
    if (provided == null) {
      // The provides method is not marked @Nullable, so a null result is rejected here.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RegionDatabaseHelper> create(MainModule module) {
    return new MainModule_GetRegionDatabaseHelperFactory(module);
  }
}
