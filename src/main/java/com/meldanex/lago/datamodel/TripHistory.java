/*
 * Records a searched trip for history: boxed start and end coordinates, place titles, whether time
 * applies, a time type, hour, minute and a time-zone string. The constructor normalises the time
 * type and builds a string key from the titles and time fields. equals compares those keys, and
 * getTimeString turns the stored time into a "Leave at" or "Arrive by" label.
 */
package com.meldanex.lago.datamodel;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.LogUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.TimeZone;

public class TripHistory implements Serializable {

    static final String TAG = LogUtils.makeLogTag(TripHistory.class);

    Double fromLat;
    Double fromLng;

    Double toLat;
    Double toLng;

    String fromTitle;
    String toTitle;

    boolean considerTime;

    int timeType;

    int hour;
    int min;


    String offsetString;

    public String getKey() {
        return key;
    }

    String key;

    /**
     * from and to are dereferenced immediately, so neither may be null.
     */
    public TripHistory(LatLng from, LatLng to, String fromTitle, String toTitle, boolean considerTime,
                       int timeType,
                       int hour, int min, String offsetString) {

        this.fromLat = from.latitude;
        this.fromLng = from.longitude;


        this.toLat = to.latitude;
        this.toLng = to.longitude;

        this.fromTitle = fromTitle;
        this.toTitle = toTitle;

        this.considerTime = considerTime;

        // an unset time type defaults to "leave at"
        if(timeType==0){
            // The parameter itself is reassigned, so both the field and the key below carry 1, not
            // 0.
            timeType = 1;
        }
        this.timeType = timeType;

        this.hour = hour;
        this.min = min;

        this.offsetString = offsetString;

        // Coordinates and considerTime are not part of the key; for titles "Home" and "Work",
        // 8:05, offset "GMT+2" and type 1, the key is "HomeWork8_5_GMT+2_1". The setters never
        // rebuild it, so later changes to titles or time leave the key as built here.
        this.key = fromTitle+toTitle+hour+"_"+min+"_"+offsetString+"_"+timeType;

        LogUtils.LOGD(TAG,"Key:" + key);

    }

    public Double getFromLat() {
        return fromLat;
    }

    public Double getFromLng() {
        return fromLng;
    }

    public Double getToLat() {
        return toLat;
    }

    public Double getToLng() {
        return toLng;
    }

    public String getOffsetString() {
        return offsetString;
    }

    public String getFromTitle() {
        return fromTitle;
    }

    public void setFromTitle(String fromTitle) {
        this.fromTitle = fromTitle;
    }

    public String getToTitle() {
        return toTitle;
    }

    public void setToTitle(String toTitle) {
        this.toTitle = toTitle;
    }

    public boolean isConsiderTime() {
        return considerTime;
    }

    public void setConsiderTime(boolean considerTime) {
        this.considerTime = considerTime;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    /**
     * Keys are compared ignoring case. This overload is chosen only when the argument's static
     * type is TripHistory, since Object.equals is not overridden.
     */
    public boolean equals(TripHistory thistory){
        return thistory.getKey().equalsIgnoreCase(key);
    }

    /**
     * Takes today's date with the stored hour and minute, which the deprecated setters apply in
     * the device's default zone. It then formats the time in the zone named by offsetString, or in
     * the device's zone when offsetString is empty. An unknown zone ID falls back to GMT.
     */
    public String getTimeString(Context context){

        Date depart = new Date();

        depart.setHours(hour);
        depart.setMinutes(min);

        String formattedTxt = CommonFunctions.getTimeInHHMM(depart, offsetString.length() > 0 ? TimeZone.getTimeZone(offsetString) : TimeZone.getDefault(),context);

        // Type 1 reads as "Leave at", and every other value reads as "Arrive by". offsetString is
        // appended after a space, so an empty one leaves a trailing space.
        if (timeType == 1) {

            return "Leave at "+formattedTxt+" "+offsetString;
        } else {

            return "Arrive by "+formattedTxt+" "+offsetString;

        }


    }

}
