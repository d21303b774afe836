// Stand-in for MPAndroidChart 2.x: Highlight, a selected value, found by its x index.
package com.github.mikephil.charting.utils;

public class Highlight {

    private final int mXIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        mXIndex = xIndex;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
