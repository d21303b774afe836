/*
 * Shows pending traveller requests as a checkable list of driver names and tracks which ones the
 * user has ticked. The selection lives in a SparseBooleanArray keyed by request id, which is also
 * the stable item id, rather than by position, so setData leaves the ticks of ids that remain. A
 * click toggles the row's id in that array and redraws the row, and onBindViewHolder copies the
 * array's value into the CheckableLinearLayout root. Callers read or replace the selection through
 * getSelectedPendingTravellerRequestId and setSelectedPendingTravellerRequests.
 */
package com.meldanex.lago.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldanex.lago.CustomViews.CheckableLinearLayout;
import com.meldanex.lago.R;
import com.meldanex.lago.datamodel.XarPendingTravellerRequest;
import com.meldanex.lago.datamodel.XarUser;

import java.util.ArrayList;
import java.util.List;

public class ListPendingTravellerRequestAdapter extends RecyclerView.Adapter<ListPendingTravellerRequestAdapter.ViewHolder> {

    List<XarPendingTravellerRequest> mPendingTravellerList;
    Context mContext;
    /**
     * Maps request id to checked state; an id toggled back off stays in the array with the value
     * false.
     */
    SparseBooleanArray mStateItemsArray;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView textViewDriverName;
        private final TextView textViewStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            textViewDriverName = (TextView) itemView.findViewById(R.id.textViewDriverName);
            textViewStatus = (TextView) itemView.findViewById(R.id.textViewStatus);
        }

        /**
         * Assumes the item layout's root is a CheckableLinearLayout; the cast fails for any other
         * root.
         */
        public void setChecked(boolean checked) {
            ((CheckableLinearLayout) itemView).setChecked(checked);
        }

        @Override
        public void onClick(View v) {
            // getItemId is the request id cast to int, the same key onBindViewHolder and the
            // selection methods use.
            onItemClick(v, getAdapterPosition(), ((int) getItemId()));
        }

    }

    public ListPendingTravellerRequestAdapter(Context context, List<XarPendingTravellerRequest> driversList) {
        super();
        mContext = context;
        mPendingTravellerList = driversList;
        mStateItemsArray = new SparseBooleanArray();
        // Stable ids make the holder's getItemId return the request id, which the click and bind
        // code use as the selection key.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drivers_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the driver's first and last names are shown; the status view is hidden in every row
        // of this list.
        XarUser driver = mPendingTravellerList.get(position).getRideInfo().getDriverInfo();
        holder.textViewDriverName.setText(driver.getFirstName() + " " + driver.getLastName());
        holder.textViewStatus.setVisibility(View.GONE);
        holder.setChecked(mStateItemsArray.get(((int) holder.getItemId()), false));
    }

    @Override
    public long getItemId(int position) {
        return mPendingTravellerList.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return mPendingTravellerList == null ? 0 : mPendingTravellerList.size();
    }

    public void setData(ArrayList<XarPendingTravellerRequest> driversList) {
        // Refills the caller's list in place; the selection array is not touched, so ids still
        // present stay ticked.
        mPendingTravellerList.clear();
        mPendingTravellerList.addAll(driversList);
        notifyDataSetChanged();
    }

    public ArrayList<Integer> getSelectedPendingTravellerRequestId() {
        ArrayList<Integer> ids = new ArrayList<>();
        // Entries toggled off remain with false, so each value is tested: toggling id 7 twice and
        // id 9 once leaves {7: false, 9: true} and returns [9].
        for (int i = 0; i < mStateItemsArray.size(); i++) {
            int id = mStateItemsArray.keyAt(i);
            if (mStateItemsArray.get(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private void onItemClick(View v, int position, int id) {
        // change the checked state of the view pressed...
        mStateItemsArray.put(id, !mStateItemsArray.get(id, false));
        // redraw only the clicked item
        notifyItemChanged(position);
    }

    /**
     * Clears the previous selection first, so afterwards exactly the given ids are ticked;
     * rebinding every row then shows the new states.
     */
    public void setSelectedPendingTravellerRequests(ArrayList<Integer> pendingTravellerRequests) {
        mStateItemsArray.clear();
        for (int i=0; i<pendingTravellerRequests.size(); i++) {
            mStateItemsArray.put(pendingTravellerRequests.get(i), true);
        }
        notifyDataSetChanged();
    }


}
