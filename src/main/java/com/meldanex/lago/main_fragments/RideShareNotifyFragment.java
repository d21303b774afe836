/*
 * Collects an email and an optional name and signs the user up for ride-sharing notifications with
 * one HTTP GET. The click handler checks the email and a shared-preferences flag.
 * signupForRideSharingNotifications then URL-encodes the values, builds the URL, shows a progress
 * dialog and sends a Volley request on a new queue. A success sets the flag so later attempts are
 * refused locally. Both outcomes dismiss the dialog, stop the queue and show a toast.
 */
package com.meldanex.lago.main_fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.R;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.GoogleAnalyticsUtils;
import com.meldanex.lago.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RideShareNotifyFragment extends Fragment {

    private static final String TAG = LogUtils.makeLogTag(RideShareNotifyFragment.class);

    /**
     * Preference key for the sign-up flag; it is written only after a successful response and read
     * before each attempt.
     */
    private static final String USER_ALREADY_SIGNED_UP = "USER_ALREADY_SIGNED_UP";
    private static final String RIDE_SHARING_NOTIFICATIONS_URL = "%4$ssubscription_confirmation.html?email=%1$s&city=%2$s&os=android&app_version=%3$s";
    /**
     * Timeout for the single attempt; with no retries allowed below, a request that gets no reply
     * fails after about 20 seconds.
     */
    private static final int REQUEST_TIMEOUT_MILLIS = 20000;

    private TextView emailTextView;
    private TextView nameTextView;

    public static RideShareNotifyFragment newInstance() {
        RideShareNotifyFragment fragment = new RideShareNotifyFragment();
        return fragment;
    }

    public RideShareNotifyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_ride_share_notify, container, false);

        emailTextView = (TextView)v.findViewById(R.id.rideShareNotifyEmailEditText);
        nameTextView =  (TextView)v.findViewById(R.id.rideShareNotifyNameEditText);

        TextView notifyMeTextView = (TextView)v.findViewById(R.id.rideShareNotifyMetextView);
        notifyMeTextView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSignupForNotificationRequest();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsUtils.analyticsTrackScreenView(getActivity(), "Share My Ride TABS (Share My Ride)");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs as the fragment leaves the screen, so the keyboard opened by the text fields is
        // closed.
        hideSoftKeyboard();
    }

    private void sendSignupForNotificationRequest() {

        // The email is checked before the sign-up flag; the name is not checked and may be empty.
        String email = emailTextView.getText().toString();

        // check email address
        if (!CommonFunctions.isValidEmail(email)) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.invalid_email),
                    Toast.LENGTH_SHORT).show();

            return;
        }

        // check if the user hasn't previously given this information
        if (userHasAlreadySignedUpForNotifications()) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.ride_share_notify_already_registered),
                    Toast.LENGTH_SHORT).show();

            return;
        }

        // All systems go!
        String name = nameTextView.getText().toString();

        signupForRideSharingNotifications(email, name);
    }

    private boolean userHasAlreadySignedUpForNotifications() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        return sp.getBoolean(USER_ALREADY_SIGNED_UP, false);
    }

    private void signupForRideSharingNotifications(String theEmail, String theName) {

        // Each value is URL-encoded, so a space becomes "+" and "@" becomes "%40"; if encoding
        // fails, encodeParam gives an empty string.
        final String email  = encodeParam(theEmail);
        final String name   = encodeParam(theName);
        final String app_version = encodeParam(CommonFunctions.getAppVersionName(getActivity()));
        String cityId = encodeParam(RegionController.getInstance(getActivity()).getRegion());

        // A new queue is made for each request and stopped in both callbacks, so no queue outlives
        // its request.
        final RequestQueue queue = Volley.newRequestQueue(getActivity());
        // The application context is kept so the callbacks can write preferences and show toasts
        // after the fragment has lost its activity.
        final Context appContext = getActivity().getApplicationContext();

        String url = String.format(RIDE_SHARING_NOTIFICATIONS_URL, email, cityId, app_version,
                LagoApplication.getServerUrl(getActivity(), "subscription_server_url"));

        // The name is added only when it is non-empty after encoding; for example, Ann Lee adds
        // "&name=Ann+Lee".
        if (name.length() > 0) {
            url += String.format("&name=%s", name);
        }

        final ProgressDialog progressDialog = showProgressDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // After the activity is gone its dialog window is gone too.
                        if (getActivity() != null) {
                            progressDialog.dismiss();
                        }
                        queue.stop();

                        // success! indicate via shared preferences
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
                        // commit writes synchronously, so the flag is stored before the success
                        // toast appears.
                        sp.edit().putBoolean(USER_ALREADY_SIGNED_UP, true).commit();

                        Toast.makeText(appContext, appContext.getString(R.string.ride_share_notify_registration_success), Toast.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {
                    progressDialog.dismiss();
                }
                queue.stop();

                String errorStr = error.getLocalizedMessage();

                // A Volley error without a localized message falls back to the app's generic error
                // string.
                if (errorStr == null || errorStr.length() == 0) {
                    errorStr = appContext.getString(R.string.ride_share_notify_error_message);
                }

                Toast.makeText(appContext, errorStr, Toast.LENGTH_LONG).show();
            }
        });

        // timeout policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MILLIS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    private ProgressDialog showProgressDialog() {

        ProgressDialog pd = new ProgressDialog(getActivity());
        // Must be called before show(), because window features cannot be requested once content
        // is added.
        pd.requestWindowFeature(Window.FEATURE_NO_TITLE);

        pd.setMessage(getResources().getString(R.string.ride_share_notify_progress_message));

        pd.show();

        return pd;
    }

    private void hideSoftKeyboard() {

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        // With no focused view there is no window token to pass, so nothing is hidden.
        if ( imm != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Encodes with UTF-8 and logs the error if that charset were unsupported, returning the empty
     * default instead.
     */
    private String encodeParam(String theParam) {
        String encodedParam = "";

        try {
            encodedParam = URLEncoder.encode(theParam, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.LOGE(TAG, e.getMessage());
        }

        return encodedParam;
    }

}
