/*
 * Keeps a cache of TripKit region Locations keyed by name, mirrored as JSON under PREF_REGIONS in
 * the default shared preferences. The constructor fills the cache from that JSON, and init
 * refreshes it from the TripKit region service before calling back. The user's default region is
 * stored by name under PREF_DEFAULT_REGION and resolved against the cache. getDefaultRegion
 * therefore returns null until a list containing that name has been loaded or retrieved. The
 * bounding box and short city name are chosen by matching the stored name's prefix against fixed
 * strings.
 */
package com.meldanex.lago.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrilin.android.common.model.Location;
import com.elrilin.android.tripkit.TripKit;
import com.meldanex.lago.util.Config;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RegionController {
    Context mApplicationContext;
    static RegionController _instance;
    /**
     * Live cache shared by load, save and lookups; its contents are replaced wholesale, never
     * merged.
     */
    HashMap<String, Location> mRegionInfo = new HashMap<>();

    Gson gson = new Gson();
    public static final String PREF_REGIONS = "PREF_REGIONS";


    RegionController(Context context){
        mApplicationContext = context;
        loadRegionInfo();

    }

    public void init(InitCallback callback){
        retrieveRegionInfo(callback);
    }

    /**
     * Lazy singleton: only the first call's context is used, and that construction loads the
     * stored regions.
     */
    public static RegionController getInstance(Context context) {
        if (_instance == null) {
            _instance = new RegionController(context);
        }
        return _instance;
    }

    /**
     * Re-reads preferences first, then returns the map's values view, which reflects later loads
     * and saves.
     */
    public Collection<Location> getStoredRegionInfo(){
        loadRegionInfo();
        return mRegionInfo.values();
    }

    public LatLng getInitialMapPosition(){
        // Uses the default region's coordinates when it resolves, otherwise
        // Config.INITIAL_MAP_POSITION.
        LatLng initial =null;
        Location defaultRegion = getDefaultRegion();
        if(defaultRegion!=null){
            initial = new LatLng(defaultRegion.getLat(),defaultRegion.getLon());
        }else{
            initial = Config.INITIAL_MAP_POSITION;
        }
        return  initial;
    }

    //TODO move this into config
    public LatLngBounds getRegionBoundingBox(){
        // Returns null when no region is stored or no prefix matches; each box is given southwest
        // corner first, then northeast.
        LatLngBounds bb = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        String region  = sp.getString(PREF_DEFAULT_REGION,null);
        if(region == null){
            return null;
        }
        // Prefix matching lets a stored name such as "Denver, CO, USA" followed by extra text
        // still select the Denver box.
        if(region.startsWith("Los Angeles, CA, USA"))
        {
            bb = new LatLngBounds(new LatLng(33.703732,-118.668167),new LatLng(34.336781,-118.155212));
        }else if(region.startsWith("Denver, CO, USA")){
            bb = new LatLngBounds(new LatLng(39.614231,-105.109840),new LatLng(39.914082,-104.617737));
        }else if(region.startsWith("Boulder, CO, USA")){
            bb = new LatLngBounds(new LatLng(39.964111,-105.301758),new LatLng(40.094410,-105.178490));
        }else if(region.startsWith("Bengaluru, India")){
            bb = new LatLngBounds(new LatLng(12.640491,77.180462),new LatLng(13.311840,77.972170));
        }
        return  bb;
    }

    public String getRegion(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        String region  = sp.getString(PREF_DEFAULT_REGION,null);
        return  region;
    }

    public static final String PREF_DEFAULT_REGION = "pref_default_region";
    @Nullable
    public Location getDefaultRegion() {
        Location location = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        String region  = sp.getString(PREF_DEFAULT_REGION,null);
        if(region!=null){
            location = mRegionInfo.get(region);
        }
        return location;
    }




    public void storeDefaultRegion(Location location) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        // Only the name is saved, so getDefaultRegion resolves it only while the cache holds a
        // Location with that name.
        sp.edit().putString(PREF_DEFAULT_REGION, location.getName()).commit();
    }



    private void saveRegionInfo(Collection<Location> info){

        // Guava's uniqueIndex builds an immutable map keyed by name and throws if two Locations
        // share a name.
        Map<String, Location> regionInfo = Maps.uniqueIndex(
                info,
                new Function<Location, String>() {
                    @Override
                    public String apply(Location from) {
                        return from.getName();
                    }
                });
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        mRegionInfo.clear();
        mRegionInfo.putAll(regionInfo);

        // Persists the same name-keyed map that loadRegionInfo reads back with a TypeToken for
        // Map<String, Location>.
        String json = gson.toJson(regionInfo);
        sp.edit().putString(PREF_REGIONS, json).commit();
    }

    private void loadRegionInfo(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        String json = sp.getString(PREF_REGIONS, null);
        // With nothing stored, the cache keeps whatever it already holds.
        if(json != null){
            Type type = new TypeToken<Map<String, Location>>() {}.getType();
            Map<String, Location> myMap = gson.fromJson(json, type);
            mRegionInfo.clear();
            mRegionInfo.putAll(myMap);
        }

    }




    private void retrieveRegionInfo(final InitCallback callback){
        TripKit tripKit = TripKit.singleton();
        // toList gathers every emitted city into one list when the stream completes; observeOn
        // runs the save and both callbacks on the main thread.
        tripKit.getRegionService().getCitiesAsync()
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<List<Location>>() {
                            @Override
                            public void call(List<Location> locationList) {
                                saveRegionInfo(locationList);
                                callback.onSuccess();
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On failure nothing is saved, so the previously cached regions
                                // stay in place.
                                callback.onError(throwable);
                            }
                        });



    }


        public String getCityNameShort(){
        String cityName = null;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
            String region  = sp.getString(PREF_DEFAULT_REGION,null);
            if(region == null){
                return null;
            }
            // Same prefixes as the bounding box; e.g. a stored "Bengaluru, India" yields
            // "Bangalore", and an unmatched name yields null.
            if(region.startsWith("Los Angeles, CA, USA"))
            {
                cityName="LA";
            }else if(region.startsWith("Denver, CO, USA")){
                cityName="Denver";
            }else if(region.startsWith("Boulder, CO, USA")){
                cityName="Boulder";
            }else if(region.startsWith("Bengaluru, India")){
                cityName="Bangalore";
            }

        return  cityName;
    }
}
