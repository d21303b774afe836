/*
 * Lets a signed-in user edit the profile by reusing the account-creation form. It hides the name
 * and password fields, fills the rest from default SharedPreferences on every resume, and on Done
 * starts up to three independent updates. An email change goes through mAccountController and its
 * result comes back through onEvent. Ride filters and the mobile number go through
 * XarAccountExtrasController callbacks, which write the confirmed values back to the same
 * preference keys that loadScreenInfo reads. The requests share one loading dialog, and
 * mOriginalMobileNumber records the last stored number, which decides whether the old number is
 * deleted before the new one is added.
 */
package com.meldanex.lago.xar;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.meldanex.lago.CustomViews.XarLoadingFragmentDialog;
import com.meldanex.lago.R;
import com.meldanex.lago.controller.GenericCallback;
import com.meldanex.lago.controller.XarAccountExtrasController;
import com.meldanex.lago.controller.XarAccountManagementControllerBis;
import com.meldanex.lago.util.LogUtils;
import com.meldanex.lago.util.XarUtils;

/**
 * this class is used to edit the user profile
 * information. this extends the createprofile fragment
 */
public class XarEditProfileFragment extends XarCreateAccountFragment {

    /**
     * Log tag built from this class, for use with LogUtils.
     */
    public static final String TAG = LogUtils.makeLogTag(XarEditProfileFragment.class);

    /**
     * Email read from preferences when the view is created; updateAccount compares the edited
     * field against it to decide whether an email update is needed.
     */
    private String mEmail;

    /**
     * Takes no arguments and sets no bundle; everything the screen shows comes from
     * SharedPreferences when it resumes.
     */
    public static XarEditProfileFragment newInstance() {
        XarEditProfileFragment fragment = new XarEditProfileFragment();
        return fragment;
    }

    /**
     * Created once per view in onCreateView and shown by updateAccount only after at least one
     * request has started; each response path dismisses it if it is still shown.
     */
    XarLoadingFragmentDialog mLoadingDialog;
    /** keep the original mobile number to compare it with the edited value later **/
    private String mOriginalMobileNumber = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The parent builds the whole form and binds the shared widgets such as mEditTextEmail and
        // mToggleButtonRideFiltersMap, so they must exist before they are hidden or changed below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        TextView title = (TextView) view.findViewById(R.id.textViewTitle);
        title.setText("Profile");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        mEmail = sp.getString("PREF_XAR_USER_EMAIL","");
        // Names and passwords are not edited here, so these inputs are hidden; loadScreenInfo
        // still fills the name fields.
        mEditTextFirstName.setVisibility(View.GONE);
        mEditTextLastName.setVisibility(View.GONE);
        mEditTextPassword.setVisibility(View.GONE);
        mEditTextConfirmPassword.setVisibility(View.GONE);
        mEditTextConfirmEmail.setVisibility(View.GONE);

        // The sign-up button is reused as Done, and onClick sends its id to updateAccount instead
        // of the parent's sign-up handling.
        Button buttonDone = (Button) view.findViewById(R.id.buttonSignUp);
        buttonDone.setText(R.string.done);

        Button buttonVerify = (Button) view.findViewById(R.id.buttonVerifyNumber);
        buttonVerify.setVisibility(View.GONE);
        // Email is editable only when the stored email fails validation, for example when it is
        // empty; an account with a valid email keeps the field locked.
        mEditTextEmail.setEnabled(!XarUtils.isEmailValid(sp.getString("PREF_XAR_USER_EMAIL", "")));

        // Built here but shown only in updateAccount, once it knows a request actually started.
        mLoadingDialog = XarLoadingFragmentDialog.newInstance(getResources().getString(R.string.updating_account));

        // prefer the large image, fall back to the small one
        XarUtils.loadProfileImage(!sp.getString("PREF_XAR_IMAGE_LARGE_URL", "").equals("")
                ? sp.getString("PREF_XAR_IMAGE_LARGE_URL", "")
                : sp.getString("PREF_XAR_IMAGE_SMALL_URL","") , mImageViewUserPhoto, getContext());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the fields show stored values again after returning from
        // another screen or from the photo picker, and any unsaved edits are replaced.
        loadScreenInfo();

        // Closes a loading dialog left open from before the pause (the callbacks of a paused
        // screen leave it, as its state may be saved).
        if (mLoadingDialog != null && mLoadingDialog.isVisible()) {
            mLoadingDialog.dismiss();
        }
    }

    /** loads the screen information based on the stored preferences */
    private void loadScreenInfo() {
        // Fills the form from preferences; it is the read side of the keys written by
        // mobileNumberUpdated and by the filters callback in updateAccount.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        mEditTextEmail.setText(sp.getString("PREF_XAR_USER_EMAIL", ""));
        String phoneNumber =  sp.getString("PREF_XAR_USER_MOBILE_NUMBER", "");
        // When no number is stored, the country code and number fields keep their current text and
        // mOriginalMobileNumber stays empty, so a later update adds a number without deleting one
        // first.
        if (phoneNumber.length() > 0) {
            // The stored code has no plus sign, so one is added; updateMobileNumber later joins
            // this text to the number, giving for example "+44" and "7911123456" ->
            // "+447911123456".
            mTextViewCountryCode.setText(String.format("+%s", sp.getString("PREF_XAR_USER_MOBILE_COUNTRY_CODE", "")));
            mEditTextMobileNumber.setText(phoneNumber);
            mOriginalMobileNumber = phoneNumber;
        }
        mEditTextFirstName.setText(sp.getString("PREF_XAR_USER_FIRST_NAME", ""));
        mEditTextLastName.setText(sp.getString("PREF_XAR_USER_LAST_NAME", ""));


        // After each checkbox is set, modifyFiltersState is called with the same id so the
        // parent's filter handling sees the loaded state.
        mToggleButtonRideFiltersMap.get(R.id.checkboxTalker).setChecked(sp.getBoolean("PREF_XAR_USER_TALKER", false));
        modifyFiltersState(R.id.checkboxTalker);

        mToggleButtonRideFiltersMap.get(R.id.checkboxSmoker).setChecked(sp.getBoolean("PREF_XAR_USER_NON_SMOKER", false));
        modifyFiltersState(R.id.checkboxSmoker);

        // A missing gender defaults to "Male". Both "M" and "Male" select the male box and any
        // other value selects the female box, so exactly one of the two is checked.
        String gender = sp.getString("PREF_XAR_USER_GENDER", "Male");
        if (gender.equals("M") || gender.equals("Male")) {
            mToggleButtonRideFiltersMap.get(R.id.checkboxMaleDriver).setChecked(true);
            mToggleButtonRideFiltersMap.get(R.id.checkboxFemaleDriver).setChecked(false);
        } else {
            mToggleButtonRideFiltersMap.get(R.id.checkboxFemaleDriver).setChecked(true);
            mToggleButtonRideFiltersMap.get(R.id.checkboxMaleDriver).setChecked(false);
        }
        modifyFiltersState(R.id.checkboxMaleDriver);
        modifyFiltersState(R.id.checkboxFemaleDriver);

    }

    @Override
    public void onClick(View v) {
        // Only cancel, upload photo and Done are handled here; every other click, including the
        // filter checkboxes, goes to the parent handler.
        switch (v.getId()) {
            case R.id.imageButtonCancel: // go back
                getFragmentManager().popBackStack();
                break;
            case R.id.textViewUploadPhoto: // upload a photo (show bottomsheet)
                XarUploadPhotoFragment bottomSheetDialogFragment =
                        new XarUploadPhotoFragment();
                bottomSheetDialogFragment.show(getFragmentManager(), XarUploadPhotoFragment.TAG);
                break;
            case R.id.buttonSignUp: // update the account information
                updateAccount();
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * this method is called right after the logged user updates his mobile number associated to
     * his XAR account
     * @param phoneId phone number + country code
     */
    private void mobileNumberUpdated(String phoneId) {
        // Runs on the UI thread after the server accepted the new number. It splits phoneId again
        // to store the country code and national number separately, in the same form
        // loadScreenInfo reads.
        Toast.makeText(getContext(), "Mobile Number Updated!", Toast.LENGTH_SHORT).show();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phone = new Phonenumber.PhoneNumber();
        try {
            // An empty default region means the number must start with a plus sign and country
            // code, which completeNumber does because the country code field is shown with a
            // leading "+".
            phone = phoneUtil.parse(phoneId, "");
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PREF_XAR_USER_MOBILE_COUNTRY_CODE",String.valueOf(phone.getCountryCode()));
        editor.putString("PREF_XAR_USER_MOBILE_NUMBER", String.valueOf(phone.getNationalNumber()));
        // A new number starts unvalidated, whatever the previous number's state was.
        editor.putBoolean("PREF_XAR_USER_MOBILE_VALIDATED", false);
        editor.apply();
        // Taking the just-stored number as the new original makes a second Done without further
        // edits skip the mobile update in updateAccount.
        mOriginalMobileNumber = sp.getString("PREF_XAR_USER_MOBILE_NUMBER", "");
        getActivity().onBackPressed();
    }

    /**
     * Returns true only when the entered number parses and is valid, which means a server request
     * has started and the loading dialog should be shown. It returns false, after a toast or a log
     * line, when the number is invalid or cannot be parsed.
     */
    private boolean updateMobileNumber() {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // The country code text already carries its "+" (see loadScreenInfo), so the result can be
        // parsed without a default region.
        final String completeNumber = mTextViewCountryCode.getText().toString() + mEditTextMobileNumber.getText().toString();
        Phonenumber.PhoneNumber phone = null;
        try {
            phone = phoneUtil.parse(completeNumber, "");
            if (!phoneUtil.isValidNumber(phone)) {
                Toast.makeText(getContext(), getResources().getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                if (mLoadingDialog != null && mLoadingDialog.isShown()) {
                    mLoadingDialog.dismiss();
                }
            } else {
                String internationalFormatPhoneNumber = phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                // The country code is cut from the international format up to its first space and
                // has its plus sign stripped, for example "+44 7911 123456" -> "+44" -> " 44" ->
                // "44".
                final String countryCode = internationalFormatPhoneNumber.substring(0, internationalFormatPhoneNumber.indexOf(' ')).replace('+', ' ').trim();
                final String phoneNumber = String.valueOf(phone.getNationalNumber());
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());

                // An existing number is first deleted by the stored
                // PREF_XAR_USER_MOBILE_NUMBER_ID, and the add is started only from the delete's
                // success callback. If the delete fails, nothing is added and the old number
                // stays.
                if (mOriginalMobileNumber != null && !mOriginalMobileNumber.equals("")) {
                    // remove the previous number before adding the new one
                    XarAccountExtrasController.getInstance(getContext()).deleteMobileNumber(sp.getString("PREF_XAR_USER_MOBILE_NUMBER_ID", ""), new GenericCallback() {
                        @Override
                        public void onSuccess(Object item) {
                            XarAccountExtrasController.getInstance(getContext()).addMobileNumber(phoneNumber, countryCode, new GenericCallback() {
                                @Override
                                public void onSuccess(Object item) {
                                    // isResumed keeps a paused screen from dismissing the dialog;
                                    // onResume closes any dialog left open that way.
                                    if (mLoadingDialog != null && mLoadingDialog.isShown() && isResumed()) {
                                        mLoadingDialog.dismiss();
                                    }
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The number the user typed, with its "+" prefix, is
                                                // passed on so mobileNumberUpdated can split it
                                                // again for storage.
                                                mobileNumberUpdated(completeNumber);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    if (mLoadingDialog != null && mLoadingDialog.isShown() && isResumed()) {
                                        mLoadingDialog.dismiss();
                                    }
                                    // A failure is reported only when a throwable is passed; a
                                    // null one ends the update silently apart from dismissing the
                                    // dialog.
                                    if (t != null) {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getContext(), "Mobile Number Update Failed", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable t) {
                            if (mLoadingDialog != null && mLoadingDialog.isShown() && isResumed()) {
                                mLoadingDialog.dismiss();
                            }
                            if (t != null) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), "Mobile Number Update Failed", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    })
                    ;
                } else {
                    // With no previous number stored there is nothing to delete, so the number is
                    // added directly, with the same success and failure handling as the add after
                    // a delete.
                    XarAccountExtrasController.getInstance(getContext()).addMobileNumber(phoneNumber, countryCode, new GenericCallback() {
                        @Override
                        public void onSuccess(Object item) {
                            if (mLoadingDialog != null && mLoadingDialog.isShown() && isResumed()) {
                                mLoadingDialog.dismiss();
                            }
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mobileNumberUpdated(completeNumber);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            if (mLoadingDialog != null && mLoadingDialog.isShown() && isResumed()) {
                                mLoadingDialog.dismiss();
                            }
                            if (t != null) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), "Mobile Number Update Failed", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                // Reached only on the valid-number branch; the server result arrives later through
                // the callbacks above.
                return true;
            }
        } catch (NumberParseException e) {
            // This dismiss has no isResumed check because it runs synchronously from the Done
            // click.
            if (mLoadingDialog != null && mLoadingDialog.isShown()) {
                mLoadingDialog.dismiss();
            }
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        return false;
    }

    /**
     * this method is called to set the users' image URI
     * it stores the URI, uploads the user photo and shows the image on success
     * @param uri image uri
     */
    @Override
    public void setImageUri(final Uri uri) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        // The picked URI is saved before the upload starts, whatever the upload's outcome.
        editor.putString("PREF_XAR_USER_PHOTO_URI", uri.toString());
        editor.apply();

        // The upload dialog is not kept in a field. The callbacks find it again by this tag. It
        // shows before onResume (from the picked image's result), so they dismiss it even when
        // the screen's state is saved.
        XarLoadingFragmentDialog.newInstance("Uploading profile image. Please wait...").show(getFragmentManager(), "XarLoadingFragmentDialogUploadImage");
        // The activity is passed along with the callback; on success the picked image is loaded
        // into the profile view, and a toast reports the result either way.
        XarAccountExtrasController.getInstance(getContext()).updateUserPhoto(new GenericCallback() {
            @Override
            public void onSuccess(Object item) {
                // The dialog is looked up by the tag it was shown with; if it is no longer in the
                // fragment manager, nothing is dismissed.
                XarLoadingFragmentDialog lfd = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialogUploadImage");
                if (lfd != null) {
                    lfd.dismissAllowingStateLoss();
                }
                loadImage(uri);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "Image Updated!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            @Override
            public void onError(Throwable t) {
                XarLoadingFragmentDialog lfd = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialogUploadImage");
                if (lfd != null) {
                    lfd.dismissAllowingStateLoss();
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "Image Update Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }, getActivity());
    }

    /**
     * this function is used to validate and update the user account information
     */
    private void updateAccount() {
        // Becomes true once any of the three updates below has actually started a request, so an
        // unchanged form or only an invalid email shows no dialog.
        boolean showLoadingDialog = false;
        if (!mEditTextEmail.getText().toString().equals(mEmail)) {
            // An invalid new email only shows a toast; the filter and mobile updates below still
            // run.
            if (XarUtils.isEmailValid(mEditTextEmail.getText().toString())) {
                showLoadingDialog = true;
                // The result of this call arrives as an event in onEvent, not as a callback.
                mAccountController.updateEmail(mEditTextEmail.getText().toString());
            } else {
                Toast.makeText(getContext(), "Email format not valid.", Toast.LENGTH_SHORT).show();
            }
        }
        if (mFiltersChanged) {
            showLoadingDialog = true;
            // The values are captured as finals so the callback can store exactly what was sent,
            // even if the checkboxes change before the reply arrives.
            final boolean smoker = mToggleButtonRideFiltersMap.get(R.id.checkboxSmoker).isChecked();
            final boolean talker = mToggleButtonRideFiltersMap.get(R.id.checkboxTalker).isChecked();
            // Gender is sent as "Male" only when the male box is checked; any other state sends
            // "Female", matching the two values loadScreenInfo recognizes.
            final String gender = mToggleButtonRideFiltersMap.get(R.id.checkboxMaleDriver).isChecked() ? "Male" : "Female";
            XarAccountExtrasController.getInstance(getContext()).updateAppData(smoker, talker, gender, new GenericCallback() {
                @Override
                public void onSuccess(Object item) {
                    // Clearing the flag means the next Done does not resend filters unless they
                    // change again.
                    mFiltersChanged = false;
                    if (mLoadingDialog != null && mLoadingDialog.isShown() && isResumed()) {
                        mLoadingDialog.dismiss();
                    }
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("PREF_XAR_USER_GENDER", gender);
                                editor.putBoolean("PREF_XAR_USER_TALKER", talker);
                                // The smoker checkbox state is stored under
                                // PREF_XAR_USER_NON_SMOKER, the same key loadScreenInfo reads back
                                // into that checkbox, so the round trip matches.
                                editor.putBoolean("PREF_XAR_USER_NON_SMOKER", smoker);
                                editor.apply();
                                Toast.makeText(getContext(), "Filters updated", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                @Override
                public void onError(Throwable t) {
                    if (getActivity() != null) {
                        if (mLoadingDialog != null && mLoadingDialog.isShown() && isResumed()) {
                            mLoadingDialog.dismiss();
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "error updating filters", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // A failed filter update also leaves the screen, but only while the
                        // fragment is still attached.
                        getFragmentManager().popBackStack();
                    }
                }
            });
        }

        String newMobileNumber = mEditTextMobileNumber.getText().toString();
        // mobile number changed
        if (mOriginalMobileNumber != null && newMobileNumber.length() > 0 && !mOriginalMobileNumber.equals(newMobileNumber)) {
            // updateMobileNumber is placed first so the short-circuit OR never skips it; the flag
            // stays true if an earlier update already set it.
            showLoadingDialog = updateMobileNumber() || showLoadingDialog;
        }
        if (showLoadingDialog) {
            // The dialog is shown after every request has started, under a different tag from the
            // photo upload dialog.
            mLoadingDialog.show(getFragmentManager(), "XarLoadingFragmentDialog");
        }
    }

    /**
     * used to validate if user allowed the app to take photos with the camera
     * @param requestCode code used to identify the action request
     * @param permissions list of permission requested to be accepted
     * @param grantResults array returned from the action with states
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case XarUploadPhotoFragment.REQUEST_CAMERA_PERMISSION:
                // Only a granted camera request is acted on: the open upload sheet is found by its
                // tag and asked to open the camera. A denial or any other request code does
                // nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    XarUploadPhotoFragment fragment = (XarUploadPhotoFragment) getFragmentManager().findFragmentByTag(XarUploadPhotoFragment.TAG);
                    fragment.callCamera();
                }
                break;
        }
    }


    @Override
    public void onEvent(Integer eventMessage) {
        // These events come from the email update started in updateAccount; the request event
        // needs no action and unrecognized events go to the parent.
        switch (eventMessage) {
            case XarAccountManagementControllerBis.EVENT_UPDATE_EMAIL_REQUEST:
                break;
            case XarAccountManagementControllerBis.EVENT_UPDATE_EMAIL_SUC: // email updated
                if (mLoadingDialog != null && mLoadingDialog.isShown()) {
                    mLoadingDialog.dismiss();
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "Email Updated", Toast.LENGTH_SHORT).show();
                    }
                });
                // After a successful email change the screen closes, even if filter or mobile
                // updates are still running.
                getActivity().onBackPressed();
                break;
            case XarAccountManagementControllerBis.EVENT_UPDATE_EMAIL_FAIL: // error updating email
                if (mLoadingDialog != null && mLoadingDialog.isShown()) {
                    mLoadingDialog.dismiss();
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "An error has occurred trying to update your email. Please, Try again.", Toast.LENGTH_SHORT).show();
                    }
                });
                // On failure the screen stays open, so the user can correct the email and press
                // Done again.
                break;
            default:
                super.onEvent(eventMessage);
        }
    }
}
