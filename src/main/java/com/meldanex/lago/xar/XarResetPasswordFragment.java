/*
 * Lets the user request a password-reset email. The controller is obtained in onCreate and the
 * fragment is registered for its events between onResume and onPause. Submit checks the entered
 * text with CommonFunctions.isValidEmail and passes it lower-cased to resetPassword. The
 * controller's request, success and failure events then drive the loading dialog, toasts and
 * leaving the screen through onEvent. Back pops the fragment; cancel finishes the whole activity.
 */
package com.meldanex.lago.xar;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.meldanex.lago.CustomViews.XarLoadingFragmentDialog;
import com.meldanex.lago.R;
import com.meldanex.lago.controller.XarAccountExtrasController;
import com.meldanex.lago.controller.XarAccountManagementControllerBis;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.LogUtils;

/**
 * XarResetPasswordFragment is fragment in which user needs to enter an email
 * to get reset password link .
 */
public class XarResetPasswordFragment extends Fragment implements View.OnClickListener, DialogInterface.OnDismissListener {
    public static final String TAG = LogUtils.makeLogTag(XarResetPasswordFragment.class);

    /**
     * The only input on the screen; it is read freshly on every submit click.
     */
    private EditText mEditTextResetPassword;

    //XarAccountManagementControllerBis instance
    XarAccountManagementControllerBis mAccountController;

    public XarResetPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * method to create a new instance of the XarResetPasswordFragment
     *
     * @return instance of the XarResetPasswordFragment
     */
    public static XarResetPasswordFragment newInstance() {
        // No arguments are bundled; the screen has no state beyond what the user types.
        XarResetPasswordFragment fragment = new XarResetPasswordFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountController = XarAccountManagementControllerBis.getInstance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterForEvents in onPause, so onEvent is wired to the controller only
        // while this fragment is resumed.
        mAccountController.registerForEvents(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAccountController.unregisterForEvents(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_xar_reset_password, container, false);
        mEditTextResetPassword = (EditText) view.findViewById(R.id.editTextEmailReset);
        view.findViewById(R.id.imageButtonBack).setOnClickListener(this);
        view.findViewById(R.id.imageButtonCancel).setOnClickListener(this);
        view.findViewById(R.id.buttonSubmit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonBack:
                FragmentManager fragmentManager = getFragmentManager();
                // Pops the top back-stack entry, returning to the screen that added this fragment.
                fragmentManager.popBackStack();
                break;

            case R.id.imageButtonCancel:
                //resultCode is cancelled.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;

            case R.id.buttonSubmit:
                // Invalid text only shows a toast; no request is sent and no event follows.
                if (CommonFunctions.isValidEmail(mEditTextResetPassword.getText().toString())) {
                    mAccountController.resetPassword(mEditTextResetPassword.getText().toString()
                            .toLowerCase());
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.invalid_email),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing any dialog that reports to this listener leaves the screen by popping the
        // back stack.
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }

    /**
     * Controller events. EVENT_RESET_PASSWORD_REQUEST shows the loading dialog with the reset text.
     * EVENT_RESET_PASSWORD_SUC dismisses it, refreshes the user, shows a toast and leaves the
     * screen. EVENT_RESET_PASSWORD_FAIL dismisses it and shows the server message, leaving the
     * screen open so the user can retry.
     */
    public void onEvent(Integer eventMessage) {
        switch (eventMessage) {
            case XarAccountManagementControllerBis.EVENT_RESET_PASSWORD_REQUEST:
                // Uses the reset-specific loading text under the same tag the SUC and FAIL
                // branches later look up to dismiss it.
                XarLoadingFragmentDialog.newInstance(getString(R.string
                        .account_reset_password_loading)).show(getFragmentManager(),
                        "XarLoadingFragmentDialog");
                break;

            case XarAccountManagementControllerBis.EVENT_RESET_PASSWORD_SUC:
                XarLoadingFragmentDialog fragmentDialog = (XarLoadingFragmentDialog)
                        getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
                if (fragmentDialog != null)
                    fragmentDialog.dismiss();
                // Refreshes the stored user with a null callback; the result is not waited for
                // before leaving.
                XarAccountExtrasController.getInstance(getContext()).getUser(null);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), getResources().getString(R.string
                                .reset_email_sent), Toast.LENGTH_SHORT).show();
                    }
                });
                // The toast is posted first, then the back stack is popped, so the message appears
                // over the previous screen.
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack();
                break;

            case XarAccountManagementControllerBis.EVENT_RESET_PASSWORD_FAIL:
                fragmentDialog = (XarLoadingFragmentDialog)
                        getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
                if (fragmentDialog != null)
                    fragmentDialog.dismiss();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment stays on screen after a failure, so the user can correct
                        // the email and submit again.
                        Toast.makeText(getActivity(), mAccountController
                                .getMessageResponse(), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            default:
                break;
        }
    }
}
