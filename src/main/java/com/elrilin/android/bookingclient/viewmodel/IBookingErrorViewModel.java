/*
 * Exposes an error title and message, plus a read method taking a booking name.
 */
package com.elrilin.android.bookingclient.viewmodel;

public interface IBookingErrorViewModel {

    String getErrorMessage();
    String getErrorTitle();

    void read(String bookingName);
}
