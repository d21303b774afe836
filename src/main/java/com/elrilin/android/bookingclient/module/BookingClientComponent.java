/*
 * Singleton-scoped Dagger component that wires BookingClientModule and BookingModule together. It
 * exposes the OAuth2 callback handler and fills the fields of the booking activity and both
 * booking fragments.
 */
package com.elrilin.android.bookingclient.module;

import com.elrilin.android.bookingclient.OAuth2CallbackHandler;
import com.elrilin.android.bookingclient.activity.BookingActivity;
import com.elrilin.android.bookingclient.fragment.BookingFormFragment;
import com.elrilin.android.bookingclient.fragment.BookingFragment;
import com.elrilin.android.tripkit.booking.BookingModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {BookingClientModule.class, BookingModule.class})
public interface BookingClientComponent {

    OAuth2CallbackHandler getOAuth2CallbackHandler();

    void inject(BookingActivity activity);

    void inject(BookingFragment fragment);

    void inject(BookingFormFragment fragment);
}
