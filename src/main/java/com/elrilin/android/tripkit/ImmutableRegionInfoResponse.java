package com.elrilin.android.tripkit;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * Value type wrapping the regions list. The list is kept by reference, is not copied, and may be
 * null.
 */
@SuppressWarnings("all")
final class ImmutableRegionInfoResponse implements RegionInfoResponse {
  private final List<RegionInfo> regions;

  private ImmutableRegionInfoResponse(@Nullable List<RegionInfo> regions) {
    this.regions = regions;
  }

  @Nullable
  @Override
  public List<RegionInfo> regions() {
    return regions;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RegionInfoResponse#regions() regions} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for regions
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRegionInfoResponse withRegions(@Nullable List<RegionInfo> value) {
    // Reference check only: an equal but distinct list yields a new instance.
    if (this.regions == value) return this;
    return new ImmutableRegionInfoResponse(value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableRegionInfoResponse} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableRegionInfoResponse
        && equalTo((ImmutableRegionInfoResponse) another);
  }

  private boolean equalTo(ImmutableRegionInfoResponse another) {
    // Null-safe: two null lists are equal. Otherwise List.equals compares elements in order.
    return equals(regions, another.regions);
  }

  /**
   * Computes a hash code from attributes: {@code regions}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // With regions null, the result is 31*17 + 0 = 527.
    int h = 31;
    h = h * 17 + hashCode(regions);
    return h;
  }

  /**
   * Prints the immutable value {@code RegionInfoResponse} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "RegionInfoResponse{"
        + "regions=" + regions
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link RegionInfoResponse} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable RegionInfoResponse instance
   */
  public static ImmutableRegionInfoResponse copyOf(RegionInfoResponse instance) {
    // Instances that are already immutable are returned as is. Others are copied through
    // regions().
    if (instance instanceof ImmutableRegionInfoResponse) {
      return (ImmutableRegionInfoResponse) instance;
    }
    return ImmutableRegionInfoResponse.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableRegionInfoResponse ImmutableRegionInfoResponse}.
   * <pre>
   * ImmutableRegionInfoResponse.builder()
   *    .regions(List&lt;com.elrilin.android.tripkit.RegionInfo&gt; | null) // nullable {@link RegionInfoResponse#regions() regions}
   *    .build();
   * </pre>
   * @return A new ImmutableRegionInfoResponse builder
   */
  public static ImmutableRegionInfoResponse.Builder builder() {
    return new ImmutableRegionInfoResponse.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableRegionInfoResponse ImmutableRegionInfoResponse}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  static final class Builder {

    private List<RegionInfo> regions;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code RegionInfoResponse} value instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableRegionInfoResponse.Builder from(RegionInfoResponse instance) {
      // Throws NullPointerException with the message "instance" when given null.
      ImmutableRegionInfoResponse.requireNonNull(instance, "instance");
      List<RegionInfo> regionsValue = instance.regions();
      // A null regions value keeps whatever the builder already holds.
      if (regionsValue != null) {
        regions(regionsValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link RegionInfoResponse#regions() regions} attribute.
     * @param regions The value for regions (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableRegionInfoResponse.Builder regions(@Nullable List<RegionInfo> regions) {
      this.regions = regions;
      return this;
    }

    /**
     * Builds a new {@link ImmutableRegionInfoResponse ImmutableRegionInfoResponse}.
     * @return An immutable instance of RegionInfoResponse
     */
    public ImmutableRegionInfoResponse build() {
      // Nothing is required here. An untouched builder yields an instance whose regions is null.
      return new ImmutableRegionInfoResponse(regions);
    }
  }

  private static <T> T requireNonNull(T object, String message) {
    if (object == null) throw new NullPointerException(message);
    return object;
  }

  private static int hashCode(Object object) {
    return object != null ? object.hashCode() : 0;
  }

  private static boolean equals(Object left, Object right) {
    return left == right || (left != null && left.equals(right));
  }
}
