// Stand-in for the routing SDK's booking: a titled group of fields in a booking form.
package com.elrilin.android.tripkit.booking;

import java.util.Collections;
import java.util.List;

public class FormGroup {
    private String title;
    private List<FormField> fields;

    public String getTitle() {
        return title;
    }

    public List<FormField> getFields() {
        return fields == null ? Collections.<FormField>emptyList() : fields;
    }
}
