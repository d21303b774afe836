/*
 * Immutable booking offer with seven optional strings and three float attributes (price,
 * priceInUSD, eta). When the builder has no value for a float, the value comes from the superclass
 * accessor. During construction these float reads go through an InitShim. The shim caches each
 * value, hands later reads the same result, and detects a cycle if one default calls back into
 * another. Once the fields are filled, the shim is released and accessors read plain fields. The
 * with-methods, equals and hashCode compare floats by bit pattern.
 */
package com.elrilin.android.tripkit.booking;

import android.support.annotation.Nullable;

import java.util.ArrayList;

public final class ImmutableQuickBooking extends QuickBooking {
  /**
   * The shim is non-null only while a constructor runs, and each constructor sets it to null as
   * its last step. Accessors use that null to tell whether construction has finished.
   */
  private transient volatile InitShim initShim = new InitShim();
  private final @Nullable String bookingURL;
  private final @Nullable String tripUpdateURL;
  private final @Nullable String imageURL;
  private final @Nullable String title;
  private final @Nullable String subtitle;
  private final @Nullable String bookingTitle;
  private final @Nullable String priceString;
  private final float price;
  private final float priceInUSD;
  private final float eta;

  /**
   * Builder-supplied floats are stored in the shim first. The shim getters then return them, or
   * compute superclass defaults for the rest, before the fields are assigned.
   */
  private ImmutableQuickBooking(Builder builder) {
    this.bookingURL = builder.bookingURL;
    this.tripUpdateURL = builder.tripUpdateURL;
    this.imageURL = builder.imageURL;
    this.title = builder.title;
    this.subtitle = builder.subtitle;
    this.bookingTitle = builder.bookingTitle;
    this.priceString = builder.priceString;
    if (builder.priceIsSet()) {
      initShim.price(builder.price);
    }
    if (builder.priceInUSDIsSet()) {
      initShim.priceInUSD(builder.priceInUSD);
    }
    if (builder.etaIsSet()) {
      initShim.eta(builder.eta);
    }
    // A superclass default computed here may call another accessor, which still goes through the
    // shim because initShim is not yet null. Such a call gets the builder value or a cached
    // default instead of reading an unassigned field.
    this.price = initShim.price();
    this.priceInUSD = initShim.priceInUSD();
    this.eta = initShim.eta();
    this.initShim = null;
  }

  /**
   * Used by the with-methods. The values are already final, so no superclass default is evaluated
   * again. The shim made by the field initializer is filled with the same values and then
   * released.
   */
  private ImmutableQuickBooking(
      @Nullable String bookingURL,
      @Nullable String tripUpdateURL,
      @Nullable String imageURL,
      @Nullable String title,
      @Nullable String subtitle,
      @Nullable String bookingTitle,
      @Nullable String priceString,
      float price,
      float priceInUSD,
      float eta) {
    this.bookingURL = bookingURL;
    this.tripUpdateURL = tripUpdateURL;
    this.imageURL = imageURL;
    this.title = title;
    this.subtitle = subtitle;
    this.bookingTitle = bookingTitle;
    this.priceString = priceString;
    this.price = price;
    this.priceInUSD = priceInUSD;
    this.eta = eta;
    this.initShim.price(price);
    this.initShim.priceInUSD(priceInUSD);
    this.initShim.eta(eta);
    this.initShim = null;
  }

  /**
   * Per attribute, a stage moves from 0 to -1 while its default is being computed and then to 1.
   * Reading an attribute that is at -1 means its own computation reentered it.
   */
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  private final class InitShim {
    private byte priceStage = STAGE_UNINITIALIZED;
    private float price;

    /**
     * For example, if super.price() calls eta() and super.eta() calls price(), the inner price()
     * finds its stage at -1 and throws, reporting [price, eta]. Without a cycle, the first call
     * computes and caches the value, and later calls return the cache.
     */
    float price() {
      if (priceStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (priceStage == STAGE_UNINITIALIZED) {
        priceStage = STAGE_INITIALIZING;
        this.price = ImmutableQuickBooking.super.price();
        priceStage = STAGE_INITIALIZED;
      }
      return this.price;
    }

    /**
     * Marks the value as initialized, so the superclass default for that attribute is never
     * evaluated.
     */
    float price(float price) {
      this.price = price;
      priceStage = STAGE_INITIALIZED;
      return price;
    }

    private byte priceInUSDStage = STAGE_UNINITIALIZED;
    private float priceInUSD;

    float priceInUSD() {
      if (priceInUSDStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (priceInUSDStage == STAGE_UNINITIALIZED) {
        priceInUSDStage = STAGE_INITIALIZING;
        this.priceInUSD = ImmutableQuickBooking.super.priceInUSD();
        priceInUSDStage = STAGE_INITIALIZED;
      }
      return this.priceInUSD;
    }

    float priceInUSD(float priceInUSD) {
      this.priceInUSD = priceInUSD;
      priceInUSDStage = STAGE_INITIALIZED;
      return priceInUSD;
    }

    private byte etaStage = STAGE_UNINITIALIZED;
    private float eta;

    float eta() {
      if (etaStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (etaStage == STAGE_UNINITIALIZED) {
        etaStage = STAGE_INITIALIZING;
        this.eta = ImmutableQuickBooking.super.eta();
        etaStage = STAGE_INITIALIZED;
      }
      return this.eta;
    }

    float eta(float eta) {
      this.eta = eta;
      etaStage = STAGE_INITIALIZED;
      return eta;
    }

    /**
     * Reports every attribute whose default is still in progress, which covers all members of the
     * detected cycle.
     */
    private String formatInitCycleMessage() {
      ArrayList<String> attributes = new ArrayList<String>();
      if (priceStage == STAGE_INITIALIZING) attributes.add("price");
      if (priceInUSDStage == STAGE_INITIALIZING) attributes.add("priceInUSD");
      if (etaStage == STAGE_INITIALIZING) attributes.add("eta");
      return "Cannot build QuickBooking, attribute initializers form cycle" + attributes;
    }
  }

  @Override
  @Nullable
  public String bookingURL() {
    return bookingURL;
  }

  @Override
  @Nullable
  public String tripUpdateURL() {
    return tripUpdateURL;
  }

  @Override
  @Nullable
  public String imageURL() {
    return imageURL;
  }

  @Override
  @Nullable
  public String title() {
    return title;
  }

  @Override
  @Nullable
  public String subtitle() {
    return subtitle;
  }

  @Override
  @Nullable
  public String bookingTitle() {
    return bookingTitle;
  }

  @Override
  @Nullable
  public String priceString() {
    return priceString;
  }

  @Override
  public float price() {
    // Reads the volatile field once into a local, so the null test and the use see the same
    // reference.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.price()
        : this.price;
  }

  @Override
  public float priceInUSD() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.priceInUSD()
        : this.priceInUSD;
  }

  @Override
  public float eta() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.eta()
        : this.eta;
  }

  /**
   * Nullable strings are compared null-safely. An equal value returns this instead of allocating a
   * new instance.
   */
  public final ImmutableQuickBooking withBookingURL(@Nullable String value) {
    if (equals(this.bookingURL, value)) return this;
    return new ImmutableQuickBooking(value, this.tripUpdateURL, this.imageURL, this.title, this.subtitle, this.bookingTitle, this.priceString, this.price, this.priceInUSD, this.eta);
  }

  public final ImmutableQuickBooking withTripUpdateURL(@Nullable String value) {
    if (equals(this.tripUpdateURL, value)) return this;
    return new ImmutableQuickBooking(this.bookingURL, value, this.imageURL, this.title, this.subtitle, this.bookingTitle, this.priceString, this.price, this.priceInUSD, this.eta);
  }

  public final ImmutableQuickBooking withImageURL(@Nullable String value) {
    if (equals(this.imageURL, value)) return this;
    return new ImmutableQuickBooking(this.bookingURL, this.tripUpdateURL, value, this.title, this.subtitle, this.bookingTitle, this.priceString, this.price, this.priceInUSD, this.eta);
  }

  public final ImmutableQuickBooking withTitle(@Nullable String value) {
    if (equals(this.title, value)) return this;
    return new ImmutableQuickBooking(this.bookingURL, this.tripUpdateURL, this.imageURL, value, this.subtitle, this.bookingTitle, this.priceString, this.price, this.priceInUSD, this.eta);
  }

  public final ImmutableQuickBooking withSubtitle(@Nullable String value) {
    if (equals(this.subtitle, value)) return this;
    return new ImmutableQuickBooking(this.bookingURL, this.tripUpdateURL, this.imageURL, this.title, value, this.bookingTitle, this.priceString, this.price, this.priceInUSD, this.eta);
  }

  public final ImmutableQuickBooking withBookingTitle(@Nullable String value) {
    if (equals(this.bookingTitle, value)) return this;
    return new ImmutableQuickBooking(this.bookingURL, this.tripUpdateURL, this.imageURL, this.title, this.subtitle, value, this.priceString, this.price, this.priceInUSD, this.eta);
  }

  public final ImmutableQuickBooking withPriceString(@Nullable String value) {
    if (equals(this.priceString, value)) return this;
    return new ImmutableQuickBooking(this.bookingURL, this.tripUpdateURL, this.imageURL, this.title, this.subtitle, this.bookingTitle, value, this.price, this.priceInUSD, this.eta);
  }

  public final ImmutableQuickBooking withPrice(float value) {
    // Comparing bit patterns makes NaN match NaN and tells 0.0f from -0.0f. For example,
    // withPrice(-0.0f) on a price of 0.0f returns a new instance.
    if (Float.floatToIntBits(this.price) == Float.floatToIntBits(value)) return this;
    return new ImmutableQuickBooking(this.bookingURL, this.tripUpdateURL, this.imageURL, this.title, this.subtitle, this.bookingTitle, this.priceString, value, this.priceInUSD, this.eta);
  }

  public final ImmutableQuickBooking withPriceInUSD(float value) {
    if (Float.floatToIntBits(this.priceInUSD) == Float.floatToIntBits(value)) return this;
    return new ImmutableQuickBooking(this.bookingURL, this.tripUpdateURL, this.imageURL, this.title, this.subtitle, this.bookingTitle, this.priceString, this.price, value, this.eta);
  }

  public final ImmutableQuickBooking withEta(float value) {
    if (Float.floatToIntBits(this.eta) == Float.floatToIntBits(value)) return this;
    return new ImmutableQuickBooking(this.bookingURL, this.tripUpdateURL, this.imageURL, this.title, this.subtitle, this.bookingTitle, this.priceString, this.price, this.priceInUSD, value);
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableQuickBooking
        && equalTo((ImmutableQuickBooking) another);
  }

  /**
   * Floats use the same bit-pattern comparison as the with-methods, which keeps equals consistent
   * with hashCode.
   */
  private boolean equalTo(ImmutableQuickBooking another) {
    return equals(bookingURL, another.bookingURL)
        && equals(tripUpdateURL, another.tripUpdateURL)
        && equals(imageURL, another.imageURL)
        && equals(title, another.title)
        && equals(subtitle, another.subtitle)
        && equals(bookingTitle, another.bookingTitle)
        && equals(priceString, another.priceString)
        && Float.floatToIntBits(price) == Float.floatToIntBits(another.price)
        && Float.floatToIntBits(priceInUSD) == Float.floatToIntBits(another.priceInUSD)
        && Float.floatToIntBits(eta) == Float.floatToIntBits(another.eta);
  }

  @Override
  public int hashCode() {
    int h = 31;
    h = h * 17 + hashCode(bookingURL);
    h = h * 17 + hashCode(tripUpdateURL);
    h = h * 17 + hashCode(imageURL);
    h = h * 17 + hashCode(title);
    h = h * 17 + hashCode(subtitle);
    h = h * 17 + hashCode(bookingTitle);
    h = h * 17 + hashCode(priceString);
    // Adds the raw float bits. Two bit-identical values, NaN included, therefore always hash
    // alike.
    h = h * 17 + Float.floatToIntBits(price);
    h = h * 17 + Float.floatToIntBits(priceInUSD);
    h = h * 17 + Float.floatToIntBits(eta);
    return h;
  }

  @Override
  public String toString() {
    return "QuickBooking{"
        + "bookingURL=" + bookingURL
        + ", tripUpdateURL=" + tripUpdateURL
        + ", imageURL=" + imageURL
        + ", title=" + title
        + ", subtitle=" + subtitle
        + ", bookingTitle=" + bookingTitle
        + ", priceString=" + priceString
        + ", price=" + price
        + ", priceInUSD=" + priceInUSD
        + ", eta=" + eta
        + "}";
  }

  /**
   * Already immutable instances are reused. For others, from copies all three floats, so no
   * default is evaluated again.
   */
  public static ImmutableQuickBooking copyOf(QuickBooking instance) {
    if (instance instanceof ImmutableQuickBooking) {
      return (ImmutableQuickBooking) instance;
    }
    return ImmutableQuickBooking.builder()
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

  private static int hashCode(Object object) {
    return object != null ? object.hashCode() : 0;
  }

  private static boolean equals(Object left, Object right) {
    return left == right || left != null && left.equals(right);
  }

  /**
   * Only the floats get opt bits, because the string attributes use null to mean unset.
   */
  public static final class Builder {
    private static final long OPT_BIT_PRICE = 0x1L;
    private static final long OPT_BIT_PRICE_IN_U_S_D = 0x2L;
    private static final long OPT_BIT_ETA = 0x4L;
    private long optBits;

    private @Nullable String bookingURL;
    private @Nullable String tripUpdateURL;
    private @Nullable String imageURL;
    private @Nullable String title;
    private @Nullable String subtitle;
    private @Nullable String bookingTitle;
    private @Nullable String priceString;
    private float price;
    private float priceInUSD;
    private float eta;

    private Builder() {
    }

    /**
     * Null strings are skipped, which keeps anything this builder already holds. The floats are
     * always copied and marked as set.
     */
    public final Builder from(QuickBooking instance) {
      requireNonNull(instance, "instance");
      @Nullable String bookingURLValue = instance.bookingURL();
      if (bookingURLValue != null) {
        bookingURL(bookingURLValue);
      }
      @Nullable String tripUpdateURLValue = instance.tripUpdateURL();
      if (tripUpdateURLValue != null) {
        tripUpdateURL(tripUpdateURLValue);
      }
      @Nullable String imageURLValue = instance.imageURL();
      if (imageURLValue != null) {
        imageURL(imageURLValue);
      }
      @Nullable String titleValue = instance.title();
      if (titleValue != null) {
        title(titleValue);
      }
      @Nullable String subtitleValue = instance.subtitle();
      if (subtitleValue != null) {
        subtitle(subtitleValue);
      }
      @Nullable String bookingTitleValue = instance.bookingTitle();
      if (bookingTitleValue != null) {
        bookingTitle(bookingTitleValue);
      }
      @Nullable String priceStringValue = instance.priceString();
      if (priceStringValue != null) {
        priceString(priceStringValue);
      }
      price(instance.price());
      priceInUSD(instance.priceInUSD());
      eta(instance.eta());
      return this;
    }

    public final Builder bookingURL(@Nullable String bookingURL) {
      this.bookingURL = bookingURL;
      return this;
    }

    public final Builder tripUpdateURL(@Nullable String tripUpdateURL) {
      this.tripUpdateURL = tripUpdateURL;
      return this;
    }

    public final Builder imageURL(@Nullable String imageURL) {
      this.imageURL = imageURL;
      return this;
    }

    public final Builder title(@Nullable String title) {
      this.title = title;
      return this;
    }

    public final Builder subtitle(@Nullable String subtitle) {
      this.subtitle = subtitle;
      return this;
    }

    public final Builder bookingTitle(@Nullable String bookingTitle) {
      this.bookingTitle = bookingTitle;
      return this;
    }

    public final Builder priceString(@Nullable String priceString) {
      this.priceString = priceString;
      return this;
    }

    public final Builder price(float price) {
      this.price = price;
      optBits |= OPT_BIT_PRICE;
      return this;
    }

    public final Builder priceInUSD(float priceInUSD) {
      this.priceInUSD = priceInUSD;
      optBits |= OPT_BIT_PRICE_IN_U_S_D;
      return this;
    }

    public final Builder eta(float eta) {
      this.eta = eta;
      optBits |= OPT_BIT_ETA;
      return this;
    }

    /**
     * No attribute is required. Construction can still throw IllegalStateException when float
     * defaults form a cycle.
     */
    public ImmutableQuickBooking build() {
      return new ImmutableQuickBooking(this);
    }

    private boolean priceIsSet() {
      return (optBits & OPT_BIT_PRICE) != 0;
    }

    private boolean priceInUSDIsSet() {
      return (optBits & OPT_BIT_PRICE_IN_U_S_D) != 0;
    }

    private boolean etaIsSet() {
      return (optBits & OPT_BIT_ETA) != 0;
    }
  }
}
