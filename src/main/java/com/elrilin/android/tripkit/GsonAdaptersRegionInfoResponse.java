/*
 * Converts RegionInfoResponse values to and from JSON objects whose one key, "regions", holds an
 * array of RegionInfo. The factory serves only RegionInfoResponse and ImmutableRegionInfoResponse.
 * The adapter gets its list adapter from Gson when built, so each element goes through whatever
 * adapter Gson holds for RegionInfo. Reading fills an ImmutableRegionInfoResponse builder and
 * builds after the closing brace.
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
import java.util.List;

public final class GsonAdaptersRegionInfoResponse implements TypeAdapterFactory {
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    return RegionInfoResponseTypeAdapter.adapts(type)
        ? (TypeAdapter<T>) new RegionInfoResponseTypeAdapter(gson)
        : null;
  }
  @Override public String toString() {
    return "GsonAdaptersRegionInfoResponse(RegionInfoResponse)";
  }

  private static class RegionInfoResponseTypeAdapter extends TypeAdapter<RegionInfoResponse> {
    private static final TypeToken<RegionInfoResponse> REGION_INFO_RESPONSE_ABSTRACT = TypeToken.get(RegionInfoResponse.class);
    private static final TypeToken<ImmutableRegionInfoResponse> REGION_INFO_RESPONSE_IMMUTABLE = TypeToken.get(ImmutableRegionInfoResponse.class);
    /**
     * The anonymous subclass keeps the RegionInfo element type, which List.class alone would lose.
     */
    private static final TypeToken<List<RegionInfo>> REGIONS_TYPE_TOKEN = new TypeToken<List<RegionInfo>>() {};

    private final TypeAdapter<List<RegionInfo>> regionsTypeAdapter;
    RegionInfoResponseTypeAdapter(Gson gson) {
      // The list adapter is resolved once per adapter instance, and its element adapter comes from
      // the same Gson.
      this.regionsTypeAdapter = gson.getAdapter(REGIONS_TYPE_TOKEN);
    }
    static boolean adapts(TypeToken<?> type) {
      return REGION_INFO_RESPONSE_ABSTRACT.equals(type)
          || REGION_INFO_RESPONSE_IMMUTABLE.equals(type);
    }
    @Override public void write(JsonWriter out, RegionInfoResponse value) throws IOException {
      if (value == null) {
        out.nullValue();
      } else {
        writeRegionInfoResponse(out, value);
      }
    }

    @Override public RegionInfoResponse read(JsonReader in) throws IOException {
      RegionInfoResponse instance;
      // A top-level JSON null gives a null response instead of an object.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        instance = null;
      } else {
        instance = readRegionInfoResponse(in);
      }
      return instance;
    }

    private void writeRegionInfoResponse(JsonWriter out, RegionInfoResponse instance) throws IOException {
      out.beginObject();
      List<RegionInfo> regionsValue = instance.regions();
      // With nulls off, a null list leaves the output as {}; with nulls on it becomes
      // {"regions":null}.
      if (regionsValue != null) {
        out.name("regions");
        regionsTypeAdapter.write(out, regionsValue);
      }
      else if (out.getSerializeNulls()) {
        out.name("regions");
        out.nullValue();
      }
      out.endObject();
    }

    private RegionInfoResponse readRegionInfoResponse(JsonReader in) throws IOException {
      ImmutableRegionInfoResponse.Builder builder = ImmutableRegionInfoResponse.builder();

      in.beginObject();
      while (in.hasNext()) {
        eachAttribute(in, builder);
      }
      in.endObject();

      return builder.build();
    }

    private void eachAttribute(JsonReader in, ImmutableRegionInfoResponse.Builder builder) throws IOException {
      String attributeName = in.nextName();

      // Only 'r' can start the known key; every other name, and any 'r' name other than "regions",
      // has its value skipped so the loop stays on name boundaries.
      switch (attributeName.charAt(0)) {
      case 'r':
        if ("regions".equals(attributeName)) {
          readInRegions(in, builder);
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

    private void readInRegions(JsonReader in, ImmutableRegionInfoResponse.Builder builder) throws IOException {
      JsonToken t = in.peek();
      // A null array is consumed without calling builder.regions, so a later null for a repeated
      // key does not clear an earlier array.
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        List<RegionInfo> value = regionsTypeAdapter.read(in);
        builder.regions(value);
      }
    }
  }
}
