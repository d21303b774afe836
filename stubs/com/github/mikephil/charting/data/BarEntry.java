// Stand-in for MPAndroidChart 2.x: BarEntry, one bar of a bar chart.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
