// Stand-in for the routing SDK's generated MainModule_ConfigsFactory (Dagger 2.0
// output), written by hand in the form of its generated siblings.
package com.elrilin.android.tripkit;

import dagger.internal.Factory;

/**
 * Dagger factory for the configs. Unscoped, so every get() asks the module again.
 */
public final class MainModule_ConfigsFactory implements Factory<Configs> {
  private final MainModule module;

  public MainModule_ConfigsFactory(MainModule module) {  
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public Configs get() {  
    Configs provided = module.configs();
    if (provided == null) {
      // The provides method is not marked @Nullable, so a null result is rejected here.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Configs> create(MainModule module) {
    return new MainModule_ConfigsFactory(module);
  }
}
