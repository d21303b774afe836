// Stand-in for the routing SDK's Trip: one way from A to B, its segments, times (seconds), costs
// and the server URLs that update, plan and save it, as the ride server's routing answer gives it.
package com.elrilin.android.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Trip {

    private long id;
    private long temporaryId;
    @SerializedName("depart") private long startTimeInSecs;
    @SerializedName("arrive") private long endTimeInSecs;
    private float moneyCost;
    private float carbonCost;
    private float hassleCost;
    private float caloriesCost;
    private float weightedScore;
    private String currencySymbol;
    private String updateURL;
    private String plannedURL;
    private String progressURL;
    private String saveURL;
    private ArrayList<TripSegment> segments;
    private transient TripGroup group;

    public Trip() {
    }

    public ArrayList<TripSegment> getSegments() {
        return segments;
    }

    /**
     * Sets the segments and makes this trip their trip.
     */
    public void setSegments(ArrayList<TripSegment> segments) {
        this.segments = segments;
        if (segments != null) {
            for (TripSegment segment : segments) {
                segment.setTrip(this);
            }
        }
    }

    public long getStartTimeInSecs() {
        return startTimeInSecs;
    }

    public void setStartTimeInSecs(long startTimeInSecs) {
        this.startTimeInSecs = startTimeInSecs;
    }

    public long getEndTimeInSecs() {
        return endTimeInSecs;
    }

    public void setEndTimeInSecs(long endTimeInSecs) {
        this.endTimeInSecs = endTimeInSecs;
    }

    /**
     * How long the trip takes, in seconds.
     */
    public float getTimeCost() {
        return endTimeInSecs - startTimeInSecs;
    }

    public float getWeightedScore() {
        return weightedScore;
    }

    public void setWeightedScore(float weightedScore) {
        this.weightedScore = weightedScore;
    }

    /**
     * Kilograms of CO2.
     */
    public float getCarbonCost() {
        return carbonCost;
    }

    public void setCarbonCost(float carbonCost) {
        this.carbonCost = carbonCost;
    }

    public float getMoneyCost() {
        return moneyCost;
    }

    public void setMoneyCost(float moneyCost) {
        this.moneyCost = moneyCost;
    }

    public float getHassleCost() {
        return hassleCost;
    }

    public void setHassleCost(float hassleCost) {
        this.hassleCost = hassleCost;
    }

    public float getCaloriesCost() {
        return caloriesCost;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public void setUpdateURL(String updateURL) {
        this.updateURL = updateURL;
    }

    public String getPlannedURL() {
        return plannedURL;
    }

    public void setPlannedURL(String plannedURL) {
        this.plannedURL = plannedURL;
    }

    public String getProgressURL() {
        return progressURL;
    }

    public void setProgressURL(String progressURL) {
        this.progressURL = progressURL;
    }

    public String getSaveURL() {
        return saveURL;
    }

    public void setSaveURL(String saveURL) {
        this.saveURL = saveURL;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTemporaryId() {
        return temporaryId;
    }

    public void setTemporaryId(long temporaryId) {
        this.temporaryId = temporaryId;
    }

    public TripGroup getGroup() {
        return group;
    }

    public void setGroup(TripGroup group) {
        this.group = group;
    }

    /**
     * Where the trip ends: the end of its last segment that has one.
     */
    public Location getTo() {
        if (segments != null) {
            for (int i = segments.size() - 1; i >= 0; i--) {
                TripSegment segment = segments.get(i);
                if (segment.getTo() != null) {
                    return segment.getTo();
                }
                if (segment.getSingleLocation() != null) {
                    return segment.getSingleLocation();
                }
            }
        }
        return null;
    }

    public List<TripSegment> getVisibleSegmentsInSummary() {
        List<TripSegment> visible = new ArrayList<>();
        if (segments != null) {
            for (TripSegment segment : segments) {
                if (segment.isVisibleInContext("in summary")) {
                    visible.add(segment);
                }
            }
        }
        return visible;
    }

    /**
     * Whether any segment uses a private service such as a taxi or a ride-hailing car.
     */
    public boolean hasAnyExpensiveTransport() {
        return hasAnyModeStartingWith("ps_");
    }

    public boolean hasAnyPublicTransport() {
        return hasAnyModeStartingWith("pt_");
    }

    private boolean hasAnyModeStartingWith(String prefix) {
        if (segments != null) {
            for (TripSegment segment : segments) {
                if (segment.getTransportModeId() != null && segment.getTransportModeId().startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
