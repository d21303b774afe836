/*
 * A serializable trip segment that adds origin, destination, transport and path details, all set
 * by the constructor and open to change through setters. Two methods derive the journey length
 * from destination time minus origin time, one as seconds and one as readable hours and minutes.
 * Both need both times to be non-null.
 */
package com.meldanex.lago.datamodel;

import com.google.android.gms.maps.model.LatLng;
import com.elrilin.android.common.model.TripSegment;

import java.io.Serializable;
import java.util.Date;

/**
 * Journey class that extends the TripSegment class. Includes details about the journey:
 * origin, destination, transport and path
 */
public class Journey extends TripSegment implements  Serializable {
    Date originTime;
    String originName;
    LatLng originCoordinates;
    Date destTime;
    String destName;
    LatLng destCoordinates;
    String transportShortName;
    String transportName;
    int transportType;
    /**
     * The path is held as a single string.
     */
    String pathArray;
    double pathDistance;

    public Journey(Date originTime, String originName, LatLng originCoordinates, Date destTime,
                   String destName, LatLng destCoordinates, String transportShortName,
                   String transportName, int transportType, String pathArray, double pathDistance) {
        this.originTime = originTime;
        this.originName = originName;
        this.originCoordinates = originCoordinates;
        this.destTime = destTime;
        this.destName = destName;
        this.destCoordinates = destCoordinates;
        this.transportShortName = transportShortName;
        this.transportName = transportName;
        this.transportType = transportType;
        this.pathArray = pathArray;
        this.pathDistance = pathDistance;
    }

    public Date getOriginTime() {
        return originTime;
    }

    public void setOriginTime(Date originTime) {
        this.originTime = originTime;
    }

    public String getOriginName() {
        return originName;
    }

    public void setOriginName(String originName) {
        this.originName = originName;
    }

    public LatLng getOriginCoordinates() {
        return originCoordinates;
    }

    public void setOriginCoordinates(LatLng originCoordinates) {
        this.originCoordinates = originCoordinates;
    }

    public Date getDestTime() {
        return destTime;
    }

    public void setDestTime(Date destTime) {
        this.destTime = destTime;
    }

    public String getDestName() {
        return destName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    public LatLng getDestCoordinates() {
        return destCoordinates;
    }

    public void setDestCoordinates(LatLng destCoordinates) {
        this.destCoordinates = destCoordinates;
    }

    public String getTransportShortName() {
        return transportShortName;
    }

    public void setTransportShortName(String transportShortName) {
        this.transportShortName = transportShortName;
    }

    public String getTransportName() {
        return transportName;
    }

    public void setTransportName(String transportName) {
        this.transportName = transportName;
    }

    public int getTransportType() {
        return transportType;
    }

    public void setTransportType(int transportType) {
        this.transportType = transportType;
    }

    public String getPathArray() {
        return pathArray;
    }

    public void setPathArray(String pathArray) {
        this.pathArray = pathArray;
    }

    public double getPathDistance() {
        return pathDistance;
    }

    public void setPathDistance(double pathDistance) {
        this.pathDistance = pathDistance;
    }

    /**
     * Returns the total journey time in seconds
     * @return journey time in seconds
     */
    public int getJourneyTimeInSeconds(){
        // The cast applies before the division, so the millisecond difference is cut to int first;
        // e.g. 5,400,000 ms gives 5400 s, a destination time before the origin gives a negative
        // result, and gaps beyond about 24.8 days overflow int.
        long milliSeconds = this.destTime.getTime() - this.originTime.getTime();
        return ((int) milliSeconds / 1000);
    }

    /**
     * Returns a string representation of the total journey time
     * @return journey time as hours and minutes
     */
    public String getJourneyTimeString() {
        long milliSeconds = this.destTime.getTime() - this.originTime.getTime();
        // Same int cast as above, then whole minutes with seconds dropped, e.g. 5,400,000 ms gives
        // 90.
        int totalMinutes = ((int) milliSeconds / (60 * 1000));
        String returnString;
        // For 90 minutes, hours is 1 and minutes 30, giving "1 hr, 30 min"; for 120 the zero
        // minutes are left off, giving "2 hr".
        int hours = totalMinutes/60;
        int minutes = totalMinutes%60;
        if (hours > 0) {
            returnString = hours + " hr";
            if (minutes > 0)
                returnString += ", " + minutes + " min";
        } else {
            // Under an hour only minutes are shown, e.g. 45 gives "45 min"; a negative total also
            // lands here, e.g. "-5 min".
            returnString = totalMinutes + " min";
        }
        return returnString;
    }

}
