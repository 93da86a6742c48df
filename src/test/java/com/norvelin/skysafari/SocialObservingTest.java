/*
 * Tests the social observing features against a Parse server, reached both through the app and
 * through a REST helper. The features are starting a SkyCast and sharing its link, following
 * another user's SkyCast from its link, the OneSky observer count, and publishing the observing
 * status when the compass turns on. newDevice runs before and after every test, and each test
 * starts the app and waits for its sync to finish. The skyCaster helpers create a second account
 * over REST and post an ObservingStatus for it, giving the app someone to follow or count.
 * openSkyCastLink passes that user's link through the launcher activity into the running screen.
 */
package com.norvelin.skysafari;

import static com.norvelin.skysafari.ObservingListsTest.await;
import static com.norvelin.skysafari.CloudAccountTest.awaitSyncDone;
import static com.norvelin.skysafari.CloudAccountTest.rest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.norvelin.skysafari.scparse.ObservingStatus;
import com.norvelin.skysafari.scparse.ObservingStatusStatistics;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserObservingStatus;
import com.norvelin.skysafari.scparse.UserObservingStatusStatistics;
import com.parse.ParseException;
import com.parse.ParseQuery;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/** SkyCast, following a SkyCast, OneSky and the published observing status. */
public class SocialObservingTest extends AppTest {

    /**
     * Carries both annotations, so newDevice runs at the start and end of every test.
     */
    @Before
    @After
    public void freshInstall() {
        CloudAccountTest.newDevice();
    }

    @Test
    public void skyCastPublishesTheChartAndSharesItsLink() throws ParseException {
        // Menu, then SkyCast, shows the begin-skycasting question. Accepting it publishes and then
        // opens a share chooser.
        startApp();
        awaitSyncDone();
        tap(R.id.toolbar_items);
        tap(R.id.navigation_sub_skycast);
        AlertDialog begin = latestAlert();
        assertEquals(activity.getString(R.string.scparse_observingstatus_beginskycasting_title), titleOf(begin));
        press(begin, DialogInterface.BUTTON_POSITIVE);

        // A one-element array lets the polling lambda keep the chooser intent it finds.
        Intent[] chooser = new Intent[1];
        await(() -> (chooser[0] = CloudAccountTest.nextStarted(activity, Intent.ACTION_CHOOSER)) != null);
        // The shared text sits in the intent wrapped by the chooser. Its last path segment is the
        // objectId of the published ObservingStatus.
        String link = chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        String id = Uri.parse(link).getLastPathSegment();
        assertEquals("https://" + BuildConfig.LIVESKY_HOSTNAME + "/skycast/" + id, link);
        // The server record fetched by that id must have skycasting set.
        assertTrue(ParseQuery.getQuery(ObservingStatus.class).get(id).getSkycasting());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toggleSkyCastButtonContainer).getVisibility());
    }

    @Test
    public void aSkyCastLinkOpensTheAppAndFollowsThatSkyCast() throws Exception {
        // The other user's SkyCast exists on the server before the app starts.
        JSONObject caster = skyCaster();
        startApp();
        awaitSyncDone();

        AlertDialog follow = openSkyCastLink(caster);
        assertEquals(activity.getString(R.string.scparse_observingstatus_followskycast_title), titleOf(follow));
        press(follow, DialogInterface.BUTTON_POSITIVE);

        UserObservingStatus status = SCParseUser.currentUser().getUserObservingStatus();
        await(status::isFollowingSkyCast);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toggleSkyCastButtonContainer).getVisibility());
        // The caster's own record is read back over REST with the caster's session token.
        // Following must have raised followerCount to 1.
        JSONObject onServer = rest("GET", "/classes/ObservingStatus/" + caster.getString("objectId"), null, caster.getString("sessionToken"));
        assertEquals(1, onServer.getInt("followerCount"));
    }

    @Test
    public void followingAChartSkyCastWithNothingSelectedShowsTheSkyCastControls() throws Exception {
        // Observing type 3 is the chart; the skycaster has no object selected.
        JSONObject caster = skyCaster(3, null);
        startApp();
        awaitSyncDone();

        press(openSkyCastLink(caster), DialogInterface.BUTTON_POSITIVE);

        // Following completes asynchronously. The idle call then lets the UI updates it posted run
        // before visibility is read.
        await(SCParseUser.currentUser().getUserObservingStatus()::isFollowingSkyCast);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toggleSkyCastButtonContainer).getVisibility());
    }

    /** Opens the skycaster's link from outside the app, as a browser hands it on; returns the question shown. */
    private AlertDialog openSkyCastLink(JSONObject caster) throws Exception {
        // Same link shape the first SkyCast test asserts for a published cast.
        String link = "https://" + BuildConfig.LIVESKY_HOSTNAME + "/skycast/" + caster.getString("objectId");
        // No content provider serves an https link, so reading it as a file fails, as on a device.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(Uri.parse(link), () -> new InputStream() {
            @Override
            public int read() throws IOException {
                throw new FileNotFoundException(link);
            }
        });
        // The launcher handles the VIEW intent and starts another activity. That started intent is
        // delivered to the running main activity with newIntent, which answers with the follow
        // question.
        Activity launcher = Robolectric.buildActivity(SkySafariLiveSkyLauncher.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        controller.newIntent(shadowOf(launcher).getNextStartedActivity());
        return latestAlert();
    }

    @Test
    public void oneSkyShowsHowManyUsersAreObserving() throws Exception {
        // The server's statistics may lag behind the new status, so the test waits until it counts
        // at least one active observer.
        skyCaster();
        await(() -> activeObservers() > 0);
        startApp();
        awaitSyncDone();
        tap(R.id.toolbar_items);
        tap(R.id.navigation_sub_onesky);

        // The statistics arrive asynchronously. Once they have, idle lets the screen show them and
        // highlight their list.
        UserObservingStatusStatistics statistics = SCParseUser.currentUser().getUserObservingStatusStatistics();
        await(statistics::hasObservingStatusStatistics);
        idle();
        assertEquals(UserObservingStatusStatistics.OBSERVING_STATUS_STATS_LIST_NAME, SkySafariActivity.getHighlightedList());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toggleOneSkyButtonContainer).getVisibility());
        // The badge must show the same count the server reports, read again here.
        assertEquals(String.valueOf(activeObservers()), ((TextView) activity.findViewById(R.id.oneSkyActiveUsersBadge)).getText().toString());
    }

    @Test
    public void turningTheCompassOnPublishesTheObservingStatus() {
        // A device with a compass.
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Magnetic field and accelerometer sensors are added before launch so the compass button
        // has sensors to use.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        startApp();
        awaitSyncDone();
        tap(R.id.toolbar_compass);
        SCParseUser user = SCParseUser.currentUser();
        // Polls the server until exactly one ObservingStatus for this user has observingType 2.
        // ParseException is rethrown unchecked because the lambda cannot throw it.
        await(() -> {
            try {
                return ParseQuery.getQuery(ObservingStatus.class).whereEqualTo("user", user).whereEqualTo("observingType", 2).count() == 1;
            } catch (ParseException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Another user, on another device, skycasting what they observe through their compass. */
    private static JSONObject skyCaster() throws Exception {
        // Defaults to observing type 2 with an object named M 42, catalogue number 42.
        return skyCaster(2, new JSONObject().put("name", "M 42").put("catnum", 42));
    }

    /** Another user skycasting with the given observing type and observed object (null for none). */
    private static JSONObject skyCaster(int observingType, JSONObject observed) throws Exception {
        // createAccount returns the email, and logging in over REST yields the session token and
        // user objectId the post needs.
        String email = CloudAccountTest.createAccount();
        JSONObject login = rest("POST", "/login", new JSONObject().put("username", email).put("password", CloudAccountTest.PASSWORD), null);
        String session = login.getString("sessionToken");
        String userId = login.getString("objectId");
        // The status points at the caster's user, is readable by everyone and writable only by the
        // caster, and is marked skycasting and observing at fixed coordinates.
        JSONObject status = new JSONObject()
                .put("user", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", userId))
                .put("ACL", new JSONObject().put("*", new JSONObject().put("read", true))
                        .put(userId, new JSONObject().put("read", true).put("write", true)))
                .put("skycasting", true).put("observing", true).put("observingType", observingType)
                .put("coords", new JSONObject().put("__type", "GeoPoint").put("latitude", -5.4).put("longitude", -96.2))
                .put("observedSkyObject", observed);
        // The saved response carries objectId. The session token is added so callers can also act
        // as the caster.
        JSONObject saved = rest("POST", "/classes/ObservingStatus", status, session);
        return saved.put("sessionToken", session);
    }

    /** The number of users observing now, as the server counts them. */
    private static int activeObservers() {
        try {
            // Takes the oldest statistics record by createdAt. getFirst throws when none exists,
            // which becomes an AssertionError.
            return ParseQuery.getQuery(ObservingStatusStatistics.class).orderByAscending("createdAt").getFirst().getTotalActiveObservers();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }
}
