/*
 * Polls a trip update URL over HTTP, parses the JSON with Gson and picks the first trip segment
 * that has real-time vehicle alternatives or a booking. From that segment it builds the driver's
 * vehicle, the list of alternative vehicles and an optional booking confirmation, and bundles them
 * in a TripExtraBookingInfo. The data flows from getJson to getLyftSegment, and the segment then
 * goes to three extractors, each of which accepts a null segment. The public Observables run this
 * pipeline once or on a repeating interval. When getJson returns null for a failed download, they
 * emit a null item rather than an error.
 */
package com.meldanex.lago.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elrilin.android.common.model.Location;
import com.elrilin.android.common.model.Trip;
import com.meldanex.lago.datamodel.BookingConfirmation;
import com.meldanex.lago.datamodel.RealTimeVehicleTemp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TripRawRealtimeMonitor {

    /**
     * Period of the polling loop in downloadTrip. The first fetch happens at once, then again
     * every 7 seconds (0 s, 7 s, 14 s, and so on).
     */
    private final static int UPDATE_INTERVAL_SECS = 7;


    /**
     * Emits one item and completes. No scheduler is set, so the request runs on the subscribing
     * thread.
     */
    public Observable<BookingConfirmation> getBookingConfirmationFromTrip(final String tripUpdateUrl) {
        return Observable.create(new Observable.OnSubscribe<BookingConfirmation>() {
            @Override
            public void call(Subscriber<? super BookingConfirmation> subscriber) {
                LogUtils.LOGI("TripRawRealtimeMonitor", "Retrieving Trip");

                // If the download fails, json is null. getLyftSegment's catch then turns the null
                // dereference into a null segment, so bc is emitted as null.
                JsonObject json = getJson(tripUpdateUrl);
                JsonObject lyftSegment = getLyftSegment(json);
                BookingConfirmation bc = getBookingConfirmation(lyftSegment);
                subscriber.onNext(bc);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Download the trip from the provided url every UPDATE_INTERVAL_SECS seconds.
     *
     * @return Observable<TripExtraBookingInfo>
     */
    public Observable<TripExtraBookingInfo> downloadTrip(final Trip trip) {

        final String tripUpdateUrl = trip.getUpdateURL();

        // An initial delay of 0 gives an immediate first fetch. Each tick's Long value is ignored,
        // and every tick performs a fresh blocking download of the same URL.
        Observable<TripExtraBookingInfo> tripRealtimeObservable = Observable.interval(0, UPDATE_INTERVAL_SECS, TimeUnit.SECONDS)
                .map(new Func1<Long, TripExtraBookingInfo>() {
                    @Override
                    public TripExtraBookingInfo call(Long aLong) {
                        // A failed download yields a null item here instead of terminating the
                        // stream, so subscribers must check for null on every tick.
                        return getTripFromUrl(tripUpdateUrl);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        return tripRealtimeObservable;
    }

    /**
     * Emits one item, which is null when the download fails, and completes.
     */
    public Observable<TripExtraBookingInfo> getTripFromUrlAsync(final String tripUpdateUrl) {
        return Observable.create(new Observable.OnSubscribe<TripExtraBookingInfo>() {
            @Override
            public void call(Subscriber<? super TripExtraBookingInfo> subscriber) {

                LogUtils.LOGI("TripRawRealtimeMonitor", "getTripFromUrlAsync");


                TripExtraBookingInfo extraInfo = getTripFromUrl(tripUpdateUrl);
                subscriber.onNext(extraInfo);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns null only when getJson returns null. Otherwise it always returns an info object,
     * although its booking confirmation and driver vehicle may be null and its vehicle list may be
     * empty.
     */
    public TripExtraBookingInfo getTripFromUrl(final String tripUpdateUrl) {

        LogUtils.LOGI(getClass().getName(), "Retrieving Trip");

        JsonObject rawTripJson = getJson(tripUpdateUrl);

        // getJson returns null on error
        if (rawTripJson == null)
            return null;


        // All three extractors below share this one segment, so a segment that matched only on
        // "booking" gives an empty vehicle list and usually a null driver vehicle.
        JsonObject lyftSegment = getLyftSegment(rawTripJson);
        RealTimeVehicleTemp driverVehicle = getDriverVehicle(lyftSegment);
        List<RealTimeVehicleTemp> vehicles = getVehiclesFromSegment(lyftSegment);
        BookingConfirmation bookingConfirmation = getBookingConfirmation(lyftSegment);

        TripExtraBookingInfo extraBookingInfo = new TripExtraBookingInfo(bookingConfirmation, vehicles, driverVehicle);

        return extraBookingInfo;
    }

    /***
     * Get json object from the provided url.
     */
    private JsonObject getJson(String updateUrl) {

        // Stays null unless a non-empty body is read and parsed, so the caller sees null for a
        // transport IOException, a missing body or an empty body.
        JsonObject returnData = null;

        try {
            // A new client is built on each call, so nothing is pooled between polling ticks.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(updateUrl)
                    .build();

            Response responses = null;

            try {
                // execute() blocks the calling thread. That is why the Observables that call this
                // method use a background scheduler.
                responses = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String jsonData = null;

            if (responses != null && responses.body() != null) {
                jsonData = responses.body().string();
            }

            if (jsonData == null || jsonData.isEmpty())
                return null;

            JsonParser parser = new JsonParser();
            // Requires the top-level JSON value to be an object. getAsJsonObject throws for an
            // array or primitive.
            returnData = parser.parse(jsonData).getAsJsonObject();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return returnData;
    }

    private RealTimeVehicleTemp getDriverVehicle(JsonObject lyftSegment) {
        RealTimeVehicleTemp driverVehicle = null;

        // Gson's getAsJsonObject returns null when the member is absent, so a segment without
        // "realtimeVehicle" gives a null driver vehicle.
        JsonObject jsonVehicle = lyftSegment == null ? null : lyftSegment.getAsJsonObject("realtimeVehicle");
        if (jsonVehicle != null) {

            // The vehicle's "id" string is stored as its type. The object must contain "id" and
            // "location", or an exception propagates.
            String theType = jsonVehicle.getAsJsonObject().get("id").getAsString();

            JsonObject jsonLocation = jsonVehicle.getAsJsonObject("location");
            driverVehicle = createRealTimeVehicleFromJson(theType, jsonLocation);
        }

        return driverVehicle;
    }

    private List<RealTimeVehicleTemp> getVehiclesFromSegment(JsonObject segmentJson) {
        // Always returns a list, never null. The list is empty when the segment is null or has no
        // alternatives key.
        List<RealTimeVehicleTemp> vehiclesList = new ArrayList<>();
        if (segmentJson != null && segmentJson.has("realtimeVehicleAlternatives")) {

            JsonArray realtimeVehicleAlternatives = segmentJson.getAsJsonArray("realtimeVehicleAlternatives");
            for (JsonElement v : realtimeVehicleAlternatives) {

                // Each alternative must be a JSON object with an "id" and a "location" holding
                // "lat" and "lng".
                String theType = v.getAsJsonObject().get("id").getAsString();

                JsonObject jsonLocation = v.getAsJsonObject().getAsJsonObject("location");
                vehiclesList.add(createRealTimeVehicleFromJson(theType, jsonLocation));
            }
        }
        return vehiclesList;
    }

    private RealTimeVehicleTemp createRealTimeVehicleFromJson(String theType, JsonObject jsonLocation) {

        Location realLocation = new Location();

        // The JSON uses "lng" for longitude, mapped to setLon. Missing "lat" or "lng" throws,
        // because get returns null.
        realLocation.setLat(jsonLocation.get("lat").getAsDouble());
        realLocation.setLon(jsonLocation.get("lng").getAsDouble());

        // bearing might be missing from the json object
        JsonElement bearing = jsonLocation.get("bearing");
        if (bearing != null) {
            // getAsInt drops any fractional part, so a bearing of 45.7 is stored as 45. When the
            // key is absent, the Location's default bearing is kept.
            realLocation.setBearing(bearing.getAsInt());
        }

        RealTimeVehicleTemp rVehicle = new RealTimeVehicleTemp();
        rVehicle.setLocation(realLocation);
        rVehicle.setType(theType);

        return rVehicle;
    }

    /***
     * Getting the segment object for lyft
     */
    private JsonObject getLyftSegment(JsonObject json) {
        JsonObject lyftSegment = null;
        try {
            //"groups":[{"trips":[{"segments":[{
            JsonArray tripVehicles = json.getAsJsonArray("groups").get(0).getAsJsonObject().getAsJsonArray("trips").get(0).getAsJsonObject()
                    .getAsJsonArray("segments");

            Iterator<JsonElement> segIter = tripVehicles.iterator();

            while (segIter.hasNext()) {
                JsonElement segment = null;

                segment = segIter.next();

                JsonObject sg = segment.getAsJsonObject();

                // Get the first segment that has vehicle alternatives or a booking
                if (sg.has("realtimeVehicleAlternatives")
                        && sg.getAsJsonArray("realtimeVehicleAlternatives").size() > 0) {
                    lyftSegment = sg;
                    break;
                } else if (sg.has("booking")) {
                    lyftSegment = sg;
                    break;
                }
            }
        } catch (Exception e) {
            // Catching every Exception also covers a null json argument, which is how
            // getBookingConfirmationFromTrip survives a failed download.
            LogUtils.LOGE(getClass().getName(), e.getMessage());
        }
        return lyftSegment;
    }


    private BookingConfirmation getBookingConfirmation(JsonObject lyftSegment) {

        BookingConfirmation bookingConfirmation = null;

        // A confirmation is built only when both "booking" and "booking.confirmation" are present.
        // Otherwise the result is null.
        if (lyftSegment != null && lyftSegment.has("booking")) {

            if (lyftSegment.getAsJsonObject("booking").has("confirmation")) {

                JsonObject confirmationJson = lyftSegment.getAsJsonObject("booking").getAsJsonObject("confirmation");
                bookingConfirmation = BookingConfirmation.newInstance(confirmationJson);
            }
        }

        return bookingConfirmation;
    }

    /**
     * This is an inner class, so it can only be constructed through a TripRawRealtimeMonitor
     * instance. Its fields may be null, except that getTripFromUrl always supplies a non-null
     * vehicle list.
     */
    public class TripExtraBookingInfo {
        private BookingConfirmation mBookingConfirmation;
        private List<RealTimeVehicleTemp> mVehicles;
        private RealTimeVehicleTemp mDriverVehicle;

        public TripExtraBookingInfo(BookingConfirmation bookingConfirmation, List<RealTimeVehicleTemp> vehicles, RealTimeVehicleTemp driverVehicle) {
            mBookingConfirmation = bookingConfirmation;
            mVehicles = vehicles;
            mDriverVehicle = driverVehicle;
        }

        public BookingConfirmation getBookingConfirmation() {
            return mBookingConfirmation;
        }

        public void setBookingConfirmation(BookingConfirmation mBookingConfirmation) {
            this.mBookingConfirmation = mBookingConfirmation;
        }

        public List<RealTimeVehicleTemp> getVehicles() {
            return mVehicles;
        }

        public void setVehicles(List<RealTimeVehicleTemp> mVehicles) {
            this.mVehicles = mVehicles;
        }

        /**
         * Unlike the other two fields, the driver vehicle has no setter, so it is fixed at
         * construction.
         */
        public RealTimeVehicleTemp getDriverVehicle() {
            return mDriverVehicle;
        }
    }
}
