/*
 * Lists the traveller's bookings and persisted searches in a swipe-to-refresh list and lets the
 * user open or cancel a persisted search. onResume registers with three controllers and asks
 * XarMyRidesController to load. The controller's Integer events reach onEvent, which drives the
 * spinner and, on finish, copies getMyRidesAsTraveller into the adapter. Taps come through
 * onClick, which acts only on non-header rows whose time is not past. Confirming the cancel dialog
 * calls XarSearchController.cancelPersistedSearch, and its finish event reloads the list.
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
import com.meldanex.lago.adapters.XarMyRidesTravellerFragmentAdapter;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.controller.XarModifyBookingController;
import com.meldanex.lago.controller.XarMyRidesController;
import com.meldanex.lago.controller.XarSearchController;
import com.meldanex.lago.datamodel.XarSearch;
import com.meldanex.lago.util.XarUtils;
import com.meldanex.lago.xar.listhelper.XarListItem;

import java.util.ArrayList;

public class XarMyRidesTravellerListFragment extends Fragment implements XarMessageTwoButtonsDialogFragment.DialogClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    final String TAG = getClass().getSimpleName();

    /**
     * Row index redrawn after a failed cancel; it starts at 0.
     */
    int mAdapterSelectedItem = 0;

    // Fragments
    XarLoadingFragmentDialog mLoadingFragmentDialog;

    // Controllers
    XarMyRidesController mMyRidesController;
    XarModifyBookingController mModifyBookingController;
    XarSearchController mSearchController;

    //UI
    RecyclerView mRecyclerView;
    XarMyRidesTravellerFragmentAdapter mMyRidesTravellerAdapter;
    XarMessageTwoButtonsDialogFragment mCancelDialog;
    SwipeRefreshLayout mRefreshView;
    RecyclerView.LayoutManager mLayoutManager;


    public XarMyRidesTravellerListFragment() {
    }

    public static XarMyRidesTravellerListFragment newInstance() {
        XarMyRidesTravellerListFragment fragment = new XarMyRidesTravellerListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Controllers are fetched once here; event registration is done in onResume and paired
        // with onPause.
        mMyRidesController = XarMyRidesController.getInstance(getContext());
        mModifyBookingController = XarModifyBookingController.getInstance(getContext());
        mSearchController = XarSearchController.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.xar_fragment_my_rides, container, false);
        mRefreshView = (SwipeRefreshLayout) v.findViewById(R.id.refreshView);
        mRefreshView.setOnRefreshListener(this);

        // Set the adapter
        mRecyclerView = (RecyclerView) v.findViewById(R.id.list_view_my_rides);

        // The adapter starts empty and is handed this fragment, whose onClick reads the adapter's
        // getItemClicked to find the tapped row.
        mMyRidesTravellerAdapter = new XarMyRidesTravellerFragmentAdapter(getContext(), new ArrayList<>(), this);
        mRecyclerView.setAdapter(mMyRidesTravellerAdapter);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // "No" only redraws the rows, and "Yes" cancels the tapped persisted search (see the
        // dialog callbacks at the end).
        mCancelDialog = XarMessageTwoButtonsDialogFragment.getInstance("Are you sure you want to cancel this ride?", "No", "Yes");
        // Targets this fragment so the dialog reports its button presses to the
        // DialogClickListener methods here.
        mCancelDialog.setTargetFragment(this, 0);
        mLoadingFragmentDialog = XarLoadingFragmentDialog.newInstance();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the load starts lets this fragment receive that load's start and
        // finish events.
        mMyRidesController.registerForEvents(this);
        mMyRidesController.loadMyRidesAsTraveller();
        mModifyBookingController.registerForEvents(this);
        mSearchController.registerForEvents(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMyRidesController.unregisterForEvents(this);
        mModifyBookingController.unregisterForEvents(this);
        mSearchController.unregisterForEvents(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the whole list; the finish or error event turns the spinner off.
        mMyRidesController.loadMyRidesAsTraveller();
    }

    private void populateRideRequestsListView() {
        // Runs on the finish event; an empty list gets a white background and a non-empty one
        // light gray.
        ArrayList<XarSearch> data = mMyRidesController.getMyRidesAsTraveller();
        if (data.size() == 0)
        {
            mRecyclerView.setBackgroundColor(Color.WHITE);
        }
        else
        {
            mRecyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.xar_light_gray));
        }
        mMyRidesTravellerAdapter.setData(data);
    }

    public void onEvent(Integer eventMessage)
    {
        switch (eventMessage) {
            // loading my rides started
            case XarConstantMessageEvent.MESSAGE_MY_RIDES_TRAVELLER_START:
                // Posted so the spinner change runs after the current layout pass; set directly
                // before layout, the indicator may not appear.
                mRefreshView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshView.setRefreshing(true);
                    }
                });
                break;
            // loading my rides completed
            case XarConstantMessageEvent.MESSAGE_MY_RIDES_TRAVELLER_FINISH:
                mRefreshView.setRefreshing(false);
                populateRideRequestsListView();
                break;
            // loading my rides failed
            case XarConstantMessageEvent.MESSAGE_MY_RIDES_TRAVELLER_ERROR:
                mRefreshView.setRefreshing(false);
                // A failed load stops the spinner and shows a short toast; the list keeps the data
                // it had before.
                Toast.makeText(getActivity(), "An error has occurred trying to get bookings and/or persisted searches from server", Toast.LENGTH_SHORT).show();
                break;

            // cancel started
            case XarConstantMessageEvent.MESSAGE_CANCEL_PERSISTED_SEARCH_START:
                // Shows a progress dialog while the cancel runs, recreating it if the field is
                // null.
                if (mLoadingFragmentDialog == null) {
                    mLoadingFragmentDialog = XarLoadingFragmentDialog.newInstance();
                }
                mLoadingFragmentDialog.show(getFragmentManager(), "XarLoadingFragmentDialog");
                break;
            // cancel completed
            case XarConstantMessageEvent.MESSAGE_CANCEL_PERSISTED_SEARCH_FINISH:
                // The isShown check avoids dismissing a dialog that never appeared; the list is
                // then reloaded with the spinner visible, so the cancelled search drops out of
                // view.
                if ((mLoadingFragmentDialog != null) && (mLoadingFragmentDialog.isShown())) {
                    mLoadingFragmentDialog.dismiss();
                }
                mRefreshView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshView.setRefreshing(true);
                    }
                });
                mMyRidesController.loadMyRidesAsTraveller();
                break;
            // cancel failed
            case XarConstantMessageEvent.MESSAGE_CANCEL_PERSISTED_SEARCH_ERROR:
                if ((mLoadingFragmentDialog != null) && (mLoadingFragmentDialog.isShown())) {
                    mLoadingFragmentDialog.dismiss();
                }
                Toast.makeText(getContext(), "An error has occurred trying to cancel this ride. Please, Try again.", Toast.LENGTH_SHORT).show();
                // After the toast, the row at mAdapterSelectedItem is redrawn from its current
                // data.
                mMyRidesTravellerAdapter.notifyItemChanged(mAdapterSelectedItem);
                break;
            default:
                break;
        }
    }

    /**
     * A row is clickable when its time, converted by XarUtils.getTimeFromPosixToMillis, is at or
     * after now. For example, a time one hour ahead gives true, one minute ago gives false, and
     * exactly the current millisecond still counts as clickable.
     */
    boolean isClickable(XarSearch myRide){

        boolean isClickable = false;
        // Past rides are not clickable
        if (XarUtils.getTimeFromPosixToMillis(myRide.getTime()) >= System.currentTimeMillis()) {
            isClickable = true;
        }
        return isClickable;
    }

    @Override
    public void onClick(View v) {

        // The adapter records which row was tapped, and its data is read as a XarSearch.
        XarListItem listItem = mMyRidesTravellerAdapter.getItemClicked();
        XarSearch xarSearch = (XarSearch) listItem.getData();
        // Go to Persisted search Fragment if not a header item and not in the past
        if (!listItem.isHeader() && isClickable(xarSearch)) {
            // bottom_wrapper asks for cancel confirmation, and surface_view opens the persisted
            // search.
            switch (v.getId()) {
                case R.id.bottom_wrapper:
                    mCancelDialog.show(getFragmentManager(), "XarTitleTextButtonDialogFragment");
                    break;
                case R.id.surface_view:
                    // Replaces the container and goes on the back stack, so Back returns to this
                    // list.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, XarPersistedSearchFragment.newInstance(xarSearch), XarPersistedSearchFragment.TAG)
                            .addToBackStack(null)
                            .commit();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDialogLeftButtonPressed() {
        // "No" redraws every row without changing the data.
        mMyRidesTravellerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDialogRightButtonPressed() {
        XarListItem listItem =  mMyRidesTravellerAdapter.getItemClicked();
        XarSearch xarSearch = (XarSearch) listItem.getData();
        // Cancels by search id; the result comes back as the CANCEL_PERSISTED_SEARCH events in
        // onEvent, which reload the list on success.
        mSearchController.cancelPersistedSearch(xarSearch.getSearchId());
    }
}
