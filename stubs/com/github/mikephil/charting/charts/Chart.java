// Stand-in for MPAndroidChart 2.x: Chart, the base of the chart views. It keeps the data and
// draws it with Canvas (the subclasses draw bars or slices), with the description at the bottom
// right and the legend at the bottom left. animateXY/animateY grow the drawing in from nothing.
// The stand-in takes no touch gestures.
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";

    protected T mData;
    protected Highlight[] mHighlights;
    protected boolean mHighlightEnabled = true;
    /** How much of the data is shown, 0 to 1, along x and y; animations move these. */
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Legend mLegend = new Legend();
    private String mDescription = "Description";

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        mHighlights = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
        invalidate();
    }

    /** There are no gestures in the stand-in to switch on or off. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Selects these values (null: none). */
    public void highlightValues(Highlight[] highs) {
        mHighlights = highs;
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        startPhaseAnimation(durationMillisX, Easing.EasingOption.Linear, true);
        startPhaseAnimation(durationMillisY, Easing.EasingOption.Linear, false);
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        startPhaseAnimation(durationMillis, easing, false);
    }

    private void startPhaseAnimation(int durationMillis, final Easing.EasingOption easing,
                                     final boolean alongX) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return Easing.ease(easing, input);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (alongX) {
                    mPhaseX = (Float) animation.getAnimatedValue();
                } else {
                    mPhaseY = (Float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Draws the data inside content, which the subclass may shrink for its axes. */
    protected abstract void drawData(Canvas canvas, RectF content);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(10));
        if (mData == null) {
            mPaint.setColor(0xff3f3f3f);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float margin = dp(5);
        RectF content = new RectF(getPaddingLeft() + margin, getPaddingTop() + margin,
                getWidth() - getPaddingRight() - margin, getHeight() - getPaddingBottom() - margin);
        float footerBaseline = content.bottom;
        if (mLegend.isEnabled() || !mDescription.isEmpty()) {
            content.bottom -= dp(16);
        }
        if (!mDescription.isEmpty()) {
            mPaint.setColor(0xff000000);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, content.right, footerBaseline, mPaint);
        }
        if (mLegend.isEnabled()) {
            drawLegend(canvas, content.left, footerBaseline);
        }
        drawData(canvas, content);
    }

    /** A colour box and the label of each data set, left to right. */
    private void drawLegend(Canvas canvas, float left, float baseline) {
        float box = dp(8);
        float x = left;
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            mPaint.setColor(set.getColor(0));
            canvas.drawRect(x, baseline - box, x + box, baseline, mPaint);
            x += box + dp(4);
            String label = set.getLabel() == null ? "" : set.getLabel();
            mPaint.setColor(0xff000000);
            canvas.drawText(label, x, baseline, mPaint);
            x += mPaint.measureText(label) + dp(10);
        }
    }
}
