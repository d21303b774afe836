// Stand-in for MPAndroidChart 2.x: BarChart, a view drawing one bar per entry, each data set's
// bars side by side in the slot of their x index, on a grey grid background, with an x axis
// (base line and labels) and left/right y axes (side line with the lowest and highest values)
// when they are enabled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {

    private static final int GRID_BACKGROUND = 0xfff0f0f0;
    private static final int AXIS_COLOR = 0xff808080;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawGridBackground = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** There are no gestures in the stand-in, so no pinch zoom either. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        List<String> xVals = mData.getXVals();
        int xCount = xVals.size();
        float yMin = 0;
        float yMax = 0;
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry entry : set.getYVals()) {
                xCount = Math.max(xCount, entry.getXIndex() + 1);
                yMin = Math.min(yMin, entry.getVal());
                yMax = Math.max(yMax, entry.getVal());
            }
        }
        if (xCount == 0) {
            return;
        }
        if (yMax == yMin) {
            yMax = yMin + 1;
        }
        String minLabel = mData.getValueFormatter().getFormattedValue(yMin);
        String maxLabel = mData.getValueFormatter().getFormattedValue(yMax);
        mPaint.setTextSize(dp(10));
        float yLabelWidth = Math.max(mPaint.measureText(minLabel), mPaint.measureText(maxLabel))
                + dp(4);
        if (mAxisLeft.isEnabled()) {
            content.left += yLabelWidth;
        }
        if (mAxisRight.isEnabled()) {
            content.right -= yLabelWidth;
        }
        if (mXAxis.isEnabled()) {
            content.bottom -= dp(14);
        }
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        // Only the grey background is filled here and no grid lines are drawn, unlike
        // MPAndroidChart, which draws x and y grid lines by default.
        if (mDrawGridBackground) {
            mPaint.setColor(GRID_BACKGROUND);
            canvas.drawRect(content, mPaint);
        }

        float slot = content.width() / xCount;
        int sets = mData.getDataSets().size();
        float zeroY = valueToY(0, yMin, yMax, content);
        for (int s = 0; s < sets; s++) {
            BarDataSet set = mData.getDataSets().get(s);
            float space = slot * set.getBarSpace();
            float barWidth = (slot - space) / sets;
            List<BarEntry> entries = set.getYVals();
            for (int j = 0; j < entries.size(); j++) {
                BarEntry entry = entries.get(j);
                if (entry.getXIndex() >= xCount * mPhaseX) {
                    continue;
                }
                float left = content.left + entry.getXIndex() * slot + space / 2 + s * barWidth;
                float valueY = valueToY(entry.getVal() * mPhaseY, yMin, yMax, content);
                mPaint.setColor(set.getColor(j));
                canvas.drawRect(left, Math.min(valueY, zeroY), left + barWidth,
                        Math.max(valueY, zeroY), mPaint);
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(mData.getValueTextColor());
                    mPaint.setTextSize(dp(mData.getValueTextSize()));
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(mData.getValueFormatter().getFormattedValue(entry.getVal()),
                            left + barWidth / 2, Math.min(valueY, zeroY) - dp(2), mPaint);
                }
            }
        }
        drawAxes(canvas, content, xVals, slot, minLabel, maxLabel);
    }

    private static float valueToY(float value, float yMin, float yMax, RectF content) {
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
    }

    private void drawAxes(Canvas canvas, RectF content, List<String> xVals, float slot,
                          String minLabel, String maxLabel) {
        mPaint.setColor(AXIS_COLOR);
        mPaint.setTextSize(dp(10));
        // The x axis always sits along the bottom of the content here, whereas MPAndroidChart 2.x
        // puts it at the top unless its position is set.
        if (mXAxis.isEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mPaint);
            float widest = 0;
            for (String label : xVals) {
                widest = Math.max(widest, mPaint.measureText(label));
            }
            int step = Math.max(1, (int) Math.ceil((widest + dp(4)) / slot));
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < xVals.size(); i += step) {
                canvas.drawText(xVals.get(i), content.left + (i + 0.5f) * slot,
                        content.bottom + dp(12), mPaint);
            }
        }
        // Each y axis gets only its side line and the lowest and highest values here, whereas
        // MPAndroidChart labels several evenly spaced values, six by default.
        if (mAxisLeft.isEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, mPaint);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(maxLabel, content.left - dp(2), content.top + dp(10), mPaint);
            canvas.drawText(minLabel, content.left - dp(2), content.bottom, mPaint);
        }
        if (mAxisRight.isEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, mPaint);
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(maxLabel, content.right + dp(2), content.top + dp(10), mPaint);
            canvas.drawText(minLabel, content.right + dp(2), content.bottom, mPaint);
        }
    }
}
