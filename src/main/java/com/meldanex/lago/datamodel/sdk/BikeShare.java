/*
 * Serializable model of one bike-share entry with a title, an icon name, an enabled flag and a
 * nested RGB colour. Only the enabled flag has a setter; the other fields are read through getters
 * once the object is filled.
 */
package com.meldanex.lago.datamodel.sdk;

import android.graphics.Color;

import java.io.Serializable;

public class BikeShare implements Serializable {

    private String title;
    private BikeColor color;
    private String icon;
    // Enabled or not in the app
    private boolean enabled;

    public String getTitle() {
        return title;
    }

    public BikeColor getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean theEnabled) { enabled = theEnabled; }

    public class BikeColor implements Serializable {
        private int blue;
        private int green;
        private int red;

        /**
         * Packs the three channels into an ARGB int with full alpha through Color.rgb; each
         * channel is expected in the range 0 to 255.
         */
        public int getRGBColor() {
            return Color.rgb(red, green, blue);
        }
    }
}
