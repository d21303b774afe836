/*
 * Sets the injectable fields of a BookingFragment for Dagger. After the ButterKnifeFragment
 * supertype injector runs, viewModel, bus and gson are taken from their providers at injection
 * time. bookingErrorViewModel instead receives a lazy wrapper, so its provider is not called until
 * the fragment first asks for it. The component uses one instance of this class for every
 * BookingFragment it injects.
 */
package com.elrilin.android.bookingclient.fragment;

import com.google.gson.Gson;
import com.elrilin.android.bookingclient.viewmodel.BookingErrorViewModel;
import com.elrilin.android.bookingclient.viewmodel.ExtendedBookingViewModel;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.DoubleCheckLazy;

import javax.inject.Provider;

import elrilin.common.view.ButterKnifeFragment;

public final class BookingFragment_MembersInjector implements MembersInjector<BookingFragment> {
  private final MembersInjector<ButterKnifeFragment> supertypeInjector;
  private final Provider<ExtendedBookingViewModel> viewModelProvider;
  private final Provider<Bus> busProvider;
  private final Provider<BookingErrorViewModel> bookingErrorViewModelProvider;
  private final Provider<Gson> gsonProvider;

  /**
   * Each provider is checked only by Java assertions, which do nothing unless assertions are
   * enabled.
   */
  public BookingFragment_MembersInjector(MembersInjector<ButterKnifeFragment> supertypeInjector, Provider<ExtendedBookingViewModel> viewModelProvider, Provider<Bus> busProvider, Provider<BookingErrorViewModel> bookingErrorViewModelProvider, Provider<Gson> gsonProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert viewModelProvider != null;
    this.viewModelProvider = viewModelProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert bookingErrorViewModelProvider != null;
    this.bookingErrorViewModelProvider = bookingErrorViewModelProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public void injectMembers(BookingFragment instance) {  
    // A null fragment is rejected before any provider is called, so no dependency is built for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.viewModel = viewModelProvider.get();
    instance.bus = busProvider.get();
    // DoubleCheckLazy calls the provider on its first get() and returns that same object on later
    // calls. Each fragment therefore builds at most one BookingErrorViewModel, and none if it
    // never reads the field.
    instance.bookingErrorViewModel = DoubleCheckLazy.create(bookingErrorViewModelProvider);
    instance.gson = gsonProvider.get();
  }

  public static MembersInjector<BookingFragment> create(MembersInjector<ButterKnifeFragment> supertypeInjector, Provider<ExtendedBookingViewModel> viewModelProvider, Provider<Bus> busProvider, Provider<BookingErrorViewModel> bookingErrorViewModelProvider, Provider<Gson> gsonProvider) {  
      return new BookingFragment_MembersInjector(supertypeInjector, viewModelProvider, busProvider, bookingErrorViewModelProvider, gsonProvider);
  }
}
