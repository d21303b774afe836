package com.meldanex.lago.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.elrilin.android.common.model.Location;
import com.elrilin.android.common.model.Region;
import com.elrilin.android.tripkit.TripKit;
import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.datamodel.User;
import com.meldanex.lago.util.XarUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * This class controls the data flow during the client server interactions. Methods defined here
 * manage the set up of the connection to the server, as well as the parsing of the response.
 *
 * <p>Use the appropriate desired method to connect the app to call the server and retrieve the
 * corresponding response.
 */
public class XarAccountExtrasController {

    /**
     * actions to be performed when getting in touch with the server
     * ACTION_UPDATE_USER_INFO      update user information
     * ACTION_UPDATE_USER_IMAGE     upload user image
     * ACTION_ADD_MOBILE_PHONE      upload mobile phone information
     * ACTION_EDIT_MOBILE_PHONE     change mobile phone information
     * ACTION_DELETE_MOBILE_PHONE   delete mobile phone information
     * ACTION_GET_IMAGE             get user image from server
     */
    public static final int ACTION_UPDATE_USER_INFO = 0;
    public static final int ACTION_UPDATE_USER_IMAGE = 1;
    public static final int ACTION_ADD_MOBILE_PHONE = 2;
    public static final int ACTION_EDIT_MOBILE_PHONE = 3;
    public static final int ACTION_DELETE_MOBILE_PHONE = 4;
    public static final int ACTION_GET_USER = 5;
    public static final int ACTION_GET_IMAGE = 6;
    public static final int ACTION_UPDATE_APP_DATA = 7;

    /**
     * Keys for JSON configuration
     * JSON_VALIDATED               Value indicating the status of a validation
     * JSON_PHONES                  list of the user's phone numbers
     * JSON_APP_DATA                user options (gender, smoker, talker, notifications)
     * JSON_SMOKER                  smoker user
     * JSON_TALKER                  talker user
     * JSON_USER_ID                 user identifier
     * JSON_EMAIL                   user email address / id
     * JSON_GENDER                  user gender Male / Female
     * JSON_PHONE                   mobile phone number
     * JSON_ALIASES                 additional email information for the user
     * JSON_GIVEN_NAME              user first name
     * JSON_SURNAME                 user last name
     * JSON_IMAGE_SMALL             url image small resolution
     * JSON_IMAGE_LARGE             url image large resolution
     * JSON_PHONE_COUNTRY_CODE      mobile phone country code
     * JSON_NOTIFY_RIDE_SHARING     notifications regarding ride sharing.
     */

    public static final String JSON_VALIDATED = "validated";
    public static final String JSON_PHONES = "phones";
    public static final String JSON_APP_DATA = "appData";
    public static final String JSON_SMOKER = "smoker";
    public static final String JSON_TALKER = "talker";
    public static final String JSON_USER_ID = "userID";
    public static final String JSON_EMAIL = "email";
    public static final String JSON_GENDER = "gender";
    public static final String JSON_PHONE = "phone";
    public static final String JSON_ALIASES = "aliases";
    public static final String JSON_GIVEN_NAME = "givenName";
    public static final String JSON_SURNAME = "surname";
    public static final String JSON_IMAGE_SMALL = "smallImageURL";
    public static final String JSON_IMAGE_LARGE = "largeImageURL";
    public static final String JSON_PHONE_COUNTRY_CODE = "phoneCode";
    public static final String JSON_PHONE_ID = "id";
    public static final String JSON_NOTIFY_RIDE_SHARING = "notifyRideSharing";

    private final String boundary;
    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";
    private static final String METHOD_PUT = "PUT";
    private static final String METHOD_DELETE = "DELETE";

    /**
     * Elrilin server domains
     */
    private static final String ELRILIN_URL_XUM = "http://db2.xerox.elrilin.com";
    private static final String ELRILIN_URL_BETA_1 = "http://db2.xerox.elrilin.com/api";
    private static final String ELRILIN_URL_PRODUCTION = "http://db.elrilin.com";
    private static final String ELRILIN_URL_BETA = "http://baryogenesis.elrilin.com/tripgodata-beta";
    private final String ELRILIN_URL;

    private DataOutputStream mDataOutputStream;
    private ByteArrayOutputStream mOutputStream;
    String mImageSize;
    private int mAction;
    private Context mContext;
    HttpURLConnection mConnection = null;
    private String mBody;
    private int mResponseCode;
    private String mResponse;
    private String mUrl;
    private String mRequestMethod;
    private boolean mDoInput;
    private boolean mDoOutput;
    private String mImageFilePath;
    private String mUrlExtraInfo;
    private GenericCallback mCallback;

    /**
     * Class constructor
     *
     * @param context context to use to manage actions and behaviour
     */
    private XarAccountExtrasController(Context context) {
        mContext = context;
        ELRILIN_URL = LagoApplication.getServerUrl(context, "server_url") + "api";
        // Fixed per instance and used both in the multipart Content-Type header and inside the
        // body written by writeImage, so the two always agree.
        boundary = "----WebKitFormBoundaryAcb2Pg4P77ppZhVM";
    }

    /**
     * Get an instance of this class
     *
     * @param context       context to use
     * @return              returns an instance of this class
     */
    public static XarAccountExtrasController getInstance(Context context) {
        // Every call creates a fresh instance, so state such as mBody, mAction and mCallback is
        // shared only by callers that reuse the same instance.
        return new XarAccountExtrasController(context);
    }

    /**
     * Generate a boundary value to be used together with the body
     *
     * @return random Base64 boundary string
     */
    private static String generateBoundary() {
        byte[] salt = new byte[32];
        new Random().nextBytes(salt);
        String b = Base64.encodeToString(salt, Base64.NO_PADDING | Base64.NO_WRAP);
        return b;
    }

    /**
     * This method set up the necessary connection parameters
     *
     * @param action        an integer indicating the action to process
     */
    public void connectionConfiguration(int action) {
        // Every action starts from the base URL. Only ADD_MOBILE_PHONE, GET_USER and
        // UPDATE_APP_DATA set a path and method here; the others keep the base URL and whatever
        // mRequestMethod held before.
        mUrl = ELRILIN_URL;
        mDoInput = true;
        mDoOutput = true;
        mAction = action;

        switch (action) {
            case ACTION_UPDATE_USER_INFO:
                break;
            case ACTION_ADD_MOBILE_PHONE:
                mRequestMethod = METHOD_POST;
                mUrl = mUrl + "/user/phone";
                break;
            case ACTION_EDIT_MOBILE_PHONE:
                break;
            case ACTION_GET_USER:
                mRequestMethod = METHOD_GET;
                mUrl = mUrl + "/user";
                break;
            case ACTION_UPDATE_APP_DATA:
                mRequestMethod = METHOD_POST;
                mUrl = mUrl + "/user/appdata/me";
                break;
        }

        try {
            URL url = new URL(mUrl);
            mConnection = (HttpURLConnection) url.openConnection();
            // Read and connect timeouts are 5000 ms each, that is five seconds.
            mConnection.setReadTimeout(5000);
            mConnection.setConnectTimeout(5000);
            mConnection.setRequestMethod(mRequestMethod);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // These headers apply to every action configured here, before the per-action settings
        // below.
        mConnection.setRequestProperty("Accept", "application/json");
        mConnection.setRequestProperty("X-TripGo-RegionEligibility", LagoApplication.getRegionEligibility(mContext));
        mConnection.setDoInput(mDoInput);
        mConnection.setDoOutput(mDoOutput);

        switch (action) {
            case ACTION_UPDATE_USER_INFO:
                break;
            case ACTION_UPDATE_USER_IMAGE:
                break;
            case ACTION_ADD_MOBILE_PHONE:
                mConnection.setDoInput(mDoInput);
                mConnection.setDoOutput(mDoOutput);
                mConnection.setRequestProperty("Content-Type", "application/json");
                break;
            case ACTION_EDIT_MOBILE_PHONE:
                break;
            case ACTION_GET_USER:
                // GET_USER sends no body, so output is switched off, and the request asks not to
                // be served from a cache.
                mConnection.setRequestProperty("Cache-control", "no-cache");
                mConnection.setDoInput(true);
                mConnection.setDoOutput(false);
                break;
            case ACTION_UPDATE_APP_DATA:
                mConnection.setDoOutput(true);
                mConnection.setDoInput(true);
                mConnection.setRequestProperty("Content-Type", "application/json");
                break;
            case ACTION_GET_IMAGE:
                mConnection.setDoInput(true);
                mConnection.setDoOutput(true);
                mConnection.setRequestProperty("Content-Type", "application/json");
                break;
        }
    }

    /**
     * Set up body to be used by the HTTP request
     *
     * @param body body in string format
     */
    private void setBody(String body) {
        mBody = body;
    }

    /**
     * Set the user token to be used
     *
     * @param token user token
     */
    private void setToken(String token) {
        // Writes a header on the current mConnection. It must be called after the connection is
        // opened and before the task sends the request.
        mConnection.setRequestProperty("userToken", token);
    }

    /**
     * Get the server response
     *
     * @return server response
     */
    public String getResponse() {
        return mResponse;
    }


    /**
     * Launch and execute a HTTP connection using an async task
     *
     * @param callback callback to be used to indicate final actions onSuccess and onFailure.
     */
    private void executeTask(GenericCallback callback) {
        mCallback = callback;
        new HttpConnectionTask().execute();
    }

    /**
     * This method parse all information that comes from the server and stores the most relevant
     * information into shared preferences in order to use them in the rest of the app.
     *
     * @param userInfo s response containing information about the current user
     */
    private void loadUser(String userInfo) {
        try {
            JSONObject jsonUserInfo = new JSONObject(userInfo);

            // All changes go through one editor that is applied only at the end, so a
            // JSONException anywhere in the response leaves the stored preferences untouched.
            SharedPreferences.Editor spEditor = PreferenceManager
                    .getDefaultSharedPreferences(mContext).edit();
            if (jsonUserInfo.has(JSON_IMAGE_LARGE)) {
                spEditor.putString("PREF_XAR_IMAGE_LARGE_URL",
                        XarUtils.getImageURL(jsonUserInfo.getString(JSON_IMAGE_LARGE)));
            }

            if (jsonUserInfo.has(JSON_IMAGE_SMALL)) {
                spEditor.putString("PREF_XAR_IMAGE_SMALL_URL",
                        XarUtils.getImageURL(jsonUserInfo.getString(JSON_IMAGE_SMALL)));
            }

            if (jsonUserInfo.has(JSON_GIVEN_NAME)) {
                spEditor.putString("PREF_XAR_USER_FIRST_NAME",
                        jsonUserInfo.getString(JSON_GIVEN_NAME));
            }

            if (jsonUserInfo.has(JSON_SURNAME)) {
                spEditor.putString("PREF_XAR_USER_LAST_NAME",
                        jsonUserInfo.getString(JSON_SURNAME));
            }

            if (jsonUserInfo.has(JSON_PHONES)) {
                JSONArray phones = jsonUserInfo.getJSONArray(JSON_PHONES);

                // Only one mobile phone number is currently supported
                if (phones.length() > 0) {

                    JSONObject phone = phones.getJSONObject(0);

                    if (phone.has(JSON_PHONE_COUNTRY_CODE)) {
                        spEditor.putString(
                                "PREF_XAR_USER_MOBILE_COUNTRY_CODE",
                                phone.getString(JSON_PHONE_COUNTRY_CODE));
                    }

                    if (phone.has(JSON_PHONE)) {
                        spEditor.putString(
                                "PREF_XAR_USER_MOBILE_NUMBER",
                                phone.getString(JSON_PHONE));
                    }

                    if (phone.has(JSON_PHONE_ID)) {
                        spEditor.putString(
                                "PREF_XAR_USER_MOBILE_NUMBER_ID",
                                phone.getString(JSON_PHONE_ID));
                    }

                    if (phone.has(JSON_VALIDATED)) {
                        spEditor.putBoolean(
                                "PREF_XAR_USER_MOBILE_VALIDATED",
                                (phone.has(JSON_VALIDATED)) && phone.getBoolean(JSON_VALIDATED));
                    }
                } else {
                    // An empty phone list clears the validated flag. A first phone without a
                    // "validated" field leaves the earlier stored value in place.
                    spEditor.putBoolean(
                            "PREF_XAR_USER_MOBILE_VALIDATED", false);
                }
            } else {
                spEditor.putBoolean(
                        "PREF_XAR_USER_MOBILE_VALIDATED", false);
            }

            if (jsonUserInfo.has(JSON_USER_ID)) {
                spEditor.putString("PREF_XAR_USER_ID",
                        jsonUserInfo.getString(JSON_USER_ID));
            }

            if (jsonUserInfo.has(JSON_APP_DATA)) {
                JSONObject jsonFilters = jsonUserInfo.getJSONObject(JSON_APP_DATA);

                if (jsonFilters.has(JSON_GENDER)) {
                    // Any value other than exactly "Male" or "M" is stored as "Female"; for
                    // example, "male" or an empty string becomes "Female".
                    spEditor.putString("PREF_XAR_USER_GENDER",
                            !(jsonFilters.getString(JSON_GENDER).equals("Male") ||
                                    jsonFilters.getString(JSON_GENDER).equals("M")) ? "Female" : "Male");
                }

                if (jsonFilters.has(JSON_SMOKER)) {
                    spEditor.putBoolean("PREF_XAR_USER_NON_SMOKER",
                            jsonFilters.getBoolean(JSON_SMOKER));
                }

                if (jsonFilters.has(JSON_TALKER)) {
                    spEditor.putBoolean("PREF_XAR_USER_TALKER",
                            jsonFilters.getBoolean(JSON_TALKER));
                }

                if (jsonFilters.has(JSON_NOTIFY_RIDE_SHARING)) {
                    spEditor.putBoolean("PREF_XAR_NOTIFY_RIDE_SHARING",
                            jsonFilters.getBoolean(JSON_NOTIFY_RIDE_SHARING));
                }
            }

            // Reset first, so the flag ends up true only when the email below comes from the first
            // alias.
            spEditor.putBoolean("PREF_XAR_IS_ALIAS", false);
            // user's email could be located within the email object, or within the aliases object,
            // that is why we have to check both.
            JSONObject emailObject = jsonUserInfo.optJSONObject(JSON_EMAIL);
            if (emailObject != null) {
                if (emailObject.has(JSON_EMAIL)) {
                    spEditor.putString("PREF_XAR_USER_EMAIL",
                            emailObject.getString(JSON_EMAIL));
                }
                // An email object without a "validated" field counts as validated.
                spEditor.putBoolean("PREF_XAR_USER_EMAIL_VALIDATED",
                        emailObject.has(JSON_VALIDATED) ? emailObject.getBoolean(JSON_VALIDATED) : true);
            } else if (jsonUserInfo.has(JSON_EMAIL)) {
                //in this case there's no email id object, so we look for the email directly into user info
                spEditor.putString("PREF_XAR_USER_EMAIL", jsonUserInfo.getString(JSON_EMAIL));
                spEditor.putBoolean("PREF_XAR_USER_EMAIL_VALIDATED", true);
            } else {
                spEditor.putBoolean("PREF_XAR_USER_EMAIL_VALIDATED", false);
                if (jsonUserInfo.has(JSON_ALIASES)) {
                    JSONArray aliases = jsonUserInfo.getJSONArray(JSON_ALIASES);
                    if (aliases.length() > 0) {
                        spEditor.putString("PREF_XAR_USER_EMAIL",
                                aliases.getJSONObject(0).getString(JSON_EMAIL));
                        spEditor.putBoolean("PREF_XAR_IS_ALIAS", true);
                    }
                }
            }
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            spEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepare image to be uploaded to the server
     *
     * @param output byte ouput stream for upload
     * @throws IOException error during transmission
     */
    public void writeImage(DataOutputStream output) throws IOException {

        // The part header is the boundary line, a disposition with a timestamped file name, and
        // the content type, then an empty line before the JPEG bytes. The boundary must match the
        // one updateUserPhoto puts in the Content-Type header.
        output.writeBytes("--");
        output.writeBytes(boundary);
        output.writeBytes("\r\n");
        output.writeBytes("Content-Disposition: form-data; name=\"fileUpload1\"");
        output.writeBytes("; filename=\"profile_image" + System.currentTimeMillis() + "\"");
        output.writeBytes("\r\n");
        output.writeBytes("Content-Type: image/jpeg");
        output.writeBytes("\r\n");
        output.writeBytes("\r\n");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor e = sp.edit();
        Bitmap myBitmap = null;
        try {
            Uri uri = Uri.parse(sp.getString("PREF_XAR_USER_PHOTO_URI", ""));
            InputStream imageStream = mContext.getContentResolver().openInputStream(uri);
            try {
                myBitmap = BitmapFactory.decodeStream(imageStream);
            } finally {
                if (imageStream != null) {
                    imageStream.close();
                }
            }
            myBitmap = XarUtils.rotateImageIfRequired(myBitmap, mContext, uri);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        e.putString("PREF_XAR_USER_PHOTO", XarUtils.encodeTobase64(myBitmap));
        e.apply();
        if (myBitmap != null) {
            // The width is set to 360 pixels and the height kept in proportion. The height is
            // multiplied before dividing, so integer truncation happens once: a 1080x1920 photo
            // becomes 360x640, and a 1000x750 one becomes 360x270.
            Bitmap resized = Bitmap.createScaledBitmap(myBitmap, 360, myBitmap.getHeight() * 360 / myBitmap.getWidth(), true);
            resized.compress(Bitmap.CompressFormat.JPEG, 100, output);
        }
        output.writeBytes("\r\n");
        output.writeBytes("--");
        output.writeBytes(boundary);
        output.writeBytes("--");
        output.writeBytes("\r\n");
    }

    /**
     * Get all the information related to a user
     *
     * @param callback contains the code to be executed when either a success or a failure arise
     */
    public void getUser(GenericCallback callback) {
        connectionConfiguration(ACTION_GET_USER);
        setToken(XarAccountManagementController.getInstance(mContext).getXarUserToken());
        mBody = null;
        executeTask(callback);
    }

    /**
     * Change the name and last name of a user
     *
     * @param userName  user first name
     * @param userLastName  user last name
     * @param userToken user token
     * @param callback  contains the code to be executed when either a success or a failure arise
     */
    public void updateUserInfo(String userName, String userLastName, String userToken,
                               GenericCallback callback) {
        mRequestMethod = METHOD_PUT;
        mUrl = ELRILIN_URL+"/user";
        try {
            URL url = new URL(mUrl);
            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setReadTimeout(5000);
            mConnection.setConnectTimeout(5000);
            mConnection.setRequestMethod(mRequestMethod);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mConnection.setRequestProperty("Accept", "application/json");
        mConnection.setRequestProperty("Content-Type", "application/json");
        mConnection.setRequestProperty("X-TripGo-RegionEligibility", LagoApplication.getRegionEligibility(mContext));
        mConnection.setDoInput(true);
        mConnection.setDoOutput(true);
        JSONObject body = new JSONObject();
        try {

            // A null name is left out of the body rather than sent as JSON null.
            if (userName != null) {
                body.put(JSON_GIVEN_NAME, userName);
            }

            if (userLastName != null) {
                body.put(JSON_SURNAME, userLastName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.setBody(body.toString());
        setToken(userToken);

        executeTask(callback);
    }

    /**
     * Add a new mobile phone to the list of mobile phones associated with a user
     *
     * @param countryCode       mobile phone country code
     * @param mobileNumberInput mobile phone
     * @param callback          contains the code to be executed when either a success or a failure arise
     */
    public void addMobileNumber(String mobileNumberInput, String countryCode,
                                GenericCallback callback) {
        connectionConfiguration(ACTION_ADD_MOBILE_PHONE);
        JSONObject jsonMobile = new JSONObject();
        try {
            jsonMobile.put(JSON_PHONE_COUNTRY_CODE, countryCode);
            jsonMobile.put(JSON_PHONE_ID, mobileNumberInput);
            // The new phone is sent with its country code, the type "mobile" and validated set to
            // false, and the number also serves as its id.
            jsonMobile.put("type", "mobile");
            jsonMobile.put(JSON_VALIDATED, false);
            jsonMobile.put(JSON_PHONE, mobileNumberInput);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setBody(jsonMobile.toString());
        setToken(XarAccountManagementController.getInstance(mContext).getXarUserToken());

        executeTask(callback);
    }

    /**
     * Updates user mobile phone information to the server
     *
     * @param mobileNumberInput new mobile phone value
     * @param countryCode       new mobile coutry code value
     * @param idPhone           current mobile phone value
     * @param isPhoneValidated  identify if a phone number is validated or not
     * @param callback          contains the code to be executed when either a success or a failure arise
     */
    public void updateMobileNumber(String mobileNumberInput, String countryCode, String idPhone,
                                   boolean isPhoneValidated, GenericCallback callback) {
        mRequestMethod = METHOD_PUT;
        // With this action, analyzeResponse parses the reply through loadUser and refreshes the
        // stored user fields.
        mAction = ACTION_EDIT_MOBILE_PHONE;
        mUrl = ELRILIN_URL + "/user/phone/";
        JSONObject jsonMobile = new JSONObject();
        try {
            jsonMobile.put(JSON_PHONE_COUNTRY_CODE, countryCode);
            // The phone id sent here is the country code joined to the number; for example, "44"
            // and "7700900123" give "447700900123". addMobileNumber uses the number alone.
            jsonMobile.put(JSON_PHONE_ID, countryCode + mobileNumberInput);
            jsonMobile.put("type", "mobile");
            jsonMobile.put(JSON_PHONE, mobileNumberInput);
            jsonMobile.put(JSON_VALIDATED, isPhoneValidated);
            // idPhone is the existing id and selects which phone the PUT changes. It is appended
            // as given, without URL encoding.
            mUrl += idPhone;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.setBody(jsonMobile.toString());

        try {
            URL url = new URL(mUrl);
            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setReadTimeout(5000);
            mConnection.setConnectTimeout(5000);
            mConnection.setRequestMethod(mRequestMethod);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mConnection.setRequestProperty("Accept", "application/json");
        mConnection.setRequestProperty("X-TripGo-RegionEligibility", LagoApplication.getRegionEligibility(mContext));
        mConnection.setRequestProperty("Content-Type", "application/json");
        mConnection.setDoInput(true);
        mConnection.setDoOutput(true);
        mConnection.setRequestProperty("userToken", XarAccountManagementController
                .getInstance(mContext).getXarUserToken());
        executeTask(callback);
    }

    /**
     * Delete an existing mobile phone number that belongs to a user
     *
     * @param idPhone   mobile phone to be eliminated
     * @param callback  contains the code to be executed when either a success or a failure arise
     */
    public void deleteMobileNumber(String idPhone, GenericCallback callback) {
        mRequestMethod = METHOD_DELETE;
        // idPhone is appended to the path as given, so it must already be usable inside a URL.
        mUrl = ELRILIN_URL + "/user/phone/" + idPhone;
        try {
            URL url = new URL(mUrl);
            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setReadTimeout(5000);
            mConnection.setConnectTimeout(5000);
            mConnection.setRequestMethod(mRequestMethod);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mConnection.setRequestProperty("Accept", "application/json");
        mConnection.setRequestProperty("X-TripGo-RegionEligibility", LagoApplication.getRegionEligibility(mContext));
        mConnection.setRequestProperty("Content-Type", "application/json");
        mConnection.setDoInput(true);
        mConnection.setDoOutput(false);

        this.mUrlExtraInfo = idPhone;

        this.setBody(null);

        setToken(XarAccountManagementController.getInstance(mContext).getXarUserToken());
        executeTask(callback);
    }

    /**
     * Updates a user's application data preferences
     *
     * @param isSmoker      flag indicating if a user is smoker or not smoker
     * @param isTalker      flag indicating of a user is talker or not talker
     * @param gender        user gender, male or female
     * @param callback      contains the code to be executed when either a success or a failure arise
     */
    public void updateAppData(boolean isSmoker, boolean isTalker, String gender,
                              GenericCallback callback) {
        mRequestMethod = METHOD_POST;
        mUrl = ELRILIN_URL+ "/appdata/me";

        try {
            URL url = new URL(mUrl);
            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setReadTimeout(5000);
            mConnection.setConnectTimeout(5000);
            mConnection.setRequestMethod(mRequestMethod);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mConnection.setRequestProperty("Accept", "application/json");
        mConnection.setRequestProperty("X-TripGo-RegionEligibility", LagoApplication.getRegionEligibility(mContext));
        mConnection.setRequestProperty("Content-Type", "application/json");
        mConnection.setDoOutput(true);
        mConnection.setDoInput(true);

        updateAppData(isSmoker, isTalker, "Male".equals(gender), callback);
    }

    /**
     * Update the application data (i.e. options defined by a user) on the server.
     */
    public void updateAppData(boolean isSmoker, boolean isTalker, boolean isMale, GenericCallback callback) {
        JSONObject jsonAppData = new JSONObject();
        try {
            jsonAppData.put("gender", isMale ? "Male" : "Female");
            jsonAppData.put("smoker", isSmoker);
            jsonAppData.put("talker", isTalker);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Opens no connection itself. mConnection must already be open, for example through
        // connectionConfiguration(ACTION_UPDATE_APP_DATA), or setToken has nothing to write to.
        setBody(jsonAppData.toString());
        setToken(XarAccountManagementController.getInstance(mContext).getXarUserToken());
        executeTask(callback);
    }

    /**
     * Update the application data using a JSON object and a custom URL provided by the server.
     *
     * @param jsonAppData The JSON object
     * @param callback    A callback giving feedback of the connection success or errors
     */
    public void updateAppData(final JSONObject jsonAppData, final GenericCallback callback) {
        Location defaultRegion = RegionController.getInstance(mContext).getDefaultRegion();
        TripKit.singleton().getRegionService().getRegionByLocationAsync(defaultRegion).subscribe(new Action1<Region>() {
            @Override
            public void call(Region region) {
                // Only the region's first URL is used. A region with no URLs ends in onError(null)
                // without any request.
                List<String> urls = region.getURLs();
                if (urls.size() == 0) {
                    callback.onError(null);
                } else {
                    updateAppData(urls.get(0), jsonAppData, callback);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                callback.onError(error);
            }
        });
    }

    /**
     * See {@link #updateAppData(JSONObject, GenericCallback)}
     */
    private void updateAppData(String theUrl, JSONObject jsonAppData, GenericCallback callback) {
        mRequestMethod = METHOD_POST;
        mUrl = theUrl + "/api" +"/appdata/me";

        try {
            URL url = new URL(mUrl);
            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setReadTimeout(5000);
            mConnection.setConnectTimeout(5000);
            mConnection.setRequestMethod(mRequestMethod);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mConnection.setRequestProperty("Accept", "application/json");
        mConnection.setRequestProperty("X-TripGo-RegionEligibility", LagoApplication.getRegionEligibility(mContext));
        mConnection.setRequestProperty("Content-Type", "application/json");
        mConnection.setDoOutput(true);
        mConnection.setDoInput(true);

        setBody(jsonAppData.toString());
        User user = AccountController.getInstance(mContext).getUserLogged();
        // This overload takes the token from the logged-in User, while the other requests read it
        // from XarAccountManagementController.
        setToken(user.getToken());
        executeTask(callback);
    }

    /**
     * This method connects to the server in order to upload a new user's profile image.
     *
     * @param callback contains the code to be executed when either a success or a failure arise
     */
    public void updateUserPhoto(GenericCallback callback, Activity activity) {
        mAction = ACTION_UPDATE_USER_IMAGE;
        mRequestMethod = METHOD_POST;
        mUrl = ELRILIN_URL + "/user/image";
        try {
            XarUtils.updateAndroidSecurityProvider(activity);
            URL url = new URL(mUrl);
            mConnection = (HttpURLConnection) url.openConnection();
            // Twenty-second timeouts here, against five seconds for the other requests.
            mConnection.setReadTimeout(20000);
            mConnection.setConnectTimeout(20000);
            mConnection.setRequestMethod("POST");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mConnection.setDoInput(true);
        mConnection.setDoOutput(true);

        // Uses the same boundary field as writeImage.
        mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        mConnection.setRequestProperty("X-TripGo-UUID", "YOUR_TRIPGO_UUID");
        mConnection.setRequestProperty("X-TripGo-Version", "i-xum-beta0.1.3");
        mConnection.setRequestProperty("Accept", "application/json");
        mConnection.setRequestProperty("X-TripGo-RegionEligibility", LagoApplication.getRegionEligibility(mContext));
        mConnection.setRequestProperty("userToken", XarAccountManagementController
                .getInstance(mContext).getXarUserToken());

        try {
            mOutputStream = new ByteArrayOutputStream();
            mDataOutputStream = new DataOutputStream(mOutputStream);
            writeImage(mDataOutputStream);
            // The whole body is built in memory first, so its exact length is known before the
            // Content-Length header is set. Headers cannot be changed once the request has been
            // sent.
            mConnection.setRequestProperty("Content-Length", String.valueOf(mOutputStream.size()));
            mDataOutputStream.flush();
            mDataOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (mCallback != null) {
                mCallback.onError(null);
            }
        }
        executeTask(callback);
    }

    /**
     * This method connects to the server in order to get a new user's profile image.
     *
     * @param callback contains the code to be executed when either a success or a failure arise
     */
    public void getImageSmall(GenericCallback callback) {
        // The task is started inside getImage, so mImageSize and mCallback are set after the
        // request is already under way.
        getImage("small");
        mImageSize = "small";
        mCallback = callback;
    }


    /**
     * This method connects to the server in order to get a new user's profile image.
     *
     * @param callback contains the code to be executed when either a success or a failure arise
     */
    public void getImageLarge(GenericCallback callback) {
        getImage("large");
        mImageSize = "large";
        mCallback = callback;
    }

    /**
     * This method connects to the server in order to get a new user's profile image.
     */
    public void getImageLarge() {
        getImage("large");
        mImageSize = "large";
    }

    /**
     * This method connects to the server in order to get a user's profile image.
     *
     * @param size image size, currently supported small and large
     */
    private void getImage(String size) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            // The user id becomes a path segment, so it is URL-encoded; for example, "a b" becomes
            // "a+b". A missing id gives an empty segment and a URL ending in "/small/" or
            // "/large/".
            this.mUrlExtraInfo = URLEncoder.encode(
                    sp.getString("PREF_XAR_USER_ID", ""), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // GET_IMAGE makes analyzeResponse decode the body as a bitmap and store it in preferences
        // instead of reading text.
        mAction = ACTION_GET_IMAGE;

        mUrl = ELRILIN_URL + "/user/image/"+size+"/"+mUrlExtraInfo;

        try {
            URL url = new URL(mUrl);
            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setReadTimeout(5000);
            mConnection.setConnectTimeout(5000);
            mConnection.setRequestMethod("GET");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mConnection.setRequestProperty("X-TripGo-RegionEligibility", LagoApplication.getRegionEligibility(mContext));
        // Only JPEG is asked for, and the reply is decoded with BitmapFactory.
        mConnection.setRequestProperty("Accept", "image/jpeg");

        setToken(XarAccountManagementController.getInstance(mContext).getXarUserToken());

        // the callback, if any, is set by the caller after the task has been started
        executeTask(null);
    }


    /**
     * This method analyze the server response to know if the requested operation was
     * successful or no.
     */
    private void analyzeResponse() {
        try {
            mResponseCode = mConnection.getResponseCode();
            switch (mResponseCode) {
                // 200, 201 and 204 all count as success. A 204 carries no body, which leaves
                // mResponse as an empty string.
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_NO_CONTENT:

                    String line;
                    InputStream inputStream = mConnection.getInputStream();
                    if (mAction != ACTION_GET_IMAGE) {

                        // Read response
                        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder sb = new StringBuilder();
                        while ((line = br.readLine()) != null) {
                            // Every line, including the last, gets a trailing newline, so a body
                            // of "{}" is stored as "{}\n".
                            sb.append(line+"\n");
                        }
                        br.close();
                        mResponse = sb.toString();
                    } else {
                        // This branch does not touch mResponse, so onSuccess receives whatever
                        // mResponse held before.
                        Bitmap myBitmap = BitmapFactory.decodeStream(inputStream);
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor e = sp.edit();
                        e.putString("PREF_XAR_USER_PHOTO", XarUtils.encodeTobase64(myBitmap));
                        e.apply();
                    }

                    // The reply to a phone edit is parsed the same way as a full user record.
                    if ((mAction == ACTION_GET_USER) || (mAction == ACTION_EDIT_MOBILE_PHONE)) {
                        loadUser(mResponse);
                    }

                    if (mCallback != null) {
                        mCallback.onSuccess(mResponse);
                    }

                    break;
                default:

                    // Any other status passes the error body text to onError. It is logged to
                    // Crashlytics only when a callback is set.
                    InputStream errorStream = mConnection.getErrorStream();
                    String theString = IOUtils.toString(new BufferedInputStream
                            (errorStream), "UTF-8");
                    mResponse = null;

                    if (mCallback != null) {
                        mCallback.onError(new Throwable(theString));
                        Crashlytics.logException(new Throwable(theString));
                    }
            }
        } catch (IOException e) {
            // Network failures, including those thrown by getResponseCode, also end in onError
            // when a callback is set.
            if (mCallback != null) {
                mCallback.onError(new Throwable(e.getMessage()));
                Crashlytics.logException(new Throwable(e.getMessage()));
            }
            e.printStackTrace();
        } finally {
            mConnection.disconnect();
        }
    }

    /**
     * Private async task class used to call the HTTP server in background.
     */
    private class HttpConnectionTask extends AsyncTask<Void,Void,Void> {

        /**
         * Sends the request body, if any, and analyzes the server response in background.
         */
        @Override
        protected Void doInBackground(Void... data) {
            // This runs on the AsyncTask worker thread, and analyzeResponse calls the callback
            // from here, so onSuccess and onError for requests sent through this task run off the
            // main thread.
            try {
                // The image upload sends the multipart body that updateUserPhoto built beforehand.
                // Every other action sends mBody, and a null mBody means nothing is written to the
                // connection.
                if (mAction == ACTION_UPDATE_USER_IMAGE) {
                    mOutputStream.writeTo(mConnection.getOutputStream());
                    mOutputStream.flush();
                    mOutputStream.close();
                } else if (mBody != null) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(os);
                    dos.writeBytes(mBody);
                    dos.flush();
                    dos.close();
                    os.writeTo(mConnection.getOutputStream());
                }
                analyzeResponse();
            }
            catch (IOException e) {
                e.printStackTrace();
                if (mCallback != null) {
                    mCallback.onError(null);
                    Crashlytics.logException(new Throwable(e.getMessage()));
                }
            }
            finally {
                mConnection.disconnect();
            }
            return null;
        }
    }

};
