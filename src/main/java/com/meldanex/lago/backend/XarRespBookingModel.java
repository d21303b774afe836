/*
 * Holds the Booking array of the reply to the Booking listing. Gson fills mBookings by its
 * SerializedName key, and the setter replaces the list reference.
 */
package com.meldanex.lago.backend;

import com.google.gson.annotations.SerializedName;
import com.meldanex.lago.datamodel.XarBooking;

import java.util.ArrayList;
import java.util.List;

public class XarRespBookingModel extends XarReqBaseModel {

    @SerializedName("Booking")
    List<XarBooking>  mBookings = new ArrayList<>();

    public List<XarBooking> getBookings() {
        return mBookings;
    }

    public void setBookings(List<XarBooking> bookings) {
        this.mBookings = bookings;
    }
}
