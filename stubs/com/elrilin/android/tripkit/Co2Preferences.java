// Stand-in for the routing SDK's Co2Preferences: the traveller's own CO2 emissions per mode, which
// the routing request carries to the server.
package com.elrilin.android.tripkit;

import java.util.Map;

public interface Co2Preferences {
    /**
     * Grams of CO2 per kilometre, by mode id (e.g. "me_car").
     */
    Map<String, Float> getEmissions();
}
