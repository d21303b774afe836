// Stand-in for the routing SDK's DefaultCo2Preferences: CO2 emissions per mode kept in the
// SharedPreferences the app gives.
package com.elrilin.android.tripkit;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class DefaultCo2Preferences implements Co2Preferences {

    private final SharedPreferences preferences;

    public DefaultCo2Preferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Keeps the emissions of a mode, in grams of CO2 per kilometre.
     */
    public void setEmissions(String modeId, float gramsPerKm) {
        preferences.edit().putFloat(modeId, gramsPerKm).apply();
    }

    @Override
    public Map<String, Float> getEmissions() {
        Map<String, Float> emissions = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof Float) {
                emissions.put(entry.getKey(), (Float) entry.getValue());
            }
        }
        return emissions;
    }
}
