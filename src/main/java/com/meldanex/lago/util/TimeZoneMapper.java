package com.meldanex.lago.util;

/**
 * Offline mapping from a position to an IANA time zone id. India and the United States are
 * covered by coarse rectangles and zone boundary lines; anywhere else gets the nautical zone of
 * the longitude (Etc/GMT±n), so places near a border may come out an hour off.
 */
public class TimeZoneMapper {

    // {minimum latitude, maximum latitude, minimum longitude, maximum longitude}
    private static final double[][] INDIA_AREAS = {
            {6.7, 10.0, 72.0, 79.4},     // southern tip and Lakshadweep, Sri Lanka left out
            {10.0, 21.5, 68.0, 87.6},    // peninsula
            {21.5, 24.2, 68.0, 88.8},    // Gujarat to West Bengal
            {24.2, 26.3, 70.8, 88.1},    // Rajasthan to Bihar
            {26.3, 27.3, 70.8, 84.0},    // south of Nepal
            {27.3, 28.3, 70.8, 81.3},
            {28.3, 30.5, 73.8, 80.1},    // Delhi, Haryana, Uttarakhand
            {30.5, 33.0, 74.6, 79.0},    // Punjab, Himachal, Jammu
            {33.0, 35.5, 74.0, 79.5},    // Kashmir, Ladakh
            {26.3, 27.2, 88.2, 89.8},    // Siliguri, Darjeeling
            {27.0, 28.1, 88.0, 88.9},    // Sikkim
            {25.3, 26.7, 89.8, 96.0},    // Assam, Meghalaya
            {26.7, 28.0, 92.1, 96.1},    // upper Assam
            {28.0, 29.5, 91.6, 97.4},    // Arunachal
            {21.9, 25.3, 92.4, 94.8},    // Manipur, Mizoram
            {23.0, 24.5, 91.25, 92.3},   // Tripura
            {6.5, 13.7, 92.2, 94.0}      // Andaman and Nicobar
    };

    private TimeZoneMapper() {
    }

    public static String latLngToTimezoneString(double lat, double lng) {
        if (isInside(INDIA_AREAS, lat, lng)) {
            return "Asia/Kolkata";
        }
        String usZone = getUsTimeZone(lat, lng);
        if (usZone != null) {
            return usZone;
        }
        return getZoneFromLongitude(lng);
    }

    private static boolean isInside(double[][] areas, double lat, double lng) {
        for (double[] area : areas) {
            if (lat >= area[0] && lat < area[1] && lng >= area[2] && lng < area[3]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null outside the United States.
     */
    private static String getUsTimeZone(double lat, double lng) {
        if (lat >= 18.5 && lat < 22.5 && lng >= -160.6 && lng < -154.7) {
            return "Pacific/Honolulu";
        }
        if ((lat >= 51.0 && lat < 71.5 && lng >= -169.0 && lng < -141.0)
                || (lat >= 54.5 && lat < 60.0 && lng >= -141.0 && lng < -130.0)) {
            return "America/Anchorage";
        }
        if (!isInContiguousUs(lat, lng)) {
            return null;
        }
        if (lng < getPacificMountainLine(lat)) {
            return "America/Los_Angeles";
        }
        // Arizona keeps standard time all year
        if (lat < 37.0 && lng < -109.05) {
            return "America/Phoenix";
        }
        if (lng < getMountainCentralLine(lat)) {
            return "America/Denver";
        }
        if (lng < getCentralEasternLine(lat)) {
            return "America/Chicago";
        }
        return "America/New_York";
    }

    private static boolean isInContiguousUs(double lat, double lng) {
        if (lat < 24.4 || lat >= 49.05 || lng < -125.0 || lng >= -66.9) {
            return false;
        }
        // Bahamas
        if (lat < 27.0 && lng >= -79.95) {
            return false;
        }
        // Mexico, south of the border line
        double minLat = 24.4;
        if (lng < -114.7) {
            minLat = 32.5;
        } else if (lng < -106.5) {
            minLat = 31.3;
        } else if (lng < -103.0) {
            minLat = 29.0;
        } else if (lng < -100.0) {
            minLat = 29.2;
        } else if (lng < -99.0) {
            minLat = 27.4;
        } else if (lng < -97.0) {
            minLat = 25.8;
        }
        return lat >= minLat;
    }

    private static double getPacificMountainLine(double lat) {
        if (lat < 33.5) {
            return -114.75;
        } else if (lat < 36.0) {
            return -114.55;
        } else if (lat < 42.0) {
            return -114.05;
        } else if (lat < 45.5) {
            return -117.2;
        }
        return -115.6;
    }

    private static double getMountainCentralLine(double lat) {
        if (lat < 32.0) {
            return -104.9;
        } else if (lat < 37.0) {
            return -103.04;
        } else if (lat < 40.0) {
            return -101.5;
        } else if (lat < 42.5) {
            return -101.2;
        } else if (lat < 45.9) {
            return -100.7;
        }
        return -101.3;
    }

    private static double getCentralEasternLine(double lat) {
        if (lat < 32.8) {
            return -85.0;
        } else if (lat < 35.0) {
            return -85.45;
        } else if (lat < 35.6) {
            return -85.4;
        } else if (lat < 36.6) {
            return -84.9;
        } else if (lat < 38.0) {
            return -86.3;
        } else if (lat < 41.2) {
            return -87.4;
        } else if (lat < 41.8) {
            return -86.6;
        } else if (lat < 45.0) {
            return -87.2;
        }
        return -87.7;
    }

    /**
     * One hour per 15 degrees of longitude. The Etc ids count the other way round: Etc/GMT-5 is
     * five hours ahead of UTC.
     */
    private static String getZoneFromLongitude(double lng) {
        int hours = (int) Math.round(lng / 15.0);
        hours = Math.max(-12, Math.min(12, hours));
        if (hours == 0) {
            return "Etc/GMT";
        } else if (hours > 0) {
            return "Etc/GMT-" + hours;
        }
        return "Etc/GMT+" + (-hours);
    }
}
