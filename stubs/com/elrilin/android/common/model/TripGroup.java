// Stand-in for the routing SDK's TripGroup: alternative trips of one kind (e.g. the departures of
// one bus line) with the one on display. It travels in Intents as a Parcel holding its JSON.
package com.elrilin.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrilin.android.common.util.Gsons;

import java.util.ArrayList;
import java.util.List;

public class TripGroup implements Parcelable {

    private ArrayList<Trip> trips = new ArrayList<>();
    private int displayTripIndex;

    public TripGroup() {
    }

    public ArrayList<Trip> getTrips() {
        return trips;
    }

    /**
     * Adds a trip to the group; the first trip added is the one on display.
     */
    public void addTrip(Trip trip) {
        if (trips == null) {
            trips = new ArrayList<>();
        }
        trips.add(trip);
        trip.setGroup(this);
    }

    public Trip getDisplayTrip() {
        if (trips == null || trips.isEmpty()) {
            return null;
        }
        return trips.get(Math.min(Math.max(displayTripIndex, 0), trips.size() - 1));
    }

    /**
     * Puts the trip on display, adding it to the group first when it is not in it.
     */
    public void changeDisplayTrip(Trip trip) {
        int index = trips != null ? trips.indexOf(trip) : -1;
        if (index < 0) {
            addTrip(trip);
            index = trips.size() - 1;
        }
        displayTripIndex = index;
    }

    /**
     * Whether any trip of the group has a segment of one of these modes.
     */
    public boolean containAnyOfTheseModes(List<TransportMode> modes) {
        if (trips != null) {
            for (Trip trip : trips) {
                if (trip.getSegments() == null) {
                    continue;
                }
                for (TripSegment segment : trip.getSegments()) {
                    for (TransportMode mode : modes) {
                        if (mode.getId() != null && mode.getId().equals(segment.getTransportModeId())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Links the trips back to this group and the segments to their trips, as JSON cannot carry
     * those links.
     */
    public TripGroup linkTrips() {
        if (trips == null) {
            trips = new ArrayList<>();
        }
        for (Trip trip : trips) {
            trip.setGroup(this);
            trip.setSegments(trip.getSegments() != null ? trip.getSegments() : new ArrayList<TripSegment>());
        }
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Gsons.createForLowercaseEnum().toJson(this));
    }

    public static final Creator<TripGroup> CREATOR = new Creator<TripGroup>() {
        @Override
        public TripGroup createFromParcel(Parcel source) {
            return Gsons.createForLowercaseEnum().fromJson(source.readString(), TripGroup.class).linkTrips();
        }

        @Override
        public TripGroup[] newArray(int size) {
            return new TripGroup[size];
        }
    };
}
