// Stand-in for the routing SDK's booking component: the booking API, provider sign-in and quick
// bookings, built on TripKit.
package com.elrilin.android.tripkit.booking;

import com.elrilin.android.tripkit.TripKit;

import dagger.Component;

@Component(dependencies = TripKit.class, modules = BookingModule.class)
public interface BookingComponent {

    BookingApi bookingApi();

    AuthService authService();

    QuickBookingApi quickBookingApi();
}
