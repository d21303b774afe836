/*
 * Drives the app's screens under Robolectric from the first start through settings, sign-up and
 * log-in, and checks each effect on screen and on the server behind TestSupport.pointAppAtServer.
 * setUp resets the controller singletons, points the app at the server, fixes the device's
 * ANDROID_ID and runs the first start, whose main screen every test reuses. Screens opened through
 * start or openSettings are put at the front of started, so tearDown closes the newest first and
 * the main screen last, and controllerOf finds a screen's controller there for lifecycle steps.
 * Server state is checked directly: serverUser and the logout request go over HTTP, while
 * AccountEndpoints and XarAccountEndpoints look records up by token.
 */
package com.meldanex.lago;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrilin.android.common.model.TripGroup;
import com.elrilin.android.common.model.TripSegment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldanex.lago.CustomViews.CarEmissionPreference.CarEmission;
import com.meldanex.lago.activities.SignUpFromSettingsActivity;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.controller.TripkitController;
import com.meldanex.lago.controller.VehiclesController;
import com.meldanex.lago.datamodel.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.AccountEndpoints;
import standin.RoutingEndpoints;
import standin.StandInServer;
import standin.XarAccountEndpoints;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (from the trip list and the drawer), sign-up and log-in by e-mail, Facebook or Google, the silent log-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAccountTest {

    /**
     * A fixed ANDROID_ID, so the deviceId in the push registration can be compared against it.
     */
    private static final String DEVICE_ID = "5a1e0f1d2c3b4a59";

    private Application app;
    private StandInServer server;
    /**
     * Controllers of every screen opened in a test, newest first; tearDown closes them in this
     * order.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reset before the first run so it rebuilds the singletons on this test's application.
        TestSupport.resetInstances(TripkitController.class, RegionController.class,
                VehiclesController.class, AccountController.class);
        server = TestSupport.pointAppAtServer();
        // Set before firstRun so the push registration it leads to reports this id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // The first run: the splash loads the regions, stores Bengaluru as the default region and logs in.
        mainScreen = TestSupport.firstRun();
        started.add(mainScreen);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // Pause, stop, destroy follows the lifecycle order; the main screen was added first,
            // so it is closed last.
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the screen is ready for clicks; inserting at
        // index 0 keeps started newest first.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(0, controller);
        return controller.get();
    }

    private ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        // Only screens opened through this class's helpers can be found; any other fails the test
        // at once.
        throw new AssertionError(activity + " was not started here");
    }

    private User storedUser() {
        return AccountController.getInstance(app).getUserLogged();
    }

    /** The user the server gives for a token (GET api/user), as the app reads it. */
    private JsonObject serverUser(String token) throws Exception {
        // Asks the server itself for the token's user, bypassing the app, so the app's stored user
        // can be compared with the server's record.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "api/user").openConnection();
        connection.setRequestProperty("userToken", token);
        // A non-200 reply fails here, so an unknown or ended token shows as an assertion failure
        // rather than a parse error.
        assertEquals(200, connection.getResponseCode());
        return new JsonParser().parse(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Scrolls the settings to the car emissions and slides them to a car; returns the slider. */
    private static SeekBar slideCarEmission(SettingsActivity settings, CarEmission car) {
        // The list builds only visible rows, so the slider view exists only after scrolling to its
        // row and letting the main looper run.
        settings.getListView().setSelection(TestSupport.position(settings, "pref_car_emission"));
        shadowOf(getMainLooper()).idle();
        SeekBar slider = (SeekBar) settings.findViewById(R.id.seekBarPrefSeekBar);
        // The slider's steps follow CarEmission's declaration order, so a car's ordinal is its
        // progress value.
        slider.setProgress(car.ordinal());
        shadowOf(getMainLooper()).idle();
        return slider;
    }

    /** Plans the trip and reads the car trip's CO2 off its row in the list. */
    private static float carCo2(final MainActivity main) {
        main.findViewById(R.id.textViewRoute).performClick();
        final ListView routes = (ListView) main.findViewById(R.id.listViewRoutes);
        // Also waits for the progress indicator to hide, so rows from an earlier plan are not read
        // while a new one loads.
        TestSupport.waitUntil("trips", () -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0
                && main.findViewById(R.id.progressIndicator).getVisibility() != View.VISIBLE);
        for (int i = 0; i < routes.getAdapter().getCount(); i++) {
            for (TripSegment segment : ((TripGroup) routes.getAdapter().getItem(i)).getDisplayTrip().getSegments()) {
                // The car trip is found by its mode id me_car, not by row position, since the
                // order of rows is not fixed here.
                if (segment.getModeInfo() != null && "me_car".equals(segment.getModeInfo().getId())) {
                    String co2 = ((TextView) routes.getAdapter().getView(i, null, routes).findViewById(R.id.textViewRouteOptionCO2)).getText().toString();
                    // Takes the number before "kg"; a CO2 text without "kg" would make substring
                    // throw here.
                    return Float.parseFloat(co2.substring(0, co2.indexOf("kg")));
                }
            }
        }
        throw new AssertionError("no car trip");
    }

    /** Taps the account row of the settings and opens the sign-up screen it starts. */
    private SignUpFromSettingsActivity openSignUp(SettingsActivity settings) {
        TestSupport.tapRow(settings, "pref_account");
        // Robolectric records the intent the row fired instead of launching it, so the sign-up
        // screen is started from that recorded intent.
        return start(SignUpFromSettingsActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    /** Drawer, Settings. */
    private SettingsActivity openSettings() {
        ActivityController<SettingsActivity> settings = TestSupport.openSettings(mainScreen);
        // Put at the front like start, so tearDown closes it before the main screen.
        started.add(0, settings);
        return settings.get();
    }

    @Test
    public void maxWalkingTimeChosenFromTheTripListGoesIntoTheNextRouteRequest() {
        MainActivity main = mainScreen.get();
        // Fills the from and to fields as a chosen place would be handed back.
        TestSupport.handBackPlace(main, R.id.editTextRideNowFrom, 12.9716, 77.5946, "MG Road");
        TestSupport.handBackPlace(main, R.id.editTextRideNowTo, 13.0358, 77.5970, "Hebbal");
        main.findViewById(R.id.textViewRoute).performClick();
        final ListView routes = (ListView) main.findViewById(R.id.listViewRoutes);
        TestSupport.waitUntil("trips", () -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0);
        // With no walking time chosen, the request carries wm 20.
        assertEquals("20", RoutingEndpoints.lastRoutingQuery().get("wm"));

        // The gear of a trip opens the settings; back from them the list is filtered again.
        routes.getAdapter().getView(0, null, routes).findViewById(R.id.imageViewSettings).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        // Read with a default of 0, so a missing extra also fails this check.
        assertEquals(1, sent.intent.getIntExtra("com.meldanex.lago.SETTINGS_TYPE", 0));
        SettingsActivity settings = start(SettingsActivity.class, sent.intent);
        TestSupport.choose(settings, "maxWalkTime", "45 minutes");
        settings.finish();
        // Hands the settings' result back to the main screen as Android would on return; this is
        // what makes the list filter again.
        shadowOf(main).receiveResult(sent.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        main.findViewById(R.id.imageViewMapHeader1Menu).performClick();
        main.findViewById(R.id.textViewRoute).performClick();
        // The new plan runs in the background, so this waits on the recorded request itself.
        TestSupport.waitUntil("a route request with 45 walking minutes", () -> "45".equals(RoutingEndpoints.lastRoutingQuery().get("wm")));
    }

    /**
     * Native graphics mode gives real text measurement and layout, which the line-count and width
     * checks below depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void carEmissionsChosenInSettingsSetTheCarTripsCo2() {
        MainActivity main = mainScreen.get();
        TestSupport.handBackPlace(main, R.id.editTextRideNowFrom, 12.9716, 77.5946, "MG Road");
        TestSupport.handBackPlace(main, R.id.editTextRideNowTo, 13.0358, 77.5970, "Hebbal");
        SettingsActivity settings = openSettings();
        SeekBar slider = slideCarEmission(settings, CarEmission.HYBRID);
        // The labels under the slider keep to one line each, and the slider spans the row.
        ViewGroup labels = (ViewGroup) ((ViewGroup) slider.getParent()).getChildAt(1);
        for (int i = 0; i < labels.getChildCount(); i++) {
            assertEquals(1, ((TextView) labels.getChildAt(i)).getLineCount());
        }
        // The slider must be wider than three quarters of the list.
        assertTrue(slider.getWidth() > settings.getListView().getWidth() * 3 / 4);
        settings.finish();
        float hybrid = carCo2(main);

        settings = openSettings();
        slideCarEmission(settings, CarEmission.VAN);
        settings.finish();
        main.findViewById(R.id.imageViewMapHeader1Menu).performClick();
        // Only the ratio is checked: van CO2 over hybrid CO2 must match the ratio of their
        // getCo2Value within 0.05, so any fixed scale the app applies cancels out.
        assertEquals(CarEmission.VAN.getCo2Value() / CarEmission.HYBRID.getCo2Value(), carCo2(main) / hybrid, 0.05);
    }

    @Test
    public void emailSignUpLogInAndLogOutThenGoogleLogOut() throws Exception {
        SettingsActivity settings = openSettings();
        SignUpFromSettingsActivity signUp = openSignUp(settings);
        signUp.findViewById(R.id.btnSignup).performClick();
        final CreateAccountActivity create = start(CreateAccountActivity.class, shadowOf(signUp).getNextStartedActivity());
        // A random address keeps each run's sign-up from clashing with an account the server
        // already has.
        String email = "ada." + UUID.randomUUID() + "@example.com";
        ((EditText) create.findViewById(R.id.createAccountNameEditText)).setText("Ada Lovelace");
        ((EditText) create.findViewById(R.id.createAccountEmailEditText)).setText(email);
        ((EditText) create.findViewById(R.id.createAccountPasswordEditText)).setText("analytical");
        create.findViewById(R.id.createAccountButton).performClick();
        // The create screen finishes once the sign-up reply has been handled, so the user is
        // stored after this wait.
        TestSupport.waitUntil("the account", create::isFinishing);
        String signUpToken = storedUser().getToken();
        // The stored user must be the one the server returns for the new token.
        assertEquals(serverUser(signUpToken).get("userID").getAsString(), storedUser().getUserID());

        signUp = openSignUp(settings);
        signUp.findViewById(R.id.btnLogin).performClick();
        final LoginActivity login = start(LoginActivity.class, shadowOf(signUp).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.loginEmailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.loginPasswordEditText)).setText("analytical");
        login.findViewById(R.id.loginButton).performClick();
        // Turning the phone while the log-in runs keeps the screen, which closes on the reply.
        Configuration turned = new Configuration(login.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity; the new instance it returns is the one that
        // must finish on the log-in reply.
        final Activity shown = controllerOf(login).configurationChange(turned).get();
        TestSupport.waitUntil("the log-in", shown::isFinishing);

        final User user = storedUser();
        // Logging in issues a new token, distinct from the one the sign-up gave.
        assertNotEquals(signUpToken, user.getToken());
        JsonObject served = serverUser(user.getToken());
        assertEquals(served.get("userID").getAsString(), user.getUserID());
        assertEquals("Ada Lovelace", user.getName());
        assertEquals(email, user.getEmail());
        // The push registration is made in the background after log-in, hence the wait.
        TestSupport.waitUntil("the push registration", () -> XarAccountEndpoints.of(server).pushRegistration(user.getToken()) != null);
        // Back on the settings, the account row names the account.
        controllerOf(settings).pause().resume();
        assertEquals(app.getString(R.string.settings_logged_in_as, email), settings.findPreference("pref_account").getSummary());

        logOutOnTheAccountRow(settings);

        // A Google account logs out the same way.
        SignUpFromSettingsActivity google = openSignUp(settings);
        google.findViewById(R.id.btnGplus).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(google).getNextStartedActivityForResult();
        // As in the other Google test, the sign-in's own intent is handed back as the chosen
        // account.
        shadowOf(google).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        TestSupport.waitUntil("the Google log-in", google::isFinishing);
        controllerOf(settings).pause().resume();
        logOutOnTheAccountRow(settings);
    }

    /**
     * Taps the account row, which offers to log out, and says yes: the row shows no account, no
     * user is stored, the server has ended the session, and the next tap goes to sign-up.
     */
    private void logOutOnTheAccountRow(SettingsActivity settings) throws Exception {
        // Kept before logging out so the server can be asked afterwards whether the session ended.
        String token = storedUser().getToken();
        TestSupport.tapRow(settings, "pref_account");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The summary returns to the default text only once the log-out completes.
        TestSupport.waitUntil("the log-out", () -> app.getString(R.string.settings_account_summary)
                .equals(settings.findPreference("pref_account").getSummary()));
        assertNull(storedUser());
        HttpURLConnection again = (HttpURLConnection) new URL(server.url() + "account/logout").openConnection();
        again.setRequestMethod("POST");
        again.setRequestProperty("userToken", token);
        // A 401 on a repeated logout shows the server no longer accepts the token.
        assertEquals(401, again.getResponseCode());
        TestSupport.tapRow(settings, "pref_account");
        // With no user stored, the same row now opens sign-up instead of offering to log out.
        assertEquals(SignUpFromSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleAndFacebookSignInStoreTheServersUser() throws Exception {
        SettingsActivity settings = openSettings();
        final SignUpFromSettingsActivity google = openSignUp(settings);
        google.findViewById(R.id.btnPrivacy).performClick();
        // The privacy button opens an http address through ACTION_VIEW rather than a screen of the
        // app.
        Intent eula = shadowOf(google).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, eula.getAction());
        assertEquals("http", eula.getData().getScheme());
        google.findViewById(R.id.btnGplus).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(google).getNextStartedActivityForResult();
        // The Google sign-in hands its intent back as the chosen account.
        shadowOf(google).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        TestSupport.waitUntil("the Google log-in", google::isFinishing);
        // A successful log-in is also announced in a toast.
        assertEquals(app.getString(R.string.account_login_success), ShadowToast.getTextOfLatestToast());
        User user = storedUser();
        assertEquals(AccountEndpoints.of(server).userIdFor(user.getToken()), user.getUserID());
        assertEquals("local.user@example.com", user.getEmail());

        final SignUpFromSettingsActivity facebook = openSignUp(settings);
        facebook.findViewById(R.id.btnFb).performClick();
        // Facebook needs no result handed back; the screen finishes once its log-in completes.
        TestSupport.waitUntil("the Facebook log-in", facebook::isFinishing);
        user = storedUser();
        assertEquals(serverUser(user.getToken()).get("userID").getAsString(), user.getUserID());
        assertEquals("Local User", user.getName());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        // Waits for the silent log-in first so the final check sees that user kept despite the
        // failed log-in.
        TestSupport.waitUntil("the silent log-in", () -> storedUser() != null);
        SignUpFromSettingsActivity signUp = openSignUp(openSettings());
        signUp.findViewById(R.id.btnLogin).performClick();
        final LoginActivity login = start(LoginActivity.class, shadowOf(signUp).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.loginEmailEditText)).setText("nobody@example.com");
        ((EditText) login.findViewById(R.id.loginPasswordEditText)).setText("guessing");
        login.findViewById(R.id.loginButton).performClick();
        final TextView error = (TextView) login.findViewById(R.id.loginErrorTextView);
        TestSupport.waitUntil("the error", () -> error.getText().length() > 0);
        // The text shown is the error from the server's reply.
        assertEquals("Wrong e-mail or password", error.getText().toString());
        // A failed log-in leaves the screen open.
        assertFalse(login.isFinishing());
        assertTrue(storedUser().isFromSilentLogin());
    }

    @Test
    public void theFirstStartLogsTheDeviceInSilentlyAndRegistersItForPush() {
        // The stored user and its push registration both appear in the background after the first
        // start, so the wait covers both.
        TestSupport.waitUntil("the push registration", () -> storedUser() != null
                && XarAccountEndpoints.of(server).pushRegistration(storedUser().getToken()) != null);
        User user = storedUser();
        assertTrue(user.isFromSilentLogin());
        assertEquals(AccountEndpoints.of(server).userIdFor(user.getToken()), user.getUserID());
        JsonObject push = XarAccountEndpoints.of(server).pushRegistration(user.getToken());
        assertEquals(DEVICE_ID, push.get("deviceId").getAsString());
        // The token registered for push must be this device's Firebase token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), push.get("token").getAsString());
    }

    @Test
    public void aRegionChosenInSettingsOutlivesTheSignUpScreen() {
        SettingsActivity settings = openSettings();
        // The default region is chosen by its label.
        TestSupport.choose(settings, RegionController.PREF_DEFAULT_REGION, "Denver, CO, USA");
        TestSupport.tapRow(settings, "pref_transport_modes");
        // getNextStartedActivity takes this intent off the recorded queue, so the one openSignUp
        // reads next is the sign-up intent.
        assertEquals(VisibleVehicleActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        openSignUp(settings);
        // Lets pending main-thread work run before checking that the chosen region is still the
        // default.
        shadowOf(getMainLooper()).idle();
        assertEquals("Denver, CO, USA", RegionController.getInstance(app).getDefaultRegion().getName());
    }
}
