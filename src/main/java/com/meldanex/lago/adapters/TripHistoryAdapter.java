/*
 * Binds each TripHistory in the list to one row showing its start, destination and time. The
 * adapter keeps the list object it was given, so its count and bindings follow whatever the caller
 * has changed in it, and a null list shows no rows. ViewHolder looks up the three text views once
 * per inflated row, so rebinding a recycled row only sets text.
 */
package com.meldanex.lago.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldanex.lago.R;
import com.meldanex.lago.datamodel.TripHistory;

import java.util.List;

/**
 * One row per favourite trip: where from, where to and when. The list is shared with the
 * caller, which removes rows from it and then calls notifyDataSetChanged.
 */
public class TripHistoryAdapter extends RecyclerView.Adapter<TripHistoryAdapter.ViewHolder> {

    private List<TripHistory> mTrips;

    public TripHistoryAdapter(List<TripHistory> trips) {
        mTrips = trips;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_trip_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TripHistory trip = mTrips.get(position);
        holder.textViewFrom.setText(trip.getFromTitle());
        holder.textViewTo.setText(trip.getToTitle());
        // The time text is made with the row's context.
        holder.textViewTime.setText(trip.getTimeString(holder.itemView.getContext()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return mTrips == null ? 0 : mTrips.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewFrom;
        final TextView textViewTo;
        final TextView textViewTime;

        ViewHolder(View itemView) {
            super(itemView);
            textViewFrom = (TextView) itemView.findViewById(R.id.textViewTripHistoryFrom);
            textViewTo = (TextView) itemView.findViewById(R.id.textViewTripHistoryTo);
            textViewTime = (TextView) itemView.findViewById(R.id.textViewTripHistoryTime);
        }
    }
}
