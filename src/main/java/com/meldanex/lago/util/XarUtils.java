/*
 * Filters ride lists by the user's gender, smoker and talker choices, loads images through a
 * shared Picasso instance, formats times in the time zone of a map location, keeps the signed-in
 * user's profile in the default SharedPreferences, and rotates and encodes photos. The filter
 * methods all delegate the per-user decision to addUser; each "NonShowed" variant returns the
 * items that addUser rejected. Image loads go through getPicasso, whose OkHttp interceptor reads
 * the user token from preferences on every request, so the token saved by the sign-in code must be
 * present for requests to carry it. loadUser, saveSignUpUser and resetXarUser write the same
 * preference keys that isEmailVerified, isPhoneVerified and the profile image code read back.
 */
package com.meldanex.lago.util;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.security.ProviderInstaller;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.elrilin.android.tripkit.TripKit;
import com.meldanex.lago.CustomViews.ImageViewTriStates;
import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.R;
import com.meldanex.lago.backend_elrilin.AppData;
import com.meldanex.lago.backend_elrilin.Email;
import com.meldanex.lago.backend_elrilin.GetUserResponse;
import com.meldanex.lago.backend_elrilin.Phone;
import com.meldanex.lago.backend_elrilin.PhoneSignUp;
import com.meldanex.lago.backend_elrilin.SignUpBody;
import com.meldanex.lago.controller.XarAccountExtrasController;
import com.meldanex.lago.datamodel.XarMapPoint;
import com.meldanex.lago.datamodel.XarMyRide;
import com.meldanex.lago.datamodel.XarRideOption;
import com.meldanex.lago.datamodel.XarRideRequest;
import com.meldanex.lago.datamodel.XarUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class XarUtils {

    private static final String TAG = XarUtils.class.getSimpleName();

    /**
     * Minimum lead time used by isMinTime; XAR_MIN_TIME_IN_MILLISECONDS expresses the same 15
     * minutes for getMinTime, so the two must be changed together.
     */
    private static long XAR_MIN_TIME_IN_MINUTES = 15;
    private static long XAR_MIN_TIME_IN_MILLISECONDS = 900000; //15 minutes

    public static ArrayList<XarRideRequest> applyFiltersToRideRequests(ArrayList<XarRideRequest> list, int isSmoker,
                                                                       int isTalker, boolean isMale, boolean isFemale)
    {
        // Builds a new list and leaves the input untouched; the original order is kept.
        ArrayList<XarRideRequest> listFiltered = new ArrayList<>();
        for (int i = 0; i < list.size(); i++)
        {
            if(addUser(isSmoker, isTalker, isMale, isFemale, list.get(i).getTravellerInfo()))
            {
                listFiltered.add(list.get(i));
            }
        }
        return listFiltered;
    }

    public static ArrayList<XarRideRequest> applyFiltersToRideRequestsNonShowed(ArrayList<XarRideRequest> list, int isSmoker,
                                                                                int isTalker, boolean isMale, boolean isFemale)
    {
        // First pass collects the requests that pass the filters, exactly as
        // applyFiltersToRideRequests does.
        ArrayList<XarRideRequest> listFiltered = new ArrayList<>();
        for (int i = 0; i < list.size(); i++)
        {
            if(addUser(isSmoker, isTalker, isMale, isFemale, list.get(i).getTravellerInfo()))
            {
                listFiltered.add(list.get(i));
            }
        }

        // Second pass keeps every request whose id matches nothing in the passing list, so the
        // result is the complement: the requests the filters hide. Each lookup scans the whole
        // passing list, so cost grows with the square of the list size.
        ArrayList<XarRideRequest> listFilteredRemove = new ArrayList<>();
        for (int i = 0; i < list.size(); i++)
        {
            if(!containRideRequest(list.get(i), listFiltered))
            {
                listFilteredRemove.add(list.get(i));
            }
        }

        return listFilteredRemove;
    }

    private static boolean containRideRequest(XarRideRequest xarRideRequest, ArrayList<XarRideRequest> filteredList)
    {

        for (int i = 0; i < filteredList.size(); i++)
        {
            // Membership is decided by ride request id alone, not by the object itself.
            if(filteredList.get(i).getRideRequestId() == xarRideRequest.getRideRequestId())
            {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<XarRideOption> applyFiltersToRideOptions(ArrayList<XarRideOption> list, int isSmoker,
                                                                     int isTalker, boolean isMale, boolean isFemale)
    {
        ArrayList<XarRideOption> listFiltered = new ArrayList<>();
        for (int i = 0; i < list.size(); i++)
        {
            // Ride options are judged by the driver of the ride rather than by a traveller.
            if(addUser(isSmoker, isTalker, isMale, isFemale, list.get(i).getRideInfo().getDriverInfo()))
            {
                listFiltered.add(list.get(i));
            }
        }
        return listFiltered;
    }

    public static ArrayList<XarRideOption> applyFiltersToRideOptionsNonShowed(ArrayList<XarRideOption> list, int isSmoker,
                                                                                int isTalker, boolean isMale, boolean isFemale)
    {
        ArrayList<XarRideOption> listFiltered = new ArrayList<>();
        for (int i = 0; i < list.size(); i++)
        {
            if(addUser(isSmoker, isTalker, isMale, isFemale, list.get(i).getRideInfo().getDriverInfo()))
            {
                listFiltered.add(list.get(i));
            }
        }

        // Returns the options whose ride option id is absent from the passing list, i.e. those the
        // filters hide.
        ArrayList<XarRideOption> listFilteredRemove = new ArrayList<>();
        for (int i = 0; i < list.size(); i++)
        {
            if(!containRideOption(list.get(i), listFiltered))
            {
                listFilteredRemove.add(list.get(i));
            }
        }

        return listFilteredRemove;
    }

    public static ArrayList<XarMyRide> applyFiltersToMyUsers(ArrayList<XarMyRide> list, int isSmoker,
                                                             int isTalker, boolean isMale, boolean isFemale)
    {
        ArrayList<XarMyRide> listFiltered = new ArrayList<>();
        for (int i = 0; i < list.size(); i++)
        {
            // Rides of my own are judged by the user attached to each ride.
            if(addUser(isSmoker, isTalker, isMale, isFemale, list.get(i).getUser()))
            {
                listFiltered.add(list.get(i));
            }
        }
        return listFiltered;
    }

    public static ArrayList<XarMyRide> applyFiltersToMyUsersNonShowed(ArrayList<XarMyRide> list, int isSmoker,
                                                                      int isTalker, boolean isMale, boolean isFemale)
    {
        ArrayList<XarMyRide> listFiltered = new ArrayList<>();
        for (int i = 0; i < list.size(); i++)
        {
            if(addUser(isSmoker, isTalker, isMale, isFemale, list.get(i).getUser()))
            {
                listFiltered.add(list.get(i));
            }
        }

        // Returns the rides whose id is absent from the passing list, i.e. those the filters hide.
        ArrayList<XarMyRide> listFilteredRemove = new ArrayList<>();
        for (int i = 0; i < list.size(); i++)
        {
            if(!containUser(list.get(i), listFiltered))
            {
                listFilteredRemove.add(list.get(i));
            }
        }

        return listFilteredRemove;
    }


    /**
     * Decides whether one user passes the filters. At least one of isMale/isFemale must be set or
     * nothing passes. For isSmoker and isTalker, UNKNOW switches the check off. For isSmoker,
     * CHECKED keeps only users whose isSmoker() is true and any other value keeps only those where
     * it is false. For isTalker, CHECKED keeps only talkers.
     */
    private static boolean addUser(int isSmoker, int isTalker, boolean isMale, boolean isFemale, XarUser user)
    {
        if(user != null)
        {
            boolean add = false;
            // Gender is an OR: with both flags set, a user passes if either isMale() or isFemale()
            // is true; with neither set, add stays false and the later checks cannot turn it true.
            if(isMale) {add = user.isMale(); }
            if(isFemale && !add) {add = user.isFemale(); }

            if(isSmoker != ImageViewTriStates.UNKNOW) {
                // The smoker check compares the wanted value with the user's flag. For example,
                // CHECKED with a non-smoker gives true == false, so the user is dropped.
                add = add && (isSmoker == ImageViewTriStates.CHECKED) == user.isSmoker();
            }
            // The talker check only runs when the user is still in, so it never revives a user
            // already dropped.
            if(isTalker != ImageViewTriStates.UNKNOW && add) {
                add = (isTalker == ImageViewTriStates.CHECKED) == user.isTalker();
            }

            return add;
        }
        else
        {
            // A missing user passes only when no filter narrows anything: both genders on, and
            // each of isSmoker and isTalker is CHECKED or UNKNOW.
            if((isSmoker == ImageViewTriStates.CHECKED || isSmoker == ImageViewTriStates.UNKNOW) && (isTalker == ImageViewTriStates.CHECKED || isTalker == ImageViewTriStates.UNKNOW) && isMale && isFemale)
            {
                return true;
            }
        }
        return false;
    }

    private static boolean containRideOption(XarRideOption xarRideOption, ArrayList<XarRideOption> filteredList)
    {

        for (int i = 0; i < filteredList.size(); i++)
        {
            if(filteredList.get(i).getRideOptionID() == xarRideOption.getRideOptionID())
            {
                return true;
            }
        }
        return false;
    }

    private static boolean containUser(XarMyRide xarMyRide, ArrayList<XarMyRide> filteredList)
    {

        for (int i = 0; i < filteredList.size(); i++)
        {
            // Rides are matched on getId() only.
            if(filteredList.get(i).getId() == xarMyRide.getId())
            {
                return true;
            }
        }
        return false;
    }



    public static void loadProfileImage(final String imagePath, ImageView ivPhoto, final Context context)
    {
        // Both null and an empty path leave the view unchanged.
        if (imagePath == null || imagePath.equals("")) return;

        final ImageView imageView = ivPhoto;

        //okhttp library<->picasso
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                //save with SharedPreferences
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(context).edit();
                // The downloaded photo is cached as a Base64 string so that onBitmapFailed can
                // show it later without the network.
                editor.putString("PREF_XAR_USER_PHOTO", encodeTobase64(bitmap));
                editor.apply();

                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

                // On a failed download the last cached photo is decoded; if no bitmap comes out,
                // the default account drawable is shown instead.
                Bitmap bitmap = decodeBase64(PreferenceManager
                        .getDefaultSharedPreferences(context).getString("PREF_XAR_USER_PHOTO", ""));

                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
                else
                {
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.account_profile));
                }
                // After the fallback is shown, the controller's getImageLarge is called.
                XarAccountExtrasController.getInstance(context).getImageLarge();
            }
        };

        // Picasso requires into() to run on the main thread, so the load is posted there; this
        // lets the method be called from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Picasso holds targets only weakly, so storing the target as the view's tag keeps
                // it alive until a callback fires.
                imageView.setTag(target);
                // Both memory-cache reads and writes are turned off, so every call goes to the
                // network through the interceptor, and the preference cache is the only fallback.
                getPicasso(context).load(imagePath).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(200, 200).centerInside().into(target);
            }
        });
    }

    /**
     * Adds the headers that image requests need on every call made by the shared Picasso client.
     */
    private static class BasicAuthInterceptor implements Interceptor {

        Context context;

        public BasicAuthInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Preferences are read at request time, not at construction, so a token saved after
            // the client was built is still sent.
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder()
                    .header("Accept", "image/jpeg")
                    .header("X-TripGo-RegionEligibility", context.getString(R.string.region_eligibility))
                    .header("userToken", sp.getString("PREF_XAR_USER_TOKEN", ""))
                    .method(original.method(), original.body());

            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }

    public static void loadImage(final String imagePath, ImageView imageView, final Context context)
    {
        // Only null is rejected here; unlike loadProfileImage there is no fallback image or
        // preference cache.
        if (imagePath == null) return;

        //okhttp library<->picasso
        getPicasso(context).load(imagePath).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(200,200).centerInside().into(imageView);
    }

    private static Picasso sPicasso;

    /**
     * Lazily creates one Picasso for the whole process; synchronized so concurrent first calls
     * cannot build two instances.
     */
    private static synchronized Picasso getPicasso(Context context) {
        if (sPicasso == null) {
            // The application context is used so the singleton never keeps an Activity alive.
            Context appContext = context.getApplicationContext();
            OkHttpClient okHttpClient = new OkHttpClient();
            // The interceptor must be added before the downloader is built, so every request from
            // this instance carries the headers.
            okHttpClient.interceptors().add(new BasicAuthInterceptor(appContext));
            sPicasso = new Picasso.Builder(appContext).downloader(new OkHttpDownloader(okHttpClient)).build();
        }
        return sPicasso;
    }



    public static int getTimeFromMillisToPosix(long milliseconds) {
        // Integer division drops the milliseconds, e.g. 1500 ms becomes 1 second.
        return (int) (milliseconds / 1000L) ;
    }

    public static long getTimeFromPosixToMillis(int posix) {
        // Multiplying by 1000L widens to long first, so large second counts do not overflow int
        // arithmetic.
        return  (posix * 1000L);
    }

    public static String getFormattedTime(Context context, int posix, XarMapPoint mapPoint){
        long dateInMilliSeconds = getTimeFromPosixToMillis(posix);
        // The time zone comes from the map point's coordinates, not from the device, so "today" is
        // judged at the ride's location.
        TimeZone tz = XarUtils.getTimeZoneFromLatLng(mapPoint.getLatLng());
        String result;
        // Times falling on the current or previous calendar day get a short time-only format with
        // a word prefix; older or future dates get the full date-time format.
        if(XarUtils.isToday(XarUtils.getTimeFromPosixToMillis(posix), tz)){
            result = context.getString(R.string.xar_time_today) + " " + getDateFormatted(
                    context.getString(R.string.xar_time_format), new Date(dateInMilliSeconds), tz);
        }else if(XarUtils.isYesterday(XarUtils.getTimeFromPosixToMillis(posix), tz)){
            result = context.getString(R.string.xar_time_yesterday) + " " + getDateFormatted(
                    context.getString(R.string.xar_time_format), new Date(dateInMilliSeconds), tz);
        }else{
            result = getDateFormatted(context.getString(R.string.xar_date_time_format), new Date(dateInMilliSeconds), tz);
        }
        return result;
    }

    private static String getDateFormatted(String theFormat, Date theDate, TimeZone theTimeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(theFormat);
        // With a null zone the formatter keeps the device's default zone.
        if (theTimeZone != null) sdf.setTimeZone(theTimeZone);
        return sdf.format(theDate);
    }

    public static boolean isConnectionAvailable(Context context)
    {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // A missing active network counts as no connection.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static int getYesterdayTimeInSeconds(TimeZone tz)
    {
        // Returns the current moment in seconds; the zone does not change the instant, only the
        // calendar built around it.
        Calendar cal = tz != null ? Calendar.getInstance(tz) : Calendar.getInstance();
        return XarUtils.getTimeFromMillisToPosix(cal.getTime().getTime());
    }

    public static boolean isPastDate(int posix, TimeZone tz)
    {
        // True when posix is at or before the current time in seconds.
        return (posix <= getYesterdayTimeInSeconds(tz));
    }

    public static TimeZone getTimeZoneFromLatLng(LatLng pos1)
    {
        // TimeZone.getTimeZone falls back to GMT when the mapped id is not recognised.
        String timeZoneString = TimeZoneMapper.latLngToTimezoneString(pos1.latitude, pos1.longitude);
        TimeZone tz = TimeZone.getTimeZone(timeZoneString);
        return tz;
    }

    public static String getDateTimeStringForTimeZone(Date dateTime, TimeZone tz, Context context, Marker markerFrom, Marker markerTo)
    {
        return getDateTimeStringForTimeZone(dateTime, tz, context, markerFrom.getPosition(), markerTo.getPosition());
    }

    public static String getDateTimeStringForTimeZone(Date dateTime, TimeZone tz, Context context, LatLng latLngFrom, LatLng latLngTo)
    {
        // The offset label comes from tz, while the date itself is formatted in the zone found at
        // the midpoint of the two locations.
        String offsetDetails = getOffsetString(tz, dateTime);
        return CommonFunctions.getDateAndTime(dateTime, getTimeZoneFromMap(latLngFrom, latLngTo), context) + ' ' + offsetDetails;
    }

    static String getOffsetString(TimeZone tz, Date dateTime)
    {
        String offsetDetails = "";
        // Only raw offsets are compared, so a zone that differs from the device's only through
        // daylight saving gets no label.
        if(tz.getRawOffset() != Calendar.getInstance().getTimeZone().getRawOffset())
        {
            // The short name reflects whether daylight saving is in force at dateTime, not at the
            // current time.
            offsetDetails = tz.getDisplayName(tz.inDaylightTime(dateTime),TimeZone.SHORT, Locale.getDefault());
        }
        return offsetDetails;
    }

    static TimeZone getTimeZoneFromMap(LatLng markerFrom, LatLng markerTo)
    {
        TimeZone tz = null;
        LatLng centreOfMap = null;
        if(markerFrom != null && markerTo != null)
        {
            // The midpoint is a plain average of coordinates, e.g. (10, 20) and (12, 24) give (11,
            // 22).
            centreOfMap = new LatLng((markerFrom.latitude + markerTo.latitude) / 2, (markerFrom.longitude + markerTo.longitude) / 2);
        }

        if(centreOfMap != null)
        {
            tz = getTimeZoneFromLatLng(centreOfMap);
        }

        // Null when either location is missing.
        return tz;
    }


    public static void drawRouteInMap(GoogleMap map, ArrayList<LatLng> listLocsToDraw)
    {
        // A polyline needs at least two points; fewer returns without drawing.
        if(map == null || listLocsToDraw.size() < 2)
        {
            return;
        }

        PolylineOptions options = new PolylineOptions();

        // The colour string is ARGB: CC sets the alpha, so the line is partly transparent.
        options.color(Color.parseColor("#CC0000FF"));
        options.width(10);
        options.visible(true);

        for(LatLng locRecorded : listLocsToDraw)
        {
            options.add(locRecorded);
        }

        map.addPolyline(options);
    }

    public static boolean isEmailVerified(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_XAR_USER_EMAIL_VALIDATED", false);
    }

    public static boolean isPhoneVerified(Context context) {
        // Defaults to true when the key has never been written, whereas email verification
        // defaults to false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_XAR_USER_MOBILE_VALIDATED", true);
    }

    public static boolean isConduentUser(Context context) {
        // The stored email is split on "@" and the domain part is compared case-insensitively; an
        // email without "@" gives one part and returns false.
        String[] parts = PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_XAR_USER_EMAIL", "").split("@");
        return parts.length > 1 && (parts[1].toLowerCase().contains("corp.example") || parts[1].toLowerCase().contains("superrito.com") || parts[1].toLowerCase().contains("xost.us"));
    }

    public static boolean isToday(long date, TimeZone tz) {
        // Both calendars are moved into tz before their fields are read, so day boundaries are
        // those of tz, not of the device.
        final Calendar now = Calendar.getInstance();
        now.setTimeZone(tz);
        Calendar cdate = Calendar.getInstance();
        cdate.setTimeInMillis(date);
        cdate.setTimeZone(tz);
        return now.get(Calendar.YEAR) == cdate.get(Calendar.YEAR) && now.get(Calendar.MONTH) == cdate.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) == cdate.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isYesterday(long date, TimeZone tz) {
        final Calendar now = Calendar.getInstance();
        now.setTimeZone(tz);
        Calendar cdate = Calendar.getInstance();
        cdate.setTimeInMillis(date);
        cdate.setTimeZone(tz);
        // Moves "now" back one calendar day in tz; comparing year and day of year then matches any
        // instant on that day.
        now.add(Calendar.DATE, -1);
        return now.get(Calendar.YEAR) == cdate.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == cdate.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isMinTime(long date) {
        final Calendar now = Calendar.getInstance();
        Calendar cdate = Calendar.getInstance();
        cdate.setTimeInMillis(date);
        // Both times are cut to whole minutes before subtracting, e.g. 14 min 59 s ahead may count
        // as 14 or 15 minutes, depending on where each time falls within its minute.
        long result = cdate.getTimeInMillis()/60000 - now.getTimeInMillis()/60000;
        return result >= XAR_MIN_TIME_IN_MINUTES;
    }

    public static long  getMinTime() {
        final Calendar now = Calendar.getInstance();
        // Earliest allowed time in milliseconds: now plus 15 minutes.
        return now.getTimeInMillis() + XAR_MIN_TIME_IN_MILLISECONDS;
    }


    public static void deleteCache(Context context) {
        // Any exception while clearing the cache is ignored.
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }

    /**
     * Deletes depth first, since a directory can only be removed once it is empty; the first child
     * that fails stops the walk and returns false, leaving the rest in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            // Null, or a path that is neither a file nor a directory, returns false.
            return false;
        }
    }

    public static void resetXarUser(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spEditor = sp.edit();

        // Putting null removes the key, so after a reset the id and token read back as their
        // defaults.
        spEditor.putString("PREF_XAR_USER_ID", null);
        spEditor.putString("PREF_XAR_USER_EMAIL", "");
        spEditor.putString("PREF_XAR_USER_TOKEN", null);
        spEditor.putString("PREF_XAR_USER_FIRST_NAME", "");
        spEditor.putString("PREF_XAR_USER_LAST_NAME", "");
        spEditor.putString("PREF_XAR_USER_GENDER", "");
        spEditor.putBoolean("PREF_XAR_USER_TALKER", false);
        spEditor.putBoolean("PREF_XAR_USER_NON_SMOKER", false);
        spEditor.putString("PREF_XAR_USER_MOBILE_NUMBER", "");
        spEditor.putBoolean("PREF_XAR_USER_EMAIL_VALIDATED", false);
        spEditor.putBoolean("PREF_XAR_USER_MOBILE_VALIDATED", false);
        spEditor.putString("PREF_XAR_USER_PHOTO", "");
        spEditor.putString("PREF_XAR_USER_MOBILE_COUNTRY_CODE", "");
        spEditor.putString("PREF_XAR_USER_MOBILE_NUMBER_ID", "");
        spEditor.putString("PREF_XAR_USER_IMAGE_URI", "");
        spEditor.putString("PREF_XAR_IMAGE_LARGE_URL", "");
        spEditor.putString("PREF_XAR_IMAGE_SMALL_URL", "");
        spEditor.putBoolean("PREF_XAR_NOTIFY_RIDE_SHARING", false);

        // apply() writes asynchronously; a read right after still sees the new values in memory.
        spEditor.apply();
    }

    public static void saveSignUpUser(SignUpBody body, Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spEditor = sp.edit();

        // Only fields present in the sign-up body are written; other keys keep their previous
        // values.
        spEditor.putString("PREF_XAR_USER_EMAIL", body.getUsername());
        spEditor.putString("PREF_XAR_USER_FIRST_NAME", body.getGivenName());
        spEditor.putString("PREF_XAR_USER_LAST_NAME", body.getSurname());

        PhoneSignUp phone = body.getPhone();
        if(phone != null)
        {
            spEditor.putString("PREF_XAR_USER_MOBILE_COUNTRY_CODE", phone.getPhoneCode());
            spEditor.putString("PREF_XAR_USER_MOBILE_NUMBER", phone.getPhone());
        }
        AppData appData = body.getAppData();
        if(appData != null)
        {
            // Gender is normalised to "Male" for "Male" or "M" and to "Female" for every other
            // value.
            spEditor.putString("PREF_XAR_USER_GENDER", appData.getGender().equals("Male") || appData.getGender().equals("M") ? "Male" : "Female");
            spEditor.putBoolean("PREF_XAR_USER_TALKER", appData.isTalker());
            spEditor.putBoolean("PREF_XAR_USER_NON_SMOKER", appData.isSmoker());
        }

        spEditor.apply();
    }




    public static void loadUser(GetUserResponse userInfo, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spEditor = sp.edit();

        spEditor.putString("PREF_XAR_USER_FIRST_NAME", userInfo.getGivenName());
        spEditor.putString("PREF_XAR_USER_LAST_NAME", userInfo.getSurname());
        ArrayList<Phone> phones = userInfo.getPhones();
        // Only the first phone is stored, together with its id and validation state; with no
        // phones, the stored phone keys are left as they were.
        if(phones != null && phones.size() > 0)
        {
            Phone phone = phones.get(0);
            spEditor.putString("PREF_XAR_USER_MOBILE_COUNTRY_CODE", phone.getPhoneCode());
            spEditor.putString("PREF_XAR_USER_MOBILE_NUMBER", phone.getPhone());
            spEditor.putString("PREF_XAR_USER_MOBILE_NUMBER_ID", phone.getPhoneId());
            spEditor.putBoolean("PREF_XAR_USER_MOBILE_VALIDATED", phone.isValidated());
        }
        spEditor.putString("PREF_XAR_USER_ID", userInfo.getUserID());
        AppData appData = userInfo.getAppData();
        if(appData != null)
        {
            spEditor.putString("PREF_XAR_USER_GENDER", (appData.getGender().equals("Male") || appData.getGender().equals("M") ? "Male" : "Female"));
            spEditor.putBoolean("PREF_XAR_USER_NON_SMOKER", appData.isSmoker());
            spEditor.putBoolean("PREF_XAR_USER_TALKER", appData.isTalker());
        }

        Email email = userInfo.getEmail();
        // A response without an email object marks the email as validated.
        if(email != null){
            spEditor.putBoolean("PREF_XAR_USER_EMAIL_VALIDATED", email.isValidated());
        }else
            spEditor.putBoolean("PREF_XAR_USER_EMAIL_VALIDATED", true);

        spEditor.apply();
    }




    public static String encodeTobase64(Bitmap image) {
        int targetWidth = 360;

        //resize
        float ratio = (float)image.getWidth() / (float)image.getHeight();
        Bitmap requestedImage = Bitmap.createScaledBitmap(image, targetWidth, (int)(targetWidth * ratio), true);

        ByteArrayOutputStream baos  = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        requestedImage.recycle();

        // Base64.DEFAULT is also used by decodeBase64, so strings produced here decode back into
        // the same JPEG bytes.
        String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return imageEncoded;
    }

    public static Bitmap decodeBase64(String input) {
        // Returns null when the bytes do not form a decodable image.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }


    public static Bitmap rotateImageIfRequired(Bitmap img, Context context, Uri selectedImage) throws IOException {
        // A content URI is resolved to a file path through the media store, because EXIF data is
        // read from a file path.
        if (selectedImage.getScheme().equals("content")) {
            String[] projection = { MediaStore.Images.ImageColumns.DATA };
            // Gives the calling thread a Looper if it lacks one before the loader is created.
            if(Looper.myLooper() == null)
            {
                Looper.prepare();
            }
            CursorLoader cursorLoader = new CursorLoader(context, selectedImage, projection, null, null, null);
            Cursor cur = cursorLoader.loadInBackground();
            int column_index_data = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cur.moveToFirst();

            String realPath = cur.getString(column_index_data);
            cur.close();

            int angle = 0;
            // With no file path, the angle stays 0.
            if(realPath != null)
            {
                angle = getRotationForImage(realPath);
            }
            img = rotateImage(img, angle);
        } else {
            // Any other scheme is treated as a direct file path whose EXIF orientation gives the
            // angle; other orientation values leave the image as it is.
            ExifInterface ei = new ExifInterface(selectedImage.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    img = rotateImage(img, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    img = rotateImage(img, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    img = rotateImage(img, 270);
                    break;
            }
        }
        return img;
    }

    public static int getRotationForImage(String realPath)
    {
        int angle = 0;
        try {
            ExifInterface ei = new ExifInterface(realPath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return angle;
    }

    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Builds a new bitmap from the whole source with the rotation applied; filtering smooths
        // the rotated pixels.
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        return rotatedImg;
    }


    public static boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    public static class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mVerticalSpaceHeight;

        public VerticalSpaceItemDecoration(int mVerticalSpaceHeight, Context context) {
            // The spacing is given in dp and converted to pixels once, rounding up; e.g. 5 dp at
            // density 1.5 is 7.5 px, stored as 8.
            this.mVerticalSpaceHeight = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mVerticalSpaceHeight, context.getResources().getDisplayMetrics()));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Only the bottom edge gets space, so each item is followed by the gap.
            outRect.bottom = mVerticalSpaceHeight;
        }
    }

    public static String getImageURL(String urlMain) {

        // Null or empty input returns null.
        if (urlMain != null && urlMain.length() > 0) {
            // A leading "." is dropped and then a leading "/", so "./img/a.jpg" becomes the server
            // URL followed by "img/a.jpg".
            if (urlMain.substring(0, 1).equals(".")) {
                urlMain = urlMain.substring(1);
            }

            return LagoApplication.getServerUrl(TripKit.singleton().configs().context(), "server_url") +
                    ((urlMain.substring(0, 1).equals("/")) ? urlMain.substring(1) : urlMain);
        }
        else {
            return null;
        }
    }

    public static void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            // Updates the security provider through Google Play services; the call runs
            // synchronously on the calling thread.
            ProviderInstaller.installIfNeeded(callingActivity.getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            // Google Play services is out of date or disabled but can be repaired;
            // builds the dialog that lets users update or enable it.
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0);
        } catch (GooglePlayServicesNotAvailableException e) {
            // When Play services is missing, the failure is only logged and the app goes on with
            // the existing provider.
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

}
