// Stand-in for MPAndroidChart 2.x: PieChart, a view drawing one slice per entry of its data set,
// sized by the entry's share of the total, starting at the rotation angle, with a hole in the
// middle when enabled and each value (or its percentage) written on its slice. A highlighted
// slice is moved out by the data set's selection shift.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private static final float HOLE_RADIUS = 0.5f;

    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private float mRotationAngle = 270f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Writes each value as its percentage of the total. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
        invalidate();
    }

    /** There are no gestures in the stand-in, so nothing to slow down. */
    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
        invalidate();
    }

    /** No centre text is ever set here, so there is nothing to draw either way. */
    public void setDrawCenterText(boolean enabled) {
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle % 360f;
        invalidate();
    }

    /** There are no gestures in the stand-in, so no rotating by touch. */
    public void setRotationEnabled(boolean enabled) {
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        float total = 0;
        for (Entry entry : entries) {
            total += Math.abs(entry.getVal());
        }
        float shift = dp(set.getSelectionShift());
        float radius = Math.min(content.width(), content.height()) / 2f - shift;
        if (total == 0 || radius <= 0) {
            return;
        }
        float cx = content.centerX();
        float cy = content.centerY();
        float angle = mRotationAngle;
        float[] midAngles = new float[entries.size()];
        for (int j = 0; j < entries.size(); j++) {
            float sweep = Math.abs(entries.get(j).getVal()) / total * 360f * mPhaseY;
            midAngles[j] = angle + sweep / 2;
            float offset = isHighlighted(entries.get(j)) ? shift : 0;
            double mid = Math.toRadians(midAngles[j]);
            float x = cx + (float) Math.cos(mid) * offset;
            float y = cy + (float) Math.sin(mid) * offset;
            if (sweep > set.getSliceSpace()) {
                mPaint.setColor(set.getColor(j));
                canvas.drawArc(new RectF(x - radius, y - radius, x + radius, y + radius),
                        angle + set.getSliceSpace() / 2, sweep - set.getSliceSpace(), true, mPaint);
            }
            angle += sweep;
        }
        if (mDrawHole) {
            mPaint.setColor(0xffffffff);
            canvas.drawCircle(cx, cy, radius * HOLE_RADIUS, mPaint);
        }
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        mPaint.setColor(mData.getValueTextColor());
        mPaint.setTextSize(dp(mData.getValueTextSize()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        float textRadius = mDrawHole ? radius * (1 + HOLE_RADIUS) / 2 : radius * 0.7f;
        List<String> xVals = mData.getXVals();
        for (int j = 0; j < entries.size(); j++) {
            float value = entries.get(j).getVal();
            if (mUsePercentValues) {
                value = Math.abs(value) / total * 100f;
            }
            double mid = Math.toRadians(midAngles[j]);
            float x = cx + (float) Math.cos(mid) * textRadius;
            float y = cy + (float) Math.sin(mid) * textRadius;
            canvas.drawText(mData.getValueFormatter().getFormattedValue(value), x, y, mPaint);
            if (j < xVals.size() && !xVals.get(j).isEmpty()) {
                canvas.drawText(xVals.get(j), x, y + mPaint.getTextSize(), mPaint);
            }
        }
    }

    private boolean isHighlighted(Entry entry) {
        if (!mHighlightEnabled || mHighlights == null) {
            return false;
        }
        for (Highlight highlight : mHighlights) {
            if (highlight != null && highlight.getXIndex() == entry.getXIndex()) {
                return true;
            }
        }
        return false;
    }
}
