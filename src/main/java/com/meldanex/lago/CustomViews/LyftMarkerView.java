/*
 * Map marker view that shows either a text label or a rotating loading image, never both at once.
 * Both start hidden. setText and showLoadingIcon switch between them, and the caller animates the
 * loading image by calling updateLoading repeatedly.
 */
package com.meldanex.lago.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldanex.lago.R;

/**
 * Subview that is being used as marker for a Lyft service.
 */
public class LyftMarkerView extends FrameLayout {

    private TextView mTextView;
    private ImageView mLoadingImageView;

    /**
     * Angle in degrees for the next updateLoading call; it only ever grows.
     */
    private float rotation;

    // Constructors

    public LyftMarkerView(Context context) {
        this(context, null);
    }

    public LyftMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Get layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addView(inflater.inflate(R.layout.view_lyft_marker, null));
        // Get layout elements
        mTextView = (TextView) findViewById(R.id.lyftMarkerTextView);
        mLoadingImageView = (ImageView) findViewById(R.id.lyftMarkerLoadingImageView);
        // Set the visibility of the elements
        mTextView.setVisibility(View.INVISIBLE);
        mLoadingImageView.setVisibility(View.INVISIBLE);
    }

    // Public methods

    public void setText(String theText) {
        mTextView.setText(theText);
        mTextView.setVisibility(View.VISIBLE);
        mLoadingImageView.setVisibility(View.INVISIBLE);
    }

    public void showLoadingIcon() {
        mTextView.setVisibility(View.INVISIBLE);
        mLoadingImageView.setVisibility(View.VISIBLE);
    }

    public void updateLoading() {
        // The current angle is applied before stepping, so the first call shows 0 degrees and 60
        // calls turn the image one full circle at 6 degrees each.
        mLoadingImageView.setRotation(rotation);
        rotation += 6f;
    }

}
