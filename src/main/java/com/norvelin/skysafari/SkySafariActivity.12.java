package com.norvelin.skysafari;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import androidx.core.view.OnApplyWindowInsetsListener;
import com.norvelin.skysafari.scparse.UserDataListener;
import java.util.ArrayList;
import java.util.Calendar;

public class SkySafariActivity extends AppActivity implements Constants, DialogInterface.OnDismissListener, MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnLayoutChangeListener, OnApplyWindowInsetsListener, PopupMenu.OnMenuItemClickListener, PopupWindow.OnDismissListener, ObservingListPickedListener, UserDataListener, ElementsDownloaderCallback, TimeFlow.OnJulianDateChangedListener, TimeFlow.OnTimeFlowChangedListener {
  public static SkySafariActivity currentInstance;
  Settings settings;
  ChartView chartView;
  SSButton zoomInBtn;
  SSButton zoomOutBtn;
  SSButton flyInBtn;

  static class NotificationMgr {
    private static boolean TESTING = false;
    private static int requestCode = 0;
    static private int MAX_PLANET_INFOS       = 16;
    static private int EXCLUDE_SATS_INFOS     = 10;

    static void setUpLocalNotifications() {

      // Only the primary instance schedules alarms.
      if (currentInstance == null || !currentInstance.isPrimaryInstance())
        return;

      if (!SkySafariApp.DOES_LOCAL_NOTIFICATIONS)
        return;

      double startime = Utility.currentTimeInSeconds();

      AlarmManager alarms = (AlarmManager) currentInstance.getSystemService(ALARM_SERVICE);
      Intent i = new Intent(currentInstance, AlarmHandler.class);
      // Cancels every alarm from the previous run, whose request codes run from 0 to
      // requestCode-1.
      for (int j = 0; j < requestCode; ++j) {
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT>=26)
          pendingIntent = PendingIntent.getForegroundService(currentInstance, j, i, PendingIntent.FLAG_ONE_SHOT);
        else
          pendingIntent = PendingIntent.getService(currentInstance, j, i, PendingIntent.FLAG_ONE_SHOT);
        alarms.cancel(pendingIntent);
        pendingIntent.cancel();
      }
      // Numbering restarts so the next run can cancel exactly what this run schedules.
      requestCode = 0;

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);
      boolean showPlanets = prefs.getBoolean("ShowPlanetNotifications", false);
      boolean showSats = prefs.getBoolean("ShowSatelliteNotifications", true);
      boolean showEvents = false;
      if (SkySafariApp.DOES_EVENT_FINDER) {
        showEvents = prefs.getBoolean("ShowEventsNotifications", true);
      }

      // Computing rise and flare times moves the chart's date, so it is saved here and restored
      // below.
      double oldJD = SkyChart.getJulianDate();
      double jdNow = AstroLib.AACurrentUTC();
      // Julian dates count days, so +1 is 24 hours.
      double jd24hrLater = jdNow+1;

      if (showPlanets || showSats) {
        BasicObjectInfo[] basicInfos = new BasicObjectInfo[MAX_PLANET_INFOS];
        SkyChart.setNeedsComputation(true);
        SkyChart.setJulianDate(jdNow);

        int ninfos = SkyChart.getBasicPlanetInfo(basicInfos, MAX_PLANET_INFOS);
        setUpLocalNotificationsFor(basicInfos, ninfos);

        if (!TESTING) {
          Log.i("NotificationMgr", "Second 24 hours");
          SkyChart.setJulianDate(jd24hrLater);

          SkyChart.setNeedsComputation(true);
          // Passing 10 limits the next-day pass to planets, so satellites are only scheduled for
          // the first 24 hours.
          ninfos = SkyChart.getBasicPlanetInfo(basicInfos, EXCLUDE_SATS_INFOS);

          setUpLocalNotificationsFor(basicInfos, ninfos);

        }
        SkyChart.setJulianDate(oldJD);
        SkyChart.setNeedsComputation(true);
      }

      if (showEvents) {
        EventFinderSettingList eventFinderSettings = SkySafariActivity.getEventsNotificationsSettings();
        SkyEventConfigurationJ configuration = eventFinderSettings.getSkyEventConfigurationFromPrefs(PreferenceManager.getDefaultSharedPreferences(currentInstance));
        ArrayList<SkyEventJ> events = new ArrayList<SkyEventJ>();
        SkyEvents.findSkyEvents(configuration, jdNow, jd24hrLater, events, 500);
        setUpLocalNotificationsForEvents(events);
      }

      double elapsedTime = Utility.currentTimeInSeconds() - startime;
      Log.e("SkySafariActivity", String.format("setUpLocalNotifications took %2.2f seconds", elapsedTime));


    }

    private static void setUpLocalNotificationsForEvents(ArrayList<SkyEventJ> events) {
      if (events == null)
        return;
      for (SkyEventJ ev : events) {
        SkyObjectID sobj = ev.skyObjectIds[0];
        AstroLib.AACurrentUTC();
        double jdEvt = -1;
        // Uses the first finite time of maximum, start and end. If all three are infinite, jdEvt
        // stays -1, which fireDateIsOK rejects as past.
        if (ev.jdMax != Double.POSITIVE_INFINITY) {
          jdEvt = ev.jdMax;
        } else if (ev.jdStart != Double.POSITIVE_INFINITY) {
          jdEvt = ev.jdStart;
        } else if (ev.jdEnd != Double.POSITIVE_INFINITY) {
          jdEvt = ev.jdEnd;
        }
        if (fireDateIsOK(jdEvt))
          setUpLocalNotificationForObject(sobj, jdEvt, ev.description, ev.timeStr, false);
      }
    }

    /**
     * Rejects past times and times inside the do-not-disturb window, which is measured in local
     * minutes since midnight. With the defaults 22:00 to 08:00, ts=1320 and te=480, so the window
     * wraps midnight: 23:30 (1410) and 07:59 (479) are rejected. Both edges are exclusive, so
     * exactly 22:00 or 08:00 passes. If start equals end, every minute except that one is
     * rejected.
     */
    private static boolean fireDateIsOK(double jdFire) {
      double now = AstroLib.AACurrentUTC();
      if (jdFire < now)
        return false;
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);
      boolean DND = prefs.getBoolean("DoNotDisturb", true);
      int sh = prefs.getInt("DoNotDisturbStartHour", 22);
      int sm = prefs.getInt("DoNotDisturbStartMinute", 0);
      int eh = prefs.getInt("DoNotDisturbEndHour", 8);
      int em = prefs.getInt("DoNotDisturbEndMinute", 0);
      int ts = sh*60+sm;
      int te = eh*60+em;

      if (DND && jdFire!=0) {
        DateTime f = AstroLib.AAJDToDateTime(jdFire, Utility.getAdjustedTimeZone());
        int tf = f.hour*60+ f.minute;

        if (ts < te) {
          if (tf>ts && tf<te)
            return false;
        } else {
          if (tf>ts || tf<te) {
            return false;
          }
        }
      }
      return true;
    }

    private static void setUpLocalNotificationsFor(BasicObjectInfo[] infos, int n) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);
      boolean showPlanets = prefs.getBoolean("ShowPlanetNotifications", false);
      boolean showSats = prefs.getBoolean("ShowSatelliteNotifications", true);
      double jdFire = 0.0;
      String note = "";
      String title = "";
      int i0 = 10;
      // Entries below index 10 are planets and entries from 10 up are satellites. With planets
      // off, sats on and n=16, only indices 10..15 are scheduled.
      int imax = showPlanets ? 0 : i0;
      int iend = showSats ? n : i0;
      for (int i = imax; i < iend; ++i) {
        boolean isSatFlare = false;

        if (infos[i].objectID.name.startsWith("IRIDIUM")) {
          // 3/1440 of a day is 3 minutes, so the alert fires 3 minutes before the flare, matching
          // the 3.0 in the message.
          jdFire = infos[i].flareJD - (3.0/1440.0);
          title = String.format(SkySafariApp.retrieveString(R.string.skysafari_abouttoflare), infos[i].objectID.name);
          String alt = infos[i].flarealt;
          String azm = infos[i].flareazm;
          note = String.format(SkySafariApp.retrieveString(R.string.skysafari_willflarelocation),
              infos[i].objectID.name, 3.0f, azm, alt);
          isSatFlare = true;;
        } else if (infos[i].rise.length()>0) {
          jdFire = infos[i].riseJD;
          title = String.format(SkySafariApp.retrieveString(R.string.skysafari_rising), infos[i].objectID.name);
          note = String.format(SkySafariApp.retrieveString(R.string.skysafari_iscurrentlyrising), infos[i].objectID.name);
          isSatFlare = i>=i0;
        } else {
          // A zero date lies in the past, so fireDateIsOK drops objects that have no rise.
          jdFire = 0.0;
          title = "";
          note = "";
        }
        // In testing, only satellite entries fire and the date check is skipped.
        if ((TESTING && !isSatFlare) || (!TESTING && !fireDateIsOK(jdFire)))
            continue;
        setUpLocalNotificationForObject(infos[i].objectID, jdFire, title, note, isSatFlare);
      }
    }

    private static void setUpLocalNotificationForObject(SkyObjectID sobj, double jdFire, String title, String note, final boolean isSatFlare) {


      Intent i = new Intent(currentInstance, AlarmHandler.class);
      Bundle notifyObjectInfo = new Bundle();
      notifyObjectInfo.putString("com.norvelin.skysafari.NotificationTitle", title);
      notifyObjectInfo.putString("com.norvelin.skysafari.NotificationBody", note);
      notifyObjectInfo.putLong("com.norvelin.skysafari.NotificationFile", sobj.file);
      notifyObjectInfo.putLong("com.norvelin.skysafari.NotificationRegion", sobj.region);
      notifyObjectInfo.putLong("com.norvelin.skysafari.NotificationIndex", sobj.index);
      notifyObjectInfo.putLong("com.norvelin.skysafari.NotificationCatNum", sobj.catnum);
      notifyObjectInfo.putString("com.norvelin.skysafari.NotificationName", sobj.name);
      notifyObjectInfo.putBoolean("com.norvelin.skysafari.NotificationIsSatellite", isSatFlare);
      i.putExtras(notifyObjectInfo);
      Log.i("NotificationMgr", "Creating pending intent with requestcode: " + requestCode);
      // Each alarm gets its own request code, so intents that differ only in extras don't replace
      // one another.
      PendingIntent pintent = PendingIntent.getBroadcast(currentInstance, requestCode++,i, PendingIntent.FLAG_ONE_SHOT);

      DateTime fireTime = AstroLib.AAJDToDateTime(jdFire, Utility.getAdjustedTimeZone());

      Calendar time = Calendar.getInstance();
      if (TESTING)
        time.add(Calendar.SECOND, 5);
      else
        time.set((int)fireTime.year, fireTime.month-1, (int)fireTime.day, fireTime.hour, fireTime.minute, (int)fireTime.second);
      AlarmManager alarms = (AlarmManager) currentInstance.getSystemService(ALARM_SERVICE);
      // From API 23 the alarm also fires in Doze. From 19, set() may be deferred, so setExact is
      // used.
      if (Build.VERSION.SDK_INT >= 23) {
          alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pintent);
      } else if (Build.VERSION.SDK_INT >= 19) {
        alarms.setExact(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pintent);
      } else {
        alarms.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pintent);
      }
      Log.i("NotificationMgr", "Posting notification:");
      Log.i("NotificationMgr", "Title: " + title);
      Log.i("NotificationMgr", "Body: " + note);
      Log.i("NotificationMgr", "Fire time: " + SkyChart.formatLocalDateTime(jdFire));

    }
  }

  private class ZoomListener implements View.OnTouchListener, Runnable {
    private View viewTouched;
    private Handler handler;
    private int period; // in milliseconds
    long lastUpdate;
    private boolean altPressed;

    public ZoomListener(int period) {
      this.period = period;
      handler = new Handler();
    }

    private void doAction() {
      // Holds the renderer lock so chart state doesn't change during a draw.
      synchronized (chartView.renderer) {
        if (viewTouched==zoomInBtn || viewTouched==zoomOutBtn) {
          // 0.9345794 is 1/1.07, so one zoom-in step undoes one zoom-out step. The result is
          // clipped to the chart's limits, converted from degrees to radians.
          float factor = viewTouched==zoomInBtn ? 0.9345794f : 1.07f;
          SkyChart.setFieldAngle(Utility.CLIP(SkyChart.getFieldAngle() * factor, AstroLib.DEG_TO_RAD(chartView.getkZoomMinimum()), AstroLib.DEG_TO_RAD(chartView.getkZoomMaximum())));
          fovChanged();
        } else if (SkyChart.inOrbitMode()) {
          float factor = (viewTouched==flyInBtn) ? 0.9345794f : 1.07f;
          // With Alt held, the fly buttons change the field of view instead of the orbit distance.
          if (!altPressed) {
            SkyChart.setHomeOffsetDistance(SkyChart.getHomeOffsetDistance() * factor);
            SkyChart.setNeedsComputation(true);
            updateOrbitModePositionInfo();
          } else {
            SkyChart.setFieldAngle(Utility.CLIP(SkyChart.getFieldAngle() * factor, AstroLib.DEG_TO_RAD(chartView.getkZoomMinimum()), AstroLib.DEG_TO_RAD(chartView.getkZoomMaximum())));
            fovChanged();
          }
        }
        chartView.setNeedsDisplay();
        // Removing first keeps at most one repeat pending while the button is held.
        handler.removeCallbacks(this);
        if (lastUpdate == 0) // first time
          handler.postDelayed(this, period);
        else {
          long timeNow = System.currentTimeMillis();
          long elapsedTime = timeNow - lastUpdate;
          // Clamped at zero so a step slower than the period repeats at once instead of getting a
          // negative delay.
          long remainingTime = Math.max(period - elapsedTime, 0);
          handler.postDelayed(this, remainingTime);
          lastUpdate = timeNow;
        }
      }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
      // alt key, left or right
      altPressed = (motionEvent.getMetaState() & 0x32) != 0;

      viewTouched = view;
      int eventCode = motionEvent.getAction();
      if (eventCode == MotionEvent.ACTION_DOWN) {
        int zoomSound;
        zoomSound = (viewTouched==zoomInBtn || viewTouched==flyInBtn) ? R.raw.zoom_in : R.raw.zoom_out;
        // Sound settings come from the primary instance when there is one.
        Settings settings = SkySafariActivity.getPrimaryInstance()!=null?SkySafariActivity.getPrimaryInstance().getSettings():SkySafariActivity.this.settings;
        SkySafariAudio.getInstance().playInterfaceSound(SkySafariActivity.this, zoomSound, 1.0f, settings);
        // Timers stop while the button is held and restart on release.
        stopTimers(true);
        lastUpdate = 0;
        doAction();
      } else if (eventCode == MotionEvent.ACTION_UP) {
        handler.removeCallbacks(this);
        restartTimers();
      }
      // Returning false leaves the event to the view's own touch handling.
      return false;
    }

    @Override
    public void run() {
      doAction();
    }
  }
}
