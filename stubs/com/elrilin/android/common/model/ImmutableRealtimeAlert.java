// Stand-in for the routing SDK's generated ImmutableRealtimeAlert (the Immutables output for
// RealtimeAlert), written by hand in the form of its generated siblings.
package com.elrilin.android.common.model;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Value class for RealtimeAlert. remoteHashCode is required; every other attribute may be null.
 */
public final class ImmutableRealtimeAlert extends RealtimeAlert {
  private final @Nullable String title;
  private final @Nullable String text;
  private final @Nullable String serviceTripID;
  private final @Nullable String stopCode;
  private final long remoteHashCode;
  private final @Nullable Location location;
  private final @Nullable String severity;

  private ImmutableRealtimeAlert(
      @Nullable String title,
      @Nullable String text,
      @Nullable String serviceTripID,
      @Nullable String stopCode,
      long remoteHashCode,
      @Nullable Location location,
      @Nullable String severity) {
    this.title = title;
    this.text = text;
    this.serviceTripID = serviceTripID;
    this.stopCode = stopCode;
    this.remoteHashCode = remoteHashCode;
    this.location = location;
    this.severity = severity;
  }

  /**
   * @return The value of the {@code title} attribute
   */
  @Override
  public @Nullable String title() {
    return title;
  }

  /**
   * @return The value of the {@code text} attribute
   */
  @Override
  public @Nullable String text() {
    return text;
  }

  /**
   * @return The value of the {@code serviceTripID} attribute
   */
  @Override
  public @Nullable String serviceTripID() {
    return serviceTripID;
  }

  /**
   * @return The value of the {@code stopCode} attribute
   */
  @Override
  public @Nullable String stopCode() {
    return stopCode;
  }

  /**
   * @return The value of the {@code remoteHashCode} attribute
   */
  @Override
  public long remoteHashCode() {
    return remoteHashCode;
  }

  /**
   * @return The value of the {@code location} attribute
   */
  @Override
  public @Nullable Location location() {
    return location;
  }

  /**
   * @return The value of the {@code severity} attribute
   */
  @Override
  public @Nullable String severity() {
    return severity;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RealtimeAlert#title() title} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for title
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRealtimeAlert withTitle(@Nullable String value) {
    if (equals(this.title, value)) return this;
    return new ImmutableRealtimeAlert(value, this.text, this.serviceTripID, this.stopCode, this.remoteHashCode, this.location, this.severity);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RealtimeAlert#text() text} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for text
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRealtimeAlert withText(@Nullable String value) {
    if (equals(this.text, value)) return this;
    return new ImmutableRealtimeAlert(this.title, value, this.serviceTripID, this.stopCode, this.remoteHashCode, this.location, this.severity);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RealtimeAlert#serviceTripID() serviceTripID} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for serviceTripID
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRealtimeAlert withServiceTripID(@Nullable String value) {
    if (equals(this.serviceTripID, value)) return this;
    return new ImmutableRealtimeAlert(this.title, this.text, value, this.stopCode, this.remoteHashCode, this.location, this.severity);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RealtimeAlert#stopCode() stopCode} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for stopCode
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRealtimeAlert withStopCode(@Nullable String value) {
    if (equals(this.stopCode, value)) return this;
    return new ImmutableRealtimeAlert(this.title, this.text, this.serviceTripID, value, this.remoteHashCode, this.location, this.severity);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RealtimeAlert#remoteHashCode() remoteHashCode} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for remoteHashCode
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRealtimeAlert withRemoteHashCode(long value) {
    if (this.remoteHashCode == value) return this;
    return new ImmutableRealtimeAlert(this.title, this.text, this.serviceTripID, this.stopCode, value, this.location, this.severity);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RealtimeAlert#location() location} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for location
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRealtimeAlert withLocation(@Nullable Location value) {
    // Reference comparison only: Location does not define equals.
    if (this.location == value) return this;
    return new ImmutableRealtimeAlert(this.title, this.text, this.serviceTripID, this.stopCode, this.remoteHashCode, value, this.severity);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RealtimeAlert#severity() severity} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for severity
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRealtimeAlert withSeverity(@Nullable String value) {
    if (equals(this.severity, value)) return this;
    return new ImmutableRealtimeAlert(this.title, this.text, this.serviceTripID, this.stopCode, this.remoteHashCode, this.location, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableRealtimeAlert} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableRealtimeAlert
        && equalTo((ImmutableRealtimeAlert) another);
  }

  private boolean equalTo(ImmutableRealtimeAlert another) {
    return equals(title, another.title)
        && equals(text, another.text)
        && equals(serviceTripID, another.serviceTripID)
        && equals(stopCode, another.stopCode)
        && remoteHashCode == another.remoteHashCode
        && equals(location, another.location)
        && equals(severity, another.severity);
  }

  /**
   * Computes a hash code from attributes: {@code title}, {@code text}, {@code serviceTripID}, {@code stopCode}, {@code remoteHashCode}, {@code location}, {@code severity}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Seed 31 and multiplier 17; the long folds its two halves together, as in Long.hashCode.
    int h = 31;
    h = h * 17 + hashCode(title);
    h = h * 17 + hashCode(text);
    h = h * 17 + hashCode(serviceTripID);
    h = h * 17 + hashCode(stopCode);
    h = h * 17 + (int) (remoteHashCode ^ (remoteHashCode >>> 32));
    h = h * 17 + hashCode(location);
    h = h * 17 + hashCode(severity);
    return h;
  }

  /**
   * Prints the immutable value {@code RealtimeAlert} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "RealtimeAlert{"
        + "title=" + title
        + ", text=" + text
        + ", serviceTripID=" + serviceTripID
        + ", stopCode=" + stopCode
        + ", remoteHashCode=" + remoteHashCode
        + ", location=" + location
        + ", severity=" + severity
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link RealtimeAlert} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable RealtimeAlert instance
   */
  public static ImmutableRealtimeAlert copyOf(RealtimeAlert instance) {
    if (instance instanceof ImmutableRealtimeAlert) {
      return (ImmutableRealtimeAlert) instance;
    }
    return ImmutableRealtimeAlert.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableRealtimeAlert ImmutableRealtimeAlert}.
   * @return A new ImmutableRealtimeAlert builder
   */
  public static ImmutableRealtimeAlert.Builder builder() {
    return new ImmutableRealtimeAlert.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableRealtimeAlert ImmutableRealtimeAlert}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * remoteHashCode is the only required attribute. Its bit starts set and its setter clears it.
     */
    private static final long INIT_BIT_REMOTE_HASH_CODE = 0x1L;
    private long initBits = 0x1L;

    private @Nullable String title;
    private @Nullable String text;
    private @Nullable String serviceTripID;
    private @Nullable String stopCode;
    private long remoteHashCode;
    private @Nullable Location location;
    private @Nullable String severity;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code RealtimeAlert} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(RealtimeAlert instance) {
      ImmutableRealtimeAlert.requireNonNull(instance, "instance");
      @Nullable String titleValue = instance.title();
      if (titleValue != null) {
        title(titleValue);
      }
      @Nullable String textValue = instance.text();
      if (textValue != null) {
        text(textValue);
      }
      @Nullable String serviceTripIDValue = instance.serviceTripID();
      if (serviceTripIDValue != null) {
        serviceTripID(serviceTripIDValue);
      }
      @Nullable String stopCodeValue = instance.stopCode();
      if (stopCodeValue != null) {
        stopCode(stopCodeValue);
      }
      remoteHashCode(instance.remoteHashCode());
      @Nullable Location locationValue = instance.location();
      if (locationValue != null) {
        location(locationValue);
      }
      @Nullable String severityValue = instance.severity();
      if (severityValue != null) {
        severity(severityValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link RealtimeAlert#title() title} attribute.
     * @param title The value for title (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder title(@Nullable String title) {
      this.title = title;
      return this;
    }

    /**
     * Initializes the value for the {@link RealtimeAlert#text() text} attribute.
     * @param text The value for text (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder text(@Nullable String text) {
      this.text = text;
      return this;
    }

    /**
     * Initializes the value for the {@link RealtimeAlert#serviceTripID() serviceTripID} attribute.
     * @param serviceTripID The value for serviceTripID (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder serviceTripID(@Nullable String serviceTripID) {
      this.serviceTripID = serviceTripID;
      return this;
    }

    /**
     * Initializes the value for the {@link RealtimeAlert#stopCode() stopCode} attribute.
     * @param stopCode The value for stopCode (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder stopCode(@Nullable String stopCode) {
      this.stopCode = stopCode;
      return this;
    }

    /**
     * Initializes the value for the {@link RealtimeAlert#remoteHashCode() remoteHashCode} attribute.
     * @param remoteHashCode The value for remoteHashCode
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder remoteHashCode(long remoteHashCode) {
      this.remoteHashCode = remoteHashCode;
      initBits &= ~INIT_BIT_REMOTE_HASH_CODE;
      return this;
    }

    /**
     * Initializes the value for the {@link RealtimeAlert#location() location} attribute.
     * @param location The value for location (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder location(@Nullable Location location) {
      this.location = location;
      return this;
    }

    /**
     * Initializes the value for the {@link RealtimeAlert#severity() severity} attribute.
     * @param severity The value for severity (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder severity(@Nullable String severity) {
      this.severity = severity;
      return this;
    }

    /**
     * Builds a new {@link ImmutableRealtimeAlert ImmutableRealtimeAlert}.
     * @return An immutable instance of RealtimeAlert
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableRealtimeAlert build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableRealtimeAlert(title, text, serviceTripID, stopCode, remoteHashCode, location, severity);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_REMOTE_HASH_CODE) != 0) attributes.add("remoteHashCode");
      return "Cannot build RealtimeAlert, some of required attributes are not set " + attributes;
    }
  }

  private static <T> T requireNonNull(T object, String message) {
    if (object == null) throw new NullPointerException(message);
    return object;
  }

  private static boolean equals(Object left, Object right) {
    return left == right || (left != null && left.equals(right));
  }

  private static int hashCode(Object object) {
    return object != null ? object.hashCode() : 0;
  }
}
