/*
 * Checks, under Robolectric, that the driver card view built on the application context fills its
 * name, licence and car type fields from a DriverInfo. The DriverInfo is made of two Gson objects,
 * each with a title and a subtitle.
 */
package com.meldanex.lago;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldanex.lago.CustomViews.LyftDriverInfoView;
import com.meldanex.lago.datamodel.DriverInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The build's pipeline: a view of the app, inflated from its real layout, shows what the code sets. */
@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {

    @Test
    public void driverCardShowsTheDriverFromTheConfirmation() {
        JsonObject provider = new JsonParser().parse("{\"title\":\"Ada\",\"subtitle\":\"4.5\"}").getAsJsonObject();
        JsonObject vehicle = new JsonParser().parse("{\"title\":\"Prius\",\"subtitle\":\"KA01 1234\"}").getAsJsonObject();
        LyftDriverInfoView view = new LyftDriverInfoView(RuntimeEnvironment.getApplication(), null);

        // The provider object supplies only the name, from its title. The vehicle object supplies
        // both car fields: its subtitle becomes the licence and its title the car type.
        view.displayDriverInfo(new DriverInfo(provider, vehicle));

        assertEquals("Ada", ((TextView) view.findViewById(R.id.lyftDriverInfoNameTextView)).getText().toString());
        assertEquals("KA01 1234", ((TextView) view.findViewById(R.id.lyftDriverInfoCarLicenceTextView)).getText().toString());
        assertEquals("Prius", ((TextView) view.findViewById(R.id.lyftDriverInfoCarTypeTextView)).getText().toString());
    }
}
