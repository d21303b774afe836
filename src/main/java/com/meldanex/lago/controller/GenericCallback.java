package com.meldanex.lago.controller;

/**
 * Delivers either a result of type T or the error from asynchronous work.
 */
public interface GenericCallback<T> {
    public void onSuccess(T results);
    public void onError(Throwable err);
}
