/*
 * Dagger factory that supplies the error-handling callback, an Action1 taking a Throwable, by
 * calling MainModule's getErrorHandler each time get is invoked.
 */
package com.elrilin.android.tripkit;

import dagger.internal.Factory;

import rx.functions.Action1;

public final class MainModule_GetErrorHandlerFactory implements Factory<Action1<Throwable>> {
  private final MainModule module;

  public MainModule_GetErrorHandlerFactory(MainModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Action1<Throwable> get() {  
    Action1<Throwable> provided = module.getErrorHandler();
    // A null result is rejected so injection never receives a null handler.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Action1<Throwable>> create(MainModule module) {
    return new MainModule_GetErrorHandlerFactory(module);
  }
}
