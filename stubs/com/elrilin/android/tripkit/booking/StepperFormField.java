// Stand-in for the routing SDK's booking: a form field holding a whole number (JSON type "stepper").
package com.elrilin.android.tripkit.booking;

public class StepperFormField extends FormField {
    private Integer value;

    @Override
    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
