/*
 * Draws a white, grey-outlined circle centred in the view's padded area and sized to its shorter
 * side, with optional centred text whose size follows the radius. The setters change a paint or
 * the text and call invalidate, so the next onDraw picks up the change.
 */
package com.meldanex.lago.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A filled circle with an outline, drawn as large as the view allows, with an optional line of
 * text in its centre.
 */
public class CircleView extends View {

    private static final float STROKE_WIDTH_DP = 2f;

    private Paint mFillPaint;
    private Paint mStrokePaint;
    private Paint mTextPaint;
    private String mTextLine1;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.WHITE);

        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(Color.GRAY);
        // The outline width is given in dp and converted to pixels once, using the display density
        // at construction.
        mStrokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                STROKE_WIDTH_DP, getResources().getDisplayMetrics()));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        mStrokePaint.setColor(color);
        invalidate();
    }

    public void setTextLine1(String text) {
        mTextLine1 = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float centreX = getPaddingLeft() + width / 2f;
        float centreY = getPaddingTop() + height / 2f;
        // The outline is drawn centred on the edge, so half of it is kept inside the view
        float radius = Math.min(width, height) / 2f - mStrokePaint.getStrokeWidth() / 2f;
        // Example: a 100 by 80 view without padding and a 4 px stroke gives radius 80 / 2 - 4 / 2
        // = 38. A view smaller than the stroke, or one with zero size, gives zero or less and
        // draws nothing.
        if (radius <= 0) {
            return;
        }

        canvas.drawCircle(centreX, centreY, radius, mFillPaint);
        // The outline is drawn after the fill so that it stays on top of it.
        canvas.drawCircle(centreX, centreY, radius, mStrokePaint);

        if (mTextLine1 != null && mTextLine1.length() > 0) {
            // The text size is 80 percent of the radius, so 30.4 px for the 38 px radius above; it
            // does not depend on the length of the text.
            mTextPaint.setTextSize(radius * 0.8f);
            // Centre the text vertically on the baseline
            float baseline = centreY - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mTextLine1, centreX, baseline, mTextPaint);
        }
    }
}
