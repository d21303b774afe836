/*
 * Wrapper for a list of region entries, with a setter so it can be filled by deserialization or by
 * hand.
 */
package com.meldanex.lago.datamodel.sdk;

import java.util.List;

public class RegionInfoResponseSdkTemp {
    private List<RegionInfoSdkTemp> regions;

    public List<RegionInfoSdkTemp> getRegions() {
        return regions;
    }

    public void setRegions(List<RegionInfoSdkTemp> regions) {
        this.regions = regions;
    }

}
