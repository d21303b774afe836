/*
 * Shows the ride options found by one search as a selectable, filterable list, and lets the user
 * either request rides from the chosen options or keep the search and wait. The search id and the
 * options arrive as newInstance arguments and are read in onCreate. onCreateView builds the
 * adapter and keeps the right button disabled until something is selected, and applyFilters splits
 * the options into shown and non-shown lists for that adapter. Button presses call the two
 * controllers, whose progress events reach onEvent while the fragment is resumed; there a loading
 * dialog is shown and dismissed by its tag, and the confirmation dialogs target this fragment.
 */
package com.meldanex.lago.xar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldanex.lago.CustomViews.XarLoadingFragmentDialog;
import com.meldanex.lago.CustomViews.XarTitleTextButtonDialogFragment;
import com.meldanex.lago.R;
import com.meldanex.lago.adapters.XarListRideOptionAdapter;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.controller.XarRideRequestController;
import com.meldanex.lago.controller.XarSearchController;
import com.meldanex.lago.datamodel.XarRideOption;
import com.meldanex.lago.util.XarUtils;

import java.util.ArrayList;

public class XarRideOptionListFromSearchRideFragment extends XarPartnerDetailsFragment implements XarTitleTextButtonDialogFragment.DialogClickListener {
	final String TAG = getClass().getSimpleName();
	
	public static final String SEARCH_ID = "searchId";
	public static final String RIDE_OPTIONS_LIST = "rideOptionsList";
	/**
	 * Set only from the arguments in onCreate and passed to both persistSearch and
	 * createRideRequest, so it stays 0 when no arguments were given.
	 */
	private int mSearchId;
	
	XarSearchController mFindRideController;
	private XarRideRequestController mCreateRideRequestController;
	
	/**
	 * Full result set; the shown and non-shown lists are rebuilt from it on each applyFilters call
	 * and are never merged back into it.
	 */
	ArrayList<XarRideOption> mRideOptionList = new ArrayList<XarRideOption>();
	/**
	 * Options that pass and options that fail the current filters; both go to the adapter's
	 * setData, so the adapter also receives the rejected options, not only the matches.
	 */
	ArrayList<XarRideOption> mRideOptionShowedList = new ArrayList<XarRideOption>(); 
	
	ArrayList<XarRideOption> mRideOptionNonShowedList = new ArrayList<XarRideOption>(); 
	
	private XarListRideOptionAdapter mXarListRideOptionAdapter;
	  
    /**
     * Puts the search id and option list in the arguments bundle, so onCreate can read both back,
     * including after the fragment is recreated.
     */
    public static XarRideOptionListFromSearchRideFragment newInstance(int searchId, ArrayList<XarRideOption> list) {

    	XarRideOptionListFromSearchRideFragment fragment = new XarRideOptionListFromSearchRideFragment();
        Bundle args = new Bundle();
        args.putInt(SEARCH_ID, searchId);
        args.putParcelableArrayList(RIDE_OPTIONS_LIST, list);
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mSearchId = args.getInt(SEARCH_ID); 
			// Gives null when the key is absent, which the check just below handles.
			mRideOptionList = args.getParcelableArrayList(RIDE_OPTIONS_LIST);
		}
		
		// A null list is replaced by empty lists, so the adapter and the filters never receive
		// null; e.g. newInstance(5, null) leaves search id 5 with an empty list.
		if(mRideOptionList == null){
			mRideOptionList = new ArrayList<XarRideOption>();
			mRideOptionShowedList = new ArrayList<XarRideOption>();
		}

		// Shared controller instances; this fragment hears their events only between onResume and
		// onPause, where it registers and unregisters.
		mCreateRideRequestController = XarRideRequestController.getInstance(getContext());
		mFindRideController = XarSearchController.getInstance(getContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Kept because inside the anonymous listener 'this' is the listener, while the right
		// button must call back into the fragment's own onClick.
		final XarRideOptionListFromSearchRideFragment fragment = this;
		
		// The right button is only enabled while at least one ride option is selected
		mXarListRideOptionAdapter = new XarListRideOptionAdapter(getContext(), new ArrayList(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<Integer> selectedUsers = mXarListRideOptionAdapter.getSelectedRideOptionsId();
				if(selectedUsers.size() > 0){
					// Routes taps to this fragment's onClick, whose buttonRight case sends the
					// selected ids.
					mButtonRight.setOnClickListener(fragment);
					mButtonRight.setBackgroundColor(getContext().getResources().getColor(R.color.xar_blue));
				}else{
					mButtonRight.setOnClickListener(null);
					mButtonRight.setBackgroundColor(Color.GRAY);
				}
			}
		});
		// Before any filter runs, every option is shown and the non-shown list is empty.
		mXarListRideOptionAdapter.setData(mRideOptionList, new ArrayList());
		mRecyclerViewPartnersList.setAdapter(mXarListRideOptionAdapter);

		mTextViewTitle.setText("Available Drivers");
		mTextViewFiltersTitle.setText("I Would prefer riding with");

		mButtonLeft.setText("Wait for Other Rides");
		mButtonRight.setText("Request Rides");
		// Starts with no listener and a gray background; only the adapter callback above can
		// enable it, once a selection exists.
		mButtonRight.setOnClickListener(null);
		mButtonRight.setBackgroundColor(Color.GRAY); 

		return view;
	}

	@Override
	protected void applyFilters() {
		// Both lists are computed from the same four inputs: the smoker and talker tri-state icons
		// and the male and female driver checkboxes. The adapter then receives both lists
		// together.
		if(mRideOptionList != null){
			mRideOptionShowedList = XarUtils.applyFiltersToRideOptions(	mRideOptionList, 
																				    mImageViewTriStatesSmoker.getState(), 
																				    mImageViewTriStatesTalker.getState(), 
																				    mCheckboxRideFiltersMap.get(R.id.checkboxMaleDriver).isChecked(), 
																				    mCheckboxRideFiltersMap.get(R.id.checkboxFemaleDriver).isChecked() );
			
			mRideOptionNonShowedList = XarUtils.applyFiltersToRideOptionsNonShowed(	mRideOptionList, 
				    																	    mImageViewTriStatesSmoker.getState(), 
																						    mImageViewTriStatesTalker.getState(), 
																						    mCheckboxRideFiltersMap.get(R.id.checkboxMaleDriver).isChecked(), 
																						    mCheckboxRideFiltersMap.get(R.id.checkboxFemaleDriver).isChecked() );

			mXarListRideOptionAdapter.setData(mRideOptionShowedList, mRideOptionNonShowedList);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registration is tied to onResume and onPause, so events posted while the fragment is
		// paused are not handled here.
		mCreateRideRequestController.registerForEvents(this);
		mFindRideController.registerForEvents(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mCreateRideRequestController.unregisterForEvents(this);
		mFindRideController.unregisterForEvents(this); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonLeft:
				// The wait dialog is shown straight after the call, without waiting for
				// MESSAGE_PERSIST_SEARCH_FINISH; it targets this fragment, which implements its
				// click listener.
				mFindRideController.persistSearch(mSearchId);
				
				XarTitleTextButtonDialogFragment fragment = XarTitleTextButtonDialogFragment.getInstance("", "We Will notify you if more travellers become available");
				fragment.setTargetFragment(this, 0);
				fragment.show(getFragmentManager(), "WaitForOtherTravellersPopup");
				
				break;
			case R.id.buttonRight:
				// Reachable only after the adapter callback made this fragment the right button's
				// listener, which happens when the adapter reports at least one selected option.
				mCreateRideRequestController.createRideRequest(mSearchId, mXarListRideOptionAdapter.getSelectedRideOptionsId());
				break;
			default : 
				// Any other id is left to XarPartnerDetailsFragment's onClick.
				super.onClick(v);
				break;
	    }
	}
	
	//----------------------------------------------------------------------------------------------------------------------
	// Event Bus
	//----------------------------------------------------------------------------------------------------------------------
	// Called when an event code is posted on the event bus
	public void onEvent(Integer eventMessage){
		// Each START event shows a loading dialog under the tag XarLoadingFragmentDialog. Each
		// FINISH or ERROR event looks that tag up and dismisses the dialog only if one is found.
		switch (eventMessage) {
			case XarConstantMessageEvent.MESSAGE_CREATE_RIDE_REQUEST_ERROR:
				XarLoadingFragmentDialog lfd = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
				if(lfd != null){
					lfd.dismiss();
				}
				
				Toast.makeText(getContext(), R.string.error_creating_ride_request, Toast.LENGTH_SHORT).show();
				break;
			case XarConstantMessageEvent.MESSAGE_CREATE_RIDE_REQUEST_FINISH:
				XarLoadingFragmentDialog lfd2 = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
				if(lfd2 != null){
					lfd2.dismiss();
				}
				
				// On success a confirmation dialog is shown that targets this fragment, like the
				// wait dialog from the left button.
				XarTitleTextButtonDialogFragment dialog = XarTitleTextButtonDialogFragment.getInstance("Your preferred rides have been informed.", "You will be notified with the soonest available ride.");
				dialog.setTargetFragment(this, 0);
				dialog.show(getFragmentManager(), "XarTitleTextButtonDialogFragment");
				break;
			case XarConstantMessageEvent.MESSAGE_PERSIST_SEARCH_ERROR:
				XarLoadingFragmentDialog lfd4 = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
				if(lfd4 != null){
					lfd4.dismiss();
				}
				
				Toast.makeText(getContext(), R.string.error_persist_search, Toast.LENGTH_SHORT).show();
				break;
			// Both start events share one branch because they need the same loading dialog.
			case XarConstantMessageEvent.MESSAGE_CREATE_RIDE_REQUEST_START:	
			case XarConstantMessageEvent.MESSAGE_PERSIST_SEARCH_START:
				XarLoadingFragmentDialog loadingFragmentDialog = new XarLoadingFragmentDialog();
				loadingFragmentDialog.show(getFragmentManager(), "XarLoadingFragmentDialog");
				break;			
			// A persist finish only dismisses the loader, because the wait message was already
			// shown from onClick.
			case XarConstantMessageEvent.MESSAGE_PERSIST_SEARCH_FINISH:
				XarLoadingFragmentDialog lfd3 = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialog");
				if(lfd3 != null){
					lfd3.dismiss();
				}
				break;
			default:
				break;
		}
	}
	//----------------------------------------------------------------------------------------------------------------------

	@Override
	public void onDialogButtonPressed() {
		// Clears the task so XarRideActivity starts with no back stack, opened with the
		// RIDE_OPTIONS fragment type and TAB_TRAVELLER as its default tab.
		Intent intent = new Intent(getContext(), XarRideActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("fragmentType", XarRideActivity.RIDE_OPTIONS);
		intent.putExtra("defaultTab", XarMyRideOptionsFragment.TAB_TRAVELLER);
		startActivity(intent);		
	}
}
