/*
 * Shows the signed-in user's profile read-only: email, mobile number with country code, name,
 * photo, verification state and four ride-filter checkboxes. On each resume it registers with the
 * account-management controller, shows a loading dialog and asks the extras controller for the
 * user. On success, loadInfo fills the views from default SharedPreferences, prompts for
 * verification if needed and recolours the filter labels through modifyFiltersState. Clicks lead
 * to back navigation, the edit screen, an email resend, phone verification or logout. The
 * controller reports progress through onEvent, which shows or dismisses the dialog found by the
 * shared tag "XarLoadingFragmentDialog" and shows toasts.
 */
package com.meldanex.lago.xar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldanex.lago.CustomViews.TextAndButtonDialog;
import com.meldanex.lago.CustomViews.XarLoadingFragmentDialog;
import com.meldanex.lago.MainActivity;
import com.meldanex.lago.R;
import com.meldanex.lago.controller.GenericCallback;
import com.meldanex.lago.controller.XarAccountExtrasController;
import com.meldanex.lago.controller.XarAccountManagementControllerBis;
import com.meldanex.lago.util.LogUtils;
import com.meldanex.lago.util.XarUtils;

import java.util.HashMap;

public class XarProfileFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = LogUtils.makeLogTag(XarProfileFragment.class);

    /**
     * Singleton obtained in onCreate. The fragment is registered with it from onResume until
     * onPause, which is when onEvent is wired to its events.
     */
    private XarAccountManagementControllerBis mAccountManagementController;

    private EditText mEditTextMobileNumber;
    private EditText mEditTextEmail;
    private TextView mTextViewDriverName;
    /**
     * Filled only when a stored mobile number is non-empty; otherwise it keeps whatever text the
     * layout gave it.
     */
    protected TextView mTextViewCountryCode;
    private ImageView mImageViewUserPhoto;
    private TextView mTextViewVerified;
    private Button mButtonVerifyEmail;
    private Button mButtonVerifyPhone;

    //Ride filter checkboxes and their labels.
    private HashMap<Integer, CheckBox> mToggleButtonRideFiltersMap;
    /**
     * Both maps are keyed by the layout view ids. loadInfo, modifyFiltersState and
     * setEditableOption look widgets up by those same ids, so an id not put here would make get
     * return null there.
     */
    protected HashMap<Integer, TextView> mTextViewsRideFiltersMap;

    /**
     * Set in onPause and cleared at the end of onResume. loadInfo checks it so the verification
     * prompt is not shown while the fragment is paused, and the user's callbacks so the loading
     * dialog is not dismissed then.
     */
    boolean isInBackground = false;

    public XarProfileFragment() {
        // Required empty public constructor
    }

    /**
     * method to create a new instance of XarProfileFragment.
     *
     * @return XarProfileFragment.
     */
    public static XarProfileFragment newInstance() {
        // No arguments are bundled; every value shown comes from preferences read after the user
        // fetch.
        return new XarProfileFragment();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained here, before any view exists, so it is ready for the registerForEvents call in
        // onResume.
        mAccountManagementController = XarAccountManagementControllerBis.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_xar_profile, container, false);
        view.findViewById(R.id.buttonSignOut).setOnClickListener(this);
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.imageButtonBack);
        // Forced visible here regardless of its layout visibility, and routed to onClick like the
        // other buttons.
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(this);
        view.findViewById(R.id.textViewEdit).setOnClickListener(this);

        mButtonVerifyEmail = ((Button) view.findViewById(R.id.buttonVerifyEmail));
        mButtonVerifyEmail.setOnClickListener(this);

        mButtonVerifyPhone = ((Button) view.findViewById(R.id.buttonVerifyPhone));
        mButtonVerifyPhone.setOnClickListener(this);

        //RideFilters.
        mTextViewCountryCode = (TextView) view.findViewById(R.id.textViewCountryCode);
        // Rebuilt on every view creation so the maps point at the widgets of the current view, not
        // a destroyed one.
        mToggleButtonRideFiltersMap = new HashMap<>();
        CheckBox checkboxSmoker = (CheckBox) view.findViewById(R.id.ImageViewTriStatesSmoker);
        mToggleButtonRideFiltersMap.put(R.id.ImageViewTriStatesSmoker, checkboxSmoker);
        CheckBox checkboxTalker = (CheckBox) view.findViewById(R.id.ImageViewTriStatesTalker);
        mToggleButtonRideFiltersMap.put(R.id.ImageViewTriStatesTalker, checkboxTalker);
        CheckBox checkboxMaleDriver = (CheckBox) view.findViewById(R.id.checkboxMaleDriver);
        mToggleButtonRideFiltersMap.put(R.id.checkboxMaleDriver, checkboxMaleDriver);
        CheckBox checkboxFemaleDriver = (CheckBox) view.findViewById(R.id.checkboxFemaleDriver);
        mToggleButtonRideFiltersMap.put(R.id.checkboxFemaleDriver, checkboxFemaleDriver);
        mTextViewsRideFiltersMap = new HashMap<>();
        mTextViewsRideFiltersMap.put(R.id.textViewSmoker,
                (TextView) view.findViewById(R.id.textViewSmoker));
        mTextViewsRideFiltersMap.put(R.id.textViewTalker,
                (TextView) view.findViewById(R.id.textViewTalker));
        mTextViewsRideFiltersMap.put(R.id.textViewMaleDriver,
                (TextView) view.findViewById(R.id.textViewMaleDriver));
        mTextViewsRideFiltersMap.put(R.id.textViewFemaleDriver,
                (TextView) view.findViewById(R.id.textViewFemaleDriver));

        mImageViewUserPhoto = (ImageView) view.findViewById(R.id.imageViewUserPhoto);
        mEditTextEmail = (EditText) view.findViewById(R.id.editTextEmail);
        mEditTextMobileNumber = (EditText) view.findViewById(R.id.editTextMobileNumber);
        mTextViewDriverName = (TextView) view.findViewById(R.id.textViewDriverName);
        mTextViewVerified = (TextView) view.findViewById(R.id.textViewVerified);

        // Starts with every field disabled; editing happens on XarEditProfileFragment, opened from
        // textViewEdit. This call must come after the checkbox map is filled, since
        // setEditableOption reads from it.
        setEditableOption(false);

        // Keeps the soft keyboard hidden when the screen opens, even though it contains EditTexts.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterForEvents in onPause, so the fragment receives controller events
        // only while it is resumed.
        mAccountManagementController.registerForEvents(this);

        // A dialog left under the same tag is dismissed first, so the new one does not stack on
        // top of it.
        XarLoadingFragmentDialog fragmentDialog = (XarLoadingFragmentDialog)
                getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
        if (fragmentDialog != null)
            fragmentDialog.dismiss();
        XarLoadingFragmentDialog.newInstance().show(getFragmentManager(),
                "XarLoadingFragmentDialog");
        // The callback posts its view work through runOnUiThread, so it may run off the main
        // thread. getActivity is checked first because the fragment may have been detached before
        // the response arrives.
        XarAccountExtrasController.getInstance(getContext()).getUser(new GenericCallback() {
            @Override
            public void onSuccess(Object response) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Fills the fields first; the verification checks below then only
                            // adjust visibility and borders.
                            loadInfo();

                            // Each unverified channel shows its verify button, hides the verified
                            // label and red-borders its field. The label is shown only when both
                            // channels are verified. For example, with email verified and phone
                            // not, only buttonVerifyPhone appears and the label stays invisible.
                            boolean isEmailVerified = XarUtils.isEmailVerified(getContext());

                            if (!isEmailVerified) {
                                mButtonVerifyEmail.setVisibility(View.VISIBLE);
                                mTextViewVerified.setVisibility(View.INVISIBLE);
                                mEditTextEmail.setBackground(getResources().getDrawable(R.drawable
                                        .red_border));
                            }

                            boolean isPhoneVerified = XarUtils.isPhoneVerified(getContext());
                            if (!isPhoneVerified) {
                                mButtonVerifyPhone.setVisibility(View.VISIBLE);
                                mTextViewVerified.setVisibility(View.INVISIBLE);
                                mEditTextMobileNumber.setBackground(getResources().getDrawable(R
                                        .drawable.red_border));
                            }

                            if (isEmailVerified && isPhoneVerified) {
                                mTextViewVerified.setVisibility(View.VISIBLE);
                            }

                        }

                    });
                    // A paused screen keeps the dialog (its state may be saved); onResume dismisses it.
                    XarLoadingFragmentDialog fragmentDialog = (XarLoadingFragmentDialog)
                            getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
                    // This dismissal runs on the callback's thread right after the runnable is
                    // posted, so it may happen before loadInfo has run.
                    if (fragmentDialog != null && !isInBackground)
                        fragmentDialog.dismiss();
                }
                // Checked again because the fragment can detach between the two blocks.
                if (getActivity() != null) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // The large image URL is preferred. When that preference is missing or empty,
                    // the small URL is used instead, which itself may be empty.
                    XarUtils.loadProfileImage(!sp.getString("PREF_XAR_IMAGE_LARGE_URL", "").equals("")
                            ? sp.getString("PREF_XAR_IMAGE_LARGE_URL", "")
                            : sp.getString("PREF_XAR_IMAGE_SMALL_URL", ""), mImageViewUserPhoto,
                            getContext());
                }
            }

            @Override
            public void onError(Throwable error) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed fetch leaves the views unfilled; only this toast is shown.
                            Toast.makeText(getContext(), "Error getting user info from server",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    XarLoadingFragmentDialog fragmentDialog = (XarLoadingFragmentDialog)
                            getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
                    if (fragmentDialog != null && !isInBackground)
                        fragmentDialog.dismiss();
                }
            }
        });
        // Cleared only after the fetch has been started, at the end of onResume.
        isInBackground = false;
    }

    /**
     * method to load user info from the shared preference.
     */
    private void loadInfo() {
        // Reads everything from default SharedPreferences, so the displayed values are whatever
        // the last getUser response stored.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        mEditTextEmail.setText(sp.getString("PREF_XAR_USER_EMAIL", ""));
        String phoneNumber = sp.getString("PREF_XAR_USER_MOBILE_NUMBER", "");
        // The country code and number are set only together. With no stored number, both views
        // keep their previous text.
        if (phoneNumber.length() > 0) {
            mTextViewCountryCode.setText(String.format("+%s", sp.getString
                    ("PREF_XAR_USER_MOBILE_COUNTRY_CODE", "")));
            mEditTextMobileNumber.setText(phoneNumber);
        }

        // Joined as "first last". A missing part leaves only the separating space, e.g. a first
        // name alone gives a trailing space.
        mTextViewDriverName.setText(String.format("%s %s", sp.getString("PREF_XAR_USER_FIRST_NAME",
                ""), sp.getString("PREF_XAR_USER_LAST_NAME", "")));
        mToggleButtonRideFiltersMap.get(R.id.ImageViewTriStatesTalker).setChecked(sp.getBoolean
                ("PREF_XAR_USER_TALKER", false));
        mToggleButtonRideFiltersMap.get(R.id.ImageViewTriStatesSmoker).setChecked(sp.getBoolean
                ("PREF_XAR_USER_NON_SMOKER", false));
        // Defaults to "Male" when unset. Only "M" or "Male" select the male box; any other value,
        // e.g. "F", selects female. The two boxes are always set to opposite states.
        String gender = sp.getString("PREF_XAR_USER_GENDER", "Male");
        if (gender.equals("M") || gender.equals("Male")) {
            mToggleButtonRideFiltersMap.get(R.id.checkboxMaleDriver).setChecked(true);
            mToggleButtonRideFiltersMap.get(R.id.checkboxFemaleDriver).setChecked(false);
        } else {
            mToggleButtonRideFiltersMap.get(R.id.checkboxFemaleDriver).setChecked(true);
            mToggleButtonRideFiltersMap.get(R.id.checkboxMaleDriver).setChecked(false);
        }

        // Shown when either flag is false. It uses the child fragment manager so the dialog
        // belongs to this fragment. The dialog is built even when paused, but only shown while
        // isInBackground is false.
        if (!XarUtils.isEmailVerified(getContext()) || !XarUtils.isPhoneVerified(getContext())) {
            FragmentManager fm = getChildFragmentManager();
            TextAndButtonDialog verificationDialog = TextAndButtonDialog.newInstance();
            verificationDialog.setText(getString(R.string.double_validation_text));
            verificationDialog.setButtonText(getString(R.string.ok));
            verificationDialog.setContext(getContext());
            if (!isInBackground)
                verificationDialog.show(fm, "fragment_text_and_button_dialog");
        }

        // Must follow the setChecked calls above, because it reads the checkboxes' current state
        // to choose label text and colours.
        modifyFiltersState();
    }

    /**
     * method to modify states of ride filters i.e. driver gender, smoker/non smoker,
     * talkative/non talkative.
     */
    private void modifyFiltersState() {
        // A checked box gives the smoker text in blue; an unchecked one gives the non_smoker text
        // in grey.
        boolean isSmoker =
                mToggleButtonRideFiltersMap.get(R.id.ImageViewTriStatesSmoker).isChecked();
        TextView textViewSmoker = mTextViewsRideFiltersMap.get(R.id.textViewSmoker);
        textViewSmoker.setText(getResources().getString(isSmoker ? R.string.smoker : R.string
                .non_smoker));
        textViewSmoker.setTextColor(getResources().getColor(isSmoker ? R.color.xar_blue : R.color
                .xar_gray_message));

        // Same text-and-colour rule as the smoker label, using the talker strings.
        boolean isTalker = mToggleButtonRideFiltersMap.get(R.id.ImageViewTriStatesTalker)
                .isChecked();
        TextView textViewTalker = mTextViewsRideFiltersMap.get(R.id.textViewTalker);
        textViewTalker.setText(getResources().getString(isTalker ? R.string.talker : R.string
                .non_talker));
        textViewTalker.setTextColor(getResources().getColor(isTalker ? R.color.xar_blue : R.color
                .xar_gray_message));

        // isMale is captured before the female box is forced to its complement, so from here on
        // female is always the opposite of male.
        boolean isMale = mToggleButtonRideFiltersMap.get(R.id.checkboxMaleDriver).isChecked();
        mToggleButtonRideFiltersMap.get(R.id.checkboxFemaleDriver).setChecked(!mToggleButtonRideFiltersMap.get(R.id.checkboxMaleDriver).isChecked());

        TextView textViewMaleDriver = mTextViewsRideFiltersMap.get(R.id.textViewMaleDriver);
        textViewMaleDriver.setTextColor(getResources().getColor(isMale ? R.color.xar_blue : R
                .color.xar_gray_message));
        TextView textViewFemaleDriver = mTextViewsRideFiltersMap.get(R.id.textViewFemaleDriver);
        textViewFemaleDriver.setTextColor(getResources().getColor(!isMale ? R.color.xar_blue : R
                .color.xar_gray_message));

        // Since the female box was just set to !male, isFemale equals !isMale here and the male
        // box keeps its state. Trace with male checked: female becomes false, male stays true, the
        // male label is blue and the female label grey, the same colours set just above.
        boolean isFemale = mToggleButtonRideFiltersMap.get(R.id.checkboxFemaleDriver).isChecked();
        mToggleButtonRideFiltersMap.get(R.id.checkboxMaleDriver).setChecked(!mToggleButtonRideFiltersMap.get(R.id.checkboxFemaleDriver).isChecked());
        TextView textViewFemale = mTextViewsRideFiltersMap.get(R.id.textViewFemaleDriver);
        textViewFemale.setTextColor(getResources().getColor(isFemale ? R.color.xar_blue : R
                .color.xar_gray_message));
        TextView textViewMale = mTextViewsRideFiltersMap.get(R.id.textViewMaleDriver);
        textViewMale.setTextColor(getResources().getColor(isFemale ? R.color
                .xar_gray_message : R.color.xar_blue));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registerForEvents in onResume. The flag set next tells the pending fetch
        // callbacks and loadInfo not to show or dismiss dialogs while paused.
        mAccountManagementController.unregisterForEvents(this);
        isInBackground = true;
    }

    /**
     * Text views are toggled with setEnabled and the checkboxes with setClickable. All four
     * checkbox ids must already be in the map.
     */
    private void setEditableOption(boolean toBeEditable) {
        mEditTextEmail.setEnabled(toBeEditable);
        mEditTextMobileNumber.setEnabled(toBeEditable);
        mTextViewDriverName.setEnabled(toBeEditable);

        //Ride filters.
        mToggleButtonRideFiltersMap.get(R.id.ImageViewTriStatesSmoker).setClickable(toBeEditable);
        mToggleButtonRideFiltersMap.get(R.id.ImageViewTriStatesTalker).setClickable(toBeEditable);
        mToggleButtonRideFiltersMap.get(R.id.checkboxMaleDriver).setClickable(toBeEditable);
        mToggleButtonRideFiltersMap.get(R.id.checkboxFemaleDriver).setClickable(toBeEditable);

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view id; ids without a case are ignored.
        switch (view.getId()) {
            case R.id.imageButtonBack:
                getActivity().onBackPressed();
                break;
            case R.id.textViewEdit:
                // Swaps the shared container for the edit screen and adds it to the back stack.
                // Going back returns here, and onResume then fetches and reloads the profile.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container,
                                XarEditProfileFragment.newInstance(),
                                XarEditProfileFragment.TAG)
                        .addToBackStack(null).commit();
                break;
            case R.id.buttonVerifyEmail:
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                // Sends the email stored in preferences, not the text currently in mEditTextEmail.
                // Progress then comes back through the resend-verification events in onEvent.
                mAccountManagementController.resendVerificationEmail(sp.getString("PREF_XAR_USER_EMAIL",
                        ""));
                break;
            case R.id.buttonVerifyPhone:
                // Also placed on the back stack, so returning resumes this screen and re-reads the
                // verification flags.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, XarVerificationNumberFragment.newInstance())
                        .addToBackStack(null).commit();
                break;
            case R.id.buttonSignOut:
                // The outcome arrives through onEvent (the EVENT_LOGOUT_REQUEST, EVENT_LOGOUT_SUC
                // and EVENT_LOGOUT_FAIL branches).
                mAccountManagementController.logout();
                break;
            default:
                break;
        }
    }

    /**
     * Controller event handler. EVENT_LOGOUT_REQUEST, EVENT_RESEND_EMAIL_VERIFICATION_REQUEST and
     * EVENT_UPDATE_EMAIL_REQUEST show the loading dialog. The other handled codes dismiss it by the
     * same tag used in onResume, then show a toast. Unlisted codes are ignored.
     */
    public void onEvent(Integer eventMessage) {
        switch (eventMessage) {
            case XarAccountManagementControllerBis.EVENT_LOGOUT_REQUEST:
                XarLoadingFragmentDialog.newInstance().show(getFragmentManager(),
                        "XarLoadingFragmentDialog");
                break;
            case XarAccountManagementControllerBis.EVENT_LOGOUT_FAIL:
                XarLoadingFragmentDialog loadingDialog = (XarLoadingFragmentDialog)
                        getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // The toast is posted to the UI thread and shows the controller's
                // getMessageResponse text for the failure.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), mAccountManagementController
                                .getMessageResponse(), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case XarAccountManagementControllerBis.EVENT_LOGOUT_SUC:
                loadingDialog = (XarLoadingFragmentDialog)
                        getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "Successfully logged out",
                                Toast.LENGTH_SHORT).show();
                        // NEW_TASK together with CLEAR_TASK empties the current task before
                        // MainActivity starts, so back cannot return to the profile after logout.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });

                break;
            case XarAccountManagementControllerBis.EVENT_RESEND_EMAIL_VERIFICATION_REQUEST:
            case XarAccountManagementControllerBis.EVENT_UPDATE_EMAIL_REQUEST:
                XarLoadingFragmentDialog.newInstance().show(getFragmentManager(),
                        "XarLoadingFragmentDialog");
                break;
            // Resend and email-update successes share this branch and show the same toast text.
            case XarAccountManagementControllerBis.EVENT_RESEND_EMAIL_VERIFICATION_SUC:
            case XarAccountManagementControllerBis.EVENT_UPDATE_EMAIL_SUC:
                loadingDialog = (XarLoadingFragmentDialog)
                        getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "Verification email sent successfully",
                                Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            // Both failure kinds show the controller's getMessageResponse text rather than a fixed
            // message.
            case XarAccountManagementControllerBis.EVENT_RESEND_EMAIL_VERIFICATION_FAIL:
            case XarAccountManagementControllerBis.EVENT_UPDATE_EMAIL_FAIL:
                loadingDialog = (XarLoadingFragmentDialog)
                        getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), mAccountManagementController
                                .getMessageResponse(), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            default:
                break;
        }
    }
}
