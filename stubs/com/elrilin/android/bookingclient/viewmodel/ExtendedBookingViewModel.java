// Stand-in for the routing SDK's booking client: the booking wizard's view model as the screens
// use it, delivering on the main thread.
package com.elrilin.android.bookingclient.viewmodel;

import com.elrilin.android.tripkit.booking.BookingForm;
import com.elrilin.android.tripkit.booking.viewmodel.BookingViewModel;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ExtendedBookingViewModel {
    private final BookingViewModel coreViewModel;

    @Inject
    public ExtendedBookingViewModel(BookingViewModel coreViewModel) {
        this.coreViewModel = coreViewModel;
    }

    public Observable<BookingForm> loadFormAsync(String url) {
        return coreViewModel.loadFormAsync(url).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BookingForm> submitAsync(BookingForm form) {
        return coreViewModel.submitAsync(form).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A form with no action, or whose action is "done", ends the booking.
     */
    public static boolean isDone(BookingForm form) {
        return form.getAction() == null || "done".equalsIgnoreCase(form.getAction().getTitle());
    }
}
