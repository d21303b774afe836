package com.meldanex.lago;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stand-in server, points the app at it, launches the
 * launcher activity as a phone would, and follows the first run through the splash and the
 * transport modes to the main screen, saving a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp {

    private final File screens = new File(System.getProperty("buildDir", "target"), "screens");

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server at " + TestSupport.pointAppAtServer().url());

        // Past the splash's delay: it loads the regions and opens the transport modes.
        ActivityController<SplashScreenActivity> splash = TestSupport.launch();
        save(splash.get(), "1-splash");
        ActivityController<VisibleVehicleActivity> modes = TestSupport.follow(splash);
        ListView list = (ListView) modes.get().findViewById(R.id.listViewVehicles);
        TestSupport.waitUntil("the transport modes", () -> list.getCount() > 0);
        idle(1000);
        save(modes.get(), "2-transport-modes");

        modes.get().findViewById(R.id.textViewFinish).performClick();
        MainActivity main = TestSupport.<MainActivity>follow(modes).get();
        idle(2000);
        save(main, "3-main");

        main.openNavigationDrawer(null);
        // The drawer slides in as frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
        save(main, "4-main-drawer");
    }

    /** Lets the main looper and the servers' answers run for a while. */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void save(Activity activity, String name) throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        File file = new File(screens, name + ".png");
        TestSupport.savePng(decor, file);
        System.out.println("saved " + file);
    }
}
