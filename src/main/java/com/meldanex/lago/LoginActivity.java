/*
 * Signs a user in with e-mail and password and closes the screen once the account service confirms
 * it. The login button calls login, which checks the fields, shows a blocking progress dialog and
 * hands the credentials to AccountController. The callback moves onto the UI thread before it
 * touches any view. On success finishAfterAccount decides where the welcome flow goes; on failure
 * getErrorMessage picks the text for the error line. Both helpers are static and package-visible,
 * so other screens in this package can close and report errors the same way.
 */
package com.meldanex.lago;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldanex.lago.activities.SignUpBaseActivity;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.GenericCallback;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.datamodel.User;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * E-mail and password login. On success it closes; opened from the welcome sign-up
 * (INTENT_EXTRA_FROM_SIGN_UP true) it goes on with the welcome flow first.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private TextView mErrorTextView;
    /**
     * Set by each login call and dismissed by that call's callback; ProgressDialog.show with these
     * arguments makes a non-cancelable dialog, so it stays until the answer comes.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mEmailEditText = (EditText) findViewById(R.id.loginEmailEditText);
        mPasswordEditText = (EditText) findViewById(R.id.loginPasswordEditText);
        mErrorTextView = (TextView) findViewById(R.id.loginErrorTextView);

        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String email = mEmailEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString();
        // Checked after trimming, so an e-mail of only spaces counts as empty and no request is
        // sent.
        if (email.isEmpty() || password.isEmpty()) {
            mErrorTextView.setText(R.string.account_fields_required);
            return;
        }
        // Clears the message of an earlier failed attempt before the new one starts.
        mErrorTextView.setText(null);
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.account_login_loading), true);

        AccountController.getInstance(getApplicationContext()).login(email, password, new GenericCallback<User>() {
            @Override
            public void onSuccess(User user) {
                // The controller's callback may arrive off the main thread, so dismissing and
                // showing text go through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.account_login_success, Toast.LENGTH_LONG).show();
                        // Passes this activity so finishAfterAccount reads this screen's own
                        // intent extras.
                        finishAfterAccount(LoginActivity.this);
                    }
                });
            }

            @Override
            public void onError(final Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        mErrorTextView.setText(getErrorMessage(LoginActivity.this, t));
                    }
                });
            }
        });
    }

    /**
     * Closes the screen after a login or sign-up. From the welcome sign-up the welcome flow goes
     * on: the region choice when none is stored, else the transport modes in sign-up mode.
     */
    static void finishAfterAccount(Activity activity) {
        // A missing extra reads as false, so a plain login only closes the screen.
        if (activity.getIntent().getBooleanExtra(SignUpBaseActivity.INTENT_EXTRA_FROM_SIGN_UP, false)) {
            // With no default region stored, SelectRegionActivity is opened; it sets the welcome
            // flag itself when a region is picked.
            if (RegionController.getInstance(activity.getApplicationContext()).getDefaultRegion() == null) {
                activity.startActivity(new Intent(activity, SelectRegionActivity.class));
            } else {
                // The welcome flag is written before the transport modes open; apply saves it in
                // the background.
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putBoolean(SignUpBaseActivity.PREF_WELCOME_PROCESS_DONE, true).apply();
                Intent intent = new Intent(activity, VisibleVehicleActivity.class);
                intent.putExtra(VisibleVehicleActivity.SIGN_UP, true);
                activity.startActivity(intent);
            }
        }
        // Reached on every path, so the login screen never stays under the next screen.
        activity.finish();
    }

    /**
     * The server's message ({"error": "..."} in the error body) when there is one, else the
     * failure's own message, else a generic one.
     */
    static String getErrorMessage(Context context, Throwable t) {
        // Stays null for any other Throwable type, which then falls through to the failure's own
        // message.
        String body = null;
        try {
            // Both Retrofit generations are handled, so errors from either client give the
            // server's text.
            if (t instanceof retrofit2.HttpException) {
                retrofit2.Response<?> response = ((retrofit2.HttpException) t).response();
                if (response != null && response.errorBody() != null) {
                    body = response.errorBody().string();
                }
            } else if (t instanceof retrofit.RetrofitError) {
                retrofit.client.Response response = ((retrofit.RetrofitError) t).getResponse();
                if (response != null && response.getBody() != null) {
                    InputStream in = response.getBody().in();
                    // The "\\A" delimiter makes the whole stream one token; an empty body makes
                    // next() throw, which the catch below turns into the fallback.
                    body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                }
            }
            if (body != null) {
                // optString gives "" for a missing key: {"error":"Wrong password"} returns "Wrong
                // password", while {"message":"x"} falls through to t.getMessage().
                String error = new JSONObject(body).optString("error");
                if (!error.isEmpty()) {
                    return error;
                }
            }
        } catch (Exception e) {
            // Not a JSON error body: the failure's own message is shown.
        }
        // An empty message is treated like a missing one, so the user never sees a blank error
        // line.
        if (t.getMessage() != null && !t.getMessage().isEmpty()) {
            return t.getMessage();
        }
        return context.getString(R.string.account_login_error_common);
    }
}
