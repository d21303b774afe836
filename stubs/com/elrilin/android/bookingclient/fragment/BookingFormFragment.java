// Stand-in for the routing SDK's booking client: shows one booking form, a text box for each
// visible field, and posts the form on the bus when its action button is pressed.
package com.elrilin.android.bookingclient.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrilin.android.bookingclient.activity.BookingActivity;
import com.elrilin.android.tripkit.booking.BookingForm;
import com.elrilin.android.tripkit.booking.FormField;
import com.elrilin.android.tripkit.booking.FormGroup;
import com.elrilin.android.tripkit.booking.StepperFormField;
import com.elrilin.android.tripkit.booking.StringFormField;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import elrilin.common.view.ButterKnifeFragment;

public class BookingFormFragment extends ButterKnifeFragment {
    private static final String KEY_FORM = "form";

    @Inject
    Bus bus;
    @Inject
    Picasso picasso;

    private final Map<FormField, EditText> inputs = new LinkedHashMap<>();

    public static BookingFormFragment newInstance(BookingForm form) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_FORM, form);
        BookingFormFragment fragment = new BookingFormFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BookingActivity) getActivity()).getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final BookingForm form = getArguments().getParcelable(KEY_FORM);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        addText(layout, form.getTitle(), 20);
        inputs.clear();
        for (FormGroup group : form.getForm()) {
            addText(layout, group.getTitle(), 16);
            for (FormField field : group.getFields()) {
                if (field.isHidden()) {
                    continue;
                }
                addText(layout, field.getTitle(), 14);
                EditText input = new EditText(getContext());
                input.setText(field.getValue() == null ? "" : String.valueOf(field.getValue()));
                if (field instanceof StepperFormField) {
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                layout.addView(input);
                inputs.put(field, input);
            }
        }
        if (form.getAction() != null) {
            Button actionButton = new Button(getContext());
            actionButton.setText(form.getAction().getTitle());
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    readInputs();
                    bus.post(form);
                }
            });
            layout.addView(actionButton);
        }
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(layout);
        return scrollView;
    }

    private void addText(LinearLayout layout, String text, int sizeSp) {
        if (text != null) {
            TextView textView = new TextView(getContext());
            textView.setText(text);
            textView.setTextSize(sizeSp);
            layout.addView(textView);
        }
    }

    /**
     * Copies what was typed back into the form's fields.
     */
    private void readInputs() {
        for (Map.Entry<FormField, EditText> entry : inputs.entrySet()) {
            String text = entry.getValue().getText().toString();
            if (entry.getKey() instanceof StringFormField) {
                ((StringFormField) entry.getKey()).setValue(text);
            } else if (entry.getKey() instanceof StepperFormField) {
                try {
                    ((StepperFormField) entry.getKey()).setValue(Integer.valueOf(text.trim()));
                } catch (NumberFormatException e) {
                    ((StepperFormField) entry.getKey()).setValue(null);
                }
            }
        }
    }
}
