// Stand-in for the routing SDK's booking: a form field holding text (JSON type "string").
package com.elrilin.android.tripkit.booking;

public class StringFormField extends FormField {
    private String value;

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
