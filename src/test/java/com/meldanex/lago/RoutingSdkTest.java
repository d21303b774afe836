/*
 * Runs the routing controller's jobs under Robolectric against the server set up by
 * TestSupport.pointAppAtServer, and checks what lands in the controller's lists and in the
 * requests the server received. Each test resets the singleton controllers, points the app at that
 * server and registers on the default EventBus, so every Integer the controllers post is appended
 * to events. getRoutes returns before results arrive: tests call it, wait with waitForFinish until
 * a finish or error code is recorded, then read the lists or RoutingEndpoints' record of the last
 * routing query. The last test round-trips a trip group through a Parcel to check its trips,
 * segments and back-references survive.
 */
package com.meldanex.lago;

import android.content.Context;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.elrilin.android.common.model.Location;
import com.elrilin.android.common.model.SegmentType;
import com.elrilin.android.common.model.Trip;
import com.elrilin.android.common.model.TripGroup;
import com.elrilin.android.common.model.TripSegment;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.BookingController;
import com.meldanex.lago.controller.FavoritesController;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.controller.TripkitController;
import com.meldanex.lago.controller.VehiclesController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import standin.RoutingEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The routing SDK's jobs as the app's controllers run them against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RoutingSdkTest {

    /** Cubbon Park to Indiranagar, Bengaluru: about 5 km, too far to walk within 20 minutes. */
    private static final double FROM_LAT = 12.9763, FROM_LNG = 77.5929, TO_LAT = 12.9784, TO_LNG = 77.6408;
    /** 2030-01-15 09:00 in Bengaluru, in seconds since the epoch. */
    private static final long MORNING = 1894678200L;

    /**
     * Every Integer posted on the default EventBus while this test is registered, in arrival
     * order; the sequence assertions and waitForFinish read it, and tests clear it before a second
     * request so the first request's codes cannot end the next wait.
     */
    private final List<Integer> events = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Points the app's requests at the test server; the failure test later overrides the
        // server_url preference to break them.
        TestSupport.pointAppAtServer();
        context = RuntimeEnvironment.getApplication();
        // The controllers are process singletons: each test starts them afresh on its own application.
        TestSupport.resetInstances(RegionController.class, TripkitController.class, VehiclesController.class,
                AccountController.class, FavoritesController.class, BookingController.class);
        // Without registering, onEvent never fires, events stays empty and waitForFinish never
        // sees a finish or error code.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default EventBus outlives this instance, so a subscriber left registered would keep
        // collecting codes from later tests.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this by its name and Integer parameter; each status code the controllers post
     * is recorded here.
     */
    public void onEvent(Integer event) {
        events.add(event);
    }

    @Test
    public void regionsAreStoredAndTheDefaultRegionFound() {
        // Drives the app's first start, which stores the regions this controller then reads back.
        TestSupport.firstRun();
        RegionController regions = RegionController.getInstance(context);
        assertEquals(4, regions.getStoredRegionInfo().size());

        Location found = regions.getDefaultRegion();
        assertEquals("Bengaluru, India", found.getName());
        assertEquals(12.9716, found.getLat(), 1e-6);
        assertEquals(77.5946, found.getLon(), 1e-6);
        assertEquals("Bangalore", regions.getCityNameShort());
    }

    @Test
    public void routesArePlannedIntoTheLists() {
        TripkitController trips = TripkitController.getInstance(context);

        // TIME_LEAVE_AT with MORNING asks for trips departing after that time; the results come in
        // asynchronously, hence the wait.
        trips.getRoutes(FROM_LAT, FROM_LNG, TO_LAT, TO_LNG, TripkitController.TIME_LEAVE_AT, MORNING);
        waitForFinish();

        // Start; the walk (first result), the bus (first public transport) and six more groups;
        // the find-ride group made from the car's; finish.
        assertEquals(Arrays.asList(0, 1, 4, 1, 5, 1, 1, 1, 1, 1, 1, 1, 2), events);
        // Bus, metro, car, motorbike, Ola, auto rickshaw and bicycle are shown; the walk takes over an hour.
        assertEquals(7, trips.getListTripGroup().size());
        // The too-long walk is kept in its own list rather than dropped, which is why the shown
        // list has seven groups and the sorted list eight.
        TripGroup walk = trips.getListTripGroupWalkTooLong().get(0);
        assertEquals(1, trips.getListTripGroupWalkTooLong().size());
        // Its segments: the departure, the walk, the arrival.
        assertEquals("wa_wal", walk.getDisplayTrip().getSegments().get(1).getTransportModeId());
        // Each group shows its first departure at or after the time asked for.
        for (TripGroup group : trips.getListTripGroup()) {
            Trip shown = group.getDisplayTrip();
            assertTrue(shown.getStartTimeInSecs() >= MORNING);
            for (Trip other : group.getTrips()) {
                // Trips before MORNING are ignored; every other trip must leave no earlier than
                // the shown one, so the shown trip is the earliest eligible departure.
                assertTrue(other.getStartTimeInSecs() < MORNING || other.getStartTimeInSecs() >= shown.getStartTimeInSecs());
            }
        }
        // The find-ride group keeps the car trip's departure and arrival around its one ride.
        List<TripSegment> findRide = trips.getListTripGroupAll().get(trips.getListTripGroupAll().size() - 1).getDisplayTrip().getSegments();
        // The find-ride group is taken from the end of getListTripGroupAll.
        assertEquals(3, findRide.size());
        assertEquals(SegmentType.DEPARTURE, findRide.get(0).getType());
        assertEquals("Find a ride", findRide.get(1).getAction());
        assertEquals(SegmentType.ARRIVAL, findRide.get(2).getType());
        // Sorted as the list screen does: the walk that is too long comes last.
        List<TripGroup> sorted = trips.sortList(TripkitController.SORT_SOONER);
        // Eight is the seven shown groups plus the too-long walk; the find-ride group is not among
        // them.
        assertEquals(8, sorted.size());
        assertEquals(walk, sorted.get(7));
    }

    @Test
    public void theTimeAndWalkingSettingsReachTheServer() {
        // Written before the request so they go into the query: maxWalkTime is sent as wm and
        // pref_walking_speed as ws, as the assertions below show.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("maxWalkTime", 35).putString("pref_walking_speed", "2").commit();
        TripkitController trips = TripkitController.getInstance(context);

        trips.getRoutes(FROM_LAT, FROM_LNG, TO_LAT, TO_LNG, TripkitController.TIME_LEAVE_AT, MORNING);
        waitForFinish();
        // The parameters of the most recent routing request the server received.
        Map<String, String> leaveAt = RoutingEndpoints.lastRoutingQuery();
        assertEquals(String.valueOf(MORNING), leaveAt.get("departAfter"));
        assertEquals("35", leaveAt.get("wm"));
        assertEquals("2", leaveAt.get("ws"));
        // At the fast pace the 5 km walk takes about an hour: too long for 35 minutes, not for 90.
        TripGroup walk = trips.getListTripGroupWalkTooLong().get(0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("maxWalkTime", 90).commit();
        // Re-filters the groups already held against the current preferences without a new
        // request, which moves the walk back into the shown list.
        trips.applySettingsFilter();
        assertTrue(trips.getListTripGroupWalkTooLong().isEmpty());
        assertTrue(trips.getListTripGroup().contains(walk));

        // Without clearing, the first request's finish code would satisfy the next wait at once.
        events.clear();
        trips.getRoutes(FROM_LAT, FROM_LNG, TO_LAT, TO_LNG, TripkitController.TIME_ARRIVE_BY, MORNING);
        waitForFinish();
        Map<String, String> arriveBy = RoutingEndpoints.lastRoutingQuery();
        assertEquals(String.valueOf(MORNING), arriveBy.get("arriveBefore"));
        // Arrive-by sends arriveBefore instead of departAfter, never both.
        assertFalse(arriveBy.containsKey("departAfter"));
        // Arriving by the time, each group shows its last trip that ends before it.
        for (TripGroup group : trips.getListTripGroup()) {
            Trip shown = group.getDisplayTrip();
            assertTrue(shown.getEndTimeInSecs() <= MORNING);
            for (Trip other : group.getTrips()) {
                assertTrue(other.getEndTimeInSecs() <= shown.getEndTimeInSecs());
            }
        }
    }

    @Test
    public void aFailedRequestPostsAnErrorAndLeavesTheControllerFree() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_url", TestSupport.server().url() + "nowhere/").commit();
        TripkitController trips = TripkitController.getInstance(context);

        trips.getRoutes(FROM_LAT, FROM_LNG, TO_LAT, TO_LNG, TripkitController.TIME_LEAVE_NOW, MORNING);
        waitForFinish();
        // Only the start and error codes arrive: no per-group codes and no finish.
        assertEquals(Arrays.asList(0, 3), events);
        // The failure's message is kept on the controller for the screens to read.
        assertFalse(trips.getLatestServerErrorMessage().isEmpty());

        // Restoring the address and planning again shows the failure left nothing that blocks a
        // new request.
        TestSupport.pointAppAtServer();
        events.clear();
        trips.getRoutes(FROM_LAT, FROM_LNG, TO_LAT, TO_LNG, TripkitController.TIME_LEAVE_NOW, MORNING);
        waitForFinish();
        // Only the last code is checked here; the full sequence is covered by the planning test.
        assertEquals(Integer.valueOf(TripkitController.MESSAGE_FINISH), events.get(events.size() - 1));
        assertEquals(7, trips.getListTripGroup().size());
    }

    @Test
    public void aTripGroupKeepsItsTripsAndSegmentsThroughAParcel() {
        TripkitController trips = TripkitController.getInstance(context);
        trips.getRoutes(FROM_LAT, FROM_LNG, TO_LAT, TO_LNG, TripkitController.TIME_LEAVE_AT, MORNING);
        waitForFinish();
        TripGroup bus = null;
        for (TripGroup group : trips.getListTripGroup()) {
            // The bus group is picked as the one offering more than one trip; if several qualify,
            // the last one wins.
            if (group.getTrips().size() > 1) {
                bus = group;
            }
        }
        assertNotNull(bus);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(bus, 0);
        // Reading must start from the beginning; without rewinding, readParcelable would start
        // past the written data.
        parcel.setDataPosition(0);
        TripGroup copy = parcel.readParcelable(TripGroup.class.getClassLoader());
        // Recycled only after reading, since the copy is fully built by readParcelable.
        parcel.recycle();

        assertEquals(bus.getTrips().size(), copy.getTrips().size());
        assertEquals(bus.getDisplayTrip().getId(), copy.getDisplayTrip().getId());
        Trip trip = copy.getDisplayTrip();
        // Departure, walk, bus, walk, arrival.
        assertEquals(5, trip.getSegments().size());
        assertEquals(SegmentType.DEPARTURE, trip.getSegments().get(0).getType());
        assertEquals(SegmentType.ARRIVAL, trip.getSegments().get(4).getType());
        assertEquals(bus.getDisplayTrip().getSegments().get(2).getServiceNumber(), trip.getSegments().get(2).getServiceNumber());
        assertEquals(bus.getDisplayTrip().getSegments().get(2).getStartTimeInSecs(), trip.getSegments().get(2).getStartTimeInSecs());
        // Unparcelling rebuilds the back-references: the segment points to the copied trip and
        // that trip to the copied group.
        assertEquals(trip, trip.getSegments().get(2).getTrip());
        assertEquals(copy, trip.getGroup());
    }

    private void waitForFinish() {
        // Stops on either terminal code; waiting on finish alone would hang whenever a request
        // fails.
        TestSupport.waitUntil("the routes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(TripkitController.MESSAGE_FINISH) || events.contains(TripkitController.MESSAGE_ERROR);
            }
        });
    }
}
