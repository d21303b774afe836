// Stand-in for the routing SDK's booking: the Immutables Gson adapter for AuthProvider, written
// by hand in the form of the present GsonAdapters* classes.
package com.elrilin.android.tripkit.booking;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class GsonAdaptersAuthProvider implements TypeAdapterFactory {

  @Override
  @SuppressWarnings("unchecked")
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    return AuthProviderTypeAdapter.adapts(type)
        ? (TypeAdapter<T>) new AuthProviderTypeAdapter(gson)
        : null;
  }

  @Override
  public String toString() {
    return "GsonAdaptersAuthProvider(AuthProvider)";
  }

  private static class AuthProviderTypeAdapter extends TypeAdapter<AuthProvider> {
    private static final TypeToken<AuthProvider> AUTH_PROVIDER_ABSTRACT =
        TypeToken.get(AuthProvider.class);
    private static final TypeToken<ImmutableAuthProvider> AUTH_PROVIDER_IMMUTABLE =
        TypeToken.get(ImmutableAuthProvider.class);
    AuthProviderTypeAdapter(Gson gson) {
    }

    static boolean adapts(TypeToken<?> type) {
      return AUTH_PROVIDER_ABSTRACT.equals(type)
          || AUTH_PROVIDER_IMMUTABLE.equals(type);
    }

    @Override
    public void write(JsonWriter out, AuthProvider value) throws IOException {
      if (value == null) {
        out.nullValue();
      } else {
        writeAuthProvider(out, value);
      }
    }

    @Override
    public AuthProvider read(JsonReader in) throws IOException {
      AuthProvider result;
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        result = null;
      } else {
        result = readAuthProvider(in);
      }
      return result;
    }

    private void writeAuthProvider(JsonWriter out, AuthProvider instance) throws IOException {
      out.beginObject();
      writeNullable(out, "modeIdentifier", instance.modeIdentifier());
      writeNullable(out, "provider", instance.provider());
      writeNullable(out, "action", instance.action());
      writeNullable(out, "url", instance.url());
      writeNullable(out, "actionTitle", instance.actionTitle());
      writeNullable(out, "status", instance.status());
      out.endObject();
    }

    private void writeNullable(JsonWriter out, String name, String value) throws IOException {
      if (value != null) {
        out.name(name);
        out.value(value);
      } else if (out.getSerializeNulls()) {
        out.name(name);
        out.nullValue();
      }
    }

    private AuthProvider readAuthProvider(JsonReader in) throws IOException {
      ImmutableAuthProvider.Builder builder = ImmutableAuthProvider.builder();
      in.beginObject();
      while (in.hasNext()) {
        eachAttribute(in, builder);
      }
      in.endObject();
      return builder.build();
    }

    private void eachAttribute(JsonReader in, ImmutableAuthProvider.Builder builder) throws IOException {
      String attributeName = in.nextName();
      switch (attributeName.charAt(0)) {
      case 'm':
        if ("modeIdentifier".equals(attributeName)) {
          builder.modeIdentifier(readNullableString(in));
          return;
        }
        break;
      case 'p':
        if ("provider".equals(attributeName)) {
          builder.provider(readNullableString(in));
          return;
        }
        break;
      case 'a':
        if ("action".equals(attributeName)) {
          builder.action(readNullableString(in));
          return;
        }
        if ("actionTitle".equals(attributeName)) {
          builder.actionTitle(readNullableString(in));
          return;
        }
        break;
      case 'u':
        if ("url".equals(attributeName)) {
          builder.url(readNullableString(in));
          return;
        }
        break;
      case 's':
        if ("status".equals(attributeName)) {
          builder.status(readNullableString(in));
          return;
        }
        break;
      default:
      }
      in.skipValue();
    }

    private String readNullableString(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      return in.nextString();
    }
  }
}
