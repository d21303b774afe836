package com.elrilin.android.common.model;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * Value class with four nullable attributes. No setters exist, but the externalActions list is
 * held by reference.
 */
public final class ImmutableBooking extends Booking {
  private final @Nullable List<String> externalActions;
  private final @Nullable String title;
  private final @Nullable String url;
  private final @Nullable String quickBookingsUrl;

  private ImmutableBooking(
      @Nullable List<String> externalActions,
      @Nullable String title,
      @Nullable String url,
      @Nullable String quickBookingsUrl) {
    // Values are stored as given; the list is not copied, so later changes to the caller's list
    // show through this object.
    this.externalActions = externalActions;
    this.title = title;
    this.url = url;
    this.quickBookingsUrl = quickBookingsUrl;
  }

  /**
   * @return The value of the {@code externalActions} attribute
   */
  @Override
  public @Nullable List<String> getExternalActions() {
    return externalActions;
  }

  /**
   * @return The value of the {@code title} attribute
   */
  @Override
  public @Nullable String getTitle() {
    return title;
  }

  /**
   * @return The value of the {@code url} attribute
   */
  @Override
  public @Nullable String getUrl() {
    return url;
  }

  /**
   * @return The value of the {@code quickBookingsUrl} attribute
   */
  @Override
  public @Nullable String getQuickBookingsUrl() {
    return quickBookingsUrl;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Booking#getExternalActions() externalActions} attribute.
   * A value strict bytecode aliasing equality check is performed.
   * @param value A new value for externalActions
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableBooking withExternalActions(@Nullable List<String> value) {
    // This compares references, not contents. The same list object returns this, but an equal
    // distinct list still makes a new copy.
    return this.externalActions == value ? this : new ImmutableBooking(value, this.title, this.url, this.quickBookingsUrl);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Booking#getTitle() title} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for title
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableBooking withTitle(@Nullable String value) {
    // This uses equals, so two nulls or equal strings return this unchanged.
    if (equals(this.title, value)) return this;
    return new ImmutableBooking(this.externalActions, value, this.url, this.quickBookingsUrl);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Booking#getUrl() url} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for url
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableBooking withUrl(@Nullable String value) {
    if (equals(this.url, value)) return this;
    return new ImmutableBooking(this.externalActions, this.title, value, this.quickBookingsUrl);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Booking#getQuickBookingsUrl() quickBookingsUrl} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for quickBookingsUrl
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableBooking withQuickBookingsUrl(@Nullable String value) {
    if (equals(this.quickBookingsUrl, value)) return this;
    return new ImmutableBooking(this.externalActions, this.title, this.url, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableBooking} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    // Only another ImmutableBooking can be equal; a different Booking subclass with the same
    // values is not.
    if (this == another) return true;
    return another instanceof ImmutableBooking
        && equalTo((ImmutableBooking) another);
  }

  private boolean equalTo(ImmutableBooking another) {
    // For externalActions, List.equals compares elements in order.
    return equals(externalActions, another.externalActions)
        && equals(title, another.title)
        && equals(url, another.url)
        && equals(quickBookingsUrl, another.quickBookingsUrl);
  }

  /**
   * Computes a hash code from attributes: {@code externalActions}, {@code title}, {@code url}, {@code quickBookingsUrl}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // With all four attributes null: ((527*17)*17)*17 = 2589151. Larger sums wrap silently in int
    // arithmetic.
    return ((((hashCode(externalActions) + 527) * 17 + hashCode(title)) * 17 + hashCode(url)) * 17 + hashCode(quickBookingsUrl));
  }

  /**
   * Prints the immutable value {@code Booking} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Null attributes print as the text "null".
    return "Booking{externalActions=" + externalActions + ", title=" + title + ", url=" + url + ", quickBookingsUrl=" + quickBookingsUrl + "}";
  }

  /**
   * Construct a new immutable {@code Booking} instance.
   * @param instance The instance from which to copy values
   * @return A copied immutable Booking instance
   */
  public static ImmutableBooking copyOf(Booking instance) {
    // An ImmutableBooking is returned as the same instance. For a null argument, instanceof is
    // false, so from() throws a NullPointerException with message "instance".
    return instance instanceof ImmutableBooking
        ? ((ImmutableBooking) instance)
        : ImmutableBooking.builder()
            .from(instance)
            .build();
  }

  /**
   * Creates a builder for {@link ImmutableBooking ImmutableBooking}.
   * @return A new ImmutableBooking builder
   */
  public static ImmutableBooking.Builder builder() {
    return new ImmutableBooking.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableBooking ImmutableBooking}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private @Nullable List<String> externalActions;
    private @Nullable String title;
    private @Nullable String url;
    private @Nullable String quickBookingsUrl;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Booking} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Booking instance) {
      ImmutableBooking.requireNonNull(instance, "instance");
      @Nullable List<String> externalActionsValue = instance.getExternalActions();
      // Null source values are skipped, so from() never clears a value set earlier; call the
      // setter with null to clear it.
      if (externalActionsValue != null) {
        externalActions(externalActionsValue);
      }
      @Nullable String titleValue = instance.getTitle();
      if (titleValue != null) {
        title(titleValue);
      }
      @Nullable String urlValue = instance.getUrl();
      if (urlValue != null) {
        url(urlValue);
      }
      @Nullable String quickBookingsUrlValue = instance.getQuickBookingsUrl();
      if (quickBookingsUrlValue != null) {
        quickBookingsUrl(quickBookingsUrlValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link Booking#getExternalActions() externalActions} attribute.
     * @param externalActions The value for externalActions (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder externalActions(@Nullable List<String> externalActions) {
      this.externalActions = externalActions;
      return this;
    }

    /**
     * Initializes the value for the {@link Booking#getTitle() title} attribute.
     * @param title The value for title (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder title(@Nullable String title) {
      this.title = title;
      return this;
    }

    /**
     * Initializes the value for the {@link Booking#getUrl() url} attribute.
     * @param url The value for url (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder url(@Nullable String url) {
      this.url = url;
      return this;
    }

    /**
     * Initializes the value for the {@link Booking#getQuickBookingsUrl() quickBookingsUrl} attribute.
     * @param quickBookingsUrl The value for quickBookingsUrl (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder quickBookingsUrl(@Nullable String quickBookingsUrl) {
      this.quickBookingsUrl = quickBookingsUrl;
      return this;
    }

    /**
     * Builds a new {@link ImmutableBooking ImmutableBooking}.
     * @return An immutable instance of Booking
     */
    public ImmutableBooking build() {
      // No attribute is required, so an untouched builder gives an all-null instance. The builder
      // stays usable, and each build captures the current fields, sharing the same list reference.
      return new ImmutableBooking(externalActions, title, url, quickBookingsUrl);
    }
  }

  private static <T> T requireNonNull(T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }

  private static boolean equals(Object s1, Object s2) {
    // Null-safe: two nulls count as equal, and a null against a non-null is false.
    return s1 == s2 || (s1 != null && s1.equals(s2));
  }

  private static int hashCode(Object object) {
    // Null attributes contribute 0 to the hash.
    return object != null ? object.hashCode() : 0;
  }
}
