// Stand-in for Google Play services' base: PendingResult, the answer of a service call. The
// stand-in services answer from memory, so the result is ready when the PendingResult is made:
// await returns it, and a ResultCallback gets it posted on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await(long time, TimeUnit unit) {
        return mResult;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
