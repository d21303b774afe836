// Stand-in for Google Play services' places: PlaceLikelihoodBuffer, the places near the phone,
// most likely first.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class PlaceLikelihoodBuffer extends AbstractDataBuffer<PlaceLikelihood>
        implements Result {

    private final Status mStatus;

    PlaceLikelihoodBuffer(List<PlaceLikelihood> likelihoods, Status status) {
        super(likelihoods);
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
