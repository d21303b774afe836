/*
 * Static helpers that turn a trip's segments into map drawing choices, on-screen action text,
 * booking buttons and a live traffic label. calculateSegmentsBeDrawn sorts each segment with
 * shouldSegmentBeDrawn. calculateTripSegmentAction appends TripBookingAction entries to a list the
 * caller owns and returns the text for one segment. setupActions binds that list to a button, and
 * each tap goes through performeAction, which opens a URL, resolves an external action, or starts
 * a provider-specific flow. The listeners hold a reference to the list, so it should be complete
 * before setupActions runs and should not be changed afterwards.
 */
package com.meldanex.lago.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.elrilin.android.common.model.ModeInfo;
import com.elrilin.android.common.model.SegmentType;
import com.elrilin.android.common.model.Trip;
import com.elrilin.android.common.model.TripGroup;
import com.elrilin.android.common.model.TripSegment;
import com.elrilin.android.common.model.VehicleMode;
import com.elrilin.android.tripkit.BookingAction;
import com.elrilin.android.tripkit.ExternalActionParams;
import com.elrilin.android.tripkit.TripKit;
import com.elrilin.android.tripkit.booking.QuickBooking;
import com.meldanex.lago.CustomViews.TransportTimesDialogFragment;
import com.meldanex.lago.R;
import com.meldanex.lago.activities.MyServicesLyftRequestActivity;
import com.meldanex.lago.controller.BookingController;
import com.meldanex.lago.controller.GenericCallback;
import com.meldanex.lago.datamodel.TripBookingAction;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import rx.functions.Action1;

/**
 * Holds only static methods and shares no mutable state, so any of its calls can be made in any
 * order apart from the list handoff between calculateTripSegmentAction and setupActions.
 */
public class TripUtils {

    /**
     * Used only when an asynchronous external booking action fails in performeAction.
     */
    private static final String TAG = LogUtils.makeLogTag(TripUtils.class);

    /**
     * Limits are fractions of extra time over the no-traffic duration, so 0.1F means the segment
     * takes 10% longer than it would with no traffic.
     */
    private static final float LIVE_TRAFFIC_GREEN_LIMIT = 0.1F; // From 0% to 10% is green
    private static final float LIVE_TRAFFIC_YELLOW_LIMIT = 0.3F; // From 10% to 30% is yellow, more than 30% is red


    /**
     * Keeps the input order among the returned segments and never returns IGNORE segments. An
     * empty input gives an empty list.
     */
    public static List<TripSegment> calculateSegmentsBeDrawn(List<TripSegment> theTripSegmentList) {
        // The segment count is also passed as the total, so that shouldSegmentBeDrawn can treat a
        // one-segment trip as always drawable.
        int noOfTransfers = theTripSegmentList.size();

        List<TripSegment> segmentToDrawList = new ArrayList<>();
        List<TripSegment> segmentOptionalList = new ArrayList<>();

        TripSegment tripSegmentCurrent = null;
        TripSegment tripSegmentPrevious = null;

        for (int i = 0; i < noOfTransfers; i++) {
            tripSegmentCurrent = theTripSegmentList.get(i);
            // The previous segment is updated whatever the status, so an ignored segment still
            // counts as the predecessor of the next one. This matters for the
            // parking-after-bicycle rule.
            SegmentDrawingStatus drawingStatus = shouldSegmentBeDrawn(tripSegmentCurrent, tripSegmentPrevious, i, noOfTransfers);
            if (drawingStatus == SegmentDrawingStatus.DRAW) {
                segmentToDrawList.add(tripSegmentCurrent);
            } else if (drawingStatus == SegmentDrawingStatus.OPTIONAL) {
                segmentOptionalList.add(tripSegmentCurrent);
            }
            // There is no need to include IGNORE
            tripSegmentPrevious = tripSegmentCurrent;
        }

        // In order to avoid the situation where the trip has no segments to draw we include
        // the optional ones
        if (segmentToDrawList.size() == 0) {
            // Example: a trip made only of two walks of 3 and 4 minutes marks both as OPTIONAL,
            // leaves nothing as DRAW, and so returns both walks in their original order.
            segmentToDrawList.addAll(segmentOptionalList);
        }

        return segmentToDrawList;
    }


    /**
     * Builds the booking actions of a trip segment and works out the action text for it
     *
     * @param tripBookingActionList is the list that will built with this method from trip segment
     * @throws NullPointerException if the tripBookingActionList list is null
     * @return the returned value is the action that the user has to perfom on this trip segment to fullfil the trip
     */
    public static String calculateTripSegmentAction(Context theContext, TripSegment tripSegment, TripGroup tripGroup, List<TripBookingAction> tripBookingActionList, int tripsCount, int tripPosition, String theFromString, String theToString) {

        // Stays empty when no branch below sets text, for example for taxi, for a stationary Lyft
        // segment, or when the mode info has no id.
        String tripSegmentAction = "";
        ModeInfo modeInfo = null;

        // The parking booking is checked apart from the mode chain below, so one parking segment
        // can add both this action and one from the chain.
        if ((tripSegment.getMode() == VehicleMode.PARKING)
                && tripSegment.getBooking() != null
                && tripSegment.getBooking().getExternalActions() != null
                && tripSegment.getBooking().getExternalActions().size() > 0) {
            // Book parking
            tripBookingActionList.add( new TripBookingAction(theContext.getString(R.string.parking_book_parking), tripSegment.getBooking().getExternalActions().get(0), "booking Parking") );

        }

        // The assignment inside the condition fetches the mode info once. No action or text is
        // produced for segments without it, apart from the parking check above.
        if ((modeInfo = tripSegment.getModeInfo()) != null) {
            String transportId = modeInfo.getId();
            if (transportId != null) {
                // The integer mode code picks the branch below. Only the -1 value has its own
                // text-only branch.
                int transportTypeTNC = Constants.getTransportModeIntFromId(transportId);
                // Share-my-ride is tested before find-ride, so an id that satisfies both helpers
                // takes this branch.
                if (Constants.ifTransportShareMyRide(transportId)) {

                    // The choice rests on the segment's action text containing the localized
                    // find-a-ride string. getAction must therefore not return null here.
                    if (tripSegment.getAction().contains(theContext.getString(R.string.action_find_a_ride))) {
                        tripBookingActionList.add( new TripBookingAction(theContext.getString(R.string.xar_find_a_ride), transportTypeTNC, "View Rides") );
                        tripSegmentAction = theContext.getString(R.string.action_find_a_ride);
                    } else {
                        // Action to share the ride
                        tripBookingActionList.add( new TripBookingAction(theContext.getString(R.string.xar_share_my_ride), transportTypeTNC, "Share Ride") );
                        tripSegmentAction = theContext.getString(R.string.action_drive_car);
                    }

                } else if (Constants.ifTransportFindRide(transportId)) {
                    tripBookingActionList.add( new TripBookingAction(theContext.getString(R.string.xar_find_a_ride), transportTypeTNC, "View Rides") );
                    tripSegmentAction = theContext.getString(R.string.action_find_a_ride);
                } else if (transportTypeTNC == Constants.TRANSPORT_UBER) {
                    tripSegmentAction = "Take " + tripSegment.getModeInfo().getDescription();
                    tripBookingActionList.add( new TripBookingAction("Check UBER" , transportTypeTNC, "booking Uber") );
                } else if (transportTypeTNC == Constants.TRANSPORT_LYFT && tripSegment.getType() != SegmentType.STATIONARY) {
                    tripSegmentAction = "Take " + tripSegment.getModeInfo().getDescription();
                    if (tripSegment.getBooking() != null && tripSegment.getBooking().getQuickBookingsUrl() != null) {
                        tripBookingActionList.add(
                                                 new TripBookingAction(theContext.getString(R.string.lyft_uber_find_ride), transportTypeTNC, tripGroup, tripSegment, theFromString, theToString, "booking Lyft") );
                    }
                } else if (transportTypeTNC == Constants.TRANSPORT_ZIP_CAR) {
                    tripSegmentAction = "Take " + tripSegment.getModeInfo().getDescription();
                    tripBookingActionList.add( new TripBookingAction(theContext.getString(R.string.booking_zipcar), "http://www.zipcar.com", "booking Zipcar") );
                } else if ( (transportTypeTNC == Constants.TRANSPORT_BUS || transportTypeTNC == Constants.TRANSPORT_TRAIN) &&
                                   tripsCount > 1 ) {

                    // Only TRANSPORT_BUS sets the text, and it prefers a non-empty service number
                    // over the service name.
                    if (transportTypeTNC == Constants.TRANSPORT_BUS) {
                        String serviceNumber = tripSegment.getServiceNumber();
                        if (serviceNumber != null && serviceNumber.length() > 0) {
                            tripSegmentAction = "Take " + tripSegment.getServiceNumber();
                        } else if (tripSegment.getServiceName() != null) {
                            tripSegmentAction = "Take " + tripSegment.getServiceName();
                        }
                    }

                    // One list can collect actions from many segments, so only the first bus or
                    // train segment adds view times. Its trip position is the one the times dialog
                    // later receives.
                    if (hasViewTimesBeenAdded(tripBookingActionList) == false) {
                        // Only one view times action should be present
                        tripBookingActionList.add( new TripBookingAction(theContext.getString(R.string.view_times_title), transportTypeTNC, tripPosition, "view times") );
                    }
                } else if (transportTypeTNC == Constants.TRANSPORT_FLITWAYS) {
                    // The FlitWays parameters are only built here. performeAction resolves them
                    // later through TripKit's booking resolver.
                    tripSegmentAction = "Take " + tripSegment.getModeInfo().getDescription();
                    // Book this ride with FlitWays
                    ExternalActionParams params = ExternalActionParams.builder()
                                                                      .action("flitways")
                                                                      .segment(tripSegment)
                                                                      .flitWaysPartnerKey(theContext.getString(R.string.flitways_partner_key))
                                                                      .build();
                    tripBookingActionList.add( new TripBookingAction(theContext.getString(R.string.lyft_uber_find_ride), params, "booking FlitWays") );
                } else if (transportTypeTNC == Constants.TRANSPORT_TAXI_OLA) {
                    // The start and end coordinates are taken now, so performeAction can open Ola
                    // booking from the action alone without the segment.
                    tripSegmentAction = "Take " + tripSegment.getModeInfo().getDescription() + " (Micro/Mini/Sedan/Prime/Share)";

                    LatLng fromLatLng = new LatLng(tripSegment.getFrom().getLat(), tripSegment.getFrom().getLon());
                    LatLng toLatLng = new LatLng(tripSegment.getTo().getLat(), tripSegment.getTo().getLon());
                    tripBookingActionList.add( new TripBookingAction(theContext.getString(R.string.lyft_uber_find_ride), transportTypeTNC, fromLatLng, toLatLng, "booking Ola") );
                } else if (transportTypeTNC == Constants.TRANSPORT_TAXI ) {
                    String taxiUrl = null;
                    if (taxiUrl != null) {
                        tripBookingActionList.add( new TripBookingAction(theContext.getString(R.string.book_taxi), taxiUrl, "booking Taxi") );
                    }
                } else if (transportTypeTNC == Constants.TRANSPORT_TRAM) {
                    // Trams produce text only and add no booking action.
                    tripSegmentAction = "Board Tram";
                } else if (transportTypeTNC == -1) {
                    // Just display the description
                    tripSegmentAction = "Take " + tripSegment.getModeInfo().getDescription();
                }
            }
        }

        // The caller uses the returned text as the segment label, while the actions go to the list
        // passed in.
        return tripSegmentAction;
    }


    /**
     * Returns whether any action has the Lyft mode, whatever the list size. With one action the
     * button runs it directly. With several it opens a popup menu. With none the button is left
     * untouched rather than hidden.
     */
    public static boolean setupActions(FragmentActivity theActivity, Button buttonShareRide, List<TripBookingAction> tripBookingActionList, TimeZone theTimeZone, long theDateSelected, int theTimeType, TransportTimesDialogFragment.TransportTimeDialogListener theDialogListener, TripActionTappedListener theTappedListener) {

        boolean isLyftAction = false;
        // The scan stops at the first Lyft action and does not depend on the action's position in
        // the list.
        for (TripBookingAction actionAux : tripBookingActionList) {
            if (actionAux.getTransportTypeTNC() == Constants.TRANSPORT_LYFT) {
                isLyftAction = true;
                break;
            }
        }


        // One action: the button shows that action's own title, and a tap skips any menu.
        if (tripBookingActionList.size() == 1) {
            final TripBookingAction tripBookingAction = tripBookingActionList.get(0);

            buttonShareRide.setVisibility(View.VISIBLE);
            buttonShareRide.setText(tripBookingAction.getTitle());
            buttonShareRide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performeAction(theActivity, tripBookingAction, theTimeZone, theDateSelected, theTimeType, theDialogListener, theTappedListener);
                }
            });
        } else if ((tripBookingActionList.size() > 1)) {
            // Two or more actions: the button shows a generic label, and the choice is made in a
            // popup menu at tap time.
            buttonShareRide.setVisibility(View.VISIBLE);

            // The label becomes the more-info text if any action has a trip position other than
            // DEFAULT_VALUE. Otherwise it is the options text.
            int titleId = R.string.action_options;
            for (TripBookingAction actionAux : tripBookingActionList) {
                if (actionAux.getTripPosition() != TripBookingAction.DEFAULT_VALUE) {
                    titleId = R.string.booking_more_info;
                    break;
                }
            }
            // Passing a resource id uses the setText overload that looks up the string.
            buttonShareRide.setText(titleId);

            buttonShareRide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The menu is rebuilt on every click from the current contents of the captured
                    // list.
                    PopupMenu menu = new PopupMenu(theActivity, v);
                    int i = 0;
                    for (TripBookingAction actionAux : tripBookingActionList) {
                        // Each item id is the action's index in the list, which the click handler
                        // uses to map the item back to its action.
                        menu.getMenu().add(Menu.NONE, i, Menu.NONE, actionAux.getTitle());
                        i++;
                    }

                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            TripBookingAction action = null;
                            // Ids not covered by the list leave the action null, and the click is
                            // then reported as unhandled by returning false.
                            if (tripBookingActionList.size() > item.getItemId()) {
                                action = tripBookingActionList.get(item.getItemId());
                            }
                            if (action == null) {
                                return false;
                            } else {
                                performeAction(theActivity, action, theTimeZone, theDateSelected, theTimeType, theDialogListener, theTappedListener);
                                return true;
                            }
                        }
                    });

                    menu.show();

                }
            });
        } else {
            // An empty list returns here without touching the button's visibility, text or
            // listener.
            return isLyftAction;
        }


        return isLyftAction;

    }


    /**
     * True as soon as any segment reports real-time data. A trip with no segments gives false.
     */
    public static boolean isRealTime(Trip theTrip) {
        for (TripSegment segmentAux : theTrip.getSegments()) {
            if (segmentAux.isRealTime() == true) {
                return true;
            }
        }
        return false;
    }



    /**
     * Starts from DRAW and downgrades it. Stationary segments are judged by icon name, while
     * moving segments are judged by mode id, trip length and walking time.
     */
    private static SegmentDrawingStatus shouldSegmentBeDrawn(TripSegment theSegment, TripSegment theSegmentPrevious, int theIndex, int theTotalSegments) {
        SegmentDrawingStatus drawingStatus = SegmentDrawingStatus.DRAW;
        // Minutes as a float. Example: a wait of 540 seconds gives 9.0 and is ignored, while 600
        // seconds gives 10.0 and is drawn.
        float segDuration = (theSegment.getEndTimeInSecs() - theSegment.getStartTimeInSecs()) / 60.0F;
        ModeInfo modeInfo = theSegment.getModeInfo();

        String transportId = null;
        // Stays 0 when the segment has no mode id, so such a segment never matches the walk check
        // below.
        int transportTypeInt = 0;

        if (modeInfo != null) {
            transportId = theSegment.getModeInfo().getId();
        }

        if (transportId != null) {
            transportTypeInt = Constants.getTransportModeIntFromId(transportId);
        }

        if (theSegment.getType() == SegmentType.STATIONARY) {
            if (modeInfo != null) {
                // A stationary segment with mode info needs a non-null local icon name, or this
                // comparison throws.
                if (modeInfo.getLocalIconName().equals("wait")) {
                    if (segDuration < 10) {
                        // Less than 10 min to wait, ignore
                        drawingStatus = SegmentDrawingStatus.IGNORE;
                    } else {
                        drawingStatus = SegmentDrawingStatus.DRAW;
                    }
                } else if (modeInfo.getLocalIconName().equals("parking")) {
                    // Check the sement previous to this is a bycicle
                    if (theSegmentPrevious != null && (theSegmentPrevious.getMode() == VehicleMode.BICYCLE || theSegmentPrevious.getMode() == VehicleMode.BICYCLE_SHARE)) {
                        // Skip this parking segment
                        drawingStatus = SegmentDrawingStatus.IGNORE;
                    } else {
                        drawingStatus = SegmentDrawingStatus.DRAW;
                    }
                } else {
                    // Segment stationary not wait, not park
                    // Ignore this case
                    drawingStatus = SegmentDrawingStatus.IGNORE;
                }
            } else {
                drawingStatus = SegmentDrawingStatus.IGNORE;
            }
        } else if (modeInfo != null && modeInfo.getId() != null || theTotalSegments <= 1) {
            // Segments of this mode lasting 5 min or less are only optional
            if (transportTypeInt == Constants.TRANSPORT_WALK) {
                // Example: a walk of 300 seconds is 5.0 minutes and becomes OPTIONAL, while 301
                // seconds stays DRAW.
                if (segDuration <= 5) {
                    drawingStatus = SegmentDrawingStatus.OPTIONAL;
                }
            }
        } else {
            // In a trip of several segments, a moving segment without a mode id is never drawn.
            drawingStatus = SegmentDrawingStatus.IGNORE;
        }

        return drawingStatus;
    }



    /**
     * A linear scan. The method is called before each view-times insert to keep that action unique
     * in the list.
     */
    private static boolean hasViewTimesBeenAdded(List<TripBookingAction> tripBookingActionList) {
        boolean hasBeenAdded = false;
        for (TripBookingAction actionAux : tripBookingActionList) {
            if (actionAux.isViewTimes() == true) {
                hasBeenAdded = true;
                break;
            }
        }
        return hasBeenAdded;
    }

    /**
     * Analytics and the tap listener fire before dispatch for every action. Dispatch checks, in
     * order, a URL, then external parameters, then the mode code, so a URL wins over any
     * mode-specific handling.
     */
    private static void performeAction(FragmentActivity theActivity, TripBookingAction theAction, final TimeZone theTimeZone, long theDateSelected, int theTimeType, TransportTimesDialogFragment.TransportTimeDialogListener theDialogListener, TripActionTappedListener theTappedListener) {
        // The analytics label is built from the action's analytics title, for example "booking
        // Uber" or "view times".
        GoogleAnalyticsUtils.analyticsTrackEventButtonPressWithLabel(theActivity, String.format(theActivity.getString(R.string.booking_analytics_label, theAction.getAnalyticsTitle()) ));
        if (theTappedListener != null) {
            theTappedListener.userTappedOnTripAction("BookingInfo", theAction.getTitle());
        }

        if (theAction.getUrl() != null) {
            // For some services the action can contain a urlString to book from
            TncProvider.bookFromUrl(theActivity, theAction.getUrl());
        } else if (theAction.getExternalActionParams() != null) {
            // For some services the action can contain an ExternalActionParams object, i.e. FlitWays
            TripKit tripKit = TripKit.singleton();
            // Runs asynchronously. On success it starts whatever Intent the resolved BookingAction
            // returns. A failure is only logged and gives the user no feedback.
            tripKit.getBookingResolver()
                   .performExternalActionAsync(theAction.getExternalActionParams())
                   .subscribe(new Action1<BookingAction>(){
                       @Override
                       public void call(BookingAction bookingAction) {
                           Intent intent = bookingAction.data();
                           theActivity.startActivity(intent);
                       }
                   }, new Action1<Throwable>() {
                       @Override
                       public void call(Throwable error) {
                           LogUtils.LOGE(TAG, "Booking performExternalAction error", error);
                        }
                   });

        } else if (theAction.getTransportTypeTNC() == Constants.TRANSPORT_UBER) {
            // Book this ride with Uber
            TncProvider.bookUber(theActivity);
        } else if (theAction.getTransportTypeTNC() == Constants.TRANSPORT_LYFT) {
            // Book this ride with Lyft
            final Context     context     = theActivity.getApplicationContext();
            // The segment must have a booking with a quick-bookings URL.
            // calculateTripSegmentAction adds a Lyft action only in that case.
            final TripSegment segment     = theAction.getTripSegment();
            BookingController bookingController = BookingController.getInstance(context);
            // Results arrive through a callback. The request activity starts only after the quick
            // bookings are fetched, and an error leaves nothing on screen.
            bookingController.getQuickBooking(segment.getBooking().getQuickBookingsUrl(), new GenericCallback<List<QuickBooking>>() {
                @Override
                public void onSuccess(List<QuickBooking> quickBookings) {
                    // The list is copied into an array sized to match, so it can travel as a
                    // single Intent extra.
                    QuickBooking[] quickBookingArray = new QuickBooking[quickBookings.size()];
                    quickBookings.toArray(quickBookingArray);

                    // The Intent is built with the application context but started from the
                    // activity passed in.
                    Intent intent = new Intent(context, MyServicesLyftRequestActivity.class);
                    // The extra keys are the names the request activity must read them under. The
                    // time zone passed here is the one given to setupActions.
                    intent.putExtra("INTENT_EXTRA_TRIP_GROUP", theAction.getTripGroup());
                    intent.putExtra("INTENT_EXTRA_TRIP_SEGMENT", segment);
                    intent.putExtra("INTENT_EXTRA_QUICK_BOOKINGS", quickBookingArray);
                    intent.putExtra("INTENT_EXTRA_FROM_STRING", theAction.getFromString());
                    intent.putExtra("INTENT_EXTRA_TO_STRING", theAction.getToString());
                    intent.putExtra("INTENT_EXTRA_TIME_ZONE", theTimeZone);

                    theActivity.startActivity(intent);
                }

                @Override
                public void onError(Throwable t) {
                }
            });
        } else if (theAction.getTransportTypeTNC() == Constants.TRANSPORT_TAXI_OLA) {
            // Book this ride with Ola
            TncProvider.bookOla(theActivity, theAction.getFromLatLng(), theAction.getToLatLng());
        } else if (theAction.getTransportTypeTNC() == Constants.TRANSPORT_BUS ||
                   theAction.getTransportTypeTNC() == Constants.TRANSPORT_TRAIN) {

            // Replace any transport times dialog already shown
            FragmentTransaction ft = theActivity.getSupportFragmentManager().beginTransaction();
            // Looks up any times dialog already shown under the same tag, so that it is removed in
            // the same transaction that shows the new one.
            Fragment prev = theActivity.getSupportFragmentManager().findFragmentByTag("TransportTimesDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            // Back navigation then undoes the whole transaction: it closes the new dialog and
            // restores a removed one.
            ft.addToBackStack(null);
            // Create and show the dialog.
            TransportTimesDialogFragment newFragment = TransportTimesDialogFragment.newInstance(theAction.getTripPosition(), theTimeZone, theDateSelected, theTimeType, theDialogListener);

            // show commits the transaction, so the removal and the back stack entry take effect
            // together with the new dialog.
            newFragment.show(ft, "TransportTimesDialog");
        }

    }


    /**
     * Shows and colours the label only for segments with live traffic data, and returns true then.
     * Otherwise the view's visibility is left as it was and the method returns false.
     */
    public static boolean displayLiveTraffic(Context theContext, TripSegment theTripSegment, TextView theLiveTrafficTextView, String tripTotalTime) {
        boolean hasLiveTraffic = false;
        ModeInfo modeInfo = theTripSegment.getModeInfo();

        if (modeInfo != null) {
            // Live traffic is recognised only by a mode id starting with either of these two
            // prefixes.
            boolean isLiveTraffic = (modeInfo != null && modeInfo.getId() != null && (modeInfo.getId().startsWith("me_") || modeInfo.getId().startsWith("ps_")));
            long durationWithoutTraffic = theTripSegment.getDurationWithoutTraffic();

            // The positive check also keeps the ratio below from dividing by zero.
            if (isLiveTraffic && durationWithoutTraffic > 0L) {
                // The segment actually contains live traffic info
                long duration = theTripSegment.getEndTimeInSecs() - theTripSegment.getStartTimeInSecs();
                int trafficColorId = R.color.live_traffic_green;
                int trafficDrawableId = R.drawable.live_traffic_green;
                // A segment no slower than its no-traffic duration keeps the green colour.
                if (duration > durationWithoutTraffic) {
                    // Example: 1200 seconds against 1000 without traffic gives 0.2, which is
                    // yellow. 1050 seconds gives 0.05, which is green. 1400 seconds gives 0.4,
                    // which is red.
                    float diffPercentage = ((float) duration / (float) durationWithoutTraffic) - 1.0F;
                    if (diffPercentage > LIVE_TRAFFIC_GREEN_LIMIT && diffPercentage <= LIVE_TRAFFIC_YELLOW_LIMIT) {
                        trafficColorId = R.color.live_traffic_yellow;
                        trafficDrawableId = R.drawable.live_traffic_yellow;
                    } else if (diffPercentage > LIVE_TRAFFIC_YELLOW_LIMIT) {
                        trafficColorId = R.color.live_traffic_red;
                        trafficDrawableId = R.drawable.live_traffic_red;
                    }
                }
                Drawable trafficIcon = theContext.getResources().getDrawable(trafficDrawableId);
                theLiveTrafficTextView.setCompoundDrawablesWithIntrinsicBounds(trafficIcon, null, null, null);
                theLiveTrafficTextView.setTextColor(theContext.getResources().getColor(trafficColorId));
                // A total time from the caller replaces the segment's own formatted duration.
                theLiveTrafficTextView.setText((tripTotalTime == null)  ?  CommonFunctions.getTimeString(duration)  :  tripTotalTime);
                theLiveTrafficTextView.setVisibility(View.VISIBLE);
                hasLiveTraffic = true;
            }
        }

        return hasLiveTraffic;
    }



    /**
     * This method is used to check if the modeInfo is present in the whole trip or not
     * @param context is the getApplicationContext
     * @param tripGroup is the TripGroup object
     * @param modeInfo is the modeInfo that is check for present i.e. Constants.TRANSPORT_FIND_RIDE
     * @return true if the provided ModeInfo is present else false
     */
    public static boolean containsModeInfo(Context context, TripGroup tripGroup, String modeInfo) {
        // Only the group's display trip is checked. Other trips in the group are ignored.
        Trip trip = tripGroup.getDisplayTrip();
        List<TripSegment> tripSegments = trip.getSegments();
        int noOfTransfers = tripSegments.size();
        for (int i = 0; i < noOfTransfers; i++) {
            TripSegment tripSegment = tripSegments.get(i);
            // An exact, case-sensitive match on the transport mode id. Example: passing the
            // find-ride id returns true if any display segment carries that id.
            if (tripSegment.getTransportModeId() != null && tripSegment.getTransportModeId().equals(modeInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * this method is used to replace the activity name with the corresponding action
     *
     * @param tripSegments which contains the trips
     * @param oldAction Activity name to be replaced
     * @param newAction Activity name which will be set in place of the oldAction
     * @return returnTripSegment with modified Action
     * @throws NullPointerException if the tripSegments list or action names are null
     */
    public static ArrayList<TripSegment> modifyAction(List<TripSegment> tripSegments, String oldAction, String newAction) {
        // Returns at most three segments: the first, a copy of the first segment whose action
        // contains oldAction, and the last when there are more than two. Example: [A, B, C, D]
        // with B matching gives [A, B', D].
        int noOfTransfers = tripSegments.size();
        ArrayList<TripSegment> returnTripSegment = new ArrayList<TripSegment>();

        if (noOfTransfers > 0) {
            // The first segment is added as is, before any match is searched.
            returnTripSegment.add(tripSegments.get(0));
        }

        for (int i = 0; i < noOfTransfers; i++) {
            TripSegment tripSegment = tripSegments.get(i);
            if (tripSegment.getAction().contains((oldAction))) {
                // A new segment is built rather than the original being edited, so the input list
                // and its segments keep their action text. Apart from that, the copy shares the
                // original's field values.
                TripSegment modifiedTripSegment = new TripSegment();
                modifiedTripSegment.setAction(newAction);
                modifiedTripSegment.setStartTimeInSecs(tripSegment.getStartTimeInSecs());
                modifiedTripSegment.setAlertHashCodes(tripSegment.getAlertHashCodes());
                modifiedTripSegment.setAlerts(tripSegment.getAlerts());
                modifiedTripSegment.setDirection(tripSegment.getDirection());
                modifiedTripSegment.setEndStopCode(tripSegment.getEndStopCode());
                modifiedTripSegment.setFrequency(tripSegment.getFrequency());
                modifiedTripSegment.setEndTimeInSecs(tripSegment.getEndTimeInSecs());
                modifiedTripSegment.setFrom(tripSegment.getFrom());
                modifiedTripSegment.setId(tripSegment.getId());
                modifiedTripSegment.setNotes(tripSegment.getNotes());
                modifiedTripSegment.setModeInfo(tripSegment.getModeInfo());
                modifiedTripSegment.setRealTimeVehicle(tripSegment.getRealTimeVehicle());
                modifiedTripSegment.setEndStopCode(tripSegment.getEndStopCode());
                modifiedTripSegment.setEndTimeInSecs(tripSegment.getEndTimeInSecs());
                modifiedTripSegment.setFrequency(tripSegment.getFrequency());
                modifiedTripSegment.setServiceColor(tripSegment.getServiceColor());
                modifiedTripSegment.setServiceDirection(tripSegment.getServiceDirection());
                modifiedTripSegment.setServiceName(tripSegment.getServiceName());
                modifiedTripSegment.setServiceNumber(tripSegment.getServiceNumber());
                modifiedTripSegment.setServiceOperator(tripSegment.getServiceOperator());
                modifiedTripSegment.setServiceTripId(tripSegment.getServiceTripId());
                modifiedTripSegment.setShapes((ArrayList) tripSegment.getShapes());
                modifiedTripSegment.setSingleLocation(tripSegment.getSingleLocation());
                modifiedTripSegment.setStartStopCode(tripSegment.getStartStopCode());
                modifiedTripSegment.setStreets((ArrayList) tripSegment.getStreets());
                modifiedTripSegment.setTerms(tripSegment.getTerms());
                modifiedTripSegment.setTo(tripSegment.getTo());
                // The copy's mode id is always set to find-ride, whatever the original mode was.
                modifiedTripSegment.setTransportModeId(Constants.TRANSPORT_FIND_RIDE);
                modifiedTripSegment.setTrip(tripSegment.getTrip());
                modifiedTripSegment.setType(tripSegment.getType());
                modifiedTripSegment.setVisibility(tripSegment.getVisibility());
                returnTripSegment.add(modifiedTripSegment);
                // Only the first matching segment is copied.
                break;
            }
        }

        if (noOfTransfers > 2) {
            // With one or two segments no last segment is appended, so [A, B] with B matching
            // gives [A, B'].
            returnTripSegment.add(tripSegments.get(tripSegments.size() - 1));
        }
        return returnTripSegment;
    }

    public interface TripActionTappedListener {
        /**
         * performeAction calls this with the category "BookingInfo" and the action title before
         * running the action.
         */
        public void userTappedOnTripAction(String category, String actionName);
    }

    /*
     * Internal
     */
    private enum SegmentDrawingStatus {
        /**
         * Always included in the segments to draw.
         */
        DRAW,
        /**
         * Included only when no segment of the trip is DRAW.
         */
        OPTIONAL,
        /**
         * Never included, though the segment still counts as the previous one for the next check.
         */
        IGNORE;
    }
}
