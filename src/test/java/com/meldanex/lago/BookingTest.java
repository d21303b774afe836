/*
 * Robolectric tests that drive the app's ride-booking screens end to end against a booking server,
 * reached through BookingEndpoints; its advanceTime moves a ride on (15 here yields a driver, 3600
 * a drop-off). Robolectric does not run the activities a screen starts, so waitForStart takes the
 * started intent and the test builds that activity itself, and followRedirect plays the browser's
 * part in the sign-in. planTrip, tapBookingAction, openQuickBooking and bookRide chain in that
 * order to reach a booked ride. The controllers are reset and the server and default region set up
 * before each test.
 */
package com.meldanex.lago;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrilin.android.common.model.TripGroup;
import com.elrilin.android.common.model.TripSegment;
import com.elrilin.android.tripkit.booking.ImmutableQuickBooking;
import com.elrilin.android.tripkit.booking.QuickBooking;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.meldanex.lago.activities.BookingLinkResolverActivity;
import com.meldanex.lago.activities.MyServicesLyftRequestActivity;
import com.meldanex.lago.activities.RatingAndTippingActivity;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.BookingController;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.controller.TipAndRateController;
import com.meldanex.lago.controller.TripkitController;
import com.meldanex.lago.controller.VehiclesController;
import com.meldanex.lago.util.GeofenceTransitionsIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.BookingEndpoints;

import static android.os.Looper.getMainLooper;
import static com.meldanex.lago.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ride booking: my services, quick booking with the provider's OAuth sign-in, rate and tip. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * Mode id that tripRow compares with each segment's mode info id, to find the trip row whose
     * button opens the quick booking.
     */
    private static final String LYFT = "ps_tnc_lyft";

    /**
     * The Robolectric application, used for string resources and for AccountController.
     */
    private Context context;
    /**
     * The test's handle on the server: its clock, the id of the last ride booked and the rating
     * posted for a ride.
     */
    private BookingEndpoints bookings;
    /**
     * Main screen from the first run; startMyServices uses this field, while helpers that take a
     * MainActivity also work on later screens.
     */
    private ActivityController<MainActivity> main;

    /**
     * Each step needs the one before it: the server must be in place before the first run, and the
     * region before any trip is planned, since planTrip uses coordinates in that city.
     */
    @Before
    public void setUp() throws Exception {
        // The controllers are process-wide; each test's application gets its own.
        TestSupport.resetInstances(RegionController.class, AccountController.class, VehiclesController.class,
                TripkitController.class, BookingController.class, TipAndRateController.class);
        bookings = BookingEndpoints.of(TestSupport.pointAppAtServer());
        context = RuntimeEnvironment.getApplication();
        // The first run of a fresh install; then drawer, Settings, Default city Los Angeles (which has Lyft), back.
        main = TestSupport.firstRun();
        // Settings opens over the main screen, and back returns to it, so main is the resumed
        // screen when a test starts.
        ActivityController<SettingsActivity> settings = TestSupport.openSettings(main);
        TestSupport.choose(settings.get(), RegionController.PREF_DEFAULT_REGION, "Los Angeles, CA, USA");
        TestSupport.back(settings);
    }

    @Test
    public void signingInThroughTheRedirectShowsTheProviderSignedInAndSigningOutForgetsIt() throws Exception {
        startMyServices();
        // Only the first row of the list is read, so the provider is expected to be listed first.
        assertEquals("lyft", text(row(main.get()), R.id.serviceItemTitleTextView));
        assertEquals(context.getString(R.string.my_services_logged_out), status(main.get()));

        // The sign-in result comes back as a new intent; the status text changes later, hence the
        // wait rather than a direct check.
        signIn(main);
        waitUntil("signed in", () -> context.getString(R.string.my_services_logged_in).equals(status(main.get())));

        ((ListView) main.get().findViewById(R.id.myServicesListView)).performItemClick(row(main.get()), 0, 0);
        // Tapping a signed-in row opens a dialog whose positive button signs out.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("signed out", () -> context.getString(R.string.my_services_logged_out).equals(status(main.get())));
        // Leaving and coming back makes the screen load the status again; settle is used because a
        // correct result changes nothing on screen to wait for.
        main.pause().stop().start().resume();
        settle();
        assertEquals(context.getString(R.string.my_services_logged_out), status(main.get()));
    }

    @Test
    public void bookingAQuickRideReachesTheDriverCardAndCancellingEndsIt() throws Exception {
        startMyServices();
        signIn(main);
        MyServicesLyftRequestActivity ride = openQuickBooking(main.get()).get();
        // Ride types by price, then Lyft's own app; the cheapest is picked, with its nearby cars.
        assertEquals("Lyft Line", text(ride, R.id.serviceRequestSeekBarTitle01));
        assertEquals("Lyft", text(ride, R.id.serviceRequestSeekBarTitle02));
        assertEquals("Lyft Plus", text(ride, R.id.serviceRequestSeekBarTitle03));
        assertEquals(context.getString(R.string.my_services_lyft_slider_lyft_access), text(ride, R.id.serviceRequestSeekBarTitle04));
        // Accepts a fare such as "Fare $12.50": dollars, a point, exactly two cents digits.
        assertTrue(text(ride, R.id.serviceRequestSeekBarFare01).matches("Fare \\$\\d+\\.\\d\\d"));
        // Five markers: pick-up, drop-off and three cars near the pick-up.
        waitUntil("the pick-up, the drop-off and three nearby cars", () -> map(ride).getMarkers().size() == 5);
        // The pick-up shows the picked type's ETA from the start, as it does once the slider moves.
        Bitmap pickUp = map(ride).getMarkers().get(0).getIcon().getBitmap();
        SeekBar slider = (SeekBar) ride.findViewById(R.id.serviceRequestSeekBar);
        slider.setProgress(1);
        slider.setProgress(0);
        assertTrue(pickUp.sameAs(map(ride).getMarkers().get(0).getIcon().getBitmap()));

        ride.findViewById(R.id.serviceRequestRequestButton).performClick();
        View contacting = ride.findViewById(R.id.serviceRequestContactingTextView);
        waitUntil("pending", () -> contacting.getVisibility() == View.VISIBLE);
        // The pending request gets a driver once the server's clock moves on.
        bookings.advanceTime(15);
        View driver = ride.findViewById(R.id.serviceRequestDriverInfo);
        waitUntil("driver card", () -> driver.getVisibility() == View.VISIBLE);
        assertTrue(text(ride, R.id.lyftDriverInfoCarLicenceTextView).startsWith("LGO"));
        assertEquals(View.GONE, contacting.getVisibility());

        // Cancelling asks for confirmation; after it the screen finishes and the stored booking is
        // cleared.
        ride.findViewById(R.id.imageViewClear).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("cancelled", ride::isFinishing);
        assertEquals(context.getString(R.string.my_services_request_canceled), ShadowToast.getTextOfLatestToast());
        assertNull(AccountController.getInstance(context).getLyftBookedUrl());
    }

    /**
     * No startMyServices or signIn here, so no token is stored when the request button is tapped.
     */
    @Test
    public void aBookingWithNoStoredTokenStartsTheOAuthFlow() throws Exception {
        ActivityController<MyServicesLyftRequestActivity> ride = openQuickBooking(main.get());
        // Kept to show that no ride is booked before the sign-in and that one is booked after it.
        String lastRide = bookings.lastRideId();

        ride.get().findViewById(R.id.serviceRequestRequestButton).performClick();
        Intent browser = waitForStart(ride.get(), Intent.ACTION_VIEW);
        assertTrue(browser.getData().toString().contains("booking/oauth/authorize?provider=lyft"));
        // The browser hand-off must leave no dialog showing over the request screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(lastRide, bookings.lastRideId());

        // Back from the provider's page (which covered it), the same request screen books the
        // ride with the token.
        ride.pause().stop();
        Intent back = followRedirect(browser, MyServicesLyftRequestActivity.class);
        ride.restart().newIntent(back).resume();
        View contacting = ride.get().findViewById(R.id.serviceRequestContactingTextView);
        waitUntil("pending", () -> contacting.getVisibility() == View.VISIBLE);
        assertNotEquals(lastRide, bookings.lastRideId());
    }

    /**
     * The rate screen is built from the intent the finished request screen starts once the ride is
     * dropped off.
     */
    @Test
    public void ratingWithATipPostsTheTipStarsAndComment() throws Exception {
        startMyServices();
        signIn(main);
        ActivityController<MyServicesLyftRequestActivity> ride = bookRide(main.get());
        // Read after bookRide, which waits until the booked ride is stored.
        float price = AccountController.getInstance(context).getLyftBookedCost();
        bookings.advanceTime(3600);
        RatingAndTippingActivity rating = Robolectric.buildActivity(RatingAndTippingActivity.class,
                waitForStart(ride.get(), RatingAndTippingActivity.class.getName())).setup().get();
        assertTrue(ride.get().isFinishing());
        // The title shows the fare rounded up: a stored 12.40 gives 13.0 in the charged string.
        assertEquals(context.getString(R.string.rating_tipping_charged, (float) Math.ceil(price)),
                text(rating, R.id.ratingTippingTitleTextView));

        // Picking this tip option opens a dialog fragment; idling the looper commits it so
        // findFragmentByTag finds it.
        rating.findViewById(R.id.ratingTippingRadioButton05).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog tipping = ((DialogFragment) rating.getSupportFragmentManager().findFragmentByTag("TIPPING_DIALOG")).getDialog();
        ((EditText) tipping.findViewById(R.id.lyftTippingEditText)).setText("3");
        tipping.findViewById(R.id.lyftTippingButton).performClick();
        // A tip of 3 raises the charged sum: 13.0 + 3 gives 16.0.
        assertEquals(context.getString(R.string.rating_tipping_charged, (float) Math.ceil(price) + 3),
                text(rating, R.id.ratingTippingTitleTextView));
        ((RatingBar) rating.findViewById(R.id.ratingTippingRatingBar)).setRating(4);
        ((EditText) rating.findViewById(R.id.ratingTippingCommentEditText)).setText("Smooth ride");
        rating.findViewById(R.id.ratingTippingSubmitButton).performClick();

        waitUntil("rated", rating::isFinishing);
        // The server keeps the posted form fields as strings, hence "3" and "4" rather than
        // numbers.
        Map<String, String> posted = bookings.rating(bookings.lastRideId());
        assertEquals("3", posted.get("tip"));
        assertEquals("4", posted.get("rate"));
        assertEquals("Smooth ride", posted.get("feedback"));
    }

    /**
     * The first main screen is destroyed and a fresh one launched, so the prompt can only come
     * from the stored ride.
     */
    @Test
    public void theMainScreenOffersRatingOnlyOnceTheStoredRideIsDroppedOff() throws Exception {
        startMyServices();
        signIn(main);
        bookRide(main.get()).pause().stop().destroy();
        AccountController account = AccountController.getInstance(context);
        float price = account.getLyftBookedCost();
        assertTrue(price > 0);

        // Opened again while the ride is under way: no prompt, and the ride stays stored.
        ActivityController<MainActivity> home = TestSupport.follow(TestSupport.launch());
        settle();
        assertTrue(account.getLyftBookedUrl() != null);

        // After the drop-off, pausing and resuming the screen makes it check the stored ride
        // again.
        bookings.advanceTime(3600);
        home.pause().resume();
        waitUntil("the prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent rate = waitForStart(home.get(), RatingAndTippingActivity.class.getName());
        // A delta of 0 asks for the exact stored cost; the default of -1 would show the extra is
        // missing.
        assertEquals(price, rate.getFloatExtra(RatingAndTippingActivity.INTENT_EXTRA_RIDE_COST, -1), 0);
        assertTrue(rate.getStringExtra(RatingAndTippingActivity.INTENT_EXTRA_RATE_TIP_URL).endsWith("/rate"));
        assertNull(account.getLyftBookedUrl());
    }

    /**
     * The request screen is only stopped, so the geofence service works without it in front.
     */
    @Test
    public void leavingTheDropOffGeofenceOffersRatingOnceTheRideIsDroppedOff() throws Exception {
        startMyServices();
        signIn(main);
        bookRide(main.get()).pause().stop();
        AccountController account = AccountController.getInstance(context);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Crossing before the drop-off must neither notify nor clear the stored ride.
        crossGeofence();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(account.getLyftBookedUrl() != null);

        bookings.advanceTime(3600);
        crossGeofence();
        // The second crossing, after the drop-off, posts the notification read here.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's pending intent carries the intent that opens the rate screen.
        Intent rate = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RatingAndTippingActivity.class.getName(), rate.getComponent().getClassName());
        assertTrue(rate.getStringExtra(RatingAndTippingActivity.INTENT_EXTRA_RATE_TIP_URL).endsWith("/rate"));
        assertNull(account.getLyftBookedUrl());
    }

    /**
     * Each action is checked only by the intent it starts, which the test takes without running
     * it.
     */
    @Test
    public void theOtherBookingActionsHandOffThroughTheirIntents() {
        ListView routes = planTrip(main.get());

        tapBookingAction(routes, "ps_tnc_uber");
        assertEquals("https://play.google.com/store/apps/details?id=com.ubercab",
                waitForStart(main.get(), Intent.ACTION_VIEW).getDataString());
        tapBookingAction(routes, "me_car-s_zip");
        assertEquals("http://www.zipcar.com", waitForStart(main.get(), Intent.ACTION_VIEW).getDataString());
        tapBookingAction(routes, "ps_tax_flitways");
        Uri flitWays = waitForStart(main.get(), Intent.ACTION_VIEW).getData();
        // The query is cleared to compare the base URL alone; the pickup parameter begins with
        // Downtown's latitude, 34.0522.
        assertEquals(TestSupport.server().url() + "booking/flitways", flitWays.buildUpon().clearQuery().toString());
        assertTrue(flitWays.getQueryParameter("pickup").startsWith("34.05"));

        // Lyft's own app, the last place on the ride types.
        MyServicesLyftRequestActivity ride = openQuickBooking(main.get()).get();
        ((SeekBar) ride.findViewById(R.id.serviceRequestSeekBar)).setProgress(3);
        ride.findViewById(R.id.serviceRequestRequestButton).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=me.lyft.android",
                waitForStart(ride, Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void aQuickBookingWithoutABookingUrlShowsTheRequestError() {
        tapBookingAction(planTrip(main.get()), LYFT);
        Intent intent = waitForStart(main.get(), MyServicesLyftRequestActivity.class.getName());
        // Built with a title and prices but no booking URL, and placed in the intent in place of
        // the quick bookings the screen was handed.
        QuickBooking unbookable = ImmutableQuickBooking.builder().title("Lyft").price(9).priceString("$9.00").build();
        intent.putExtra(MyServicesLyftRequestActivity.INTENT_EXTRA_QUICK_BOOKINGS, new QuickBooking[]{unbookable});
        MyServicesLyftRequestActivity ride = Robolectric.buildActivity(MyServicesLyftRequestActivity.class, intent).setup().get();

        ride.findViewById(R.id.serviceRequestRequestButton).performClick();
        waitUntil("the error", () -> context.getString(R.string.my_services_request_loading_error)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The error leaves no dialog showing and the request screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ride.isFinishing());
    }

    /** Drawer, My services: the providers. */
    private void startMyServices() {
        TestSupport.tapDrawer(main.get(), R.string.drawer_my_services);
        // row stays null until the list has a child, so the wait ends once the providers show.
        waitUntil("the providers", () -> row(main.get()) != null);
    }

    /** Taps the provider in my services and signs in on its page; my services comes back. */
    private void signIn(ActivityController<MainActivity> main) throws Exception {
        ((ListView) main.get().findViewById(R.id.myServicesListView)).performItemClick(row(main.get()), 0, 0);
        // The redirect's intent is delivered to the main screen as a new intent, the way the
        // resolver sends it back.
        main.newIntent(followRedirect(waitForStart(main.get(), Intent.ACTION_VIEW), MainActivity.class));
    }

    /**
     * What the browser does with the provider's sign-in page (it follows the page's link back to
     * the app), and the intent the redirect's screen then sends back to the screen that asked.
     */
    private static Intent followRedirect(Intent browser, Class<? extends Activity> caller) throws Exception {
        String html;
        // The sign-in page is fetched over HTTP; the \A delimiter makes Scanner return the whole
        // stream as one token.
        try (InputStream in = new URL(browser.getDataString()).openStream()) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Only the first href is used; without one, the assertion fails with the page's HTML as
        // its message.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        // The ampersands in the attribute are HTML-escaped, so they are turned back into & before
        // the Uri is parsed.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1).replace("&amp;", "&")));
        BookingLinkResolverActivity resolver = Robolectric.buildActivity(BookingLinkResolverActivity.class, redirect).setup().get();
        Intent back = waitForStart(resolver, BookingLinkResolverActivity.ACTION_BOOK_AFTER_OAUTH);
        // The resolver must send the result to the screen that asked and then finish.
        assertEquals(caller.getName(), back.getComponent().getClassName());
        assertTrue(resolver.isFinishing());
        return back;
    }

    /** Books the quick ride of a Lyft trip (signed in already) and waits for its driver. */
    private ActivityController<MyServicesLyftRequestActivity> bookRide(MainActivity main) {
        ActivityController<MyServicesLyftRequestActivity> ride = openQuickBooking(main);
        ride.get().findViewById(R.id.serviceRequestRequestButton).performClick();
        View contacting = ride.get().findViewById(R.id.serviceRequestContactingTextView);
        waitUntil("pending", () -> contacting.getVisibility() == View.VISIBLE);
        bookings.advanceTime(15);
        View driver = ride.get().findViewById(R.id.serviceRequestDriverInfo);
        waitUntil("driver card", () -> driver.getVisibility() == View.VISIBLE);
        // The ride is stored after the driver card shows, so the callers' reads of the stored cost
        // and URL wait for this.
        waitUntil("the booked ride stored", () -> AccountController.getInstance(context).getLyftBookedUrl() != null);
        return ride;
    }

    /** Plans a trip across Los Angeles and taps the booking button of its Lyft trip. */
    private ActivityController<MyServicesLyftRequestActivity> openQuickBooking(MainActivity main) {
        // Works from whichever screen is passed, so planning starts on that screen's drawer.
        tapBookingAction(planTrip(main), LYFT);
        return Robolectric.buildActivity(MyServicesLyftRequestActivity.class,
                waitForStart(main, MyServicesLyftRequestActivity.class.getName())).setup();
    }

    /** Drawer, Plan trip: plans a trip across Los Angeles, the places handed back as the place search does. */
    private static ListView planTrip(MainActivity main) {
        TestSupport.tapDrawer(main, R.string.drawer_plan_trip);
        // The place search's result is handed back directly, with latitude and longitude, for each
        // field.
        TestSupport.handBackPlace(main, R.id.editTextRideNowFrom, 34.0522, -118.2437, "Downtown");
        TestSupport.handBackPlace(main, R.id.editTextRideNowTo, 34.0736, -118.4004, "Beverly Hills");
        main.findViewById(R.id.textViewRoute).performClick();
        ListView routes = (ListView) main.findViewById(R.id.listViewRoutes);
        // The list is ready when it has an adapter, holds a trip of the mode and the progress
        // indicator has gone.
        waitUntil("a Lyft trip", () -> routes.getAdapter() != null && tripRow(routes, LYFT) >= 0
                && main.findViewById(R.id.progressIndicator).getVisibility() != View.VISIBLE);
        return routes;
    }

    /** Taps the booking button on the row of the trip that takes the mode. */
    private static void tapBookingAction(ListView routes, String mode) {
        // getView builds the row afresh from the adapter, so a trip below the visible rows can
        // still be tapped.
        int row = tripRow(routes, mode);
        routes.getAdapter().getView(row, null, routes).findViewById(R.id.buttonRouteOptionShareRide).performClick();
    }

    /**
     * Returns the first group whose display trip has a segment of the mode, or -1; segments
     * without mode info are skipped.
     */
    private static int tripRow(ListView routes, String mode) {
        for (int i = 0; i < routes.getAdapter().getCount(); i++) {
            for (TripSegment segment : ((TripGroup) routes.getAdapter().getItem(i)).getDisplayTrip().getSegments()) {
                if (segment.getModeInfo() != null && mode.equals(segment.getModeInfo().getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The phone leaves the drop-off geofence; the service it starts runs. */
    private void crossGeofence() {
        // The call's result must be true; the service the transition starts must be the geofence
        // service.
        assertTrue(LocationServices.triggerGeofence("lyft_geofence", Geofence.GEOFENCE_TRANSITION_EXIT));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GeofenceTransitionsIntentService.class.getName(), service.getComponent().getClassName());
        // The service is run here on the test thread, so its effects are in place when the call
        // returns.
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, service).create().handleIntent();
    }

    private static GoogleMap map(MyServicesLyftRequestActivity ride) {
        Fragment request = ride.getSupportFragmentManager().findFragmentByTag("lyftRequestFragmentTag");
        // A one-slot array lets the anonymous callback hand back the map.
        final GoogleMap[] map = {null};
        ((SupportMapFragment) request.getChildFragmentManager().findFragmentById(R.id.serviceRequestMapFragment))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // Idling delivers the map callback; if it has not run, null is returned.
        shadowOf(getMainLooper()).idle();
        return map[0];
    }

    /**
     * Null while the list is absent or has no child, which lets callers poll it.
     */
    private static View row(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.myServicesListView);
        return list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    /** What the provider's row says of the sign-in, or null before the row shows. */
    private static String status(MainActivity main) {
        View row = row(main);
        return row == null ? null : text(row, R.id.serviceItemSetupTextView);
    }

    /**
     * Idling first lets the dialog show; idling after runs what the click posts. The dialog may be
     * the support or the platform AlertDialog.
     */
    private static void clickDialogButton(int which) {
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The next activity the screen starts with the action, or of the class. */
    private static Intent waitForStart(Activity activity, String actionOrClass) {
        // Each poll takes one started intent off the queue; one that matches neither the action
        // nor the class name is dropped for good.
        final Intent[] started = {null};
        waitUntil("an intent " + actionOrClass, () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && (actionOrClass.equals(next.getAction())
                    || next.getComponent() != null && actionOrClass.equals(next.getComponent().getClassName()))) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Runs the main looper for two seconds, for answers that change nothing on screen. */
    private static void settle() throws InterruptedException {
        // Wall-clock loop: the looper is idled every 10 ms for two seconds, so answers from other
        // threads are handled.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
