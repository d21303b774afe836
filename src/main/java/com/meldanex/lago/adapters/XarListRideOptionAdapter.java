/*
 * Shows a RecyclerView list of ride options, each row giving the driver's name, status and photo.
 * The list is split into "showed" entries followed by "not showed" ones, tracked by a parallel
 * boolean list that setData and addAll keep in step with the option list. Only showed rows can be
 * tapped to toggle their selection. Selection is kept in a sparse map keyed by ride option id
 * rather than by position, and that map is what getSelectedRideOptionsId and setSelectedDrivers
 * read and write. Stable ids tie each row to its option id.
 */
package com.meldanex.lago.adapters;

import android.content.Context;
import android.graphics.Color;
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
import com.meldanex.lago.datamodel.XarRideOption;
import com.meldanex.lago.datamodel.XarUser;
import com.meldanex.lago.util.XarUtils;

import java.util.ArrayList;
import java.util.List;

public class XarListRideOptionAdapter extends RecyclerView.Adapter<XarListRideOptionAdapter.ViewHolder> {

    Context mContext;
    private int mItemBackgroundColor = Color.WHITE;
    List<XarRideOption> mRideOptionList;
    /**
     * Position of the last tapped row, set by onItemClick and read by isClickedItemShowed.
     */
    int mClickedItemPosition;
    /**
     * Parallel to mRideOptionList: index i tells whether option i belongs to the showed group.
     * Every read by position assumes both lists have the same length.
     */
    private ArrayList<Boolean> mRideOptionListShowed;
    /**
     * Maps a ride option id to whether it is selected. Entries set back to false stay in the map.
     */
    SparseBooleanArray mStateItemsArray;
    View.OnClickListener mListener;

    public XarListRideOptionAdapter(Context context, List<XarRideOption> driversList) {
        mContext = context;
        mRideOptionList = driversList;
        mStateItemsArray = new SparseBooleanArray();
        mRideOptionListShowed = new ArrayList<>();
        // Stable ids come from getItemId, which returns the ride option id for each position.
        setHasStableIds(true);
    }

    public XarListRideOptionAdapter(Context context, List<XarRideOption> driversList, View.OnClickListener listener) {
        mContext = context;
        mRideOptionList = driversList;
        mStateItemsArray = new SparseBooleanArray();
        mRideOptionListShowed = new ArrayList<>();
        setHasStableIds(true);
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drivers_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row's id is stored on the holder so that a click toggles the right selection entry.
        XarUser user = this.mRideOptionList.get(position).getRideInfo().getDriverInfo();
        holder.itemId = mRideOptionList.get(position).getRideOptionID();
        if(user != null){
            String name = "";
            if (user.getFirstName() != null)
                name += user.getFirstName();
            if (user.getLastName() != null)
                name += " " + user.getLastName();
            holder.textViewDriverName.setText(name);
            holder.textViewEmailStatus.setText(user.getStatus());
        }

        // Divide drivers with a line separtor based on drivers being filtered or not
        // Recycled views may have the line hidden, so show it again first
        holder.lineSeparator.setVisibility(View.VISIBLE);
        // A separator is hidden at the end of the list and at the border between the two groups.
        // With showed = [true, true, false], row 1 hides its line because row 2 is not showed, and
        // row 2 hides its line because it is the last row.
        if (mRideOptionListShowed.get(position)) {
            holder.lineSeparator.setBackgroundColor(ContextCompat.getColor(mContext, R.color.xar_light_gray));
            // Last item, or the first not showed, remove the line
            if (position == mRideOptionListShowed.size()-1) {
                holder.lineSeparator.setVisibility(View.INVISIBLE); // TODO remove it for better performance
            } else if (!mRideOptionListShowed.get(position+1)) {
                holder.lineSeparator.setVisibility(View.INVISIBLE); // TODO remove it for better performance
            }
        } else {
            holder.lineSeparator.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            if (position == mRideOptionListShowed.size()-1) {
                holder.lineSeparator.setVisibility(View.INVISIBLE); // TODO remove it for better performance
            }
        }


        // Showed rows display the check mark; the other rows are covered by the filter overlay
        // instead.
        if (mRideOptionListShowed.get(position)) {
            holder.imageViewCheck.setVisibility(View.VISIBLE);
            holder.filterView.setVisibility(View.GONE);
        } else {
            holder.imageViewCheck.setVisibility(View.GONE);
            holder.filterView.setVisibility(View.VISIBLE);
        }

        // The check state is taken from the id-keyed map, so it follows the option even after the
        // list is reordered.
        holder.setChecked(mStateItemsArray.get((int) holder.getItemId(), false));

        if (user != null && user.getImageURL() != null) {
            XarUtils.loadImage(user.getImageURL(), holder.imageViewDriver, mContext);
        } else {
            holder.imageViewDriver.setImageResource(R.drawable.account_profile);
        }
    }

    @Override
    public long getItemId(int position) {
        // set our desired ID for each item
        return mRideOptionList.get(position).getRideOptionID();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mRideOptionList == null ? 0 : mRideOptionList.size();
    }

    /**
     * Appends every option with the same showed flag, keeping the flag list aligned with the
     * option list.
     */
    public void addAll(ArrayList<XarRideOption> driversList, boolean isShowed){
        for (XarRideOption user: driversList) {
            mRideOptionList.add(user);
            this.mRideOptionListShowed.add(isShowed);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the list as the filtered options (showed) followed by the non-filtered ones (not
     * showed), and also clears all selections.
     */
    public void setData(ArrayList<XarRideOption> driversListFiltered, ArrayList<XarRideOption> driversListNonFiltered) {
        this.mRideOptionList.clear();
        this.mRideOptionListShowed.clear();
        this.mStateItemsArray.clear();
        addAll(driversListFiltered, true);
        addAll(driversListNonFiltered, false);
    }

    /**
     * Returns only the ids whose entry is true, so options that were toggled on and then off again
     * are left out.
     */
    public ArrayList<Integer> getSelectedRideOptionsId(){
        ArrayList<Integer> selectedDriverId = new ArrayList<>();
        for (int i = 0; i < mStateItemsArray.size(); i++){
            int id = this.mStateItemsArray.keyAt(i);
            if(this.mStateItemsArray.get(id)){
                selectedDriverId.add(id);
            }
        }

        return selectedDriverId;
    }

    /**
     * The colour is applied in the ViewHolder constructor, so it reaches only rows created after
     * this call.
     */
    public void setBackgroundColor(int color){
        mItemBackgroundColor = color;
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
         * Starts at -1 and is set to the ride option id on every bind.
         */
        private int itemId = -1;

        public ViewHolder(View itemView) {
            super(itemView);
            // Each row is its own click listener and sends clicks back to the adapter through
            // onItemClick.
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
            this.checkableLinearLayout.setChecked(isChecked);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is no longer bound to data, for example during a pending
            // update, so the click is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            onItemClick(v, position, itemId);
        }
    }
    /**
     * A tap on a row that is not showed changes nothing. Otherwise it flips the selection for the
     * id, rebinds that single row and then notifies the external listener.
     */
    private void onItemClick(View v, int position, int id) {
        mClickedItemPosition = position;
        if (isClickedItemShowed()) {
            mStateItemsArray.put( id, !mStateItemsArray.get(id, false) );
            notifyItemChanged(position);
            mListener.onClick(v);
        }
    }

    /**
     * Depends on mClickedItemPosition having been set by an earlier click.
     */
    public boolean isClickedItemShowed() {
        return mRideOptionListShowed.get(mClickedItemPosition);
    }

    /**
     * Replaces every selection with the given ids, marking each one true, then rebinds all rows so
     * the check states update.
     */
    public void setSelectedDrivers(ArrayList<Integer> selectedDrivers){
        mStateItemsArray.clear();
        for (int i = 0; i < selectedDrivers.size(); i++) {
            mStateItemsArray.put( selectedDrivers.get(i), true);
        }
        notifyDataSetChanged();
    }
}
