/*
 * Converts LocationInfo values to and from JSON objects with the keys "details" and "stop",
 * passing each value to the adapter Gson holds for its type. Only LocationInfo and
 * ImmutableLocationInfo get an adapter, and that adapter looks up its two delegates once when it
 * is built. Reading feeds each recognized key into an ImmutableLocationInfo builder and builds
 * after the closing brace, while writing emits the keys in a fixed order.
 */
package com.elrilin.android.tripkit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.elrilin.android.common.model.ScheduledStop;

import java.io.IOException;

public final class GsonAdaptersLocationInfo implements TypeAdapterFactory {
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    // Returning null tells Gson this factory does not handle the type, so Gson tries its other
    // factories; each matching call builds a new adapter.
    return LocationInfoTypeAdapter.adapts(type)
        ? (TypeAdapter<T>) new LocationInfoTypeAdapter(gson)
        : null;
  }
  @Override public String toString() {
    return "GsonAdaptersLocationInfo(LocationInfo)";
  }

  private static class LocationInfoTypeAdapter extends TypeAdapter<LocationInfo> {
    private static final TypeToken<LocationInfo> LOCATION_INFO_ABSTRACT = TypeToken.get(LocationInfo.class);
    private static final TypeToken<ImmutableLocationInfo> LOCATION_INFO_IMMUTABLE = TypeToken.get(ImmutableLocationInfo.class);
    private static final TypeToken<LocationInfoDetails> DETAILS_TYPE_TOKEN = TypeToken.get(LocationInfoDetails.class);
    private static final TypeToken<ScheduledStop> STOP_TYPE_TOKEN = TypeToken.get(ScheduledStop.class);

    private final TypeAdapter<LocationInfoDetails> detailsTypeAdapter;
    private final TypeAdapter<ScheduledStop> stopTypeAdapter;
    /**
     * The delegates come from the same Gson, so any adapter registered for LocationInfoDetails or
     * ScheduledStop is the one used for nested values.
     */
    LocationInfoTypeAdapter(Gson gson) {
      this.detailsTypeAdapter = gson.getAdapter(DETAILS_TYPE_TOKEN);
      this.stopTypeAdapter = gson.getAdapter(STOP_TYPE_TOKEN);
    }
    static boolean adapts(TypeToken<?> type) {
      return LOCATION_INFO_ABSTRACT.equals(type)
          || LOCATION_INFO_IMMUTABLE.equals(type);
    }
    @Override public void write(JsonWriter out, LocationInfo value) throws IOException {
      if (value == null) {
        out.nullValue();
      } else {
        writeLocationInfo(out, value);
      }
    }

    @Override public LocationInfo read(JsonReader in) throws IOException {
      LocationInfo instance;
      // A top-level JSON null is consumed and read back as a null LocationInfo rather than an
      // empty object.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        instance = null;
      } else {
        instance = readLocationInfo(in);
      }
      return instance;
    }

    private void writeLocationInfo(JsonWriter out, LocationInfo instance) throws IOException {
      out.beginObject();
      LocationInfoDetails detailsValue = instance.details();
      // A null attribute is left out unless the writer serializes nulls; with details null and
      // nulls off the output holds only "stop", or is {} if stop is also null.
      if (detailsValue != null) {
        out.name("details");
        detailsTypeAdapter.write(out, detailsValue);
      }
      else if (out.getSerializeNulls()) {
        out.name("details");
        out.nullValue();
      }
      ScheduledStop stopValue = instance.stop();
      if (stopValue != null) {
        out.name("stop");
        stopTypeAdapter.write(out, stopValue);
      }
      else if (out.getSerializeNulls()) {
        out.name("stop");
        out.nullValue();
      }
      out.endObject();
    }

    private LocationInfo readLocationInfo(JsonReader in) throws IOException {
      ImmutableLocationInfo.Builder builder = ImmutableLocationInfo.builder();

      in.beginObject();
      while (in.hasNext()) {
        eachAttribute(in, builder);
      }
      in.endObject();

      return builder.build();
    }

    private void eachAttribute(JsonReader in, ImmutableLocationInfo.Builder builder) throws IOException {
      String attributeName = in.nextName();

      // The first character narrows the choice before the full string compare; a recognized key
      // returns early and every other name falls through to skipValue.
      switch (attributeName.charAt(0)) {
      case 'd':
        if ("details".equals(attributeName)) {
          readInDetails(in, builder);
          return;
        }
        break;
      case 's':
        if ("stop".equals(attributeName)) {
          readInStop(in, builder);
          return;
        }
        break;
      default:
        break;
      }
      // skipValue consumes the whole value of an unknown key, nested objects and arrays included,
      // so the loop next reads a name and not a leftover value.
      in.skipValue();
    }

    private void readInDetails(JsonReader in, ImmutableLocationInfo.Builder builder) throws IOException {
      JsonToken t = in.peek();
      // An explicit null is consumed without touching the builder, so it acts like an absent key;
      // with duplicate keys a later null keeps an earlier value, while a later object replaces it.
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        LocationInfoDetails value = detailsTypeAdapter.read(in);
        builder.details(value);
      }
    }

    private void readInStop(JsonReader in, ImmutableLocationInfo.Builder builder) throws IOException {
      JsonToken t = in.peek();
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        ScheduledStop value = stopTypeAdapter.read(in);
        builder.stop(value);
      }
    }
  }
}
