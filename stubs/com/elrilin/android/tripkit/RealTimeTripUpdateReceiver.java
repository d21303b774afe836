// Stand-in for the routing SDK's RealTimeTripUpdateReceiver: a source of live updates of a trip
// group that can be stopped.
package com.elrilin.android.tripkit;

import com.elrilin.android.common.model.TripGroup;

import rx.Observable;

public interface RealTimeTripUpdateReceiver {
    /**
     * Updated trip groups, delivered on the main thread until stop() is called.
     */
    Observable<TripGroup> startAsync();

    void stop();
}
