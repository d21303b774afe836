/*
 * Dagger component implementation that builds one provider or members injector per binding when it
 * is constructed, then serves every request from those objects. The builder supplies the two
 * modules. initialize wires the factories in dependency order, passing earlier providers into
 * later ones, and the interface methods delegate to the stored providers and injectors. The bus
 * and Picasso are cached per component through ScopedProvider; the other bindings created here
 * call their module method on each get().
 */
package com.elrilin.android.bookingclient.module;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.elrilin.android.bookingclient.OAuth2CallbackHandler;
import com.elrilin.android.bookingclient.activity.BookingActivity;
import com.elrilin.android.bookingclient.activity.BookingActivity_MembersInjector;
import com.elrilin.android.bookingclient.fragment.BookingFormFragment;
import com.elrilin.android.bookingclient.fragment.BookingFormFragment_MembersInjector;
import com.elrilin.android.bookingclient.fragment.BookingFragment;
import com.elrilin.android.bookingclient.fragment.BookingFragment_MembersInjector;
import com.elrilin.android.bookingclient.viewmodel.BookingErrorViewModel;
import com.elrilin.android.bookingclient.viewmodel.ExtendedBookingViewModel;
import com.elrilin.android.bookingclient.viewmodel.ExtendedBookingViewModel_Factory;
import com.elrilin.android.tripkit.booking.BookingApi;
import com.elrilin.android.tripkit.booking.BookingModule;
import com.elrilin.android.tripkit.booking.BookingModule_BookingApiFactory;
import com.elrilin.android.tripkit.booking.BookingModule_BookingViewModelFactory;
import com.elrilin.android.tripkit.booking.BookingModule_DatabaseHelperFactory;
import com.elrilin.android.tripkit.booking.BookingModule_GetBookingServiceFactory;
import com.elrilin.android.tripkit.booking.BookingModule_GetExternalOAuthServiceFactory;
import com.elrilin.android.tripkit.booking.BookingModule_GetExternalOAuthStoreFactory;
import com.elrilin.android.tripkit.booking.BookingModule_ProvideOlympicEntityAdapterFactory;
import com.elrilin.android.tripkit.booking.BookingService;
import com.elrilin.android.tripkit.booking.ExternalOAuthEntityAdapter;
import com.elrilin.android.tripkit.booking.ExternalOAuthService;
import com.elrilin.android.tripkit.booking.ExternalOAuthStore;
import com.elrilin.android.tripkit.booking.viewmodel.BookingViewModel;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerBookingClientComponent implements BookingClientComponent {
  /**
   * Each field is assigned exactly once in initialize, and the request methods below only read
   * them.
   */
  private Provider<SQLiteOpenHelper> databaseHelperProvider;
  private Provider<ExternalOAuthEntityAdapter> provideOlympicEntityAdapterProvider;
  private Provider<ExternalOAuthStore> getExternalOAuthStoreProvider;
  private Provider<ExternalOAuthService> getExternalOAuthServiceProvider;
  private Provider<OAuth2CallbackHandler> getOAuth2CallbackHandlerProvider;
  private Provider<Bus> provideBusProvider;
  private MembersInjector<BookingActivity> bookingActivityMembersInjector;
  private Provider<OkHttpClient> provideHttpClientProvider;
  private Provider<BookingApi> bookingApiProvider;
  private Provider<BookingService> getBookingServiceProvider;
  private Provider<BookingViewModel> bookingViewModelProvider;
  private Provider<ExtendedBookingViewModel> extendedBookingViewModelProvider;
  private Provider<Gson> provideGsonProvider;
  private Provider<BookingErrorViewModel> bookingErrorViewModelProvider;
  private MembersInjector<BookingFragment> bookingFragmentMembersInjector;
  private Provider<Context> provideContextProvider;
  private Provider<Picasso> picassoProvider;
  private MembersInjector<BookingFormFragment> bookingFormFragmentMembersInjector;

  /**
   * Only build() calls this constructor, after it has made sure both modules are set.
   */
  private DaggerBookingClientComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters: each create call receives providers assigned on earlier lines, and a field read
   * before its own assignment would still be null. For example, the OAuth chain runs database
   * helper and entity adapter, then store, then service, then handler. The store provider is
   * reused later for the booking service.
   */
  private void initialize(final Builder builder) {  
    this.databaseHelperProvider = BookingModule_DatabaseHelperFactory.create(builder.bookingModule);
    this.provideOlympicEntityAdapterProvider = BookingModule_ProvideOlympicEntityAdapterFactory.create(builder.bookingModule);
    this.getExternalOAuthStoreProvider = BookingModule_GetExternalOAuthStoreFactory.create(builder.bookingModule, databaseHelperProvider, provideOlympicEntityAdapterProvider);
    this.getExternalOAuthServiceProvider = BookingModule_GetExternalOAuthServiceFactory.create(builder.bookingModule, getExternalOAuthStoreProvider);
    this.getOAuth2CallbackHandlerProvider = BookingClientModule_GetOAuth2CallbackHandlerFactory.create(builder.bookingClientModule, getExternalOAuthServiceProvider);
    // ScopedProvider keeps the first Bus it gets, so the activity, both fragments and every later
    // injection share one bus per component.
    this.provideBusProvider = ScopedProvider.create(BookingClientModule_ProvideBusFactory.create(builder.bookingClientModule));
    // The supertype injector is a no-op, so this component fills no fields declared above
    // BookingActivity.
    this.bookingActivityMembersInjector = BookingActivity_MembersInjector.create(MembersInjectors.noOp(), provideBusProvider);
    this.provideHttpClientProvider = BookingClientModule_ProvideHttpClientFactory.create(builder.bookingClientModule);
    // The same HTTP client provider feeds both the booking API here and Picasso below. It is not
    // wrapped in ScopedProvider.
    this.bookingApiProvider = BookingModule_BookingApiFactory.create(builder.bookingModule, provideHttpClientProvider);
    this.getBookingServiceProvider = BookingModule_GetBookingServiceFactory.create(builder.bookingModule, bookingApiProvider, getExternalOAuthStoreProvider);
    this.bookingViewModelProvider = BookingModule_BookingViewModelFactory.create(builder.bookingModule, getBookingServiceProvider);
    // The booking API and OAuth store feed the booking service, which feeds the base view model.
    // ExtendedBookingViewModel_Factory then wraps that view model for the fragment.
    this.extendedBookingViewModelProvider = ExtendedBookingViewModel_Factory.create(bookingViewModelProvider);
    this.provideGsonProvider = BookingClientModule_ProvideGsonFactory.create(builder.bookingClientModule);
    this.bookingErrorViewModelProvider = BookingClientModule_BookingErrorViewModelFactory.create(builder.bookingClientModule, provideGsonProvider);
    // The Gson provider goes to both the error view model and the fragment itself, and each of
    // them makes its own get() call.
    this.bookingFragmentMembersInjector = BookingFragment_MembersInjector.create(MembersInjectors.noOp(), extendedBookingViewModelProvider, provideBusProvider, bookingErrorViewModelProvider, provideGsonProvider);
    this.provideContextProvider = BookingClientModule_ProvideContextFactory.create(builder.bookingClientModule);
    // Picasso is cached per component like the bus, so every form fragment shares one image loader
    // built from the context and HTTP client.
    this.picassoProvider = ScopedProvider.create(BookingClientModule_PicassoFactory.create(builder.bookingClientModule, provideContextProvider, provideHttpClientProvider));
    this.bookingFormFragmentMembersInjector = BookingFormFragment_MembersInjector.create(MembersInjectors.noOp(), provideBusProvider, picassoProvider);
  }

  @Override
  public OAuth2CallbackHandler getOAuth2CallbackHandler() {  
    // The handler factory is not scoped, so each call asks the module for a handler again.
    return getOAuth2CallbackHandlerProvider.get();
  }

  @Override
  public void inject(BookingActivity activity) {  
    bookingActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(BookingFragment fragment) {  
    bookingFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(BookingFormFragment fragment) {  
    bookingFormFragmentMembersInjector.injectMembers(fragment);
  }

  /**
   * Collects the modules before build(). bookingClientModule is mandatory, while bookingModule
   * falls back to a default instance.
   */
  public static final class Builder {
    private BookingClientModule bookingClientModule;
    private BookingModule bookingModule;
  
    private Builder() {  
    }
  
    public BookingClientComponent build() {  
      // This module has no default, so build() fails with IllegalStateException until
      // bookingClientModule(...) has been called.
      if (bookingClientModule == null) {
        throw new IllegalStateException("bookingClientModule must be set");
      }
      if (bookingModule == null) {
        // BookingModule can be created with its no-argument constructor, so leaving it unset is
        // allowed.
        this.bookingModule = new BookingModule();
      }
      return new DaggerBookingClientComponent(this);
    }
  
    public Builder bookingClientModule(BookingClientModule bookingClientModule) {  
      // Null is rejected here, so the only way to reach build() without this module is never to
      // call the setter.
      if (bookingClientModule == null) {
        throw new NullPointerException("bookingClientModule");
      }
      this.bookingClientModule = bookingClientModule;
      return this;
    }
  
    public Builder bookingModule(BookingModule bookingModule) {  
      if (bookingModule == null) {
        throw new NullPointerException("bookingModule");
      }
      this.bookingModule = bookingModule;
      return this;
    }
  }
}
