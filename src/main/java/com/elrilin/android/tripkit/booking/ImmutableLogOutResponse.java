/*
 * Immutable holder for a single changed flag. Its builder records whether the flag was set
 * explicitly. When it was not, construction takes the superclass default instead.
 */
package com.elrilin.android.tripkit.booking;

public final class ImmutableLogOutResponse extends LogOutResponse {
  private final boolean changed;

  /**
   * The opt bit separates an explicit false from an unset flag. Only the unset case asks the
   * superclass changed(), which returns false.
   */
  private ImmutableLogOutResponse(Builder builder) {
    this.changed = builder.changedIsSet()
        ? builder.changed
        : super.changed();
  }

  private ImmutableLogOutResponse(boolean changed) {
    this.changed = changed;
  }

  @Override
  public boolean changed() {
    return changed;
  }

  /**
   * Returns the same instance when the flag already matches, so at most two distinct values ever
   * need allocating per call.
   */
  public final ImmutableLogOutResponse withChanged(boolean value) {
    if (this.changed == value) return this;
    return new ImmutableLogOutResponse(value);
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableLogOutResponse
        && equalTo((ImmutableLogOutResponse) another);
  }

  private boolean equalTo(ImmutableLogOutResponse another) {
    return changed == another.changed;
  }

  @Override
  public int hashCode() {
    int h = 31;
    // Uses the same 1231 and 1237 constants as Boolean.hashCode. true gives 31*17+1231 = 1758 and
    // false gives 527+1237 = 1764.
    h = h * 17 + (changed ? 1231 : 1237);
    return h;
  }

  @Override
  public String toString() {
    return "LogOutResponse{"
        + "changed=" + changed
        + "}";
  }

  /**
   * Already immutable instances are reused. Others go through the builder, which always marks
   * changed as set.
   */
  public static ImmutableLogOutResponse copyOf(LogOutResponse instance) {
    if (instance instanceof ImmutableLogOutResponse) {
      return (ImmutableLogOutResponse) instance;
    }
    return ImmutableLogOutResponse.builder()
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
    /**
     * The bit is raised by the changed setter and never cleared, and changedIsSet tests it.
     */
    private static final long OPT_BIT_CHANGED = 0x1L;
    private long optBits;

    private boolean changed;

    private Builder() {
    }

    public final Builder from(LogOutResponse instance) {
      requireNonNull(instance, "instance");
      changed(instance.changed());
      return this;
    }

    public final Builder changed(boolean changed) {
      this.changed = changed;
      optBits |= OPT_BIT_CHANGED;
      return this;
    }

    /**
     * No attribute is required, so build never fails for missing values.
     */
    public ImmutableLogOutResponse build() {
      return new ImmutableLogOutResponse(this);
    }

    private boolean changedIsSet() {
      return (optBits & OPT_BIT_CHANGED) != 0;
    }
  }
}
