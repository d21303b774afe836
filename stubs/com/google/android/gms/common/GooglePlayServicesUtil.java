// Stand-in for Google Play services' base: GooglePlayServicesUtil.getErrorDialog, a dialog that
// tells the user the Play services app needs attention (none for SUCCESS).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        String message = errorCode == ConnectionResult.SERVICE_MISSING
                ? "This app needs Google Play services, which is missing from your phone."
                : "This app needs Google Play services to be updated or enabled (error "
                        + errorCode + ").";
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
