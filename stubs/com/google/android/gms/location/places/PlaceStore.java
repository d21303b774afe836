// Stand-in for Google Play services' places: the place list the stand-in services search, read
// from places.json beside this class (a few well-known public places in Bengaluru, Los Angeles,
// Denver and Boulder, with approximate coordinates).
package com.google.android.gms.location.places;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class PlaceStore {

    /** Autocomplete gives at most this many predictions. */
    private static final int MAX_PREDICTIONS = 5;
    /** Places farther than this from the phone are not "current" places. */
    private static final float MAX_NEARBY_METRES = 25000f;
    private static final int MAX_LIKELIHOODS = 10;

    private static PlaceStore sInstance;

    private final List<Place> mPlaces = new ArrayList<>();

    static synchronized PlaceStore get() {
        if (sInstance == null) {
            sInstance = new PlaceStore();
        }
        return sInstance;
    }

    private PlaceStore() {
        InputStream in = getClass().getResourceAsStream("places.json");
        if (in == null) {
            throw new IllegalStateException("places.json is missing beside " + getClass());
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                mPlaces.add(new Place(o.getString("id"), o.getString("name"),
                        o.getString("address"), new LatLng(o.getDouble("lat"), o.getDouble("lng"))));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read places.json", e);
        }
    }

    /** The places with these ids, in the order asked, skipping unknown ids. */
    List<Place> byIds(String... ids) {
        List<Place> found = new ArrayList<>();
        for (String id : ids) {
            for (Place place : mPlaces) {
                if (place.getId().equals(id)) {
                    found.add(place);
                }
            }
        }
        return found;
    }

    /**
     * Places whose "name, address" has a word starting with each word typed. With bounds, places
     * inside them come first, then the ones nearest to their centre.
     */
    List<AutocompletePrediction> predictions(String query, final LatLngBounds bounds) {
        final String[] typed = query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        List<Place> matching = new ArrayList<>();
        for (Place place : mPlaces) {
            if (match(fullText(place), typed) != null) {
                matching.add(place);
            }
        }
        if (bounds != null) {
            Collections.sort(matching, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    boolean inA = bounds.contains(a.getLatLng());
                    boolean inB = bounds.contains(b.getLatLng());
                    if (inA != inB) {
                        return inA ? -1 : 1;
                    }
                    return Float.compare(distance(a.getLatLng(), bounds.getCenter()),
                            distance(b.getLatLng(), bounds.getCenter()));
                }
            });
        }
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Place place : matching.subList(0, Math.min(MAX_PREDICTIONS, matching.size()))) {
            String text = fullText(place);
            predictions.add(new AutocompletePrediction(place.getId(), text, match(text, typed)));
        }
        return predictions;
    }

    private static String fullText(Place place) {
        return place.getName() + ", " + place.getAddress();
    }

    /** The [start, end) ranges of text matched by the typed words, or null if one is unmatched. */
    private static List<int[]> match(String text, String[] typed) {
        String lower = text.toLowerCase(Locale.ROOT);
        List<int[]> ranges = new ArrayList<>();
        for (String word : typed) {
            if (word.isEmpty()) {
                continue;
            }
            int at = -1;
            int from = 0;
            while ((from = lower.indexOf(word, from)) != -1) {
                if (from == 0 || !Character.isLetterOrDigit(lower.charAt(from - 1))) {
                    at = from;
                    break;
                }
                from++;
            }
            if (at == -1) {
                return null;
            }
            ranges.add(new int[]{at, at + word.length()});
        }
        return ranges.isEmpty() ? null : ranges;
    }

    /** Places within reach of the location, nearest first, likelihoods summing to 1. */
    List<PlaceLikelihood> nearest(Location location) {
        final LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
        List<Place> near = new ArrayList<>();
        for (Place place : mPlaces) {
            if (distance(place.getLatLng(), here) <= MAX_NEARBY_METRES) {
                near.add(place);
            }
        }
        Collections.sort(near, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Float.compare(distance(a.getLatLng(), here), distance(b.getLatLng(), here));
            }
        });
        if (near.size() > MAX_LIKELIHOODS) {
            near = near.subList(0, MAX_LIKELIHOODS);
        }
        // The closer a place, the likelier: weights 1 / (distance + 100 m), normalised.
        double total = 0;
        for (Place place : near) {
            total += 1.0 / (distance(place.getLatLng(), here) + 100.0);
        }
        List<PlaceLikelihood> likelihoods = new ArrayList<>();
        for (Place place : near) {
            double weight = 1.0 / (distance(place.getLatLng(), here) + 100.0);
            likelihoods.add(new PlaceLikelihood(place, (float) (weight / total)));
        }
        return likelihoods;
    }

    private static float distance(LatLng a, LatLng b) {
        float[] result = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result);
        return result[0];
    }
}
