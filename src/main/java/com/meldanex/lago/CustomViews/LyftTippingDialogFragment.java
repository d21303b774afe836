/*
 * Bottom-anchored dialog that asks for a tip amount and hands it to a listener when the confirm
 * button is tapped. newInstance stores the listener and onCreateDialog builds the view. onStart
 * sizes the window and forces the soft keyboard open. onClick parses the entry, reports it and
 * dismisses the dialog.
 */
package com.meldanex.lago.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.meldanex.lago.R;

/**
 * Lyft tipping dialogue fragment that gives the user the option to tip the driver and get the tip chosen via a callback.
 */
public class LyftTippingDialogFragment extends DialogFragment implements View.OnClickListener {

    private LyftTippingDialogListener mListener;

    private EditText mTipEditText;

    // Constructors

    public LyftTippingDialogFragment() {

    }

    public static LyftTippingDialogFragment newInstance(LyftTippingDialogListener theListener) {
        LyftTippingDialogFragment f = new LyftTippingDialogFragment();
        // The listener is held only in this field, so it must be supplied through newInstance;
        // onClick calls it without a null check.
        f.mListener = theListener;
        return f;
    }

    // Overriden methods

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.LyftDialog);
        // Get the layout
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_lyft_tipping, null, false);
        mTipEditText = (EditText) view.findViewById(R.id.lyftTippingEditText);

        Button confirm = (Button) view.findViewById(R.id.lyftTippingButton);
        confirm.setOnClickListener(this);
        dialog.setTitle(null);
        dialog.setContentView(view);
        dialog.show();

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        //safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full width and content height; with the window background cleared, only the layout's
            // own background shows.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(null);
            getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER); // 81
        }
        setCancelable(true);


        //show soft keyboard
        mTipEditText.requestFocus();
        // Focus goes to the tip field first, so the forced keyboard types into it.
        InputMethodManager inputmanager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.lyftTippingButton) {
        	// Empty or non-numeric text makes Float.valueOf throw. The exception is swallowed and
        	// the tip stays 0, so the listener receives 0 rather than no call.
        	float tip = 0;
        	try {
                tip = Float.valueOf(mTipEditText.getText().toString());
        	} catch( NumberFormatException e ){
        	}
            mListener.onTipAdded(tip);
            InputMethodManager inputmanager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, so this call hides the keyboard that
            // onStart forced open before the dialog goes away.
            inputmanager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

            dismiss();
        }
    }

    public interface LyftTippingDialogListener{
        void onTipAdded(float theTip);
    }
}
