// Stand-in for the routing SDK's generated MainModule_GetRouteServiceFactory (Dagger 2.0
// output), written by hand in the form of its generated siblings.
package com.elrilin.android.tripkit;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.functions.Func1;

/**
 * Wires RouteService from the routing API function, the region service and the Gson.
 */
public final class MainModule_GetRouteServiceFactory implements Factory<RouteService> {
  private final MainModule module;
  private final Provider<Func1<String, RoutingApi>> routingApiFactoryProvider;
  private final Provider<RegionService> regionServiceProvider;
  private final Provider<Gson> gsonProvider;

  public MainModule_GetRouteServiceFactory(
      MainModule module,
      Provider<Func1<String, RoutingApi>> routingApiFactoryProvider,
      Provider<RegionService> regionServiceProvider,
      Provider<Gson> gsonProvider) {  
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert routingApiFactoryProvider != null;
    this.routingApiFactoryProvider = routingApiFactoryProvider;
    assert regionServiceProvider != null;
    this.regionServiceProvider = regionServiceProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public RouteService get() {  
    RouteService provided = module.getRouteService(routingApiFactoryProvider.get(), regionServiceProvider.get(), gsonProvider.get());
    if (provided == null) {
      // The provides method is not marked @Nullable, so a null result is rejected here.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RouteService> create(
      MainModule module,
      Provider<Func1<String, RoutingApi>> routingApiFactoryProvider,
      Provider<RegionService> regionServiceProvider,
      Provider<Gson> gsonProvider) {
    return new MainModule_GetRouteServiceFactory(module, routingApiFactoryProvider, regionServiceProvider, gsonProvider);
  }
}
