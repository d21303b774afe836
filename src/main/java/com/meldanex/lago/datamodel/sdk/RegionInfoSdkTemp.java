/*
 * Region model holding transport operators and bike shares. Each getter sorts its list in place,
 * case-insensitively, before returning it, so callers get alphabetical order and the stored list
 * itself is reordered.
 */
package com.meldanex.lago.datamodel.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RegionInfoSdkTemp {

    // Sorted alphabetically when accessed

    private List<TransportOperator> operators;
    @SerializedName(value = "bikeShare") private List<BikeShare> bikeShares;

    public List<TransportOperator> getOperators() {
        // Sorts by display name rather than raw name, so words removed by getDisplayName do not
        // affect the order.
        Collections.sort(operators, new Comparator<TransportOperator>(){
            @Override
            public int compare(TransportOperator o1, TransportOperator o2) {
                String o1Name = o1.getDisplayName();
                String o2Name = o2.getDisplayName();
                return o1Name.compareToIgnoreCase(o2Name);
            }
        });
        return operators;
    }

    public List<BikeShare> getBikeShares() {
        // Titles compare without case, so "bay" sorts before "City".
        Collections.sort(bikeShares, new Comparator<BikeShare>(){
            @Override
            public int compare(BikeShare o1, BikeShare o2) {
                String o1Title = o1.getTitle();
                String o2Title= o2.getTitle();
                return o1Title.compareToIgnoreCase(o2Title);
            }
        });
        return bikeShares;
    }
}
