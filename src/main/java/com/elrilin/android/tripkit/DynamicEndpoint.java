/*
 * Adds a URL setter to the Retrofit Endpoint contract.
 */
package com.elrilin.android.tripkit;

import android.support.annotation.NonNull;

import retrofit.Endpoint;

interface DynamicEndpoint extends Endpoint {
  void setUrl(@NonNull String url);
}
