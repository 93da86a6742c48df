package com.norvelin.skysafari;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewAnimator;
import androidx.core.view.OnApplyWindowInsetsListener;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingStatusStatistics;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;
import com.norvelin.skysafari.scparse.UserObservingStatus;
import com.norvelin.skysafari.scparse.UserObservingStatusStatistics;
import java.util.ArrayList;
import java.util.Random;

public class SkySafariActivity extends AppActivity implements Constants,
        DialogInterface.OnDismissListener, MediaPlayer.OnCompletionListener, View.OnClickListener,
        View.OnLayoutChangeListener, OnApplyWindowInsetsListener,
        PopupMenu.OnMenuItemClickListener, PopupWindow.OnDismissListener,
        ObservingListPickedListener, UserDataListener,
        ElementsDownloaderCallback,
        TimeFlow.OnJulianDateChangedListener, TimeFlow.OnTimeFlowChangedListener {
  Random rand;
  boolean doingLiveAdjust;
  ArrayList<SSButton> toolbarBtns;
  ObjectAnimator skyBoxScopeAnim;

  SSButton tonightBtn, oneSkyButton, compassBtn, centerBtn;
  ImageButton skyBoxScopeBtn;
  HorizontalScrollView mainToolbar;

  Runnable meteorShowerTimerTask;
  Handler meteorShowerTimer;
  boolean meteorShowerTimerRunning;
  boolean compassOn;
  boolean compassOnFromButton;
  ImageButton statusbarCompass;
  TextView dateTimeLabel;
  TimeFlow timeFlow;
  Settings settings;
  ChartView chartView;
  static int themeSwitchCachedScrollX;
  TextView statusInfoLabel;

  ViewAnimator statusBar;
  Handler updateTimer;
  boolean updateTimerRunning;
  Runnable updateTimerTask;
  static SkySafariActivityScopeControl scopeControl;
  public static SkySafariActivity currentInstance;

  /**
   * May be called off the UI thread, so all work is posted to it. The scope is disconnected before
   * the alert appears. With no help URL, a plain alert is shown. Otherwise the positive button
   * opens the URL.
   */
  public void stopSkyBoxTracking(final String alertMsg, final String helpURLString) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        scopeControl.disconnectScope();
        if (helpURLString == null) {
          Utility.showAlert(currentInstance, alertMsg, null);
        } else {
          DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (which == DialogInterface.BUTTON_POSITIVE) {
                // present help URL
                Uri uri = Uri.parse(helpURLString);
                // Any failure to start a viewer for the URL is printed and ignored, so the alert
                // still dismisses normally.
                try {
                  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                  currentInstance.startActivity(intent);
                } catch (Exception ex) {
                  ex.printStackTrace();
                }
              }
            }
          };
          String helpString = getString(R.string.menu_help);
          String cancelString = getString(R.string.generic_app_cancel);
          Utility.showAlertOKCancel(currentInstance, null, alertMsg, helpString, cancelString, clickListener);
        }
      }
    });
  }

  public void showSkyBoxUnlockIfNeeded() {
    if (SkySafariApp.SKY_BOX) {
      if (!SkyBoxUnlockFragment.isUnlocked()) {
        // Added only for SKY_BOX builds, and only while the unlock is still pending.
        CommonFragment.addFragment(new SkyBoxUnlockFragment(), R.id.mainContentView);
      }
    }
  }

  public void showCalendar() {
    // Settings are saved to defaults before the calendar page is opened.
    settings.saveToDefaults();
    WebViewFragment wvFragment = new WebViewFragment();
    wvFragment.showSettingsFiles = true;
    wvFragment.title = getString(R.string.titleCalendar);
    wvFragment.url = Utility.getCalendarURL();
    CommonFragment.addFragment(wvFragment, R.id.mainContentView);
  }

  public void showStatusObjectInfo(boolean timedHide) {
    if (!SkySafariApp.SKY_BOX ) {
      String[] out = new String[1];

      SkyObjectID id = SkyChart.getSelectedObjectID();

      if (id != null) {
        // The extra flag differs between phone and tablet, so the description format depends on
        // the device class.
        SkyChart.getSkyObjectDescription(id, out, true, !isRunningOnTablet(this), false);
      String commonName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), id, SkyObject.kObjectNameStyleCommonThenCatalog);
      statusInfoLabel.setText(String.format("%s - %s", commonName, out[0]));
    } else {
      statusInfoLabel.setText(R.string.skysafari_noobjectselected);

    }

    // Shows the info label for 4 seconds, then advances back. The delayed check skips the advance
    // if something else has already moved the status bar away from the label.
    if (statusBar.getCurrentView() != statusInfoLabel) {
      statusBar.showNext();

      Utility.runAfterDelay(new Runnable() {
        @Override
        public void run() {
          if (statusBar.getCurrentView() == statusInfoLabel) {
            statusBar.showNext();
          }
        }
      }, 4000);
    }
    }
  }

  public void showTonightAtAGlance() {
    // Acts as a toggle. If any fragment was hidden, this tap only closes it.
    if (hideFragments()) {
      return;
    }

    TonightAtAGlanceFragment fragment = new TonightAtAGlanceFragment();
    if (isRunningOnTablet(this)) {
      // Tablets get an anchor button for the pop-out. Phones leave it unset.
      fragment.popOutButton = tonightBtn;
    }
    CommonFragment.addFragment(fragment, R.id.mainContentView);
  }

  public void startMeteorShowerTimer() {
    // The running flag stops the task being posted twice. With no handler this does nothing. The
    // first run is 100 ms later.
    if (!meteorShowerTimerRunning && meteorShowerTimer != null) {
      meteorShowerTimerRunning = true;
      meteorShowerTimer.postDelayed(meteorShowerTimerTask, 100);
    }
  }

  public void startSkyBoxScopeButtonAnimation() {
    // Built once and reused. It pulses the button's alpha from 0.35 to 1 and back, one second each
    // way, until it is ended.
    if (skyBoxScopeAnim == null) {
      skyBoxScopeAnim = ObjectAnimator.ofFloat(skyBoxScopeBtn, "alpha", 0.35f, 1.0f);
      skyBoxScopeAnim.setDuration(1000);
      skyBoxScopeAnim.setRepeatCount(ObjectAnimator.INFINITE);
      skyBoxScopeAnim.setRepeatMode(ObjectAnimator.REVERSE);
    }
    skyBoxScopeAnim.start();
  }

  public void stopSkyBoxScopeButtonAnimation() {
    if (skyBoxScopeAnim != null) {
      skyBoxScopeAnim.end();
    }
  }

  public void startUpdateTimer() {
    // The update task is not posted while time flow is paused or the task is already running. The
    // time flow is adjusted to real time in every case.
    if (!updateTimerRunning && !timeFlow.isPaused()) {
      if (updateTimer != null) {
        updateTimerRunning = true;
        updateTimer.post(updateTimerTask);
      }
    }
    timeFlow.adjustToRealTime();
  }

  public void stopMeteorShowerTimer() {
    if (meteorShowerTimerRunning) {
      meteorShowerTimerRunning = false;
      meteorShowerTimer.removeCallbacks(meteorShowerTimerTask);
    }
  }

  public void stopTimers(boolean showStatusBar) {
    // Nothing is stopped while a live adjust is in progress.
    if (!doingLiveAdjust) {
      if (!timeFlow.isStopped()) {
        timeFlow.stopTimeFlowTimer();
      }

      if (settings.isRealTime()) {
        stopUpdateTimer();
      }

      if (SkySafariApp.DOES_SCOPE) {
        // Only the primary instance owns the scope timer, so other instances leave it running.
        if (Telescope.isTelescopeOpen() && isPrimaryInstance()) {
          scopeControl.stopScopeTimer();
        }
      }

      if (chartView.panTimerRunning) {
        chartView.stopPanToSelectedObject(false);
      }

      if (showStatusBar) {
        showHUDIndicator(true);
      }

      if (meteorShowerTimerRunning) {
        stopMeteorShowerTimer();
      }
    }
  }

  public void stopUpdateTimer() {
    if (updateTimerRunning) {
      updateTimerRunning = false;
      updateTimer.removeCallbacks(updateTimerTask);
    }
  }

  private void surpriseMe() {
    SkyObjectID selectedObject = SkyChart.getSelectedObjectID();

    String listName = getHighlightedList();

    // Parse-backed lists (".skylist") exclude objects that already have an observation. Plain
    // object lists exclude only the current selection.
    if (SCParse.doesParse() && listName != null && listName.endsWith(".skylist")) {
      ObservingList observingListForSurpriseMe = ObservingListsMgr.getHighLightedList();
      ArrayList<SkyObjectObservation> listRefObservations = UserData.currentUserData()
              .getSkyObjectObservationArrayMgr().getReferencingObjectsInLoadedObjects(observingListForSurpriseMe);
      if (observingListForSurpriseMe != null) {
        int count = observingListForSurpriseMe.getSortedObjects().size();
        // Up to 4×count random picks; a list of 10 allows 40 tries. If every pick is rejected, the
        // selection is left unchanged.
        for (int i = 0; i < 4 * count; i++) {
          int index = rand.nextInt(count);
          String[] info = new String[1];
          SkyObjectHashMap hashMap = (SkyObjectHashMap) observingListForSurpriseMe.getSortedObjects().get(index);
          SkyObjectID id = hashMap.getSkyObjectID();

          if (!SkyObjectID.skyObjectIDsEqual(selectedObject, id) &&
                  observingListForSurpriseMe.findObservationForSkyObjectInObservations(hashMap, listRefObservations) == null &&
                  SkyChart.getSkyObjectDescription(id, info)) {
            SkyChart.setSelectedObject(id);
            centerSelectedObject();
            showStatusObjectInfo(false);
            break;
          }
        }
      }
    } else {
      ObjectList listForSurpriseMe = ObjectListMgr.getList(listName, settings);
      int count = listForSurpriseMe.count;
      // With a count of 0 the loop body never runs, so no random index is drawn.
      for (int i = 0; i < 4 * count; i++) {
        int index = rand.nextInt(count);
        String[] info = new String[1];
        SkyObjectID id = listForSurpriseMe.skyObjectIDs[index];

        if (SkyChart.getSkyObjectDescription(id, info) &&
                !SkyObjectID.skyObjectIDsEqual(selectedObject, id)) {
          SkyChart.setSelectedObject(id);
          centerSelectedObject();
          showStatusObjectInfo(false);
          break;
        }
      }
    }
  }

  public void timeDateChanged() {
    // Until settings are loaded, the label is blanked and nothing else is updated.
    if (settings == null || !settings.isSettingsLoaded()) {
      if (dateTimeLabel != null) {
        dateTimeLabel.setText("");
      }
      return;
    }

    if (!SkySafariApp.SKY_BOX) {
    if (dateTimeLabel != null) {
      String dateTimeLabelString;
      dateTimeLabelString = SkyChart.formatLocalDateTime(SkyChart.getJulianDate());
      dateTimeLabel.setText(dateTimeLabelString);
    }

    // The chart time is pushed to Telescope only while no scope is open.
    if (!Telescope.isTelescopeOpen()) {
      Telescope.setJulianDate(SkyChart.getJulianDate());
    }

    if (timeFlow.getVisibility() == View.VISIBLE) {
      timeFlow.updateTimeFlowString();
    }

    if (SkyChart.getSelectedObjectLocked()) {
      updateHUDAfterDraw();
    }
    }

    // The open info fragment and the redraw are updated for SKY_BOX builds too.
    if (ObjectInfoFragment.currentInstance != null) {
      ObjectInfoFragment.currentInstance.timeChanged();
    }
    chartView.setNeedsDisplay();
  }

  /**
   * tag must be non-null. Returns null when no toolbar button carries the tag.
   */
  public SSButton toolbarButtonWithTag(String tag) {
    if (tag.equals(getString(R.string.skyweekBtnId))) {
      // the sky week button maps to the calendar button
      tag = getString(R.string.calendarBtnId);
    }

    for (SSButton button : toolbarBtns) {
      if (tag.equals(button.getTag())) {
        return button;
      }
    }

    return null;
  }

  public void toggleCompass(boolean allowAlert) {
    // Turning the compass on is refused in orbit mode. Turning it off is always allowed.
    if (!compassOn && SkyChart.inOrbitMode()) {
      Utility
              .showAlert(this, getString(R.string.skysafari_compassinorbitmodeerror)
                      + getString(R.string.skysafari_compassorbitreturnearth), null);
      return;
    }

    compassOn = !compassOn;

    centerBtn.setText(getString(compassOn ? R.string.generic_locate : R.string.generic_center));
    registerSensorListeners();

    int imgResId = compassOn ? R.drawable.v7_close_outlined : R.drawable.v7_compass;
    int statusbarImgResId = !compassOn ? R.drawable.v7_compass : R.drawable.v7_close_outlined;

    compassBtn.setIcon(getDrawable(imgResId));
    statusbarCompass.setImageResource(statusbarImgResId);

    // While the compass is on, the object lock and telescope lock are released and coordinates are
    // forced to mode 2. Turning it off does not restore them.
    if (compassOn) {
      showHUDIndicator(true);
      SkyChart.setSelectedObjectLocked(false);
      chartView.setNeedsDisplay();

      if (SkyChart.getTelescopeLocked()) {
        SkyChart.setTelescopeLocked(false);
      }

      // Coordinates are set only when they differ from 2.
      if (SkyChart.getCoordinates() != 2) {
        SkyChart.setCoordinates(2);
      }
    } else {
      SkyChart.showSelectedObjectLeader(false);
      showHUDIndicator(settings.isShowHUDAlways());
      // Cleared only here, so the flag lasts for as long as the compass stays on.
      compassOnFromButton = false;
    }

    UserObservingStatus userObservingStatus = SCParseUser.currentUser().getUserObservingStatus();
    if (userObservingStatus != null) {
      userObservingStatus.observingStatusUpdate();
    }
  }

  public void toggleMeasureFrom() {
    // Only the Plus, Pro and STELLA_ACCESS builds measure. Other builds ignore the call.
    if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STELLA_ACCESS) {
      if (SkyChart.measureFromSelectedObject()) {
        SkyChart.measureFromSelectedObject(false);
      } else {
        SkyChart.measureFromSelectedObject(true);
        // Enabling measurement resets the target to HUGE_VAL in both coordinates.
        SkyChart.setMeasurementTarget(AstroLib.HUGE_VAL(), AstroLib.HUGE_VAL());
      }
      chartView.setNeedsDisplay();
    }
  }

  public void toggleNightVision() {
    if (hideFragments()) {
      return;
    }

    // The theme value is chosen from the current night vision state.
    int appThemeToChangeTo = isNightVision() ? 2 : 3;

    if (SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {
      setAppTheme(appThemeToChangeTo);
      setTintColor();
      // The UI is adjusted 100 ms after the theme is set, not in the same pass.
      Utility.runAfterDelay(new Runnable() {
        @Override
        public void run() {
          adjustUIForAppTheme();
        }
      }, 100);
    } else {
      // save scroll position
      themeSwitchCachedScrollX = mainToolbar.getScrollX();
      installAppTheme(appThemeToChangeTo);
    }

  }

  public void toggleOneSkyMode() {
    UserObservingStatusStatistics userObservingStatusStatistics = SCParseUser.currentUser().getUserObservingStatusStatistics();
    // When not querying, OneSky is turned on. When querying and statistics are present, it is
    // turned off.
    if (!userObservingStatusStatistics.queryingForObservingStatusStatistics()) {
      // turn on / off as necessary
      String highlightedList = getHighlightedList();
      // If another list is highlighted, the user must confirm before OneSky replaces it.
      if (highlightedList == null || highlightedList.length() == 0 ||
              isOneSkyListHighlighted()) {
        enableOneSkyMode();
      } else {
        String highlightedListTitle = SCParse.inst().getStringFromOwner(R.string.skysafari_onesky_observing_list_highlighted);
        String msg = SCParse.inst().getStringFromOwner(R.string.skysafari_onesky_observing_list_highlighted_msg);
        String unhighlightBtn = SCParse.inst().getStringFromOwner(R.string.skysafari_onesky_unhighlight_list_btn);
        String cancelBtn = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_generic_cancel_btn);

        Utility.showAlertOKCancel(this, highlightedListTitle, msg, unhighlightBtn, cancelBtn, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              enableOneSkyMode();
            }
          }
        });
        // Returns before the UI update below; enableOneSkyMode updates the UI in its own callback.
        return;
      }
    } else if (userObservingStatusStatistics.hasObservingStatusStatistics()) {
      disableOneSkyMode();
    }

    updateUIForObservingStatusStatistics();
  }

  public void oneSkyButtonTapped() {

    UserObservingStatusStatistics userObservingStatusStatistics = SCParseUser.currentUser().getUserObservingStatusStatistics();
    if (!userObservingStatusStatistics.hasObservingStatusStatistics()) {
      return;
    }

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    prefs.getString("HighlightedListName", "");
    PopupMenu popup = new SSPopupMenu(this, oneSkyButton);
    // Item IDs 5–9 are what the menu click listener receives.
    popup.getMenu().add(0, 5, 0, R.string.skysafari_onesky_center_most_popular);
    popup.getMenu().add(0, 6, 0, R.string.skysafari_onesky_center_next);

    // Defaults to true here and in toggleOneSkyObjectLabels, so both agree before the preference
    // is first written.
    boolean showingLabels = prefs.getBoolean("OneSkyShowLabels", true);
    if (showingLabels) {
      popup.getMenu().add(0, 7, 0, R.string.skysafari_onesky_hide_labels);
    } else {
      popup.getMenu().add(0, 7, 0, R.string.skysafari_onesky_show_labels);
    }

    if (SkySafariApp.DOES_OBSERVING_LISTS) {
      popup.getMenu().add(0, 8, 0, R.string.skysafari_onesky_make_into_list);
    }
    popup.getMenu().add(0, 9, 0, R.string.skysafari_onesky_turn_off);
    popup.setOnMenuItemClickListener(this);
    popup.show();
  }

  public void toggleOneSkyObjectLabels() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    boolean showingLabels = !prefs.getBoolean("OneSkyShowLabels", true);
    SkyChart.setDrawHilitedObjectLabels(showingLabels);

    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("OneSkyShowLabels", showingLabels);
    // commit writes synchronously, so the new value is visible to the next read.
    editor.commit();
  }

  public void disableOneSkyMode() {
    SCParseUser.currentUser().getUserObservingStatusStatistics().stopFollowingObservingStatusStatistics(new SaveCallback() {
      @Override
      public void done(ParseException e) {
        setHighlightedList(null);
        updateUIForObservingStatusStatistics();
        positionChartButtons();
      }
    });
  }

  public void enableOneSkyMode() {
    UserObservingStatusStatistics userObservingStatusStatistics = SCParseUser.currentUser().getUserObservingStatusStatistics();
    if (!userObservingStatusStatistics.queryingForObservingStatusStatistics()) {

      // we need parse running, so we show alert if we don't have a connection
      if (!Utility.hasNetworkConnection(this, false)) {
        Utility.showAlert(this, getString(R.string.generic_app_nointernetconnection), getString(R.string.generic_app_connecttousefeature), null);
        return;
      } else if (!SCParse.inst().isParseServerConnected()) {
        SCParse.inst().showConnectivityAlert(SCParse.inst().getStringFromOwner(R.string.scparse_livesky_nointernet));
        return;
      }

      showActivity(true);
      // The spinner and the alert both last 3000 ms, whether or not the follow request has
      // finished by then.
      Utility.showAlertWithoutButtons(this, null, getString(R.string.skysafari_onesky_connecting), 3000);
      Utility.runAfterDelay(new Runnable() {
        @Override
        public void run() {
          showActivity(false);
        }
      }, 3000);

      userObservingStatusStatistics.beginFollowingObservingStatusStatistics(new SaveCallback() {
        @Override
        public void done(ParseException e) {
          // On success the OneSky list is highlighted and its most popular object is selected. On
          // failure the highlight is cleared.
          if (e == null) {
            setHighlightedList(UserObservingStatusStatistics.OBSERVING_STATUS_STATS_LIST_NAME);
            selectMostPopularOneSkyObject();
          } else {
            setHighlightedList(null);
          }

          updateUIForObservingStatusStatistics();
          positionChartButtons();
        }
      });
    }
  }

  public void selectMostPopularOneSkyObject() {
    if (isOneSkyListHighlighted()) {
      SkyObjectID bestObjectID = new SkyObjectID();
      SkyObjectID.setNullSkyObjectID(bestObjectID);
      int highestPopularity = 0;
      UserObservingStatusStatistics userObservingStatusStatistics = SCParseUser.currentUser().getUserObservingStatusStatistics();
      ArrayList<SkyObjectHashMap> objectsList = userObservingStatusStatistics.observingStatusStatistics.getActiveSkyObjects();

      if (objectsList.size() > 0) {
        for (SkyObjectHashMap hashMap : objectsList) {
          if (hashMap.isValid() && SkyChart.getSkyObjectDescription(hashMap.getSkyObjectID(), new String[1])) {
            int popularity = ObservingStatusStatistics.userCountForHashMap(hashMap);
            // Strictly greater: ties keep the first object seen, and an object with a count of 0
            // is never chosen.
            if (popularity > highestPopularity) {
              bestObjectID = hashMap.getSkyObjectID();
              highestPopularity = popularity;
            }
          }
        }
      }

      // The ID stays null when the list is empty or no entry is valid and describable. In that
      // case an alert is shown instead of a selection.
      if (!SkyObjectID.isNullSkyObjectID(bestObjectID)) {
        SkyChart.setSelectedObject(bestObjectID);
        updateSelectedObject();
        centerSelectedObject();
        showStatusObjectInfo(false);
      } else {
        Utility.showAlert(this, getString(R.string.skysafari_onesky_center_most_popular),
                getString(R.string.skysafari_noMoreObjectsAboveHorizon), null);
      }
    }
  }

  public void makeOneSkyIntoObservingList() {
    currentInstance.showActivity(true);
    UserObservingStatusStatistics userObservingStatusStatistics = SCParseUser.currentUser().getUserObservingStatusStatistics();

    final ObservingList observingList = ObservingList.create();

    String dateTimeStr = SkyChart.formatLocalDateTime(SkyChart.getJulianDate());

    // The title is the prefix string, a space, then the local date and time.
    observingList.setTitle(String.format("%s %s", getString(R.string.skysafari_onesky_list_name_prefix), dateTimeStr));

    // add objects
    ArrayList<SkyObjectHashMap> objectArray = userObservingStatusStatistics.observingStatusStatistics.getActiveSkyObjects();

    for (SkyObjectHashMap hashMap : objectArray) {
      observingList.addSkyObject(hashMap, false);
    }

    observingList.persistForUserData(new SaveCallback() {
      @Override
      public void done(ParseException e) {
        if (e == null) {
          UserData.currentUserData().addObject(observingList, new SaveCallback() {
            @Override
            public void done(ParseException e) {
              // The callback uses currentInstance rather than this instance and checks it for
              // null. On any failure the spinner is hidden without an alert.
              SkySafariActivity app = currentInstance;
              if (app != null) {
                app.showActivity(false);
                if (e == null) {
                  Utility.showAlert(app,
                          app.getString(R.string.objectlist_observinglistcreated_title),
                          String.format(app.getString(R.string.objectlist_observinglistcreated), observingList.getTitle()),
                          null);
                }
              }
            }
          });
        } else {
          SkySafariActivity app = currentInstance;
          if (app != null) {
            app.showActivity(false);
          }
        }
      }
    });
  }


}
