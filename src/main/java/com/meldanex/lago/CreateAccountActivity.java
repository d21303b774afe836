/*
 * Collects a name, e-mail address and password, checks them locally and sends them to
 * AccountController to register. A failed check writes a message into the error text and sends
 * nothing. Otherwise a progress dialog stays up until the controller calls back, and both
 * callbacks switch to the UI thread before touching views.
 */
package com.meldanex.lago;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.GenericCallback;
import com.meldanex.lago.datamodel.User;
import com.meldanex.lago.util.CommonFunctions;

/**
 * Creates an account from a name, an e-mail and a password. Ends like LoginActivity.
 */
public class CreateAccountActivity extends AppCompatActivity {

    private EditText mNameEditText;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private TextView mErrorTextView;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        mNameEditText = (EditText) findViewById(R.id.createAccountNameEditText);
        mEmailEditText = (EditText) findViewById(R.id.createAccountEmailEditText);
        mPasswordEditText = (EditText) findViewById(R.id.createAccountPasswordEditText);
        mErrorTextView = (TextView) findViewById(R.id.createAccountErrorTextView);

        findViewById(R.id.createAccountButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }

    private void signUp() {
        // Name and e-mail are trimmed, so a field of only spaces counts as empty; the password is
        // kept exactly as typed.
        String name = mNameEditText.getText().toString().trim();
        String email = mEmailEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString();
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            mErrorTextView.setText(R.string.account_fields_required);
            return;
        }
        if (!CommonFunctions.isValidEmail(email)) {
            mErrorTextView.setText(R.string.invalid_email);
            return;
        }
        // The old error is cleared only once both checks pass, so a rejected attempt leaves its
        // reason visible.
        mErrorTextView.setText(null);
        // The dialog is kept in a field because the callbacks, not this method, dismiss it.
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.account_create_loading), true);

        AccountController.getInstance(getApplicationContext()).signUp(name, email, password, new GenericCallback<User>() {
            @Override
            public void onSuccess(User user) {
                // The controller may call back off the main thread, so the dialog and toast work
                // is posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.account_create_success, Toast.LENGTH_LONG).show();
                        LoginActivity.finishAfterAccount(CreateAccountActivity.this);
                    }
                });
            }

            @Override
            public void onError(final Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        // The dialog is closed but the screen stays open, so the user can correct
                        // the fields and press the button again.
                        mErrorTextView.setText(LoginActivity.getErrorMessage(CreateAccountActivity.this, t));
                    }
                });
            }
        });
    }
}
