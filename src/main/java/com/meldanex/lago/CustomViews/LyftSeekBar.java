/*
 * Wraps a four-step seek bar in which each step carries a title and a fare label: one step per
 * quick-booking option, plus a final access option. setupView inflates the slider, collects the
 * title and fare views by index and installs an internal listener. Each progress change goes first
 * to the listener registered through setOnSeekBarChangeListener, then swaps the thumb image and
 * shows only the fare under the selected step. setupTitles fills the labels from booking data.
 */
package com.meldanex.lago.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrilin.android.tripkit.booking.QuickBooking;
import com.meldanex.lago.R;

/**
 * Subview that represents a seekbar with Lyft service availability indication.
 */
public class LyftSeekBar extends FrameLayout {

    /**
     * The two id arrays and the thumb array are parallel by step index, so position i in each
     * refers to the same step.
     */
    private static final int[] titleTextViewIds = {R.id.serviceRequestSeekBarTitle01,
                                             R.id.serviceRequestSeekBarTitle02,
                                             R.id.serviceRequestSeekBarTitle03,
                                             R.id.serviceRequestSeekBarTitle04 };

    private static final int[] fareTextViewIds = {R.id.serviceRequestSeekBarFare01,
                                             R.id.serviceRequestSeekBarFare02,
                                             R.id.serviceRequestSeekBarFare03,
                                             R.id.serviceRequestSeekBarFare04 };

    private static final int[] mSeekBarThumbs = { R.drawable.lyft_seekbar_thumb_line,
                                             R.drawable.lyft_seekbar_thumb_lyft,
                                             R.drawable.lyft_seekbar_thumb_plus,
                                             R.drawable.lyft_seekbar_thumb_access };

    private SeekBar mSeekBar;
    private TextView[] mTitleTextViews;
    private TextView[] mFareTextViews;
    /**
     * Optional external listener; the internal listener forwards progress changes to it before
     * updating the thumb and fares.
     */
    private SeekBar.OnSeekBarChangeListener mLyftSeekBarListener;

    // Constructors

    public LyftSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setup view
        setupView();
    }

    public LyftSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Setup view
        setupView();
    }

    // Public methods

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener theListener){
        mLyftSeekBarListener = theListener;
    }

    public int getProgress(){
        return mSeekBar.getProgress();
    }

    public void setupTitles(QuickBooking[] theQuickBookings){
        // One slot beyond the bookings holds the access option. With 2 bookings, slots 0 and 1 get
        // booking titles and fares, slot 2 gets the access title with an empty fare, and slot 3
        // keeps its previous text. With 4 or more bookings the loop stops at the 4 views, so the
        // access option is not shown.
        int titlesLength = theQuickBookings.length+1; // To include Lyft Access
        int textViewsLength = mTitleTextViews.length;

        for (int i = 0; i < titlesLength && i < textViewsLength; i++){
            // Get title and price strings
            String title;
            float price;
            if (i == theQuickBookings.length){
                title = getResources().getString(R.string.my_services_lyft_slider_lyft_access);
                price = 0;
            }
            else{
            	if (i < theQuickBookings.length){
            		title = theQuickBookings[i].title();
            	}
            	else{
            		title = "";
            	}
                price = theQuickBookings[i].price();
            }
            // Set title
            mTitleTextViews[i].setText(title);
            // Set price
            if (price <= 0){
                	// A zero or negative price, including the access slot's 0, leaves the fare
                	// label empty instead of showing a formatted amount.
                	mFareTextViews[i].setText("");
            }
            else{
            	mFareTextViews[i].setText(getContext().getString(R.string.my_services_request_fare, theQuickBookings[i].priceString()));
            }
        }
    }

    // Private methods

    private void setupView() {
        // Get layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addView(inflater.inflate(R.layout.include_lyft_slider, null));
        // Get views
        // | Arrays
        mTitleTextViews = new TextView[titleTextViewIds.length];
        mFareTextViews = new TextView[fareTextViewIds.length];
        // Both arrays are filled at the same index, so the fare id array must be at least as long
        // as the title id array.
        for (int i = 0; i < titleTextViewIds.length; i++){
            mTitleTextViews[i] = (TextView) findViewById(titleTextViewIds[i]);
            mFareTextViews[i] = (TextView) findViewById(fareTextViewIds[i]);
        }
        // | Seekbar
        mSeekBar = (SeekBar) findViewById(R.id.serviceRequestSeekBar);
        // | Listener
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Forward the progress
                if (null != mLyftSeekBarListener){
                    mLyftSeekBarListener.onProgressChanged(seekBar, progress, fromUser);
                }
                // Update seekBar thumb
                mSeekBar.setThumb(getResources().getDrawable(mSeekBarThumbs[progress]));
                // Update fare text views
                for (int i = 0; i < mFareTextViews.length; i++){
                    // The thumb swap above indexes the thumb array with progress, so the bar's
                    // maximum must stay at 3 or that lookup goes out of bounds. Here only the fare
                    // under the selected step stays visible; INVISIBLE keeps the other labels'
                    // space so nothing shifts.
                    int visibility = (i==progress) ? View.VISIBLE : View.INVISIBLE;
                    mFareTextViews[i].setVisibility(visibility);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
