// Stand-in for the routing SDK's RegionService: the ride server's regions (kept on the device as
// well), their cities, the region of a location, and what a region server tells of its region
// (transport modes, paratransit).
package com.elrilin.android.tripkit;

import com.elrilin.android.common.model.Location;
import com.elrilin.android.common.model.Region;
import com.elrilin.android.common.model.TransportMode;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

public class RegionService {

    private final RegionDatabaseHelper databaseHelper;
    private final RegionsApi regionsApi;
    private final Func1<String, RegionInfoApi> regionInfoApiFactory;
    private final Func0<String> serverUrlProvider;
    private final Gson gson = new Gson();

    /**
     * The regions of the server named by regionsServer, fetched once and then replayed.
     */
    private Observable<List<Region>> regions;
    private String regionsServer;

    RegionService(RegionDatabaseHelper databaseHelper, RegionsApi regionsApi,
                  Func1<String, RegionInfoApi> regionInfoApiFactory, Func0<String> serverUrlProvider) {
        this.databaseHelper = databaseHelper;
        this.regionsApi = regionsApi;
        this.regionInfoApiFactory = regionInfoApiFactory;
        this.serverUrlProvider = serverUrlProvider;
    }

    /**
     * Every city of every region, each a named location.
     */
    public Observable<Location> getCitiesAsync() {
        return getRegionsAsync().concatMap(new Func1<List<Region>, Observable<Location>>() {
            @Override
            public Observable<Location> call(List<Region> regionList) {
                List<Location> cities = new ArrayList<>();
                for (Region region : regionList) {
                    cities.addAll(region.getCities());
                }
                return Observable.from(cities);
            }
        });
    }

    /**
     * The region whose bounds hold the location, else the region of the nearest city.
     */
    public Observable<Region> getRegionByLocationAsync(final Location location) {
        if (location == null) {
            return Observable.error(new IllegalArgumentException("No location to find a region for"));
        }
        return getRegionsAsync().map(new Func1<List<Region>, Region>() {
            @Override
            public Region call(List<Region> regionList) {
                Region nearest = null;
                double nearestDistance = Double.MAX_VALUE;
                for (Region region : regionList) {
                    if (region.contains(location)) {
                        return region;
                    }
                    for (Location city : region.getCities()) {
                        double dLat = city.getLat() - location.getLat();
                        double dLon = (city.getLon() - location.getLon()) * Math.cos(Math.toRadians(location.getLat()));
                        double distance = dLat * dLat + dLon * dLon;
                        if (distance < nearestDistance) {
                            nearestDistance = distance;
                            nearest = region;
                        }
                    }
                }
                if (nearest == null) {
                    throw new NoSuchElementException("No region for " + location);
                }
                return nearest;
            }
        });
    }

    public Observable<List<TransportMode>> getTransportModesByLocationAsync(final Location location) {
        return getRegionByLocationAsync(location).concatMap(new Func1<Region, Observable<List<TransportMode>>>() {
            @Override
            public Observable<List<TransportMode>> call(Region region) {
                return regionInfoApiFactory.call(firstUrl(region))
                        .fetchTransportModesAsync(location.getLat(), location.getLon())
                        .map(new Func1<RegionInfoApi.TransportModesResponse, List<TransportMode>>() {
                            @Override
                            public List<TransportMode> call(RegionInfoApi.TransportModesResponse response) {
                                List<TransportMode> modes = response.modes != null ? response.modes : new ArrayList<TransportMode>();
                                TransportMode.register(modes);
                                return modes;
                            }
                        });
            }
        });
    }

    public Observable<Paratransit> fetchParatransitByRegionAsync(Region region) {
        return fetchRegionInfoAsync(region).map(new Func1<RegionInfo, Paratransit>() {
            @Override
            public Paratransit call(RegionInfo regionInfo) {
                if (regionInfo.paratransit() == null) {
                    throw new NoSuchElementException("The region has no paratransit service");
                }
                return regionInfo.paratransit();
            }
        });
    }

    Observable<RegionInfo> fetchRegionInfoAsync(final Region region) {
        JsonObject body = new JsonObject();
        body.addProperty("region", region.getName());
        return regionInfoApiFactory.call(firstUrl(region))
                .fetchRegionInfoAsync(body)
                .map(new Func1<RegionInfoResponse, RegionInfo>() {
                    @Override
                    public RegionInfo call(RegionInfoResponse response) {
                        if (response.regions() == null || response.regions().isEmpty()) {
                            throw new NoSuchElementException("No info for region " + region.getName());
                        }
                        return response.regions().get(0);
                    }
                });
    }

    private static String firstUrl(Region region) {
        if (region.getURLs().isEmpty()) {
            throw new IllegalStateException("Region " + region.getName() + " has no server");
        }
        return region.getURLs().get(0);
    }

    /**
     * Fetches the regions once per server. When the server cannot be reached, the regions kept
     * from its last answer are used; a failure is not kept, so the next call asks again.
     */
    private synchronized Observable<List<Region>> getRegionsAsync() {
        final String server = serverUrlProvider.call();
        if (regions == null || !server.equals(regionsServer)) {
            regionsServer = server;
            regions = regionsApi.fetchRegionsAsync()
                    .map(new Func1<RegionsApi.RegionsResponse, List<Region>>() {
                        @Override
                        public List<Region> call(RegionsApi.RegionsResponse response) {
                            List<Region> regionList = response.regions != null ? response.regions : new ArrayList<Region>();
                            databaseHelper.saveRegionsJson(server, gson.toJson(regionList));
                            return regionList;
                        }
                    })
                    .onErrorResumeNext(new Func1<Throwable, Observable<List<Region>>>() {
                        @Override
                        public Observable<List<Region>> call(Throwable error) {
                            String json = databaseHelper.loadRegionsJson(server);
                            if (json == null) {
                                return Observable.error(error);
                            }
                            List<Region> regionList = gson.fromJson(json, new TypeToken<List<Region>>() {}.getType());
                            return Observable.just(regionList);
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable error) {
                            forgetRegions(server);
                        }
                    })
                    .cache();
        }
        return regions;
    }

    private synchronized void forgetRegions(String server) {
        if (server.equals(regionsServer)) {
            regions = null;
        }
    }
}
