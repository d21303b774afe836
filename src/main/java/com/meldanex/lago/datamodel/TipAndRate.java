/*
 * Carries a trip rating (tip, rate and free-text feedback) and copies it into a booking form.
 * populateForm hands each value to setFormFieldById. That method scans every group of the form for
 * the field with the matching id and sets it according to the field's type. The form is changed in
 * place, and populateForm returns nothing.
 */
package com.meldanex.lago.datamodel;

import com.elrilin.android.tripkit.booking.BookingForm;
import com.elrilin.android.tripkit.booking.FormField;
import com.elrilin.android.tripkit.booking.FormGroup;
import com.elrilin.android.tripkit.booking.StepperFormField;
import com.elrilin.android.tripkit.booking.StringFormField;

import java.util.List;

public class TipAndRate {

    /**
     * These ids must equal the ids the form's fields use; an id with no match leaves the form
     * unchanged for that value.
     */
    private static final String FORM_FIELD_TIP = "tip";
    private static final String FORM_FIELD_RATE = "rate";
    private static final String FORM_FIELD_FEEDBACK = "feedback";

    private Integer tip;
    private Integer rate;
    private String feedback;

    public TipAndRate(Integer tip, Integer rate, String feedback) {
        this.tip = tip;
        this.rate = rate;
        this.feedback = feedback;
    }

    /**
     * Each of the three lookups rescans the form from the first group, and a missing id only
     * yields a null result that is ignored here.
     */
    public void populateForm(BookingForm bookingForm) {
        setFormFieldById(bookingForm, FORM_FIELD_TIP, tip);
        setFormFieldById(bookingForm, FORM_FIELD_RATE, rate);
        setFormFieldById(bookingForm, FORM_FIELD_FEEDBACK, feedback);
    }

    // Sets the value of the first field with the given id and returns it, or null if none matches
    private FormField setFormFieldById(BookingForm bookingForm, String fieldId, Object value) {
        FormField theFormField = null;
        List<FormGroup> groups = bookingForm.getForm();
        for (FormGroup group : groups) {
            List<FormField> fields = group.getFields();
            for (FormField field : fields) {
                // Fields without an id are skipped before comparing, so a null id never matches.
                if (field.getId() != null) {
                    if (field.getId().equals(fieldId)) {
                        theFormField = field;
                        // A StringFormField gets the value cast to String and a StepperFormField
                        // gets it cast to Integer; tip 5 on a stepper field, for example, becomes
                        // setValue(5). Any other field type is matched and returned but left
                        // unset.
                        if(theFormField instanceof StringFormField){
                            ((StringFormField) theFormField).setValue((String) value);
                        }else if(theFormField instanceof StepperFormField){
                            ((StepperFormField) theFormField).setValue((Integer) value);
                        }

                        return theFormField;
                    }
                }
            }
        }
        return theFormField;
    }

    public Integer getTip() {
        return tip;
    }

    public void setTip(Integer tip) {
        this.tip = tip;
    }

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
