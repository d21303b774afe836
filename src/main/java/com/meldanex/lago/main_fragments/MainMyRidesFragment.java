/*
 * Shows the user's favourite trips in a RecyclerView, or an empty-state view when there are none.
 * Each onStart reloads the list from FavoritesController and builds a new adapter. It also
 * attaches a swipe handler that removes a favourite and a touch listener that opens the tapped
 * trip through MainActivity. Both handlers index listTripHistory by adapter position, so that list
 * must stay in step with the rows.
 */
package com.meldanex.lago.main_fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meldanex.lago.MainActivity;
import com.meldanex.lago.R;
import com.meldanex.lago.adapters.TripHistoryAdapter;
import com.meldanex.lago.controller.FavoritesController;
import com.meldanex.lago.datamodel.TripHistory;
import com.meldanex.lago.util.GoogleAnalyticsUtils;

import java.util.List;

public class MainMyRidesFragment extends Fragment {

    FavoritesController  favoritesController;
    RecyclerView listViewMyRides;
    RecyclerView.LayoutManager layoutManager;
    TripHistoryAdapter tripHistoryAdapter;
    List<TripHistory> listTripHistory;
    ItemTouchHelper itemTouchHelper;
    RecyclerView.OnItemTouchListener rideTouchListener;

    public MainMyRidesFragment() {
        // Required empty public constructor
    }

    public static MainMyRidesFragment newInstance() {
        MainMyRidesFragment fragment = new MainMyRidesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched once per fragment instance; updateView uses it on every onStart.
        favoritesController = FavoritesController.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_main_myrides, container, false);

        listViewMyRides = (RecyclerView)v.findViewById(R.id.listViewMyRides);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full layout pass when rows change.
        listViewMyRides.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());

        listViewMyRides.setLayoutManager(layoutManager);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading here rather than in onCreateView picks up favourites changed while the
        // fragment was stopped.
        updateView();
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsUtils.analyticsTrackScreenView(getContext(), "List My Rides (My Rides)");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void updateView() {

        // get the list of recents trip history
        listTripHistory = favoritesController.getListFavoriteTripHistory();

        // On an empty list the earlier adapter and handlers stay attached; maybeHideList then
        // hides the list.
        if (listTripHistory != null && listTripHistory.size() > 0) {
            populateMyRidesListView();
        }

        maybeHideList();
    }

    private void maybeHideList() {

        // Set the visibility of the empty view
        View nofavoritesView = getView().findViewById(R.id.nofavorites);

        if (listTripHistory != null && listTripHistory.size() > 0) {
            nofavoritesView.setVisibility(View.GONE);
            listViewMyRides.setVisibility(View.VISIBLE);
        } else {
            nofavoritesView.setVisibility(View.VISIBLE);
            listViewMyRides.setVisibility(View.GONE);
        }
    }

    private void populateMyRidesListView() {
        tripHistoryAdapter = new TripHistoryAdapter(listTripHistory);

        listViewMyRides.setAdapter(tripHistoryAdapter);
        tripHistoryAdapter.notifyDataSetChanged();

        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int position = viewHolder.getAdapterPosition();

                TripHistory item = listTripHistory.get(position);
                // The local entry is removed only when the controller reports that the removal
                // succeeded, which keeps the list matching the stored favourites.
                if (item != null && favoritesController.removeFromFavorites(item)) {
                    listTripHistory.remove(position);
                    tripHistoryAdapter.notifyDataSetChanged();

                    // May have to hide the list
                    maybeHideList();
                }
            }
        };

        // Every call builds new handlers, so the old helper and touch listener are detached first;
        // otherwise repeated onStart calls would stack them, and one swipe or tap would be handled
        // several times.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(listViewMyRides);

        // onSingleTapUp returns true, so the launch code below runs on a tap rather than on a
        // scroll or swipe.
        final GestureDetector tapDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        if (rideTouchListener != null) {
            listViewMyRides.removeOnItemTouchListener(rideTouchListener);
        }
        rideTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public void onTouchEvent(RecyclerView recycler, MotionEvent event) {
            }
            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {

                View childView = view.findChildViewUnder(event.getX(), event.getY());
                int position = view.getChildAdapterPosition(childView);

                if (childView != null && tapDetector.onTouchEvent(event)) {

                    // The adapter position is used, not the row's index on screen, so the right
                    // trip is chosen after scrolling.
                    TripHistory tripHistory = listTripHistory.get(position);

                    GoogleAnalyticsUtils.analyticsTrackEventButtonPressWithLabel(getContext(),
                            "My Ride Route tapped (Ride Now - Home)", -1,
                            tripHistory.getFromTitle(),
                            tripHistory.getToTitle(),
                            tripHistory.getTimeString(getContext()));

                    ((MainActivity)getActivity()).launchRideNowFragment(tripHistory);
                }

                // Returning false leaves the event with the RecyclerView, so scrolling and
                // swipe-to-remove keep working while taps are watched.
                return false;
            }
        };
        listViewMyRides.addOnItemTouchListener(rideTouchListener);
    }

}
