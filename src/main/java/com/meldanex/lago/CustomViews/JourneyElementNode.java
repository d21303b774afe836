/*
 * Builds one node of a journey strip for a trip segment: an icon in a circle, a label, a connector
 * to the next node and an optional destination marker. The six-argument constructor does all the
 * work, and the shorter ones call it with defaults. It first resolves an integer transport type,
 * then derives one colour from it and the segment. That colour drives the connector, the circle
 * ring, the icon tint, the label and the destination circle. The icon is a bundled drawable, which
 * a Glide-loaded image replaces asynchronously when no specific local icon exists for the type.
 */
package com.meldanex.lago.CustomViews;

import static com.meldanex.lago.util.LogUtils.LOGD;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elrilin.android.common.model.ServiceColor;
import com.elrilin.android.common.model.TripSegment;
import com.elrilin.android.common.model.TripSegments;
import com.elrilin.android.common.util.TransportModeUtils;
import com.meldanex.lago.R;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.Constants;
import com.meldanex.lago.util.LogUtils;

public class JourneyElementNode extends LinearLayout {
    static final String TAG = LogUtils.makeLogTag(JourneyElementNode.class);

    /**
     * -1 means no transport type was resolved; the remote-icon check treats it like
     * TRANSPORT_UNKNOWN.
     */
    int transportTypeInt = -1;
    Context context;
    TripSegment mJourney;

    ImageView imageViewJourneyElement;
    FrameLayout frameLayoutJourneyNode;
    CircleView circleViewJourneyNode;
    TextView textViewJourneyElement;
    View viewJourneyNodeConnector;
    LinearLayout linearLayoutJourneyDestination;
    CircleView circleViewDestination;
    /**
     * Segment colour chosen in the constructor and reused by setAsDestination for the destination
     * circle.
     */
    int color;

    /**
     * Inflates no layout and leaves the view fields unset; only the constructors that reach the
     * six-argument one build a node.
     */
    public JourneyElementNode(Context context) {
        super(context);
    }

    public JourneyElementNode(Context context, TripSegment journey, int connectorWidth, boolean isDestination, long theMaxWalkingTimeSecs) {
        this(context, journey, connectorWidth, isDestination, theMaxWalkingTimeSecs, false);
    }

    /**
     * Icon-only variant with a zero-width connector, no destination marker, and
     * shouldDisplayImageOnly set to true, which hides the circle behind icons that are not dark.
     */
    public JourneyElementNode(Context context, TripSegment journey, long theMaxWalkingTimeSecs) {
        this(context, journey, 0, false, theMaxWalkingTimeSecs, true);
    }

    /**
     * With Integer.MAX_VALUE as the limit, no walking segment can count as too long.
     */
    public JourneyElementNode(Context context, TripSegment journey, int connectorWidth, boolean isDestination) {
        this(context, journey, connectorWidth, isDestination, Integer.MAX_VALUE);
    }

    public JourneyElementNode(Context context, TripSegment journey, int connectorWidth, boolean isDestination, long theMaxWalkingTimeSecs, boolean shouldDisplayImageOnly) {
        super(context);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout is added as a single child of this
        // LinearLayout, and the findViewById calls below search inside it.
        this.addView(inflater.inflate(R.layout.linear_layout_journey_node, null));

        mJourney = journey;
        imageViewJourneyElement = (ImageView) this.findViewById(R.id.imageViewJourneyNode);
        frameLayoutJourneyNode = (FrameLayout) this.findViewById(R.id.frameJourneyNode);
        circleViewJourneyNode = (CircleView) this.findViewById(R.id.circleViewJourneyNode);
        textViewJourneyElement = (TextView) this.findViewById(R.id.textViewJourneyNode);
        viewJourneyNodeConnector = this.findViewById(R.id.viewJourneyNodeConnector);
        linearLayoutJourneyDestination = (LinearLayout) this.findViewById(R.id.linearLayoutJourneyNodeDestination);
        circleViewDestination = (CircleView) this.findViewById(R.id.circleViewDestination);

        /*
         * Determine the transport type of the segment, "find a ride" actions being forced to TRANSPORT_CAR_POOL
         */
        String transportId;
        // The type is resolved from the mode id first. The local icon name is used when the id is
        // null or maps to -1, and a "find a ride" action overrides the result to TRANSPORT_CAR_POOL.
        // Without mode info the type stays -1.
        if (journey != null) {
            if (journey.getModeInfo() != null) {
                LOGD(TAG, "Segment" + journey.getTransportModeId());
                transportId = journey.getModeInfo().getId();
                if (transportId != null) {
                    transportTypeInt = Constants.getTransportModeIntFromId(transportId);
                } else {
                    transportTypeInt = CommonFunctions.getTransportTypeFromLocalIconName(journey.getModeInfo().getLocalIconName());
                }

                // Covers a mode id that Constants does not recognise by falling back to the icon
                // name, as for a null id.
                if (transportTypeInt == -1) {
                    transportTypeInt = CommonFunctions.getTransportTypeFromLocalIconName(journey.getModeInfo().getLocalIconName());
                }

                // Compares the segment action with the localized action string, so the override
                // depends on both using the same text.
                if (journey.getAction().equals(this.getContext().getString(R.string.action_find_a_ride)))
                    transportTypeInt = Constants.TRANSPORT_CAR_POOL;
            }
        }

        // determine if it is a walking step and if it's duration (endTimeSecs - startTimeSecs)
        // is longer than a given duration (theMaxWalkingTimeSecs) we give a specific colour
        // to the node
        long segmentDuration = (journey.getEndTimeInSecs() - journey.getStartTimeInSecs());
        // Set only when the walking warning colour is chosen; it then also selects the warning
        // variant of the dashed connector.
        boolean isWalkTooLong = false;
        // Only TRANSPORT_WALK segments longer than the limit get the warning colour, e.g. a 900 s
        // walk against a 600 s limit.
        if ((transportTypeInt == Constants.TRANSPORT_WALK) && (segmentDuration > theMaxWalkingTimeSecs)) {
            color = this.getResources().getColor(R.color.transport_walk_too_long);
            isWalkTooLong = true;
        } else {
            // Colour precedence is TRANSPORT_BUS, TRANSPORT_WAIT, then the brightness-adjusted
            // service colour, then TRANSPORT_TAXI and TRANSPORT_AUTO_RICKSHAW. A service colour
            // therefore wins over the taxi and rickshaw colours.
            ServiceColor serviceColor = TripSegments.getTransportColor(journey);
            if (transportTypeInt == Constants.TRANSPORT_BUS) {
                color = context.getResources().getColor(R.color.bengaluru_public_transport);
            } else if (transportTypeInt == Constants.TRANSPORT_WAIT) {
                color = this.getResources().getColor(R.color.light_blue);
            } else if (serviceColor != null) {
                color = serviceColor.getColor();
                color = CommonFunctions.adjustColorBrightness(color);
            } else if (transportTypeInt == Constants.TRANSPORT_TAXI) {
                color = this.getResources().getColor(R.color.transport_taxi);
            } else if (transportTypeInt == Constants.TRANSPORT_AUTO_RICKSHAW) {
                color = this.getResources().getColor(R.color.transport_auto_ricksaw);
            } else {
                color = this.getResources().getColor(R.color.light_blue);
            }
        }

        // we use a dashed connector between nodes for walking (TRANSPORT_WALK) and TRANSPORT_CYCLE segments
        if ((transportTypeInt == Constants.TRANSPORT_WALK) || transportTypeInt == Constants.TRANSPORT_CYCLE) {
            // The dashed connectors are drawn on a software layer, while the solid connector below
            // keeps the view's default layer type.
            viewJourneyNodeConnector.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            if (isWalkTooLong) {
                viewJourneyNodeConnector.setBackgroundResource(R.drawable.connector_walk_too_long_dashed);
            } else {
                viewJourneyNodeConnector.setBackgroundResource(R.drawable.connector_walk_dashed);
            }
        } else {
            // A solid connector tinted with the segment colour through SRC_ATOP, so its shape
            // stays and its colour is replaced.
            @SuppressWarnings("deprecation") Drawable drawable = this.getResources().getDrawable(R.drawable.connector);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            viewJourneyNodeConnector.setBackgroundDrawable(drawable);
        }

        // The default look is a white circle with a ring in the segment colour. setupForCustomIcon
        // runs after this and turns the ring white for taxis and auto rickshaws.
        circleViewJourneyNode.setFillColor(this.getResources().getColor(R.color.white));
        circleViewJourneyNode.setStrokeColor(color);

        Drawable coloredTransportIcon;
        if (transportTypeInt == Constants.TRANSPORT_TAXI) {
            setupForCustomIcon();
            coloredTransportIcon = ContextCompat.getDrawable(context, R.drawable.transport_taxi);
        } else if (transportTypeInt == Constants.TRANSPORT_AUTO_RICKSHAW) {
            setupForCustomIcon();
            coloredTransportIcon = ContextCompat.getDrawable(context, R.drawable.transport_auto_rickshaw_bangalore);
        } else {
            // Other types get a tinted icon from CommonFunctions, using a separate real-time
            // variant when isRealTime is true.
            if (journey.isRealTime()) {
                coloredTransportIcon = CommonFunctions.getRealTimeIconDrawableFromTypeWithColor(this.getContext(), transportTypeInt, color);
            } else {
                coloredTransportIcon = CommonFunctions.getIconDrawableFromTypeWithColor(this.getContext(), transportTypeInt, color);
            }
        }

        imageViewJourneyElement.setImageDrawable(coloredTransportIcon);
        // Keeps the icon frame drawn above the connector inside the node.
        frameLayoutJourneyNode.bringToFront();

        boolean isCustomIcon = (transportTypeInt == Constants.TRANSPORT_TAXI) || (transportTypeInt == Constants.TRANSPORT_AUTO_RICKSHAW);
        // When a remote icon is fetched, these types use the dark icon URL and a circle filled
        // with the segment colour, and their circle stays visible in image-only mode.
        boolean isDarkIcon = (transportTypeInt == Constants.TRANSPORT_LYFT) || (transportTypeInt == Constants.TRANSPORT_ZIP_CAR)
                || (transportTypeInt == Constants.TRANSPORT_CAR2GO) || (transportTypeInt == Constants.TRANSPORT_DENVER_CYCLE);

        // Used only to test whether the type has a specific white icon; the id is not applied to
        // any view here.
        int transportIconId = CommonFunctions.getWhiteIconDrawableFromType(transportTypeInt);
        // A remote icon is fetched only without a usable local one: type -1, TRANSPORT_UNKNOWN, or
        // the generic unknown white icon. TRANSPORT_TAXI and TRANSPORT_AUTO_RICKSHAW always keep
        // their bundled drawables.
        if (!isCustomIcon && ((transportTypeInt == -1) || (transportTypeInt == Constants.TRANSPORT_UNKNOWN) || (transportIconId == R.drawable.transport_unknown_white))) {
            String modeIconUrl = null;
            if (isDarkIcon) {
                modeIconUrl = TransportModeUtils.getDarkIconUrlForModeInfo(context.getResources(), journey.getModeInfo());
                circleViewJourneyNode.setFillColor(color);
                resizeIconImageView();
            } else {
                modeIconUrl = TransportModeUtils.getIconUrlForModeInfo(context.getResources(), journey.getModeInfo());
                circleViewJourneyNode.setFillColor(Color.WHITE);
            }
            // A null or one-character URL skips the request, leaving the icon set above in place.
            if ((modeIconUrl != null) && (modeIconUrl.length() > 1)) {
                LOGD(TAG, "modeinfoiconurl:" + modeIconUrl);

                // Using Glide with the application context ties the request to the application
                // lifecycle, not to the screen showing the node. The bitmap arrives later and
                // replaces the bundled icon only if it is not null.
                Glide.with(context.getApplicationContext())
                        .load(modeIconUrl)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                if (bitmap != null) {
                                    Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                                    imageViewJourneyElement.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    imageViewJourneyElement.setImageDrawable(drawable);
                                }
                            }
                        });
            }
        }

        // Redraws the circle, since its fill and stroke colours may have changed above.
        circleViewJourneyNode.invalidate();

        // set the journey / service time to a TextView
        String serviceName = null;
        int transportTypeTNC;

        // Unlike transportTypeInt, this type comes from the mode id alone, with no icon-name
        // fallback or car pool override, so the bus label needs a recognised id.
        if ((mJourney.getModeInfo() != null) && (mJourney.getModeInfo().getId() != null)) {
            transportTypeTNC = Constants.getTransportModeIntFromId(mJourney.getModeInfo().getId());
        } else {
            transportTypeTNC = -1;
        }
        serviceName = mJourney.getServiceNumber();
        // The service number comes first, then the service name for TRANSPORT_BUS. Otherwise the
        // segment duration is shown in the segment colour with no background.
        if ((serviceName != null) && (serviceName.length() > 0)) {
            textViewJourneyElement.setText(serviceName);
            textViewJourneyElement.setBackgroundColor(color);
            textViewJourneyElement.setTextColor(Color.WHITE);
        } else if ((transportTypeTNC == Constants.TRANSPORT_BUS) && (mJourney.getServiceName() != null)) {
            textViewJourneyElement.setText(mJourney.getServiceName());
            textViewJourneyElement.setBackgroundColor(color);
            textViewJourneyElement.setTextColor(Color.WHITE);
        } else {
            // The duration text is built by CommonFunctions from the segment's start and end
            // seconds.
            textViewJourneyElement.setText(CommonFunctions.getJourneyTimeString(mJourney.getStartTimeInSecs(), mJourney.getEndTimeInSecs()));
            textViewJourneyElement.setTextColor(color);
        }

        // Connector width is in pixels, and the icon-only constructor passes 0.
        setWidthOfNodeConnector(connectorWidth);
        setAsDestination(isDestination);

        if (shouldDisplayImageOnly) {
            if (!isDarkIcon) {
                circleViewJourneyNode.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only shows the marker; passing false does not hide one shown earlier.
     */
    public void setAsDestination(boolean isDestination) {
        if (isDestination) {
            linearLayoutJourneyDestination.setVisibility(View.VISIBLE);
            circleViewDestination.setFillColor(color);
        }
    }

    /**
     * Sets both sides of the icon to the journeyNodeIcon_size dimension; the cast requires the
     * icon's parent to be a FrameLayout.
     */
    private void resizeIconImageView() {
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.journeyNodeIcon_size);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageViewJourneyElement.getLayoutParams();
        params.width = iconSize;
        params.height = iconSize;
        imageViewJourneyElement.setLayoutParams(params);
    }

    /**
     * Called after the default stroke is set, so its white stroke replaces the segment-coloured
     * ring.
     */
    private void setupForCustomIcon() {
        circleViewJourneyNode.setStrokeColor(Color.WHITE);
        resizeIconImageView();
        imageViewJourneyElement.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private void setWidthOfNodeConnector(int connectorWidth) {
        ViewGroup.LayoutParams params = viewJourneyNodeConnector.getLayoutParams();
        params.width = connectorWidth;
        viewJourneyNodeConnector.setLayoutParams(params);
    }
}
