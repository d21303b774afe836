/*
 * Collects ExternalActionParams values through a fluent builder and produces an immutable instance
 * with value-based equals, hashCode and toString. action and segment are required: each setter
 * rejects null and clears its bit in initBits, and build() throws while any bit remains.
 * flitWaysPartnerKey is optional and may stay null. from() copies an existing instance's values
 * into the builder so they can be adjusted before build().
 */
package com.elrilin.android.tripkit;

import android.support.annotation.Nullable;

import com.elrilin.android.common.model.TripSegment;

import java.util.ArrayList;
import java.util.List;

final class ExternalActionParamsBuilder implements ExternalActionParams.Builder {
  private static final long INIT_BIT_ACTION = 0x1L;
  private static final long INIT_BIT_SEGMENT = 0x2L;
  /**
   * Bits 0x1 (action) and 0x2 (segment) start set. Example: after segment() alone, 0x3 & ~0x2
   * leaves 0x1, and build() names action as missing.
   */
  private long initBits = 0x3L;

  private String action;
  private TripSegment segment;
  private String flitWaysPartnerKey;

  /**
   * Fill a builder with attribute values from the provided {@code ExternalActionParams} instance.
   * @param instance The instance from which to copy values
   */
  public final ExternalActionParamsBuilder from(ExternalActionParams instance) {
    requireNonNull(instance, "instance");
    action(instance.action());
    segment(instance.segment());
    // A null key in the source is skipped, so it cannot clear a key already set on this builder.
    String flitWaysPartnerKeyValue = instance.flitWaysPartnerKey();
    if (flitWaysPartnerKeyValue != null) {
      flitWaysPartnerKey(flitWaysPartnerKeyValue);
    }
    return this;
  }

  @Override
  public final ExternalActionParamsBuilder action(String action) {
    this.action = requireNonNull(action, "action");
    initBits &= ~INIT_BIT_ACTION;
    return this;
  }

  @Override
  public final ExternalActionParamsBuilder segment(TripSegment segment) {
    this.segment = requireNonNull(segment, "segment");
    initBits &= ~INIT_BIT_SEGMENT;
    return this;
  }

  /**
   * Accepts null, and because the optional key has no init bit, it never blocks build().
   */
  @Override
  public final ExternalActionParamsBuilder flitWaysPartnerKey(@Nullable String flitWaysPartnerKey) {
    this.flitWaysPartnerKey = flitWaysPartnerKey;
    return this;
  }

  @Override
  public ExternalActionParams build() {
    if (initBits != 0) {
      throw new IllegalStateException(formatRequiredAttributesMessage());
    }
    // The instance takes the builder's current references, so later setter calls change only the
    // builder.
    return new ImmutableExternalActionParams(this);
  }

  private String formatRequiredAttributesMessage() {
    List<String> attributes = new ArrayList<>();
    if ((initBits & INIT_BIT_ACTION) != 0) {
      attributes.add("action");
    }
    if ((initBits & INIT_BIT_SEGMENT) != 0) {
      attributes.add("segment");
    }
    return "Cannot build ExternalActionParams, some of required attributes are not set " + attributes;
  }

  /**
   * Immutable implementation of {@link ExternalActionParams}.
   */
  private static final class ImmutableExternalActionParams extends ExternalActionParams {
    private final String action;
    private final TripSegment segment;
    @Nullable private final String flitWaysPartnerKey;

    /**
     * Relies on build() having checked action and segment, which equalTo and hashCode dereference
     * without null checks.
     */
    private ImmutableExternalActionParams(ExternalActionParamsBuilder builder) {
      this.action = builder.action;
      this.segment = builder.segment;
      this.flitWaysPartnerKey = builder.flitWaysPartnerKey;
    }

    @Override
    public String action() {
      return action;
    }

    @Override
    public TripSegment segment() {
      return segment;
    }

    @Override
    @Nullable
    public String flitWaysPartnerKey() {
      return flitWaysPartnerKey;
    }

    /**
     * This instance is equal to all instances of {@code ImmutableExternalActionParams} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(Object another) {
      // Only an ImmutableExternalActionParams can match, and null fails instanceof and yields
      // false.
      return this == another
          || another instanceof ImmutableExternalActionParams
              && equalTo((ImmutableExternalActionParams) another);
    }

    private boolean equalTo(ImmutableExternalActionParams another) {
      return action.equals(another.action)
          && segment.equals(another.segment)
          && ExternalActionParamsBuilder.equals(flitWaysPartnerKey, another.flitWaysPartnerKey);
    }

    /**
     * Computes a hash code from attributes: {@code action}, {@code segment}, {@code flitWaysPartnerKey}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      // Starts from action's hash plus 527 and folds each attribute as h * 17 + hash, with a null
      // key adding 0. Example: hashes 1 and 2 with a null key give ((1 + 527) * 17 + 2) * 17 + 0 =
      // 152626.
      int h = action.hashCode() + 527;
      h = h * 17 + segment.hashCode();
      h = h * 17 + ExternalActionParamsBuilder.hashCode(flitWaysPartnerKey);
      return h;
    }

    /**
     * Prints the immutable value {@code ExternalActionParams} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      return "ExternalActionParams{"
          + "action=" + action
          + ", segment=" + segment
          + ", flitWaysPartnerKey=" + flitWaysPartnerKey
          + "}";
    }
  }

  private static <T> T requireNonNull(T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }

  private static int hashCode(Object object) {
    return object != null ? object.hashCode() : 0;
  }

  /**
   * Treats two nulls or the same reference as equal, otherwise delegates to left.equals.
   */
  private static boolean equals(Object left, Object right) {
    return left == right || (left != null && left.equals(right));
  }

}
