/*
 * Converts QuickBooking values to and from JSON for Gson. The factory returns an adapter only for
 * QuickBooking or ImmutableQuickBooking. Writing emits seven nullable string fields and then three
 * numeric ones. Reading walks the object's names, sends each known name to a small reader that
 * fills ImmutableQuickBooking's builder, and skips the rest. Two JSON names differ from their
 * accessors: "USDPrice" maps to priceInUSD and "ETA" maps to eta.
 */
package com.elrilin.android.tripkit.booking;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class GsonAdaptersQuickBooking implements TypeAdapterFactory {

  @Override
  @SuppressWarnings("unchecked")
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    // A null return lets Gson fall through to other factories. A fresh adapter is made for each
    // matching type request.
    return QuickBookingTypeAdapter.adapts(type)
        ? (TypeAdapter<T>) new QuickBookingTypeAdapter(gson)
        : null;
  }

  @Override
  public String toString() {
    return "GsonAdaptersQuickBooking(QuickBooking)";
  }

  private static class QuickBookingTypeAdapter extends TypeAdapter<QuickBooking> {
    private static final TypeToken<QuickBooking> QUICK_BOOKING_ABSTRACT =
        TypeToken.get(QuickBooking.class);
    private static final TypeToken<ImmutableQuickBooking> QUICK_BOOKING_IMMUTABLE =
        TypeToken.get(ImmutableQuickBooking.class);
    QuickBookingTypeAdapter(Gson gson) {
    }

    static boolean adapts(TypeToken<?> type) {
      // Equality is exact on the TypeToken, so only these two types are handled and subclasses are
      // not.
      return QUICK_BOOKING_ABSTRACT.equals(type)
          || QUICK_BOOKING_IMMUTABLE.equals(type);
    }

    @Override
    public void write(JsonWriter out, QuickBooking value) throws IOException {
      if (value == null) {
        out.nullValue();
      } else {
        writeQuickBooking(out, value);
      }
    }

    @Override
    public QuickBooking read(JsonReader in) throws IOException {
      QuickBooking result;
      // The null token is consumed so the reader stays aligned, and the whole value reads back as
      // null.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        result = null;
      } else {
        result = readQuickBooking(in);
      }
      return result;
    }

    /**
     * The string fields are written in a fixed order. A null field is omitted unless the writer
     * serializes nulls, in which case it is written as the name with a null value. For example,
     * with title null and serializeNulls off, the output has no "title" key at all.
     */
    private void writeQuickBooking(JsonWriter out, QuickBooking instance) throws IOException {
      out.beginObject();
      String bookingURLValue = instance.bookingURL();
      if (bookingURLValue != null) {
        out.name("bookingURL");
        out.value(bookingURLValue);
      } else {
        if (out.getSerializeNulls()) {
          out.name("bookingURL");
          out.nullValue();
        }
      }
      String tripUpdateURLValue = instance.tripUpdateURL();
      if (tripUpdateURLValue != null) {
        out.name("tripUpdateURL");
        out.value(tripUpdateURLValue);
      } else {
        if (out.getSerializeNulls()) {
          out.name("tripUpdateURL");
          out.nullValue();
        }
      }
      String imageURLValue = instance.imageURL();
      if (imageURLValue != null) {
        out.name("imageURL");
        out.value(imageURLValue);
      } else {
        if (out.getSerializeNulls()) {
          out.name("imageURL");
          out.nullValue();
        }
      }
      String titleValue = instance.title();
      if (titleValue != null) {
        out.name("title");
        out.value(titleValue);
      } else {
        if (out.getSerializeNulls()) {
          out.name("title");
          out.nullValue();
        }
      }
      String subtitleValue = instance.subtitle();
      if (subtitleValue != null) {
        out.name("subtitle");
        out.value(subtitleValue);
      } else {
        if (out.getSerializeNulls()) {
          out.name("subtitle");
          out.nullValue();
        }
      }
      String bookingTitleValue = instance.bookingTitle();
      if (bookingTitleValue != null) {
        out.name("bookingTitle");
        out.value(bookingTitleValue);
      } else {
        if (out.getSerializeNulls()) {
          out.name("bookingTitle");
          out.nullValue();
        }
      }
      String priceStringValue = instance.priceString();
      if (priceStringValue != null) {
        out.name("priceString");
        out.value(priceStringValue);
      } else {
        if (out.getSerializeNulls()) {
          out.name("priceString");
          out.nullValue();
        }
      }
      // The numeric fields have no null branch and are always written, under the keys "price",
      // "USDPrice" and "ETA". JsonWriter rejects a NaN or infinite value here unless it is
      // lenient.
      out.name("price");
      out.value(instance.price());
      out.name("USDPrice");
      out.value(instance.priceInUSD());
      out.name("ETA");
      out.value(instance.eta());
      out.endObject();
    }

    private QuickBooking readQuickBooking(JsonReader in) throws IOException {
      ImmutableQuickBooking.Builder builder = ImmutableQuickBooking.builder();
      in.beginObject();
      while (in.hasNext()) {
        eachAttribute(in, builder);
      }
      in.endObject();
      return builder.build();
    }

    private void eachAttribute(JsonReader in, ImmutableQuickBooking.Builder builder) throws IOException {
      String attributeName = in.nextName();
      // Switching on the first character cuts the work to one or two string comparisons per name.
      // A matched name returns early so its value is not also skipped. An unmatched name breaks
      // out to the skipValue call below.
      switch (attributeName.charAt(0)) {
      case 'b':
        if ("bookingURL".equals(attributeName)) {
          readInBookingURL(in, builder);
          return;
        }
        if ("bookingTitle".equals(attributeName)) {
          readInBookingTitle(in, builder);
          return;
        }
        break;

      // The key is "USDPrice", not the accessor name priceInUSD, so a JSON key "priceInUSD" falls
      // into case 'p', matches neither name there, and is skipped.
      case 'U':
        if ("USDPrice".equals(attributeName)) {
          readInPriceInUSD(in, builder);
          return;
        }
        break;

      case 't':
        if ("tripUpdateURL".equals(attributeName)) {
          readInTripUpdateURL(in, builder);
          return;
        }
        if ("title".equals(attributeName)) {
          readInTitle(in, builder);
          return;
        }
        break;

      case 'i':
        if ("imageURL".equals(attributeName)) {
          readInImageURL(in, builder);
          return;
        }
        break;

      case 's':
        if ("subtitle".equals(attributeName)) {
          readInSubtitle(in, builder);
          return;
        }
        break;

      case 'E':
        if ("ETA".equals(attributeName)) {
          readInEta(in, builder);
          return;
        }
        break;

      // Both names are compared whole with equals. So "priceString" never reaches the numeric
      // price reader despite the shared prefix, and the order of the two checks does not matter.
      case 'p':
        if ("priceString".equals(attributeName)) {
          readInPriceString(in, builder);
          return;
        }
        if ("price".equals(attributeName)) {
          readInPrice(in, builder);
          return;
        }
        break;

      default:
        break;
      }
      // Consumes the value of any unrecognised name, including a nested object or array, so the
      // next hasNext and nextName calls start at the following name.
      in.skipValue();
    }

    private void readInBookingURL(JsonReader in, ImmutableQuickBooking.Builder builder) throws IOException {
      // A JSON null leaves this builder attribute unset instead of passing null in. Any other
      // value goes through nextString, which also accepts a JSON number as its text, so 12 becomes
      // "12".
      JsonToken ahead = in.peek();
      if (ahead == JsonToken.NULL) {
        in.nextNull();
      } else {
        builder.bookingURL(in.nextString());
      }
    }

    private void readInTripUpdateURL(JsonReader in, ImmutableQuickBooking.Builder builder) throws IOException {
      JsonToken ahead = in.peek();
      if (ahead == JsonToken.NULL) {
        in.nextNull();
      } else {
        builder.tripUpdateURL(in.nextString());
      }
    }

    private void readInImageURL(JsonReader in, ImmutableQuickBooking.Builder builder) throws IOException {
      JsonToken ahead = in.peek();
      if (ahead == JsonToken.NULL) {
        in.nextNull();
      } else {
        builder.imageURL(in.nextString());
      }
    }

    private void readInTitle(JsonReader in, ImmutableQuickBooking.Builder builder) throws IOException {
      JsonToken ahead = in.peek();
      if (ahead == JsonToken.NULL) {
        in.nextNull();
      } else {
        builder.title(in.nextString());
      }
    }

    private void readInSubtitle(JsonReader in, ImmutableQuickBooking.Builder builder) throws IOException {
      JsonToken ahead = in.peek();
      if (ahead == JsonToken.NULL) {
        in.nextNull();
      } else {
        builder.subtitle(in.nextString());
      }
    }

    private void readInBookingTitle(JsonReader in, ImmutableQuickBooking.Builder builder) throws IOException {
      JsonToken ahead = in.peek();
      if (ahead == JsonToken.NULL) {
        in.nextNull();
      } else {
        builder.bookingTitle(in.nextString());
      }
    }

    private void readInPriceString(JsonReader in, ImmutableQuickBooking.Builder builder) throws IOException {
      JsonToken ahead = in.peek();
      if (ahead == JsonToken.NULL) {
        in.nextNull();
      } else {
        builder.priceString(in.nextString());
      }
    }

    private void readInPrice(JsonReader in, ImmutableQuickBooking.Builder builder) throws IOException {
      // nextDouble accepts a number or a numeric string, and the result is narrowed to float, so
      // 12.345678912 is stored as about 12.345679. Unlike the string fields, a JSON null here
      // throws instead of being skipped.
      builder.price((float) in.nextDouble());
    }

    private void readInPriceInUSD(JsonReader in, ImmutableQuickBooking.Builder builder) throws IOException {
      // This is read from the "USDPrice" key, with the same float narrowing and the same handling
      // of null as price.
      builder.priceInUSD((float) in.nextDouble());
    }

    private void readInEta(JsonReader in, ImmutableQuickBooking.Builder builder) throws IOException {
      // This is read from the "ETA" key, with the same float narrowing as price, and a null or
      // non-numeric token makes nextDouble throw.
      builder.eta((float) in.nextDouble());
    }
  }
}
