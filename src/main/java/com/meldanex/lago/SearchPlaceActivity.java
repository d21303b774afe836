/*
 * Lets the user pick a "from" or "to" place from four lists: typed autocomplete suggestions,
 * recent picks stored in shared preferences, favorites, and up to three nearby places. It can also
 * return the current location. onCreate builds the Google API client and the adapters, and it
 * loads recents and favorites. Once connected, and only if location permission is already held, it
 * reads the last location and fills the nearby list. A tapped autocomplete suggestion needs a
 * details lookup before it can return, and the lookup callback then saves it as recent. Picks from
 * the other lists return at once from their stored coordinates. The placeSelected flag keeps a
 * tap's own setText from starting a new search.
 */
package com.meldanex.lago;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.meldanex.lago.CustomViews.NestedListView;
import com.meldanex.lago.adapters.PlaceAutocomplete;
import com.meldanex.lago.adapters.PlaceAutocompleteAdapter;
import com.meldanex.lago.controller.FavoritesController;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.util.CommonFunctions;
import com.meldanex.lago.util.Constants;
import com.meldanex.lago.util.GoogleAnalyticsUtils;
import com.meldanex.lago.util.LogUtils;
import com.meldanex.lago.util.ObjectSerializer;
import com.meldanex.lago.util.PermissionsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Lets the user pick a place and returns it through setResult with the LATITUDE, LONGITUDE,
 * PLACE_ID and PLACE extras. request_type SEARCH_TYPE.SEARCH_FROM means a "from" search, and any
 * other value means "to".
 */
public class SearchPlaceActivity extends FragmentActivity
		implements GoogleApiClient.OnConnectionFailedListener,
		AdapterView.OnItemClickListener, GoogleApiClient.ConnectionCallbacks {

	/**
	 * The keys below name the extras of the result Intent. The three callers fill PLACE_ID and
	 * PLACE each time, but LATITUDE and LONGITUDE only for real places.
	 */
	public static final String TAG = "SearchPlaceActivity";
	public static final String LATITUDE = "lat";
	public static final String LONGITUDE = "lng";
	public static final String PLACE = "place";

	public static final String PLACE_ID = "id";
	/**
	 * Sent as PLACE_ID by selectCurrentLocation in place of a place ID. That result carries no
	 * coordinates.
	 */
	public static final String PLACE_ID_CURRENT_LOCATION = "PLACE_ID_CURRENT_LOCATION";
	EditText atvPlaces;
	ScrollView scrollViewSearch;
	NestedListView listViewSearchedLocations, listViewRecentLocations,
			listViewNearbyPlaces, listViewFavorites;
	protected GoogleApiClient mGoogleApiClient;
	private PlaceAutocompleteAdapter mAdapterSearchedLocations,
			mAdapterRecentLocations, mAdapterNearByLocations,
			mAdapterFavorites;
	private Location mLastLocation;
	private Filter mFilter;
	ProgressDialog pd;
	List<PlaceAutocomplete> recentLocationsList;
	List<PlaceAutocomplete> nearByLocationsList, favoritesList;
	/**
	 * Set to true just before a tap calls setText, so the afterTextChanged call that setText fires
	 * does not start a search. No shown code sets it back to false.
	 */
	boolean placeSelected = false;
	/**
	 * Read from the SEARCH_REQUEST extra and 0 if absent. It picks the hint, the recents key, the
	 * favorites set and the analytics label.
	 */
	int request_type = 0;

	/**
	 * A search runs only when the text is longer than this: "ab" does not search, "abc" does.
	 */
	public static final int THRESHOLD = 2;
	public static final String SAVED_LOCATIONS_FROM = "fromlocations";
	public static final String SAVED_LOCATIONS_TO = "tolocations";
	/**
	 * Cap on entries kept per recents key. saveInRecentLocations drops the oldest entry to stay
	 * within it.
	 */
	public static final int SAVED_LOCATIONS_NUMBER = 2;
	public static final int MAX_NEARBY_LOCATIONS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// enableAutoManage ties the client to this activity's lifecycle. Its results arrive in
		// onConnected, onConnectionSuspended or onConnectionFailed.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, 0, this).addApi(Places.GEO_DATA_API)
				.addApi(Places.PLACE_DETECTION_API).addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		mGoogleApiClient.connect();

		setContentView(R.layout.activity_search_place);
		request_type = getIntent().getIntExtra(
				"com.meldanex.lago.SEARCH_REQUEST", 0);

		// The bundle is optional. Without it the bounds are null, and the autocomplete adapter
		// gets no bounding box.
		Bundle outBundle = (Bundle) getIntent().getParcelableExtra(
				"com.meldanex.lago.BUNDLE");

		LatLngBounds b = outBundle == null ? null
				: (LatLngBounds) outBundle
						.getParcelable("com.meldanex.lago.BOUNDING_BOX");
		scrollViewSearch = (ScrollView) findViewById(R.id.scrollViewSearch);
		atvPlaces = (EditText) findViewById(R.id.et_search_places);
		listViewSearchedLocations = (NestedListView) findViewById(R.id.listViewSearchedLocations);
		listViewRecentLocations = (NestedListView) findViewById(R.id.listViewRecentLocations);
		listViewNearbyPlaces = (NestedListView) findViewById(R.id.listViewNearBy);
		listViewFavorites = (NestedListView) findViewById(R.id.listViewFavorites);

		mAdapterSearchedLocations = new PlaceAutocompleteAdapter(this,
				R.layout.item_list_searchplace, mGoogleApiClient, b, null);
		// The watcher below drives autocomplete queries through this filter. filter(null) clears
		// the shown suggestions.
		mFilter = mAdapterSearchedLocations.getFilter();
		listViewSearchedLocations.setAdapter(mAdapterSearchedLocations);
		listViewSearchedLocations.setOnItemClickListener(this);
		atvPlaces.setImeActionLabel(getResources().getString(R.string.done),
				EditorInfo.IME_ACTION_DONE);

		// first access to recent locations
		recentLocationsList = fetchRecentLocations(request_type);
		// The recents list gets an adapter only when stored entries exist. Otherwise its list view
		// stays empty and mAdapterRecentLocations stays null.
		if (recentLocationsList != null && recentLocationsList.size() > 0) {

			// saveInRecentLocations appends the newest entry at the end, so reversing shows the
			// newest first. Arrays.asList allows this in-place reverse because it only swaps
			// elements.
			Collections.reverse(recentLocationsList);
			mAdapterRecentLocations = new PlaceAutocompleteAdapter(this,
					R.layout.item_list_searchplace, recentLocationsList);
			listViewRecentLocations.setAdapter(mAdapterRecentLocations);
			listViewRecentLocations
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							PlaceAutocomplete place = mAdapterRecentLocations
									.getItem(position);

							// The flag must be set before setText, because setText runs
							// afterTextChanged at once.
							placeSelected = true;
							atvPlaces.setText(place.title);
							returnPlaceAutoCompleteToCallingActivity(place);
						}
					});
		}

		// fetch favorites and show them as suggestions
		favoritesList = fetchFavorites(request_type);
		// Favorites come from FavoritesController filtered by request_type. As with recents, the
		// list is wired only when it is non-empty.
		if (favoritesList != null && favoritesList.size() > 0) {
			mAdapterFavorites = new PlaceAutocompleteAdapter(this,
					R.layout.item_list_searchplace, favoritesList);
			listViewFavorites.setAdapter(mAdapterFavorites);
			listViewFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					PlaceAutocomplete place = mAdapterFavorites
							.getItem(position);

					placeSelected = true;
					atvPlaces.setText(place.title);
					returnPlaceAutoCompleteToCallingActivity(place);
				}
			});
		}

		atvPlaces.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text longer than THRESHOLD with no pick yet hides the three suggestion lists and
				// queries. Anything else shows them again and clears the results.
				if (atvPlaces.getText().length() > (THRESHOLD)
						&& !placeSelected) {
					listViewNearbyPlaces.setVisibility(View.GONE);
					listViewRecentLocations.setVisibility(View.GONE);
					listViewFavorites.setVisibility(View.GONE);
					if (mFilter != null) {
						mFilter.filter(atvPlaces.getText());
					}
				} else {
					listViewNearbyPlaces.setVisibility(View.VISIBLE);
					listViewRecentLocations.setVisibility(View.VISIBLE);
					listViewFavorites.setVisibility(View.VISIBLE);
					if (mFilter != null) {
						mFilter.filter(null);
					}
				}
			}

		});
		// Only SEARCH_FROM gets the "From" hint. Every other request_type value gets "To".
		if (request_type == Constants.SEARCH_TYPE.SEARCH_FROM) {

			atvPlaces.setHint(Html.fromHtml("<b>From</b> where?"));

		} else {

			atvPlaces.setHint(Html.fromHtml("<b>To</b> where?"));
		}

		// Returning false leaves the touch to the scroll view, so scrolling still works after the
		// keyboard is hidden.
		scrollViewSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				hideSoftKeyboard();

				return false;
			}
		});

	}

	/**
	 * Returns null when nothing is stored or the value can't be deserialized. On failure it also
	 * writes an empty string back, so the next read goes down the empty branch. The returned list
	 * is fixed-size and backed by the array.
	 */
	private List<PlaceAutocomplete> fetchRecentLocations(int request_type) {
		String locationsKey = fetchRecentLocationsKey(request_type);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		String fromLoc = prefs.getString(locationsKey, "");
		List<PlaceAutocomplete> locations = null;

		if (fromLoc.length() < 1) {
			locations = null;
		} else {
			try {
				PlaceAutocomplete[] favorites = (PlaceAutocomplete[]) ObjectSerializer
						.deserialize(fromLoc);
				locations = Arrays.asList(favorites);
			} catch (Exception ex) {
				Log.e(TAG, "Error fetching recent locations");
				// force empty string
				prefs.edit().putString(locationsKey, "").commit();
				locations = null;
			}
		}

		return locations;
	}

	private List<PlaceAutocomplete> fetchFavorites(int request_type) {

		// Both lists come from the controller's singleton. onCreate accepts a null or empty result
		// and then wires nothing.
		FavoritesController favoritesController = FavoritesController
				.getInstance(getApplicationContext());

		List<PlaceAutocomplete> favList = favoritesController
				.getFavoritesForSearchPlace(request_type);
		return favList;
	}

	/**
	 * The key is "fromlocations" or "tolocations", plus "_" and the region name when a region is
	 * set. For example, a "to" search in region R uses "tolocations_R", so recents are kept per
	 * direction and per region.
	 */
	private String fetchRecentLocationsKey(int request_type) {
		String locationsFromKey = SAVED_LOCATIONS_FROM;
		String locationsToKey = SAVED_LOCATIONS_TO;

		String regionName = RegionController.getInstance(
				getApplicationContext()).getRegion();

		String locationsKey = request_type == Constants.SEARCH_TYPE.SEARCH_FROM ? locationsFromKey
				: locationsToKey;
		if (regionName != null) {
			locationsKey = String.format("%1$s_%2$s", locationsKey, regionName);
		}

		return locationsKey;
	}

	/**
	 * Callback for results from a Places Geo Data API query that stores the
	 * first place result in the recent locations and returns it.
	 */
	private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {
		@Override
		public void onResult(PlaceBuffer places) {
			// On failure the buffer is released and no result is set, so the activity stays open.
			if (!places.getStatus().isSuccess()) {
				// Request did not complete successfully
				Log.e(TAG, "Place query did not complete. Error: "
						+ places.getStatus().toString());
				places.release();
				return;
			}
			// Get the Place object from the buffer.
			final Place place = places.get(0);

			// The title is "name, address". TYPE_RECENT marks a recent entry.
			PlaceAutocomplete placeSelected = new PlaceAutocomplete(
					place.getId(), place.getName() + ", " + place.getAddress(),
					PlaceAutocomplete.TYPE_RECENT, place.getLatLng().latitude, place.getLatLng().longitude); // 1
																					// =>
																					// recent
																					// location

			saveInRecentLocations(request_type, placeSelected);
			// The Place is read here, before release, because buffer entries must not be used
			// after the buffer is released. finish() does not stop this method, so the release
			// below still runs.
			returnPlaceToCallingActivity(place);

			places.release();
		}
	};

	/**
	 * Dismisses the progress dialog that onItemClick opened, then returns the Place's coordinates,
	 * ID and name, but not its address.
	 */
	void returnPlaceToCallingActivity(Place place) {
		if (pd != null)
			pd.dismiss();
		Intent returnIntent = new Intent();
		returnIntent.putExtra(LATITUDE, place.getLatLng().latitude);
		returnIntent.putExtra(LONGITUDE, place.getLatLng().longitude);
		returnIntent.putExtra(PLACE_ID, place.getId());
		returnIntent.putExtra(PLACE, place.getName());
		setResult(RESULT_OK, returnIntent);
		finish();

	}

	/**
	 * Analytics goes first because it reads the search field, and each caller has already put the
	 * picked title there. The result uses the coordinates stored in the PlaceAutocomplete, with no
	 * extra lookup.
	 */
	void returnPlaceAutoCompleteToCallingActivity(PlaceAutocomplete place) {
		sendAnalyticsForAutocomplete(false);
		if (pd != null)
			pd.dismiss();
		Intent returnIntent = new Intent();
		returnIntent.putExtra(LATITUDE, place.lat);
		returnIntent.putExtra(LONGITUDE, place.lng);
		returnIntent.putExtra(PLACE_ID, place.placeId);
		returnIntent.putExtra(PLACE, place.title);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Asks for the device's current place and shows up to MAX_NEARBY_LOCATIONS of the candidates,
	 * each marked with TYPE_NEARBY.
	 */
	void fetchAndDisplayNearByPlaces() {

		// A null filter asks for every place-type candidate. The callback runs after this method
		// has returned.
		PendingResult<PlaceLikelihoodBuffer> result = Places.PlaceDetectionApi
				.getCurrentPlace(mGoogleApiClient, null);

		result.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {
			@Override
			public void onResult(PlaceLikelihoodBuffer likelyPlaces) {
				// With no candidates the buffer is only released, and the nearby list keeps no
				// adapter.
				if (likelyPlaces.getCount() > 0) {
					nearByLocationsList = new ArrayList<PlaceAutocomplete>();
					int countNearByLocations = 0;
					for (PlaceLikelihood placeLikelihood : likelyPlaces) {
						// The counter goes up before the check, so the loop breaks right after
						// adding the MAX_NEARBY_LOCATIONS-th entry. Five candidates give three
						// rows, and two give two.
						countNearByLocations++;
						Place place = placeLikelihood.getPlace();

						PlaceAutocomplete p = new PlaceAutocomplete(
								place.getId(), place.getName() + ", "
										+ place.getAddress(), PlaceAutocomplete.TYPE_NEARBY, place
										.getLatLng().latitude, place.getLatLng().longitude); // code
						// =>
						// 3
						// :
						// STATIC
						// HARDCODED
						nearByLocationsList.add(p);

						if (countNearByLocations >= MAX_NEARBY_LOCATIONS)
							break;
					}

					// Each row was copied into a PlaceAutocomplete built from strings and doubles,
					// so the adapter needs nothing from the buffer after release.
					likelyPlaces.release();

					mAdapterNearByLocations = new PlaceAutocompleteAdapter(
							SearchPlaceActivity.this,
							R.layout.item_list_searchplace, nearByLocationsList);
					listViewNearbyPlaces.setAdapter(mAdapterNearByLocations);
					// when a nearby location is tapped set its value to the
					// textedit and return it
					listViewNearbyPlaces
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									PlaceAutocomplete item = mAdapterNearByLocations
											.getItem(position);

									placeSelected = true;
									atvPlaces.setText(item.title);
									// Nearby picks are also stored as recents. The save sets this
									// item's type to TYPE_RECENT.
									saveInRecentLocations(request_type, item);
									// The save above has already changed the item's type. The
									// returned extras come from the item's own fields.
									returnPlaceAutoCompleteToCallingActivity(item);
								}
							});

				} else {
					likelyPlaces.release();
				}
			}

		});
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Only shows a toast. The activity stays open, so the recents, favorites and typed search
		// still show.
		Toast.makeText(this,
				"Could not connect to Google API Client: Error ",
				Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Retrieve the place ID of the selected item from the Adapter.
		// The adapter stores each Place suggestion in a PlaceAutocomplete
		// object from which we read the place ID.

		PlaceAutocomplete item = mAdapterSearchedLocations.getItem(position);

		// The ID goes to getPlaceById because an autocomplete item has no coordinates to return
		// directly.
		final String placeId = String.valueOf(item.placeId);

		placeSelected = true;
		// The description goes into the field before the flag could have any effect only because
		// the flag is already set. The filter is cleared so the suggestions go away while the
		// details load.
		atvPlaces.setText(item.description);
		if (mFilter != null) {
			mFilter.filter(null);
		}

		Log.i(TAG, "Autocomplete item selected: " + item.description);

		// The dialog stays up until returnPlaceToCallingActivity dismisses it, which happens only
		// after a successful lookup.
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(getResources().getString(R.string.getting_you_there));
		pd.show();
		PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
				.getPlaceById(mGoogleApiClient, placeId);

		// The shared callback saves the place as recent and finishes the activity.
		placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
		Log.i(TAG, "Called getPlaceById to get Place details for "
				+ item.placeId);

	}

	/**
	 * Overwrites place.type with TYPE_RECENT on the caller's object. A title already stored (compared
	 * ignoring case) leaves the list unchanged, order included. Otherwise the list works FIFO:
	 * stored [A, B] plus C becomes [B, C]. Any exception is logged and the stored value is left as
	 * it was.
	 */
	void saveInRecentLocations(int request_type, PlaceAutocomplete place) {

		// Using the same key as fetchRecentLocations means a save for one direction and region
		// never touches the other lists.
		String locationsKey = fetchRecentLocationsKey(request_type);
		// The type is set before any early return, so even a duplicate that is never saved comes
		// back marked TYPE_RECENT.
		place.type = PlaceAutocomplete.TYPE_RECENT;
		//holds all savedLocations
		Queue<PlaceAutocomplete> savedLocationsQueue;

		try {
			savedLocationsQueue = new LinkedList<PlaceAutocomplete>();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());

			String savedLocationsString = prefs.getString(locationsKey, "");
			// An empty stored value starts a new list holding only this place.
			if (savedLocationsString.length() < 1) {
				// no saved locations
				savedLocationsQueue.add(place);

			} else {
				// fetch saved locations
				PlaceAutocomplete arrayLocations[] = ((PlaceAutocomplete[]) ObjectSerializer
						.deserialize(savedLocationsString));

				// Titles are compared ignoring case, and a match returns before the commit, so a
				// duplicate keeps its old position.
				for (int i = 0; i < arrayLocations.length; i++) {
					//if location is already in the list dont add it again, just return
					if (arrayLocations[i].title.equalsIgnoreCase(place.title)) {
						return;
					}
				}
				
				// add fetched location to the queue!
				savedLocationsQueue.addAll(Arrays.asList(arrayLocations));

				// if not all the positions are used store the location if not
				// remove the oldest location and store the new one instead
				if (savedLocationsQueue.size() < SAVED_LOCATIONS_NUMBER) {
					savedLocationsQueue.add(place);
				} else {
					savedLocationsQueue.remove();
					savedLocationsQueue.add(place);
				}

			}

			// An empty typed array makes toArray return a PlaceAutocomplete[], which is the type
			// fetchRecentLocations casts to.
			PlaceAutocomplete[] arrayPlacesAutocomplete = new PlaceAutocomplete[0];
			// commit writes synchronously, so the saved list is in place before the activity
			// finishes.
			prefs.edit()
					.putString(
							locationsKey,
							ObjectSerializer
									.serialize(savedLocationsQueue
											.toArray(arrayPlacesAutocomplete)))
					.commit();

		} catch (Exception ex) {
				ex.printStackTrace();
			Log.e(TAG, "Exception storing preferences");
		}

	}

	/*
	 * Event to send current location
	 */
	public void selectCurrentLocation(View v) {
		// When location is off, only a toast shows and the activity stays open.
		if (!CommonFunctions.isLocationEnabled(getApplicationContext())) {

			Toast.makeText(this,
					getString(R.string.location_not_enabled) , Toast.LENGTH_SHORT)
					.show();
		} else {

			// mLastLocation is null until onConnected or the permission callback has run with
			// permission. Here it is only logged and is never put in the result.
			if (mLastLocation != null) {

				LogUtils.LOGD(TAG,
						"Lat:" + mLastLocation.getLatitude() + " , lng:"
								+ mLastLocation.getLongitude());

			}
			// The text is set before analytics reads the field.
			atvPlaces.setText(getString(R.string.current_location));
			
			sendAnalyticsForAutocomplete(true);
			
			Intent returnIntent = new Intent();
			returnIntent.putExtra(PLACE_ID, PLACE_ID_CURRENT_LOCATION);
			returnIntent.putExtra(PLACE,
					getString(R.string.current_location));
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {

		// Checks permission without asking for it. onRequestPermissionsResult runs the same two
		// fetches when a grant arrives there.
		if (PermissionsUtil
				.checkForLocationPermissionsWithoutAsk(SearchPlaceActivity.this)) {
			fetchLastLocation();
			fetchAndDisplayNearByPlaces();
		}
	}

	private void fetchLastLocation() {
		// getLastLocation can return null. selectCurrentLocation checks for that before logging.
		mLastLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Only informs the user. No reconnect is started here.
		Toast.makeText(this,
				"Ooops! Can't find your location, please try again later!",
				Toast.LENGTH_SHORT).show();

	}

	public void hideSoftKeyboard() {
		// With no focused view there is no window token to pass, so the keyboard is left as it is.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focusedView = getCurrentFocus();
		if (focusedView != null) {
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}

	public void onMenuBack(View v) {
		finish();
	}
	
	//GOOGLE ANALYTICS
	private void sendAnalyticsForAutocomplete(Boolean isCurrentLocation) {
		
		// Only one of fromText and toText gets the field's text, chosen by request_type, and the
		// other stays null. A tapped "from" suggestion gives the label "AutoComplete FROM Location
		// Tapped (Ride Now)".
		String labelType = "";
		String fromText = null;
		String toText = null;
		
		if (request_type == Constants.SEARCH_TYPE.SEARCH_FROM) {
			labelType = "FROM";
			fromText = atvPlaces.getText().toString();

		} else {
			labelType = "TO";
			toText = atvPlaces.getText().toString();
		}
		
		String label = null;
		// The Boolean is unboxed here, so passing null would throw. Both callers in this class
		// pass a literal.
		if (isCurrentLocation) {
			label = String.format("AutoComplete %s Current Location Tapped (Ride Now)",
					labelType);
		} else {
			label = String.format("AutoComplete %s Location Tapped (Ride Now)",
					labelType);
		}
		
		GoogleAnalyticsUtils.analyticsTrackEventButtonPressWithLabel(getApplicationContext(),
				label,
				-1L, fromText,
				toText, null);
	}
	
	// Callback received when a permissions request has been completed.
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Other request codes fall through with no action.
		switch (requestCode) {
		// For request code PERMISSION_LOCATION a grant runs the same fetches as onConnected, and a
		// denial only shows a toast.
		case PermissionsUtil.PERMISSION_LOCATION:
			// A grant runs the same two fetches as onConnected but in the opposite order. This
			// does not matter, because the nearby result arrives later through its callback.
			if (PermissionsUtil.hasGrantedPermission(grantResults)) {
				fetchAndDisplayNearByPlaces();
				fetchLastLocation();
			} else {
				Toast.makeText(this,
						R.string.trips_grant_access_denied_toast,
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}
