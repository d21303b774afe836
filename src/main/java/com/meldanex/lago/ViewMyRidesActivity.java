/*
 * Shows a ride detail screen: the time label gets the current time in hours and minutes, and the
 * temperature label gets a fixed value. The menu button closes it.
 */
package com.meldanex.lago;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.meldanex.lago.util.CommonFunctions;

import java.util.Calendar;

public class ViewMyRidesActivity extends Activity {
    public static final String MY_RIDE = "myride";
    TextView textViewTemperature;
    TextView textViewTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_my_rides);


        textViewTemperature = (TextView) findViewById(R.id.textViewMyRidesDetailTemperature);
        textViewTime = (TextView) findViewById(R.id.textViewMyRidesDetailTime);

        // Show the current time
        textViewTime.setText(CommonFunctions.getTimeInHHMM(Calendar.getInstance().getTime(), null, getApplicationContext()));
        // Fixed value; setTemperature turns 24 into the label text 24°C.
        setTemperature(24);
    }

    public void menuButtonClick(View view) {
        // Closes the screen; as a click handler it takes the clicked view and ignores it.
        finish();
    }

    void setTemperature(int tempDegree) {
        textViewTemperature.setText(tempDegree + "\u00b0C");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_my_rides, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; any other item goes to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
