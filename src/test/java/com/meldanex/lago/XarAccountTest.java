/*
 * Drives the account screens end to end under Robolectric, against an HTTP server that TestSupport
 * points the app at. Each test reaches the account activity through the first run and the main
 * screen's drawer, taps views and types into fields by resource id, then waits through
 * TestSupport.waitUntil on preferences, toasts, shown fragments or the server's own state, because
 * requests finish on background tasks. setUp must run before each test: it resets the singletons
 * so they bind to this test's application, and draws a new e-mail and mobile. Phone codes are read
 * back from the server through XarAccountEndpoints, so no test needs a real phone.
 */
package com.meldanex.lago;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.meldanex.lago.backend.XarEndPointService;
import com.meldanex.lago.backend_elrilin.ElrilinEndPointService;
import com.meldanex.lago.controller.AccountController;
import com.meldanex.lago.controller.BookingController;
import com.meldanex.lago.controller.FavoritesController;
import com.meldanex.lago.controller.RegionController;
import com.meldanex.lago.controller.TripkitController;
import com.meldanex.lago.controller.VehiclesController;
import com.meldanex.lago.controller.XarAccountManagementControllerBis;
import com.meldanex.lago.controller.XarOTPController;
import com.meldanex.lago.xar.XarAccountActivity;
import com.meldanex.lago.xar.XarCreateAccountFragment;
import com.meldanex.lago.xar.XarEditProfileFragment;
import com.meldanex.lago.xar.XarLoginFragment;
import com.meldanex.lago.xar.XarProfileFragment;
import com.meldanex.lago.xar.XarResetPasswordFragment;
import com.meldanex.lago.xar.XarUploadPhotoFragment;
import com.meldanex.lago.xar.XarVerificationNumberFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;
import standin.XarAccountEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ride-sharing account screens against the stand-in server: sign-up, phone code, log-in, profile. */
@RunWith(RobolectricTestRunner.class)
public class XarAccountTest {

    /**
     * Static, so the count carries across the fresh instance JUnit makes for each test; with
     * nanoTime it keeps e-mails apart even when two reads of the clock match.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    /**
     * Paths such as "api/..." and "account/esignup" are appended to its url() with no separator in
     * between.
     */
    private StandInServer server;
    private Application app;
    private SharedPreferences prefs;
    /** A fresh e-mail and UK mobile number for each test, as the server keeps its users for the whole run. */
    private String email;
    /**
     * The national part only; signUpOnServer and sentCode pair it with the code "44".
     * editedPhotoAndPhoneThenVerifyTheNewPhone replaces it so that sentCode looks up the new
     * number.
     */
    private String mobile;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.pointAppAtServer();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The controllers and services are process singletons holding the first test's context.
        TestSupport.resetInstances(TripkitController.class, FavoritesController.class, RegionController.class,
                VehiclesController.class, AccountController.class, BookingController.class);
        // These classes keep their instance in a field named mInstance, so they are cleared by
        // that field name rather than through resetInstances.
        TestSupport.resetSingletons("mInstance", XarAccountManagementControllerBis.class, XarOTPController.class,
                XarEndPointService.class, ElrilinEndPointService.class);
        // For example, the third test to run gives n = 3 and an address starting "rider3."
        // followed by the current nanoTime.
        int n = SEQUENCE.incrementAndGet();
        email = "rider" + n + "." + System.nanoTime() + "@example.com";
        // The remainder has at most five digits and %05d pads it with zeros, so a remainder of 42
        // gives "7911100042", ten digits in all.
        mobile = String.format("79111%05d", (int) (System.nanoTime() % 100000));
        TestSupport.runBackgroundTasksOnceTheMainThreadIsIdle();
    }

    @Test
    public void createAccountWithPhotoThenVerifyThePhoneWithTheServersCode() throws Exception {
        // A first run opens on the log-in screen, so the create-account link is in the activity's
        // view tree.
        final XarAccountActivity activity = startAccount();
        click(activity, R.id.textViewCreateAccount);
        View form = waitForScreen(activity, XarCreateAccountFragment.class).getView();
        type(form, R.id.editTextFirstName, "Ana");
        type(form, R.id.editTextLastName, "Lopez");
        type(form, R.id.textViewCountryCode, "+44");
        type(form, R.id.editTextMobileNumber, mobile);
        type(form, R.id.editTextEmail, email);
        type(form, R.id.editTextConfirmEmail, email);
        type(form, R.id.editTextPassword, "secret123");
        type(form, R.id.editTextConfirmPassword, "secret123");
        // The photo lands in the PREF_XAR_USER_PHOTO preference only after the form has read the
        // camera result, so sign-up waits for it; otherwise the sign-up would go out with no photo
        // to upload.
        takePhoto(activity, form);
        waitUntil("the photo to be read", new Callable<Boolean>() {
            public Boolean call() {
                return !prefs.getString("PREF_XAR_USER_PHOTO", "").isEmpty();
            }
        });
        form.findViewById(R.id.buttonSignUp).performClick();

        // The "verify" dialog leads to the code screen, which sends a code at once.
        final Fragment create = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitUntil("the account-created dialog", new Callable<Boolean>() {
            public Boolean call() {
                return create.getChildFragmentManager().findFragmentByTag("fragment_text_and_button_dialog") != null;
            }
        });
        // The toast is checked only once the dialog shows, when sign-up has come back.
        assertEquals("Account created successfully!", ShadowToast.getTextOfLatestToast());
        ((DialogFragment) create.getChildFragmentManager().findFragmentByTag("fragment_text_and_button_dialog"))
                .getDialog().findViewById(R.id.button).performClick();
        View verify = waitForScreen(activity, XarVerificationNumberFragment.class).getView();
        // sentCode waits until the server holds a code for this mobile and the OTP controller is
        // no longer busy.
        type(verify, R.id.editTextVerificationCode, String.valueOf(sentCode()));
        verify.findViewById(R.id.buttonVerify).performClick();
        // The validated flag is stored only when the server accepts the code, so it marks the end
        // of the request before the success panel is checked.
        waitUntil("the phone to be verified", new Callable<Boolean>() {
            public Boolean call() {
                return prefs.getBoolean("PREF_XAR_USER_MOBILE_VALIDATED", false);
            }
        });
        assertEquals(View.VISIBLE, verify.findViewById(R.id.linearLayoutSuccessfullyVerified).getVisibility());

        // The photo upload that sign-up started runs on its own; the profile shows it once stored.
        waitUntil("the photo to be uploaded", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Asks the server for the large image of the user id stored at sign-up, with the
                // stored token; only a 200 ends the wait, so a photo still on its way keeps the
                // loop going.
                HttpURLConnection photo = (HttpURLConnection) new URL(server.url() + "api/user/image/large/"
                        + prefs.getString("PREF_XAR_USER_ID", "")).openConnection();
                photo.setRequestProperty("userToken", prefs.getString("PREF_XAR_USER_TOKEN", ""));
                return photo.getResponseCode() == 200;
            }
        });

        // "View your profile": the server's user, with the phone verified and the uploaded photo.
        verify.findViewById(R.id.buttonViewYourProfile).performClick();
        View profile = waitForProfile(activity);
        assertEquals("Ana Lopez", text(profile, R.id.textViewDriverName));
        assertEquals(mobile, text(profile, R.id.editTextMobileNumber));
        // Phone verified, so its button is hidden; the e-mail was never verified, so its button
        // stays.
        assertEquals(View.GONE, profile.findViewById(R.id.buttonVerifyPhone).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.buttonVerifyEmail).getVisibility());
        assertTrue(prefs.getString("PREF_XAR_IMAGE_LARGE_URL", "").startsWith(server.url() + "api/user/image/large/"));
    }

    @Test
    public void logInShowsTheProfileResendsTheEmailAndSignsOut() throws Exception {
        // The account is made over HTTP, so this test starts straight at the log-in form.
        signUpOnServer();
        XarAccountActivity activity = startAccount();
        View login = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPassword, "wrong-password");
        login.findViewById(R.id.buttonLogin).performClick();
        waitForToast("Wrong e-mail or password");
        // A refused log-in stores no token.
        assertNull(prefs.getString("PREF_XAR_USER_TOKEN", null));

        type(login, R.id.editTextPassword, "secret123");
        login.findViewById(R.id.buttonLogin).performClick();
        // A good log-in finishes this activity, so the profile is reached through the screen it
        // started.
        activity = profileAfterLogIn(activity);
        View profile = waitForProfile(activity);
        assertEquals(email, text(profile, R.id.editTextEmail));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.buttonVerifyPhone).getVisibility());

        profile.findViewById(R.id.buttonVerifyEmail).performClick();
        waitForToast("Verification email sent successfully");

        profile.findViewById(R.id.buttonSignOut).performClick();
        waitForToast("Successfully logged out");
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // assertEquals on the whole flag set means sign-out adds no flags beyond these two.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertNull(prefs.getString("PREF_XAR_USER_TOKEN", null));
        // The main screen's next account screen starts at the log-in again.
        Activity next = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTrue(rideSharing(next).getSupportFragmentManager().findFragmentById(R.id.container) instanceof XarLoginFragment);
    }

    @Test
    public void facebookLogInThenAddAnEmailInTheProfile() throws Exception {
        // No signUpOnServer here: the Facebook button logs in without an account made beforehand.
        XarAccountActivity activity = startAccount();
        click(activity, R.id.buttonFacebookLogin);
        activity = profileAfterLogIn(activity);
        View profile = waitForProfile(activity);
        // A Facebook log-in brings no e-mail, so the field starts empty.
        assertEquals("", text(profile, R.id.editTextEmail));

        profile.findViewById(R.id.textViewEdit).performClick();
        View edit = waitForScreen(activity, XarEditProfileFragment.class).getView();
        type(edit, R.id.editTextEmail, email);
        // The edit screen's save button carries the id buttonSignUp.
        edit.findViewById(R.id.buttonSignUp).performClick();
        waitForToast("Email Updated");
        // Back on the profile, the new address comes from the server as an alias.
        profile = waitForProfile(activity);
        assertEquals(email, text(profile, R.id.editTextEmail));
        // An e-mail added after a Facebook log-in is stored as an alias.
        assertTrue(prefs.getBoolean("PREF_XAR_IS_ALIAS", false));
    }

    @Test
    public void editedFiltersReachTheServerAndShowOnTheProfile() throws Exception {
        signUpOnServer();
        XarAccountActivity activity = logIn();
        click(activity, R.id.textViewEdit);
        View edit = waitForScreen(activity, XarEditProfileFragment.class).getView();
        // Each click toggles its box from the state loaded from the server; signUpOnServer sent
        // smoker and talker as false, so these clicks turn them on.
        edit.findViewById(R.id.checkboxSmoker).performClick();
        edit.findViewById(R.id.checkboxTalker).performClick();
        edit.findViewById(R.id.checkboxFemaleDriver).performClick();
        edit.findViewById(R.id.buttonSignUp).performClick();
        waitForToast("Filters updated");

        // Back on the profile, which loads the user from the server again.
        edit.findViewById(R.id.imageButtonCancel).performClick();
        View profile = waitForProfile(activity);
        assertTrue(((CheckBox) profile.findViewById(R.id.ImageViewTriStatesSmoker)).isChecked());
        assertTrue(((CheckBox) profile.findViewById(R.id.ImageViewTriStatesTalker)).isChecked());
        assertTrue(((CheckBox) profile.findViewById(R.id.checkboxFemaleDriver)).isChecked());
        assertFalse(((CheckBox) profile.findViewById(R.id.checkboxMaleDriver)).isChecked());
    }

    @Test
    public void editedPhotoAndPhoneThenVerifyTheNewPhone() throws Exception {
        signUpOnServer();
        XarAccountActivity activity = logIn();
        click(activity, R.id.textViewEdit);
        View edit = waitForScreen(activity, XarEditProfileFragment.class).getView();
        // On the edit screen the photo is uploaded as soon as it is picked, which the toast
        // confirms.
        takePhoto(activity, edit);
        waitForToast("Image Updated!");

        // An invalid number is refused before any request: no spinner is left.
        type(edit, R.id.editTextMobileNumber, "123");
        edit.findViewById(R.id.buttonSignUp).performClick();
        waitForToast(app.getString(R.string.invalid_phone_number));
        // The loading dialog is looked up by tag in the activity's manager; its absence shows no
        // request was started.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("XarLoadingFragmentDialog"));

        // The prefix "79112" differs from setUp's "79111", so the new number never equals the old
        // one, whatever the clock gives.
        final String newMobile = String.format("79112%05d", (int) (System.nanoTime() % 100000));
        type(edit, R.id.editTextMobileNumber, newMobile);
        edit.findViewById(R.id.buttonSignUp).performClick();
        waitForToast("Mobile Number Updated!");
        View profile = waitForProfile(activity);
        assertEquals(newMobile, text(profile, R.id.editTextMobileNumber));
        assertTrue(prefs.getString("PREF_XAR_IMAGE_LARGE_URL", "").startsWith(server.url() + "api/user/image/large/"));

        profile.findViewById(R.id.buttonVerifyPhone).performClick();
        View verify = waitForScreen(activity, XarVerificationNumberFragment.class).getView();
        // sentCode reads this field, so it must hold the new number before the code is looked up.
        mobile = newMobile;
        type(verify, R.id.editTextVerificationCode, String.valueOf(sentCode()));
        verify.findViewById(R.id.buttonVerify).performClick();
        waitUntil("the new phone to be verified", new Callable<Boolean>() {
            public Boolean call() {
                return prefs.getBoolean("PREF_XAR_USER_MOBILE_VALIDATED", false);
            }
        });
        verify.findViewById(R.id.buttonViewYourProfile).performClick();
        assertEquals(View.GONE, waitForProfile(activity).findViewById(R.id.buttonVerifyPhone).getVisibility());
    }

    @Test
    public void aWrongCodeFailsAndAResentCodeVerifies() throws Exception {
        signUpOnServer();
        XarAccountActivity activity = logIn();
        click(activity, R.id.buttonVerifyPhone);
        final View verify = waitForScreen(activity, XarVerificationNumberFragment.class).getView();
        // Read before the empty click so that the wrong code below is built from the code actually
        // sent.
        int first = sentCode();
        // Verify with no code typed sends nothing, so the processing overlay stays hidden.
        verify.findViewById(R.id.buttonVerify).performClick();
        assertEquals(View.GONE, verify.findViewById(R.id.relativeLayoutProcessingNumber).getVisibility());
        // Adding one never matches the sent code; 999999 would become the seven-digit 1000000, so
        // it wraps to 100000, and 123456 becomes 123457.
        type(verify, R.id.editTextVerificationCode, String.valueOf(first == 999999 ? 100000 : first + 1));
        verify.findViewById(R.id.buttonVerify).performClick();
        waitUntil("the failed panel", new Callable<Boolean>() {
            public Boolean call() {
                return verify.findViewById(R.id.linearLayoutVerificationFailed).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(prefs.getBoolean("PREF_XAR_USER_MOBILE_VALIDATED", false));

        // Two minutes without a code: the countdown ends and the resend link comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        // At zero the countdown shows a bare "0" and the activity shows its title, text and button
        // dialog.
        assertEquals("0", text(verify, R.id.textViewCountDown));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("XarTitleTextButtonDialogFragment"));
        verify.findViewById(R.id.buttonResendVerificationCode).performClick();
        waitUntil("the resent panel", new Callable<Boolean>() {
            public Boolean call() {
                return verify.findViewById(R.id.linearLayoutVerificationCodeResent).getVisibility() == View.VISIBLE;
            }
        });
        // A resend restarts the countdown, which then reads "01:" or "02:" followed by two digits,
        // for example "01:59".
        assertTrue(text(verify, R.id.textViewCountDown).matches("0[12]:\\d\\d"));
        // Okay closes the resent panel and leaves the form for the new code.
        verify.findViewById(R.id.buttonOkay).performClick();
        // sentCode returns the last code the server sent, so here it gives the resent one, not the
        // first.
        type(verify, R.id.editTextVerificationCode, String.valueOf(sentCode()));
        verify.findViewById(R.id.buttonVerify).performClick();
        waitUntil("the phone to be verified", new Callable<Boolean>() {
            public Boolean call() {
                return prefs.getBoolean("PREF_XAR_USER_MOBILE_VALIDATED", false);
            }
        });
    }

    @Test
    public void resetPasswordAnswersForAKnownAndAnUnknownEmail() throws Exception {
        signUpOnServer();
        XarAccountActivity activity = startAccount();
        click(activity, R.id.textViewForgotPassword);
        View reset = waitForScreen(activity, XarResetPasswordFragment.class).getView();
        // Prefixing the test's address gives one no account uses, for example "nobodyrider3." and
        // so on.
        type(reset, R.id.editTextEmailReset, "nobody" + email);
        reset.findViewById(R.id.buttonSubmit).performClick();
        waitForToast("No account uses this e-mail");

        type(reset, R.id.editTextEmailReset, email);
        reset.findViewById(R.id.buttonSubmit).performClick();
        waitForToast(app.getString(R.string.reset_email_sent));
        // A sent reset e-mail returns to the log-in screen.
        waitForScreen(activity, XarLoginFragment.class);
    }

    // ---------------------------------------------------------------------------------------------

    /** Starts the activity the screen started last. */
    private static Activity next(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call moves on to
        // a later start; setup runs create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The first run from the launcher to the main screen, whose drawer's ride-sharing row opens the account screen. */
    private XarAccountActivity startAccount() throws Exception {
        // firstRun gives the main screen after the launcher, and its drawer row opens the account
        // activity.
        return rideSharing(TestSupport.firstRun().get());
    }

    /** Taps the drawer's ride-sharing row; returns the account screen it opens. */
    private static XarAccountActivity rideSharing(Activity from) throws Exception {
        TestSupport.tapDrawer(from, R.string.drawer_ride_sharing);
        // The cast fails if the drawer row started any other activity.
        return (XarAccountActivity) next(from);
    }

    /** Logged in from the drawer, the account screen gives way to my rides, whose drawer opens the profile. */
    private static XarAccountActivity profileAfterLogIn(XarAccountActivity activity) throws Exception {
        // Waits for the account activity to finish, then opens the drawer of the screen it
        // started; while logged in, that row opens the account screen on the profile.
        waitUntil("the log-in", activity::isFinishing);
        return rideSharing(next(activity));
    }

    /** Logs in on the account screen with the account signUpOnServer made, up to the loaded profile. */
    private XarAccountActivity logIn() throws Exception {
        XarAccountActivity activity = startAccount();
        // The log-in fragment is the one in the container when the account screen first opens.
        View login = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPassword, "secret123");
        login.findViewById(R.id.buttonLogin).performClick();
        activity = profileAfterLogIn(activity);
        waitForProfile(activity);
        return activity;
    }

    /** An account with a +44 mobile, as the sign-up form sends it. */
    private void signUpOnServer() throws Exception {
        // Posts the same JSON the sign-up form builds, with "44" and no plus; the e-mail and
        // mobile hold only letters, digits, dots and the at sign, so they need no escaping in the
        // string.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "account/esignup").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write(("{\"username\":\"" + email + "\",\"password\":\"secret123\",\"givenName\":\"Ana\",\"surname\":\"Lopez\","
                + "\"appData\":{\"gender\":\"Male\",\"smoker\":false,\"talker\":false},"
                + "\"phone\":{\"phoneCode\":\"44\",\"phone\":\"" + mobile + "\",\"type\":\"mobile\"}}").getBytes(StandardCharsets.UTF_8));
        out.close();
        // Any other status fails the test before it reaches the screens.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /** The code the server sent last to the test's mobile. */
    private int sentCode() {
        // The lookup is by country code and national number, matching what the app sends.
        final XarAccountEndpoints accounts = XarAccountEndpoints.of(server);
        waitUntil("a code for the phone", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The screen can check a code once the controller has the server's answer.
                Field busy = XarOTPController.class.getDeclaredField("mBusy");
                busy.setAccessible(true);
                // Both must hold: the server has a code for this mobile and the controller holds
                // no request in flight.
                return accounts.phoneCode("44", mobile) != null && !busy.getBoolean(XarOTPController.getInstance(app));
            }
        });
        // Looked up again after the wait, so it returns the code the server holds at that point.
        return accounts.phoneCode("44", mobile);
    }

    /** The camera, through the photo sheet, gives a small bitmap. */
    private void takePhoto(XarAccountActivity activity, View form) {
        // Granting the camera permission up front lets the sheet open the camera with no
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.textViewUploadPhoto).performClick();
        // Runs the pending transaction so the photo sheet is added and can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag(XarUploadPhotoFragment.TAG);
        sheet.getView().findViewById(R.id.textViewTakePhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // A camera capture started with no output file returns its thumbnail bitmap under the
        // "data" extra; 48 by 36 keeps it small.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888));
        // Hands the result to the activity's onActivityResult as the camera would.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, data);
    }

    /**
     * Returns the profile's view once the user has loaded, not only once the fragment is on
     * screen.
     */
    private View waitForProfile(final XarAccountActivity activity) {
        final XarProfileFragment profile = (XarProfileFragment) waitForScreen(activity, XarProfileFragment.class);
        waitUntil("the profile to load", new Callable<Boolean>() {
            public Boolean call() {
                // The name is written once the user has come from the server.
                return profile.getView() != null && !text(profile.getView(), R.id.textViewDriverName).isEmpty();
            }
        });
        return profile.getView();
    }

    /**
     * Waits until the container holds a fragment of the given class that is both resumed and
     * visible, then looks it up again so the caller gets the one shown.
     */
    private static Fragment waitForScreen(final FragmentActivity activity, final Class<? extends Fragment> type) {
        waitUntil(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                return type.isInstance(shown) && shown.isResumed() && shown.isVisible();
            }
        });
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Only the latest toast is compared, so a wait whose text matches the previous toast is
     * already true.
     */
    private static void waitForToast(final String text) {
        waitUntil("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * All waits go through TestSupport, which decides how long to try and how to report the named
     * condition.
     */
    private static void waitUntil(String what, Callable<Boolean> condition) {
        TestSupport.waitUntil(what, condition);
    }

    private static void click(Activity activity, int id) {
        // Looks in the whole activity's view tree, not in a single fragment's view.
        activity.findViewById(id).performClick();
    }

    /**
     * Setting the text runs the field's text watchers as typing would.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Works for any TextView, EditText included, and returns the text as a plain String.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
