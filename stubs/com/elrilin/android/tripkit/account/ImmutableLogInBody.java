// Stand-in for the routing SDK's account: the Immutables output for LogInBody, written by hand.
package com.elrilin.android.tripkit.account;

import java.util.ArrayList;
import java.util.List;

public final class ImmutableLogInBody extends LogInBody {
  private final String username;
  private final String password;

  private ImmutableLogInBody(String username, String password) {
    this.username = username;
    this.password = password;
  }

  @Override
  public String username() {
    return username;
  }

  @Override
  public String password() {
    return password;
  }

  public final ImmutableLogInBody withUsername(String value) {
    if (this.username.equals(value)) return this;
    String newValue = requireNonNull(value, "username");
    return new ImmutableLogInBody(newValue, this.password);
  }

  public final ImmutableLogInBody withPassword(String value) {
    if (this.password.equals(value)) return this;
    String newValue = requireNonNull(value, "password");
    return new ImmutableLogInBody(this.username, newValue);
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableLogInBody
        && equalTo((ImmutableLogInBody) another);
  }

  private boolean equalTo(ImmutableLogInBody another) {
    return username.equals(another.username)
        && password.equals(another.password);
  }

  @Override
  public int hashCode() {
    int h = 31;
    h = h * 17 + username.hashCode();
    h = h * 17 + password.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "LogInBody{"
        + "username=" + username
        + ", password=" + password
        + "}";
  }

  public static ImmutableLogInBody copyOf(LogInBody instance) {
    if (instance instanceof ImmutableLogInBody) {
      return (ImmutableLogInBody) instance;
    }
    return ImmutableLogInBody.builder()
        .from(instance)
        .build();
  }

  public static Builder builder() {
    return new Builder();
  }

  private static <T> T requireNonNull(T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }

  public static final class Builder {
    private static final long INIT_BIT_USERNAME = 0x1L;
    private static final long INIT_BIT_PASSWORD = 0x2L;
    private long initBits = 0x3L;

    private String username;
    private String password;

    private Builder() {
    }

    public final Builder from(LogInBody instance) {
      requireNonNull(instance, "instance");
      username(instance.username());
      password(instance.password());
      return this;
    }

    public final Builder username(String username) {
      this.username = requireNonNull(username, "username");
      initBits &= ~INIT_BIT_USERNAME;
      return this;
    }

    public final Builder password(String password) {
      this.password = requireNonNull(password, "password");
      initBits &= ~INIT_BIT_PASSWORD;
      return this;
    }

    public ImmutableLogInBody build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableLogInBody(username, password);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<String>();
      if ((initBits & INIT_BIT_USERNAME) != 0) attributes.add("username");
      if ((initBits & INIT_BIT_PASSWORD) != 0) attributes.add("password");
      return "Cannot build LogInBody, some of required attributes are not set " + attributes;
    }
  }
}
