/*
 * Lets Gson convert Booking values to and from a JSON object, reading them back as
 * ImmutableBooking. create hands out the inner adapter only for the Booking or ImmutableBooking
 * token and returns null otherwise, so Gson tries other factories. Writing emits externalActions,
 * title, url and quickBookingsUrl in that order; reading sends each JSON name to a field reader
 * that fills an ImmutableBooking builder, which is built once the object closes.
 */
package com.elrilin.android.common.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public final class GsonAdaptersBooking implements TypeAdapterFactory {

  public GsonAdaptersBooking() {}

  @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    // The unchecked cast holds because adapts passes only the two Booking tokens, and both are
    // served by an adapter of Booking.
    @SuppressWarnings("unchecked")
    TypeAdapter<T> typeAdapter = (TypeAdapter<T>) (BookingTypeAdapter.adapts(type)
        ? new BookingTypeAdapter(gson)
        : null);
    return typeAdapter;
  }

  @Override public String toString() {
    return "GsonAdaptersBooking(Booking)";
  }

  private static class BookingTypeAdapter extends TypeAdapter<Booking> {
    private final TypeAdapter<List<String>> externalActionsTypeAdapter;
    
    BookingTypeAdapter(Gson gson) {
      // The list adapter comes from Gson, so string elements follow that Gson instance's settings.
      this.externalActionsTypeAdapter = gson.getAdapter(EXTERNAL_ACTIONS_TYPE_TOKEN);
    }

    private static final TypeToken<Booking> BOOKING_ABSTRACT = TypeToken.get(Booking.class);
    
    private static final TypeToken<ImmutableBooking> BOOKING_IMMUTABLE = TypeToken.get(ImmutableBooking.class);
    
    /**
     * An anonymous subclass keeps the generic List<String> type that TypeToken.get on a class
     * would lose.
     */
    private static final TypeToken<List<String>> EXTERNAL_ACTIONS_TYPE_TOKEN =
      new TypeToken<List<String>>() {};

    /**
     * Exact token match only; other Booking subclasses are not handled by this factory.
     */
    static boolean adapts(TypeToken<?> type) {
      return BOOKING_ABSTRACT.equals(type)
          || BOOKING_IMMUTABLE.equals(type);
    }

    @Override public void write(JsonWriter out, Booking value) throws IOException {
      if (value == null) {
        out.nullValue();
      } else {
        writeBooking(out, value);
      }
    }

    @Override public Booking read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      return readBooking(in);
    }

    private void writeBooking(JsonWriter out, Booking instance) throws IOException {
      out.beginObject();
      List<String> externalActionsValue = instance.getExternalActions();
      // A null field is omitted unless the writer serializes nulls, in which case the name is
      // written with a JSON null; every field below follows this rule.
      if (externalActionsValue != null) {
        out.name("externalActions");
        externalActionsTypeAdapter.write(out, externalActionsValue);
      } else if (out.getSerializeNulls()) {
        out.name("externalActions");
        out.nullValue();
      }
      String titleValue = instance.getTitle();
      if (titleValue != null) {
        out.name("title");
        out.value(titleValue);
      } else if (out.getSerializeNulls()) {
        out.name("title");
        out.nullValue();
      }
      String urlValue = instance.getUrl();
      if (urlValue != null) {
        out.name("url");
        out.value(urlValue);
      } else if (out.getSerializeNulls()) {
        out.name("url");
        out.nullValue();
      }
      String quickBookingsUrlValue = instance.getQuickBookingsUrl();
      if (quickBookingsUrlValue != null) {
        out.name("quickBookingsUrl");
        out.value(quickBookingsUrlValue);
      } else if (out.getSerializeNulls()) {
        out.name("quickBookingsUrl");
        out.nullValue();
      }
      out.endObject();
    }

    private Booking readBooking(JsonReader in) throws IOException {
      // Names absent from the JSON leave their builder field null, so {} reads as a Booking with
      // all four fields null.
      ImmutableBooking.Builder builder = ImmutableBooking.builder();

      in.beginObject();
      while (in.hasNext()) {
        eachAttribute(in, builder);
      }
      in.endObject();
      return builder.build();
    }

    private void eachAttribute(JsonReader in, ImmutableBooking.Builder builder) throws IOException {
      String attributeName = in.nextName();
      // The first letter narrows the candidates before a full compare; unknown names fall through
      // to skipValue, and an empty name makes charAt(0) throw StringIndexOutOfBoundsException.
      switch (attributeName.charAt(0)) {
      case 'e':
        if ("externalActions".equals(attributeName)) {
          readInExternalActions(in, builder);
          return;
        }
        break;
      case 'q':
        if ("quickBookingsUrl".equals(attributeName)) {
          readInQuickBookingsUrl(in, builder);
          return;
        }
        break;
      case 't':
        if ("title".equals(attributeName)) {
          readInTitle(in, builder);
          return;
        }
        break;
      case 'u':
        if ("url".equals(attributeName)) {
          readInUrl(in, builder);
          return;
        }
        break;
      default:
      }
      // Skipping consumes the unknown value, nested ones included, so the next loop pass starts at
      // a name.
      in.skipValue();
    }

    private void readInExternalActions(JsonReader in, ImmutableBooking.Builder builder) throws IOException {
      JsonToken t = in.peek();
      // A null must still be consumed to keep the reader in step; the builder field stays null.
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        List<String> value = externalActionsTypeAdapter.read(in);
        builder.externalActions(value);
      }
    }

    private void readInTitle(JsonReader in, ImmutableBooking.Builder builder) throws IOException {
      JsonToken t = in.peek();
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        // nextString also accepts a JSON number and returns its text; objects, arrays and booleans
        // throw IllegalStateException.
        builder.title(in.nextString());
      }
    }

    private void readInUrl(JsonReader in, ImmutableBooking.Builder builder) throws IOException {
      JsonToken t = in.peek();
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        builder.url(in.nextString());
      }
    }

    private void readInQuickBookingsUrl(JsonReader in, ImmutableBooking.Builder builder) throws IOException {
      JsonToken t = in.peek();
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        builder.quickBookingsUrl(in.nextString());
      }
    }
  }
}
