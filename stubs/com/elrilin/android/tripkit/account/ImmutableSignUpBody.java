// Stand-in for the routing SDK's account: the Immutables output for SignUpBody, written by hand.
package com.elrilin.android.tripkit.account;

import java.util.ArrayList;
import java.util.List;

public final class ImmutableSignUpBody extends SignUpBody {
  private final String name;
  private final String username;
  private final String password;

  private ImmutableSignUpBody(String name, String username, String password) {
    this.name = name;
    this.username = username;
    this.password = password;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String username() {
    return username;
  }

  @Override
  public String password() {
    return password;
  }

  public final ImmutableSignUpBody withName(String value) {
    if (this.name.equals(value)) return this;
    String newValue = requireNonNull(value, "name");
    return new ImmutableSignUpBody(newValue, this.username, this.password);
  }

  public final ImmutableSignUpBody withUsername(String value) {
    if (this.username.equals(value)) return this;
    String newValue = requireNonNull(value, "username");
    return new ImmutableSignUpBody(this.name, newValue, this.password);
  }

  public final ImmutableSignUpBody withPassword(String value) {
    if (this.password.equals(value)) return this;
    String newValue = requireNonNull(value, "password");
    return new ImmutableSignUpBody(this.name, this.username, newValue);
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableSignUpBody
        && equalTo((ImmutableSignUpBody) another);
  }

  private boolean equalTo(ImmutableSignUpBody another) {
    return name.equals(another.name)
        && username.equals(another.username)
        && password.equals(another.password);
  }

  @Override
  public int hashCode() {
    int h = 31;
    h = h * 17 + name.hashCode();
    h = h * 17 + username.hashCode();
    h = h * 17 + password.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "SignUpBody{"
        + "name=" + name
        + ", username=" + username
        + ", password=" + password
        + "}";
  }

  public static ImmutableSignUpBody copyOf(SignUpBody instance) {
    if (instance instanceof ImmutableSignUpBody) {
      return (ImmutableSignUpBody) instance;
    }
    return ImmutableSignUpBody.builder()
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
    private static final long INIT_BIT_NAME = 0x1L;
    private static final long INIT_BIT_USERNAME = 0x2L;
    private static final long INIT_BIT_PASSWORD = 0x4L;
    private long initBits = 0x7L;

    private String name;
    private String username;
    private String password;

    private Builder() {
    }

    public final Builder from(SignUpBody instance) {
      requireNonNull(instance, "instance");
      name(instance.name());
      username(instance.username());
      password(instance.password());
      return this;
    }

    public final Builder name(String name) {
      this.name = requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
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

    public ImmutableSignUpBody build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableSignUpBody(name, username, password);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<String>();
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_USERNAME) != 0) attributes.add("username");
      if ((initBits & INIT_BIT_PASSWORD) != 0) attributes.add("password");
      return "Cannot build SignUpBody, some of required attributes are not set " + attributes;
    }
  }
}
