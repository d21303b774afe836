/*
 * Dagger factory for LocationInfoService that chains two other bindings: each get obtains a
 * LocationInfoApi and a RegionService from their providers and passes them to MainModule's
 * getLocationInfoService. Nothing is cached here, so repeated get calls invoke the module method
 * again.
 */
package com.elrilin.android.tripkit;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainModule_GetLocationInfoServiceFactory implements Factory<LocationInfoService> {
  private final MainModule module;
  private final Provider<LocationInfoApi> locationInfoApiProvider;
  private final Provider<RegionService> regionServiceProvider;

  public MainModule_GetLocationInfoServiceFactory(
      MainModule module,
      Provider<LocationInfoApi> locationInfoApiProvider,
      Provider<RegionService> regionServiceProvider) {  
    assert module != null;
    this.module = module;
    assert locationInfoApiProvider != null;
    this.locationInfoApiProvider = locationInfoApiProvider;
    assert regionServiceProvider != null;
    this.regionServiceProvider = regionServiceProvider;
  }

  @Override
  public LocationInfoService get() {  
    // Both providers are resolved on every call, in order: the API first, then the region service.
    LocationInfoService provided = module.getLocationInfoService(locationInfoApiProvider.get(), regionServiceProvider.get());
    // A null service is refused with a NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LocationInfoService> create(
      MainModule module,
      Provider<LocationInfoApi> locationInfoApiProvider,
      Provider<RegionService> regionServiceProvider) {
    return new MainModule_GetLocationInfoServiceFactory(module, locationInfoApiProvider, regionServiceProvider);
  }
}
