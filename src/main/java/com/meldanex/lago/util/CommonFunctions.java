/*
 * Holds stateless static helpers used across the app: date and duration formatting, mapping
 * integer transport-mode constants from Constants to icon, marker and color resources, tinting and
 * bitmap composition, trip and segment calculations, Intent/Bundle conversion, and device or
 * network queries. The icon helpers build on getWhiteIconDrawableFromType and treat its
 * transport_unknown_white result as a "no match" sentinel, so the realtime variants can fall back
 * to the plain icon. The date helpers share one path: a pattern is chosen, then getDateFormatted
 * applies it in the given zone. The class keeps no mutable fields; getIconUrlForId also reads the
 * server URL through the TripKit singleton's context.
 */
package com.meldanex.lago.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;

import com.google.android.gms.maps.model.LatLng;
import com.elrilin.android.common.model.Shape;
import com.elrilin.android.common.model.Trip;
import com.elrilin.android.common.model.TripGroup;
import com.elrilin.android.common.model.TripSegment;
import com.elrilin.android.common.util.PolylineEncoderUtils;
import com.elrilin.android.common.util.TransportModeUtils;
import com.elrilin.android.tripkit.TripKit;
import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.R;
import com.meldanex.lago.controller.TripkitController;
import com.meldanex.lago.datamodel.sdk.OperatorType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonFunctions {

    /**
     * Log tag derived from this class and passed to LogUtils when logging.
     */
    static final String TAG = LogUtils.makeLogTag(CommonFunctions.class);

    /**
     * Get String representation of Time in HH:mm PM/AM style
     *
     * @param theDate                   the selected time
     * @param theTimeZone               the segment timezone
     * @param theContext                the activity context
     */
    public static String getTimeInHHMM(Date theDate, TimeZone theTimeZone, Context theContext) {
        // Example: 14:05 prints "14:05" on a 24-hour device, and "02:05PM" otherwise in an English
        // locale.
        return getDateFormatted(getHourFormat(theContext), theDate, theTimeZone);
    }

    /**
     * Get String representation of Date in DD MMM, HH:mm PM/AM style
     *
     * @param theDate                   the selected time
     * @param theTimeZone               the segment timezone
     * @param theContext                the activity context
     */
    public static String getDateAndTime(Date theDate, TimeZone theTimeZone, Context theContext) {
        // The hour pattern is spliced into the date pattern, so a 12-hour device gets "dd MMM,
        // hh:mma", for example "03 Mar, 02:05PM".
        String format = String.format("dd MMM, %s", getHourFormat(theContext));
        return getDateFormatted(format, theDate, theTimeZone);
    }

    /**
     * Get String representation of Date in DD MMM YYYY style
     *
     * @param theDate                   the selected time
     * @param theTimeZone               the segment timezone
     * @param theContext                the activity context
     */
    public static String getDate(Date theDate, TimeZone theTimeZone, Context theContext) {
        // Date only, with no time part, so the result does not depend on the device's 12/24-hour
        // setting.
        return getDateFormatted("dd MMM yyyy", theDate, theTimeZone);
    }

    /**
     * Builds a new SimpleDateFormat on every call, so callers never share a formatter instance;
     * SimpleDateFormat keeps internal state while formatting. A null zone leaves the formatter on
     * the device default zone, so the same Date can print a different clock time than the
     * segment's local time.
     */
    private static String getDateFormatted(String theFormat, Date theDate, TimeZone theTimeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(theFormat);
        if (theTimeZone != null) {
            sdf.setTimeZone(theTimeZone);
        }
        return sdf.format(theDate);
    }

    private static String getHourFormat(Context theContext) {
        // A null context falls back to the 12-hour pattern instead of querying the device setting.
        boolean is24Format = theContext != null && DateFormat.is24HourFormat(theContext);
        return is24Format ? "HH:mm" : "hh:mma";
    }

    /**
     * Maps a transport-mode constant to its white icon resource; several modes share one icon
     * (bus, school bus and shuttle bus; car and car rental; car share and TNC; train and
     * monorail). Any unlisted value returns transport_unknown_white, which the other icon helpers
     * compare against to detect that no specific icon exists.
     */
    public static int getWhiteIconDrawableFromType(int transportTypeInt) {
        int drawableRes;
        switch (transportTypeInt) {
            case Constants.TRANSPORT_BUS:
            case Constants.TRANSPORT_SCHOOL_BUS:
            case Constants.TRANSPORT_SHUTTLE_BUS:
                drawableRes = R.drawable.transport_bus_white;
                break;
            case Constants.TRANSPORT_TAXI:
                drawableRes = R.drawable.transport_taxi_white;
                break;
            case Constants.TRANSPORT_CAR:
            case Constants.TRANSPORT_CAR_RENTAL:
                drawableRes = R.drawable.transport_car_white;
                break;
            case Constants.TRANSPORT_CAR_POOL:
                drawableRes = R.drawable.transport_pool_white;
                break;
            case Constants.TRANSPORT_CAR_SHARE:
            case Constants.TRANSPORT_TNC:
                drawableRes = R.drawable.transport_sharing_white;
                break;
            case Constants.TRANSPORT_CYCLE:
                drawableRes = R.drawable.transport_cycle_white;
                break;
            case Constants.TRANSPORT_WALK:
                drawableRes = R.drawable.transport_walk_white;
                break;
            case Constants.TRANSPORT_PLANE:
                drawableRes = R.drawable.transport_plane_white;
                break;
            case Constants.TRANSPORT_TRAIN:
            case Constants.TRANSPORT_MONORAIL:
                drawableRes = R.drawable.transport_train_white;
                break;
            case Constants.TRANSPORT_TRAM:
                drawableRes = R.drawable.transport_tram_white;
                break;
            case Constants.TRANSPORT_SUBWAY:
                drawableRes = R.drawable.transport_subway_white;
                break;
            case Constants.TRANSPORT_MOTORCYCLE:
                drawableRes = R.drawable.transport_motorcycle_white;
                break;
            case Constants.TRANSPORT_PARK:
                drawableRes = R.drawable.transport_parking_white;
                break;
            case Constants.TRANSPORT_PARATRANSIT:
                drawableRes = R.drawable.transport_paratransit;
                break;
            case Constants.TRANSPORT_WAIT:
                drawableRes = R.drawable.transport_wait_white;
                break;

            default:
                drawableRes = R.drawable.transport_unknown_white;
                break;
        }
        return drawableRes;
    }

    /**
     * Only bus-like, train-like, subway and tram modes have realtime icons; every other mode
     * returns transport_unknown_white, which getRealTimeIconDrawableFromTypeWithColor treats as
     * the signal to fall back to the plain white icon.
     */
    private static int getRealtimeWhiteIconDrawableFromType(int transportTypeInt) {
        int drawableRes;
        switch (transportTypeInt) {
            case Constants.TRANSPORT_BUS:
            case Constants.TRANSPORT_SCHOOL_BUS:
            case Constants.TRANSPORT_SHUTTLE_BUS:
                drawableRes = R.drawable.transport_bus_realtime_white;
                break;
            case Constants.TRANSPORT_TRAIN:
            case Constants.TRANSPORT_MONORAIL:
                drawableRes = R.drawable.transport_train_realtime_white;
                break;
            case Constants.TRANSPORT_SUBWAY:
                drawableRes = R.drawable.transport_subway_realtime_white;
                break;
            case Constants.TRANSPORT_TRAM:
                drawableRes = R.drawable.transport_tram_realtime_white;
                break;
            default:
                drawableRes = R.drawable.transport_unknown_white;
                break;
        }
        return drawableRes;
    }

    /**
     * Walks the operator types in order and takes the icon of the first one whose mode maps to a
     * known white icon; later operators are ignored. An empty list, or one where every mode is
     * unknown, returns null rather than the unknown icon, so callers must handle null.
     */
    public static Drawable getIconDrawableFromTypeWithColorResId(Context context, List<OperatorType> operatorTypeList, int colorId) {
        Drawable drawable = null;
        for (OperatorType operatorTypeAux : operatorTypeList) {
            int transportTypeInt = Constants.getTransportModeIntFromId(operatorTypeAux.getId());
            int drawableRes = getWhiteIconDrawableFromType(transportTypeInt);
            if (drawableRes != R.drawable.transport_unknown_white) {
                // mutate() gives this drawable its own state, so the color filter set below does
                // not tint other drawables loaded from the same resource.
                drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
                break;
            }
        }

        if (drawable != null) {
            int colorRGB = ContextCompat.getColor(context, colorId);
            // SRC_ATOP recolors only the icon's non-transparent pixels and leaves transparent ones
            // clear, so the white glyph takes the requested color while keeping its shape.
            drawable.setColorFilter(colorRGB, PorterDuff.Mode.SRC_ATOP);
        }

        return drawable;
    }

    /**
     * Unlike the list overload, an unknown mode still yields a tinted unknown icon, never null.
     * colorId is a color resource id, resolved here to an RGB value.
     */
    public static Drawable getIconDrawableFromTypeWithColorResId(Context context, int transportTypeInt, int colorId) {
        int drawableRes = getWhiteIconDrawableFromType(transportTypeInt);
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        int colorRGB = ContextCompat.getColor(context, colorId);
        drawable.setColorFilter(colorRGB, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * Same as the resource-id overload, but colorRgb is already a color value and is applied
     * directly.
     */
    public static Drawable getIconDrawableFromTypeWithColor(Context context, int transportTypeInt, int colorRgb) {
        int drawableRes = getWhiteIconDrawableFromType(transportTypeInt);
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setColorFilter(colorRgb, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public static Drawable getRealTimeIconDrawableFromTypeWithColor(Context context, int transportTypeInt, int colorRgb) {
        int drawableRes = getRealtimeWhiteIconDrawableFromType(transportTypeInt);
        // Example: walk has no realtime icon, so the realtime map returns the unknown sentinel and
        // the plain white walk icon is used instead; bus gets the realtime bus icon.
        if (drawableRes == R.drawable.transport_unknown_white) {
            drawableRes = getWhiteIconDrawableFromType(transportTypeInt);
        }
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setColorFilter(colorRgb, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * Returns a color resource id; car, car rental, car pool and car share share one color, taxi
     * and TNC share another, and every unlisted mode, including walk and wait, gets the walk
     * color.
     */
    public static int getColorIdFromTransportType(int transportType) {
        int colorId;
        switch (transportType) {
            case Constants.TRANSPORT_BUS:
            case Constants.TRANSPORT_SCHOOL_BUS:
            case Constants.TRANSPORT_SHUTTLE_BUS:
                colorId = R.color.bus;
                break;
            case Constants.TRANSPORT_CAR_POOL:
            case Constants.TRANSPORT_CAR_SHARE:
                colorId = R.color.car;
                break;
            case Constants.TRANSPORT_CYCLE:
                colorId = R.color.cycle;
                break;
            case Constants.TRANSPORT_PARK:
                colorId = R.color.parking;
                break;
            case Constants.TRANSPORT_MOTORCYCLE:
                colorId = R.color.motorcycle;
                break;
            case Constants.TRANSPORT_TRAIN:
            case Constants.TRANSPORT_MONORAIL:
                colorId = R.color.train;
                break;
            case Constants.TRANSPORT_SUBWAY:
                colorId = R.color.subway;
                break;
            case Constants.TRANSPORT_TRAM:
                colorId = R.color.tram;
                break;
            case Constants.TRANSPORT_TAXI:
            case Constants.TRANSPORT_TNC:
                colorId = R.color.taxi;
                break;
            case Constants.TRANSPORT_PLANE:
                colorId = R.color.plane;
                break;
            case Constants.TRANSPORT_CAR:
            case Constants.TRANSPORT_CAR_RENTAL:
                colorId = R.color.car;
                break;

            default:
                colorId = R.color.walk;
                break;
        }
        return colorId;
    }

    /**
     * Returns the marker background drawable; unlike the white icon map, shuttle bus, TNC and
     * monorail are not listed here and get marker_unknown.
     */
    public static int getMarkerFromTransportType(int transportTypeInt) {
        int transportModeCrtDrawable;
        switch (transportTypeInt) {
            case Constants.TRANSPORT_BUS:
            case Constants.TRANSPORT_SCHOOL_BUS:
                transportModeCrtDrawable = R.drawable.marker_bus;
                break;
            case Constants.TRANSPORT_TAXI:
                transportModeCrtDrawable = R.drawable.marker_taxi;
                break;
            case Constants.TRANSPORT_CAR:
            case Constants.TRANSPORT_CAR_RENTAL:
                transportModeCrtDrawable = R.drawable.marker_car;
                break;
            case Constants.TRANSPORT_CAR_POOL:
                transportModeCrtDrawable = R.drawable.marker_car_pool;
                break;
            case Constants.TRANSPORT_CAR_SHARE:
                transportModeCrtDrawable = R.drawable.marker_car_sharing;
                break;
            case Constants.TRANSPORT_CYCLE:
                transportModeCrtDrawable = R.drawable.marker_cycle;
                break;
            case Constants.TRANSPORT_WALK:
                transportModeCrtDrawable = R.drawable.marker_walk;
                break;
            case Constants.TRANSPORT_PLANE:
                transportModeCrtDrawable = R.drawable.marker_plane;
                break;
            case Constants.TRANSPORT_TRAIN:
                transportModeCrtDrawable = R.drawable.marker_train;
                break;
            case Constants.TRANSPORT_TRAM:
                transportModeCrtDrawable = R.drawable.marker_tram;
                break;
            case Constants.TRANSPORT_SUBWAY:
                transportModeCrtDrawable = R.drawable.marker_subway;
                break;
            case Constants.TRANSPORT_MOTORCYCLE:
                transportModeCrtDrawable = R.drawable.marker_motorcycle;
                break;
            case Constants.TRANSPORT_PARK:
                transportModeCrtDrawable = R.drawable.marker_park;
                break;
            default:
                transportModeCrtDrawable = R.drawable.marker_unknown;
                break;
        }
        return transportModeCrtDrawable;
    }

    /**
     * TRANSPORT_DENVER_CYCLE and TRANSPORT_CYCLE share the cycle icon, and shuttle bus is not
     * listed, so it falls to the unknown icon here.
     */
    public static int getMarkerIconFromTransportType(int transportTypeInt) {
        int markerRes;
        switch (transportTypeInt) {
            case Constants.TRANSPORT_BUS:
            case Constants.TRANSPORT_SCHOOL_BUS:
                markerRes = R.drawable.icon_marker_bus;
                break;
            case Constants.TRANSPORT_TAXI:
                markerRes = R.drawable.icon_marker_taxi;
                break;
            case Constants.TRANSPORT_CAR:
            case Constants.TRANSPORT_CAR_RENTAL:
                markerRes = R.drawable.icon_marker_car;
                break;
            case Constants.TRANSPORT_CAR_POOL:
                markerRes = R.drawable.icon_marker_car_pool;
                break;
            case Constants.TRANSPORT_CAR_SHARE:
            case Constants.TRANSPORT_TNC:
                markerRes = R.drawable.icon_marker_car_sharing;
                break;
            case Constants.TRANSPORT_DENVER_CYCLE:
            case Constants.TRANSPORT_CYCLE:
                markerRes = R.drawable.icon_marker_cycle;
                break;
            case Constants.TRANSPORT_WALK:
                markerRes = R.drawable.icon_marker_walk;
                break;
            case Constants.TRANSPORT_PLANE:
                markerRes = R.drawable.icon_marker_plane;
                break;
            case Constants.TRANSPORT_MONORAIL:
            case Constants.TRANSPORT_TRAIN:
                markerRes = R.drawable.icon_marker_train;
                break;
            case Constants.TRANSPORT_TRAM:
                markerRes = R.drawable.icon_marker_tram;
                break;
            case Constants.TRANSPORT_SUBWAY:
                markerRes = R.drawable.icon_marker_subway;
                break;
            case Constants.TRANSPORT_MOTORCYCLE:
                markerRes = R.drawable.icon_marker_motorcycle;
                break;
            case Constants.TRANSPORT_PARK:
                markerRes = R.drawable.icon_marker_park;
                break;
            default:
                markerRes = R.drawable.icon_marker_unknown;
                break;
        }
        return markerRes;
    }

    public static int getRealTimeMarkerIconFromTransportType(int transportTypeInt) {
        // Starts from the plain marker icon so that modes without a realtime variant keep their
        // normal icon; the switch below overrides only the realtime-capable modes, and it adds
        // shuttle bus, which the plain map leaves unknown.
        int markerRes = getMarkerIconFromTransportType(transportTypeInt);
        switch (transportTypeInt) {
            case Constants.TRANSPORT_BUS:
            case Constants.TRANSPORT_SCHOOL_BUS:
            case Constants.TRANSPORT_SHUTTLE_BUS:
                markerRes = R.drawable.icon_marker_bus_realtime;
                break;
            case Constants.TRANSPORT_MONORAIL:
            case Constants.TRANSPORT_TRAIN:
                markerRes = R.drawable.icon_marker_train_realtime;
                break;
            case Constants.TRANSPORT_SUBWAY:
                markerRes = R.drawable.icon_marker_subway_realtime;
                break;
            case Constants.TRANSPORT_TRAM:
                markerRes = R.drawable.icon_marker_tram_realtime;
                break;
        }
        return markerRes;
    }

    public static int getTransportTypeFromLocalIconName(String localIconName) {
        int transportType;
        // A switch on a String throws on null. "wait" and "transfer" share TRANSPORT_WAIT, and any
        // other name gives TRANSPORT_UNKNOWN.
        switch (localIconName) {
            case "parking":
                transportType = Constants.TRANSPORT_PARK;
                break;
            case "toll":
                transportType = Constants.TRANSPORT_TOLL;
                break;
            case "wait":
            case "transfer":
                transportType = Constants.TRANSPORT_WAIT;
                break;
            default:
                transportType = Constants.TRANSPORT_UNKNOWN;
                break;
        }
        return transportType;
    }

    public static String getTimeString(long diffSec) {
        return getTimeString(diffSec, " ", false);
    }

    public static String getTimeString(long diffSec, boolean shortVers) {
        return getTimeString(diffSec, " ", shortVers);
    }

    public static String getTimeString(long diffSec, String separator) {
        return getTimeString(diffSec, separator, false);
    }

    /**
     * Converts seconds to whole minutes (truncated) and builds a label. Examples: 45 s gives "<1
     * min" (or "<1m" when short), 60 s gives "1 min", 300 s gives "5 mins", 3725 s is 62 min so
     * "1h 2m", and 7200 s gives "2h". Negative durations also give the "<1" label. The hour branch
     * uses a plain space and ignores both separator and shortVers.
     */
    public static String getTimeString(long diffSec, String separator, boolean shortVers) {
        int diffMin = (int) diffSec / 60;
        String returnString;

        if (diffMin < 1) {
            returnString = shortVers ? "<1m" : "<1 min";
        } else {
            int diffHour = diffMin / 60;
            int remainingMins = diffMin % 60;

            if (diffHour > 0) {
                returnString = diffHour + "h";
                if (remainingMins > 0) {
                    returnString += " " + remainingMins + "m";
                }
            } else {
                // The separator sits only between the number and "min"; with separator "" and the
                // long form, 5 minutes gives "5mins".
                returnString = diffMin + (shortVers ? "m" : separator + "min" + (diffMin > 1 ? "s" : ""));
            }
        }

        returnString = returnString.trim();
        return returnString;
    }

    public static String getJourneyTimeString(long startTimeSec, long endTimeSec) {
        return getJourneyTimeString(startTimeSec, endTimeSec, false);
    }

    /**
     * A negative span, where the end is before the start, formats as the "<1" label.
     */
    public static String getJourneyTimeString(long startTimeSec, long endTimeSec, boolean shortVers) {
        long diffSeconds = endTimeSec - startTimeSec;
        return getTimeString(diffSeconds, shortVers);
    }

    /**
     * Picks the last shape whose isTravelled() is true; if none is travelled, the first shape is
     * kept, because the null check assigns only once. Example: [A untravelled, B travelled, C
     * travelled] gives C; [A, B] both untravelled gives A. A null or empty list gives null.
     */
    public static Shape getBestShapeForSegment(List<Shape> listShapes) {
        Shape bestShape = null;
        if (listShapes == null) {
            LogUtils.LOGD(TAG, " NULLLL");
            bestShape = null;
        } else {
            for (Shape shape : listShapes) {
                if (shape.isTravelled() || bestShape == null) {
                    bestShape = shape;
                }
            }
        }

        return bestShape;
    }

    public static boolean isLocationEnabled(Context theContext) {
        LocationManager lm = (LocationManager) theContext.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider, so a device with only network location turned on reports
        // false.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Sums segment durations in seconds, truncated to int; a segment whose end precedes its start
     * counts as 1 second, while a zero-length one adds 0. Example: segments of 120 s, -30 s and 0
     * s total 121. A null list throws.
     */
    public static int getTotalTimeForSegments(List<TripSegment> listSegment) {
        int totalTime = 0;
        for (TripSegment trip : listSegment) {
            int duration = (int) (trip.getEndTimeInSecs() - trip.getStartTimeInSecs());
            duration = duration < 0 ? 1 : duration;
            totalTime += duration;
        }

        return totalTime;
    }

    /**
     * Decodes each encoded polyline and appends its points in list order to one path; a polyline
     * that decodes to null is skipped, so the result can be empty.
     */
    public static List<LatLng> getListLatLngFromListEncodedPolylines(List<String> listEncodedPolylines) {

        List<LatLng> listWayPoints = new ArrayList<>();
        for (String encodedPolyline : listEncodedPolylines) {
            List<LatLng> polylineList = PolylineEncoderUtils.decode(encodedPolyline);
            if (polylineList != null) {
                listWayPoints.addAll(polylineList);
            }
        }

        return listWayPoints;
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap. Drawables without an
     * intrinsic size report -1, and Bitmap.createBitmap rejects non-positive dimensions, so
     * callers must pass sized drawables such as bitmap or vector icons.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw(), otherwise the drawable draws into its previous or
        // empty bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Caps HSV brightness at 0.75 so light colors are darkened while hue and saturation stay; for
     * example white (value 1.0) becomes a gray with value 0.75. Colors already at or below 0.75
     * keep their brightness. HSVToColor without an alpha argument returns a fully opaque color, so
     * any input alpha is lost.
     */
    public static int adjustColorBrightness(int color) {
        float[] hsvColor = new float[3];
        Color.colorToHSV(color, hsvColor);

        if (hsvColor.length > 2) {
            if (hsvColor[2] > 0.75f) {
                hsvColor[2] = 0.75f;
            }
            color = Color.HSVToColor(hsvColor);
        }

        return color;
    }

    /**
     * Overlay a little bitmap over a bigger one
     * @param bmp1          big bitmap
     * @param bmp2          small bitmap
     * @param paddingLeft   space left
     * @param paddingTop    space top
     * @return  the big one with the small one into.
     */
    public static Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2, float paddingLeft, float paddingTop) {
        // The result takes the large bitmap's size and config; the small bitmap is drawn on top at
        // the padding offset, and anything past the edges is clipped. Neither input bitmap is
        // changed.
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, paddingLeft, paddingTop, null);
        return bmOverlay;
    }

    public static String getSummaryForTrip(Trip trip) {
        return "";
    }

    /**
     * Copies the Intent's data Uri under the "_uri" key, plus all its extras, into a new Bundle;
     * fragmentArgumentsToIntent reverses this. A null intent gives an empty Bundle.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    /**
     * Restores the "_uri" entry as the Intent data and copies the other arguments as extras;
     * "_uri" is removed after putExtras so it does not also remain as an extra. A null bundle
     * gives an empty Intent.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }

        final Uri data = arguments.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);
        }

        intent.putExtras(arguments);
        intent.removeExtra("_uri");
        return intent;
    }

    public static boolean isValidEmail(String email) {
        Pattern emailPattern = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher emailMatcher = emailPattern.matcher(email);
        return emailMatcher.matches();
    }

    /**
     * Returns "" and logs the error when the package lookup fails.
     */
    public static String getAppVersionName(Context theContext) {
        String versionName = "";
        try {
            PackageManager manager = theContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(theContext.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LOGE(TAG, e.getMessage());
        }

        return versionName;
    }

    /**
     * Returns "WiFi", "WWAN" for mobile data, "Unknown" for any other connected network type, and
     * "Not Reachable" when there is no active network or it is not connected.
     */
    public static String networkReachStatus(Context thContext) {
        ConnectivityManager connMgr = (ConnectivityManager) thContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        String status;
        if (networkInfo != null && networkInfo.isConnected()) {
            status = "Unknown";
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                status = "WiFi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                status = "WWAN";
            }
        } else {
            status = "Not Reachable";
        }

        return status;
    }

    public static String getDeviceId(Context theContext) {
        // Reads the ANDROID_ID value from Settings.Secure.
        return Settings.Secure.getString(theContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        // Joins manufacturer and model with " - ".
        return Build.MANUFACTURER + " - " + Build.MODEL;
    }

    public static boolean isDeviceConnectedToInternet(Context theContext) {
        ConnectivityManager cm = (ConnectivityManager) theContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection and is reported as false.
        return activeNetwork == null ? false : activeNetwork.isConnected();

    }

    /**
     * Filter the trips by the selected date and time and sort them by start time
     * @param tripGroup the group of trips
     * @param dateMillis the selected date and time in milliseconds
     * @param timeTypeSelected time type, departing or arriving
     * @return a list of the trips sorted by start time
     */
    public static List<Trip> sortTripsByDateAndTimeSelected(TripGroup tripGroup,
                                                            long dateMillis, int timeTypeSelected) {
        // The filtered branch fills this new list, so the trip group's own list is left unsorted
        // in that case.
        List<Trip> tripTimeList = new ArrayList<>();
        // if there is a specific date and time selected, filter by that date and time
        if (dateMillis > 0) {
            ArrayList<Trip> trips = tripGroup.getTrips();
            for (Trip tripAux : trips) {
                long timeMillis;
                // TIME_ARRIVE_BY keeps trips that end strictly before the selected time. Any other type
                // keeps trips that start at or after it. Trip times are seconds, so they are
                // scaled to milliseconds before comparing.
                if (timeTypeSelected == TripkitController.TIME_ARRIVE_BY) {
                    timeMillis = tripAux.getEndTimeInSecs() * 1000;
                    if (timeMillis < dateMillis) {
                        tripTimeList.add(tripAux);
                    }
                } else {
                    timeMillis = tripAux.getStartTimeInSecs() * 1000;
                    if (timeMillis >= dateMillis) {
                        tripTimeList.add(tripAux);
                    }
                }
            }
        } else {
            // Without a selected time, the list from getTrips() itself is sorted and returned, not
            // a copy made here.
            tripTimeList = tripGroup.getTrips();
        }
        // sort the list by the start time in sec
        Collections.sort(tripTimeList, new Comparator<Trip>() {
            @Override
            public int compare(Trip lhs, Trip rhs) {
                // Collections.sort is stable, so trips with equal start times keep their previous
                // relative order; comparing Long values avoids the overflow a subtraction-based
                // comparator could hit.
                return Long.valueOf(lhs.getStartTimeInSecs())
                        .compareTo(rhs.getStartTimeInSecs());
            }
        });

        return tripTimeList;
    }

    /**
     * Create the URL for the ELRILIN icon usage
     * @param resources
     * @param fileNameAux
     * @return the icon URL, or null if no icon id is given
     */
    public static String getIconUrlForId(Resources resources, String fileNameAux) {
        // A null or empty file name returns null, so callers must handle a missing icon URL.
        if (fileNameAux == null || fileNameAux.length() == 0) {
            return null;
        }
        String densityDpiName = TransportModeUtils.getDensityDpiName(resources.getDisplayMetrics().densityDpi);
        // Fills the two %s placeholders in order, density bucket name then file name, giving
        // "<server>modeicons/android/<density>/ic_transport_<name>.png".
        return String.format(getIconUrl(), densityDpiName, fileNameAux);
    }

    /**
     * Create the URL for the ELRILIN icon usage
     * @return this String should look like "<server_url>modeicons/android/%s/ic_transport_%s.png"
     */
    private static String getIconUrl() {
        // Reads the "server_url" value through LagoApplication using the TripKit singleton's
        // context, so TripKit must be configured before any icon URL is built.
        return LagoApplication.getServerUrl(TripKit.singleton().configs().context(), "server_url")
                + "modeicons/android/%s/ic_transport_%s.png";
    }
}
