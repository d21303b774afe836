package com.meldanex.lago.backend_elrilin;

import android.content.Context;

import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.backend.XarEndPointService;

/**
 * Gives the account API on the address of the "server_url" setting, with the same headers as
 * the ride-sharing API.
 */
public class ElrilinEndPointService {

    private static ElrilinEndPointService mInstance;
    private Context mContext;
    private ElrilinEndPointInterface mEndPoint;
    private String mBaseUrl;

    private ElrilinEndPointService(Context context) {
        mContext = context;
    }

    /**
     * One instance per application, so a new application (as in each test) gets its own.
     */
    public static ElrilinEndPointService getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != application) {
            mInstance = new ElrilinEndPointService(application);
        }
        return mInstance;
    }

    /**
     * Built again when the setting has changed since the last call.
     */
    public ElrilinEndPointInterface getEndPoint() {
        String baseUrl = LagoApplication.getServerUrl(mContext, "server_url");
        if (mEndPoint == null || !baseUrl.equals(mBaseUrl)) {
            mBaseUrl = baseUrl;
            mEndPoint = XarEndPointService.buildRetrofit(mContext, baseUrl)
                    .create(ElrilinEndPointInterface.class);
        }
        return mEndPoint;
    }
}
