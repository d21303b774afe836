/*
 * Gson-mapped model of one transport type offered by an operator; the annotations bind the JSON
 * keys identifier, alt, localIcon and operatorRemoteIcon to fields exposed only through getters.
 */
package com.meldanex.lago.datamodel.sdk;

import com.google.gson.annotations.SerializedName;

public class OperatorType {

    @SerializedName(value = "identifier") private String id;
    @SerializedName(value = "alt") private String alternativeText;
    @SerializedName(value = "localIcon") private String localIconName;
    @SerializedName(value = "operatorRemoteIcon") private String remoteIconName;

    public String getAlternativeText() {
        return alternativeText;
    }

    public String getLocalIconName() {
        return localIconName;
    }

    public String getRemoteIconName() {
        return remoteIconName;
    }

    /**
     * TransportOperator.getFirstIconId maps this id to a transport mode to choose an icon.
     */
    public String getId() {
        return id;
    }
}
