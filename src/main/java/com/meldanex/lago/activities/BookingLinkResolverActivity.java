/*
 * Receives the redirect link that ends an OAuth sign-in, turns it into a BookingForm through the
 * booking client's OAuth2CallbackHandler, and passes the form to whichever activity class was
 * registered beforehand with setCurrentActivityCaller. A link whose scheme differs from the
 * lyft_callback_scheme resource, or whose decoded text lacks "oauth", closes the activity at once.
 * The handler runs on a new thread and its result is delivered on the main thread. There the
 * expiry field is made absolute and the caller is started with ACTION_BOOK_AFTER_OAUTH. The
 * activity finishes on every path, so it shows no screen of its own.
 */
package com.meldanex.lago.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.elrilin.android.bookingclient.OAuth2CallbackHandler;
import com.elrilin.android.tripkit.booking.BookingForm;
import com.elrilin.android.tripkit.booking.FormField;
import com.elrilin.android.tripkit.booking.FormGroup;
import com.elrilin.android.tripkit.booking.StringFormField;
import com.meldanex.lago.R;
import com.meldanex.lago.controller.BookingController;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BookingLinkResolverActivity extends Activity {
    /**
     * Action set on the intent sent to the caller; MyServicesLyftRequestActivity looks for it in
     * onNewIntent.
     */
    public static final String ACTION_BOOK_AFTER_OAUTH = "com.xerox.mobility.ACTION_BOOK_AFTER_OAUTH";

    /**
     * Static so it carries from the screen that starts the sign-in to this separately launched
     * activity; while it is null, no caller is started with the form.
     */
    private static Class currentActivityCaller = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Decoded before the scheme check; with no data the result is "", so the "oauth" test
        // below fails and the activity finishes.
        String url = getUrlFromIntent(intent);
        String scheme = getString(R.string.lyft_callback_scheme);
        if (!scheme.equals(intent.getScheme())) {
            finish();
            return;
        }
        if (url.contains("oauth")) {
            OAuth2CallbackHandler handler = BookingController.getInstance(this).getBookingClientComponent().getOAuth2CallbackHandler();
            // The raw data Uri is passed, not the decoded string. A result later than 40 seconds
            // arrives as an error and only closes the activity. Results are observed on the main
            // thread so startActivity and finish run on the UI thread.
            handler.handleURL(BookingLinkResolverActivity.this, intent.getData())
                    .timeout(40, TimeUnit.SECONDS, Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(
                            new Action1<BookingForm>() {
                                @Override
                                public void call(BookingForm bookingForm) {
                                    fixExpiresInTimestamp(bookingForm);
                                    if(currentActivityCaller !=  null){
                                        BookingLinkResolverActivity.this.startActivity(new Intent(BookingLinkResolverActivity.this, currentActivityCaller)
                                                .setAction(ACTION_BOOK_AFTER_OAUTH)
                                                .putExtra(MyServicesLyftRequestActivity.KEY_FORM, (Parcelable) bookingForm));
                                    }
                                    // Cleared after use so a later callback does not start the
                                    // same caller again.
                                    currentActivityCaller = null;
                                    BookingLinkResolverActivity.this.finish();
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    BookingLinkResolverActivity.this.finish();
                                }
                            }
                    );
        } else {
            finish();
        }
    }

    public static void setCurrentActivityCaller(Class theCaller) {
        currentActivityCaller = theCaller;
    }

    /**
     * Rewrites expires_in from seconds-from-now into epoch seconds. For example, "3600" read while
     * the clock is at 5,000,000 ms becomes 5000 + 3600 = "8600". The field must be a
     * StringFormField holding a decimal string; other fields are left alone.
     */
    private void fixExpiresInTimestamp(BookingForm form) {
        for (FormGroup formGroup : form.getForm()) {
            for (FormField formField : formGroup.getFields()) {
                if (formField.getId().equals("expires_in")) {
                    long expireInFixed = Long.parseLong((String) formField.getValue()) + new Date().getTime() / 1000;
                    ((StringFormField) formField).setValue(String.valueOf(expireInFixed));
                }
            }
        }
    }

    /**
     * Returns the percent-decoded data Uri as a string, or "" when the intent has no data; if
     * decoding threw, "" would be returned as well.
     */
    private String getUrlFromIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null){
            String decoded = "";
            try {
                decoded = URLDecoder.decode(data.toString(), "UTF-8");
            } catch (UnsupportedEncodingException theE) {
            }
            return decoded;
        }

        return "";
    }
}
