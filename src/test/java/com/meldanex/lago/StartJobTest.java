/*
 * Drives the app's start-up in Robolectric against the server that TestSupport starts: each test
 * launches the launcher activity, follows the screens it starts with TestSupport.follow, and
 * checks the lists, dialogs, intents and toasts that result. setUp clears the controllers'
 * singletons and writes the server settings before every test, so each test begins from a first
 * run. firstRunToModes and modesList are the shared steps: the first reaches the transport-modes
 * screen, and the second waits until its list holds enough rows and lays it out so its rows exist
 * as child views.
 */
package com.meldanex.lago;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilin.android.common.model.TransportMode;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.FavoritesController;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.controller.TripkitController;
import com.meldanex.lago.controller.VehiclesController;
import com.meldanex.lago.main_fragments.MainRideNowFragment;
import com.meldanex.lago.util.NavigationDrawerItemTemplate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start of the app: splash, first-run region and transport modes, the main screen and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The controllers are process-wide singletons holding the context of an earlier test.
        TestSupport.resetInstances(RegionController.class, VehiclesController.class, AccountController.class,
                TripkitController.class, FavoritesController.class);
        // Writes the server URLs into the default preferences;
        // regionListFailingShowsTheErrorAndCloses later overwrites server_url with an unreachable
        // port.
        TestSupport.pointAppAtServer();
    }

    /**
     * Waits, for at most TestSupport's 20 seconds, until the adapter reports at least atLeast
     * rows, then measures and lays the list out itself; a ListView creates child views only for
     * rows that fit, so without this pass getChildAt returns null.
     */
    private static ListView modesList(VisibleVehicleActivity modes, final int atLeast) {
        final ListView list = (ListView) modes.findViewById(R.id.listViewVehicles);
        TestSupport.waitUntil("the transport modes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() >= atLeast;
            }
        });
        // The 4000-pixel height is what lets getChildAt reach later rows, such as index 9 in
        // paratransitRowCallsTheRegionsService.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Reads only the children currently laid out, one title per child from its
     * textViewItemVisibleVehicles, so it relies on the layout pass in modesList.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewItemVisibleVehicles)).getText().toString());
        }
        return titles;
    }

    /** The first run up to the transport modes of the default region. */
    private static ActivityController<VisibleVehicleActivity> firstRunToModes() {
        ActivityController<VisibleVehicleActivity> modes = TestSupport.follow(TestSupport.launch());
        // The splash must open the modes screen with SIGN_UP set to true; a missing extra reads as
        // false and fails here.
        assertTrue(modes.get().getIntent().getBooleanExtra(VisibleVehicleActivity.SIGN_UP, false));
        return modes;
    }

    @Test
    public void firstRunShowsTheDefaultRegionsModesAndFinishLeadsToMain() {
        ActivityController<VisibleVehicleActivity> modes = firstRunToModes();
        // Eight rows are needed: seven modes plus the other-transports row checked below.
        ListView list = modesList(modes.get(), 8);

        assertEquals("Bengaluru, India", RegionController.getInstance(app).getDefaultRegion().getName());
        // The server's Bengaluru modes less walking, then the "other transports" row.
        assertEquals(Arrays.asList("Bus", "Metro", "Car", "Motorbike", "Ola", "Auto rickshaw", "Bicycle",
                app.getString(R.string.vehicle_selection_other_transports)), titles(list));
        // Row 0 is a real mode and has a visible switch; row 7, the other-transports row, has its
        // switch gone.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.toggleItemVisibleVehicles).getVisibility());
        assertEquals(View.GONE, list.getChildAt(7).findViewById(R.id.toggleItemVisibleVehicles).getVisibility());

        modes.get().findViewById(R.id.textViewFinish).performClick();
        // Finish ends the modes screen, and the main screen it starts opens on the ride-now
        // fragment.
        MainActivity main = TestSupport.<MainActivity>follow(modes).get();
        assertTrue(modes.get().isFinishing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer) instanceof MainRideNowFragment);
    }

    @Test
    public void aModeSwitchedOffStaysHiddenFromTheTrips() throws Exception {
        VisibleVehicleActivity modes = firstRunToModes().get();
        ListView list = modesList(modes, 8);
        // Tapping the switch on row 0, the Bus row, turns that mode off before Finish stores the
        // choice.
        list.getChildAt(0).findViewById(R.id.toggleItemVisibleVehicles).performClick();
        modes.findViewById(R.id.textViewFinish).performClick();

        // A new controller reads what the modes screen saved.
        TestSupport.resetInstances(VehiclesController.class);
        List<String> hidden = new ArrayList<>();
        for (TransportMode mode : VehiclesController.getInstance(app).getVehiclesToBeHidden()) {
            hidden.add(mode.getId());
        }
        // The hidden list holds mode ids, so the switched-off Bus row appears as pt_pub_bus and
        // nothing else.
        assertEquals(Arrays.asList("pt_pub_bus"), hidden);
    }

    @Test
    public void otherTransportsSendsAFeedbackMail() {
        VisibleVehicleActivity modes = firstRunToModes().get();
        ListView list = modesList(modes, 8);

        // Index 7 is the other-transports row; confirming its dialog queues the start of the mail,
        // which the idle call then runs.
        list.performItemClick(list.getChildAt(7), 7, 7);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // The started intent carries the mail under EXTRA_INTENT, as a chooser intent does; the
        // mail itself is an ACTION_SEND to the feedback recipient.
        Intent mail = shadowOf(modes).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.feedback_recipient), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void paratransitRowCallsTheRegionsService() {
        // The transport modes row of the settings opens them as the trip list's "Transport" button does.
        ActivityController<SettingsActivity> settings = TestSupport.openSettings(TestSupport.firstRun());
        TestSupport.tapRow(settings.get(), "pref_transport_modes");
        VisibleVehicleActivity modes = TestSupport.<VisibleVehicleActivity>follow(settings).get();
        // Opened from settings, the list must reach ten rows, two more than on the first run,
        // because the tapped row is at index 9.
        ListView list = modesList(modes, 10);

        list.performItemClick(list.getChildAt(9), 9, 9);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Call City Paratransit Service on +91 80 5550 0100", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // Confirming the dialog starts ACTION_DIAL, whose tel data carries the same number the
        // message showed.
        Intent dial = shadowOf(modes).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+91 80 5550 0100", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void aLaterRunGoesStraightToTheMainScreen() {
        // Completing the first run is what lets a later launch skip the modes screen.
        firstRunToModes();
        // Back before the splash's delay ends opens no screen.
        TestSupport.back(Robolectric.buildActivity(SplashScreenActivity.class).setup());
        // 2100 ms covers the splash's 2-second delay; the splash backed out earlier is already
        // destroyed, so nothing is started.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A fresh launch after the first run starts MainActivity directly instead of the modes
        // screen.
        assertTrue(TestSupport.follow(TestSupport.launch()).get() instanceof MainActivity);
    }

    @Test
    public void regionListFailingShowsTheErrorAndCloses() throws Exception {
        // The stand-in server's address with a port nothing listens on.
        URL standIn = new URL(TestSupport.server().url());
        // Binding port 0 takes a free port on the server's host, and closing it at once leaves a
        // port with no listener, so the region request fails to connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName(standIn.getHost()));
        closed.close();
        // Only the port changes; protocol, host and path are kept from the real server URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url",
                new URL(standIn.getProtocol(), standIn.getHost(), closed.getLocalPort(), standIn.getFile()).toString()).commit();

        final SplashScreenActivity splash = TestSupport.launch().get();
        TestSupport.waitUntil("the error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });

        // A failed region load shows the error toast, finishes the splash and starts no screen.
        assertEquals(app.getString(R.string.error_loading_cities), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theMenuButtonOpensTheDrawer() {
        MainActivity main = TestSupport.firstRun().get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerLayout);

        // The header's menu image opens the drawer.
        main.findViewById(R.id.imageViewMapHeader1Menu).performClick();
        // The drawer slides in as frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Sixty 16 ms steps, with a draw after each, give about a second of looper time, so the
        // drawer's slide has finished before isDrawerOpen is checked.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }

        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ListView rows = (ListView) main.findViewById(R.id.navigationDrawerListView);
        // The Settings entry is the drawer's last row.
        NavigationDrawerItemTemplate last = (NavigationDrawerItemTemplate) rows.getAdapter().getItem(rows.getCount() - 1);
        assertEquals(app.getString(R.string.drawer_settings), last.getTitle());
    }
}
