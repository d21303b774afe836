/*
 * Image view that cycles through three states, UNKNOW, UNCHECKED and CHECKED, and shows a smoker
 * or talker icon picked by a string read from the IntermediateCheckbox styleable. init reads that
 * string once and starts in UNKNOW. setState and nextState change the state and redraw through
 * updateBtn, which sets the background drawable and an orange colour filter.
 */
package com.meldanex.lago.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meldanex.lago.R;

public class ImageViewTriStates extends ImageView {
    public static final int UNKNOW = -1;
    public static final int UNCHECKED = 0;
    public static final int CHECKED = 1;
    /**
     * Key that selects the icon family; only "Smoker" and "Talker" map to drawables, and any other
     * value gives resource id 0.
     */
    String checkBoxImage = "";
    private int state;

    public ImageViewTriStates(Context context) {
        super(context);
        init(null);
    }

    public ImageViewTriStates(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ImageViewTriStates(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs,
                    R.styleable.IntermediateCheckbox, 0, 0);
            try {
                // Index 0 is the first attribute of the IntermediateCheckbox styleable, and the
                // finally block recycles the array even if reading fails.
                checkBoxImage = ta.getString(0);
            } finally {
                ta.recycle();
            }
        }

        state = UNKNOW;
        updateBtn();
    }

    private void updateBtn() {
        // non_talker is kept only when state holds none of the three constants, for example a
        // value passed to setState.
        int btnDrawable = R.drawable.non_talker;
        switch (state) {
            case UNKNOW:
                btnDrawable = getUnKnowImage();
                break;
            case UNCHECKED:
                btnDrawable = getUnCheckedImage();
                break;
            case CHECKED:
                btnDrawable = getCheckedImage();
                break;
        }
        setBackground(ContextCompat.getDrawable(getContext(), btnDrawable));
        if (state == UNKNOW) {
            // For UNKNOW, SRC_IN paints the icon's visible pixels in the orange colour. For the
            // other two states, DST_IN keeps the icon's own colours, masked by the colour's alpha.
            // That tint is the only visual difference between UNKNOW and UNCHECKED, which use the
            // same drawables.
            getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.xar_orange), PorterDuff.Mode.SRC_IN);
        } else {
            getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.xar_orange), PorterDuff.Mode.DST_IN);
        }
    }

    private int getUnKnowImage() {
        int imageResource = 0;
        switch (checkBoxImage) {
            case "Smoker":
                imageResource = R.drawable.non_smoker;
                break;
            case "Talker":
                imageResource = R.drawable.non_talker;
                break;
        }
        return imageResource;
    }

    private int getUnCheckedImage() {
        int imageResource = 0;
        switch (checkBoxImage) {
            case "Smoker":
                imageResource = R.drawable.non_smoker;
                break;
            case "Talker":
                imageResource = R.drawable.non_talker;
                break;
        }
        return imageResource;
    }

    private int getCheckedImage() {
        int imageResource = 0;
        switch (checkBoxImage) {
            case "Smoker":
                imageResource = R.drawable.smoker;
                break;
            case "Talker":
                imageResource = R.drawable.talker;
                break;
        }
        return imageResource;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        updateBtn();
    }

    /**
     * The cycle runs UNKNOW, UNCHECKED, CHECKED, then back to UNKNOW; any other state is left as
     * it is but is still redrawn.
     */
    public void nextState() {
        switch (state) {
            case UNKNOW:
                state = UNCHECKED;
                break;
            case UNCHECKED:
                state = CHECKED;
                break;
            case CHECKED:
                state = UNKNOW;
                break;
        }
        updateBtn();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is passed for both dimensions, so the width is measured against the
        // height constraint.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
