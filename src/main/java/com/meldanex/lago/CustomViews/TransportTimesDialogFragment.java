/*
 * Shows the trips of one trip group as a tappable list, and makes the tapped trip the group's
 * displayed trip. newInstance puts the position, time zone, date and time type into the argument
 * Bundle, and onCreate reads them back. onCreateView takes the group at that position from the
 * shared TripkitController list, sorts its trips and binds them to the adapter. Each row shows the
 * duration, the start and end times in the given zone, and one node per drawn segment. A tap
 * changes the group's displayed trip, calls the listener with the position and dismisses the
 * dialog.
 */
package com.meldanex.lago.CustomViews;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilin.android.common.model.Trip;
import com.elrilin.android.common.model.TripGroup;
import com.elrilin.android.common.model.TripSegment;
import com.meldanex.lago.R;
import com.meldanex.lago.controller.TripkitController;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.TripUtils;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TransportTimesDialogFragment extends DialogFragment {

    /**
     * Keys for the argument Bundle written in newInstance and read in onCreate.
     */
    private static final String POSITION = "POSITION";
    private static final String TIME_ZONE = "TIME_ZONE";
    private static final String DATE_SELECTED = "DATE_SELECTED";
    private static final String TIME_TYPE = "TIME_TYPE";

    private int tripPosition;
    private TimeZone timeZone;
    private TripGroup tripGroup;
    private long dateSelected;
    private int timeTypeSelected;

    /**
     * Maximum walking time in seconds, read from the controller in onCreateView and handed to
     * every JourneyElementNode the adapter builds.
     */
    private long walkMaxLimit;

    private TransportTimeDialogListener listener;


    /**
     * The listener goes into a plain field rather than the Bundle, so a fragment rebuilt from its
     * arguments has a null listener, which the click handler tolerates.
     */
    public static TransportTimesDialogFragment newInstance(int thePosition, TimeZone theTimeZone, long theDateSelected, int theTimeType, TransportTimeDialogListener theListener) {
        TransportTimesDialogFragment frag = new TransportTimesDialogFragment();
        frag.listener = theListener;
        Bundle args = new Bundle();
        args.putInt(POSITION, thePosition);
        args.putSerializable(TIME_ZONE, theTimeZone);
        args.putLong(DATE_SELECTED, theDateSelected);
        args.putInt(TIME_TYPE, theTimeType);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance.
        tripPosition = getArguments().getInt(POSITION);
        timeZone = (TimeZone) getArguments().getSerializable(TIME_ZONE);
        dateSelected = getArguments().getLong(DATE_SELECTED);
        timeTypeSelected = getArguments().getInt(TIME_TYPE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setTitle(R.string.transport_times_title);

        View v = inflater.inflate(R.layout.dialog_transport_times, container, false);

        final TripkitController tripkitController = TripkitController.getInstance(getContext());

        walkMaxLimit = tripkitController.getMaxWalkingTimeSecs();

        // tripPosition indexes the controller's shared group list and must be in range, or get
        // throws. The same index is passed back to the listener.
        this.tripGroup = tripkitController.getListTripGroup().get(tripPosition);

        ListView timesListView = (ListView) v.findViewById(R.id.transportTimesListView);

        //Trips of the group, sorted by the selected date and time type
        List<Trip> tripList = CommonFunctions.sortTripsByDateAndTimeSelected(tripGroup, dateSelected, timeTypeSelected);

        //Create and set the adapter
        final TransportTimesListViewAdapter timesAdapter = new TransportTimesListViewAdapter(getContext(), tripList);
        timesListView.setAdapter(timesAdapter);

        //Set item selection listener
        timesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The shared group is changed before the listener runs, so the listener already
                // sees the newly chosen trip.
                tripGroup.changeDisplayTrip(timesAdapter.getItem(position));

                if (listener != null) {
                    listener.timeHasBeenSelected(tripPosition);
                }

                dismiss();
            }
        });

        return v;
    }

    /**
     * Callback receiving the position of the group whose displayed trip was just changed.
     */
    public interface TransportTimeDialogListener {
        void timeHasBeenSelected(int tripPosition);
    }

    // Create the adapter to convert the array to views
    private class TransportTimesListViewAdapter extends ArrayAdapter<Trip> {
        /**
         * Kept for the system inflater service in getView and for resources in the segment margin.
         */
        private Context context;

        public TransportTimesListViewAdapter(Context context, List<Trip> items) {
            super(context, 0, items);
            this.context = context;
        }

        /**
         * Holds the row's views, looked up once at inflation and kept as the row's tag, so a
         * recycled row skips findViewById.
         */
        private class ViewHolder {
            private TextView textViewRouteOptionDuration;
            private TextView textViewRouteOptionTimePart1, textViewRouteOptionTimePart2;
            private LinearLayout linearLayoutRouteOptionHorizontalJourneys;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            JourneyElementNode lastJourneyNode;
            TripSegment tripSegment;
            Trip trip;

            // Get the data item for this position
            trip = getItem(position);

            ViewHolder holder;

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Inflated with a null parent, so the row's own layout parameters are not applied
                // from a parent.
                convertView = mInflater.inflate(R.layout.item_transport_time, null);

                holder = new ViewHolder();
                holder.textViewRouteOptionDuration = (TextView) convertView.findViewById(R.id.textViewRouteOptionDuration);
                holder.textViewRouteOptionTimePart1 = (TextView) convertView.findViewById(R.id.textViewRouteOptionTimePart1);
                holder.textViewRouteOptionTimePart2 = (TextView) convertView.findViewById(R.id.textViewRouteOptionTimePart2);
                holder.linearLayoutRouteOptionHorizontalJourneys = (LinearLayout) convertView.findViewById(R.id.linearLayoutRouteOptionHorizontalJourneys);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Populate the data into the template view using the data object
            String durationText = "(" + CommonFunctions.getTimeString((long) trip.getTimeCost()) + ")";
            holder.textViewRouteOptionDuration.setText(durationText);

            Date tripDate = new Date();
            // The seconds value is cast to long before multiplying by 1000, so the product is
            // computed in long. For example, 1,500,000,000 s becomes 1,500,000,000,000 ms, which
            // is beyond the int range.
            tripDate.setTime((long) (trip.getStartTimeInSecs()) * 1000);

            String timeFormatted = CommonFunctions.getTimeInHHMM(tripDate, timeZone, getContext());

            holder.textViewRouteOptionTimePart1.setText(timeFormatted + " - ");

            // The same Date object is reused for the end time, after the start time has already
            // been formatted into the first TextView.
            tripDate.setTime((long) (trip.getEndTimeInSecs()) * 1000);

            timeFormatted = CommonFunctions.getTimeInHHMM(tripDate, timeZone, getContext());

            holder.textViewRouteOptionTimePart2.setText(timeFormatted);

            // Recycled rows still hold the previous trip's segment nodes, so they are cleared
            // before new ones are added.
            holder.linearLayoutRouteOptionHorizontalJourneys.removeAllViews();

            // Draw one journey node per segment
            List<TripSegment> tripSegmentList = trip.getSegments();
            int noOfTransfers;
            // When a trip has no segment list, the row shows its times but no journey nodes.
            if (tripSegmentList != null) {
                List<TripSegment> segmentToDrawList = TripUtils.calculateSegmentsBeDrawn(tripSegmentList);
                // Holds the number of segments to draw, and the loop below adds exactly one node
                // for each.
                noOfTransfers = segmentToDrawList.size();
                CommonFunctions.getTotalTimeForSegments(segmentToDrawList);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // A single params object with only a left margin is shared by every node added to
                // this row.
                layoutParams.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.view_times_icon_margin), 0, 0, 0);
                for (int i = 0; i < noOfTransfers; i++) {
                    tripSegment = segmentToDrawList.get(i);
                    lastJourneyNode = new JourneyElementNode(context, tripSegment, walkMaxLimit);
                    holder.linearLayoutRouteOptionHorizontalJourneys.addView(lastJourneyNode, layoutParams);
                }
            }
            // Return the completed view to render on screen
            return convertView;
        }
    }
}
