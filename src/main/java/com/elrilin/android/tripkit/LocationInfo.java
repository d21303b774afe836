/*
 * Value type for a location lookup with optional details and scheduled stop, either of which may
 * be null.
 */
package com.elrilin.android.tripkit;

import android.support.annotation.Nullable;

import com.elrilin.android.common.model.ScheduledStop;

import org.immutables.gson.Gson;
import org.immutables.value.Value;

@Value.Immutable
@Gson.TypeAdapters
public interface LocationInfo {
  @Nullable LocationInfoDetails details();
  @Nullable ScheduledStop stop();
}
