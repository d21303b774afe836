package com.meldanex.lago.controller;

/**
 * Callback for work that signals only completion or a failure, as RegionController.init does.
 */
public interface InitCallback {
    public void onSuccess();
    public void onError(Throwable err);
}
