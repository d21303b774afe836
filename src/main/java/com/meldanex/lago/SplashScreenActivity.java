package com.meldanex.lago;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.elrilin.android.common.model.Location;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.InitCallback;
import com.meldanex.lago.controller.RegionController;

import java.util.Collection;

/**
 * Shows the splash layout for SPLASH_TIME_OUT, then routes by whether the welcome flow has
 * finished.
 */
public class SplashScreenActivity extends Activity {

	/**
	 * In milliseconds.
	 */
	final int SPLASH_TIME_OUT = 2000;

	private RegionController regionController;

	private final Handler splashHandler = new Handler();

	private Runnable splashRunnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);


		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Silent login starts right after this is posted, so it runs during the delay.
		splashRunnable = new Runnable() {
			
			/*
			 * Showing splash screen with a timer.
			 */

			@Override
			public void run() {
				// This method will be executed once the timer is over

				boolean isWelcomeProcessDone = sp.getBoolean("PREF_WELCOME_PROCESS_DONE", false);
				
				// The flag is set only by setWelcomeAsDone, after a default region is stored.
				// Until then each launch loads the region list again.
				if (!isWelcomeProcessDone) {
					// If we do know a region, populate and return;
					String region = "Bengaluru, India";

					if (region != null) {
						// reach out to the server for the region list and set
						// the default region
						reachRegionListFromServer();

					} else {
						// continue with sign up
						Intent i = new Intent(SplashScreenActivity.this,
								SelectRegionActivity.class);
						startActivity(i);

					}
				} else {
					// go to MainActivity
					Intent i = new Intent(SplashScreenActivity.this,
							MainActivity.class);
					startActivity(i);

				}
				// close this activity
				finish();

			}
		};
		splashHandler.postDelayed(splashRunnable, SPLASH_TIME_OUT);

		// Let's try to perform silent login when the splash activity is displayed
		AccountController.getInstance(this.getApplicationContext())
				.executeSilentLoginIfNeeded();

	}

	@Override
	protected void onDestroy() {
		splashHandler.removeCallbacks(splashRunnable);
		super.onDestroy();
	}

	/**
	 * run() calls finish() right after this, so the callbacks may run after the activity is
	 * finishing. That is why the toast uses the application context.
	 */
	void reachRegionListFromServer() {
		regionController = RegionController
				.getInstance(this);
		regionController.init(new InitCallback() {
					
					@Override
					public void onSuccess() {
						setupDefaultRegion();
						
						finish();
					}
					
			         @Override
			         public void onError(final Throwable e) {
			        	 Toast.makeText(
									SplashScreenActivity.this.getApplicationContext(),
									getResources().getString(
											R.string.error_loading_cities),
									Toast.LENGTH_SHORT).show();
			        	 
			        	 finish();
			         }

			
				});
	}

	/**
	 * Stores the first region whose name starts with the given name, or null if none matches. It
	 * then marks the welcome flow done, so later launches go straight to MainActivity.
	 */
	private void setupDefaultRegion() {
		Collection<Location> regions = regionController
				.getStoredRegionInfo();

		String regionName =  "Bengaluru, India" ;

		Location location = null;

		if (regionName != null) {
			for (Location l : regions) {

				if (l.getName().startsWith(regionName)) {
					// store selected default region
					location = l;
					break;
				}
			}
		}

		regionController
				.storeDefaultRegion(location);
		AccountController.getInstance(getApplicationContext()).executeSilentLoginIfNeeded();

		

		// set that welcome process is done!
		setWelcomeAsDone();

		Intent intent = new Intent(SplashScreenActivity.this,
				VisibleVehicleActivity.class);
		intent.putExtra(VisibleVehicleActivity.SIGN_UP, true);
		startActivity(intent);

	}


	/**
	 * apply() writes asynchronously, so a read right after may not see the change on disk yet.
	 */
	protected void setWelcomeAsDone() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		prefs.edit().putBoolean("PREF_WELCOME_PROCESS_DONE", true).apply();
	}
}
