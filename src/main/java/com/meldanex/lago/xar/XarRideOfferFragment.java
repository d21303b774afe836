/*
 * Shows one ride offer from the driver's side: a map with pickup and dropoff markers, the time and
 * place names, and a swipeable list of bookings, pending requests and available travellers. From
 * here the driver can cancel the ride, call or message a person, or open the full requests screen.
 * The XarMyRide argument supplies the offer id, and onCreate asks XarRideOfferInfoController for
 * the full offer. The result arrives as an Integer event in onEvent, which rebuilds the list
 * through fillAdapter and redraws the map. Cancelling goes through a confirmation dialog and
 * XarRideOfferController, and start, finish and error events show and dismiss a loading dialog
 * found by tag.
 */
package com.meldanex.lago.xar;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldanex.lago.CustomViews.XarLoadingFragmentDialog;
import com.meldanex.lago.CustomViews.XarMessageTwoButtonsDialogFragment;
import com.meldanex.lago.CustomViews.XarSendSMSDialogFragment;
import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.R;
import com.meldanex.lago.adapters.XarSwipeOptionsAdapter;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.controller.XarRideOfferController;
import com.meldanex.lago.controller.XarRideOfferInfoController;
import com.meldanex.lago.datamodel.XarAvailableTraveller;
import com.meldanex.lago.datamodel.XarBooking;
import com.meldanex.lago.datamodel.XarMapPoint;
import com.meldanex.lago.datamodel.XarMyRide;
import com.meldanex.lago.datamodel.XarPendingRideRequest;
import com.meldanex.lago.datamodel.XarPendingTravellerRequestInsideRideOffer;
import com.meldanex.lago.datamodel.XarRideOffer;
import com.meldanex.lago.util.LogUtils;
import com.meldanex.lago.util.PermissionsUtil;
import com.meldanex.lago.util.XarUtils;

import java.util.ArrayList;
import java.util.Date;

public class XarRideOfferFragment extends Fragment implements  XarMessageTwoButtonsDialogFragment.DialogClickListener, OnMapReadyCallback, View.OnClickListener {

	public static final String TAG = LogUtils.makeLogTag(XarRideOfferFragment.class);
	/**
	 * Argument key for the XarMyRide whose id, seats, pickup time and points this fragment uses
	 * throughout.
	 */
	public static final String XAR_MY_RIDE = "xarMyRide";
	public static final String PENDING_TRAVELLER_REQUESTS = "pendingTravellerRequests";

	TextView mTextViewTitle;
	TextView mTextViewPickupTime;
	TextView mTextViewDropoffTime;
	TextView mTextViewFrom;
	TextView mTextViewTo;
	Button mButtonLeft;
	Button mButtonRight;
	Button mButtonBottom;
	LinearLayout mLinearLayoutTwoButtons;
	RecyclerView mRecyclerView;
	ImageView mImageViewCancel;

	/**
	 * Combined list rebuilt by fillAdapter in a fixed order: bookings, pending ride requests,
	 * pending traveller requests, then available travellers.
	 */
	ArrayList<XarMyRide> mUsers = new ArrayList<>();
	/**
	 * Taken from the last fetched offer and may be null; buttonRight and the Available Travellers
	 * check in onEvent test it.
	 */
	ArrayList<XarAvailableTraveller> mAvailableTravellers;
	XarSwipeOptionsAdapter mPartnersListAdapter;

	/**
	 * Null until onMapReady runs; onEvent skips map drawing while it is still null.
	 */
	GoogleMap mMap;

	XarMyRide mMyRide;

	XarRideOfferInfoController mGetRideOfferInfoController;
	XarRideOfferController mRideOfferController;



	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment XarRideOfferFragment.
	 */
	public static XarRideOfferFragment newInstance(XarMyRide myRide) {
		XarRideOfferFragment fragment = new XarRideOfferFragment();
		Bundle args = new Bundle();
		args.putParcelable(XAR_MY_RIDE, myRide);
		fragment.setArguments(args);
		return fragment;
	}

	public static XarRideOfferFragment newInstance(XarMyRide myRide, ArrayList<XarPendingTravellerRequestInsideRideOffer> pendingTravellerRequests) {
		XarRideOfferFragment fragment = new XarRideOfferFragment();
		Bundle args = new Bundle();
		args.putParcelable(XAR_MY_RIDE, myRide);
		args.putParcelableArrayList(PENDING_TRAVELLER_REQUESTS, pendingTravellerRequests);

		fragment.setArguments(args);
		return fragment;
	}

	public XarRideOfferFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mMyRide = getArguments().getParcelable(XAR_MY_RIDE);
		}

		// The adapter is built here with an empty list so it outlives view recreation; fillAdapter
		// fills it. The swipe actions go to this fragment's onClick; a row click opens
		// XarConfirmPartner on the back stack, so Back returns here.
		mPartnersListAdapter = new XarSwipeOptionsAdapter(getContext(), new ArrayList<XarMyRide>(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The call, message and cancel views are a row's swipe actions and go to the
				// fragment's own onClick switch; any other view id counts as a click on the row
				// itself.
				if (v.getId() == R.id.call || v.getId() == R.id.message || v.getId() == R.id.cancel) {
					XarRideOfferFragment.this.onClick(v);
					return;
				}
				XarMyRide userClicked = mPartnersListAdapter.getItemClicked();
				getFragmentManager().beginTransaction().replace(R.id.container,
						XarConfirmPartner.newInstance(userClicked, false), XarConfirmPartner.TAG)
						.addToBackStack(null).commit();
			}
		});
		mGetRideOfferInfoController = XarRideOfferInfoController.getInstance(getContext());

		// Needs the XAR_MY_RIDE argument, since mMyRide is dereferenced. The fetched offer comes
		// back as MESSAGE_GET_RIDE_OFFER_INFO_FINISH, which onEvent only receives between onResume
		// and onPause.
		mGetRideOfferInfoController.getRideOfferFromId(mMyRide.getId());

		mRideOfferController = XarRideOfferController.getInstance(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_ride_offer, container, false);

		mTextViewTitle = (TextView) view.findViewById(R.id.textViewTitle);

		mTextViewPickupTime = (TextView) view.findViewById(R.id.textViewTimeFrom);
		mTextViewDropoffTime = (TextView) view.findViewById(R.id.textViewTimeTo);
		mTextViewFrom = (TextView) view.findViewById(R.id.textViewFrom);
		mTextViewTo = (TextView) view.findViewById(R.id.textViewTo);
		mButtonLeft = (Button) view.findViewById(R.id.buttonLeft);
		mButtonLeft.setOnClickListener(this);
		mButtonRight = (Button) view.findViewById(R.id.buttonRight);
		// The right button starts grey with no listener; fillAdapter or
		// MESSAGE_GET_RIDE_OFFER_INFO_FINISH turns it blue and makes it clickable.
		mButtonRight.setBackgroundColor(Color.GRAY);
		mButtonBottom = (Button) view.findViewById(R.id.buttonBottom);
		mLinearLayoutTwoButtons = (LinearLayout) view.findViewById(R.id.linearLayoutTwoButtonsBottom);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		view.findViewById(R.id.imageButtonBack).setOnClickListener(this);
		mImageViewCancel = (ImageView) view.findViewById(R.id.imageButtonCancel);
		mImageViewCancel.setOnClickListener(this);

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The map is a child fragment; looking it up by tag reuses the one restored after
		// recreation instead of adding a second map.
		FragmentManager fm = getChildFragmentManager();
		SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentByTag("mapFragment");
		if (mapFragment == null) {
			// if it does not already exist, add the MapFragment
			mapFragment = new SupportMapFragment();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragmentMap, mapFragment, "mapFragment");
			ft.commit();
			// Runs the add right away instead of leaving it queued for later.
			fm.executePendingTransactions();
		}
		// The map arrives in onMapReady, which may come before or after the offer fetch finishes;
		// both paths draw markers.
		mapFragment.getMapAsync(this);

		mTextViewTitle.setText("My Rides");
		mButtonRight.setText("Available Travellers");
		mButtonLeft.setText("Cancel Ride");
		// Compares the ride's pickup time with now in the application's time zone. For a past ride
		// the left button turns grey and loses the listener set in onCreateView, so a past ride
		// cannot be cancelled from it.
		if(XarUtils.isPastDate(mMyRide.getPickupTime(), ((LagoApplication) getActivity().getApplication()).getTimeZone())) {
			mButtonLeft.setBackgroundColor(Color.GRAY);
			mButtonLeft.setOnClickListener(null);
		}
		else {
			mButtonLeft.setBackgroundColor(getContext().getResources().getColor(R.color.xar_red));
		}

		// Marks the rows as seen from the driver's side.
		mPartnersListAdapter.setIsDriver(true);
		mRecyclerView.setAdapter(mPartnersListAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setBackgroundColor(getContext().getResources().getColor(R.color.xar_light_gray));
	}

	@Override
	public void onPause() {
		super.onPause();
		mGetRideOfferInfoController.unregisterForEvents(this);
		mRideOfferController.unregisterForEvents(this);
		// Collapses the list while paused; fillAdapter in onResume sets the height again from the
		// item count.
		setRecyclerViewHeight(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers both controllers and pairs with the unregistration in onPause, so events are
		// handled only while the fragment is resumed.
		mGetRideOfferInfoController.registerForEvents(this);
		mRideOfferController.registerForEvents(this);
		// Rebuilds the list from whatever offer the controller holds now, before
		// MESSAGE_GET_RIDE_OFFER_INFO_FINISH delivers a fresh one.
		fillAdapter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				// Both confirmation dialogs set this fragment as target and share one tag, so
				// confirming either one runs onDialogRightButtonPressed.
				XarMessageTwoButtonsDialogFragment fragment = XarMessageTwoButtonsDialogFragment.getInstance("Are you sure you want to cancel this booking?", "No", "Yes");
				fragment.setTargetFragment(this, 0);
				fragment.show(getFragmentManager(), "XarTitleTextButtonDialogFragment");
				break;
			case R.id.imageButtonBack:
				FragmentManager fragmentManager = getFragmentManager();
				// Returns to the previous back stack entry, such as the screen that added this
				// fragment.
				fragmentManager.popBackStack();
				break;
			case R.id.buttonLeft:
				XarMessageTwoButtonsDialogFragment fragment2 = XarMessageTwoButtonsDialogFragment.getInstance("Are you sure you want to cancel this ride?", "No", "Yes");
				fragment2.setTargetFragment(this, 0);
				fragment2.show(getFragmentManager(), "XarTitleTextButtonDialogFragment");
				break;
			case R.id.buttonRight:
				// The list is filled with a copy of every entry in mUsers (bookings, requests and
				// travellers) only when the last offer had an available-travellers list. Otherwise
				// the requests screen gets an empty list.
				ArrayList<XarMyRide> allUsers = new ArrayList<>();
				if(mAvailableTravellers != null) {
					for (XarMyRide user : mUsers) {
						allUsers.add(user);
					}
				}
				getFragmentManager().beginTransaction().
						replace(R.id.container, XarPendingRideRequestsAndBookingsFragment.newInstance(mMyRide.getId(),allUsers, false), XarPendingRideRequestsAndBookingsFragment.TAG)
						.addToBackStack(null).commit();
				break;
			case R.id.call:
				// The row the adapter reports as clicked, which is the one whose swipe action was
				// tapped.
				XarMyRide user = mPartnersListAdapter.getItemClicked();
				String phone = user.getUser().getMobileNumber();
				// The call is placed only when the phone permission check passes; ACTION_CALL
				// dials straight away, with no dialer confirmation.
				if (PermissionsUtil.checkForCallPhonePermissions(this)) {
					if (phone != null) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + phone));
						startActivity(callIntent);
					}
					else {
						Toast.makeText(getContext(), "Contact phone not found.", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.message:
				XarMyRide user2 = mPartnersListAdapter.getItemClicked();
				String phone2 = user2.getUser().getMobileNumber();
				if (phone2 != null) {
					// Used only as the dialog title; the number itself goes to the SMS dialog.
					String name = user2.getUser().getFirstName() + " " + user2.getUser().getLastName();
					XarSendSMSDialogFragment fragment2sms = XarSendSMSDialogFragment.getInstance("Send SMS to " + name, phone2);
					fragment2sms.show(getFragmentManager(), "sendSMS");
				}
				else {
					Toast.makeText(getContext(), "Contact phone not found.", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * From KitKat on, builds an ACTION_SENDTO smsto: intent pinned to the default SMS app when one
	 * exists. Older versions use ACTION_VIEW with the mms-sms type and the number in the address
	 * extra.
	 */
	private void sendSMS(String phone) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // At least KitKat
			String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getContext());
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setType("text/plain");
			sendIntent.setData(Uri.parse("smsto:" + phone));
			sendIntent.putExtra("finishActivityOnSaveCompleted", true);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "");
			if (defaultSmsPackageName != null)// Can be null in case that there is no default, then the user would be able to choose any app that supports this intent.
			{
				sendIntent.setPackage(defaultSmsPackageName);
			}
			startActivity(sendIntent);

		}
		else // For earlier versions
		{
			Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.putExtra("address", phone);
			smsIntent.putExtra("finishActivityOnSaveCompleted", true);
			smsIntent.putExtra("sms_body", "");
			startActivity(smsIntent);
		}
	}

	/**
	 * Receives the Integer event codes posted by both controllers while this fragment is
	 * registered; codes not listed here are ignored.
	 */
	public void onEvent(Integer eventMessage) {
		switch (eventMessage) {
			case XarConstantMessageEvent.MESSAGE_GET_RIDE_OFFER_INFO_FINISH: { // ride offer info received
				fillAdapter();
				if (mMap != null) {
					XarRideOffer rideOffer = mGetRideOfferInfoController.getRideOffer();
					// The offer's begin time is passed for both the pickup and the dropoff time.
					setUpMapMarkersAndTimes(rideOffer.getSource(), rideOffer.getDestination(), rideOffer.getBeginTime(), rideOffer.getBeginTime());
					// mUsers already contains the available travellers that fillAdapter added, so
					// they are counted twice here. For example, 2 bookings and 1 available
					// traveller give 3 + 1 = 4, which is above zero, so the button is enabled if
					// the begin time has not passed.
					if (mUsers.size() + (mAvailableTravellers != null ? mAvailableTravellers.size() : 0) > 0  && !XarUtils.isPastDate(rideOffer.getBeginTime(), ((LagoApplication) getActivity().getApplication()).getTimeZone())) {
						enableButtonAvailableTravellers();
					}
				}
				break;
			}

			case XarConstantMessageEvent.MESSAGE_MODIFY_BOOKING_START: // cancel booking started
				// This tag must match the one the finish and error cases look up to dismiss the
				// dialog.
				new XarLoadingFragmentDialog().show(getFragmentManager(), "XarLoadingFragmentDialogCancelBooking");
				break;
			case XarConstantMessageEvent.MESSAGE_MODIFY_BOOKING_FINISH: { // cancel booking succeeded

				// Looked up by the tag used when MESSAGE_MODIFY_BOOKING_START showed it, so a
				// dialog that is already gone is tolerated.
				XarLoadingFragmentDialog lfd = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialogCancelBooking");
				if (lfd != null) {
					lfd.dismiss();
				}

				// Refetching the offer leads to MESSAGE_GET_RIDE_OFFER_INFO_FINISH, which rebuilds
				// the list without the cancelled booking.
				mGetRideOfferInfoController.getRideOfferFromId(mMyRide.getId());
				break;
			}
			case XarConstantMessageEvent.MESSAGE_MODIFY_BOOKING_ERROR: { // cancel booking failed

				XarLoadingFragmentDialog lfd = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialogCancelBooking");
				if (lfd != null) {
					lfd.dismiss();
				}

				Toast.makeText(getContext(), "An error has occurred trying to cancel this booking. Please, Try again.", Toast.LENGTH_SHORT).show();
				break;
			}
			case XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_OFFER_START: // cancel ride started
				new XarLoadingFragmentDialog().show(getFragmentManager(), "XarLoadingFragmentDialogCancelRide");
				break;
			case XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_OFFER_FINISH: { // cancel ride succeeded

				XarLoadingFragmentDialog lfd = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialogCancelRide");
				if (lfd != null) {
					lfd.dismiss();
				}

				// After a successful ride cancellation, the screen is left for the ride options
				// list.
				finishFragment();
				break;
			}
			case XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_OFFER_ERROR: { // cancel ride failed

				XarLoadingFragmentDialog lfd = (XarLoadingFragmentDialog) getFragmentManager().findFragmentByTag("XarLoadingFragmentDialogCancelRide");
				if (lfd != null) {
					lfd.dismiss();
				}

				Toast.makeText(getContext(), "An error has occurred trying to cancel this ride. Please, Try again.", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	void finishFragment() {

		// Starts XarRideActivity in a new, cleared task on the RIDE_OPTIONS screen with the driver
		// tab selected. The current task, including this fragment, is dropped, so Back cannot
		// return to the cancelled ride.
		Intent intent = new Intent(getContext(), XarRideActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra(XarRideActivity.FRAGMENT_TYPE, XarRideActivity.RIDE_OPTIONS);
		intent.putExtra(XarRideActivity.DEFAULT_TAB, XarMyRideOptionsFragment.TAB_DRIVER);
		startActivity(intent);
	}

	private void fillAdapter() {
		if (mUsers == null)
			mUsers = new ArrayList<>();
		// Clearing first keeps repeated calls, such as from onResume and then from the fetch
		// event, from adding the same entries twice.
		mUsers.clear();

		// Null before the first fetch completes; in that case the list stays empty and the height
		// becomes 0.
		XarRideOffer rideOffer = mGetRideOfferInfoController.getRideOffer();

		if(rideOffer != null) {
			ArrayList<XarBooking> bookings = rideOffer.getBookingList();
			if (bookings != null) {
				for (XarBooking booking : bookings) {
					mUsers.add(new XarMyRide(booking));
				}
			}


			ArrayList<XarPendingRideRequest> pendingRideRequests = (ArrayList<XarPendingRideRequest>) rideOffer.getPendingRideRequests();
			if(pendingRideRequests != null) {

				for (XarPendingRideRequest pendingRideRequest : pendingRideRequests) {
					mUsers.add(new XarMyRide(pendingRideRequest));
				}
			}

			ArrayList<XarPendingTravellerRequestInsideRideOffer> pendingTravellerRequest = (ArrayList<XarPendingTravellerRequestInsideRideOffer>) rideOffer.getPendingTravellerRequest();
			if (pendingTravellerRequest != null) {
				for (XarPendingTravellerRequestInsideRideOffer travellerRequest : pendingTravellerRequest) {
					mUsers.add(new XarMyRide(travellerRequest));
				}
			}

			mAvailableTravellers  = (ArrayList<XarAvailableTraveller>) rideOffer.getAvailableTravellers();
			if(mAvailableTravellers != null) {
				for (XarAvailableTraveller availableTraveller : mAvailableTravellers) {
					mUsers.add(new XarMyRide(availableTraveller));
				}
			}

		}

		// Hands the rebuilt list to the adapter that the RecyclerView shows.
		mPartnersListAdapter.addAll(mUsers);

		// The list height depends on the item count: 0 items give 0dp, 1 item gives 60dp, and 2 or
		// more give 120dp. For example, 5 entries still get 120dp and scroll inside that space.
		switch(mUsers.size()) {
			case 0:
				setRecyclerViewHeight(0);
				break;
			case 1:
				setRecyclerViewHeight(60);
				break;
			default:
				setRecyclerViewHeight(120);
		}
		// Enables the Available Travellers button whenever the list has entries, without the
		// past-date check that onEvent applies.
		if(mUsers.size() > 0) {
			mButtonRight.setBackgroundColor(getContext().getResources().getColor(R.color.xar_blue));
			mButtonRight.setOnClickListener(this);
		}
	}

	/**
	 * Applies the same blue colour and listener as the non-empty case of fillAdapter.
	 */
	private void enableButtonAvailableTravellers() {
		mButtonRight.setBackgroundColor(getContext().getResources().getColor(R.color.xar_blue));
		mButtonRight.setOnClickListener(this);
	}

	@Override
	public void onDialogLeftButtonPressed() {
		// Do nothing
	}

	@Override
	public void onDialogRightButtonPressed() {
		// Reached from both confirmation dialogs; it calls modifyRideOffer with the "cancel"
		// action, the ride id and the ride's seat count.
		mRideOfferController.modifyRideOffer(mMyRide.getId(), "cancel", mMyRide.getSeats());
	}


	void setUpMapMarkersAndTimes(XarMapPoint source, XarMapPoint destination, int pickupTime, int dropoffTime) {
		// Clear earlier markers, add pickup and dropoff markers, then fit the camera to both.
		mMap.clear();
		// Removing earlier markers first lets the method be called again, from onMapReady and then
		// from the fetch event, without stacking markers.
		LatLng pickupPoint = source.getLatLng();
		Marker markerFrom = mMap.addMarker(new MarkerOptions().position(pickupPoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue)).title("Pickup Location"));
		markerFrom.showInfoWindow();
		LatLng dropoffPoint = destination.getLatLng();
		Marker markerTo = mMap.addMarker(new MarkerOptions().position(dropoffPoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green)).title("DropOff Location"));
		markerTo.showInfoWindow();

		// The pickup time is converted from POSIX time to milliseconds and formatted in the time
		// zone of the pickup location, not the application's time zone.
		mTextViewPickupTime.setText(XarUtils.getDateTimeStringForTimeZone(
				new Date(XarUtils.getTimeFromPosixToMillis(pickupTime)),
				XarUtils.getTimeZoneFromLatLng(pickupPoint), getContext(), markerFrom, markerTo));

		mTextViewFrom.setText(String.format("%s %s", getResources().getString(R.string.from_2) , source.getName()));
		mTextViewTo.setText(String.format("%s %s", getResources().getString(R.string.to_2) , destination.getName()));

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(source.getLatLng()).include(destination.getLatLng());
		// Fits both points with 10 pixels of padding, then zooms out half a level from that result
		// to leave room around the markers and their info windows.
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));

		CameraPosition cp = mMap.getCameraPosition();
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cp.target, cp.zoom - 0.5f));
	}

	void setRecyclerViewHeight(int height) {
		ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
		// Converts dp to pixels with the display density; for example, 60 dp at a density of 2.0
		// becomes 120 pixels.
		params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
		mRecyclerView.setLayoutParams(params);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		if (mMyRide != null) {
			// Draws from the ride passed in the arguments so the map shows something before
			// MESSAGE_GET_RIDE_OFFER_INFO_FINISH arrives; pickup time is passed for both times.
			setUpMapMarkersAndTimes(mMyRide.getPickupPoint(), mMyRide.getDropoffPoint(), mMyRide.getPickupTime(), mMyRide.getPickupTime());
		}
	}



}
