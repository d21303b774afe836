package com.meldanex.lago;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.meldanex.lago.util.NavigationDrawerItemTemplate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the stand-in server in the test JVM, points the app's server settings at it, waits on the main looper, and taps through the screens. */
public final class TestSupport {

    private static StandInServer server;

    private TestSupport() {
    }

    /** The stand-in server, started once per JVM on a free localhost port. */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Points every server setting of the app at the stand-in server, as the start command does. */
    public static StandInServer pointAppAtServer() {
        StandInServer standIn = server();
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_url", standIn.url())
                .putString("weather_server_url", standIn.url())
                .putString("subscription_server_url", standIn.url())
                .putString("map_image_server_url", standIn.url())
                .commit();
        return standIn;
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * On a phone the main thread has done what is queued (such as showing a loading dialog) before
     * the server answers; the app's background tasks wait for that here.
     */
    public static void runBackgroundTasksOnceTheMainThreadIsIdle() {
        ShadowPausedAsyncTask.overrideExecutor(TestSupport::runOnceTheMainThreadIsIdle);
    }

    /**
     * Runs a background task once the main thread is idle. What it throws ends the app on a phone:
     * here it is thrown on the main thread, so the test idling it fails.
     */
    public static void runOnceTheMainThreadIsIdle(Runnable task) {
        new Thread(() -> {
            while (!shadowOf(getMainLooper()).isIdle()) {
                LockSupport.parkNanos(5000000);
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                new Handler(getMainLooper()).post(() -> {
                    throw e;
                });
            }
        }).start();
    }

    /** Clears the given static field of each class, so the next getInstance() starts afresh. */
    public static void resetSingletons(String field, Class<?>... types) {
        for (Class<?> type : types) {
            ReflectionHelpers.setStaticField(type, field, null);
        }
    }

    /** Clears the {@code _instance} singleton of each controller. */
    public static void resetInstances(Class<?>... types) {
        resetSingletons("_instance", types);
    }

    /** Launches the manifest's launcher activity, as a phone does, and lets the splash's 2 s delay pass. */
    public static ActivityController<SplashScreenActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityController<SplashScreenActivity> splash = start(launch.setClassName(app,
                app.getPackageManager().resolveActivity(launch, 0).activityInfo.name));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        return splash;
    }

    /** The first run from the launcher: the splash, the transport modes, Finish; the main screen. */
    public static ActivityController<MainActivity> firstRun() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<VisibleVehicleActivity> modes = follow(launch());
        modes.get().findViewById(R.id.textViewFinish).performClick();
        return follow(modes);
    }

    /** The next screen the app starts (waiting for it). */
    public static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil("the screen after " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the screen that the screen started; a screen that finished goes. */
    public static <T extends Activity> ActivityController<T> follow(ActivityController<?> from) {
        ActivityController<T> next = start(next(from.get()));
        if (from.get().isFinishing()) {
            from.pause().stop().destroy();
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user presses back: the screen finishes and goes. */
    public static void back(ActivityController<?> screen) {
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
    }

    /** Taps the drawer's row of the title. */
    public static void tapDrawer(Activity activity, int titleId) {
        ListView drawer = (ListView) activity.findViewById(R.id.navigationDrawerListView);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (activity.getString(titleId).equals(((NavigationDrawerItemTemplate) drawer.getAdapter().getItem(i)).getTitle())) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + activity.getString(titleId));
    }

    /** Drawer, Settings: the settings screen. */
    public static ActivityController<SettingsActivity> openSettings(ActivityController<? extends Activity> main) {
        tapDrawer(main.get(), R.string.drawer_settings);
        return follow(main);
    }

    /** The position of a preference's row in the settings. */
    public static int position(SettingsActivity settings, String key) {
        ListView rows = settings.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
                return i;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Taps the row of a preference in the settings. */
    public static void tapRow(SettingsActivity settings, String key) {
        ListView rows = settings.getListView();
        int i = position(settings, key);
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        shadowOf(getMainLooper()).idle();
    }

    /** Taps a list preference's row, then one of the entries its dialog lists. */
    public static void choose(SettingsActivity settings, String key, String entry) {
        tapRow(settings, key);
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int position = Arrays.asList(((ListPreference) settings.findPreference(key)).getEntries()).indexOf(entry);
        entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, position);
        shadowOf(getMainLooper()).idle();
    }

    /** Taps a place field of the main screen; the search screen hands the place back as it does when one is picked. */
    public static void handBackPlace(Activity main, int fieldId, double lat, double lng, String title) {
        main.findViewById(fieldId).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(SearchPlaceActivity.LATITUDE, lat).putExtra(SearchPlaceActivity.LONGITUDE, lng)
                .putExtra(SearchPlaceActivity.PLACE, title).putExtra(SearchPlaceActivity.PLACE_ID, title));
    }

    /** Draws a view (with what it holds) into a PNG file. */
    public static void savePng(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
