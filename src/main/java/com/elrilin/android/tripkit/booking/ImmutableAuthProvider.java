package com.elrilin.android.tripkit.booking;

import android.support.annotation.Nullable;

/**
 * Immutable implementation of {@link AuthProvider}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableAuthProvider.builder()}.
 */
public final class ImmutableAuthProvider implements AuthProvider {
  /**
   * Every attribute is nullable and none is required, so an empty builder still builds.
   */
  private final @Nullable String modeIdentifier;
  private final @Nullable String provider;
  private final @Nullable String action;
  private final @Nullable String url;
  private final @Nullable String actionTitle;
  private final @Nullable String status;

  private ImmutableAuthProvider(
      @Nullable String modeIdentifier,
      @Nullable String provider,
      @Nullable String action,
      @Nullable String url,
      @Nullable String actionTitle,
      @Nullable String status) {
    this.modeIdentifier = modeIdentifier;
    this.provider = provider;
    this.action = action;
    this.url = url;
    this.actionTitle = actionTitle;
    this.status = status;
  }

  /**
   * @return The value of the {@code modeIdentifier} attribute
   */
  @Override
  public @Nullable String modeIdentifier() {
    return modeIdentifier;
  }

  /**
   * @return The value of the {@code provider} attribute
   */
  @Override
  public @Nullable String provider() {
    return provider;
  }

  /**
   * @return The value of the {@code action} attribute
   */
  @Override
  public @Nullable String action() {
    return action;
  }

  /**
   * @return The value of the {@code url} attribute
   */
  @Override
  public @Nullable String url() {
    return url;
  }

  /**
   * @return The value of the {@code actionTitle} attribute
   */
  @Override
  public @Nullable String actionTitle() {
    return actionTitle;
  }

  /**
   * @return The value of the {@code status} attribute
   */
  @Override
  public @Nullable String status() {
    return status;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AuthProvider#modeIdentifier() modeIdentifier} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for modeIdentifier (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAuthProvider withModeIdentifier(@Nullable String value) {
    // The null-safe check also returns this when both values are null, so clearing an attribute
    // that is already null makes no copy.
    if (equals(this.modeIdentifier, value)) return this;
    return new ImmutableAuthProvider(value, this.provider, this.action, this.url, this.actionTitle, this.status);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AuthProvider#provider() provider} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for provider (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAuthProvider withProvider(@Nullable String value) {
    if (equals(this.provider, value)) return this;
    return new ImmutableAuthProvider(this.modeIdentifier, value, this.action, this.url, this.actionTitle, this.status);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AuthProvider#action() action} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for action (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAuthProvider withAction(@Nullable String value) {
    if (equals(this.action, value)) return this;
    return new ImmutableAuthProvider(this.modeIdentifier, this.provider, value, this.url, this.actionTitle, this.status);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AuthProvider#url() url} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for url (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAuthProvider withUrl(@Nullable String value) {
    if (equals(this.url, value)) return this;
    return new ImmutableAuthProvider(this.modeIdentifier, this.provider, this.action, value, this.actionTitle, this.status);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AuthProvider#actionTitle() actionTitle} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for actionTitle (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAuthProvider withActionTitle(@Nullable String value) {
    if (equals(this.actionTitle, value)) return this;
    return new ImmutableAuthProvider(this.modeIdentifier, this.provider, this.action, this.url, value, this.status);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AuthProvider#status() status} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for status (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAuthProvider withStatus(@Nullable String value) {
    if (equals(this.status, value)) return this;
    return new ImmutableAuthProvider(this.modeIdentifier, this.provider, this.action, this.url, this.actionTitle, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableAuthProvider} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    // Only another ImmutableAuthProvider can compare equal. Other AuthProvider implementations are
    // never equal, even with the same values.
    if (this == another) return true;
    return another instanceof ImmutableAuthProvider
        && equalTo((ImmutableAuthProvider) another);
  }

  private boolean equalTo(ImmutableAuthProvider another) {
    // Every attribute is compared null-safely, matching the null-tolerant hashCode below.
    return equals(modeIdentifier, another.modeIdentifier)
        && equals(provider, another.provider)
        && equals(action, another.action)
        && equals(url, another.url)
        && equals(actionTitle, another.actionTitle)
        && equals(status, another.status);
  }

  /**
   * Computes a hash code from attributes: {@code modeIdentifier}, {@code provider}, {@code action}, {@code url}, {@code actionTitle}, {@code status}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Null attributes contribute 0 at each step. With all six null, the result is 31 * 17^6 =
    // 748264639. Larger sums wrap on int overflow, which does not affect correctness.
    int h = 31;
    h = h * 17 + hashCode(modeIdentifier);
    h = h * 17 + hashCode(provider);
    h = h * 17 + hashCode(action);
    h = h * 17 + hashCode(url);
    h = h * 17 + hashCode(actionTitle);
    h = h * 17 + hashCode(status);
    return h;
  }

  /**
   * Prints the immutable value {@code AuthProvider} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Absent attributes print as the text "null".
    return "AuthProvider{"
        + "modeIdentifier=" + modeIdentifier
        + ", provider=" + provider
        + ", action=" + action
        + ", url=" + url
        + ", actionTitle=" + actionTitle
        + ", status=" + status
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link AuthProvider} value.
   * Uses accessor methods to find out attribute values from the given object to create an immutable instance.
   * If the instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable AuthProvider instance
   */
  public static ImmutableAuthProvider copyOf(AuthProvider instance) {
    // An instance that is already immutable is returned as is. Other implementations are copied
    // through their accessors. A null argument reaches from() and throws a NullPointerException
    // named "instance".
    if (instance instanceof ImmutableAuthProvider) {
      return (ImmutableAuthProvider) instance;
    }
    return ImmutableAuthProvider.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableAuthProvider ImmutableAuthProvider}.
   * <pre>
   * ImmutableAuthProvider.builder()
   *    .modeIdentifier(String | null) // nullable {@link AuthProvider#modeIdentifier() modeIdentifier}
   *    .provider(String | null) // nullable {@link AuthProvider#provider() provider}
   *    .action(String | null) // nullable {@link AuthProvider#action() action}
   *    .url(String | null) // nullable {@link AuthProvider#url() url}
   *    .actionTitle(String | null) // nullable {@link AuthProvider#actionTitle() actionTitle}
   *    .status(String | null) // nullable {@link AuthProvider#status() status}
   *    .build();
   * </pre>
   * @return A new ImmutableAuthProvider builder
   */
  public static ImmutableAuthProvider.Builder builder() {
    return new ImmutableAuthProvider.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableAuthProvider ImmutableAuthProvider}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Fields start as null, so any attribute that is never set builds as null.
     */
    private @Nullable String modeIdentifier;
    private @Nullable String provider;
    private @Nullable String action;
    private @Nullable String url;
    private @Nullable String actionTitle;
    private @Nullable String status;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code AuthProvider} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(AuthProvider instance) {
      // Only non-null source values are copied. from() can fill or overwrite attributes but never
      // clear one already set, so calling it on two instances merges them, and the later non-null
      // values win.
      requireNonNull(instance, "instance");
      String modeIdentifierValue = instance.modeIdentifier();
      if (modeIdentifierValue != null) {
        modeIdentifier(modeIdentifierValue);
      }
      String providerValue = instance.provider();
      if (providerValue != null) {
        provider(providerValue);
      }
      String actionValue = instance.action();
      if (actionValue != null) {
        action(actionValue);
      }
      String urlValue = instance.url();
      if (urlValue != null) {
        url(urlValue);
      }
      String actionTitleValue = instance.actionTitle();
      if (actionTitleValue != null) {
        actionTitle(actionTitleValue);
      }
      String statusValue = instance.status();
      if (statusValue != null) {
        status(statusValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link AuthProvider#modeIdentifier() modeIdentifier} attribute.
     * @param modeIdentifier The value for modeIdentifier (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder modeIdentifier(@Nullable String modeIdentifier) {
      // Unlike from(), a direct setter may store null and so clear a value set earlier.
      this.modeIdentifier = modeIdentifier;
      return this;
    }

    /**
     * Initializes the value for the {@link AuthProvider#provider() provider} attribute.
     * @param provider The value for provider (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder provider(@Nullable String provider) {
      this.provider = provider;
      return this;
    }

    /**
     * Initializes the value for the {@link AuthProvider#action() action} attribute.
     * @param action The value for action (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder action(@Nullable String action) {
      this.action = action;
      return this;
    }

    /**
     * Initializes the value for the {@link AuthProvider#url() url} attribute.
     * @param url The value for url (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder url(@Nullable String url) {
      this.url = url;
      return this;
    }

    /**
     * Initializes the value for the {@link AuthProvider#actionTitle() actionTitle} attribute.
     * @param actionTitle The value for actionTitle (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder actionTitle(@Nullable String actionTitle) {
      this.actionTitle = actionTitle;
      return this;
    }

    /**
     * Initializes the value for the {@link AuthProvider#status() status} attribute.
     * @param status The value for status (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder status(@Nullable String status) {
      this.status = status;
      return this;
    }

    /**
     * Builds a new {@link ImmutableAuthProvider ImmutableAuthProvider}.
     * @return An immutable instance of AuthProvider
     */
    public ImmutableAuthProvider build() {
      // Cannot fail, because no attribute is required.
      return new ImmutableAuthProvider(modeIdentifier, provider, action, url, actionTitle, status);
    }
  }

  /**
   * Used only to reject a null source in from(); attribute values themselves may be null.
   */
  private static <T> T requireNonNull(T obj, String message) {
    if (obj == null) {
      throw new NullPointerException(message);
    }
    return obj;
  }

  /**
   * Maps null to 0 so that hashCode can fold in absent attributes.
   */
  private static int hashCode(Object obj) {
    return obj != null ? obj.hashCode() : 0;
  }

  /**
   * Null-safe equality: two nulls are equal, and a null never equals a non-null.
   */
  private static boolean equals(Object a, Object b) {
    return a == b || (a != null && a.equals(b));
  }
}
