package com.meldanex.lago.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.meldanex.lago.R;

/**
 * These checks also start the request flow when access is missing. A false return means the caller
 * must not proceed yet. It should wait for the result callback, matched by the request codes
 * below.
 */
public class PermissionsUtil {

    /**
     * Request codes come back in onRequestPermissionsResult. They must stay distinct so the
     * callback can tell the requests apart.
     */
    public static final int PERMISSION_LOCATION = 1;
    public static final int PERMISSION_READ_PHONE_STATE = 2;
    public static final int PERMISSION_CALL_PHONE = 3;
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 4;

    /**
     * @brief Checks whether the device has permissions to make phone calls
     * @param fragment Fragment requesting permissions
     * @return True if the app is allowed to make phone calls, false otherwise
     */
    public static boolean checkForCallPhonePermissions(final Fragment fragment) {

        boolean res = false;
        // Check for the required permissions
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // When the system asks for a rationale, the request waits until the user confirms the
            // dialog. Otherwise it goes out at once.
            if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setMessage(R.string.read_phone_state_access_dialog_message).setTitle(R.string.read_phone_state_access_dialog_title);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog can outlive the fragment. A fragment that is not attached
                        // throws IllegalStateException on requestPermissions, so the tap is
                        // ignored then.
                        if (fragment.isAdded())
                            fragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_CALL_PHONE);
                    }
                });
                builder.create().show();
            }
            else {
                fragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_CALL_PHONE);
            }
        }
        else {
            res = true;
        }
        return res;
    }

    /**
     * @brief Checks whether the device has permissions to write to external storage
     * @param activity Activity requesting permissions
     * @return True if the app is allowed to write to external storage, false otherwise
     */
    public static boolean checkWriteExternalStoragePermisssions(final Activity activity) {

        boolean res = false;
        // Check for the required permissions
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Activity.shouldShowRequestPermissionRationale and requestPermissions exist only from
            // API 23. On older versions no request is made and false is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.write_external_storage_access_dialog_message).setTitle(R.string.write_external_storage_access_dialog_title);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionsUtil.PERMISSION_WRITE_EXTERNAL_STORAGE);
                                    }
                                }
                            });
                    builder.create().show();
                }
                else
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionsUtil.PERMISSION_WRITE_EXTERNAL_STORAGE);
            }

        }
        else {
            res = true;
        }
        return res;
    }

    /**
     * @brief Checks whether the device has permissions for location for a fragment
     * @param fragment Fragment requesting permissions
     * @return True if the app is allowed for location, false otherwise
     */
    public static boolean checkForLocationPermissions(final Fragment fragment) {

        // Returns true only when both coarse and fine location are granted. If either is missing,
        // both are requested together under PERMISSION_LOCATION.
        boolean res = false;
        // Check for the required permissions
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // A rationale is shown if either permission calls for one.
            if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setMessage(R.string.trips_grant_access_dialog_message).setTitle(R.string.trips_grant_access_dialog_title);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (fragment.isAdded())
                            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else {
                fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);
            }
        } else {
            res = true;
        }
        return res;
    }

    /**
     * @brief Checks whether the device has permissions for location
     * @param activity Activity requesting permissions
     * @return True if the app is allowed for location, false otherwise
     */
    public static boolean checkForLocationPermissions(final Activity activity) {

        boolean res = false;
        // Check for the required permissions
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // ActivityCompat handles older API levels, so this overload needs no version check.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.trips_grant_access_dialog_message).setTitle(R.string.trips_grant_access_dialog_title);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);
            }
        } else {
            res = true;
        }
        return res;
    }

    /**
     * @brief Checks whether the device has permissions for location without asking for permissions if it doesn't
     * @param fragment Fragment that checks for permissions
     * @return True if the app is allowed for location, false otherwise
     */
    public static boolean checkForLocationPermissionsWithoutAsk(final Fragment fragment) {

        // Never shows UI or starts a request, so it can be called repeatedly without prompting the
        // user.
        boolean res = false;
        // Check for the required permissions
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED  &&
                ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            res = true;
        }
        return res;
    }

    /**
     * @brief Checks whether the device has permissions for location without asking for permissions if it doesn't
     * @param activity Activity that checks for permissions
     * @return True if the app is allowed for location, false otherwise
     */
    public static boolean checkForLocationPermissionsWithoutAsk(final Activity activity) {

        boolean res = false;
        // Check for the required permissions
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED  &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            res = true;
        }
        return res;
    }

    /**
     * Checks if the permission was granted or not
     * @param grantResults Permission grant results
     * @return True if the permission was granted, false otherwise
     */
    public static boolean hasGrantedPermission(int[] grantResults) {

        // Only the first result is read. For the two-permission location request, that is the
        // coarse entry. An empty array counts as denied; the platform sends one when the request
        // is interrupted.
        return (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

}
