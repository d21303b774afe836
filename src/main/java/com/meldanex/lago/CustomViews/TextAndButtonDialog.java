/*
 * Dialog fragment showing a message and one button; tapping the button runs an optional callback
 * and closes the dialog. The setters only store values in fields and onCreateView reads them, so
 * they must be called before the dialog is shown. A null text or button label leaves the layout's
 * defaults in place. On dismissal the event is passed on to a parent fragment that implements
 * DialogInterface.OnDismissListener.
 */
package com.meldanex.lago.CustomViews;

import android.content.Context;
import android.content.DialogInterface;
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
import com.meldanex.lago.controller.GenericCallback;

/**
 * To be used to display some text and a Button.
 */
public class TextAndButtonDialog extends DialogFragment implements View.OnClickListener {

    private String mText;
    private GenericCallback mCallback;
    private String mButtonText;
    private Context mContext;

    // Constructors

    public TextAndButtonDialog() {
    }

    public static TextAndButtonDialog newInstance() {
        TextAndButtonDialog fragment = new TextAndButtonDialog();
        return fragment;
    }

    // Public methods

    public void setContext(Context context) {
        mContext = context;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setCallback(GenericCallback callback) {
        mCallback = callback;
    }

    public void setButtonText(String text) {
        mButtonText = text;
    }

    // Overriden methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get layout
        View view = inflater.inflate(R.layout.dialog_fragment_text_and_button, container);

        // Requested here because the fragment sets the dialog's content only after onCreateView
        // returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Button button = (Button) view.findViewById(R.id.button);
        button.setOnClickListener(this);
        if (mButtonText != null){
            button.setText(mButtonText);
        }


        // Get the text view
        TextView textView = (TextView) view.findViewById(R.id.text);
        if (mText != null){
            textView.setText(mText);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button:{
                if (mCallback != null){
                    // The callback receives null, so it signals only that the button was tapped,
                    // and it runs before dismiss.
                    mCallback.onSuccess(null);
                }
                dismiss();
                break;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Only a parent fragment that implements the listener is told; an activity host or any
        // other parent gets nothing from this method.
        Fragment ownerFragment = getParentFragment();
        if (ownerFragment instanceof DialogInterface.OnDismissListener){
            ((DialogInterface.OnDismissListener) ownerFragment).onDismiss(dialog);

        }

    }
}
