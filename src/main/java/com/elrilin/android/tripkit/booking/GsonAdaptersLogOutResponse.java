/*
 * Converts LogOutResponse values to and from JSON for Gson. The factory returns an adapter only
 * for the LogOutResponse and ImmutableLogOutResponse types. That adapter writes a one-field object
 * and reads it back through ImmutableLogOutResponse's builder.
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

public final class GsonAdaptersLogOutResponse implements TypeAdapterFactory {

  @Override
  @SuppressWarnings("unchecked")
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    // Returning null tells Gson that this factory does not handle the type, so Gson tries its
    // other factories. A new adapter is made for each matching request, and the Gson argument is
    // not kept.
    return LogOutResponseTypeAdapter.adapts(type)
        ? (TypeAdapter<T>) new LogOutResponseTypeAdapter(gson)
        : null;
  }

  @Override
  public String toString() {
    return "GsonAdaptersLogOutResponse(LogOutResponse)";
  }

  private static class LogOutResponseTypeAdapter extends TypeAdapter<LogOutResponse> {
    private static final TypeToken<LogOutResponse> LOG_OUT_RESPONSE_ABSTRACT =
        TypeToken.get(LogOutResponse.class);
    private static final TypeToken<ImmutableLogOutResponse> LOG_OUT_RESPONSE_IMMUTABLE =
        TypeToken.get(ImmutableLogOutResponse.class);
    LogOutResponseTypeAdapter(Gson gson) {
    }

    static boolean adapts(TypeToken<?> type) {
      // The TypeToken match is exact, so a subclass or any other implementation of LogOutResponse
      // does not match.
      return LOG_OUT_RESPONSE_ABSTRACT.equals(type)
          || LOG_OUT_RESPONSE_IMMUTABLE.equals(type);
    }

    @Override
    public void write(JsonWriter out, LogOutResponse value) throws IOException {
      if (value == null) {
        out.nullValue();
      } else {
        writeLogOutResponse(out, value);
      }
    }

    @Override
    public LogOutResponse read(JsonReader in) throws IOException {
      LogOutResponse result;
      // The JSON null is consumed so the reader moves past it, and it maps to a null result
      // instead of an object.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        result = null;
      } else {
        result = readLogOutResponse(in);
      }
      return result;
    }

    private void writeLogOutResponse(JsonWriter out, LogOutResponse instance) throws IOException {
      out.beginObject();
      out.name("changed");
      out.value(instance.changed());
      out.endObject();
    }

    private LogOutResponse readLogOutResponse(JsonReader in) throws IOException {
      ImmutableLogOutResponse.Builder builder = ImmutableLogOutResponse.builder();
      in.beginObject();
      while (in.hasNext()) {
        eachAttribute(in, builder);
      }
      in.endObject();
      return builder.build();
    }

    private void eachAttribute(JsonReader in, ImmutableLogOutResponse.Builder builder) throws IOException {
      String attributeName = in.nextName();
      // Dispatches on the first letter before comparing the full name. An empty name makes
      // charAt(0) throw StringIndexOutOfBoundsException.
      switch (attributeName.charAt(0)) {
      case 'c':
        if ("changed".equals(attributeName)) {
          readInChanged(in, builder);
          return;
        }

      // This is reached for any other first letter, and by falling through from case 'c' for a
      // name such as "changedAt" that is not exactly "changed". Its value is skipped, so unknown
      // fields are ignored.
      default:
        in.skipValue();
        break;
      }
    }

    private void readInChanged(JsonReader in, ImmutableLogOutResponse.Builder builder) throws IOException {
      // nextBoolean accepts only a JSON true or false; a null or any other token makes it throw
      // IllegalStateException.
      builder.changed(in.nextBoolean());
    }
  }
}
