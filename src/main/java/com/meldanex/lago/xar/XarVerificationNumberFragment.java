/*
 * Verifies the user's phone number with a one-time code. It sends a code to the number kept in
 * default shared preferences, lets the user type and verify it, and lets them resend after a
 * two-minute countdown. onViewCreated starts the timer and the first send. XarOTPController
 * answers with integer events to onEvent, which only arrive while the fragment is resumed. Those
 * events drive a loading dialog and an overlay whose three panels (verified, failed, code resent)
 * are switched by small private helpers; clearMessageDialogs hides them all. A successful
 * verification records the validated state in the same preferences.
 */
package com.meldanex.lago.xar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldanex.lago.CustomViews.XarLoadingFragmentDialog;
import com.meldanex.lago.CustomViews.XarTitleTextButtonDialogFragment;
import com.meldanex.lago.R;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.controller.XarOTPController;

import java.util.List;

public class XarVerificationNumberFragment extends Fragment implements View.OnClickListener {

    /**
     * When the argument is true, onCreateView hides the back button, so the user cannot step back
     * out of sign-up from this screen.
     */
    public static final String FROM_SIGNUP = "fromSignUp";

    private TextView mTextViewResendCode;
    XarOTPController mOTPController;
    protected EditText mEditTextOTP;
    private LinearLayout mLinearLayoutSuccessfullyVerified,
            mLinearLayoutVerificationFailed,
            mLinearLayoutVerificationCodeResent;
    private RelativeLayout mRelativeLayoutProcessingNumber;
    /**
     * Created in onCreateView, started by setupCountdownAndSendOTP and by the resend handlers, and
     * cancelled in onDestroy.
     */
    private CountDownTimer mCountdownTimer;
    /**
     * True only between onResume and onPause. The timer's onFinish checks it so the timeout dialog
     * is shown only on a visible screen.
     */
    private boolean isFragmentShowed;

    /**
     * Becomes false after the first successful send. A first send that fails leaves it true, so
     * the next successful send still shows no "code resent" panel.
     */
    boolean mSendOTPFirstTry = true;

    public XarVerificationNumberFragment() {
        // Required empty public constructor
    }

    /**
     * Same as newInstance(false): the back button stays visible.
     */
    public static XarVerificationNumberFragment newInstance() {
        XarVerificationNumberFragment fragment = new XarVerificationNumberFragment();

        Bundle args = new Bundle();
        args.putBoolean(FROM_SIGNUP, false);
        fragment.setArguments(args);

        return fragment;
    }

    public static XarVerificationNumberFragment newInstance(boolean fromSignUp) {
        XarVerificationNumberFragment fragment = new XarVerificationNumberFragment();

        Bundle args = new Bundle();
        args.putBoolean(FROM_SIGNUP, fromSignUp);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOTPController = XarOTPController.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xar_verification_number, container, false);

        if (getArguments() != null) {
            boolean isFromSignUp = getArguments().getBoolean(FROM_SIGNUP, false);
            if (isFromSignUp) {
                view.findViewById(R.id.imageButtonBack).setVisibility(View.GONE);
            }
        }

        mLinearLayoutSuccessfullyVerified = (LinearLayout) view.findViewById(R.id.linearLayoutSuccessfullyVerified);
        mLinearLayoutVerificationFailed = (LinearLayout) view.findViewById(R.id.linearLayoutVerificationFailed);
        mLinearLayoutVerificationCodeResent = (LinearLayout) view.findViewById(R.id.linearLayoutVerificationCodeResent);
        mRelativeLayoutProcessingNumber = (RelativeLayout) view.findViewById(R.id.relativeLayoutProcessingNumber);
        mEditTextOTP = (EditText) view.findViewById(R.id.editTextVerificationCode);

        view.findViewById(R.id.buttonViewYourProfile).setOnClickListener(this);
        view.findViewById(R.id.buttonTryAgain).setOnClickListener(this);
        view.findViewById(R.id.buttonResendVerificationCode).setOnClickListener(this);
        view.findViewById(R.id.buttonOkay).setOnClickListener(this);
        view.findViewById(R.id.imageButtonCancel).setOnClickListener(this);
        view.findViewById(R.id.textViewResendCode).setOnClickListener(this);
        view.findViewById(R.id.imageButtonBack).setOnClickListener(this);
        mTextViewResendCode = (TextView) view.findViewById(R.id.textViewResendCode);


        final TextView textViewCountDown = (TextView) view.findViewById(R.id.textViewCountDown);
        // Counts 120000 ms in 1000 ms ticks. For example, 90000 ms left becomes 90 seconds, which
        // formatElapsedTime shows as "01:30".
        mCountdownTimer = new CountDownTimer(120000, 1000) {

            public void onTick(long millisUntilFinished) {
                textViewCountDown.setText(DateUtils.formatElapsedTime(millisUntilFinished / 1000));
            }

            // At zero the resend link becomes clickable again. The dialog asks the user to request
            // a new code.
            public void onFinish() {
                textViewCountDown.setText("0");
                enableTextViewResendCode();

                // onFinish can fire after the fragment has left the screen or been detached, so a
                // dialog is shown only with an activity present and the fragment resumed.
                if (getActivity() != null && isFragmentShowed) {
                    DialogFragment dialogFragment = XarTitleTextButtonDialogFragment
                            .getInstance("Resend verification code",
                                    "Too much time passed, You should resend the verification code again.");

                    dialogFragment.show(getActivity().getSupportFragmentManager(),
                            "XarTitleTextButtonDialogFragment");
                }
            }
        };

        final Button buttonVerify = (Button) view.findViewById(R.id.buttonVerify);
        buttonVerify.setOnClickListener(this);
        return view;
    }

    /**
     * Guarded because the timer callback may run after detach, and getResources needs the fragment
     * to be attached.
     */
    void enableTextViewResendCode() {
        if (getActivity() != null) {
            mTextViewResendCode.setOnClickListener(this);
            mTextViewResendCode.setTextColor(getResources().
                    getColor(R.color.xar_blue));
        }
    }

    /**
     * Greys the link and removes its listener, so tapping it does nothing until
     * enableTextViewResendCode runs.
     */
    void disableTextViewResendCode() {
        mTextViewResendCode.setOnClickListener(null);
        mTextViewResendCode.setTextColor(getResources().
                getColor(R.color.xar_gray_message));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupCountdownAndSendOTP();
    }

    /**
     * The link is disabled before the timer starts, so a resend is only possible after the
     * countdown ends or through the resend button.
     */
    void setupCountdownAndSendOTP() {
        disableTextViewResendCode();
        mCountdownTimer.start();
        sendOTP();
    }

    @Override
    public void onResume() {
        super.onResume();
        isFragmentShowed = true;
        mOTPController.registerForEvents(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        isFragmentShowed = false;
        mOTPController.unregisterForEvents(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks so onTick and onFinish no longer touch this fragment's views after it is
        // destroyed.
        mCountdownTimer.cancel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageButtonBack: {
                FragmentManager fragmentManager = getFragmentManager();

                // If a XarLoginFragment is among the current fragments, the whole flow is
                // abandoned: the back stack is emptied and the activity finishes with
                // RESULT_CANCELED.
                List<Fragment> fragments = fragmentManager.getFragments();
                for(int i=0; i<fragments.size(); i++) {
                    if( fragments.get(i) instanceof  XarLoginFragment) {
                        clearBackStack();
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    }
                }
                // Runs in every case, returning to the previous screen when no login fragment was
                // found.
                fragmentManager.popBackStack();
                break;
            }
            case R.id.imageButtonCancel: {
                // The activity finishes with RESULT_CANCELED, so its caller can tell the number
                // was not verified.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                getFragmentManager().popBackStack();
                break;
            }
            case R.id.textViewResendCode:
            case R.id.buttonResendVerificationCode: {
                // Cancelling before start restarts the full two minutes. The link stays as it was
                // until MESSAGE_SEND_OTP_FINISH calls verificationCodeResent, which greys it.
                mCountdownTimer.cancel();
                mCountdownTimer.start();
                sendOTP();
                break;
            }
            case R.id.buttonVerify: {
                // The overlay is shown first. MESSAGE_VERIFY_OTP_FINISH and
                // MESSAGE_VERIFY_OTP_ERROR then pick the result panel inside it.
                if (mEditTextOTP.getText().length() > 0) {
                    mRelativeLayoutProcessingNumber.setVisibility(View.VISIBLE);
                }
                // Called even when the field is empty, but verifyOTP sends nothing in that case,
                // and the overlay above stays hidden.
                verifyOTP();
                break;
            }
            case R.id.buttonViewYourProfile: {
                // Leaves the screen through the activity's normal back handling once the user has
                // seen the verified panel.
                getActivity().onBackPressed();
                break;
            }
            case R.id.buttonTryAgain: {
                clearMessageDialogs();
                break;
            }
            case R.id.buttonOkay: {
                clearMessageDialogs();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Pops back to the first entry inclusively, which empties the whole stack. For example, with
     * three entries, popping to the id of entry 0 removes all three.
     */
    private void clearBackStack() {
        FragmentManager manager = getFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);

            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }


    private void clearMessageDialogs() {
        mRelativeLayoutProcessingNumber.setVisibility(View.GONE);
        mLinearLayoutSuccessfullyVerified.setVisibility(View.GONE);
        mLinearLayoutVerificationCodeResent.setVisibility(View.GONE);
        mLinearLayoutVerificationFailed.setVisibility(View.GONE);
    }

    /**
     * After a successful resend the link is greyed again. The overlay then shows only the resent
     * panel.
     */
    private void verificationCodeResent() {

        disableTextViewResendCode();
        mRelativeLayoutProcessingNumber.setVisibility(View.VISIBLE);
        mLinearLayoutSuccessfullyVerified.setVisibility(View.GONE);
        mLinearLayoutVerificationCodeResent.setVisibility(View.VISIBLE);
        mLinearLayoutVerificationFailed.setVisibility(View.GONE);
    }

    private void verifyOTPSuccess() {
        mRelativeLayoutProcessingNumber.setVisibility(View.VISIBLE);
        mLinearLayoutSuccessfullyVerified.setVisibility(View.VISIBLE);
        mLinearLayoutVerificationCodeResent.setVisibility(View.GONE);
        mLinearLayoutVerificationFailed.setVisibility(View.GONE);
    }

    private void verifyOTPFailed() {
        mRelativeLayoutProcessingNumber.setVisibility(View.VISIBLE);
        mLinearLayoutSuccessfullyVerified.setVisibility(View.GONE);
        mLinearLayoutVerificationCodeResent.setVisibility(View.GONE);
        mLinearLayoutVerificationFailed.setVisibility(View.VISIBLE);
    }

    /**
     * All panels are hidden first, so a result from an earlier attempt is not left on screen
     * during the new send.
     */
    private void sendOTP() {
        mRelativeLayoutProcessingNumber.setVisibility(View.GONE);
        mLinearLayoutSuccessfullyVerified.setVisibility(View.GONE);
        mLinearLayoutVerificationCodeResent.setVisibility(View.GONE);
        mLinearLayoutVerificationFailed.setVisibility(View.GONE);

        SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
        // Reads the phone id, country code and number from default preferences. verifyOTP reads
        // the same phone id key, so both requests refer to one number record.
        String phoneId = sp.getString("PREF_XAR_USER_MOBILE_NUMBER_ID", "");
        String countryCode = sp.getString("PREF_XAR_USER_MOBILE_COUNTRY_CODE", "");
        String mobileNumber = sp.getString("PREF_XAR_USER_MOBILE_NUMBER", "");
        mOTPController.sendOTP(phoneId, mobileNumber, countryCode);
    }

    private void verifyOTP() {
        SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
        String phoneID = sp.getString("PREF_XAR_USER_MOBILE_NUMBER_ID", "");
        String  otpNumber = mEditTextOTP.getText().toString();

        if(otpNumber != null && !otpNumber.equals("") ){
            // The typed text is parsed as an int. The keys must already have been stored in
            // preferences, because absent keys pass empty strings to the controller.
            mOTPController.VerifyOTP(Integer.parseInt(mEditTextOTP.getText().toString()), phoneID);
        }
    }

    private void updateMobileValidationState() {
        SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        // Marks the number as validated. apply writes in the background, so this does not wait for
        // the disk write.
        editor.putBoolean("PREF_XAR_USER_MOBILE_VALIDATED", true);
        editor.apply();
    }

    /**
     * Controller events for both the send and the verify flows arrive here. Send events manage the
     * tagged loading dialog. Verify events switch the result panel inside the overlay that
     * buttonVerify made visible.
     */
    public void onEvent(Integer eventMessage) {

        switch (eventMessage) {
            case XarConstantMessageEvent.MESSAGE_SEND_OTP_START: { // OTP being sent
                // This tag must match the lookups in cases MESSAGE_SEND_OTP_FINISH and
                // MESSAGE_SEND_OTP_ERROR.
                XarLoadingFragmentDialog.newInstance(
                        getContext().getString(R.string.sending_verification_code))
                        .show(getFragmentManager(), "XarLoadingFragmentDialogSendOTP");
                break;
            }
            case XarConstantMessageEvent.MESSAGE_SEND_OTP_FINISH: { // OTP sent
                XarLoadingFragmentDialog dialogFragment =
                        (XarLoadingFragmentDialog) getFragmentManager().
                                findFragmentByTag("XarLoadingFragmentDialogSendOTP");
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }

                // The first successful send happens automatically from onViewCreated, so the
                // resent panel is shown only for later sends.
                if (!mSendOTPFirstTry) {
                    verificationCodeResent();
                }

                mSendOTPFirstTry = false;

                break;
            }
            case XarConstantMessageEvent.MESSAGE_SEND_OTP_ERROR: { // sending OTP failed

                XarLoadingFragmentDialog dialogFragment =
                        (XarLoadingFragmentDialog) getFragmentManager().
                                findFragmentByTag("XarLoadingFragmentDialogSendOTP");

                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }

                // All panels are hidden, so the overlay does not cover the input after a failed
                // send. The user can retry with the resend button.
                clearMessageDialogs();

                Toast.makeText(getContext(),
                        "An error has occurred trying to send SMS verification code. Please, Try again.",
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case XarConstantMessageEvent.MESSAGE_VERIFY_OTP_FINISH: { // OTP verified
                verifyOTPSuccess();
                // Persisting the flag right after showing success keeps the stored state in step
                // with what the user sees.
                updateMobileValidationState();
                break;
            }
            case XarConstantMessageEvent.MESSAGE_VERIFY_OTP_ERROR: { // OTP verification failed
                verifyOTPFailed();
                break;
            }
            default:
                break;
        }
    }


}
