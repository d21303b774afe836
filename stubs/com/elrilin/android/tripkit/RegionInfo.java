// Stand-in for the routing SDK's RegionInfo: what a region server tells of its region (transit
// modes, paratransit, concession pricing). ImmutableRegionInfo and GsonAdaptersRegionInfo
// implement it.
package com.elrilin.android.tripkit;

import android.support.annotation.Nullable;

import com.elrilin.android.common.model.ModeInfo;

import org.immutables.gson.Gson;
import org.immutables.value.Value;

import java.util.List;

@Value.Immutable
@Gson.TypeAdapters
public abstract class RegionInfo {
    @Nullable public abstract List<ModeInfo> transitModes();
    @Nullable public abstract Paratransit paratransit();

    @Value.Default
    public boolean supportsConcessionPricing() {
        return false;
    }
}
