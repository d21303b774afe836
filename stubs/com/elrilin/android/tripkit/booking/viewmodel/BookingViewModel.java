// Stand-in for the routing SDK's booking: the view model of the booking wizard, loading a form
// and sending the answers of one.
package com.elrilin.android.tripkit.booking.viewmodel;

import com.elrilin.android.tripkit.booking.BookingForm;
import com.elrilin.android.tripkit.booking.BookingService;

import rx.Observable;

public class BookingViewModel {
    private final BookingService bookingService;

    public BookingViewModel(BookingService bookingService) {
        this.bookingService = bookingService;
    }

    public Observable<BookingForm> loadFormAsync(String url) {
        return bookingService.getFormAsync(url);
    }

    /**
     * Posts the answers of the form to its action and emits the form that comes back.
     */
    public Observable<BookingForm> submitAsync(BookingForm form) {
        return bookingService.postFormAsync(form);
    }
}
