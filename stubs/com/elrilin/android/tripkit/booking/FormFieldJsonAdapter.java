// Stand-in for the routing SDK's booking: reads a FormField as the subclass its "type" names
// ("stepper" for StepperFormField, any other for StringFormField) and writes it as its own class.
package com.elrilin.android.tripkit.booking;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class FormFieldJsonAdapter implements JsonDeserializer<FormField>, JsonSerializer<FormField> {

    @Override
    public FormField deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonElement type = json.getAsJsonObject().get("type");
        boolean stepper = type != null && type.isJsonPrimitive() && "stepper".equals(type.getAsString());
        return context.deserialize(json, stepper ? StepperFormField.class : StringFormField.class);
    }

    @Override
    public JsonElement serialize(FormField src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src, src.getClass());
    }
}
