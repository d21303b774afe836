/*
 * Keeps the trip group the user last selected, the user's location and the current sort order in
 * one shared instance. It reports them once through the TripKit reporter when the app is about to
 * go inactive. Callers record state with logLastSelectedTripGroup and setCurrentTripSorting.
 * applicationWillResignActive then checks the anonymous-data preference, builds a parameter object
 * from device, region, path and settings data, and passes it with the trip to reportPlannedTrip. A
 * counter persisted in the default shared preferences gives each report a sequence id, and a
 * nested request type formats a form-style body with an authorization header.
 */
package com.meldanex.lago.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elrilin.android.common.model.Shape;
import com.elrilin.android.common.model.TransportMode;
import com.elrilin.android.common.model.Trip;
import com.elrilin.android.common.model.TripGroup;
import com.elrilin.android.common.model.TripSegment;
import com.elrilin.android.tripkit.Reporter;
import com.elrilin.android.tripkit.TripKit;
import com.meldanex.lago.CustomViews.CarEmissionPreference;
import com.meldanex.lago.R;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.controller.VehiclesController;
import com.meldanex.lago.datamodel.TransportInfo;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XeroxLogUtils {

	private static final String TAG = LogUtils.makeLogTag(XeroxLogUtils.class);		 

	private static final String LOGGING_BASE_URL = "https://logs.example/bus/odata/TripPlannerLogs/Logs/";
	private static final String LOG_AUTH_VAL = "WRAP access_token=\"YOUR_ACCESS_TOKEN\"";
	
	/**
	 * The time-out value for new requests (20 seconds).
	 */
	private static final int REQUEST_TIMEOUT_MILLIS = 20000;
	
	private static final String LOG_COUNT_KEY = "UM-UserLogCount-sequenceID";
	
	private static XeroxLogUtils instance;
	
	private TripGroup lastSelectedTripGroup;
	private Location lastSelectedTripUserCoord;
	
	private String currentTripSorting;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so every
	 * caller shares the selection fields.
	 */
	public static XeroxLogUtils getInstance() {
		
		if(instance == null) {
			
			instance = new XeroxLogUtils();
		}		
		
		return instance;		
	}
	
	public void applicationWillResignActive(Context theContext) {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(theContext);
		
		// The preference is read on every call, so a change to the setting applies from the next
		// pause. When logging is off the stored group is kept, so it is sent on a later call once
		// the setting is back on.
		boolean isLoggingEnabled = sp.getBoolean("sw_send_anon_data", true);
		
		// lastSelectedTripGroup is cleared after sending, so each selection is reported once.
		// Logging counts as enabled when the preference was never set.
		if(lastSelectedTripGroup != null && isLoggingEnabled) {
			
			sendLastSelectedTripGroupLog(theContext);
			lastSelectedTripGroup = null;
		}
	}
	
	/**
	 * Each call replaces the previous values, so only the newest selection before the app goes
	 * inactive is reported. A null location later leaves the user_location keys out.
	 */
	public void logLastSelectedTripGroup(final TripGroup theTripGroup, final Location theUserLocation) {
		
		lastSelectedTripGroup = theTripGroup;
		lastSelectedTripUserCoord = theUserLocation;
	}
	
	
	/**
	 * Set the current trip sorting in order to add it in the logs if a trip is selected
	 * @param theSorting
	 */
	public void setCurrentTripSorting(final String theSorting) {
		
		// The value is not cleared after a report, so the same sort is reused until it is changed.
		// A null value leaves tripsort out, since JSONObject.put with null removes the key.
		currentTripSorting = theSorting;
	}
	
	/**
	 * Method to send the last selected tripGroup in the application
	 */
	private void sendLastSelectedTripGroupLog(Context theContext) {
		
		Trip aTrip = lastSelectedTripGroup.getDisplayTrip();
        
        String aNetworkStatus = CommonFunctions.networkReachStatus(theContext);
        
        // Integer division of the raw offset, which excludes daylight saving. For +5:30 the offset
        // is 19,800,000 ms and gives 5; for -3:30 it gives -3.
        int anOffsetInHours = TimeZone.getDefault().getRawOffset() / (1000*60*60);
        
        //Date string
        SimpleDateFormat aSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        
        // Formatted in the device's default zone with no zone suffix, which is why the hour offset
        // is sent separately.
        String aDateString = aSDF.format(new Date());
        
        
        
        JSONObject aParametersJSON = new JSONObject();
        JSONObject aMetaPathJSON = null;
        
        try {
        	
        	aParametersJSON.put("raw_provider_source", "");
        	// logCount advances the stored counter here, before the remaining puts, so a later
        	// JSONException still uses up that sequence number.
        	aParametersJSON.put("sequence id", logCount(theContext));
        	aParametersJSON.put("anonymous_id", CommonFunctions.getDeviceId(theContext));
        	
        	//If the user location is not null, add it
        	if(lastSelectedTripUserCoord != null) {        		
            	
        		// Locale.US keeps a dot as the decimal mark, so the comma stays the only
        		// separator. For example, 52.52 and 13.405 become 52.520000,13.405000.
        		String aLatLngString = String.format(Locale.US, "%f,%f", lastSelectedTripUserCoord.getLatitude(), lastSelectedTripUserCoord.getLongitude());
        		aParametersJSON.put("user_location", aLatLngString);
        		
        		
        		aParametersJSON.put("user_location_horiz_accuracy", lastSelectedTripUserCoord.getAccuracy());
        	}
        	
        	aParametersJSON.put("user_network", aNetworkStatus);
        	aParametersJSON.put("client device", CommonFunctions.getDeviceModel());        	
        	aParametersJSON.put("client os", Build.VERSION.SDK_INT);
        	aParametersJSON.put("debug", false);
        	
        	aParametersJSON.put("app version", "1.16.38");
        	aParametersJSON.put("app build", 204);
        	aParametersJSON.put("app city", RegionController.getInstance(theContext).getCityNameShort());
        	
        	aParametersJSON.put("local timezone", anOffsetInHours );
        	aParametersJSON.put("local search datetime", aDateString);
        	
        	//Add the path
        	aParametersJSON.put("selected path", jsonPathArrayForLogging(aTrip));
        	
        	//Add the specific app identifier
	        String aSpecificAppId = String.format("android-%1$s-%2$s-%3$s", theContext.getString(R.string.build_city_short_name), "release", "1.16.38");
	        aParametersJSON.put("specific-app-identifier", aSpecificAppId);
	        
	        //Add the user settings
	        aParametersJSON.put("userSettings", getSettingsData(theContext));
	        
	        // Assigned only after every put has succeeded, so a non-null value marks a complete
	        // parameter set. The report below wraps aParametersJSON itself under the meta path
	        // key.
	        aMetaPathJSON = new JSONObject();
	        aMetaPathJSON.put("meta path", aParametersJSON); 
	        
	        
        } catch (JSONException theException) {
        	
        	LogUtils.LOGE(TAG, theException.getMessage(), theException);
        }
        
        // If any put threw, no report is made, and the caller still clears lastSelectedTripGroup
        // afterwards.
        if(aMetaPathJSON != null) {
        	//Add the meta path parameter
	        Map<String,Object> aMeta = new HashMap<>();
	        aMeta.put("meta path", aParametersJSON);
	        
	        //Report the planned trip
	        final Reporter aReporter = TripKit.singleton().getReporter();
	        aReporter.reportPlannedTrip(aTrip, aMeta);
        }        
	}
	
	
	/**
	 * Method to get the current log count, and then update it to the next value
	 * @param theContext
	 * @return
	 */
	private int logCount(Context theContext) {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(theContext);
		
		int aCount = sp.getInt(LOG_COUNT_KEY, 0);
		
		++aCount;
		
		// commit writes synchronously, so the stored value is updated before the count is
		// returned. With nothing stored, the first report gets 1, and numbering continues across
		// launches.
		sp.edit().putInt(LOG_COUNT_KEY, aCount).commit();
		
		return aCount;
	}

	/**
	 * Builds one JSON object per segment, in trip order. A segment whose object throws
	 * JSONException is logged and left out, so the array can be shorter than the segment list.
	 */
	private JSONArray jsonPathArrayForLogging(final Trip theTrip) {
		
		JSONArray aPathArrayJSON = new JSONArray();
		
		for(TripSegment aSegmentAux : theTrip.getSegments()) {
			
			Shape aChosenShape = CommonFunctions.getBestShapeForSegment(aSegmentAux.getShapes());
			
			try {
				
				JSONObject aSegmentJSON = new JSONObject();
				
				if(aChosenShape != null && aChosenShape.getEncodedWaypoints() != null) {
								
					aSegmentJSON.put("encoded_polyline", aChosenShape.getEncodedWaypoints());
				}
	            
	            aSegmentJSON.put("instruction", aSegmentAux.getAction());
	            aSegmentJSON.put("origin_meta", metaDestFromSegment(aSegmentAux, true));
	            aSegmentJSON.put("destination_meta", metaDestFromSegment(aSegmentAux, false));
					
				aSegmentJSON.put("segment_meta", segmentMeta(aSegmentAux));		
				
				
				
				aPathArrayJSON.put(aSegmentJSON);
				
			} catch (JSONException theException) {
				
				LogUtils.LOGE(TAG, theException.getMessage(), theException);
			}
			
			
		}
		
		return aPathArrayJSON;
	}
	
	/**
	 * When isStartDest is true the start time and start stop code are used; when it is false, the
	 * end time and end stop code. A null stop code leaves name out.
	 */
	private JSONObject metaDestFromSegment(TripSegment theSegment, boolean isStartDest) throws JSONException {		
		
		SimpleDateFormat aSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		Date aDate = new Date();		
		
		JSONObject aMetaDestJSON = new JSONObject();
		
		if(isStartDest) {
			
			// Multiplying by 1000L does the math in long: 1,500,000,000 seconds times 1000 would
			// overflow an int but fits a long. The time is formatted in the device's default zone,
			// while the segment's own zone, when present, goes under timezone.
			aDate.setTime(theSegment.getStartTimeInSecs() * 1000L);
			
			aMetaDestJSON.put("datetime", aSDF.format(aDate));
			
			if(theSegment.getTimeZone() != null) {								
				
				aMetaDestJSON.put("timezone", theSegment.getTimeZone());
			}
			
			if(theSegment.getStartStopCode() != null) {					
				
				aMetaDestJSON.put("name", theSegment.getStartStopCode());
			}
			
		} else {
			
			aDate.setTime(theSegment.getEndTimeInSecs() * 1000L);
			
			aMetaDestJSON.put("datetime", aSDF.format(aDate));
			
			if(theSegment.getTimeZone() != null) {								
				
				aMetaDestJSON.put("timezone", theSegment.getTimeZone());
			}
			
			if(theSegment.getEndStopCode() != null) {					
				
				aMetaDestJSON.put("name", theSegment.getEndStopCode());
			}
		}	
		
		
		return aMetaDestJSON;
		
	}
	
	private JSONObject segmentMeta(TripSegment theSegment) throws JSONException {
		
		JSONObject aSegmentMetaJSON = new JSONObject();
		
		TransportMode aTransportMode = TransportMode.fromId(theSegment.getTransportModeId());
		String anOverlayTitle = aTransportMode.getTitle();
		// mode is left out when the transport mode has no title; segment hash is always written.
		if(anOverlayTitle != null) {
			
			aSegmentMetaJSON.put("mode", anOverlayTitle);
		}
		
		aSegmentMetaJSON.put("segment hash", theSegment.getTemplateHashCode());
		
		return aSegmentMetaJSON;
	}
	
	
	/**
	 * Method to get the json with the settings of the user
	 * 
	 * # data dictionary entries in JSON "userSettings" dictionary
	 * # "transport": [string] list of mode identifiers and enabled/disable state (string: "<mode_id><enabled [1/0]>")
	 * # "mycar": [string] title of the stored car emission setting
	 * # "walkspeed": [integer] current walking speed (default is 1)
	 * # "vot": [integer] value of time (default is 5)
	 * # "tripsort": [string] current sort order on trip results
	 * 
	 * @return a json with the user settings
	 */
	private JSONObject getSettingsData(Context theContext) {
		
		JSONObject aSettingsJSON = new JSONObject();
		
            try {                
                SharedPreferences aSp = PreferenceManager.getDefaultSharedPreferences(theContext);
                
                VehiclesController aVehController = VehiclesController.getInstance(theContext);
                
                //Get the transport info stored
                Collection<TransportInfo> allTransportsInfo = aVehController.getStoredTransportInfo();
                
                JSONArray aTransportArray = new JSONArray();
                
                // Each kept entry is the mode id followed by 1 for enabled or 0 for disabled, so
                // an enabled id abc becomes abc1.
                for(TransportInfo aTransportInfoAux : allTransportsInfo) {
                	
                	//Walking is not reported
                	if(!"wa_wal".equals(aTransportInfoAux.getId())) {
                		
                		String aTransportString = new StringBuilder().append(aTransportInfoAux.getId()).append(aTransportInfoAux.isEnabled()?1:0).toString();
                		
                		aTransportArray.put(aTransportString);
                	}
                }
                
                //add the transport array
                aSettingsJSON.put("transport", aTransportArray);
                
                //Add trip sorting
                aSettingsJSON.put("tripsort", currentTripSorting);
                
                //Add car pollution status
                int aStoredPreferenceValue = aSp.getInt("pref_car_emission", CarEmissionPreference.DEFAULT_CAR_EMISSION.ordinal());
                // The preference stores an enum ordinal and defaults to the ordinal of
                // DEFAULT_CAR_EMISSION. Reordering the CarEmission constants would therefore
                // change what stored values map to.
                aSettingsJSON.put("mycar", CarEmissionPreference.CarEmission.getTitleFromOrdinal(theContext, aStoredPreferenceValue));
                
                
                //Add walking speed
                String aWalkingSpeedStr = aSp.getString("pref_walking_speed", null);
                // The walking speed preference is stored as a string and parsed here, with 1 used
                // when it is absent. A stored value that is not a whole number makes parseInt
                // throw NumberFormatException, which the JSONException handler does not catch.
                int aStoredWalkingSpeed =  aWalkingSpeedStr != null ? Integer.parseInt(aWalkingSpeedStr) : 1; 
                
                aSettingsJSON.put("walkspeed", aStoredWalkingSpeed);
                
                //Add the user value of time                
                int aUserValueOfTime = aSp.getInt("userValueOfTime", 5);
                
                aSettingsJSON.put("vot", aUserValueOfTime);
                
                
            } catch (JSONException theException) {
                LogUtils.LOGE(TAG, theException.getMessage(), theException);
            }
        
        // After a JSONException, the object is returned with whatever keys were added before it.
        return aSettingsJSON;
    }
	
	 /**
     * A convenience class to encapsulate the logging auth header.
     */
    private class XeroxDebugRequest extends StringRequest {
        
    	/**
    	 * Serialized on each getBody call, so any change made to this object before sending shows
    	 * up in the body.
    	 */
    	private JSONObject bodyJsonObject;
    			
        public XeroxDebugRequest(int theMethod, String theUrl, JSONObject theJsonObject, Response.Listener<String> theListener, Response.ErrorListener theErrorListener) {
        	
        	super(theMethod, theUrl, theListener, theErrorListener);
        	
        	bodyJsonObject = theJsonObject;
        }


        @Override
        public byte[] getBody() { 
        	
        	// The body is the literal log= followed by the JSON text, so {"a":1} becomes
        	// log={"a":1}. getBytes uses the platform default charset.
        	String aPostBodyString = "log=" + bodyJsonObject.toString();
        	
        	return aPostBodyString.getBytes();
        }
        
        /** Called before every request so that subclasses can add authentication headers. */
        @Override
        public Map getHeaders() throws AuthFailureError {

            // Each call returns a new map holding only the Authorization header, so any headers
            // from the superclass are replaced rather than extended.
            Map headers = new HashMap();

            headers.put("Authorization", LOG_AUTH_VAL); 

            return headers;

        }
    }
    
}
