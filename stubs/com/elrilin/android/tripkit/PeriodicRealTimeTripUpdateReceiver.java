// Stand-in for the routing SDK's PeriodicRealTimeTripUpdateReceiver: polls the display trip's
// update URL every period and gives each updated trip group.
package com.elrilin.android.tripkit;

import com.elrilin.android.common.model.TripGroup;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class PeriodicRealTimeTripUpdateReceiver implements RealTimeTripUpdateReceiver {

    private final TripUpdater tripUpdater;
    private final Action1<Throwable> errorHandler;
    private final long initialDelay;
    private final long period;
    private final TimeUnit timeUnit;
    private final PublishSubject<Void> stopSignal = PublishSubject.create();
    /**
     * The group last received, whose display trip the next poll asks about.
     */
    private volatile TripGroup group;

    private PeriodicRealTimeTripUpdateReceiver(Builder builder) {
        group = builder.group;
        initialDelay = builder.initialDelay;
        period = builder.period;
        timeUnit = builder.timeUnit;
        tripUpdater = TripKit.singleton().getTripUpdater();
        errorHandler = TripKit.singleton().getErrorHandler();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A failed poll goes to the error handler and the polling goes on. The period is timed on the
     * main looper's clock; each fetch runs on the trip updater's own thread.
     */
    @Override
    public Observable<TripGroup> startAsync() {
        return Observable.interval(initialDelay, period, timeUnit, AndroidSchedulers.mainThread())
                .onBackpressureDrop()
                .concatMap(new Func1<Long, Observable<TripGroup>>() {
                    @Override
                    public Observable<TripGroup> call(Long tick) {
                        return tripUpdater.getUpdateAsync(group.getDisplayTrip())
                                .onErrorResumeNext(new Func1<Throwable, Observable<TripGroup>>() {
                                    @Override
                                    public Observable<TripGroup> call(Throwable error) {
                                        errorHandler.call(error);
                                        return Observable.empty();
                                    }
                                });
                    }
                })
                .doOnNext(new Action1<TripGroup>() {
                    @Override
                    public void call(TripGroup updatedGroup) {
                        group = updatedGroup;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(stopSignal);
    }

    @Override
    public void stop() {
        stopSignal.onNext(null);
    }

    public static class Builder {
        private TripGroup group;
        private long initialDelay;
        private long period = 30;
        private TimeUnit timeUnit = TimeUnit.SECONDS;

        public Builder group(TripGroup group) {
            this.group = group;
            return this;
        }

        public Builder initialDelay(long initialDelay) {
            this.initialDelay = initialDelay;
            return this;
        }

        public Builder period(long period) {
            this.period = period;
            return this;
        }

        public Builder timeUnit(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
            return this;
        }

        public RealTimeTripUpdateReceiver build() {
            if (group == null) {
                throw new IllegalStateException("A trip group is needed");
            }
            return new PeriodicRealTimeTripUpdateReceiver(this);
        }
    }
}
