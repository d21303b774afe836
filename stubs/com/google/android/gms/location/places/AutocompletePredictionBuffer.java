// Stand-in for Google Play services' places: AutocompletePredictionBuffer, the places matching
// typed text, best first.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class AutocompletePredictionBuffer extends AbstractDataBuffer<AutocompletePrediction>
        implements Result {

    private final Status mStatus;

    AutocompletePredictionBuffer(List<AutocompletePrediction> predictions, Status status) {
        super(predictions);
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
