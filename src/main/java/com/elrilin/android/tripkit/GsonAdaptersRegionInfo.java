/*
 * Converts RegionInfo values to and from JSON objects with the keys "transitModes", "paratransit"
 * and "supportsConcessionPricing". The factory serves only RegionInfo and ImmutableRegionInfo.
 * When built, each adapter fetches from Gson the adapters for a ModeInfo list and for Paratransit
 * and passes those values to them. Reading fills an ImmutableRegionInfo builder key by key and
 * builds once the object closes, while writing emits the three keys in a fixed order.
 */
package com.elrilin.android.tripkit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.elrilin.android.common.model.ModeInfo;

import java.io.IOException;
import java.util.List;

public final class GsonAdaptersRegionInfo implements TypeAdapterFactory {
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    return RegionInfoTypeAdapter.adapts(type)
        ? (TypeAdapter<T>) new RegionInfoTypeAdapter(gson)
        : null;
  }
  @Override public String toString() {
    return "GsonAdaptersRegionInfo(RegionInfo)";
  }

  private static class RegionInfoTypeAdapter extends TypeAdapter<RegionInfo> {
    private static final TypeToken<RegionInfo> REGION_INFO_ABSTRACT = TypeToken.get(RegionInfo.class);
    private static final TypeToken<ImmutableRegionInfo> REGION_INFO_IMMUTABLE = TypeToken.get(ImmutableRegionInfo.class);
    /**
     * The anonymous subclass keeps the ModeInfo type argument at runtime; a token from List.class
     * alone would lose it, leaving Gson no element type to build.
     */
    private static final TypeToken<List<ModeInfo>> TRANSIT_MODES_TYPE_TOKEN = new TypeToken<List<ModeInfo>>() {};
    private static final TypeToken<Paratransit> PARATRANSIT_TYPE_TOKEN = TypeToken.get(Paratransit.class);

    private final TypeAdapter<List<ModeInfo>> transitModesTypeAdapter;
    private final TypeAdapter<Paratransit> paratransitTypeAdapter;
    RegionInfoTypeAdapter(Gson gson) {
      this.transitModesTypeAdapter = gson.getAdapter(TRANSIT_MODES_TYPE_TOKEN);
      this.paratransitTypeAdapter = gson.getAdapter(PARATRANSIT_TYPE_TOKEN);
    }
    /**
     * This uses exact token equality, so other RegionInfo implementations fall through to Gson's
     * other factories.
     */
    static boolean adapts(TypeToken<?> type) {
      return REGION_INFO_ABSTRACT.equals(type)
          || REGION_INFO_IMMUTABLE.equals(type);
    }
    @Override public void write(JsonWriter out, RegionInfo value) throws IOException {
      if (value == null) {
        out.nullValue();
      } else {
        writeRegionInfo(out, value);
      }
    }

    @Override public RegionInfo read(JsonReader in) throws IOException {
      RegionInfo instance;
      // A top-level JSON null reads back as a null RegionInfo.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        instance = null;
      } else {
        instance = readRegionInfo(in);
      }
      return instance;
    }

    private void writeRegionInfo(JsonWriter out, RegionInfo instance) throws IOException {
      out.beginObject();
      List<ModeInfo> transitModesValue = instance.transitModes();
      // A null list or paratransit is omitted unless the writer serializes nulls; an empty list is
      // not null and is written as [].
      if (transitModesValue != null) {
        out.name("transitModes");
        transitModesTypeAdapter.write(out, transitModesValue);
      }
      else if (out.getSerializeNulls()) {
        out.name("transitModes");
        out.nullValue();
      }
      Paratransit paratransitValue = instance.paratransit();
      if (paratransitValue != null) {
        out.name("paratransit");
        paratransitTypeAdapter.write(out, paratransitValue);
      }
      else if (out.getSerializeNulls()) {
        out.name("paratransit");
        out.nullValue();
      }
      // This key is written with no null check, unlike the two above, so the output always carries
      // it.
      out.name("supportsConcessionPricing");
      out.value(instance.supportsConcessionPricing());
      out.endObject();
    }

    private RegionInfo readRegionInfo(JsonReader in) throws IOException {
      ImmutableRegionInfo.Builder builder = ImmutableRegionInfo.builder();

      in.beginObject();
      while (in.hasNext()) {
        eachAttribute(in, builder);
      }
      in.endObject();

      return builder.build();
    }

    private void eachAttribute(JsonReader in, ImmutableRegionInfo.Builder builder) throws IOException {
      String attributeName = in.nextName();

      // Each of 't', 'p' and 's' guards one name, and a match returns early; every other name
      // reaches skipValue below, which consumes the unknown value whole.
      switch (attributeName.charAt(0)) {
      case 't':
        if ("transitModes".equals(attributeName)) {
          readInTransitModes(in, builder);
          return;
        }
        break;
      case 'p':
        if ("paratransit".equals(attributeName)) {
          readInParatransit(in, builder);
          return;
        }
        break;
      case 's':
        if ("supportsConcessionPricing".equals(attributeName)) {
          readInSupportsConcessionPricing(in, builder);
          return;
        }
        break;
      default:
        break;
      }
      in.skipValue();
    }

    private void readInTransitModes(JsonReader in, ImmutableRegionInfo.Builder builder) throws IOException {
      JsonToken t = in.peek();
      // A JSON null is consumed without calling the builder, so it reads the same as a missing
      // key.
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        List<ModeInfo> value = transitModesTypeAdapter.read(in);
        builder.transitModes(value);
      }
    }

    private void readInParatransit(JsonReader in, ImmutableRegionInfo.Builder builder) throws IOException {
      JsonToken t = in.peek();
      if (t == JsonToken.NULL) {
        in.nextNull();
      } else {
        Paratransit value = paratransitTypeAdapter.read(in);
        builder.paratransit(value);
      }
    }

    private void readInSupportsConcessionPricing(JsonReader in, ImmutableRegionInfo.Builder builder) throws IOException {
      // A JSON true or false is expected here; unlike the other two keys there is no null branch,
      // so a null or any other token makes nextBoolean throw IllegalStateException.
      builder.supportsConcessionPricing(in.nextBoolean());
    }
  }
}
