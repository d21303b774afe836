package com.elrilin.android.tripkit;

import java.util.ArrayList;
import java.util.List;

/**
 * Value type for reverse-geocoding inputs. The builder requires all three attributes, and no range
 * check is applied to lat, lng or maxResults.
 */
@SuppressWarnings("all")
final class ImmutableReverseGeocodingParams extends ReverseGeocodingParams {
  private final double lat;
  private final double lng;
  private final int maxResults;

  private ImmutableReverseGeocodingParams(double lat, double lng, int maxResults) {
    this.lat = lat;
    this.lng = lng;
    this.maxResults = maxResults;
  }

  /**
   * @return The value of the {@code lat} attribute
   */
  @Override
  public double lat() {
    return lat;
  }

  /**
   * @return The value of the {@code lng} attribute
   */
  @Override
  public double lng() {
    return lng;
  }

  /**
   * @return The value of the {@code maxResults} attribute
   */
  @Override
  public int maxResults() {
    return maxResults;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ReverseGeocodingParams#lat() lat} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for lat
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableReverseGeocodingParams withLat(double value) {
    // Bitwise comparison: NaN matches NaN, while 0.0 and -0.0 count as different. So withLat(-0.0)
    // on an instance holding 0.0 returns a new object.
    if (Double.doubleToLongBits(this.lat) == Double.doubleToLongBits(value)) return this;
    return new ImmutableReverseGeocodingParams(value, this.lng, this.maxResults);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ReverseGeocodingParams#lng() lng} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for lng
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableReverseGeocodingParams withLng(double value) {
    // Same bitwise rule as withLat.
    if (Double.doubleToLongBits(this.lng) == Double.doubleToLongBits(value)) return this;
    return new ImmutableReverseGeocodingParams(this.lat, value, this.maxResults);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ReverseGeocodingParams#maxResults() maxResults} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxResults
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableReverseGeocodingParams withMaxResults(int value) {
    if (this.maxResults == value) return this;
    return new ImmutableReverseGeocodingParams(this.lat, this.lng, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableReverseGeocodingParams} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableReverseGeocodingParams
        && equalTo((ImmutableReverseGeocodingParams) another);
  }

  private boolean equalTo(ImmutableReverseGeocodingParams another) {
    // Uses the same bitwise rule as the with* methods, which is consistent with Double.hashCode
    // below. Equal instances therefore always hash equally.
    return Double.doubleToLongBits(lat) == Double.doubleToLongBits(another.lat)
        && Double.doubleToLongBits(lng) == Double.doubleToLongBits(another.lng)
        && maxResults == another.maxResults;
  }

  /**
   * Computes a hash code from attributes: {@code lat}, {@code lng}, {@code maxResults}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Example: lat 0.0, lng 0.0 and maxResults 5 give a hash of 0 for each double. The result is
    // ((31*17)*17)*17 + 5 = 152308.
    int h = 31;
    h = h * 17 + Double.valueOf(lat).hashCode();
    h = h * 17 + Double.valueOf(lng).hashCode();
    h = h * 17 + maxResults;
    return h;
  }

  /**
   * Prints the immutable value {@code ReverseGeocodingParams} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ReverseGeocodingParams{"
        + "lat=" + lat
        + ", lng=" + lng
        + ", maxResults=" + maxResults
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link ReverseGeocodingParams} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ReverseGeocodingParams instance
   */
  public static ImmutableReverseGeocodingParams copyOf(ReverseGeocodingParams instance) {
    if (instance instanceof ImmutableReverseGeocodingParams) {
      return (ImmutableReverseGeocodingParams) instance;
    }
    return ImmutableReverseGeocodingParams.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableReverseGeocodingParams ImmutableReverseGeocodingParams}.
   * <pre>
   * ImmutableReverseGeocodingParams.builder()
   *    .lat(double) // required {@link ReverseGeocodingParams#lat() lat}
   *    .lng(double) // required {@link ReverseGeocodingParams#lng() lng}
   *    .maxResults(int) // required {@link ReverseGeocodingParams#maxResults() maxResults}
   *    .build();
   * </pre>
   * @return A new ImmutableReverseGeocodingParams builder
   */
  public static ImmutableReverseGeocodingParams.Builder builder() {
    return new ImmutableReverseGeocodingParams.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableReverseGeocodingParams ImmutableReverseGeocodingParams}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  static final class Builder {
    /**
     * Each required attribute owns one bit. initBits starts with all three set (0x7), and each
     * setter clears its own bit.
     */
    private static final long INIT_BIT_LAT = 0x1L;
    private static final long INIT_BIT_LNG = 0x2L;
    private static final long INIT_BIT_MAX_RESULTS = 0x4L;
    private long initBits = 0x7L;

    private double lat;
    private double lng;
    private int maxResults;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ReverseGeocodingParams} value instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableReverseGeocodingParams.Builder from(ReverseGeocodingParams instance) {
      // Copies all three values, so a builder filled by from() always passes the required check in
      // build().
      ImmutableReverseGeocodingParams.requireNonNull(instance, "instance");
      lat(instance.lat());
      lng(instance.lng());
      maxResults(instance.maxResults());
      return this;
    }

    /**
     * Initializes the value for the {@link ReverseGeocodingParams#lat() lat} attribute.
     * @param lat The value for lat 
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableReverseGeocodingParams.Builder lat(double lat) {
      this.lat = lat;
      // Calling a setter again only overwrites the value, because the bit stays cleared.
      initBits &= ~INIT_BIT_LAT;
      return this;
    }

    /**
     * Initializes the value for the {@link ReverseGeocodingParams#lng() lng} attribute.
     * @param lng The value for lng 
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableReverseGeocodingParams.Builder lng(double lng) {
      this.lng = lng;
      initBits &= ~INIT_BIT_LNG;
      return this;
    }

    /**
     * Initializes the value for the {@link ReverseGeocodingParams#maxResults() maxResults} attribute.
     * @param maxResults The value for maxResults 
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableReverseGeocodingParams.Builder maxResults(int maxResults) {
      this.maxResults = maxResults;
      initBits &= ~INIT_BIT_MAX_RESULTS;
      return this;
    }

    /**
     * Builds a new {@link ImmutableReverseGeocodingParams ImmutableReverseGeocodingParams}.
     * @return An immutable instance of ReverseGeocodingParams
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableReverseGeocodingParams build() {
      // A non-zero value means at least one setter was never called. Example: calling only lat()
      // leaves 0x6, and the message lists [lng, maxResults].
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableReverseGeocodingParams(lat, lng, maxResults);
    }

    /**
     * Names the attributes still missing, in declaration order, based on the bits that remain.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_LAT) != 0) attributes.add("lat");
      if ((initBits & INIT_BIT_LNG) != 0) attributes.add("lng");
      if ((initBits & INIT_BIT_MAX_RESULTS) != 0) attributes.add("maxResults");
      return "Cannot build ReverseGeocodingParams, some of required attributes are not set " + attributes;
    }
  }

  private static <T> T requireNonNull(T object, String message) {
    if (object == null) throw new NullPointerException(message);
    return object;
  }
}
