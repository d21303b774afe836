// Stand-in for the routing SDK's account: the Dagger 2.0 factory of AccountService, written by hand.
package com.elrilin.android.tripkit.account;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AccountService_Factory implements Factory<AccountService> {
  private final Provider<OkHttpClient> httpClientProvider;

  public AccountService_Factory(Provider<OkHttpClient> httpClientProvider) {  
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public AccountService get() {  
    return new AccountService(httpClientProvider.get());
  }

  public static Factory<AccountService> create(Provider<OkHttpClient> httpClientProvider) {  
    return new AccountService_Factory(httpClientProvider);
  }
}
