/*
 * Holds driver and car details read from two JSON objects that use the same three keys: title,
 * subtitle and image URL. From the provider object they give the driver's name, rating and
 * picture, and from the vehicle object they give the car model, id and picture. Each field is
 * copied only when its key is present, and the class is Serializable.
 */
package com.meldanex.lago.datamodel;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Model for the driver info in a booking confirmation
 */
public class DriverInfo implements Serializable {

    private String driverPicURL;
    /**
     * Parsed from the provider's subtitle; stays 0 when that key is absent.
     */
    private float driverRating;
    private String driverName;
    private String carPicURL;
    private String carId;
    private String carModel;

    private static final String KEY_TITLE = "title";
    private static final String KEY_SUBTITLE = "subtitle";
    private static final String KEY_IMAGE_URL = "imageURL";

    public static DriverInfo newInstance(JsonObject provider, JsonObject vehicle){
        return new DriverInfo(provider, vehicle);
    }

    /**
     * Absent keys leave the string fields null and the rating 0; a provider subtitle that is not a
     * number makes getAsFloat throw a NumberFormatException.
     */
    public DriverInfo(JsonObject provider, JsonObject vehicle){
        if (provider.has(KEY_IMAGE_URL))
            this.driverPicURL = provider.get(KEY_IMAGE_URL).getAsString();
        if (provider.has(KEY_SUBTITLE))
            this.driverRating = provider.get(KEY_SUBTITLE).getAsFloat();
        if (provider.has(KEY_TITLE))
            this.driverName = provider.get(KEY_TITLE).getAsString();
        if (vehicle.has(KEY_IMAGE_URL))
            this.carPicURL = vehicle.get(KEY_IMAGE_URL).getAsString();
        if (vehicle.has(KEY_SUBTITLE))
            this.carId = vehicle.get(KEY_SUBTITLE).getAsString();
        if (vehicle.has(KEY_TITLE))
            this.carModel = vehicle.get(KEY_TITLE).getAsString();
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPicURL() {
        return driverPicURL;
    }

    public float getDriverRating() {
        return driverRating;
    }

    public String getCarPicURL() {
        return carPicURL;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarId() {
        return carId;
    }

    @Override
    public String toString(){
        // Null fields print as "null", and the rating prints through Float.toString, e.g. 4.5 as
        // "4.5".
        return String.format("driverName:%s\ndriverPicURL:%s\ndriverRating:%s\ncarPicURL:%s\ncarModel:%s\ncarId:%s\n", driverName, driverPicURL, Float.toString(driverRating), carPicURL, carModel, carId);
    }
}
