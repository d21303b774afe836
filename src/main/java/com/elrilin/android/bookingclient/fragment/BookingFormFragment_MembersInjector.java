/*
 * Fills the injectable fields of a BookingFormFragment for Dagger. The ButterKnifeFragment
 * supertype injector runs first, then the bus and picasso fields are set from their providers. The
 * component builds one instance of this class and calls injectMembers for each fragment it is
 * asked to inject.
 */
package com.elrilin.android.bookingclient.fragment;

import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

import elrilin.common.view.ButterKnifeFragment;

public final class BookingFormFragment_MembersInjector implements MembersInjector<BookingFormFragment> {
  private final MembersInjector<ButterKnifeFragment> supertypeInjector;
  private final Provider<Bus> busProvider;
  private final Provider<Picasso> picassoProvider;

  /**
   * The asserts run only when Java assertions are enabled. Otherwise a null provider goes
   * unnoticed here and surfaces later as a NullPointerException in injectMembers.
   */
  public BookingFormFragment_MembersInjector(MembersInjector<ButterKnifeFragment> supertypeInjector, Provider<Bus> busProvider, Provider<Picasso> picassoProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
  }

  @Override
  public void injectMembers(BookingFormFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype fields are handled before this class's own fields, so the subclass values are
    // written last.
    supertypeInjector.injectMembers(instance);
    instance.bus = busProvider.get();
    instance.picasso = picassoProvider.get();
  }

  public static MembersInjector<BookingFormFragment> create(MembersInjector<ButterKnifeFragment> supertypeInjector, Provider<Bus> busProvider, Provider<Picasso> picassoProvider) {  
      return new BookingFormFragment_MembersInjector(supertypeInjector, busProvider, picassoProvider);
  }
}
