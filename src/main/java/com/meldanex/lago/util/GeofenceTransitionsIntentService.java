/*
 * As an IntentService, it handles each intent on a background worker thread, one at a time. The
 * steps run in this order: read the geofencing event, keep only exits, look up the stored booking
 * URL in AccountController, fetch that trip through BookingController, and go on only if its
 * status is DROPPED_OFF. The stored cost is read before the URL and cost are cleared. It is then
 * put into the intent behind the notification, so the rating screen gets it even though storage is
 * already empty.
 */
package com.meldanex.lago.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.meldanex.lago.R;
import com.meldanex.lago.activities.RatingAndTippingActivity;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.BookingController;
import com.meldanex.lago.datamodel.BookingConfirmation;

/**
 * Receives the exit of the geofence set around the drop-off of a booked Lyft ride. When the
 * booked trip has been dropped off, it clears the stored booking and posts a notification that
 * opens the rate and tip screen. Otherwise the booking stays stored for the ride-now screen to
 * check on its next resume.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    /**
     * Also used as the worker thread name passed to the IntentService constructor.
     */
    static final String TAG = LogUtils.makeLogTag(GeofenceTransitionsIntentService.class);

    private static final String NOTIFICATION_CHANNEL_ID = "lyft_rides";
    /**
     * Because the id is fixed, a newer rate-and-tip notification replaces an earlier one that is
     * still showing.
     */
    private static final int NOTIFICATION_ID_RATE_AND_TIP = 1;

    public GeofenceTransitionsIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // A null event means the intent held no geofencing data. The error code is added to the
        // log only when an event exists.
        if (geofencingEvent == null || geofencingEvent.hasError()) {
            LogUtils.LOGE(TAG, "Geofence event error "
                    + (geofencingEvent == null ? "" : geofencingEvent.getErrorCode()));
            return;
        }
        // Enter and dwell transitions are ignored.
        if (geofencingEvent.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_EXIT) {
            return;
        }

        AccountController accountController = AccountController.getInstance(this);
        String bookedUrl = accountController.getLyftBookedUrl();
        // There is no stored booking, for example because an earlier run already cleared it.
        if (bookedUrl == null) {
            return;
        }

        // This runs on the service's worker thread, so the trip is fetched synchronously
        TripRawRealtimeMonitor.TripExtraBookingInfo bookingInfo =
                BookingController.getInstance(this).getBookedTripFromUrl(bookedUrl);
        // If the fetch fails or the reply has no confirmation, the booking stays stored, so a
        // later exit can try again.
        if (bookingInfo == null || bookingInfo.getBookingConfirmation() == null) {
            return;
        }
        BookingConfirmation confirmation = bookingInfo.getBookingConfirmation();
        if (confirmation.getStatus() != BookingConfirmation.BookingConfirmationStatus.DROPPED_OFF) {
            return;
        }

        // Read first, because saveLyftBookedCost(0.0f) below overwrites the stored value.
        float cost = accountController.getLyftBookedCost();
        // Cleared as the ride-now screen does, so the ride is offered for rating only once
        accountController.saveLyftBookedUrl(null);
        accountController.saveLyftBookedCost(0.0f);

        showRateAndTipNotification(confirmation, cost);
    }

    private void showRateAndTipNotification(BookingConfirmation confirmation, float cost) {
        Intent rateIntent = new Intent(this, RatingAndTippingActivity.class);
        rateIntent.putExtra(RatingAndTippingActivity.INTENT_EXTRA_RATE_TIP_URL, confirmation.getRateAndTipActionURL());
        rateIntent.putExtra(RatingAndTippingActivity.INTENT_EXTRA_DRIVER_INFO, confirmation.getDriverInfo());
        rateIntent.putExtra(RatingAndTippingActivity.INTENT_EXTRA_RIDE_COST, cost);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code 0, so the tap opens with this ride's URL, driver and cost. FLAG_IMMUTABLE
        // is added only from API 23, where the flag exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, rateIntent, flags);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel again with the same id
        // only updates its name, so doing it on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.notification_channel_rides), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // setAutoCancel removes the notification once the user taps it.
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.lyft_car_marker)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.my_services_lyft_notification_message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(NOTIFICATION_ID_RATE_AND_TIP, notification);
    }
}
