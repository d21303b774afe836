/*
 * Abstract welcome screen that signs a user in through Facebook or Google, or opens account
 * creation, email login or the terms page. Both social paths end in loginWithSocialNetwork:
 * Facebook's profile comes from a Graph "me" request, and Google's token from RetrieveTokenTask
 * off the main thread. Each is packed into a User with its provider name for AccountController.
 * Success dismisses the shared progress dialog and calls moveToNext; failure dismisses it and
 * shows one common error toast. Subclasses choose, through isFromSignUp and
 * shouldFinishWhenNavigationStarts, what the next screens are told and whether this one closes.
 */
package com.meldanex.lago.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.meldanex.lago.CreateAccountActivity;
import com.meldanex.lago.LoginActivity;
import com.meldanex.lago.R;
import com.meldanex.lago.WelcomeBaseActivity;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.GenericCallback;
import com.meldanex.lago.datamodel.User;
import com.meldanex.lago.util.GoogleAnalyticsUtils;

import java.util.Arrays;

import org.json.JSONObject;

public abstract class SignUpBaseActivity extends WelcomeBaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    private static final String EULA_URL = "http://eula.example/mobility/EULA_Android.htm";
    public static final String INTENT_EXTRA_FROM_SIGN_UP = "INTENT_EXTRA_FROM_SIGN_UP";

    private static final String TAG = "SignUpBaseActivity";
    /**
     * Receives the activity results of the Facebook login and dispatches them to the callback
     * registered in checkFBLogin.
     */
    private CallbackManager mFbCallbackManager;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code that onActivityResult uses to tell the Google sign-in result apart from
     * Facebook's.
     */
    private static final int RC_GPLUS_SIGN_IN = 23;
    public static final String PREF_WELCOME_PROCESS_DONE = "PREF_WELCOME_PROCESS_DONE";

    /**
     * Shared by both social flows and null until first shown. It is shown when a sign-in step
     * starts and dismissed by showLoginErrorMessage or loginSuccessful.
     */
    protected ProgressDialog mProgressDialog;

    protected TextView textViewSkipLogin;

    Button fbLoginBtn, gplusLoginBtn, signupBtn, btnLogin, termsBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the Facebook SDK before any other Facebook call here, including the
        // CallbackManager and LoginManager use that follows.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_sign_up);

        mFbCallbackManager = CallbackManager.Factory.create();
        // Must come after mFbCallbackManager is created, since the registration uses it.
        checkFBLogin();

        textViewSkipLogin = (TextView) findViewById(R.id.textViewSkipLogin);

        //Google+ startup code
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports unresolved connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        fbLoginBtn = (Button) findViewById(R.id.btnFb);
        fbLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for profile, email and friends read permissions; the outcome arrives in
                // onActivityResult and then reaches the callback from checkFBLogin.
                LoginManager.getInstance().logInWithReadPermissions(SignUpBaseActivity.this, Arrays.asList("public_profile", "email", "user_friends"));
            }
        });
        gplusLoginBtn = (Button) findViewById(R.id.btnGplus);
        gplusLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_GPLUS_SIGN_IN);
            }
        });

        signupBtn = (Button) findViewById(R.id.btnSignup);
        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SignUpBaseActivity.this, CreateAccountActivity.class);
                // Tells the next screen, as the subclass decides, whether it was opened from
                // sign-up.
                i.putExtra(INTENT_EXTRA_FROM_SIGN_UP, isFromSignUp());
                startActivity(i);
                if (shouldFinishWhenNavigationStarts()) {
                    finish();
                }
            }
        });

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SignUpBaseActivity.this, LoginActivity.class);
                i.putExtra(INTENT_EXTRA_FROM_SIGN_UP, isFromSignUp());
                startActivity(i);
                if (shouldFinishWhenNavigationStarts()) {
                    finish();
                }
            }
        });
        termsBtn = (Button) findViewById(R.id.btnPrivacy);
        termsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(EULA_URL));
                startActivity(i);
            }
        });
    }

    protected abstract boolean isFromSignUp();

    protected abstract boolean shouldFinishWhenNavigationStarts();

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsUtils.analyticsTrackScreenView(getApplicationContext(), "Welcome Screen");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);

        // Only the Google request code is handled here; every other result goes to the Facebook
        // callback manager.
        if (requestCode == RC_GPLUS_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d(TAG, "onActivityResult:GET_AUTH_CODE:success:" + result.getStatus().isSuccess());
            if (result.isSuccess()) {
                // Shown before the token fetch so the dialog covers the whole background request
                // and the server login.
                mProgressDialog = ProgressDialog.show(this, "", getString(R.string.account_login_loading), true);
                GoogleSignInAccount acct = result.getSignInAccount();
                new RetrieveTokenTask().execute(acct);
            } else {
                showLoginErrorMessage();
            }
        } else {
            mFbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Registers the Facebook login outcome handler. On success it shows the progress dialog and,
     * given a token, asks the Graph API for id, name and email; optString gives "" for a field the
     * profile does not return. Cancel and error only show a toast, since no dialog is open then.
     */
    public void checkFBLogin() {
        LoginManager.getInstance().registerCallback(mFbCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        mProgressDialog = ProgressDialog.show(SignUpBaseActivity.this, "", getString(R.string.account_login_loading), true);
                        final AccessToken token = loginResult.getAccessToken();
                        if (token != null) {
                            GraphRequest request = GraphRequest.newMeRequest(
                                    token,
                                    new GraphRequest.GraphJSONObjectCallback() {

                                        @Override
                                        public void onCompleted(JSONObject me, GraphResponse response) {
                                            if (response.getError() != null) {
                                                showLoginErrorMessage();
                                            } else {
                                                User userTemp = new User();
                                                userTemp.setName(me.optString("name"));
                                                userTemp.setEmail(me.optString("email"));
                                                userTemp.setToken(token.getToken());
                                                loginWithSocialNetwork(userTemp, "facebook");
                                            }
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id,name,email");
                            request.setParameters(parameters);
                            request.executeAsync();
                        } else {
                            // A null token dismisses the dialog just shown, through
                            // showLoginErrorMessage.
                            showLoginErrorMessage();
                        }

                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.fb_cancelled), Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.fb_error), Toast.LENGTH_LONG).show();

                    }
                }

        );

    }


    /**
     * Works with no dialog shown, as on a Google connection failure before any sign-in started.
     */
    private void showLoginErrorMessage() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        Toast.makeText(SignUpBaseActivity.this, getResources().getString(R.string.account_login_error_common), Toast.LENGTH_SHORT).show();
    }

    private void loginSuccessful() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        Toast.makeText(getApplicationContext(), getString(R.string.account_login_success), Toast.LENGTH_LONG).show();
        moveToNext();
    }

    /**
     * Hands the User and provider name ("facebook" or "google") to AccountController; a false
     * result and an error both end in the common error message.
     */
    private void loginWithSocialNetwork(User userTemp, String theSocialNetwork) {
        AccountController.getInstance(getApplicationContext()).loginWithSocialNetwork(userTemp, theSocialNetwork, new GenericCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                if (isSuccess) {
                    loginSuccessful();
                } else {
                    showLoginErrorMessage();
                }
            }

            @Override
            public void onError(Throwable t) {
                showLoginErrorMessage();
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        showLoginErrorMessage();
    }

    /**
     * GoogleAuthUtil.getToken blocks, so it runs in doInBackground, and its result is used on the
     * main thread in onPostExecute.
     */
    private class RetrieveTokenTask extends AsyncTask<GoogleSignInAccount, Void, String> {

        private GoogleSignInAccount mAccount;

        @Override
        protected String doInBackground(GoogleSignInAccount... params) {
            // Kept in a field because onPostExecute only receives the token; AsyncTask runs
            // onPostExecute after doInBackground, so the field is set by then.
            mAccount = params[0];
            // The "oauth2:" prefix followed by space-separated scopes is the scope string form
            // that GoogleAuthUtil.getToken takes.
            String scopes = "oauth2:profile email";
            String token = null;
            try {
                token = GoogleAuthUtil.getToken(getApplicationContext(), mAccount.getAccount(), scopes);
            } catch (Exception e) {
                Log.e(TAG, "Google token request failed", e);
            }
            return token;
        }

        @Override
        protected void onPostExecute(String theToken) {
            super.onPostExecute(theToken);
            User userTemp = new User();
            userTemp.setName(mAccount.getDisplayName());
            userTemp.setEmail(mAccount.getEmail());
            userTemp.setToken(theToken);
            loginWithSocialNetwork(userTemp, "google");
        }
    }


}
