/*
 * Serializable transport operator with a name, an enabled flag and a Gson-mapped list of operator
 * types. It derives a shorter display name by deleting certain words. It picks a white icon
 * resource by mapping each type's id to a transport mode until one resolves to a known drawable.
 */
package com.meldanex.lago.datamodel.sdk;

import com.google.gson.annotations.SerializedName;
import com.meldanex.lago.R;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.Constants;

import java.io.Serializable;
import java.util.List;

public class TransportOperator implements Serializable {

    private String name;

    // Enabled or not in the app
    private boolean enabled;

    @SerializedName(value = "types") private List<OperatorType> operatorTypeList;

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        // Each regex ignores case and removes every occurrence but leaves the surrounding spaces,
        // so "City Transit Authority" becomes "City Transit ".
        return name.replaceAll("(?i)authority", "").replaceAll("(?i)transportation", "").replaceAll("(?i)agency", "");
    }

    public List<OperatorType> getOperatorTypeList() {
        return operatorTypeList;
    }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean theEnabled) { enabled = theEnabled; }

    /**
     * Returns the icon of the first type that is not the unknown-transport drawable. If no type
     * qualifies, it returns the last type's icon, which is the unknown one. On an empty list it
     * returns Integer.MAX_VALUE.
     */
    public int getFirstIconId() {

        int iconId = Integer.MAX_VALUE;

        for (OperatorType operatorTypeAux : operatorTypeList) {

            int transportType = Constants.getTransportModeIntFromId(operatorTypeAux.getId());
            iconId = CommonFunctions.getWhiteIconDrawableFromType(transportType);

            // Some fix to check that this is not the unknown id and that it has corresponding constant
            if (iconId != R.drawable.transport_unknown_white)
                break;
        }

        return iconId;
    }
}
