package com.norvelin.skysafari.scparse;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.norvelin.skysafari.AppActivity;
import com.norvelin.skysafari.BuildConfig;
import com.norvelin.skysafari.CommonFragment;
import com.norvelin.skysafari.LiveSkyAccountLoginFragment;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.Settings;
import com.norvelin.skysafari.SkySafariActivity;
import com.norvelin.skysafari.SkySafariApp;
import com.norvelin.skysafari.Utility;

import java.util.List;

import bolts.AggregateException;

/**
 * The LiveSky (Parse) hub of the app: sets Parse up, tells whether the server can be used and data
 * synced with it, sorts Parse errors, shows the package's alerts on the current activity, and
 * passes the activity's resume, pause and LiveSky links on to the current user.
 */
public class SCParse {
    private static final String PARSE_APPLICATION_ID = "PARSE_APPLICATION_ID";
    private static final String PARSE_CLIENT_KEY = "PARSE_CLIENT_KEY";

    /**
     * Default shared preference holding the Parse server URL. When it is unset, the server is
     * https://LIVESKY_HOSTNAME/parse.
     */
    public static final String SERVER_URL_KEY = "LiveSkyServerURL";
    private static final String NOT_BACKING_UP_KEY = "LiveSkyNotBackingUp";
    private static final String FOVS_CREATED_KEY_PREFIX = "LiveSkyFOVsCreated_";
    private static final String SIGN_UP_ALERT_SHOWN_KEY = "LiveSkySignUpAlertShown";

    private static SCParse inst;
    public static SCParse inst() {
        if (inst == null) {
            inst = new SCParse();
        }
        return inst;
    }

    public static boolean doesParse() {
        return SkySafariApp.DOES_PARSE;
    }

    /**
     * Registers the app's Parse classes, then initialises Parse with the local datastore and an
     * automatic (anonymous) current user, so SCParseUser.currentUser() is never null.
     */
    public static void onCreate(Application application) {
        inst().owner = application;

        ParseObject.registerSubclass(SCParseUser.class);
        ParseObject.registerSubclass(Equipment.class);
        ParseObject.registerSubclass(EquipmentSettings.class);
        ParseObject.registerSubclass(FOVIndicator.class);
        ParseObject.registerSubclass(ImagingSchedule.class);
        ParseObject.registerSubclass(ObservingList.class);
        ParseObject.registerSubclass(ObservingListAux.class);
        ParseObject.registerSubclass(ObservingSession.class);
        ParseObject.registerSubclass(ObservingSite.class);
        ParseObject.registerSubclass(ObservingStatus.class);
        ParseObject.registerSubclass(ObservingStatusStatistics.class);
        ParseObject.registerSubclass(SavedSettings.class);
        ParseObject.registerSubclass(SavedSkyEvent.class);
        ParseObject.registerSubclass(SkyObjectImage.class);
        ParseObject.registerSubclass(SkyObjectObservation.class);
        ParseObject.registerSubclass(StaticEquipment.class);
        ParseObject.registerSubclass(StaticObservingList.class);
        ParseObject.registerSubclass(StaticSavedSkyEvent.class);
        ParseObject.registerSubclass(UserClientInfo.class);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
        String serverURL = prefs.getString(SERVER_URL_KEY, "https://" + BuildConfig.LIVESKY_HOSTNAME + "/parse");
        Parse.initialize(new Parse.Configuration.Builder(application)
                .applicationId(PARSE_APPLICATION_ID)
                .clientKey(PARSE_CLIENT_KEY)
                .server(serverURL)
                .enableLocalDataStore()
                .build());
        ParseUser.enableAutomaticUser();
        inst().initialized = true;
    }

    private Context owner;
    private SkySafariActivity activity;
    private boolean initialized;
    private boolean isPaused;
    private boolean liveSkyAccountLoginIsOpen;

    private SCParse() {
    }

    public Context getOwner() {
        return owner != null ? owner : SkySafariApp.getInstance();
    }

    public String getStringFromOwner(int resId) {
        return getOwner().getString(resId);
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getOwner());
    }

    public SkySafariActivity getActivity() {
        return activity;
    }

    public void setActivity(SkySafariActivity activity) {
        this.activity = activity;
    }

    /**
     * The activity alerts are shown on: the one set here, else the current one.
     */
    private Activity getAlertActivity() {
        return activity != null ? activity : AppActivity.currentActivity;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Set while the device's network is given over to a telescope's own Wi-Fi, so LiveSky is not
     * reachable.
     */
    public void setIsPaused(boolean paused) {
        isPaused = paused;
    }

    public boolean isParseServerConnected() {
        if (!initialized || isPaused) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getOwner().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isLiveSkyAccountLoginOpen() {
        return liveSkyAccountLoginIsOpen;
    }

    public void setLiveSkyAccountLoginIsOpen(boolean open) {
        liveSkyAccountLoginIsOpen = open;
    }

    /**
     * The user's choice in the storage settings not to back data up to LiveSky.
     */
    public boolean getUserNotBackingUp() {
        return getPreferences().getBoolean(NOT_BACKING_UP_KEY, false);
    }

    public void setUserNotBackingUp(boolean notBackingUp) {
        getPreferences().edit().putBoolean(NOT_BACKING_UP_KEY, notBackingUp).apply();
    }

    /**
     * Whether the current user's default field-of-view indicators were made, kept per user.
     */
    public boolean getFOVsCreated() {
        return getPreferences().getBoolean(fovsCreatedKey(), false);
    }

    public void setFOVsCreated(boolean created) {
        getPreferences().edit().putBoolean(fovsCreatedKey(), created).apply();
    }

    private String fovsCreatedKey() {
        SCParseUser user = SCParseUser.currentUser();
        String userId = user != null ? user.getObjectId() : null;
        return FOVS_CREATED_KEY_PREFIX + (userId != null ? userId : "");
    }

    public String getLocationName() {
        if (activity != null) {
            return activity.getSettings().getLocationName();
        }
        return Settings.gpsLocationName();
    }

    //
    // Syncing
    //

    public boolean dontSyncDataWithServer() {
        return dontSyncDataWithServerWithReason() != null;
    }

    /**
     * Null when data can be synced with the server; otherwise why not: Parse is not set up, the
     * user does not back up to LiveSky, the server is not reachable, or the current user has no
     * account on the server yet.
     */
    public ParseException dontSyncDataWithServerWithReason() {
        if (!initialized) {
            return new ParseException(ParseException.NOT_INITIALIZED, getStringFromOwner(R.string.scparse_noconnection));
        }
        if (getUserNotBackingUp()) {
            return new ParseException(ParseException.OTHER_CAUSE, getStringFromOwner(R.string.setstorage_notBackingUp));
        }
        if (!isParseServerConnected()) {
            return new ParseException(ParseException.CONNECTION_FAILED, getStringFromOwner(R.string.scparse_noconnection));
        }
        SCParseUser user = SCParseUser.currentUser();
        if (user == null || user.isAnonymous()) {
            return new ParseException(ParseException.SESSION_MISSING, getStringFromOwner(R.string.scparse_noconnection));
        }
        return null;
    }

    /**
     * Resuming syncs the current user: local data first, then login and the server, and the sync
     * timer runs again. Pausing stops the timer.
     */
    public void onResume() {
        if (!initialized) {
            return;
        }
        SCParseUser.currentUser().synchronizeLocallyOnStartup();
    }

    public void onPause() {
        if (!initialized) {
            return;
        }
        SCParseUser.currentUser().synchronizeTimerStop();
    }

    //
    // Errors
    //

    /**
     * No error, or one that goes away by itself (no connection, timeout, server busy).
     */
    public boolean errorCanSyncWithServerLater(ParseException e) {
        if (e == null) {
            return true;
        }
        switch (e.getCode()) {
            case ParseException.CONNECTION_FAILED:
            case ParseException.TIMEOUT:
            case ParseException.EXCEEDED_QUOTA:
            case ParseException.REQUEST_LIMIT_EXCEEDED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Errors after which no further request of a sync can succeed: the server is out of reach or
     * the session is not valid. Errors about single objects are not among them.
     */
    public boolean errorShouldStopSyncWithServer(ParseException e) {
        if (e == null) {
            return false;
        }
        switch (e.getCode()) {
            case ParseException.CONNECTION_FAILED:
            case ParseException.TIMEOUT:
            case ParseException.NOT_INITIALIZED:
            case ParseException.EXCEEDED_QUOTA:
            case ParseException.REQUEST_LIMIT_EXCEEDED:
            case ParseException.SESSION_MISSING:
            case ParseException.INVALID_SESSION_TOKEN:
            case ParseException.INVALID_LINKED_SESSION:
                return true;
            default:
                return false;
        }
    }

    /**
     * A batch request (saveAll, fetchAll) that failed for several objects, each with its own
     * error.
     */
    public boolean errorRepresentsMultiple(ParseException e) {
        return e != null && e.getCause() instanceof AggregateException;
    }

    /**
     * Logs a failure. An invalid session marks the current user, so the next sync logs in again.
     */
    public void errorHandleFailure(String tag, String operation, ParseException e) {
        if (e == null) {
            return;
        }
        SCParseLog.w(tag, operation + " failed: " + e.getCode() + " " + e.getMessage());
        errorHandleParseError(e);
    }

    public void errorHandleSuccessOrFailure(String tag, String operation, ParseException e) {
        if (e == null) {
            SCParseLog.d(tag, operation + " succeeded");
        } else {
            errorHandleFailure(tag, operation, e);
        }
    }

    public void errorHandleParseError(ParseException e) {
        if (e != null && e.getCode() == ParseException.INVALID_SESSION_TOKEN && SCParseUser.currentUser() != null) {
            SCParseUser.currentUser().setHasInvalidToken(true);
        }
    }

    //
    // User interface
    //

    public void showSpinner(boolean show) {
        if (activity != null) {
            activity.showActivity(show);
        }
    }

    public void showAlert(String title, String message, DialogInterface.OnClickListener listener) {
        Activity alertActivity = getAlertActivity();
        if (alertActivity == null) {
            SCParseLog.w("SCParse/.....ALERT", title + ": " + message);
            return;
        }
        Utility.showAlert(alertActivity, title, message, listener);
    }

    /**
     * okTitle is the positive button, cancelTitle the negative one.
     */
    public void showAlertOKCancel(String title, String message, String okTitle, String cancelTitle, DialogInterface.OnClickListener listener) {
        Activity alertActivity = getAlertActivity();
        if (alertActivity == null) {
            SCParseLog.w("SCParse/.....ALERT", title + ": " + message);
            return;
        }
        Utility.showAlertOKCancel(alertActivity, title, message, okTitle, cancelTitle, listener);
    }

    /**
     * Shows the message for the given number of seconds.
     */
    public void showAlertWithoutButtons(String title, String message, int seconds) {
        Activity alertActivity = getAlertActivity();
        if (alertActivity == null) {
            SCParseLog.w("SCParse/.....ALERT", title + ": " + message);
            return;
        }
        Utility.showAlertWithoutButtons(alertActivity, title, message, seconds * 1000);
    }

    public void showConnectivityAlert(String message) {
        showAlert(getStringFromOwner(R.string.generic_app_nointernetconnection), message, null);
    }

    public void showDamagedOpaqueCredentialsAlert(String username) {
        showAlert(getStringFromOwner(R.string.scparse_user_loginfailure_title),
                String.format(getStringFromOwner(R.string.scparse_user_damagedcredentials_format), username), null);
    }

    public void showLostOpaqueCredentialsAlert(String username) {
        showAlert(getStringFromOwner(R.string.scparse_user_loginfailure_title),
                String.format(getStringFromOwner(R.string.scparse_user_lostcredentials_format), username), null);
    }

    /**
     * Asks a user who has not signed up for LiveSky to do so, once on this device.
     */
    public void doSignUpAlert() {
        if (getPreferences().getBoolean(SIGN_UP_ALERT_SHOWN_KEY, false) || getAlertActivity() == null) {
            return;
        }
        getPreferences().edit().putBoolean(SIGN_UP_ALERT_SHOWN_KEY, true).apply();
        showAlert(getStringFromOwner(R.string.settings_mess_signUpForLiveSky), getStringFromOwner(R.string.scparse_user_notsignedup), null);
    }

    /**
     * Opens the login screen for a signed-up user who must log in again, with the email filled in.
     */
    public void showModalLogin(String username, String title) {
        if (SkySafariActivity.currentInstance == null) {
            return;
        }
        LiveSkyAccountLoginFragment loginFragment = new LiveSkyAccountLoginFragment();
        loginFragment.setAsModal(username);
        CommonFragment.addFragment(loginFragment, R.id.mainContentView);
        SkySafariActivity.currentInstance.getFragmentManager().executePendingTransactions();
        loginFragment.setTitle(title);
    }

    public void goToWebPortal() {
        Activity alertActivity = getAlertActivity();
        if (alertActivity == null) {
            return;
        }
        alertActivity.startActivity(new Intent(Intent.ACTION_VIEW, RemoteConfig.getWebPortalURLWithCurrentUsername(true)));
    }

    /**
     * Takes a LiveSky skycast link, https://LIVESKY_HOSTNAME/skycast/<ObservingStatus id> (see
     * ObservingStatus.getShareURL), and asks the user to follow that skycast. Returns false for any
     * other intent. The link is taken off the intent, so a later resume does not ask again.
     */
    public boolean handleIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || uri.getHost() == null || !uri.getHost().equalsIgnoreCase(BuildConfig.LIVESKY_HOSTNAME)) {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2 || !segments.get(0).equals(UserObservingStatus.SKYCAST_API)) {
            return false;
        }
        intent.setData(null);
        if (initialized) {
            SCParseUser.currentUser().getUserObservingStatus().askToBeginFollowingObservingStatus(segments.get(1));
        }
        return true;
    }
}
