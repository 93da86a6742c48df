/*
 * Tracks and changes the Parse user the app is signed in as: a lazily created singleton that
 * auto-logs-in at startup, logs in with email and password, falls back to a new opaque account
 * when stored credentials fail, and sends password-reset emails. Work runs through nested
 * asynchronous callbacks: autoLogin picks a branch from the current user's state,
 * autoLogInUserWithUsernameAndPassword calls ParseUser.logInInBackground, and failures it cannot
 * leave for a later sync go to autoLoginRespondToError, which opens a login dialog or switches to
 * a new user through createOrConvertAnonymousUserToOpaqueUser. Callbacks re-read the user through
 * inst().currentUser() because a login can replace Parse's current user mid-flow, and the
 * autoLoggingIn flag holds off a second auto-login until the first one's completion runs.
 */
package com.norvelin.skysafari.scparse;

import android.content.DialogInterface;

import java.util.Locale;

import com.parse.CountCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.norvelin.skysafari.R;

public class SCParseUserMgr
{
    /**
     * Shared instance, created on the first inst() call; reset() drops it, so the next inst()
     * builds a fresh manager whose autoLoggingIn and sPrevCurUser start over.
     */
    private static SCParseUserMgr inst;
    public static SCParseUserMgr inst() {
        if (inst == null) {
            inst = new SCParseUserMgr();
        }
        return inst;
    }
    public static void reset() {
        inst = null;
    }

    /**
     * Set at the start of an auto-login and cleared only in its completion callback; while true,
     * autoLogin returns at once.
     */
    private boolean autoLoggingIn;
    /**
     * Last user returned by currentUser(), kept only to log when Parse's current user changes
     * identity.
     */
    private SCParseUser sPrevCurUser;
    public boolean autoLoggingIn() {
        return autoLoggingIn;
    }
    /**
     * Checks run in order: an open login window or an auto-login already running aborts, then no
     * backup or no server completes at once, then an anonymous user, a user needing
     * re-authentication, an existing user to refresh, and finally no user at all.
     */
    public void autoLogin() {
        if (SCParse.inst().isLiveSkyAccountLoginOpen()) {
            SCParseLog.i("SCParse/....LOGIN", "Not autologging in because Login Window is open");
            return;
        }
        if (autoLoggingIn()) {
            SCParseLog.i("SCParse/....LOGIN", "Not autologging in because autologin is already running");
            return;
        }
        final SCParseUserMgr manager = this;
        autoLoggingIn = true;
        // Shared end of every auto-login branch: clears the flag on the captured manager, finishes
        // login on whichever user is current by then, and asks the user to sign up when there was
        // no error but that user is not signed up.
        LogInCallback completion =
        new LogInCallback()
        {
            @Override
            public void done(ParseUser parseUser, ParseException error)
            {
                manager.autoLoggingIn = false;
                manager.currentUser().loginFinish();
                if (error == null && !manager.currentUser().isSignedUp()) {
                    SCParse.inst().doSignUpAlert();
                }
            }
        };
        // Offline-style paths still go through completion with no error, so loginFinish runs and
        // the sign-up prompt can still appear.
        if (SCParse.inst().getUserNotBackingUp()) {
            SCParseLog.i("SCParse/AUTOLOGIN", "user not backing up, continuing with " + currentUser().toLogName());
            completion.done(currentUser(), null);
        } else if (!SCParse.inst().isParseServerConnected()) {
            SCParseLog.i("SCParse/AUTOLOGIN", "no parse connection, continuing with " + currentUser().toLogName());
            completion.done(currentUser(), null);
        } else if (currentUser().isAnonymous()) {
            // Anonymous with no stored username and password means a first run, so the anonymous
            // user is turned into an opaque account directly.
            if (Credentials.getUsername() == null && Credentials.getPassword() == null) {
                SCParseLog.i("SCParse/AUTOLOGIN", "new login with anonymous user");
                createOrConvertAnonymousUserToOpaqueUser(completion);
            } else {
                final SCParseUser prevUser = currentUser();
                // Stored credentials exist, so the anonymous user's local data is loaded first;
                // after logging in with those credentials it is copied to the new current user
                // before completion, otherwise completion gets the login error.
                prevUser.loadLocalData(
                new CountCallback()
                {
                    @Override
                    public void done(int number, ParseException error)
                    {
                        SCParseUserMgr.inst().autoLogInUserWithUsernameAndPassword(Credentials.getUsername(), Credentials.getPassword(), false,
                                new LogInCallback() {
                                    @Override
                                    public void done(ParseUser newUser, ParseException error)
                                    {
                                        if (newUser != null) {
                                            prevUser.getUserData().copyToCurrentUser(
                                                new SaveCallback() {
                                                    public void done(ParseException err) {
                                                        completion.done(SCParseUserMgr.inst().currentUser(), err);
                                                    };
                                                }
                                            );
                                        } else {
                                            completion.done(SCParseUserMgr.inst().currentUser(), error);
                                        }

                                    }
                                }
                        );
                    }
                }
                );
            }
        } else if (currentUser().mustReauthenticate()) {
            // Passing true makes the current user the one to recover if the stored password no
            // longer works.
            autoLogInUserWithUsernameAndPassword(currentUser().getUsername(), Credentials.getPassword(), true, completion);
        } else if (currentUser() != null) {
            final SCParseUser prevUser = currentUser();
            SCParseLog.d("SCParse/AUTOLOGIN", "fetching " + prevUser.toLogName());
            // Refreshes the user from the server; an invalid session token is recorded on the user
            // and then a fresh login is tried, a missing object triggers the same login without
            // that mark, and a connection failure or any other error keeps the current user and
            // hands the error to completion.
            prevUser.fetchInBackground(
                new GetCallback<SCParseUser>() {
                    @Override
                    public void done(SCParseUser fetchedUser, ParseException e) {
                        if (e != null) {
                            if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                                prevUser.setHasInvalidToken(true);
                                SCParseUserMgr.inst().autoLogInUserWithUsernameAndPassword(
                                        SCParseUserMgr.inst().currentUser().getUsername(), Credentials.getPassword(), true,
                                        completion);
                            } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                                SCParseUserMgr.inst().autoLogInUserWithUsernameAndPassword(
                                        SCParseUserMgr.inst().currentUser().getUsername(), Credentials.getPassword(), true,
                                        completion);
                            } else if (e.getCode() == ParseException.CONNECTION_FAILED) {
                                completion.done(SCParseUserMgr.inst().currentUser(), e);
                            } else { // probably unhandled
                                SCParseLog.w("SCParse/AUTOLOGIN", "Loading user " + SCParseUserMgr.inst().currentUser().toLogName() + " despite fetch error ", e);
                                completion.done(SCParseUserMgr.inst().currentUser(), e);
                            }
                        } else {
                            completion.done(SCParseUserMgr.inst().currentUser(), e);
                        }
                    }
                }
            );
        } else {
            // Reached when currentUser() returned null, that is when SCParse.doesParse() is false
            // or Parse has no current user.
            createOrConvertAnonymousUserToOpaqueUser(completion);
        }
    }

    void autoLoginRespondToError(final ParseException error, final String username, final SCParseUser userToAuthenticate, final LogInCallback logInCallback) {
        if (error != null) {
            if (error != null && error.getCode() == ParseException.INVALID_SESSION_TOKEN && userToAuthenticate != null) {
                currentUser().setHasInvalidToken(true);
            }
        }
        if ((username != null && username.contains("@")) || (userToAuthenticate != null && userToAuthenticate.isSignedUp())) {
            if (userToAuthenticate != null && userToAuthenticate.isSignedUp()) {
                SCParseLog.w("SCParse/AUTOLOGIN", userToAuthenticate.toLogName() + " must sign in again");
            } else {
                SCParseLog.w("SCParse/AUTOLOGIN", "user " + username + " must sign in again");
            }
            SCParse.inst().showModalLogin(username, SCParse.inst().getStringFromOwner(R.string.scparse_user_logintitle));
            logInCallback.done(currentUser(), error);
        } else if (userToAuthenticate != null) {
            SCParseLog.w("SCParse/AUTOLOGIN", userToAuthenticate.toLogName() +
                ": login credentials are damaged.  Attempting conversion to new user");
            // Local data is loaded before conversion so copyToCurrentUser can move it onto the
            // replacement account.
            userToAuthenticate.loadLocalData(
            new CountCallback()
            {
                @Override
                public void done(int number, ParseException err)
                {
                    SCParseUserMgr.inst().createOrConvertAnonymousUserToOpaqueUser(
                        new LogInCallback()
                        {
                            @Override
                            public void done(ParseUser newUser, ParseException error2)
                            {
                                // A connection failure is not treated as a conversion failure, so
                                // the data is still copied; for other errors, ones that can sync
                                // later also raise the damaged-credentials alert and stop backups.
                                if (error2 != null && error2.getCode() != ParseException.CONNECTION_FAILED) {
                                    if (SCParse.inst().errorCanSyncWithServerLater(error2)) {
                                        SCParse.inst().showDamagedOpaqueCredentialsAlert(username);
                                        SCParse.inst().setUserNotBackingUp(true);
                                    }
                                    logInCallback.done(SCParseUserMgr.inst().currentUser(), error2);
                                } else {
                                    userToAuthenticate.getUserData().copyToCurrentUser(
                                        new SaveCallback() {
                                            public void done(ParseException err) {
                                                logInCallback.done(SCParseUserMgr.inst().currentUser(), error);
                                            };
                                        }
                                    );
                                }
                            }
                        }
                    );
                }
            }
            );
        } else {
            SCParseLog.w("SCParse/AUTOLOGIN", "user " + username + " cannot be retrieved.  Starting with new user");
            SCParse.inst().showLostOpaqueCredentialsAlert(username);
            // Switch to a new user and log in
            createOrConvertAnonymousUserToOpaqueUser(logInCallback);
        }
    }

    /**
     * Logs in with a username and password and sends hard failures to autoLoginRespondToError;
     * prevUser is the current user only when re-authenticating, so a plain credential login that
     * fails takes the username-based branches there.
     */
    void autoLogInUserWithUsernameAndPassword(final String username, final String password, boolean mustReauthenticate, final LogInCallback logInCallback)
    {
        final SCParseUser prevUser;
        if (mustReauthenticate) {
            SCParseLog.w("SCParse/AUTOLOGIN", "re-authenticating " + currentUser().toLogName());
        } else {
            SCParseLog.w("SCParse/AUTOLOGIN", "logging in credentialed user " + username);
        }
        if (mustReauthenticate) {
            prevUser = currentUser();
        } else {
            prevUser = null;
        }
        // Null or empty credentials never reach the server; the recovery path gets a null error
        // instead.
        if (username == null || username.length() == 0 || password == null || password.length() == 0) {
            SCParseLog.w("SCParse/AUTOLOGIN", "damaged credentials for username: "+username);
            autoLoginRespondToError(null, username, prevUser, logInCallback);
            return;
        }
        // Captured before the request only to log when a failed login has still switched Parse's
        // current user.
        final SCParseUser prevUser2 = currentUser();
        ParseUser.logInInBackground(username, password,
            new LogInCallback() {
                @Override
                public void done(ParseUser user_, ParseException error) {
                    SCParseUser loggedInUser = SCParseUserMgr.inst().currentUser();
                    if (error != null) {
                        SCParseLog.w("SCParse/AUTOLOGIN", "re-authentication/login failed for " + username + ": " + error);
                        if (prevUser2 != loggedInUser) {
                            SCParseLog.w("SCParse/AUTOLOGIN", "failed login for " + username + " has still changed user from " +
                                    prevUser2.toLogName() + " to "+loggedInUser.toLogName());
                        }
                        int code = error.getCode();
                        // Session errors and errors that cannot be synced later need recovery; any
                        // other error is passed straight to the callback so the user is kept and a
                        // later sync can retry.
                        if (code == ParseException.INVALID_SESSION_TOKEN || code == ParseException.SESSION_MISSING ||
                                !SCParse.inst().errorCanSyncWithServerLater(error)) {
                            SCParseUserMgr.inst().autoLoginRespondToError(error, username, prevUser, logInCallback);
                        } else {
                            logInCallback.done(loggedInUser, error);
                        }
                    } else {
                        // On success the invalid-token mark is cleared and the stored credentials
                        // are rewritten with the server's username for the user.
                        loggedInUser.setHasInvalidToken(false);
                        Credentials.setUsernameAndPassword(loggedInUser.getUsername(), password);
                        logInCallback.done(loggedInUser, error);
                    }
                }
            }
        );
    }

    /**
     * Gives the app an opaque account: an anonymous current user is converted in place; otherwise
     * the user is logged out and the resulting current user is converted, or a new SCParseUser if
     * logout left the same object current. The callback receives whatever user is current once
     * conversion finishes, not the local variable.
     */
    public void createOrConvertAnonymousUserToOpaqueUser(final LogInCallback logInCallback)
    {
        if (currentUser().isAnonymous()) {
            currentUser().convertToOpaqueUserRetrying(3,
                new SignUpCallback() {
                    public void done(ParseException error) {
                        logInCallback.done(SCParseUserMgr.inst().currentUser(), error);
                    };
                }
            );
        } else {
            SCParseUser prevCurUser = currentUser();
            logOut();
            SCParseUser newCurUser = currentUser();
            if (newCurUser == prevCurUser) {
                newCurUser = new SCParseUser();
            }
            newCurUser.convertToOpaqueUserRetrying(3,
                new SignUpCallback() {
                    public void done(ParseException error) {
                        logInCallback.done(SCParseUserMgr.inst().currentUser(), error);
                    }
                }
            );
        }
    }

    /**
     * Returns null whenever SCParse.doesParse() is false; otherwise casts Parse's current user to
     * SCParseUser and logs each change of identity by comparing object references with
     * sPrevCurUser.
     */
    public SCParseUser currentUser() {
        if (!SCParse.doesParse()) {
            return null;
        }
        SCParseUser response = (SCParseUser) ParseUser.getCurrentUser();
        if (response != sPrevCurUser) {
            if (sPrevCurUser != null) {
                SCParseLog.i("SCParse/....LOGIN", "currentUser has changed from " + sPrevCurUser.toLogName() + " to " + response.toLogName());
            } else {
                SCParseLog.i("SCParse/....LOGIN", "currentUser has changed from null to " + response.toLogName());
            }
            sPrevCurUser = response;
        }
        return response;
    }

    /**
     * Shows the exception's localized message, or a generic reason when the error is null; the
     * callback runs with a null user only after the alert is dismissed, and syncing is restarted
     * on the current user because logInWithEmailAndPasswordTransferringData stopped it.
     */
    public void handleLoginFailure(String title, final ParseException error, final LogInCallback logInCallback) {
        String errorString;
        if (error != null) {
            errorString = error.getLocalizedMessage();
        } else {
            errorString = SCParse.inst().getStringFromOwner(R.string.scparse_user_loginfailure_unknownreason);
        }
        SCParse.inst().showAlert(title, errorString,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int button)
                {
                    logInCallback.done(null, error);
                }
            }
        );
        currentUser().synchronizeTimerStart();
    }

    // if transferData is specified, then apply prevUser's data to the new user
    // before unloading prevUser's data
    public void logInWithEmailAndPassword(final String email, final String password, final LogInCallback logInCallback) {
        // Empty email and empty password both fail before any request and both report
        // INVALID_EMAIL_ADDRESS, with the callback running after the alert is dismissed.
        String errorString;
        String alertTitle = SCParse.inst().getStringFromOwner(R.string.scparse_user_loginfailure_title);
        if (email == null || email.length() == 0) {
            errorString = SCParse.inst().getStringFromOwner(R.string.scparse_user_entervalidemail);
        } else if (password == null || password.length() == 0) {
            errorString = SCParse.inst().getStringFromOwner(R.string.scparse_user_passwordmissing);
        } else {
            errorString = null;
        }
        if (errorString != null) {
            final ParseException error = new ParseException(ParseException.INVALID_EMAIL_ADDRESS, errorString);
            SCParse.inst().showAlert(alertTitle, errorString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    logInCallback.done(SCParseUserMgr.this.currentUser(), error);
                }
            });
            return;
        }
        final SCParseUser prevUser = currentUser();
        // A not-signed-up user whose local data was never loaded cannot be judged for data yet, so
        // the data is loaded under a spinner and then decides whether to transfer.
        if (!prevUser.isSignedUp() && !prevUser.getLocalDataLoadAttempted()) {
            // load the local user data before overwriting the credentials, so it can be merged
            SCParse.inst().showSpinner(true);
            prevUser.loadLocalData(
                    new CountCallback() {
                        @Override
                        public void done(int obj, ParseException error) {
                            SCParseUserMgr.inst().logInWithEmailAndPasswordTransferringData(email, password, prevUser.getUserData().hasNonTrivialData(), logInCallback);
                            SCParse.inst().showSpinner(false);
                        }
                    }
            );
            return;
        }
        // Ask parse to login with the email and password
        logInWithEmailAndPasswordTransferringData(email, password,
                prevUser.isSignedUp() || !prevUser.getUserData().hasNonTrivialData() ? false : true,
                logInCallback);
    }

    /**
     * Logs in, fetches the new user, stores the credentials and either moves the previous user's
     * data onto the new user or unloads it. The previous user's sync timer is stopped first; the
     * failure paths restart it through handleLoginFailure.
     */
    public void logInWithEmailAndPasswordTransferringData(final String email, final String password,
            final boolean shouldTransferData, final LogInCallback logInCallback) {

        SCParse.inst().showSpinner(true);
        final SCParseUser prevUser = currentUser();
        prevUser.synchronizeTimerStop();
        ParseUser.logInInBackground(email.toLowerCase(Locale.ROOT), password,
            new LogInCallback() {
                @Override
                public void done(ParseUser user_, ParseException error_) {
                    SCParse.inst().errorHandleSuccessOrFailure(
                            "SCParse/....LOGIN", "loginInBackground", error_);
                    if (error_ == null && user_ != null) {
                        final SCParseUser user = (SCParseUser) user_;
                        user.fetchInBackground(new GetCallback<SCParseUser>() {
                            @Override
                            public void done(SCParseUser newUser, ParseException e) {
                                SCParse.inst().showSpinner(false);
                                if (e == null && newUser != null) {
                                    // If the fetched object is not Parse's current user, the code
                                    // logs out and continues with whatever user is current
                                    // afterwards.
                                    if (newUser != SCParseUserMgr.inst().currentUser()) {
                                        SCParseLog.w("SCParse/....LOGIN", "Successful login, but newUser (" +
                                                newUser.toLogName() + ") != " + "this.currentUser() (" +
                                                SCParseUserMgr.inst().currentUser().toLogName() + ")");
                                        SCParseUserMgr.inst().logOut();
                                        newUser = SCParseUserMgr.inst().currentUser();
                                    }
                                    newUser.setHasInvalidToken(false);
                                    Credentials.setUsernameAndPassword(newUser.getUsername(), password);
                                    // Copy finishes before unload so the old data is still in
                                    // memory when applied; when it is the same user, nothing is
                                    // unloaded so its data survives.
                                    if (prevUser != newUser && shouldTransferData) {
                                        // 1) apply the old data to the new user
                                        // 2) unload and discard the old data
                                        final SCParseUser finalUser = newUser;
                                        prevUser.getUserData().copyToCurrentUser(
                                                new SaveCallback() {
                                                    public void done(ParseException err) {
                                                        prevUser.getUserData().unload();
                                                        logInCallback.done(finalUser, null);
                                                    };
                                                }
                                        );
                                    } else {
                                        if (prevUser != newUser) { // if logging into the same user, do not throw away data
                                            prevUser.getUserData().unload();
                                        }
                                        logInCallback.done(newUser, null);
                                    }
                                } else { // fetch error
                                    // Fetch failure after a successful login still reports
                                    // failure, with its own alert title.
                                    handleLoginFailure(SCParse.inst().getStringFromOwner(R.string.scparse_user_fetcherror_title),
                                            e, logInCallback);
                                }
                            }
                        });
                    } else {  // error or user_ == null
                        SCParse.inst().showSpinner(false);
                        handleLoginFailure(SCParse.inst().getStringFromOwner(R.string.scparse_user_loginerror_title),
                                error_, logInCallback);
                    }
                }
            }
        );
    }

    /**
     * Delegates to SCParseUser's static logOut; callers then read the resulting user through
     * currentUser().
     */
    public void logOut() {
        SCParseUser.logOut();
    }

    /**
     * Empty email shows an alert and reports INVALID_EMAIL_ADDRESS without a request; otherwise
     * the reset request runs under a spinner and a success or failure alert, both formatted with
     * the email, is shown. resultCallback may be null and is only called after the alert is
     * dismissed.
     */
    public void sendForgotPasswordEmail(String email, final RequestPasswordResetCallback resultCallback) {
        String errorString;
        String alertTitle;
        final ParseException error;
        if (email == null || email.length() == 0) {
            alertTitle = SCParse.inst().getStringFromOwner(R.string.scparse_user_forgotpwd_cantsendemail_title);
            errorString = SCParse.inst().getStringFromOwner(R.string.scparse_user_forgotpwd_cantsendemail_msg);
            final String errorString2 = errorString;
            error = new ParseException(ParseException.INVALID_EMAIL_ADDRESS, errorString2);
            SCParse.inst().showAlert(alertTitle, errorString2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (resultCallback != null) {
                        resultCallback.done(error);
                    }
                }
            });
            return;
        }
        SCParse.inst().showSpinner(true);
        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            @Override
            public void done(final ParseException e) {
                SCParse.inst().showSpinner(false);
                String title;
                String message;
                if (e == null) {
                    title = SCParse.inst().getStringFromOwner(R.string.scparse_user_forgotpwd_sentemail_title);
                    message = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_user_forgotpwd_sentemail_msg), email);
                } else {
                    title = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_user_forgotpwd_sentemailfailed_title), email);
                    message = e.getLocalizedMessage();
                }
                SCParse.inst().showAlert(title, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (resultCallback != null) {
                            resultCallback.done(e);
                        }
                    }
                 });
            }
        });
    }
}
