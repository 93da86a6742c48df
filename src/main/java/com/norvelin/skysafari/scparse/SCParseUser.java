/*
 * Extends the Parse user class with the app's account lifecycle. It classifies a user as
 * anonymous, opaque (random UUID username and password, no email), signed up (has an email) or
 * verified, and moves users between those states. Sign-up validates its input and first turns an
 * anonymous user into an opaque one, retrying on username collisions, then saves the lowercased
 * email as both email and username. Most failures go to alert dialogs, and the caller's callback
 * runs only when the alert is dismissed. A Handler timer re-posts itself while this object is the
 * current user, and each tick decides whether synchronizePeriodically runs, using the shared
 * lastSynchronizeTime, syncFrequency and syncTimerRunning fields.
 */
package com.norvelin.skysafari.scparse;

import android.content.DialogInterface;
import android.os.Handler;

import com.parse.CountCallback;
import com.parse.FunctionCallback;
import com.parse.ParseACL;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.Utility;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Maps this subclass onto Parse's built-in "_User" class.
 */
@ParseClassName("_User")
public class SCParseUser extends ParseUser implements SCParseObjectLogging {

    /* Related functionality lives in the separate UserData, UserObservingStatus
     * and UserObservingStatusStatistics helper objects, each of which holds a
     * reference back to this user.
     */
    public static final String KEY_MEMBERLEVEL             = "memberLevel";
    /**
     * Read with getBoolean in isVerified, so a missing value counts as not verified.
     */
    public static final String KEY_EMAILVERIFIED           = "emailVerified";

    /**
     * The timer and startup paths compare the result by identity (==) with this object to tell
     * whether this user is still the active one.
     */
    public static  SCParseUser currentUser () {
        return SCParseUserMgr.inst().currentUser();
    }

    /**
     * The helper objects are built eagerly with a back reference to this user; the getters below
     * rebuild any that are null.
     */
    private UserData                 userData = new UserData(this);
    private UserObservingStatus       userObservingStatus = new UserObservingStatus(this);
    private UserObservingStatusStatistics userObservingStatusStatistics = new UserObservingStatusStatistics(this);

    // sync state
    private double                  lastSynchronizeTime = 0;
    /**
     * Set from outside through the setter, cleared after a successful sign-up, and while true it
     * forces mustReauthenticate to true. lastSynchronizeTime, above, is in seconds; at 0 the next
     * timer tick syncs at once.
     */
    private boolean                 hasInvalidToken     = false;

    // syncing
    private double                  syncFrequency;
    /**
     * Guards both the tick body and start/stop, so a tick that was already queued does nothing
     * after synchronizeTimerStop.
     */
    private boolean                 syncTimerRunning  = false;
    /**
     * Created lazily in synchronizeTimerStart; a Handler built with no arguments posts to the
     * Looper of the thread that creates it.
     */
    private Handler                 syncTimer         = null;
    private Runnable                syncTimerTask     = null;

    /**
     * Validates the new address and then delegates to setEmailAndPassword with a null password, so
     * the password stored in Credentials is carried over to the new email.
     */
    void changeEmail(final String  email,
                     final SaveCallback  saveCallback) {
        final String title = SCParse.inst().getStringFromOwner(R.string.scparse_user_cantchangeemail_title);

        String errmsg = null;
        // An empty or null address fails here, before setEmailAndPassword could call toLowerCase
        // on it.
        if (email == null || email.length() == 0) {
            errmsg = SCParse.inst().getStringFromOwner(R.string.scparse_user_entervalidemail);
        } else if (getEmail() != null && email.equalsIgnoreCase(getEmail())) {
            errmsg = SCParse.inst().getStringFromOwner(R.string.scparse_user_sameemail);
        }
        if (errmsg != null) {
            // Builds the exception up front so that the same object reaches the callback once the
            // alert is dismissed.
            final ParseException e = new ParseException(ParseException.INVALID_EMAIL_ADDRESS, errmsg);
            SCParse.inst().showAlert(title, errmsg,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    saveCallback.done(e);
                                }
                            });
            return;
        }
        // Any error alert on this path is shown by setEmailAndPassword using this title; only the
        // success alert is shown here.
        this.setEmailAndPassword(email, null, title,
                        new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    SCParse.inst().showAlert(
                                                    SCParse.inst().getStringFromOwner(R.string.scparse_user_emailchanged_title),
                                                    getVerificationEmailMessage(),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            saveCallback.done(null);
                                                        }
                                                    });
                                } else {
                                    // handling of alerts to user is done in setEmailAndPassword
                                    saveCallback.done(e);
                                }
                            }
                        });
    }

    /**
     * Signs up with a fresh random UUID as both username and password. retries counts extra
     * attempts after a USERNAME_TAKEN failure, so a value of 3 allows up to four sign-ups in
     * total.
     */
    public void  convertToOpaqueUserRetrying(final int  retries,
                                             final SignUpCallback  signUpCallback) {
        // Each attempt, including every retry, draws new UUIDs, so a collision is not repeated
        // with the same username.
        final UUID u = UUID.randomUUID();
        final UUID v = UUID.randomUUID();
        final String un = u.toString();
        final String pwd = v.toString();

        // signUp fails with USERNAME_TAKEN (202) on a username collision, so retry with new ones
        this.setUsername(un);
        // Only the in-memory object is changed here; nothing reaches the server until
        // signUpInBackground.
        this.setPassword(pwd);

        // Don't append one user's permissions to the other
        ParseACL defaultACL = new ParseACL();
        // Passing true makes the current user's read and write access part of the default ACL for
        // objects created from now on.
        ParseACL.setDefaultACL(defaultACL, true);

        this.signUpInBackground(
                new com.parse.SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            // Only a username collision is retried, and only while retries remain;
                            // every other error, or a collision on the last attempt, falls through
                            // to the failure path.
                            if (e.getCode() == ParseException.USERNAME_TAKEN && retries > 0) {
                                // The retry gets the same callback, so the caller sees a single
                                // completion whatever the number of attempts.
                                convertToOpaqueUserRetrying((retries - 1), signUpCallback);
                                return;
                            }
                            // Logs the failure, and, for a user that was never saved and is still
                            // current, logs out so the manager can replace it.
                            SCParse.inst().errorHandleFailure("SCParse/....LOGIN",
                                            "signing up " + toLogName(), e);
                            // The username took this unsaved user's anonymity, and Parse gives
                            // no ACL for a current user that is neither saved nor anonymous: a
                            // new automatic (anonymous) user takes its place.
                            if (getObjectId() == null && SCParseUserMgr.inst().currentUser() == SCParseUser.this) {
                                // Logging out here drops the unsaved, non-anonymous user that the
                                // failed username change left behind.
                                SCParseUserMgr.inst().logOut();
                            }
                            // Reached with a non-null exception only; the caller decides what to
                            // show.
                            signUpCallback.done(e);
                            return;
                        }
                        // Successfully signed up
                        hasInvalidToken = false;
                        // Keeps the generated credentials so the opaque account can be logged into
                        // again later.
                        Credentials.setUsernameAndPassword(un, pwd);

                        SCParseLog.i("SCParse/....LOGIN",
                                        "converted unsaved user to " + toLogName());
                        // The caller's callback waits for the local pin, and gets the pin error,
                        // or null when pinning succeeds.
                        SCParseUser.this.pinInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                SCParse.inst().errorHandleFailure("SCParse/....LOGIN",
                                                "pinning " + toLogName(), e);
                                signUpCallback.done(e);
                            }
                        });
                    }
                });
    }

    /**
     * Read by mustReauthenticate; the setter lets other code mark the session token as rejected.
     */
    public boolean  getHasInvalidToken() {
        return hasInvalidToken;
    }
    public void     setHasInvalidToken(boolean b) { hasInvalidToken = b; }

    /**
     * @return  whether the SCParseUser object has checked local storage for data.
     */
    public boolean getLocalDataLoadAttempted() {
        // True once UserData has either loaded or found that there is no local data, so an empty
        // store still counts as attempted.
        return userData.isLoaded() || userData.hasNoData();
    }

    /**
     * Falls back to the localized basic-level name when the user is not fetched or the stored
     * value is null or empty.
     */
    public String getMemberLevel() {
        String levelName = SCParse.inst().getStringFromOwner(R.string.scparse_user_level_basic);
        if (!isDataAvailable()) return levelName;

        String s = getString(KEY_MEMBERLEVEL);
        if (s != null && s.length() >= 1) {
            levelName = s;
        }

        return levelName;
    }

    /**
     * Lazily rebuilds the helper if the field was nulled; the same pattern applies to the two
     * getters below.
     */
    public UserData  getUserData() {
        if (userData == null) {
            userData = new UserData(this);
        }
        return userData;
    }

    public UserObservingStatus  getUserObservingStatus() {
        if (userObservingStatus == null) {
            userObservingStatus = new UserObservingStatus(this);
        }
        return userObservingStatus;
    }

    public UserObservingStatusStatistics  getUserObservingStatusStatistics() {
        if (userObservingStatusStatistics == null) {
            userObservingStatusStatistics = new UserObservingStatusStatistics(this);
        }
        return userObservingStatusStatistics;
    }

    /**
     * Fills the localized format string with the current email, so call it only after the email
     * has been set.
     */
    private String getVerificationEmailMessage() {
        return String.format(
                        SCParse.inst().getStringFromOwner(R.string.scparse_user_emailverification_format),
                        getEmail());

    }

    /**
     * Returns localized yes/no text based on isVerified.
     */
    public String getVerifiedText() {
        return isVerified()
                        ? SCParse.inst().getStringFromOwner(R.string.scparse_user_emailverification_yes)
                        : SCParse.inst().getStringFromOwner(R.string.scparse_user_emailverification_no);
    }

    /**
     * A user counts as anonymous if it has never been saved (no object id) or is linked to Parse
     * anonymous authentication.
     */
    public boolean  isAnonymous() {
        return (getObjectId() == null || getObjectId().length() == 0) ||
                        ParseAnonymousUtils.isLinked(this);
    }

    /**
     * Opaque means saved, not anonymous, fetched, with no email but with a username; an opaque
     * user is by this definition never signed up.
     */
    public boolean  isOpaque() {
        if (isAnonymous()) return false;
        if (isSignedUp()) return false;
        if (!isDataAvailable()) return false;
        return (this.getUsername() != null && this.getUsername().length() > 0);
    }

    /**
     * Signed up means saved, not anonymous, fetched, and having a non-empty email.
     */
    public boolean  isSignedUp() {
        if (isAnonymous()) return false;
        if (!isDataAvailable()) return false;
        return (this.getEmail() != null && this.getEmail().length() > 0);
    }

    /**
     * Requires sign-up first, so an anonymous user never reports as verified even if the key were
     * set.
     */
    public boolean  isVerified () {
        if (!isSignedUp()) return false;
        if (!isDataAvailable()) return false;
        return this.getBoolean(KEY_EMAILVERIFIED);
    }

    /**
     * Completion is reported through the callback by UserData, not by a return value.
     */
    public void  loadLocalData (final CountCallback  loadingFinishedCallback) {
        userData.loadLocalDataIfItExists(loadingFinishedCallback);
    }

    /**
     * Gives new objects a private default ACL, marks the sync time as now, restarts the timer and
     * starts a server sync. The timer's first tick runs at once, but because lastSynchronizeTime
     * was just set it only re-posts itself. The sync result is ignored.
     */
    public void loginFinish() {
        SCParseLog.i("SCParse/....LOGIN", toLogName() + " finished login");
        // New objects get a private default ACL
        ParseACL defaultACL = new ParseACL();
        ParseACL.setDefaultACL(defaultACL, true);

        synchronizeTimeSetToNow();
        synchronizeTimerRestart();

        userData.loadAndSyncWithServer(false, new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
            }
        });
    }

    /**
     * Checks local state only: a flagged-invalid token, a missing session token, or a user the SDK
     * does not consider authenticated.
     */
    public boolean  mustReauthenticate() {
        // sessionToken and authenticated flags aren't data fetches.
        return hasInvalidToken
                        || getSessionToken() == null
                        || !isAuthenticated();
    }

    /**
     * Asks the "ResendVerifyEmail" cloud function to resend to the current email. The spinner
     * stays up until the call returns. Unlike the other methods here, resultCallback may be null.
     */
    public void  resendVerificationEmail (final SaveCallback  resultCallback) {
        final String title = SCParse.inst().getStringFromOwner(R.string.scparse_user_cantsendverification_title);

        // Users without an email get an EMAIL_MISSING exception once the alert is dismissed, and
        // no server call is made.
        if (!isSignedUp()) {
            final String msg = SCParse.inst().getStringFromOwner(R.string.scparse_user_notsignedup);
            SCParse.inst().showAlert(title, msg,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (resultCallback != null) {
                                        resultCallback.done(new ParseException(ParseException.EMAIL_MISSING, msg));
                                    }
                                }
                            });
            return;
        }
        SCParse.inst().showSpinner(true);
        // The email is read when the map is built, before the background call starts.
        Map<String, String> functionArgs = new HashMap<String, String>() {
            {
                put("email", getEmail());
            }
        };
        ParseCloud.callFunctionInBackground("ResendVerifyEmail", functionArgs, new FunctionCallback<String>() {
            @Override
            public void done(String result, ParseException e) {
                // The spinner is hidden before the alert so that both outcomes leave it off.
                SCParse.inst().showSpinner(false);
                String resultTitle, resultMessage;
                if (e == null) {
                    resultTitle = SCParse.inst().getStringFromOwner(R.string.scparse_user_emailsent_title);
                    resultMessage = getVerificationEmailMessage();
                } else {
                    // On failure, the title names the address and the message is the server's
                    // localized error text.
                    resultTitle = String.format(
                                    SCParse.inst().getStringFromOwner(R.string.scparse_user_cantsendemail_format),
                                    getEmail());
                    resultMessage = e.getLocalizedMessage();
                }
                SCParse.inst().showAlert(resultTitle, resultMessage,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (resultCallback != null) {
                                            resultCallback.done(e);
                                        }
                                    }
                                });
            }
        });
    }

    /**
     * Sets the lowercased email as both email and username, optionally sets a new password, and
     * saves. On success it updates Credentials. On failure it reverts the unsaved changes and
     * shows an error alert with the given title. The email must be non-null, since toLowerCase is
     * called on it.
     */
    public void setEmailAndPassword(final String   email,
                              final String   password,
                              final String   handleErrorsWithTitle,
                              final SaveCallback  saveCallback) {
        // email is stored lowercase, so case doesn't matter
        final String lowercaseEmail = email.toLowerCase(Locale.ROOT);

        // new login name is email
        setEmail(lowercaseEmail);
        // The username tracks the email, so logging in by email and the uniqueness checks on
        // username both apply to the address.
        setUsername(lowercaseEmail);

        // if password is provided to method, change password
        if (password != null && password.length() > 0) {
            // A null or empty password leaves the current password unchanged.
            setPassword(password);
        }

        SCParse.inst().showSpinner(true);
        // The spinner turned on above is turned off first thing in the callback on both outcomes.
        this.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                SCParse.inst().showSpinner(false);
                if (e == null) {
                    // if the password is provided, store it; otherwise keep the current stored password under the new email
                    if (password != null && password.length() > 0) {
                        // A new password is stored together with the new email.
                        Credentials.setUsernameAndPassword(lowercaseEmail, password);
                    } else {
                        // With no new password, the stored password is moved to the new email only
                        // if one exists; otherwise Credentials is left alone.
                        String currentPassword = Credentials.getPassword();
                        if (currentPassword != null && currentPassword.length() > 0) {
                            Credentials.setUsernameAndPassword(lowercaseEmail, currentPassword);
                        }
                    }
                    // Return so that the failure handling below never runs after a successful
                    // save.
                    saveCallback.done(null);
                    return;
                }
                // on failure, drop the unsaved changes
                revert();
                // revert() above discards the unsaved email, username and password set earlier, so
                // the object matches the server again before the error is reported.
                String errmsg = e.getLocalizedMessage();
                // Either a taken email or a taken username (which here is the same address) shows
                // the single "email in use" message.
                if (e.getCode() == ParseException.EMAIL_TAKEN || e.getCode() == ParseException.USERNAME_TAKEN) {
                    errmsg = SCParse.inst().getStringFromOwner(R.string.scparse_user_emailinuse);
                } else if (e.getCode() == ParseException.USERNAME_MISSING) {
                    errmsg = SCParse.inst().getStringFromOwner(R.string.scparse_user_entervalidemail);
                } else if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                    // An invalid session goes to the shared handler, but the server's message is
                    // still shown in the alert.
                    SCParse.inst().errorHandleParseError(e);
                }
                final String finalMessage = errmsg;
                SCParse.inst().showAlert(handleErrorsWithTitle, finalMessage,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        saveCallback.done(e);
                                    }
                                });
            }
        });
    }

    /**
     * Checks in order: email present, at least one password given, then both passwords equal. For
     * example, "pw" with an empty second field fails as a mismatch, not as missing. Anonymous
     * users are first converted to opaque and the method then runs again.
     */
    public void  signUpWithEmailAndPassword (final String  email,
                                       final String  password1,
                                       final String  password2,
                                       final SaveCallback  saveCallback) {
        // This method validates the input and shows the errors itself.

        int code = 0;

        String errmsg;
        // Each error branch sets its own title, so this default is replaced whenever an alert is
        // shown.
        String title = SCParse.inst().getStringFromOwner(R.string.scparse_user_cantchangeemail_title);
        if (email == null || email.length() == 0) {
            title = SCParse.inst().getStringFromOwner(R.string.scparse_user_emailmissing_title);
            errmsg = SCParse.inst().getStringFromOwner(R.string.scparse_user_emailmissing);
            code = ParseException.INVALID_EMAIL_ADDRESS;
        } else if ((password1 == null || password1.length() == 0) &&
                        (password2 == null || password2.length() == 0)) {
            title = SCParse.inst().getStringFromOwner(R.string.scparse_user_passwordmissing_title);
            errmsg = SCParse.inst().getStringFromOwner(R.string.scparse_user_passwordmissing);
            code = ParseException.PASSWORD_MISSING;
        } else if (password1 == null || password2 == null || !password1.equals(password2)) {
            title = SCParse.inst().getStringFromOwner(R.string.scparse_user_passwordmismatch_title);
            errmsg = SCParse.inst().getStringFromOwner(R.string.scparse_user_passwordmismatch);
            // A mismatch reuses the PASSWORD_MISSING code, with its own title and message.
            code = ParseException.PASSWORD_MISSING;
        } else {
            errmsg = null;
        }
        if (errmsg != null) {
            // Each validation error goes to the caller only after the user dismisses the alert.
            final ParseException e = new ParseException(code, errmsg);
            SCParse.inst().showAlert(title, errmsg,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    saveCallback.done(e);
                                }
                            });
            return;
        }

        final String signupTitle = SCParse.inst().getStringFromOwner(R.string.scparse_user_signupfailed_title);
        // After a successful conversion the user has an object id and is no longer anonymous, so
        // the recursive call skips this branch and goes on to set the email and password.
        if (isAnonymous()) {
           // This spinner stays on through the conversion and the recursive sign-up, and is turned
           // off in whichever callback finishes the flow.
           SCParse.inst().showSpinner(true);

            // an anonymous user first becomes an opaque user, then signs up
            this.convertToOpaqueUserRetrying(3, new com.parse.SignUpCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        // Passes the original inputs, so validation runs again on the same values
                        // before saving.
                        signUpWithEmailAndPassword(email, password1, password2, new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                SCParse.inst().showSpinner(false);
                                saveCallback.done(e);
                            }
                        });
                    } else {
                        SCParse.inst().showSpinner(false);
                        SCParse.inst().showAlert(signupTitle, e.getLocalizedMessage(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                saveCallback.done(e);
                                            }
                                        });
                         return;
                    }
                }
            });
            return;
        }

        ParseACL defaultACL = new ParseACL();
        // Resets the default ACL, as convertToOpaqueUserRetrying and loginFinish do, before the
        // save.
        ParseACL.setDefaultACL(defaultACL, true);

        // set new username/password/email and save - will validate with server
        this.setEmailAndPassword(email, password1, signupTitle, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // Only success shows an alert here; failures were already shown by
                // setEmailAndPassword with signupTitle.
                if (e == null) {
                    // Successfully signed up
                    String title = SCParse.inst().getStringFromOwner(R.string.scparse_user_signup_thankyou_title);
                    SCParse.inst().showAlert(title, getVerificationEmailMessage(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            saveCallback.done(null);
                                        }
                                    });
                } else {
                    // handling of user alerts done by setEmailAndPassword
                    saveCallback.done(e);
                }
            }
        });
    }

    /**
     * If data is already loaded, listeners are told straight away; either way a local load follows
     * and then the startup server sync, which has guards of its own.
     */
    public void  synchronizeLocallyOnStartup() {
        if (userData.isLoaded()) {
            userData.callDataListenersForKey(UserData.DATA_LOAD_FINISHED);
        }
        loadLocalData(new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                synchronizeWithServerOnStartup();
            }
        });
    }

    /**
     * Uses the seconds from Utility.currentTimeInSeconds, the same unit the timer compares
     * against.
     */
    public  void  synchronizeTimeSetToNow() {
        lastSynchronizeTime = Utility.currentTimeInSeconds();
    }
    /**
     * With the time at 0, the next timer tick always passes the elapsed check and syncs.
     */
    public  void  synchronizeTimeReset() {
        lastSynchronizeTime = 0;
    }
    /**
     * Stopping first lets the frequency be recomputed and the first tick run at once.
     */
    public void   synchronizeTimerRestart() {
        synchronizeTimerStop();
        synchronizeTimerStart();
    }
    /**
     * Signed-up users sync every 60 seconds and all others every 300. The value is recomputed on
     * each start, and the task reads the field on every tick.
     */
    public void  synchronizeTimerStart() {
        // seconds between syncs
        if (isSignedUp()) {
            syncFrequency = 60.0;
        } else {
            syncFrequency = 300.0;
        }

        // One Handler and Runnable per user object, created on the first start and reused by later
        // restarts.
        if (syncTimer == null) {
            syncTimer = new Handler();
            final SCParseUser  me = this;
            syncTimerTask = new Runnable() {
                @Override
                public void run() {
                    // A tick queued before synchronizeTimerStop ends here, without re-posting
                    // itself.
                    if (!syncTimerRunning) return;
                    if (me == SCParseUser.currentUser()) {
                        // With lastSynchronizeTime 1000 and syncFrequency 60, a tick at 1061 syncs
                        // and one at 1050 does not.
                        if (Utility.currentTimeInSeconds() > lastSynchronizeTime + syncFrequency) {
                            me.synchronizePeriodically(null);
                        }
                        // The next tick is posted regardless of whether this one synced, with a
                        // delay in milliseconds, e.g. 60 seconds gives 60000.
                        syncTimer.postDelayed(syncTimerTask, (int) (syncFrequency * 1000));
                    } else {
                        // If the user just logged out, we're done.
                        me.synchronizeTimerStop();
                    }
                }
            };
        }
        if (!syncTimerRunning) {
            syncTimerRunning = true;
            // The first tick runs synchronously on the calling thread rather than through the
            // Handler.
            syncTimerTask.run();
        }
    }
    public void  synchronizeTimerStop() {
        // The check keeps stop from touching syncTimer before it exists, since syncTimerRunning is
        // only set true after the Handler is created.
        if (syncTimerRunning) {
            syncTimer.removeCallbacks(syncTimerTask);
            syncTimerRunning = false;
        }
    }

    public  void  synchronizeWithServerOnStartup() {
        // Each guard returns silently: not initialized, timer already running, no server
        // connection, local load not yet attempted, or this is not the current user.
        if (!SCParse.inst().isInitialized()) { return; }
        if (syncTimerRunning) {
            // syncing already running, no need to start up a new sync.
            return;
        }
        if (!SCParse.inst().isParseServerConnected()) {
            return;
        }
        if (!getLocalDataLoadAttempted()) {
            return;
        }

        if (this != currentUser()) {
            return;
        }

        // Only after every guard passes are auto-login and a remote config refresh started.
        SCParseUserMgr.inst().autoLogin();

        RemoteConfig.updateCurrentConfigFromRemote();
    }

    /**
     * Checks the guards in order and acts on the first that matches. It may log and skip, load
     * local data first, trigger auto-login, or run a full server sync. The timer passes a null
     * callback.
     */
    private  void  synchronizePeriodically(final CountCallback  countCallback) {
        if (SCParseUserMgr.inst().autoLoggingIn()) {
            SCParseLog.i("SCParse/.....DATA", "Not synchronizing " + toLogName() + " because autologin is occurring");
        } else if (SCParse.inst().isLiveSkyAccountLoginOpen()) {
            SCParseLog.i("SCParse/.....DATA", "Not synchronizing " + toLogName() + " because Login screen is open");
        } else if (!getLocalDataLoadAttempted()) {
            // local data has not been loaded yet
            loadLocalData(countCallback);
        } else if (SCParse.inst().getUserNotBackingUp()) {
            // not backing up to LS, so no need to sync with server
            SCParseLog.i("SCParse/.....DATA", "Not synchronizing " + toLogName() + " because user is not backing up data to LiveSky");
        } else if (!SCParse.inst().isParseServerConnected()) {
            // No server connection, so nothing to sync with.
            SCParseLog.i("SCParse/.....DATA", "Not synchronizing " + toLogName() + " because there is no server connection");
        } else if (!userData.isLoading() && (mustReauthenticate() || isAnonymous())) {
            // Skipped while UserData is loading, so auto-login is not started in the middle of a
            // load.
            SCParseLog.i("SCParse/.....DATA", "Not synchronizing " + toLogName() + " because user must log in again");
            // if we're in a situation with a lost token, don't sync, we have to reauthenticate.
            if (currentUser() == this) {
                SCParseUserMgr.inst().autoLogin();
            }
        } else {
            // Reached only when no guard matched.
            userData.loadAndSyncWithServer(false, countCallback);
        }
    }

    /**
     * The order of checks matters: an unfetched user is reported as unfetched before any type
     * test, and a signed-up user is never labelled opaque. A saved, non-anonymous user with
     * neither email nor username falls to the last case.
     */
    @Override
    public String   toLogName() {
        String userTag = "(unsaved)";
        if (getObjectId() != null && getObjectId().length() > 0) {
            userTag = getObjectId();
        }
 
        if (!isDataAvailable()) {
            return "Unfetched User " + userTag;
        } else if (isSignedUp()) {
            return "User " + getEmail() + " (" + userTag + ")";
        } else if (isOpaque()) {
            return "Opaque User " + userTag + " (username: " + getUsername() + ")";
        } else if (isAnonymous()) {
            return "Anonymous User " + userTag;
        } else {
            return "User of unspecified type " + userTag;
        }
    }
}
