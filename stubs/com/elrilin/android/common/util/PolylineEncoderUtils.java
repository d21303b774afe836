// Stand-in for the routing SDK's PolylineEncoderUtils: decodes the encoded polylines of trip
// shapes (the Google polyline algorithm: 1e5 degrees, zigzag deltas in 5-bit chunks offset by 63).
package com.elrilin.android.common.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineEncoderUtils {

    private PolylineEncoderUtils() {
    }

    /**
     * The points of an encoded polyline, or null for a null string.
     */
    public static List<LatLng> decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] next = decodeValue(encoded, index);
            lat += next[0];
            index = next[1];
            if (index >= encoded.length()) {
                break;
            }
            next = decodeValue(encoded, index);
            lng += next[0];
            index = next[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    /**
     * Reads one value starting at index; gives the value and the index after it.
     */
    private static int[] decodeValue(String encoded, int index) {
        int result = 0;
        int shift = 0;
        int chunk;
        do {
            chunk = encoded.charAt(index++) - 63;
            result |= (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20 && index < encoded.length());
        int value = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new int[]{value, index};
    }
}
