// Stand-in for the routing SDK's BookingResolver: turns an external booking action of a segment
// into an Intent that views it. "flitways" opens the segment's booking URL with the pickup, the
// drop-off, the time and the partner key; an action that is itself a URI opens that URI.
package com.elrilin.android.tripkit;

import android.content.Intent;
import android.net.Uri;

import com.elrilin.android.common.model.TripSegment;

import java.util.concurrent.Callable;

import rx.Observable;

public class BookingResolver {

    public Observable<BookingAction> performExternalActionAsync(final ExternalActionParams params) {
        return Observable.fromCallable(new Callable<BookingAction>() {
            @Override
            public BookingAction call() {
                return new BookingAction(new Intent(Intent.ACTION_VIEW, uriFor(params)));
            }
        });
    }

    private static Uri uriFor(ExternalActionParams params) {
        String action = params.action();
        if ("flitways".equals(action)) {
            TripSegment segment = params.segment();
            if (segment.getBooking() == null || segment.getBooking().getUrl() == null
                    || segment.getFrom() == null || segment.getTo() == null) {
                throw new IllegalArgumentException("The segment cannot be booked with flitways");
            }
            Uri.Builder uri = Uri.parse(segment.getBooking().getUrl()).buildUpon()
                    .appendQueryParameter("pickup", segment.getFrom().getLat() + "," + segment.getFrom().getLon())
                    .appendQueryParameter("dropoff", segment.getTo().getLat() + "," + segment.getTo().getLon())
                    .appendQueryParameter("time", String.valueOf(segment.getStartTimeInSecs()));
            if (params.flitWaysPartnerKey() != null) {
                uri.appendQueryParameter("partnerKey", params.flitWaysPartnerKey());
            }
            return uri.build();
        }
        Uri uri = Uri.parse(action);
        if (uri.getScheme() == null) {
            throw new IllegalArgumentException("Unknown external action: " + action);
        }
        return uri;
    }
}
