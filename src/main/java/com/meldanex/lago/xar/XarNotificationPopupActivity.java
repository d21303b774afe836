/*
 * Shows a notification as a small screen with an optional title, a message and an OK button that
 * closes it. The title and message come from the launching intent's extras under the TITLE and
 * MESSAGE keys.
 */
package com.meldanex.lago.xar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldanex.lago.R;

public class XarNotificationPopupActivity extends Activity {

    public static final String TAG = "XarNotificationPopupActivity";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";

    TextView textViewTitle;
    TextView textViewMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xar_notification_popup);

        Bundle extras = getIntent().getExtras();
        String title = "";
        String Message = "";
        // Without extras, both strings stay empty. A missing key gives null, so the title check
        // below tests for null as well as empty.
        if (extras != null) {
            title = extras.getString(TITLE);
            Message = extras.getString(MESSAGE);
        }

        textViewTitle = (TextView)this.findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
        // A null or empty title hides the title view completely, leaving only the message.
        if (title == null || title.equals("")) {
            textViewTitle.setVisibility(View.GONE);
        }

        textViewMessage = (TextView)this.findViewById(R.id.textViewMessage);
        textViewMessage.setText(Message);

        findViewById(R.id.buttonOk).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK just finishes the activity, returning to whatever screen was beneath it.
                    finish();
                }
            }
        );
    }
}
