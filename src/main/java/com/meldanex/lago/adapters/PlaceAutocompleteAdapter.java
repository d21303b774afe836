package com.meldanex.lago.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.meldanex.lago.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.meldanex.lago.util.LogUtils.LOGD;

/**
 * Adapter that handles Autocomplete requests from the Places Geo Data API.
 * Results are encoded as {@link PlaceAutocomplete} objects to
 * represent subject data.
 * <p>
 * The query is performed <strong>synchronously</strong> when calling getAutocomplete(CharSequence),
 * so this class should not be used on the main thread.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceAutocomplete> implements Filterable {

    /**
     * The tag is exactly 23 characters, the longest tag that Log.isLoggable accepts on older
     * Android releases.
     */
    private static final String TAG = "PlaceAutocompleteAdaptr";
    private GoogleApiClient mGoogleApiClient;
    private AutocompleteFilter mPlaceFilter;
    private LatLngBounds mBounds;


    private class ViewHolder {
        TextView textViewTitle;
        TextView textViewDescription;
        ImageView iconItin;
    }
    Context mContext;

    /**
     * List of the result of the filter on Google results
     */
    private List<PlaceAutocomplete> mResultList;

    /**
     * Constructs an instance
     */
    public PlaceAutocompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        // This constructor starts with mResultList null, so getCount is 0 until the filter has
        // run.
        super(context, resource);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
        mContext = context;
    }

    /**
     * No API client is set here, so only the given list is shown; filtering needs the other
     * constructor.
     */
    public PlaceAutocompleteAdapter(Context context, int resource, List<PlaceAutocomplete> resultList) {
        super(context, resource, resultList);
        mResultList = resultList;
        mContext = context;
    }

    public void setBounds(LatLngBounds bounds) {
        mBounds = bounds;
    }

    @Override
    public int getCount() {
        // getCount and getItem read mResultList rather than the storage of ArrayAdapter, so the
        // filter replacing that field changes what is shown.
        int count = 0;

        if (mResultList != null) {
            count = mResultList.size();
        } else {
            LOGD(TAG, "Get count 0");
        }

        return count;
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        // position must be below getCount(); this fails while mResultList is null.
        return mResultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Get the data item for this position
        PlaceAutocomplete result = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Check if an existing view is being reused, otherwise create a new view
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_searchplace, null);
            holder = new ViewHolder();
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewSearchTitle);
            holder.textViewDescription = (TextView) convertView.findViewById(R.id.textViewSearchDescription);
            holder.iconItin = (ImageView) convertView.findViewById(R.id.iconItin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textViewTitle.setText(result.title);
        holder.textViewDescription.setText(result.detail);
        if (result.type == PlaceAutocomplete.TYPE_RECENT) {
            holder.iconItin.setImageResource(R.drawable.itin_history);
        } else if (result.type == PlaceAutocomplete.TYPE_FAVORITE) {
            holder.iconItin.setImageResource(R.drawable.itin_favs);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Query the autocomplete API for the entered constraint
                // We are only going to proceed if we have a valid query
                if (constraint != null) {
                    // The list is handed over in publishResults on the UI thread. A failed query
                    // gives null, and getCount then reports 0.
                    List<PlaceAutocomplete> resultList = getAutocomplete(constraint);
                    if (resultList != null) {
                        // The API successfully returned results.
                        results.values = resultList;
                        results.count = resultList.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (constraint != null && results != null) {
                    mResultList = (List<PlaceAutocomplete>) results.values;
                }
                // A count of 0 covers both a failed query and a query with no predictions.
                if (results != null && results.count > 0) {
                    // The API returned at least one result, update the data.
                    LOGD(TAG, "Count:"+results.count);
                    notifyDataSetChanged();
                } else {
                    // The API did not return any results, invalidate the data set.
                    LOGD(TAG, "Invalidated");
                    if(mResultList != null)
                        mResultList.clear();
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Submits an autocomplete query to the Places Geo Data Autocomplete API.
     * Results are returned as {@link PlaceAutocomplete} objects that store
     * the Place ID and description that the API returns.
     * Returns an empty list if no results were found.
     * Returns null if the API client is not available or the query did not complete
     * successfully.
     * This method MUST be called off the main UI thread, as it will block until data is returned
     * from the API, which may include a network request.
     *
     * @param constraint Autocomplete query string
     * @return Results from the autocomplete API or null if the query was not successful.
     */
    private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        // When the client is disconnected, no query is sent and null is returned.
        if (mGoogleApiClient.isConnected()) {
            Log.i(TAG, "Starting autocomplete query for:" + constraint);
            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                    mBounds, mPlaceFilter);
            // This method should have been called off the main UI thread. Block and wait for at most 60s
            // for a result from the API.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);

            // Confirm that the query completed successfully, otherwise return null
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
                // The buffer has to be released on every path, including this early return.
                autocompletePredictions.release();
                return null;
            }

            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");

            // Copy the results into our own data structure, because we can't hold onto the buffer.
            // AutocompletePrediction objects encapsulate the API response (place ID and description).

            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            ArrayList<PlaceAutocomplete> resultList = new ArrayList<>(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                        prediction.getFullText(null), PlaceAutocomplete.TYPE_AUTOCOMPLETE));
            }

            // Release the buffer now that all data has been copied.
            autocompletePredictions.release();

            // An empty list means the query succeeded with no predictions; null means it failed or
            // never ran.
            return resultList;
        }
        Log.e(TAG, "Google API client is not connected for autocomplete query.");
        return null;
    }
}
