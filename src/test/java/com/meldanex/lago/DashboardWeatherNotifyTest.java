/*
 * Drives the first-run main screen under Robolectric through three drawer sections and checks what
 * each shows: the dashboard's time page, the weather row and the share-my-ride sign-up. Each test
 * opens the main screen with TestSupport.firstRun and reads views by id. Results that come later
 * are awaited with TestSupport.waitUntil before anything is asserted. The weather and sign-up
 * checks compare the screen with what WebEndpoints recorded: the last weather answer served and
 * the list of sign-ups received. Singleton controllers are reset before each test so none keeps an
 * earlier test's context.
 */
package com.meldanex.lago;

import android.app.Application;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.BookingController;
import com.meldanex.lago.controller.FavoritesController;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.controller.TripkitController;
import com.meldanex.lago.controller.VehiclesController;
import com.meldanex.lago.dashboard_fragments.DashboardTimeFragment;
import com.meldanex.lago.util.NavigationDrawerItemTemplate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import standin.WebEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/** The main screen's drawer: the dashboard, the weather row and the "notify me" sign-up of share my ride. */
@RunWith(RobolectricTestRunner.class)
public class DashboardWeatherNotifyTest {

    /**
     * The Robolectric application, whose default shared preferences the error test changes and
     * then reads back.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before any activity of the test is started.
        TestSupport.pointAppAtServer();
        app = RuntimeEnvironment.getApplication();
        // Singletons left by an earlier test hold that test's context.
        TestSupport.resetInstances(RegionController.class, VehiclesController.class, AccountController.class,
                TripkitController.class, FavoritesController.class, BookingController.class);
    }

    /**
     * The shared opening for the dashboard and share-my-ride tests: the first-run main screen with
     * one drawer entry tapped. It returns the activity, not its controller, so nothing here
     * records it for teardown.
     */
    private static MainActivity startMainAndOpen(int drawerTitle) {
        MainActivity main = TestSupport.firstRun().get();
        TestSupport.tapDrawer(main, drawerTitle);
        return main;
    }

    private static String circleText(View page, int id) {
        // The circle view's text is read by name from its field mTextLine1 through
        // ReflectionHelpers, so renaming that field breaks these checks.
        return ReflectionHelpers.getField(page.findViewById(id), "mTextLine1");
    }

    @Test
    public void dashboardShowsItsPagesWithTheTimeChart() {
        MainActivity main = startMainAndOpen(R.string.drawer_dashboard);

        assertEquals(View.VISIBLE, main.findViewById(R.id.dashboardLayout).getVisibility());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.dashboardTabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals(main.getString(R.string.title_section2), tabs.getTabAt(1).getText().toString());
        assertNotNull(tabs.getTabAt(4).getIcon());

        ViewPager pager = (ViewPager) main.findViewById(R.id.dashboardViewPager);
        // Selecting page 1 only asks the pager for the time page, so the test polls for the
        // fragment until its view exists before reading the charts.
        pager.setCurrentItem(1);
        TestSupport.waitUntil("the time page", () -> findTimePage(main) != null);
        View page = findTimePage(main).getView();
        BarChart bars = (BarChart) page.findViewById(R.id.chartTime);
        // The bar chart's first data set must hold exactly 30 values, whatever the month's length,
        // unlike the circles below.
        assertEquals(30, bars.getData().getDataSets().get(0).getYVals().size());
        PieChart pie = (PieChart) page.findViewById(R.id.chartPieTime);
        // The pie's first slice must hold 6, and the tolerance of 0f demands an exact float match.
        assertEquals(6f, pie.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0f);
        // The circles show the day count of the month the picker shows, and half of it.
        int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        // In a 31-day month the right circle must read 31 and the centre 15, because integer
        // division rounds 31 / 2 down.
        assertEquals(String.valueOf(days), circleText(page, R.id.circleViewDateRight));
        assertEquals(String.valueOf(days / 2), circleText(page, R.id.circleViewDateCentre));
    }

    /**
     * Returns the first DashboardTimeFragment whose view has been created, or null while there is
     * none. The tests poll this through waitUntil, so it must not throw before the page exists.
     */
    private static DashboardTimeFragment findTimePage(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DashboardTimeFragment && fragment.getView() != null) {
                return (DashboardTimeFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void monthArrowsStepBackAndNeverPastThisMonth() {
        MainActivity main = startMainAndOpen(R.string.drawer_dashboard);
        ((ViewPager) main.findViewById(R.id.dashboardViewPager)).setCurrentItem(1);
        TestSupport.waitUntil("the time page", () -> findTimePage(main) != null);
        View page = findTimePage(main).getView();
        TextView month = (TextView) page.findViewById(R.id.textViewMonth);
        String thisMonth = month.getText().toString();

        // On the current month the right arrow must leave the label unchanged, so the picker never
        // moves into a later month.
        page.findViewById(R.id.imageViewRightArrow).performClick();
        assertEquals(thisMonth, month.getText().toString());

        page.findViewById(R.id.imageViewLeftArrow).performClick();
        // The expected day count comes from a Calendar moved one month back. Viewed from March of
        // a leap year, for example, the right circle must read 29.
        Calendar previous = Calendar.getInstance();
        previous.add(Calendar.MONTH, -1);
        assertNotEquals(thisMonth, month.getText().toString());
        assertEquals(String.valueOf(previous.getActualMaximum(Calendar.DAY_OF_MONTH)),
                circleText(page, R.id.circleViewDateRight));

        // One right step returns to the starting label, so each arrow moves the picker by a single
        // month.
        page.findViewById(R.id.imageViewRightArrow).performClick();
        assertEquals(thisMonth, month.getText().toString());
    }

    @Test
    public void weatherRowShowsTheServersTemperature() {
        MainActivity main = TestSupport.firstRun().get();
        final ListView drawer = (ListView) main.findViewById(R.id.navigationDrawerListView);
        // The first drawer item reports type 2 when it is the weather row. Its view is built only
        // after that, so the view holds the served values.
        TestSupport.waitUntil("the weather row", () ->
                ((NavigationDrawerItemTemplate) drawer.getAdapter().getItem(0)).getType() == 2);

        View row = drawer.getAdapter().getView(0, null, drawer);
        // The expected text follows whatever temperature WebEndpoints.lastWeather last served,
        // read from main.temp, rather than a fixed number.
        double served = WebEndpoints.lastWeather.getAsJsonObject("main").get("temp").getAsDouble();
        int fahrenheit = (int) served;
        // The cast to int truncates twice. For example, a served 80.4 gives 80 °F; then (80 - 32)
        // * 0.5555556 = 26.67 is cast to 26 °C, not rounded to 27.
        assertEquals(fahrenheit + " °F / " + (int) ((fahrenheit - 32) * 0.5555556f) + " °C",
                ((TextView) row.findViewById(R.id.textViewNotification1_Title)).getText().toString());
        assertEquals("Clear sky", ((TextView) row.findViewById(R.id.textViewNotification1_Detail)).getText().toString());
        // The weather row opens nothing and leaves the drawer's sections in place.
        drawer.performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainFragmentContainer).getVisibility());
    }

    /**
     * Fills the sign-up form with the given email and a fixed name, then taps the notify text.
     * Callers that expect a server answer wait for its toast afterwards.
     */
    private void notifyMe(MainActivity main, String email) {
        ((TextView) main.findViewById(R.id.rideShareNotifyEmailEditText)).setText(email);
        ((TextView) main.findViewById(R.id.rideShareNotifyNameEditText)).setText("Ada");
        main.findViewById(R.id.rideShareNotifyMetextView).performClick();
    }

    @Test
    public void notifyMeReachesTheServerOnceAndNotASecondTime() {
        MainActivity main = startMainAndOpen(R.string.drawer_share_my_ride);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainShareMyRideContainer).getVisibility());
        // The size is taken before the sign-up because WebEndpoints.SUBSCRIPTIONS is static and
        // may already hold other tests' sign-ups. The new entry is therefore found at index
        // before.
        final int before = WebEndpoints.SUBSCRIPTIONS.size();

        notifyMe(main, "ada@mail.example");
        final String success = main.getString(R.string.ride_share_notify_registration_success);
        TestSupport.waitUntil("the sign-up", () -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, WebEndpoints.SUBSCRIPTIONS.size());
        assertEquals("ada@mail.example", WebEndpoints.SUBSCRIPTIONS.get(before).get("email"));
        // The test never types a city, yet the recorded sign-up must carry one alongside the typed
        // email and name.
        assertEquals("Bengaluru, India", WebEndpoints.SUBSCRIPTIONS.get(before).get("city"));
        assertEquals("Ada", WebEndpoints.SUBSCRIPTIONS.get(before).get("name"));

        // A second sign-up with the same address gets the already-registered toast without any
        // wait. The list stays exactly one entry longer than at the start.
        notifyMe(main, "ada@mail.example");
        assertEquals(main.getString(R.string.ride_share_notify_already_registered), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, WebEndpoints.SUBSCRIPTIONS.size());
    }

    @Test
    public void notifyMeRefusesABadEmailAndRecordsNoSignUpOnAServerError() {
        MainActivity main = startMainAndOpen(R.string.drawer_share_my_ride);
        final int before = WebEndpoints.SUBSCRIPTIONS.size();

        // A malformed address is refused at once with the invalid_email toast, so no wait is
        // needed.
        notifyMe(main, "not an email");
        assertEquals(main.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());

        // A server that does not answer the page: the error is shown and no sign-up is recorded.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("subscription_server_url", TestSupport.server().url() + "missing/").commit();
        // The sign-up URL now points at a path under missing/ on the test server, so the same
        // valid address gets the error toast instead of a sign-up.
        notifyMe(main, "ada@mail.example");
        final String error = main.getString(R.string.ride_share_notify_error_message);
        TestSupport.waitUntil("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // The signed-up flag stays false after the failure, so a later attempt is not treated as a
        // repeat.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("USER_ALREADY_SIGNED_UP", false));
        assertEquals(before, WebEndpoints.SUBSCRIPTIONS.size());
    }
}
