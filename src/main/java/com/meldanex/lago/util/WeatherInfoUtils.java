/*
 * Fetches the current weather for one configured city and hands a display item to a listener
 * supplied by the caller. retrieveWeatherInfo builds the request URL from string resources and a
 * server base URL, then queues a JSON request on one shared Volley queue. On a response, the
 * callback reads the first weather entry and the main block, converts Fahrenheit to Celsius, adds
 * the current date and calls the listener. On an error it only logs, so the listener is never told
 * about failures.
 */
package com.meldanex.lago.util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherInfoUtils {
	
	private static final String TAG = LogUtils.makeLogTag(WeatherInfoUtils.class);
	
	/**
	 * OpenWeatherMap current weather url
	 */
	private static final String WEATHER_INFO_URL = "%3$sdata/2.5/weather?id=%1$s&units=imperial&appid=%2$s";
	private static final String WEATHER_ICON_URL = "http://openweathermap.org/img/w/%s.png";	
	
	/**
     * The time-out value for new requests (20 seconds).
     */
    private static final int REQUEST_TIMEOUT_MILLIS = 20000;

    /**
     * Created lazily on first use and reused by every later call. Access is synchronized so two
     * threads can't each create a queue, and the queue is built from the application context, so
     * it isn't tied to the caller's context.
     */
    private static RequestQueue sQueue;

    private static synchronized RequestQueue getQueue(Context theContext) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(theContext.getApplicationContext());
        }
        return sQueue;
    }
	
	public static interface WeatherInfoListener {
		
		public void onWeatherInfoReceived(NavigationDrawerItemTemplate theWeatherItem);
	}
	
	/**
	 * Method to retrieve the weather information of the current city
	 * @param theContext
	 * @param theListener
	 */
	public static void retrieveWeatherInfo(final Context theContext, final WeatherInfoListener theListener) {
	
		//Create a weather requestQueue		
        RequestQueue queue = getQueue(theContext);
        
        // Positional arguments fill the template out of order: %1$s is the city id, %2$s the app
        // id and %3$s the server base URL. The base URL is placed directly before data/2.5, so it
        // must end with a slash.
        String url = String.format(WEATHER_INFO_URL, theContext.getString(R.string.weather_info_city_id), theContext.getString(R.string.open_weather_id),
                LagoApplication.getServerUrl(theContext, "weather_server_url"));
        
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, 
        		new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject theResponse) {
						
						LogUtils.LOGD(TAG, "Weather info received.");
						
						//Parse the weatherInfoData
						JSONArray aWeatherArray = theResponse.optJSONArray("weather");
						JSONObject aMainJSON = theResponse.optJSONObject("main");
						
						// A missing or empty weather array, or a missing main block, ends the
						// callback here without calling the listener.
						if(aWeatherArray == null || aWeatherArray.length() == 0 || aMainJSON == null) {
						
							return;
						}
						
						//Get the first JSON Weather object
						JSONObject aWeatherJSON = aWeatherArray.optJSONObject(0);
						
						//Get the current date
				        SimpleDateFormat aSDF = new SimpleDateFormat("EEEE d MMM yyyy");
				        
				        //Get the current temperature				        
				        int aTempInF = aMainJSON.optInt("temp");
				        
				        //Transform Fahrenheit to celsius
				        int aTempInC = (int)((aTempInF - 32) * 0.5555556f);
				        
				        //Build the weatherInfo object
				        String anIcon =  aWeatherJSON.optString("icon");
				        // optInt yields 0 when temp is absent. The Celsius value is truncated
				        // toward zero: 77 °F gives 45 × 0.5555556 = 25 °C, and 20 °F gives -6.67,
				        // stored as -6.
				        String aTemp = String.format("%d °F / %d °C", aTempInF, aTempInC);
				        String aDateTime = aSDF.format(new Date());
				        String aDescription = aWeatherJSON.optString("description");
				        
				        NavigationDrawerItemTemplate aWeatherInfo = new NavigationDrawerItemTemplate(2, anIcon,  aTemp, aDateTime, aDescription);
				        
				        //Send the info to the listener
				        theListener.onWeatherInfoReceived(aWeatherInfo);			        
					}

        }, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError theError) {

						LogUtils.LOGE(TAG, theError.getMessage(), theError);
					}
        });
        
        // The request makes a single attempt, with a 20-second timeout, zero retries and a backoff
        // multiplier of 1.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
        		REQUEST_TIMEOUT_MILLIS,
        		0,
                1.0f));

        // Add the request to the RequestQueue.
        queue.add(jsonObjectRequest);
	}

}
