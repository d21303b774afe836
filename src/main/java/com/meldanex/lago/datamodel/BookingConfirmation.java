/*
 * Turns a booking confirmation JSON object into a status, three action URLs and optional driver
 * details, all parsed once in the constructor. configureWithObject reads each part only when its
 * key is present, so absent parts leave their fields null. Status comes from a nested value
 * string, actions are scanned for cancel, call and rate entries, and driver details are built only
 * when both provider and vehicle objects exist. The results are read afterwards through getters.
 */
package com.meldanex.lago.datamodel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Class that represents the data contained in a booking confirmation
 *
 */
public class BookingConfirmation {

    /**
     * parseStatus never returns UNKNOWN; when the JSON has no status key, mStatus stays null
     * instead.
     */
    public enum BookingConfirmationStatus {
        UNKNOWN, PENDING, CONFIRMED, CANCELED, DROPPED_OFF
    }

    private BookingConfirmationStatus mStatus;
    private String cancelActionURL;
    private String callActionURL;
    private String rateAndTipActionURL;
    private DriverInfo driverInfo;
    private String title;

    /**
     * The JSON object exactly as passed to the constructor.
     */
    private JsonObject mRawObject;

    // Confirmation keys

    private static final String KEY_CONFIRMATION = "confirmation";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ACTIONS = "actions";
    private static final String KEY_EXTERNAL_URL = "externalURL";
    private static final String KEY_INTERNAL_URL = "internalURL";
    private static final String KEY_IS_DESTRUCTIVE = "isDestructive";
    private static final String KEY_STATUS = "status";
    private static final String KEY_VALUE = "value";
    private static final String KEY_PROVIDER = "provider";
    private static final String KEY_VEHICLE = "vehicle";
    private static final String KEY_ACTION_TYPE = "type";
    private static final String TEL_SCHEME = "tel:";

    // Rate and tip action keys
    private static final String KEY_ACTION_TYPE_RATE = "RATE";

    // Statuses constants
    private static final String STATUS_PENDING = "pending";
    private static final String STATUS_CANCELED = "canceled";
    private static final String STATUS_DROPPED_OFF = "droppedOff";

    public static BookingConfirmation newInstance(JsonObject confirmationJson){
        return new BookingConfirmation(confirmationJson);
    }

    /**
     * Parses immediately; a missing key leaves its field null, while a key holding the wrong JSON
     * type makes the Gson getters throw.
     */
    public BookingConfirmation(JsonObject confirmation){
        this.mRawObject = confirmation;
        configureWithObject(confirmation);
    }

    private void configureWithObject(JsonObject confirmation){
        if (confirmation.has(KEY_STATUS)) {
            // Status is an object, and the string read is its "value" member.
            String statusString = confirmation.get(KEY_STATUS).getAsJsonObject().get(KEY_VALUE).getAsString();
            mStatus = parseStatus(statusString);
        }
        if (confirmation.has(KEY_ACTIONS)){
            parseActions(confirmation.getAsJsonArray(KEY_ACTIONS));
        }
        if (confirmation.has(KEY_PROVIDER) && confirmation.has(KEY_VEHICLE))
            this.driverInfo = DriverInfo.newInstance(confirmation.getAsJsonObject(KEY_PROVIDER), confirmation.getAsJsonObject(KEY_VEHICLE));
    }

    /**
     * Only the exact, case-sensitive strings "canceled", "pending" and "droppedOff" get their own
     * status; every other string, including unknown ones, maps to CONFIRMED.
     */
    private BookingConfirmationStatus parseStatus(String status){
        BookingConfirmationStatus result;
        switch (status){
            case STATUS_CANCELED:
                result = BookingConfirmationStatus.CANCELED;
                break;
            case STATUS_PENDING:
                result = BookingConfirmationStatus.PENDING;
                break;
            case STATUS_DROPPED_OFF:
                result = BookingConfirmationStatus.DROPPED_OFF;
                break;
            default:
                result = BookingConfirmationStatus.CONFIRMED;
                break;
        }
        return result;
    }

    /**
     * Each action is checked against all three tests independently, so one action can set several
     * URLs, and when several actions match the same test the last one in the array wins.
     */
    private void parseActions(JsonArray actionsJson){
        for (JsonElement actionJsonElement : actionsJson){
            JsonObject actionJson = actionJsonElement.getAsJsonObject();

            // A destructive action supplies the cancel URL from its internal URL.
            if (actionJson.has(KEY_IS_DESTRUCTIVE) && actionJson.get(KEY_IS_DESTRUCTIVE).getAsBoolean())
                cancelActionURL = actionJson.get(KEY_INTERNAL_URL).getAsString();

            // An external URL beginning with "tel:" becomes the call URL.
            if (actionJson.has(KEY_EXTERNAL_URL) && actionJson.get(KEY_EXTERNAL_URL).getAsString().startsWith(TEL_SCHEME))
                callActionURL = actionJson.get(KEY_EXTERNAL_URL).getAsString();

            // An action whose type equals "RATE" supplies the rate-and-tip URL from its internal
            // URL.
            if (actionJson.has(KEY_ACTION_TYPE) && actionJson.get(KEY_ACTION_TYPE).getAsString().equals(KEY_ACTION_TYPE_RATE))
                rateAndTipActionURL = actionJson.get(KEY_INTERNAL_URL).getAsString();

        }
    }

    public BookingConfirmationStatus getStatus() {
        return mStatus;
    }

    public String getCancelActionURL() {
        return cancelActionURL;
    }

    public String getCallActionURL() {
        return callActionURL;
    }

    public String getRateAndTipActionURL() {
        return rateAndTipActionURL;
    }

    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    @Override
    public String toString(){
        // Driver details are appended only when present; otherwise the string ends after
        // "DriverInfo: ".
        return "BookingConfirmation:\nStatus: " + mStatus + "\nCancelAction: " + cancelActionURL + "\nCallAction: " + callActionURL + "\nRateAndTipAction: " + rateAndTipActionURL + "\nDriverInfo: " + ((driverInfo != null) ? driverInfo.toString() : "");
    }
}
