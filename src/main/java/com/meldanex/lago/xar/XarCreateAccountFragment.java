/*
 * Hosts a sign-up form that checks the user's name, phone, email and password, collects ride
 * preferences from four checkboxes, and sends a sign-up body to the shared account controller. A
 * picked photo is decoded on a background thread and stored in default shared preferences as a
 * base64 string. Sign-up runs in stages: createNewAccount hands the body to the controller, and
 * the controller reports back through onEvent, which shows or dismisses a loading dialog. On
 * success, a dialog leads to the number verification screen. The fragment is registered for
 * controller events only between onResume and onPause, so that is when onEvent is called.
 */
package com.meldanex.lago.xar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.meldanex.lago.CustomViews.TextAndButtonDialog;
import com.meldanex.lago.CustomViews.XarLoadingFragmentDialog;
import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.R;
import com.meldanex.lago.backend_elrilin.AppData;
import com.meldanex.lago.backend_elrilin.PhoneSignUp;
import com.meldanex.lago.backend_elrilin.SignUpBody;
import com.meldanex.lago.controller.GenericCallback;
import com.meldanex.lago.controller.XarAccountExtrasController;
import com.meldanex.lago.controller.XarAccountManagementControllerBis;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.LogUtils;
import com.meldanex.lago.util.XarUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class XarCreateAccountFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = LogUtils.makeLogTag(XarCreateAccountFragment.class);

    protected EditText mEditTextFirstName;
    protected EditText mEditTextLastName;
    protected EditText mEditTextMobileNumber;
    protected EditText mEditTextEmail;
    protected EditText mEditTextConfirmEmail;
    protected EditText mEditTextPassword;
    protected EditText mEditTextConfirmPassword;
    protected ImageView mImageViewUserPhoto;
    protected Bitmap mImageViewBitmap;
    protected TextView mTextViewCountryCode;
    /**
     * Ride-preference checkboxes keyed by their view id, so onClick can pass an id and
     * modifyFiltersState can look up the box and its partner.
     */
    protected HashMap<Integer, CheckBox> mToggleButtonRideFiltersMap;
    /**
     * Labels next to the ride-preference checkboxes, keyed by the label's own view id rather than
     * the checkbox id.
     */
    protected HashMap<Integer, TextView> mTextViewsRideFiltersMap;
    protected Handler mHandler;
    /**
     * Set on any checkbox click; nothing shown here reads it.
     */
    protected boolean mFiltersChanged = false;
    /**
     * Written from the loadImage background thread and read in onEvent to decide whether to upload
     * the stored photo after sign-up succeeds.
     */
    boolean uploadedPhoto = false;
    /**
     * Password lengths 0 to 7 are rejected by isValidForm; for example, a 7-character password
     * fails and an 8-character one passes.
     */
    private static final int MIN_PASSWORD_LENGTH = 8;
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    /**
     * Shared controller instance fetched with the fragment's context; it runs sign-up and supplies
     * the failure message read in onEvent.
     */
    XarAccountManagementControllerBis mAccountController;

    public XarCreateAccountFragment() {
        // Required empty public constructor
    }

    public static XarCreateAccountFragment newInstance() {
        XarCreateAccountFragment fragment = new XarCreateAccountFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        // Needs a context, so it runs in onCreate rather than in a field initialiser, when the
        // fragment may not yet be attached.
        mAccountController = XarAccountManagementControllerBis.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        final View view = inflater.inflate(R.layout.fragment_xar_create_account, container, false);

        // retrieve references to UI elements
        mEditTextFirstName = view.findViewById(R.id.editTextFirstName);
        mEditTextLastName = view.findViewById(R.id.editTextLastName);
        mEditTextMobileNumber = view.findViewById(R.id.editTextMobileNumber);
        mEditTextEmail = view.findViewById(R.id.editTextEmail);
        mEditTextConfirmEmail = view.findViewById(R.id.editTextConfirmEmail);
        mEditTextPassword = view.findViewById(R.id.editTextPassword);
        mEditTextConfirmPassword = view.findViewById(R.id.editTextConfirmPassword);
        mTextViewCountryCode = view.findViewById(R.id.textViewCountryCode);
        mImageViewUserPhoto = view.findViewById(R.id.imageViewUserPhoto);
        // Casts the layout's default drawable to BitmapDrawable, so the image view must start with
        // a bitmap drawable, or this throws ClassCastException.
        mImageViewBitmap = ((BitmapDrawable)mImageViewUserPhoto.getDrawable()).getBitmap();

        Button buttonVerify = view.findViewById(R.id.buttonSignUp);
        buttonVerify.setOnClickListener(this);

        view.findViewById(R.id.imageButtonBack).setOnClickListener(this);
        view.findViewById(R.id.imageButtonCancel).setOnClickListener(this);
        view.findViewById(R.id.textViewUploadPhoto).setOnClickListener(this);

        // The map is filled before onCreateView returns, so any click handler that reaches
        // modifyFiltersState finds all four boxes.
        mToggleButtonRideFiltersMap = new HashMap<>();
        CheckBox checkboxSmoker = ((CheckBox)view.findViewById(R.id.checkboxSmoker));
        checkboxSmoker.setOnClickListener(this);
        mToggleButtonRideFiltersMap.put(R.id.checkboxSmoker, checkboxSmoker);

        CheckBox checkboxTalker = ((CheckBox)view.findViewById(R.id.checkboxTalker));
        checkboxTalker.setOnClickListener(this);
        mToggleButtonRideFiltersMap.put(R.id.checkboxTalker, checkboxTalker);

        CheckBox checkboxMaleDriver = ((CheckBox)view.findViewById(R.id.checkboxMaleDriver));
        checkboxMaleDriver.setOnClickListener(this);
        mToggleButtonRideFiltersMap.put(R.id.checkboxMaleDriver, checkboxMaleDriver);
        // Male driver starts checked and its label is coloured blue to match; female starts
        // unchecked. This keeps exactly one driver box checked from the start.
        checkboxMaleDriver.setChecked(true);

        CheckBox checkboxFemaleDriver = ((CheckBox)view.findViewById(R.id.checkboxFemaleDriver));
        checkboxFemaleDriver.setOnClickListener(this);
        mToggleButtonRideFiltersMap.put(R.id.checkboxFemaleDriver, checkboxFemaleDriver);

        ((TextView)view.findViewById(R.id.textViewMaleDriver)).setTextColor(ContextCompat.getColor(getContext(),R.color.xar_blue));
        // Lookups in modifyFiltersState assume all four labels are present; a missing id would
        // give null and throw on setText.
        mTextViewsRideFiltersMap = new HashMap<>();
        mTextViewsRideFiltersMap.put(R.id.textViewSmoker,(TextView)view.findViewById(R.id.textViewSmoker));
        mTextViewsRideFiltersMap.put(R.id.textViewTalker,(TextView)view.findViewById(R.id.textViewTalker));
        mTextViewsRideFiltersMap.put(R.id.textViewMaleDriver,(TextView)view.findViewById(R.id.textViewMaleDriver));
        mTextViewsRideFiltersMap.put(R.id.textViewFemaleDriver,(TextView)view.findViewById(R.id.textViewFemaleDriver));
        return view;
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, showing one short toast for
     * it and returning false. It returns true only when every check passes. The emptiness checks
     * compare with an empty string, so a field of spaces counts as filled.
     */
    protected boolean isValidForm() {
        boolean isValidForm = false;

        if ("".equalsIgnoreCase(mEditTextFirstName.getText().toString())) {
            Toast.makeText(getContext(), getResources().getString(R.string.must_enter_first_name), Toast.LENGTH_SHORT).show();
        } else if ("".equalsIgnoreCase(mEditTextLastName.getText().toString())) {
            Toast.makeText(getContext(), getResources().getString(R.string.must_enter_last_name), Toast.LENGTH_SHORT).show();
        } else if ("".equalsIgnoreCase(mEditTextMobileNumber.getText().toString())) {
            Toast.makeText(getContext(), getResources().getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
        } else {
            // The phone number is built from the country-code label plus the typed digits, for
            // example "+34" and "612345678" giving "+34612345678".
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phone = new Phonenumber.PhoneNumber();
            try {
                // Parsing with an empty region means the text must start with "+" and a country
                // code. If parsing throws, phone keeps its empty default, isValidNumber then
                // returns false, and the invalid-phone toast is shown.
                phone = phoneUtil.parse(mTextViewCountryCode.getText().toString() + mEditTextMobileNumber.getText().toString(), "");
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
            // Check the pattern of the phone number.
            if (!phoneUtil.isValidNumber(phone)) {
                Toast.makeText(getContext(), getResources().getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
            } else if ("".equalsIgnoreCase(mEditTextEmail.getText().toString())) {
                Toast.makeText(getContext(), getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
            } else if (!CommonFunctions.isValidEmail(mEditTextEmail.getText().toString())) {
                Toast.makeText(getContext(), getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
            } else if (!mEditTextEmail.getText().toString().equals(mEditTextConfirmEmail.getText().toString())) {
                Toast.makeText(getContext(), getResources().getString(R.string.email_no_match), Toast.LENGTH_SHORT).show();
            } else if ("".equalsIgnoreCase(mEditTextPassword.getText().toString())) {
                Toast.makeText(getContext(), getResources().getString(R.string.must_enter_password), Toast.LENGTH_SHORT).show();
            } else if ( mEditTextPassword.getText().toString().length() < MIN_PASSWORD_LENGTH) {
                Toast.makeText(getContext(), R.string.password_should_be_at_least_8_characters_long, Toast.LENGTH_SHORT).show();
            } else if (!mEditTextPassword.getText().toString().equals(mEditTextConfirmPassword.getText().toString())) {
                Toast.makeText(getContext(), getResources().getString(R.string.pwd_no_match), Toast.LENGTH_SHORT).show();
            } else {
                // Reached only after name, phone, email and password checks all pass in order.
                isValidForm = true;
            }
        }


        return isValidForm;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setImageUri(Uri filePath) {
        // Stores the URI string before decoding starts, so the preference holds the URI even if
        // loadImage later fails to read it.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PREF_XAR_USER_PHOTO_URI", filePath.toString());
        editor.apply();
        loadImage(filePath);
    }

    /**
     * Runs on an AsyncTask background thread: opens the URI through the content resolver, decodes
     * it, rotates it with XarUtils, stores it base64-encoded, and then posts it to the image view
     * on the UI thread.
     */
    void loadImage(final Uri filePath)  {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                final SharedPreferences.Editor editor = sp.edit();
                Bitmap myBitmap = null;
                InputStream inputStream = null;
                try {
                    // getContext() is called on the background thread; if the fragment has been
                    // detached by then, it returns null and this line throws.
                    inputStream = getContext().getContentResolver().openInputStream(filePath);
                    myBitmap = BitmapFactory.decodeStream(
                            inputStream
                    );
                    // Rotation runs after decoding, so the stored and displayed bitmap are both
                    // the rotated one.
                    myBitmap = XarUtils.rotateImageIfRequired(myBitmap, getContext(), filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a read failure it returns early, so the photo preference and the
                    // uploadedPhoto flag stay as they were.
                    return;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Uses apply, which writes asynchronously; the in-memory preference value is
                // updated before apply returns.
                editor.putString("PREF_XAR_USER_PHOTO",XarUtils.encodeTobase64(myBitmap));
                editor.apply();
                // Set only after the encoded photo is written to preferences, so the
                // EVENT_REGISTER_USER_SUC handler uploads only a stored photo.
                uploadedPhoto = true;
                final Bitmap selectedBitmap = myBitmap;
                // The activity is checked for null because the fragment may have been detached
                // while decoding; then the bitmap is simply not shown.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mImageViewUserPhoto.setImageBitmap(selectedBitmap);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click registered in onCreateView through one listener, using the view
        // id to pick the action.
        switch (v.getId()) {
            case R.id.imageButtonBack:
                FragmentManager fragmentManager = getFragmentManager();
                List<Fragment> firstFragment = fragmentManager.getFragments();
                // When the first fragment in the manager is the login fragment, the activity
                // finishes with RESULT_CANCELED. The pop below still runs in that case.
                if (firstFragment.get(0) instanceof XarLoginFragment) {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
                // Pops the top back-stack entry, returning to whatever screen added this fragment.
                fragmentManager.popBackStack();
                break;

            case R.id.imageButtonCancel:
                // Cancel always ends the activity with RESULT_CANCELED, whatever fragment is
                // underneath.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;

            case R.id.textViewUploadPhoto:
                // Opens a bottom-sheet photo picker.
                XarUploadPhotoFragment bottomSheetDialogFragment = XarUploadPhotoFragment.newInstance();
                bottomSheetDialogFragment.show(getFragmentManager(), XarUploadPhotoFragment.TAG);
                break;

            case R.id.buttonSignUp:
                // Validation toasts the first problem it finds; the request is sent only on a
                // fully valid form.
                if (isValidForm()) {
                    createNewAccount();
                }
                break;
            case R.id.checkboxMaleDriver:
            case R.id.checkboxFemaleDriver:
            case R.id.checkboxSmoker:
            case R.id.checkboxTalker:
                // By the time onClick runs, the checkbox has already toggled itself, so
                // modifyFiltersState reads the new checked state.
                modifyFiltersState(v.getId());
                mFiltersChanged = true;
                break;
        }
    }

    /**
     * Updates labels for the clicked box. Smoker and talker change their own text and colour. The
     * driver boxes act as a pair: clicking one sets the other to the opposite, so exactly one
     * stays checked. For example, clicking an already checked male box unchecks it, which checks
     * female and turns the female label blue.
     */
    void modifyFiltersState(int checkBoId) {
        CheckBox checkBox = mToggleButtonRideFiltersMap.get(checkBoId);
        switch (checkBoId) {
            case R.id.checkboxSmoker:
                TextView textViewSmoker = mTextViewsRideFiltersMap.get(R.id.textViewSmoker);
                textViewSmoker.setText(getResources().getString(checkBox.isChecked() ? R.string.smoker : R.string.non_smoker));
                textViewSmoker.setTextColor(ContextCompat.getColor(getContext(),checkBox.isChecked() ? R.color.xar_blue : R.color.xar_gray_message));
                break;
            case R.id.checkboxTalker:
                TextView textViewTalker = mTextViewsRideFiltersMap.get(R.id.textViewTalker);
                textViewTalker.setText(getResources().getString(checkBox.isChecked() ? R.string.talker : R.string.non_talker));
                textViewTalker.setTextColor(ContextCompat.getColor(getContext(),checkBox.isChecked() ? R.color.xar_blue : R.color.xar_gray_message));
                break;
            case R.id.checkboxMaleDriver:
                // Only male is set here, so setChecked does not fire the female box's click
                // listener and modifyFiltersState does not recurse.
                mToggleButtonRideFiltersMap.get(R.id.checkboxFemaleDriver).setChecked(!mToggleButtonRideFiltersMap.get(R.id.checkboxMaleDriver).isChecked());
                mTextViewsRideFiltersMap.get(R.id.textViewMaleDriver).setTextColor(ContextCompat.getColor(getContext(),checkBox.isChecked() ? R.color.xar_blue : R.color.xar_gray_message));
                mTextViewsRideFiltersMap.get(R.id.textViewFemaleDriver).setTextColor(ContextCompat.getColor(getContext(),checkBox.isChecked() ? R.color.xar_gray_message : R.color.xar_blue));
                break;
            case R.id.checkboxFemaleDriver:
                mToggleButtonRideFiltersMap.get(R.id.checkboxMaleDriver).setChecked(!mToggleButtonRideFiltersMap.get(R.id.checkboxFemaleDriver).isChecked());
                mTextViewsRideFiltersMap.get(R.id.textViewFemaleDriver).setTextColor(ContextCompat.getColor(getContext(),checkBox.isChecked() ? R.color.xar_blue : R.color.xar_gray_message));
                mTextViewsRideFiltersMap.get(R.id.textViewMaleDriver).setTextColor(ContextCompat.getColor(getContext(),checkBox.isChecked() ? R.color.xar_gray_message : R.color.xar_blue));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration starts here and ends in onPause, so onEvent runs only while the fragment is
        // resumed.
        mAccountController.registerForEvents(this);
        // Dismisses any loading dialog left showing, for example one opened before the fragment
        // was paused.
        XarLoadingFragmentDialog lfd = (XarLoadingFragmentDialog)getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
        if (lfd != null)
            lfd.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters on pause to match the registration in onResume, so the controller stops
        // delivering events to this fragment once it is paused.
        mAccountController.unregisterForEvents(this);
    }

    /**
     * Builds the sign-up body from the form and hands it to the controller. The loading dialog
     * appears when the controller reports EVENT_REGISTER_USER_REQUEST.
     */
    public void createNewAccount() {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // Parses the phone number again, because this method can be called without
            // isValidForm; a parse failure is only printed and nothing is sent.
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(mTextViewCountryCode.getText().toString() + mEditTextMobileNumber.getText().toString(), "");
            if (!phoneUtil.isValidNumber(phoneNumber)) {
                Toast.makeText(getContext(), getResources().getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
            } else {
                // Strips the plus sign from the country code, for example "+34" becomes " 34" and
                // then "34" after trim. The typed number is sent without the code.
                PhoneSignUp phoneSignUp = new PhoneSignUp(mTextViewCountryCode.getText().toString().replace('+', ' ').trim(),
                        mEditTextMobileNumber.getText().toString(), "mobile");

                // Gender comes only from the male box: "Male" when checked, otherwise "Female",
                // which relies on the two boxes being kept opposite.
                AppData appData = new AppData(
                        mToggleButtonRideFiltersMap.get(R.id.checkboxMaleDriver).isChecked() ? "Male" : "Female",
                        mToggleButtonRideFiltersMap.get(R.id.checkboxSmoker).isChecked(),
                        mToggleButtonRideFiltersMap.get(R.id.checkboxTalker).isChecked());

                SignUpBody signUpBody = new SignUpBody(
                        mEditTextEmail.getText().toString().toLowerCase(),
                        mEditTextPassword.getText().toString(),
                        mEditTextFirstName.getText().toString(),
                        mEditTextLastName.getText().toString(), appData, phoneSignUp);
                // The call returns without a result here; the outcome arrives later through
                // onEvent.
                mAccountController.signUp(signUpBody);
            }
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
    }


    /**
     * Event codes: EVENT_REGISTER_USER_REQUEST shows the loading dialog, EVENT_REGISTER_USER_SUC
     * and EVENT_REGISTER_USER_FAIL dismiss it. The tag "XarLoadingFragmentDialog" must match in
     * onResume, here and in showAccountCreatedDialog, or the dialog is never found to dismiss.
     * Toasts and the created dialog are posted with runOnUiThread.
     */
    public void onEvent(Integer eventMessage) {
        switch (eventMessage) {
            case XarAccountManagementControllerBis.EVENT_REGISTER_USER_SUC: // sign-up succeeded
                // The photo upload starts only if loadImage finished storing a photo. It runs on a
                // background thread, passing null and the current activity.
                if (uploadedPhoto) {
                    AsyncTask.execute(new Runnable() {

                        @Override
                        public void run() {
                            XarAccountExtrasController.getInstance(getContext()).updateUserPhoto(null, getActivity());
                        }
                    });
                }
                // This lookup uses the fragment manager that showed the dialog in the
                // EVENT_REGISTER_USER_REQUEST case; a different manager would not find it.
                XarLoadingFragmentDialog lfd = (XarLoadingFragmentDialog)getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
                if (lfd != null)
                    lfd.dismiss();
                // getActivity() is called directly, so this path expects the fragment to be
                // attached when the event arrives.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "Account created successfully!", Toast.LENGTH_SHORT).show();
                        showAccountCreatedDialog();
                    }
                });
                break;
            case XarAccountManagementControllerBis.EVENT_REGISTER_USER_FAIL: // sign-up failed
                // Reuses the variable declared in the EVENT_REGISTER_USER_SUC case. A switch body
                // shares one scope.
                lfd = (XarLoadingFragmentDialog)getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
                if (lfd != null)
                    lfd.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast text is the controller's stored response message, read when
                        // the runnable runs on the UI thread.
                        Toast.makeText(getContext(), mAccountController.getMessageResponse(), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case XarAccountManagementControllerBis.EVENT_REGISTER_USER_REQUEST: // sign-up request started
                // Shown through the parent fragment manager under the shared tag, so the later
                // success or failure event can find and dismiss it.
                XarLoadingFragmentDialog.newInstance(getString(R.string.account_signup_loading)).show(getFragmentManager(), "XarLoadingFragmentDialog");
                break;
            default:
                break;
        }
    }

    private void showAccountCreatedDialog() {
        // Dismisses the loading dialog again, so it closes even if the success handler's lookup
        // ran before the dialog was added.
        XarLoadingFragmentDialog lfd = (XarLoadingFragmentDialog)getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
        if (lfd != null)
            lfd.dismiss();
        // The child manager keeps the confirmation dialog owned by this fragment rather than by
        // the activity's stack.
        FragmentManager fm = getChildFragmentManager();
        TextAndButtonDialog accountCreatedDialog = TextAndButtonDialog.newInstance();
        accountCreatedDialog.setText(getString(R.string.sign_up_verification_text));
        accountCreatedDialog.setButtonText(getString(R.string.verify));
        accountCreatedDialog.setContext(getContext());
        accountCreatedDialog.setCallback(new GenericCallback() {
            @Override
            public void onSuccess(Object result) {
                // The back stack is cleared before the replace, so back from the verification
                // screen does not return to this sign-up form.
                clearBackStack();
                // Passes true to the verification fragment and commits without adding to the back
                // stack, so the sign-up flow is not reachable by going back.
                getFragmentManager().beginTransaction().replace(R.id.container, XarVerificationNumberFragment.newInstance(true)).commit();
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
        // The tag differs from the loading dialog's, so the dismiss lookups never close this
        // dialog.
        accountCreatedDialog.show(fm, "fragment_text_and_button_dialog");
    }

    private void clearBackStack() {
        FragmentManager manager = getFragmentManager();
        // On an empty stack, nothing is popped.
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            // Popping the first entry inclusively removes it and every entry above it; for
            // example, a stack of three entries is emptied.
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

}
