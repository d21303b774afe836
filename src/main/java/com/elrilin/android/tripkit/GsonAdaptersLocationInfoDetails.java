/*
 * Converts LocationInfoDetails values to and from JSON objects with two string keys, "w3w" and
 * "w3wInfoURL". The factory serves only the abstract type and its immutable implementation. The
 * adapter reads each key straight into an ImmutableLocationInfoDetails builder and writes both
 * strings directly to the JsonWriter, so it needs no other adapter.
 */
package com.elrilin.android.tripkit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class GsonAdaptersLocationInfoDetails implements TypeAdapterFactory {
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    return LocationInfoDetailsTypeAdapter.adapts(type)
        ? (TypeAdapter<T>) new LocationInfoDetailsTypeAdapter(gson)
        : null;
  }
  @Override public String toString() {
    return "GsonAdaptersLocationInfoDetails(LocationInfoDetails)";
  }

  private static class LocationInfoDetailsTypeAdapter extends TypeAdapter<LocationInfoDetails> {
    private static final TypeToken<LocationInfoDetails> LOCATION_INFO_DETAILS_ABSTRACT = TypeToken.get(LocationInfoDetails.class);
    private static final TypeToken<ImmutableLocationInfoDetails> LOCATION_INFO_DETAILS_IMMUTABLE = TypeToken.get(ImmutableLocationInfoDetails.class);

    /**
     * The Gson argument goes unused because both attributes are plain strings that the reader and
     * writer handle themselves.
     */
    LocationInfoDetailsTypeAdapter(Gson gson) {
    }
    static boolean adapts(TypeToken<?> type) {
      return LOCATION_INFO_DETAILS_ABSTRACT.equals(type)
          || LOCATION_INFO_DETAILS_IMMUTABLE.equals(type);
    }
    @Override public void write(JsonWriter out, LocationInfoDetails value) throws IOException {
      if (value == null) {
        out.nullValue();
      } else {
        writeLocationInfoDetails(out, value);
      }
    }

    @Override public LocationInfoDetails read(JsonReader in) throws IOException {
      LocationInfoDetails instance;
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        instance = null;
      } else {
        instance = readLocationInfoDetails(in);
      }
      return instance;
    }

    private void writeLocationInfoDetails(JsonWriter out, LocationInfoDetails instance) throws IOException {
      out.beginObject();
      String w3wValue = instance.w3w();
      // With nulls off, a null value drops its key; with w3w null and w3wInfoURL set, the output
      // is an object holding only "w3wInfoURL".
      if (w3wValue != null) {
        out.name("w3w");
        out.value(w3wValue);
      }
      else if (out.getSerializeNulls()) {
        out.name("w3w");
        out.nullValue();
      }
      String w3wInfoURLValue = instance.w3wInfoURL();
      if (w3wInfoURLValue != null) {
        out.name("w3wInfoURL");
        out.value(w3wInfoURLValue);
      }
      else if (out.getSerializeNulls()) {
        out.name("w3wInfoURL");
        out.nullValue();
      }
      out.endObject();
    }

    private LocationInfoDetails readLocationInfoDetails(JsonReader in) throws IOException {
      ImmutableLocationInfoDetails.Builder builder = ImmutableLocationInfoDetails.builder();

      in.beginObject();
      while (in.hasNext()) {
        eachAttribute(in, builder);
      }
      in.endObject();

      return builder.build();
    }

    private void eachAttribute(JsonReader in, ImmutableLocationInfoDetails.Builder builder) throws IOException {
      String attributeName = in.nextName();

      // Both known keys start with 'w', so this case checks the two names in turn; any unmatched
      // name, here or in the default branch, has its value skipped so the reader stays on the next
      // name.
      switch (attributeName.charAt(0)) {
      case 'w':
        if ("w3w".equals(attributeName)) {
          readInW3w(in, builder);
        }
        else
        if ("w3wInfoURL".equals(attributeName)) {
          readInW3wInfoURL(in, builder);
        }
        else {
          in.skipValue();
        }
        break;
      default:
        in.skipValue();
        break;
      }
    }

    private void readInW3w(JsonReader in, ImmutableLocationInfoDetails.Builder builder) throws IOException {
      JsonToken t = in.peek();
      // A JSON null leaves the builder's w3w as it was instead of setting it, which gives the same
      // result as an absent key.
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        // nextString also accepts a JSON number and returns its text, but an object or array here
        // makes the reader throw IllegalStateException.
        builder.w3w(in.nextString());
      }
    }

    private void readInW3wInfoURL(JsonReader in, ImmutableLocationInfoDetails.Builder builder) throws IOException {
      JsonToken t = in.peek();
      // This follows the same null rule as w3w: the null is consumed and ignored, so a repeated
      // key with null keeps any earlier value.
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        builder.w3wInfoURL(in.nextString());
      }
    }
  }
}
