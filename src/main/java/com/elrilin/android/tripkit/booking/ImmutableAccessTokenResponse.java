package com.elrilin.android.tripkit.booking;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable implementation of {@link AccessTokenResponse}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableAccessTokenResponse.builder()}.
 */
public final class ImmutableAccessTokenResponse implements AccessTokenResponse {
  /**
   * accessToken and tokenType are never null. The builder and the with methods reject null before
   * construction.
   */
  private final String accessToken;
  private final String tokenType;
  private final int expiresIn;
  private final @Nullable String refreshToken;

  private ImmutableAccessTokenResponse(String accessToken, String tokenType, int expiresIn, @Nullable String refreshToken) {
    this.accessToken = accessToken;
    this.tokenType = tokenType;
    this.expiresIn = expiresIn;
    this.refreshToken = refreshToken;
  }

  /**
   * @return The value of the {@code accessToken} attribute
   */
  @Override
  public String accessToken() {
    return accessToken;
  }

  /**
   * @return The value of the {@code tokenType} attribute
   */
  @Override
  public String tokenType() {
    return tokenType;
  }

  /**
   * @return The value of the {@code expiresIn} attribute
   */
  @Override
  public int expiresIn() {
    return expiresIn;
  }

  /**
   * @return The value of the {@code refreshToken} attribute
   */
  @Override
  public @Nullable String refreshToken() {
    return refreshToken;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AccessTokenResponse#accessToken() accessToken} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for accessToken
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAccessTokenResponse withAccessToken(String value) {
    // A null value fails the equality check and then makes requireNonNull throw a
    // NullPointerException named "accessToken". If the value is equal, this instance is returned
    // and no copy is made.
    if (this.accessToken.equals(value)) return this;
    String newValue = requireNonNull(value, "accessToken");
    return new ImmutableAccessTokenResponse(newValue, this.tokenType, this.expiresIn, this.refreshToken);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AccessTokenResponse#tokenType() tokenType} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for tokenType
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAccessTokenResponse withTokenType(String value) {
    if (this.tokenType.equals(value)) return this;
    String newValue = requireNonNull(value, "tokenType");
    return new ImmutableAccessTokenResponse(this.accessToken, newValue, this.expiresIn, this.refreshToken);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AccessTokenResponse#expiresIn() expiresIn} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for expiresIn
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAccessTokenResponse withExpiresIn(int value) {
    if (this.expiresIn == value) return this;
    return new ImmutableAccessTokenResponse(this.accessToken, this.tokenType, value, this.refreshToken);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AccessTokenResponse#refreshToken() refreshToken} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for refreshToken (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAccessTokenResponse withRefreshToken(@Nullable String value) {
    // Uses the null-safe helper because refreshToken may be null on either side.
    if (equals(this.refreshToken, value)) return this;
    return new ImmutableAccessTokenResponse(this.accessToken, this.tokenType, this.expiresIn, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableAccessTokenResponse} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableAccessTokenResponse
        && equalTo((ImmutableAccessTokenResponse) another);
  }

  private boolean equalTo(ImmutableAccessTokenResponse another) {
    // Must compare the same attributes that hashCode mixes, so that equal instances hash equally.
    return accessToken.equals(another.accessToken)
        && tokenType.equals(another.tokenType)
        && expiresIn == another.expiresIn
        && equals(refreshToken, another.refreshToken);
  }

  /**
   * Computes a hash code from attributes: {@code accessToken}, {@code tokenType}, {@code expiresIn}, {@code refreshToken}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each attribute is folded in as h * 17 + part, and int overflow simply wraps. A null
    // refreshToken contributes 0.
    int h = 31;
    h = h * 17 + accessToken.hashCode();
    h = h * 17 + tokenType.hashCode();
    h = h * 17 + expiresIn;
    h = h * 17 + hashCode(refreshToken);
    return h;
  }

  /**
   * Prints the immutable value {@code AccessTokenResponse} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "AccessTokenResponse{"
        + "accessToken=" + accessToken
        + ", tokenType=" + tokenType
        + ", expiresIn=" + expiresIn
        + ", refreshToken=" + refreshToken
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link AccessTokenResponse} value.
   * Uses accessor methods to find out attribute values from the given object to create an immutable instance.
   * If the instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable AccessTokenResponse instance
   */
  public static ImmutableAccessTokenResponse copyOf(AccessTokenResponse instance) {
    // An instance that is already immutable is returned as is, with no copy. A null argument skips
    // this branch and makes from() throw a NullPointerException named "instance".
    if (instance instanceof ImmutableAccessTokenResponse) {
      return (ImmutableAccessTokenResponse) instance;
    }
    return ImmutableAccessTokenResponse.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableAccessTokenResponse ImmutableAccessTokenResponse}.
   * <pre>
   * ImmutableAccessTokenResponse.builder()
   *    .accessToken(String) // required {@link AccessTokenResponse#accessToken() accessToken}
   *    .tokenType(String) // required {@link AccessTokenResponse#tokenType() tokenType}
   *    .expiresIn(int) // required {@link AccessTokenResponse#expiresIn() expiresIn}
   *    .refreshToken(String | null) // nullable {@link AccessTokenResponse#refreshToken() refreshToken}
   *    .build();
   * </pre>
   * @return A new ImmutableAccessTokenResponse builder
   */
  public static ImmutableAccessTokenResponse.Builder builder() {
    return new ImmutableAccessTokenResponse.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableAccessTokenResponse ImmutableAccessTokenResponse}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Each required attribute owns one bit. initBits starts at 0x7, with all three unset, and each
     * setter clears its bit. For example, setting only accessToken and expiresIn leaves 0x2, so
     * the build error lists just tokenType.
     */
    private static final long INIT_BIT_ACCESS_TOKEN = 0x1L;
    private static final long INIT_BIT_TOKEN_TYPE = 0x2L;
    private static final long INIT_BIT_EXPIRES_IN = 0x4L;
    private long initBits = 0x7L;

    private String accessToken;
    private String tokenType;
    /**
     * The default of 0 is never used by itself, because build requires the expiresIn bit to have
     * been cleared by an explicit call.
     */
    private int expiresIn;
    private @Nullable String refreshToken;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code AccessTokenResponse} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(AccessTokenResponse instance) {
      requireNonNull(instance, "instance");
      accessToken(instance.accessToken());
      tokenType(instance.tokenType());
      expiresIn(instance.expiresIn());
      // A null refreshToken on the source does not overwrite a value already set in this builder.
      String refreshTokenValue = instance.refreshToken();
      if (refreshTokenValue != null) {
        refreshToken(refreshTokenValue);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link AccessTokenResponse#accessToken() accessToken} attribute.
     * @param accessToken The value for accessToken 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder accessToken(String accessToken) {
      this.accessToken = requireNonNull(accessToken, "accessToken");
      initBits &= ~INIT_BIT_ACCESS_TOKEN;
      return this;
    }

    /**
     * Initializes the value for the {@link AccessTokenResponse#tokenType() tokenType} attribute.
     * @param tokenType The value for tokenType 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder tokenType(String tokenType) {
      this.tokenType = requireNonNull(tokenType, "tokenType");
      initBits &= ~INIT_BIT_TOKEN_TYPE;
      return this;
    }

    /**
     * Initializes the value for the {@link AccessTokenResponse#expiresIn() expiresIn} attribute.
     * @param expiresIn The value for expiresIn 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder expiresIn(int expiresIn) {
      this.expiresIn = expiresIn;
      initBits &= ~INIT_BIT_EXPIRES_IN;
      return this;
    }

    /**
     * Initializes the value for the {@link AccessTokenResponse#refreshToken() refreshToken} attribute.
     * @param refreshToken The value for refreshToken (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder refreshToken(@Nullable String refreshToken) {
      // Has no init bit, because refreshToken is optional and may stay null.
      this.refreshToken = refreshToken;
      return this;
    }

    /**
     * Builds a new {@link ImmutableAccessTokenResponse ImmutableAccessTokenResponse}.
     * @return An immutable instance of AccessTokenResponse
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableAccessTokenResponse build() {
      // Fails unless every required setter has run at least once. Calling a setter again keeps its
      // bit cleared and overwrites the value.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableAccessTokenResponse(accessToken, tokenType, expiresIn, refreshToken);
    }

    private String formatRequiredAttributesMessage() {
      // Lists the missing names in bit order: accessToken, tokenType, expiresIn.
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ACCESS_TOKEN) != 0) attributes.add("accessToken");
      if ((initBits & INIT_BIT_TOKEN_TYPE) != 0) attributes.add("tokenType");
      if ((initBits & INIT_BIT_EXPIRES_IN) != 0) attributes.add("expiresIn");
      return "Cannot build AccessTokenResponse, some of required attributes are not set " + attributes;
    }
  }

  private static <T> T requireNonNull(T obj, String message) {
    if (obj == null) {
      throw new NullPointerException(message);
    }
    return obj;
  }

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
