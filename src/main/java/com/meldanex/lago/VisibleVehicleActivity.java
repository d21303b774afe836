/*
 * Lists the transport modes of the default region with a switch for each mode, and keeps the
 * switch states in transportInfoMap until the user saves them. onCreate seeds the map from stored
 * modes. onStart fetches fresh modes through VehiclesController and rebuilds both the adapter and
 * the map; outside sign-up, a second request then appends a paratransit row. Switch changes only
 * mutate the TransportInfo objects held in the map, and done() or the sign-up Finish button passes
 * the map's values to saveTransportInfo. Tapping a local extra row opens a dialog, either to send
 * feedback mail or to dial the paratransit number.
 */
package com.meldanex.lago;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elrilin.android.common.model.Location;
import com.elrilin.android.tripkit.Paratransit;
import com.meldanex.lago.activities.TransportOperatorsActivity;
import com.meldanex.lago.controller.GenericCallback;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.controller.VehiclesController;
import com.meldanex.lago.datamodel.TransportInfo;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.Constants;
import com.meldanex.lago.util.FeedbackUtil;
import com.meldanex.lago.util.GoogleAnalyticsUtils;
import com.meldanex.lago.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that lets the user choose which transport modes are visible
 */
public class VisibleVehicleActivity extends FragmentActivity {

    /**
     * Request code given to startActivityForResult for the operators screen; onActivityResult
     * compares against it to decide whether the next onStart skips reloading.
     */
    public static final int TRANSPORT_OPERATORS_REQUEST = 86;

    static final String TAG = LogUtils.makeLogTag(VisibleVehicleActivity.class);
    /**
     * Intent extra key; when true, the screen runs in sign-up mode, which is how
     * WelcomeBaseActivity starts it.
     */
    public static String SIGN_UP = "signUp";
    TextView textViewFinish;
    ListView listViewVehicles;
    /**
     * Modes keyed by id. The objects in this map are the ones the switches toggle and the ones
     * that get saved. A successful fetch replaces it with a Guava immutable map.
     */
    Map<String, TransportInfo> transportInfoMap = new HashMap<>();
    VehiclesController vehiclesController;
    private boolean isSignUp;
    private ArrayAdapter<TransportInfo> transportModesAdapter;
    /**
     * Set in onActivityResult; true only when the latest result came from the operators request.
     */
    private boolean isBackFromOperators;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visible_vehicle);

        vehiclesController = VehiclesController.getInstance(this);

        // Seeds the map from stored modes so the switches have entries before the fetch returns.
        // Guava's uniqueIndex throws on a duplicate or null id, so the stored list needs distinct
        // non-null ids.
        transportInfoMap.putAll(Maps.uniqueIndex(vehiclesController.getStoredTransportInfo(),
                new Function<TransportInfo, String>() {
                    @Override
                    public String apply(TransportInfo input) {
                        // A null id is only logged here; uniqueIndex still rejects the null key
                        // right after.
                        if (input.getId() == null) {
                            Log.e(TAG, "from.getId() == null");
                        }
                        return input.getId();
                    }
                }));

        listViewVehicles = (ListView) findViewById(R.id.listViewVehicles);

        transportModesAdapter = new TransportInfoAdapter(this, R.layout.list_item_visible_vehicles);
        listViewVehicles.setAdapter(transportModesAdapter);
        listViewVehicles.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions index the adapter, not the map, so local extra rows, which
                        // have no map key, are still reachable by a tap.
                        TransportInfo transportInfo = transportModesAdapter.getItem(position);
                        transportSelected(transportInfo);
                    }
                }
        );

        // Sign-up mode swaps the header and shows a Finish button. It also changes the argument
        // used to fetch extra entries and skips the paratransit request.
        isSignUp = getIntent().getBooleanExtra(SIGN_UP, false);
        if (isSignUp) {
            findViewById(R.id.headerVisibleVehiclesSettings).setVisibility(View.GONE);
            findViewById(R.id.headerVisibleVehiclesSignUp).setVisibility(View.VISIBLE);

            textViewFinish = (TextView) findViewById(R.id.textViewFinish);
            textViewFinish.setVisibility(View.VISIBLE);
            textViewFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save toggle results
                    vehiclesController.saveTransportInfo(transportInfoMap.values());
                    Intent intent = new Intent(VisibleVehicleActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the task, so Back from the main
                    // screen returns neither to this list nor to the welcome screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    VisibleVehicleActivity.this.finish();
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start, except a return from the operators screen, refetches the modes and the
        // region info, replacing both the adapter contents and the map.
        if (!isBackFromOperators) {
            // Skip reloading when returning from the operators screen
            retrieveTransports(RegionController.getInstance(this).getDefaultRegion());
            VehiclesController.getInstance(getApplicationContext()).retrieveRegionInfo(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code resets the flag, so the next start reloads again.
        isBackFromOperators = requestCode == TRANSPORT_OPERATORS_REQUEST;
    }


    private void retrieveTransports(final Location defaultRegion) {
        vehiclesController.retrieveTransports(defaultRegion, new GenericCallback<List<TransportInfo>>() {
            @Override
            public void onSuccess(final List<TransportInfo> transportInfos) {
                // Cleared first so that repeated starts don't duplicate rows.
                transportModesAdapter.clear();


                Iterable<TransportInfo> transportInfoFiltered = Iterables.filter(transportInfos, new Predicate<TransportInfo>() {
                    @Override
                    public boolean apply(TransportInfo input) {
                        // The mode with id wa_wal is hidden from the list, but it stays in the map
                        // built below and is saved with the rest.
                        return !"wa_wal".equals(input.getId());
                    }
                });

                List<TransportInfo> transportInfoList = Lists.newArrayList(transportInfoFiltered);

                // Local extra entries are appended after the fetched modes; the argument is true
                // outside sign-up.
                transportInfoList.addAll(vehiclesController.getExtraLocalTransports(!isSignUp));

                transportModesAdapter.addAll(transportInfoList);

                // Built from the unfiltered response, so the keys are only the fetched ids. Extra
                // local entries have no key, which is why getView skips the lookup for them and
                // the toggle listener checks for null.
                transportInfoMap = Maps.uniqueIndex(transportInfos, new Function<TransportInfo, String>() {
                    @Override
                    public String apply(TransportInfo input) {
                        return input.getId();
                    }
                });
                // Paratransit is offered only outside sign-up, and only after the mode list has
                // loaded.
                if (!isSignUp) {
                    retrieveParatransitInfo(defaultRegion);
                }
            }

            @Override
            public void onError(Throwable t) {
                // The adapter and the map keep their previous contents; only a short toast reports
                // the failure.
                Toast.makeText(getApplicationContext(),
                        getResources().getString(
                                R.string.error_loading_modes),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    private void retrieveParatransitInfo(final Location defaultRegion) {
        vehiclesController.retrieveParatransitInfo(defaultRegion, new GenericCallback<Paratransit>() {
            @Override
            public void onSuccess(Paratransit paratransit) {
                LogUtils.LOGI(TAG, "Paratransit info received: " + paratransit.toString());
                // The row added comes from the controller, not from the callback argument, which
                // is only logged here.
                TransportInfo paratransitTransport = vehiclesController.getParatransitTransportInfo();
                // Appended after the fetched and extra entries, so it becomes the last row.
                transportModesAdapter.add(paratransitTransport);
                transportModesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable t) {
                // A failure is only logged, and the list simply has no paratransit row.
                LogUtils.LOGD(TAG, "Error retrieving Paratransit Info: ");
                t.printStackTrace();
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_visible_vehicle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the current enabled flags and returns RESULT_OK to the caller. Leaving by Back saves
     * nothing, since no other exit here calls saveTransportInfo.
     */
    public void done(View view) {
        // Save toggle results
        vehiclesController.saveTransportInfo(transportInfoMap.values());
        this.setResult(RESULT_OK);
        finish();
    }

    private void transportSelected(TransportInfo transportInfo) {
        // Local extra entries are dispatched by their place in EXTRA_LOCAL_IDS: index 0 opens the
        // feedback dialog, index 2 opens the paratransit dialog, and index 1 does nothing.
        if (transportInfo.isExtraLocalTransport()) {
            if (transportInfo.getId() == VehiclesController.EXTRA_LOCAL_IDS[0]) {
                otherTransportSelected();
            } else if (transportInfo.getId() == VehiclesController.EXTRA_LOCAL_IDS[1]) {
                // Find a ride has no action here
            } else if (transportInfo.getId() == VehiclesController.EXTRA_LOCAL_IDS[2]) {
                paratransitSelected();
            }
        } else {
            // For operator screen. There is only Bike Share information
            if (hasOperators(transportInfo)) {
                // If is enabled
                boolean isModeEnabled = transportInfoMap.get(transportInfo.getId()).isEnabled();

                // Prepare intent to show operator screen
                Intent intent = new Intent(getApplicationContext(), TransportOperatorsActivity.class);
                // The operators screen receives whether the mode is bike share and whether its
                // switch is on. Requesting a result lets onActivityResult suppress the reload on
                // return.
                intent.putExtra("INTENT_EXTRA_IS_BIKE_SHARE", Constants.isBikeShare(transportInfo.getId()));
                intent.putExtra("INTENT_EXTRA_IS_TRANSPORT_ENABLED", isModeEnabled);

                startActivityForResult(intent, TRANSPORT_OPERATORS_REQUEST);
            }
        }
    }

    /**
     * Offers to send feedback mail about other transports. A toast appears only when FeedbackUtil
     * reports that it could not start the mail.
     */
    private void otherTransportSelected() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.vehicle_selection_other_transports);
        builder.setMessage(R.string.vehicle_selection_others_selected);

        builder.setPositiveButton(R.string.feedback_send_title, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Send user feedback by e-mail
                if (!FeedbackUtil.sendEmailForOthersTransport(VisibleVehicleActivity.this)) {
                    Toast.makeText(VisibleVehicleActivity.this, R.string.feedback_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(R.string.feedback_send_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User changed idea
            }
        });
        builder.show();
    }

    /**
     * Reads the controller's cached paratransit data rather than fetching. A missing object, or a
     * null or blank number, shows an error toast instead of the dialog.
     */
    private void paratransitSelected() {
        final Paratransit paratransit = vehiclesController.getParatransitAppCachedInfo();
        if (paratransit == null || paratransit.number() == null || paratransit.number().trim().length() == 0) {
            Toast.makeText(this, R.string.vehicle_selection_error_retrieving_para_info,
                    Toast.LENGTH_SHORT).show();
        } else {
            // A null name becomes empty: name X and number 123 give "Call X on 123", while a null
            // name gives "Call  on 123".
            String msg = String.format("Call %s on %s", paratransit.name() != null ? paratransit.name() : "", paratransit.number());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.vehicle_selection_book_paratransit);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do Call the number
                    String tel = String.format("tel:%s", paratransit.number());
                    final Uri uri = Uri.parse(tel);
                    if (uri != null) {
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // has to place the call.
                        final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    }
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User changed idea
                }
            });
            builder.show();
        }
    }

    private boolean hasOperators(TransportInfo transportInfo) {
        if (!Constants.isPublicTransport(transportInfo.getId()) && Constants.isBikeShare(transportInfo.getId())) {
        }
        return false;
    }


    /**
     * Renders each mode as a row with a title, an icon, a switch and an operator arrow, and reuses
     * recycled rows through ViewHolder.
     */
    private class TransportInfoAdapter extends ArrayAdapter<TransportInfo> {

        int color;
        Context context;

        public TransportInfoAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);

            this.context = context;
            this.color = context.getResources().getColor(R.color.light_blue);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            LayoutInflater mInflater = LayoutInflater.from(context);
            // recycle
            if (v == null) {
                // Inflated without a parent only when no row is recycled. The holder caches the
                // child views in the row's tag so recycled rows skip the lookups.
                v = mInflater.inflate(R.layout.list_item_visible_vehicles, null);
                holder = new ViewHolder();
                holder.textViewItemVisibleVehicles = (TextView) v.findViewById(R.id.textViewItemVisibleVehicles);
                holder.imageViewItemVisibleVehicle = (ImageView) v.findViewById(R.id.imageViewItemVisibleVehicle);
                holder.toggleButton = (SwitchCompat) v.findViewById(R.id.toggleItemVisibleVehicles);
                holder.operatorArrowImageView = (ImageView) v.findViewById(R.id.operatorArrowImageView);
                v.setTag(holder);

            } else {
                holder = (ViewHolder) v.getTag();
            }

            final TransportInfo mode = getItem(position);

            // This integer type picks the Lyft title and the taxi and rickshaw fallback icons
            // below.
            int transportTypeTNC = Constants.getTransportModeIntFromId(mode.getId());

            // Only set toggle visible if it is a ELRILIN transport
            holder.toggleButton.setVisibility(mode.isExtraLocalTransport() ? View.GONE : View.VISIBLE);
            // A recycled row's old listener still points at another mode, so it is removed before
            // setChecked. Otherwise restoring the state would toggle that other mode.
            holder.toggleButton.setOnCheckedChangeListener(null);
            // Local extras show no switch and are forced off. Every other row reads its flag from
            // the map, so each such mode must have an entry there.
            holder.toggleButton.setChecked(mode.isExtraLocalTransport() ? false : transportInfoMap.get(mode.getId()).isEnabled());

            String title;
            // The Lyft mode always shows this fixed title instead of the title from the data.
            if (transportTypeTNC == Constants.TRANSPORT_LYFT) {
                title = "Lyft";
            } else {
                title = mode.getTitle();
            }
            holder.textViewItemVisibleVehicles.setText(title);

            holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Here we just mark our modes for futures changes
                    // The Data will only be saved if the user press the "done" button
                    LogUtils.LOGD(TAG, "Position:" + position + " checked:" + isChecked);
                    // Modes absent from the map are ignored, so their toggles are neither stored
                    // nor tracked.
                    TransportInfo storedMode = transportInfoMap.get(mode.getId());
                    if (storedMode != null) {
                        transportInfoMap.get(mode.getId()).setEnabled(isChecked);
                        // Analytics records 1 for on and 0 for off, under the Trip List label.
                        GoogleAnalyticsUtils.analyticsTrackEventTransportToggled(getContext(), mode.getId(), "Trip List", isChecked ? 1L : 0L);
                    }
                }
            });
            String modeIconUrl = CommonFunctions.getIconUrlForId(getResources(), mode.getIconId());
            // findViewById on the image view returns the view itself, since its own id matches; it
            // is captured as final for the Glide callback.
            final ImageView icon = (ImageView) holder.imageViewItemVisibleVehicle.findViewById(R.id.imageViewItemVisibleVehicle);
            // Cancels the request a recycled row still has running, so a late bitmap for another
            // mode can't land in this row.
            if (holder.iconTarget != null) Glide.clear(holder.iconTarget);

            // A URL of one character or less, or a find-ride mode, falls through to the bundled
            // icons below.
            if (modeIconUrl != null && modeIconUrl.length() > 1 && !Constants.ifTransportFindRide(mode.getId())) {
                LogUtils.LOGD(TAG, "modeinfoiconurl:" + modeIconUrl);
                // The target is sized from the route-detail transport icon dimensions, and Glide
                // delivers a bitmap of that size.
                int width = (int) context.getResources().getDimension(R.dimen.imageViewListRouteDetailTransport_width);
                int height = (int) context.getResources().getDimension(R.dimen.imageViewListRouteDetailTransport_height);
                holder.iconTarget = Glide.with(context.getApplicationContext()).load(modeIconUrl).asBitmap()
                        .into(new SimpleTarget<Bitmap>(width, height) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                Drawable dbDrawable = new BitmapDrawable(context.getResources(), resource);
                                icon.setImageDrawable(dbDrawable);
                            }
                        });
            } else {
                // taxi
                if (transportTypeTNC == Constants.TRANSPORT_TAXI) {
                    // Since we didnt get the image lets set an icon as our fallback
                    icon.setImageResource(R.drawable.transport_taxi);
                } else if (transportTypeTNC == Constants.TRANSPORT_AUTO_RICKSHAW) {
                    icon.setImageResource(R.drawable.transport_auto_rickshaw_bangalore);
                } else if (Constants.isBikeShare(mode.getId())) {
                    icon.setImageResource(R.drawable.transport_cycle_share);
                } else {
                    // Get the template icon
                    int transportType = Constants.getTransportModeIntFromId(mode.getId());
                    // Apply the provided color to the icon drawable
                    Drawable drawable = CommonFunctions.getIconDrawableFromTypeWithColorResId(getContext(), transportType, R.color.transport_icon_color);
                    icon.setImageDrawable(drawable);
                }
            }

            // INVISIBLE rather than GONE keeps the arrow's space, so rows line up whether or not a
            // mode has operators.
            if (hasOperators(mode)) {
                holder.operatorArrowImageView.setVisibility(View.VISIBLE);
            } else {
                holder.operatorArrowImageView.setVisibility(View.INVISIBLE);
            }
            return v;
        }

        private class ViewHolder {
            TextView textViewItemVisibleVehicles;
            ImageView imageViewItemVisibleVehicle;
            ImageView operatorArrowImageView;
            SwitchCompat toggleButton;
            /**
             * The pending Glide target, kept so the next bind of this row can clear it.
             */
            SimpleTarget<Bitmap> iconTarget;
        }
    }
}
