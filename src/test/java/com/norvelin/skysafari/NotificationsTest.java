/*
 * Covers the notification settings screen, delivery of scheduled notifications and alarms through
 * AlarmHandler broadcasts, and clearing of the alert list at boot. Settings tests open the screen
 * through HelpTest's shared helpers and read the results from default SharedPreferences keys once
 * the screen closes. Delivery tests build the broadcast intent with its extras, send it through
 * deliver and then inspect the dialog shown, the notification manager's shadow or the next started
 * activity. freshData puts element data on disk before each test, and alert tests add an entry
 * through AlertMgr before broadcasting.
 */
package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Button;
import androidx.appcompat.app.AlertDialog;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Notification settings, delivering notifications and alarms, clearing alerts at boot. */
public class NotificationsTest extends AppTest {
    /**
     * Application context used for preferences, system services and broadcasts, so it stays valid
     * while the activity is paused or stopped.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** No request reaches the orbital elements' real host. */
    @Before
    public void freshData() throws java.io.IOException {
        DownloadsTest.elementsOnDisk();
    }

    @Test
    public void notificationChoicesAreKeptAndReschedulingLeavesTheChartDate() {
        startApp();
        HelpTest.downloadLater();
        // The chart's Julian date before the settings change, compared at the end to show that
        // leaving the screen leaves the chart date unchanged.
        double chartDate = SkyChart.getJulianDate();
        HelpTest.openSettingsRow(this, R.string.settings_opt_notifications);
        view(R.id.settingsNotifications_eventsNotificationsCB).performClick();
        // Turning event notifications off disables the meteor option that belongs to them.
        assertFalse(view(R.id.settingsNotifications_meteor).isEnabled());
        view(R.id.settingsNotifications_doNotDisturbStartBtn).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Expected button text in the default locale's short time format; only 23:30 matters, the
        // calendar date is not shown.
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new GregorianCalendar(2016, 0, 1, 23, 30).getTime());
        assertEquals(time, ((Button) view(R.id.settingsNotifications_doNotDisturbStartBtn)).getText().toString());

        // The choices are read from preferences only after back leaves the screen.
        activity.onBackPressed();
        idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getBoolean("ShowEventsNotifications", true));
        // The fallback values passed differ from the expected ones, so a missing key fails the
        // check instead of passing on a default.
        assertEquals(23, prefs.getInt("DoNotDisturbStartHour", 22));
        assertEquals(30, prefs.getInt("DoNotDisturbStartMinute", 0));
        assertEquals(chartDate, SkyChart.getJulianDate(), 0);
    }

    @Test
    public void planetRisingsWithoutSatellitesCloseOnTheChartWithNoPlanetAlarm() {
        startApp();
        HelpTest.downloadLater();
        HelpTest.openSettingsRow(this, R.string.settings_opt_notifications);
        view(R.id.settingsNotifications_planetRisingsCB).performClick();
        view(R.id.settingsNotifications_satelliteNotificationsCB).performClick();
        // Done closes the screen straight to the chart: no fragment is left and the activity keeps
        // running.
        view(R.id.doneTitleBar_doneButton).performClick();
        idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("ShowPlanetNotifications", false));
        assertFalse(prefs.getBoolean("ShowSatelliteNotifications", true));
        assertNull(topFragment());
        assertFalse(activity.isFinishing());
        // With planet risings on and satellite notifications off, no alarm is expected to be
        // scheduled.
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void satellitePassWhileTheAppIsOpenShowsADialogThatHidesItself() {
        startApp();
        HelpTest.downloadLater();
        // The app is in front, so the pass is shown as a dialog and no notification is posted.
        deliver(notification("ISS", true));
        AlertDialog pass = latestAlert();
        assertEquals("ISS rising", titleOf(pass));
        assertEquals("ISS is currently rising.", messageOf(pass));
        assertEquals(activity.getString(R.string.generic_app_view), pass.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.generic_app_ok), pass.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // After 6000 ms of clock time the dialog is expected to have closed on its own.
        wait(6000);
        assertFalse(pass.isShowing());
    }

    @Test
    public void alarmWhileAwayPostsANotificationWhoseTapShowsTheObject() {
        startApp();
        HelpTest.downloadLater();
        // Field angle 10 degrees and real time off are set so the reset to 90 degrees and real
        // time after the tap shows the object was brought up.
        SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(10.0f));
        activity.settings.setRealTime(false);
        // Pausing and stopping the chart makes the broadcast arrive while the app is away, so it
        // becomes a notification.
        controller.pause().stop();
        deliver(notification("Jupiter", false));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(AlarmHandler.NOTIFICATION_CHANNEL_ID).getImportance());
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals("Jupiter rising", shadowOf(posted).getContentTitle().toString());
        assertEquals("Jupiter is currently rising.", shadowOf(posted).getContentText().toString());
        PendingIntent tap = posted.contentIntent;
        // The tap intent is expected to be immutable.
        assertTrue(shadowOf(tap).isImmutable());

        // Launching the saved intent starts the launcher, which is expected to bring the existing
        // chart activity forward with FLAG_ACTIVITY_REORDER_TO_FRONT.
        Robolectric.buildActivity(SkySafariLauncher.class, shadowOf(tap).getSavedIntent()).setup();
        Intent toFront = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SkySafariActivity.class.getName(), toFront.getComponent().getClassName());
        assertTrue((toFront.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // The intent goes to the same controller through newIntent and restart rather than a new
        // activity; wait lets the chart apply it.
        controller.newIntent(toFront).restart().resume();
        wait(1000);
        assertEquals(AstroLib.DEG_TO_RAD(90.0f), SkyChart.getFieldAngle(), 1e-6);
        assertTrue(activity.settings.isRealTime());
    }

    @Test
    public void plainAlarmLeavesTheAlertListAndRingsWithItsMessage() {
        startApp();
        // One day past the current UTC Julian date, so the alert lies in the future.
        double jd = AstroLib.AACurrentUTC() + 1;
        AlertMgr.addAlert(jd, 10, "Comet at its best");
        assertEquals(1, AlertMgr.readFromDefaults().size());

        Intent alarm = new Intent(app, AlarmHandler.class);
        // Plain alarm extras use the com.norvelin.satellitesafari key prefix, unlike the
        // notification extras built in notification.
        alarm.putExtra("com.norvelin.satellitesafari.AlarmJD", jd);
        alarm.putExtra("com.norvelin.satellitesafari.AlarmWarningAmt", 10.0);
        alarm.putExtra("com.norvelin.satellitesafari.AlarmMessage", "Comet at its best");
        deliver(alarm);
        // Handling the alarm removes it from the stored alert list and starts AlarmDisplayer.
        assertTrue(AlertMgr.readFromDefaults().isEmpty());
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmDisplayer.class.getName(), shown.getComponent().getClassName());

        // The device's alarm sound, which the host provides.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<AlarmDisplayer> displayer = Robolectric.buildActivity(AlarmDisplayer.class, shown).setup();
        AlertDialog reminder = latestAlert();
        assertEquals("SkySafari Pro", titleOf(reminder));
        // Only the message's start is checked, up to the space after the alert text.
        assertTrue(messageOf(reminder).startsWith("Comet at its best "));
        assertTrue(displayer.get().player.isPlaying());

        // The neutral button finishes the displayer; once paused and stopped, its player is
        // expected to be silent.
        press(reminder, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(displayer.get().isFinishing());
        displayer.pause().stop();
        assertFalse(displayer.get().player.isPlaying());
    }

    @Test
    public void restartOfTheDeviceClearsTheAlertList() {
        startApp();
        AlertMgr.addAlert(AstroLib.AACurrentUTC() + 1, 10, "Comet at its best");
        assertEquals(1, AlertMgr.readFromDefaults().size());
        // A boot broadcast alone is expected to empty the stored alert list.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertTrue(AlertMgr.readFromDefaults().isEmpty());
    }

    // helpers

    private android.view.View view(int id) {
        return topFragment().getView().findViewById(id);
    }

    /** The broadcast a scheduled sky notification delivers. */
    private Intent notification(String name, boolean satellite) {
        // Title and body are built from the name, so a test with "ISS" expects "ISS rising" and
        // "ISS is currently rising.".
        Intent intent = new Intent(app, AlarmHandler.class);
        intent.putExtra("com.norvelin.skysafari.NotificationTitle", name + " rising");
        intent.putExtra("com.norvelin.skysafari.NotificationBody", name + " is currently rising.");
        intent.putExtra("com.norvelin.skysafari.NotificationName", name);
        intent.putExtra("com.norvelin.skysafari.NotificationIsSatellite", satellite);
        return intent;
    }

    /** The host fires the alarm: its broadcast reaches the app's receiver. */
    private void deliver(Intent alarm) {
        app.sendBroadcast(alarm);
        idle();
    }
}
