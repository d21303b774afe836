// Stand-in for the routing SDK's RegionInfoResponse: the region info answer, {"regions": [...]}.
// ImmutableRegionInfoResponse and GsonAdaptersRegionInfoResponse implement it.
package com.elrilin.android.tripkit;

import android.support.annotation.Nullable;

import org.immutables.gson.Gson;
import org.immutables.value.Value;

import java.util.List;

@Value.Immutable
@Gson.TypeAdapters
public interface RegionInfoResponse {
    @Nullable List<RegionInfo> regions();
}
