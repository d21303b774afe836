/*
 * Shows a title, a body text and a single button, taking both strings from the arguments set by
 * getInstance. Pressing the button closes the dialog. Then, if a target fragment is set and
 * implements DialogClickListener, onDialogButtonPressed is called on it.
 */
package com.meldanex.lago.CustomViews;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.meldanex.lago.R;

/**
 * A title, a text and one button that closes the dialog. The press is reported to the target
 * fragment when one is set and it implements DialogClickListener.
 */
public class XarTitleTextButtonDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface DialogClickListener {
        void onDialogButtonPressed();
    }

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_TEXT = "ARG_TEXT";

    /**
     * Public no-argument constructor for when the framework recreates the fragment; the title and
     * text are then restored from its arguments.
     */
    public XarTitleTextButtonDialogFragment() {
    }

    public static XarTitleTextButtonDialogFragment getInstance(String title, String text) {
        XarTitleTextButtonDialogFragment fragment = new XarTitleTextButtonDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_xar_title_text_button, container, false);

        // Requested before DialogFragment gives the dialog its content, which happens after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // An empty title hides the title line
        String title = getArguments().getString(ARG_TITLE);
        TextView titleView = (TextView) view.findViewById(R.id.textViewDialogTitle);
        // TextUtils.isEmpty treats null and "" alike, so passing null as the title also hides the
        // line.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) view.findViewById(R.id.textViewDialogText)).setText(getArguments().getString(ARG_TEXT));

        Button button = (Button) view.findViewById(R.id.buttonDialog);
        button.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The target is taken before dismiss and the callback runs after it, so the target hears
        // of the press only once the dialog is closing.
        Fragment target = getTargetFragment();
        dismiss();
        if (target instanceof DialogClickListener) {
            ((DialogClickListener) target).onDialogButtonPressed();
        }
    }
}
