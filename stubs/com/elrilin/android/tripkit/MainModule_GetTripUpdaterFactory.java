// Stand-in for the routing SDK's generated MainModule_GetTripUpdaterFactory (Dagger 2.0
// output), written by hand in the form of its generated siblings.
package com.elrilin.android.tripkit;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds TripUpdater from the trip update API and the Gson. DaggerTripKit wraps it in a ScopedProvider.
 */
public final class MainModule_GetTripUpdaterFactory implements Factory<TripUpdater> {
  private final MainModule module;
  private final Provider<TripUpdateApi> tripUpdateApiProvider;
  private final Provider<Gson> gsonProvider;

  public MainModule_GetTripUpdaterFactory(
      MainModule module,
      Provider<TripUpdateApi> tripUpdateApiProvider,
      Provider<Gson> gsonProvider) {  
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert tripUpdateApiProvider != null;
    this.tripUpdateApiProvider = tripUpdateApiProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public TripUpdater get() {  
    TripUpdater provided = module.getTripUpdater(tripUpdateApiProvider.get(), gsonProvider.get());
    if (provided == null) {
      // The provides method is not marked @Nullable, so a null result is rejected here.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<TripUpdater> create(
      MainModule module,
      Provider<TripUpdateApi> tripUpdateApiProvider,
      Provider<Gson> gsonProvider) {
    return new MainModule_GetTripUpdaterFactory(module, tripUpdateApiProvider, gsonProvider);
  }
}
