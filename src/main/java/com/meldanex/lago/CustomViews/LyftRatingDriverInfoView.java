package com.meldanex.lago.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import com.meldanex.lago.R;

/**
 * Subview that shows the information about a Lyft driver. Variant for Lyft Rating screen.
 */
public class LyftRatingDriverInfoView extends LyftDriverInfoView {

    public LyftRatingDriverInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The superclass constructor calls this, so it must not read fields of this class.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.view_lyft_rating_driver_info;
    }
}
