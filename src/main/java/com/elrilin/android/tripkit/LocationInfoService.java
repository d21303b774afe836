/*
 * Looks up location info for a location through an Rx Observable.
 */
package com.elrilin.android.tripkit;

import com.elrilin.android.common.model.Location;

import rx.Observable;

public interface LocationInfoService {
    Observable<LocationInfo> getLocationInfoAsync(Location location);
}
