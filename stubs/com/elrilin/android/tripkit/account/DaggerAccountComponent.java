// Stand-in for the routing SDK's account: the Dagger 2.0 component, written by hand. The OkHttp 3
// client comes from the TripKit component it depends on.
package com.elrilin.android.tripkit.account;

import com.elrilin.android.tripkit.TripKit;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerAccountComponent implements AccountComponent {
  private Provider<OkHttpClient> getOkHttpClient3Provider;
  private Provider<AccountService> accountServiceProvider;

  private DaggerAccountComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    this.getOkHttpClient3Provider = new Factory<OkHttpClient>() {
      private final TripKit tripKit = builder.tripKit;
      @Override public OkHttpClient get() {
        OkHttpClient provided = tripKit.getOkHttpClient3();
        if (provided == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return provided;
      }
    };
    this.accountServiceProvider = AccountService_Factory.create(getOkHttpClient3Provider);
  }

  @Override
  public AccountService accountService() {  
    return accountServiceProvider.get();
  }

  public static final class Builder {
    private TripKit tripKit;
  
    private Builder() {  
    }
  
    public AccountComponent build() {  
      if (tripKit == null) {
        throw new IllegalStateException("tripKit must be set");
      }
      return new DaggerAccountComponent(this);
    }
  
    public Builder tripKit(TripKit tripKit) {  
      if (tripKit == null) {
        throw new NullPointerException("tripKit");
      }
      this.tripKit = tripKit;
      return this;
    }
  }
}
