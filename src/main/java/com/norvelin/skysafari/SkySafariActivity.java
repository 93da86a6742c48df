package com.norvelin.skysafari;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewAnimator;
import androidx.core.app.ActivityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.ramotion.circlemenu.CircleMenuView;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;
import java.util.ArrayList;
import java.util.Random;

public class SkySafariActivity extends AppActivity
        implements Constants,
        DialogInterface.OnDismissListener,
        MediaPlayer.OnCompletionListener,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        OnApplyWindowInsetsListener,
        PopupMenu.OnMenuItemClickListener, PopupWindow.OnDismissListener,
        ObservingListPickedListener,
        UserDataListener,
        ElementsDownloaderCallback,
        TimeFlow.OnJulianDateChangedListener,
        TimeFlow.OnTimeFlowChangedListener {

    public static final String TAG = "SkySafari";
    private static final boolean USE_CALENDAR = true;
    
    public static final int NIGHT_VISION_FLAGS = 3846;

    private static long lastShowNotificationTime;

    private static final int TOOLBAR_BTN_WIDTH = 54;
    private static final int TOOLBARMENU_BTN_WIDTH = 64;

    public static final String SKY_WEEK_MODE = "SkyWeekMode";
    public static final String VIEW_SETTINGS_MODE = "ViewSettingsMode";
    public static final String LESSONS_HIDDEN_KEY = "LessonsHidden";
    public static final String HIGHLIGHTED_LIST_NAME_KEY = "HighlightedListName";

    public static final int PERMISSIONS_REQUEST_LOCATION = 200;
    public static final String ONE_SKY_SHOW_LABELS = "OneSkyShowLabels";

    public static final String PANORAMAS_DIR = "Horizon Panoramas";

    public static final String CURRENT_SETTINGS_NAME = "[CurrentSettings].skyset";
    public static final String GUIDE_SETTINGS_NAME = "[GuideSettings].skyset";
    public static final String DOCUMENTS_PREFIX = "${Documents}/";
    public static final String EVENTS_NOTIFICATIONS_KEY_SUFFIX = "Notifications";
    /**
     * 1/60 of the field of view per scroll step.
     */
    private static final double FRACTION_OF_FOV_PER_SCROLL = 0.016666666666666666;

    private static final int SHOW_CURRENT_LIST = 0;
    private static final int UNHIGHLIGHT_LIST = 1;
    private static final int SELECT_NEXT_OBJECT = 2;
    private static final int SURPRISE_ME = 3;
    private static final int SHOW_LIST_IN_GALAXY_VIEW = 4;
    private static final int CENTER_MOST_POPULAR = 5;
    private static final int CENTER_NEXT_OBJECT = 6;
    private static final int SHOW_HIDE_OBJECT_LABELS = 7;
    private static final int MAKE_INTO_LIST = 8;
    private static final int TURN_OFF_ONESKY = 9;

    /**
     * 50 ms gives 20 time-flow ticks per second. UPDATE_MILLIS gives one update per second.
     */
    public static final int TIME_FLOW_MILLIS = 50;
    public static final int UPDATE_MILLIS = 1000;
    static final public String LAST_ORBIT_UPDATE_TIME_KEY =
            String.format("LastOrbitUpdateTime-%d", 100663296);
    static private final String ASK_TO_RATE_LAUNCH_COUNT_KEY = "AskToRateLaunchCount";
    static private final String QUICK_CE_HELP_SHOWN = "QuickCEHelpShown";
    /**
     * The rating prompt is spaced out by this many launches.
     */
    private static final int LAUNCHES_BETWEEN_ASK_TO_RATE = 5;
    static private final String LAUNCH_COUNT_KEY = "LaunchCount";
    boolean justCreated;
    boolean waitingForLayout;
    private boolean loadingSettingsWithFade;
    static private final String SELECTED_EQUIPMENTSETTINGS_KEY = "SelectedEquipmentSettingsId";
    private final int SKY_BUTTON_STATE_SKYCASTING = 100;
    private final int SKY_BUTTON_STATE_FOLLOWING = 200;
    private final int SKY_BUTTON_STATE_ERROR = 300;
    private static boolean quickStartShown = false;
    private static boolean unlockShown = false;
    private static boolean userInformedDeviceIsIncompatible = false;
    static int themeSwitchCachedScrollX;
    static private boolean brightMoonAlertShown = false;
    public static FocuserControlFragment focuserControlFragment;
    public static Bundle onResumeBundle;
    private EquipmentSettings _selectedScopeSettings;
    private EquipmentSettings _temporaryScopeSettings;
    ImageButton statusbarCompass;
    static SkySafariActivityScopeControl scopeControl;
    public Dialog currentDialog;
    ChartView chartView;
    FrameLayout chartViewHolder;
    FrameLayout toggleFullscreenFl;
    FrameLayout toggleOneSkyButtonSubContainer;
    FrameLayout toggleOneSkyButtonContainer;
    View statusLabels;
    RelativeLayout cordFovContainer;


    Context context;
    boolean isInForeground;
    ImageView imageView;
    VideoView videoView;
    private LicenseChecker_LVL licenseChecker;
    Settings settings;
    TimeFlow timeFlow;
    boolean doingLiveAdjust;
    ArrayList<SSButton> toolbarBtns;
    View centerButtons;
    View edgeButtons;
    RelativeLayout mainContentView;
    HorizontalScrollView mainToolbar;
    boolean validLocation;
    DisplayMetrics metrics;
    FrameLayout toggleSkyCastButtonContainer;
    FrameLayout toggleSkyCastButtonSubContainer;
    SSTextView skyCastFollowersBadge;
    View blackView;
    TextView locationLabel;
    TextView dateTimeLabel;
    TextView fpsLabel;
    TextView fovLabel;
    TextView centerCoordsLabel;
    TextView statusInfoLabel;
    LinearLayout zoomButtons;
    LinearLayout flyButtons;
    SSButton zoomInBtn;
    SSButton zoomOutBtn;
    SSButton flyInBtn;
    SSButton flyOutBtn;
    SSButton searchBtn;
    ImageButton skyBoxMenuBtn;
    ImageButton skyBoxTonightBtn;
    ImageButton skyBoxSearchBtn;
    ImageButton skyBoxScopeBtn;
    TextView skyBoxStatusLabel;
    ImageButton onScreenInfoBtn;
    Button skyBoxInfoBtn;
    ObjectAnimator skyBoxScopeAnim;
    View leftButtons;
    SSButton navigationSubHelp;
    SSButton navigationSubNight;
    SSButton navigationSubSkyCast;
    SSButton navigationSubOneSky;
    SSButton navigationSubSettings;
    SSButton navigationSubShare;
    SSButton navigationSubFullscreen;
    SSTextView oneSkyActiveUsersBadge;
    LinearLayout mainNavigationSubLl;
    SSButton scopeBtn;
    SensorFusion sensorFusion;
    private Sensor magnetometer;
    boolean haveCheckedLocationPermission;
    View scopeControlView;
    SSButton focuserBtn;
    View scopeControlCEAlignView;
    ScopeController scopeViewController;
    View scopeControlMainView;


    View scopeControlCEConnectView;
    View scopeSlewPadHolder;
    SplitSlewPad scopeLeftSlewPad;
    SplitSlewPad scopeRightSlewPad;
    SplitSlewPad scopeTiltToSlewBtn;
    double lastSkyBoxHighlightedListSeconds;
    SSButton nightVisionBtn;
    SSButton itemsBtn;
    SSButton selectionBtn;
    SSButton calendarBtn;
    SSButton timeFlowBtn;
    SSButton tonightBtn;
    SSButton centerBtn;
    SSButton compassBtn;
    SSButton toggleToolbarBtn;
    SSButton toggleFullscreen;
    SSButton oneSkyButton;
    SSButton toggleSkyCastButton;
    SSButton observeBtn;
    SSButton shareBtn;
    SSButton settingsBtn;
    SSButton infoBtn;
    SSButton helpBtn;
    SSButton apolloMissionsBtn;
    SSButton cosmosCollectionBtn;
    ViewAnimator statusBar;
    SSButton currentListBtn;
    SSButton homeBtn;
    SSButton recordBtn;
    SSButton liveSkyBtn;
    boolean compassOn;
    boolean compassOnFromButton;
    Animation fadeInAnim;
    Animation fadeOutAnim;
    Handler updateTimer;
    boolean updateTimerRunning;
    Runnable updateTimerTask;
    Handler meteorShowerTimer;
    Runnable meteorShowerTimerTask;
    boolean meteorShowerTimerRunning;
    boolean ignoreBackButton;

    boolean hasSDCard;
    boolean haveDrawnChart;
    boolean readyToDraw;
    boolean lastFacingDown;
    long startFacingUpMillis;
    SkyBox skyBox;


    Handler skyBoxStatusHandler;
    SSButton downloadProgressBtn;
    CircularProgressIndicator downloadProgressIndicator;
    String audioTourFilePath;
    String pronounceFilePath;
    ProgressDialog progressDialog;
    String settingsFileFromIntent;
    boolean skyWeekMode;
    boolean viewSettingsMode;
    private ActivityCompat.OnRequestPermissionsResultCallback onRequestPermissionsResultCallback;
    private View.OnSystemUiVisibilityChangeListener visibilityChangeListener;

    private boolean hasCurrentList;
    boolean oldSelectedObjLocked;
    SkyObjectID oldSelectedObjID;
    WindowInsetsCompat windowInsets;
    private boolean isKeyboardVisible = false;
    private boolean isFullscreen = false;
    private KeyboardLayoutListener keyboardLayoutListener;
    private EventFinderSettingList eventsNotificationsSettingsList;
    private CircleMenuView onScreenSelectionMenu;
    private ArrayList<Integer> onScreenSelectionMenuBtnIds;
    private boolean onScreenSelectionMenuShowing;
    Random rand;

    public SkySafariActivity() {
        super();
        // Each activity instance gets its own random generator.
        rand = new Random();
    }

    public static String appExternalStorageName() {
        // Lite is checked first, so its name wins if more than one edition flag is set. Any other
        // build uses the app name.
        if (SkySafariApp.SKY_SAFARI_LITE)
            return "SkySafari";
        else if (SkySafariApp.SKY_SAFARI_PLUS)
            return "SkySafari 7 Plus";
        else if (SkySafariApp.SKY_SAFARI_PRO)
            return "SkySafari 7 Pro";
        else
            return SkySafariApp.appName();
    }

    public static SkySafariActivity getPrimaryInstance() {
        try {
            // A null primaryActivity casts without error and returns null. A primary activity of
            // another class is logged and also gives null.
            return (SkySafariActivity) primaryActivity;
        } catch (ClassCastException e) {
            Log.e(TAG, "can't cast " + primaryActivity.getClass().getName() + " to SkySafariActivity");
        }
        return null;
    }

    public static boolean hasEquipmentAndFOVs() {
        return SkySafariApp.SKY_SAFARI_PLUS
                || SkySafariApp.SKY_SAFARI_PRO
                || SkySafariApp.STAR_SEEK
                || SkySafariApp.STELLA_ACCESS;
    }

    public static boolean isNightVision() {
        return getAppTheme() == 3;
    }

    /**
     * Shared by every activity. Once set it is never recomputed, even if the display changes.
     */
    public static int isTablet = -1;

    public static boolean isRunningOnTablet() {
        return isRunningOnTablet(currentInstance);
    }

    public static boolean isRunningOnTablet(Activity activity) {
        // The result is cached in the static isTablet for the rest of the process (-1 unknown, 0
        // no, 1 yes). With a null activity nothing is cached and the answer is false.
        if (isTablet < 0 && activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            double x, y, diag;

            display.getMetrics(dm);
            Point size = new Point();
            display.getSize(size);
            x = size.x;
            y = size.y;
            // Compares the squared screen diagonal in scaled pixels with 1000 squared, so the
            // threshold is a 1000-unit diagonal. For example, 1920x1200 at scaledDensity 2.0 gives
            // 5126400 / 4 = 1281600, which counts as a tablet. The same screen at 3.0 gives
            // 569600, which does not.
            diag = (x * x + y * y) / (dm.scaledDensity * dm.scaledDensity);
            isTablet = diag > 1000000 ? 1 : 0;
        }

        return isTablet == 1;
    }

    public static SkySafariActivity currentInstance;

    public void addToObservingList() {
        // Does nothing when SCParse is unavailable.
        if (!SCParse.doesParse())
            return;
        ArrayList<ObservingList> lists = UserData.currentUserData().getObservingLists();
        // With exactly one list it is used directly and no picker is shown. With zero or several
        // lists the picker fragment opens.
        if (lists.size() == 1) {
            observingListPicked(lists.get(0));
        } else {
            ObservingListsFragment olf = new ObservingListsFragment();
            olf.listPickedListener = this;
            CommonFragment.addFragment(olf, R.id.mainContentView);
        }
    }

    public void adjustButtonVisibility() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int vis;
        boolean orb = SkyChart.inOrbitMode();

        // Orbit mode swaps the zoom buttons for the fly buttons. The zoom buttons' preference is
        // read only outside orbit mode.
        if (orb) {
            zoomButtons.setVisibility(View.GONE);
            flyButtons.setVisibility(View.VISIBLE);
        } else {
            flyButtons.setVisibility(View.GONE);
            vis = prefs.getBoolean("DisplayZoomButtons", true) ? View.VISIBLE : View.GONE;
            zoomButtons.setVisibility(vis);
        }

        // The current-list button needs an existing list, no orbit mode and the primary instance.
        // The home button shows only in orbit mode on the primary instance.
        vis = (hasCurrentList && !orb && isPrimaryInstance()) ? View.VISIBLE : View.GONE;
        currentListBtn.setVisibility(vis);

        vis = (orb && isPrimaryInstance()) ? View.VISIBLE : View.GONE;
        homeBtn.setVisibility(vis);

        if (!SkySafariApp.SKY_BOX) {
            if (SkySafariApp.DOES_VOICE_CONTROL) {
                // INVISIBLE, not GONE, so the record button keeps its place in the layout while
                // disabled.
                vis = prefs.getBoolean("VoiceControlEnabled", false) ? View.VISIBLE : View.INVISIBLE;
                recordBtn.setVisibility(vis);
            }
        }

        // Hide toggle toolbar button on secondary instances
        if (!SkySafariApp.SKY_BOX) {
            if (!isPrimaryInstance())
                toggleToolbarBtn.setVisibility(View.GONE);
        }

        // Hide status bar, if appropriate
        vis = prefs.getBoolean("DisplayLocationAndDate", true) ? View.VISIBLE : View.GONE;
        statusBar.setVisibility(vis);
    }

    public void adjustHudButtonColor() {
        if (SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {
            int colorStyle = settings.getColorStyle();
            // Runs only outside night vision and only for color styles other than 1 and 2.
            if (!isNightVision() && colorStyle != 1 && colorStyle != 2)
                getTintColor();
        }
    }

    public void adjustHudColor() {
        if (SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {
            int colorStyle = settings.getColorStyle();
            // Theme 3 is night vision, as in isNightVision(). There the HUD is black for color
            // style 2 and red for every other style.
            if (getAppTheme() == 3) {
                if (colorStyle == 2) {
                    setHudColor(Color.BLACK);
                } else {
                    setHudColor(Color.RED);
                }
            } else if (colorStyle == 0) {
                setHudColor(getResources().getColor(Utility.colorResFromAttr(R.attr.colorAccent)));
            } else if (colorStyle == 1) {
                setHudColor(Color.WHITE);
            } else if (colorStyle == 2) {
                setHudColor(Color.BLACK);
            }
        }
    }

    public void adjustNavButtonsForTheme() {

        // Lets content draw behind the system bars, so layouts must apply window insets
        // themselves.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        Log.d(TAG, "adjustNavButtonsForTheme");

        WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(getWindow().getDecorView());

        // Null check for insetsController
        if (controller == null) {
            return;
        }

        // Hide the status bar
        controller.hide(WindowInsetsCompat.Type.statusBars());

        if (isFullscreen || isNightVision()) {

            // Hide the navigation bar
            controller.hide(WindowInsetsCompat.Type.navigationBars());
            // Bars hidden here come back only briefly on a swipe, then hide again.
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);


            controller.setAppearanceLightStatusBars(true);
            controller.setAppearanceLightNavigationBars(true);

            getWindow().setNavigationBarContrastEnforced(false);

        } else {
            controller.setAppearanceLightStatusBars(false);
            controller.setAppearanceLightNavigationBars(false);

            // Show the navigation bar
            controller.show(WindowInsetsCompat.Type.navigationBars());

            // Get the integer color from the theme attribute
            int colorFromTheme = Utility.colorFromAttr(android.R.attr.navigationBarColor);
            // Restores the theme's navigation bar color, which the fullscreen branch does not set.
            getWindow().setNavigationBarColor(colorFromTheme);
        }

    }

    private void adjustOnScreenSelectionMenuColor() {
        if (onScreenSelectionMenu == null) return;
        int count = onScreenSelectionMenu.getChildCount();
        // Starts at index 1 so the first child keeps its tint mode. Only FloatingActionButton
        // children are changed.
        for (int i = 1; i < count; i++) { // skip the first child
            View childView = onScreenSelectionMenu.getChildAt(i);
            if (childView instanceof FloatingActionButton) {
                FloatingActionButton fab = (FloatingActionButton) childView;
                fab.setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    public void adjustToolbarColor() {
        if (!isNightVision() && SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {
            Utility.setScrollBarsEnabled(mainToolbar, true);
        }
    }

    public void adjustScopeConnectView() {
        if (SkySafariApp.SKY_BOX) return;

        // A null selected scope takes the else branch, just like a non-AUX scope.
        if (getSelectedScopeSettings() != null &&
                getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {
            // For Celestron AUX, the main controls appear only once the telescope is open. Until
            // then the connect view replaces them. The align view is hidden in both branches.
            boolean caCertified = Telescope.isTelescopeOpen();
            scopeControlMainView.setVisibility(caCertified ? View.VISIBLE : View.GONE);
            scopeControlCEConnectView.setVisibility(caCertified ? View.GONE : View.VISIBLE);
            scopeControlCEAlignView.setVisibility(View.GONE);
        } else {
            scopeControlMainView.setVisibility(View.VISIBLE);
            scopeControlCEConnectView.setVisibility(View.GONE);
            scopeControlCEAlignView.setVisibility(View.GONE);
        }
    }

    private void adjustScopeControlColor() {
        if (scopeViewController != null)
            scopeViewController.adjustScopeControlColor();

    }

    public void adjustScreenBrightnessForTheme() {
        Window w = getWindow();
        WindowManager.LayoutParams p = w.getAttributes();
        if (isNightVision()) {
            // Night vision turns off button backlights and caps screen brightness at 0.25.
            p.buttonBrightness = 0f;
            if (p.screenBrightness > 0.25)
                p.screenBrightness = 0.25f;
        } else {
            // -1 drops both overrides so the system brightness applies again.
            p.buttonBrightness =
                    p.screenBrightness = -1;
        }
        w.setAttributes(p);
    }

    public void adjustUIForAppTheme() {
        int textColor;
        final int theme = getAppTheme();
        if (theme == 3) {
            textColor = Color.RED;
            // In night vision, color style 2 selects chart theme 4 and every other style selects
            // 3. Outside it the style number is passed through as the chart theme.
            SkyChart.setColorTheme(settings.getColorStyle() == 2 ? 4 : 3);
        } else {
            textColor = Color.WHITE;
            SkyChart.setColorTheme(settings.getColorStyle());
        }

        if (!SkySafariApp.SKY_BOX) {
            adjustHudColor();
            adjustHudButtonColor();
            adjustToolbarColor();
            adjustScopeControlColor();
        } else {
            skyBoxStatusLabel.setTextColor(textColor);
        }

        if (SkySafariApp.DOES_ON_SCREEN_INFO_BUTTON) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            if (sp.getBoolean("DisplayOnscreenInfoButton", true)) {
                onScreenInfoBtn.setVisibility(View.VISIBLE);
            } else {
                onScreenInfoBtn.setVisibility(View.GONE);
            }
        }

        // Bar handling and brightness come after the colors are set. The chart redraw is last so
        // it paints with the new theme.
        adjustOnScreenSelectionMenuColor();
        adjustNavButtonsForTheme();

        adjustScreenBrightnessForTheme();
        chartView.setNeedsDisplay();
    }

    private void adjustViewVisibilityForMenu(float visibilityValue) {
        // Each view may not exist, so each is null-checked. All of them fade over 500 ms toward
        // the same alpha.
        if (timeFlow != null) {
            timeFlow.animate().alpha(visibilityValue).setDuration(500);
        }
        if (scopeControlView != null) {
            scopeControlView.animate().alpha(visibilityValue).setDuration(500);
        }
        if (scopeViewController != null) {
            if (scopeViewController.getSlewRatePanel() != null) {
                scopeViewController.getSlewRatePanel().animate().alpha(visibilityValue).setDuration(500);
            }
        }
        if (currentListBtn != null) {
            currentListBtn.animate().alpha(visibilityValue).setDuration(500);
        }
    }

    public void centerCoordsChanged() {
        updateHUD();
    }

    public void centerObject(SkyObjectID objID, boolean animate) {
        boolean trackingActive;
        if (skyBox != null)
            trackingActive = skyBox.isTrackingActive();
        else
            trackingActive = false;

        // The selection is set before updateSelectedObject so the HUD reads the new object.
        SkyChart.setSelectedObject(objID);
        updateSelectedObject();
        // SkyBox tracking wins over the compass, and the compass wins over panning. In the first
        // two cases the chart does not pan; a leader to the selected object is shown instead,
        // except in tracking mode when the camera is not aligned.
        if (trackingActive) {
            if (skyBox.alignedWithCamera())
                SkyChart.showSelectedObjectLeader(true);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs.getBoolean("SkyBoxAutoZoomKey", true)) {
                SkyChart.setSkyBoxAutoZoom(true);
            }

            boolean fakePlatesolve = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SkyBoxFakePlateSolveKey", false);
            SkyBoxCameraUtility.showStatusWithDemoMode(getString(R.string.SkyBoxStatusFollowDirectionArrows), fakePlatesolve);
        } else if (compassOn)
            SkyChart.showSelectedObjectLeader(true);
        else if (settings.isShowAnimation() && animate) {
            chartView.startPanToSelectedObject(SkyChart.getHomeObjectID(), true);
        } else {
            chartView.startPanToSelectedObject(SkyChart.getHomeObjectID(), false);
        }
        // The HUD refresh is deferred until after the next draw, which setNeedsDisplay then
        // requests.
        updateHUDAfterDraw();
        chartView.setNeedsDisplay();
    }

    public void centerSelectedObject() {
        centerObject(SkyChart.getSelectedObjectID(), true);
    }

}
