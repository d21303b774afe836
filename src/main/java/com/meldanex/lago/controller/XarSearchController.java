/*
 * Singleton controller that runs ride searches and saved-search operations against the backend in
 * the background, and reports progress to listeners as Integer message codes on its own EventBus.
 * Each public operation checks and sets the shared mBusy flag, posts a START code, checks login
 * through XarEndPointService, then enqueues a Retrofit call. That call's callback stores any
 * result in a field, posts a FINISH or ERROR code, and then clears mBusy. Listeners register with
 * registerForEvents before starting an operation, and read results from the getters once FINISH or
 * ERROR arrives. Because mBusy is shared, a call made while another is in flight is dropped
 * without any event.
 */
package com.meldanex.lago.controller;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.meldanex.lago.R;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.backend.XarEndPointService;
import com.meldanex.lago.backend.XarRespSearchModel;
import com.meldanex.lago.datamodel.XarConfirmationRequest;
import com.meldanex.lago.datamodel.XarMapPoint;
import com.meldanex.lago.datamodel.XarRideOption;
import com.meldanex.lago.datamodel.XarSearch;
import com.meldanex.lago.datamodel.XarSearchRequest;
import com.meldanex.lago.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XarSearchController {


    /**
     * Kept from the first getInstance call, because later calls reuse the instance and ignore
     * their argument. Used to reach XarEndPointService and string resources.
     */
    private Context mContext;

    /**
     * A private bus built here rather than the default one, so only objects registered through
     * registerForEvents receive these codes.
     */
    private EventBus mEventBus;
    /**
     * Cleared at the start of findRide and getPersistedSearch, then replaced by the reply's list
     * on a successful search. A caller holding the old reference sees that list emptied.
     */
    private ArrayList<XarRideOption> mRideOptionsList;
    private XarSearch mPersistedSearch;
    private XarRespSearchModel mRespSearch;
    /**
     * Updated only by a successful findRide reply. After an error it keeps the previous search's
     * id.
     */
    private int mSearchId;
    /**
     * One in-flight guard shared by findRide, modifySearch and getPersistedSearch. It is set
     * before START is posted and cleared in every callback path and in each not-logged-in early
     * return.
     */
    private boolean mBusy=false;

    private static final String TAG = LogUtils.makeLogTag(XarSearchController.class);

    private static XarSearchController mInstance;

    /**
     * Written only by modifySearch's error-reply path, from the reply's "message" field or a
     * string resource. It starts empty and is never reset, so it can still hold an earlier error.
     */
    private String mMessageError;

    private XarSearchController(Context context) {
        mMessageError = "";
        mRideOptionsList = new ArrayList<>();
        mContext = context;
        mEventBus = EventBus.builder().build();
    }

    /**
     * Lazy creation with no synchronization. The first caller's Context is the one kept.
     */
    public static XarSearchController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new XarSearchController(context);
        }
        return mInstance;
    }


    /**
     * Returns the live field, not a copy, so later searches change what the caller holds.
     */
    public ArrayList<XarRideOption> getRideOptions() {
        return mRideOptionsList;
    }

    public int getSearchId() {
        return mSearchId;
    }

    public String getMessageError() {
        return mMessageError;
    }

    public XarRespSearchModel getRespSearch() {
        return mRespSearch;
    }

    /**
     * Posts MESSAGE_FIND_RIDE_START at start, then MESSAGE_FIND_RIDE_FINISH on success or
     * MESSAGE_FIND_RIDE_ERROR on an error reply or network failure. Calls made while mBusy is set
     * are dropped without any event.
     */
    public void findRide(XarMapPoint origin, XarMapPoint destination, String mode, int time){
        if (mBusy)
            return;

        // Runs only after the busy check, so a dropped call leaves the current results untouched.
        if (mRideOptionsList == null)
            mRideOptionsList = new ArrayList<>();
        mRideOptionsList.clear();

        mBusy = true;
        // START is posted before the login check, so a logged-out user gets START followed at once
        // by ERROR.
        mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_FIND_RIDE_START));

        XarEndPointService apiService =  XarEndPointService.getInstance(mContext);

        if (!apiService.isUserLoggedIn()) {
            mBusy = false;
            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_FIND_RIDE_ERROR));
            return;
        }

        XarSearchRequest postRequest = new XarSearchRequest(origin, destination,mode,time,1);
        Call<XarRespSearchModel> call = apiService.getEndPoint().searchRequest(postRequest);
        // Retrofit runs the call off the calling thread. On Android it delivers these callbacks on
        // the main thread, so the fields are written there.
        call.enqueue(new Callback<XarRespSearchModel>() {
            @Override
            public void onResponse(Call<XarRespSearchModel> call, Response<XarRespSearchModel> response) {
                if (response.isSuccessful()) {
                    XarRespSearchModel tmp= response.body();
                    mRespSearch = tmp;
                    // Replaces the list field with the reply's own list, so the list cleared above
                    // is dropped rather than refilled.
                    mRideOptionsList = (ArrayList<XarRideOption>) tmp.getRideOptions();
                    mSearchId = tmp.getSearchId();
                    // Results are stored before FINISH is posted, so a handler can read the
                    // getters. mBusy is cleared only after the post, so a new call started from a
                    // handler that runs synchronously inside this post is dropped.
                    mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_FIND_RIDE_FINISH));
                }
                else {
                    mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_FIND_RIDE_ERROR));
                    // The error body's toString text becomes the message of a Throwable logged to
                    // Crashlytics.
                    Crashlytics.logException(new Throwable(response.errorBody().toString()));
                }
                mBusy = false;
            }

            @Override
            public void onFailure(Call<XarRespSearchModel> call, Throwable t) {
                mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_FIND_RIDE_ERROR));
                mBusy = false;
                Crashlytics.logException(t);
            }
        });
    }

    /**
     * Sends a confirmation request with status true for this search id.
     */
    public void persistSearch(int searchId){
        modifySearch(searchId, true);
    }

    /**
     * Uses the same endpoint as persistSearch, but with status false.
     */
    public void cancelPersistedSearch(int searchId){
        modifySearch(searchId, false);
    }

    /**
     * Shared by persist and cancel. A true status posts MESSAGE_PERSIST_SEARCH_START, _FINISH and
     * _ERROR for start, success and failure; false posts MESSAGE_CANCEL_PERSISTED_SEARCH_START,
     * _FINISH and _ERROR.
     */
    private void modifySearch(final int searchId, final boolean status){
        if (mBusy)
            return;
        mBusy = true;

        mEventBus.post(new Integer(status ? XarConstantMessageEvent.MESSAGE_PERSIST_SEARCH_START : XarConstantMessageEvent.MESSAGE_CANCEL_PERSISTED_SEARCH_START));

        XarEndPointService apiService =  XarEndPointService.getInstance(mContext);

        if (!apiService.isUserLoggedIn()) {
            mBusy = false;
            mEventBus.post(new Integer(status ? XarConstantMessageEvent.MESSAGE_PERSIST_SEARCH_ERROR : XarConstantMessageEvent.MESSAGE_CANCEL_PERSISTED_SEARCH_ERROR));
            return;
        }

        // The status flag is the only thing in the request body. The search id travels as a
        // separate endpoint argument.
        XarConfirmationRequest postRequest = new XarConfirmationRequest(status);
        Call<Void> call = apiService.getEndPoint().modifySearch(searchId, postRequest);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful())
                    mEventBus.post(new Integer(status ? XarConstantMessageEvent.MESSAGE_PERSIST_SEARCH_FINISH : XarConstantMessageEvent.MESSAGE_CANCEL_PERSISTED_SEARCH_FINISH));
                else {
                    try {
                        // Reads the error body as text and parses it as JSON to pull out a message
                        // for getMessageError.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        // A JSON error without a "message" key falls back to the generic
                        // persist-search string.
                        if (jObjError!=null && jObjError.has("message"))
                            mMessageError = jObjError.getString("message");
                        else
                            mMessageError = mContext.getString(R.string.error_persist_search);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Posted after mMessageError is set, so an error handler can show it.
                    mEventBus.post(new Integer(status ? XarConstantMessageEvent.MESSAGE_PERSIST_SEARCH_ERROR : XarConstantMessageEvent.MESSAGE_CANCEL_PERSISTED_SEARCH_ERROR));
                    Crashlytics.logException(new Throwable(response.errorBody().toString()));
                }
                mBusy = false;
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                mEventBus.post(new Integer(status ? XarConstantMessageEvent.MESSAGE_PERSIST_SEARCH_ERROR : XarConstantMessageEvent.MESSAGE_CANCEL_PERSISTED_SEARCH_ERROR));
                mBusy = false;
                Crashlytics.logException(t);
            }
        });
    }

    /**
     * Posts MESSAGE_GET_PERSISTED_SEARCH_START at start, then MESSAGE_GET_PERSISTED_SEARCH_FINISH
     * once the result is available from getPersistedSearchResult, or
     * MESSAGE_GET_PERSISTED_SEARCH_ERROR on failure. It shares mBusy with the other calls and also
     * clears the ride option list.
     */
    public void getPersistedSearch(int searchId){

        if (mBusy)
            return;

        if (mRideOptionsList == null)
            mRideOptionsList = new ArrayList<>();
        // The list is emptied here but not refilled by this operation. The fetched search is kept
        // separately in mPersistedSearch.
        mRideOptionsList.clear();

        mBusy = true;
        mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_GET_PERSISTED_SEARCH_START));

        XarEndPointService apiService =  XarEndPointService.getInstance(mContext);

        if (!apiService.isUserLoggedIn()) {
            mBusy = false;
            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_GET_PERSISTED_SEARCH_ERROR));
            return;
        }

        Call<XarSearch> call = apiService.getEndPoint().getPersistedSearch(searchId);
        call.enqueue(new Callback<XarSearch>() {
            @Override
            public void onResponse(Call<XarSearch> call, Response<XarSearch> response) {
                if (response.isSuccessful()) {
                    // Stored before FINISH is posted so handlers can call
                    // getPersistedSearchResult. It is not cleared on error, so it may still hold
                    // an earlier search.
                    mPersistedSearch = response.body();
                    mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_GET_PERSISTED_SEARCH_FINISH));
                }
                else {
                    mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_GET_PERSISTED_SEARCH_ERROR));
                    Crashlytics.logException(new Throwable(response.errorBody().toString()));
                }
                mBusy = false;
            }

            @Override
            public void onFailure(Call<XarSearch> call, Throwable t) {
                mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_GET_PERSISTED_SEARCH_ERROR));
                mBusy = false;
                Crashlytics.logException(t);
            }
        });
    }

    /**
     * Returns the last successfully fetched search, or null if none has been fetched yet.
     */
    public XarSearch getPersistedSearchResult(){
        return mPersistedSearch;
    }

    /**
     * Despite its name, the argument is the subscriber object whose event methods should receive
     * this controller's codes.
     */
    public void registerForEvents(Object context) {
        mEventBus.register(context);
    }
    public void unregisterForEvents(Object context) {
        mEventBus.unregister(context);
    }
}
