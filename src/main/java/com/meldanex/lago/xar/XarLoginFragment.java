package com.meldanex.lago.xar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.meldanex.lago.CustomViews.XarLoadingFragmentDialog;
import com.meldanex.lago.R;
import com.meldanex.lago.controller.XarAccountManagementControllerBis;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.GoogleAnalyticsUtils;
import com.meldanex.lago.util.LogUtils;

import java.util.Arrays;

/**
 * First screen of XarAccountActivity when no Xar user is logged in: email and password or
 * Facebook log in, and links to create an account or reset the password. Those two open on top of
 * this screen, which stays in the fragment manager (hidden), so their back buttons know the
 * account screens were opened from here. Controller results arrive through onEvent only while the
 * fragment is resumed.
 */
public class XarLoginFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = LogUtils.makeLogTag(XarLoginFragment.class);

    private EditText mEditTextEmail;
    private EditText mEditTextPassword;

    XarAccountManagementControllerBis mAccountController;
    CallbackManager mFbCallbackManager;

    public XarLoginFragment() {
        // Required empty public constructor
    }

    public static XarLoginFragment newInstance() {
        return new XarLoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountController = XarAccountManagementControllerBis.getInstance(getContext());

        // The SDK is initialized before the CallbackManager and LoginManager are used.
        FacebookSdk.sdkInitialize(getContext().getApplicationContext());
        mFbCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook token is traded for a Xar token; the outcome is event 1004 or 1005.
                mAccountController.facebookLogin(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                Toast.makeText(getContext(), R.string.fb_cancelled, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(getContext(), R.string.fb_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xar_login, container, false);
        mEditTextEmail = (EditText) view.findViewById(R.id.editTextEmail);
        mEditTextPassword = (EditText) view.findViewById(R.id.editTextPassword);
        view.findViewById(R.id.buttonLogin).setOnClickListener(this);
        view.findViewById(R.id.buttonFacebookLogin).setOnClickListener(this);
        view.findViewById(R.id.textViewForgotPassword).setOnClickListener(this);
        view.findViewById(R.id.textViewCreateAccount).setOnClickListener(this);
        view.findViewById(R.id.imageButtonCancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsUtils.analyticsTrackScreenView(getContext(), "Ride Sharing Log In");
        mAccountController.registerForEvents(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAccountController.unregisterForEvents(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonLogin:
                String email = mEditTextEmail.getText().toString().trim();
                String password = mEditTextPassword.getText().toString();
                if (!CommonFunctions.isValidEmail(email)) {
                    Toast.makeText(getContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
                } else if ("".equals(password)) {
                    Toast.makeText(getContext(), R.string.must_enter_password, Toast.LENGTH_SHORT).show();
                } else {
                    // Sign-up sends the email in lower case, so log in does too.
                    mAccountController.login(email.toLowerCase(), password);
                }
                break;
            case R.id.buttonFacebookLogin:
                LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
                break;
            case R.id.textViewCreateAccount:
                openOnTop(XarCreateAccountFragment.newInstance(), XarCreateAccountFragment.TAG);
                break;
            case R.id.textViewForgotPassword:
                openOnTop(XarResetPasswordFragment.newInstance(), XarResetPasswordFragment.TAG);
                break;
            case R.id.imageButtonCancel:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
        }
    }

    /**
     * The screen is added over this one, which is only hidden, so it stays first in the fragment
     * manager. Popping the back stack shows this screen again.
     */
    private void openOnTop(Fragment fragment, String tag) {
        getFragmentManager().beginTransaction()
                .hide(this)
                .add(R.id.container, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Codes 1000 and 1003 show the loading dialog; the others dismiss it by the same tag. On
     * success XarAccountActivity decides the next screen.
     */
    public void onEvent(Integer eventMessage) {
        switch (eventMessage) {
            case XarAccountManagementControllerBis.EVENT_LOGIN_REQUEST:
            case XarAccountManagementControllerBis.EVENT_FB_LOGIN_REQUEST:
                XarLoadingFragmentDialog.newInstance(getString(R.string.account_login_loading))
                        .show(getFragmentManager(), "XarLoadingFragmentDialog");
                break;
            case XarAccountManagementControllerBis.EVENT_LOGIN_SUC:
            case XarAccountManagementControllerBis.EVENT_FB_LOGIN_SUC:
                dismissLoadingDialog();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.account_login_success, Toast.LENGTH_SHORT).show();
                        ((XarAccountActivity) getActivity()).onXarUserLoggedIn();
                    }
                });
                break;
            case XarAccountManagementControllerBis.EVENT_LOGIN_FAIL:
            case XarAccountManagementControllerBis.EVENT_FB_LOGIN_FAIL:
                dismissLoadingDialog();
                final String message = mAccountController.getMessageResponse();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), message != null && !message.isEmpty() ? message
                                : getString(R.string.account_login_error_common), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void dismissLoadingDialog() {
        XarLoadingFragmentDialog lfd = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
        if (lfd != null)
            lfd.dismiss();
    }
}
