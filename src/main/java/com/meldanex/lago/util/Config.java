/*
 * Holds the app's startup defaults: the initial map position, taken from Constants, and a default
 * city label.
 */
package com.meldanex.lago.util;

import com.google.android.gms.maps.model.LatLng;

public class Config {

    /* App initial Settings */
    public static final LatLng INITIAL_MAP_POSITION = Constants.bengaluruLatLng;
    public static final String DEFAULT_CITY = "Bengaluru, India";

}
