/*
 * Opens one of three ride screens in R.id.container, chosen by the int extra FRAGMENT_TYPE: search
 * results, share-a-ride traveller options, or the rider's own ride options. Each case reads its
 * own extras, such as SEARCH_ID with RIDE_OPTIONS_LIST, or RIDE_OFFER_ID with RIDE_REQUESTS_LIST.
 */
package com.meldanex.lago.xar;

import android.content.Intent;
import android.os.Bundle;

import com.meldanex.lago.BaseActivity;
import com.meldanex.lago.R;
import com.meldanex.lago.controller.XarAccountManagementController;

public class XarRideActivity extends BaseActivity {
	/**
	 * Keys for the intent extras this activity reads and that callers put on the launching Intent.
	 */
	public static final String FRAGMENT_TYPE = "fragmentType";
	public static final String FROM_TO_POSITION_BUNDLE = "fromToPositionBundle";
	public static final String FROM_POSITION = "fromPosition";
	public static final String TO_POSITION = "toPosition";
	public static final String RIDE_OFFER_ID = "rideOfferId";
	public static final String RIDE_REQUESTS_LIST = "rideRequestsList";
	public static final String RIDE_OPTIONS_LIST = "rideOptionsList";
	public static final String SEARCH_ID = "searchId";
	public static final String DEFAULT_TAB = "defaultTab";

	/**
	 * Values of the FRAGMENT_TYPE extra that select which fragment fills the container.
	 */
	public static final int FIND_A_RIDE_CONFIGURATION = 0;
	public static final int SHARE_A_RIDE_CONFIGURATION = 1;
	public static final int RIDE_OPTIONS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When no Xar user is logged in, the account screen is started on top, but onCreate still
		// goes on to build the fragment underneath it.
		if (!XarAccountManagementController.getInstance(this).isXarUserLogged()) {
			Intent intent = new Intent(this, XarAccountActivity.class);
			startActivity(intent);
		}

		Bundle extras = getIntent().getExtras();
		// Only on first creation; after recreation the fragment manager restores the fragment
		// already in the container, so skipping this keeps that fragment and its state.
		if (savedInstanceState == null) {
			// A missing extra yields -1, which falls through to the default case and leaves the
			// container empty.
			int fragmentType = extras.getInt(FRAGMENT_TYPE, -1);

			switch (fragmentType) {
				case FIND_A_RIDE_CONFIGURATION:
					XarRideOptionListFromSearchRideFragment findARFragment = XarRideOptionListFromSearchRideFragment.newInstance(extras.getInt(SEARCH_ID),
							extras.getParcelableArrayList(RIDE_OPTIONS_LIST));
					getSupportFragmentManager().beginTransaction().replace(R.id.container, findARFragment, "XarRideOptionListFromSearchRideFragment").commit();

					break;
				case SHARE_A_RIDE_CONFIGURATION:
					XarTravellerOptionListFromRideShareFragment shareARFragment = XarTravellerOptionListFromRideShareFragment.newInstance(extras.getInt(RIDE_OFFER_ID),
							extras.getParcelableArrayList(RIDE_REQUESTS_LIST));
					getSupportFragmentManager().beginTransaction().replace(R.id.container, shareARFragment, "XarTravellerOptionListFromRideShareFragment").commit();

					break;

				case RIDE_OPTIONS:
					XarMyRideOptionsFragment fragment = XarMyRideOptionsFragment.newInstance();
					// Opens on the tab given by DEFAULT_TAB, or on the driver tab when that extra
					// is absent.
					fragment.setDefaultTab(extras.getInt(DEFAULT_TAB, XarMyRideOptionsFragment.TAB_DRIVER));
					getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "RideOptionsFragment").commit();
					break;
				default:
					break;
			}
		}
	}
}
