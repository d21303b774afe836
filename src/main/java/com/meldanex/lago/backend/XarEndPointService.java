package com.meldanex.lago.backend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.controller.XarAccountManagementController;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the ride-sharing API on the address of the "server_url" setting. Every request carries
 * the stored Xar user token and the region eligibility.
 */
public class XarEndPointService {

    private static XarEndPointService mInstance;
    private Context mContext;
    private XarEndPointInterface mEndPoint;
    private String mBaseUrl;

    private XarEndPointService(Context context) {
        mContext = context;
    }

    /**
     * One instance per application, so a new application (as in each test) gets its own.
     */
    public static XarEndPointService getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != application) {
            mInstance = new XarEndPointService(application);
        }
        return mInstance;
    }

    public boolean isUserLoggedIn() {
        return XarAccountManagementController.getInstance(mContext).isXarUserLogged();
    }

    /**
     * Built again when the setting has changed since the last call.
     */
    public XarEndPointInterface getEndPoint() {
        String baseUrl = LagoApplication.getServerUrl(mContext, "server_url");
        if (mEndPoint == null || !baseUrl.equals(mBaseUrl)) {
            mBaseUrl = baseUrl;
            mEndPoint = buildRetrofit(mContext, baseUrl).create(XarEndPointInterface.class);
        }
        return mEndPoint;
    }

    /**
     * A Retrofit on baseUrl with a Gson converter. The headers are read at each request, so a
     * token stored after a login is sent from then on. Callbacks run on the main thread, as
     * Retrofit does by default on a device (it only detects Android on a Dalvik/ART VM).
     */
    public static Retrofit buildRetrofit(final Context context, String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        String token = XarAccountManagementController.getInstance(context).getXarUserToken();
                        if (token != null) {
                            builder.header("userToken", token);
                        }
                        String eligibility = LagoApplication.getRegionEligibility(context);
                        if (eligibility != null) {
                            builder.header("X-TripGo-RegionEligibility", eligibility);
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(new Executor() {
                    private final Handler mHandler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        mHandler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
