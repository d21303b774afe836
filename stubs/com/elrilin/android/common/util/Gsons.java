// Stand-in for the routing SDK's Gsons: the Gson the SDK reads and writes the ride server's JSON
// with. Enums travel as lowercase names ("stationary"), and bookings and alerts through their
// generated adapters.
package com.elrilin.android.common.util;

import com.elrilin.android.common.model.GsonAdaptersBooking;
import com.elrilin.android.common.model.GsonAdaptersRealtimeAlert;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Locale;

public final class Gsons {

    private Gsons() {
    }

    public static Gson createForLowercaseEnum() {
        return new GsonBuilder()
                .registerTypeAdapterFactory(new LowercaseEnumTypeAdapterFactory())
                .registerTypeAdapterFactory(new GsonAdaptersBooking())
                .registerTypeAdapterFactory(new GsonAdaptersRealtimeAlert())
                .create();
    }

    /**
     * Writes an enum constant as its lowercase name and reads it back whatever its case; an
     * unknown name reads as null.
     */
    private static class LowercaseEnumTypeAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> rawType = type.getRawType();
            if (!rawType.isEnum()) {
                return null;
            }
            final Object[] constants = rawType.getEnumConstants();
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(((Enum) value).name().toLowerCase(Locale.US));
                    }
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    String name = in.nextString();
                    for (Object constant : constants) {
                        if (((Enum) constant).name().equalsIgnoreCase(name)) {
                            return (T) constant;
                        }
                    }
                    return null;
                }
            };
        }
    }
}
