package com.elrilin.android.tripkit;

import android.support.annotation.Nullable;

/**
 * Extends the abstract LocationInfoDetails class rather than implementing an interface, unlike
 * ImmutableLocationInfo.
 */
public final class ImmutableLocationInfoDetails extends LocationInfoDetails {
  private final @Nullable String w3w;
  private final @Nullable String w3wInfoURL;

  private ImmutableLocationInfoDetails(
      @Nullable String w3w,
      @Nullable String w3wInfoURL) {
    this.w3w = w3w;
    this.w3wInfoURL = w3wInfoURL;
  }

  /**
   * @return The value of the {@code w3w} attribute
   */
  @Override
  public @Nullable String w3w() {
    return w3w;
  }

  /**
   * @return The value of the {@code w3wInfoURL} attribute
   */
  @Override
  public @Nullable String w3wInfoURL() {
    return w3wInfoURL;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LocationInfoDetails#w3w() w3w} attribute (can be {@code null}).
   * An equals check is used to prevent copying of the same value.
   * @param value A new value for w3w (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLocationInfoDetails withW3w(@Nullable String value) {
    // Uses equals rather than identity. Passing an equal string, or null when the field is already
    // null, returns this unchanged.
    if (equals(this.w3w, value)) return this;
    return new ImmutableLocationInfoDetails(value, this.w3wInfoURL);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LocationInfoDetails#w3wInfoURL() w3wInfoURL} attribute (can be {@code null}).
   * An equals check is used to prevent copying of the same value.
   * @param value A new value for w3wInfoURL (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLocationInfoDetails withW3wInfoURL(@Nullable String value) {
    // Same rule as withW3w. Only a value that is not equal produces a new instance that keeps the
    // current w3w.
    if (equals(this.w3wInfoURL, value)) return this;
    return new ImmutableLocationInfoDetails(this.w3w, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLocationInfoDetails} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    // Only ImmutableLocationInfoDetails instances compare equal. Another LocationInfoDetails
    // subclass with the same strings does not.
    return another instanceof ImmutableLocationInfoDetails
        && equalTo((ImmutableLocationInfoDetails) another);
  }

  private boolean equalTo(ImmutableLocationInfoDetails another) {
    return equals(w3w, another.w3w)
        && equals(w3wInfoURL, another.w3wInfoURL);
  }

  /**
   * Computes a hash code from attributes: {@code w3w}, {@code w3wInfoURL}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // With both null the hash is 31*17*17 = 8959. With w3w "a" (hash 97) and w3wInfoURL null it is
    // (527+97)*17 = 10608.
    int h = 31;
    h = h * 17 + hashCode(w3w);
    h = h * 17 + hashCode(w3wInfoURL);
    return h;
  }

  /**
   * Prints the immutable value {@code LocationInfoDetails} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // A null value prints as "null", so an unset attribute cannot be told apart from the string
    // "null" here.
    return "LocationInfoDetails{"
        + "w3w=" + w3w
        + ", w3wInfoURL=" + w3wInfoURL
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link LocationInfoDetails} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LocationInfoDetails instance
   */
  public static ImmutableLocationInfoDetails copyOf(LocationInfoDetails instance) {
    // Already immutable instances are returned as is. Other subclasses are copied through their
    // accessors.
    if (instance instanceof ImmutableLocationInfoDetails) {
      return (ImmutableLocationInfoDetails) instance;
    }
    return ImmutableLocationInfoDetails.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableLocationInfoDetails ImmutableLocationInfoDetails}.
   * <pre>
   * ImmutableLocationInfoDetails.builder()
   *    .w3w(String | null) // nullable {@link LocationInfoDetails#w3w() w3w}
   *    .w3wInfoURL(String | null) // nullable {@link LocationInfoDetails#w3wInfoURL() w3wInfoURL}
   *    .build();
   * </pre>
   * @return A new ImmutableLocationInfoDetails builder
   */
  public static ImmutableLocationInfoDetails.Builder builder() {
    return new ImmutableLocationInfoDetails.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableLocationInfoDetails ImmutableLocationInfoDetails}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private String w3w;
    private String w3wInfoURL;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code LocationInfoDetails} instance.
     * Null values in the given instance do not replace values already set.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(LocationInfoDetails instance) {
      // A null instance throws NullPointerException with the message "instance".
      requireNonNull(instance, "instance");
      @Nullable String w3wValue = instance.w3w();
      // Null source values are skipped so they do not overwrite values set earlier on this
      // builder.
      if (w3wValue != null) {
        w3w(w3wValue);
      }
      @Nullable String w3wInfoURLValue = instance.w3wInfoURL();
      if (w3wInfoURLValue != null) {
        w3wInfoURL(w3wInfoURLValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link LocationInfoDetails#w3w() w3w} attribute.
     * @param w3w The value for w3w (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder w3w(@Nullable String w3w) {
      this.w3w = w3w;
      return this;
    }

    /**
     * Initializes the value for the {@link LocationInfoDetails#w3wInfoURL() w3wInfoURL} attribute.
     * @param w3wInfoURL The value for w3wInfoURL (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder w3wInfoURL(@Nullable String w3wInfoURL) {
      this.w3wInfoURL = w3wInfoURL;
      return this;
    }

    /**
     * Builds a new {@link ImmutableLocationInfoDetails ImmutableLocationInfoDetails}.
     * @return An immutable instance of LocationInfoDetails
     */
    public ImmutableLocationInfoDetails build() {
      // Both attributes are optional, so build() never fails. Unset fields stay null.
      return new ImmutableLocationInfoDetails(w3w, w3wInfoURL);
    }
  }

  private static <T> T requireNonNull(T object, String message) {
    if (object == null) throw new NullPointerException(message);
    return object;
  }

  private static int hashCode(Object object) {
    return object != null
        ? object.hashCode()
        : 0;
  }

  private static boolean equals(Object left, Object right) {
    // This is null-safe equality in which two nulls are equal. It is used by equals and by the
    // with-methods.
    return left == right || (left != null && left.equals(right));
  }
}
