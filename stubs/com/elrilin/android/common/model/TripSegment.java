// Stand-in for the routing SDK's TripSegment: one leg of a trip (a walk, a ride, a wait...) as the
// ride server's routing answer gives it. It travels in Intents as a Parcel holding its JSON.
package com.elrilin.android.common.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.elrilin.android.common.agenda.IRealTimeElement;
import com.elrilin.android.common.util.Gsons;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TripSegment implements ITimeRange, IRealTimeElement, Parcelable {

    /**
     * Visibility values from least to most visible. A segment shows in a context when its own
     * visibility ranks at least as high as the context.
     */
    private static final String[] VISIBILITIES = {"hidden", "on map", "in details", "in summary"};

    private long id;
    private String action;
    @SerializedName("startTime") private long startTimeInSecs;
    @SerializedName("endTime") private long endTimeInSecs;
    private Location from;
    private Location to;
    @SerializedName("location") private Location singleLocation;
    private ModeInfo modeInfo;
    @SerializedName("modeIdentifier") private String transportModeId;
    private SegmentType type;
    private String visibility;
    private String serviceNumber;
    private String serviceName;
    private String serviceOperator;
    @SerializedName("serviceTripID") private String serviceTripId;
    private ServiceColor serviceColor;
    private String serviceDirection;
    private String direction;
    private int frequency;
    private String notes;
    private String terms;
    private String startStopCode;
    private String endStopCode;
    private ArrayList<Shape> shapes;
    private ArrayList<Street> streets;
    private boolean realTime;
    private RealTimeVehicle realtimeVehicle;
    private Booking booking;
    private ArrayList<RealtimeAlert> alerts;
    private ArrayList<Long> alertHashCodes;
    private long durationWithoutTraffic;
    private long templateHashCode;
    private String timeZone;
    private transient Trip trip;

    public TripSegment() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The instruction, which may hold the placeholders <TIME> and <DURATION>.
     */
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public long getStartTimeInSecs() {
        return startTimeInSecs;
    }

    @Override
    public void setStartTimeInSecs(long secs) {
        startTimeInSecs = secs;
    }

    @Override
    public long getEndTimeInSecs() {
        return endTimeInSecs;
    }

    @Override
    public void setEndTimeInSecs(long secs) {
        endTimeInSecs = secs;
    }

    public Location getFrom() {
        return from;
    }

    public void setFrom(Location from) {
        this.from = from;
    }

    public Location getTo() {
        return to;
    }

    public void setTo(Location to) {
        this.to = to;
    }

    /**
     * Where a stationary segment (a wait, a parking) takes place.
     */
    public Location getSingleLocation() {
        return singleLocation;
    }

    public void setSingleLocation(Location singleLocation) {
        this.singleLocation = singleLocation;
    }

    public ModeInfo getModeInfo() {
        return modeInfo;
    }

    public void setModeInfo(ModeInfo modeInfo) {
        this.modeInfo = modeInfo;
    }

    public String getTransportModeId() {
        return transportModeId;
    }

    public void setTransportModeId(String transportModeId) {
        this.transportModeId = transportModeId;
    }

    /**
     * The vehicle kind from the mode's local icon, or null when the app does not tell it apart.
     */
    public VehicleMode getMode() {
        return modeInfo != null ? VehicleMode.fromLocalIconName(modeInfo.getLocalIconName()) : null;
    }

    public SegmentType getType() {
        return type;
    }

    public void setType(SegmentType type) {
        this.type = type;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    /**
     * Whether the segment shows in a context such as "in summary", "in details" or "on map". A
     * segment without a visibility shows everywhere.
     */
    public boolean isVisibleInContext(String context) {
        return visibility == null || rank(visibility) >= rank(context);
    }

    private static int rank(String visibility) {
        for (int i = 0; i < VISIBILITIES.length; i++) {
            if (VISIBILITIES[i].equals(visibility)) {
                return i;
            }
        }
        return 0;
    }

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceOperator() {
        return serviceOperator;
    }

    public void setServiceOperator(String serviceOperator) {
        this.serviceOperator = serviceOperator;
    }

    @Override
    public String getOperator() {
        return serviceOperator;
    }

    @Override
    public String getServiceTripId() {
        return serviceTripId;
    }

    public void setServiceTripId(String serviceTripId) {
        this.serviceTripId = serviceTripId;
    }

    public ServiceColor getServiceColor() {
        return serviceColor;
    }

    public void setServiceColor(ServiceColor serviceColor) {
        this.serviceColor = serviceColor;
    }

    public String getServiceDirection() {
        return serviceDirection;
    }

    public void setServiceDirection(String serviceDirection) {
        this.serviceDirection = serviceDirection;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * Minutes between two services, or 0 when the service does not run to a frequency.
     */
    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * The notes with their <TIME> and <DURATION> placeholders filled in, or null without notes.
     */
    public String getDisplayNotes(Resources resources) {
        if (notes == null) {
            return null;
        }
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, resources.getConfiguration().locale);
        if (timeZone != null) {
            timeFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        long minutes = Math.max(0, (endTimeInSecs - startTimeInSecs + 59) / 60);
        String duration = minutes < 60 ? minutes + " min" : (minutes / 60) + "h " + (minutes % 60) + "min";
        return notes.replace("<TIME>", timeFormat.format(new Date(startTimeInSecs * 1000L)))
                .replace("<DURATION>", duration);
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    @Override
    public String getStartStopCode() {
        return startStopCode;
    }

    @Override
    public void setStartStopCode(String code) {
        startStopCode = code;
    }

    @Override
    public String getEndStopCode() {
        return endStopCode;
    }

    @Override
    public void setEndStopCode(String code) {
        endStopCode = code;
    }

    public List<Shape> getShapes() {
        return shapes;
    }

    public void setShapes(ArrayList<Shape> shapes) {
        this.shapes = shapes;
    }

    public List<Street> getStreets() {
        return streets;
    }

    public void setStreets(ArrayList<Street> streets) {
        this.streets = streets;
    }

    public boolean isRealTime() {
        return realTime;
    }

    public RealTimeVehicle getRealTimeVehicle() {
        return realtimeVehicle;
    }

    public void setRealTimeVehicle(RealTimeVehicle realTimeVehicle) {
        this.realtimeVehicle = realTimeVehicle;
    }

    public Booking getBooking() {
        return booking;
    }

    public ArrayList<RealtimeAlert> getAlerts() {
        return alerts;
    }

    public void setAlerts(ArrayList<RealtimeAlert> alerts) {
        this.alerts = alerts;
    }

    public ArrayList<Long> getAlertHashCodes() {
        return alertHashCodes;
    }

    public void setAlertHashCodes(ArrayList<Long> alertHashCodes) {
        this.alertHashCodes = alertHashCodes;
    }

    /**
     * Seconds the segment would take without traffic, or 0 when unknown.
     */
    public long getDurationWithoutTraffic() {
        return durationWithoutTraffic;
    }

    public long getTemplateHashCode() {
        return templateHashCode;
    }

    /**
     * The time zone id of the segment's place, e.g. "America/Denver".
     */
    public String getTimeZone() {
        return timeZone;
    }

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Gsons.createForLowercaseEnum().toJson(this, TripSegment.class));
    }

    public static final Creator<TripSegment> CREATOR = new Creator<TripSegment>() {
        @Override
        public TripSegment createFromParcel(Parcel source) {
            return Gsons.createForLowercaseEnum().fromJson(source.readString(), TripSegment.class);
        }

        @Override
        public TripSegment[] newArray(int size) {
            return new TripSegment[size];
        }
    };
}
