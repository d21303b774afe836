// Stand-in for MPAndroidChart 2.x: ChartData, the x labels and data sets of a chart and how
// their values are written (formatter, text size in dp, colour).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private final List<String> mXVals;
    private final List<T> mDataSets;
    private ValueFormatter mValueFormatter = new ValueFormatter() {
        private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

        @Override
        public String getFormattedValue(float value) {
            return mFormat.format(value);
        }
    };
    private float mValueTextSize = 13f;
    private int mValueTextColor = 0xff000000;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    /**
     * Value formatter, text size and colour are kept here for the whole chart, whereas
     * MPAndroidChart's ChartData hands each of them on to every data set.
     */
    public void setValueFormatter(ValueFormatter formatter) {
        if (formatter != null) {
            mValueFormatter = formatter;
        }
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    /** In dp, kept between 6 and 24. */
    public void setValueTextSize(float size) {
        mValueTextSize = Math.max(6f, Math.min(24f, size));
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }
}
