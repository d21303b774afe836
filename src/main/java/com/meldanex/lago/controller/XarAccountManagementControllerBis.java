/*
 * Runs the user-account requests against the elrilin backend and reports each outcome as an
 * Integer event code on a private EventBus. Every public request method follows the same pattern:
 * it checks and sets mBusy, posts its REQUEST code, enqueues an asynchronous Retrofit call, and
 * from the callback stores a message in mMessageResponse, clears mBusy and posts a SUC or FAIL
 * code. Subscribers should call registerForEvents before starting a request, then read
 * getMessageResponse while handling the result event. Successful login, Facebook login and sign-up
 * store the returned token in the default SharedPreferences and then call
 * registerDeviceForNotifications. The busy flag, message and bus live on one shared instance, so
 * all callers share them.
 */
package com.meldanex.lago.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.meldanex.lago.R;
import com.meldanex.lago.backend_elrilin.GetUserResponse;
import com.meldanex.lago.backend_elrilin.LoginBody;
import com.meldanex.lago.backend_elrilin.LoginResponse;
import com.meldanex.lago.backend_elrilin.NotifyRideSharingBody;
import com.meldanex.lago.backend_elrilin.RegisterForNotificationsBody;
import com.meldanex.lago.backend_elrilin.SignUpBody;
import com.meldanex.lago.backend_elrilin.SignUpResponse;
import com.meldanex.lago.backend_elrilin.ElrilinEndPointService;
import com.meldanex.lago.backend_elrilin.VerificationEmailBody;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.LogUtils;
import com.meldanex.lago.util.XarUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Manages XAR user account using elrilin backend.
 */
public class XarAccountManagementControllerBis {

    /**
     * Used only by the debug log in facebookLogin.
     */
    private static final String TAG = LogUtils.makeLogTag(XarAccountManagementControllerBis.class);

    // Preference keys
    public static final String PREF_XAR_USER_TOKEN = "PREF_XAR_USER_TOKEN";
    /**
     * Written only by signUp on success, together with the token and phone keys.
     */
    public static final String PREF_XAR_USER_ID = "PREF_XAR_USER_ID";
    /**
     * Set by login to the user name it was given, so the login name is stored as the email.
     */
    public static final String PREF_XAR_USER_EMAIL = "PREF_XAR_USER_EMAIL";
    public static final String PREF_XAR_USER_EMAIL_VALIDATED = "PREF_XAR_USER_EMAIL_VALIDATED";
    public static final String PREF_XAR_IS_ALIAS = "PREF_XAR_IS_ALIAS";
    public static final String PREF_XAR_USER_TALKER = "PREF_XAR_USER_TALKER";
    public static final String PREF_XAR_USER_NON_SMOKER = "PREF_XAR_USER_NON_SMOKER";
    public static final String PREF_XAR_USER_MOBILE_VALIDATED = "PREF_XAR_USER_MOBILE_VALIDATED";

    /**
     * Written only after the server accepts a notifyRideSharing change, so it follows the last
     * confirmed server state.
     */
    public static final String PREF_XAR_NOTIFY_RIDE_SHARING = "PREF_XAR_NOTIFY_RIDE_SHARING";

    public static final String PREF_XAR_USER_PHOTO = "PREF_XAR_USER_PHOTO";
    public static final String PREF_XAR_USER_MOBILE_COUNTRY_CODE = "PREF_XAR_USER_MOBILE_COUNTRY_CODE";
    /**
     * signUp copies this and the country code from the request body, not from the response.
     */
    public static final String PREF_XAR_USER_MOBILE_NUMBER = "PREF_XAR_USER_MOBILE_NUMBER";
    /**
     * Holds the country code joined directly to the number, e.g. code "34" and number "600111222"
     * give "34600111222", with no separator.
     */
    public static final String PREF_XAR_USER_MOBILE_NUMBER_ID = "PREF_XAR_USER_MOBILE_NUMBER_ID";
    public static final String PREF_XAR_USER_GENDER = "PREF_XAR_USER_GENDER";
    public static final String PREF_XAR_USER_FIRST_NAME = "PREF_XAR_USER_FIRST_NAME";
    public static final String PREF_XAR_USER_LAST_NAME = "PREF_XAR_USER_LAST_NAME";
    public static final String PREF_XAR_USER_RELIABILITY = "PREF_XAR_USER_RELIABILITY";
    public static final String PREF_XAR_USER_RATING = "PREF_XAR_USER_RATING";
    public static final String PREF_XAR_USER_REVIEWS = "PREF_XAR_USER_REVIEWS";
    public static final String PREF_XAR_USER_IMAGE_URI = "PREF_XAR_USER_IMAGE_URI";
    /**
     * The key strings for the two image URL constants leave out USER_, so code must look them up
     * through these constants rather than build the key from the constant name.
     */
    public static final String PREF_XAR_USER_IMAGE_LARGE_URL = "PREF_XAR_IMAGE_LARGE_URL";
    public static final String PREF_XAR_USER_IMAGE_SMALL_URL = "PREF_XAR_IMAGE_SMALL_URL";

    /**
     * Created on the first getInstance call and then reused, so every caller shares one busy flag,
     * one message and one event bus.
     */
    private static XarAccountManagementControllerBis mInstance;
    /**
     * Every getInstance call replaces this, and the callbacks use whichever context was set last
     * to read preferences and string resources.
     */
    private Context mContext;

    // Store request state
    private boolean mBusy = false;

    // Event controller
    private EventBus mEventBus;

    // Local message response
    private String mMessageResponse;

    // Events
    public static final int EVENT_LOGIN_REQUEST = 1000;
    /**
     * Posted as autoboxed Integer values on this controller's own bus. Subscribers tell events
     * apart by comparing against these constants, so each value must stay distinct.
     */
    public static final int EVENT_LOGIN_SUC = 1001;
    public static final int EVENT_LOGIN_FAIL = 1002;
    public static final int EVENT_FB_LOGIN_REQUEST = 1003;
    public static final int EVENT_FB_LOGIN_SUC = 1004;
    public static final int EVENT_FB_LOGIN_FAIL = 1005;
    public static final int EVENT_LOGOUT_REQUEST = 1006;
    public static final int EVENT_LOGOUT_SUC = 1007;
    public static final int EVENT_LOGOUT_FAIL = 1008;
    public static final int EVENT_QUERY_USER_REQUEST = 1009;
    public static final int EVENT_QUERY_USER_SUC = 1010;
    public static final int EVENT_QUERY_USER_FAIL = 1011;
    public static final int EVENT_REGISTER_USER_REQUEST = 1012;
    public static final int EVENT_REGISTER_USER_SUC = 1013;
    public static final int EVENT_REGISTER_USER_FAIL = 1014;
    public static final int EVENT_RESEND_EMAIL_VERIFICATION_REQUEST = 1018;
    public static final int EVENT_RESEND_EMAIL_VERIFICATION_SUC = 1019;
    public static final int EVENT_RESEND_EMAIL_VERIFICATION_FAIL = 1020;

    public static final int EVENT_UPDATE_EMAIL_REQUEST = 1021;
    public static final int EVENT_UPDATE_EMAIL_SUC = 1022;
    public static final int EVENT_UPDATE_EMAIL_FAIL = 1023;

    public static final int EVENT_DELETE_ALIAS_REQUEST = 1027;
    public static final int EVENT_DELETE_ALIAS_SUC = 1028;
    public static final int EVENT_DELETE_ALIAS_FAIL = 1029;

    public static final int EVENT_NOTIFY_RIDE_SHARING_REQUEST = 1030;
    public static final int EVENT_NOTIFY_RIDE_SHARING_SUC = 1031;
    public static final int EVENT_NOTIFY_RIDE_SHARING_FAIL = 1032;

    public static final int EVENT_RESET_PASSWORD_REQUEST = 1033;
    public static final int EVENT_RESET_PASSWORD_SUC = 1034;
    public static final int EVENT_RESET_PASSWORD_FAIL = 1035;

    /**
     * Private constructor.
     * @param context Application context.
     */
    private XarAccountManagementControllerBis(Context context) {
        // The bus comes from EventBus.builder() rather than the default bus, so only objects
        // passed to registerForEvents receive these events.
        mContext = context;

        // Create the EventBus.
        mEventBus = EventBus.builder().build();
    }

    /**
     * Returns the single instance of this class.
     * @param context Application context.
     * @return XarAccountManagementControllerBis instance.
     */
    public static XarAccountManagementControllerBis getInstance(Context context) {
        // Only the first call builds the instance; its constructor also creates the single event
        // bus that all later callers share.
        if (mInstance == null) {
            mInstance = new XarAccountManagementControllerBis(context);
        }
        // Update the context in any case
        mInstance.mContext = context;
        // The returned instance now holds the context from this call, even if an earlier caller
        // created it.
        return mInstance;
    }

    /**
     * Login the user with XAR account credentials.
     * @param user User name.
     * @param password User password.
     */
    public void login(final String user, String password) {

        // When another request is still in flight, the call is dropped with no event posted, so
        // the caller gets no REQUEST, SUC or FAIL code.
        if (!mBusy) {
            mBusy = true;
            // The REQUEST code is posted on the caller's thread before any network work starts.
            mEventBus.post(EVENT_LOGIN_REQUEST);

            // Get backend instance
            ElrilinEndPointService backEnd = ElrilinEndPointService.getInstance(mContext);

            // Create login body
            LoginBody body = new LoginBody(user, password);

            // Login call
            Call<LoginResponse> call = backEnd.getEndPoint().login(body);
            // enqueue returns at once, and mBusy stays true until one of the two callbacks below
            // clears it; on Android, Retrofit runs these callbacks on the main thread.
            call.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // Starts as the HTTP reason phrase; the error branch may replace it with the
                    // server's own error text.
                    mMessageResponse = response.message();
                    if (response.isSuccessful()) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor editor = preferences.edit();
                        // apply updates the in-memory preferences at once, so
                        // registerDeviceForNotifications and event subscribers already see the new
                        // token even though the disk write finishes later.
                        editor.putString(PREF_XAR_USER_TOKEN, response.body().getUserToken());
                        editor.putString(PREF_XAR_USER_EMAIL, user);
                        editor.apply();

                        // Registration runs on its own without touching mBusy, and its callback
                        // later overwrites mMessageResponse, so the login message is only reliable
                        // while the SUC event is being handled.
                        registerDeviceForNotifications();

                        // Cleared before posting, so a subscriber that reacts to the event
                        // synchronously can start another request straight away.
                        mBusy = false;
                        mEventBus.post(EVENT_LOGIN_SUC);

                    } else {
                        mBusy = false;
                        try {
                            // Expects a JSON error body such as {"error":"Wrong password"}, which
                            // sets the message to "Wrong password". If parsing or reading fails,
                            // the stack trace is printed and the HTTP reason phrase is kept.
                            JSONObject responseError = new JSONObject(response.errorBody().string());
                            mMessageResponse = responseError.getString("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mEventBus.post(EVENT_LOGIN_FAIL);

                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    // Any transport-level failure, such as no network, is reported with the
                    // localized password_incorrect text instead of the Throwable's message.
                    mMessageResponse = mContext.getString(R.string.password_incorrect);
                    mBusy = false;
                    mEventBus.post(EVENT_LOGIN_FAIL);
                }
            });
        }
    }

    /**
     * Login the user with Facebook account credentials.
     * @param facebookToken Facebook token.
     */
    public void facebookLogin(final String facebookToken) {
        // Logged even when the request is then dropped because another one is busy.
        Log.d(TAG, "Facebook login requested");
        if (!mBusy) {
            mBusy = true;
            mEventBus.post(EVENT_FB_LOGIN_REQUEST);

            // Get backend instance
            ElrilinEndPointService backEnd = ElrilinEndPointService.getInstance(mContext);

            // Login call
            Call<LoginResponse> call = backEnd.getEndPoint().facebookLogin(facebookToken);
            call.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    mMessageResponse = response.message();
                    if (response.isSuccessful()) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Only the token is stored here; unlike login, no email preference is
                        // written.
                        editor.putString(PREF_XAR_USER_TOKEN, response.body().getUserToken());
                        editor.apply();

                        registerDeviceForNotifications();

                        mBusy = false;
                        mEventBus.post(EVENT_FB_LOGIN_SUC);
                    } else {
                        // The error body is not parsed here, so the message stays the HTTP reason
                        // phrase.
                        mBusy = false;
                        mEventBus.post(EVENT_FB_LOGIN_FAIL);
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    // The Throwable's own message is kept here, and it may be null.
                    mMessageResponse = t.getMessage();
                    mBusy = false;
                    mEventBus.post(EVENT_FB_LOGIN_FAIL);
                }
            });
        }
    }

    /**
     * Logout the user session.
     */
    public void logout() {

        // Local session data is cleared only after the server confirms the logout.
        if (!mBusy) {
            mBusy = true;
            mEventBus.post(EVENT_LOGOUT_REQUEST);

            // Get backend instance
            ElrilinEndPointService backEnd = ElrilinEndPointService.getInstance(mContext);

            // Logout call
            Call<LoginResponse> call = backEnd.getEndPoint().logout();
            call.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    mMessageResponse = response.message();
                    // On a non-2xx response, the stored token and cached data are left untouched.
                    if (response.isSuccessful()) {
                        // Reset user data
                        XarUtils.resetXarUser(mContext);

                        // Delete cached data
                        XarUtils.deleteCache(mContext);

                        mEventBus.post(EVENT_LOGOUT_SUC);

                    } else {
                        mEventBus.post(EVENT_LOGOUT_FAIL);
                    }
                    // Here mBusy is cleared only after the event is posted, so a request started
                    // synchronously from the logout event handler would still find the controller
                    // busy and be dropped.
                    mBusy = false;
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    mMessageResponse = t.getMessage();
                    mEventBus.post(EVENT_LOGOUT_FAIL);
                    mBusy = false;
                }
            });
        }
    }

    /**
     * Sends the new email to the updateAlias endpoint and writes no preference on success, so any
     * locally stored email stays unchanged until it is refreshed.
     */
    public void updateEmail(String email) {
        if (!mBusy) {
            mBusy = true;
            mEventBus.post(EVENT_UPDATE_EMAIL_REQUEST);

            // Get backend instance
            ElrilinEndPointService backEnd = ElrilinEndPointService.getInstance(mContext);

            // Update alias call
            Call<Void> call = backEnd.getEndPoint().updateAlias(email);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    mMessageResponse = response.message();
                    if (response.isSuccessful()) {
                        mEventBus.post(EVENT_UPDATE_EMAIL_SUC);
                    } else {
                        mEventBus.post(EVENT_UPDATE_EMAIL_FAIL);
                        // Each HTTP error is recorded as a non-fatal Crashlytics report next to
                        // the FAIL event.
                        Crashlytics.logException(new Throwable(response.errorBody().toString()));
                    }
                    mBusy = false;
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    mMessageResponse = t.getMessage();
                    mEventBus.post(EVENT_UPDATE_EMAIL_FAIL);
                    Crashlytics.logException(t);
                    mBusy = false;
                }
            });
        }
    }

    /**
     * Follows the same busy, event and message cycle as updateEmail, using the deleteAlias
     * endpoint.
     */
    public void deleteAlias(String alias) {
        if (!mBusy) {
            mBusy = true;
            mEventBus.post(EVENT_DELETE_ALIAS_REQUEST);

            // Get backend instance
            ElrilinEndPointService backEnd = ElrilinEndPointService.getInstance(mContext);

            // Delete alias call
            Call<Void> call = backEnd.getEndPoint().deleteAlias(alias);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    mMessageResponse = response.message();
                    // Cleared before either event, as in login, so handlers can start a follow-up
                    // request.
                    mBusy = false;
                    if (response.isSuccessful()) {
                        mEventBus.post(EVENT_DELETE_ALIAS_SUC);
                    } else {
                        mEventBus.post(EVENT_DELETE_ALIAS_FAIL);
                        Crashlytics.logException(new Throwable(response.errorBody().toString()));
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    mMessageResponse = t.getMessage();
                    mBusy = false;
                    mEventBus.post(EVENT_DELETE_ALIAS_FAIL);
                    Crashlytics.logException(t);
                }
            });
        }
    }

    /**
     * Retrieve user data.
     */
    public void getUserInfo() {
        // Fetches the current user's profile; what ends up stored depends on XarUtils.loadUser.
        if (!mBusy) {
            mBusy = true;

            mEventBus.post(EVENT_QUERY_USER_REQUEST);

            // Get backend instance
            ElrilinEndPointService backEnd = ElrilinEndPointService.getInstance(mContext);

            // Call
            Call<GetUserResponse> call = backEnd.getEndPoint().getUser();
            call.enqueue(new Callback<GetUserResponse>() {
                @Override
                public void onResponse(Call<GetUserResponse> call, Response<GetUserResponse> response) {
                    mMessageResponse = response.message();
                    if (response.isSuccessful()) {
                        // The parsed body and the current context go to XarUtils.loadUser before
                        // SUC is posted, so subscribers run after the load call has returned.
                        XarUtils.loadUser(response.body(), mContext);
                        mEventBus.post(EVENT_QUERY_USER_SUC);
                    } else {
                        mEventBus.post(EVENT_QUERY_USER_FAIL);
                        Crashlytics.logException(new Throwable(response.errorBody().toString()));
                    }
                    mBusy = false;
                }

                @Override
                public void onFailure(Call<GetUserResponse> call, Throwable t) {
                    mMessageResponse = t.getMessage();
                    mEventBus.post(EVENT_QUERY_USER_FAIL);
                    Crashlytics.logException(t);
                    mBusy = false;
                }
            });
        }
    }

    /**
     * The final modifier lets the callback read the phone fields from the same body that was sent.
     */
    public void signUp(final SignUpBody body) {
        if (!mBusy) {
            mBusy = true;
            mEventBus.post(EVENT_REGISTER_USER_REQUEST);

            ElrilinEndPointService backEnd = ElrilinEndPointService.getInstance(mContext);

            Call<SignUpResponse> call = backEnd.getEndPoint().signUp(body);
            call.enqueue(new Callback<SignUpResponse>() {
                @Override
                public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                    mMessageResponse = response.message();
                    if (response.isSuccessful()) {
                        // The user ID and token come from the response, while the phone fields
                        // come from the request body.
                        final SignUpResponse signUpResponse = response.body();

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(PREF_XAR_USER_ID, signUpResponse.getUserID());
                        editor.putString(PREF_XAR_USER_TOKEN, signUpResponse.getUserToken());
                        editor.putString(PREF_XAR_USER_MOBILE_COUNTRY_CODE, body.getPhone().getPhoneCode());
                        editor.putString(PREF_XAR_USER_MOBILE_NUMBER, body.getPhone().getPhone());
                        // Built by plain string concatenation, giving the joined form described at
                        // PREF_XAR_USER_MOBILE_NUMBER_ID.
                        editor.putString(PREF_XAR_USER_MOBILE_NUMBER_ID, body.getPhone().getPhoneCode() + body.getPhone().getPhone());
                        editor.apply();

                        // Runs only after the token has been written, as in the login paths.
                        registerDeviceForNotifications();

                        mEventBus.post(EVENT_REGISTER_USER_SUC);
                    } else {
                        try {
                            JSONObject responseError = new JSONObject(response.errorBody().string());
                            // Uses the server's "error" text when present; a JSON body without
                            // that key, such as {"message":"x"}, gets the fixed English fallback
                            // instead.
                            if (responseError.has("error")) {
                                mMessageResponse = responseError.getString("error");
                            } else {
                                mMessageResponse = "Error trying to create your account";
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            mEventBus.post(EVENT_REGISTER_USER_FAIL);
                            Crashlytics.logException(new Throwable(e));
                        }

                        // After the parse attempt, FAIL is posted and the HTTP error is reported
                        // to Crashlytics.
                        mEventBus.post(EVENT_REGISTER_USER_FAIL);
                        Crashlytics.logException(new Throwable(response.errorBody().toString()));
                    }
                    // Cleared only after the events are posted, so a request started synchronously
                    // from a SUC or FAIL handler is dropped.
                    mBusy = false;
                }

                @Override
                public void onFailure(Call<SignUpResponse> call, Throwable t) {
                    mMessageResponse = t.getMessage();
                    mEventBus.post(EVENT_REGISTER_USER_FAIL);
                    Crashlytics.logException(t);
                    mBusy = false;
                }
            });
        }
    }

    /**
     * Resend verification email.
     */
    public void resendVerificationEmail(String userEmail) {
        // Wraps the email in a VerificationEmailBody; the response body is never read, only its
        // success status.
        if (!mBusy) {
            mBusy = true;

            mEventBus.post(EVENT_RESEND_EMAIL_VERIFICATION_REQUEST);

            // Get backend instance
            ElrilinEndPointService backEnd = ElrilinEndPointService.getInstance(mContext);

            // Call
            Call<SignUpResponse> call = backEnd.getEndPoint().resendVerificationEmail(new VerificationEmailBody(userEmail));
            call.enqueue(new Callback<SignUpResponse>() {
                @Override
                public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                    mMessageResponse = response.message();
                    if (response.isSuccessful()) {
                        // Success means only that the server accepted the resend request.
                        mEventBus.post(EVENT_RESEND_EMAIL_VERIFICATION_SUC);
                    } else {
                        mEventBus.post(EVENT_RESEND_EMAIL_VERIFICATION_FAIL);
                        Crashlytics.logException(new Throwable(response.errorBody().toString()));
                    }
                    mBusy = false;
                }

                @Override
                public void onFailure(Call<SignUpResponse> call, Throwable t) {
                    mMessageResponse = t.getMessage();
                    mEventBus.post(EVENT_RESEND_EMAIL_VERIFICATION_FAIL);
                    Crashlytics.logException(t);
                    mBusy = false;
                }
            });
        }
    }

    /**
     * Sets whether or not ride sharing notifications are enabled.
     * @param enable Whether or not notifications are enabled.
     */
    public void notifyRideSharing(final boolean enable) {
        // The final modifier lets the callback store the same value that was sent.
        if (!mBusy) {
            mBusy = true;
            mEventBus.post(EVENT_NOTIFY_RIDE_SHARING_REQUEST);

            ElrilinEndPointService backEnd = ElrilinEndPointService.getInstance(mContext);

            Call<Void> call = backEnd.getEndPoint().notifyRideSharing(new NotifyRideSharingBody(enable));
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    mMessageResponse = response.message();
                    if (response.isSuccessful()) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor editor = preferences.edit();
                        // The preference is written only on success, so on any failure the
                        // previous local setting stays in place.
                        editor.putBoolean(PREF_XAR_NOTIFY_RIDE_SHARING, enable);
                        editor.apply();

                        mEventBus.post(EVENT_NOTIFY_RIDE_SHARING_SUC);
                    } else {
                        mEventBus.post(EVENT_NOTIFY_RIDE_SHARING_FAIL);
                        Crashlytics.logException(new Throwable(response.errorBody().toString()));
                    }
                    mBusy = false;
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    mMessageResponse = t.getMessage();
                    mEventBus.post(EVENT_NOTIFY_RIDE_SHARING_FAIL);
                    Crashlytics.logException(t);
                    mBusy = false;
                }
            });
        }
    }

    /**
     * Registers the device with the elrilin backend to allow push notifications.
     */
    public void registerDeviceForNotifications() {
        // Not guarded by mBusy and posts no events, so it can run alongside another request. Its
        // only visible effects here are the shared message and Crashlytics reports.
        ElrilinEndPointService backEnd = ElrilinEndPointService.getInstance(mContext);

        // Sends the fixed platform string "ANDROID", the device ID from CommonFunctions and the
        // Firebase instance token. FirebaseInstanceId.getToken() returns null while Firebase has
        // not yet produced a token, so null is what gets passed into the body in that case.
        Call<Void> call = backEnd.getEndPoint().registerForNotifications(
                new RegisterForNotificationsBody("ANDROID",
                        CommonFunctions.getDeviceId(mContext),
                        FirebaseInstanceId.getInstance().getToken())
        );
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // This write can replace a message that login, Facebook login or sign-up set just
                // before.
                mMessageResponse = response.message();
                if (!response.isSuccessful()) {
                    Crashlytics.logException(new Throwable(response.errorBody().toString()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                mMessageResponse = t.getMessage();
                Crashlytics.logException(t);
            }
        });
    }

    /**
     * Here the call object is created before the REQUEST event is posted, but it is still only
     * enqueued after that event.
     */
    public void resetPassword(String email) {
        if (!mBusy) {
            mBusy = true;

            ElrilinEndPointService elriLinEndPointService = ElrilinEndPointService.getInstance(mContext);
            Call<Void> call = elriLinEndPointService.getEndPoint().resetPassword(email);

            mEventBus.post(EVENT_RESET_PASSWORD_REQUEST);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    mMessageResponse = response.message();
                    // Cleared before the events, as in login and deleteAlias.
                    mBusy = false;
                    if (response.isSuccessful()) {
                        mEventBus.post(EVENT_RESET_PASSWORD_SUC);
                    } else {
                        try {
                            JSONObject responseError = new JSONObject(response.errorBody().string());
                            // Reads the server's "error" field, as login does. If reading or
                            // parsing fails, the message stays the HTTP reason phrase.
                            mMessageResponse = responseError.getString("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        mEventBus.post(EVENT_RESET_PASSWORD_FAIL);
                        Crashlytics.logException(new Throwable(response.errorBody().toString()));
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    // Transport failures always show the localized reset_password_error text,
                    // whatever the cause.
                    mMessageResponse = mContext.getString(R.string.reset_password_error);
                    Crashlytics.logException(t);
                    mBusy = false;

                    mEventBus.post(EVENT_RESET_PASSWORD_FAIL);
                }
            });
        }
    }

    /**
     * Gets the last response message.
     * @return The response message.
     */
    public String getMessageResponse() {
        // Returns whatever callback wrote last, or null before any response has arrived. Because
        // every request shares this field, read it while handling the event it belongs to.
        return mMessageResponse;
    }

    /**
     * Places the calling object onto the event bus.
     * @param object Caller object.
     */
    public void registerForEvents(Object object) {
        // Only objects registered here receive this controller's events, because the bus is
        // private to this instance.
        mEventBus.register(object);
    }

    /**
     * Removes the calling object from the event bus.
     * @param object Caller object.
     */
    public void unregisterForEvents(Object object) {
        // Callers register and unregister on this same instance; unregistering stops delivery of
        // every later event from the bus.
        mEventBus.unregister(object);
    }
}
