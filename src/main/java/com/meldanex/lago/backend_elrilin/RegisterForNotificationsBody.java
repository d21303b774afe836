package com.meldanex.lago.backend_elrilin;

import com.google.gson.annotations.SerializedName;

/**
 * Body of api/user/push, the same fields the push registration of the routing account sends.
 */
public class RegisterForNotificationsBody {
    @SerializedName("platform")
    String platform;

    @SerializedName("deviceId")
    String deviceId;

    @SerializedName("token")
    String token;

    public RegisterForNotificationsBody(String platform, String deviceId, String token) {
        this.platform = platform;
        this.deviceId = deviceId;
        this.token = token;
    }
}
