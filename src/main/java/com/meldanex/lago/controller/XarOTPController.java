/*
 * Sends and verifies one-time passcodes for a logged-in user through the backend. Progress is
 * reported as Integer message codes on this controller's own EventBus. sendOTP and VerifyOTP share
 * one busy flag, so a verify made while a send is in flight, or the reverse, is dropped without
 * any event. Every callback path and the not-logged-in path clear that flag. Subscribers must
 * register on this instance before calling, because the start code is posted synchronously inside
 * the call.
 */
package com.meldanex.lago.controller;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.backend.XarEndPointService;
import com.meldanex.lago.datamodel.XarSendOTP;
import com.meldanex.lago.datamodel.XarVerifyOTP;
import com.meldanex.lago.util.LogUtils;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XarOTPController {
    private static final String TAG = LogUtils.makeLogTag(XarOTPController.class);
    /**
     * Single shared instance, created by the first getInstance call; it keeps the Context passed
     * on that first call.
     */
    private static XarOTPController mInstance;
    private Context mContext;
    private EventBus mEventBus;
    /**
     * Shared by both operations, so only one request of either kind runs at a time.
     */
    private boolean mBusy = false;

    private XarOTPController(Context context){
        mContext = context;
        // A private bus, so only objects registered on this controller receive its codes.
        mEventBus = EventBus.builder().build();
    }

    public static XarOTPController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new XarOTPController(context);
        }
        return mInstance;
    }

    /**
     * Posts MESSAGE_SEND_OTP_START at once, then MESSAGE_SEND_OTP_FINISH on success, or
     * MESSAGE_SEND_OTP_ERROR on an HTTP error, network failure or when no user is logged in. The
     * request is sent only for a logged-in user.
     */
    public void sendOTP(String deviceId, String mobile, String countryCode) {
        // While busy, the call is dropped silently; not even the start code is posted.
        if (!mBusy) {
            mBusy = true;
            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_SEND_OTP_START));

            // The body is built before the login check but is sent only on the logged-in path.
            XarSendOTP sendOTPBody = new XarSendOTP(mobile, countryCode, deviceId);
            XarEndPointService apiService;
            apiService = XarEndPointService.getInstance(mContext);

            if (apiService.isUserLoggedIn()) {
                Callback<Void> callback = new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_SEND_OTP_FINISH));
                        } else {
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_SEND_OTP_ERROR));
                            Crashlytics.logException(new Throwable(response.errorBody().toString()));
                        }
                        mBusy = false;
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_SEND_OTP_ERROR));
                        mBusy = false;
                        Crashlytics.logException(t);
                    }
                };

                Call<Void> call = apiService.getEndPoint().sendOTP(sendOTPBody);
                call.enqueue(callback);
            } else {
                // When no user is logged in, no request is made, and the error code follows the
                // start code within this same call.
                mBusy = false;
                mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_SEND_OTP_ERROR));
            }
        }
    }

    /**
     * Same pattern as sendOTP: posts MESSAGE_VERIFY_OTP_START, then MESSAGE_VERIFY_OTP_FINISH on
     * success or MESSAGE_VERIFY_OTP_ERROR on any failure.
     */
    public void VerifyOTP(int otp, String deviceId) {
        if (!mBusy) {
            mBusy = true;
            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_VERIFY_OTP_START));

            // The code travels as an int, so any leading zeros in a typed code are not kept.
            XarVerifyOTP verifyOTPBody = new XarVerifyOTP(otp, deviceId);
            XarEndPointService apiService;
            apiService = XarEndPointService.getInstance(mContext);

            if (apiService.isUserLoggedIn()) {
                Callback<Void> callback = new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_VERIFY_OTP_FINISH));
                        } else {
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_VERIFY_OTP_ERROR));
                            Crashlytics.logException(new Throwable(response.errorBody().toString()));
                        }
                        mBusy = false;
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_VERIFY_OTP_ERROR));
                        mBusy = false;
                        Crashlytics.logException(t);
                    }
                };

                Call<Void> call = apiService.getEndPoint().verifyOTP(verifyOTPBody);
                call.enqueue(callback);
            } else {
                mBusy = false;
                mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_VERIFY_OTP_ERROR));
            }
        }
    }

    public void registerForEvents(Object context) {
        // There is no isRegistered guard here, unlike the guarded registration in
        // XarMyRidesController. Registering an object that is already registered makes EventBus
        // throw.
        mEventBus.register(context);
    }

    public void unregisterForEvents(Object context) {
        mEventBus.unregister(context);
    }
}
