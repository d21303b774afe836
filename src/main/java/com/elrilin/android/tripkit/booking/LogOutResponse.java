/*
 * Abstract logout result whose changed flag defaults to false. Gson reads and writes it through
 * the GsonAdaptersLogOutResponse adapter.
 */
package com.elrilin.android.tripkit.booking;

import com.google.gson.annotations.JsonAdapter;

import org.immutables.gson.Gson;
import org.immutables.value.Value;

@Value.Immutable
@Gson.TypeAdapters
@JsonAdapter(GsonAdaptersLogOutResponse.class)
public abstract class LogOutResponse {
  @Value.Default
  public boolean changed() {
    return false;
  }

}
