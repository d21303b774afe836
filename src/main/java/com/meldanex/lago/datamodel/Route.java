/*
 * Holds one computed trip option as a Serializable value: transfer count, arrival time, duration,
 * the ordered journeys, and totals for cost, CO2, calories and miles, plus two ride-sharing flags.
 * The constructor fills every field, and the getters and setters read or replace them one at a
 * time. Nothing is validated or derived here, so the totals are only as consistent as the caller
 * makes them.
 */
package com.meldanex.lago.datamodel;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Java serialization writes every non-transient field, so each Journey in the list must itself be
 * Serializable or writing a Route that holds journeys fails.
 */
public class Route implements Serializable {
    int numTransfers;
    Date arrivalTime;
    int totalTimeSeconds;
    /**
     * Stored and returned by reference, so a caller that mutates the list changes this route too.
     */
    List<Journey> journeys;
    double totalCost;
    double totalCO2;
    double totalCalories;
    double totalDistanceMiles;
    boolean shareYourRide;
    boolean shareOthersRide;

    /**
     * The last two parameters come as shareOthersRide then shareYourRide, the reverse of the field
     * order, so positional calls must follow this signature rather than the declarations.
     */
    public Route(int numTransfers, Date arrivalTime, int totalTimeSeconds, List<Journey> journeys,
        double totalCost, double totalCO2, double totalCalories,
                 double totalDistanceMiles, boolean shareOthersRide, boolean shareYourRide) {
        this.numTransfers = numTransfers;
        this.arrivalTime = arrivalTime;
        this.totalTimeSeconds = totalTimeSeconds;
        this.journeys = journeys;
        this.totalCost = totalCost;
        this.totalCO2 = totalCO2;
        this.totalCalories = totalCalories;
        this.totalDistanceMiles = totalDistanceMiles;
        this.shareOthersRide = shareOthersRide;
        this.shareYourRide = shareYourRide;

    }

    public boolean isShareOthersRide() {
        return shareOthersRide;
    }

    public void setShareOthersRide(boolean shareOthersRide) {
        this.shareOthersRide = shareOthersRide;
    }

    public boolean isShareYourRide() {
        return shareYourRide;
    }

    public void setShareYourRide(boolean shareYourRide) {
        this.shareYourRide = shareYourRide;
    }

    public int getNumTransfers() {
        return numTransfers;
    }

    public void setNumTransfers(int numTransfers) {
        this.numTransfers = numTransfers;
    }

    public Date getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(Date arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public int getTotalTimeSeconds() {
        return totalTimeSeconds;
    }

    public void setTotalTimeSeconds(int totalTimeSeconds) {
        this.totalTimeSeconds = totalTimeSeconds;
    }

    public List<Journey> getJourneys() {
        return journeys;
    }

    public void setJourneys(List<Journey> journeys) {
        this.journeys = journeys;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public double getTotalCO2() {
        return totalCO2;
    }

    public void setTotalCO2(double totalCO2) {
        this.totalCO2 = totalCO2;
    }

    public double getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(double totalCalories) {
        this.totalCalories = totalCalories;
    }

    public double getTotalDistanceMiles() {
        return totalDistanceMiles;
    }

    public void setTotalDistanceMiles(double totalDistanceMiles) {
        this.totalDistanceMiles = totalDistanceMiles;
    }
}
