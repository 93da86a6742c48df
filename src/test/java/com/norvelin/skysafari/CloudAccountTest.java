package com.norvelin.skysafari;

import static com.norvelin.skysafari.ObservingListsTest.await;
import static com.norvelin.skysafari.ObservingListsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SCParseUserMgr;
import com.norvelin.skysafari.scparse.UserData;
import com.parse.ParseException;
import com.parse.ParseQuery;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The LiveSky account, against the local Parse server that the tests' system property
 * skysafari.liveSkyServerURL names (stubs/parse-server).
 */
public class CloudAccountTest extends AppTest {
    static final String PASSWORD = "Orion-42";

    /** The app starts as on a new device: no account from an earlier test is logged in. */
    @Before
    @After
    public void freshInstall() {
        newDevice();
    }

    @Test
    public void signUpFromTheAccountScreen() throws ParseException {
        startApp();
        awaitSyncDone();
        String email = newEmail();
        openAccount(this);
        View form = topFragment().getView();
        type(form, R.id.liveskyaccount_emailedit, email);
        type(form, R.id.liveskyaccount_passwordedit, PASSWORD);
        type(form, R.id.liveskyaccount_confirmpasswordedit, PASSWORD);
        form.findViewById(R.id.liveskyaccount_signup).performClick();
        AlertDialog thanks = awaitAlert();
        assertEquals(activity.getString(R.string.scparse_user_signup_thankyou_title), titleOf(thanks));
        press(thanks, DialogInterface.BUTTON_POSITIVE);

        assertEquals(View.VISIBLE, form.findViewById(R.id.liveskyaccount_accountview).getVisibility());
        assertEquals(email, text(form, R.id.liveskyaccount_email));
        assertEquals(activity.getString(R.string.scparse_user_emailverification_no), text(form, R.id.liveskyaccount_emailverified));
        SCParseUser onServer = ParseQuery.getQuery(SCParseUser.class).get(SCParseUser.currentUser().getObjectId());
        assertEquals(email, onServer.getEmail());
    }

    @Test
    public void logInFromTheLoginScreen() throws Exception {
        String email = createAccount();
        startApp();
        awaitSyncDone();
        logIn(this, email, PASSWORD);
        assertTrue(topFragment() instanceof LiveSkyAccountFragment);
        assertEquals(email, text(topFragment().getView(), R.id.liveskyaccount_email));
        assertEquals(email, SCParseUser.currentUser().getEmail());
    }

    @Test
    public void wrongPasswordShowsTheLoginErrorAndForgotPasswordSendsAResetMail() throws Exception {
        String email = createAccount();
        startApp();
        awaitSyncDone();
        String before = SCParseUser.currentUser().getObjectId();
        openLogin(this, email, "Orion-41");
        tap(R.id.liveskyaccountlogin_login);
        AlertDialog error = awaitAlert();
        assertEquals(activity.getString(R.string.scparse_user_loginerror_title), titleOf(error));
        assertEquals("Invalid username/password.", messageOf(error));
        press(error, DialogInterface.BUTTON_POSITIVE);
        assertTrue(topFragment() instanceof LiveSkyAccountLoginFragment);
        assertEquals(before, SCParseUser.currentUser().getObjectId());

        tap(R.id.liveskyaccountlogin_forgotpassword);
        AlertDialog sent = awaitAlert();
        assertEquals(activity.getString(R.string.scparse_user_forgotpwd_sentemail_title), titleOf(sent));
    }

    @Test
    public void goToLiveSkyOpensTheWebPortalForTheAccount() throws Exception {
        String email = createAccount();
        startApp();
        awaitSyncDone();
        logIn(this, email, PASSWORD);
        tap(R.id.liveskyaccount_gotolivesky);
        Intent portal = nextStarted(activity, Intent.ACTION_VIEW);
        assertEquals(BuildConfig.LIVESKY_HOSTNAME, portal.getData().getHost());
        assertEquals(email, portal.getData().getUserInfo());
    }

    //
    // Helpers, also used by CloudSyncTest
    //

    /** Logs the Parse user out and drops the login state, as a new install of the app has none. */
    static void newDevice() {
        // A login that an earlier test left running ends first, or it would make its user current
        // again; one whose answer went with that test's main-thread queue never ends, hence the bound.
        long end = System.currentTimeMillis() + 10000;
        while (SCParseUserMgr.inst().autoLoggingIn() && System.currentTimeMillis() < end) {
            pause();
        }
        SCParseUser.logOut();
        SCParseUserMgr.reset();
        SCParse.inst().setLiveSkyAccountLoginIsOpen(false);
    }

    static String newEmail() {
        return "observer-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** An account made elsewhere (e.g. on the web portal): a new email with PASSWORD. */
    static String createAccount() throws Exception {
        String email = newEmail();
        rest("POST", "/users", new JSONObject().put("username", email).put("email", email).put("password", PASSWORD), null);
        return email;
    }

    /** A request to the LiveSky server as another device makes it, with that user's session. */
    static JSONObject rest(String method, String path, JSONObject body, String session) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("skysafari.liveSkyServerURL") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Client-Key", "PARSE_CLIENT_KEY");
        if (session != null) c.setRequestProperty("X-Parse-Session-Token", session);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        assertTrue(c.getResponseCode() < 300);
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Waits until the start-up login and data sync have finished. */
    static void awaitSyncDone() {
        try {
            await(() -> !SCParseUserMgr.inst().autoLoggingIn() && !SCParseUser.currentUser().isAnonymous()
                    && UserData.currentUserData().isLoaded() && !UserData.currentUserData().isLoading());
        } catch (AssertionError e) {
            throw new AssertionError(SCParseUser.currentUser().toLogName() + " autoLoggingIn=" + SCParseUserMgr.inst().autoLoggingIn()
                    + " loaded=" + UserData.currentUserData().isLoaded() + " loading=" + UserData.currentUserData().isLoading()
                    + " connected=" + SCParse.inst().isParseServerConnected() + " loginOpen=" + SCParse.inst().isLiveSkyAccountLoginOpen(), e);
        }
    }

    /** Settings (from the ☰ items bar) → LiveSky account. */
    static void openAccount(AppTest t) {
        t.tap(R.id.toolbar_items);
        t.tap(R.id.navigation_sub_settings);
        tapRow(t.topFragment().getView().findViewById(R.id.mainSettings_mainList), t.activity.getString(R.string.settings_opt_livesky));
        assertTrue(t.topFragment() instanceof LiveSkyAccountFragment);
    }

    /** The account screen's "switch account" → the login screen, filled in. */
    static void openLogin(AppTest t, String email, String password) {
        openAccount(t);
        t.tap(R.id.liveskyaccount_switchaccount);
        assertTrue(t.topFragment() instanceof LiveSkyAccountLoginFragment);
        type(t.topFragment().getView(), R.id.liveskyaccountlogin_email, email);
        type(t.topFragment().getView(), R.id.liveskyaccountlogin_password, password);
    }

    static void logIn(AppTest t, String email, String password) {
        openLogin(t, email, password);
        t.tap(R.id.liveskyaccountlogin_login);
        await(() -> t.topFragment() instanceof LiveSkyAccountFragment);
        awaitSyncDone();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs what is due on the main thread, then lets the server's answers come in. */
    private static void pause() {
        idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started for that action (the start's permission requests come first). */
    static Intent nextStarted(Activity app, String action) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null && !action.equals(next.getAction())) {
        }
        return next;
    }

    /** The next alert the app shows. */
    static AlertDialog awaitAlert() {
        AlertDialog before = latestAlert();
        AlertDialog[] shown = new AlertDialog[1];
        await(() -> (shown[0] = latestAlert()) != null && shown[0] != before);
        return shown[0];
    }
}
