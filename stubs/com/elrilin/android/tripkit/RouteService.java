// Stand-in for the routing SDK's RouteService: asks the server of the departure's region for trips
// from A to B and gives each trip group of its answer as it comes.
package com.elrilin.android.tripkit;

import com.elrilin.android.common.model.Region;
import com.elrilin.android.common.model.TripGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class RouteService {

    private final Func1<String, RoutingApi> routingApiFactory;
    private final RegionService regionService;
    private final Configs configs;

    RouteService(Func1<String, RoutingApi> routingApiFactory, RegionService regionService, Configs configs) {
        this.routingApiFactory = routingApiFactory;
        this.regionService = regionService;
        this.configs = configs;
    }

    public Observable<TripGroup> routeAsync(final RouteOptions options) {
        return regionService.getRegionByLocationAsync(options.getFrom())
                .concatMap(new Func1<Region, Observable<RoutingApi.RoutingResponse>>() {
                    @Override
                    public Observable<RoutingApi.RoutingResponse> call(Region region) {
                        if (region.getURLs().isEmpty()) {
                            return Observable.error(new IllegalStateException("Region " + region.getName() + " has no server"));
                        }
                        return routingApiFactory.call(region.getURLs().get(0)).fetchRoutesAsync(query(region, options));
                    }
                })
                .concatMap(new Func1<RoutingApi.RoutingResponse, Observable<TripGroup>>() {
                    @Override
                    public Observable<TripGroup> call(RoutingApi.RoutingResponse response) {
                        return Observable.from(response.groups != null ? response.groups : new ArrayList<TripGroup>());
                    }
                })
                .map(new Func1<TripGroup, TripGroup>() {
                    @Override
                    public TripGroup call(TripGroup group) {
                        return group.linkTrips();
                    }
                });
    }

    /**
     * The request's query: points as "lat,lng", times in seconds, limits in minutes, and the
     * traveller's CO2 emissions and excluded modes when the app gives them.
     */
    private Map<String, Object> query(Region region, RouteOptions options) {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("from", options.getFrom().getLat() + "," + options.getFrom().getLon());
        query.put("to", options.getTo().getLat() + "," + options.getTo().getLon());
        if (options.getArriveByInSecs() > 0) {
            query.put("arriveBefore", options.getArriveByInSecs());
        } else {
            long departAfter = options.getDepartAfterInSecs() > 0 ? options.getDepartAfterInSecs() : System.currentTimeMillis() / 1000;
            query.put("departAfter", departAfter);
        }
        query.put("tt", options.getTransferTime());
        query.put("wm", options.getMaxWalkingTime());
        query.put("ws", options.getWalkingSpeed());
        if (configs.co2PreferencesFactory() != null) {
            List<String> emissions = new ArrayList<>();
            for (Map.Entry<String, Float> entry : configs.co2PreferencesFactory().call().getEmissions().entrySet()) {
                emissions.add(entry.getKey() + ":" + entry.getValue());
            }
            if (!emissions.isEmpty()) {
                query.put("co2", join(emissions));
            }
        }
        if (configs.excludedTransitModesAdapter() != null) {
            List<String> excluded = configs.excludedTransitModesAdapter().call(region.getName());
            if (excluded != null && !excluded.isEmpty()) {
                query.put("avoid", join(excluded));
            }
        }
        return query;
    }

    private static String join(List<String> values) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(value);
        }
        return joined.toString();
    }
}
