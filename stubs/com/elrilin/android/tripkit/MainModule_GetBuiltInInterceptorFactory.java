// Stand-in for the routing SDK's generated MainModule_GetBuiltInInterceptorFactory (Dagger 2.0
// output), written by hand in the form of its generated siblings.
package com.elrilin.android.tripkit;

import dagger.internal.Factory;

/**
 * Dagger factory for the interceptor that adds the SDK's headers to okhttp3 requests.
 */
public final class MainModule_GetBuiltInInterceptorFactory implements Factory<BuiltInInterceptor> {
  private final MainModule module;

  public MainModule_GetBuiltInInterceptorFactory(MainModule module) {  
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public BuiltInInterceptor get() {  
    BuiltInInterceptor provided = module.getBuiltInInterceptor();
    if (provided == null) {
      // The provides method is not marked @Nullable, so a null result is rejected here.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BuiltInInterceptor> create(MainModule module) {
    return new MainModule_GetBuiltInInterceptorFactory(module);
  }
}
