package com.meldanex.lago;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import com.elrilin.android.common.model.Location;
import com.meldanex.lago.controller.InitCallback;
import com.meldanex.lago.controller.RegionController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the stand-in server in the test JVM, points the app's server settings at it, and waits on the main looper. */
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

    /** Loads the regions from the server and stores the one whose name starts so as the default region. */
    public static void storeDefaultRegion(String namePrefix) {
        final RegionController regions = RegionController.getInstance(RuntimeEnvironment.getApplication());
        final boolean[] loaded = {false};
        regions.init(new InitCallback() {
            @Override
            public void onSuccess() {
                loaded[0] = true;
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        });
        waitUntil("the regions", () -> loaded[0]);
        for (Location region : regions.getStoredRegionInfo()) {
            if (region.getName().startsWith(namePrefix)) {
                regions.storeDefaultRegion(region);
            }
        }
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
