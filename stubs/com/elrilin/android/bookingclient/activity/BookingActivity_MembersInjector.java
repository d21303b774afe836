// Stand-in for the routing SDK's booking client: the Dagger 2.0 members injector of
// BookingActivity, written by hand.
package com.elrilin.android.bookingclient.activity;

import android.support.v4.app.FragmentActivity;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookingActivity_MembersInjector implements MembersInjector<BookingActivity> {
  private final MembersInjector<FragmentActivity> supertypeInjector;
  private final Provider<Bus> busProvider;

  public BookingActivity_MembersInjector(MembersInjector<FragmentActivity> supertypeInjector, Provider<Bus> busProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public void injectMembers(BookingActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.bus = busProvider.get();
  }

  public static MembersInjector<BookingActivity> create(MembersInjector<FragmentActivity> supertypeInjector, Provider<Bus> busProvider) {  
      return new BookingActivity_MembersInjector(supertypeInjector, busProvider);
  }
}
