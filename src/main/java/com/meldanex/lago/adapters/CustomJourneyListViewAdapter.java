/*
 * Renders the steps of a trip as list rows, leaving out the first and last segments of the list it
 * is given so only the middle segments appear. For each row, getView derives a transport type from
 * the segment's mode info, and that type picks the layout, the row color, the connector style and
 * the icon. The color is held in a field that each getView call sets before the circle, connector,
 * icon, time text and destination marker read it. Map thumbnails are loaded by Glide through
 * MyUrlLoader, which calls back into getMapUrlForSegment with the requested size to build a static
 * map URL.
 */
package com.meldanex.lago.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.LatLng;
import com.elrilin.android.common.model.ModeInfo;
import com.elrilin.android.common.model.ServiceColor;
import com.elrilin.android.common.model.Shape;
import com.elrilin.android.common.model.Street;
import com.elrilin.android.common.model.TripSegment;
import com.elrilin.android.common.model.TripSegments;
import com.elrilin.android.common.util.TransportModeUtils;
import com.meldanex.lago.CustomViews.CircleView;
import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.R;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.Constants;
import com.meldanex.lago.util.LogUtils;
import com.meldanex.lago.util.TripUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CustomJourneyListViewAdapter extends ArrayAdapter<TripSegment> {
    static final String TAG = LogUtils.makeLogTag(CustomJourneyListViewAdapter.class);
	Context context;
	/**
	 * Pixel height given to the destination padding view on the last visible row, read once from
	 * dimens in the constructor.
	 */
	private int marginBottom;
	/**
	 * The same list handed to ArrayAdapter; getCount and the last-row test in getView read its
	 * size directly, so it must hold at least two segments or the count goes negative.
	 */
	List<TripSegment> items;
	private TimeZone currentTimeZone;
	/**
	 * Destination name put into the arrive text shown under the last visible row.
	 */
	private String toString;
	private String fromString;
	private CustomJourneyViewListener journeyViewListener;
	/**
	 * Row color shared between the steps of one getView call; every branch of the color selection
	 * assigns it before anything reads it, so no value carries over from the previous row.
	 */
	private int color;
	public CustomJourneyListViewAdapter(
            Context context,
            int resourceId,
            List<TripSegment> items,
            CustomJourneyViewListener theListener,
            TimeZone theTimeZone, String theFromString,
            String theToString) {
		super(context, resourceId, items);
		this.items = items;
		this.context = context;
		this.journeyViewListener = theListener;
		this.currentTimeZone = theTimeZone;
		this.fromString = theFromString;
		this.toString = theToString;
		marginBottom = context.getResources().getDimensionPixelOffset(R.dimen.item_route_detail_margin_bottom);
	}

	/**
	 * Lets the host set the directions button's state; getView calls it for each row whose layout
	 * has that button.
	 */
	public interface CustomJourneyViewListener {
		public void showOrHideDirectionsButton(TripSegment journey, ImageView view);
	}

	/**
	 * The first and last segments are never shown: with 5 segments the count is 3, and positions 0
	 * to 2 map through getItem to segments 1 to 3.
	 */
	@Override
	public int getCount() {
		return items.size() - 2;
	}

	@Override
	public TripSegment getItem(int position) {
		// The offset of one matches getCount, so display position 0 is the second segment of the
		// list.
		return super.getItem(position + 1);
	}
	/**
	 * Glide loader that turns a MyDataModel into a URL using the width and height Glide passes for
	 * the target view.
	 */
	public class MyUrlLoader extends BaseGlideUrlLoader<MyDataModel> {
		MyUrlLoader(Context context) {
			super(context, null);
		}

		@Override
		protected String getUrl(MyDataModel model, int width, int height) {
			return model.buildUrl(width, height);
		}
	}
	/**
	 * Supplies a URL for a given pixel size; getView's anonymous instance forwards to
	 * getMapUrlForSegment for its own segment.
	 */
	public interface MyDataModel {
		String buildUrl(int width, int height);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;
		final ViewHolder holder;

		TripSegment journey = getItem(position);
		// TRANSPORT_UNKNOWN is kept when there is no mode info, or when the mode info has neither an
		// id nor a local icon name.
		int transportType = Constants.TRANSPORT_UNKNOWN;

		ModeInfo modeInfo = journey.getModeInfo();
		if (modeInfo != null) {
			// The id takes precedence; the local icon name is only consulted when the id is null.
			if (modeInfo.getId() != null) {
				transportType = Constants.getTransportModeIntFromId(modeInfo.getId());
			} else {
				String localIconName = modeInfo.getLocalIconName();
				if (localIconName != null) {
					transportType = CommonFunctions.getTransportTypeFromLocalIconName(localIconName);
				}
			}
		}

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutId = getLayoutFromTransportType(transportType);
		view = mInflater.inflate(layoutId, null);

		holder = new ViewHolder();
		holder.textViewListRouteDetailStartTime = (TextView) view
				.findViewById(R.id.textViewListRouteDetailStartTime);
		holder.textViewListRouteDetailJourneyTime = (TextView) view
				.findViewById(R.id.textViewListRouteDetailJourneyTime);
		holder.textViewListRouteDetail = (TextView) view
				.findViewById(R.id.textViewListRouteDetail);
		holder.liveTrafficTextView = (TextView) view.findViewById(R.id.liveTrafficTextView);
		holder.imageViewListRouteDetailTransport = (ImageView) view
				.findViewById(R.id.imageViewListRouteDetailTransport);
		holder.imageViewListRouteDetailMap = (ImageView) view
				.findViewById(R.id.imageViewListRouteDetailMap);
		holder.circleViewListRouteDetailDest = (CircleView) view
				.findViewById(R.id.circleViewListRouteDetailDest);
		holder.circleViewListRouteDetailDestPadding = view
				.findViewById(R.id.circleViewListRouteDetailDestPadding);
		holder.circleViewListRouteDetailStart = (CircleView) view.findViewById(R.id.circleViewListRouteDetailStart);
		holder.itemRouteDetailConnector = view.findViewById(R.id.itemRouteDetailConnector);
		holder.textViewListRouteNotes = (TextView) view.findViewById(R.id.textViewListRouteNotes);
		holder.routeDetailDirectionsImageView = (ImageView) view.findViewById(R.id.routeDetailDirectionsImageView);
		holder.textViewListRouteDest = (TextView) view.findViewById(R.id.textViewListRouteDest);
		holder.requestServiceTextView = (TextView) view.findViewById(R.id.routeDetailRequestServiceTextView);

		Date tripDate = new Date();
		// The cast widens the seconds before multiplying, so an epoch value such as 1,500,000,000
		// s becomes 1,500,000,000,000 ms instead of overflowing int.
		tripDate.setTime((long) journey.getStartTimeInSecs()*1000);
		String timeStartString = CommonFunctions.getTimeInHHMM(tripDate, currentTimeZone, getContext());
		holder.textViewListRouteDetailStartTime.setText(timeStartString);

		String durationString = CommonFunctions.getJourneyTimeString(journey.getStartTimeInSecs(), journey.getEndTimeInSecs()).trim();
		holder.textViewListRouteDetailJourneyTime.setText(durationString);
		ServiceColor serviceColor  =  TripSegments.getTransportColor(journey);
		// TRANSPORT_BUS and TRANSPORT_WAIT get a fixed color even when the segment has a service
		// color. Other types prefer the brightness-adjusted service color over their own defaults.
		if (transportType == Constants.TRANSPORT_BUS) {
			color =  context.getResources()
					.getColor(R.color.bengaluru_public_transport);
		} else if (transportType == Constants.TRANSPORT_WAIT) {
			color =  context.getResources()
					.getColor(R.color.light_blue);

		}
		else {
			 if (serviceColor != null) {
			 	color = serviceColor.getColor();
				 color = CommonFunctions.adjustColorBrightness(color);
			}
			else if (transportType == Constants.TRANSPORT_TAXI) {
				color =  context.getResources()
						.getColor(R.color.transport_taxi);
			} else if (transportType == Constants.TRANSPORT_AUTO_RICKSHAW) {
				color =  context.getResources()
						.getColor(R.color.transport_auto_ricksaw);
			} else {
				color =  context.getResources()
						.getColor(R.color.light_blue);
			}
		}
		holder.circleViewListRouteDetailStart.setFillColor(color);
		// Wait rows hide the transport icon and get a solid connector tinted with the row color;
		// they skip the map and icon block below, so their journey time text keeps its layout
		// color.
		if (transportType == Constants.TRANSPORT_WAIT) {
			holder.imageViewListRouteDetailTransport.setVisibility(View.GONE);
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.connector_blue_vertcal);
			drawable.setColorFilter(color,
					PorterDuff.Mode.SRC_ATOP);
			holder.itemRouteDetailConnector.setBackgroundDrawable(drawable);
		} else {

			if (transportType == Constants.TRANSPORT_WALK || transportType == Constants.TRANSPORT_UNKNOWN || transportType == Constants.TRANSPORT_CYCLE) {
				LogUtils.LOGD(TAG, "Walk here");
				// Applied to TRANSPORT_WALK, TRANSPORT_UNKNOWN and TRANSPORT_CYCLE before their
				// background is set. This includes TRANSPORT_UNKNOWN, which gets the solid tinted
				// connector.
				holder.itemRouteDetailConnector.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				if (transportType == Constants.TRANSPORT_WALK || transportType == Constants.TRANSPORT_CYCLE) {
					holder.itemRouteDetailConnector
							.setBackgroundResource(R.drawable.connector_blue_vertical_dashed);
				} else {
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.connector_blue_vertcal);
					drawable.setColorFilter(color,
							PorterDuff.Mode.SRC_ATOP);
					holder.itemRouteDetailConnector.setBackgroundDrawable(drawable);
				}
			} else {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.connector_blue_vertcal);
				drawable.setColorFilter(color,
						PorterDuff.Mode.SRC_ATOP);
				holder.itemRouteDetailConnector.setBackgroundDrawable(drawable);
			}

			// The map, the transport icon and the journey time text color are all set only when
			// the inflated layout has a map view.
			if (holder.imageViewListRouteDetailMap != null) {
				Glide.with(context).using(new MyUrlLoader(context))
						.load(new MyDataModel() {
							@Override public String buildUrl(int width, int height) {
								return getMapUrlForSegment(journey, width, height);
							}
						}).into(holder.imageViewListRouteDetailMap);

				// Unknown rows keep whatever icon the layout provides.
				if (transportType != Constants.TRANSPORT_UNKNOWN) {

					boolean isCustomIcon = false;
					// TRANSPORT_TAXI and TRANSPORT_AUTO_RICKSHAW always use the bundled icon, even
					// when a remote icon URL exists.
					if (transportType == Constants.TRANSPORT_TAXI || transportType == Constants.TRANSPORT_AUTO_RICKSHAW) {
						isCustomIcon = true;
					}
					final String modeInfoIconUrl = TransportModeUtils.getIconUrlForModeInfo(context.getResources(), journey.getModeInfo());
					// A null URL or one of length 0 or 1 counts as missing and falls back to a
					// bundled icon, or to a type icon tinted with the row color.
					if (isCustomIcon || modeInfoIconUrl == null || modeInfoIconUrl.length()<=1) {
						if (transportType == Constants.TRANSPORT_TAXI) {
							holder.imageViewListRouteDetailTransport
									.setImageResource(R.drawable.transport_taxi);
						} else if (transportType == Constants.TRANSPORT_AUTO_RICKSHAW) {
							holder.imageViewListRouteDetailTransport
									.setImageResource(R.drawable.transport_auto_rickshaw_bangalore);
						} else {

							Drawable drawable = CommonFunctions.getIconDrawableFromTypeWithColor(
									getContext(), transportType, color);
							holder.imageViewListRouteDetailTransport
									.setImageDrawable(drawable);
						}
					}
					else {
						LogUtils.LOGD(TAG, "modeinfoiconurl:"+modeInfoIconUrl);
                        int width = (int) context.getResources().getDimension(R.dimen.imageViewListRouteDetailTransport_width);
                        int height = (int) context.getResources().getDimension(R.dimen.imageViewListRouteDetailTransport_height);
						// The remote icon is decoded to a bitmap at the icon size from dimens; the
						// callback writes into this call's holder, which belongs to the view
						// inflated above.
						Glide.with(context.getApplicationContext())
								.load(modeInfoIconUrl)
								.asBitmap()
								.into(new SimpleTarget<Bitmap>(width, height) {
									@Override
									public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
										Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
										holder.imageViewListRouteDetailTransport
												.setImageDrawable(drawable);
									}
								});
					}
				}
				holder.textViewListRouteDetailJourneyTime.setTextColor(color);



			}
		}

		String action = "";
		// TRANSPORT_UBER and TRANSPORT_LYFT ignore the segment action and use a fixed text that
		// carries the duration placeholder.
		if (transportType == Constants.TRANSPORT_UBER) {
			action = "Ride Uber<DURATION>";
		} else if (transportType == Constants.TRANSPORT_LYFT) {
			action = "Ride Lyft<DURATION>";
		}
		else {
			action = journey.getAction();
		}
		// Placeholders are filled and the result trimmed: "Ride Uber<DURATION>" with a duration of
		// "12 min" becomes "Ride Uber 12 min".
		holder.textViewListRouteDetail.setText(fillActionString(
				action,
				timeStartString,
				durationString).trim());

		String notes = journey.getDisplayNotes(context.getResources());
		// When notes are null the notes view keeps its layout text.
		if (notes != null) {
            holder.textViewListRouteNotes.setText(notes);
        }

		// This is the last visible position: with 5 segments getCount is 3, so position 2 (segment
		// 3) gets the destination circle in the row color, the arrive text and the bottom padding.
		if (position == items.size() - 3) {
			holder.circleViewListRouteDetailDest.setVisibility(View.VISIBLE);
			holder.circleViewListRouteDetailDest.setFillColor(color);
			holder.textViewListRouteDest.setVisibility(View.VISIBLE);
			holder.textViewListRouteDest
					.setText(context.getString(
							R.string.item_route_detail_arrive,
							toString));

			ViewGroup.LayoutParams params = holder.circleViewListRouteDetailDestPadding.getLayoutParams();
			params.height = marginBottom;
			holder.circleViewListRouteDetailDestPadding.setLayoutParams(params);
		}
		if (holder.routeDetailDirectionsImageView != null) {
			// The listener decides the button's state; findViewById gives null when the layout
			// lacks the button, and the call is then skipped.
			journeyViewListener.showOrHideDirectionsButton(journey, holder.routeDetailDirectionsImageView);
		}
		if (holder.liveTrafficTextView != null) {

			boolean hasLiveTraffic = TripUtils.displayLiveTraffic(
					getContext(), journey,
					holder.liveTrafficTextView, null);


			// The live traffic view is hidden only when displayLiveTraffic reports false.
			if (!hasLiveTraffic) {
				holder.liveTrafficTextView.setVisibility(View.GONE);
			}
		}
		return view;
	}

	/**
	 * Returns an empty string when there is nothing to draw: no shapes and no streets, or shapes
	 * present but getBestShapeForSegment picks none. Shapes win over streets; only the single best
	 * shape is drawn, while each street adds its own path.
	 */
	private String getMapUrlForSegment(TripSegment journey, int width, int height) {

		List<Shape> journeyShapes = journey.getShapes();
		List<String> listEncodedPoly = new ArrayList<>();
		if (journeyShapes != null && journeyShapes.size() > 0) {
			Shape bestShape = CommonFunctions.getBestShapeForSegment(journeyShapes);
			if (bestShape == null) {
				return "";
			}

			String encodedPoly = bestShape.getEncodedWaypoints();
			listEncodedPoly.add(encodedPoly);
		}
		else if (journey.getStreets() != null && journey.getStreets().size() > 0) {
			List<Street> streets = journey.getStreets();
			for (Street str : streets) {
				listEncodedPoly.add(str.getWaypointEncoding());
			}
		}
		else {
			return "";
		}

		// A zero width falls back to 400x200 for both dimensions, even when height was nonzero.
		if (width == 0) {
			width = 400;
			height = 200;
		}

		String resultString;
		try {
			StringBuilder stringBuilder;
			LatLng startLocation = new LatLng(journey.getFrom().getLat(), journey.getFrom().getLon());
			LatLng endLocation = new LatLng(journey.getTo().getLat(), journey.getTo().getLon());

			stringBuilder = new StringBuilder();
			// The %7C sequences are the URL-encoded "|" separators inside the marker and path
			// values; the start marker is blue and labelled From, the end marker green and
			// labelled To.
			stringBuilder.append(LagoApplication.getServerUrl(context, "map_image_server_url") + "maps/api/staticmap?scale=1");
			stringBuilder.append("&size=" + width + "x" + height);


			stringBuilder.append("&maptype=roadmap");
			stringBuilder.append("&format=jpg");
			stringBuilder.append("&visual_refresh=true");
			stringBuilder.append("&markers=color:blue%7Clabel:From%7C" + startLocation.latitude + "," + startLocation.longitude);
			stringBuilder.append("&markers=color:green%7Clabel:To%7C" + endLocation.latitude + "," + endLocation.longitude);

			// Length of the URL before any path is added, kept as the cut point if the full URL
			// grows too long.
			int minusPoly = stringBuilder.toString().length();
			ModeInfo modeInfo = journey.getModeInfo();
			for (String encodedPoly : listEncodedPoly) {
				LogUtils.LOGD(TAG, "Yes!" + (modeInfo==null?"":modeInfo.getId()) + "");

				// Every polyline gets the same weight 6 and color 0x0A60FF; its encoded points are
				// URL-encoded so the polyline characters cannot break the query string.
				stringBuilder.append("&path=weight:6%7Ccolor:0x0A60FF");
					stringBuilder.append("%7Cenc:");
					stringBuilder.append(URLEncoder.encode(encodedPoly, "UTF-8"));
			}
			resultString = stringBuilder.toString();

			// Too long for the static map service: drop the paths, keep the markers
			if (resultString.length() >= 2048) {
				// For example, a 300-character marker URL plus 1,900 characters of paths reaches
				// 2,200, so it is cut back to those first 300 characters and the map shows only
				// the two markers.
				resultString = resultString.substring(0, minusPoly);
			}
			LogUtils.LOGD(TAG, "Yes!" + (modeInfo==null?"":modeInfo.getId()) + resultString);
		} catch (Exception e) {
			resultString = "";
		}

		return resultString;
	}

	/**
	 * Returns the layout to show for the corresponding transportation method
	 */
	int getLayoutFromTransportType(int transportType) {

		// TRANSPORT_UNKNOWN, TRANSPORT_WAIT and TRANSPORT_PARK share one layout. All other types use
		// item_route_detail.
		if (transportType == Constants.TRANSPORT_UNKNOWN || transportType == Constants.TRANSPORT_WAIT || transportType == Constants.TRANSPORT_PARK) {
			return R.layout.item_route_detail_unknown_wait;
		}
		return R.layout.item_route_detail;
	}

	/**
	 * Replaces every <TIME> with the start time and every <DURATION> with a space plus the
	 * duration; a string without placeholders comes back unchanged.
	 */
	String fillActionString(String actionString, String startHHMM, String duration) {

		LogUtils.LOGD(TAG, "XYZ ABC:" + actionString);
		return actionString
				.replace("<TIME>", startHHMM)
				.replace("<DURATION>", " " + duration);
	}

	/**
	 * Views looked up from the freshly inflated layout; findViewById leaves a field null when the
	 * layout has no such id, which getView checks for the map, directions and live traffic views.
	 */
	private class ViewHolder {
		TextView textViewListRouteDetailStartTime;
		TextView textViewListRouteDetail;
		TextView textViewListRouteDetailJourneyTime;
		TextView liveTrafficTextView;
		TextView textViewListRouteNotes;
		ImageView imageViewListRouteDetailTransport;
		ImageView imageViewListRouteDetailStart;
		ImageView imageViewListRouteDetailMap;
		CircleView circleViewListRouteDetailDest;
		CircleView circleViewListRouteDetailStart;
		View circleViewListRouteDetailDestPadding;
		View itemRouteDetailConnector;
		ImageView routeDetailDirectionsImageView;
		TextView textViewListRouteDest;
		TextView requestServiceTextView;
	}
}
