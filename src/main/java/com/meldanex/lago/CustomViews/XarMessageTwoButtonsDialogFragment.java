/*
 * Shows a message with left and right buttons whose labels come from the arguments set by
 * getInstance. Either button closes the dialog and then calls the matching method on the target
 * fragment, provided one is set and implements DialogClickListener. Otherwise a press only closes
 * the dialog.
 */
package com.meldanex.lago.CustomViews;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.meldanex.lago.R;

/**
 * A message with two buttons. The pressed button is reported to the target fragment when it
 * implements DialogClickListener.
 */
public class XarMessageTwoButtonsDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface DialogClickListener {
        void onDialogLeftButtonPressed();

        void onDialogRightButtonPressed();
    }

    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_LEFT_BUTTON = "ARG_LEFT_BUTTON";
    private static final String ARG_RIGHT_BUTTON = "ARG_RIGHT_BUTTON";

    /**
     * Empty public constructor so the framework can recreate the fragment. Its arguments bundle is
     * restored with it, which is why all text travels in arguments rather than in fields.
     */
    public XarMessageTwoButtonsDialogFragment() {
    }

    public static XarMessageTwoButtonsDialogFragment getInstance(String message, String leftButton, String rightButton) {
        XarMessageTwoButtonsDialogFragment fragment = new XarMessageTwoButtonsDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_LEFT_BUTTON, leftButton);
        args.putString(ARG_RIGHT_BUTTON, rightButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_xar_message_two_buttons, container, false);

        // The title feature must be requested before the dialog gets its content, which
        // DialogFragment sets only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Arguments must be present, as getInstance sets them. Both buttons share this fragment as
        // their click listener.
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.textViewDialogMessage)).setText(args.getString(ARG_MESSAGE));

        Button leftButton = (Button) view.findViewById(R.id.buttonDialogLeft);
        leftButton.setText(args.getString(ARG_LEFT_BUTTON));
        leftButton.setOnClickListener(this);

        Button rightButton = (Button) view.findViewById(R.id.buttonDialogRight);
        rightButton.setText(args.getString(ARG_RIGHT_BUTTON));
        rightButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The target is read before dismiss, and the listener is called only after the dialog has
        // been asked to close. The pressed button is told apart by its view id.
        Fragment target = getTargetFragment();
        dismiss();
        if (target instanceof DialogClickListener) {
            if (v.getId() == R.id.buttonDialogLeft) {
                ((DialogClickListener) target).onDialogLeftButtonPressed();
            } else if (v.getId() == R.id.buttonDialogRight) {
                ((DialogClickListener) target).onDialogRightButtonPressed();
            }
        }
    }
}
