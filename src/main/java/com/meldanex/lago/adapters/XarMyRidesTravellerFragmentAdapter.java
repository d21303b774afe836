/*
 * Feeds a RecyclerView with a traveller's rides and any header rows, all held in one list of
 * XarListItem that the caller passes in and this adapter then changes. Every row uses a single
 * layout: a header row shows only its title, while a ride row shows a swipe layout whose
 * right-edge panel holds a cancel area. Binding picks a ride's status text and colour from its
 * time against yesterday's threshold, its active flag, its booking and its request lists, then
 * greys the row if the date has passed. A click records the adapter position before the shared
 * listener runs, so the listener can read the ride through getItemClicked. setData clears the list
 * and refills it through addAll, which drops rides older than yesterday.
 */
package com.meldanex.lago.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.R;
import com.meldanex.lago.datamodel.XarMyRide;
import com.meldanex.lago.datamodel.XarSearch;
import com.meldanex.lago.util.XarUtils;
import com.meldanex.lago.xar.listhelper.XarListItem;

import java.util.ArrayList;

public class XarMyRidesTravellerFragmentAdapter extends RecyclerView.Adapter<XarMyRidesTravellerFragmentAdapter.ViewHolder> {
    final String TAG = XarMyRidesTravellerFragmentAdapter.class.getSimpleName();
    /**
     * Fallback labels, replaced in the constructor by localized resource strings.
     */
    public String mToLabelText = " to ";
    public String mConfirmedLabelText = "Confirmed";
    public String mAwaitingConfirmationLabelText = "Awaiting Conf.";
    public String mPendingLabelText = "Pending";
    public String mCanceledLabelText = "Canceled";
    public String mCompletedLabelText = "Completed";
    public String mExpiredLabelText = "Expired";
    /**
     * Stays -1 until the first click, so getItemClicked called before any click asks mData for
     * index -1 and throws.
     */
    int mClickedItemPosition = -1;
    /**
     * The list passed to the constructor is stored directly, so add, addAll and setData change the
     * caller's list too.
     */
    private ArrayList<XarListItem> mData;
    private Context mContext;
    private boolean mHasHistory = false;
    View.OnClickListener mListener;
    public boolean mHasClickedHeader;

    /**
     * Each holder can show either a header or a ride, because binding switches mHeaderTitle and
     * swipeLayout between VISIBLE and GONE.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public android.widget.TextView mHeaderTitle;
        public TextView mRideTime;
        public TextView mDriverStatus;
        public TextView mRideDescription;
        public RelativeLayout mItemContainer;
        public TextView mMoreInfoIndicator;
        public View mLineSeparator;
        private final SwipeLayout swipeLayout;
        private final LinearLayout linearLayoutWrapper;
        private final LinearLayout linearLayoutSurfaceView;
        private final LinearLayout linearLayoutCancel;


        public ViewHolder(View itemView) {
            super(itemView);
            mHeaderTitle = (TextView) itemView.findViewById(R.id.header_title);
            mRideTime = (TextView) itemView.findViewById(R.id.ride_time);
            mDriverStatus = (TextView) itemView.findViewById(R.id.driver_status);
            mRideDescription = (TextView) itemView.findViewById(R.id.ride_description);
            mItemContainer = (RelativeLayout) itemView.findViewById(R.id.item_layout_container);
            mMoreInfoIndicator = (TextView) itemView.findViewById(R.id.textViewMoreInfo);
            mLineSeparator = itemView.findViewById(R.id.line_separator);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_item);
            linearLayoutWrapper = (LinearLayout) itemView.findViewById(R.id.bottom_wrapper);
            linearLayoutSurfaceView = (LinearLayout) itemView.findViewById(R.id.surface_view);
            linearLayoutCancel = (LinearLayout) itemView.findViewById(R.id.cancel);

            // Both the front surface and the pulled-out panel send clicks to onClick, which
            // forwards them with the holder's current position.
            linearLayoutSurfaceView.setOnClickListener(this);
            linearLayoutWrapper.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClick(v, getAdapterPosition());
        }
    }

    public XarMyRidesTravellerFragmentAdapter(Context context, ArrayList<XarListItem> data, View.OnClickListener listener) {
        mData = data;
        mContext = context;
        // Padded with spaces so that source, label and destination join into a line such as "Paris
        // to Lyon".
        mToLabelText = " " + mContext.getString(R.string.xar_to) + " ";
        mConfirmedLabelText = mContext.getString(R.string.confirmed);
        mAwaitingConfirmationLabelText = mContext.getString(R.string.awaiting_confirmation);
        mPendingLabelText = mContext.getString(R.string.pending);
        mCanceledLabelText = mContext.getString(R.string.cancelled);
        mCompletedLabelText = mContext.getString(R.string.completed);
        mExpiredLabelText = mContext.getString(R.string.expired);
        mListener = listener;

        mHasClickedHeader = false;
    }

    @Override
    public XarMyRidesTravellerFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.xar_item_list_my_ride_traveller, parent, false);

        final SwipeLayout item = (SwipeLayout) v.findViewById(R.id.swipe_item);
        // PullOut mode slides the bottom_wrapper panel in from the right edge as the front surface
        // is dragged left.
        item.setShowMode(SwipeLayout.ShowMode.PullOut);
        item.addDrag(SwipeLayout.DragEdge.Right, item.findViewById(R.id.bottom_wrapper));

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(XarMyRidesTravellerFragmentAdapter.ViewHolder holder, int position) {
        XarListItem listItem = mData.get(position);
        if (!listItem.isHeader()) {
            holder.mHeaderTitle.setVisibility(View.GONE);
            holder.swipeLayout.setVisibility(View.VISIBLE);
            XarSearch itemData = (XarSearch) listItem.getData();
            StringBuilder formattedTime = new StringBuilder(XarUtils.getFormattedTime(mContext, itemData.getTime(), itemData.getSource()));
            holder.mRideTime.setText(formattedTime.toString());
            // Yesterday's threshold comes from the application's time zone and is compared
            // directly with the ride time, so both use the same unit.
            int yesterday = XarUtils.getYesterdayTimeInSeconds(((LagoApplication) mContext.getApplicationContext()).getTimeZone());
            // Only an active ride later than the threshold shows the cancel panel. Its status is
            // chosen in this order: booking, then traveller requests, then ride requests, then
            // awaiting rides.
            if(yesterday < itemData.getTime() && itemData.isActive()){
                holder.linearLayoutWrapper.setVisibility(View.VISIBLE);
                holder.linearLayoutCancel.setVisibility(View.VISIBLE);

                if(itemData.getBooking() != null){
                    holder.mMoreInfoIndicator.setVisibility(View.VISIBLE);
                    holder.mDriverStatus.setText(mContext.getString(R.string.driver_confirmed));
                    holder.mDriverStatus.setTextColor(ContextCompat.getColor(mContext, R.color.xar_light_green));
                }  else if (itemData.getTravellerRequests() != null &&
                        itemData.getTravellerRequests().size() > 0) {
                    // With the default label and three traveller requests, this builds "Pending
                    // [3]".
                    StringBuilder stringPendingText = new StringBuilder();
                    stringPendingText.append(mPendingLabelText)
                            .append(" [")
                            .append(itemData.getTravellerRequests().size())
                            .append("]");
                    holder.mMoreInfoIndicator.setVisibility(View.VISIBLE);
                    holder.mDriverStatus.setText(stringPendingText);
                    holder.mDriverStatus.setTextColor(ContextCompat.getColor(mContext, R.color.xar_light_blue));
                } else if (itemData.getRideRequests() != null &&
                        itemData.getRideRequests().size() > 0) {
                    holder.mMoreInfoIndicator.setVisibility(View.VISIBLE);
                    holder.mDriverStatus.setText(mContext.getString(R.string.awaiting_confirmation));
                    holder.mDriverStatus.setTextColor(ContextCompat.getColor(mContext, R.color.xar_light_blue));
                } else {
                    holder.mMoreInfoIndicator.setVisibility(View.VISIBLE);
                    holder.mDriverStatus.setText(mContext.getString(R.string.awaiting_rides));
                    holder.mDriverStatus.setTextColor(ContextCompat.getColor(mContext, R.color.xar_light_blue));
                }
            } else {
                // Rides at or before the threshold, or inactive ones, lose the cancel panel and
                // are labelled canceled (inactive), completed (has a booking) or expired.
                holder.linearLayoutWrapper.setVisibility(View.GONE);
                holder.linearLayoutCancel.setVisibility(View.GONE);
                holder.mMoreInfoIndicator.setVisibility(View.INVISIBLE);
                if(!itemData.isActive()) {
                    holder.mDriverStatus.setText(mCanceledLabelText);
                    holder.mDriverStatus.setTextColor(ContextCompat.getColor(mContext, R.color.xar_red));
                } else if(itemData.getBooking() != null) {
                    holder.mDriverStatus.setText(mCompletedLabelText);
                    holder.mDriverStatus.setTextColor(ContextCompat.getColor(mContext, R.color.xar_light_green));
                } else {
                    holder.mDriverStatus.setText(mExpiredLabelText);
                    holder.mDriverStatus.setTextColor(ContextCompat.getColor(mContext, R.color.xar_light_blue));
                }
            }

            String text = new StringBuilder(itemData.getSource().getName())
                    .append(mToLabelText)
                    .append(itemData.getDestination().getName())
                    .toString();
            holder.mRideDescription.setText(text);

            // Runs after the status block, so a past date overrides the visibilities set there:
            // the panel and the indicator are hidden and the row turns grey, while the status text
            // stays.
            if (XarUtils.isPastDate(itemData.getTime(), ((LagoApplication) mContext.getApplicationContext()).getTimeZone())) {
                holder.linearLayoutWrapper.setVisibility(View.GONE);
                holder.mMoreInfoIndicator.setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.xar_light_gray));
                holder.mLineSeparator.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                holder.mLineSeparator.setBackgroundColor(ContextCompat.getColor(mContext, R.color.xar_light_gray));
                // The check `size - 1 > position` keeps position + 1 in range. For example, with 5
                // items the last row, position 4, never looks ahead.
                if (mData.size() - 1 > position) {
                    // Hiding the separator above a header avoids drawing a line directly over the
                    // next section's title.
                    if (mData.get(position + 1).isHeader()) {
                        holder.mLineSeparator.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            holder.swipeLayout.setVisibility(View.GONE);
            holder.mHeaderTitle.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.xar_header_background));
            // A header item's data must be a String, or this cast throws.
            holder.mHeaderTitle.setText((String) listItem.getData());
        }
    }

    public int getItemCount() {
        return mData.size();
    }

    public void add(XarMyRide myRide) {
        // Wraps the ride as a non-header item ordered by pickup time, then refreshes the whole
        // list.
        XarListItem<XarMyRide> ride = new XarListItem<>();
        ride.setIsHeader(false);
        ride.setData(myRide);
        ride.setLongOrderValue(myRide.getPickupTime());
        mData.add(ride);
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<XarSearch> myRides) {
        // One threshold is computed before the loop, so every ride in a call is compared against
        // the same time.
        int yesterday = XarUtils.getYesterdayTimeInSeconds(((LagoApplication) mContext.getApplicationContext()).getTimeZone());
        for (XarSearch item : myRides) {
            // Rides with a time equal to or later than the threshold are kept and the rest are
            // skipped. For example, with a threshold of 1000, times 1000 and 1500 are kept and 999
            // is dropped.
            if(yesterday <= item.getTime()) {
                XarListItem<XarSearch> listItem = new XarListItem<>();
                listItem.setIsHeader(false);
                listItem.setData(item);
                listItem.setLongOrderValue(item.getTime());
                mData.add(listItem);
            }
        }
        notifyDataSetChanged();
    }

    public void setData(ArrayList<XarSearch> myRides) {
        // Also removes any header rows, and this path adds none back.
        mData.clear();
        mHasHistory = false;
        addAll(myRides);
    }

    public XarListItem getItemClicked() {
        return mData.get(mClickedItemPosition);
    }

    private void onItemClick(View v, int position) {
        // getAdapterPosition returns NO_POSITION while the holder is detached or during a pending
        // layout, so such a click is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Stored before the listener runs so that the listener's call to getItemClicked sees this
        // row.
        mClickedItemPosition = position;
        mListener.onClick(v);
    }
}
