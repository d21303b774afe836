/*
 * Collects the app name and some routing and display preferences into one JSON object and passes
 * it to Instabug as its user data string. setUserData builds the top-level object,
 * getPreferencesJson reads the default SharedPreferences and VehiclesController into a nested
 * "prefs" object, and getTransportIdsFromModes turns each list of transport modes into an array of
 * ids.
 */
package com.meldanex.lago.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.instabug.library.Instabug;
import com.elrilin.android.common.model.TransportMode;
import com.meldanex.lago.R;
import com.meldanex.lago.controller.VehiclesController;

import java.util.List;

public class InstabugUtils {

    /**
     * Sets the user data
     * @param theContext
     */
    public static void setUserData(Context theContext) {
        JsonObject userData = new JsonObject();
        userData.addProperty("AppName", theContext.getString(R.string.app_name));
        userData.addProperty("ElriLin URLForRoutingRoutingRequest", "");
        JsonObject preferencesJson = getPreferencesJson(theContext);
        userData.add("prefs", preferencesJson);
        // Serialising after every property is added puts the nested "prefs" object into the single
        // string that is sent.
        Instabug.setUserData(userData.toString());
    }

    private static JsonObject getPreferencesJson(Context theContext) {
        JsonObject preferencesJson = new JsonObject();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(theContext);

        JsonObject elrilinJson = new JsonObject();
        elrilinJson.addProperty("v", 11);
        String walkingSpeedKey = "pref_walking_speed";
        // Walking speed is stored as a string preference and converted here. A missing key gives
        // 0, and a stored value that is not an integer makes parseInt throw NumberFormatException.
        int walkingSpeedNumber = Integer.parseInt(sp.getString(walkingSpeedKey, "0"));
        elrilinJson.addProperty("ws", walkingSpeedNumber);
        preferencesJson.add("elrilin preferences", elrilinJson);

        int maxWalkTime = sp.getInt("maxWalkTime", 0);
        // The stored value is read as minutes and reported in seconds, so 15 becomes 900. A
        // missing key gives 0.
        preferencesJson.addProperty("max walk secs", maxWalkTime * 60);

        int minTransferTime = sp.getInt("minTransferTime", 0);
        preferencesJson.addProperty("min transfer seconds", minTransferTime * 60);

        String measurementUnitKey = "pref_distance";
        String measurementUnit = sp.getString(measurementUnitKey, "");
        // An unset preference and the value "-1" are both reported as "auto".
        if (measurementUnit.equals("") || measurementUnit.equals("-1")) {
            measurementUnit = "auto";
        }
        preferencesJson.addProperty("distance unit", measurementUnit);

        VehiclesController vehiclesController = VehiclesController.getInstance(theContext);
        preferencesJson.add("minimised vehicles", getTransportIdsFromModes(vehiclesController.getVehiclesToBeShown()));
        preferencesJson.add("hidden vehicles", getTransportIdsFromModes(vehiclesController.getVehiclesToBeHidden()));

        return preferencesJson;
    }

    private static JsonArray getTransportIdsFromModes(List<TransportMode> transportModes) {
        JsonArray hiddenArray = new JsonArray();
        // Ids are added in list order, and an empty list gives an empty array.
        for (TransportMode modeAux: transportModes) {
            hiddenArray.add(modeAux.getId());
        }
        return hiddenArray;
    }
}
