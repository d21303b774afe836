/*
 * Collects Configs attribute values through a fluent builder and freezes them into an immutable
 * Configs with value-based equals, hashCode and toString. Setters store values on the builder, and
 * the two required attributes, context and regionEligibility, are tracked as bits in initBits.
 * build() checks those bits before ImmutableConfigs copies every field. from() seeds the builder
 * from an existing Configs so a copy can be adjusted before build(). debuggable is tracked in
 * optBits, so when it is never set the value falls back to what Configs itself supplies.
 */
package com.elrilin.android.tripkit;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func0;

final class ConfigsBuilder implements Configs.Builder {
  /**
   * Each required attribute owns one bit, and a set bit in initBits means that attribute has not
   * been given yet.
   */
  private static final long INIT_BIT_CONTEXT = 0x1L;
  private static final long INIT_BIT_REGION_ELIGIBILITY = 0x2L;
  private static final long OPT_BIT_DEBUGGABLE = 0x1L;
  /**
   * Starts with both required bits set (0x1 | 0x2), and build() succeeds only once setters have
   * cleared it to 0. Example: after context() alone, 0x3 & ~0x1 leaves 0x2, so build() reports
   * regionEligibility as missing.
   */
  private long initBits = 0x3L;
  /**
   * Records which optional primitive attributes were set, with bit 0x1 for debuggable, because a
   * boolean field alone cannot tell an explicit false from no call.
   */
  private long optBits;

  private Context context;
  private String regionEligibility;
  private Action1<Throwable> errorHandler;
  private ExcludedTransitModesAdapter excludedTransitModesAdapter;
  private Func0<Co2Preferences> co2PreferencesFactory;
  private Func0<TripPreferences> tripPreferencesFactory;
  private Func0<String> userTokenProvider;
  private Func0<Func0<String>> baseUrlAdapterFactory;
  private boolean debuggable;

  /**
   * Fill a builder with attribute values from the provided {@code Configs} instance.
   * @param instance The instance from which to copy values
   */
  public final ConfigsBuilder from(Configs instance) {
    // Nullable attributes are copied only when non-null, so a null in the source never clears a
    // value already on this builder. Required ones go through their setters, which reject null and
    // clear their init bits.
    requireNonNull(instance, "instance");
    context(instance.context());
    regionEligibility(instance.regionEligibility());
    Action1<Throwable> errorHandlerValue = instance.errorHandler();
    if (errorHandlerValue != null) {
      errorHandler(errorHandlerValue);
    }
    ExcludedTransitModesAdapter excludedTransitModesAdapterValue = instance.excludedTransitModesAdapter();
    if (excludedTransitModesAdapterValue != null) {
      excludedTransitModesAdapter(excludedTransitModesAdapterValue);
    }
    Func0<Co2Preferences> co2PreferencesFactoryValue = instance.co2PreferencesFactory();
    if (co2PreferencesFactoryValue != null) {
      co2PreferencesFactory(co2PreferencesFactoryValue);
    }
    Func0<TripPreferences> tripPreferencesFactoryValue = instance.tripPreferencesFactory();
    if (tripPreferencesFactoryValue != null) {
      tripPreferencesFactory(tripPreferencesFactoryValue);
    }
    Func0<String> userTokenProviderValue = instance.userTokenProvider();
    if (userTokenProviderValue != null) {
      userTokenProvider(userTokenProviderValue);
    }
    Func0<Func0<String>> baseUrlAdapterFactoryValue = instance.baseUrlAdapterFactory();
    if (baseUrlAdapterFactoryValue != null) {
      baseUrlAdapterFactory(baseUrlAdapterFactoryValue);
    }
    // Always marks debuggable as set, so the built copy keeps the source's flag rather than the
    // fallback.
    debuggable(instance.debuggable());
    return this;
  }

  @Override
  public final ConfigsBuilder context(Context context) {
    // Rejects null with a NullPointerException naming the attribute, then clears its init bit;
    // calling it again just overwrites the value.
    this.context = requireNonNull(context, "context");
    initBits &= ~INIT_BIT_CONTEXT;
    return this;
  }

  @Override
  public final ConfigsBuilder regionEligibility(String regionEligibility) {
    this.regionEligibility = requireNonNull(regionEligibility, "regionEligibility");
    initBits &= ~INIT_BIT_REGION_ELIGIBILITY;
    return this;
  }

  /**
   * Optional setters like this one accept null, store it as-is and track no bit, so they never
   * block build().
   */
  @Override
  public final ConfigsBuilder errorHandler(@Nullable Action1<Throwable> errorHandler) {
    this.errorHandler = errorHandler;
    return this;
  }

  @Override
  public final ConfigsBuilder excludedTransitModesAdapter(@Nullable ExcludedTransitModesAdapter excludedTransitModesAdapter) {
    this.excludedTransitModesAdapter = excludedTransitModesAdapter;
    return this;
  }

  @Override
  public final ConfigsBuilder co2PreferencesFactory(@Nullable Func0<Co2Preferences> co2PreferencesFactory) {
    this.co2PreferencesFactory = co2PreferencesFactory;
    return this;
  }

  @Override
  public final ConfigsBuilder tripPreferencesFactory(@Nullable Func0<TripPreferences> tripPreferencesFactory) {
    this.tripPreferencesFactory = tripPreferencesFactory;
    return this;
  }

  @Override
  public final ConfigsBuilder userTokenProvider(@Nullable Func0<String> userTokenProvider) {
    this.userTokenProvider = userTokenProvider;
    return this;
  }

  @Override
  public final ConfigsBuilder baseUrlAdapterFactory(@Nullable Func0<Func0<String>> baseUrlAdapterFactory) {
    this.baseUrlAdapterFactory = baseUrlAdapterFactory;
    return this;
  }

  /**
   * Sets the opt bit even for false, which lets ImmutableConfigs tell an explicit false from an
   * absent call.
   */
  @Override
  public final ConfigsBuilder debuggable(boolean debuggable) {
    this.debuggable = debuggable;
    optBits |= OPT_BIT_DEBUGGABLE;
    return this;
  }

  @Override
  public Configs build() {
    // Any remaining bit means a required attribute is missing, and the message names each missing
    // one.
    if (initBits != 0) {
      throw new IllegalStateException(formatRequiredAttributesMessage());
    }
    // ImmutableConfigs copies the builder's field references into final fields, so later setter
    // calls change only the builder and it can be reused for another build().
    return new ImmutableConfigs(this);
  }

  private boolean debuggableIsSet() {
    return (optBits & OPT_BIT_DEBUGGABLE) != 0;
  }

  private String formatRequiredAttributesMessage() {
    List<String> attributes = new ArrayList<>();
    if ((initBits & INIT_BIT_CONTEXT) != 0) {
      attributes.add("context");
    }
    if ((initBits & INIT_BIT_REGION_ELIGIBILITY) != 0) {
      attributes.add("regionEligibility");
    }
    // Example: with nothing set, the message ends in [context, regionEligibility], taken from
    // List.toString().
    return "Cannot build Configs, some of required attributes are not set " + attributes;
  }

  /**
   * Immutable implementation of {@link Configs}.
   */
  private static final class ImmutableConfigs extends Configs {
    private final Context context;
    private final String regionEligibility;
    @Nullable private final Action1<Throwable> errorHandler;
    @Nullable private final ExcludedTransitModesAdapter excludedTransitModesAdapter;
    @Nullable private final Func0<Co2Preferences> co2PreferencesFactory;
    @Nullable private final Func0<TripPreferences> tripPreferencesFactory;
    @Nullable private final Func0<String> userTokenProvider;
    @Nullable private final Func0<Func0<String>> baseUrlAdapterFactory;
    private final boolean debuggable;

    /**
     * build() has already ensured context and regionEligibility are non-null, which equalTo and
     * hashCode rely on when they call methods on them without null checks.
     */
    private ImmutableConfigs(ConfigsBuilder builder) {
      this.context = builder.context;
      this.regionEligibility = builder.regionEligibility;
      this.errorHandler = builder.errorHandler;
      this.excludedTransitModesAdapter = builder.excludedTransitModesAdapter;
      this.co2PreferencesFactory = builder.co2PreferencesFactory;
      this.tripPreferencesFactory = builder.tripPreferencesFactory;
      this.userTokenProvider = builder.userTokenProvider;
      this.baseUrlAdapterFactory = builder.baseUrlAdapterFactory;
      // Uses the builder value only when debuggable() was called; otherwise it takes whatever the
      // inherited Configs.debuggable() returns during construction.
      this.debuggable = builder.debuggableIsSet()
          ? builder.debuggable
          : super.debuggable();
    }

    @Override
    public Context context() {
      return context;
    }

    @Override
    public String regionEligibility() {
      return regionEligibility;
    }

    @Override
    @Nullable
    public Action1<Throwable> errorHandler() {
      return errorHandler;
    }

    @Override
    @Nullable
    public ExcludedTransitModesAdapter excludedTransitModesAdapter() {
      return excludedTransitModesAdapter;
    }

    @Override
    @Nullable
    public Func0<Co2Preferences> co2PreferencesFactory() {
      return co2PreferencesFactory;
    }

    @Override
    @Nullable
    public Func0<TripPreferences> tripPreferencesFactory() {
      return tripPreferencesFactory;
    }

    @Override
    @Nullable
    public Func0<String> userTokenProvider() {
      return userTokenProvider;
    }

    @Override
    @Nullable
    public Func0<Func0<String>> baseUrlAdapterFactory() {
      return baseUrlAdapterFactory;
    }

    @Override
    public boolean debuggable() {
      return debuggable;
    }

    /**
     * This instance is equal to all instances of {@code ImmutableConfigs} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(Object another) {
      // Only another ImmutableConfigs can be equal, and a null argument fails instanceof and
      // yields false.
      return this == another
          || another instanceof ImmutableConfigs
              && equalTo((ImmutableConfigs) another);
    }

    private boolean equalTo(ImmutableConfigs another) {
      // Required fields are compared directly, while nullable ones go through the null-tolerant
      // helper so two nulls match. Function-valued attributes compare with their own equals, which
      // for lambdas or classes not overriding it means identity.
      return context.equals(another.context)
          && regionEligibility.equals(another.regionEligibility)
          && ConfigsBuilder.equals(errorHandler, another.errorHandler)
          && ConfigsBuilder.equals(excludedTransitModesAdapter, another.excludedTransitModesAdapter)
          && ConfigsBuilder.equals(co2PreferencesFactory, another.co2PreferencesFactory)
          && ConfigsBuilder.equals(tripPreferencesFactory, another.tripPreferencesFactory)
          && ConfigsBuilder.equals(userTokenProvider, another.userTokenProvider)
          && ConfigsBuilder.equals(baseUrlAdapterFactory, another.baseUrlAdapterFactory)
          && debuggable == another.debuggable;
    }

    /**
     * Computes a hash code from attributes: {@code context}, {@code regionEligibility}, {@code errorHandler}, {@code excludedTransitModesAdapter}, {@code co2PreferencesFactory}, {@code tripPreferencesFactory}, {@code userTokenProvider}, {@code baseUrlAdapterFactory}, {@code debuggable}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      // Seeds with context's hash plus 527, then folds each attribute in as h * 17 + hash, with
      // null adding 0 and int overflow wrapping. Example: context hash 1 and regionEligibility
      // hash 2 give (1 + 527) * 17 + 2 = 8978.
      int h = context.hashCode() + 527;
      h = h * 17 + regionEligibility.hashCode();
      h = h * 17 + ConfigsBuilder.hashCode(errorHandler);
      h = h * 17 + ConfigsBuilder.hashCode(excludedTransitModesAdapter);
      h = h * 17 + ConfigsBuilder.hashCode(co2PreferencesFactory);
      h = h * 17 + ConfigsBuilder.hashCode(tripPreferencesFactory);
      h = h * 17 + ConfigsBuilder.hashCode(userTokenProvider);
      h = h * 17 + ConfigsBuilder.hashCode(baseUrlAdapterFactory);
      // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
      h = h * 17 + (debuggable ? 1231 : 1237);
      return h;
    }

    /**
     * Prints the immutable value {@code Configs} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      // String concatenation prints nulls as null and shows each function value through its own
      // toString.
      return "Configs{"
          + "context=" + context
          + ", regionEligibility=" + regionEligibility
          + ", errorHandler=" + errorHandler
          + ", excludedTransitModesAdapter=" + excludedTransitModesAdapter
          + ", co2PreferencesFactory=" + co2PreferencesFactory
          + ", tripPreferencesFactory=" + tripPreferencesFactory
          + ", userTokenProvider=" + userTokenProvider
          + ", baseUrlAdapterFactory=" + baseUrlAdapterFactory
          + ", debuggable=" + debuggable
          + "}";
    }
  }

  /**
   * Returns its argument so setters can validate and assign in one expression.
   */
  private static <T> T requireNonNull(T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }

  /**
   * Maps null to 0 so nullable attributes can be folded into the hash.
   */
  private static int hashCode(Object object) {
    return object != null ? object.hashCode() : 0;
  }

  /**
   * Treats two nulls or the same reference as equal, otherwise delegates to left.equals.
   */
  private static boolean equals(Object left, Object right) {
    return left == right || (left != null && left.equals(right));
  }
}
