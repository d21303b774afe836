/*
 * Keeps a lazily loaded, process-wide map of favourite trips keyed by TripHistory.getKey(),
 * persisted as one serialized string under "favorites" in the default shared preferences. Each
 * public method first loads the map from preferences if it is still null, then reads or changes
 * the in-memory copy. Mutations write the whole map back through syncFavoritesToSharedPreferences.
 * The search helper turns stored trips into de-duplicated PlaceAutocomplete entries for either
 * trip ends' origins or destinations.
 */
package com.meldanex.lago.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meldanex.lago.adapters.PlaceAutocomplete;
import com.meldanex.lago.datamodel.TripHistory;
import com.meldanex.lago.util.Constants;
import com.meldanex.lago.util.ObjectSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FavoritesController {
    Context mApplicationContext;
    static FavoritesController _instance;
    /**
     * Null until the first refreshFavorites call; the null check in each public method triggers
     * that load.
     */
    HashMap<String,TripHistory>favoriteTrips;


    FavoritesController(Context context){
        mApplicationContext = context;
    }

    /**
     * Lazy singleton: the context is kept only from the first call, and later arguments are
     * ignored.
     */
    public static FavoritesController getInstance(Context context) {
        if (_instance == null) {
            _instance = new FavoritesController(context);
        }
        return _instance;
    }


    /**
     * An empty stored string means nothing was saved, so the map stays empty rather than null
     * after this runs.
     */
    void refreshFavorites(){
        if(favoriteTrips == null){
            favoriteTrips = new HashMap<String, TripHistory>();
        }else{
            favoriteTrips.clear();
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        String favorites= sp.getString("favorites","");
        if(favorites.length()>=1) {
            try {
                // Replaces the map object with the deserialized one instead of filling the cleared
                // map.
                favoriteTrips = (HashMap<String, TripHistory>) ObjectSerializer.deserialize(favorites);
            } catch (IOException e) {
                e.printStackTrace();
                // Drops stored data that could not be read, so the next load starts from an empty
                // favourites set.
                clearFavoritesSharedPreference();
            }
        }
    }


    void clearFavoritesSharedPreference(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        // Writes the empty string that refreshFavorites treats as no favourites.
        sp.edit().putString("favorites", "").commit();
    }


    public boolean addToFavorites(TripHistory tripHistory){

        if(favoriteTrips == null){
            refreshFavorites();
        }
        // Putting by key replaces any earlier trip with the same key, so re-adding a favourite
        // does not duplicate it.
        favoriteTrips.put(tripHistory.getKey(),tripHistory);
        return syncFavoritesToSharedPreferences();
    }

    /**
     * Serializes the entire map and commits synchronously; returns false if the map was never
     * loaded or serialization throws.
     */
    public boolean syncFavoritesToSharedPreferences(){
        boolean favsSaved = false;
        if(favoriteTrips!=null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
            try {
                sp.edit().putString("favorites", ObjectSerializer.serialize(favoriteTrips)).commit();
                favsSaved =true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return favsSaved;
    }

    public boolean checkIfTripIsFavorite(TripHistory tripHistory){
        if(favoriteTrips == null){
            refreshFavorites();
        }
        boolean isTripFav = false;
        isTripFav = favoriteTrips.containsKey(tripHistory.getKey());
        return  isTripFav;
    }


    /**
     * Removes the trip and stores the favourites. Always returns true, even when the key was absent.
     */
    public boolean removeFromFavorites(TripHistory tripHistory){
        if(favoriteTrips == null){
            refreshFavorites();
        }
        if(favoriteTrips.containsKey(tripHistory.getKey())){
            favoriteTrips.remove(tripHistory.getKey());
            syncFavoritesToSharedPreferences();
        }
        return  true;
    }


    /**
     * Returns a new list of the map's trips in HashMap iteration order, which is unspecified.
     */
    public List<TripHistory> getListFavoriteTripHistory(){
        if(favoriteTrips == null){
            refreshFavorites();
        }
        List<TripHistory> tripList = null;
        if(favoriteTrips!=null){
            tripList = new ArrayList<TripHistory>(favoriteTrips.values());
        }
        return tripList;
    }





    /**
     * Returns null, not an empty list, when there are no favourites.
     */
    public List<PlaceAutocomplete> getFavoritesForSearchPlace(int requestType){
        if(favoriteTrips == null){
            refreshFavorites();
        }
        List<PlaceAutocomplete> favoritePlacesList = null;
        if(favoriteTrips!=null && favoriteTrips.size()!=0){
            favoritePlacesList = new ArrayList<PlaceAutocomplete>();
            // Tracks titles already emitted: two favourites starting at "Home" yield one "Home"
            // entry, the one met first in map iteration.
            HashMap<String,Boolean>hashMapUnique = new HashMap<String, Boolean>();
            Iterator it =favoriteTrips.values().iterator();
            while (it.hasNext()){
                TripHistory th = (TripHistory)it.next();
                // SEARCH_FROM requests the origin places, anything else the destinations
                if(requestType == Constants.SEARCH_TYPE.SEARCH_FROM){
                    if(!hashMapUnique.containsKey(th.getFromTitle())){
                        PlaceAutocomplete placeAutocomplete = new PlaceAutocomplete("favorite",th.getFromTitle(),PlaceAutocomplete.TYPE_FAVORITE,th.getFromLat(),th.getFromLng());
                        favoritePlacesList.add(placeAutocomplete);
                        hashMapUnique.put(th.getFromTitle(),true);
                    }
                }else{
                    if(!hashMapUnique.containsKey(th.getToTitle())){
                        PlaceAutocomplete placeAutocomplete = new PlaceAutocomplete("favorite",th.getToTitle(),PlaceAutocomplete.TYPE_FAVORITE,th.getToLat(),th.getToLng());
                        favoritePlacesList.add(placeAutocomplete);
                        hashMapUnique.put(th.getToTitle(),true);
                    }
                }
            }
            hashMapUnique.clear();
        }
        return  favoritePlacesList;
    }
}
