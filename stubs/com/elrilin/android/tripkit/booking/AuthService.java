// Stand-in for the routing SDK's booking: the providers a region offers and their sign-in forms.
package com.elrilin.android.tripkit.booking;

import com.elrilin.android.common.model.Region;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;

public class AuthService {
    private final BookingApi bookingApi;

    @Inject
    public AuthService(BookingApi bookingApi) {
        this.bookingApi = bookingApi;
    }

    public Observable<List<AuthProvider>> fetchProvidersByRegionAsync(Region region) {
        return bookingApi.fetchProvidersAsync(region.getURLs().get(0) + "/booking/providers");
    }

    /**
     * The provider's sign-in form, an OAuth form, found at the provider's url().
     */
    public Observable<BookingForm> signInAsync(String url) {
        return bookingApi.getFormAsync(url);
    }
}
