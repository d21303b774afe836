/*
 * Shows a ride sharing message and asks, through a No/Yes dialog, for a yes/no answer that is sent
 * to notifyRideSharing on the account controller. When the view is created, a stored preference
 * decides the path: if it is true the message is shown at once, otherwise the dialog targeting
 * this fragment appears. The dialog answer sets mInterested before the request. The controller's
 * request, success and failure events reach onEvent while the fragment is resumed, and they drive
 * a loading dialog and the message text.
 */
package com.meldanex.lago.xar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meldanex.lago.CustomViews.XarLoadingFragmentDialog;
import com.meldanex.lago.CustomViews.XarMessageTwoButtonsDialogFragment;
import com.meldanex.lago.R;
import com.meldanex.lago.controller.XarAccountManagementControllerBis;

public class XarRideSharingInvitationFragment extends Fragment implements XarMessageTwoButtonsDialogFragment.DialogClickListener, View.OnClickListener {
	
	XarAccountManagementControllerBis mAccountController;
	
	TextView mTextViewMessage;
	
	/**
	 * Holds the last dialog answer. The EVENT_NOTIFY_RIDE_SHARING_SUC event reads it to choose the
	 * message, so it must be set before notifyRideSharing is called.
	 */
	private boolean mInterested;
	 
	/**
	 * The arguments bundle is empty and carries no parameters.
	 */
	public static XarRideSharingInvitationFragment newInstance() {
		XarRideSharingInvitationFragment fragment = new XarRideSharingInvitationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAccountController = XarAccountManagementControllerBis.getInstance(getContext());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Events are received only between onResume and onPause.
		mAccountController.unregisterForEvents(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mAccountController.registerForEvents(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_xar_ride_sharing_invitation, container, false);
		
		mTextViewMessage = (TextView) view.findViewById(R.id.textViewMessage);
		// Left blank until the preference check below or a success event fills it.
		mTextViewMessage.setText("");
		
		view.findViewById(R.id.imageViewBack).setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		// A missing key and a stored false both lead to the dialog, so the question is asked each
		// time the view is created while the preference is not true.
		if( sp.contains("PREF_XAR_NOTIFY_RIDE_SHARING") && sp.getBoolean("PREF_XAR_NOTIFY_RIDE_SHARING", false)){
			mTextViewMessage.setText(R.string.notify_when_ride_sharing_available);
		}else{
			// Left is No and right is Yes; onDialogLeftButtonPressed and
			// onDialogRightButtonPressed map them to false and true.
			XarMessageTwoButtonsDialogFragment dialog = XarMessageTwoButtonsDialogFragment.getInstance(	getString(R.string.ride_sharing_only_by_invitation), 
																										"No", 
																										"Yes");
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), "XarTitleTextButtonDialogFragment");
		}
	}
	
	//----------------------------------------------------------------------------------------------------------------------
	// Event Bus
	//----------------------------------------------------------------------------------------------------------------------
	// Called when an event code is posted on the event bus
	public void onEvent(Integer eventMessage){
		switch (eventMessage) {			
			case XarAccountManagementControllerBis.EVENT_NOTIFY_RIDE_SHARING_REQUEST:
				// Shown under the tag that EVENT_NOTIFY_RIDE_SHARING_SUC and
				// EVENT_NOTIFY_RIDE_SHARING_FAIL look up to dismiss it.
				XarLoadingFragmentDialog.newInstance().show(getFragmentManager(), "XarLoadingFragmentDialog");
				break;
			case XarAccountManagementControllerBis.EVENT_NOTIFY_RIDE_SHARING_SUC:
				XarLoadingFragmentDialog lfd = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
				if(lfd != null){
					lfd.dismiss();
				}
				
				// mInterested still holds the answer that started this request.
				if(mInterested){
					mTextViewMessage.setText(R.string.notify_when_ride_sharing_available);
				}else{
					mTextViewMessage.setText(R.string.if_you_change_your_mind);
				}
				
				break;
			case XarAccountManagementControllerBis.EVENT_NOTIFY_RIDE_SHARING_FAIL:
				XarLoadingFragmentDialog lfd2 = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
				if(lfd2 != null){
					lfd2.dismiss();
				}
				
				// The toast is posted to the UI thread through the activity, so it is shown there
				// whatever thread delivers the event.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getContext(), R.string.error_notify_ride_sharing, Toast.LENGTH_SHORT).show();
					}
				});
				
				break;
			default:
				break;
		}
	}
	//----------------------------------------------------------------------------------------------------------------------

	@Override
	public void onDialogLeftButtonPressed() {
		// "No" is the left button. The flag is set before the request so the
		// EVENT_NOTIFY_RIDE_SHARING_SUC event shows the matching message.
		mInterested = false;
		mAccountController.notifyRideSharing(mInterested);
	}

	@Override
	public void onDialogRightButtonPressed() {
		// Yes takes the same steps as the left button, with true.
		mInterested = true;
		mAccountController.notifyRideSharing(mInterested);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.imageViewBack:
				// The back arrow hands off to the activity's own back handling.
				getActivity().onBackPressed();
				break;
			default:
				break;
		}
	}
}
