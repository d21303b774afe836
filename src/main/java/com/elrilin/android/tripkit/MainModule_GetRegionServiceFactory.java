/*
 * Dagger factory for RegionService, which needs three bindings: a RegionDatabaseHelper, a
 * RegionsApi, and a String-to-RegionInfoApi function of the same type
 * MainModule_GetRegionInfoApiFactoryFactory supplies. Each get resolves all three providers and
 * passes them to MainModule's getRegionService; MainModule_GetLocationInfoServiceFactory takes a
 * provider of the resulting service type.
 */
package com.elrilin.android.tripkit;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.functions.Func1;

public final class MainModule_GetRegionServiceFactory implements Factory<RegionService> {
  private final MainModule module;
  private final Provider<RegionDatabaseHelper> databaseHelperProvider;
  private final Provider<RegionsApi> regionsApiProvider;
  private final Provider<Func1<String, RegionInfoApi>> regionInfoApiFactoryProvider;

  public MainModule_GetRegionServiceFactory(
      MainModule module,
      Provider<RegionDatabaseHelper> databaseHelperProvider,
      Provider<RegionsApi> regionsApiProvider,
      Provider<Func1<String, RegionInfoApi>> regionInfoApiFactoryProvider) {  
    // Null arguments are caught here only when assertions are enabled; a null provider otherwise
    // fails at get.
    assert module != null;
    this.module = module;
    assert databaseHelperProvider != null;
    this.databaseHelperProvider = databaseHelperProvider;
    assert regionsApiProvider != null;
    this.regionsApiProvider = regionsApiProvider;
    assert regionInfoApiFactoryProvider != null;
    this.regionInfoApiFactoryProvider = regionInfoApiFactoryProvider;
  }

  @Override
  public RegionService get() {  
    // The providers are resolved left to right: database helper, regions API, then the function.
    RegionService provided = module.getRegionService(databaseHelperProvider.get(), regionsApiProvider.get(), regionInfoApiFactoryProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point that builds the factory from the module and the three providers without
   * further checks.
   */
  public static Factory<RegionService> create(
      MainModule module,
      Provider<RegionDatabaseHelper> databaseHelperProvider,
      Provider<RegionsApi> regionsApiProvider,
      Provider<Func1<String, RegionInfoApi>> regionInfoApiFactoryProvider) {
    return new MainModule_GetRegionServiceFactory(module, databaseHelperProvider, regionsApiProvider, regionInfoApiFactoryProvider);
  }
}
