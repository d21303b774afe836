// Stand-in for the routing SDK's location info service: asks the server of the location's region
// what it knows of the location.
package com.elrilin.android.tripkit;

import com.elrilin.android.common.model.Location;
import com.elrilin.android.common.model.Region;

import rx.Observable;
import rx.functions.Func1;

class LocationInfoServiceImpl implements LocationInfoService {

    private final LocationInfoApi locationInfoApi;
    private final RegionService regionService;

    LocationInfoServiceImpl(LocationInfoApi locationInfoApi, RegionService regionService) {
        this.locationInfoApi = locationInfoApi;
        this.regionService = regionService;
    }

    @Override
    public Observable<LocationInfo> getLocationInfoAsync(final Location location) {
        return regionService.getRegionByLocationAsync(location).concatMap(new Func1<Region, Observable<LocationInfo>>() {
            @Override
            public Observable<LocationInfo> call(Region region) {
                return locationInfoApi.fetchLocationInfoAsync(region.getURLs().get(0) + "/locationInfo.json",
                        location.getLat(), location.getLon());
            }
        });
    }
}
