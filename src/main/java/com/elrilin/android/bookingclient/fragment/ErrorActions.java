/*
 * Builds RxJava error callbacks that log a throwable under the ErrorActions tag and show a short
 * toast with a fixed string resource, for streams whose errors need a message the user can see.
 */
package com.elrilin.android.bookingclient.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.elrilin.android.bookingclient.R;
import com.elrilin.android.common.util.LogUtils;

import rx.functions.Action1;

public final class ErrorActions {

    private ErrorActions() {
    }

    public static Action1<Throwable> toast(@NonNull final Context context, @StringRes final int message) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LogUtils.LOGE(LogUtils.makeTag(ErrorActions.class), throwable.getMessage(), throwable);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Same as toast, but with the generic unexpected-error string, so callers need only pass a
     * context.
     */
    public static Action1<Throwable> showUnexpectedError(@NonNull final Context context) {
        return toast(context, R.string.nicely_informed_error);
    }
}
