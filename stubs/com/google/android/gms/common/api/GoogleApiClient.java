// Stand-in for Google Play services' base: GoogleApiClient, the connection to the Play services
// app. The stand-in services are in this process, so connect() always succeeds: the client is
// connected and its ConnectionCallbacks get onConnected, posted on the main thread as the real
// client does. An auto-managed client connects when its activity starts and disconnects when it
// stops.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context mContext;
    private final Map<Api<?>, Api.ApiOptions> mApis;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private boolean mConnecting;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        Context application = builder.mContext.getApplicationContext();
        mContext = application != null ? application : builder.mContext;
        mApis = new HashMap<>(builder.mApis);
        mConnectionCallbacks = new ArrayList<>(builder.mConnectionCallbacks);
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                mConnected = true;
                for (ConnectionCallbacks callbacks : new ArrayList<>(mConnectionCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean hasApi(Api<?> api) {
        return mApis.containsKey(api);
    }

    /** The options the client was built with for api, or null (read by the stand-in services). */
    @SuppressWarnings("unchecked")
    public <O extends Api.ApiOptions> O getApiOptions(Api<O> api) {
        return (O) mApis.get(api);
    }

    public static final class Builder {

        private final Context mContext;
        private final Map<Api<?>, Api.ApiOptions> mApis = new HashMap<>();
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();
        private FragmentActivity mAutoManageActivity;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api<? extends Api.ApiOptions> api) {
            mApis.put(api, null);
            return this;
        }

        public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api, O options) {
            if (options == null) {
                throw new NullPointerException("Null options are not permitted for this Api");
            }
            mApis.put(api, options);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        /** Connection failures never happen here, so the listener is not called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * Unlike the library, this stub ignores clientId and listener: it only records the
         * activity, so the id does not set auto-managed clients apart and there is no check for an
         * id already in use.
         */
        public Builder enableAutoManage(FragmentActivity activity, int clientId,
                                        OnConnectionFailedListener listener) {
            mAutoManageActivity = activity;
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity,
                                        OnConnectionFailedListener listener) {
            return enableAutoManage(activity, 0, listener);
        }

        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(this);
            final FragmentActivity managed = mAutoManageActivity;
            if (managed != null) {
                final Application application = managed.getApplication();
                application.registerActivityLifecycleCallbacks(
                        new Application.ActivityLifecycleCallbacks() {
                            @Override
                            public void onActivityCreated(Activity activity, Bundle state) {
                            }

                            @Override
                            public void onActivityStarted(Activity activity) {
                                if (activity == managed) {
                                    client.connect();
                                }
                            }

                            @Override
                            public void onActivityResumed(Activity activity) {
                            }

                            @Override
                            public void onActivityPaused(Activity activity) {
                            }

                            @Override
                            public void onActivityStopped(Activity activity) {
                                if (activity == managed) {
                                    client.disconnect();
                                }
                            }

                            @Override
                            public void onActivitySaveInstanceState(Activity activity,
                                                                    Bundle state) {
                            }

                            @Override
                            public void onActivityDestroyed(Activity activity) {
                                if (activity == managed) {
                                    application.unregisterActivityLifecycleCallbacks(this);
                                }
                            }
                        });
            }
            return client;
        }
    }
}
