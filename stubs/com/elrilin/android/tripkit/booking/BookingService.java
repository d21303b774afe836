// Stand-in for the routing SDK's booking: fetches booking forms with any kept sign-in filled in,
// and posts the answers of a form to its action.
package com.elrilin.android.tripkit.booking;

import rx.Observable;

public interface BookingService {
    Observable<BookingForm> getFormAsync(String url);

    Observable<BookingForm> postFormAsync(BookingForm form);
}
