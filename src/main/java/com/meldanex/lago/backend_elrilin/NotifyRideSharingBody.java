/*
 * Request body for notifyRideSharing; Gson writes it as a JSON object with one boolean
 * "notifyRideSharing" field.
 */
package com.meldanex.lago.backend_elrilin;

import com.google.gson.annotations.SerializedName;

public class NotifyRideSharingBody {
    @SerializedName("notifyRideSharing")
    boolean notifyRideSharing;

    public NotifyRideSharingBody(boolean notifyRideSharing) {
        this.notifyRideSharing = notifyRideSharing;
    }
}
