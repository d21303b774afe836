/*
 * Sends the user to a ride-hailing app. The Uber, Lyft and Ola methods first probe PackageManager
 * for the provider's package. When it is installed, Uber starts through its launch intent, and
 * Lyft and Ola open deep-link URIs built from pickup and drop coordinates. When it is not
 * installed, the NameNotFoundException branch opens that app's Play Store page instead.
 * bookFromUrl views a URL supplied by the caller.
 */
package com.meldanex.lago.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.elrilin.android.common.model.TripSegment;
import com.meldanex.lago.R;

public class TncProvider {

	/**
	 * Positional placeholders: 1 and 2 are pickup latitude and longitude, 3 is the utm_source, and
	 * 4 and 5 are drop latitude and longitude.
	 */
	private static final String OLA_BOOKING_URL = "olacabs://app/launch?lat=%1$s&lng=%2$s&utm_source=%3$s&landing_page=bk&drop_lat=%4$s&drop_lng=%5$s";

    public static void bookUber(Context theContext) {
		// check if uber is installed
		try {
			final PackageManager pm = theContext.getPackageManager();
			// This call is used only as an install check. It throws NameNotFoundException when the
			// package is absent, which skips the launch and goes to the store link.
			pm.getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
			Intent launchIntent = pm.getLaunchIntentForPackage("com.ubercab");
            theContext.startActivity(launchIntent);
		} catch (PackageManager.NameNotFoundException e) {
			// install latest uber from play store

			String url = "https://play.google.com/store/apps/details?id=com.ubercab";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
            theContext.startActivity(i);
		}
	}

    public static void bookLYFT(Context theContext, TripSegment theTripSegment) {
		try {
			final PackageManager pm = theContext.getPackageManager();
			pm.getPackageInfo("me.lyft.android", PackageManager.GET_ACTIVITIES);

			// With no segment, the bare scheme is opened with no pickup or destination.
			String url = "lyft://";
			if (theTripSegment != null) {
				url += "ridetype?";
				com.elrilin.android.common.model.Location from = theTripSegment
						.getFrom();
				if (from != null) {
					url += "pickup[latitude]=" + from.getLat()
							+ "&pickup[longitude]=" + from.getLon();
				}

				com.elrilin.android.common.model.Location to = theTripSegment
						.getTo();
				if (to != null) {
					url += "&destination[latitude]=" + to.getLat()
							+ "&destination[longitude]=" + to.getLon();
				}
			}

			Intent launchIntent = new Intent(Intent.ACTION_VIEW).setData(Uri
					.parse(url));

            theContext.startActivity(launchIntent);
		} catch (PackageManager.NameNotFoundException e) {
			String url = "https://play.google.com/store/apps/details?id=me.lyft.android";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
            theContext.startActivity(i);
		}
	}

    public static void bookOla(Activity theActivity, LatLng theFromLatLng, LatLng theToLatLng) {
		try {
			final PackageManager pm = theActivity.getPackageManager();
			pm.getPackageInfo("com.olacabs.customer", PackageManager.GET_ACTIVITIES);

			// Pickup values become strings by concatenation, while drop values are passed as
			// doubles. %s renders both the same way, for example 12.9 as "12.9".
			String olaBookingUrl = String.format(OLA_BOOKING_URL, theFromLatLng
					.latitude + "", theFromLatLng.longitude + "",
					theActivity.getString(R.string.ola_app_token),
					theToLatLng.latitude, theToLatLng.longitude);

			final Uri url = Uri.parse(olaBookingUrl);
			final Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(url);

            theActivity.startActivity(i);

		} catch (PackageManager.NameNotFoundException e) {
			String url = "https://play.google.com/store/apps/details?id=com.olacabs.customer";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
            theActivity.startActivity(i);
		}
	}

    public static void bookFromUrl(Activity theActivity, String actionUrl){
        // Unlike the other methods, this one has no package check or store fallback, and a null
        // URL does nothing.
        if (actionUrl != null) {
            Uri url = Uri.parse(actionUrl);
            if (url != null) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(url);
                theActivity.startActivity(i);
            }
        }
    }
}
