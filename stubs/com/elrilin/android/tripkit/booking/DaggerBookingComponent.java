// Stand-in for the routing SDK's booking: the Dagger 2.0 component, written by hand. The OkHttp 3
// client comes from the TripKit component it depends on.
package com.elrilin.android.tripkit.booking;

import com.elrilin.android.tripkit.TripKit;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerBookingComponent implements BookingComponent {
  private Provider<OkHttpClient> getOkHttpClient3Provider;
  private Provider<BookingApi> bookingApiProvider;
  private Provider<AuthService> authServiceProvider;
  private Provider<QuickBookingApi> quickBookingApiProvider;

  private DaggerBookingComponent(Builder builder) {  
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
    this.bookingApiProvider = BookingModule_BookingApiFactory.create(builder.bookingModule, getOkHttpClient3Provider);
    this.authServiceProvider = AuthService_Factory.create(bookingApiProvider);
    this.quickBookingApiProvider = BookingModule_QuickBookingApiFactory.create(builder.bookingModule, getOkHttpClient3Provider);
  }

  @Override
  public BookingApi bookingApi() {  
    return bookingApiProvider.get();
  }

  @Override
  public AuthService authService() {  
    return authServiceProvider.get();
  }

  @Override
  public QuickBookingApi quickBookingApi() {  
    return quickBookingApiProvider.get();
  }

  public static final class Builder {
    private BookingModule bookingModule;
    private TripKit tripKit;
  
    private Builder() {  
    }
  
    public BookingComponent build() {  
      if (bookingModule == null) {
        this.bookingModule = new BookingModule();
      }
      if (tripKit == null) {
        throw new IllegalStateException("tripKit must be set");
      }
      return new DaggerBookingComponent(this);
    }
  
    public Builder bookingModule(BookingModule bookingModule) {  
      if (bookingModule == null) {
        throw new NullPointerException("bookingModule");
      }
      this.bookingModule = bookingModule;
      return this;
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
