/*
 * Lets a user with a verified email and phone set ride sharing preferences: partner count, detour
 * value and maximum walk time, stored as ints in the default SharedPreferences. onCreate either
 * builds the two-tab screen and loads each control from its preference, or sends the user to
 * XarAccountActivity and finishes. The tabs switch between two panels, and the IS_DRIVER extra
 * picks the starting one. Nothing is written until Done saves all three values and closes; the
 * back button closes without saving.
 */
package com.meldanex.lago.xar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldanex.lago.BaseActivity;
import com.meldanex.lago.R;
import com.meldanex.lago.util.XarUtils;

public class XarRideSharingSettingsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * The stored values for both spinners are 1-based, while spinner positions are 0-based;
	 * loading subtracts 1 and saving adds 1.
	 */
	public static final String PREF_XAR_USER_MAX_TRAVEL_PARTNERS = "PREF_XAR_USER_MAX_TRAVEL_PARTNERS";
	/**
	 * With no stored value this default selects spinner position 3 - 1 = 2.
	 */
	public static final int PREF_XAR_USER_MAX_TRAVEL_PARTNERS_DEFAULT_VALUE = 3;
	public static final String IS_DRIVER = "IS_DRIVER";
	/**
	 * Holds the seek bar progress, shown with the min label; reads default to 20.
	 */
	public static final String PREF_XAR_USER_MAX_WALK_TIME = "PREF_XAR_USER_MAX_WALK_TIME";
	public static final String PREF_XAR_USER_WILLING_TO_DETOUR_TIME = "PREF_XAR_USER_WILLING_TO_DETOUR_TIME";
	
	private SeekBar mSeekBarMaxWalkTime;

	private Spinner mSpinnerNumberOfTravelerPartners;
	private Spinner mSpinnerWillingDetour;
	private String[] mStringTitles;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ride_sharing_settings); 
		
		// Both checks must pass; if either fails, the else branch redirects and finishes.
		if(XarUtils.isEmailVerified(getApplicationContext()) && XarUtils.isPhoneVerified(getApplicationContext())){
			mStringTitles = getResources().getStringArray(R.array.my_rides_tab);
			
			//------------------------------------------------------------------------
			// Tab Layout
			//------------------------------------------------------------------------			
	    	TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
	    	
	    	// Tabs are added only when the layout declares none, so tabs already present are not
	    	// duplicated.
	    	if(tabLayout.getTabCount() == 0){
	    		// Add one tab per title
	        	for (int i = 0; i < mStringTitles.length; i++) {
	        		tabLayout.addTab(tabLayout.newTab().setText(mStringTitles[i]));
	        	}
	    	}
	    	
	    	final RelativeLayout relativeLayoutTab1 = (RelativeLayout) findViewById(R.id.relativeLayoutTab1);
	    	final RelativeLayout relativeLayoutTab2 = (RelativeLayout) findViewById(R.id.relativeLayoutTab2);
	    	
	    	tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					// Position 0 shows the first panel and position 1 the second; any other
					// position changes nothing.
					switch (tab.getPosition()){
					
						case 0:
							relativeLayoutTab1.setVisibility(View.VISIBLE);
							relativeLayoutTab2.setVisibility(View.GONE);
							break;
						case 1:
							relativeLayoutTab2.setVisibility(View.VISIBLE);
							relativeLayoutTab1.setVisibility(View.GONE);
							break;
						default:
							break;
					}
				}
	
				@Override
				public void onTabUnselected(TabLayout.Tab tab) {}
	
				@Override
				public void onTabReselected(TabLayout.Tab tab) {}
	        	
	        });
			
			//------------------------------------------------------------------------
	    	
	    	Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// With extras present but no IS_DRIVER key, the first tab is used. With no extras
				// at all, neither panels nor tabs are touched here and the layout's defaults
				// stand.
				boolean isDriver = extras.getBoolean(IS_DRIVER, true);
	    		
				// Visibility is set directly as well as by selecting a tab, because selecting the
				// tab that is already selected calls onTabReselected, which does nothing here.
				relativeLayoutTab1.setVisibility(isDriver?View.VISIBLE:View.GONE);	
	    		relativeLayoutTab2.setVisibility(isDriver?View.GONE:View.VISIBLE);
	    		
	    		tabLayout.getTabAt(isDriver?0:1).select();
			}
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			
			//------------------------------------------------------------------------
			// Number of Ride Sharing partners
			//------------------------------------------------------------------------
			mSpinnerNumberOfTravelerPartners = (Spinner) findViewById(R.id.spinnerNumberOfTravelPartners);
			
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.number_travel_partners_values, R.layout.xar_simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerNumberOfTravelerPartners.setAdapter(adapter);
			
			// E.g. a stored 2 selects position 1.
			mSpinnerNumberOfTravelerPartners.setSelection(sp.getInt(XarRideSharingSettingsActivity.PREF_XAR_USER_MAX_TRAVEL_PARTNERS, XarRideSharingSettingsActivity.PREF_XAR_USER_MAX_TRAVEL_PARTNERS_DEFAULT_VALUE) - 1);
			//------------------------------------------------------------------------
			
			//------------------------------------------------------------------------
			// Willing to detour
			//------------------------------------------------------------------------
			mSpinnerWillingDetour = (Spinner) findViewById(R.id.spinnerWillingDetour);
			
			adapter = ArrayAdapter.createFromResource(this, R.array.willing_detour_values, R.layout.xar_simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerWillingDetour.setAdapter(adapter);
			
			// With no stored value the default 1 selects position 0.
			mSpinnerWillingDetour.setSelection(sp.getInt(XarRideSharingSettingsActivity.PREF_XAR_USER_WILLING_TO_DETOUR_TIME, 1) - 1);
			//------------------------------------------------------------------------
			
			//------------------------------------------------------------------------
			// Maximum Walk Time
			//------------------------------------------------------------------------
			final TextView textViewTime = (TextView) findViewById(R.id.textViewTime);
			// The label is set from the preference here because the listener is attached after
			// setProgress and would not report this first value.
			textViewTime.setText(	String.valueOf(sp.getInt(PREF_XAR_USER_MAX_WALK_TIME, 20)) +
									" " + 
									getResources().getString(R.string.min));
			
			mSeekBarMaxWalkTime = (SeekBar) findViewById(R.id.seekBarMaxWalkTime);
			mSeekBarMaxWalkTime.getProgressDrawable().setColorFilter(getResources().getColor(R.color.xar_blue), PorterDuff.Mode.SRC_IN);
			mSeekBarMaxWalkTime.setProgress(sp.getInt(PREF_XAR_USER_MAX_WALK_TIME, 20));
			mSeekBarMaxWalkTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Updates only the label; the value is saved when Done is pressed.
					textViewTime.setText(progress + " " + getResources().getString(R.string.min));
				}
			});
			//------------------------------------------------------------------------
			
			findViewById(R.id.imageViewSpinnerNumberOfTravelPartners).setOnClickListener(this);
			findViewById(R.id.imageViewSpinnerWillingDetour).setOnClickListener(this);
			findViewById(R.id.imageButtonBack).setOnClickListener(this);
			findViewById(R.id.buttonDone).setOnClickListener(this);
		
		}else{
			// Opens XarAccountActivity with the two flags marking a ride-sharing entry, then
			// finishes so this unconfigured screen does not stay in the back stack.
			Intent intent = new Intent(this, XarAccountActivity.class);
			intent.putExtra("CALLED_FROM_BASE_ACTIVITY", false);
			intent.putExtra("IS_USING_RIDE_SHARING", true);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageButtonBack:
				// Back closes without saving, so spinner and seek bar changes are discarded.
				finish();
				break;
			case R.id.imageViewSpinnerNumberOfTravelPartners:
				// The arrow icons open their spinner's drop-down.
				mSpinnerNumberOfTravelerPartners.performClick();
				break;
			case R.id.imageViewSpinnerWillingDetour:
				mSpinnerWillingDetour.performClick();
				break;
			case R.id.buttonDone:
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = sp.edit();
				// E.g. position 0 is saved as 1, matching the minus 1 applied when the value is
				// loaded.
				editor.putInt(	XarRideSharingSettingsActivity.PREF_XAR_USER_MAX_TRAVEL_PARTNERS, 
						mSpinnerNumberOfTravelerPartners.getSelectedItemPosition() + 1);
				editor.putInt(	XarRideSharingSettingsActivity.PREF_XAR_USER_WILLING_TO_DETOUR_TIME, 
						mSpinnerWillingDetour.getSelectedItemPosition() + 1);
				editor.putInt(PREF_XAR_USER_MAX_WALK_TIME, mSeekBarMaxWalkTime.getProgress());
				// apply updates the in-memory preferences at once and writes them to disk in the
				// background, so later reads see the values even though finish follows
				// immediately.
				editor.apply();
				
				finish();
				
				break;
			default:
				break;
		}
	}
}
