package com.meldanex.lago;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.elrilin.android.tripkit.Co2Preferences;
import com.elrilin.android.tripkit.Configs;
import com.elrilin.android.tripkit.TripKit;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.TripkitController;
import com.meldanex.lago.datamodel.User;
import com.meldanex.lago.util.GoogleAnalyticsUtils;
import com.meldanex.lago.util.InstabugUtils;
import com.meldanex.lago.util.XeroxLogUtils;

import java.util.TimeZone;

import rx.functions.Func0;

/**
 * Starts TripKit, analytics and the bug reporter, keeps the process-wide time zone of the
 * trip being planned, and sends the log of the last selected trip when the app goes to the
 * background.
 */
public class LagoApplication extends Application {

    /**
     * Value of the region eligibility header sent with every request to the ride server.
     */
    private static final String REGION_ELIGIBILITY = "meldanex-lago";

    /**
     * Key of the ride server's address: a default SharedPreferences value or a string resource.
     */
    public static final String SERVER_URL_KEY = "server_url";

    private static Tracker sTracker;

    private TimeZone mTimeZone;

    @Override
    public void onCreate() {
        super.onCreate();

        // The SDK asks for its base URL on every request, so a changed preference is used at once.
        Configs configs = Configs.builder()
                .context(this)
                .regionEligibility(getRegionEligibility(this))
                .baseUrlAdapterFactory(new Func0<Func0<String>>() {
                    @Override
                    public Func0<String> call() {
                        return new Func0<String>() {
                            @Override
                            public String call() {
                                return getServerUrl(LagoApplication.this, SERVER_URL_KEY);
                            }
                        };
                    }
                })
                .userTokenProvider(new Func0<String>() {
                    @Override
                    public String call() {
                        User user = AccountController.getInstance(LagoApplication.this).getUserLogged();
                        return user != null ? user.getToken() : null;
                    }
                })
                .co2PreferencesFactory(new Func0<Co2Preferences>() {
                    @Override
                    public Co2Preferences call() {
                        return TripkitController.getInstance(LagoApplication.this).getCo2Preferences();
                    }
                })
                .debuggable((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                .build();
        TripKit.initialize(configs);

        GoogleAnalyticsUtils.initAnalytics(this);
        InstabugUtils.setUserData(this);

        // The app goes to the background when its last started screen stops, whichever it is.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            private int mStartedActivities;

            @Override
            public void onActivityStarted(Activity activity) {
                mStartedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivities--;
                if (mStartedActivities == 0 && !activity.isChangingConfigurations()) {
                    XeroxLogUtils.getInstance().applicationWillResignActive(activity.getApplicationContext());
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The address stored under key in the default SharedPreferences, or else the string resource
     * of the same name; null when neither exists.
     */
    public static String getServerUrl(Context context, String key) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (url == null) {
            int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (resId != 0) {
                url = context.getString(resId);
            }
        }
        return url;
    }

    public static String getRegionEligibility(Context context) {
        return REGION_ELIGIBILITY;
    }

    /**
     * One tracker for the whole process, created on first use.
     */
    public static synchronized Tracker getDefaultTracker(Context context) {
        if (sTracker == null) {
            sTracker = GoogleAnalytics.getInstance(context.getApplicationContext())
                    .newTracker(context.getString(R.string.google_analytics_tracking_id));
        }
        return sTracker;
    }

    /**
     * The time zone of the map's location, or the device's until the map has set one.
     */
    public TimeZone getTimeZone() {
        return mTimeZone != null ? mTimeZone : TimeZone.getDefault();
    }

    public void setTimeZone(TimeZone timeZone) {
        mTimeZone = timeZone;
    }
}
