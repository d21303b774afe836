// Stand-in for the routing SDK's ServiceColor: a service's colour as red, green and blue (0-255).
package com.elrilin.android.common.model;

import android.graphics.Color;

public class ServiceColor {

    private int red;
    private int green;
    private int blue;

    public int getColor() {
        return Color.rgb(red, green, blue);
    }
}
