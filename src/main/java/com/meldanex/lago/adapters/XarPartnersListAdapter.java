/*
 * Feeds a RecyclerView with partner rows built from XarMyRide items, kept in two parallel lists:
 * the items themselves and a matching "shown" flag. setData places the filtered items first,
 * flagged shown, and the non-filtered items after them, flagged not shown; binding uses the flag
 * for the check icon, the filter overlay and the separator styling. Each row's status code picks
 * its label, and the driver and booking flags alter some labels and the check icon. Selection is
 * kept per item id in a SparseBooleanArray and is toggled only by clicks on shown rows of the two
 * "available" object types. The listener can then read the clicked item or the selected ids.
 */
package com.meldanex.lago.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldanex.lago.CustomViews.CheckableLinearLayout;
import com.meldanex.lago.R;
import com.meldanex.lago.datamodel.XarMyRide;
import com.meldanex.lago.datamodel.XarUser;
import com.meldanex.lago.util.XarUtils;

import java.util.ArrayList;

public class XarPartnersListAdapter extends
        RecyclerView.Adapter<XarPartnersListAdapter.ViewHolder> {

    static final String TAG = XarPartnersListAdapter.class.getSimpleName();
    /**
     * Fallback labels, replaced in the constructor by resource strings.
     */
    public String mToLabelText = " to ";
    public String mConfirmedLabelText = "Confirmed";
    public String mPendingLabelText = "Pending";
    public String mNewTravellerLabelText = "New Traveller";
    public String mNewRideOfferLabelText = "New Ride Offer";
    public String mAwaitingConfirmationLabelText = "Awaiting Confirmation";
    int mClickedItemPosition = -1;
    private ArrayList<XarMyRide> mData;
    /**
     * Index i holds the shown flag for mData index i. Only addAll appends to the two lists, so
     * they always grow together and stay the same length.
     */
    private ArrayList<Boolean> mDataIsShowed;
    private Context mContext;
    View.OnClickListener mListener;
    /**
     * Keys are item ids from getId, not list positions, so a selection stays on the same item even
     * if the list is reordered.
     */
    SparseBooleanArray mStateItemsArray;
    /**
     * As an Android colour int, -1 is opaque white.
     */
    private int mItemBackgroundColor = -1;
    private boolean mIsDriver = false;
    private boolean mHasBooking = false;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final TextView textViewDriverName;
        private final TextView textViewStatus;
        private final TextView textViewEmailStatus;
        private final ImageView imageViewDriver;
        private final ImageView imageViewCheck;
        private final TextView textViewMoreInfo;
        private final CheckableLinearLayout checkableLinearLayout;
        private final View lineSeparator;
        private final View filterView;
        /**
         * Set during binding, so that a click toggles the selection of the item the holder
         * currently shows.
         */
        private int itemId = -1;

        public ViewHolder(View itemView) {
            super(itemView);
            // The colour is read when the holder is created, so setBackgroundColor affects only
            // holders created after it is called.
            itemView.setBackgroundColor(mItemBackgroundColor);
            itemView.setOnClickListener(this);


            textViewDriverName = (TextView) itemView.findViewById(R.id.textViewDriverName);
            textViewStatus = (TextView) itemView.findViewById(R.id.textViewStatus);
            textViewEmailStatus = (TextView) itemView.findViewById(R.id.textViewEmailStatus);
            imageViewDriver = (ImageView) itemView.findViewById(R.id.imageViewDriver);
            imageViewCheck = (ImageView) itemView.findViewById(R.id.imageButtonConfirm);
            textViewMoreInfo = (TextView) itemView.findViewById(R.id.textViewMoreInfo);
            checkableLinearLayout = (CheckableLinearLayout) itemView.findViewById(R.id.checkableLinearLayout);
            lineSeparator = itemView.findViewById(R.id.lineSeparator);
            filterView = itemView.findViewById(R.id.filterView);
        }

        public void setChecked(boolean isChecked) {
            checkableLinearLayout.setChecked(isChecked);
        }

        @Override
        public void onClick(View v) {
            onItemClick(v, getAdapterPosition(), itemId);
        }
    }

    public XarPartnersListAdapter(Context context, ArrayList<XarMyRide> data, View.OnClickListener listener) {
        mData = new ArrayList<>();
        mDataIsShowed = new ArrayList<>();

        // The two lists must exist before this call. All initial items are treated as shown, with
        // an empty non-filtered group.
        setData(data, new ArrayList<>());

        mContext = context;
        mToLabelText = " " + mContext.getString(R.string.xar_to) + " ";
        mConfirmedLabelText = mContext.getString(R.string.confirmed);
        mPendingLabelText = mContext.getString(R.string.confirmation_pending);
        mNewTravellerLabelText = mContext.getString(R.string.new_traveller);
        mNewRideOfferLabelText = mContext.getString(R.string.new_ride_offer);
        mAwaitingConfirmationLabelText = mContext.getString(R.string.awaiting_confirmation);
        mStateItemsArray = new SparseBooleanArray();
        mListener = listener;
    }

    @Override
    public XarPartnersListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.drivers_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(XarPartnersListAdapter.ViewHolder holder, int position) {

        // Shown rows get the check icon and no overlay; non-shown rows get the overlay and no
        // check. The switch below may hide the check again.
        if (mDataIsShowed.get(position).booleanValue()) {
            holder.filterView.setVisibility(View.GONE);
            holder.imageViewCheck.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewCheck.setVisibility(View.GONE);
            holder.filterView.setVisibility(View.VISIBLE);
        }

        XarMyRide user = mData.get(position);
        holder.itemId = user.getId();

        // Booking status codes
        switch (user.getStatus()) {
            case XarMyRide.PARTNER_STATUS_CONFIRMED:
                holder.imageViewCheck.setVisibility(View.GONE);
                holder.textViewMoreInfo.setVisibility(View.GONE);
                holder.textViewStatus.setText(mConfirmedLabelText);
                break;
            case XarMyRide.PARTNER_STATUS_PENDING_RIDE_REQUEST:
                holder.imageViewCheck.setVisibility(View.GONE);
                holder.textViewMoreInfo.setVisibility(View.VISIBLE);
                holder.textViewStatus.setText(mPendingLabelText);
                break;
            case XarMyRide.PARTNER_STATUS_PENDING_TRAVELLER_REQUEST:
                holder.imageViewCheck.setVisibility(View.GONE);
                holder.textViewMoreInfo.setVisibility(View.VISIBLE);
                // A driver sees "awaiting confirmation"; anyone else sees "new ride offer".
                holder.textViewStatus.setText(mIsDriver? mAwaitingConfirmationLabelText : mNewRideOfferLabelText);
                break;
            case XarMyRide.PARTNER_STATUS_NEW:
                holder.imageViewCheck.setVisibility(View.GONE);
                holder.textViewMoreInfo.setVisibility(View.VISIBLE);
                holder.textViewStatus.setText(mNewTravellerLabelText);
                break;
            case XarMyRide.PARTNER_STATUS_NEW_TRAVELLER:
                holder.textViewMoreInfo.setVisibility(View.GONE);
                holder.textViewStatus.setText("New Traveller");
                break;
            case XarMyRide.PARTNER_STATUS_NEW_DRIVER:
                if (mHasBooking) {
                    holder.imageViewCheck.setVisibility(View.GONE);
                }
                holder.textViewMoreInfo.setVisibility(View.GONE);
                holder.textViewStatus.setText("New Ride");
                break;
            case XarMyRide.CONFIRMATION_PENDING:
                holder.imageViewCheck.setVisibility(View.GONE);
                holder.textViewMoreInfo.setVisibility(View.VISIBLE);
                // A driver gets an empty status here; anyone else sees "awaiting confirmation".
                holder.textViewStatus.setText(mIsDriver? "" : mAwaitingConfirmationLabelText);
                break;
            default:
                break;
        }

        // Ids never toggled default to unchecked.
        boolean isChecked = mStateItemsArray.get(user.getId(), false);
        holder.setChecked(isChecked);

        XarUser partner = user.getUser();
        if(partner != null){
            // The name is joined from the non-null parts. For example, a first name "Ana" with a
            // null last name gives "Ana", and a null first name with last name "Li" gives " Li".
            String name = "";
            if (partner.getFirstName() != null) {
                name = name + partner.getFirstName();
            }
            if (partner.getLastName() != null) {
                name = name + " " + partner.getLastName();
            }
            holder.textViewDriverName.setText(name);
            holder.textViewEmailStatus.setText(partner.getStatus());
        } else {
            holder.textViewDriverName.setText("");
            holder.textViewEmailStatus.setText("");
        }

        // Reset first because a recycled holder may carry INVISIBLE from an earlier row. For
        // example, with 3 shown and 2 non-shown rows: rows 0 and 1 get a visible grey line, row 2
        // hides its line at the boundary between the groups, row 3 gets a white line, and row 4
        // hides its line as the last row.
        holder.lineSeparator.setVisibility(View.VISIBLE);
        if (mDataIsShowed.get(position).booleanValue()) {
            holder.lineSeparator.setBackgroundColor(ContextCompat.getColor(mContext, R.color.xar_light_gray));
            if(position == mDataIsShowed.size()-1){
                holder.lineSeparator.setVisibility(View.INVISIBLE);
            } else if (!mDataIsShowed.get(position + 1).booleanValue()) {
                holder.lineSeparator.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.lineSeparator.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            if(position==mDataIsShowed.size()-1){
                holder.lineSeparator.setVisibility(View.INVISIBLE);
            }
        }

        if(partner != null && partner.getImageURL() != null){
            XarUtils.loadImage(partner.getImageURL(), holder.imageViewDriver, mContext);
        } else {
            // Rows with no partner or no image URL get the default profile drawable.
            holder.imageViewDriver.setImageResource(R.drawable.account_profile);
        }

    }

    /**
     * Clicks on non-shown rows are ignored entirely, and the listener is not called. Only object
     * types OBJECT_TYPE_XAR_AVAILABLE_TRAVELLER and OBJECT_TYPE_XAR_AVAILABLE_DRIVER toggle selection, but every shown click rebinds its row.
     */
    private void onItemClick(View v, int position, int id) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Must be set before isClickedItemShowed, which reads this field.
        mClickedItemPosition = position;
        if(isClickedItemShowed()) {
            // Only these object types can be selected
            if (mData.get(mClickedItemPosition).getObjectType() == XarMyRide.OBJECT_TYPE_XAR_AVAILABLE_TRAVELLER ||
                    mData.get(mClickedItemPosition).getObjectType() == XarMyRide.OBJECT_TYPE_XAR_AVAILABLE_DRIVER) {
                // Flips the stored value for this id, for example from unchecked (default false)
                // to true, and back on the next click.
                mStateItemsArray.put(id, !mStateItemsArray.get(id, false));
            }
            // Rebinds the row so that the checkable layout shows the new state before the listener
            // runs.
            notifyItemChanged(position);
            mListener.onClick(v);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public void addAll(ArrayList<XarMyRide> myRides, boolean isShowed) {
        for (XarMyRide item : myRides) {
            mData.add(item);
            // Every item in one call gets the same flag.
            mDataIsShowed.add(isShowed);
        }

        notifyDataSetChanged();
    }

    public void setData(ArrayList<XarMyRide> myRidesFiltered, ArrayList<XarMyRide> myRidesNonFiltered){
        // The selection array is not cleared here, so selections keyed by id carry over to the new
        // data.
        mData.clear();
        mDataIsShowed.clear();
        // The filtered group is added first, so shown rows fill indices 0 to n - 1 and the
        // separator logic in binding relies on this order.
        addAll(myRidesFiltered, true);
        addAll(myRidesNonFiltered, false);
    }

    public void setBackgroundColor(int color) {
        mItemBackgroundColor = color;
    }

    /**
     * The returned values are the item ids used as keys, not list positions. Ids toggled back to
     * false stay in the array but are skipped by the get check.
     */
    public ArrayList<Integer> getSelectedPartnersPosition() {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < mStateItemsArray.size(); i++) {
            int key = mStateItemsArray.keyAt(i);
            if (mStateItemsArray.get(key)) {
                list.add(key);
            }
        }
        return list;
    }

    public XarMyRide getItemClicked() {
        return mData.get(mClickedItemPosition);
    }

    public boolean isClickedItemShowed(){
        // Needs a prior click; while mClickedItemPosition is -1, this get throws.
        return mDataIsShowed.get(mClickedItemPosition);
    }

    public void setIsDriver(boolean isDriver) {
        mIsDriver = isDriver;
    }

    public void setHasBooking(boolean hasBooking) {
        mHasBooking = hasBooking;
    }
}
