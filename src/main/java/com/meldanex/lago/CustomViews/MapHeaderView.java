/*
 * Trip header bar showing the from and to addresses, with a back arrow, a clear button and a
 * cancel title. The hosting screen supplies the click listeners and calls the show, hide and
 * rotate methods to change the header's state.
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
 * Subview that shows the details about the trip
 */
public class MapHeaderView extends FrameLayout {

	// Elements
	private ImageView imageViewMapHeader2Back;
	private TextView textViewFrom;
	private TextView textViewTo;
	private ImageView imageViewClear;
	private TextView cancelTextView;

	public MapHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Get layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.view_map_header, null));
		// Get layout elements
		imageViewMapHeader2Back = (ImageView) findViewById(R.id.imageViewMapHeader2Back);
		textViewFrom = (TextView) findViewById(R.id.textViewHeaderFrom);
		textViewTo = (TextView) findViewById(R.id.textViewHeaderTo);
		imageViewClear = (ImageView) findViewById(R.id.imageViewClear);
		cancelTextView = (TextView) findViewById(R.id.mapHeaderCancelTextView);
	}

	// Public methods

	public void setFromAddress(String theFromTitle){
		textViewFrom.setText(theFromTitle);
	}

	public void setToAddress(String theToTitle){
		textViewTo.setText(theToTitle);
	}

	public void setCloseButtonListener(OnClickListener theListener) {
		imageViewClear.setOnClickListener(theListener);
	}

	public void setBackButtonListener(OnClickListener theListener) {
		imageViewMapHeader2Back.setOnClickListener(theListener);
	}

	public void hideBackButton() {
		// GONE, unlike INVISIBLE, also frees the arrow's space in the layout.
		imageViewMapHeader2Back.setVisibility(View.GONE);
	}

	public void showCancelTitle() {
		cancelTextView.setVisibility(View.VISIBLE);
	}

	public void rotateBackArrowToDown() {
		// The pivot comes from dimension resources, so the turn happens around that point rather
		// than the view's centre. Rotation is clockwise in degrees, so 270 turns an arrow drawn
		// pointing left so that it points down.
		Float pivotX = this.getResources().getDimension(R.dimen.pivotx);
		Float pivotY = this.getResources().getDimension(R.dimen.pivoty);
		imageViewMapHeader2Back.setPivotX(pivotX);
		imageViewMapHeader2Back.setPivotY(pivotY);
		imageViewMapHeader2Back.setRotation(270);
	}

	public void rotateBackArrowToLeft() {
		// Only the rotation is reset; the pivot set by rotateBackArrowToDown stays, which has no
		// effect at 0 degrees.
		imageViewMapHeader2Back.setRotation(0);
	}

}
