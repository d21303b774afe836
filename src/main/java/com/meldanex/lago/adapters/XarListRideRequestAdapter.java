/*
 * Backs a selectable list of ride requests, each row showing the traveller's name, status and
 * photo. Two index-aligned lists drive it: the requests themselves, and a per-row flag saying
 * whether the row is offered as an option (check icon) or dimmed behind a filter overlay. setData
 * and addAll clear or grow both lists together. Selection is kept apart from both, in a sparse map
 * keyed by ride request id, so it does not depend on row positions. A row click goes from the
 * ViewHolder to onItemClick, which toggles selection only for flagged rows, rebinds that row and
 * then calls the listener passed in.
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
import com.meldanex.lago.datamodel.XarRideRequest;
import com.meldanex.lago.datamodel.XarUser;
import com.meldanex.lago.util.XarUtils;

import java.util.ArrayList;
import java.util.List;

public class XarListRideRequestAdapter extends RecyclerView.Adapter<XarListRideRequestAdapter.ViewHolder> {

    Context mContext;
    List<XarRideRequest> mRideRequestList;
    /**
     * Selection keyed by ride request id. A key that was toggled off stays in the map with the
     * value false, so readers must check the value and not just the key.
     */
    SparseBooleanArray mStateItemsArray;
    /**
     * Adapter position of the last handled click. It stays -1 until the first click, so
     * isClickedItemShowed only gives a result after one.
     */
    int mClickedItemPosition = -1;
    /**
     * Holds one flag per entry in mRideRequestList, at the same index. onBindViewHolder reads
     * position and position+1, so the two lists must have equal length.
     */
    private ArrayList<Boolean> mRideOptionListShowed;
    View.OnClickListener mListener;
    private int mItemBackgroundColor = -1;


    public XarListRideRequestAdapter(Context context, List<XarRideRequest> pendingRideRequestList) {
        this.mContext = context;
        this.mRideRequestList = pendingRideRequestList;
        this.mStateItemsArray = new SparseBooleanArray();
        this.mRideOptionListShowed = new ArrayList<>();
        // Stable ids are the ride request ids (see getItemId), which lets RecyclerView keep each
        // item's identity across notifyDataSetChanged.
        setHasStableIds(true);

    }

    public XarListRideRequestAdapter(Context context, List<XarRideRequest> pendingRideRequestList,
                                     View.OnClickListener listener) {
        this.mContext = context;
        this.mRideRequestList = pendingRideRequestList;
        this.mStateItemsArray = new SparseBooleanArray();
        this.mRideOptionListShowed = new ArrayList<>();
        setHasStableIds(true);
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drivers_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Name and status are filled only when traveller info is present; the photo has its own
        // fallback further down.
        XarUser driver = mRideRequestList.get(position).getTravellerInfo();
        holder.itemId = mRideRequestList.get(position).getRideRequestId();

        if (driver != null) {
            // set the name of the driver:
            String name = "";
            if (driver.getFirstName() != null) {
                name = name + driver.getFirstName();
            }
            if (driver.getLastName() != null) {
                name = name + " " + driver.getLastName();
            }
            holder.textViewDriverName.setText(name);

            holder.textViewEmailStatus.setText(driver.getStatus());
        }

        // Visible is set first because holders are recycled and the cases below only hide the
        // separator. A shown row gets a gray separator, hidden when it is the last row or the next
        // row is not shown, so the gray line appears only between two shown rows. Any other row
        // gets a white one, hidden on the last row. Example with flags [true, true, false]: row 0
        // is gray and visible, row 1 is gray and hidden, row 2 is white and hidden.
        holder.lineSeparator.setVisibility(View.VISIBLE);
        if( mRideOptionListShowed.get(position) ){
            holder.lineSeparator.setBackgroundColor(
                    ContextCompat.getColor(mContext, R.color.xar_light_gray));

            if( position == mRideOptionListShowed.size()-1){
                holder.lineSeparator.setVisibility(View.INVISIBLE);
            } else if( ! mRideOptionListShowed.get(position+1) ){
                holder.lineSeparator.setVisibility(View.INVISIBLE);
            }
        }
        else{
            holder.lineSeparator.setBackgroundColor(
                    ContextCompat.getColor(mContext, R.color.white));

            if( position == mRideOptionListShowed.size()-1){
                holder.lineSeparator.setVisibility(View.INVISIBLE);
            }
        }

        // Shown rows display the check icon; the others are covered by the filter view instead.
        if (mRideOptionListShowed.get(position) ) {
            holder.imageViewCheck.setVisibility(View.VISIBLE);
            holder.filterView.setVisibility(View.GONE);

        } else {
            holder.imageViewCheck.setVisibility(View.GONE);
            holder.filterView.setVisibility(View.VISIBLE);
        }

        // Reads the selection through the stable id cast to int, which is the same key that
        // onItemClick writes through holder.itemId.
        holder.setChecked(mStateItemsArray.get((int) holder.getItemId(), false));

        if (driver != null && driver.getImageURL() != null) {
            XarUtils.loadImage(driver.getImageURL(), holder.imageViewDriver, mContext);
        } else {
            holder.imageViewDriver.setImageResource(R.drawable.account_profile);
        }

    }

    @Override
    public long getItemId(int position) {
        // The ride request id, widened to long, serves as the stable id.
        return mRideRequestList.get(position).getRideRequestId();
    }


    @Override
    public int getItemCount() {
        return (mRideRequestList == null) ? 0 : mRideRequestList.size();
    }

    /**
     * Replaces the requests, all shown; the selection stays as it was. Because the list is cleared
     * first, passing this adapter's own list leaves it empty.
     */
    public void setData(ArrayList<XarRideRequest> rideRequestList) {
        this.mRideRequestList.clear();
        this.mRideOptionListShowed.clear();
        addAll(rideRequestList, true);
    }

    /**
     * Appends every request with the same shown flag so both lists stay aligned, then refreshes
     * the whole list once.
     */
    public void addAll(ArrayList<XarRideRequest> rideRequestList, boolean isShowed) {
        for (XarRideRequest item : rideRequestList) {
            this.mRideRequestList.add(item);
            this.mRideOptionListShowed.add(isShowed);
        }

        notifyDataSetChanged();
    }

    /**
     * Unlike the one-argument setData, this also clears the selection. Filtered requests come
     * first and are shown; the rest follow, dimmed and not selectable. For example, 2 filtered and
     * 1 other give the flags [true, true, false].
     */
    public void setData(ArrayList<XarRideRequest> rideRequestListFiltered,
                        ArrayList<XarRideRequest> rideRequestListNonFiltered) {
        this.mRideRequestList.clear();
        this.mRideOptionListShowed.clear();
        this.mStateItemsArray.clear();

        addAll(rideRequestListFiltered, true);
        addAll(rideRequestListNonFiltered, false);
    }

    /**
     * Collects the ids whose value is true, in the map's ascending key order; keys that were
     * toggled off are skipped.
     */
    public ArrayList<Integer> getSelectedPendingRideRequestId() {
        ArrayList<Integer> list = new ArrayList<>();

        for (int i = 0; i < mStateItemsArray.size(); i++) {
            int key = mStateItemsArray.keyAt(i);
            if (mStateItemsArray.get(key)) {
                list.add(key);
            }
        }

        return list;
    }

    public boolean isClickedItemShowed() {
        return mRideOptionListShowed.get(mClickedItemPosition);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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
         * Ride request id of the bound row, written in onBindViewHolder; it is -1 until the first
         * bind.
         */
        private int itemId = -1;

        public ViewHolder(View itemView) {
            super(itemView);
            // The background is applied once, when the holder is created, and is not reapplied on
            // bind.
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

        public void setChecked(boolean checked) {
            checkableLinearLayout.setChecked(checked);
        }

        @Override
        public void onClick(View v) {
            XarListRideRequestAdapter.this.onItemClick(v, getAdapterPosition(), itemId);
        }
    }

    /**
     * A click whose holder has no adapter position, for example one just removed, is ignored. The
     * position is stored before isClickedItemShowed reads it. Dimmed rows are neither toggled nor
     * passed to the listener.
     */
    private void onItemClick(View v, int position, int id) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        mClickedItemPosition = position;
        if( isClickedItemShowed() ) {
            // An absent key counts as unselected, so the first click on a row stores true and the
            // next stores false.
            mStateItemsArray.put(id, !mStateItemsArray.get(id, false));
            notifyItemChanged(position);
            mListener.onClick(v);
        }
    }

    /**
     * Replaces the whole selection with the given ids, all marked selected, and rebinds every row
     * so the check states match.
     */
    public void setSelectedPendingRideRequests(ArrayList<Integer> pendingRideRequests) {
        mStateItemsArray.clear();

        for (int i = 0; i < pendingRideRequests.size(); i++) {
            mStateItemsArray.put(pendingRideRequests.get(i), true);
        }

        notifyDataSetChanged();
    }
}
