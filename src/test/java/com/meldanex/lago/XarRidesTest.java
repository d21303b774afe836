package com.meldanex.lago;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrilin.android.common.model.TripGroup;
import com.elrilin.android.common.model.TripSegment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldanex.lago.CustomViews.XarNoConduentUserActivity;
import com.meldanex.lago.adapters.MainPagerAdapter;
import com.meldanex.lago.backend.XarEndPointService;
import com.meldanex.lago.backend_elrilin.ElrilinEndPointService;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.BookingController;
import com.meldanex.lago.controller.FavoritesController;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.controller.TripkitController;
import com.meldanex.lago.controller.XarAccountManagementControllerBis;
import com.meldanex.lago.controller.VehiclesController;
import com.meldanex.lago.controller.XarModifyBookingController;
import com.meldanex.lago.controller.XarMyRidesController;
import com.meldanex.lago.controller.XarRideOfferController;
import com.meldanex.lago.controller.XarRideRequestController;
import com.meldanex.lago.controller.XarSearchController;
import com.meldanex.lago.controller.XarTravellerRequestController;
import com.meldanex.lago.datamodel.XarMapPoint;
import com.meldanex.lago.util.LagoFirebaseMessagingService;
import com.meldanex.lago.xar.XarAccountActivity;
import com.meldanex.lago.xar.XarNotificationPopupActivity;
import com.meldanex.lago.xar.XarProfileFragment;
import com.meldanex.lago.xar.XarRideActivity;
import com.meldanex.lago.xar.XarRideOfferFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.Scanner;

import standin.StandInServer;
import standin.XarAccountEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ride sharing against the stand-in server: offering and searching rides from a trip, requests,
 * bookings, my rides as driver and as traveller, partners, settings and the notification popup.
 * Each test starts from the launcher; the user of the phone changes by signing out and logging in,
 * and the other user of a ride acts on their own phone, by HTTP to the server. Each test rides in
 * its own area, so offers and searches of other tests never match its own.
 */
@RunWith(RobolectricTestRunner.class)
public class XarRidesTest {

    private static int users;

    private Application app;
    private StandInServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();
    /** Each user's phone and e-mail, by token. */
    private final Map<String, String> phones = new HashMap<>();
    private final Map<String, String> emails = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Process singletons keep the first test's context: each test starts them afresh.
        TestSupport.resetInstances(TripkitController.class, FavoritesController.class, RegionController.class,
                VehiclesController.class, AccountController.class, BookingController.class);
        TestSupport.resetSingletons("mInstance", XarRideOfferController.class, XarSearchController.class,
                XarRideRequestController.class, XarTravellerRequestController.class, XarMyRidesController.class,
                XarModifyBookingController.class, XarEndPointService.class, XarAccountManagementControllerBis.class,
                ElrilinEndPointService.class);
        server = TestSupport.pointAppAtServer();
        TestSupport.runBackgroundTasksOnceTheMainThreadIsIdle();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    // ----------------------------------------------------------------------------------------
    // Users

    /** A request to the server as the user of the token, with a JSON body unless null; returns the answer. */
    private String send(String method, String path, String token, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("userToken", token);
        }
        if (json != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertTrue(path, connection.getResponseCode() < 300);
        try (InputStream in = connection.getInputStream()) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    private String newUser(String name) throws Exception {
        return newUser(name, "corp.example");
    }

    /** Signs a user up on the server with an e-mail of the domain and verifies its e-mail and phone; returns its token. */
    private String newUser(String name, String domain) throws Exception {
        int n = ++users;
        String email = name.toLowerCase() + n + "@" + domain;
        String phone = "7700900" + (100 + n);
        String token = JsonParser.parseString(send("POST", "account/esignup", null, "{\"username\":\"" + email
                + "\",\"password\":\"secret123\",\"givenName\":\"" + name + "\",\"surname\":\"Test\","
                + "\"appData\":{\"gender\":\"Male\",\"smoker\":false,\"talker\":true},"
                + "\"phone\":{\"phoneCode\":\"44\",\"phone\":\"" + phone + "\",\"type\":\"mobile\"}}"))
                .getAsJsonObject().get("userToken").getAsString();
        XarAccountEndpoints accounts = XarAccountEndpoints.of(server);
        accounts.validateEmail(email);
        String phoneId = "\"PhoneID\":\"44" + phone + "\"";
        send("POST", "Mobile/sendOTP", token, "{\"MobileNumber\":\"" + phone + "\",\"CountryCode\":\"44\"," + phoneId + "}");
        send("POST", "Mobile/verifyOTP", token, "{\"OTP\":" + accounts.phoneCode("44", phone) + "," + phoneId + "}");
        phones.put(token, "+44" + phone);
        emails.put(token, email);
        return token;
    }

    // ----------------------------------------------------------------------------------------
    // Screens

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(0, controller);
        return controller.get();
    }

    private void closeAll() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        started.clear();
    }

    /**
     * Starts the activity the screen started last, as the system does: a new task clears the old
     * screens, and a finishing screen goes away. Screens started before it are left behind.
     */
    @SuppressWarnings("unchecked")
    private Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        shadowOf(from).clearNextStartedActivities();
        if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            closeAll();
        } else if (from.isFinishing()) {
            for (ActivityController<?> controller : new ArrayList<>(started)) {
                if (controller.get() == from) {
                    controller.pause().stop().destroy();
                    started.remove(controller);
                }
            }
        }
        return start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** The row at a position, after laying the list out tall enough to hold every row. */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts a view shows, each in brackets. */
    private static String texts(View view) {
        StringBuilder shown = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            shown.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }

    /** Waits until the list with this id shows a row containing the text; returns that list. */
    private static RecyclerView waitForRow(final Activity activity, final int id, final String text) {
        TestSupport.waitUntil("a row with " + text, () -> {
            RecyclerView list = list(activity, id);
            if (list != null) {
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    if (texts(row(list, i)).contains(text)) {
                        return true;
                    }
                }
            }
            return false;
        });
        return list(activity, id);
    }

    /** Waits until a screen of the type is started, then starts it as follow does. */
    private Activity followTo(Activity from, Class<? extends Activity> type) throws Exception {
        TestSupport.waitUntil(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null
                && String.valueOf(shadowOf(from).peekNextStartedActivity().getComponent()).contains(type.getName()));
        return follow(from);
    }

    /**
     * My rides from the drawer's ride-sharing row, logging the user of the e-mail in unless null, on the
     * tab (0 driver, 1 traveller) once a row shows the text.
     */
    private XarRideActivity myRides(Activity from, String email, int tab, String text) throws Exception {
        Activity account = fromDrawer(from, R.string.drawer_ride_sharing);
        if (email != null) {
            logInOn(account, email);
        }
        XarRideActivity rides = (XarRideActivity) followTo(account, XarRideActivity.class);
        ((View) ((TabLayout) rides.findViewById(R.id.tabLayoutMyRides)).getTabAt(tab).view).performClick();
        waitForRow(rides, R.id.list_view_my_rides, text);
        return rides;
    }

    /** Signs out on the profile that the drawer's ride-sharing row opens; returns the main screen the app opens then. */
    private MainActivity signOut(Activity from) throws Exception {
        Activity account = fromDrawer(from, R.string.drawer_ride_sharing);
        waitForProfile(account);
        account.findViewById(R.id.buttonSignOut).performClick();
        return (MainActivity) followTo(account, MainActivity.class);
    }

    /** A fragment by tag: in my rides, among the screens inside it; elsewhere in the activity. */
    private static Fragment fragment(FragmentActivity activity, String tag) {
        Fragment myRides = activity.getSupportFragmentManager().findFragmentByTag("RideOptionsFragment");
        return (myRides == null ? activity.getSupportFragmentManager() : myRides.getChildFragmentManager()).findFragmentByTag(tag);
    }

    private static DialogFragment waitForDialog(final FragmentActivity activity, final String tag) {
        TestSupport.waitUntil(tag, () -> fragment(activity, tag) != null);
        return (DialogFragment) fragment(activity, tag);
    }

    private static void press(DialogFragment dialog, int buttonId) {
        dialog.getDialog().findViewById(buttonId).performClick();
    }

    /** Opens the details of the first ride in my rides and waits for its partners. */
    private static RecyclerView openFirstRide(XarRideActivity rides, String partner) {
        row(list(rides, R.id.list_view_my_rides), 0).findViewById(R.id.surface_view).performClick();
        return waitForRow(rides, R.id.recyclerView, partner);
    }

    // ----------------------------------------------------------------------------------------
    // Places and what the other user does on their own phone

    /** A trip in its own area: from and to for the driver, near points on the way for the traveller. */
    private static final class Area {
        final XarMapPoint from;
        final XarMapPoint to;
        final XarMapPoint nearFrom;
        final XarMapPoint nearTo;

        Area(int k) {
            // Areas lie side by side across the route, 5 km apart, all in Bengaluru.
            double north = 0.03 * k, east = 0.037 * k;
            from = new XarMapPoint(12.9716 + north, 77.5946 + east, "MG Road");
            to = new XarMapPoint(12.9352 + north, 77.6245 + east, "Koramangala");
            nearFrom = new XarMapPoint(12.9700 + north, 77.5960 + east, "Cubbon Park");
            nearTo = new XarMapPoint(12.9370 + north, 77.6230 + east, "Forum Mall");
        }
    }

    private static int inMinutes(int minutes) {
        return (int) (System.currentTimeMillis() / 1000) + minutes * 60;
    }

    /** The traveller searches between the area's near points and asks for the first ride found. */
    private void searchAndRequest(String traveller, Area area) throws Exception {
        JsonObject found = JsonParser.parseString(send("POST", "Search", traveller, "{\"Source\":" + new Gson().toJson(area.nearFrom)
                + ",\"Destination\":" + new Gson().toJson(area.nearTo) + ",\"Time\":" + inMinutes(20) + "}")).getAsJsonObject();
        send("POST", "RideRequest", traveller, "{\"SearchId\":" + found.get("SearchId") + ",\"RideOptionList\":{\"RideOptionId\":["
                + found.getAsJsonArray("RideOption").get(0).getAsJsonObject().get("RideOptionId") + "]}}");
    }

    // ----------------------------------------------------------------------------------------
    // The trip list and the map screen

    /** Plans a trip on the main screen, the places handed back as the place search does. */
    private MainActivity planTrip(MainActivity main, XarMapPoint from, XarMapPoint to) {
        for (XarMapPoint place : new XarMapPoint[]{from, to}) {
            main.findViewById(place == from ? R.id.editTextRideNowFrom : R.id.editTextRideNowTo).performClick();
            Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
            shadowOf(main).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("lat", place.getLatLng().latitude)
                    .putExtra("lng", place.getLatLng().longitude).putExtra("place", place.getName()).putExtra("id", place.getName()));
        }
        main.findViewById(R.id.textViewRoute).performClick();
        return main;
    }

    /** Waits for the trip whose action button offers the action, alone or in its menu; returns its row. */
    private static int tripWithAction(final MainActivity main, final String action) {
        final ListView trips = (ListView) main.findViewById(R.id.listViewRoutes);
        final int[] found = {-1};
        TestSupport.waitUntil("a trip to " + action, () -> {
            for (int i = 0; trips.getAdapter() != null && i < trips.getAdapter().getCount(); i++) {
                Button button = (Button) trips.getAdapter().getView(i, null, trips).findViewById(R.id.buttonRouteOptionShareRide);
                if (button.getVisibility() == View.VISIBLE && (action.contentEquals(button.getText())
                        || "Find a ride".equals(action) && "Options".contentEquals(button.getText()))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps a trip's action button, and the action in its menu when it offers several. */
    private static void tapAction(Button button, String action) {
        button.performClick();
        if (!action.contentEquals(button.getText())) {
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            for (int i = 0; i < menu.getMenu().size(); i++) {
                if (action.contentEquals(menu.getMenu().getItem(i).getTitle())) {
                    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                }
            }
        }
    }

    /**
     * Taps a ride-sharing action. Where it opens the account screen, the user of the e-mail logs in (unless
     * null), the profile loads the verification and the action is tapped again. Returns the screen it opens.
     */
    private Activity tap(Activity host, Button button, String action, String email) throws Exception {
        tapAction(button, action);
        Activity next = follow(host);
        if (next instanceof XarAccountActivity) {
            if (email != null) {
                logInOn(next, email);
            }
            waitForProfile(next);
            tapAction(button, action);
            next = follow(host);
        }
        return next;
    }

    /** Plans the trip on the main screen and taps a trip's ride-sharing action (see tap). */
    private Activity tripAction(MainActivity main, XarMapPoint from, XarMapPoint to, String action, String email) throws Exception {
        ListView trips = (ListView) planTrip(main, from, to).findViewById(R.id.listViewRoutes);
        int trip = tripWithAction(main, action);
        return tap(main, (Button) trips.getAdapter().getView(trip, null, trips).findViewById(R.id.buttonRouteOptionShareRide), action, email);
    }

    /** Opens the map screen of a trip with the action from the trip list, and taps the action there (see tap). */
    private Activity mapAction(MainActivity main, String action, String email) throws Exception {
        ListView trips = (ListView) main.findViewById(R.id.listViewRoutes);
        int trip = tripWithAction(main, action);
        trips.performItemClick(trips.getAdapter().getView(trip, null, trips), trip, trip);
        ViewRoutesActivity map = start(ViewRoutesActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        ViewPager pages = (ViewPager) map.findViewById(R.id.pagerRoute);
        View page = ((MainPagerAdapter) pages.getAdapter()).getView(pages.getCurrentItem());
        return tap(map, (Button) page.findViewById(R.id.buttonRouteOptionShareRide), action, email);
    }

    /** Shares the area's trip from the trip list while nobody searches it; returns my rides after OK. */
    private XarRideActivity offer(MainActivity main, Area area, String email) throws Exception {
        final Activity sharing = tripAction(main, area.from, area.to, "Share my ride", email);
        TestSupport.waitUntil("the answer", () -> sharing.findViewById(R.id.dialogMessage).getVisibility() == View.VISIBLE);
        assertTrue(texts(sharing.getWindow().getDecorView()).contains("No travellers available"));
        sharing.findViewById(R.id.buttonOk).performClick();
        XarRideActivity rides = (XarRideActivity) follow(sharing);
        waitForRow(rides, R.id.list_view_my_rides, "Awaiting travellers");
        return rides;
    }

    /** The first run from the launcher, through the splash and the transport modes, to the main screen. */
    private MainActivity firstRun() {
        ActivityController<MainActivity> main = TestSupport.firstRun();
        started.add(0, main);
        return main.get();
    }

    /** Taps the drawer's row of the title; returns the screen it opens. */
    private Activity fromDrawer(Activity activity, int titleId) throws Exception {
        TestSupport.tapDrawer(activity, titleId);
        return follow(activity);
    }

    /** Logs in on the account screen as the user types it (the password newUser gives). */
    private static void logInOn(Activity account, String email) {
        ((TextView) account.findViewById(R.id.editTextEmail)).setText(email);
        ((TextView) account.findViewById(R.id.editTextPassword)).setText("secret123");
        account.findViewById(R.id.buttonLogin).performClick();
    }

    /** Waits for the profile to show the user the server gives; returns the name shown. */
    private static String waitForProfile(Activity account) {
        TestSupport.waitUntil("the profile", () -> account.findViewById(R.id.textViewDriverName) != null
                && ((TextView) account.findViewById(R.id.textViewDriverName)).getText().length() > 0);
        return ((TextView) account.findViewById(R.id.textViewDriverName)).getText().toString();
    }

    // ----------------------------------------------------------------------------------------
    // Jobs

    @Test
    public void fromTheDrawerAUserLogsInToMyRidesThenOpensMyRidesAndTheProfileAndSignsOut() throws Exception {
        String token = newUser("Dan");
        String email = emails.get(token);
        Activity account = fromDrawer(firstRun(), R.string.drawer_ride_sharing);
        logInOn(account, email);
        TestSupport.waitUntil("the log-in", account::isFinishing);
        XarRideActivity rides = (XarRideActivity) follow(account);
        assertNotNull(rides.getSupportFragmentManager().findFragmentByTag("RideOptionsFragment"));

        // Logged in, the drawer opens my rides over the profile. On a phone the profile is stopped
        // (its state saved) before the server answers its request for the user.
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        FragmentActivity profile = (FragmentActivity) fromDrawer(rides, R.string.drawer_ride_sharing);
        ActivityController<?> underMyRides = started.get(0);
        underMyRides.pause().saveInstanceState(new Bundle()).stop();
        TestSupport.runBackgroundTasksOnceTheMainThreadIsIdle();
        requests.forEach(TestSupport::runOnceTheMainThreadIsIdle);
        XarRideActivity myRides = (XarRideActivity) follow(profile);
        assertNotNull(myRides.getSupportFragmentManager().findFragmentByTag("RideOptionsFragment"));
        assertEquals("Dan Test", waitForProfile(profile));

        // Back from my rides: the profile filled in and its loading dialog gone; edit it, then sign out.
        myRides.onBackPressed();
        started.remove(0).pause().stop().destroy();
        underMyRides.restart().resume();
        Callable<Boolean> loaded = () -> profile.getSupportFragmentManager().findFragmentByTag("XarLoadingFragmentDialog") == null;
        TestSupport.waitUntil("the profile loaded", loaded);
        assertEquals(email, ((TextView) profile.findViewById(R.id.editTextEmail)).getText().toString());
        assertEquals(phones.get(token), ((TextView) profile.findViewById(R.id.textViewCountryCode)).getText().toString()
                + ((TextView) profile.findViewById(R.id.editTextMobileNumber)).getText());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.textViewVerified).getVisibility());
        profile.findViewById(R.id.textViewEdit).performClick();
        TestSupport.waitUntil("edit profile", () -> profile.findViewById(R.id.checkboxTalker) != null);
        profile.findViewById(R.id.checkboxTalker).performClick();
        profile.findViewById(R.id.buttonSignUp).performClick();
        TestSupport.waitUntil("the filters saved", () -> "Filters updated".equals(ShadowToast.getTextOfLatestToast()));
        profile.findViewById(R.id.imageButtonCancel).performClick();
        TestSupport.waitUntil("the profile again", () -> profile.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof XarProfileFragment);
        TestSupport.waitUntil("the profile loaded again", loaded);
        profile.findViewById(R.id.buttonSignOut).performClick();
        TestSupport.waitUntil("the log-out", () -> "Successfully logged out".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aVerifiedUserNotInvitedIsAskedOnShareMyRideAndFindARideAndTheServerKeepsTheAnswer() throws Exception {
        Area area = new Area(8);
        String email = emails.get(newUser("Uma", "example.com"));
        // Not logged in yet: the account screen, whose profile loads the verified user, then the invitation.
        MainActivity main = firstRun();
        Activity invitation = tripAction(main, area.from, area.to, "Share my ride", email);
        assertTrue(texts(invitation.getWindow().getDecorView()).contains(app.getString(R.string.ride_sharing_only_by_invitation)));
        invitation.findViewById(R.id.buttonOk).performClick();
        TestSupport.waitUntil("the answer kept", () -> XarAccountEndpoints.of(server).notifyRideSharing(email));

        // Find a ride on the map screen asks as well.
        assertTrue(mapAction(main, "Find a ride", null) instanceof XarNoConduentUserActivity);
    }

    @Test
    public void aDriversOfferAndATravellersSearchBetweenNearPointsFindEachOther() throws Exception {
        Area area = new Area(0);
        String driver = newUser("Dan");
        String traveller = newUser("Tia");

        // The driver shares the ride from the trip list; nobody searches yet.
        XarRideActivity driverRides = offer(firstRun(), area, emails.get(driver));

        // The traveller, after the driver signs out, finds the ride from the map screen of a trip on
        // the way and asks for it; another service's booking action on the trip list starts no ride sharing.
        MainActivity main = planTrip(signOut(driverRides), area.nearFrom, area.nearTo);
        ListView trips = (ListView) main.findViewById(R.id.listViewRoutes);
        tripWithAction(main, "Find a ride");
        for (int i = 0; i < trips.getAdapter().getCount(); i++) {
            for (TripSegment segment : ((TripGroup) trips.getAdapter().getItem(i)).getDisplayTrip().getSegments()) {
                if (segment.getModeInfo() != null && "ps_tnc_ola".equals(segment.getModeInfo().getId())) {
                    trips.getAdapter().getView(i, null, trips).findViewById(R.id.buttonRouteOptionShareRide).performClick();
                }
            }
        }
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertTrue(next.toString(), next.getComponent() == null || !next.getComponent().getClassName().contains("Xar"));
        }
        final Activity finding = mapAction(main, "Find a ride", emails.get(traveller));
        TestSupport.waitUntil("the rides found", finding::isFinishing);
        XarRideActivity options = (XarRideActivity) follow(finding);
        RecyclerView drivers = waitForRow(options, R.id.recyclerViewPartners, "Dan");
        assertEquals(1, drivers.getAdapter().getItemCount());
        row(drivers, 0).performClick();
        options.findViewById(R.id.buttonRight).performClick();
        DialogFragment sent = waitForDialog(options, "XarTitleTextButtonDialogFragment");
        assertTrue(texts(sent.getDialog().getWindow().getDecorView()).contains("Your preferred rides have been informed."));
        press(sent, R.id.buttonDialog);
        XarRideActivity travellerRides = (XarRideActivity) follow(options);
        waitForRow(travellerRides, R.id.list_view_my_rides, "Awaiting confirmation");
    }

    @Test
    public void aRequestTheDriverAcceptsShowsAsABookingInBothUsersRides() throws Exception {
        Area area = new Area(1);
        String driver = newUser("Dan");
        String traveller = newUser("Tia");
        XarRideActivity offered = offer(firstRun(), area, emails.get(driver));
        searchAndRequest(traveller, area);

        // The driver accepts the request from the offer's details.
        XarRideActivity rides = myRides(offered, null, 0, "Pending [1]");
        RecyclerView partners = openFirstRide(rides, "New traveller request");
        row(partners, 0).findViewById(R.id.surface_view).performClick();
        TestSupport.waitUntil("the partner", () -> rides.findViewById(R.id.buttonAccept) != null);
        assertTrue(texts(rides.findViewById(R.id.buttonAccept).getRootView()).contains("Tia Test"));
        rides.findViewById(R.id.buttonAccept).performClick();
        DialogFragment accepted = waitForDialog(rides, "XarTitleTextButtonDialogFragment");
        press(accepted, R.id.buttonDialog);
        final XarRideActivity driverRides = (XarRideActivity) follow(rides);
        waitForRow(driverRides, R.id.list_view_my_rides, "Confirmed [1]");

        // The booking's swipe actions call and text the traveller.
        partners = openFirstRide(driverRides, "Confirmed");
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        row(partners, 0).findViewById(R.id.call).performClick();
        Intent call = shadowOf(driverRides).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phones.get(traveller), call.getDataString());
        row(partners, 0).findViewById(R.id.message).performClick();
        DialogFragment sms = waitForDialog(driverRides, "sendSMS");
        ((TextView) sms.getDialog().findViewById(R.id.editTextSmsMessage)).setText("On my way");
        press(sms, R.id.buttonSmsSend);
        Intent text = shadowOf(driverRides).getNextStartedActivity();
        assertEquals("smsto:" + phones.get(traveller), text.getDataString());
        assertEquals("On my way", text.getStringExtra("sms_body"));

        // The traveller, logged in after the driver signs out, sees the driver confirmed, and in the
        // search's details calls the driver and cancels the booking.
        XarRideActivity travellerRides = myRides(signOut(driverRides), emails.get(traveller), 1, "Driver confirmed");
        final RecyclerView booking = openFirstRide(travellerRides, "Confirmed");
        assertTrue(texts(row(booking, 0)).contains("Dan Test"));
        row(booking, 0).findViewById(R.id.call).performClick();
        assertEquals("tel:" + phones.get(driver), shadowOf(travellerRides).getNextStartedActivity().getDataString());
        row(booking, 0).findViewById(R.id.cancel).performClick();
        press(waitForDialog(travellerRides, "XarTitleTextButtonDialogFragment"), R.id.buttonDialogRight);
        TestSupport.waitUntil("the booking cancelled", () -> booking.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aDriverAsksATravellerWhoKeptASearchAndTheTravellerAccepts() throws Exception {
        Area area = new Area(2);
        String driver = newUser("Dan");
        String traveller = newUser("Tia");

        // No ride yet: the traveller, back to the screen after a moment away, keeps the search.
        final Activity finding = tripAction(firstRun(), area.nearFrom, area.nearTo, "Find a ride", emails.get(traveller));
        TestSupport.waitUntil("the answer", () -> finding.findViewById(R.id.dialogMessage).getVisibility() == View.VISIBLE);
        assertTrue(texts(finding.getWindow().getDecorView()).contains("No rides available"));
        started.get(0).pause().resume();
        finding.findViewById(R.id.buttonOk).performClick();
        TestSupport.waitUntil("the search kept", finding::isFinishing);
        XarRideActivity travellerRides = (XarRideActivity) follow(finding);
        waitForRow(travellerRides, R.id.list_view_my_rides, "Awaiting rides");

        // The driver, logged in after the traveller signs out, offers a ride that finds the kept
        // search, and asks the traveller.
        final Activity sharing = tripAction(signOut(travellerRides), area.from, area.to, "Share my ride", emails.get(driver));
        TestSupport.waitUntil("the travellers found", sharing::isFinishing);
        XarRideActivity found = (XarRideActivity) follow(sharing);
        RecyclerView travellers = waitForRow(found, R.id.recyclerViewPartners, "Tia Test");
        row(travellers, 0).performClick();
        found.findViewById(R.id.buttonRight).performClick();
        press(waitForDialog(found, "XarTitleTextButtonDialogFragment"), R.id.buttonDialog);
        XarRideActivity driverRides = (XarRideActivity) follow(found);
        waitForRow(driverRides, R.id.list_view_my_rides, "Awaiting confirmation [1]");

        // The traveller, logged in again, accepts the driver's request from the kept search's details.
        XarRideActivity rides = myRides(signOut(driverRides), emails.get(traveller), 1, "Pending [1]");
        RecyclerView partners = openFirstRide(rides, "New ride offer");
        row(partners, 0).findViewById(R.id.surface_view).performClick();
        TestSupport.waitUntil("the partner", () -> rides.findViewById(R.id.buttonAccept) != null);
        rides.findViewById(R.id.buttonAccept).performClick();
        press(waitForDialog(rides, "XarTitleTextButtonDialogFragment"), R.id.buttonDialog);
        waitForRow(follow(rides), R.id.list_view_my_rides, "Driver confirmed");
    }

    @Test
    public void aRideAskedForFromAKeptSearchIsGoneOnceTheTravellerCancelsIt() throws Exception {
        Area area = new Area(3);
        String driver = newUser("Dan");
        String traveller = newUser("Tia");
        // The driver offers the ride on his own phone.
        send("POST", "RideOffer", driver, "{\"Source\":" + new Gson().toJson(area.from) + ",\"Destination\":"
                + new Gson().toJson(area.to) + ",\"BeginTime\":" + inMinutes(30) + ",\"AvailableSeats\":3}");

        // The traveller finds the driver's ride but waits for others: the search is kept.
        final Activity finding = tripAction(firstRun(), area.nearFrom, area.nearTo, "Find a ride", emails.get(traveller));
        TestSupport.waitUntil("the rides found", finding::isFinishing);
        XarRideActivity options = (XarRideActivity) follow(finding);
        waitForRow(options, R.id.recyclerViewPartners, "Dan Test");
        options.findViewById(R.id.buttonLeft).performClick();
        DialogFragment waiting = waitForDialog(options, "WaitForOtherTravellersPopup");
        TestSupport.waitUntil("the search kept", () -> fragment(options, "XarLoadingFragmentDialog") == null);
        press(waiting, R.id.buttonDialog);
        final XarRideActivity rides = (XarRideActivity) follow(options);
        waitForRow(rides, R.id.list_view_my_rides, "Awaiting rides");

        // The kept search's details list the driver's ride as available; the traveller asks for it.
        openFirstRide(rides, "New ride");
        rides.findViewById(R.id.buttonRight).performClick();
        RecyclerView available = waitForRow(rides, R.id.recyclerViewPartners, "Dan Test");
        row(available, 0).performClick();
        rides.findViewById(R.id.buttonRight).performClick();
        press(waitForDialog(rides, "XarTitleTextButtonDialogFragment"), R.id.buttonDialog);
        final XarRideActivity travellerRides = (XarRideActivity) follow(rides);
        waitForRow(travellerRides, R.id.list_view_my_rides, "Awaiting confirmation");

        // The driver, logged in after the traveller signs out, opens the request...
        final XarRideActivity driverRides = myRides(signOut(travellerRides), emails.get(driver), 0, "Pending [1]");
        RecyclerView partners = openFirstRide(driverRides, "New traveller request");
        row(partners, 0).findViewById(R.id.surface_view).performClick();
        TestSupport.waitUntil("the partner", () -> driverRides.findViewById(R.id.buttonAccept) != null);

        // ...while the traveller, on her own phone, withdraws it,
        JsonObject search = JsonParser.parseString(send("GET", "Search", traveller, null)).getAsJsonObject()
                .getAsJsonArray("Search").get(0).getAsJsonObject();
        send("PUT", "RideRequest/" + search.getAsJsonObject("RideRequests").getAsJsonArray("RideRequest").get(0)
                .getAsJsonObject().get("RideRequestId"), traveller, "{\"ConfirmationRequest\":false}");

        // ...so accepting it tells the driver it is gone.
        driverRides.findViewById(R.id.buttonAccept).performClick();
        TestSupport.waitUntil("the request gone", () -> "Ride request is no more available".equals(ShadowToast.getTextOfLatestToast()));

        // The traveller, logged in again, cancels the search from its details.
        final XarRideActivity again = myRides(signOut(driverRides), emails.get(traveller), 1, "Awaiting rides");
        openFirstRide(again, "New ride");
        // The details load the search from the server; a cancel tapped before the answer is dropped.
        TestSupport.waitUntil("the search loaded", () -> !ReflectionHelpers.<Boolean>getField(XarSearchController.getInstance(app), "mBusy"));
        again.findViewById(R.id.buttonLeft).performClick();
        press(waitForDialog(again, "XarTitleTextButtonDialogFragment"), R.id.buttonDialogRight);
        waitForRow(followTo(again, XarRideActivity.class), R.id.list_view_my_rides, "Cancelled");
    }

    @Test
    public void cancellingAnOfferShowsItCancelledInMyRides() throws Exception {
        Area area = new Area(4);
        XarRideActivity first = offer(firstRun(), area, emails.get(newUser("Dan")));
        final XarRideActivity rides = offer((MainActivity) fromDrawer(first, R.string.drawer_plan_trip), area, null);

        // Cancel by swipe: the first ride's cancel action, confirmed.
        final RecyclerView list = list(rides, R.id.list_view_my_rides);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.bottom_wrapper).performClick();
        press(waitForDialog(rides, "XarTitleTextButtonDialogFragment"), R.id.buttonDialogRight);
        TestSupport.waitUntil("the first ride cancelled", () -> texts(row(list, 0)).contains("Cancelled"));
        assertTrue(texts(row(list, 1)).contains("Awaiting travellers"));

        // Cancel from the second offer's details.
        row(list, 1).findViewById(R.id.surface_view).performClick();
        TestSupport.waitUntil("the details", () -> fragment(rides, XarRideOfferFragment.TAG) != null);
        rides.findViewById(R.id.buttonLeft).performClick();
        press(waitForDialog(rides, "XarTitleTextButtonDialogFragment"), R.id.buttonDialogRight);
        XarRideActivity again = (XarRideActivity) followTo(rides, XarRideActivity.class);
        RecyclerView after = waitForRow(again, R.id.list_view_my_rides, "Cancelled");
        assertTrue(texts(row(after, 0)).contains("Cancelled"));
        assertTrue(texts(row(after, 1)).contains("Cancelled"));
    }

    @Test
    public void pagingThroughADriversRidesKeepsTheEarlierPages() throws Exception {
        Area area = new Area(5);
        XarRideActivity offered = offer(firstRun(), area, emails.get(newUser("Dan")));
        for (int i = 1; i < 20; i++) {
            offered = offer((MainActivity) fromDrawer(offered, R.string.drawer_plan_trip), area, null);
        }
        final XarRideActivity rides = offered;
        final RecyclerView list = list(rides, R.id.list_view_my_rides);
        assertEquals(15, list.getAdapter().getItemCount());

        // Scrolling to the last row loads the next page, then asks past the end.
        list.scrollToPosition(14);
        row(list, 14);
        TestSupport.waitUntil("the second page", () -> list.getAdapter().getItemCount() == 20);
        row(list, 19);
        TestSupport.waitUntil("all loaded", () -> XarMyRidesController.getInstance(app).ifDriverCallFinished()
                && list.getAdapter().getItemCount() == 20);

        // The rides stay open for a tap.
        row(list, 19).findViewById(R.id.surface_view).performClick();
        TestSupport.waitUntil("the details", () -> fragment(rides, XarRideOfferFragment.TAG) != null);
    }

    @Test
    public void anOfferWithNoMatchShowsTheNoTravellersMessageAfterAPauseAndCancelWithdrawsIt() throws Exception {
        Area area = new Area(6);
        MainActivity main = firstRun();
        final Activity sharing = tripAction(main, area.from, area.to, "Share my ride", emails.get(newUser("Dan")));
        // The screen goes to the background for a moment while the offer is made.
        started.get(0).pause().resume();
        TestSupport.waitUntil("the answer", () -> sharing.findViewById(R.id.dialogMessage).getVisibility() == View.VISIBLE);
        assertTrue(texts(sharing.getWindow().getDecorView()).contains("No travellers available"));
        started.get(0).pause().resume();
        sharing.findViewById(R.id.buttonCancel).performClick();
        TestSupport.waitUntil("the offer withdrawn", sharing::isFinishing);
        myRides(main, null, 0, "Cancelled");
    }

    @Test
    public void settingsAreForVerifiedUsersAndSetTheSeatsOfTheNextOffer() throws Exception {
        Area area = new Area(7);
        String driver = newUser("Dan");
        XarRideActivity offered = offer(firstRun(), area, emails.get(driver));
        searchAndRequest(newUser("Tia"), area);

        // Logged in again from the drawer, before a profile has loaded the verification: the offer's
        // travellers list opens the account screen in place of the settings.
        MainActivity main = signOut(offered);
        final XarRideActivity rides = myRides(main, emails.get(driver), 0, "Pending [1]");
        openFirstRide(rides, "New traveller request");
        rides.findViewById(R.id.buttonRight).performClick();
        TestSupport.waitUntil("the travellers", () -> rides.findViewById(R.id.imageButtonSettings) != null);
        rides.findViewById(R.id.imageButtonSettings).performClick();
        Activity refused = follow(rides);
        assertTrue(refused.isFinishing());
        waitForProfile(followTo(refused, XarAccountActivity.class));

        // Verified now, the settings open.
        rides.findViewById(R.id.imageButtonSettings).performClick();
        Activity settings = follow(rides);
        Spinner partners = (Spinner) settings.findViewById(R.id.spinnerNumberOfTravelPartners);
        assertEquals("3", String.valueOf(partners.getSelectedItem()));
        partners.setSelection(1);
        settings.findViewById(R.id.buttonDone).performClick();
        assertTrue(settings.isFinishing());

        // The next offer finds the traveller, and offers the seats set.
        Activity sharing = tripAction(main, area.from, area.to, "Share my ride", null);
        TestSupport.waitUntil("the offer", sharing::isFinishing);
        JsonArray offers = JsonParser.parseString(send("GET", "RideOffer", driver, null)).getAsJsonObject().getAsJsonArray("RideOffer");
        assertEquals(2, offers.get(offers.size() - 1).getAsJsonObject().get("AvailableSeats").getAsInt());
    }

    @Test
    public void aRequestOnTheDriversOfferIsPushedToTheDriversPhoneAndShownInThePopup() throws Exception {
        Area area = new Area(8);
        String driver = newUser("Dan");

        // The driver logs in from the drawer, which registers the phone for pushes, and offers a ride.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MainActivity main = firstRun();
        logInOn(fromDrawer(main, R.string.drawer_ride_sharing), emails.get(driver));
        TestSupport.waitUntil("the push registration", () -> XarAccountEndpoints.of(server).pushRegistration(
                PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_XAR_USER_TOKEN", "")) != null);
        offer(main, area, null);

        // Another user asks for the ride.
        searchAndRequest(newUser("Tia"), area);

        // The phone hands the push to the app, whose popup shows it until OK.
        for (JsonObject push : XarAccountEndpoints.of(server).takePushes(FirebaseInstanceId.getInstance().getToken())) {
            assertTrue(FirebaseMessagingService.deliver(app, push.get("title").getAsString(), push.get("message").getAsString()));
            Intent service = shadowOf(app).getNextStartedService();
            Robolectric.buildService(LagoFirebaseMessagingService.class, service).create().startCommand(0, 1);
        }
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(XarNotificationPopupActivity.class.getName(), shown.getComponent().getClassName());
        Activity popup = start(XarNotificationPopupActivity.class, shown);
        assertEquals("[New ride request][Tia Test asks to ride with you from Cubbon Park to Forum Mall.]",
                texts(popup.findViewById(R.id.textViewTitle)) + texts(popup.findViewById(R.id.textViewMessage)));
        popup.findViewById(R.id.buttonOk).performClick();
        assertTrue(popup.isFinishing());
    }
}
