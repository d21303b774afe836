package com.elrilin.android.tripkit;

import android.support.annotation.Nullable;

import com.elrilin.android.common.model.ModeInfo;

import java.util.List;

/**
 * Value type for RegionInfo. Fields are final, but the transitModes list is stored by reference
 * and not copied, so a caller that later mutates its list changes what this instance reports.
 */
@SuppressWarnings("all")
final class ImmutableRegionInfo extends RegionInfo {
  private final List<ModeInfo> transitModes;
  private final Paratransit paratransit;
  private final boolean supportsConcessionPricing;

  /**
   * Builder path. If the builder never set supportsConcessionPricing, the default comes from
   * RegionInfo's own accessor, so an unset flag and an explicit false can produce different
   * results.
   */
  private ImmutableRegionInfo(ImmutableRegionInfo.Builder builder) {
    this.transitModes = builder.transitModes;
    this.paratransit = builder.paratransit;
    if (builder.supportsConcessionPricingIsSet()) {
      this.supportsConcessionPricing = builder.supportsConcessionPricing;
    } else {
      this.supportsConcessionPricing = super.supportsConcessionPricing();
    }
  }

  /**
   * Used by the with* methods, which already hold a resolved value for every field, so no default
   * lookup happens here.
   */
  private ImmutableRegionInfo(
      @Nullable List<ModeInfo> transitModes,
      @Nullable Paratransit paratransit,
      boolean supportsConcessionPricing) {
    this.transitModes = transitModes;
    this.paratransit = paratransit;
    this.supportsConcessionPricing = supportsConcessionPricing;
  }

  /**
   * @return The value of the {@code transitModes} attribute
   */
  @Nullable
  @Override
  public List<ModeInfo> transitModes() {
    return transitModes;
  }

  /**
   * @return The value of the {@code paratransit} attribute
   */
  @Nullable
  @Override
  public Paratransit paratransit() {
    return paratransit;
  }

  /**
   * @return The value of the {@code supportsConcessionPricing} attribute
   */
  @Override
  public boolean supportsConcessionPricing() {
    return supportsConcessionPricing;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RegionInfo#transitModes() transitModes} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for transitModes
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRegionInfo withTransitModes(@Nullable List<ModeInfo> value) {
    // Reference comparison only: an equal but distinct list still produces a new instance.
    return this.transitModes == value ? this : new ImmutableRegionInfo(value, this.paratransit, this.supportsConcessionPricing);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RegionInfo#paratransit() paratransit} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for paratransit
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRegionInfo withParatransit(@Nullable Paratransit value) {
    // Reference comparison only, as for transitModes.
    if (this.paratransit == value) return this;
    return new ImmutableRegionInfo(this.transitModes, value, this.supportsConcessionPricing);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RegionInfo#supportsConcessionPricing() supportsConcessionPricing} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for supportsConcessionPricing
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRegionInfo withSupportsConcessionPricing(boolean value) {
    if (this.supportsConcessionPricing == value) return this;
    return new ImmutableRegionInfo(this.transitModes, this.paratransit, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableRegionInfo} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableRegionInfo
        && equalTo((ImmutableRegionInfo) another);
  }

  /**
   * Uses the null-safe equals helper, so two null attributes are equal. Otherwise lists are
   * compared by List.equals, element by element in order.
   */
  private boolean equalTo(ImmutableRegionInfo another) {
    return equals(transitModes, another.transitModes)
        && equals(paratransit, another.paratransit)
        && supportsConcessionPricing == another.supportsConcessionPricing;
  }

  /**
   * Computes a hash code from attributes: {@code transitModes}, {@code paratransit}, {@code supportsConcessionPricing}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Seed 31 and multiplier 17. The boolean maps to 1231 or 1237, as in Boolean.hashCode. With
    // both references null and the flag false, the result is ((31*17)*17)*17 + 1237 = 153540.
    int h = 31;
    h = h * 17 + hashCode(transitModes);
    h = h * 17 + hashCode(paratransit);
    h = h * 17 + (supportsConcessionPricing ? 1231 : 1237);
    return h;
  }

  /**
   * Prints the immutable value {@code RegionInfo} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "RegionInfo{"
        + "transitModes=" + transitModes
        + ", paratransit=" + paratransit
        + ", supportsConcessionPricing=" + supportsConcessionPricing
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link RegionInfo} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable RegionInfo instance
   */
  public static ImmutableRegionInfo copyOf(RegionInfo instance) {
    // Instances that are already immutable are returned without copying. Any other implementation
    // is copied through its accessors.
    if (instance instanceof ImmutableRegionInfo) {
      return (ImmutableRegionInfo) instance;
    }
    return ImmutableRegionInfo.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableRegionInfo ImmutableRegionInfo}.
   * <pre>
   * ImmutableRegionInfo.builder()
   *    .transitModes(List&lt;com.elrilin.android.common.model.ModeInfo&gt; | null) // nullable {@link RegionInfo#transitModes() transitModes}
   *    .paratransit(com.elrilin.android.tripkit.Paratransit | null) // nullable {@link RegionInfo#paratransit() paratransit}
   *    .supportsConcessionPricing(boolean) // optional {@link RegionInfo#supportsConcessionPricing() supportsConcessionPricing}
   *    .build();
   * </pre>
   * @return A new ImmutableRegionInfo builder
   */
  public static ImmutableRegionInfo.Builder builder() {
    return new ImmutableRegionInfo.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableRegionInfo ImmutableRegionInfo}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  static final class Builder {
    /**
     * This bit records that supportsConcessionPricing was set explicitly, because a plain boolean
     * cannot tell "unset" from false.
     */
    private static final long OPT_BIT_SUPPORTS_CONCESSION_PRICING = 0x1L;
    private long optBits;

    private List<ModeInfo> transitModes;
    private Paratransit paratransit;
    private boolean supportsConcessionPricing;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code RegionInfo} value instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableRegionInfo.Builder from(RegionInfo instance) {
      // Throws NullPointerException with the message "instance" when given null.
      ImmutableRegionInfo.requireNonNull(instance, "instance");
      List<ModeInfo> transitModesValue = instance.transitModes();
      // A null attribute in the source leaves the builder's current value in place rather than
      // clearing it.
      if (transitModesValue != null) {
        transitModes(transitModesValue);
      }
      Paratransit paratransitValue = instance.paratransit();
      if (paratransitValue != null) {
        paratransit(paratransitValue);
      }
      // This always marks the flag as set, so a copy carries the source's value instead of the
      // RegionInfo default.
      supportsConcessionPricing(instance.supportsConcessionPricing());
      return this;
    }

    /**
     * Initializes the value for the {@link RegionInfo#transitModes() transitModes} attribute.
     * @param transitModes The value for transitModes (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableRegionInfo.Builder transitModes(@Nullable List<ModeInfo> transitModes) {
      this.transitModes = transitModes;
      return this;
    }

    /**
     * Initializes the value for the {@link RegionInfo#paratransit() paratransit} attribute.
     * @param paratransit The value for paratransit (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableRegionInfo.Builder paratransit(@Nullable Paratransit paratransit) {
      this.paratransit = paratransit;
      return this;
    }

    /**
     * Initializes the value for the {@link RegionInfo#supportsConcessionPricing() supportsConcessionPricing} attribute.
     * If not set, this attribute will have a default value as returned by the initializer of {@link RegionInfo#supportsConcessionPricing() supportsConcessionPricing}.
     * @param supportsConcessionPricing The value for supportsConcessionPricing 
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableRegionInfo.Builder supportsConcessionPricing(boolean supportsConcessionPricing) {
      this.supportsConcessionPricing = supportsConcessionPricing;
      optBits |= OPT_BIT_SUPPORTS_CONCESSION_PRICING;
      return this;
    }

    /**
     * Builds a new {@link ImmutableRegionInfo ImmutableRegionInfo}.
     * @return An immutable instance of RegionInfo
     */
    public ImmutableRegionInfo build() {
      return new ImmutableRegionInfo(this);
    }

    private boolean supportsConcessionPricingIsSet() {
      return (optBits & OPT_BIT_SUPPORTS_CONCESSION_PRICING) != 0;
    }
  }

  private static <T> T requireNonNull(T object, String message) {
    if (object == null) throw new NullPointerException(message);
    return object;
  }

  /**
   * A null hashes to 0, matching the null-safe equals below, in which two nulls are equal.
   */
  private static int hashCode(Object object) {
    return object != null ? object.hashCode() : 0;
  }

  private static boolean equals(Object left, Object right) {
    return left == right || (left != null && left.equals(right));
  }
}
