// Stand-in for the routing SDK's RouteOptions: what a routing request asks for (from, to, the
// departure or arrival time in seconds, transfer and walking limits).
package com.elrilin.android.tripkit;

import com.elrilin.android.common.model.Location;

public class RouteOptions {

    private final Location from;
    private final Location to;
    private final long departAfterInSecs;
    private final long arriveByInSecs;
    private final int transferTime;
    private final int maxWalkingTime;
    private final int walkingSpeed;

    private RouteOptions(Builder builder) {
        from = builder.from;
        to = builder.to;
        departAfterInSecs = builder.departAfterInSecs;
        arriveByInSecs = builder.arriveByInSecs;
        transferTime = builder.transferTime;
        maxWalkingTime = builder.maxWalkingTime;
        walkingSpeed = builder.walkingSpeed;
    }

    public Location getFrom() {
        return from;
    }

    public Location getTo() {
        return to;
    }

    /**
     * Seconds since the epoch, or 0 when the trip is to arrive by a time instead.
     */
    public long getDepartAfterInSecs() {
        return departAfterInSecs;
    }

    /**
     * Seconds since the epoch, or 0 when the trip is to depart after a time instead.
     */
    public long getArriveByInSecs() {
        return arriveByInSecs;
    }

    /**
     * Minutes.
     */
    public int getTransferTime() {
        return transferTime;
    }

    /**
     * Minutes.
     */
    public int getMaxWalkingTime() {
        return maxWalkingTime;
    }

    /**
     * 0 slow, 1 average, 2 fast.
     */
    public int getWalkingSpeed() {
        return walkingSpeed;
    }

    public static class Builder {
        private final Location from;
        private final Location to;
        private long departAfterInSecs;
        private long arriveByInSecs;
        private int transferTime;
        private int maxWalkingTime;
        private int walkingSpeed = 1;

        public Builder(Location from, Location to) {
            this.from = from;
            this.to = to;
        }

        /**
         * Trips leaving at or after this time; replaces any arrival time.
         */
        public Builder departAfter(long timeInSecs) {
            departAfterInSecs = timeInSecs;
            arriveByInSecs = 0;
            return this;
        }

        /**
         * Trips arriving by this time; replaces any departure time.
         */
        public Builder arriveBy(long timeInSecs) {
            arriveByInSecs = timeInSecs;
            departAfterInSecs = 0;
            return this;
        }

        public Builder transferTime(int minutes) {
            transferTime = minutes;
            return this;
        }

        public Builder maxWalkingTime(int minutes) {
            maxWalkingTime = minutes;
            return this;
        }

        public Builder walkingSpeed(int speed) {
            walkingSpeed = speed;
            return this;
        }

        public RouteOptions build() {
            if (from == null || to == null) {
                throw new IllegalStateException("RouteOptions need a departure and an arrival");
            }
            return new RouteOptions(this);
        }
    }
}
