/*
 * Holds the required action and segment and an optional flitWaysPartnerKey. Instances come only
 * through builder(), which returns the package's ExternalActionParamsBuilder.
 */
package com.elrilin.android.tripkit;

import android.support.annotation.Nullable;

import com.elrilin.android.common.model.TripSegment;

import org.immutables.value.Value;

/**
 * Parameters for external actions.
 */
@Value.Immutable
@Value.Style(
    visibility = Value.Style.ImplementationVisibility.PRIVATE,
    builderVisibility = Value.Style.BuilderVisibility.PACKAGE
)
public abstract class ExternalActionParams {
  public abstract String action();
  public abstract TripSegment segment();
  @Nullable public abstract String flitWaysPartnerKey();

  /**
   * action and segment must be set before build(), and flitWaysPartnerKey may stay null.
   */
  public static Builder builder() {
    return new ExternalActionParamsBuilder();
  }

  public interface Builder {
    Builder flitWaysPartnerKey(String key);
    Builder action(String action);
    Builder segment(TripSegment segment);
    ExternalActionParams build();
  }
}
