/*
 * Loads the signed-in user's rides from the backend in two independent streams and keeps the
 * results in lists that callers read through the getters. The driver stream holds ride offers and
 * is paged; the traveller stream holds persisted searches. Each load posts an Integer message code
 * on this controller's own EventBus: a start code synchronously, then a finish or error code from
 * the Retrofit callback. Screens must registerForEvents on this instance before loading and should
 * read the lists once the finish code arrives. A busy flag per stream allows one call at a time,
 * and the paging values from each driver response set the index of the next load more.
 */
package com.meldanex.lago.controller;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.backend.XarEndPointInterface;
import com.meldanex.lago.backend.XarEndPointService;
import com.meldanex.lago.backend.XarRespRideOfferModel;
import com.meldanex.lago.datamodel.XarMyRide;
import com.meldanex.lago.datamodel.XarRideOffer;
import com.meldanex.lago.datamodel.XarRideSearchList;
import com.meldanex.lago.datamodel.XarSearch;
import com.meldanex.lago.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XarMyRidesController {
    private static final String TAG = LogUtils.makeLogTag(XarMyRidesController.class);
    private static final int CALL_COUNT_LIMIT = 2;
    /**
     * Single shared instance, created by the first getInstance call; it keeps the Context passed
     * on that first call.
     */
    private static XarMyRidesController mInstance;
    private Context mContext;
    private EventBus mEventBus;
    /**
     * While set, a driver call is already in flight and further driver loads are ignored, apart
     * from recording a pending reload. Each driver callback path and the not-logged-in path clear
     * it.
     */
    private boolean mDriverBusy = false;
    /**
     * While set, traveller loads are dropped; both traveller callbacks clear it.
     */
    private boolean mTravellerBusy = false;
    /** A driver reload asked for while another driver call was in flight; run when it finishes. */
    private boolean mDriverReloadPending = false;

    private ArrayList<XarMyRide> mMyRidesAsDriverList = new ArrayList<>();
    private ArrayList<XarSearch> mMyRidesAsTravellerList = new ArrayList<>();
    private ArrayList<XarRideOffer> mRideOffers;

    /**
     * Paging values copied from the last successful driver response. mTotalCount starts at -1,
     * meaning unknown. Once a response reports 0, driver loads are skipped until
     * loadMyRidesAsDriver() resets it to -1.
     */
    private int mStartIndex = 0;
    private int mEndIndex = -1;
    private int mTotalCount = -1;
    /**
     * Outstanding calls per stream. Each count is incremented after enqueue and decremented in
     * each callback, so ifDriverCallFinished and ifTravellerCallFinished read true at zero or
     * below.
     */
    private int mMyRidesTravellerFinishCount = 0;
    private int mMyRidesDriverFinishCount = 0;


    private XarMyRidesController(Context context){
        mContext = context;
        // A private bus rather than the default one, so only objects registered through this
        // controller receive its codes.
        mEventBus = EventBus.builder().build();
    }

    public static XarMyRidesController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new XarMyRidesController(context);
        }
        return mInstance;
    }

    /**
     * Returns the held list itself. Driver loads clear and refill this same object, so a caller
     * holding it sees the changes.
     */
    public ArrayList<XarMyRide> getMyRidesAsDriver() {
        return mMyRidesAsDriverList;
    }

    /**
     * Returns the current reference. A traveller load replaces the field with a new list, so a
     * reference taken earlier keeps the old contents.
     */
    public ArrayList<XarSearch> getMyRidesAsTraveller() {
        return mMyRidesAsTravellerList;
    }

    /**
     * getMore false fetches from index 0; true fetches from mStartIndex + 15, and both ask for 15
     * items. Posts MESSAGE_MY_RIDES_DRIVER_START first, then MESSAGE_MY_RIDES_DRIVER_FINISH or
     * MESSAGE_MY_RIDES_DRIVER_ERROR from the callback.
     */
    public void loadMyRidesAsDriver(boolean getMore) {
        // A reload asked for while a call (e.g. a load more) is in flight runs once that call finishes.
        mDriverReloadPending |= mDriverBusy && !getMore;
        // A total of 0 means the last response reported no offers. A direct call with getMore
        // false is then skipped as well; only loadMyRidesAsDriver() clears this by resetting the
        // total first.
        if (!mDriverBusy && mTotalCount != 0) {
            if (mMyRidesAsDriverList == null) {
                mMyRidesAsDriverList = new ArrayList<>();
            }

            mDriverBusy = true;
            // The outstanding count restarts at zero for this request and becomes 1 once the
            // request is enqueued below.
            mMyRidesDriverFinishCount = 0;
            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_MY_RIDES_DRIVER_START));

            XarEndPointService apiService;
            apiService = XarEndPointService.getInstance(mContext);

            // When no user is logged in, no request is made, and the error code follows the start
            // code within this same call.
            if (apiService.isUserLoggedIn()) {
                Callback<XarRespRideOfferModel> callback = new Callback<XarRespRideOfferModel>() {
                    @Override
                    public void onResponse(Call<XarRespRideOfferModel> call, Response<XarRespRideOfferModel> response) {
                        // Decremented before the finish or error code is posted, so
                        // ifDriverCallFinished already reads true when subscribers handle that
                        // code.
                        mMyRidesDriverFinishCount--;
                        if (response.isSuccessful()) {

                            final XarRespRideOfferModel resp = response.body();
                            // The paging values come from the response, not from the request. For
                            // example, with a row count of 15, a response with startIndex 15 makes
                            // the next load more ask from 30.
                            mTotalCount = resp.getTotalCount();
                            mStartIndex = resp.getStartIndex();
                            mEndIndex = resp.getEndIndex();

                            ArrayList<XarRideOffer> rideOffers = (ArrayList<XarRideOffer>) resp.getRideOffers();

                            // An empty page (asked past the end) keeps the offers already held.
                            if (rideOffers != null && rideOffers.size() > 0) {
                                // mRideOffers keeps only the latest non-empty page, not the
                                // accumulated rides.
                                mRideOffers = rideOffers;
                                // The first page (startIndex 0) replaces the whole list; a later
                                // page is appended to it.
                                if (mStartIndex == 0) {
                                    mMyRidesAsDriverList.clear();
                                    int length = mRideOffers.size();
                                    if (mRideOffers != null) {
                                        for (int i=0; i < length; i++) {
                                            mMyRidesAsDriverList.add(new XarMyRide(mRideOffers.get(i)));
                                        }
                                    }
                                } else if (mEndIndex >= mMyRidesAsDriverList.size()) {
                                    if (mEndIndex >= mMyRidesAsDriverList.size()) {
                                        int length = mRideOffers.size();
                                        for (int i=0; i < length; i++) {
                                            mMyRidesAsDriverList.add(new XarMyRide(mRideOffers.get(i)));
                                        }
                                    }
                                }
                            }

                            // Posted even when the page was empty and nothing changed.
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_MY_RIDES_DRIVER_FINISH));

                        } else {
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_MY_RIDES_DRIVER_ERROR));
                            Crashlytics.logException(new Throwable(response.errorBody().toString()));
                        }

                        // Busy is cleared before the pending reload runs; otherwise the recursive
                        // call would be ignored. The reload resets the total and asks from the
                        // start.
                        mDriverBusy = false;
                        if (mDriverReloadPending) {
                            mDriverReloadPending = false;
                            loadMyRidesAsDriver();
                        }
                    }

                    @Override
                    public void onFailure(Call<XarRespRideOfferModel> call, Throwable t) {
                        mMyRidesDriverFinishCount--;
                        mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_MY_RIDES_DRIVER_ERROR));
                        mDriverBusy = false;
                        Crashlytics.logException(t);
                        if (mDriverReloadPending) {
                            mDriverReloadPending = false;
                            loadMyRidesAsDriver();
                        }
                    }
                };

                // A reload asks from the default start index. A load more asks from one page past
                // the start index of the last response.
                if (!getMore) {
                    Call<XarRespRideOfferModel> callDriver;
                    callDriver = apiService.getEndPoint().rideOffers(XarEndPointInterface.DEFAULT_START_INDEX, XarEndPointInterface.DEFAULT_ROW_COUNT, XarEndPointInterface.RIDE_STATUS_FUTURE, XarEndPointInterface.RIDE_STATUS_ALL);
                    callDriver.enqueue(callback);
                    mMyRidesDriverFinishCount++;
                } else {
                    Call<XarRespRideOfferModel> callDriver;
                    callDriver = apiService.getEndPoint().rideOffers(getMore ?
                            mStartIndex + XarEndPointInterface.DEFAULT_ROW_COUNT : XarEndPointInterface.DEFAULT_START_INDEX, XarEndPointInterface.DEFAULT_ROW_COUNT, XarEndPointInterface.RIDE_STATUS_FUTURE, XarEndPointInterface.RIDE_STATUS_ALL);
                    callDriver.enqueue(callback);
                    mMyRidesDriverFinishCount++;
                }
            } else {
                mDriverBusy = false;
                mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_MY_RIDES_DRIVER_ERROR));
            }
        }
    }

    public ArrayList<XarRideOffer> getRideOffers() {
        return mRideOffers;
    }

    /**
     * Full reload. Resetting mTotalCount to -1 lets the load run even after a response reported
     * zero rides.
     */
    public void loadMyRidesAsDriver() {
        mTotalCount = -1;
        loadMyRidesAsDriver(false);
    }

    /**
     * Unlike a reload, a load more asked for while a call is running is not queued; it is simply
     * dropped.
     */
    public void loadMoreMyRidesAsDriver() {
        loadMyRidesAsDriver(true);
    }

    /**
     * Replaces the traveller list with the server's persisted searches; a null list keeps the
     * previous one. Posts MESSAGE_MY_RIDES_TRAVELLER_START first, then
     * MESSAGE_MY_RIDES_TRAVELLER_FINISH or MESSAGE_MY_RIDES_TRAVELLER_ERROR.
     */
    public void loadMyRidesAsTraveller() {

        // A call made while another traveller call is in flight is dropped, and no event is
        // posted.
        if (!mTravellerBusy) {
            mTravellerBusy = true;
            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_MY_RIDES_TRAVELLER_START));

            XarEndPointService apiService;
            apiService = XarEndPointService.getInstance(mContext);

            Callback<XarRideSearchList> callbackSearch = new Callback<XarRideSearchList>() {
                @Override
                public void onResponse(Call<XarRideSearchList> call, Response<XarRideSearchList> response) {
                    mMyRidesTravellerFinishCount--;
                    if (response.isSuccessful()) {
                        final XarRideSearchList resp = response.body();

                        if (resp.getSearchs() != null) {
                            // The field is replaced with the response's list instead of copying
                            // into the existing one.
                            mMyRidesAsTravellerList = resp.getSearchs();
                        }

                        mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_MY_RIDES_TRAVELLER_FINISH));
                    } else {
                        // a gateway timeout is reported as success with the current list
                        if (response.code() == 504) {
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_MY_RIDES_TRAVELLER_FINISH));
                        } else {
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_MY_RIDES_TRAVELLER_ERROR));
                            Crashlytics.logException(new Throwable(response.errorBody().toString()));
                        }
                    }

                    mTravellerBusy = false;
                }

                @Override
                public void onFailure(Call<XarRideSearchList> call, Throwable t) {
                    mMyRidesTravellerFinishCount--;
                    mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_MY_RIDES_TRAVELLER_ERROR));

                    mTravellerBusy = false;
                    Crashlytics.logException(t);
                }
            };

            Call<XarRideSearchList> callSearch;

            callSearch = apiService.getEndPoint().persistedSearchList();
            callSearch.enqueue(callbackSearch);
            mMyRidesTravellerFinishCount++;
        }
    }

    public void registerForEvents(Object context) {
        if (!mEventBus.isRegistered(context)) mEventBus.register(context);
    }

    public void unregisterForEvents(Object context) {
        if (mEventBus.isRegistered(context)) mEventBus.unregister(context);
    }

    /**
     * Also true before any load has ever run, since the count starts at 0.
     */
    public boolean ifDriverCallFinished() {
        return mMyRidesDriverFinishCount <= 0;
    }

    public boolean ifTravellerCallFinished() {
        return mMyRidesTravellerFinishCount <= 0;
    }
}
