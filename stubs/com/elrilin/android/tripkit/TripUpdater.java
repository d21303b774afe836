// Stand-in for the routing SDK's TripUpdater: fetches a trip's update URL and gives the updated
// trip group from the answer.
package com.elrilin.android.tripkit;

import com.elrilin.android.common.model.Trip;
import com.elrilin.android.common.model.TripGroup;

import java.util.NoSuchElementException;

import rx.Observable;
import rx.functions.Func1;

public class TripUpdater {

    private final TripUpdateApi tripUpdateApi;

    TripUpdater(TripUpdateApi tripUpdateApi) {
        this.tripUpdateApi = tripUpdateApi;
    }

    public Observable<TripGroup> getUpdateAsync(Trip trip) {
        if (trip == null || trip.getUpdateURL() == null) {
            return Observable.error(new IllegalArgumentException("The trip has no update URL"));
        }
        return tripUpdateApi.fetchUpdateAsync(trip.getUpdateURL())
                .map(new Func1<RoutingApi.RoutingResponse, TripGroup>() {
                    @Override
                    public TripGroup call(RoutingApi.RoutingResponse response) {
                        if (response.groups == null || response.groups.isEmpty()) {
                            throw new NoSuchElementException("The trip update has no trip");
                        }
                        return response.groups.get(0).linkTrips();
                    }
                });
    }
}
