/*
 * Holds one place suggestion together with its id, coordinates and source type, for example
 * autocomplete, recent, favourite or nearby. The constructor splits the description at its first
 * comma into a title and a detail line for display. Implementing Serializable lets instances be
 * put into intents or bundles.
 */
package com.meldanex.lago.adapters;

import java.io.Serializable;

public class PlaceAutocomplete implements Serializable{
    public String placeId;
    public String title;
    public String detail;
    public String description;
    public double lat=0;
    public double lng=0;
    public int type;
    public final static int TYPE_AUTOCOMPLETE = 0;
    public final static int TYPE_RECENT = 1;
    public final static int TYPE_FAVORITE = 2;
    public final static int TYPE_NEARBY = 3;

    public PlaceAutocomplete(CharSequence placeId, CharSequence description, int type) {
        // Coordinates default to 0.0 when the caller has none.
        this(placeId, description, type, 0.0, 0.0);
    }
    public PlaceAutocomplete(CharSequence placeId, CharSequence description, int type, double lat, double lng) {
        this.placeId = placeId.toString();
        this.description = description.toString();
        this.type = type;
        this.lat = lat;
        this.lng = lng;
        // The title is the description up to the first comma and
        // the detail is the rest of the description
        int indexFirstComma = this.description.indexOf(",");
        // For "Main St, Springfield, USA" the title is "Main St" and the detail is "Springfield,
        // USA". Only one leading space is removed from the detail. Without a comma the whole text
        // is the title and the detail is empty.
        if (indexFirstComma != -1) {
            this.title = this.description.substring(0, indexFirstComma);
            this.detail = this.description.substring(indexFirstComma+1);
            if (this.detail.startsWith(" ")) {
                this.detail = this.detail.substring(1);
            }
        } else {
            this.title = this.description;
            this.detail = "";
        }
    }

    @Override
    public String toString() {
        return description;
    }
}
