/*
 * Keeps the user's enabled choices for transport modes, operators and bike shares in three
 * in-memory maps, each mirrored as a Gson-encoded JSON map in the default SharedPreferences.
 * Region-service lookups build fresh lists, and each entry takes its enabled flag from the stored
 * entry with the same key (mode id, operator name or bike-share title), or true when none is
 * stored. Save methods replace both a map and its stored JSON, while load methods refresh a map
 * from storage and run in the constructor and the getStored accessors. Paratransit and region info
 * are kept in fields after their first successful fetch, so later calls skip the network.
 */
package com.meldanex.lago.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrilin.android.common.model.Location;
import com.elrilin.android.common.model.Region;
import com.elrilin.android.common.model.TransportMode;
import com.elrilin.android.tripkit.Paratransit;
import com.elrilin.android.tripkit.RegionService;
import com.elrilin.android.tripkit.TripKit;
import com.meldanex.lago.R;
import com.meldanex.lago.controller.sdk.RegionServiceSdkTemp;
import com.meldanex.lago.datamodel.TransportInfo;
import com.meldanex.lago.datamodel.sdk.BikeShare;
import com.meldanex.lago.datamodel.sdk.RegionInfoSdkTemp;
import com.meldanex.lago.datamodel.sdk.TransportOperator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Shared through getInstance, so the three maps and both caches are common to every caller in the
 * process.
 */
public class VehiclesController {

    /**
     * Preference key for the JSON map of operator name to TransportOperator.
     */
    private static final String PREF_TRANSPORT_OPERATORS = "PREF_TRANSPORT_OPERATORS";
    /**
     * Preference key for the JSON map of bike-share title to BikeShare.
     */
    private static final String PREF_BIKE_SHARES = "PREF_BIKE_SHARES";


    /**
     * Preference key for the JSON map of mode id to TransportInfo, written by saveTransportInfo.
     */
    public final static String PREF_VEHICLES = "PREF_VEHICLES";

    /**
     * Index 0 and 1 are used by getExtraLocalTransports and index 2 by
     * getParatransitTransportInfo, so the order of these ids must stay fixed.
     */
    public final static String[] EXTRA_LOCAL_IDS = {"ps_car", "ps_tnc-r", "paratransit"};

    /**
     * Keyed by TransportInfo id; holds whatever the last load or save put there.
     */
    HashMap<String, TransportInfo> mTransportInfo = new HashMap<String, TransportInfo>();
    Gson gson = new Gson();
    Context mApplicationContext;

    /**
     * Set only after a successful fetch; once set, retrieveParatransitInfo returns it for any
     * location without fetching again.
     */
    private Paratransit paratransitAppCachedInfo;
    /**
     * Once set, retrieveRegionInfo returns it without a network call.
     */
    private RegionInfoSdkTemp regionInfoCache;

    /**
     * Keyed by operator name, matching the index used in saveTransportOperators.
     */
    private HashMap<String, TransportOperator> mTransportOperators = new HashMap<String, TransportOperator>();
    /**
     * Keyed by bike-share title, matching the index used in saveBikeShares.
     */
    private HashMap<String, BikeShare> mBikeShares = new HashMap<String, BikeShare>();

    private RegionServiceSdkTemp regionServiceSdkTemp;

    static VehiclesController _instance;


    /**
     * Loads all three maps before any getter can run, so the hidden and shown lists reflect stored
     * choices from the first call.
     */
    VehiclesController(Context context) {
        mApplicationContext = context;
        loadTransportInfo();
        loadTransportOperators();
        loadBikeShares();
        regionServiceSdkTemp = new RegionServiceSdkTemp(context);
    }


    /**
     * The first call creates the instance with its context; a context passed on any later call is
     * ignored.
     */
    public static VehiclesController getInstance(Context context) {
        if (_instance == null) {
            _instance = new VehiclesController(context);
        }
        return _instance;
    }

    public List<TransportMode> getVehiclesToBeHidden(){
        return getVehiclesIsEnabled(false);
    }

    public List<TransportMode> getVehiclesToBeShown(){
        return getVehiclesIsEnabled(true);
    }

    /**
     * Filters the map's values on their enabled flag and copies title, icon id, URL and id into
     * new TransportMode objects. Example: stored bus enabled and ferry disabled gives [ferry] for
     * false and [bus] for true; order follows HashMap iteration, so it is unspecified.
     */
    private List<TransportMode> getVehiclesIsEnabled(final boolean isEnabled) {
        Iterable<TransportInfo> filtered = Iterables.filter(
                mTransportInfo.values(), new Predicate<TransportInfo>() {
                    @Override
                    public boolean apply(TransportInfo input) {
                        return input.isEnabled() == isEnabled;
                    }
                });

        Iterable<TransportMode> ret = Iterables.transform(filtered, new Function<TransportInfo, TransportMode>() {
            @Override
            public TransportMode apply(TransportInfo input) {

                TransportMode mode = new TransportMode();
                mode.setTitle(input.getTitle());
                mode.setIconId(input.getIconId());
                mode.setURL(input.getUrl());
                mode.setId(input.getId());


                return mode;
            }
        });

        // Iterables.filter and transform are lazy views; copying into a list evaluates them now,
        // so later changes to the map do not alter the returned list.
        return Lists.newArrayList(ret);

    }

    /**
     * Returns stored TransportInfo list
     */
    public Collection<TransportInfo> getStoredTransportInfo() {
        // Reloads from storage first; the returned values view is live, so a later load or save
        // changes what the caller sees through it.
        loadTransportInfo();
        return mTransportInfo.values();

    }

    /**
     * Store TransportInfo list
     *
     */
    public void saveTransportInfo(Collection<TransportInfo> info) {
        // uniqueIndex throws on a duplicate or null id before the map or storage is touched,
        // leaving both unchanged.
        Map<String, TransportInfo> transportInfo = Maps.uniqueIndex(info, new Function<TransportInfo, String>() {
            @Override
            public String apply(TransportInfo from) {
                return from.getId();
            }
        });
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);


        // Clearing first drops any id not present in info instead of keeping stale entries.
        mTransportInfo.clear();
        mTransportInfo.putAll(transportInfo);
        String json = gson.toJson(transportInfo);
        // commit writes synchronously, so the caller waits until the JSON is on disk.
        prefs.edit().putString(PREF_VEHICLES, json).commit();


    }

    private void loadTransportInfo() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mApplicationContext);
        String vehicles = prefs.getString(PREF_VEHICLES, null);
        // With nothing stored, the map keeps its current contents (empty on first construction).
        if (vehicles != null) {
            Type type = new TypeToken<Map<String, TransportInfo>>() {
            }.getType();
            Map<String, TransportInfo> myMap = gson.fromJson(vehicles, type);
            mTransportInfo.clear();
            mTransportInfo.putAll(myMap);

        }

    }

    /**
     * Results and errors reach the callback on the Android main thread. The merged list is only
     * passed to the callback and not stored; persisting it needs saveTransportInfo.
     */
    public void retrieveTransports(Location location, final GenericCallback<List<TransportInfo>> callback) {

        RegionService regionService = TripKit.singleton().getRegionService();


        regionService.getTransportModesByLocationAsync(location).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<TransportMode>>() {
                    @Override
                    public void call(List<TransportMode> modes) {

                        // The transform is lazy and runs during the list copy in onSuccess below,
                        // reading mTransportInfo on the main thread at that moment.
                        Iterable<TransportInfo> infoList = Iterables.transform(modes, new Function<TransportMode, TransportInfo>() {
                            @Override
                            public TransportInfo apply(TransportMode input) {
                                TransportInfo info = new TransportInfo();
                                info.setId(input.getId());
                                TransportInfo oldInfo = mTransportInfo.get(input.getId());
                                // Example: stored "bus" disabled keeps the new bus entry disabled,
                                // while an unseen "ferry" starts enabled.
                                if (oldInfo != null)
                                    info.setEnabled(oldInfo.isEnabled());
                                else
                                    info.setEnabled(true);
                                info.setTitle(input.getTitle());
                                info.setIconId(input.getIconId());

                                return info;
                            }
                        });

                        callback.onSuccess(Lists.newArrayList(infoList));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        callback.onError(error);
                    }
                });
    }

    /**
     * The location is used only when nothing is cached. The fetch chains two calls: region for the
     * location, then paratransit for that region through flatMap.
     */
    public void retrieveParatransitInfo(Location location, final GenericCallback<Paratransit> callback) {


        if (paratransitAppCachedInfo != null) {
            callback.onSuccess(paratransitAppCachedInfo);
        } else {

            final RegionService regionService = TripKit.singleton().getRegionService();

            regionService.getRegionByLocationAsync(location).flatMap(new Func1<Region, Observable<Paratransit>>() {
                @Override
                public Observable<Paratransit> call(Region region) {
                    return regionService.fetchParatransitByRegionAsync(region);
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Paratransit>() {
                        @Override
                        public void call(Paratransit paratransit) {
                            // The cache is set before the callback so code in onSuccess can
                            // already read getParatransitAppCachedInfo.
                            paratransitAppCachedInfo = paratransit;
                            callback.onSuccess(paratransit);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable ex) {
                            callback.onError(ex);
                        }
                    });
        }

    }

    /**
     * Returns ArrayList containing extra local transports.
     */

    public List<TransportInfo> getExtraLocalTransports(boolean includeRideSharing) {
        // Builds entries locally without any fetch: the first always, the ride-sharing entry only
        // when includeRideSharing is true. Example: false gives one entry with id
        // EXTRA_LOCAL_IDS[0].
        ArrayList<TransportInfo> returnArray = new ArrayList<>();

        TransportInfo transportInfo = new TransportInfo();
        transportInfo.setId(EXTRA_LOCAL_IDS[0]);
        transportInfo.setTitle(mApplicationContext.getString(R.string.vehicle_selection_other_transports));
        transportInfo.setExtraLocalTransport(true);

        returnArray.add(transportInfo);
        if (includeRideSharing) {
            TransportInfo rideSharingInfo = new TransportInfo();
            rideSharingInfo.setId(EXTRA_LOCAL_IDS[1]);
            rideSharingInfo.setTitle(mApplicationContext.getString(R.string.vehicle_selection_ride_sharing));
            rideSharingInfo.setExtraLocalTransport(true);
            // Only the ride-sharing entry is set enabled here; the first entry's flag is left as
            // TransportInfo's default.
            rideSharingInfo.setEnabled(true);
            returnArray.add(rideSharingInfo);
        }

        return returnArray;
    }

    public TransportInfo getParatransitTransportInfo() {
        TransportInfo transportInfo = new TransportInfo();
        transportInfo.setId(EXTRA_LOCAL_IDS[2]);
        transportInfo.setTitle(mApplicationContext.getString(R.string.vehicle_selection_book_paratransit));
        transportInfo.setExtraLocalTransport(true);

        return transportInfo;
    }

    public Paratransit getParatransitAppCachedInfo() {
        return paratransitAppCachedInfo;
    }

    /**
     * With a cached value and a non-null callback, operators and bike shares are reloaded from
     * storage and the cache is returned; with a null callback the cached path does nothing. The
     * fetch uses the default region from RegionController, and with no observeOn the callback runs
     * on whatever thread the observable emits on.
     */
    public void retrieveRegionInfo(final GenericCallback<RegionInfoSdkTemp> callback) {

        if (regionInfoCache != null) {
            if (callback != null) {
                loadTransportOperators();
                loadBikeShares();
                callback.onSuccess(regionInfoCache);
            }
        } else {

            Location defaultRegion = RegionController.getInstance(mApplicationContext).getDefaultRegion();

            final RegionService regionService = TripKit.singleton().getRegionService();

            regionService.getRegionByLocationAsync(defaultRegion).flatMap(new Func1<Region, Observable<RegionInfoSdkTemp>>() {
                @Override
                public Observable<RegionInfoSdkTemp> call(Region region) {
                    return regionServiceSdkTemp.getRegionInfoByRegionAsync(region);
                }
            }).subscribe(new Action1<RegionInfoSdkTemp>() {
                @Override
                public void call(RegionInfoSdkTemp regionInfo) {

                    regionInfoCache = regionInfo;

                    // Example: stored operator A disabled and a fresh list of A and B gives A
                    // disabled and B enabled.
                    for (TransportOperator operatorAux : regionInfo.getOperators()) {
                        TransportOperator oldOperator = mTransportOperators.get(operatorAux.getName());
                        if (oldOperator != null) {
                            operatorAux.setEnabled(oldOperator.isEnabled());
                        } else {
                            operatorAux.setEnabled(true);
                        }
                    }
                    // Saving replaces the stored map, so operators the region no longer returns
                    // are dropped.
                    saveTransportOperators(regionInfo.getOperators());

                    for (BikeShare bikeShareAux : regionInfo.getBikeShares()) {
                        // Matched by title, the same key saveBikeShares indexes on.
                        BikeShare oldBikeShare = mBikeShares.get(bikeShareAux.getTitle());
                        if (oldBikeShare != null) {
                            bikeShareAux.setEnabled(oldBikeShare.isEnabled());
                        } else {
                            bikeShareAux.setEnabled(true);
                        }
                    }
                    saveBikeShares(regionInfo.getBikeShares());

                    if (callback != null) {
                        callback.onSuccess(regionInfo);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            });

        }
    }

    /**
     * Returns stored TransportOperator list
     *
     * @return A collection of stored TransportOperator list.
     */
    public Collection<TransportOperator> getStoredTransportOperators() {
        loadTransportOperators();
        return mTransportOperators.values();

    }

    /**
     * Same pattern as loadTransportInfo: replace the map only when JSON is stored.
     */
    private void loadTransportOperators() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mApplicationContext);
        String operators = prefs.getString(PREF_TRANSPORT_OPERATORS, null);
        if (operators != null) {
            Type type = new TypeToken<Map<String, TransportOperator>>() {
            }.getType();
            Map<String, TransportOperator> myMap = gson.fromJson(operators, type);
            mTransportOperators.clear();
            mTransportOperators.putAll(myMap);
        }

    }

    /**
     * Store TransportOperator list
     *
     */
    public void saveTransportOperators(Collection<TransportOperator> operators) {
        // A duplicate or null name throws here before the map or storage changes.
        Map<String, TransportOperator> operatorMap = Maps.uniqueIndex(operators, new Function<TransportOperator, String>() {
            @Override
            public String apply(TransportOperator from) {
                return from.getName();
            }
        });
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);

        mTransportOperators.clear();
        mTransportOperators.putAll(operatorMap);
        String json = gson.toJson(operatorMap);
        prefs.edit().putString(PREF_TRANSPORT_OPERATORS, json).commit();

    }

    /**
     * Returns stored BikeShare list
     *
     * @return A collection of stored BikeShare list.
     */
    public Collection<BikeShare> getStoredBikeShares() {
        loadBikeShares();
        return mBikeShares.values();

    }

    private void loadBikeShares() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mApplicationContext);
        String bikeShares = prefs.getString(PREF_BIKE_SHARES, null);
        if (bikeShares != null) {
            Type type = new TypeToken<Map<String, BikeShare>>() {
            }.getType();
            Map<String, BikeShare> myMap = gson.fromJson(bikeShares, type);
            mBikeShares.clear();
            mBikeShares.putAll(myMap);
        }

    }

    /**
     * Store BikeShare list
     *
     */
    public void saveBikeShares(Collection<BikeShare> bikeShares) {
        // A duplicate or null title throws here before the map or storage changes.
        Map<String, BikeShare> bikeShareMap = Maps.uniqueIndex(bikeShares, new Function<BikeShare, String>() {
            @Override
            public String apply(BikeShare from) {
                return from.getTitle();
            }
        });
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);

        mBikeShares.clear();
        mBikeShares.putAll(bikeShareMap);
        String json = gson.toJson(bikeShareMap);
        prefs.edit().putString(PREF_BIKE_SHARES, json).commit();

    }

    /**
     * Reads the in-memory map without reloading, so it reflects the last load or save; result
     * order is unspecified.
     */
    public List<TransportOperator> getOperatorsToBeHidden(){
        Collection<TransportOperator> operators = mTransportOperators.values();
        List<TransportOperator> operatorsHidden = new ArrayList<TransportOperator>();

        for (TransportOperator operatorAux : operators) {
            if (!operatorAux.isEnabled()) {
                operatorsHidden.add(operatorAux);
            }
        }

        return operatorsHidden;
    }

    /**
     * Reads the in-memory map without reloading; result order is unspecified.
     */
    public List<BikeShare> getBikeSharesToBeHidden(){
        Collection<BikeShare> bikeShares = mBikeShares.values();
        List<BikeShare> bikeSharesHidden = new ArrayList<BikeShare>();

        for (BikeShare bikeSharesAux : bikeShares) {
            if (!bikeSharesAux.isEnabled()) {
                bikeSharesHidden.add(bikeSharesAux);
            }
        }

        return bikeSharesHidden;
    }
}
