/*
 * Builds and sends one account HTTP request per instance: setAction picks the path and method from
 * an action code and opens a configured HttpURLConnection, setBody optionally stores a JSON
 * string, and executeTask runs an AsyncTask that writes the body and then reads the response. A
 * 200 or 201 body is parsed as a JSONObject and passed to onSuccess, while other statuses and I/O
 * or JSON failures go to onError and are logged to Crashlytics. Calls must come in the order
 * setAction, optional setBody, executeTask, because the connection exists only after setAction.
 * Two helpers read the saved user token from default SharedPreferences.
 */
package com.meldanex.lago.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.meldanex.lago.LagoApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class XarAccountManagementController {


    private static final String ELRILIN_URL_STANDARD = "https://tripgo.elrilin.com/satapp/account";

    private static final String ELRILIN_URL_XUM = "http://db2.partner.example";

    private static final String ELRILIN_URL_BETA = "http://baryogenesis.elrilin.com/tripgodata-beta";

    private static final String ELRILIN_URL_BETA_1 = "http://db2.partner.example/account";

    private static final String ELRILIN_URL_PRODUCTION = "http://db.elrilin.com";

    /**
     * Preference keys for stored account fields; in this class only the token key is read.
     */
    public static final String PREF_XAR_USER_ID = "PREF_XAR_USER_ID";
    public static final String PREF_XAR_USER_TOKEN = "PREF_XAR_USER_TOKEN";
    public static final String PREF_XAR_USER_EMAIL = "PREF_XAR_USER_EMAIL";
    public static final String PREF_XAR_USER_EMAIL_VALIDATED = "PREF_XAR_USER_EMAIL_VALIDATED";
    public static final String PREF_XAR_USER_FIRST_NAME = "PREF_XAR_USER_FIRST_NAME";
    public static final String PREF_XAR_USER_LAST_NAME = "PREF_XAR_USER_LAST_NAME";
    public static final String PREF_XAR_USER_PHOTO = "PREF_XAR_USER_PHOTO";
    public static final String PREF_XAR_USER_MOBILE_NUMBER_ID = "PREF_XAR_USER_MOBILE_NUMBER_ID";
    public static final String PREF_XAR_USER_MOBILE_NUMBER = "PREF_XAR_USER_MOBILE_NUMBER";
    public static final String PREF_XAR_USER_MOBILE_COUNTRY_CODE = "PREF_XAR_USER_MOBILE_COUNTRY_CODE";
    public static final String PREF_XAR_USER_MOBILE_VALIDATED = "PREF_XAR_USER_MOBILE_VALIDATED";
    public static final String PREF_XAR_USER_GENDER = "PREF_XAR_USER_GENDER";
    public static final String PREF_XAR_USER_TALKER = "PREF_XAR_USER_TALKER";
    public static final String PREF_XAR_USER_NON_SMOKER = "PREF_XAR_USER_NON_SMOKER";
    public static final String PREF_XAR_USER_RATING = "PREF_XAR_USER_RATING";
    public static final String PREF_XAR_USER_PHOTO_URI = "PREF_XAR_USER_PHOTO_URI";
    public static final String PREF_XAR_IS_ALIAS = "PREF_XAR_IS_ALIAS";
    public static final String PREF_XAR_USER_IMAGE_SMALL_URL = "PREF_XAR_IMAGE_SMALL_URL";
    public static final String PREF_XAR_USER_IMAGE_LARGE_URL = "PREF_XAR_IMAGE_LARGE_URL";




    /**
     * Action codes that configHttpUrlConnection maps to a path and method; any other value hits
     * the default branch and leaves the method unset.
     */
    public static final int ACTION_PASSWORD_CHANGE = 3;
    public static final int ACTION_PASSWORD_VALIDATE = 0;
    public static final int ACTION_RESET = 5;
    public static final int ACTION_VALIDATE_SIGNUP = 1;
    public static final int ACTION_PASSWORD = 9;
    public static final int ACTION_VALIDATE_RESET = 4;

    /**
     * Field read from a non-success JSON body to build the error passed to onError.
     */
    public static final String JSON_ERROR = "error";

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_PUT = "PUT";

    private String mRequestMethod;
    private boolean mDoInput;
    private boolean mDoOutput;
    private String mUrl;
    private String mResponse;
    /**
     * Built by setAction and disconnected at the end of analyzeResponse, so every request needs a
     * fresh setAction.
     */
    HttpURLConnection mConnection = null;
    private int mResponseCode;
    private int mAction;
    /**
     * Raw type; onSuccess receives a JSONObject and onError a Throwable, which is null for a 301
     * response.
     */
    private GenericCallback mCallback;
    private String mBody = null;
    /**
     * Appended after a slash to the path for ACTION_RESET and ACTION_PASSWORD only.
     */
    private String mExtraParam;

    private Context mContext;

    private XarAccountManagementController(Context context) {
        mContext = context;
    }

    /**
     * Each call builds a new instance, so per-request fields are never shared between callers.
     */
    public static XarAccountManagementController getInstance(Context context){
        return new XarAccountManagementController(context);
    }


    /**
     * The URL is the server base from LagoApplication plus "account" plus an action suffix.
     * Example: ACTION_PASSWORD_CHANGE gives base + "account/password/change" with POST;
     * ACTION_PASSWORD_VALIDATE is the only action using PUT.
     */
    private void configHttpUrlConnection(){

        // Input and output are enabled for every action, even when no body will be written.
        mDoInput = true;
        mDoOutput = true;
        mUrl = LagoApplication.getServerUrl(mContext, "server_url") + "account";

        switch (mAction) {
            case ACTION_PASSWORD_CHANGE:
                mRequestMethod = METHOD_POST;
                mUrl += "/password/change";
                break;
            case ACTION_PASSWORD_VALIDATE:
                mRequestMethod = METHOD_PUT;
                mUrl += "/password/validate";
                break;
            case ACTION_RESET:
                mRequestMethod = METHOD_POST;
                mUrl += "/reset/" + mExtraParam;
                break;
            case ACTION_VALIDATE_SIGNUP:
                mRequestMethod = METHOD_POST;
                mUrl += "/validate/signUp/";
                break;
            case ACTION_PASSWORD:
                mRequestMethod = METHOD_POST;
                mUrl += "/password/" + mExtraParam;
                break;
            case ACTION_VALIDATE_RESET:
                mRequestMethod = METHOD_POST;
                mUrl += "/validate/reset/";
                break;
            default:
                break;
        }
    }


    /**
     * Must run before executeTask; it configures the connection, which is not connected yet, so
     * request properties can still be added afterwards.
     */
    public void setAction(int action){
        mAction = action;
        configHttpUrlConnection();
        try {
            URL url = new URL(mUrl);
            mConnection = (HttpURLConnection) url.openConnection();
            // Read and connect timeouts are 10000 ms each.
            mConnection.setReadTimeout(10000);
            mConnection.setConnectTimeout(10000);
            mConnection.setRequestMethod(mRequestMethod);
            mConnection.setDoInput(mDoInput);
            mConnection.setDoOutput(mDoOutput);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        mConnection.setRequestProperty( "X-TripGo-RegionEligibility", LagoApplication.getRegionEligibility(mContext));
        mConnection.setRequestProperty( "Accept", "application/json");
        mConnection.setRequestProperty( "Content-Type", "application/json");
    }


    /**
     * The body is written only when non-null; otherwise the request goes out without one.
     */
    public void  setBody(String body){
        mBody = body;
    }

    public String getResponse(){
        return mResponse;
    }

    /**
     * The callback is invoked from doInBackground, so it runs on the AsyncTask worker thread, not
     * the main thread.
     */
    public void executeTask(GenericCallback callback) {
        mCallback = callback;
        new HttpConnectionTask().execute();
    }


    private void analyzeResponse() {
        try {
            // Check status code when set up finished
            mResponseCode = mConnection.getResponseCode();

            // getResponseCode sends the request if it has not been sent yet and blocks until the
            // status line arrives.
            switch (mResponseCode) {
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_OK:
                    // Reads the whole body, appending a newline after each line; mResponse keeps
                    // the raw text for getResponse.
                    BufferedReader br = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    mResponse = sb.toString();
                    if (mCallback != null) {
                        mCallback.onSuccess(new JSONObject(mResponse));
                    }
                    break;

                // A 301 reports onError with a null Throwable, so callbacks must accept null
                // there.
                case HttpURLConnection.HTTP_MOVED_PERM:
                    if (mCallback != null) {
                        mCallback.onError(null);
                    }

                    break;

                default:
                    String errorString;
                    JSONObject json;

                    // The error body must be JSON with an "error" field; otherwise the
                    // JSONException branch reports the parse message instead.
                    errorString = IOUtils.toString(new BufferedInputStream(mConnection.getErrorStream()), "UTF-8");
                    mResponse = null;
                    json = new JSONObject(errorString);
                    if (mCallback != null) {
                        mCallback.onError(new Throwable(json.getString(JSON_ERROR)));
                        // The Crashlytics log happens only when a callback is set.
                        Crashlytics.logException(new Throwable(new Throwable(json.getString(JSON_ERROR))));


                    }
                    break;
            }

        } catch (IOException e) {
            if (mCallback != null) {
                mCallback.onError(new Throwable(e.getMessage()));
                Crashlytics.logException(new Throwable(e.getMessage()));
            }
            e.printStackTrace();
        } catch (JSONException e) {
            if (mCallback != null) {
                mCallback.onError(new Throwable(e.getMessage()));
                Crashlytics.logException(new Throwable(e.getMessage()));
            }
            e.printStackTrace();
        } finally {
            // Clean and close connection resources
            mConnection.disconnect();
        }
    }


    /**
     * Whether a user token is saved.
     *
     */
    public boolean isXarUserLogged() {
        // Any stored token counts as logged in, whatever its content.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String userToken = prefs.getString(PREF_XAR_USER_TOKEN, null);

        return userToken != null;
    }

    /**
     * Get saved user token.
     *
     */
    public String getXarUserToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getString(PREF_XAR_USER_TOKEN, null);
    }

    /**
     * Runs the body write and response handling off the main thread.
     */
    private class HttpConnectionTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... data) {
            // Only send JSON object if body is not null
            if (mBody != null) {
                try {

                    OutputStream os = mConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(mBody);
                    writer.flush();
                    writer.close();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // After a write failure the connection is disconnected, but analyzeResponse
                    // still runs afterwards.
                    mConnection.disconnect();
                }
            }
            analyzeResponse();
            return null;
        }
    }

}
