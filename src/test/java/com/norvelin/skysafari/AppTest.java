package com.norvelin.skysafari;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.norvelin.skysafari.scparse.SCParseUserMgr;
import org.robolectric.RuntimeEnvironment;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens the main chart screen as the splash screen does and then goes on behind the licence check,
 * as the app does once a licence is confirmed (the licence stand-in itself always refuses).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<SkySafariActivity> controller;
    protected SkySafariActivity activity;

    /**
     * Each test is a new process: no sky-data download state is left from an earlier one, nor an
     * auto-login whose answer went with that test's main-thread queue.
     */
    @Before
    public void newProcess() {
        SkySafariData.destroyInstance();
        SCParseUserMgr.reset();
        // The one-time LiveSky sign-up prompt counts as seen on this device: the auto-login that
        // shows it answers from the server at no fixed point of a test.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("LiveSkySignUpAlertShown", true).apply();
    }

    @After
    public void closeApp() {
        // A running auto-login ends in its own test, not with a half-made user in the next one.
        try {
            if (controller != null) ObservingListsTest.await(() -> !SCParseUserMgr.inst().autoLoggingIn(), 5000);
        } catch (AssertionError stillRunning) {
            // an auto-login that a test left waiting on a dialog
        }
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
    }

    protected SkySafariActivity startApp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkySafariActivity.class);
        AppActivity.markIntentForPrimaryActivity(intent);
        controller = Robolectric.buildActivity(SkySafariActivity.class, intent).setup();
        activity = controller.get();
        idle();
        activity.doPostLicenseTasks();
        idle();
        return activity;
    }

    /** Runs what is due on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run, running what falls due. */
    protected static void wait(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    protected void tap(int id) {
        View v = activity.findViewById(id);
        if (v == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        v.performClick();
        idle();
    }

    /** The fragment on top of the back stack, or null. */
    protected Fragment topFragment() {
        android.app.FragmentManager m = activity.getFragmentManager();
        m.executePendingTransactions();
        int n = m.getBackStackEntryCount();
        return n == 0 ? null : m.findFragmentByTag(m.getBackStackEntryAt(n - 1).getName());
    }

    /** The dialog shown last (the app's alerts are AppCompat alert dialogs). */
    protected static AlertDialog latestAlert() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    protected static String titleOf(AlertDialog d) {
        TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
        return t == null ? null : t.getText().toString();
    }

    protected static String messageOf(AlertDialog d) {
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    protected static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }
}
