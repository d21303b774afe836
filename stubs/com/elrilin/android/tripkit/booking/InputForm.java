// Stand-in for the routing SDK's booking: the answers of a booking form as they are posted,
// {"input": [{"id": ..., "value": ...}, ...]}.
package com.elrilin.android.tripkit.booking;

import java.util.ArrayList;
import java.util.List;

public class InputForm {
    private final List<FieldInput> input = new ArrayList<>();

    public static InputForm from(List<FormGroup> groups) {
        InputForm inputForm = new InputForm();
        for (FormGroup group : groups) {
            for (FormField field : group.getFields()) {
                inputForm.input.add(new FieldInput(field.getId(), field.getValue()));
            }
        }
        return inputForm;
    }

    private static class FieldInput {
        private final String id;
        private final Object value;

        FieldInput(String id, Object value) {
            this.id = id;
            this.value = value;
        }
    }
}
