/*
 * Registers with Gson an adapter that writes RealtimeAlert values as a JSON object and reads them
 * into ImmutableRealtimeAlert. create answers only for the RealtimeAlert and
 * ImmutableRealtimeAlert tokens and returns null otherwise, letting Gson consult other factories.
 * Nested Location values go through the adapter Gson supplies for Location, obtained once in the
 * constructor. The accessor remoteHashCode maps to the JSON name hashCode in both directions.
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

public final class GsonAdaptersRealtimeAlert implements TypeAdapterFactory {

  public GsonAdaptersRealtimeAlert() {}

  @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    @SuppressWarnings("unchecked")
    TypeAdapter<T> typeAdapter = (TypeAdapter<T>) (RealtimeAlertTypeAdapter.adapts(type)
        ? new RealtimeAlertTypeAdapter(gson)
        : null);
    return typeAdapter;
  }

  @Override public String toString() {
    return "GsonAdaptersRealtimeAlert(RealtimeAlert)";
  }

  private static class RealtimeAlertTypeAdapter extends TypeAdapter<RealtimeAlert> {
    private final TypeAdapter<Location> locationTypeAdapter;
    
    RealtimeAlertTypeAdapter(Gson gson) {
      // Taking the Location adapter from Gson means location JSON follows whatever adapter that
      // Gson instance has for Location, including one registered by another factory.
      this.locationTypeAdapter = gson.getAdapter(LOCATION_TYPE_TOKEN);
    }

    private static final TypeToken<RealtimeAlert> REALTIME_ALERT_ABSTRACT = TypeToken.get(RealtimeAlert.class);
    
    private static final TypeToken<ImmutableRealtimeAlert> REALTIME_ALERT_IMMUTABLE = TypeToken.get(ImmutableRealtimeAlert.class);
    
    private static final TypeToken<Location> LOCATION_TYPE_TOKEN =
      TypeToken.get(Location.class);

    /**
     * Matches exact tokens only, so other subclasses of RealtimeAlert are left to other factories.
     */
    static boolean adapts(TypeToken<?> type) {
      return REALTIME_ALERT_ABSTRACT.equals(type)
          || REALTIME_ALERT_IMMUTABLE.equals(type);
    }

    @Override public void write(JsonWriter out, RealtimeAlert value) throws IOException {
      if (value == null) {
        out.nullValue();
      } else {
        writeRealtimeAlert(out, value);
      }
    }

    @Override public RealtimeAlert read(JsonReader in) throws IOException {
      // A top-level JSON null becomes a null alert after the token is consumed.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      return readRealtimeAlert(in);
    }

    private void writeRealtimeAlert(JsonWriter out, RealtimeAlert instance) throws IOException {
      out.beginObject();
      String titleValue = instance.title();
      // Each nullable field is omitted when null unless the writer serializes nulls, in which case
      // the name is paired with a JSON null.
      if (titleValue != null) {
        out.name("title");
        out.value(titleValue);
      } else if (out.getSerializeNulls()) {
        out.name("title");
        out.nullValue();
      }
      String textValue = instance.text();
      if (textValue != null) {
        out.name("text");
        out.value(textValue);
      } else if (out.getSerializeNulls()) {
        out.name("text");
        out.nullValue();
      }
      String serviceTripIDValue = instance.serviceTripID();
      if (serviceTripIDValue != null) {
        out.name("serviceTripID");
        out.value(serviceTripIDValue);
      } else if (out.getSerializeNulls()) {
        out.name("serviceTripID");
        out.nullValue();
      }
      String stopCodeValue = instance.stopCode();
      if (stopCodeValue != null) {
        out.name("stopCode");
        out.value(stopCodeValue);
      } else if (out.getSerializeNulls()) {
        out.name("stopCode");
        out.nullValue();
      }
      // remoteHashCode is written with no null check, under the JSON name hashCode rather than the
      // accessor name; eachAttribute maps that name back when reading.
      out.name("hashCode");
      out.value(instance.remoteHashCode());
      Location locationValue = instance.location();
      if (locationValue != null) {
        out.name("location");
        locationTypeAdapter.write(out, locationValue);
      } else if (out.getSerializeNulls()) {
        out.name("location");
        out.nullValue();
      }
      String severityValue = instance.severity();
      if (severityValue != null) {
        out.name("severity");
        out.value(severityValue);
      } else if (out.getSerializeNulls()) {
        out.name("severity");
        out.nullValue();
      }
      out.endObject();
    }

    private RealtimeAlert readRealtimeAlert(JsonReader in) throws IOException {
      // The builder receives only the names present in the JSON; build runs after endObject, so
      // the reader is left just past the closing brace.
      ImmutableRealtimeAlert.Builder builder = ImmutableRealtimeAlert.builder();

      in.beginObject();
      while (in.hasNext()) {
        eachAttribute(in, builder);
      }
      in.endObject();
      return builder.build();
    }

    private void eachAttribute(JsonReader in, ImmutableRealtimeAlert.Builder builder) throws IOException {
      String attributeName = in.nextName();
      // Dispatch on the first character, then compare full names; three names share 's' and two
      // share 't', so each is checked in turn. Unrecognised names fall through to skipValue, and
      // an empty name makes charAt(0) throw StringIndexOutOfBoundsException.
      switch (attributeName.charAt(0)) {
      case 'h':
        if ("hashCode".equals(attributeName)) {
          readInRemoteHashCode(in, builder);
          return;
        }
        break;
      case 'l':
        if ("location".equals(attributeName)) {
          readInLocation(in, builder);
          return;
        }
        break;
      case 's':
        if ("serviceTripID".equals(attributeName)) {
          readInServiceTripID(in, builder);
          return;
        }
        if ("stopCode".equals(attributeName)) {
          readInStopCode(in, builder);
          return;
        }
        if ("severity".equals(attributeName)) {
          readInSeverity(in, builder);
          return;
        }
        break;
      case 't':
        if ("title".equals(attributeName)) {
          readInTitle(in, builder);
          return;
        }
        if ("text".equals(attributeName)) {
          readInText(in, builder);
          return;
        }
        break;
      default:
      }
      // Consuming the unknown value, nested objects included, keeps the reader positioned at the
      // next name.
      in.skipValue();
    }

    private void readInTitle(JsonReader in, ImmutableRealtimeAlert.Builder builder) throws IOException {
      JsonToken t = in.peek();
      // A JSON null is consumed and the builder field is left as it was.
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        builder.title(in.nextString());
      }
    }

    private void readInText(JsonReader in, ImmutableRealtimeAlert.Builder builder) throws IOException {
      JsonToken t = in.peek();
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        builder.text(in.nextString());
      }
    }

    private void readInServiceTripID(JsonReader in, ImmutableRealtimeAlert.Builder builder) throws IOException {
      JsonToken t = in.peek();
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        builder.serviceTripID(in.nextString());
      }
    }

    private void readInStopCode(JsonReader in, ImmutableRealtimeAlert.Builder builder) throws IOException {
      JsonToken t = in.peek();
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        builder.stopCode(in.nextString());
      }
    }

    private void readInRemoteHashCode(JsonReader in, ImmutableRealtimeAlert.Builder builder) throws IOException {
      // There is no null check here: a JSON null or non-numeric value makes nextLong throw, a
      // quoted number is parsed, and a fractional value that cannot be a long throws
      // NumberFormatException.
      builder.remoteHashCode(in.nextLong());
    }

    private void readInLocation(JsonReader in, ImmutableRealtimeAlert.Builder builder) throws IOException {
      JsonToken t = in.peek();
      // A null location leaves the builder unset; otherwise the Location adapter reads the whole
      // nested value.
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        Location value = locationTypeAdapter.read(in);
        builder.location(value);
      }
    }

    private void readInSeverity(JsonReader in, ImmutableRealtimeAlert.Builder builder) throws IOException {
      JsonToken t = in.peek();
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        builder.severity(in.nextString());
      }
    }
  }
}
