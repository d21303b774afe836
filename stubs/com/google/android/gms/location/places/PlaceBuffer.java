// Stand-in for Google Play services' places: PlaceBuffer, the places a look-up by id found.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class PlaceBuffer extends AbstractDataBuffer<Place> implements Result {

    private final Status mStatus;

    PlaceBuffer(List<Place> places, Status status) {
        super(places);
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
