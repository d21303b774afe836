/*
 * Maps routing mode identifier strings to small integer transport codes and classifies those
 * identifiers, alongside fixed map coordinates, string keys and city labels.
 * getTransportModeIntFromId lowercases its input and switches on it, so several spellings can
 * share one code. isPublicTransport and isBikeShare test lowercased prefixes, while the two ride
 * checks compare exactly against static strings. All members are static, and the only changeable
 * state is the two non-final ride fields.
 */
package com.meldanex.lago.util;

import com.google.android.gms.maps.model.LatLng;

public class Constants {
    /**
     * Prefix tested by isPublicTransport; it matches the bus and rail identifiers below but not
     * "pt_ltd_schoolbus".
     */
    private static final String TRANSPORT_PUBLIC_MODE_STARTER = "pt_pub";
    /**
     * Prefix tested by isBikeShare; "cy_bic-s_denv" and "cy_bic-s_bld" start with it, while plain
     * "cy_bic" does not.
     */
    private static final String TRANSPORT_BIKE_SHARE_MODE_STARTER = "cy_bic-s";

    /**
     * Transport codes run contiguously from 0 to 34 with no gaps; getTransportModeIntFromId
     * returns one of them or -1, so -1 must stay outside this range.
     */
    public static final int TRANSPORT_BUS = 0;
    public static final int TRANSPORT_CABLE_CAR = 1;
    public static final int TRANSPORT_CAR = 2;
    public static final int TRANSPORT_CAR_POOL = 3;
    public static final int TRANSPORT_CAR_RENTAL = 4;
    public static final int TRANSPORT_CAR_SHARE = 5;
    public static final int TRANSPORT_CYCLE = 6;
    public static final int TRANSPORT_FERRY = 7;
    public static final int TRANSPORT_FUNICULAR = 8;
    public static final int TRANSPORT_GONDOLA = 9;
    public static final int TRANSPORT_INTERCITY = 10;
    public static final int TRANSPORT_MONORAIL = 11;
    public static final int TRANSPORT_MOTORCYCLE = 12;
    public static final int TRANSPORT_PARK = 13;
    public static final int TRANSPORT_PLANE = 14;
    public static final int TRANSPORT_SCHOOL_BUS = 15;
    public static final int TRANSPORT_SHUTTLE_BUS = 16;
    public static final int TRANSPORT_SUBWAY = 17;
    public static final int TRANSPORT_TAXI = 18;
    public static final int TRANSPORT_TNC = 19;
    public static final int TRANSPORT_TRAIN = 20;
    public static final int TRANSPORT_TRAM = 21;
    public static final int TRANSPORT_TOLL = 22;
    public static final int TRANSPORT_WAIT = 23;
    public static final int TRANSPORT_WALK = 24;
    /**
     * Distinct from the -1 that getTransportModeIntFromId returns for unmatched identifiers; the
     * switch never yields this value.
     */
    public static final int TRANSPORT_UNKNOWN = 25;
    public static final int TRANSPORT_UBER = 26;
    public static final int TRANSPORT_LYFT = 27;
    public static final int TRANSPORT_CAR2GO = 28;
    public static final int TRANSPORT_DENVER_CYCLE = 29;
    public static final int TRANSPORT_PARATRANSIT = 30;
    public static final int TRANSPORT_ZIP_CAR = 31;
    public static final int TRANSPORT_FLITWAYS = 32;
    public static final int TRANSPORT_TAXI_OLA = 33;
    public static final int TRANSPORT_AUTO_RICKSHAW = 34;

    /**
     * Latitude then longitude in degrees, the order LatLng takes them.
     */
    public static final LatLng laLatLng = new LatLng(34.050000, -118.250000);
    public static final LatLng denverLatLng = new LatLng(39.7392, -104.9903);
    public static final LatLng bengaluruLatLng = new LatLng(12.953960, 77.4908534);

    /**
     * These two fields are not final, so ifTransportShareMyRide and ifTransportFindRide compare
     * against whatever value they hold at call time; unlike the other checks, that comparison is
     * case sensitive.
     */
    public static String TRANSPORT_SHARE_RIDE = "me_car";
    public static String TRANSPORT_FIND_RIDE = "me_car-p_XAR";

    public static class Extra {
        public static final String SETTINGS_TYPE = "com.meldanex.lago.SETTINGS_TYPE";
        public static final String SEARCH_REQUEST = "com.meldanex.lago.SEARCH_REQUEST";
        public static final String BOUNDING_BOX = "com.meldanex.lago.BOUNDING_BOX";
        public static final String BUNDLE = "com.meldanex.lago.BUNDLE";
    }

    public static class SETTINGS_TYPE {
        public static final int ALL = 1;
    }

    /**
     * Distinguishes the origin search (0) from the destination search (1).
     */
    public static class SEARCH_TYPE {
        public static final int SEARCH_FROM = 0;
        public static final int SEARCH_TO = 1;
    }

    public static class SUPPORTED_CITIES_NAMES{
        public static final String LA = "Los Angeles, CA, USA";
        public static final String BOULDER = "Boulder, CO, USA";
        public static final String DENVER = "Denver, CO, USA";
        public static final String BENGALURU = "Bengaluru, India";
    }

    // Returns -1 for unknown mode identifiers
    public static int getTransportModeIntFromId(String modeString) {
        int mode;
        // Input is lowercased before matching, so "PS_TNC_UBER_X" becomes "ps_tnc_uber_x" and
        // yields TRANSPORT_UBER (26); a null string throws NullPointerException here. Each case
        // compares the whole string, so identifiers matched by prefix elsewhere must still appear
        // here in full.
        switch (modeString.toLowerCase()) {
            // Bare "pt_pub" falls through to the bus code, the same as "pt_pub_bus".
            case "pt_pub":
            case "pt_pub_bus":
                mode = TRANSPORT_BUS;
                break;
            case "pt_pub_train":
                mode = TRANSPORT_TRAIN;
                break;
            case "pt_pub_cablecar":
                mode = TRANSPORT_CABLE_CAR;
                break;
            case "pt_pub_ferry":
                mode = TRANSPORT_FERRY;
                break;
            case "pt_pub_funicular":
                mode = TRANSPORT_FUNICULAR;
                break;
            case "pt_pub_gondola":
                mode = TRANSPORT_GONDOLA;
                break;
            case "pt_pub_subway":
                mode = TRANSPORT_SUBWAY;
                break;
            case "pt_pub_tram":
                mode = TRANSPORT_TRAM;
                break;
            case "pt_pub_monorail":
                mode = TRANSPORT_MONORAIL;
                break;
            case "pt_ltd_schoolbus":
                mode = TRANSPORT_SCHOOL_BUS;
                break;
            case "in_":
                mode = TRANSPORT_INTERCITY;
                break;
            case "cy_bic":
            case "cy_":
                mode = TRANSPORT_CYCLE;
                break;
            case "me_mot":
                mode = TRANSPORT_MOTORCYCLE;
                break;
            case "ps_car":
            case "me_car":
                mode = TRANSPORT_CAR;
                break;
            // Grouped with the car pool spellings, so "ps_tnc-r" gives 3 rather than the TNC code
            // 19.
            case "ps_tnc-r":
            case "me_car-p_XAR" :
            case "me_car-p":
            case "me_car-p_xar":
                mode = TRANSPORT_CAR_POOL;
                break;
            case "me_car-s":
            case "me_car-s_cnd":
                mode = TRANSPORT_CAR_SHARE;
                break;
            case "me_car-r":
            // Maps to car rental (4), not car share (5), despite its "me_car-s" prefix.
            case "me_car-s_gog":
                mode = TRANSPORT_CAR_RENTAL;
                break;
            case "ps_tax":
                mode = TRANSPORT_TAXI;
                break;
            case "ps_tnc":
            case "ps_tnc_sidecar":
                mode = TRANSPORT_TNC;
                break;
            case "ps_tnc_uber":
            case "ps_tnc_uber_x":
            case "ps_tnc_uber_black":
                mode = TRANSPORT_UBER;
                break;
            case "ps_tnc_lyft":
            case "ps_tnc_lyft_line":
                mode = TRANSPORT_LYFT;
                break;
            case "me_car-s_c2g":
                mode = TRANSPORT_CAR2GO;
                break;
            case "wa_":
            case "wa_wal":
                mode = TRANSPORT_WALK;
                break;
            case "in_air":
                mode = TRANSPORT_PLANE;
                break;
            case "ps_shu":
                mode = TRANSPORT_SHUTTLE_BUS;
                break;
            // Both the "_bld" and "_denv" bike share identifiers collapse to the single code 29.
            case "cy_bic-s_bld":
            case "cy_bic-s_denv":
                mode = TRANSPORT_DENVER_CYCLE;
                break;
            case "paratransit":
                mode = TRANSPORT_PARATRANSIT;
                break;
            case "me_car-s_zip":
                mode = TRANSPORT_ZIP_CAR;
                break;
            case "ps_tax_flitways":
                mode = TRANSPORT_FLITWAYS;
                break;
            case "ps_tnc_ola":
                mode = TRANSPORT_TAXI_OLA;
                break;
            case "ps_ars":
                mode = TRANSPORT_AUTO_RICKSHAW;
                break;
            default:
                mode = -1;
                break;
        }

        return mode;
    }

    public static boolean ifTransportShareMyRide(String modeString) {
        // Exact equals with no lowercasing: "ME_CAR" returns false even though
        // getTransportModeIntFromId maps it to TRANSPORT_CAR.
        return modeString.equals(TRANSPORT_SHARE_RIDE);
    }

    public static boolean ifTransportFindRide(String modeString) {
        return modeString.equals(TRANSPORT_FIND_RIDE);
    }

    public static boolean isPublicTransport(String modeString) {
        // Example: "PT_PUB_TRAIN" lowercases to "pt_pub_train" and returns true;
        // "pt_ltd_schoolbus" returns false.
        return modeString.toLowerCase().startsWith(TRANSPORT_PUBLIC_MODE_STARTER);
    }

    public static boolean isBikeShare(String modeString) {
        // Example: "cy_bic-s_denv" returns true, and "cy_bic" returns false because it is shorter
        // than the prefix.
        return modeString.toLowerCase().startsWith(TRANSPORT_BIKE_SHARE_MODE_STARTER);
    }
}
