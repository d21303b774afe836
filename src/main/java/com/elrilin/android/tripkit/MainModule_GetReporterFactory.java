/*
 * Dagger factory for Reporter, built by MainModule's getReporter from a String-to-ReportingApi
 * function and the Throwable error handler. These match the types supplied by
 * MainModule_GetReportingApiFactoryFactory and MainModule_GetErrorHandlerFactory, so a Reporter
 * depends on both.
 */
package com.elrilin.android.tripkit;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.functions.Action1;
import rx.functions.Func1;

public final class MainModule_GetReporterFactory implements Factory<Reporter> {
  private final MainModule module;
  private final Provider<Func1<String, ReportingApi>> reportingApiFactoryProvider;
  private final Provider<Action1<Throwable>> errorHandlerProvider;

  public MainModule_GetReporterFactory(
      MainModule module,
      Provider<Func1<String, ReportingApi>> reportingApiFactoryProvider,
      Provider<Action1<Throwable>> errorHandlerProvider) {  
    assert module != null;
    this.module = module;
    assert reportingApiFactoryProvider != null;
    this.reportingApiFactoryProvider = reportingApiFactoryProvider;
    assert errorHandlerProvider != null;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public Reporter get() {  
    // Both dependencies are resolved on every get; nothing is cached here, so each call invokes
    // getReporter again.
    Reporter provided = module.getReporter(reportingApiFactoryProvider.get(), errorHandlerProvider.get());
    // A null Reporter is refused with a NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Reporter> create(
      MainModule module,
      Provider<Func1<String, ReportingApi>> reportingApiFactoryProvider,
      Provider<Action1<Throwable>> errorHandlerProvider) {
    return new MainModule_GetReporterFactory(module, reportingApiFactoryProvider, errorHandlerProvider);
  }
}
