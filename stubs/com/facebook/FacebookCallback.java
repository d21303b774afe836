// Stand-in for the Facebook Android SDK: FacebookCallback, told how a login ended.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
