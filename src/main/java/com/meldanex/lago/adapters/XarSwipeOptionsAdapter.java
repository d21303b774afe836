/*
 * Binds a list of XarMyRide items into swipeable RecyclerView rows. onCreateViewHolder inflates a
 * row and registers its bottom_wrapper as the view revealed from the right edge. onBindViewHolder
 * fills the status label, name, status text and picture from the ride at that position. The label
 * depends on the ride's status and on mIsDriver, and only confirmed rows show the message, call
 * and cancel actions. Every tap goes through the holder's onClick, which stores the position in
 * mClickedItemPosition before the outer listener runs, so that listener can read the ride back
 * with getItemClicked.
 */
package com.meldanex.lago.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.meldanex.lago.CustomViews.CheckableLinearLayout;
import com.meldanex.lago.R;
import com.meldanex.lago.datamodel.XarMyRide;
import com.meldanex.lago.datamodel.XarUser;
import com.meldanex.lago.util.XarUtils;

import java.util.ArrayList;

public class XarSwipeOptionsAdapter extends RecyclerView.Adapter<XarSwipeOptionsAdapter.ViewHolder> {
    /**
     * These English defaults are all replaced in the constructor by the Context's string
     * resources, so the shown text follows the app's resources.
     */
    public String mNewRideOfferLabelText = "New Ride Offer";
    static final String TAG = XarSwipeOptionsAdapter.class.getSimpleName();
    public String mToLabelText = " to ";
    public String mNewTravellerRequestLabelText = "New Traveller Request";
    public String mAwaitingConfirmationLabelText = "Awaiting Confirmation";
    public String mNewRideLabelText = "New Ride";
    public String mNewTravellerLabelText = "New Traveller";
    public String mConfirmedLabelText = "Confirmed";
    /**
     * Position of the last tapped row, -1 until the first click; getItemClicked throws while it is
     * -1 because mData.get(-1) is out of range.
     */
    int mClickedItemPosition = -1;
    View.OnClickListener mListener;
    /**
     * The caller's own list object, not a copy, so addAll changes the caller's list too.
     */
    private ArrayList<XarMyRide> mData;
    private Context mContext;
    /**
     * False by default, so rows get the traveller-side labels until setIsDriver(true) is called.
     */
    private boolean mIsDriver = false;


    public XarSwipeOptionsAdapter(Context context,ArrayList<XarMyRide> data,View.OnClickListener listener) {
        mData = data;
        mContext = context;
        // The resource text gets one space on each side, e.g. a value "to" becomes " to ".
        mToLabelText = " "+ mContext.getString(R.string.xar_to) + " ";
        mNewRideOfferLabelText = context.getString(R.string.new_ride_offer);
        mNewTravellerRequestLabelText = context.getString(R.string.new_traveller_request);
        mAwaitingConfirmationLabelText = context.getString(R.string.awaiting_confirmation);
        mNewRideLabelText = context.getString(R.string.new_ride);
        mNewTravellerLabelText = context.getString(R.string.new_traveller);
        mConfirmedLabelText = context.getString(R.string.confirmed);
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // applies the row's layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.xar_list_item_partners, parent, false);

        //get the reference of item view's
        SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe_item);
        // In LayDown mode the bottom view stays in place while the surface slides off it.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // The lookup goes through swipeLayout, so bottom_wrapper must sit inside swipe_item.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.bottom_wrapper));
        ViewHolder vh = new ViewHolder(v);
        return vh;


    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Populate the text
        XarMyRide user = mData.get(position);
        holder.itemId = user.getId();
        // A recycled row starts again from the layout's colour and hidden swipe actions.
        holder.textViewStatus.setTextColor(mContext.getResources().getColor(R.color.xar_blue));
        holder.linearLayoutWrapper.setVisibility(View.GONE);
        holder.linearLayoutMessage.setVisibility(View.GONE);
        holder.linearLayoutCall.setVisibility(View.GONE);
        holder.linearLayoutCancel.setVisibility(View.GONE);
        // Only PARTNER_STATUS_CONFIRMED sets the colour and shows the swipe actions. Values outside 0 to 6 leave
        // the text as it was.
        switch (user.getStatus()) {
            // Green is set only here; the blue reset above puts the colour back when the row is
            // reused for another status.
            case XarMyRide.PARTNER_STATUS_CONFIRMED:
                holder.textViewStatus.setText(mConfirmedLabelText);
                holder.textViewStatus.setTextColor(mContext.getResources().getColor(R.color.xar_light_green));
                holder.linearLayoutWrapper.setVisibility(View.VISIBLE);
                holder.linearLayoutMessage.setVisibility(View.VISIBLE);
                holder.linearLayoutCall.setVisibility(View.VISIBLE);


                if (!mIsDriver){
                    //if we are driver we should not have ability to cancel the confirmed request from here
                    holder.linearLayoutCancel.setVisibility(View.VISIBLE);
                }

                break;



            case XarMyRide.PARTNER_STATUS_PENDING_RIDE_REQUEST:

                // Labels swap by role: for PENDING_RIDE_REQUEST a driver sees the
                // new-traveller-request text and a traveller the awaiting text, and
                // PENDING_TRAVELLER_REQUEST below is the reverse, with the ride-offer text for the
                // traveller.
                holder.textViewStatus.setText(mIsDriver?mNewTravellerRequestLabelText:
                        mAwaitingConfirmationLabelText);

                break;

            case XarMyRide.PARTNER_STATUS_PENDING_TRAVELLER_REQUEST:
                holder.textViewStatus.setText(mIsDriver?
                        mAwaitingConfirmationLabelText:mNewRideOfferLabelText);
                break;
            case XarMyRide.PARTNER_STATUS_NEW:

                holder.textViewStatus.setText(mNewTravellerLabelText);
                break;
            case XarMyRide.PARTNER_STATUS_NEW_TRAVELLER:

                holder.textViewStatus.setText(mNewTravellerLabelText);
                break;
            case XarMyRide.PARTNER_STATUS_NEW_DRIVER:

                holder.textViewStatus.setText(mNewRideLabelText);
                break;
            case XarMyRide.CONFIRMATION_PENDING:

                // A driver gets an empty label for CONFIRMATION_PENDING.
                holder.textViewStatus.setText(mIsDriver?"":mAwaitingConfirmationLabelText);
                break;

        }

        // When the ride has no user, the name, status and picture views are cleared.
        XarUser dude = user.getUser();

        if (dude != null) {
            // Only a present last name adds a space: first name alone gives just that name, last
            // name alone gives a string that starts with a space, and neither gives "".
            String name = "";
            if (dude.getFirstName()!=null)
                name += dude.getFirstName() ;
            if (dude.getLastName()!=null)
                name += " " + dude.getLastName() ;



            holder.textViewDriverName.setText(name);



            holder.textViewEmailStatus.setText(dude.getStatus());
        } else {
            holder.textViewDriverName.setText("");
            holder.textViewEmailStatus.setText("");
        }

        // One branch always sets the picture, so a recycled row never keeps the previous ride's
        // image.
        if (dude != null && dude.getImageURL()!=null){
            XarUtils.loadImage(dude.getImageURL(),holder.imageViewDriver,mContext);
        } else {
            holder.imageViewDriver.setImageResource(R.drawable.account_profile);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Only stores the flag: rows already bound keep their labels until they are bound again, so
     * call it before data arrives or follow it with a notify call.
     */
    public void setIsDriver(boolean enable)
    {
        mIsDriver = enable;
    }

    public void addAll(ArrayList<XarMyRide> myRides)
    {
        // If myRides is the same list as mData, clear empties it before the loop and the adapter
        // ends up with no rows.
        mData.clear();
        for( XarMyRide item: myRides){
            mData.add(item);
        }

        notifyDataSetChanged();

    }


    /**
     * One holder listens to the whole row, its surface view and the message, call and cancel
     * actions, and passes on the tapped view so the outer listener can tell them apart.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {


        private final TextView textViewDriverName;
        private final TextView textViewStatus;
        private final TextView textViewEmailStatus;
        private final ImageView imageViewDriver;
        private final LinearLayout linearLayoutCancel;
        private final LinearLayout linearLayoutCall;
        private final LinearLayout linearLayoutMessage;
        private final LinearLayout linearLayoutWrapper;
        private final LinearLayout linearLayoutSurfaceView;
        private int itemId = -1;


        public ViewHolder(View itemView) {
            super(itemView);

            // This is set once per holder, not on each bind, so every row keeps this colour.
            itemView.setBackgroundColor(mContext.getResources().getColor(R.color.xar_light_gray));
            itemView.setOnClickListener(this);

            textViewDriverName = (TextView) itemView.findViewById(R.id.textViewDriverName);

            textViewStatus = (TextView) itemView.findViewById(R.id.textViewStatus);
            textViewEmailStatus = (TextView) itemView.findViewById(R.id.textViewEmailStatus);
            imageViewDriver = (ImageView) itemView.findViewById(R.id.imageViewDriver);
            linearLayoutCancel = (LinearLayout) itemView.findViewById(R.id.cancel);
            linearLayoutCall = (LinearLayout) itemView.findViewById(R.id.call);
            linearLayoutMessage = (LinearLayout) itemView.findViewById(R.id.message);
            linearLayoutWrapper = (LinearLayout) itemView.findViewById(R.id.bottom_wrapper);
            linearLayoutSurfaceView = (LinearLayout) itemView.findViewById(R.id.surface_view);
            linearLayoutSurfaceView.setOnClickListener(this);

            linearLayoutMessage.setOnClickListener(this);
            linearLayoutCall.setOnClickListener(this);
            linearLayoutCancel.setOnClickListener(this);

        }

        public void setChecked(boolean checked) {
            // The cast requires the inflated row root to be a CheckableLinearLayout; any other
            // root throws ClassCastException.
            CheckableLinearLayout layout = (CheckableLinearLayout) itemView;

            layout.setChecked(checked);
        }


        @Override
        public void onClick(View v) {
            // NO_POSITION is returned while a row is being removed or before a pending layout, and
            // passing it on would index mData with -1.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            onItemClick(v, position);
        }


    }

    private void onItemClick(View v, int position) {

        // The position is stored before the listener runs so getItemClicked inside the callback
        // returns this row, and it is stored even when the click is not forwarded; mListener must
        // be non-null, as the constructor accepts it unchecked.
        mClickedItemPosition = position;
        // object types OBJECT_TYPE_XAR_AVAILABLE_TRAVELLER and OBJECT_TYPE_XAR_AVAILABLE_DRIVER do not forward clicks
        if (getItemClicked().getObjectType() != XarMyRide.OBJECT_TYPE_XAR_AVAILABLE_TRAVELLER &&
                getItemClicked().getObjectType() != XarMyRide.OBJECT_TYPE_XAR_AVAILABLE_DRIVER)
            mListener.onClick(v);
    }

    public XarMyRide getItemClicked() {
        // After addAll replaces the rows, the stored index may give a different ride, or throw if
        // the list got shorter.
        return mData.get(mClickedItemPosition);
    }
}
