/*
 * Dialog that shows a time five minutes from now and closes when either of its two text views is
 * tapped. onCreateView inflates the layout, wires both views to onClick, writes the time and
 * removes the window title.
 */
package com.meldanex.lago.CustomViews;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.meldanex.lago.R;

public class RequestedDriversFragmentDialog extends DialogFragment implements View.OnClickListener {

    private TextView mTextViewTime;

    public RequestedDriversFragmentDialog() {
    }

    public static RequestedDriversFragmentDialog newInstance() {
        RequestedDriversFragmentDialog fragment = new RequestedDriversFragmentDialog();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_requested_drivers, container);

        mTextViewTime = (TextView) view.findViewById(R.id.textViewTime);
        TextView textView = (TextView) view.findViewById(R.id.textViewDrivers);
        textView.setOnClickListener(this);
        TextView okTextView = (TextView) view.findViewById(R.id.textViewOk);
        okTextView.setOnClickListener(this);

        DateFormat df = new DateFormat();
        // 5*60*1000 is 300000 ms, so the time shown is five minutes ahead. The pattern uses a
        // 12-hour clock with no AM/PM marker, so 14:05 shows as 02:05.
        mTextViewTime.setText(df.format("dd-MMM hh:mm", System.currentTimeMillis()+5*60*1000));

        // Removing the title has to happen before the dialog's content is set, which the fragment
        // does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textViewDrivers:
            case R.id.textViewOk:{
                dismiss();
                break;
            }
        }
    }
}
