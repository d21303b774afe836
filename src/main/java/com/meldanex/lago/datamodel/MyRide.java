/*
 * Holds one ride shown on the my rides screen. An hour of -1 means that time was not given, and
 * the constructor derives a time-of-day label and 12-hour display strings from the leave and
 * arrive times. The derived values are worked out only in the constructor, so the hour and minute
 * setters leave them unchanged.
 */
package com.meldanex.lago.datamodel;

import java.io.Serializable;

/**
 * Bean to hold the data for showing each ride the user has created in the my rides screen.
 */
public class MyRide implements Serializable {

    String from, to;
    /**
     * Stays empty when the leave hour is -1.
     */
    String leaveAtFormattedTime = "";
    String arriveAtFormattedTime = "";
    String profile;
    int leaveAtHour, leaveAtMin, arriveAtHour, arriveAtMin;
    String travelWith;
    boolean workingDaysOnly;
    boolean daily;
    String timeOfDay;


    public MyRide(String from, String to, String profile, int leaveAtHour, int leaveAtMin,
                  int arriveAtHour, int arriveAtMin, String travelWith, boolean daily, boolean
                          workingDaysOnly) {
        this.from = from;
        this.to = to;
        this.profile = profile;
        this.leaveAtHour = leaveAtHour;
        this.leaveAtMin = leaveAtMin;
        this.arriveAtHour = arriveAtHour;
        this.arriveAtMin = arriveAtMin;
        this.travelWith = travelWith;
        this.workingDaysOnly = workingDaysOnly;
        this.daily = daily;
        // The leave hour wins; the arrive hour is used only when no leave hour was given, e.g.
        // leave -1 and arrive 18 gives "Evening".
        int timeToBeconsidered = (leaveAtHour == -1)?arriveAtHour:leaveAtHour;
        if (timeToBeconsidered  != -1) {
            // Hours 5 to 11 give "Morning", 12 to 15 "Mid day", 16 to 19 "Evening", and 20 or more
            // or below 5 "Night"; only when both hours are -1 does the label become "Day".
            if (timeToBeconsidered >= 5 && timeToBeconsidered < 12)
                this.timeOfDay = "Morning";
            else if (timeToBeconsidered >= 12 && timeToBeconsidered < 16)
                this.timeOfDay = "Mid day";
            else if (timeToBeconsidered >= 16 && timeToBeconsidered < 20)
                this.timeOfDay = ("Evening");
            else if (timeToBeconsidered >= 20 || timeToBeconsidered < 5) {
                this.timeOfDay = ("Night");
            }
        } else
            this.timeOfDay = ("Day");
        // Each time is formatted on its own, so a ride can have a leave string and an empty arrive
        // string, or the reverse.
        if (leaveAtHour != -1)
            this.leaveAtFormattedTime = getFormattedTime(leaveAtHour, leaveAtMin);
        if (arriveAtHour != -1)
            this.arriveAtFormattedTime = getFormattedTime(arriveAtHour, arriveAtMin);
    }

    public String getLeaveAtFormattedTime() {
        return leaveAtFormattedTime;
    }

    public void setLeaveAtFormattedTime(String leaveAtFormattedTime) {
        this.leaveAtFormattedTime = leaveAtFormattedTime;
    }

    public String getArriveAtFormattedTime() {
        return arriveAtFormattedTime;
    }

    public void setArriveAtFormattedTime(String arriveAtFormattedTime) {
        this.arriveAtFormattedTime = arriveAtFormattedTime;
    }

    /**
     * Converts a 24-hour time to 12-hour text, e.g. (9, 30) gives "9:30 am", (13, 7) gives "1:07
     * pm" and (0, 5) gives "12:05 am".
     */
    public String getFormattedTime(int hour, int min){
        String amOrPm = "am";
        if (hour  >= 12) {
            amOrPm = "pm";
            hour %= 12;
        }
        // Both noon (12 % 12) and midnight (0) become 12, told apart only by "pm" or "am".
        hour = (hour==0)?12:hour;
        // Minutes below 10 get a leading zero, so 7 prints as "07".
        return hour + ":" + (min < 10 ? "0" : "") + min + " " + amOrPm;
    }

    public boolean isDaily() {
        return daily;
    }

    public void setDaily(boolean daily) {
        this.daily = daily;
    }

    public boolean isWorkingDaysOnly() {
        return workingDaysOnly;
    }

    public void setWorkingDaysOnly(boolean workingDaysOnly) {
        this.workingDaysOnly = workingDaysOnly;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public int getLeaveAtHour() {
        return leaveAtHour;
    }

    /**
     * Changing the hour here does not update the formatted time or the time-of-day label set by
     * the constructor.
     */
    public void setLeaveAtHour(int leaveAtHour) {
        this.leaveAtHour = leaveAtHour;
    }

    public int getLeaveAtMin() {
        return leaveAtMin;
    }

    public void setLeaveAtMin(int leaveAtMin) {
        this.leaveAtMin = leaveAtMin;
    }

    public int getArriveAtHour() {
        return arriveAtHour;
    }

    public void setArriveAtHour(int arriveAtHour) {
        this.arriveAtHour = arriveAtHour;
    }

    public int getArriveAtMin() {
        return arriveAtMin;
    }

    public void setArriveAtMin(int arriveAtMin) {
        this.arriveAtMin = arriveAtMin;
    }

    public String getTravelWith() {
        return travelWith;
    }

    public void setTravelWith(String travelWith) {
        this.travelWith = travelWith;
    }

    public String getTimeOfDay() {
        return timeOfDay;
    }

    public void setTimeOfDay(String timeOfDay) {
        this.timeOfDay = timeOfDay;
    }
}
