/*
 * Shows a title and a message field. On Send it builds an SMS intent addressed to the phone number
 * from the arguments, with the typed text as its body. Both buttons close the dialog, and only
 * Send starts another app. A device with no app to take the intent shows a short toast instead.
 */
package com.meldanex.lago.CustomViews;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldanex.lago.R;

/**
 * Lets the user type a text message to a ride partner, then hands it to the SMS app.
 */
public class XarSendSMSDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_PHONE = "ARG_PHONE";

    /**
     * Held after onCreateView so that onClick can read the typed text.
     */
    private EditText mEditTextMessage;

    public XarSendSMSDialogFragment() {
    }

    public static XarSendSMSDialogFragment getInstance(String title, String phone) {
        XarSendSMSDialogFragment fragment = new XarSendSMSDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_PHONE, phone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_xar_send_sms, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ((TextView) view.findViewById(R.id.textViewSmsTitle)).setText(getArguments().getString(ARG_TITLE));
        mEditTextMessage = (EditText) view.findViewById(R.id.editTextSmsMessage);
        view.findViewById(R.id.buttonSmsCancel).setOnClickListener(this);
        view.findViewById(R.id.buttonSmsSend).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Send starts the SMS app before dismiss; Cancel only dismisses.
        if (v.getId() == R.id.buttonSmsSend) {
            sendSMS(getArguments().getString(ARG_PHONE), mEditTextMessage.getText().toString());
        }
        dismiss();
    }

    /**
     * From API 19 the message goes to the default SMS app when one is set, otherwise to any app
     * handling smsto:. Earlier versions use the mms-sms content type with the number in "address".
     */
    private void sendSMS(String phone, String message) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
            // Telephony.Sms.getDefaultSmsPackage returns null when no default SMS app is set, and
            // the intent is then left for any app to resolve.
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getContext());
            if (defaultSmsPackageName != null) {
                // With a package set, only that app can take the intent. If it does not handle
                // smsto, startActivity throws and the toast is shown.
                intent.setPackage(defaultSmsPackageName);
            }
            intent.putExtra(Intent.EXTRA_TEXT, message);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("address", phone);
        }
        // sms_body is added in both branches and is the only place the older intent carries the
        // text; from API 19 the text is also in EXTRA_TEXT. An empty message still opens the SMS
        // app, with an empty body.
        intent.putExtra("sms_body", message);
        intent.putExtra("finishActivityOnSaveCompleted", true);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.xar_sms_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
