// Stand-in for MPAndroidChart 2.x: BarDataSet, the bars of a bar chart and the share of each
// bar's slot left empty between bars.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private float mBarSpace = 0.15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** The space between bars, in percent of a bar's slot (0 to 90). */
    public void setBarSpacePercent(float percent) {
        mBarSpace = Math.max(0f, Math.min(90f, percent)) / 100f;
    }

    public float getBarSpace() {
        return mBarSpace;
    }
}
