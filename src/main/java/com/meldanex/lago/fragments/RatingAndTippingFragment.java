/*
 * Lets the user rate a ride, pick a tip, add a comment and submit them. The arguments supply the
 * submit URL, the driver info and the ride cost. Tip choices from the segmented radio group and
 * from the custom-tip dialog all flow into onTipAdded, which stores the tip and rewrites the title
 * and description using the rounded cost plus the tip. Submit builds a TipAndRate from the stored
 * tip, the rating bar and the comment, sends it through TipAndRateController and closes the
 * activity on success.
 */
package com.meldanex.lago.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meldanex.lago.CustomViews.LyftRatingDriverInfoView;
import com.meldanex.lago.CustomViews.LyftTippingDialogFragment;
import com.meldanex.lago.R;
import com.meldanex.lago.controller.TipAndRateController;
import com.meldanex.lago.datamodel.DriverInfo;
import com.meldanex.lago.datamodel.TipAndRate;
import com.meldanex.lago.util.LogUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import rx.functions.Action1;

public class RatingAndTippingFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, LyftTippingDialogFragment.LyftTippingDialogListener {

    private static final String TIPPING_DIALOG = "TIPPING_DIALOG";

    private TextView mTitleTextView;
    private TextView mDescriptionTextView;
    private RadioButton mNoTipRadioButton;

    private RatingBar mRatingBar;

    private EditText mCommentEditText;

    private DriverInfo mDriverInfo;

    /**
     * Tip in whole units as last set by onTipAdded; this is the value submit sends.
     */
    private int mTip;

    /**
     * Ride cost from the arguments, rounded up in onCreateView and added to the tip for the title.
     */
    private float mRideCost;

    private String mRateAndTipUrl;

    public RatingAndTippingFragment() {
    }

    public static RatingAndTippingFragment newInstance(Bundle theBundle) {
        RatingAndTippingFragment fragment = new RatingAndTippingFragment();
        fragment.setArguments(theBundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rating_tipping, container, false);

        // Requires arguments set through newInstance with these keys. A missing float key reads as
        // 0, which leads to the free-ride path in onTipAdded.
        mRateAndTipUrl = getArguments().getString("INTENT_EXTRA_RATE_TIP_URL");
        mDriverInfo = (DriverInfo) getArguments().getSerializable("INTENT_EXTRA_DRIVER_INFO");
        // With the ceil below, a cost of 12.10 becomes 13.
        mRideCost = getArguments().getFloat("INTENT_EXTRA_RIDE_COST");
        // Always rounding up to the next integer
        mRideCost = (float) Math.ceil(mRideCost);

        mTitleTextView = (TextView) v.findViewById(R.id.ratingTippingTitleTextView);
        mDescriptionTextView = (TextView) v.findViewById(R.id.ratingTippingDescriptionTextView);

        mNoTipRadioButton = (RadioButton) v.findViewById(R.id.ratingTippingRadioButton01);
        // The button is checked before the listener is attached, so this does not fire
        // onCheckedChanged; the onTipAdded(0) call at the end sets the initial text instead.
        mNoTipRadioButton.toggle();

        SegmentedGroup tippingGroup = (SegmentedGroup) v.findViewById(R.id.ratingTippingSegmentedGroup);
        tippingGroup.setOnCheckedChangeListener(this);

        LyftRatingDriverInfoView driverInfoView = (LyftRatingDriverInfoView) v.findViewById(R.id.ratingTippingDriverInfo);
        driverInfoView.displayDriverInfo(mDriverInfo);

        mRatingBar = (RatingBar) v.findViewById(R.id.ratingTippingRatingBar);

        mCommentEditText = (EditText) v.findViewById(R.id.ratingTippingCommentEditText);

        Button submitButton = (Button) v.findViewById(R.id.ratingTippingSubmitButton);
        submitButton.setOnClickListener(this);

        // Sets the title, the description and mTip for the no-tip case.
        onTipAdded(0);
        return v;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        String title = null;
        String description = null;
        boolean updateTitle = false;
        boolean updateDescription = false;

        // The preset buttons map to tips of 0, 1, 2 and 5. The fifth button opens the custom-tip
        // dialog, which reports its value back through onTipAdded.
        switch (checkedId) {
            case R.id.ratingTippingRadioButton01:
                onTipAdded(0);
                break;
            case R.id.ratingTippingRadioButton02:
                onTipAdded(1);
                break;
            case R.id.ratingTippingRadioButton03:
                onTipAdded(2);
                break;
            case R.id.ratingTippingRadioButton04:
                onTipAdded(5);
                break;
            case R.id.ratingTippingRadioButton05:
                displayTippingDialog();
                break;
        }

        if (updateTitle)
            mTitleTextView.setText(title);

        if (updateDescription)
            mDescriptionTextView.setText(description);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ratingTippingSubmitButton:
                submitRateAndTip();
                break;
        }
    }

    @Override
    public void onTipAdded(float theTip) {

        String title;
        String description;

        float total = mRideCost + theTip;
        // The total is zero only for a free ride with no tip; the no-tip button is then selected
        // again so the radio group matches.
        if (total == 0) {
            mNoTipRadioButton.toggle();
            title = getString(R.string.rating_tipping_free_ride);
        } else {
            title = getString(R.string.rating_tipping_charged, total);
        }

        if (theTip == 0) {
            description = getString(R.string.rating_tipping_trip_cost);
        } else if (mRideCost == 0) {
            description = getString(R.string.rating_tipping_description);
        } else {
            description = getString(R.string.rating_tipping_description_alt);
        }

        mTitleTextView.setText(title);
        mDescriptionTextView.setText(description);

        // Fractional tips are truncated, so a tip of 2.75 is stored as 2.
        mTip = (int) theTip;
    }

    private void displayTippingDialog() {

        // Removes any dialog left from an earlier show so only one is present. Adding the
        // transaction to the back stack lets Back remove the dialog.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("TIPPING_DIALOG");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The fragment itself is passed as the listener that receives onTipAdded.
        LyftTippingDialogFragment tippingFragment = LyftTippingDialogFragment.newInstance(this);
        tippingFragment.show(ft, "TIPPING_DIALOG");
    }

    private void submitRateAndTip() {
        // The rating is truncated to an int, so 3.5 stars is sent as 3.
        final TipAndRate tipAndRate = new TipAndRate(mTip, (int) mRatingBar.getRating(), mCommentEditText.getText().toString());

        // Indeterminate and not cancellable by the user; it is dismissed on both the result path
        // and the error path.
        final ProgressDialog sendingDialog = ProgressDialog.show(getActivity(), "",
                getString(R.string.rating_tipping_sending), true);

        TipAndRateController.getInstance(getActivity()).makeTipAndRate(mRateAndTipUrl, tipAndRate)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(final Boolean aBoolean) {

                        // On false the error is shown and the screen stays open for another
                        // attempt; on true success is shown and the activity closes.
                        LogUtils.LOGI(getClass().getName(), String.format("Show Tip And Rate: Result: %s", aBoolean ? "GOOD" : "BAD"));
                        // The fragment may be detached by the time the result arrives. The
                        // activity is checked here and again inside the runnable because it can
                        // change before the runnable runs.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                sendingDialog.dismiss();
                                if (!aBoolean) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.rating_tipping_sending_error),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(getActivity(), getResources().getString(R.string.rating_tipping_sending_success),
                                        Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        // After logging, the error path dismisses the dialog and shows the same
                        // error toast as a false result, leaving the screen open.
                        LogUtils.LOGE(getClass().getName(), "error sending rate and tip", throwable);
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                sendingDialog.dismiss();
                                Toast.makeText(getActivity(), getResources().getString(R.string.rating_tipping_sending_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }
}
