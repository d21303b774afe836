/*
 * Plans trips through the main screen under Robolectric, with the phone fixed at a known position
 * and the default time zone set to Asia/Kolkata. Places are picked through SearchPlaceActivity or
 * by a long press on the Google map, and Route lists the server's trip groups. The tabs, the
 * transport modes screen and the settings screen then reorder or refilter that list. Saved trips
 * are starred, listed under My rides, replayed and removed, including after the favourites
 * controller is reset. Each activity started is recorded and torn down after the test, newest
 * first.
 */
package com.meldanex.lago;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elrilin.android.common.model.Location;
import com.elrilin.android.common.model.Trip;
import com.elrilin.android.common.model.TripGroup;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationMode;
import com.meldanex.lago.adapters.PlaceAutocomplete;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.BookingController;
import com.meldanex.lago.controller.FavoritesController;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.controller.TripkitController;
import com.meldanex.lago.controller.VehiclesController;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plan a trip from the main screen: places picked, trips listed and sorted, favourite trips kept. */
@RunWith(RobolectricTestRunner.class)
public class PlanTripTest {

    /** The phone's location, and two places of the stand-in's place list, 2.5 and 0.6 km from it. */
    private static final LatLng PHONE = new LatLng(12.9716, 77.5946);
    /**
     * Long-pressed as the destination in most tests. It is then expected as a map marker and as
     * the latLngTo extra of an opened trip.
     */
    private static final LatLng LALBAGH = new LatLng(12.9507, 77.5848);
    /**
     * Expected among the map's markers after Cubbon is picked as From. LatLng equality compares
     * the doubles exactly, so these values must match the place the server returns.
     */
    private static final LatLng CUBBON_PARK = new LatLng(12.9763, 77.5929);
    /** Outside every region the server serves. */
    private static final LatLng CHENNAI = new LatLng(13.0827, 80.2707);

    private Application app;
    /**
     * Captured when the test instance is constructed, before setUp changes the default zone, so
     * tearDown can restore it for later tests in the same JVM.
     */
    private final TimeZone hostZone = TimeZone.getDefault();
    /**
     * Controllers of every activity this test started, each added at index 0. tearDown therefore
     * pauses, stops and destroys them in reverse order of start.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A phone in Bengaluru has the region's time zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // The controllers live for the process; each test is a fresh process.
        TestSupport.resetInstances(TripkitController.class, FavoritesController.class,
                RegionController.class, VehiclesController.class, AccountController.class, BookingController.class);
        // Clearing defaultInstance makes the next EventBus.getDefault() build a new bus, so
        // subscribers registered by an earlier test's activities receive nothing here.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        TestSupport.pointAppAtServer();
        // This last location is the phone's position. The GPS camera target, the default From
        // point and the current-location marker are all compared with PHONE.
        android.location.Location phone = new android.location.Location("fused");
        phone.setLatitude(PHONE.latitude);
        phone.setLongitude(PHONE.longitude);
        LocationServices.setLastLocation(phone);
    }

    @After
    public void tearDown() {
        // The time zone is restored before any activity is destroyed, so it is already back even
        // if a destroy below throws.
        TimeZone.setDefault(hostZone);
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible. The
        // controller is then put at the front of the list for tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(0, controller);
        return controller.get();
    }

    /** The main screen of the first run. */
    private MainActivity startMain() {
        ActivityController<MainActivity> main = TestSupport.firstRun();
        // Recorded like any other started activity, so the first-run main screen is destroyed
        // after the test as well.
        started.add(0, main);
        return main.get();
    }

    /** Opens the search screen as the field does and types the query there. */
    private SearchPlaceActivity search(MainActivity main, int fieldId, ShadowActivity.IntentForResult[] sent, String query) {
        main.findViewById(fieldId).performClick();
        // The field starts its screen for a result. The intent is kept in sent[0] so the caller
        // can later deliver the result against the same request.
        sent[0] = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric records the requested start without running the activity, so the search
        // screen is built here from the captured intent.
        SearchPlaceActivity search = start(SearchPlaceActivity.class, sent[0].intent);
        ((EditText) search.findViewById(R.id.et_search_places)).setText(query);
        return search;
    }

    /** Picks the first suggestion for the query and hands the place back to the main screen. */
    private void pickPlace(MainActivity main, int fieldId, String query) {
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        SearchPlaceActivity search = search(main, fieldId, sent, query);
        ListView suggestions = (ListView) search.findViewById(R.id.listViewSearchedLocations);
        TestSupport.waitUntil("suggestions for " + query, () -> suggestions.getAdapter().getCount() > 0);
        // A click on the first suggestion row, as a user tap would give. The wait on isFinishing
        // lets anything the click started complete before the result is read.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        TestSupport.waitUntil("the picked place", search::isFinishing);
        // Delivers the search's result code and intent to the main screen for the original
        // request; this is how the picked place reaches the field.
        shadowOf(main).receiveResult(sent[0].intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    private static GoogleMap map(MainActivity main) {
        // The map fragment sits inside the fragment tagged mainSectionFragment. A one-element
        // array carries the map out of the callback, because the lambda cannot assign a local
        // variable.
        SupportMapFragment mapFragment = (SupportMapFragment) main.getSupportFragmentManager()
                .findFragmentByTag("mainSectionFragment").getChildFragmentManager().findFragmentById(R.id.mapMain);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        TestSupport.waitUntil("the map", () -> map[0] != null);
        return map[0];
    }

    /** Taps Route and waits until the server's trips are listed. */
    private static ListView route(MainActivity main) {
        main.findViewById(R.id.textViewRoute).performClick();
        ListView routes = (ListView) main.findViewById(R.id.listViewRoutes);
        // The wait also requires the progress indicator to be hidden, so a list still showing an
        // earlier search's trips while a new one loads is not taken as the answer.
        TestSupport.waitUntil("the trip list", () -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0
                && main.findViewById(R.id.progressIndicator).getVisibility() != View.VISIBLE);
        return routes;
    }

    /** From the phone's location (the default From) to a long-pressed point. */
    private MainActivity planToLalbagh() {
        MainActivity main = startMain();
        // A long press on the map sets the destination at that point, while From stays the phone's
        // location.
        map(main).performMapLongClick(LALBAGH);
        return main;
    }

    /** Picks leave at or arrive by a time tomorrow in the time dialog; gives that time. */
    private static Calendar pickTimeTomorrow(MainActivity main, int timeTypeId, int hour, int minute) {
        main.findViewById(R.id.textViewTimeType).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // timeTypeId chooses leave at or arrive by inside the dialog, before the date and time are
        // set.
        dialog.findViewById(timeTypeId).performClick();
        Calendar tomorrow = Calendar.getInstance();
        // Using tomorrow keeps the chosen time in the future at whatever hour the test runs.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the positive button's work before the method returns.
        shadowOf(getMainLooper()).idle();
        // The returned calendar mirrors the picker: tomorrow at hour:minute:00. Milliseconds keep
        // their current value, so callers that compare seconds divide by 1000, which drops them.
        tomorrow.set(Calendar.HOUR_OF_DAY, hour);
        tomorrow.set(Calendar.MINUTE, minute);
        tomorrow.set(Calendar.SECOND, 0);
        return tomorrow;
    }

    private static List<TripGroup> rows(ListView routes) {
        List<TripGroup> rows = new ArrayList<>();
        for (int i = 0; i < routes.getAdapter().getCount(); i++) {
            // Every adapter item is cast to TripGroup, so the list must hold only trip groups, in
            // the order they are shown.
            rows.add((TripGroup) routes.getAdapter().getItem(i));
        }
        return rows;
    }

    private static final Comparator<TripGroup> SORT_BY_COST =
            (a, b) -> Float.compare(a.getDisplayTrip().getMoneyCost(), b.getDisplayTrip().getMoneyCost());
    private static final Comparator<TripGroup> SORT_BY_ARRIVAL =
            (a, b) -> Long.compare(a.getDisplayTrip().getEndTimeInSecs(), b.getDisplayTrip().getEndTimeInSecs());

    private static void assertSorted(List<TripGroup> groups, Comparator<TripGroup> order) {
        // Passes for empty and one-element lists and allows equal neighbours. A failure names the
        // later index of the first bad pair, e.g. 3 for rows 2 and 3.
        for (int i = 1; i < groups.size(); i++) {
            assertTrue("out of order at " + i, order.compare(groups.get(i - 1), groups.get(i)) <= 0);
        }
    }

    private static View row(ListView routes, int position) {
        // Builds a new row view with no recycled view, so its text follows the adapter's current
        // data.
        return routes.getAdapter().getView(position, null, routes);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView savedTrips(MainActivity main) {
        TestSupport.tapDrawer(main, R.string.drawer_my_rides);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.listViewMyRides);
        // Opens My rides from the drawer and gives the RecyclerView a 480 by 800 pixel layout by
        // hand. A RecyclerView adds child rows only during layout, and the touch helpers rely on
        // these bounds.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // Sends one touch event at (x, y) in the view's coordinates. All events of a gesture share
        // downTime, and each event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void planningBetweenTwoPickedPlacesListsTheServersTrips() {
        MainActivity main = startMain();
        // One tap on the GPS button zooms onto the phone's position.
        main.findViewById(R.id.imageViewGps).performClick();
        // Both the target and the zoom are compared exactly: the target against PHONE and the zoom
        // against 18.
        assertEquals(PHONE, map(main).getCameraPosition().target);
        assertEquals(18f, map(main).getCameraPosition().zoom, 0f);
        // From is picked before To, each through its own search screen.
        pickPlace(main, R.id.editTextRideNowFrom, "Cubbon");
        pickPlace(main, R.id.editTextRideNowTo, "Lalbagh");

        assertEquals("Cubbon Park", text(main, R.id.editTextRideNowFrom));
        assertEquals("Lalbagh Botanical Garden", text(main, R.id.editTextRideNowTo));
        List<LatLng> markers = new ArrayList<>();
        for (Marker marker : map(main).getMarkers()) {
            markers.add(marker.getPosition());
        }
        assertTrue(markers.contains(CUBBON_PARK));
        assertTrue(markers.contains(LALBAGH));

        ListView routes = route(main);
        StringBuilder subtitles = new StringBuilder();
        for (int i = 0; i < routes.getAdapter().getCount(); i++) {
            subtitles.append(text(row(routes, i), R.id.textViewRouteOptionSubTitle)).append('|');
        }
        // All subtitles are joined with | so a failure message shows every row. At least one row
        // must be the metro trip.
        assertTrue(subtitles.toString(), subtitles.toString().contains("Take Metro"));
        View first = row(routes, 0);
        // matches() must cover the whole text: one or two hour digits, a colon and two minute
        // digits, then anything up to a trailing " - ". For example, "9:05 AM - " passes.
        assertTrue(text(first, R.id.textViewRouteOptionTimePart1).matches("\\d\\d?:\\d\\d.* - "));
        assertTrue(text(first, R.id.textViewRouteOptionCO2).endsWith("kg CO2"));
        assertTrue(text(first, R.id.textViewRouteOptionCalorie).endsWith(" calories"));
        // The journey strip starts with the mode's icon, then its connector.
        View node = ((ViewGroup) first.findViewById(R.id.linearLayoutRouteOptionHorizontalJourneys)).getChildAt(0);
        // The node is measured and laid out by hand so its child positions are real. The icon's
        // frame must end at or before the point where the connector's container starts.
        node.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        node.layout(0, 0, node.getMeasuredWidth(), node.getMeasuredHeight());
        View connector = (View) node.findViewById(R.id.viewJourneyNodeConnector).getParent();
        assertTrue(node.findViewById(R.id.frameJourneyNode).getRight() <= connector.getLeft());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageViewFavIcon).getVisibility());

        main.findViewById(R.id.btnSendFeedback).performClick();
        // The feedback button must have recorded an invocation in the new-bug mode.
        assertTrue(Instabug.invocations.contains(InstabugInvocationMode.NEW_BUG));
    }

    @Test
    public void arriveByAsksTheServerForThePickedTimeAndShowsEachGroupsLastTripBeforeIt() {
        MainActivity main = planToLalbagh();
        // Truncated to whole seconds to match getEndTimeInSecs.
        long arriveBy = pickTimeTomorrow(main, R.id.textViewArriveBy, 10, 0).getTimeInMillis() / 1000;

        ListView routes = route(main);
        assertTrue(text(main, R.id.textViewTimeType).startsWith("Arrive by"));
        boolean publicTransport = false;
        for (TripGroup group : rows(routes)) {
            Trip shown = group.getDisplayTrip();
            // This allows a minute of slack: a trip ending at arriveBy + 59 seconds still counts
            // as in time, while one ending at arriveBy + 60 does not.
            assertTrue(shown.getEndTimeInSecs() < arriveBy + 60);
            for (Trip trip : group.getTrips()) {
                // Of a group's departures, the one shown is the last to arrive in time.
                if (trip.getEndTimeInSecs() < arriveBy + 60) {
                    assertTrue(trip.getEndTimeInSecs() <= shown.getEndTimeInSecs());
                }
            }
            // At least one group must have several departures, with the shown one arriving within
            // the last 15 minutes before the deadline, e.g. 9:47 for 10:00.
            publicTransport |= group.getTrips().size() > 1 && shown.getEndTimeInSecs() > arriveBy - 15 * 60;
        }
        assertTrue(publicTransport);

        // From the phone's location, a listed trip opens with its end points.
        routes.performItemClick(row(routes, 0), 0, 0);
        // Tapping a trip starts ViewRoutesActivity for a result. Its end points travel as LatLng
        // extras and are compared exactly with PHONE and LALBAGH.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ViewRoutesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(PHONE, opened.getParcelableExtra("latLngFrom"));
        assertEquals(LALBAGH, opened.getParcelableExtra("latLngTo"));
    }

    @Test
    public void cheaperPutsTheCheapestFirstAndHidingItsModeKeepsThatOrder() {
        MainActivity main = planToLalbagh();
        ListView routes = route(main);
        ((ViewGroup) main.findViewById(R.id.ridenow_tabs)).getChildAt(1).performClick();
        // After the recommended trip, cheaper first; last the 37 minute walk, in its own section.
        List<TripGroup> cheaper = rows(routes);
        // The sublist skips the recommended trip first and the walk's section last. subList's end
        // is exclusive, so with 6 rows it checks rows 1 to 4.
        assertSorted(cheaper.subList(1, cheaper.size() - 1), SORT_BY_COST);
        for (TripGroup group : cheaper) {
            // No group may cost less than row 0, which must be the free bicycle trip.
            assertTrue(cheaper.get(0).getDisplayTrip().getMoneyCost() <= group.getDisplayTrip().getMoneyCost());
        }
        assertEquals(main.getString(R.string.trip_cost_free), text(row(routes, 0), R.id.textViewRouteOptionCost));
        assertEquals("Ride Bicycle", text(row(routes, 0), R.id.textViewRouteOptionSubTitle));

        // The transport modes screen hides the bicycle.
        main.findViewById(R.id.btnTransport).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        VisibleVehicleActivity modes = start(VisibleVehicleActivity.class, sent.intent);
        ListView modeList = (ListView) modes.findViewById(R.id.listViewVehicles);
        TestSupport.waitUntil("the modes", () -> modeList.getAdapter().getCount() > 0);
        // Rows are built fresh per position, and only the row labelled Bicycle has its toggle
        // unchecked.
        for (int i = 0; i < modeList.getAdapter().getCount(); i++) {
            View mode = modeList.getAdapter().getView(i, null, modeList);
            if ("Bicycle".equals(text(mode, R.id.textViewItemVisibleVehicles))) {
                ((CompoundButton) mode.findViewById(R.id.toggleItemVisibleVehicles)).setChecked(false);
            }
        }
        // done(null) is called in place of the screen's done tap. Its result is then delivered to
        // the main screen, as Android would do on return.
        modes.done(null);
        shadowOf(main).receiveResult(sent.intent, shadowOf(modes).getResultCode(), shadowOf(modes).getResultIntent());

        // The bicycle trip goes to the disabled section at the end, after the walk; the others stay
        // sorted cheaper first after the recommended one.
        List<TripGroup> refiltered = rows(routes);
        int last = refiltered.size() - 1;
        // cheaper.get(0), the bicycle group, is found by equality in the refiltered list and must
        // now be its last row.
        assertEquals(last, refiltered.indexOf(cheaper.get(0)));
        assertEquals(View.VISIBLE, row(routes, last).findViewById(R.id.routeSectionLayout).getVisibility());
        assertEquals("Hidden transport modes", text(row(routes, last), R.id.routeSectionTitleTextView));
        assertTrue(((ViewGroup) main.findViewById(R.id.ridenow_tabs)).getChildAt(1).isSelected());
        // subList(1, last - 1) leaves out the recommended row, the walk just before the bicycle,
        // and the bicycle itself. With 7 rows it checks rows 1 to 4.
        assertSorted(refiltered.subList(1, last - 1), SORT_BY_COST);
    }

    @Test
    public void backFromTheSettingsGearTheListIsRefilteredInTheOrderItsTabShows() {
        MainActivity main = planToLalbagh();
        ListView routes = route(main);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ridenow_tabs);
        // Selecting the third tab first is what gives the later check, that a new search goes back
        // to the first tab, its meaning.
        tabs.getChildAt(2).performClick();
        // A new search lists its trips sooner first; the 37 minute walk is in the walking-longer section.
        main.findViewById(R.id.imageViewMapHeader1Menu).performClick();
        route(main);
        assertTrue(tabs.getChildAt(0).isSelected());
        // last is kept from this listing. The walk is checked at the same index after the settings
        // change, so the row count must not change.
        int last = routes.getAdapter().getCount() - 1;
        assertEquals("Walk", text(row(routes, last), R.id.textViewRouteOptionSubTitle));
        assertEquals(View.VISIBLE, row(routes, last).findViewById(R.id.routeSectionLayout).getVisibility());

        // The settings gear on the first row opens SettingsActivity for a result.
        row(routes, 0).findViewById(R.id.imageViewSettings).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), sent.intent.getComponent().getClassName());
        SettingsActivity settings = start(SettingsActivity.class, sent.intent);
        // Raising maxWalkTime to 60 minutes brings the 37 minute walk within the limit.
        TestSupport.choose(settings, "maxWalkTime", "60 minutes");
        settings.onBackPressed();
        // The main screen gets only the result code with a null intent, so any change comes from
        // the setting the screen stores.
        shadowOf(main).receiveResult(sent.intent, shadowOf(settings).getResultCode(), null);

        // Within the new limit the walk joins the trips, still sorted sooner first after the recommended one.
        assertEquals("Walk", text(row(routes, last), R.id.textViewRouteOptionSubTitle));
        // The walk's section header is gone, so the walk now sits among the trips with no heading.
        assertEquals(View.GONE, row(routes, last).findViewById(R.id.routeSectionLayout).getVisibility());
        List<TripGroup> refiltered = rows(routes);
        // The check runs from row 1 to the end, walk included.
        assertSorted(refiltered.subList(1, refiltered.size()), SORT_BY_ARRIVAL);
    }

    @Test
    public void aStarredTripIsListedInSavedTripsAndATapPlansItAgain() {
        MainActivity main = startMain();
        pickPlace(main, R.id.editTextRideNowFrom, "Cubbon");
        pickPlace(main, R.id.editTextRideNowTo, "Lalbagh");
        // Leave at 18:35 tomorrow, which the saved trip shows in 12-hour form as 06:35PM.
        pickTimeTomorrow(main, R.id.textViewLeaveAt, 18, 35);
        route(main);
        main.findViewById(R.id.imageViewFavIcon).performClick();
        assertEquals(main.getString(R.string.favorites_added), ShadowToast.getTextOfLatestToast());

        RecyclerView saved = savedTrips(main);
        // getChildCount counts laid-out rows, so it reads 1 only because savedTrips gave the list
        // a size.
        assertEquals(1, saved.getChildCount());
        View trip = saved.getChildAt(0);
        assertEquals("Cubbon Park", text(trip, R.id.textViewTripHistoryFrom));
        assertEquals("Lalbagh Botanical Garden", text(trip, R.id.textViewTripHistoryTo));
        assertEquals("Leave at 06:35PM", text(trip, R.id.textViewTripHistoryTime).trim());

        // A down and an up at the same point, 10 pixels into the row, form a tap; both share one
        // down time.
        long down = SystemClock.uptimeMillis();
        touch(saved, down, MotionEvent.ACTION_DOWN, 20, trip.getTop() + 10);
        touch(saved, down, MotionEvent.ACTION_UP, 20, trip.getTop() + 10);
        // Idling runs what the tap posted, which reopens Plan trip filled with the saved places.
        shadowOf(getMainLooper()).idle();
        // Plan trip opens filled in, asking for the time.
        assertEquals("Cubbon Park", text(main, R.id.editTextRideNowFrom));
        assertEquals("Lalbagh Botanical Garden", text(main, R.id.editTextRideNowTo));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // After the time dialog is confirmed, the replayed plan lists trips again and shows the
        // star.
        ListView routes = route(main);
        assertTrue(routes.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageViewFavIcon).getVisibility());
    }

    @Test
    public void aFavouriteRemovedByStarOrSwipeStaysRemovedAfterARestart() {
        MainActivity main = planToLalbagh();
        route(main);
        View star = main.findViewById(R.id.imageViewFavIcon);
        // The first tap stars the trip and the second removes it, so the latest toast is the
        // removal.
        star.performClick();
        star.performClick();
        assertEquals(main.getString(R.string.favorites_removed), ShadowToast.getTextOfLatestToast());
        // Another trip, starred, then swiped away in saved trips.
        main.findViewById(R.id.imageViewSwap).performClick();
        // After the swap the phone's location is the destination, so the saved trip ends at the
        // current-location label.
        route(main);
        assertEquals(View.VISIBLE, star.getVisibility());
        star.performClick();
        RecyclerView saved = savedTrips(main);
        assertEquals(1, saved.getChildCount());
        View trip = saved.getChildAt(0);
        assertEquals(main.getString(R.string.current_location), text(trip, R.id.textViewTripHistoryTo));
        // The swipe runs along one row, 10 pixels below its top, from x 40 to 460 in 20-pixel
        // moves, all under one down time.
        float y = trip.getTop() + 10;
        long down = SystemClock.uptimeMillis();
        touch(saved, down, MotionEvent.ACTION_DOWN, 20, y);
        for (int x = 40; x <= 460; x += 20) {
            touch(saved, down, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(saved, down, MotionEvent.ACTION_UP, 460, y);
        // The test waits for the no-favourites view rather than counting children.
        TestSupport.waitUntil("the swipe", () -> main.findViewById(R.id.nofavorites).getVisibility() == View.VISIBLE);

        // A later run, from the launcher, reads the stored favourites again.
        TestSupport.resetInstances(FavoritesController.class);
        // A fresh controller starts empty in memory, so whatever the restarted app shows must come
        // from what was stored.
        assertTrue(FavoritesController.getInstance(app).getListFavoriteTripHistory().isEmpty());
        // This time the main screen is reached through TestSupport.launch and follow rather than
        // firstRun.
        MainActivity restarted = TestSupport.<MainActivity>follow(TestSupport.launch()).get();
        savedTrips(restarted);
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.nofavorites).getVisibility());
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        TestSupport.tapDrawer(restarted, R.string.drawer_plan_trip);
        // An empty query opens the search screen with its favourites list; no adapter there means
        // no favourite remains.
        SearchPlaceActivity search = search(restarted, R.id.editTextRideNowTo, sent, "");
        assertNull(((ListView) search.findViewById(R.id.listViewFavorites)).getAdapter());
    }

    @Test
    public void clearingTheQueryDropsTheSuggestionsAndShowsTheRecentAndNearbyPlaces() {
        MainActivity main = startMain();
        // Lalbagh is picked first so that it is a recent place by the time the query is cleared.
        pickPlace(main, R.id.editTextRideNowTo, "Lalbagh");
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        SearchPlaceActivity search = search(main, R.id.editTextRideNowTo, sent, "Cubbon");
        ListView suggestions = (ListView) search.findViewById(R.id.listViewSearchedLocations);
        TestSupport.waitUntil("suggestions", () -> suggestions.getAdapter().getCount() > 0);
        ListView recent = (ListView) search.findViewById(R.id.listViewRecentLocations);
        ListView nearby = (ListView) search.findViewById(R.id.listViewNearBy);
        // While a query has suggestions, the recent places stay hidden.
        assertEquals(View.GONE, recent.getVisibility());

        ((EditText) search.findViewById(R.id.et_search_places)).setText("");
        // Clearing the text must empty the suggestions; the wait allows for an update that arrives
        // after setText.
        TestSupport.waitUntil("no suggestions", () -> suggestions.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, recent.getVisibility());
        // The first recent place must be the one picked earlier in this test.
        assertEquals("Lalbagh Botanical Garden", ((PlaceAutocomplete) recent.getAdapter().getItem(0)).title);
        assertEquals(View.VISIBLE, nearby.getVisibility());
        assertTrue(nearby.getAdapter().getCount() > 0);

        // The current location goes back as a marker at the phone's location.
        search.selectCurrentLocation(null);
        // The search's result is delivered for the original request, which fills To with the
        // current-location label.
        shadowOf(main).receiveResult(sent[0].intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(main.getString(R.string.current_location), text(main, R.id.editTextRideNowTo));
        boolean atPhone = false;
        for (Marker marker : map(main).getMarkers()) {
            atPhone |= marker.getPosition().equals(PHONE);
        }
        assertTrue(atPhone);
    }

    @Test
    public void aDestinationOutsideEveryRegionFindsNoTrips() {
        // After the trips of an earlier search, none of them is listed for the new one.
        MainActivity main = planToLalbagh();
        route(main);
        // The long press replaces the destination. Route is tapped directly, because route() would
        // wait for a list that never fills.
        map(main).performMapLongClick(CHENNAI);
        main.findViewById(R.id.textViewRoute).performClick();
        // The check is on the toast, not the list, so the earlier search's trips cannot satisfy
        // it.
        TestSupport.waitUntil("no results", () -> "Oops! No results found!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void whenTheServerCannotBeReachedTheErrorIsShownAndNoTripsAreListed() throws Exception {
        // Starting on port 0 takes a port the system assigns; stopping the server leaves that port
        // with nothing listening, so the connection fails.
        StandInServer gone = StandInServer.start(0);
        gone.stop();
        MainActivity main = planToLalbagh();
        // server_url is changed after the main screen is up, and the Route tap that follows must
        // use it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", gone.url()).commit();
        main.findViewById(R.id.textViewRoute).performClick();
        TestSupport.waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        // The error toast must name the address and the assigned port that failed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("127.0.0.1:" + gone.port()));
        assertEquals(View.GONE, main.findViewById(R.id.linearLayoutRouteList).getVisibility());
        // The check only excludes VISIBLE, so the star may be GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.imageViewFavIcon).getVisibility());
        // The main screen must stay open after the error.
        assertFalse(main.isFinishing());
    }
}
