/*
 * Plans a bus trip from MG Road to Koramangala on the main screen, opens it on ViewRoutesActivity,
 * and checks the map's lines and markers, the step list, departure choices, directions and the
 * trip report the server receives. setUp resets the controllers' and the logger's singletons and
 * writes the server settings. The started list collects every activity controller so tearDown can
 * destroy those still alive, and serverSecondsAdvanced records how far a test moved the routing
 * clock so tearDown moves it back. Tests chain planTrip, then openTrip or pickDeparture, then
 * followToMapScreen, which builds the screen the main screen started for a result.
 */
package com.meldanex.lago;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilin.android.common.model.Trip;
import com.elrilin.android.common.model.TripGroup;
import com.elrilin.android.common.model.TripSegment;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldanex.lago.adapters.MainPagerAdapter;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.BookingController;
import com.meldanex.lago.controller.FavoritesController;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.controller.TripkitController;
import com.meldanex.lago.controller.VehiclesController;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.XeroxLogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import standin.RoutingEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A planned trip on the map screen: map and steps, live vehicles, other departures, directions and the trip report. */
@RunWith(RobolectricTestRunner.class)
public class ViewTripTest {

    /**
     * Expected clock times are formatted in this zone, so they match the shown times whatever the
     * JVM's default zone is.
     */
    private static final TimeZone BENGALURU = TimeZone.getTimeZone("Asia/Kolkata");

    private Application app;
    private ActivityController<MainActivity> main;
    /**
     * Map screens go in at index 0, so tearDown destroys them before the main screen below them,
     * and started.get(0) is the latest map screen.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Zero unless a test moved the routing clock; tearDown subtracts it.
     */
    private long serverSecondsAdvanced;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetInstances(TripkitController.class, FavoritesController.class,
                RegionController.class, VehiclesController.class, AccountController.class, BookingController.class);
        // The logger class keeps its singleton in a field named instance, not _instance.
        TestSupport.resetSingletons("instance", XeroxLogUtils.class);
        TestSupport.pointAppAtServer();
    }

    @After
    public void tearDown() {
        // The routing clock is held on the RoutingEndpoints class, so this runs first to keep a
        // shift from reaching the next test.
        RoutingEndpoints.advanceTime(-serverSecondsAdvanced);
        for (ActivityController<?> controller : started) {
            // Controllers already destroyed, for example through TestSupport.back, are skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** From MG Road to Koramangala, leaving now: the main screen with its list of trips. */
    private ListView planTrip() {
        main = TestSupport.firstRun();
        started.add(main);
        // handBackPlace taps the field and returns these coordinates as the search screen's
        // result.
        TestSupport.handBackPlace(main.get(), R.id.editTextRideNowFrom, 12.9716, 77.5946, "MG Road");
        TestSupport.handBackPlace(main.get(), R.id.editTextRideNowTo, 12.9352, 77.6245, "Koramangala");
        main.get().findViewById(R.id.textViewRoute).performClick();
        final ListView routes = (ListView) main.get().findViewById(R.id.listViewRoutes);
        // Both conditions are required: rows in the adapter, and the progress indicator no longer
        // visible, so the checks run after loading has ended.
        TestSupport.waitUntil("the trips", () -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0
                && main.get().findViewById(R.id.progressIndicator).getVisibility() != View.VISIBLE);
        return routes;
    }

    /** The row of the bus trip group: several departures, (departure) walk - bus - walk (arrival). */
    private static int busRow(ListView routes) {
        ListAdapter adapter = routes.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<TripSegment> segments = ((TripGroup) adapter.getItem(i)).getDisplayTrip().getSegments();
            // Five segments are departure, walk, bus, walk and arrival; index 2 is the ride, so a
            // five-segment group whose middle mode is pt_pub_bus is the bus trip.
            if (segments.size() == 5 && "pt_pub_bus".equals(segments.get(2).getTransportModeId())) {
                return i;
            }
        }
        throw new AssertionError("no bus trip");
    }

    /** Starts the map screen the main screen asked for, covering the main screen. */
    private ViewRoutesActivity followToMapScreen() {
        // The tap started ViewRoutesActivity for a result; the test builds that screen itself with
        // the same intent.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(ViewRoutesActivity.class.getName(), intent.getComponent().getClassName());
        // Main is paused before the new screen is set up and stopped after, the order in which one
        // screen covers another.
        main.pause();
        ActivityController<ViewRoutesActivity> routes = Robolectric.buildActivity(ViewRoutesActivity.class, intent).setup();
        started.add(0, routes);
        main.stop();
        return routes.get();
    }

    private ViewRoutesActivity openTrip(ListView routes, int row) {
        routes.performItemClick(routes.getAdapter().getView(row, null, routes), row, row);
        return followToMapScreen();
    }

    private static GoogleMap mapOf(FragmentActivity activity) {
        // A one-element array lets the lambda store the map; idling delivers getMapAsync's
        // callback, and null is returned if it never arrives.
        final GoogleMap[] map = {null};
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapMain))
                .getMapAsync((OnMapReadyCallback) googleMap -> map[0] = googleMap);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    private static View currentPage(ViewRoutesActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pagerRoute);
        return ((MainPagerAdapter) pager.getAdapter()).getView(pager.getCurrentItem());
    }

    private static TripGroup shownGroup(ViewRoutesActivity activity) {
        int page = ((ViewPager) activity.findViewById(R.id.pagerRoute)).getCurrentItem();
        // The pager's page index is the index of the group in TripkitController's list.
        return TripkitController.getInstance(activity).getListTripGroup().get(page);
    }

    private static boolean hasMarkerAt(GoogleMap map, double lat, double lng) {
        for (Marker marker : map.getMarkers()) {
            // Positions match within 1e-6 degrees.
            if (Math.abs(marker.getPosition().latitude - lat) < 1e-6 && Math.abs(marker.getPosition().longitude - lng) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    private static com.elrilin.android.common.model.Location vehicleOf(Trip trip) {
        // Segment 2 is the bus ride; its real-time vehicle location is where the bubble marker
        // sits.
        return trip.getSegments().get(2).getRealTimeVehicle().getLocation();
    }

    /** Taps "Departure times" on a row or page and picks the departure at index in the dialog. */
    private static Trip pickDeparture(FragmentActivity activity, View rowOrPage, int index) {
        TextView button = (TextView) rowOrPage.findViewById(R.id.buttonRouteOptionShareRide);
        // On bus groups the row's share-ride button reads Departure times.
        assertEquals("Departure times", button.getText().toString());
        button.performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TransportTimesDialog");
        ListView times = (ListView) dialog.getView().findViewById(R.id.transportTimesListView);
        // The trip is read before the click, so the test knows which departure was chosen.
        Trip picked = (Trip) times.getAdapter().getItem(index);
        times.performItemClick(times.getAdapter().getView(index, null, times), index, index);
        ShadowLooper.idleMainLooper();
        return picked;
    }

    private static String timeOf(long seconds, Activity activity) {
        // Seconds are turned into milliseconds for Date.
        return CommonFunctions.getTimeInHHMM(new Date(seconds * 1000), BENGALURU, activity);
    }

    @Test
    public void openingAPlannedTripShowsItsSegmentsOnTheMapAndItsStepsAndCloseClearsTheSearch() {
        ListView routes = planTrip();
        ViewRoutesActivity activity = openTrip(routes, busRow(routes));
        Trip trip = shownGroup(activity).getDisplayTrip();
        assertEquals(routes.getAdapter().getItem(busRow(routes)), shownGroup(activity));

        // A line per leg from its start to its end (none for the departure and the arrival), and
        // the bus's live position in a bubble.
        GoogleMap map = mapOf(activity);
        List<Polyline> lines = map.getPolylines();
        // Line i matches segment i + 1: its first point's latitude equals the leg's start, its
        // last point's longitude equals the leg's end.
        assertEquals(3, lines.size());
        for (int i = 0; i < 3; i++) {
            TripSegment segment = trip.getSegments().get(i + 1);
            List<LatLng> points = lines.get(i).getPoints();
            assertEquals(segment.getFrom().getLat(), points.get(0).latitude, 1e-5);
            assertEquals(segment.getTo().getLon(), points.get(points.size() - 1).longitude, 1e-5);
        }
        assertTrue(hasMarkerAt(map, vehicleOf(trip).getLat(), vehicleOf(trip).getLon()));

        // The details panel has a step per leg, without the departure and the arrival, the last
        // one ending at the destination.
        View page = currentPage(activity);
        ListView steps = (ListView) page.findViewById(R.id.listViewRouteDetails);
        assertEquals(3, steps.getAdapter().getCount());
        // The bus step names the service number and the ride's start time, formatted as timeOf
        // does.
        String[] starts = {"Walk", "Take Bus " + trip.getSegments().get(2).getServiceNumber() + " at " + timeOf(trip.getSegments().get(2).getStartTimeInSecs(), activity), "Walk"};
        for (int i = 0; i < 3; i++) {
            View step = steps.getAdapter().getView(i, null, steps);
            assertTrue(((TextView) step.findViewById(R.id.textViewListRouteDetail)).getText().toString().startsWith(starts[i]));
        }
        View last = steps.getAdapter().getView(2, null, steps);
        assertEquals("Arrive at Koramangala", ((TextView) last.findViewById(R.id.textViewListRouteDest)).getText().toString());

        // The GPS button zooms onto the phone's position.
        Location here = LocationServices.getLastLocation();
        activity.findViewById(R.id.imageViewGps).performClick();
        // The GPS button centres the camera on the last known location at zoom 18.
        assertEquals(here.getLatitude(), map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(here.getLongitude(), map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);

        // Close ends the screen with CLEAR, which empties the search.
        activity.findViewById(R.id.imageViewClear).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(ViewRoutesActivity.CLEAR, shadowOf(activity).getResultCode());
        // Main is resumed before it receives CLEAR; the result empties the from field and hides
        // the list of trips.
        main.restart().resume();
        shadowOf(main.get()).receiveResult(activity.getIntent(), ViewRoutesActivity.CLEAR, null);
        assertEquals("", ((EditText) main.get().findViewById(R.id.editTextRideNowFrom)).getText().toString());
        assertEquals(View.GONE, routes.getVisibility());
    }

    @Test
    public void aServerTripUpdateMovesTheLiveVehicle() {
        ListView routes = planTrip();
        ViewRoutesActivity activity = openTrip(routes, busRow(routes));
        TripSegment bus = shownGroup(activity).getDisplayTrip().getSegments().get(2);
        final GoogleMap map = mapOf(activity);
        final double[] before = {bus.getRealTimeVehicle().getLocation().getLat(), bus.getRealTimeVehicle().getLocation().getLon()};
        assertTrue(hasMarkerAt(map, before[0], before[1]));

        // Half way through the ride on the server's clock, then one polling period on the phone's.
        serverSecondsAdvanced = (bus.getStartTimeInSecs() + bus.getEndTimeInSecs()) / 2 - System.currentTimeMillis() / 1000;
        // The shift puts the server's now at the ride's midpoint: with a ride from 1000 s to 1600
        // s and now at 1100 s, the shift is 1300 - 1100 = 200 s.
        RoutingEndpoints.advanceTime(serverSecondsAdvanced);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The old position must lose its marker while the count stays at five, so the bubble moved
        // rather than a second one appearing.
        TestSupport.waitUntil("the moved vehicle", () -> !hasMarkerAt(map, before[0], before[1]) && map.getMarkers().size() == 5);

        // The bubble is now between the two stops of the ride.
        double latFrom = bus.getFrom().getLat();
        double latTo = bus.getTo().getLat();
        int between = 0;
        for (Marker marker : map.getMarkers()) {
            double lat = marker.getPosition().latitude;
            // The 1e-4 margin leaves out the stop markers at the ride's two ends, so only the
            // moved bubble counts.
            if (lat < Math.max(latFrom, latTo) - 1e-4 && lat > Math.min(latFrom, latTo) + 1e-4) {
                between++;
            }
        }
        assertEquals(1, between);
    }

    @Test
    public void pickingAnotherDepartureFromTheListShowsThatTrip() {
        ListView routes = planTrip();
        int bus = busRow(routes);
        // Departure index 1 is picked on the list row; picking starts the map screen, which
        // followToMapScreen then builds.
        Trip picked = pickDeparture(main.get(), routes.getAdapter().getView(bus, null, routes), 1);
        ViewRoutesActivity activity = followToMapScreen();

        assertEquals(picked, shownGroup(activity).getDisplayTrip());
        // The summary shows the picked trip's start time followed by a dash.
        assertEquals(timeOf(picked.getStartTimeInSecs(), activity) + "-",
                ((TextView) currentPage(activity).findViewById(R.id.textViewRouteSummaryTimePart1)).getText().toString());
        assertTrue(hasMarkerAt(mapOf(activity), vehicleOf(picked).getLat(), vehicleOf(picked).getLon()));
    }

    @Test
    public void pickingAnotherDepartureOnTheMapScreenShowsThatTripOnItsPage() {
        ListView routes = planTrip();
        int bus = busRow(routes);
        // A row other than the bus row is opened, then the pager moves to the bus page, so the
        // departure is picked on a page other than the opened one.
        ViewRoutesActivity activity = openTrip(routes, bus == 0 ? 1 : 0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pagerRoute);
        pager.setCurrentItem(bus);
        Trip first = shownGroup(activity).getDisplayTrip();

        Trip picked = pickDeparture(activity, currentPage(activity), 2);

        assertNotEquals(first, picked);
        // Picking keeps the pager on the bus page while that page now shows the picked trip.
        assertEquals(bus, pager.getCurrentItem());
        assertEquals(picked, shownGroup(activity).getDisplayTrip());
        assertTrue(hasMarkerAt(mapOf(activity), vehicleOf(picked).getLat(), vehicleOf(picked).getLon()));
    }

    @Test
    public void directionsForALegHandTheLegToAMapsApp() {
        ListView routes = planTrip();
        ViewRoutesActivity activity = openTrip(routes, busRow(routes));
        // Segment 1 is the walk from the departure to the bus stop; directions for the opened trip
        // hand over this leg.
        TripSegment walk = shownGroup(activity).getDisplayTrip().getSegments().get(1);

        activity.findViewById(R.id.imageViewDirections).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The leg goes to the maps URL as saddr and daddr, each written as latitude,longitude.
        assertEquals("http://maps.google.com/maps?saddr=" + walk.getFrom().getLat() + "," + walk.getFrom().getLon()
                + "&daddr=" + walk.getTo().getLat() + "," + walk.getTo().getLon(), maps.getDataString());
    }

    @Test
    public void theTripReportReachesTheServerWhenTheAppGoesToTheBackgroundUnlessTheSettingIsOff() {
        ListView routes = planTrip();
        // Setting off: leaving the app from the trip sends nothing.
        switchSendAnonData();
        ViewRoutesActivity activity = openTrip(routes, busRow(routes));
        ActivityController<?> mapScreen = started.get(0);
        Trip trip = shownGroup(activity).getDisplayTrip();
        // With the setting off, taking the map screen to the background must send no report.
        mapScreen.pause().stop();
        // Setting on: back to the app and to the trip list, and leaving the app again sends one report.
        mapScreen.restart().resume();
        // Back closes the map screen; main is resumed, then the setting is switched on again
        // before main goes to the background.
        TestSupport.back(mapScreen);
        main.restart().resume();
        switchSendAnonData();
        main.pause().stop();
        TestSupport.waitUntil("the report", () -> reportsOf(trip).size() > 0);

        // Exactly one report arrives, so the first backgrounding, made with the setting off, sent
        // nothing.
        assertEquals(1, reportsOf(trip).size());
        JsonArray path = reportsOf(trip).get(0).getAsJsonObject("meta path").getAsJsonArray("selected path");
        // The selected path holds all five segments, departure and arrival included, each with
        // that segment's action as its instruction.
        assertEquals(5, path.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(trip.getSegments().get(i).getAction(), path.get(i).getAsJsonObject().get("instruction").getAsString());
        }
        // The bus leg's polyline is its first shape's encoded waypoints.
        assertEquals(trip.getSegments().get(2).getShapes().get(0).getEncodedWaypoints(),
                path.get(2).getAsJsonObject().get("encoded_polyline").getAsString());
    }

    /** Drawer, Settings, the switch to send anonymous data, back. */
    private void switchSendAnonData() {
        ActivityController<SettingsActivity> settings = TestSupport.openSettings(main);
        // Each tap flips the switch, so the first call turns sending off and the second turns it
        // back on.
        TestSupport.tapRow(settings.get(), "sw_send_anon_data");
        TestSupport.back(settings);
    }

    private static List<JsonObject> reportsOf(Trip trip) {
        List<JsonObject> reports = new ArrayList<>();
        for (JsonObject report : RoutingEndpoints.plannedTripReports()) {
            // Reports are matched by tripId, and only each one's inner report object is kept.
            if (report.get("tripId").getAsLong() == trip.getId()) {
                reports.add(report.getAsJsonObject("report"));
            }
        }
        return reports;
    }
}
