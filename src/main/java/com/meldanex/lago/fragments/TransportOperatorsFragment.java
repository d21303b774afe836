/*
 * Lets the user switch individual transport operators, or bike-share schemes when an argument flag
 * says so, on and off. onCreateView reads the flags and fills two maps keyed by name or title from
 * the controller's stored entries. onStart then asks the controller for region info and builds the
 * list from that data. Each row's switch reads and writes the enabled flag of the matching object
 * in those maps, so toggling only changes objects in memory. doneAction passes both maps' values
 * to the controller's save methods and finishes the host activity.
 */
package com.meldanex.lago.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.meldanex.lago.R;
import com.meldanex.lago.controller.GenericCallback;
import com.meldanex.lago.controller.VehiclesController;
import com.meldanex.lago.datamodel.sdk.BikeShare;
import com.meldanex.lago.datamodel.sdk.OperatorType;
import com.meldanex.lago.datamodel.sdk.RegionInfoSdkTemp;
import com.meldanex.lago.datamodel.sdk.TransportOperator;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.LogUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransportOperatorsFragment extends Fragment {

    private static final String TAG = LogUtils.makeLogTag(TransportOperatorsFragment.class);

    private ListView operatorListView;
    private VehiclesController vehiclesController;
    /**
     * Chooses which adapter the list uses and which map the switches edit; set from the arguments
     * in onCreateView.
     */
    private boolean isBikeShare;
    /**
     * Applied as the enabled state of every row switch, so when false the switches show their
     * state but cannot be changed.
     */
    private boolean isTransportEnabled;

    // Maps to hold the VisibleVehicles objects temporarily
    private Map<String, TransportOperator> transportOperatorMap = new HashMap<>();
    /**
     * Keyed by bike-share title; the row switches look up and change the objects held here, and
     * doneAction saves its values.
     */
    private Map<String, BikeShare> bikeShareMap = new HashMap<>();

    // Required empty public constructor
    public TransportOperatorsFragment() {}

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_transport_operators, container, false);

        // Setup the custom view
        operatorListView = (ListView) v.findViewById(R.id.transportOperatorsListView);
        TextView textViewAux = (TextView) v.findViewById(R.id.transportOperatorsDoneTextView);
        textViewAux.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneAction();
            }
        });

        // getArguments must not be null here, so the fragment is expected to come from newInstance
        // with a bundle; a missing key reads as false, which gives the operator list with locked
        // switches.
        Bundle bundle = getArguments();
        isBikeShare = bundle.getBoolean("INTENT_EXTRA_IS_BIKE_SHARE", false);
        isTransportEnabled = bundle.getBoolean("INTENT_EXTRA_IS_TRANSPORT_ENABLED", false);

        TextView textViewAux1 = (TextView) v.findViewById(R.id.transportOperatorsTitleTextView);
        textViewAux1.setText(isBikeShare ? R.string.bikes_share_title : R.string.transport_operators_title);

        // VehiclesController instance (this will be use a lot here)
        vehiclesController = VehiclesController.getInstance(getContext());

        // Set the initial transport operators from VehiclesController
        transportOperatorMap.putAll(setTransportOperators(vehiclesController.getStoredTransportOperators()));
        // Both maps are filled before onStart creates an adapter, because setupView reads each
        // row's switch state from them.
        bikeShareMap.putAll(setBikeShares(vehiclesController.getStoredBikeShares()));

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The adapter is only created once region info arrives, so the list stays empty until
        // then; onError does nothing, leaving it empty.
        vehiclesController.retrieveRegionInfo(
                new GenericCallback<RegionInfoSdkTemp>() {
                    @Override
                    public void onSuccess(RegionInfoSdkTemp theRegionInfo) {
                        LogUtils.LOGI(TAG, "retrieveRegionInfo: " + theRegionInfo.toString());

                        TransportBaseAdapter adapter;
                        if (isBikeShare) {
                            adapter = new BikeShareAdapter(getContext(), theRegionInfo.getBikeShares());
                        } else {
                            adapter = new TransportOperatorAdapter(getContext(), theRegionInfo.getOperators());
                        }
                        // Rows come from the region data, but each switch's state comes from the
                        // matching entry in the maps.
                        operatorListView.setAdapter(adapter);

                        // Set again the transport operators UP TO DATE from VehiclesController
                        transportOperatorMap = setTransportOperators(vehiclesController.getStoredTransportOperators());
                        // The maps are rebuilt from the controller's current entries, replacing
                        // the HashMaps with Guava immutable maps; the switches still work because
                        // they change fields on the stored objects, not the maps.
                        bikeShareMap = setBikeShares(vehiclesController.getStoredBikeShares());
                    }

                    @Override
                    public void onError(Throwable theThrowable) {
                    }
                });
    }

    /**
     * The bundle should carry the two boolean flags that onCreateView reads.
     */
    public static TransportOperatorsFragment newInstance(Bundle theBundle) {
        TransportOperatorsFragment fragment = new TransportOperatorsFragment();
        fragment.setArguments(theBundle);
        return fragment;
    }

    /**
     * Both collections are passed, although only one list was shown and editable, and the activity
     * is then closed with the fragment.
     */
    public void doneAction() {
        // Save the VehiclesController and finish the fragment
        vehiclesController.saveTransportOperators(transportOperatorMap.values());
        vehiclesController.saveBikeShares(bikeShareMap.values());
        getActivity().finish();
    }

    /**
     * Guava's Maps.uniqueIndex builds an immutable map and throws if two operators share a name or
     * a name is null; the null case is logged first so it shows in logcat. For example, operators
     * named A and B give {A→opA, B→opB}.
     */
    private Map<String, TransportOperator> setTransportOperators(Collection<TransportOperator> theOperators) {
        return Maps.uniqueIndex(theOperators,
                new Function<TransportOperator, String>() {
                    public String apply(TransportOperator from) {
                        if (from.getName() == null)
                            Log.e(TAG, "from.getName() == null");
                        return from.getName();
                    }
                }
        );
    }

    /**
     * Same indexing as setTransportOperators, keyed by getTitle, with the same duplicate and null
     * rules.
     */
    private Map<String, BikeShare> setBikeShares(Collection<BikeShare> theBikeShares) {
        return Maps.uniqueIndex(theBikeShares,
                new Function<BikeShare, String>() {
                    public String apply(BikeShare from) {
                        if (from.getTitle() == null)
                            Log.e(TAG, "from.getTitle() == null");
                        return from.getTitle();
                    }
                }
        );
    }

    // Base class for the view items
    private class ViewHolder {
        /**
         * A row's child views, cached as the row view's tag so a recycled row skips findViewById.
         */
        private TextView textViewItemVisibleVehicles;
        private ImageView imageViewItemVisibleVehicle;
        private SwitchCompat toggleButton;
    }

    /**
     * getView handles row recycling and loadIcon handles the icon, while each subclass fills one
     * row in setupView. ArrayAdapter is used raw, so getItem returns Object and the subclasses
     * cast it.
     */
    private abstract class TransportBaseAdapter<T> extends ArrayAdapter {

        public TransportBaseAdapter(Context theContext, List<T> theOperatorList) {
            // Resource id 0 is passed because getView inflates its own row layout and does not use
            // ArrayAdapter's default view.
            super(theContext, 0, theOperatorList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            ViewHolder holder;

            if (convertView == null) {
                // A ViewHolder keeps references to children views to avoid unneccessary calls
                // to findViewById() on each row.
                convertView = mInflater.inflate(R.layout.list_item_visible_vehicles, null);
                holder = new ViewHolder();
                holder.textViewItemVisibleVehicles = (TextView) convertView.findViewById(R.id.textViewItemVisibleVehicles);
                holder.imageViewItemVisibleVehicle = (ImageView) convertView.findViewById(R.id.imageViewItemVisibleVehicle);
                holder.toggleButton = (SwitchCompat) convertView.findViewById(R.id.toggleItemVisibleVehicles);
                convertView.setTag(holder);
            } else {
                // get holder back...much faster than inflate
                holder = (ViewHolder) convertView.getTag();
            }

            // Runs for new and recycled rows alike, so setupView must reset the text, icon, switch
            // and listener on the holder.
            setupView(position, holder);

            return convertView;
        }

        protected abstract void setupView(int position, ViewHolder holder);

        /**
         * Loads a remote icon into a possibly recycled ImageView, and uses the fallback drawable
         * when the name is null or the load fails. The ImageView's own tag holds the current Glide
         * target, separate from the ViewHolder tag on the row view.
         */
        protected void loadIcon(final ImageView theImageView, String theIconUrl, final Drawable theDefaultDrawable) {
            Object previousTarget = theImageView.getTag();
            // Clearing the old target cancels a load started for the item this view showed before
            // it was recycled, so that bitmap cannot arrive late and replace this row's icon.
            if (previousTarget instanceof SimpleTarget) {
                Glide.clear((SimpleTarget<?>) previousTarget);
                theImageView.setTag(null);
            }
            // Blanked first so the previous item's icon is not shown while the new one loads.
            theImageView.setImageDrawable(null);

            if (theIconUrl == null) {
                theImageView.setImageDrawable(theDefaultDrawable);
            } else {
                // The icon name becomes a full URL through CommonFunctions, and the bitmap is
                // requested at the route-detail transport icon size from resources.
                String modeIconUrl = CommonFunctions.getIconUrlForId(getResources(), theIconUrl);

                int width = (int)getResources().getDimension(R.dimen.imageViewListRouteDetailTransport_width);
                int height = (int)getResources().getDimension(R.dimen.imageViewListRouteDetailTransport_height);
                SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(width, height) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                                theImageView.setImageDrawable(drawable);
                            }
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                theImageView.setImageDrawable(theDefaultDrawable);
                            }
                        };
                // Stored before the load starts so the next loadIcon call on this view can find
                // and clear it.
                theImageView.setTag(target);
                Glide.with(getContext())
                        .load(modeIconUrl)
                        .asBitmap()
                        .into(target);
            }
        }
    }

    // ArrayAdapter for the (normal) TransportOperator
    private class TransportOperatorAdapter extends TransportBaseAdapter<TransportOperator> {
        public TransportOperatorAdapter(Context theContext, List<TransportOperator> theOperatorList) {
            super(theContext, theOperatorList);
        }

        @Override
        protected void setupView(final int position, final ViewHolder holder) {
            // The cast is needed because the raw ArrayAdapter returns Object.
            final TransportOperator operator = (TransportOperator)getItem(position);
            holder.textViewItemVisibleVehicles.setText(operator.getDisplayName());

            List<OperatorType> operatorTypes = operator.getOperatorTypeList();

            // The fallback icon is built from the operator's type list; if the list has entries,
            // the first type's remote icon name is loaded over it.
            Drawable drawableDefault = CommonFunctions.getIconDrawableFromTypeWithColorResId(getContext(),
                    operatorTypes, R.color.transport_icon_color);

            String iconName = null;
            if (operatorTypes != null && operatorTypes.size() > 0) {
                iconName = operatorTypes.get(0).getRemoteIconName();
            }

            loadIcon(holder.imageViewItemVisibleVehicle, iconName, drawableDefault);

            holder.toggleButton.setEnabled(isTransportEnabled);
            // The old listener is removed before setChecked because a recycled row still holds its
            // previous item's listener, which would otherwise flip that item's enabled flag.
            holder.toggleButton.setOnCheckedChangeListener(null);
            holder.toggleButton.setChecked(transportOperatorMap.get(operator.getName()).isEnabled());

            holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LogUtils.LOGD(TAG, "Position:" + position + " checked:" + isChecked);
                    // The map is read at click time, so the listener sees the map onStart put in
                    // place; if no entry exists the change is ignored.
                    TransportOperator operatorAux = transportOperatorMap.get(operator.getName());
                    if (operatorAux != null)
                        operatorAux.setEnabled(isChecked);
                }
            });
        }
    }

    // ArrayAdapter for the (bike sharing) BikeShare
    private class BikeShareAdapter extends TransportBaseAdapter<BikeShare> {
        public BikeShareAdapter(Context theContext, List<BikeShare> theBikeShareList) {
            super(theContext, theBikeShareList);
        }

        @Override
        protected void setupView(final int position, final ViewHolder holder) {
            final BikeShare bikeShare = (BikeShare)getItem(position);
            holder.textViewItemVisibleVehicles.setText(bikeShare.getTitle());

            // Every bike share uses the same cycle-share drawable as its fallback, and getIcon
            // gives the remote icon name.
            Drawable drawableDefault = ContextCompat.getDrawable(getContext(), R.drawable.transport_cycle_share);

            loadIcon(holder.imageViewItemVisibleVehicle, bikeShare.getIcon(), drawableDefault);

            holder.toggleButton.setEnabled(isTransportEnabled);
            // Same order as the operator adapter: the listener is cleared before setChecked so the
            // recycled row's old listener does not fire.
            holder.toggleButton.setOnCheckedChangeListener(null);
            holder.toggleButton.setChecked(bikeShareMap.get(bikeShare.getTitle()).isEnabled());

            holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LogUtils.LOGD(TAG, "Position:" + position + " checked:" + isChecked);
                    // Looked up by title at click time; a missing entry is ignored.
                    BikeShare bikeShareAux = bikeShareMap.get(bikeShare.getTitle());
                    if (bikeShareAux != null)
                        bikeShareAux.setEnabled(isChecked);
                }
            });
        }
    }
}
