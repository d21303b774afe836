/*
 * Shows one partner of a ride and, when the request waits for this user, sends the answer.
 * newInstance puts the ride and the role (riding or not) into the arguments, onCreate reads them
 * back and fetches both request controllers, and onCreateView fills the views from the ride. Both
 * controllers are registered in onResume and unregistered in onPause, so their events reach
 * onEvent only while the screen is in front. A click on accept or decline goes through answer to
 * one of the two controllers. onEvent shows a loading dialog on each start event, dismisses it by
 * tag on finish or error, and on finish opens a confirmation whose button calls back
 * onDialogButtonPressed.
 */
package com.meldanex.lago.xar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldanex.lago.CustomViews.XarLoadingFragmentDialog;
import com.meldanex.lago.CustomViews.XarTitleTextButtonDialogFragment;
import com.meldanex.lago.R;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.controller.XarRideRequestController;
import com.meldanex.lago.controller.XarTravellerRequestController;
import com.meldanex.lago.datamodel.XarMyRide;
import com.meldanex.lago.datamodel.XarUser;
import com.meldanex.lago.util.GoogleAnalyticsUtils;
import com.meldanex.lago.util.LogUtils;
import com.meldanex.lago.util.XarUtils;

/**
 * One partner of a ride: photo, name, status, preferences, pickup place and time. A request that
 * waits for this user's answer can be accepted or declined:
 * - as driver (not riding), a traveller's pending ride request, through
 *   XarRideRequestController.modifyRideRequest (MESSAGE_CONFIRM_RIDE_REQUEST_* events accept,
 *   MESSAGE_CANCEL_RIDE_REQUEST_* decline);
 * - as traveller (riding), a driver's pending traveller request, through
 *   XarTravellerRequestController.confirmTravellerRequest (MESSAGE_CONFIRM_TRAVELLER_REQUEST_*
 *   events accept, MESSAGE_CANCEL_TRAVELLER_REQUEST_* decline).
 * Other partners are shown without buttons. After an answer, OK on the confirmation opens My
 * rides on the tab of the user's role.
 */
public class XarConfirmPartner extends Fragment implements View.OnClickListener, XarTitleTextButtonDialogFragment.DialogClickListener {

    public static final String TAG = LogUtils.makeLogTag(XarConfirmPartner.class);
    private static final String XAR_MY_RIDE = "xarMyRide";
    private static final String IS_RIDING = "isRiding";
    /**
     * The loading dialog is shown under this tag in onEvent and found again by it in
     * dismissLoadingDialog, so both places must use the same value.
     */
    private static final String LOADING_DIALOG_TAG = "XarLoadingFragmentDialogConfirmPartner";

    /**
     * mIsRiding true means the user travels on this ride, false that the user drives it. It
     * selects the answerable request type, the status labels and the My rides tab opened at the
     * end.
     */
    XarMyRide mMyRide;
    boolean mIsRiding;

    XarRideRequestController mRideRequestController;
    XarTravellerRequestController mTravellerRequestController;

    public XarConfirmPartner() {
        // Required empty public constructor
    }

    /**
     * Keeping the ride and the role in the arguments lets a fragment recreated through the empty
     * constructor get them back in onCreate.
     */
    public static XarConfirmPartner newInstance(XarMyRide myRide, boolean isRiding) {
        XarConfirmPartner fragment = new XarConfirmPartner();
        Bundle args = new Bundle();
        args.putParcelable(XAR_MY_RIDE, myRide);
        args.putBoolean(IS_RIDING, isRiding);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMyRide = getArguments().getParcelable(XAR_MY_RIDE);
            mIsRiding = getArguments().getBoolean(IS_RIDING);
        }
        // Both controllers are fetched here once and then used by onResume, onPause, answer and
        // onEvent.
        mRideRequestController = XarRideRequestController.getInstance(getContext());
        mTravellerRequestController = XarTravellerRequestController.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xar_confirm_partner, container, false);
        view.findViewById(R.id.imageButtonBack).setOnClickListener(this);
        view.findViewById(R.id.buttonAccept).setOnClickListener(this);
        view.findViewById(R.id.buttonDecline).setOnClickListener(this);
        // Only the button row is hidden. The listeners stay set, and answer does nothing for a
        // ride that matches neither answerable case.
        if (!isAnswerableRideRequest() && !isAnswerableTravellerRequest()) {
            view.findViewById(R.id.linearLayoutTwoButtonsBottom).setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.textViewStatus)).setText(getStatusText());

        XarUser partner = mMyRide.getUser();
        if (partner != null) {
            // Builds the name from whichever parts exist. A first name "X" alone gives "X". A last
            // name "Y" alone gives " Y", which trim turns into "Y". With neither part the text is
            // empty.
            String name = "";
            if (partner.getFirstName() != null)
                name += partner.getFirstName();
            if (partner.getLastName() != null)
                name += " " + partner.getLastName();
            ((TextView) view.findViewById(R.id.textViewPartnerName)).setText(name.trim());

            // Joins three labels with a middle dot, each chosen from one flag, for example a
            // smoker who is not a talker and not male gives the smoker, non talker and female
            // strings.
            String preferences = getString(partner.isSmoker() ? R.string.smoker : R.string.non_smoker)
                    + " · " + getString(partner.isTalker() ? R.string.talker : R.string.non_talker)
                    + " · " + getString(partner.isMale() ? R.string.xar_male : R.string.xar_female);
            ((TextView) view.findViewById(R.id.textViewPreferences)).setText(preferences);

            if (partner.getImageURL() != null) {
                XarUtils.loadImage(partner.getImageURL(), (ImageView) view.findViewById(R.id.imageViewPartner), getContext());
            }
        }

        // getFormattedTime takes the pickup point as well as the time, so without a point both the
        // time and the origin text keep their layout values.
        if (mMyRide.getPickupPoint() != null) {
            ((TextView) view.findViewById(R.id.textViewPickupTime)).setText(
                    XarUtils.getFormattedTime(getContext(), mMyRide.getPickupTime(), mMyRide.getPickupPoint()));
            ((TextView) view.findViewById(R.id.textViewFrom)).setText(
                    String.format("%s %s", getString(R.string.from_2), mMyRide.getPickupPoint().getName()));
        }
        if (mMyRide.getDropoffPoint() != null) {
            ((TextView) view.findViewById(R.id.textViewTo)).setText(
                    String.format("%s %s", getString(R.string.to_2), mMyRide.getDropoffPoint().getName()));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsUtils.analyticsTrackScreenView(getContext(), "Ride Sharing Partner Details");
        // Registering both controllers means a ride request answer and a traveller request answer
        // are both heard, whichever one this screen sends.
        mRideRequestController.registerForEvents(this);
        mTravellerRequestController.registerForEvents(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mRideRequestController.unregisterForEvents(this);
        mTravellerRequestController.unregisterForEvents(this);
    }

    /**
     * A traveller asked to join my ride offer (a pending ride request seen as driver).
     */
    private boolean isAnswerableRideRequest() {
        // The role and the object type must agree. A pending ride request seen while riding is
        // shown without buttons.
        return !mIsRiding && mMyRide.getObjectType() == XarMyRide.OBJECT_TYPE_XAR_PENDING_RIDE_REQUEST;
    }

    /**
     * A driver asked me to join the ride (a traveller request seen as traveller).
     */
    private boolean isAnswerableTravellerRequest() {
        return mIsRiding && mMyRide.getObjectType() == XarMyRide.OBJECT_TYPE_XAR_PENDING_TRAVELLER_REQUEST;
    }

    /**
     * The same labels as the partner rows (XarSwipeOptionsAdapter), seen as driver when not riding.
     */
    private String getStatusText() {
        // Labels depend on the role. PARTNER_STATUS_PENDING_RIDE_REQUEST reads "new traveller
        // request" for a driver and "awaiting confirmation" for a traveller. CONFIRMATION_PENDING
        // is blank for a driver, and any status not listed is blank.
        boolean isDriver = !mIsRiding;
        switch (mMyRide.getStatus()) {
            case XarMyRide.PARTNER_STATUS_CONFIRMED:
                return getString(R.string.confirmed);
            case XarMyRide.PARTNER_STATUS_PENDING_RIDE_REQUEST:
                return getString(isDriver ? R.string.new_traveller_request : R.string.awaiting_confirmation);
            case XarMyRide.PARTNER_STATUS_PENDING_TRAVELLER_REQUEST:
                return getString(isDriver ? R.string.awaiting_confirmation : R.string.new_ride_offer);
            case XarMyRide.PARTNER_STATUS_NEW:
            case XarMyRide.PARTNER_STATUS_NEW_TRAVELLER:
                return getString(R.string.new_traveller);
            case XarMyRide.PARTNER_STATUS_NEW_DRIVER:
                return getString(R.string.new_ride);
            case XarMyRide.CONFIRMATION_PENDING:
                return isDriver ? "" : getString(R.string.awaiting_confirmation);
            default:
                return "";
        }
    }

    @Override
    public void onClick(View v) {
        // Back pops the back stack, which returns to the screen that added this one.
        switch (v.getId()) {
            case R.id.imageButtonBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.buttonAccept:
                answer(true);
                break;
            case R.id.buttonDecline:
                answer(false);
                break;
        }
    }

    /**
     * accept true confirms and false declines. Only the controller call happens here; the outcome
     * comes back later as events to onEvent.
     */
    private void answer(boolean accept) {
        if (isAnswerableRideRequest()) {
            mRideRequestController.modifyRideRequest(mMyRide.getId(), accept);
        } else if (isAnswerableTravellerRequest()) {
            mTravellerRequestController.confirmTravellerRequest(mMyRide.getId(), accept);
        }
    }

    /**
     * Start events open the loading dialog, and finish or error events close it again. Finish
     * events then show the accepted or declined confirmation. For ride request errors the
     * controller's own message is preferred, while traveller request errors always show the
     * generic text.
     */
    public void onEvent(Integer eventMessage) {
        switch (eventMessage) {
            case XarConstantMessageEvent.MESSAGE_CONFIRM_RIDE_REQUEST_START: // accepting the ride request started
            case XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_REQUEST_START: // declining the ride request started
            case XarConstantMessageEvent.MESSAGE_CONFIRM_TRAVELLER_REQUEST_START: // accepting the traveller request started
            case XarConstantMessageEvent.MESSAGE_CANCEL_TRAVELLER_REQUEST_START: // declining the traveller request started
                XarLoadingFragmentDialog.newInstance().show(getFragmentManager(), LOADING_DIALOG_TAG);
                break;
            case XarConstantMessageEvent.MESSAGE_CONFIRM_RIDE_REQUEST_FINISH: // ride request accepted
            case XarConstantMessageEvent.MESSAGE_CONFIRM_TRAVELLER_REQUEST_FINISH: // traveller request accepted
                dismissLoadingDialog();
                showAnswerSent(R.string.xar_request_accepted_title, R.string.xar_request_accepted_text);
                break;
            case XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_REQUEST_FINISH: // ride request declined
            case XarConstantMessageEvent.MESSAGE_CANCEL_TRAVELLER_REQUEST_FINISH: // traveller request declined
                dismissLoadingDialog();
                showAnswerSent(R.string.xar_request_declined_title, R.string.xar_request_declined_text);
                break;
            case XarConstantMessageEvent.MESSAGE_CONFIRM_RIDE_REQUEST_ERROR:
            case XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_REQUEST_ERROR:
                dismissLoadingDialog();
                // The controller tells a request no more available (401) from other failures.
                String message = mRideRequestController.getMessage();
                // TextUtils.isEmpty covers both null and "", so either one falls back to the
                // generic error string.
                Toast.makeText(getContext(), TextUtils.isEmpty(message) ? getString(R.string.xar_error_answering_request) : message,
                        Toast.LENGTH_SHORT).show();
                break;
            case XarConstantMessageEvent.MESSAGE_CONFIRM_TRAVELLER_REQUEST_ERROR:
            case XarConstantMessageEvent.MESSAGE_CANCEL_TRAVELLER_REQUEST_ERROR:
                dismissLoadingDialog();
                Toast.makeText(getContext(), R.string.xar_error_answering_request, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    private void dismissLoadingDialog() {
        // When no dialog is found under the tag, nothing is dismissed.
        XarLoadingFragmentDialog lfd = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
        if (lfd != null)
            lfd.dismiss();
    }

    private void showAnswerSent(int titleId, int textId) {
        XarTitleTextButtonDialogFragment dialog = XarTitleTextButtonDialogFragment.getInstance(getString(titleId), getString(textId));
        // The target fragment is how the dialog reaches this fragment's onDialogButtonPressed when
        // its button is pressed.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "XarTitleTextButtonDialogFragment");
    }

    @Override
    public void onDialogButtonPressed() {
        // The screens below show the state from before the answer, so My rides opens afresh.
        Intent intent = new Intent(getContext(), XarRideActivity.class);
        // NEW_TASK with CLEAR_TASK removes every screen of the task before My rides starts, so
        // none of the stale screens stay behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(XarRideActivity.FRAGMENT_TYPE, XarRideActivity.RIDE_OPTIONS);
        // A traveller lands on the traveller tab and a driver on the driver tab, matching the side
        // of the ride that was just answered.
        intent.putExtra(XarRideActivity.DEFAULT_TAB, mIsRiding ? XarMyRideOptionsFragment.TAB_TRAVELLER : XarMyRideOptionsFragment.TAB_DRIVER);
        startActivity(intent);
    }
}
