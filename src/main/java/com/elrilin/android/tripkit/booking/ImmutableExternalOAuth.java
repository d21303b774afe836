/*
 * Holds an authentication record (service id, token, optional refresh token, expiry value and id)
 * as an immutable object. Instances come either from the nested Builder, which uses a bit mask to
 * track whether the three required values were set and refuses to build otherwise, or from the
 * with-methods, which return this when the value is unchanged and a new copy otherwise. copyOf
 * converts any ExternalOAuth by passing it through the builder. equals, hashCode and toString
 * cover all five fields.
 */
package com.elrilin.android.tripkit.booking;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class ImmutableExternalOAuth extends ExternalOAuth {
  private final String authServiceId;
  private final String token;
  private final @Nullable String refreshToken;
  private final int expiresIn;
  private final String id;

  /**
   * Only Builder.build reaches this constructor, after checkRequiredAttributes, so authServiceId
   * and token are already non-null here.
   */
  private ImmutableExternalOAuth(Builder builder) {
    this.authServiceId = builder.authServiceId;
    this.token = builder.token;
    this.refreshToken = builder.refreshToken;
    this.expiresIn = builder.expiresIn;
    // The builder does not track id as required, so when none was given the value from the
    // superclass id() is used, and a null result there throws NullPointerException.
    if (builder.id != null) {
      this.id = builder.id;
    } else {
      this.id = requireNonNull(super.id(), "id");
    }
  }

  /**
   * Field-wise constructor used by the with-methods; it does no checks, so callers pass values
   * that are already validated.
   */
  private ImmutableExternalOAuth(
      String authServiceId,
      String token,
      @Nullable String refreshToken,
      int expiresIn,
      String id) {
    this.authServiceId = authServiceId;
    this.token = token;
    this.refreshToken = refreshToken;
    this.expiresIn = expiresIn;
    this.id = id;
  }

  @Override
  public String authServiceId() {
    return authServiceId;
  }

  @Override
  public String token() {
    return token;
  }

  @Override
  public @Nullable String refreshToken() {
    return refreshToken;
  }

  @Override
  public int expiresIn() {
    return expiresIn;
  }

  @Override
  public String id() {
    return id;
  }

  public final ImmutableExternalOAuth withAuthServiceId(String value) {
    // The equality check runs before the null check, so a null argument fails equals and then
    // throws NullPointerException in requireNonNull.
    if (this.authServiceId.equals(value)) return this;
    String newValue = requireNonNull(value, "authServiceId");
    return new ImmutableExternalOAuth(newValue, this.token, this.refreshToken, this.expiresIn, this.id);
  }

  public final ImmutableExternalOAuth withToken(String value) {
    if (this.token.equals(value)) return this;
    String newValue = requireNonNull(value, "token");
    return new ImmutableExternalOAuth(this.authServiceId, newValue, this.refreshToken, this.expiresIn, this.id);
  }

  public final ImmutableExternalOAuth withRefreshToken(@Nullable String value) {
    // The refresh token may be null, so a null-safe comparison is used and passing null yields a
    // copy with the refresh token cleared.
    if (equals(this.refreshToken, value)) return this;
    return new ImmutableExternalOAuth(this.authServiceId, this.token, value, this.expiresIn, this.id);
  }

  public final ImmutableExternalOAuth withExpiresIn(int value) {
    if (this.expiresIn == value) return this;
    return new ImmutableExternalOAuth(this.authServiceId, this.token, this.refreshToken, value, this.id);
  }

  public final ImmutableExternalOAuth withId(String value) {
    if (this.id.equals(value)) return this;
    String newValue = requireNonNull(value, "id");
    return new ImmutableExternalOAuth(this.authServiceId, this.token, this.refreshToken, this.expiresIn, newValue);
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableExternalOAuth
        && equalTo((ImmutableExternalOAuth) another);
  }

  /**
   * The refresh token is compared null-safely, and the other strings directly because construction
   * guarantees they are non-null.
   */
  private boolean equalTo(ImmutableExternalOAuth another) {
    return authServiceId.equals(another.authServiceId)
        && token.equals(another.token)
        && equals(refreshToken, another.refreshToken)
        && expiresIn == another.expiresIn
        && id.equals(another.id);
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 17 and adds the next field's hash. A null refresh token contributes
    // 0, so objects that equalTo treats as equal hash the same.
    int h = 31;
    h = h * 17 + authServiceId.hashCode();
    h = h * 17 + token.hashCode();
    h = h * 17 + hashCode(refreshToken);
    h = h * 17 + expiresIn;
    h = h * 17 + id.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "ExternalOAuth{"
        + "authServiceId=" + authServiceId
        + ", token=" + token
        + ", refreshToken=" + refreshToken
        + ", expiresIn=" + expiresIn
        + ", id=" + id
        + "}";
  }

  /**
   * An instance that is already immutable is returned as is. Any other instance is copied through
   * the builder, which throws NullPointerException if a required accessor returns null.
   */
  public static ImmutableExternalOAuth copyOf(ExternalOAuth instance) {
    if (instance instanceof ImmutableExternalOAuth) {
      return (ImmutableExternalOAuth) instance;
    }
    return ImmutableExternalOAuth.builder()
        .from(instance)
        .build();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Throws with the attribute name as the message, so a failure names the field that was missing.
   */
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
   * True when both are null or when left.equals(right); a null left with a non-null right is
   * false.
   */
  private static boolean equals(Object left, Object right) {
    return left == right || left != null && left.equals(right);
  }

  public static final class Builder {
    /**
     * Each required attribute owns one bit. initBits starts as 0x7 with all three bits raised, and
     * each setter clears its bit. For example, setting only authServiceId and token leaves 0x4, so
     * build fails and reports [expiresIn].
     */
    private static final long INIT_BIT_AUTH_SERVICE_ID = 0x1L;
    private static final long INIT_BIT_TOKEN = 0x2L;
    private static final long INIT_BIT_EXPIRES_IN = 0x4L;
    private long initBits = 0x7L;

    private @Nullable String authServiceId;
    private @Nullable String token;
    private @Nullable String refreshToken;
    private int expiresIn;
    private @Nullable String id;

    private Builder() {
    }

    /**
     * Copies every attribute. A null refresh token is skipped, which keeps any value already in
     * this builder. Passing a null id throws.
     */
    public final Builder from(ExternalOAuth instance) {
      requireNonNull(instance, "instance");
      authServiceId(instance.authServiceId());
      token(instance.token());
      @Nullable String refreshTokenValue = instance.refreshToken();
      if (refreshTokenValue != null) {
        refreshToken(refreshTokenValue);
      }
      expiresIn(instance.expiresIn());
      id(instance.id());
      return this;
    }

    public final Builder authServiceId(String authServiceId) {
      this.authServiceId = requireNonNull(authServiceId, "authServiceId");
      initBits &= ~INIT_BIT_AUTH_SERVICE_ID;
      return this;
    }

    public final Builder token(String token) {
      this.token = requireNonNull(token, "token");
      initBits &= ~INIT_BIT_TOKEN;
      return this;
    }

    /**
     * Optional attribute with no bit, so null is accepted and never blocks build.
     */
    public final Builder refreshToken(@Nullable String refreshToken) {
      this.refreshToken = refreshToken;
      return this;
    }

    public final Builder expiresIn(int expiresIn) {
      this.expiresIn = expiresIn;
      initBits &= ~INIT_BIT_EXPIRES_IN;
      return this;
    }

    /**
     * Not tracked in initBits. An id left unset is filled from the superclass during construction.
     */
    public final Builder id(String id) {
      this.id = requireNonNull(id, "id");
      return this;
    }

    public ImmutableExternalOAuth build() {
      checkRequiredAttributes();
      return new ImmutableExternalOAuth(this);
    }

    private boolean authServiceIdIsSet() {
      return (initBits & INIT_BIT_AUTH_SERVICE_ID) == 0;
    }

    private boolean tokenIsSet() {
      return (initBits & INIT_BIT_TOKEN) == 0;
    }

    private boolean expiresInIsSet() {
      return (initBits & INIT_BIT_EXPIRES_IN) == 0;
    }

    private void checkRequiredAttributes() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    /**
     * Lists each required attribute whose bit is still raised, in declaration order.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<String>();
      if (!authServiceIdIsSet()) attributes.add("authServiceId");
      if (!tokenIsSet()) attributes.add("token");
      if (!expiresInIsSet()) attributes.add("expiresIn");
      return "Cannot build ExternalOAuth, some of required attributes are not set " + attributes;
    }
  }
}
