/*
 * Covers app start-up: the flavour flags, the splash screen's storage permission flow, building
 * the main activity and its licence check, the sky-data and rating prompts, the night vision theme
 * switch, the exit question on back, and settings surviving a restart. Most tests launch through
 * startApp and read the newest alert dialog. The splash and main-screen tests instead build their
 * activities directly with Robolectric to see what each one does by itself. The rating test chains
 * five launches and tears each down with pause, stop and destroy, so it relies on a launch count
 * kept in shared preferences across them.
 */
package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.util.concurrent.PausedExecutorService;

/** Process start, splash, main screen, licence gate, theme, exit, pause and resume. */
public class StartTest extends AppTest {

    @Test
    public void processStartSetsTheProFlavourFromThePackageName() {
        // These static flags are already set when the process starts. This flavour is the one with
        // Parse, observing lists and equipment, and none of the other editions' features.
        assertTrue(SkySafariApp.SKY_SAFARI_PRO);
        assertEquals("SkySafari Pro", SkySafariApp.appName());
        assertTrue(SkySafariApp.DOES_PARSE && SkySafariApp.DOES_OBSERVING_LISTS && SkySafariApp.DOES_EQUIPMENT);
        assertFalse(SkySafariApp.SKY_BOX || SkySafariApp.SKY_WEEK || SkySafariApp.CELESTRON_ORIGIN);
    }

    @Test
    public void splashAsksForStorageThenOpensTheMainScreen() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The permission request is checked only after this wait.
        wait(1000);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        // Only after the grant and its result does the splash start the main screen and finish
        // itself.
        shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(SplashScreenActivity.PERMISSIONS_REQUEST_WRITE_STORAGE,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SkySafariActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashRefusedStorageExplainsWhy() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // A denied result starts no activity. Once idle runs, the alert explains that storage
        // cannot be written.
        splash.onRequestPermissionsResult(SplashScreenActivity.PERMISSIONS_REQUEST_WRITE_STORAGE,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(splash.getString(R.string.splashScreen_cantWrite), messageOf(latestAlert()));
    }

    @Test
    public void touchingTheSplashStillAsksForStorageFirst() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // A touch at (10, 10) does not skip the permission step, and the splash stays open.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(splash.isFinishing());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void mainScreenIsBuiltAndTheLicenceStandInRefuses() {
        // Marking the intent primary is what makes isPrimaryInstance true below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkySafariActivity.class);
        AppActivity.markIntentForPrimaryActivity(intent);
        SkySafariActivity main = Robolectric.buildActivity(SkySafariActivity.class, intent).setup().get();
        idle();
        assertNotNull(main.findViewById(R.id.chartViewHolder));
        assertNotNull(main.findViewById(R.id.main_toolbar_buttons));
        assertTrue(main.isPrimaryInstance());

        // The licence check fails here, so its failure alert is the newest dialog.
        AlertDialog licence = latestAlert();
        assertEquals(main.getString(R.string.license_verificationfailed), titleOf(licence));
    }

    @Test
    public void postLicenceTasksOfferTheMissingSkyData() {
        startApp();
        // Once startApp is past the licence step, the first alert offers to download the missing
        // sky data.
        assertEquals(activity.getString(R.string.generic_app_downloadneeded), titleOf(latestAlert()));
    }

    @Test
    public void nightVisionRelaunchesTheScreenInTheRedTheme() {
        startApp();
        // The theme flips between 2 and 3: starting at 2 gives 3, and any other value gives 2.
        int before = AppActivity.getAppTheme();
        activity.toggleNightVision();
        assertEquals(before == 2 ? 3 : 2, AppActivity.getAppTheme());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(SkySafariActivity.class.getName(), relaunch.getComponent().getClassName());
        // Changing theme relaunches the main screen and finishes this one. The second toggle
        // restores the original theme for later tests.
        assertTrue(activity.isFinishing());
        activity.toggleNightVision();
    }

    @Test
    public void backAsksBeforeExitingOnceTheChartHasDrawn() {
        startApp();
        // The exit question is shown only once the chart has drawn, so the flag is set directly.
        activity.haveDrawnChart = true;
        activity.onBackPressed();
        AlertDialog exit = latestAlert();
        assertEquals(activity.getString(R.string.skysafari_exitapp), titleOf(exit));
        // Declining keeps the activity running, and a second back press followed by accepting
        // finishes it.
        press(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseSavesTheChartSettingsAndTheNextStartReadsThem() {
        startApp();
        // After pause, stop and destroy, a new launch reads the saved location name and shows it
        // in the label.
        activity.settings.setLocationName("Test Field");
        controller.pause().stop().destroy();

        startApp();
        assertEquals("Test Field", activity.settings.getLocationName());
        assertEquals("Test Field", ((TextView) activity.findViewById(R.id.locationLabel)).getText().toString());
    }

    /** With the sky data on disk and a network, the fifth launch asks for a rating. */
    @Test
    public void fifthLaunchAsksForARatingAndAskLaterAsksFiveLaunchesOn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService()); // no fetch leaves the machine
        // Sky data, element files and a current orbit update are all on disk, so no download
        // prompt takes the newest-alert slot.
        DownloadsTest.allDataOnDisk();
        DownloadsTest.elementsOnDisk();
        DownloadsTest.lastOrbitUpdate(AstroLib.AACurrentUTC());
        String rateTitle = String.format(RuntimeEnvironment.getApplication().getString(R.string.generic_app_rateformat), SkySafariApp.appName());
        // Launches one to four must not show the rating question.
        for (int launch = 1; launch <= 4; launch++) {
            startApp();
            assertNotEquals(rateTitle, titleOf(latestAlert()));
            controller.pause().stop().destroy();
        }
        startApp();
        AlertDialog rate = latestAlert();
        assertEquals(rateTitle, titleOf(rate));
        // Ask later (neutral) stores 10 as the next launch to ask at, five launches after this
        // fifth one.
        press(rate, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(activity).getInt("AskToRateLaunchCount", 0));
    }
}
