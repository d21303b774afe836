/*
 * Keeps the signed-in user's session in the app's default SharedPreferences and runs the account
 * flows against the trip SDK. Sign-up and login share one chain. The account service returns a
 * token, which is written to preferences at once. The default location is then resolved to a
 * Region, and the favorite service fetches the User for that region. The full record is saved,
 * handed to the callback, and the device is registered for notifications. Logout clears the stored
 * fields, and getUserLogged reads them back, treating a stored token as the sign of a session.
 */
package com.meldanex.lago.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.elrilin.android.common.model.Location;
import com.elrilin.android.common.model.Region;
import com.elrilin.android.tripkit.RegionService;
import com.elrilin.android.tripkit.TripKit;
import com.elrilin.android.tripkit.account.AccountComponent;
import com.elrilin.android.tripkit.account.AccountService;
import com.elrilin.android.tripkit.account.DaggerAccountComponent;
import com.elrilin.android.tripkit.account.ImmutableLogInBody;
import com.elrilin.android.tripkit.account.ImmutableSignUpBody;
import com.elrilin.android.tripkit.account.LogInResponse;
import com.elrilin.android.tripkit.booking.LogOutResponse;
import com.elrilin.android.tripkit.account.SignUpResponse;
import com.meldanex.lago.controller.sdk.AccountServiceSdkTemp;
import com.meldanex.lago.controller.sdk.FavoriteServiceSdkTemp;
import com.meldanex.lago.datamodel.User;
import com.meldanex.lago.util.LogUtils;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Obtained only through getInstance, because the constructor is private; every caller shares the
 * context and service objects created on the first call.
 */
public class AccountController {

    private static final String TAG = LogUtils.makeLogTag(AccountController.class);

    //Keys for SharedPreferences
    private static final String PREF_USER_NAME = "PREF_USER_NAME";
    private static final String PREF_USER_EMAIL = "PREF_USER_EMAIL";
    /**
     * The key getUserLogged checks first: a session exists only while this key holds a value.
     */
    private static final String PREF_USER_TOKEN = "PREF_USER_TOKEN";
    private static final String PREF_USER_ID = "PREF_USER_ID";
    private static final String PREF_USER_LYFT_BOOKED_URL = "PREF_USER_LYFT_BOOKED_URL";
    private static final String PREF_USER_LYFT_BOOKED_COST = "PREF_USER_LYFT_BOOKED_COST";
    /**
     * Stored as a boolean and read back as false when the key is absent.
     */
    private static final String PREF_USER_FROM_SILENT_LOGIN = "PREF_USER_FROM_SILENT_LOGIN";

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static AccountController _instance;

    /**
     * Used for every preferences read and write and for reaching the RegionController.
     */
    private Context mApplicationContext;

    private FavoriteServiceSdkTemp mFavoriteService;

    private AccountServiceSdkTemp mAccountService;

    /**
     * Dagger component built over the TripKit singleton; it supplies the AccountService used by
     * signUp, login and logOut.
     */
    private AccountComponent mAccountComponent;

    private AccountController(Context applicationContext) {
        mApplicationContext = applicationContext;
        mFavoriteService = new FavoriteServiceSdkTemp(mApplicationContext);
        mAccountService = new AccountServiceSdkTemp(mApplicationContext);

        mAccountComponent = DaggerAccountComponent.builder().tripKit(TripKit.singleton()).build();

    }

    /**
     * Lazy initialisation: the context passed on the first call is stored, and context arguments
     * on later calls are ignored.
     */
    public static AccountController getInstance(Context theContext) {
        if (_instance == null)
            _instance = new AccountController(theContext);

        return _instance;
    }

    /**
     * The result arrives through the callback. onSuccess gets the User saved from the entered name
     * and email, the stored token and the server's user id. onError gets the first failure from
     * any step of the chain.
     */
    public void signUp(final String theName, final String theEmail, final String thePassword,
                       final GenericCallback<User> callback) {


        AccountService accountService = mAccountComponent.accountService();
        // The region lookup needs the app's default location, which is read once before the
        // request starts.
        final Location defaultRegion = RegionController.getInstance(mApplicationContext).getDefaultRegion();
        final RegionService regionService = TripKit.singleton().getRegionService();


        accountService.signUpAsync(ImmutableSignUpBody.builder().name(theName).username(theEmail).password(thePassword).build())
                .flatMap(new Func1<SignUpResponse, Observable<User>>() {
                    @Override
                    public Observable<User> call(SignUpResponse signUpResponse) {
                        // The token is persisted right away, with name and id passed as null.
                        // putString with null removes those keys, so until the second save
                        // getUserLogged returns a User with an empty name and id.
                        saveUser(null, theEmail, signUpResponse.userToken(), null, false);
                        return regionService.getRegionByLocationAsync(defaultRegion)
                                .flatMap(new Func1<Region, Observable<User>>() {
                                    @Override
                                    public Observable<User> call(Region region) {
                                        // Fetches the user record for the resolved region; its
                                        // user id completes the stored session.
                                        return mFavoriteService.getUser(region);
                                    }
                                });
                    }
                })
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        // Reads back the token written in the first step, so the final save keeps
                        // the token from the sign-up response.
                        User userLogged = getUserLogged();
                        // The second save overwrites all five keys, and the name comes from the
                        // form rather than from the server.
                        callback.onSuccess(saveUser(theName, theEmail, userLogged.getToken(), user.getUserID(), false));
                        // Registration runs only after the full record has been stored.
                        registerDeviceForNotifications();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onError(throwable);
                    }
                });
    }

    /**
     * Follows the same chain as signUp. It differs in the request body and in the final save,
     * which takes the name from the fetched User because none is entered here.
     */
    public void login(final String theEmail, final String thePassword,
                      final GenericCallback<User> callback) {

        AccountService accountService = mAccountComponent.accountService();
        final Location defaultRegion = RegionController.getInstance(mApplicationContext).getDefaultRegion();
        final RegionService regionService = TripKit.singleton().getRegionService();


        accountService.logInAsync(ImmutableLogInBody.builder().username(theEmail).password(thePassword).build())
                .flatMap(new Func1<LogInResponse, Observable<User>>() {
                    @Override
                    public Observable<User> call(LogInResponse logInResponse) {
                        saveUser(null, theEmail, logInResponse.userToken(), null, false);
                        return regionService.getRegionByLocationAsync(defaultRegion)
                                .flatMap(new Func1<Region, Observable<User>>() {
                                    @Override
                                    public Observable<User> call(Region region) {
                                        return mFavoriteService.getUser(region);
                                    }
                                });
                    }
                })
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        User userLogged = getUserLogged();
                        callback.onSuccess(saveUser(user.getName(), theEmail, userLogged.getToken(), user.getUserID(), false));
                        registerDeviceForNotifications();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onError(throwable);
                    }
                });
    }

    /**
     * Stored fields are cleared only when the server confirms the logout. On error the local
     * session stays and only onError is called.
     */
    public void logOut(final GenericCallback<LogOutResponse> callback) {

        AccountService accountService = mAccountComponent.accountService();
        accountService.logOutAsync()
                .subscribe(new Action1<LogOutResponse>() {
                    @Override
                    public void call(LogOutResponse logOutResponse) {
                        resetUser();
                        callback.onSuccess(logOutResponse);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onError(throwable);
                    }
                });
    }


    /**
     * Returns null when no token is stored, as before the first login or after resetUser.
     * Otherwise it rebuilds the User from all five keys, defaulting missing strings to empty and
     * the silent-login flag to false.
     */
    public User getUserLogged() {
        User user = null;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        String userToken = sp.getString(PREF_USER_TOKEN, null);
        if (userToken != null) {
            String name = sp.getString(PREF_USER_NAME, "");
            String email = sp.getString(PREF_USER_EMAIL, "");
            // The token is read again with an empty default; since the null check above passed,
            // this is the same value.
            String token = sp.getString(PREF_USER_TOKEN, "");
            String userId = sp.getString(PREF_USER_ID, "");
            boolean isFromSilentLogin = sp.getBoolean(PREF_USER_FROM_SILENT_LOGIN, false);

            user = User.buildUser(userId, name, email, token);
            user.setIsFromSilentLogin(isFromSilentLogin);
        }

        return user;
    }


    /**
     * Save in SharedPreference the LyftURL received for book a ride.
     *
     * @param theUrl the booked ride URL
     */
    public void saveLyftBookedUrl(String theUrl) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_USER_LYFT_BOOKED_URL, theUrl);
        // commit writes synchronously, and its boolean result is not checked.
        editor.commit();
    }

    public String getLyftBookedUrl() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        // Returns null when no URL has been saved.
        return sp.getString(PREF_USER_LYFT_BOOKED_URL, null);
    }

    /**
     * Save in SharedPreference the Lyft cost received for book a ride.
     *
     * @param theCost the booked ride cost
     */
    public void saveLyftBookedCost(float theCost) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(PREF_USER_LYFT_BOOKED_COST, theCost);
        editor.commit();
    }

    public float getLyftBookedCost() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        // Returns 0 when no cost was saved, so a stored cost of 0 can't be told apart from no
        // cost.
        return sp.getFloat(PREF_USER_LYFT_BOOKED_COST, 0);
    }

    /**
     * Copies every field of the given user, including its silent-login flag, into preferences;
     * loginWithSocialNetwork uses it after a successful login.
     */
    public void saveUser(User user) {
        saveUser(user.getName(), user.getEmail(), user.getToken(), user.getUserID(), user.isFromSilentLogin());
    }

    /**
     * Writes all five keys in one commit, so any key given as null is removed rather than kept. It
     * returns a new User built from the same values, so callers need not read preferences back.
     */
    private User saveUser(String theName, String theEmail, String theUserToken, String theUserId, boolean isFromSilentLogin) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_USER_NAME, theName);
        editor.putString(PREF_USER_EMAIL, theEmail);
        editor.putString(PREF_USER_TOKEN, theUserToken);
        editor.putString(PREF_USER_ID, theUserId);
        editor.putBoolean(PREF_USER_FROM_SILENT_LOGIN, isFromSilentLogin);
        editor.commit();

        User user = User.buildUser(theUserId, theName, theEmail, theUserToken);
        user.setIsFromSilentLogin(isFromSilentLogin);

        return user;
    }

    /**
     * Clears the session: with every string null the token key is removed, and getUserLogged
     * returns null afterwards.
     */
    private void resetUser() {
        saveUser(null, null, null, null, false);
    }

    /**
     * Starts a silent login only when no usable token is stored; a null and an empty token both
     * count as logged out. Once the default location resolves to a Region, the work is handed to
     * the favorite service, and failures are only logged.
     */
    public void executeSilentLoginIfNeeded() {
        User userLogged = getUserLogged();
        if (userLogged == null || userLogged.getToken() == null || userLogged.getToken().isEmpty()) {
            Location location = RegionController.getInstance(mApplicationContext).getDefaultRegion();
            final RegionService regionService = TripKit.singleton().getRegionService();
            // Both the location and the service must be present before the region lookup;
            // otherwise the attempt is skipped with an info log.
            if (location != null && regionService != null) {
                regionService.getRegionByLocationAsync(location)
                        .subscribe(new Action1<Region>() {
                            @Override
                            public void call(Region region) {
                                mFavoriteService.executeSilentLoginAndRegisterForNotifications(region);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "Silent login region lookup failed", throwable);
                            }
                        });
            } else {
                Log.i(TAG, "Ignoring execution of Silent login, getDefaultRegion() or getRegionService() is null");
            }
        } else {
            Log.i(TAG, "Ignoring execution of Silent login, a user is already logged IN:" + userLogged.getEmail());
        }
    }

    /**
     * Gets the Firebase instance token for this device and, when one exists, sends it to the
     * account service together with the resolved region. Without a token nothing is sent.
     */
    public void registerDeviceForNotifications() {
        // Getting the token to identify this device for notifications.
        final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (refreshedToken != null) {
            Location location = RegionController.getInstance(mApplicationContext).getDefaultRegion();
            RegionService regionService = TripKit.singleton().getRegionService();

            regionService.getRegionByLocationAsync(location)
                    .flatMap(new Func1<Region, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(final Region region) {
                            return mAccountService.addDeviceForNotifications(region, refreshedToken);
                        }
                    })
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isSuccessful) {
                            if (isSuccessful) {
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });

        }


    }


    /**
     * Resolves the default region, then asks the account service to log in with userTemp and the
     * named network. The callback gets true after the returned User is saved, false when the
     * service emits null, and onError on failure.
     */
    public void loginWithSocialNetwork(final User userTemp, final String theSocialNetwork,
                                       final GenericCallback<Boolean> callback) {

        Location location = RegionController.getInstance(mApplicationContext).getDefaultRegion();
        RegionService regionService = TripKit.singleton().getRegionService();

        regionService.getRegionByLocationAsync(location)
                .flatMap(new Func1<Region, Observable<User>>() {
                    @Override
                    public Observable<User> call(final Region region) {
                        return mAccountService.loginWithSocialNetwork(region, userTemp, theSocialNetwork);
                    }
                })
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        boolean loginSuccessfull = false;

                        if (user != null) {
                            saveUser(user);
                            loginSuccessfull = true;
                        }

                        callback.onSuccess(loginSuccessfull);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onError(throwable);
                    }
                });

    }
}
