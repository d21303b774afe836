package com.elrilin.android.tripkit;

import android.support.annotation.Nullable;

import com.elrilin.android.common.model.ScheduledStop;

/**
 * Value class holding two nullable attributes. Nothing is validated, so any combination, including
 * both null, can be built.
 */
public final class ImmutableLocationInfo implements LocationInfo {
  private final @Nullable LocationInfoDetails details;
  private final @Nullable ScheduledStop stop;

  private ImmutableLocationInfo(
      @Nullable LocationInfoDetails details,
      @Nullable ScheduledStop stop) {
    this.details = details;
    this.stop = stop;
  }

  /**
   * @return The value of the {@code details} attribute
   */
  @Override
  public @Nullable LocationInfoDetails details() {
    return details;
  }

  /**
   * @return The value of the {@code stop} attribute
   */
  @Override
  public @Nullable ScheduledStop stop() {
    return stop;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LocationInfo#details() details} attribute (can be {@code null}).
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for details (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLocationInfo withDetails(@Nullable LocationInfoDetails value) {
    // This compares by identity, not equals. An equal but distinct details object still produces a
    // new instance. withStop behaves the same way.
    return this.details == value ? this : new ImmutableLocationInfo(value, this.stop);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LocationInfo#stop() stop} attribute (can be {@code null}).
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for stop (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLocationInfo withStop(@Nullable ScheduledStop value) {
    return this.stop == value ? this : new ImmutableLocationInfo(this.details, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLocationInfo} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    // Only ImmutableLocationInfo instances can be equal. Another LocationInfo implementation with
    // the same values is not equal until it is passed through copyOf.
    return another instanceof ImmutableLocationInfo
        && equalTo((ImmutableLocationInfo) another);
  }

  private boolean equalTo(ImmutableLocationInfo another) {
    return equals(details, another.details)
        && equals(stop, another.stop);
  }

  /**
   * Computes a hash code from attributes: {@code details}, {@code stop}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // The hash is folded with multiplier 17 from seed 31. With both attributes null it is 31*17*17
    // = 8959. Overflow wraps silently.
    int h = 31;
    h = h * 17 + hashCode(details);
    h = h * 17 + hashCode(stop);
    return h;
  }

  /**
   * Prints the immutable value {@code LocationInfo} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "LocationInfo{"
        + "details=" + details
        + ", stop=" + stop
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link LocationInfo} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LocationInfo instance
   */
  public static ImmutableLocationInfo copyOf(LocationInfo instance) {
    // An instance that is already immutable is returned as the same object, not copied.
    if (instance instanceof ImmutableLocationInfo) {
      return (ImmutableLocationInfo) instance;
    }
    return ImmutableLocationInfo.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableLocationInfo ImmutableLocationInfo}.
   * <pre>
   * ImmutableLocationInfo.builder()
   *    .details(com.elrilin.android.tripkit.LocationInfoDetails | null) // nullable {@link LocationInfo#details() details}
   *    .stop(com.elrilin.android.common.model.ScheduledStop | null) // nullable {@link LocationInfo#stop() stop}
   *    .build();
   * </pre>
   * @return A new ImmutableLocationInfo builder
   */
  public static ImmutableLocationInfo.Builder builder() {
    return new ImmutableLocationInfo.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableLocationInfo ImmutableLocationInfo}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private LocationInfoDetails details;
    private ScheduledStop stop;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code LocationInfo} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(LocationInfo instance) {
      // A null instance throws NullPointerException with the message "instance".
      requireNonNull(instance, "instance");
      @Nullable LocationInfoDetails detailsValue = instance.details();
      // Null attributes of the source are skipped, so they do not clear values already set. For
      // example, builder().stop(s).from(x) keeps s when x.stop() is null.
      if (detailsValue != null) {
        details(detailsValue);
      }
      @Nullable ScheduledStop stopValue = instance.stop();
      if (stopValue != null) {
        stop(stopValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link LocationInfo#details() details} attribute.
     * @param details The value for details (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder details(@Nullable LocationInfoDetails details) {
      this.details = details;
      return this;
    }

    /**
     * Initializes the value for the {@link LocationInfo#stop() stop} attribute.
     * @param stop The value for stop (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder stop(@Nullable ScheduledStop stop) {
      this.stop = stop;
      return this;
    }

    /**
     * Builds a new {@link ImmutableLocationInfo ImmutableLocationInfo}.
     * @return An immutable instance of LocationInfo
     */
    public ImmutableLocationInfo build() {
      // No attribute is required. The builder can be reused, and each build() creates a new
      // instance from its current values.
      return new ImmutableLocationInfo(details, stop);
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
    // This is null-safe equality in which two nulls count as equal. hashCode above maps null to 0
    // to stay consistent with it.
    return left == right || (left != null && left.equals(right));
  }
}
