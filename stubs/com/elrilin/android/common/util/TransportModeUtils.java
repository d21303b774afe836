// Stand-in for the routing SDK's TransportModeUtils: URLs of the mode icons on the ride server
// (<server>/modeicons/android/<density>/ic_transport_<icon>.png), the server being the one the
// app's Configs gives.
package com.elrilin.android.common.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.elrilin.android.common.model.ModeInfo;
import com.elrilin.android.tripkit.TripKit;

public final class TransportModeUtils {

    private TransportModeUtils() {
    }

    /**
     * The density bucket name of a screen density, e.g. 480 gives "xxhdpi".
     */
    public static String getDensityDpiName(int densityDpi) {
        if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }

    public static String getIconUrlForModeInfo(Resources resources, ModeInfo modeInfo) {
        return getIconUrl(resources, modeInfo, "");
    }

    /**
     * The icon drawn for light backgrounds.
     */
    public static String getDarkIconUrlForModeInfo(Resources resources, ModeInfo modeInfo) {
        return getIconUrl(resources, modeInfo, "-dark");
    }

    private static String getIconUrl(Resources resources, ModeInfo modeInfo, String variant) {
        if (modeInfo == null || modeInfo.getLocalIconName() == null) {
            return null;
        }
        String server = TripKit.singleton().getBaseUrl();
        return server + "modeicons/android/" + getDensityDpiName(resources.getDisplayMetrics().densityDpi)
                + "/ic_transport_" + modeInfo.getLocalIconName() + variant + ".png";
    }
}
