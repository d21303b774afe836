/*
 * Shows the driver's rides in a swipe-to-refresh list and lets the user open or cancel one. The
 * data comes from XarMyRidesController. onResume registers this fragment and starts a load, and
 * the controller's Integer events arrive in onEvent. That method drives the refresh spinner and,
 * on finish, copies the controller's rides and ride offers into the adapter. Taps come back
 * through onClick via the adapter's getItemClicked and lead either to the cancel dialog or to
 * XarRideOfferFragment. Confirming the dialog asks XarRideOfferController to cancel, and the
 * cancel events then reload the list.
 */
package com.meldanex.lago.xar;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldanex.lago.CustomViews.XarLoadingFragmentDialog;
import com.meldanex.lago.CustomViews.XarMessageTwoButtonsDialogFragment;
import com.meldanex.lago.R;
import com.meldanex.lago.adapters.XarMyRidesDriverFragmentAdapter;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.controller.XarMyRidesController;
import com.meldanex.lago.controller.XarRideOfferController;
import com.meldanex.lago.datamodel.XarMyRide;
import com.meldanex.lago.datamodel.XarPendingTravellerRequestInsideRideOffer;
import com.meldanex.lago.datamodel.XarRideOffer;
import com.meldanex.lago.util.GoogleAnalyticsUtils;
import com.meldanex.lago.xar.listhelper.XarListItem;

import java.util.ArrayList;

public class XarMyRidesDriverListFragment extends Fragment implements XarMessageTwoButtonsDialogFragment.DialogClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    final String TAG = getClass().getSimpleName();

    /**
     * Row index used both to pick the ride offer opened from a tap and to redraw one row after a
     * failed cancel; it starts at 0.
     */
    int mAdapterSelectedItem = 0;

    // Fragments
    XarLoadingFragmentDialog mLoadingFragmentDialog;

    // Controllers
    XarMyRidesController mMyRidesController;
    XarRideOfferController mRideOfferController;

    //UI
    RecyclerView mListViewRideOffers;
    XarMyRidesDriverFragmentAdapter mRideOffersAdapter;
    XarMessageTwoButtonsDialogFragment mCancelDialog;
    SwipeRefreshLayout mRefreshView;
    RecyclerView.LayoutManager mLayoutManager;

    // status
    boolean mLoading;

    public XarMyRidesDriverListFragment() {
    }

    public static XarMyRidesDriverListFragment newInstance() {
        XarMyRidesDriverListFragment fragment = new XarMyRidesDriverListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the options menu; no menu callbacks are
        // overridden in this class.
        setHasOptionsMenu(true);
        // Both controllers are fetched once here and reused for the fragment's life; registering
        // for their events is left to onResume and undone in onPause.
        mMyRidesController = XarMyRidesController.getInstance(getActivity());
        mRideOfferController = XarRideOfferController.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.xar_fragment_my_rides, container, false);
        mRefreshView = (SwipeRefreshLayout) v.findViewById(R.id.refreshView);
        mRefreshView.setOnRefreshListener(this);

        // Set the adapter
        mListViewRideOffers = (RecyclerView) v.findViewById(R.id.list_view_my_rides);

        // The adapter starts with an empty list and is handed this fragment, the
        // View.OnClickListener whose onClick reads getItemClicked; real rows arrive later through
        // setData in populateMyRidesListView.
        mRideOffersAdapter = new XarMyRidesDriverFragmentAdapter(getContext(), new ArrayList<>(), this);
        mListViewRideOffers.setAdapter(mRideOffersAdapter);
        mListViewRideOffers.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mListViewRideOffers.setLayoutManager(mLayoutManager);

        // Created once per view: the "No" button only redraws the list, and the "Yes" button
        // starts the cancel (see the two dialog callbacks at the end of the class).
        mCancelDialog = XarMessageTwoButtonsDialogFragment.getInstance("Are you sure you want to cancel this ride?", "No", "Yes");
        // Targets this fragment so the dialog can report its button presses to the
        // DialogClickListener methods here.
        mCancelDialog.setTargetFragment(this, 0);
        // Created up front; the cancel-start event recreates it if the field is null.
        mLoadingFragmentDialog = XarLoadingFragmentDialog.newInstance();

        mListViewRideOffers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Loads the next page when the last item becomes visible: with 10 items, position
                // 9 on screen calls loadMoreMyRidesAsDriver. mLoading blocks repeat calls from
                // further scroll events until the driver finish event clears it.
                int totalItem = mLayoutManager.getItemCount();
                int lastVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                if (!mLoading && lastVisibleItem == totalItem - 1) {
                    mLoading = true;
                    mMyRidesController.loadMoreMyRidesAsDriver();
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsUtils.analyticsTrackScreenView(getContext(), "List My Rides (My Rides)");
        // Registering before starting the load lets this fragment receive that load's start and
        // finish events; events sent while paused are not received, because onPause unregisters.
        mMyRidesController.registerForEvents(this);
        mMyRidesController.loadMyRidesAsDriver();
        mRideOfferController.registerForEvents(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMyRidesController.unregisterForEvents(this);
        mRideOfferController.unregisterForEvents(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the whole driver list; the spinner is switched off again by the
        // finish or error event.
        mMyRidesController.loadMyRidesAsDriver();
    }

    private void populateMyRidesListView() {

        // Runs on the finish event, when the controller holds the loaded rides. An empty list gets
        // a white background and a non-empty one light gray.
        ArrayList<XarMyRide> data = mMyRidesController.getMyRidesAsDriver();

        if (data.size() == 0)
        {
            mListViewRideOffers.setBackgroundColor(Color.WHITE);
        }
        else
        {
            mListViewRideOffers.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.xar_light_gray));
        }
        mRideOffersAdapter.setData(data);

        // Ride offers are kept apart from the rows; when the controller returns null, the adapter
        // keeps the offers it already held.
        ArrayList<XarRideOffer> rideOfferList = mMyRidesController.getRideOffers();
        if (rideOfferList != null) {
            mRideOffersAdapter.setRideOffers(rideOfferList);
        }
    }

    public void onEvent(Integer eventMessage) {
        switch (eventMessage) {
            // loading my rides started
            case XarConstantMessageEvent.MESSAGE_MY_RIDES_DRIVER_START:
                // Posted to the view's message queue rather than set directly, so the spinner
                // change runs after the current layout pass; setting it before layout can leave
                // the indicator hidden.
                mRefreshView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshView.setRefreshing(true);
                    }
                });
                break;
            // loading my rides completed
            case XarConstantMessageEvent.MESSAGE_MY_RIDES_DRIVER_FINISH:
                mRefreshView.setRefreshing(false);
                populateMyRidesListView();
                // Clears the paging guard set by the scroll listener, so the next scroll to the
                // bottom can load more.
                mLoading = false;
                break;
            // loading my rides failed
            case XarConstantMessageEvent.MESSAGE_MY_RIDES_DRIVER_ERROR:
                mRefreshView.setRefreshing(false);
                break;

            // ride offer cancel started
            case XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_OFFER_START:
                // Shows a progress dialog while the cancel runs.
                if (mLoadingFragmentDialog == null) {
                    mLoadingFragmentDialog = XarLoadingFragmentDialog.newInstance();
                }
                mLoadingFragmentDialog.show(getFragmentManager(), "XarLoadingFragmentDialog");
                break;
            // ride offer cancel completed
            case XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_OFFER_FINISH:
                // The isShown check avoids dismissing a dialog that never appeared. The list is
                // then reloaded with the spinner visible, so the cancelled ride's new state shows.
                if ((mLoadingFragmentDialog != null) && (mLoadingFragmentDialog.isShown())) {
                    mLoadingFragmentDialog.dismiss();
                }
                mRefreshView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshView.setRefreshing(true);
                    }
                });
                mMyRidesController.loadMyRidesAsDriver();
                break;
            // ride offer cancel failed
            case XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_OFFER_ERROR:
                if ((mLoadingFragmentDialog != null) && (mLoadingFragmentDialog.isShown())) {
                    mLoadingFragmentDialog.dismiss();
                }
                // After the toast, the row at mAdapterSelectedItem is redrawn from its current
                // data.
                Toast.makeText(getContext(), "An error has occurred trying to cancel this ride. Please, Try again.", Toast.LENGTH_SHORT).show();
                mRideOffersAdapter.notifyItemChanged(mAdapterSelectedItem);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // The adapter records which row was tapped, and its data is read as a XarMyRide.
        XarListItem listItem = mRideOffersAdapter.getItemClicked();
        XarMyRide item = (XarMyRide) listItem.getData();

        // Go to Ride Offer Fragment if not a header item, and offer or bookings is not canceled or in past
        if (!listItem.isHeader() && !item.isPastRide() && item.isActive()) {
            // bottom_wrapper asks for cancel confirmation, and surface_view opens the ride offer
            // details.
            switch (v.getId()) {
                case R.id.bottom_wrapper:
                    mCancelDialog.show(getFragmentManager(), "XarTitleTextButtonDialogFragment");
                    break;
                case R.id.surface_view:
                    ArrayList<XarRideOffer> rideOffers = mRideOffersAdapter.getRideOffers();
                    if (rideOffers != null){
                        // The offer is looked up by mAdapterSelectedItem and opened only when that
                        // index exists: with 3 offers and index 0 it opens offer 0, and with an
                        // empty list nothing happens. The details fragment replaces the container
                        // and goes on the back stack, so Back returns to this list.
                        if (rideOffers.size() > mAdapterSelectedItem) {
                            ArrayList<XarPendingTravellerRequestInsideRideOffer> pendingTravellerRequest = (ArrayList<XarPendingTravellerRequestInsideRideOffer>) rideOffers.get(mAdapterSelectedItem).getPendingTravellerRequest();
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.container, XarRideOfferFragment.newInstance(item, pendingTravellerRequest), XarRideOfferFragment.TAG)
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public void onDialogLeftButtonPressed() {
        // "No" in the cancel dialog redraws every row without changing the data.
        mRideOffersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDialogRightButtonPressed() {

        XarListItem listItem =  mRideOffersAdapter.getItemClicked();
        XarMyRide myRide = (XarMyRide) listItem.getData();
        // Only driver ride offers (OBJECT_TYPE_XAR_RIDE_OFFER) are cancelled here. Any other type
        // does nothing.
        switch(myRide.getObjectType()){
            // driver ride offer
            case XarMyRide.OBJECT_TYPE_XAR_RIDE_OFFER:
                // Sends the "cancel" action with the ride's id and seat count; progress comes back
                // as the CANCEL_RIDE_OFFER events handled in onEvent.
                mRideOfferController.modifyRideOffer(myRide.getId(), "cancel", myRide.getSeats());
                break;
            default:
                break;
        }
    }
}
