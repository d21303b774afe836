// Stand-in for MPAndroidChart 2.x: ValueFormatter, how the values drawn on a chart are written.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
