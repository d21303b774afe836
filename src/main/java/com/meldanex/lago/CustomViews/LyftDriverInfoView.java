/*
 * Fills a layout with driver and car details from booking data and lets the user open the phone
 * dialer for the booked ride. The constructor inflates the layout that getLayoutId returns, which
 * subclasses override to swap layouts, then caches the child views. displayDriverInfo writes the
 * images and texts and makes the view visible. Dialing works only after displayDriverInfo has been
 * given a BookingConfirmation, because onClick reads the call URL from it.
 */
package com.meldanex.lago.CustomViews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meldanex.lago.R;
import com.meldanex.lago.datamodel.BookingConfirmation;
import com.meldanex.lago.datamodel.DriverInfo;

/**
 * Subview that shows the information about a Lyft driver.
 */
public class LyftDriverInfoView extends FrameLayout implements View.OnClickListener {

    private ImageView mCarImageView;
    private ImageView mDriverImageView;
    private TextView mCarTypeTextView;
    private TextView mCarLicenceTextView;
    private TextView mDriverNameTextView;
    private TextView mDriverRatingTextView;
    private ImageButton mPhoneImageButton;

    /**
     * Set only by the BookingConfirmation overload; while it is null, taps on the phone button do
     * nothing.
     */
    private BookingConfirmation mBookingConfirmation;

    // Constructors

    public LyftDriverInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Get layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Called from the constructor, so an override of getLayoutId must not depend on subclass
        // fields, which are not yet initialised here.
        addView(inflater.inflate(getLayoutId(), null));
        // Get layout elements
        mCarImageView = (ImageView) findViewById(R.id.lyftDriverInfoCarImageView);
        mDriverImageView = (ImageView) findViewById(R.id.lyftDriverInfoDriverImageView);
        mCarTypeTextView = (TextView) findViewById(R.id.lyftDriverInfoCarTypeTextView);
        mCarLicenceTextView = (TextView) findViewById(R.id.lyftDriverInfoCarLicenceTextView);
        mDriverNameTextView = (TextView) findViewById(R.id.lyftDriverInfoNameTextView);
        mDriverRatingTextView = (TextView) findViewById(R.id.lyftDriverInfoRatingTextView);
        mPhoneImageButton = (ImageButton) findViewById(R.id.lyftDriverInfoPhoneButton);
        // Associate listeners
        if (null != mPhoneImageButton) {
            mPhoneImageButton.setOnClickListener(this);
        }
    }

    // Public methods

    public void displayDriverInfo(BookingConfirmation theBookingInfo) {
        mBookingConfirmation = theBookingInfo;
        // Storing the confirmation before delegating is what enables the dial action in onClick.
        displayDriverInfo(mBookingConfirmation.getDriverInfo());
    }

    public void displayDriverInfo(DriverInfo driverInfo) {
        loadImageFromUrl(driverInfo.getCarPicURL(), mCarImageView);
        loadImageFromUrl(driverInfo.getDriverPicURL(), mDriverImageView);
        mCarTypeTextView.setText(driverInfo.getCarModel());
        mCarLicenceTextView.setText(driverInfo.getCarId());
        mDriverNameTextView.setText(driverInfo.getDriverName());
        // The rating is the format argument of the string resource, so that resource's placeholder
        // decides how it is shown.
        mDriverRatingTextView.setText(getResources().getString(R.string.my_services_request_rating,driverInfo.getDriverRating()));
        setVisibility(View.VISIBLE);
    }

    // Interface methods

    @Override
    public void onClick(View v) {
        if (null != mBookingConfirmation) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            callIntent.setData(Uri.parse(mBookingConfirmation.getCallActionURL()));
            getContext().startActivity(callIntent);
        }
    }

    // To be overriden

    protected int getLayoutId() {
        return R.layout.view_lyft_driver_info;
    }

    // Private methods

    private void loadImageFromUrl(String theUrl, ImageView theImageView) {
        // Glide loads the image asynchronously, tied to this view's context, so the ImageView is
        // filled later.
        Glide.with(getContext()).load(theUrl).into(theImageView);
    }

}
