// Stand-in for the routing SDK's generated MainModule_GetGsonFactory (Dagger 2.0
// output), written by hand in the form of its generated siblings.
package com.elrilin.android.tripkit;

import com.google.gson.Gson;

import dagger.internal.Factory;

/**
 * Dagger factory for the SDK's Gson. DaggerTripKit wraps it in a ScopedProvider.
 */
public final class MainModule_GetGsonFactory implements Factory<Gson> {
  private final MainModule module;

  public MainModule_GetGsonFactory(MainModule module) {  
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {  
    Gson provided = module.getGson();
    if (provided == null) {
      // The provides method is not marked @Nullable, so a null result is rejected here.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Gson> create(MainModule module) {
    return new MainModule_GetGsonFactory(module);
  }
}
