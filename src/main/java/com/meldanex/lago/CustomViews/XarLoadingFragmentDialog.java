package com.meldanex.lago.CustomViews;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.meldanex.lago.R;

/**
 * A spinner with an optional message, shown while a ride sharing request runs. Callers find it
 * again by its tag to dismiss it.
 */
public class XarLoadingFragmentDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    // Set by show and cleared when the dialog goes away
    private boolean mShown;

    public XarLoadingFragmentDialog() {
    }

    public static XarLoadingFragmentDialog newInstance() {
        return new XarLoadingFragmentDialog();
    }

    public static XarLoadingFragmentDialog newInstance(String message) {
        XarLoadingFragmentDialog fragment = new XarLoadingFragmentDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_xar_loading, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Without a message the layout's default text stays
        TextView textView = (TextView) view.findViewById(R.id.textViewLoadingMessage);
        String message = getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null;
        if (message != null) {
            textView.setText(message);
        }
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        mShown = true;
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mShown = false;
        super.onDismiss(dialog);
    }

    public boolean isShown() {
        return mShown;
    }
}
