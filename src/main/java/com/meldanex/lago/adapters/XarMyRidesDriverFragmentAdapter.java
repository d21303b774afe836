/*
 * Shows a driver's rides as a RecyclerView list in which each element is either a header row
 * carrying a String title or a ride row carrying a XarMyRide. Every row inflates the same layout.
 * Binding switches between the header title and a swipe layout whose pull-out from the right edge
 * exposes the cancel action. A ride row's status text and colours, swipe actions and background
 * are worked out at bind time from its pickup time, active flag and request counts, in the
 * application's time zone. Clicks on the row surface or on the pull-out go through onItemClick,
 * which records the position for getItemClicked before calling the listener.
 */
package com.meldanex.lago.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.meldanex.lago.datamodel.XarRideOffer;
import com.meldanex.lago.util.XarUtils;
import com.meldanex.lago.xar.listhelper.XarListItem;

import java.util.ArrayList;

public class XarMyRidesDriverFragmentAdapter extends RecyclerView.Adapter<XarMyRidesDriverFragmentAdapter.ViewHolder> {
    static final String TAG = XarMyRidesDriverFragmentAdapter.class.getSimpleName();
    /**
     * English fallbacks. The constructor replaces each with its localized string resource and pads
     * the "to" label with a space on both sides.
     */
    public String mToLabelText = " to ";
    public String mConfirmedLabelText = "Confirmed";
    public String mPendingRideRequestLabelText = "Pending";
    public String mPendingTravellerRequestLabelText = "Awaiting Conf.";
    public String mCanceledLabelText = "Cancelled";
    public String mCompletedLabelText = "Completed";
    public String mExpiredLabelText = "Expired";
    /**
     * Written by onItemClick; it is -1 until the first click.
     */
    int mClickedItemPosition = -1;
    View.OnClickListener mListener;
    /**
     * The list passed to the constructor is kept, not copied, so setData, add and addAll also
     * change the caller's list.
     */
    private ArrayList<XarListItem> mData;
    private Context mContext;
    private boolean mHasHistory;
    private ArrayList<XarRideOffer> mRideOffers;

    public XarMyRidesDriverFragmentAdapter(Context context, ArrayList<XarListItem> data,
                                           View.OnClickListener listener) {
        this.mData = data;
        this.mContext = context;
        this.mToLabelText = " " + mContext.getString(R.string.xar_to) + " ";
        this.mConfirmedLabelText = mContext.getString(R.string.confirmed);
        this.mPendingRideRequestLabelText = mContext.getString(R.string.pending);
        this.mPendingTravellerRequestLabelText = mContext.getString(R.string.awaiting_confirmation);
        this.mCanceledLabelText = mContext.getString(R.string.cancelled);
        this.mCompletedLabelText = mContext.getString(R.string.completed);
        this.mExpiredLabelText = mContext.getString(R.string.expired);
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.xar_item_list_my_ride_driver, parent, false);
        SwipeLayout item = (SwipeLayout) view.findViewById(R.id.swipe_item);
        // Dragging the row from its right edge reveals bottom_wrapper, which is pulled out
        // alongside the surface view.
        item.setShowMode(SwipeLayout.ShowMode.PullOut);
        item.addDrag(SwipeLayout.DragEdge.Right, item.findViewById(R.id.bottom_wrapper));

        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        XarListItem listItem = mData.get(position);

        // For a ride row the header title is hidden and the swipe layout shown, undoing what a
        // recycled header holder may have set.
        if (listItem.isHeader() == false) {
            holder.mHeaderTitle.setVisibility(View.GONE);
            holder.swipeLayout.setVisibility(View.VISIBLE);
            // A non-header row must carry XarMyRide data, or this cast fails.
            XarMyRide itemData = (XarMyRide)listItem.getData();
            int pendingRideRequestCount = itemData.getPendingRideRequestCount();
            int pendingTravellerRequestCount = itemData.getPendingTravellerRequestCount();
            int confirmedCount = itemData.getConfirmedCount();

            StringBuilder formattedTime = new StringBuilder (XarUtils.getFormattedTime(
                    mContext, itemData.getPickupTime(), itemData.getPickupPoint()));

            holder.mRideTime.setText(formattedTime.toString());

            // Cutoff in seconds from XarUtils for the app's time zone. A ride whose pickup is
            // after it and that is still active is treated as upcoming and keeps its swipe
            // actions.
            int yesterday = XarUtils.getYesterdayTimeInSeconds(((LagoApplication)
                    mContext.getApplicationContext()).getTimeZone());

            if( yesterday < itemData.getPickupTime() && itemData.isActive() ) {
                // if the ride is not expired and isActive:
                holder.linearLayoutWrapper.setVisibility(View.VISIBLE);
                holder.linearLayoutCancel.setVisibility(View.VISIBLE);
                holder.mMoreInfoIndicator.setVisibility(View.VISIBLE);
                // With the default labels this builds a green "Confirmed [n]" and blue pending
                // parts, putting a comma after a part only when a later part is non-empty.
                // Example: 2 confirmed, 1 pending ride request and 0 awaiting give "Confirmed [2],
                // " + "Pending [1]" + "". When all counts are zero, the row reads awaiting
                // travellers instead.
                if (confirmedCount + pendingRideRequestCount + pendingTravellerRequestCount > 0) {

                    StringBuilder builderConfirmedCount = new StringBuilder();
                    if ( confirmedCount > 0) {
                        builderConfirmedCount.append(mConfirmedLabelText).append(" [")
                                .append(confirmedCount).append("]");

                        if( pendingRideRequestCount + pendingTravellerRequestCount > 0 ){
                            builderConfirmedCount.append(", ");
                        }
                    }

                    StringBuilder builderPendingRideText = new StringBuilder();
                    if ( pendingRideRequestCount > 0) {
                        builderPendingRideText.append(mPendingRideRequestLabelText).append(" [")
                                .append(pendingRideRequestCount).append("]");

                        if( pendingTravellerRequestCount > 0 ){
                            builderPendingRideText.append(", ");
                        }
                    }

                    StringBuilder builderPendingTravellerText = new StringBuilder();
                    if (pendingTravellerRequestCount > 0) {
                        builderPendingTravellerText.append(mPendingTravellerRequestLabelText).append(" [")
                                .append(pendingTravellerRequestCount).append("]");
                    }

                    holder.mStatus.setText(Html.fromHtml(String.format(
                            "<font color=#2aec7c>%s</font>", builderConfirmedCount)
                            + String.format("<font color=#0096D6>%s</font>", builderPendingRideText)
                            + String.format("<font color=#0096D6>%s</font>", builderPendingTravellerText)));
                }else{
                    holder.mStatus.setText(Html.fromHtml(String.format(
                            "<font color=#0096D6>%s</font>", mContext.getString(R.string.awaiting_travellers))));
                }
            }
            else{
                // Past or inactive rides lose the cancel action and the more-info indicator. The
                // status is checked in order: an inactive ride reads Cancelled before any count is
                // looked at, an active past ride with confirmations reads Completed, and any other
                // reads Expired.
                holder.linearLayoutWrapper.setVisibility(View.GONE);
                holder.linearLayoutCancel.setVisibility(View.GONE);
                holder.mMoreInfoIndicator.setVisibility(View.INVISIBLE);
                if( ! itemData.isActive()) {
                    holder.mStatus.setText(Html.fromHtml(String.format("<font color=#C71921>%s</font>",
                            mCanceledLabelText)));
                }else if( itemData.getConfirmedCount() > 0){
                    holder.mStatus.setText(Html.fromHtml(String.format("<font color=#2aec7c>%s</font>",
                            mCompletedLabelText)));
                }else{
                    holder.mStatus.setText(Html.fromHtml(String.format("<font color=#0096D6>%s</font>",
                            mExpiredLabelText)));
                }
            }

            // Builds the route text "pickup to dropoff" with the padded label, so both points must
            // be non-null.
            String text = new StringBuilder(itemData.getPickupPoint().getName())
                    .append(mToLabelText).append(itemData.getDropoffPoint().getName()).toString();
            holder.mRideDescription.setText(text);

            // change the background color for expired rides
            // and also change the line_separator color and visibility
            if (XarUtils.isPastDate(itemData.getPickupTime(), ((LagoApplication)
                    mContext.getApplicationContext()).getTimeZone()) || ! itemData.isActive()) {


                // This styling tests isPastDate rather than the yesterday cutoff above, so status
                // and background come from separate checks. Past or cancelled rides get a gray row
                // with a white separator; the others get a white row with a gray separator.
                holder.mMoreInfoIndicator.setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(
                        ContextCompat.getColor(mContext, R.color.xar_light_gray));
                holder.mLineSeparator.setBackgroundColor(
                        ContextCompat.getColor(mContext, R.color.white));
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                holder.mLineSeparator.setBackgroundColor(
                        ContextCompat.getColor(mContext, R.color.xar_light_gray));
                // if the next item in the list is a header, do not show the line_separator:
                if (mData.size() - 1 > position && mData.get(position + 1).isHeader()) {
                    // Keeps the separator from running into the header that starts the next
                    // section; the size check stops position+1 from reading past the end.
                    holder.mLineSeparator.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Header rows hide the ride content and show their String payload as the title, on the
            // header background.
            holder.swipeLayout.setVisibility(View.GONE);
            holder.mHeaderTitle.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.xar_header_background));
            holder.mHeaderTitle.setText((String) listItem.getData());
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Appends without the cutoff that addAll applies. The pickup time becomes
     * the item's order value.
     */
    public void add( XarMyRide myRide ) {
        XarListItem<XarMyRide> ride = new XarListItem<>();
        ride.setIsHeader(false);
        ride.setData(myRide);
        ride.setLongOrderValue(myRide.getPickupTime());
        mData.add(ride);
        notifyDataSetChanged();
    }

    /**
     * Only rides with a pickup at or after the cutoff are appended, cancelled ones included (they
     * show as Cancelled); past ones are dropped and no headers are inserted. The list is refreshed
     * once, after the loop.
     */
    public void addAll( ArrayList<XarMyRide> myRides ){
        XarListItem<XarMyRide> ride;
        // The cutoff is computed once for the whole batch and compared with <=, so a pickup
        // exactly at the cutoff is kept.
        int yesterday = XarUtils.getYesterdayTimeInSeconds(((LagoApplication)
                mContext.getApplicationContext()).getTimeZone());
        for (XarMyRide item : myRides) {
            if( yesterday <= item.getPickupTime()) {
                ride = new XarListItem<>();
                ride.setIsHeader(false);
                ride.setData(item);
                ride.setLongOrderValue(item.getPickupTime());
                mData.add(ride);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Drops all current items, headers included, and refills through addAll. The cutoff therefore
     * applies and no headers remain afterwards.
     */
    public void setData( ArrayList<XarMyRide> myRides ) {
        mHasHistory = false;
        this.mData.clear();
        addAll(myRides);
    }

    /**
     * Requires that a click has set mClickedItemPosition; while it is still -1, ArrayList.get
     * throws.
     */
    public XarListItem getItemClicked() {
        return mData.get(mClickedItemPosition);
    }

    /**
     * Marks the ride at position inactive in place, so the next bind shows it as Cancelled, hides
     * its swipe actions and grays the row. The item must be a ride row, because a header's String
     * data fails the cast.
     */
    public void updateItem(int position) {
        XarMyRide item = (XarMyRide)mData.get(position).getData();
        item.setIsActive(false);
        notifyItemChanged(position);
    }

    public ArrayList<XarRideOffer> getRideOffers() {
        return mRideOffers;
    }

    public void setRideOffers(ArrayList<XarRideOffer> mRideOffers) {
        this.mRideOffers = mRideOffers;
    }

    /**
     * Clicks without an adapter position are ignored. The position is stored before the listener
     * runs so the listener can call getItemClicked. The listener receives the clicked view, which
     * is either the surface or the pull-out wrapper.
     */
    private void onItemClick(View v, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        mClickedItemPosition = position;
        mListener.onClick(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mRideTime;
        public TextView mStatus;
        public TextView mRideDescription;
        public TextView mHeaderTitle;
        public TextView mMoreInfoIndicator;
        public RelativeLayout mItemContainer;
        public View mLineSeparator;
        private final SwipeLayout swipeLayout;
        private final LinearLayout linearLayoutWrapper;
        private final LinearLayout linearLayoutSurfaceView;
        private final LinearLayout linearLayoutCancel;

        public ViewHolder(View itemView) {
            super(itemView);

            //initialize the views
            mRideTime = (TextView) itemView.findViewById(R.id.ride_time);
            mStatus = (TextView) itemView.findViewById(R.id.status);
            mRideDescription = (TextView) itemView.findViewById(R.id.ride_description);
            mHeaderTitle = (TextView) itemView.findViewById(R.id.header_title);
            mMoreInfoIndicator = (TextView) itemView.findViewById(R.id.textViewMoreInfo);
            mItemContainer = (RelativeLayout) itemView.findViewById(R.id.item_layout_container);
            mLineSeparator = itemView.findViewById(R.id.line_separator);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_item);
            linearLayoutWrapper = (LinearLayout) itemView.findViewById(R.id.bottom_wrapper);
            linearLayoutSurfaceView = (LinearLayout) itemView.findViewById(R.id.surface_view);
            linearLayoutCancel = (LinearLayout) itemView.findViewById(R.id.cancel);

            // Both the surface and the revealed wrapper report clicks through this holder, and the
            // listener can tell them apart by the view it receives.
            linearLayoutSurfaceView.setOnClickListener(this);
            linearLayoutWrapper.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            XarMyRidesDriverFragmentAdapter.this.onItemClick(v, getAdapterPosition());
        }
    }
}
