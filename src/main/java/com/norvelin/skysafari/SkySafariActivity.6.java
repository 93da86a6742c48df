package com.norvelin.skysafari;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ramotion.circlemenu.CircleMenuView;
import com.norvelin.skysafari.gpbl.GPBLManager;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;
import com.norvelin.skysafari.scparse.UserObservingStatus;
import java.util.List;

public class SkySafariActivity extends AppActivity
		implements Constants, DialogInterface.OnDismissListener,
		MediaPlayer.OnCompletionListener, View.OnClickListener,
		View.OnLayoutChangeListener, OnApplyWindowInsetsListener,
		PopupMenu.OnMenuItemClickListener, PopupWindow.OnDismissListener, ObservingListPickedListener,
		UserDataListener, ElementsDownloaderCallback, TimeFlow.OnJulianDateChangedListener,
		TimeFlow.OnTimeFlowChangedListener {
public static SkySafariActivity currentInstance = null;

public static Bundle onResumeBundle = null;

public Dialog currentDialog = null;

boolean hasSDCard = false;
boolean isInForeground = false;
RelativeLayout mainContentView;
FrameLayout toggleOneSkyButtonContainer;
FrameLayout toggleSkyCastButtonContainer;
LinearLayout zoomButtons;
LinearLayout flyButtons;
TextView fpsLabel;
View edgeButtons;
View leftButtons;
View centerButtons;
View scopeControlView;
View scopeControlMainView;
HorizontalScrollView mainToolbar;
TimeFlow timeFlow;
boolean waitingForLayout;
ChartView chartView;
ScopeController scopeViewController;
SkyBox skyBox;
Settings settings;
private CircleMenuView onScreenSelectionMenu;
private boolean onScreenSelectionMenuShowing;
double lastSkyBoxHighlightedListSeconds;
static int themeSwitchCachedScrollX = 0;
private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 200;
private static final int MY_PERMISSIONS_REQUEST_SKYBOX_COMPAT = 7000;
private ActivityCompat.OnRequestPermissionsResultCallback onRequestPermissionsResultCallback;
private LicenseChecker_LVL licenseChecker;
boolean compassOn;
boolean viewSettingsMode;
boolean justCreated;
private KeyboardLayoutListener keyboardLayoutListener;

@Override
public void onDismiss(DialogInterface dialog) {

  // The reference is cleared only when the dismissed dialog is the current one. A late dismiss of
  // an older dialog must not drop a newer one.
  if (dialog == currentDialog) {
    currentDialog = null;
  }
}

@Override
public void onDismiss() {
  // Closing the popup restores full visibility of the views it dimmed.
  adjustViewVisibilityForMenu(1.0f);
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
  KeyCharacterMap kmap = event.getKeyCharacterMap();
  char chr = kmap.getDisplayLabel(keyCode);

  // An open web view gets every key first. Keys it does not consume go to the superclass and never
  // reach the chart.
  if (WebViewFragment.currentInstance != null) {
    if (! WebViewFragment.currentInstance.onKeyDown(keyCode, event)) {
      return super.onKeyDown(keyCode, event);
    }
    return true;
  }

  if (SkySafariApp.SKY_WEEK == false) {
    if (this.isPrimaryInstance()) {
      switch (keyCode) {
      // MENU toggles the toolbar content only for the primary instance, and never in the SKY_WEEK
      // build.
      case KeyEvent.KEYCODE_MENU:
        chartView.setNeedsDisplay();
        View toolbarContent = this.findViewById(R.id.main_toolbar_content);
        if (toolbarContent != null) {
          toolbarContent.setVisibility(toolbarContent.getVisibility() == View.VISIBLE ? View.GONE
                  : View.VISIBLE);
        }
        return true;
      }
    }
  }

  switch (keyCode) {
  case KeyEvent.KEYCODE_DPAD_LEFT:
  case KeyEvent.KEYCODE_DPAD_RIGHT:
  case KeyEvent.KEYCODE_DPAD_UP:
  case KeyEvent.KEYCODE_DPAD_DOWN:
    MutableDouble ra = new MutableDouble();
    MutableDouble dec = new MutableDouble();
    SkyChart.getChartCenter(ra, dec);
    double fov = SkyChart.getFieldAngle();
    double fovX = fov;
    // The vertical field follows the view's aspect ratio. A 1920x1080 view with a 1.0 rad field
    // gives fovY = 0.5625 rad.
    double fovY = ((double) chartView.getHeight() / (double) chartView.getWidth()) * fovX;

    double panX = 0;
    double panY = 0;
    // Each D-pad press moves the center by 1/60 of the field, so a 60° field pans 1° per press at
    // any zoom.
    final double kPanFraction = 1 / 60.0;
    switch (keyCode) {
    case KeyEvent.KEYCODE_DPAD_LEFT:
      // When getCoordinates() returns 2, the sign of the horizontal step is reversed, so LEFT and
      // RIGHT move panX in opposite directions in that mode.
      if (SkyChart.getCoordinates() == 2) {
        panX = ra.value - fovX * kPanFraction;
      } else {
        panX = ra.value + fovX * kPanFraction;
      }
      panY = dec.value;
      break;
    case KeyEvent.KEYCODE_DPAD_RIGHT:
      if (SkyChart.getCoordinates() == 2) {
        panX = ra.value + fovX * kPanFraction;
      } else {
        panX = ra.value - fovX * kPanFraction;
      }
      panY = dec.value;
      break;
    case KeyEvent.KEYCODE_DPAD_UP:
      panX = ra.value;
      panY = dec.value + fovY * kPanFraction;
      break;
    case KeyEvent.KEYCODE_DPAD_DOWN:
      panX = ra.value;
      panY = dec.value - fovY * kPanFraction;
      break;
    }

    // Longitude is wrapped with Mod2Pi while latitude is clipped to ±π/2, so panning up past a
    // pole stops at the pole instead of wrapping.
    panX = AstroLib.Mod2Pi(panX);
    panY = Utility.CLIP(panY, -Math.PI / 2.0, Math.PI / 2.0);

    // The center change, the dependent updates and the redraw request run while holding the
    // renderer's lock, so the renderer never sees a half-applied pan.
    synchronized (this.chartView.renderer) {
      SkyChart.setChartCenter(panX, panY);
      centerCoordsChanged();
      chartView.setNeedsDisplay();
    }
    return true;
  default:
    // Only '+', '=', '-' and '_' zoom. '=' and '_' share keys with '+' and '-', so zoom works with
    // or without shift. Any other key goes to the superclass.
    if ((chr != '+') && (chr != '=') && (chr != '_') && (chr != '-')) {
      return super.onKeyDown(keyCode, event);
    }
    float fct = 1.07f;
    if ((chr == '+') || (chr == '=')) {
      // 0.9345794 is 1/1.07, so zooming in undoes zooming out exactly: a 1° field goes to 1.07° on
      // '-' and back to 1° on '+'.
      fct = 0.9345794f;
    }
    double zoom = SkyChart.getFieldAngle();
    zoom = zoom * fct;
    // The zoom limits are in degrees and are converted to radians before clipping, because the
    // field angle is in radians.
    SkyChart.setFieldAngle(Utility.CLIP(zoom, AstroLib.DEG_TO_RAD(this.chartView.getkZoomMinimum()),
            AstroLib.DEG_TO_RAD(this.chartView.getkZoomMaximum())));
    fovChanged();
    chartView.setNeedsDisplay();
    return true;
  }
}

@Override
public boolean onMenuItemClick(MenuItem item) {
  switch (item.getItemId()) {
  case 0:
    this.showCurrentList();
    break;
  case 1:
    this.setHighlightedList(null);
    break;
  case 2:
    this.selectNextObjectInHighlightedList();
    break;
  case 3:
    this.surpriseMe();
    break;
  case 4:
    if (SkyChart.inOrbitMode()) {
      Utility.showAlert(this, this.getString(R.string.galaxyview_title),
              this.getString(R.string.generic_noGalaxyViewInOrbitMode), null);
    } else {
      GalaxyViewFragment fragment = new GalaxyViewFragment();
      fragment.showHighlightedList = true;
      CommonFragment.addFragment(fragment, R.id.mainContentView);
    }
    break;
  case 5:
    this.selectMostPopularOneSkyObject();
    break;
  case 6:
    this.selectNextObjectInHighlightedList();
    break;
  case 7:
    this.toggleOneSkyObjectLabels();
    break;
  case 8:
    this.makeOneSkyIntoObservingList();
    break;
  case 9:
    this.disableOneSkyMode();
    break;
  default:
    break;
  }
  return false;
}

@Override
public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
  // This is a one-shot step after a layout pass. The toolbar scroll cached across a theme switch
  // is restored once and then reset. A cached value of 0 means there is nothing to restore.
  if (waitingForLayout) {
    waitingForLayout = false;
    positionChartButtons();
    if (themeSwitchCachedScrollX != 0) {
      mainToolbar.setScrollX(themeSwitchCachedScrollX);
      themeSwitchCachedScrollX = 0;
    }
  }
}

@Override
public void onNewIntent(Intent intent) {
  super.onNewIntent(intent);
  Log.i("NotificationMgr", "onNewIntent() called");
  Bundle bundle = intent.getExtras();
  if (bundle != null) {
    // Intents carrying a notification title only show the notification and skip handleIntent.
    String path = bundle.getString("com.norvelin.skysafari.NotificationTitle", null);
    if (path != null) {
      Log.i("NotificationMgr", "Showing notification from onNewIntent()");
      showNotification(bundle);
      return;
    }
  }
  handleIntent(intent);
}

@Override
public boolean onSearchRequested() {
  if (SkySafariData.getInstance().assetsDownloaded()) {
    this.showSearch();
  }
  // Search opens only once assets are downloaded. Returning false means the system search UI is
  // never started.
  return false;
}

@Override
protected void onDestroy() {
  if (this.keyboardLayoutListener != null) {
    this.keyboardLayoutListener.destroyKeyboardOverlay();
    this.getWindow().getDecorView().removeOnLayoutChangeListener(keyboardLayoutListener);
  }
  turnCompassOff();
  stopTimers(false);
  chartView.onDestroy();

  if (licenseChecker != null) {
    licenseChecker.onDestroy();
  }

  // This is cleared only if it still points to this activity, so a newer instance registered in
  // onResume/onStart is not lost.
  if (currentInstance == this) {
    currentInstance = null;
  }
  // Observing-list highlighting and SkyCasting are stopped only by the primary instance. Data
  // listeners are removed by every instance.
  if (SCParse.doesParse()) {
    if (this.isPrimaryInstance()) {
      Log.d("Shutting Down PARSE", "Shutting Down PARSE");

      if (this.isOneSkyListHighlighted()) {
        this.setHighlightedList(null);
        SCParseUser.currentUser().getUserObservingStatusStatistics().stopFollowingObservingStatusStatistics(null);
      }
      UserObservingStatus status = SCParseUser.currentUser().getUserObservingStatus();
      if (status.isSkyCasting()) {
        status.stopSkyCasting(null);
      }
    }
    UserData.currentUserData().removeFetchedDataListenerForKey(this, UserData.DATA_LOAD_FINISHED);
    UserData.currentUserData().removeFetchedDataListenerForKey(this, ObservingList.getDataCompleteKey());
    // Detach only if SCParse still holds this activity and not a newer one.
    if (SCParse.inst().getActivity() == this) {
      SCParse.inst().setActivity(null);
    }
  }
  // Native chart and telescope state is torn down only by the primary instance, after all uses
  // above.
  if (this.isPrimaryInstance()) {
    Telescope.nativeTelescopeDone();
    SkyChart.nativeDone();
  }
  super.onDestroy();
}

@Override
protected void onPause() {
  Log.d("STATUSAPP", "onPause()");
  timeFlow.pause();
  if (settings != null) {
    settings.pauseLocationService();
  }

  setMainNavSubVisibility(false);

  chartView.onPause();

  // Settings and history are saved only by the primary instance, and never in the SKY_WEEK build.
  if (! SkySafariApp.SKY_WEEK) {
    if (this.isPrimaryInstance()) {
      settings.saveToDefaults();
      ObjectListMgr.saveHistory();
    }
  }

  unregisterSensorListeners();

  if (timeFlow.isTimeFlowTimerRunning()) {
    timeFlow.stopTimeFlowTimer();
  }
  // The chart is updated before the timers stop, so the paused state is drawn.
  updateChart();
  stopTimers(false);

  if (SCParse.doesParse()) {
    SCParse.inst().onPause();
  }
  super.onPause();
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  switch (requestCode) {
  // There is no break here on purpose: the SkyBox compatibility result is also passed to the
  // registered callback, like request code 101.
  case MY_PERMISSIONS_REQUEST_SKYBOX_COMPAT:
    if (SkyBoxCameraUtility.handlePermissionsCheckResult(this, requestCode, permissions, grantResults)) {
      skyBoxDeviceCompatibilityCheckStart();
    }
    // falls through to the registered callback
  case 101:
    if (onRequestPermissionsResultCallback != null) {
      onRequestPermissionsResultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    break;
  case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
    // If request is cancelled, the result arrays are empty.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      settings.getCurrentLocationAfterPermission(this, true);
    }
    break;
  }
  }
}

@Override
protected void onResume() {
  super.onResume();
  currentInstance = this;
  this.adjustNavButtonsForTheme();

  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

  setupSkyLanguage();

  GPBLManager.setOnGPBLManagerListener(new GPBLManager.OnGPBLManagerListener() {
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
      int responseCode = billingResult.getResponseCode();
      if (billingResult != null
              &&
              responseCode == BillingClient.BillingResponseCode.OK
              &&
              purchases != null) {
        for (Purchase purchase : purchases) {
          GPBLManager.handlePurchase(purchase);
        }
        GPBLManager.resetGPBLAfterPurchase();

        // Only the first open store screen in this order is told about the purchase.
        if (StoreFragment.currentInstance != null) {
          StoreFragment.currentInstance.purchaseCompleted();
        } else if (CosmosCollectionFragment.currentInstance != null) {
          CosmosCollectionFragment.currentInstance.purchaseCompleted();
        } else if (ApolloMissionsStoreFragment.currentInstance != null) {
          ApolloMissionsStoreFragment.currentInstance.purchaseCompleted();
        }
        Log.d("SKY_BILLING", "[PURCHASE] OK");
      } else {
        Log.d("SKY_BILLING", "[PURCHASE] FAILED");
      }
    }
  });

  // Without an SD card, onResume stops after installing the billing listener and language.
  // Everything below is skipped.
  if (this.hasSDCard == false) {
    return;
  }
  Intent intent = getIntent();
  if (intent != null) {
    this.viewSettingsMode = intent.getBooleanExtra("ViewSettingsMode", false);
    SCParse.inst().handleIntent(intent);
  }

  // Settings are reloaded from defaults only on resumes after the first one, and never in
  // view-settings mode. justCreated is cleared below.
  if (! justCreated) {
    if (viewSettingsMode == false) {
      settings.readFromDefaults();
    }
  }

  if (settings != null) {
    settings.resumeLocationService();
  }

  chartView.onResume();
  justCreated = false;
  if (scopeViewController != null) {
    scopeViewController.onResume();
  }
  timeFlow.unpause();

  setupAllowRotation();

  SkyChart.setNeedsComputation(true);

  timeDateChanged();
  locationChanged();

  // Timers may have to restart
  restartTimers();

  // Sensors may have to restart
  registerSensorListeners();

  if (!timeFlow.isStopped()) {
    timeFlow.startTimeFlowTimer();
  }
  if (SkySafariApp.SKY_BOX == false) {
    fpsLabel.setVisibility(settings.isShowFPS() ? View.VISIBLE : View.GONE);
    this.showHUDIndicator(settings.isShowHUDAlways() || compassOn);
    this.updateHUD();
  }
  // A dialog that was open across the pause is hidden and shown again.
  if (currentDialog != null) {
    currentDialog.hide();
    currentDialog.show();
  }

  // Theme 2 is used when no theme was saved. The UI is adjusted only when the saved theme differs
  // from the current one.
  int savedTheme = prefs.getInt("AppTheme", 2);
  if (savedTheme != this.getAppTheme()) {
    this.setAppTheme(savedTheme);
    this.adjustUIForAppTheme();
  }

  if (!SkySafariApp.SKY_BOX) {
    if (scopeControlView.getVisibility() == View.VISIBLE) {
      adjustScopeConnectView();
    }
  }

  if (onResumeBundle != null) {
    String path = onResumeBundle.getString("com.norvelin.skysafari.NotificationTitle", null);
    if (path != null) {
      Log.i("NotificationMgr", "Showing notification from onResume()");
      showNotification(onResumeBundle);
    }
  }

  adjustButtonVisibility();
  if (SkySafariApp.SKY_BOX) {
    if (skyBox == null) {
      // On API levels below 21, SkyBox is never created.
      if (Build.VERSION.SDK_INT >= 21) {
        skyBox = new SkyBox(this);
      } else {
        Log.e("SkySafari", "Minimum API level for SkyBox should be 21");
      }
    }
    if (this.getSelectedScopeSettings() != null) {
      this.getSelectedScopeSettings().setDeviceProtocolType(ScopeType.CELESTRON_STARSENSE_EXPLORER);
    }
    if (! skyBox.isTrackingActive()) {
      startSkyBoxScopeButtonAnimation();
    }

    double startSeconds = Utility.currentTimeInSeconds();
    // Two thresholds apply. After more than an hour the list is highlighted with true, after more
    // than a minute with false. Within a minute nothing happens and the timestamp is left as it
    // was. Example: a resume 90 s after the last highlight calls highlightSkyBoxObjectList(false).
    double deltaSeconds = startSeconds - lastSkyBoxHighlightedListSeconds;
    if (deltaSeconds > 3600.0) {
      // One hour
      this.highlightSkyBoxObjectList(true);
      lastSkyBoxHighlightedListSeconds = startSeconds;
    } else if (deltaSeconds > 60.0) {
      // One minute
      this.highlightSkyBoxObjectList(false);
      lastSkyBoxHighlightedListSeconds = startSeconds;
    }
  }

  if (SCParse.doesParse()) {
    SCParse.inst().setActivity(this);
    SCParse.inst().onResume();
  }
  this.updateUIForSkyCastState(false);
  this.setMainNavSubVisibility(false);
}

@Override
public void onStart() {
  super.onStart();
  currentInstance = this;
  isInForeground = true;
  if (SkySafariApp.SKY_WEEK == false) {
    if (isPrimaryInstance()) {
      if (SkySafariData.getInstance().assetsDownloaded()) {
        this.doOrbitalElementCheck();
      }
    }
  }
  ViewCompat.setOnApplyWindowInsetsListener(mainContentView, this);
}

@Override
public void onStop() {
  super.onStop();
  isInForeground = false;
}

@Override
public void onWindowFocusChanged(boolean hasFocus) {
  super.onWindowFocusChanged(hasFocus);
  if (hasFocus) {
    this.adjustNavButtonsForTheme();
    this.adjustScreenBrightnessForTheme();
  }
}

public void orbitModeTapped() {
  // Orbit mode is refused while a telescope connection is open.
  if (Telescope.isTelescopeOpen()) {
    Utility.showAlert(this, this.getString(R.string.skysafari_orbitneedstelescopeconn), null);
  } else {
    SkyObjectID selID = SkyChart.getSelectedObjectID();
    if (!SkyChart.canBeHomeObjectID(selID)) {
      Utility.showAlert(this,
              SkyChart.getSkyObjectName(SkyChart.getSelectedObject().cSkyObjectPtr, false),
              this.getString(R.string.skysafari_orbitobjecterror), null);
    } else {
      SkyObject originalHome = SkyChart.getHomeObject();
      SkyObject sel = SkyChart.getSelectedObject();
      // Orbit mode is entered only when there is no home object yet. Otherwise the pan moves
      // between home objects.
      boolean enterOrbitMode = originalHome == null;
      if (enterOrbitMode) {
        this.transitionOrbitMode(true);
      }
      SkyObjectID targetID = selID;
      // The pan target for a planet feature is its planet, because the feature itself cannot be a
      // home object.
      if (sel.getType(sel.cSkyObjectPtr) == SkyObject.TYPE_PLANET_FEATURE) {
        // transitioning to a planet feature...we need to set the pan
        // ID to the planet, not the feature
        SkyObjectPlanetFeature planetFeature = SkyObject.GetPlanetFeaturePtr(sel.cSkyObjectPtr);
        SkyObjectPlanet planet = SkyDatabase.getFeaturePlanet(planetFeature.cSkyObjectPtr);
        targetID = SkyData.getPlanetID(planet.cSkyObjectPtr);
      }
      chartView.startPanToSelectedObject(targetID, settings.isShowAnimation());
    }
  }
}

public void playAudioTour() {
  SkyObjectID oID = SkyChart.getSelectedObjectID();
  // Tapping for the object whose audio is loaded toggles pause and play. For any other object, the
  // current audio is stopped and the new tour starts.
  if (SkySafariAudio.getInstance().isCurrentAudioForObject(oID)) {
    if (SkySafariAudio.getInstance().isAudioTourPlaying()) {
      SkySafariAudio.getInstance().pauseAudioTour();
    } else {
      SkySafariAudio.getInstance().playAudioTour();
    }
  } else {
    SkySafariAudio.getInstance().stopAudio();
    SkySafariAudio.getInstance().playAudioTour();
  }
}

public void positionChartButtons() {
  if (SkySafariApp.SKY_BOX == false) {
    if (chartView != null) {
      float chartViewButtonScalerSensor = chartView.getScaleFactor();
      WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
      Display dpy = wm.getDefaultDisplay();
      Point chartViewSize = new Point();
      dpy.getSize(chartViewSize);

      boolean rightButtonContainerVisible = this.toggleOneSkyButtonContainer.getVisibility() == View.VISIBLE || this.toggleSkyCastButtonContainer.getVisibility() == View.VISIBLE;

      boolean zoomContainerVisible = this.zoomButtons.getVisibility() == View.VISIBLE || this.flyButtons.getVisibility() == View.VISIBLE;

      int buttonWidth = 0;
      int rightShift = 0;
      if (rightButtonContainerVisible) {
        buttonWidth = this.leftButtons.getWidth();
        rightShift = buttonWidth * 2;
      } else if (zoomContainerVisible) {
        buttonWidth = this.zoomButtons.getWidth();
        rightShift = buttonWidth * 2;
      }

      // rightShift is two button widths plus 16. With 80 px buttons it is 176.
      rightShift += 16;
      // The bottom margin starts at ten times the chart scale factor and includes the toolbar
      // height when the toolbar is visible. Scale 2 with a 120 px toolbar gives 140.
      int buttonBottomMargin = (int) (chartViewButtonScalerSensor * 10);

      if (this.mainToolbar.getVisibility() == View.VISIBLE) {
        buttonBottomMargin += this.mainToolbar.getHeight();
      }
      int scopeBottomMargin = buttonBottomMargin;

      boolean controlsUIActive = this.scopeControlView.getVisibility() == View.VISIBLE && this.scopeViewController != null && this.scopeViewController.doingCEAlignment() == false;

      boolean timeFlowVisible = this.timeFlow.getVisibility() == View.VISIBLE;

      if (controlsUIActive) {
        int scopeViewHeight = this.scopeControlView.getHeight();
        View slewView = this.scopeViewController.getSlewRatePanel();
        int slewViewHeight = 0;
        if (slewView.getVisibility() == View.VISIBLE) {
          slewViewHeight = slewView.getHeight();
          // A slew panel that has not been laid out yet reports height 0, so it is measured to get
          // its height.
          if (slewViewHeight == 0) {
            slewView.measure(2000, 2000);
            slewViewHeight = slewView.getMeasuredHeight();
          }
        }
        scopeBottomMargin = buttonBottomMargin + scopeViewHeight + slewViewHeight;
        int scopeViewControlMainWidth = this.scopeControlMainView.getWidth();
        // Lift the edge buttons too when they would overlap the scope controls.
        if (chartViewSize.x - scopeViewControlMainWidth < rightShift) {
          buttonBottomMargin = scopeBottomMargin;
        }
      } else if (timeFlowVisible) {
        scopeBottomMargin = buttonBottomMargin + this.timeFlow.getHeight();
        // Lift the edge buttons too when they would overlap the time flow bar.
        int timeFlowWidth = this.timeFlow.getWidth();
        if (chartViewSize.x - timeFlowWidth < rightShift) {
          buttonBottomMargin = scopeBottomMargin;
        }
      }

      RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) this.edgeButtons.getLayoutParams();
      buttonLayoutParams.setMargins(0, 0, 0, buttonBottomMargin);
      this.edgeButtons.setLayoutParams(buttonLayoutParams);

      buttonLayoutParams = (RelativeLayout.LayoutParams) this.centerButtons.getLayoutParams();
      buttonLayoutParams.setMargins(0, 0, 0, scopeBottomMargin);
      this.centerButtons.setLayoutParams(buttonLayoutParams);

      this.updateUIForSkyCastState(false);

      this.mainContentView.requestLayout();
    }
  }
}

public void positionOnScreenSelectionMenu() {
  if (onScreenSelectionMenu != null && onScreenSelectionMenuShowing) {
    ViewParent parent = onScreenSelectionMenu.getParent();
    if (parent instanceof ViewGroup) {
      float hpos = SkyChart.getSelectionMarkerH();
      float vpos = SkyChart.getSelectionMarkerV();
      ViewGroup parentGroup = (ViewGroup) parent;
      FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) parentGroup.getLayoutParams();
      // The menu is centered on the selection marker using half its measured size, so it must have
      // been measured before this runs.
      int leftMarginPlacement = (int) hpos - frameLayoutParams.rightMargin - onScreenSelectionMenu.getMeasuredWidth() / 2;
      int topMarginPlacement = (int) vpos - frameLayoutParams.leftMargin - onScreenSelectionMenu.getMeasuredHeight() / 2;
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) onScreenSelectionMenu.getLayoutParams();
      layoutParams.setMargins(leftMarginPlacement, topMarginPlacement, 0, 0);
      onScreenSelectionMenu.setLayoutParams(layoutParams);
    }
  }
}
}
