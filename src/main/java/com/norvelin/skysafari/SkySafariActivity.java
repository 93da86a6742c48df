/*
 * Runs the main sky chart screen. onCreate inflates one of two layouts, wires the buttons to
 * onClick, creates the ChartView and Settings, then starts either the license check or the
 * post-license startup tasks directly. The shared native chart is driven through SkyChart's static
 * calls, and preferences carry the highlighted list, toolbar order, theme and prompt counters
 * between launches. Timers for real-time updates and meteor showers, sensor listeners, and the sky
 * cast, OneSky and subscription states are started and stopped across onResume, onPause and
 * onDestroy. The nested NotificationMgr schedules alarms for sky events, and ZoomListener repeats
 * zoom steps while a button is held.
 */
package com.norvelin.skysafari;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewAnimator;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.norvelin.skysafari.gpbl.GPBLManager;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.EquipmentSettingsArrayMgr;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.ObservingStatusStatistics;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;
import com.norvelin.skysafari.scparse.UserObservingStatus;
import com.norvelin.skysafari.scparse.UserObservingStatusStatistics;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.ramotion.circlemenu.CircleMenuView;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.Consumer;

/**
 * The activity is its own listener for dialogs, popup menus and popup windows, clicks, layout and
 * inset changes, media completion, list picking, user-data events, orbital element downloads, time
 * flow and telescope connection changes, so most callbacks land in methods of this class. Much of
 * its state is static (currentInstance, scopeControl, originController and the once-per-process
 * prompt flags), so it outlives a single activity object when a new one is created.
 */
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
        TimeFlow.OnTimeFlowChangedListener,
        TelescopeConnectionListener {

    public static final String TAG = "SkySafari";
    private static final boolean USE_CALENDAR = true;
    
    public static final int NIGHT_VISION_FLAGS = 3846;

    /**
     * Time in milliseconds of the last notification showNotification acted on. A call less than
     * 1000 ms later is dropped, so one notification arriving through onCreate, onNewIntent and
     * onResume in quick succession is handled once. Static, so the window is shared by every
     * activity object.
     */
    private static long lastShowNotificationTime;

    /**
     * Toolbar sizes in scaled units. layoutToolbar uses the same two numbers, 54 per button and 64
     * reserved at the screen edge, as literals rather than reading these constants, so changing a
     * value here alone does not move the layout.
     */
    private static final int TOOLBAR_BTN_WIDTH = 54;
    private static final int TOOLBARMENU_BTN_WIDTH = 64;

    public static final String SKY_WEEK_MODE = "SkyWeekMode";
    public static final String VIEW_SETTINGS_MODE = "ViewSettingsMode";
    public static final String LESSONS_HIDDEN_KEY = "LessonsHidden";
    /**
     * The same key appears as the literal "HighlightedListName" throughout this class;
     * getHighlightedList and setHighlightedList read and write it.
     */
    public static final String HIGHLIGHTED_LIST_NAME_KEY = "HighlightedListName";

    /**
     * Both location request codes are 200, and the location case in onRequestPermissionsResult
     * matches that value, so a result for either name reaches
     * settings.getCurrentLocationAfterPermission.
     */
    public static final int PERMISSIONS_REQUEST_LOCATION = 200;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 200;
    /**
     * Request code for the camera permission the compatibility check needs.
     * onRequestPermissionsResult restarts skyBoxDeviceCompatibilityCheckStart when
     * SkyBoxCameraUtility accepts the result, then falls through to the registered callback as
     * well.
     */
    private static final int MY_PERMISSIONS_REQUEST_SKYBOX_COMPAT = 7000;
    public static final String ONE_SKY_SHOW_LABELS = "OneSkyShowLabels";

    public static final String PANORAMAS_DIR = "Horizon Panoramas";

    public static final String CURRENT_SETTINGS_NAME = "[CurrentSettings].skyset";
    public static final String GUIDE_SETTINGS_NAME = "[GuideSettings].skyset";
    public static final String DOCUMENTS_PREFIX = "${Documents}/";
    public static final String EVENTS_NOTIFICATIONS_KEY_SUFFIX = "Notifications";
    /**
     * One sixtieth of the field of view; onKeyDown pans by the same fraction, its local
     * kPanFraction, for each arrow key press.
     */
    private static final double FRACTION_OF_FOV_PER_SCROLL = 0.016666666666666666;

    /**
     * Popup menu item ids. handleListBtn and oneSkyButtonTapped add items with these numbers
     * written as literals, and onMenuItemClick switches on the same literals, so all three places
     * must change together.
     */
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

    public static final int TIME_FLOW_MILLIS = 50;
    /**
     * Equals the 1000 ms period the update timer reposts itself with in onCreate, though that
     * runnable uses the literal rather than this constant.
     */
    public static final int UPDATE_MILLIS = 1000;
    /**
     * The preference key embeds a fixed number. Changing that number leaves any stored time under
     * the old key, so isOrbitalElementFileOutOfDate then reads its default "0" and reports the
     * orbital data out of date.
     */
    static final public String LAST_ORBIT_UPDATE_TIME_KEY =
            String.format("LastOrbitUpdateTime-%d", 100663296);
    static private final String ASK_TO_RATE_LAUNCH_COUNT_KEY = "AskToRateLaunchCount";
    static private final String QUICK_CE_HELP_SHOWN = "QuickCEHelpShown";
    /**
     * Matches the literal 5 that doRatingAlert uses both for the first prompt and for the delay
     * chosen with Ask Later.
     */
    private static final int LAUNCHES_BETWEEN_ASK_TO_RATE = 5;
    static private final String LAUNCH_COUNT_KEY = "LaunchCount";
    /**
     * Set in onCreate and cleared at the end of onResume. While it is true, onResume skips
     * settings.readFromDefaults, because onCreate has just loaded the settings, possibly from an
     * opened file.
     */
    boolean justCreated;
    /**
     * Set in onCreate and consumed by the first onLayoutChange, which positions the chart buttons
     * once real view sizes exist and restores the toolbar scroll saved before a theme switch.
     */
    boolean waitingForLayout;
    /**
     * Guards loadSettingsWithFade. While one fade sequence runs, a second call retries itself
     * every second until the first one's fade-out ends and clears this flag.
     */
    private boolean loadingSettingsWithFade;
    static private final String SELECTED_EQUIPMENTSETTINGS_KEY = "SelectedEquipmentSettingsId";
    /**
     * Button states for changeSkyButtonColors; updateUIForSkyCastState passes the matching
     * literals 100, 200 and 300.
     */
    private final int SKY_BUTTON_STATE_SKYCASTING = 100;
    private final int SKY_BUTTON_STATE_FOLLOWING = 200;
    private final int SKY_BUTTON_STATE_ERROR = 300;
    /**
     * These flags are static, so each prompt appears at most once per process even when the
     * activity object is recreated. doPostDownloadSkyBoxTasks sets the quick start, unlock and
     * bright moon flags as it shows each one; skyBoxDeviceCompatibilityCheckInformUser sets
     * userInformedDeviceIsIncompatible.
     */
    private static boolean quickStartShown = false;
    private static boolean unlockShown = false;
    private static boolean userInformedDeviceIsIncompatible = false;
    /**
     * Toolbar scroll position saved by toggleNightVision before installAppTheme. Static so the
     * next activity object can read it; onLayoutChange restores it after the first layout and then
     * sets it back to 0.
     */
    static int themeSwitchCachedScrollX;
    static private boolean brightMoonAlertShown = false;
    /**
     * The last FocuserControlFragment that showFocuserControl created; static so other classes can
     * reach it.
     */
    public static FocuserControlFragment focuserControlFragment;
    /**
     * Extras of a notification to show at the next onResume. showNotification sets it back to null
     * whether or not it acted on the extras.
     */
    public static Bundle onResumeBundle;
    /**
     * Cached result of getSelectedScopeSettings. It stays null until user data has loaded and a
     * choice is made, and setSelectedScopeSettings resets it to null when given deleted settings.
     */
    private EquipmentSettings _selectedScopeSettings;
    /**
     * Default settings created once and returned by getSelectedScopeSettings while no stored
     * equipment can be chosen but the Parse layer is initialized. It is never stored as the
     * selection or saved to preferences.
     */
    private EquipmentSettings _temporaryScopeSettings;
    ImageButton statusbarCompass;
    /**
     * Created once in onCreate and static, so a connected scope stays under the same controller
     * when the activity object is recreated.
     */
    static SkySafariAppScopeControl scopeControl;
    /**
     * A dialog onResume hides and shows again after the activity returns; onDismiss clears the
     * field when that same dialog closes.
     */
    public Dialog currentDialog;
    // Subviews
    ChartView chartView;
    FrameLayout chartViewHolder;
    FrameLayout toggleFullscreenFl;
    FrameLayout toggleOneSkyButtonSubContainer;
    FrameLayout toggleOneSkyButtonContainer;
    View statusLabels;
    RelativeLayout cordFovContainer;


    Context context;
    /**
     * True between onStart and onStop.
     */
    boolean isInForeground;
    ImageView imageView;
    VideoView videoView;
    private LicenseChecker_LVL licenseChecker;
    Settings settings;
    TimeFlow timeFlow;
    /**
     * While true, restartTimers, stopTimers and showHUDIndicator do nothing at all.
     */
    boolean doingLiveAdjust;
    /**
     * Every button that can sit on the toolbar. onCreate gives each the same click listener and
     * haptic feedback, and toolbarButtonWithTag searches this list by tag.
     */
    ArrayList<SSButton> toolbarBtns;
    View centerButtons;
    View edgeButtons;
    RelativeLayout mainContentView;
    HorizontalScrollView mainToolbar;
    /**
     * Set by locationChanged once the location label, daylight rule and telescope site have been
     * updated.
     */
    boolean validLocation;
    DisplayMetrics metrics;
    FrameLayout toggleSkyCastButtonContainer;
    FrameLayout toggleSkyCastButtonSubContainer;
    SSTextView skyCastFollowersBadge;
    /**
     * Black overlay created once and reused by every loadSettingsWithFade call; it is added to
     * chartViewHolder for a fade and removed when the fade-out ends.
     */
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
    /* for SkyBox menu */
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
    /* scope slew*/
    View scopeControlView;
    SSButton focuserBtn;
    View scopeControlCEAlignView;
    ScopeControlViewController scopeViewController;
    View scopeControlMainView;


    View scopeControlCEConnectView;
    View scopeSlewPadHolder;
    SplitSlewPad scopeLeftSlewPad;
    SplitSlewPad scopeRightSlewPad;
    SplitSlewPad scopeTiltToSlewBtn;
    /**
     * Time in seconds of the last refresh of the highlighted best-objects list. It starts at 0, so
     * the first onResume finds more than an hour has passed and refreshes with a new selection;
     * updateChart and onResume both compare against it and then store the current time.
     */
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
    /**
     * compassOn drives the chart center from the orientation sensors. compassOnFromButton records
     * that a tap, rather than a tilt, turned the compass on, and toggleCompass clears it when the
     * compass turns off.
     */
    boolean compassOn;
    boolean compassOnFromButton;
    /**
     * Animations that loadSettingsWithFade attaches its two listeners to each time it runs.
     */
    Animation fadeInAnim;
    Animation fadeOutAnim;
    /* update timer */
    Handler updateTimer;
    boolean updateTimerRunning;
    Runnable updateTimerTask;
    /* meteor shower timer */
    Handler meteorShowerTimer;
    Runnable meteorShowerTimerTask;
    boolean meteorShowerTimerRunning;
    /**
     * When true, onBackPressed ignores the back key while fragments are on the back stack; with an
     * empty stack the exit logic still runs.
     */
    boolean ignoreBackButton;

    // SkySafari won't function without an SDCard
    boolean hasSDCard;
    /**
     * onBackPressed asks for confirmation before exiting only when this is true.
     */
    boolean haveDrawnChart;
    boolean readyToDraw; // onCreate is complete
    /**
     * Face-down state from the previous gravityChanged call, and the time the device was first
     * seen face up (0 while face down). Together they turn the compass on only after a change from
     * face down to face up that has lasted more than 500 ms.
     */
    boolean lastFacingDown;
    long startFacingUpMillis;
    SkyBox skyBox;


    Handler skyBoxStatusHandler;
    SSButton downloadProgressBtn;
    CircularProgressIndicator downloadProgressIndicator;
    /**
     * Relative paths found by getSoundFilesForSelectedObject under SkyAudio and Pronunciations;
     * each is null when the selected object has no such file.
     */
    String audioTourFilePath;
    String pronounceFilePath;
    ProgressDialog progressDialog;
    /**
     * Path of a settings file from an opened intent, kept when handleIntent runs before the data
     * assets have been downloaded so it can be read later instead of right away.
     */
    String settingsFileFromIntent;
    boolean skyWeekMode;
    boolean viewSettingsMode;
    /**
     * Receives permission results for request codes 101, 201 and 7000; set through
     * setOnRequestPermissionsResultCallback and null until then.
     */
    private ActivityCompat.OnRequestPermissionsResultCallback onRequestPermissionsResultCallback;
    private View.OnSystemUiVisibilityChangeListener visibilityChangeListener;

    /**
     * True while a list other than OneSky is highlighted; refreshHighlightedList sets it and it
     * decides whether currentListBtn may be shown.
     */
    private boolean hasCurrentList;
    /**
     * Selection and lock state saved by transitionOrbitMode on entering orbit mode and restored
     * from it when leaving.
     */
    boolean oldSelectedObjLocked;
    SkyObjectID oldSelectedObjID;
    /**
     * Last insets delivered to onApplyWindowInsets. onCreate sets an empty set so getWindowInsets
     * never returns null before the first real insets arrive.
     */
    WindowInsetsCompat windowInsets;
    /**
     * Keyboard visibility last seen through insets or configuration; a change in either place
     * triggers adjustNavButtonsForTheme.
     */
    private boolean isKeyboardVisible = false;
    private boolean isFullscreen = false;
    /**
     * Created in onCreate only when the activity starts in night vision. onApplyWindowInsets
     * forwards a forced layout change to it, and onDestroy removes it and its overlay.
     */
    private KeyboardLayoutListener keyboardLayoutListener;
    /**
     * Built lazily by getEventsNotificationsSettings under the Notifications key.
     */
    private EventFinderSettingList eventsNotificationsSettingsList;
    private CircleMenuView onScreenSelectionMenu;
    /**
     * Drawable ids of the buttons currently in onScreenSelectionMenu, in display order; the click
     * listener maps a tapped button index back to its action through this list.
     */
    private ArrayList<Integer> onScreenSelectionMenuBtnIds;
    private boolean onScreenSelectionMenuShowing;
    /**
     * Source of the random list positions surpriseMe draws.
     */
    Random rand;

    public SkySafariActivity() {
        super();
        rand = new Random();
    }

    /**
     * Name of the app's folder on external storage: fixed names for three editions, the app name
     * for the rest. createDocumentsDir and migrateFiles use it to find the folders earlier
     * versions used.
     */
    public static String appExternalStorageName() {
        if (SkySafariApp.SKY_SAFARI_LITE)
            return "SkySafari";
        else if (SkySafariApp.SKY_SAFARI_PLUS)
            return "SkySafari 7 Plus";
        else if (SkySafariApp.SKY_SAFARI_PRO)
            return "SkySafari 7 Pro";
        else
            return SkySafariApp.appName();
    }

    /**
     * primaryActivity comes from AppActivity. When it holds another activity type the cast fails,
     * an error is logged and null is returned; a null primaryActivity casts without error and is
     * returned as null.
     */
    public static SkySafariActivity getPrimaryInstance() {
        try {
            return (SkySafariActivity) primaryActivity;
        } catch (ClassCastException e) {
            Log.e(TAG, "can't cast " + primaryActivity.getClass().getName() + " to SkySafariActivity");
        }
        return null;
    }

    /**
     * True for the editions that include equipment and field-of-view features.
     */
    public static boolean hasEquipmentAndFOVs() {
        return SkySafariApp.SKY_SAFARI_PLUS
                || SkySafariApp.SKY_SAFARI_PRO
                || SkySafariApp.STAR_SEEK
                || SkySafariApp.STELLA_ACCESS;
    }

    /**
     * App theme 3 is night vision throughout this class; toggleNightVision switches between themes
     * 3 and 2.
     */
    public static boolean isNightVision() {
        return getAppTheme() == 3;
    }

    /**
     * Cached tablet answer: -1 until measured, then 1 or 0. The first measurement is kept for the
     * rest of the process, even if the window size changes later.
     */
    public static int isTablet = -1;

    public static boolean isRunningOnTablet() {
        return isRunningOnTablet(currentInstance);
    }

    /**
     * Compares the squared display diagonal in scaled pixels with 1,000,000, which means a
     * diagonal over 1000 scaled pixels. A 1600 x 2560 display at scaled density 2 gives (2,560,000
     * + 6,553,600) / 4 = 2,278,400, a tablet; 1080 x 2400 at 3 gives 6,926,400 / 9 = 769,600, a
     * phone. With no activity and no cached value it returns false without caching.
     */
    public static boolean isRunningOnTablet(Activity activity) {
        if (isTablet < 0 && activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            double x, y, diag;

            display.getMetrics(dm);
            Point size = new Point();
            display.getSize(size);
            x = size.x;
            y = size.y;
            diag = (x * x + y * y) / (dm.scaledDensity * dm.scaledDensity);
            isTablet = diag > 1000000 ? 1 : 0;
        }

        return isTablet == 1;
    }

    /**
     * Set in onCreate, onStart and onResume, so it follows the activity the user sees; onDestroy
     * clears it only if it still points at the object being destroyed. Many static helpers and
     * delayed runnables read it.
     */
    public static SkySafariActivity currentInstance;

    /**
     * Moves the chart to a sky event (date, place, time flow loop) for the event screens.
     */
    SkySafariActivityEvents events = new SkySafariActivityEvents(this);

    /**
     * Whether the "premium" entitlement was active in the customer info RevenueCat answered with
     * last. Only lockOrUnlockFeaturesForRevenueCatEntitlements sets it, so it stays false until
     * RevenueCat reports an active entitlement.
     */
    private static boolean premiumEntitlementActive;

    /**
     * Reads the flag lockOrUnlockFeaturesForRevenueCatEntitlements last set. It stays false until
     * RevenueCat answers, so premium features start locked on every launch until then.
     */
    public static boolean isPremium() {
        return premiumEntitlementActive;
    }

    /**
     * While a screen covers the chart, the chart requests no frames until skyChartRenderResume.
     */
    public void skyChartRenderPause() {
        chartView.renderPause();
    }

    public void skyChartRenderResume() {
        chartView.renderResume();
    }

    /**
     * Leaves orbit mode for home on the Earth, as the home button does. With animated false the
     * chart is home, out of orbit mode, when this returns; with true it pans there if the settings
     * show animations. Outside orbit mode it does nothing.
     */
    public void exitOrbitGoHome(boolean animated) {
        if (SkyChart.inOrbitMode()) {
            chartView.startPanToSelectedObject(null, animated && settings.isShowAnimation());
            // Restores the Earth layout at once rather than after the pan: zoom buttons back, the
            // list button only when a list is highlighted, fly and home buttons hidden.
            setZoomButtonsVisibility(true);
            currentListBtn.setVisibility(hasCurrentList ? View.VISIBLE : View.GONE);
            flyButtons.setVisibility(View.GONE);
            homeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the current Parse user in to RevenueCat, so purchases and entitlements belong to that
     * account, applies the entitlements RevenueCat answers with, then hands the answer on. Without
     * a Parse user the completion gets an InvalidAppUserIdError.
     */
    public void loginToRevenueCatWithCurrentParseUserAndCompletionBlock(final LogInCallback completion) {
        SCParseUser user = SCParseUser.currentUser();
        // The Parse object id serves as the RevenueCat app user id; without it the completion
        // fails at once and Purchases is never called.
        if (user == null || user.getObjectId() == null) {
            completion.onError(new PurchasesError(PurchasesErrorCode.InvalidAppUserIdError, null));
            return;
        }
        Purchases.getSharedInstance().logIn(user.getObjectId(), new LogInCallback() {
            @Override
            public void onReceived(CustomerInfo customerInfo, boolean created) {
                // Entitlements are applied before the completion runs, so isPremium already
                // reflects this answer inside the caller's callback.
                lockOrUnlockFeaturesForRevenueCatEntitlements(customerInfo.getEntitlements(), false);
                completion.onReceived(customerInfo, created);
            }

            @Override
            public void onError(PurchasesError error) {
                completion.onError(error);
            }
        });
    }

    /**
     * Asks RevenueCat to restore the store purchases of the current Parse user and applies the
     * entitlements it answers with. With showResult the outcome, or the error, is shown in an
     * alert.
     */
    public void restoreSubscriptionsForCurrentParseUser(final boolean showResult) {
        final ReceiveCustomerInfoCallback restoreCallback = new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(CustomerInfo customerInfo) {
                lockOrUnlockFeaturesForRevenueCatEntitlements(customerInfo.getEntitlements(), showResult);
            }

            @Override
            public void onError(PurchasesError error) {
                if (showResult)
                    Utility.showAlert(SkySafariActivity.this, getString(R.string.generic_app_cannotpurchasesubscriptions), error.getMessage(), null);
            }
        };
        // Logs in first so the restored purchases attach to the Parse user. A login failure goes
        // to the same onError as a restore failure, so with showResult both show the same alert.
        loginToRevenueCatWithCurrentParseUserAndCompletionBlock(new LogInCallback() {
            @Override
            public void onReceived(CustomerInfo customerInfo, boolean created) {
                Purchases.getSharedInstance().restorePurchases(restoreCallback);
            }

            @Override
            public void onError(PurchasesError error) {
                restoreCallback.onError(error);
            }
        });
    }

    /**
     * Premium features are unlocked exactly while the "premium" entitlement is active; any other
     * answer locks them. With showResult an alert tells the user which.
     */
    public void lockOrUnlockFeaturesForRevenueCatEntitlements(EntitlementInfos entitlements, boolean showResult) {
        // A missing entitlement counts as inactive, so a customer without the premium entry ends
        // up locked, and the flag is overwritten on every answer.
        EntitlementInfo premium = entitlements.get(SubscriptionsFragment.kENTITLEMENT_SkySafariPremium);
        premiumEntitlementActive = premium != null && premium.isActive();
        if (showResult) {
            if (premiumEntitlementActive)
                Utility.showAlert(this, getString(R.string.subscription_premiumunlockedtitle), getString(R.string.subscription_premiumunlockedmessage), null);
            else
                Utility.showAlert(this, getString(R.string.generic_app_subscriptionrequired), null);
        }
    }

    /**
     * With exactly one observing list the object is added to it at once. Otherwise, zero lists
     * included, the list picker opens and reports the choice through observingListPicked. Without
     * the Parse layer nothing happens.
     */
    public void addToObservingList() {
        if (!SCParse.doesParse())
            return;
        ArrayList<ObservingList> lists = UserData.currentUserData().getObservingLists();
        if (lists.size() == 1) {
            observingListPicked(lists.get(0));
        } else {
            ObservingListsFragment olf = new ObservingListsFragment();
            olf.listPickedListener = this;
            CommonFragment.addFragment(olf, R.id.mainContentView);
        }
    }

    /**
     * Reapplies button visibility after orbit mode, list or preference changes. In orbit mode the
     * fly buttons replace the zoom buttons; outside it the DisplayZoomButtons preference decides.
     * The list and home buttons appear only on the primary instance.
     */
    public void adjustButtonVisibility() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int vis;
        boolean orb = SkyChart.inOrbitMode();

        if (orb) {
            zoomButtons.setVisibility(View.GONE);
            flyButtons.setVisibility(View.VISIBLE);
        } else {
            flyButtons.setVisibility(View.GONE);
            vis = prefs.getBoolean("DisplayZoomButtons", true) ? View.VISIBLE : View.GONE;
            zoomButtons.setVisibility(vis);
        }

        // The list button needs a highlighted list, Earth view and the primary instance, all
        // three.
        vis = (hasCurrentList && !orb && isPrimaryInstance()) ? View.VISIBLE : View.GONE;
        currentListBtn.setVisibility(vis);

        vis = (orb && isPrimaryInstance()) ? View.VISIBLE : View.GONE;
        homeBtn.setVisibility(vis);

        if (!SkySafariApp.SKY_BOX) {
            if (SkySafariApp.DOES_VOICE_CONTROL) {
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
        // The status bar follows the DisplayLocationAndDate preference, which defaults to shown.
        statusBar.setVisibility(vis);
    }

    public void adjustHudButtonColor() {
        if (SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {
            int colorStyle = settings.getColorStyle();
            if (!isNightVision() && colorStyle != 1 && colorStyle != 2)
                getTintColor();
        }
    }

    /**
     * Only when night vision is drawn programmatically. Night vision draws HUD text red, or black
     * with color style 2; otherwise style 0 uses the theme accent color, 1 white and 2 black, and
     * any other style leaves the color as it was.
     */
    public void adjustHudColor() {
        if (SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {
            int colorStyle = settings.getColorStyle();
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

    /**
     * Draws the app edge to edge and always hides the status bar. In fullscreen or night vision
     * the navigation bar is hidden as well and comes back only transiently after a swipe;
     * otherwise it is shown in the theme's navigation bar color.
     */
    public void adjustNavButtonsForTheme() {

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        Log.d(TAG, "adjustNavButtonsForTheme");

        WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(getWindow().getDecorView());

        // Null check for insetsController
        if (controller == null) {
            // Without a controller for the decor view the bars cannot be changed, so they are left
            // as they are.
            return;
        }

        // Hide the status bar
        controller.hide(WindowInsetsCompat.Type.statusBars());

        if (isFullscreen || isNightVision()) {

            // Hide the navigation bar
            controller.hide(WindowInsetsCompat.Type.navigationBars());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);


            controller.setAppearanceLightStatusBars(true);
            controller.setAppearanceLightNavigationBars(true);

            // Turns off the contrast the system would otherwise enforce behind the navigation bar.
            getWindow().setNavigationBarContrastEnforced(false);

        } else {
            controller.setAppearanceLightStatusBars(false);
            controller.setAppearanceLightNavigationBars(false);

            // Show the navigation bar
            controller.show(WindowInsetsCompat.Type.navigationBars());

            // Get the integer color from the theme attribute
            int colorFromTheme = Utility.colorFromAttr(android.R.attr.navigationBarColor);
            getWindow().setNavigationBarColor(colorFromTheme);
        }

    }

    /**
     * Sets multiply tint mode on the floating buttons of the selection menu; it runs after each
     * theme change and each time the menu is built, and does nothing before the menu exists.
     */
    private void adjustOnScreenSelectionMenuColor() {
        if (onScreenSelectionMenu == null) return;
        int count = onScreenSelectionMenu.getChildCount();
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

    /**
     * For ScopeType.CELESTRON_AUX equipment the connect view replaces the main scope controls
     * until Telescope.isTelescopeOpen reports a connection; any other protocol shows the main
     * controls. Both paths hide the alignment view. Nothing happens in the SKY_BOX edition, whose
     * layout has no scope views.
     */
    public void adjustScopeConnectView() {
        if (SkySafariApp.SKY_BOX) return;

        if (getSelectedScopeSettings() != null &&
                getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX) {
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

    /**
     * Night vision turns the button backlight off and caps screen brightness at 0.25, also
     * replacing -1, which means no override: 0.8 becomes 0.25, 0.1 stays. Leaving night vision
     * sets both to -1 so the system brightness applies again.
     */
    public void adjustScreenBrightnessForTheme() {
        Window w = getWindow();
        WindowManager.LayoutParams p = w.getAttributes();
        if (isNightVision()) {
            p.buttonBrightness = 0f;
            if (p.screenBrightness < 0 || p.screenBrightness > 0.25)
                p.screenBrightness = 0.25f;
        } else {
            p.buttonBrightness =
                    p.screenBrightness = -1;
        }
        w.setAttributes(p);
    }

    /**
     * Night vision uses chart color theme 3, or 4 with color style 2; other themes pass the color
     * style itself. HUD colors, the on-screen info button, the selection menu, the system bars and
     * brightness are then redone, and the chart is redrawn last so it shows the new theme.
     */
    public void adjustUIForAppTheme() {
        int textColor;
        final int theme = getAppTheme();
        if (theme == 3) {
            textColor = Color.RED;
            SkyChart.setColorTheme(settings.getColorStyle() == 2 ? 4 : 3);
        } else {
            textColor = Color.WHITE;
            SkyChart.setColorTheme(settings.getColorStyle());
        }

        if (!SkySafariApp.SKY_BOX) {
            adjustHudColor();
            adjustHudButtonColor();
            adjustToolbarColor();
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

        adjustOnScreenSelectionMenuColor();
        adjustNavButtonsForTheme();

        adjustScreenBrightnessForTheme();
        chartView.setNeedsDisplay();
    }

    /**
     * Fades time flow, scope controls, the slew rate panel and the list button over 500 ms: to 0
     * while a popup menu is open, back to 1 from onDismiss. Views not created yet are skipped.
     */
    void adjustViewVisibilityForMenu(float visibilityValue) {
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

    /**
     * Selects objID, then either leaves the centering to tracking or the compass by showing the
     * leader arrow, or pans the chart to it. The pan is animated only when both the settings and
     * animate allow it. The HUD refresh is queued with the renderer rather than run here.
     */
    public void centerObject(SkyObjectID objID, boolean animate) {
        boolean trackingActive;
        if (skyBox != null)
            trackingActive = skyBox.isTrackingActive();
        else
            trackingActive = false;

        SkyChart.setSelectedObject(objID);
        updateSelectedObject();
        // While tracking, the arrow appears only when aligned with the camera, and auto zoom
        // follows the SkyBoxAutoZoomKey preference, which defaults to on.
        if (trackingActive) {
            if (skyBox.alignedWithCamera())
                SkyChart.showSelectedObjectLeader(true);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs.getBoolean("SkyBoxAutoZoomKey", true)) {
                SkyChart.setSkyBoxAutoZoom(true);
            }

            // The demo flag from the SkyBoxFakePlateSolveKey preference is passed along with the
            // status text.
            boolean fakePlatesolve = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SkyBoxFakePlateSolveKey", false);
            SkyBoxCameraUtility.showStatusWithDemoMode(getString(R.string.SkyBoxStatusFollowDirectionArrows), fakePlatesolve);
        } else if (compassOn)
            SkyChart.showSelectedObjectLeader(true);
        else if (settings.isShowAnimation() && animate) {
            chartView.startPanToSelectedObject(SkyChart.getHomeObjectID(), true);
        } else {
            chartView.startPanToSelectedObject(SkyChart.getHomeObjectID(), false);
        }
        updateHUDAfterDraw();
        chartView.setNeedsDisplay();
    }

    public void centerSelectedObject() {
        centerObject(SkyChart.getSelectedObjectID(), true);
    }

	/**
	 * Picks an announcement address per edition and starts an AnnouncementChecker with it; the
	 * first matching edition flag wins, and an edition without an address checks nothing.
	 */
	void checkForAnnouncement() {
		String urlStr = null;

		if (SkySafariApp.SKY_SAFARI_LITE)
			urlStr = "https://updates.example/updates/lite/android/announcement.txt";
		else if (SkySafariApp.SKY_SAFARI_PLUS)
			urlStr = "https://updates.example/updates/plus/android/announcement.txt";
		else if (SkySafariApp.SKY_SAFARI_PRO)
			urlStr = "https://updates.example/updates/pro/android/announcement.txt";
		else if (SkySafariApp.SKY_PORTAL)
			urlStr = "https://updates.example/updates/portal/android/announcement.txt";
		else if (SkySafariApp.STAR_SEEK)
			urlStr = "https://updates.example/updates/seek/android/announcement.txt";
		else if (SkySafariApp.STELLA_ACCESS)
			urlStr = "https://news.example/announcements/access/android/announcement.txt";
		else if (SkySafariApp.SKY_BOX)
			urlStr = "https://news.example/announcements/sense/android/announcement.txt";

		if (urlStr != null) {
			AnnouncementChecker announcementChecker = new AnnouncementChecker(this);
			announcementChecker.urlStr = urlStr;
			announcementChecker.execute();
		}
	}

	/**
	 * Once the current date is past a fixed date, an alert says the version has expired and
	 * dismissing it finishes the activity; before that date nothing is shown.
	 */
	private void checkForExpiration() {
		Date expirationDate = new GregorianCalendar(2016, 7, 15).getTime();
		Date today = new Date();

		if (today.after(expirationDate)) {
			DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			};
			String message = String.format(
					getString(R.string.skysafari_tel_versionexpired), SkySafariApp.appName());

			AlertDialog dialog = Utility.showAlert(this,
					getString(R.string.generic_app_expired),
					message,
					null);
			dialog.setOnDismissListener(listener);
		}
	}

	/** Inform the user of the device's SkyBox support level if necessary */
	void skyBoxDeviceCompatibilityCheckInformUser(final int skyBoxSupportLevelArg, final boolean finishStartupSequence)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final int curSupportLevel = sharedPreferences.getInt("SkyBoxSupportLevelKey", -1);
		AlertDialog dialog = null;
		DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (finishStartupSequence && skyBoxSupportLevelArg != 0) {
					doPostLicenseTasks();
				}
			}
		};

		Log.d("SkySafari", "skyBoxDeviceCompatibilityCheckInformUser: curSupportLevel = " + curSupportLevel + ", newSupportLevel = " + skyBoxSupportLevelArg);

		if (skyBoxSupportLevelArg == 0) {
			if (!userInformedDeviceIsIncompatible) {
				userInformedDeviceIsIncompatible = true;
				Log.w("SkySafari", "SkyBox Support Level: Unsupported");

				String title = getString(R.string.skyBox_notCompatibleTitle);
				String msg = getString(R.string.skyBox_notCompatibleMsg);
				dialog = Utility.showAlert(this, title, msg, null);
			}
		} else if (skyBoxSupportLevelArg != curSupportLevel) {
			if (skyBoxSupportLevelArg == 2) {
				// Untested Support
				Log.d("SkySafari", "SkyBox Support Level: Untested Support");

				String title = getString(R.string.skyBox_untestedTitle);
				String msg = getString(R.string.skyBox_untestedMsg);
				dialog = Utility.showAlert(this, title, msg, null);

			} else if (skyBoxSupportLevelArg == 1) {
				Log.d("SkySafari", "SkyBox Support Level: Tested Support");

				String title = getString(R.string.skyBox_testedTitle);
				String msg = getString(R.string.skyBox_testedMsg);
				dialog = Utility.showAlert(this, title, msg, null);
			}
		}
		if (dialog != null) {
			dialog.setOnDismissListener(onDismissListener);
		} else {
			// With no alert shown the listener runs directly, so startup continues without waiting
			// for a dismissal.
			onDismissListener.onDismiss(null);
		}

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("SkyBoxSupportLevelKey",  skyBoxSupportLevelArg);
		editor.commit();
	}


	/**
	 * Without camera permission nothing continues here; the permission result handler calls this
	 * again after a grant. On API 21 and above a temporary camera controller measures the support
	 * level and is destroyed right after; below that startup continues directly.
	 */
	private void skyBoxDeviceCompatibilityCheckStart()
	{
		if (SkyBoxCameraUtility.checkPermissions(this)) {
			if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) {
				SkyBoxCameraUtility utility = new SkyBoxCameraUtility(this, 0, null, null);
				utility.determineCamera();
				utility.createCameraController();
				StringBuilder errMsg = new StringBuilder();
				utility.checkSkyBoxSupportLevel(errMsg, true);
				utility.destroyCameraController();
			} else {
				doPostLicenseTasks();
			}
		}
	}

	/**
	 * Deletes every file in the documents folder whose name starts with temp; a folder that cannot
	 * be listed is left alone.
	 */
	public void cleanUpTempFiles() {
		File dir = new File(Utility.getDocsDir());
		File[] allFiles = dir.listFiles();

		if (allFiles == null)
			return;

		for (File file : allFiles) {
			if (file.getName().startsWith("temp")) {
				//noinspection ResultOfMethodCallIgnored
				file.delete();
			}
		}
	}

	/**
	 * Rebuilds the toolbar from the ToolbarCustomization preference, a semicolon list in which
	 * each entry is a 1 or 0 flag followed by a button tag. Only entries flagged 1 whose button
	 * exists and is not transparent are added, each after a weight-1 spacer so free width is
	 * shared between them. For "1tagA;0tagB" only the tagA button is shown. An empty string leaves
	 * the toolbar empty. The default order comes from currentInstance.
	 */
	public void configureToolbar() {
		if (!SkySafariApp.SKY_BOX) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String buttonsInfo = prefs.getString("ToolbarCustomization", currentInstance.getDefaultToolbarBtnOrder());
			String[] btnIds = buttonsInfo == null ? null : buttonsInfo.split(";");

			ViewGroup buttonsContainer = (ViewGroup) findViewById(R.id.main_toolbar_buttons);
			buttonsContainer.removeAllViews(); // remove all, and re-add result

			for (int ii = 0; btnIds != null && ii < btnIds.length; ii++) {
				String val = btnIds[ii];
				if (val.length() > 0) {
					Button btn = toolbarButtonWithTag(val.substring(1));
					// A zero alpha marks a button turned off on this device, such as the compass
					// without a magnetometer, so it stays off even when the order lists it.
					if (btn != null && btn.getAlpha() != 0 && val.startsWith("1")) { // show button only if id says to do so.
						buttonsContainer.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
						buttonsContainer.addView(btn);
						btn.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// Runs in every edition, so the width is recomputed even when the buttons were not
		// rebuilt.
		layoutToolbar();
		adjustToolbarColor();
	}

	/**
	 * Creates the external app folder with its saved settings and panorama folders. When any of
	 * the three data folders is missing while the folder of the older layout exists under external
	 * storage, that folder's files are moved first, before the empty folders are made here.
	 */
	private void createDocumentsDir() {
		final String externalStorageName43 = appExternalStorageName();
		File dirFor43 = Utility.getExternalStorageDirForSkySafari();
		//noinspection ResultOfMethodCallIgnored
		dirFor43.mkdir();

		File savedSettingsDirFor43 = Utility.savedSettingsDir();
		File panoramasDir = Utility.panoramasDir();
		File localSkyImagesDir = new File(Utility.localSkyImagesDirectory());

		File dirFor4x = new File(Environment.getExternalStorageDirectory(), externalStorageName43);

		// If any app folder is missing but the old folder exists, migrate its files
		if ((!savedSettingsDirFor43.exists() || !panoramasDir.exists() || !localSkyImagesDir.exists()) && dirFor4x.exists()) {
			migrateFilesFrom(dirFor4x);
		}

		savedSettingsDirFor43.mkdir();

		panoramasDir.mkdir();

		String externalStorageName5 = externalStorageName43.replace("6", "5");
		File dirFor5x = new File(Environment.getExternalStorageDirectory(), externalStorageName5);

		if (!externalStorageName43.equals(externalStorageName5) && dirFor5x.exists()) {
			dirFor43.exists();
		}
	}

	/**
	 * Adds an observation of the selected object, tied to the highlighted list when that list
	 * contains the object. A spinner shows while it saves; on success the observation editor opens
	 * and the highlighted list is redrawn with the new observation, on failure an alert names the
	 * object and the error. Without the Parse layer nothing happens.
	 */
	public void createNewObservation() {
		if (!SCParse.doesParse())
			return;

		final SkyObjectID skyObjectID = SkyChart.getSelectedObjectID();
		SkyObjectHashMap objectToObserve = SkyObjectHashMap.createWithSkyObjectID(skyObjectID);
		ObservingList highLightedList = ObservingListsMgr.getHighLightedList();
		final ObservingList listForObservation = (highLightedList != null && highLightedList.contains(objectToObserve)) ? highLightedList : null;
		final SkyObjectObservation newObservation = createNewObservationFor(objectToObserve, listForObservation);

		showActivity(true);
		UserData.currentUserData().addObject(newObservation, new SaveCallback() {
			@Override
			public void done(ParseException e) {
				showActivity(false);
				if (e == null) { // if success, allow user to edit observation
					ObservationFragment f = new ObservationFragment();
					f.currentObservation = newObservation;
					CommonFragment.addFragment(f, R.id.mainContentView);
					if (listForObservation != null &&
							SkySafariActivity.isListHighlighted(listForObservation.getListName())) {
						SkySafariActivity.currentInstance.refreshHighlightedList(); // with new observation
					}
				} else {
					String title = getString(R.string.observingList_createObservationAlertTitle);
					String objectName = SkyObject.nameForObject(
							SkyChart.getCSkyChartPtr(),
							skyObjectID,
							SkyObject.kObjectNameStyleCatalogThenCommon);
					String message = String.format(getString(R.string.observingList_cantCreateObservation), objectName) +
							"\n\n" + e.getLocalizedMessage();
					Utility.showAlert(SkySafariActivity.this, title, message, null);
				}
			}
		});
	}

	@SuppressWarnings("ConstantConditions")
	public SkyObjectObservation createNewObservationFor(SkyObjectHashMap soh, ObservingList list)
	{
		ObservingSession curSession = mostRecentSession();
		double jd = SkyChart.getJulianDate();

		if (curSession != null) {
			final float maxDistInMeters = 500;
			try {
				Location curLocation = new Location("");
				curLocation.setLatitude(AstroLib.RAD_TO_DEG(SkyChart.getLatitude()));
				curLocation.setLongitude(AstroLib.RAD_TO_DEG(SkyChart.getLongitude()));
				Location sessionLocation = new Location("");
				ObservingSite site = curSession.getSite();

				boolean sessionMatches = false;
				if (site != null && site.getLocation() != null) {
					sessionLocation.setLatitude(site.getLocation().getLatitude());
					sessionLocation.setLongitude(site.getLocation().getLongitude());
					// Example: a session from JD 100.0 to 100.5 still matches at JD 100.7, because
					// 100.7 is below 100.75, and its end then moves to 100.7; at JD 100.8 a new
					// session is made instead.
					sessionMatches = curLocation.distanceTo(sessionLocation) <= maxDistInMeters &&
							jd > curSession.getStartJD() && jd < (curSession.getEndJD()+0.25);
				}
				if (!sessionMatches)
					curSession = null;
			} catch (Exception e) {
				Log.d("SCParse/.....DATA", "Could not get location for most recent session", e);
				curSession = null;
			}

			if (curSession != null) {
				try {
					if (jd > curSession.getEndJD()) { // JD falls between start and max end; extend session
						curSession.setEndJD(jd);
						curSession.persistForUserData(null);
					}
				} catch (Exception e) {
					Log.d("SCParse/.....DATA", "Could not get location for most recent session", e);
				}
			}
		}

		final SkyObjectObservation newObservation = SkyObjectObservation.createObservation(
				soh, curSession, list, jd);

		// The observation starts without a session; the link is set and saved again only after the
		// new session's save succeeds, and stays unset if that save fails.
		if (curSession == null) {
			final ObservingSession newObservingSession = ObservingSession.createObservingSessionNamed(
					currentInstance.getString(R.string.generic_untitledSessionName));

			newObservingSession.addToUserData(SCParseUser.currentUser(), new SaveCallback() {
				@Override
				public void done(ParseException e) {
					if (e == null) {
						newObservation.setSession(newObservingSession);
						newObservation.persistForUserData(null);
					}
				}
			});
		}
		return newObservation;
	}

	/**
	 * Starts a download of orbital elements when none is running and the stored update time is
	 * more than seven days old. Otherwise local notifications are set up 10 seconds later; while a
	 * download runs they are not scheduled from here.
	 */
	public void doOrbitalElementCheck() {
		if (!ElementsDownloader.updatingOrbitData && isOrbitalElementFileOutOfDate()) {
			ElementsDownloader elementsDownloader = new ElementsDownloader(false);
			ElementsDownloader.setCallback(this);
			elementsDownloader.execute();
		} else {
			Utility.runAfterDelay(new Runnable() {
				@Override
				public void run() {
					NotificationMgr.setUpLocalNotifications();
				}
			}, 10000);
		}
	}

	/**
	 * Only in the SKY_BOX edition. Highlights the best objects when nothing or the Sun is
	 * selected, then shows at most one prompt per call, in this order: the quick start during the
	 * first three counted launches, the unlock screen, or a bright moon alert. Each prompt appears
	 * at most once per process.
	 */
	void doPostDownloadSkyBoxTasks()
	{
		if (SkySafariApp.SKY_BOX) {
			SkyObjectID sid = SkyChart.getSelectedObjectID();
			if (SkyObjectID.isNullSkyObjectID(sid) || SkyObjectID.isSunSkyObjectID(sid)) {
				highlightSkyBoxObjectList(true);
			}

			// LaunchCount is the counter doRatingAlert increments, so it only grows on launches
			// that reach that step.
			boolean appJustLaunched = PreferenceManager.getDefaultSharedPreferences(this).getInt("LaunchCount", 0) < 3;

			if (appJustLaunched && !quickStartShown) {
				quickStartShown = true;
				SkyBoxQuickStartFragment f = new SkyBoxQuickStartFragment();
				f.inStartupMode = true;
				CommonFragment.addFragment(f, R.id.mainContentView);

			} else if (!unlockShown && !SkyBoxUnlockFragment.isUnlocked()) {
				unlockShown = true;
				showSkyBoxUnlockIfNeeded();

			} else if (!brightMoonAlertShown && SkyChart.isTheMoonBright()) {
				brightMoonAlertShown = true;
				String title = getString(R.string.skyBox_brightMoonTitle);
				String msg = getString(R.string.skyBox_brightMoonMsg);
				Utility.showAlert(this, title, msg, null);
			}
		}
	}

	/**
	 * Continues startup after licensing: starts the asset download if needed, and once assets
	 * exist and the network is up, checks for announcements and ratings on the primary instance
	 * unless it was launched for a theme switch. The SKY_BOX prompts run in that same case.
	 */
	void doPostLicenseTasks() {
		SkySafariData.getInstance().assetDownloadStartIfNecessary();

		if (SkySafariData.getInstance().assetsDownloaded() &&
				Utility.hasNetworkConnection(this, false))
		{
			if (isPrimaryInstance() && !isLaunchedForThemeSwitch()) {
				checkForAnnouncement();
			}
			doPostDownloadSkyBoxTasks();

			if (SkySafariApp.DOES_RATING && isPrimaryInstance() && !isLaunchedForThemeSwitch()) {
				doRatingAlert();
			}
		}
	}

	/**
	 * Counts this launch and, once the count reaches the stored threshold (5 on first use), asks
	 * for a rating. Rate Now and Don't Ask Again set the threshold to Integer.MAX_VALUE so it
	 * never triggers again; Ask Later sets it to the stored launch count plus 5. Example: the
	 * fifth counted launch asks, Ask Later there stores 10, so the tenth asks again. The new count
	 * is committed right after the dialog opens, so the button handler already reads it.
	 */
	private void doRatingAlert() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.this);
		SharedPreferences.Editor editor = prefs.edit();
		int launchCount = prefs.getInt("LaunchCount", 0);
		int geAskToRateAt = prefs.getInt("AskToRateLaunchCount", 0);

		launchCount++;

		if (geAskToRateAt == 0) {
			geAskToRateAt = 5; // ask for rating after 5 launches
			editor.putInt("AskToRateLaunchCount", geAskToRateAt);
		}

		if (geAskToRateAt <= launchCount) {
			DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.this);
					SharedPreferences.Editor myEditor = myPrefs.edit();
					if (which == AlertDialog.BUTTON_NEGATIVE) { // Don't ask again
						myEditor.putInt("AskToRateLaunchCount", Integer.MAX_VALUE);
					} else if (which == AlertDialog.BUTTON_POSITIVE) { // rate app
						myEditor.putInt("AskToRateLaunchCount", Integer.MAX_VALUE);
						Utility.rateApp(SkySafariActivity.this);
					} else if (which == AlertDialog.BUTTON_NEUTRAL){
						int geAskToRateAt1;
						geAskToRateAt1 = myPrefs.getInt("AskToRateLaunchCount", 0);
						geAskToRateAt1 = myPrefs.getInt("LaunchCount", 0) + 5;
						myEditor.putInt("AskToRateLaunchCount", geAskToRateAt1);
					}
					myEditor.commit();
				}
			};

			String titleFormat = getString(R.string.generic_app_rateformat);
			String msgFormat = getString(R.string.generic_app_pleaseratemessage);
			String title = String.format(titleFormat, SkySafariApp.appName());
			String message = String.format(msgFormat, SkySafariApp.appName());

			SSAlertDialogBuilder builder = new SSAlertDialogBuilder(this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.generic_app_ratenow, buttonListener);
			builder.setNeutralButton(R.string.generic_app_asklater, buttonListener);
			builder.setNegativeButton(R.string.generic_app_dontaskagain, buttonListener);
			builder.show();
		}
		editor.putInt("LaunchCount", launchCount);
		editor.commit();
	}

	// From ElementsDownloaderCallback interface
	@Override
	public void elementsDownloadDone() {
		UserData.currentUserData().clearSkyObjectValidations();
	}

	public void fovChanged() {
		updateHUD();
	}

	/**
	 * Default ToolbarCustomization string per edition, in the same flag-and-tag format
	 * configureToolbar parses; entries flagged 0 are listed but hidden. Editions other than these
	 * three get an empty string, which leaves the toolbar empty.
	 */
	public String getDefaultToolbarBtnOrder() {
		if(SkySafariApp.SKY_SAFARI_PLUS||SkySafariApp.SKY_SAFARI_PRO||SkySafariApp.STELLA_ACCESS)
			return "1"+getString(R.string.searchBtnId)+";1"+getString(R.string.selectionBtnId)+";0"+getString(R.string.infoBtnId)+";1"+getString(R.string.timeflowBtnId)+";1"+getString(R.string.tonightBtnId)+";1"+getString(R.string.observeBtnId)+";1"+getString(R.string.scopeBtnId)+";1"+getString(R.string.nightVisionBtnId)+";1"+getString(R.string.compassBtnId)+";1"+getString(R.string.calendarBtnId)+";0"+getString(R.string.settingsBtnId)+";0"+getString(R.string.centerBtnId)+";0"+getString(R.string.focuserBtnId)+";0"+getString(R.string.shareBtnId)+";0"+getString(R.string.liveskyBtnId)+";0"+getString(R.string.helpBtnId);
		if(SkySafariApp.SKY_SAFARI_LITE)
			return "1"+getString(R.string.apolloMissionsBtnId)+";1"+getString(R.string.cosmosCollectionBtnId)+";1"+getString(R.string.searchBtnId)+";0"+getString(R.string.infoBtnId)+";0"+getString(R.string.centerBtnId)+";1"+getString(R.string.selectionBtnId)+";1"+getString(R.string.settingsBtnId)+";1"+getString(R.string.timeflowBtnId)+";1"+getString(R.string.compassBtnId)+";1"+getString(R.string.tonightBtnId)+";1"+getString(R.string.nightVisionBtnId)+";1"+getString(R.string.calendarBtnId)+";1"+getString(R.string.helpBtnId);
		if(SkySafariApp.SKY_PORTAL)
			return "1"+getString(R.string.searchBtnId)+";1"+getString(R.string.infoBtnId)+";1"+getString(R.string.centerBtnId)+";1"+getString(R.string.settingsBtnId)+";1"+getString(R.string.compassBtnId)+";1"+getString(R.string.scopeBtnId)+";1"+getString(R.string.focuserBtnId)+";1"+getString(R.string.timeflowBtnId)+";1"+getString(R.string.nightVisionBtnId)+";1"+getString(R.string.helpBtnId);
		else
			return "";
	}

	@SuppressWarnings("unused")
	private String getFileType(Uri fileUri) {
		String foundType = "";

		if (fileUri != null) {
			try (InputStream input = getContentResolver().openInputStream(fileUri);
				 InputStreamReader inputStreamReader = new InputStreamReader(input, "UTF-8")) {
				char buf[] = new char[100];

				StringBuilder strBuilder = new StringBuilder();
				int charRead;

				// only the first chunk of the file is needed to identify its type
				while ((charRead = inputStreamReader.read(buf)) > 0) {
					String readstring = strBuilder.append(buf, 0, charRead).toString();
					readstring = readstring.trim();

					if (readstring.startsWith("SkySafariSettingsVersion")) {
						foundType = ".skyset";
					} else if (readstring.startsWith("SkySafariObservingListVersion")) {
						foundType = ".skylist";
					}

					break;
				}
			} catch (IOException e) {
			}
		}
		return foundType;
	}

	/**
	 * Once user data has loaded, uses the id saved in preferences if that equipment still exists
	 * and is not deleted, else the first non-demo entry, else the last entry even if it is a demo.
	 * Example: [demo, A, B] picks A; [demo1, demo2] picks demo2. Before data loads, or with no
	 * equipment, a shared default is returned while the Parse layer is initialized, and null
	 * otherwise.
	 */
	public EquipmentSettings getSelectedScopeSettings() {
		if (_selectedScopeSettings == null) {
			if (UserData.currentUserData().isLoaded()) {
				EquipmentSettingsArrayMgr eqMgr = EquipmentSettingsArrayMgr.getArrayMgrForCurrentUser();
				// Check to see if previously selected equipment settings
				String selectedEqSettingsObjId = PreferenceManager.getDefaultSharedPreferences(this).getString("SelectedEquipmentSettingsId", null);
				if (selectedEqSettingsObjId != null) {
					EquipmentSettings eqSettings = eqMgr.findWithIdentifierInLoadedobjects(selectedEqSettingsObjId);
					if (eqSettings != null && !eqSettings.getDeleted()) {
						_selectedScopeSettings = eqSettings;
					}
				}

				// if no previously selected, use the first non-demo one in the list, else the last one
				ArrayList<EquipmentSettings> allSettings = eqMgr.getLoadedObjects();
				for (int i = 0; i < allSettings.size() && _selectedScopeSettings == null; i++) {
					EquipmentSettings eqSettings = allSettings.get(i);
					if (eqSettings.getDeviceProtocolType() != ScopeType.DEMO_TELESCOPE
							|| i == (allSettings.size() - 1)) {
						setSelectedScopeSettings(eqSettings);
						break;
					}
				}
			}
			if (_selectedScopeSettings == null && SCParse.inst().isInitialized()) {
				if (_temporaryScopeSettings == null) {
					_temporaryScopeSettings = EquipmentSettings.createDefaultEquipmentSettings();
				}
				return _temporaryScopeSettings; // because no equipment settings available
			}
		}
		return _selectedScopeSettings;
	}

    public Settings getSettings() { return settings; }

    /**
     * Stores the choice and its id in preferences, writing an empty id when the settings are
     * deleted and nothing when they have no id. With a native telescope present its type and mount
     * follow the new settings, and visible scope controls are refreshed.
     */
    void setSelectedScopeSettings(EquipmentSettings equipmentSettings)
    {
        _selectedScopeSettings = equipmentSettings;
        if (_selectedScopeSettings.getDeleted())
            _selectedScopeSettings = null;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if (_selectedScopeSettings == null)
        {
            editor.putString("SelectedEquipmentSettingsId", "");
            editor.commit();
        }
        else if (_selectedScopeSettings.getUniqueId() != null)
        {
            editor.putString("SelectedEquipmentSettingsId", _selectedScopeSettings.getUniqueId());
            editor.commit();
        }

        if (Telescope.getCTelescopePtr() != 0)
        {
            if (_selectedScopeSettings != null)
            {
                Telescope.setTelescopeType(_selectedScopeSettings.getDeviceProtocolType());
                Telescope.setTelescopeMountType(_selectedScopeSettings.getScopeMountType());
            }
        }

        if (!SkySafariApp.SKY_BOX && scopeControlView.getVisibility() == View.VISIBLE)
        {
            adjustScopeConnectView();
        }
    }

    /**
     * Faintest star magnitude per edition: 17.5 for Pro, 12.5 for Plus and two other editions, 9.5
     * for the rest.
     */
    public static float getMaxStarMagnitude()
    {
        float magnitude;
        if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS)
            magnitude = 12.5f;
        else if (SkySafariApp.SKY_SAFARI_PRO)
            magnitude = 17.5f;
        else
            magnitude = 9.5f;
        return magnitude;
    }

    /**
     * Same edition split for deep sky objects: 21, 15 or 12.
     */
    public static float getMaxDeepSkyMagnitude()
    {
        float magnitude;

        if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS)
            magnitude = 15f;
        else if (SkySafariApp.SKY_SAFARI_PRO)
            magnitude = 21;
        else
            magnitude = 12f;
        return magnitude;
    }

    public View getStatusView()
    {
        return statusBar;
    }

    /**
     * Created on first use and stored on currentInstance, so each new activity object starts
     * without one; it needs a live currentInstance.
     */
    public static EventFinderSettingList getEventsNotificationsSettings()
    {
        if (currentInstance.eventsNotificationsSettingsList == null)
        {
            currentInstance.eventsNotificationsSettingsList = new EventFinderSettingList("Notifications");
        }
        return currentInstance.eventsNotificationsSettingsList;
    }

    @Override
    public void handleDataEvent(String eventType)
    {
        if (eventType.equals(UserData.DATA_LOAD_FINISHED))
        {
            refreshHighlightedList();
            ObservingListsMgr.scanForObservingLists();
            SavedSettingsMgr.scanForSavedSettings();
            if (settings!=null) {
                settings.importLegacyEquipment();
                settings.importLegacyLocations();
            }
            if (!SkySafariApp.SKY_BOX && scopeControlView != null && scopeControlView.getVisibility() == View.VISIBLE)
            {
                adjustScopeConnectView();
            }
        }


    }

    /**
     * Looks for an audio tour (.mp4 in SkyAudio) and a pronunciation (.mp3 in Pronunciations)
     * under each of up to 16 names of the selected object; for each kind the first name with a
     * file wins.
     */
    void getSoundFilesForSelectedObject()
    {
        audioTourFilePath = null;
        pronounceFilePath = null;
        SkyObject skyObject;

        skyObject = SkyChart.getSelectedObject();

        int MAX_NAMES = 16;
        String[] skyObjectNames = new String[MAX_NAMES];
        int nrNames = SkyChart.getSkyObjectNameArray(skyObject.cSkyObjectPtr, skyObjectNames, MAX_NAMES);
        for (int n = 0; n < nrNames; ++n)
        {
            if ((SkySafariApp.SKY_PORTAL || SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO)
                    && (audioTourFilePath != null) && (pronounceFilePath != null))
                break;
            String objName = skyObjectNames[n];
            if (audioTourFilePath == null)
            {
                String filename = ObjectInfoFragment.findFilenameForObjectInDirectory(objName, 0L, "SkyAudio", "", ".mp4");
                if (filename != null)
                    audioTourFilePath = "SkyAudio" + File.separator + filename;
            }
            if (pronounceFilePath == null)
            {
                String filename = ObjectInfoFragment.findFilenameForObjectInDirectory(objName, 0L, "Pronunciations", "", ".mp3");
                if (filename != null)
                    pronounceFilePath = "Pronunciations" + File.separator + filename;
            }
        }
    }

    WindowInsetsCompat getWindowInsets()
    {
        return windowInsets;
    }

    /**
     * Not unlocked: shows the unlock screen. Connected: disconnects. While the camera screen is
     * open nothing happens. Otherwise asks whether the scope is still aligned: Yes connects, No
     * opens the camera for alignment, Cancel does nothing. The button is re-enabled when the alert
     * closes, however it closes.
     */
    private void handleSkyBoxScopeBtn()
    {
        if (!SkyBoxUnlockFragment.isUnlocked())
        {
            showSkyBoxUnlockIfNeeded();
            return;
        }

        if (Telescope.isTelescopeOpen())
        {
            scopeControl.disconnectScope();
            return;
        }

        // Nothing to do while the camera is showing.
        if (SkyBoxCameraFragment.currentInstance != null)
            return;

        // Disable button so it can't be clicked again when the alert is shown.
        skyBoxScopeBtn.setEnabled(false);

        DialogInterface.OnClickListener listener = (dialog, which) ->
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                scopeControl.connectScope();
            }
            if (which == DialogInterface.BUTTON_NEGATIVE)
            {
                showCamera(true);
            }
        };

        SSAlertDialogBuilder builder = new SSAlertDialogBuilder(this);
        builder.setTitle(SkySafariApp.appName());
        builder.setMessage(getString(R.string.skyBox_needsAlignmentMsg));
        builder.setPositiveButton(getString(R.string.skyBox_stillAlignedButton), listener);
        builder.setNegativeButton(getString(R.string.skyBox_needsAlignmentButton), listener);
        builder.setNeutralButton(getString(R.string.generic_app_cancel), listener);

        builder.setOnDismissListener(dialogInterface ->
        {
            skyBoxScopeBtn.setEnabled(true);
        });

        builder.show();
    }

    /**
     * Builds the list popup. Items 0 to 4 match SHOW_CURRENT_LIST through SHOW_LIST_IN_GALAXY_VIEW
     * and are handled in onMenuItemClick; only the Pro edition gets the galaxy view item.
     */
    private void handleListBtn()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String highlightedListName = prefs.getString("HighlightedListName", "");

        PopupMenu menu = new SSPopupMenu(this, currentListBtn);
        menu.getMenu().add(0, 0, 0, R.string.skysafari_showlist);
        menu.getMenu().add(0, 1, 0, R.string.skysafari_unhilightlist);
        menu.getMenu().add(0, 2, 0, R.string.skysafari_selectnextobject);
        menu.getMenu().add(0, 3, 0, R.string.skysafari_surpriseobject);
        if (SkySafariApp.SKY_SAFARI_PRO)
            menu.getMenu().add(0, 4, 0, R.string.skysafari_showlistingalaxyview);
        menu.setOnMenuItemClickListener(this);

        menu.show();
    }

    /**
     * External storage counts as present only when mounted. On failure with displayErrors, the
     * only button in the alert ends the process with System.exit.
     */
    public boolean hasSDCard(boolean displayErrors)
    {
        boolean hasSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!hasSDCard)
        {
            if (displayErrors)
            {
                DialogInterface.OnClickListener listener = (dialog, which) ->
                {
                    System.exit(-1);
                };

                String msg = String.format(getString(R.string.skysafari_nosdcarderror));

                SSAlertDialogBuilder builder = new SSAlertDialogBuilder(this);
                builder.setTitle(R.string.skysafari_dataproblem);
                builder.setMessage(msg);
                builder.setNeutralButton(R.string.generic_app_quit, listener);
                builder.show();
            }
        }
        return hasSDCard;
    }

    public boolean isCompassOn() { return compassOn; }

    /**
     * Reads the mode extras, then sorts the opened file by its header. A settings file from a
     * content or file uri is copied to the cache and read now, or kept in settingsFileFromIntent
     * when assets are not downloaded yet; a copy failure shows a toast and loads defaults.
     * Observing list files are left alone here, and anything else goes to SCParse, with an alert
     * when SCParse does not take it.
     */
    private void handleIntent(Intent intent)
    {
        String scheme = intent.getScheme();
        Uri fileUri = intent.getData();

        viewSettingsMode = intent.getBooleanExtra("ViewSettingsMode", false);
        skyWeekMode = intent.getBooleanExtra("SkyWeekMode", false);

        String fileType = getFileType(fileUri);
        if (fileType.equals(".skyset"))
        {
            if (scheme.equals("content") || scheme.equals("file"))
            {
                String tempFilePath;
                try
                {
                    tempFilePath = getCacheDir() + "/importedSettings" + ".skyset";
                    try (InputStream input = getContentResolver().openInputStream(fileUri);
                         OutputStream output = new FileOutputStream (tempFilePath))
                    {
                        Utility.copy(input, output);
                    }
                    if (SkySafariData.getInstance().assetsDownloaded())
                    {
                        File tempFile = new File(tempFilePath);
                        settings.readFromFile(tempFile);
                        // remove the file after use
                        tempFile.delete();
                    }
                    else
                    {
                        settingsFileFromIntent = tempFilePath;
                    }
                } catch (IOException e)
                {
                    Toast.makeText(
                            this, R.string.skysafari_nofilefoundusedefaults,
                            Toast.LENGTH_LONG).show();
                    settings.readFromDefaults();
                }
            }
        }
        else if (!fileType.equals(".skylist"))
        {
            if (!SCParse.inst().handleIntent(intent))
            {

                String title = getString(R.string.skysafari_importdata);
                String msg = getString(R.string.skysafari_unknownfiletype);
                Utility.showAlert(this, title, msg, null);
            }
        }
    }

    /**
     * Pops every fragment when any is open and returns true. Callers treat true as "this tap
     * closed screens" and stop, so a second tap is needed to open their own screen.
     */
    boolean hideFragments()
    {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0)
        {
            CommonFragment.popToFragmentNamed(null);
            return true;
        }
        return false;
    }

    /**
     * Sizes the toolbar's button row. When the visible buttons at 54 scaled units each are wider
     * than the screen minus 64 units, the row wraps its content and scrolls; otherwise it takes
     * that full width so the spacers spread the buttons. Example at 1080 px and density 3: 1080 -
     * 192 = 888; six buttons need 972 and wrap, five need 810 and spread.
     */
    private void layoutToolbar()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        size.x -= 64 * metrics.scaledDensity;

        ViewGroup group = findViewById(R.id.main_toolbar_buttons);
        if (group != null)
        {
            int visibleCount = 0;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                View view = group.getChildAt(i);
                if (view instanceof Button)
                {
                    if (view.getVisibility() == View.VISIBLE)
                        visibleCount++;
                }
            }

            ViewGroup.LayoutParams params = group.getLayoutParams();

            final int MIN_SIZE = 54;
            if (visibleCount * MIN_SIZE * metrics.scaledDensity > size.x)
            {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            else
            {
                params.width = size.x;
            }

            group.setLayoutParams(params);
        }
    }

    /**
     * Hides the chart-side buttons and closes time flow when it is open.
     */
    private void hideButtonsAndTimeFlow()
    {
        setZoomButtonsVisibility(false);
        currentListBtn.setVisibility(View.GONE);
        flyButtons.setVisibility(View.GONE);
        homeBtn.setVisibility(View.GONE);
        if (timeFlow.getVisibility() == View.VISIBLE)
        {
            toggleTimeFlow(false);
        }
    }

    /**
     * Same as exitOrbitGoHome(true): pans home with animation when the settings allow it.
     */
    public void goHomeToEarth()
    {
        if (SkyChart.inOrbitMode())
        {
            chartView.startPanToSelectedObject(null, settings.isShowAnimation());
            setZoomButtonsVisibility(true);
            currentListBtn.setVisibility(hasCurrentList ? View.VISIBLE : View.GONE);
            flyButtons.setVisibility(View.GONE);
            homeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Closes without animation and marks the menu hidden, so positionOnScreenSelectionMenu stops
     * moving it.
     */
    public void hideOnScreenSelectionMenu()
    {
        if (onScreenSelectionMenu != null)
        {
            onScreenSelectionMenu.close(false);
            onScreenSelectionMenuShowing = false;
            onScreenSelectionMenu.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Clears the highlighted objects, then highlights up to 1000 best objects, each named, with
     * circles and labels. The selection moves to the first candidate that is neither the Sun nor
     * the Moon when zoomToNewObject is set, when the Sun is selected, or when the selected object
     * is below the horizon; if every candidate is the Sun or Moon the selection stays.
     */
    void highlightSkyBoxObjectList(boolean zoomToNewObject)
    {
        final int MAX_PROBED_OBJECTS = 1000;
        SkyBoxModelInfo modelInfo = new SkyBoxModelInfo();
        String skyBoxModelName = SkyBoxUnlockFragment.getSkyBoxTelescopeModel();
        if (skyBoxModelName != null)
            SkyBox.getSkyBoxModelInfo(skyBoxModelName, modelInfo);

        // Clear any hilited objects
        SkyChart.setHilitedObjects(null, 0);

        float apertureInches = modelInfo.aperture;

        // Get the list of best objects for the SkyBox scope and hilite them.
        SkyObjectID[] skyObjectIDs = new SkyObjectID[MAX_PROBED_OBJECTS];
        int nrObjects = SkyChart.findSkyBoxBestObjects(1, skyObjectIDs, MAX_PROBED_OBJECTS);
        for (int n = 0; n < nrObjects; n++)
        {
            SkyObjectID skyObjectID = skyObjectIDs[n];

            skyObjectID.name = SkyChart.getSkyObjectName(skyObjectID, true);
            SkyChart.setHilitedObjects(skyObjectIDs, nrObjects);
            SkyChart.setDrawHilitedObjectCircles(true);
            SkyChart.setDrawHilitedObjectLabels(true);
        }

        // Check to see if the current object should be changed.
        // If the sun is selected or the selected object is below the horizon then change selection.
        SkyObject selObj = SkyChart.getSelectedObject();
        boolean skipCheck = false;
        if ((selObj != null)
                && (SkyObjectID.isSunSkyObjectID(SkyChart.getSelectedObjectID())
                || (SkyChart.getObjectAltitude(selObj.getcSkyObjectPtr()) < AstroLib.DEG_TO_RAD(0))))
            skipCheck = true;

        if (zoomToNewObject)
            skipCheck = true;

        if (skipCheck)
        {
            // Pick the first object that is neither the Sun nor the Moon.
            SkyObjectID newObjectID = SkyChart.getSelectedObjectID();
            boolean foundNew = false;
            for (int n = 0; n < nrObjects; n++)
            {
                SkyObjectID skyObjectID = skyObjectIDs[n];

                // Sun and Moon are skipped so the new selection is an object to observe.
                if (SkyObjectID.isSunSkyObjectID(skyObjectID))
                    continue;

                if (SkyObjectID.isMoonSkyObjectID(skyObjectID))
                    continue;

                foundNew = true;
                newObjectID = skyObjectID;
                break;
            }

            if (foundNew)
            {
                SkyChart.setSelectedObject(newObjectID);
                updateSelectedObject();
            }
        }

    }

    /**
     * Adds the chart at index 0, so the other children of the holder draw above it, and clears
     * shadersID, as uninstallChartView does when the chart is taken out.
     */
    public void installChartView(ChartView chartView)
    {
        this.chartView = chartView;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        chartViewHolder.addView(chartView, 0, params);

        chartView.renderer.shadersID = 0;
    }

    /**
     * Compares against the stored highlighted name; a null name is never highlighted.
     */
    public static boolean isListHighlighted(String listName)
    {
        if (listName != null)
        {
            String highlightedListName = getHighlightedList();
            if (highlightedListName != null)
            {
                return listName.equals(highlightedListName);
            }
        }
        return false;
    }

    public static boolean isOneSkyListHighlighted()
    {
        return isListHighlighted(UserObservingStatusStatistics.OBSERVING_STATUS_STATS_LIST_NAME);
    }

    /**
     * Observing lists from the Parse layer are stored by names ending in .skylist, which tells
     * them apart from built-in lists and from OneSky.
     */
    public boolean isLiveSkyObservingListHighlighted()
    {
        if (SCParse.doesParse())
        {
            String highlightedListName = SkySafariActivity.getHighlightedList();
            if (highlightedListName != null)
            {
                return highlightedListName.endsWith(".skylist");
            }
        }
        return false;
    }

    /**
     * Reads through AppActivity.currentActivity, so static callers can use it; with nothing
     * highlighted it returns an empty string rather than null.
     */
    public static String getHighlightedList()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.currentActivity);
        return prefs.getString("HighlightedListName", "");
    }

    /**
     * Clearing, or any change while OneSky is not the highlighted list, applies at once and
     * reports true. Replacing OneSky with another list first asks to turn OneSky off: confirming
     * stops following its statistics and applies the change when that finishes, reporting true;
     * declining reports false and keeps OneSky.
     */
    public void setHighlightedListWithBlock(String listName, Consumer<Boolean> block)
    {
        if (listName == null || !isOneSkyListHighlighted() || listName.equals(UserObservingStatusStatistics.OBSERVING_STATUS_STATS_LIST_NAME))
        {
            setHighlightedList(listName);
            if (block != null)
                block.accept(true);
        }
        else
        {
            Utility.showAlertOKCancel(this,
                    getString(R.string.skysafari_onesky_turn_off),
                    getString(R.string.skysafari_onesky_list_highlight_message),
                    getString(R.string.skysafari_onesky_turn_off),
                    getString(R.string.skysafari_onesky_dont_highlight),
                    (DialogInterface dialog, int which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            SCParseUser.currentUser().getUserObservingStatusStatistics().stopFollowingObservingStatusStatistics(
                                    e -> {
                                        updateUIForObservingStatusStatistics();
                                        setHighlightedList(listName);
                                        if (block != null)
                                            block.accept(true);
                                    });
                        }
                        else
                        {
                            if (block != null)
                                block.accept(false);
                        }
                    });
        }
    }

    /**
     * A null name removes the key; any other value, even an empty one, is stored. Both paths
     * commit and then redraw the highlights.
     */
    public void setHighlightedList(String listName)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.currentActivity);
        SharedPreferences.Editor editor = prefs.edit();
        boolean prefsChanged = false;
        if (listName != null)
        {
            editor.putString("HighlightedListName", listName);
            prefsChanged = true;
        }
        else
        {
            editor.remove("HighlightedListName");
            prefsChanged = true;
        }
        if (prefsChanged)
            editor.commit();
        refreshHighlightedList();
    }


    /**
     * Compares the stored update time with AstroLib.AACurrentUTC, whose values the notification
     * code treats as Julian days, and reports out of date after more than 7. A missing value reads
     * as 0 and is always out of date. Example: stored 2460000.0 and now 2460007.5 differ by 7.5,
     * so out of date.
     */
    public boolean isOrbitalElementFileOutOfDate()
    {
        SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String lastUpdateTimeStr = sPreferences.getString(SkySafariActivity.LAST_ORBIT_UPDATE_TIME_KEY, "0");
        double lastUpdateTime = Double.parseDouble(lastUpdateTimeStr);
        double currTime = AstroLib.AACurrentUTC();
        double timeDiff = currTime - lastUpdateTime;
        if (timeDiff > 7)
        {
            return true;
        }
        return false;
    }

    /**
     * Covers the chart with a black view, fades it in, reads the settings file while the screen is
     * black, fades it out, removes it and then runs afterFadeRunnable. A call arriving while
     * another is in progress waits a second and tries again, repeating until the first is done.
     */
    public void loadSettingsWithFade(String filePath, Runnable afterFadeRunnable)
    {
        if (loadingSettingsWithFade)
        {
            System.out.println(" !!!!!! Delayed loading of settings !!!!!!!");

            Utility.runAfterDelay(() ->
            {
                loadSettingsWithFade(filePath, afterFadeRunnable);
            }, 1000);
            return;
        }

        loadingSettingsWithFade = true;


        // Create a black view that covers the chart while the settings get changed.
        if (blackView == null)
        {
            blackView = new View(this);
            blackView.setBackgroundColor(Color.BLACK);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            blackView.setLayoutParams(params);
        }

        chartViewHolder.addView(blackView);
        blackView.setAlpha(1.0f);


        Animation.AnimationListener listener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The fade animation does not set alpha, so it is forced to full black before the
                // settings change underneath.
                blackView.setAlpha(1.0f);
                // Once the blackView has faded in, read the settings while the screen is black.
                SkySafariActivity.this.chartView.setVisibility(View.VISIBLE);

                File fileToUse = new File(filePath);
                settings.readFromFile(fileToUse);

                blackView.startAnimation(fadeOutAnim);
                removeImageInChart(false);
                removeMovieInChart(false);
            }
        };

        Animation.AnimationListener listener2 = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                blackView.setAlpha(0.0f);
                chartViewHolder.removeView(blackView);
                if (afterFadeRunnable != null)
                {
                    afterFadeRunnable.run();
                }
                // Cleared last, after the runnable, so a waiting call starts only when the whole
                // sequence, afterFadeRunnable included, is done.
                loadingSettingsWithFade = false;
            }
        };

        fadeInAnim.setAnimationListener(listener);
        fadeOutAnim.setAnimationListener(listener2);
        blackView.startAnimation(fadeInAnim);
    }

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
		windowInsets = insets;

		final int navigationBarsAndStatusBars = WindowInsetsCompat.Type.navigationBars() |
				WindowInsetsCompat.Type.statusBars() |
				WindowInsetsCompat.Type.displayCutout();
		final Insets systemBarInsets = windowInsets.getInsets(navigationBarsAndStatusBars);
		final Insets visibleNavigationBarInsets = windowInsets.getInsetsIgnoringVisibility(
				WindowInsetsCompat.Type.navigationBars());

		int left = systemBarInsets.left;
		int right = systemBarInsets.right;
		int top = systemBarInsets.top;
		// in night vision mode (not fullscreen), reserve room for the navbar even when it is hidden
		int bottom = isNightVision() && !isFullscreen
				? Math.max(systemBarInsets.bottom, visibleNavigationBarInsets.bottom)
				: systemBarInsets.bottom;
		Log.d("SkySafari", "onApplyWindowInsets: insets= " +
				systemBarInsets.left + " " +
				systemBarInsets.right + " " +
				systemBarInsets.top + " " +
				systemBarInsets.bottom
		);

		RelativeLayout contentView = mainContentView
				.findViewById(R.id.safeContentView);

		if (contentView != null) {
			// keep the content view clear of the system bars and display cutout
			contentView.setPadding(left,top,right,bottom);
		}

		if (isNightVision()) {
			if (windowInsets.isVisible(WindowInsetsCompat.Type.navigationBars()))
				Log.d("SkySafari", "onApplyWindowInsets: navbar visible in nightvision");
		}

		var keyboardVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
		// Only a change of keyboard visibility reapplies the bar settings, so repeated insets do
		// not reset the bars every time.
		if (isKeyboardVisible != keyboardVisible) {
			isKeyboardVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
			Log.d("SkySafari", "onApplyWindowInsets: ime visible = " + isKeyboardVisible);
			adjustNavButtonsForTheme();
		}

		final FrameLayout contentViewNightVisionPadding =
				mainContentView.findViewById(R.id.contentView_nightVisionPadding);
		var params = contentViewNightVisionPadding.getLayoutParams();
		params.height = isNightVision() && !isFullscreen
				? visibleNavigationBarInsets.bottom
				: 0;
		contentViewNightVisionPadding.setLayoutParams(params);

		// New bounds of all 0 and old bounds of all 1 always differ, so the listener treats every
		// inset change as a layout change.
		if (keyboardLayoutListener != null) {
			keyboardLayoutListener.onLayoutChange(
					v,
					0, // Left
					0, // Top
					0, // Right
					0, // Bottom
					1, // Old Left
					1, // Old Top
					1, // Old Right
					1  // Old Bottom
			);
		}

		return windowInsets;
	}

	/**
	 * Empty label before settings load, in orbit mode and in the SKY_BOX edition. Otherwise the
	 * location name, replaced by the home planet's name when its number is not 3; tablets outside
	 * the Lite edition add formatted latitude and longitude. The daylight rule follows the
	 * location when automatic, the telescope takes the site when not connected, and the date label
	 * is refreshed.
	 */
	public void locationChanged() {
		if (settings == null
				|| !settings.isSettingsLoaded()
				|| SkyChart.inOrbitMode()
				|| SkySafariApp.SKY_BOX)
		{
			if (locationLabel != null) {
				locationLabel.setText("");
			}
		}
		else {
			String locationName = settings.getLocationName();
			SkyObject home = SkyChart.getHomeObject();
			if (home != null) {
				Planet planet = SkyObject.GetPlanetPtr(home.cSkyObjectPtr);
				if (planet != null && planet.getNumber(planet.cSkyObjectPtr) != 3) {
					locationName = planet.getName(planet.cSkyObjectPtr);
				}
			}

			double longitude = SkyChart.getLongitude();
			double latitude = SkyChart.getLatitude();

			if (SkyChart.doAutoDaylightTime())
				SkyChart.setDaylightTimeRule(SkyChart.daylightTimeRuleForLocation(longitude, latitude));
			if (!Telescope.isTelescopeOpen()) {
				Telescope.setLonLatZone(longitude, latitude, SkyChart.getCurrentTimeZone());
			}

			if (!SkySafariApp.SKY_SAFARI_LITE)
			{
				if (isRunningOnTablet(this)) {
					int long_fmt = SkyChart.getLongitudeFormat() & ~1;
					int lat_fmt = SkyChart.getLatitudeFormat() & ~1;

					String longCoord = SkyChart.formatLongitude(longitude, long_fmt);
					String latCoord = SkyChart.formatLatitude(latitude, lat_fmt);
					locationLabel.setText(String.format("%s  %s %s", locationName, latCoord, longCoord));
				}
				else {
					locationLabel.setText(locationName);
				}
			}
			else {
				// SkySafari Lite: don't show coordinates
				locationLabel.setText(locationName);
			}
		}

		timeDateChanged();
		chartView.setNeedsDisplay();
		validLocation = true;

		// A new location changes the horizon, so the best-object list is recomputed, keeping the
		// selection unless it needs to change.
		if (SkySafariApp.SKY_BOX) {
			highlightSkyBoxObjectList(false);
		}
	}

	/**
	 * Stores the current time as text under LAST_ORBIT_UPDATE_TIME_KEY;
	 * isOrbitalElementFileOutOfDate parses it back with Double.parseDouble.
	 */
	public void markOrbitalElementsUpToDate() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		double now = AstroLib.AACurrentUTC();
		editor.putString(LAST_ORBIT_UPDATE_TIME_KEY, String.valueOf(now));
		editor.commit(); // immediately write changes to disk
	}

	// move files from the previous app version's external directory into this version's directories
	final void migrateFiles() {

		// The older folder name is the current one with 6 replaced by 5, looked up inside the
		// app's external files folder.
		String newAppDirName = appExternalStorageName();
		String oldAppDirName = newAppDirName.replace("6", "5");
		File oldAppDir = new File(Utility.getExternalFilesDirFromActivity(this), oldAppDirName);

		migrateFilesFrom(oldAppDir);
	}

	/**
	 * Moves saved settings, panoramas and sky images into their new folders, each only when the
	 * old folder exists and the new one does not yet, then two single files when present. Each
	 * file is copied and then deleted; a failed delete is logged and the loop goes on, but any
	 * other exception ends the whole migration. The saved-settings cache is rescanned at the end.
	 */
	private void migrateFilesFrom(File oldDir) {
		try {
			File oldFile;
			File newFile;

			// Saved Settings

			File newSavedSettingsDir = Utility.savedSettingsDir();
			File oldSavedSettingsDir = new File(oldDir, "Saved Settings");
			if (oldSavedSettingsDir.exists() && !newSavedSettingsDir.exists()) {
				newSavedSettingsDir.mkdir();

				String[] fileNames = oldSavedSettingsDir.list();
				for (int i=0; i<fileNames.length; i++) {
					oldFile = new File(oldSavedSettingsDir, fileNames[i]);
					newFile = new File(newSavedSettingsDir, fileNames[i]);

					Utility.copyFile(oldFile, newFile);

					// delete file
					try {
						Utility.deleteFile(oldFile);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			File newHorizonsDir = Utility.panoramasDir();
			File oldHorizonsDir = new File(oldDir, "Horizon Panoramas");
			if (oldHorizonsDir.exists() && !newHorizonsDir.exists()) {
				newHorizonsDir.mkdir();

				String[] fileNames = oldHorizonsDir.list();
				for (int i=0; i<fileNames.length; i++) {
					oldFile = new File(oldHorizonsDir, fileNames[i]);
					newFile = new File(newHorizonsDir, fileNames[i]);

					Utility.copyFile(oldFile, newFile);

					// delete file
					try {
						Utility.deleteFile(oldFile);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			File newSkyImagesDir = new File(Utility.localSkyImagesDirectory());
			File oldSkyImagesDir = new File(oldDir, "SkyImages");
			if (oldSkyImagesDir.exists() && !newSkyImagesDir.exists()) {
				newSkyImagesDir.mkdir();

				String[] fileNames = oldSkyImagesDir.list();
				for (int i=0; i<fileNames.length; i++) {
					oldFile = new File(oldSkyImagesDir, fileNames[i]);
					newFile = new File(newSkyImagesDir, fileNames[i]);

					Utility.copyFile(oldFile, newFile);

					// delete file
					try {
						Utility.deleteFile(oldFile);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			File newExternalDir = Utility.getExternalStorageDirForSkySafari();
			// These two files move into the app folder itself whenever they exist in the old one,
			// regardless of what the new folder holds.
			String[] fileNames = {"Celestron.dat", "History.txt"};
			for (int i=0; i<fileNames.length; i++) {
				oldFile = new File(oldDir, fileNames[i]);
				newFile = new File(newExternalDir, fileNames[i]);
				if (oldFile.exists()) {
					Utility.copyFile(oldFile, newFile);
					try {
						Utility.deleteFile(oldFile);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			// scan the new Saved Settings dir to update the cached list
			// of saved settings
			SavedSettingsMgr.scanForSavedSettings();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The session with the latest start at or before the chart's date; sessions starting later are
	 * skipped. Null without the Parse layer or when no session qualifies.
	 */
	public ObservingSession mostRecentSession()
	{
		if (!SCParse.doesParse())
			return null;

		ObservingSession mrs = null;
		double now = SkyChart.getJulianDate();
		for (ObservingSession session : UserData.currentUserData().getObservingSessions()) {
			double startDate = session.getStartJD();
			if (startDate <= now && (mrs == null || startDate > mrs.getStartJD()))
				mrs = session;
		}
		return mrs;
	}

	@Override
	public void observingListPicked(ObservingList list)
	{
		final SkyObjectID id = SkyChart.getSelectedObjectID();
		SkyObjectHashMap object = SkyObjectHashMap.createWithSkyObjectID(id);
		final String objectName = SkyChart.getSkyObjectName(id, true);

		if (!list.contains(object)) {
			list.addSkyObject(object, true);
			if (isListHighlighted(list.getListName()))
				refreshHighlightedList();
			Utility.showAlertWithoutButtons(
					this, null,
					String.format(getString(R.string.skysafari_addToListMsgSuccess), objectName, list.getTitle()),
					3000);
		}
		else {
			Utility.showAlert(this,
					getString(R.string.skysafari_addToListTitleFail),
					String.format(getString(R.string.skysafari_addToListMsgFail), objectName, list.getTitle()),
					null);
		}
	}

	protected void notImplemented() {
		Toast.makeText(this, R.string.skysafari_notImplemented, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		FragmentManager m = getFragmentManager();
		if (m.getBackStackEntryCount() == 0) {
			// ask for confirmation before quitting
			if (!SkySafariApp.SKY_WEEK && isPrimaryInstance() && haveDrawnChart) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// disconnect the scope before the app quits
							if (SkySafariApp.SKY_BOX)
								scopeControl.disconnectScope();
							else if (Telescope.isTelescopeOpen())
								Telescope.closeTelescope();

							SkySafariActivity.super.onBackPressed();
						}
					}
				};

				SSAlertDialogBuilder builder = new SSAlertDialogBuilder(this);
				builder.setTitle(R.string.skysafari_exitapp);
				builder.setMessage(String.format(getString(R.string.skysafari_exitappdoublecheck), SkySafariApp.appName()));
				builder.setNegativeButton(getString(R.string.generic_app_cancel), listener);
				builder.setPositiveButton(R.string.generic_app_exit, listener);
				builder.show();
			}
			else {
				super.onBackPressed();
			}
		}
		else if (!ignoreBackButton) {
			CommonFragment.popFragment();
			FragmentManager m2 = currentInstance.getFragmentManager();
			int count = m2.getBackStackEntryCount();

			if (count > 0) {
				FragmentManager.BackStackEntry entry = m2.getBackStackEntryAt(count-1);
				String tag = entry.getName();
				if (tag != null) {
					Fragment f = m2.findFragmentByTag(tag);
					if (f != null && f instanceof SettingsMainFragment) {
						SettingsMainFragment s = (SettingsMainFragment)f;
						if (s.isMasterChildLayout()) {
							CommonFragment.popFragment();
						}
					}
				}
			}
		}
	}

	@Override // View.OnClickListener
	public void onClick(View v) {
		if (v == toggleFullscreen || v == navigationSubFullscreen) {
			toggleFullScreen();
		}

		// itemsBtn opens the sub navigation bar when it is gone and closes it otherwise, with
		// animation.
		if (v == itemsBtn) {
			setMainNavSubVisibility(mainNavigationSubLl.getVisibility() == View.GONE, true);
		}

		if (v == cosmosCollectionBtn) {
			showCosmosCollection();
		}
		else if (v == apolloMissionsBtn) {
			showApolloMissionsStore();
		}
		else if (v == searchBtn || v == skyBoxSearchBtn) {
			setMainNavSubVisibility(false);
			showSearch();
		}
		else if (v == infoBtn) {
			setMainNavSubVisibility(false);
			showObjectInfo();
		}
		else if (v == selectionBtn) {
			showSelectionMenu();
		}
		else if (v == observeBtn) {
			showObserveMenu();
		}
		else if (v == settingsBtn || v == navigationSubSettings) {
			setMainNavSubVisibility(false);
			showSettings();
		}
		else if (v == timeFlowBtn || v == dateTimeLabel) {
			setMainNavSubVisibility(false);
			toggleTimeFlow(true);
		}
		else if (v == scopeBtn) {
			toggleScopeControl(true);
		}
		else if (v == focuserBtn) {
			showFocuserControl();
		}
		else if (v == centerBtn) {
			centerSelectedObject();
		}
		else if (v == nightVisionBtn || v == navigationSubNight) {
			setMainNavSubVisibility(false);
			toggleNightVision();
		}
		else if (v == compassBtn || v == statusbarCompass) {
			// compassOnFromButton is set only when turning on, so it records that a tap, not a
			// tilt, started the compass.
			if (!compassOn) {
				compassOnFromButton = true;
			}

			toggleCompass(true);
		}
		else if (v == tonightBtn) {
			showTonightAtAGlance();
		}
		else if (v == helpBtn || v == navigationSubHelp) {
			setMainNavSubVisibility(false);
			showHelp();
		}
		else if (v == calendarBtn) {
			showCalendar();
		}
		else if (v == tonightBtn || v == skyBoxTonightBtn) {
			showTonightAtAGlance();
		}
		else if (v == homeBtn) {
			goHomeToEarth();
		}
		else if (v == currentListBtn) {
			handleListBtn();
		}
		else if (v == toggleToolbarBtn) {
			toggleToolbar();
		}
		else if (v == recordBtn) {
			// nothing to do
		}
		else if (v == downloadProgressBtn || v == downloadProgressIndicator) {
			SkySafariDataDownloadFragment fragment = new SkySafariDataDownloadFragment();
			CommonFragment.addFragment(fragment, R.id.mainContentView);
		}
		else if (v == centerCoordsLabel) {
			// The coordinate and field labels open popup panels only on the primary instance,
			// outside live adjust, in the editions with equipment features; elsewhere the taps do
			// nothing.
			if (isPrimaryInstance() && !chartView.isDoingLiveAdjust() &&
				(SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS)) {
					LeftPopupController controller = new LeftPopupController(this);
					controller.showLeftPopupPanel();
			}
		}
		else if (v == fovLabel) {
			// show popup controls
			if (isPrimaryInstance() && !chartView.isDoingLiveAdjust() &&
				(SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS)) {
					RightPopupController controller = new RightPopupController(this);
					controller.showRightPopupPanel();
			}
		}
		else if (v == toggleSkyCastButton || v == navigationSubSkyCast) {
			setMainNavSubVisibility(false, v == navigationSubSkyCast);
			toggleSkyCastMode();
		}
		else if (v == navigationSubOneSky) {
			setMainNavSubVisibility(false, true);
			toggleOneSkyMode();
		}
		else if (v == oneSkyButton) {
			oneSkyButtonTapped();
		}
		else if (v == shareBtn || v == navigationSubShare) {
			setMainNavSubVisibility(false, v == navigationSubShare);

			// Sharing renders the chart to a bitmap file first; the progress dialog stays until
			// the callback, which shares the file as PNG or shows an error alert.
			final ProgressDialog sharingProgress = ProgressDialog.show(this, null, this.getString(R.string.skysafari_screenshotpreparemsg));
			chartView.buildBitmapCache(new ChartView.BitmapBuiltListener() {
				@Override
				public void onBitmapBuilt(String filename, boolean success) {
					sharingProgress.dismiss();

					if (success && filename != null) {
						Uri uri = Uri.parse(filename);

						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						intent.setType("image/png");
						startActivity(intent);
					}
					else {
						new SSAlertDialogBuilder(SkySafariActivity.this)
							.setTitle(SkySafariActivity.this.getString(R.string.skysafari_screenshoterrortitle))
							.setMessage(getString(R.string.skysafari_screenshoterrormsg))
							.setPositiveButton(getString(R.string.skysafari_screenshoterrorclosebutton), null)
							.show();
					}
				}
			});
		}
		else if (v == liveSkyBtn) {
			showLiveSky();
		}
		else if (v == onScreenInfoBtn || v == skyBoxInfoBtn) {
			showObjectInfo();
		}
		else if (v == skyBoxScopeBtn) {
			handleSkyBoxScopeBtn();
		}
		else if (v == skyBoxMenuBtn) {
			showSkyBoxMenu();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		chartViewHolder.removeView(videoView);
		chartView.setVisibility(View.VISIBLE);	// restore the hidden chartview
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		layoutToolbar();
		positionChartButtons();

		if (isNightVision()) {

			var keyboardVisible = newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO;
			if (isKeyboardVisible != keyboardVisible) {
				isKeyboardVisible = newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO;
				Log.d("SkySafari", "onConfigurationChanged: isKeyboardVisible = " + isKeyboardVisible);
				adjustNavButtonsForTheme();
			}
		}

		if (!isRunningOnTablet(this) && !settings.isScopeTiltToSlew() && !SkySafariApp.SKY_BOX) {

			// 140 scaled units in landscape, 260 in portrait: at scaled density 3 that is 420 px
			// or 780 px.
			int pixels = (int) (metrics.scaledDensity * (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 140 : 260));

			ViewGroup.LayoutParams lp = scopeLeftSlewPad.getLayoutParams();
			lp.height = pixels;
			scopeLeftSlewPad.setLayoutParams(lp);

			lp = scopeRightSlewPad.getLayoutParams();
			lp.height = pixels;
			scopeRightSlewPad.setLayoutParams(lp);
		}

		// tell the fragments to adjust their position, since the on-screen
		// views could have moved or changed size
		FragmentManager m = getFragmentManager();
		if (m.getBackStackEntryCount() > 0) {
			Runnable adjustFragmentsRunnable = new Runnable() {
				@Override
				public void run() {
					FragmentManager m = SkySafariActivity.currentInstance.getFragmentManager();
					int count = m.getBackStackEntryCount();
					// Walks the back stack from top to bottom, so every open CommonFragment
					// repositions, not just the top one.
					while (count > 0) {
						FragmentManager.BackStackEntry entry = m.getBackStackEntryAt(count - 1);
						String tag = entry.getName();
						if (tag != null) {
							Fragment f = m.findFragmentByTag(tag);
							if (f != null) {
								if (f instanceof CommonFragment) {
									CommonFragment c = (CommonFragment) f;
									c.adjustFragmentPositionOnScreen();
								}
							}
						}
						count--;
					}
				}
			};

			new Handler().postDelayed(adjustFragmentsRunnable, 100);
		}
	}

    // ***************************************************************************** onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentInstance = this;

        // The native chart is created once per process; later activity objects reuse it unless
        // onDestroy of the primary instance released it.
        if (SkyChart.getCSkyChartPtr() == 0) {
            Log.d("SkySafari", "Calling createSkyChart");
            SkyChart.createSkyChart(this);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Settings.setGuideSettings(false);
        setupSkyLanguage();

        // Both timer runnables repost themselves only while their flag is set, so clearing the
        // flag and removing callbacks stops them.
        updateTimer = new Handler();
        updateTimerTask = new Runnable() {
            public void run() {
                if (updateTimerRunning) {
                    updateChart();
                    updateTimer.postDelayed(updateTimerTask, 1000);
                }
            }
        };

        if (scopeControl == null) {
            scopeControl = new SkySafariAppScopeControl();
        }

        meteorShowerTimer = new Handler();
        meteorShowerTimerTask = new Runnable() {
            public void run() {
                if (meteorShowerTimerRunning) {
                    SkySafariActivity.this.chartView.setNeedsDisplay();
                    meteorShowerTimer.postDelayed(meteorShowerTimerTask, 100);
                }
            }
        };

        setTintColor();
        justCreated = true;

        metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Check if we have an SDCard, as SkySafari won't function without one
        hasSDCard = hasSDCard(true);
        if (!hasSDCard) return;

        createDocumentsDir();

        if (SkySafariApp.SKY_BOX) {
            setContentView(R.layout.skybox);
        } else {
            setContentView(R.layout.skysafari);
        }

        mainContentView = (RelativeLayout) findViewById(R.id.mainContentView);

        SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorFusion = new SensorFusion(this);

        chartViewHolder = (FrameLayout)findViewById(R.id.chartViewHolder);
        chartView = new ChartView(this);

        timeFlow = (TimeFlow)findViewById(R.id.timeFlowView);
        timeFlow.setOnTimeFlowChangedListener(this);
        timeFlow.setOnJulianDateChangedListener(this);

        // The native telescope is initialized once and attached to the chart.
        if (Telescope.getCTelescopePtr() == 0)
            SkyChart.setTelescopeConnection(Telescope.nativeTelescopeInit());

        // The SKY_BOX layout has only its own buttons and status label; the other view fields stay
        // null in that edition, and many methods check SkySafariApp.SKY_BOX before touching them.
        if (SkySafariApp.SKY_BOX) {
            skyBoxMenuBtn = findViewById(R.id.skyBoxMenuButton);
            skyBoxTonightBtn = findViewById(R.id.skyBoxTonightButton);
            skyBoxScopeBtn = findViewById(R.id.skyBoxScopeButton);
            skyBoxSearchBtn = findViewById(R.id.skyBoxSearchButton);
            skyBoxInfoBtn = findViewById(R.id.skyBoxInfoButton);
            skyBoxStatusLabel = findViewById(R.id.skyBoxStatusLabel);
            skyBoxMenuBtn.setOnClickListener(this);
            skyBoxTonightBtn.setOnClickListener(this);
            skyBoxScopeBtn.setOnClickListener(this);
            skyBoxSearchBtn.setOnClickListener(this);
            skyBoxInfoBtn.setOnClickListener(this);

            skyBoxStatusHandler = new Handler();
            showSkyBoxStatus(getString(R.string.SkyBoxStatusReadyToObserve));
        } else {
            recordBtn = (SSButton)findViewById(R.id.recordButton);

            downloadProgressIndicator = (CircularProgressIndicator)findViewById(R.id.downloadProgressIndicator);
            downloadProgressBtn = (SSButton)findViewById(R.id.downloadProgressButton);
            toggleToolbarBtn = (SSButton)findViewById(R.id.toggleToolbarButton);
            edgeButtons = findViewById(R.id.edge_buttons);
            leftButtons = findViewById(R.id.left_buttons);

            toggleSkyCastButton = findViewById(R.id.toggleSkyCastButton);
            toggleSkyCastButtonContainer = findViewById(R.id.toggleSkyCastButtonContainer);
            toggleSkyCastButtonSubContainer = findViewById(R.id.toggleSkyCastButtonSubContainer);

            oneSkyButton = findViewById(R.id.toggleOneSkyButton);
            toggleOneSkyButtonContainer = findViewById(R.id.toggleOneSkyButtonContainer);
            toggleOneSkyButtonSubContainer = findViewById(R.id.toggleOneSkyButtonSubContainer);

            skyCastFollowersBadge = findViewById(R.id.skyCastFollowersBadge);
            oneSkyActiveUsersBadge = findViewById(R.id.oneSkyActiveUsersBadge);

            zoomButtons = (LinearLayout)findViewById(R.id.zoom_buttons);
            zoomInBtn = (SSButton)findViewById(R.id.zoomInButton);
            zoomOutBtn = (SSButton)findViewById(R.id.zoomOutButton);

            flyButtons = (LinearLayout)findViewById(R.id.fly_buttons);
            flyInBtn = (SSButton)findViewById(R.id.flyInButton);
            flyOutBtn = (SSButton)findViewById(R.id.flyOutButton);

            centerButtons = findViewById(R.id.center_buttons);
            homeBtn = (SSButton)findViewById(R.id.homeButton);
            currentListBtn = (SSButton)findViewById(R.id.currentListButton);

            statusBar = (ViewAnimator)findViewById(R.id.statusBar);
            statusLabels = findViewById(R.id.statusLabels);
            dateTimeLabel = (TextView)findViewById(R.id.dateTimeLabel);
            dateTimeLabel.setOnClickListener(this);
            statusbarCompass = (ImageButton)findViewById(R.id.statusbar_compass);
            statusbarCompass.setOnClickListener(this);
            locationLabel = (TextView)findViewById(R.id.locationLabel);
            statusInfoLabel = (TextView)findViewById(R.id.quickInfoLabel);
            cordFovContainer = (RelativeLayout)findViewById(R.id.cordFovContainer);
            centerCoordsLabel = (TextView)findViewById(R.id.centerCoordsLabel);
            fovLabel = (TextView)findViewById(R.id.fovLabel);
            fpsLabel = (TextView)findViewById(R.id.fpsLabel);
            onScreenInfoBtn = (ImageButton)findViewById(R.id.onScreenInfoButton);
            toggleFullscreenFl = findViewById(R.id.toggleFullscreenFl);
            toggleFullscreen = findViewById(R.id.toggleFullscreen);
            toggleFullscreen.setOnClickListener(this);

            mainToolbar = (HorizontalScrollView) findViewById(R.id.main_toolbar);
            mainNavigationSubLl = (LinearLayout) findViewById(R.id.bottom_navigation_sub);

            itemsBtn = (SSButton) findViewById(R.id.toolbar_items);
            itemsBtn.setOnClickListener(this);
            cosmosCollectionBtn = (SSButton) findViewById(R.id.toolbar_cosmosCollection);
            apolloMissionsBtn = (SSButton) findViewById(R.id.toolbar_apolloMissions);
            searchBtn = (SSButton)findViewById(R.id.toolbar_search);
            infoBtn = (SSButton)findViewById(R.id.toolbar_info);
            settingsBtn = (SSButton)findViewById(R.id.toolbar_settings);
            timeFlowBtn = (SSButton)findViewById(R.id.toolbar_timeflow);
            scopeBtn = (SSButton)findViewById(R.id.toolbar_scope);
            focuserBtn = (SSButton) findViewById(R.id.toolbar_focuser);
            compassBtn = (SSButton)findViewById(R.id.toolbar_compass);
            centerBtn = (SSButton)findViewById(R.id.toolbar_center);
            nightVisionBtn = (SSButton)findViewById(R.id.toolbar_nightvision);
            tonightBtn = (SSButton)findViewById(R.id.toolbar_tonight);
            helpBtn = (SSButton)findViewById(R.id.toolbar_help);
            calendarBtn = (SSButton)findViewById(R.id.toolbar_calendar);
            shareBtn = (SSButton)findViewById(R.id.toolbar_share);
            liveSkyBtn = (SSButton)findViewById(R.id.toolbar_livesky);
            selectionBtn = (SSButton)findViewById(R.id.toolbar_selection);
            observeBtn = (SSButton)findViewById(R.id.toolbar_observe);

            navigationSubFullscreen = findViewById(R.id.navigation_sub_fullscreen);
            navigationSubFullscreen.setOnClickListener(this);
            navigationSubNight = findViewById(R.id.navigation_sub_night);
            navigationSubNight.setOnClickListener(this);
            navigationSubOneSky = findViewById(R.id.navigation_sub_onesky);
            navigationSubOneSky.setOnClickListener(this);
            navigationSubSkyCast = findViewById(R.id.navigation_sub_skycast);
            navigationSubSkyCast.setOnClickListener(this);
            navigationSubShare = findViewById(R.id.navigation_sub_share);
            navigationSubShare.setOnClickListener(this);
            navigationSubHelp = findViewById(R.id.navigation_sub_help);
            navigationSubHelp.setOnClickListener(this);
            navigationSubSettings = findViewById(R.id.navigation_sub_settings);
            navigationSubSettings.setOnClickListener(this);

            scopeControlView = findViewById(R.id.scopeControlUIContainer);
            scopeControlMainView = findViewById(R.id.scopeControl_mainView);
            scopeControlCEConnectView = findViewById(R.id.scopeControl_ceConnectView);
            scopeControlCEAlignView = findViewById(R.id.scopeControl_ceAlignView);

            scopeSlewPadHolder = findViewById(R.id.scopeSlewPadHolder);
            scopeLeftSlewPad = (SplitSlewPad)findViewById(R.id.scopeLeftSlewPad);
            scopeRightSlewPad = (SplitSlewPad)findViewById(R.id.scopeRightSlewPad);
            // Marks which pad is the left one and which is the tilt-to-slew button, for
            // SplitSlewPad to read.
            scopeLeftSlewPad.isLeftPad = true;

            scopeTiltToSlewBtn = (SplitSlewPad)findViewById(R.id.scopeTiltToSlewBtn);
            scopeTiltToSlewBtn.isTiltToSlew = true;

            // Like scopeControl, the Origin controller outlives activity recreation; each new
            // activity binds its own views to it.
            if (SkySafariApp.CELESTRON_ORIGIN) {
                if (originController == null) {
                    originController = new SkySafariActivityOrigin();
                }
                originController.onCreate(this);
            }

            if (SkySafariApp.DOES_ON_SCREEN_INFO_BUTTON) {
                onScreenInfoBtn.setOnClickListener(this);
            } else {
                ViewGroup vg = (ViewGroup) onScreenInfoBtn.getParent();
                vg.removeView(onScreenInfoBtn);
            }

            if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS) {
                centerCoordsLabel.setOnClickListener(this);
                fovLabel.setOnClickListener(this);
            }

            // Slew pads are 60 by 280 scaled units on tablets and 50 by 140 on phones;
            // onConfigurationChanged later resets the height on phones by orientation.
            int toolbarWidth = (int) (metrics.scaledDensity * (isRunningOnTablet(this) ? 60 : 50));
            int slewPadSize = (int) (metrics.scaledDensity * (isRunningOnTablet(this) ? 280 : 140));
            ViewGroup.LayoutParams layoutParams = scopeLeftSlewPad.getLayoutParams();
            layoutParams.height = slewPadSize;
            layoutParams.width = toolbarWidth;
            scopeLeftSlewPad.setLayoutParams(layoutParams);

            layoutParams = scopeRightSlewPad.getLayoutParams();
            layoutParams.height = slewPadSize;
            layoutParams.width = toolbarWidth;
            scopeRightSlewPad.setLayoutParams(layoutParams);

            flyButtons.setVisibility(View.GONE);
            homeBtn.setVisibility(View.GONE);
            currentListBtn.setVisibility(hasCurrentList ? View.VISIBLE : View.GONE);

            AlphaAnimation inAnimation = new AlphaAnimation(0.0f, 1.0f);
            inAnimation.setDuration(500);
            AlphaAnimation outAnimation = new AlphaAnimation(1.0f, 0.0f);
            outAnimation.setDuration(500);

            statusBar.setInAnimation(inAnimation);
            statusBar.setOutAnimation(outAnimation);

            // A zero alpha hides the compass button and makes configureToolbar leave it out.
            if (magnetometer == null) {
                compassBtn.setAlpha(0);
            }

            toolbarBtns = new java.util.ArrayList<>();
            toolbarBtns.add(apolloMissionsBtn);
            toolbarBtns.add(cosmosCollectionBtn);
            toolbarBtns.add(searchBtn);
            toolbarBtns.add(selectionBtn);
            toolbarBtns.add(infoBtn);
            toolbarBtns.add(centerBtn);
            toolbarBtns.add(settingsBtn);
            toolbarBtns.add(observeBtn);
            toolbarBtns.add(timeFlowBtn);
            toolbarBtns.add(scopeBtn);
            toolbarBtns.add(focuserBtn);
            toolbarBtns.add(compassBtn);
            toolbarBtns.add(nightVisionBtn);
            toolbarBtns.add(tonightBtn);
            toolbarBtns.add(helpBtn);
            toolbarBtns.add(calendarBtn);
            toolbarBtns.add(shareBtn);
            toolbarBtns.add(liveSkyBtn);

            for (Button btn : toolbarBtns) {
                btn.setHapticFeedbackEnabled(true);
                btn.setOnClickListener(this);
            }

            // Needs toolbarBtns and metrics, both set above.
            configureToolbar();

            // After a fixed date the Apollo missions button is hidden.
            GregorianCalendar calendar1 = new GregorianCalendar(2019, 7, 3);
            Date hideApolloMissions = calendar1.getTime();
            if (new Date().after(hideApolloMissions)) {
                apolloMissionsBtn.setVisibility(View.GONE);
            }

            // Each zoom and fly button repeats its step every 33 ms while held.
            zoomInBtn.setOnTouchListener(new ZoomListener(33));
            zoomOutBtn.setOnTouchListener(new ZoomListener(33));
            flyInBtn.setOnTouchListener(new ZoomListener(33));
            flyOutBtn.setOnTouchListener(new ZoomListener(33));

            homeBtn.setOnClickListener(this);
            currentListBtn.setOnClickListener(this);
            recordBtn.setOnClickListener(this);
            downloadProgressBtn.setOnClickListener(this);
            downloadProgressIndicator.setOnClickListener(this);
            toggleToolbarBtn.setOnClickListener(this);
            oneSkyButton.setOnClickListener(this);
            toggleSkyCastButton.setOnClickListener(this);

            // Start with the sub navigation bar moved off screen
            mainNavigationSubLl.setTranslationY(700.0f);
        }

        // Settings are created after the views exist; an intent file may load them, otherwise the
        // saved defaults are read.
        settings = new Settings(this, true);
        chartView.settings = settings;
        timeFlow.setChartView(chartView);
        timeFlow.start();

        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            handleIntent(intent);
        }

        if (!settings.isSettingsLoaded()) {
            settings.readFromDefaults();
        }

        installChartView(chartView);

        // A tap on the middle third of the status bar shows the object info
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float width = v.getWidth();
                    float x = event.getX();
                    // Example: on a 900 px wide status bar only lifts between x 300 and 600 show
                    // the info; the listener returns true so the bar consumes every touch.
                    if (x > width / 3.0f && x < width * 2.0f / 3.0f) {
                        showStatusObjectInfo(true);
                    }
                }
                return true;
            }
        };

        if (statusBar != null) {
            statusBar.setOnTouchListener(onTouchListener);
        }

        if (!SkySafariApp.SKY_WEEK)
            ObjectListMgr.loadHistory();

        readyToDraw = true;

        chartView.setNeedsDisplay();

        adjustUIForAppTheme();

        // Editions and instances that skip licensing go straight to the post-license tasks, except
        // the SKY_BOX edition, which first runs the camera compatibility check after 500 ms. The
        // others run the license check, or skip it on an emulator.
        if (SkySafariApp.STELLA_ACCESS || SkySafariApp.FOR_CHROME || SkySafariApp.SKY_WEEK || SkySafariApp.SKY_BOX || !isPrimaryInstance() || isLaunchedForThemeSwitch()) {
            if (SkySafariApp.SKY_BOX) {
                Utility.runAfterDelay(new Runnable() {
                    @Override
                    public void run() {
                        skyBoxDeviceCompatibilityCheckStart();
                    }
                }, 500);
            } else {
                doPostLicenseTasks();
            }
        } else {
            if (!Utility.isRunningOnEmulator()) {// No license check on the emulator
                licenseChecker = new LicenseChecker_LVL();
                licenseChecker.checkLicense(this);
            } else {
                doPostLicenseTasks();
            }
        }

        // Sky week and secondary instances hide the toolbar; sky week hides the zoom buttons too.
        if (SkySafariApp.SKY_WEEK || !isPrimaryInstance()) {
            findViewById(R.id.main_toolbar_content).setVisibility(View.GONE);
            if (SkySafariApp.SKY_WEEK)
                setZoomButtonsVisibility(false);
        }

        if (SkySafariApp.SKY_PORTAL && SkySafariData.getInstance().assetsDownloaded()) {
            showCEQuickHelp();
        }

        // Applies the current configuration once so the slew pads and buttons match the starting
        // orientation.
        onConfigurationChanged(getResources().getConfiguration());

        if (SkySafariApp.SKY_PORTAL) {
            if (Telescope.isTelescopeOpen()) // On startup only
                SkyChart.setDrawNakedEyeObjectsOnly(false);
            else
                SkyChart.setDrawNakedEyeObjectsOnly(true);
        }

        mainContentView.addOnLayoutChangeListener(this);

        // The first layout pass, seen by onLayoutChange, finishes the button positioning.
        waitingForLayout = true;

        // Sky week mode limits stars to magnitude 7 and deep sky objects to the Messier set.
        if (skyWeekMode) {
            if (SkyChart.getStarMagnitudeLimit() > 7.0f)
                SkyChart.setStarMagnitudeLimit(7.0f);
            SkyChart.setDrawMessierDeepSkyObjectsOnly(true);
        }

        if (SkySafariApp.SKY_PORTAL) {
            SkyChart.setDrawMeridianLine(false);
        }

        Bundle extras = null;
        if (getIntent() != null) {
            extras = getIntent().getExtras();
        }

        if (extras != null) {
            Log.i("NotificationMgr", "title = " + extras.getString("com.norvelin.skysafari.NotificationTitle", null));
        }

        // A launch from a notification alarm carries its title; the object is then selected and
        // centered.
        if (extras != null && extras.getString("com.norvelin.skysafari.NotificationTitle", null) != null) {
            Log.i("NotificationMgr", "Showing notification from onCreate()");
            showNotification(extras);
        }

        if (SCParse.doesParse()) {
            SCParse.inst().setActivity(this);
            UserData.currentUserData().addFetchedDataListenerForKey(this, UserData.DATA_LOAD_FINISHED);
            UserData.currentUserData().addFetchedDataListenerForKey(this, ObservingList.getDataCompleteKey());
        }
        // An empty inset set until onApplyWindowInsets, registered in onStart, delivers real
        // values.
        windowInsets = new WindowInsetsCompat.Builder().build();

        if (isNightVision()) {
            keyboardLayoutListener = new KeyboardLayoutListener();
            getWindow().getDecorView().addOnLayoutChangeListener(keyboardLayoutListener);
        }

        updateSelectedObject();

        final Runnable fixChartViewFocus = new Runnable() {
            @Override
            public void run() {
                chartView.setNeedsDisplay();
                chartView.requestFocus();
            }
        };

        // Five seconds later the chart is redrawn and takes focus, so key events reach it.
        Utility.runAfterDelay(fixChartViewFocus, 5000);
    }

@Override
public void onDismiss(DialogInterface dialog) {

  if (dialog == currentDialog) {
    currentDialog = null;
  }
}

@Override
public void onDismiss() {
  adjustViewVisibilityForMenu(1.0f);
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
  KeyCharacterMap kmap = event.getKeyCharacterMap();
  char chr = kmap.getDisplayLabel(keyCode);

  if (WebViewFragment.currentInstance != null) {
    if (! WebViewFragment.currentInstance.onKeyDown(keyCode, event)) {
      return super.onKeyDown(keyCode, event);
    }
    return true;
  }

  if (SkySafariApp.SKY_WEEK == false) {
    if (this.isPrimaryInstance()) {
      switch (keyCode) {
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
    // The vertical field follows the view's aspect ratio: a 1000 x 500 view with a 60 degree field
    // gives 30 degrees.
    double fovY = ((double) chartView.getHeight() / (double) chartView.getWidth()) * fovX;

    double panX = 0;
    double panY = 0;
    final double kPanFraction = 1 / 60.0;
    switch (keyCode) {
    case KeyEvent.KEYCODE_DPAD_LEFT:
      // In coordinate mode 2 left and right move the other way, so left subtracts the step.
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

    // The horizontal coordinate wraps into 0 to 2π and the vertical is clipped at the poles.
    // Example: a 60 degree field moves 1 degree per press.
    panX = AstroLib.Mod2Pi(panX);
    panY = Utility.CLIP(panY, -Math.PI / 2.0, Math.PI / 2.0);

    // The renderer lock keeps drawing from reading a half-set center.
    synchronized (this.chartView.renderer) {
      SkyChart.setChartCenter(panX, panY);
      centerCoordsChanged();
      chartView.setNeedsDisplay();
    }
    return true;
  default:
    if ((chr != '+') && (chr != '=') && (chr != '_') && (chr != '-')) {
      return super.onKeyDown(keyCode, event);
    }
    // Zoom in multiplies by 0.9345794, about 1/1.07, so in then out returns near the start: 10
    // degrees goes to 9.35 and back to 10.0. The result is clipped to the chart's zoom limits.
    float fct = 1.07f;
    if ((chr == '+') || (chr == '=')) {
      fct = 0.9345794f;
    }
    double zoom = SkyChart.getFieldAngle();
    zoom = zoom * fct;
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

  // Another activity object may already be current; it keeps its reference.
  if (currentInstance == this) {
    currentInstance = null;
  }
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
    if (SCParse.inst().getActivity() == this) {
      SCParse.inst().setActivity(null);
    }
  }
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
  case MY_PERMISSIONS_REQUEST_SKYBOX_COMPAT:
    if (SkyBoxCameraUtility.handlePermissionsCheckResult(this, requestCode, permissions, grantResults)) {
      skyBoxDeviceCompatibilityCheckStart();
    }
    // falls through to the registered callback
  case 101:
  case 201:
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
      // Each completed purchase is handled, then the open store screen is told; only the first one
      // found is notified.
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

  // RevenueCat answers with the customer's entitlements when the listener is set (from its cache)
  // and again whenever they change.
  if (SkySafariApp.DOES_SUBSCRIPTIONS) {
    Purchases.getSharedInstance().setUpdatedCustomerInfoListener(new UpdatedCustomerInfoListener() {
      @Override
      public void onReceived(CustomerInfo customerInfo) {
        lockOrUnlockFeaturesForRevenueCatEntitlements(customerInfo.getEntitlements(), false);
      }
    });
  }

  // Without storage the rest is skipped, since onCreate stopped before creating the views.
  if (this.hasSDCard == false) {
    return;
  }
  Intent intent = getIntent();
  if (intent != null) {
    this.viewSettingsMode = intent.getBooleanExtra("ViewSettingsMode", false);
    SCParse.inst().handleIntent(intent);
  }

  // On later resumes the saved defaults are read again; view-settings mode keeps the settings it
  // was opened with.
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
  // Hiding and showing again puts the dialog back over the resumed window.
  if (currentDialog != null) {
    currentDialog.hide();
    currentDialog.show();
  }

  // The theme stored in preferences, default 2, wins over the current one, so a theme saved by
  // another activity object is applied here.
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

  if (!SkySafariApp.SKY_BOX) {
    adjustButtonVisibility();
  }
  if (SkySafariApp.SKY_BOX) {
    // SkyBox exists only from API 21; every resume also sets the selected equipment's protocol to
    // ScopeType.CELESTRON_STARSENSE_EXPLORER.
    if (skyBox == null) {
      if (Build.VERSION.SDK_INT >= 21) {
        skyBox = new SkyBox(this);
      } else {
        Log.e("SkySafari", "Minimum API level for SkyBox should be 21");
      }
    }
    if (this.getSelectedScopeSettings() != null) {
      this.getSelectedScopeSettings().setDeviceProtocolType(ScopeType.CELESTRON_STARSENSE_EXPLORER);
    }
    // The scope button pulses while tracking is off.
    if (! skyBox.isTrackingActive()) {
      startSkyBoxScopeButtonAnimation();
    }

    double startSeconds = Utility.currentTimeInSeconds();
    double deltaSeconds = startSeconds - lastSkyBoxHighlightedListSeconds;
    // Example: 90 minutes after the last refresh calls highlightSkyBoxObjectList(true); 5 minutes
    // after calls it with false; within a minute nothing happens.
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
  if (originController != null) {
    originController.onStart();
  }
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

/**
 * Orbit mode needs the telescope disconnected and a selection that can be a home. The first entry
 * from Earth saves the view through transitionOrbitMode; a planet feature flies to its planet
 * instead.
 */
public void orbitModeTapped() {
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
      boolean enterOrbitMode = originalHome == null;
      if (enterOrbitMode) {
        this.transitionOrbitMode(true);
      }
      SkyObjectID targetID = selID;
      if (sel.getType(sel.cSkyObjectPtr) == SkyObject.TYPE_PLANET_FEATURE) {
        // transitioning to a planet feature...we need to set the pan
        // ID to the planet, not the feature
        PlanetFeature planetFeature = SkyObject.GetPlanetFeaturePtr(sel.cSkyObjectPtr);
        Planet planet = SkyDatabase.getFeaturePlanet(planetFeature.cSkyObjectPtr);
        targetID = SkyData.getPlanetID(planet.cSkyObjectPtr);
      }
      chartView.startPanToSelectedObject(targetID, settings.isShowAnimation());
    }
  }
}

/**
 * Toggles play and pause when the current audio belongs to the selected object; otherwise stops
 * other audio and starts the tour.
 */
public void playAudioTour() {
  SkyObjectID oID = SkyChart.getSelectedObjectID();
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

/**
 * Lifts the edge and center button groups above the toolbar plus the open scope controls or time
 * flow. Center buttons always clear that panel; edge buttons only when the screen width minus the
 * panel width is below rightShift, two button widths plus 16. Example: 1080 px screen, 700 px time
 * flow, 80 px buttons: 380 is not below 176, so edge buttons stay low.
 */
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

      rightShift += 16;
      // The base margin is 10 times the chart's scale factor, plus the toolbar height when shown.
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
          // An unlaid-out panel reports height 0, so it is measured instead.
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

/**
 * Centers the menu on the selection marker, moving into the parent's coordinates by subtracting
 * its margins. Example: marker (500, 800), parent margins (0, 100), menu 300 x 300 gives margins
 * (350, 550).
 */
public void positionOnScreenSelectionMenu() {
  if (onScreenSelectionMenu != null && onScreenSelectionMenuShowing) {
    ViewParent parent = onScreenSelectionMenu.getParent();
    if (parent instanceof ViewGroup) {
      float hpos = SkyChart.getSelectionMarkerH();
      float vpos = SkyChart.getSelectionMarkerV();
      ViewGroup parentGroup = (ViewGroup) parent;
      FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) parentGroup.getLayoutParams();
      int leftMarginPlacement = (int) hpos - frameLayoutParams.leftMargin - onScreenSelectionMenu.getMeasuredWidth() / 2;
      int topMarginPlacement = (int) vpos - frameLayoutParams.topMargin - onScreenSelectionMenu.getMeasuredHeight() / 2;
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) onScreenSelectionMenu.getLayoutParams();
      layoutParams.setMargins(leftMarginPlacement, topMarginPlacement, 0, 0);
      onScreenSelectionMenu.setLayoutParams(layoutParams);
    }
  }
}

    /**
     * Stops any other audio first so only the pronunciation plays.
     */
    public void pronounceObject() {
        SkySafariAudio.getInstance().stopAudio();
        SkySafariAudio.getInstance().playPronunciationForCurrentObject();
    }

    /**
     * Reads the optional catalogs for each extension that is purchased and not marked inactive in
     * the store preferences.
     */
    public void readExtensionDatabases() {
        boolean isUCAC5 = GPBLManager.isGPBLPurchased("com.norvelin.skysafari7pro.ucac5_extension");
        boolean isPGC = GPBLManager.isGPBLPurchased("com.norvelin.skysafari7pro.pgc_extension");
        // catalogs marked inactive in the store are not read even when purchased
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);
        if (prefs.getBoolean("com.norvelin.skysafari7pro.ucac5_extension" + StoreFragment.INACTIVE_SUFFIX, false))
            isUCAC5 = false;
        if (prefs.getBoolean("com.norvelin.skysafari7pro.pgc_extension" + StoreFragment.INACTIVE_SUFFIX, false))
            isPGC = false;
        SkyChart.readOptionalCatalogs(isUCAC5, isPGC);
    }

    /**
     * Loads the highlighted list into the chart's highlights. OneSky uses active objects with user
     * counts as labels and scale, and the OneSkyShowLabels preference; observing lists use sorted,
     * filtered objects; other names are built-in lists. Invalid OneSky entries are skipped, so
     * count can be below the array length. The list button shows for non-OneSky lists outside
     * orbit mode.
     */
    void refreshHighlightedList() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String newName = getHighlightedList();
        SkyObjectHighlightData[] highlightDataArray = null;
        SkyObjectID[] skyObjectIDs = null;
        int count = 0;
        boolean drawLabels = true;

        SkyChart.setDrawHilitedObjectCircles(true);
        SkyChart.setDrawHilitedObjectExtraInfo(false);

        if (newName == null || newName.length() == 0) {       // no list
            SkyChart.setHilitedObjects(null, 0);
            hasCurrentList = false;
        } else {
            if (isOneSkyListHighlighted()) {
                UserObservingStatusStatistics userObservingStatusStatistics = SCParseUser.currentUser().getUserObservingStatusStatistics();
                if (userObservingStatusStatistics != null && userObservingStatusStatistics.hasObservingStatusStatistics()) {
                    // This is for OneSky
                    ArrayList skyObjects = userObservingStatusStatistics.observingStatusStatistics.getActiveSkyObjects();
                    if (skyObjects.size() > 0) {
                        SkyObjectID skyObjectID;
                        drawLabels = prefs.getBoolean("OneSkyShowLabels", true);
                        SkyChart.setDrawHilitedObjectExtraInfo(true);
                        skyObjectIDs = new SkyObjectID[skyObjects.size()];
                        highlightDataArray = new SkyObjectHighlightData[skyObjects.size()];
                        for (Object object : skyObjects) {
                            if (((SkyObjectHashMap) object).isValid()) {
                                SkyObjectHighlightData highlightData = new SkyObjectHighlightData();
                                String labelString = ObservingStatusStatistics.userCountStringForHashMap((SkyObjectHashMap) object);
                                if (ObservingStatusStatistics.userCountForHashMap((SkyObjectHashMap) object) > 0 && labelString != null) {
                                    highlightData.highlightLabel = labelString;
                                }
                                highlightData.scale = userObservingStatusStatistics.observingStatusStatistics.userCountScalingForHashMap((SkyObjectHashMap) object, skyObjects);
                                highlightDataArray[count] = highlightData;
                                skyObjectID = ((SkyObjectHashMap) object).getSkyObjectID();
                                skyObjectIDs[count] = skyObjectID;
                                count += 1;
                            }
                        }
                    }
                }
            } else if (isLiveSkyObservingListHighlighted()) {
                // This is for observing lists
                ObservingList observingList = ObservingListsMgr.getHighLightedList();
                if (observingList != null) {
                    ArrayList <SkyObjectHashMap> skyObjects = observingList.getSortedAndFilteredObjects();
                    skyObjectIDs = new SkyObjectID[skyObjects.size()];
                    for (SkyObjectHashMap skyObject : skyObjects) {
                        skyObjectIDs[count] = skyObject.getSkyObjectID();
                        count += 1;
                    }
                }
            } else {
                ObjectList objectList = ObjectListMgr.getList(newName, settings);
                skyObjectIDs = objectList.skyObjectIDs;
                count = objectList.count;
            }

            // Names are filled for the first count entries, the only ones the chart receives.
            for (int i = 0; i < count; i++) {
                skyObjectIDs[i].name = SkyChart.getSkyObjectName(skyObjectIDs[i], true);
            }

            // Extra info stays null for every list but OneSky.
            SkyChart.setHilitedObjectExtraInfo(highlightDataArray, count);
            SkyChart.setHilitedObjects(skyObjectIDs, count);
            SkyChart.setDrawHilitedObjectLabels(drawLabels);

            if (isOneSkyListHighlighted()) {
                hasCurrentList = false;
            } else
                hasCurrentList = true;
        }
        currentListBtn.setVisibility(hasCurrentList && !SkyChart.inOrbitMode() ? View.VISIBLE : View.GONE);
        positionChartButtons();
        chartView.setNeedsDisplay();
    }

    /**
     * The fast sensor rate is requested only while the compass or tracking needs it; otherwise the
     * normal rate is used.
     */
    void registerSensorListeners() {
        if (skyBox != null) {
            sensorFusion.registerListeners(!compassOn && !skyBox.isTrackingActive() ?
                    SensorManager.SENSOR_DELAY_NORMAL : SensorManager.SENSOR_DELAY_GAME);
        } else {
            sensorFusion.registerListeners(!compassOn ? SensorManager.SENSOR_DELAY_NORMAL : SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void removeImageInChart(boolean isMovie) {
        if (imageView != null) {
            chartViewHolder.removeView(imageView);
            imageView = null;
        }
    }

    public void removeMovieInChart(boolean isMovie) {
        if (videoView != null) {
            chartViewHolder.removeView(videoView);
            videoView = null;
        }
    }

    /**
     * Restarts what stopTimers stopped: HUD, the real-time timer, time flow, the scope timer when
     * connected, and the meteor timer for a selected shower.
     */
    public void restartTimers() {
        if (!doingLiveAdjust) {
            showHUDIndicator(settings.isShowHUDAlways() || compassOn);
            if (settings.isRealTime() == true) {
                startUpdateTimer();
            }
            if (!timeFlow.isStopped()) {
                timeFlow.startTimeFlowTimer();
            }

            if (SkySafariApp.DOES_SCOPE) {
                if (Telescope.isTelescopeOpen()) {
                    scopeControl.startScopeTimer();
                }
            }

            SkyObject object = SkyChart.getSelectedObject();
            if (object != null) {
                // If we have a meteor shower selected, restart the timer
                if (object.getType(object.cSkyObjectPtr) == SkyObject.TYPE_METEOR_SHOWER) {
                    startMeteorShowerTimer();
                }
            }
        }
    }

    /**
     * Checked uses the daylight rule for the current location; unchecked sets rule 0. The date
     * label is refreshed either way.
     */
    public void setAutoDST(boolean checked) {
        if (checked) {
            double longitude = SkyChart.getLongitude();
            double latitude = SkyChart.getLatitude();

            int dsrule = SkyChart.daylightTimeRuleForLocation(longitude, latitude);
            SkyChart.setDaylightTimeRule(dsrule);
        } else {
            SkyChart.setDaylightTimeRule(0);
        }

        timeDateChanged();
    }

    public void setHudColor(int color) {
        centerCoordsLabel.setTextColor(color);
        fovLabel.setTextColor(color);
        fpsLabel.setTextColor(color);
    }

    /**
     * Keeps the telescope clock and time flow on the same date.
     */
    public void setJulianDate(double julianDate) {
        Telescope.setJulianDate(julianDate);
        timeFlow.setJulianDate(julianDate);
    }

    public void setOnRequestPermissionsResultCallback(ActivityCompat.OnRequestPermissionsResultCallback callback) {
        onRequestPermissionsResultCallback = callback;
    }

    /**
     * Moves to the next object in the highlighted list, wrapping at the end, and skips objects for
     * which SkyChart.getSkyObjectDescription fails. OneSky starts from the first entry when the
     * selection is not in it and skips invalid entries; observing lists skip observed objects.
     * After a full lap an alert says none is left. Example: four items, selection at 2: tries 3,
     * 0, 1, then alerts at 2.
     */
    private void selectNextObjectInHighlightedList() {
        SkyObjectID searchSoid = SkyChart.getSelectedObjectID();
        SkyObjectHashMap hashMap = SkyObjectHashMap.createWithSkyObjectID(searchSoid);
        String listName = getHighlightedList();
        int listPosition = -1;

        if (isOneSkyListHighlighted()) {
            //This is for OneSky
            ObservingStatusStatistics observingStatusStatistics = SCParseUser.currentUser().getUserObservingStatusStatistics().observingStatusStatistics;
            ArrayList <SkyObjectHashMap> skyObjectsArray = observingStatusStatistics.getActiveSkyObjects();

            int size = skyObjectsArray.size();

            for (int i = 0; i < size; i++) {
                if (hashMap.isEqualToSkyObject(skyObjectsArray.get(i)))
                {
                    listPosition = i;
                    break;
                }
            }
            if (listPosition == -1)
                listPosition = 0;
            int firstPosition = listPosition;
            int nextPosition = firstPosition;
            while (true) {
                nextPosition++;

                // do we need to cycle to the top of the list again?
                if (nextPosition >= size) {
                    nextPosition = 0;
                }
                // have we now gone all the way around?
                if (nextPosition == firstPosition) {
                    Utility.showAlert(this,
                            getString(R.string.skysafari_selectnextobject),
                            getString(R.string.skysafari_noMoreObjectsAboveHorizon),
                            null);
                    return;
                }

                // try to select the next object
                SkyObjectHashMap anHashMap = skyObjectsArray.get(nextPosition);
                if (!anHashMap.isValid())
                    continue;
                SkyObjectID localSoid = anHashMap.getSkyObjectID();
                boolean descriptionFound = SkyChart.getSkyObjectDescription(localSoid, new String[1], true, !isRunningOnTablet(), true);
                if (descriptionFound) {
                    SkyChart.setSelectedObject(localSoid);

                    updateSelectedObject();
                    centerSelectedObject();
                    showStatusObjectInfo(false);
                    break;
                }
            }
        } else if (isLiveSkyObservingListHighlighted()) {
            // This is for observing lists
            ObservingList observingList = ObservingListsMgr.getHighLightedList();
            if (observingList != null) {
                UserData userData = UserData.currentUserData();
                ArrayList<SkyObjectObservation> loadedObservations = userData.getSkyObjectObservationArrayMgr().getReferencingObjectsInLoadedObjects(observingList);
                ArrayList<SkyObjectHashMap> sortedObjects = observingList.getSortedObjects();
                int listItemCount = sortedObjects.size();
                boolean match = false;
                int i;
                for (i = 0; i < listItemCount; i++) {
                    if (hashMap.isEqualToSkyObject(sortedObjects.get(i))) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    listPosition = i;
                }
                if (listPosition != -1) {
                    int rowCount = sortedObjects.size();
                    int startRow = listPosition;
                    int currentRow = listPosition;
                    String[] nameStrArray = new String[1];
                    while (true) {
                        // The row advances before the check, so reaching the start row again marks
                        // a full lap.
                        if (++currentRow == rowCount) {
                            currentRow = 0;
                        }
                        if (currentRow == startRow) {
                            Utility.showAlert(this,
                                    getString(R.string.skysafari_selectnextobject),
                                    getString(R.string.skysafari_noMoreObjectsAboveHorizon),
                                    null);
                            break;
                        }
                        SkyObjectHashMap hashMap2 = observingList.getSortedObjects().get(currentRow);
                        SkyObjectObservation observation = observingList.findObservationForSkyObjectInObservations(hashMap2, loadedObservations);

                        if (observation == null) {
                            SkyObjectID localSoid = hashMap2.getSkyObjectID();
                            boolean descriptionFound = SkyChart.getSkyObjectDescription(localSoid, nameStrArray);
                            if (descriptionFound) {
                                SkyChart.setSelectedObject(localSoid);
                                centerSelectedObject();
                                showStatusObjectInfo(false);
                                break;
                            }
                        }
                    }

                } else {
                    Utility.showAlert(this,
                            getString(R.string.skysafari_selectnextobject),
                            getString(R.string.skysafari_selectedObjectNotInList),
                            null);
                }
            } else {
                Utility.showAlert(this,
                        getString(R.string.skysafari_selectnextobject),
                        getString(R.string.skysafari_selectedObjectNotInList),
                        null);
            }
        } else if (listName != null) {
            ObjectList objectList = ObjectListMgr.getList(listName, settings);
            int listItemCount = objectList.count;

            // Search through the array to find the currently selected object
            for (int i = 0; i < listItemCount; i++) {
                if (SkyObjectID.skyObjectIDsEqual(searchSoid, objectList.skyObjectIDs[i])) {
                    listPosition = i;
                    break;
                }
            }

            if (listPosition != -1) {
                int startRow = listPosition;
                int currentRow = listPosition;
                String[] nameStrArray = new String[1];
                SkyObjectID localSoid;
                while (true) {
                    if (++currentRow == listItemCount) {
                        currentRow = 0;
                    }
                    if (currentRow == startRow) {
                        Utility.showAlert(this,
                                getString(R.string.skysafari_selectnextobject),
                                getString(R.string.skysafari_noMoreObjectsAboveHorizon),
                                null);
                        break;
                    }

                    localSoid = objectList.skyObjectIDs[currentRow];

                    boolean descriptionFound = SkyChart.getSkyObjectDescription(localSoid, nameStrArray);
                    if (descriptionFound) {
                        SkyChart.setSelectedObject(localSoid);
                        centerSelectedObject();
                        showStatusObjectInfo(false);
                        break;
                    }
                }
            } else {
                Utility.showAlert(this,
                        getString(R.string.skysafari_selectnextobject),
                        getString(R.string.skysafari_selectedObjectNotInList),
                        null);
            }
        } else {
            // There is no list
            Utility.showAlert(this,
                    getString(R.string.skysafari_selectnextobject),
                    getString(R.string.skysafari_selectedObjectNotInList),
                    null);
        }
    }

    /**
     * Maps the device language to the chart's sky language index, 0 to 7 in array order; any other
     * language leaves the sky language unchanged.
     */
    private void setupSkyLanguage() {
        final String[] languages = {"en", "es", "fr", "de", "it", "ru", "ja", "ko"};
        final int[] languageValues = {0, 1, 2, 3, 4, 5, 6, 7};

        int numLanguages = languages.length;

        String language = Locale.getDefault().getLanguage();

        // the sky language is only changed when the device language is one of these
        for (int i = 0; i < numLanguages; i++) {
            if (language.equals(languages[ i ])) {
                SkyData.setSkyLanguage(languageValues[ i ]);
                break;
            }
        }
    }

    /**
     * The SKY_BOX edition and the tonight screen while it controls orientation force portrait.
     * Otherwise, in scope alignment or with rotation turned off, the current orientation is
     * locked, including its upside-down form; else rotation is free.
     */
    public void setupAllowRotation() {
        // Force to Portrait regardless if it is set to rotate.
        if (SkySafariApp.SKY_BOX) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (TonightAtAGlanceFragment.isControllingOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            boolean scopeAlignMode = getSelectedScopeSettings() != null
                    && getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX
                    && scopeControlCEAlignView != null
                    && scopeControlCEAlignView.getVisibility() == View.VISIBLE;

            if (scopeAlignMode || !settings.isAllowRotation()) {        // lock the current orientation
                WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display d = w.getDefaultDisplay();
                int rotation = d.getRotation();

                // Example: landscape at ROTATION_270 locks reverse landscape; portrait at
                // ROTATION_180 locks reverse portrait.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            } else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Shows a transparent dialog holding a spinner; hiding dismisses the one stored in
     * progressDialog.
     */
    public void showActivity(boolean show) {
        if (show) {
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(new ProgressBar(this));
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    public void showApolloMissions() {
        WebViewFragment webViewFrag = new WebViewFragment();
        String url = "https://apollo.stargazer.example/index.html";
        webViewFrag.url = url;
        webViewFrag.title = "Apollo Missions";
        webViewFrag.showSettingsFiles = true;
        CommonFragment.addFragment(webViewFrag, R.id.mainContentView);
    }

    private void showApolloMissionsStore() {
        ApolloMissionsStoreFragment asf = new ApolloMissionsStoreFragment();
        CommonFragment.addFragment(asf, R.id.mainContentView);
    }

    /**
     * Stops tracking and opens the camera screen unless it is already open.
     */
    public void showCamera(boolean asyncLoadWeb) {
        if (skyBox != null && skyBox.isTrackingActive()) {
            skyBox.setTrackingActive(false);
        }

        if (SkyBoxCameraFragment.currentInstance == null) {
            SkyBoxCameraFragment skyBoxCameraFragment = new SkyBoxCameraFragment();
            skyBoxCameraFragment.setNeedsConnect(asyncLoadWeb);
            CommonFragment.addFragment(skyBoxCameraFragment, R.id.mainContentView);
        }
    }

    /**
     * Shows the quick start help once per install, recorded under QuickCEHelpShown.
     */
    public void showCEQuickHelp() {
        if (SkySafariApp.SKY_PORTAL && SkySafariData.getInstance().assetsDownloaded()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (!prefs.getBoolean("QuickCEHelpShown", false)) {
                String url = "file:///skysafaridata/Help/EN/Quick Start.html" + Utility.getCSSFileString();
                WebViewFragment webViewFrag = new WebViewFragment();
                webViewFrag.url = url;
                CommonFragment.addFragment(webViewFrag, R.id.mainContentView);

                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean("QuickCEHelpShown", true);
                prefsEditor.commit();
            }
        }
    }

    private void showCosmosCollection() {
        CosmosCollectionFragment ccFragment = new CosmosCollectionFragment();
        CommonFragment.addFragment(ccFragment, R.id.mainContentView);
    }

    /**
     * Opens the highlighted list: an observing list by matching name, or a built-in list found
     * among the list titles; a name found in neither opens nothing.
     */
    private void showCurrentList() {
        String listName = getHighlightedList();
        if (listName == null || listName.length() <= 0)
            return;

        if (SCParse.doesParse() && listName.endsWith(".skylist")) {
            // Run through the observing lists
            ArrayList <ObservingList> observingLists = UserData.currentUserData().getObservingLists();
            for (int i = 0; i < observingLists.size(); i++) {
                ObservingList observingList = observingLists.get(i);
                if (observingList.getListName().equals(listName)) {
                    ObservingListFragment observingListFrag = new ObservingListFragment();
                    observingListFrag.observingList = observingList;
                    // searchRow here is the list's position among the observing lists.
                    observingListFrag.searchRow = i;
                    CommonFragment.addFragment(observingListFrag, R.id.mainContentView);
                    break;
                }
            }
        } else {
            String[] listTitles = ObjectListMgr.getTitlesOfLists();

            int searchRow = -1;
            for (int i = 0; i < listTitles.length; i++) {
                String title = listTitles[i];
                if (title.equals(listName)) {
                    searchRow = i;
                    break;
                }
            }

            if (searchRow >= 0) {
                ObjectList objectList = ObjectListMgr.getList(listName, settings);
                ObjectListFragment objectListFrag = new ObjectListFragment();
                objectListFrag.objectList = objectList;
                objectListFrag.showSettings = false;
                objectListFrag.searchRow = searchRow;
                CommonFragment.addFragment(objectListFrag, R.id.mainContentView);
            }
        }
    }

    private void showEquipment() {
        ScopeEquipmentFragment scopeEquipmentFragment = new ScopeEquipmentFragment();
        CommonFragment.addFragment(scopeEquipmentFragment, R.id.mainContentView);
    }

    public void showEventsFinder() {
        EventsFinderFragment eventsFragment = new EventsFinderFragment();
        CommonFragment.addFragment(eventsFragment, R.id.mainContentView);
    }

    /**
     * Requires a connected scope with a focus motor. A tap while screens are open closes them
     * instead; with no equipment nothing opens.
     */
    public void showFocuserControl() {
        Boolean canControlFocuser = Telescope.isTelescopeOpen() && Telescope.doesFocusMotor();
        if (! canControlFocuser) {
            Utility.showAlert(this, getString(R.string.skysafari_focusernotfound) + "\n\n" + getString(R.string.skysafari_celestronfocusernotfoundmessage), null);
            return;
        }

        if (hideFragments()) {
            return;
        }

        EquipmentSettings equipmentSettings = getSelectedScopeSettings();
        if (equipmentSettings != null) {
            focuserControlFragment = new FocuserControlFragment();
            CommonFragment.addFragment(focuserControlFragment, R.id.mainContentView);
        }
    }

    public void showGraph() {
        GraphFragment graphFragment = new GraphFragment();
        CommonFragment.addFragment(graphFragment, R.id.mainContentView);
    }

    private void showHelp() {
        chartView.setNeedsDisplay();
        HelpMainFragment helpMainFragment = new HelpMainFragment();
        CommonFragment.addFragment(helpMainFragment, R.id.mainContentView);
    }

    /**
     * Changes the coordinate and field labels only when their state differs, judged by the
     * coordinate label; the FPS label follows the settings when shown.
     */
    public void showHUDIndicator(boolean show) {
        if (!doingLiveAdjust && !SkySafariApp.SKY_BOX) {
            if (show && (centerCoordsLabel.getVisibility() != View.VISIBLE)) {
                centerCoordsLabel.setVisibility(View.VISIBLE);
                fovLabel.setVisibility(View.VISIBLE);
                fpsLabel.setVisibility(settings.isShowFPS() ? View.VISIBLE: View.INVISIBLE);
            } else if (!show && (centerCoordsLabel.getVisibility() == View.VISIBLE)) {
                centerCoordsLabel.setVisibility(View.INVISIBLE);
                fovLabel.setVisibility(View.INVISIBLE);
                fpsLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showLiveSky() {
        SCParse.inst().goToWebPortal();
    }

    /**
     * Galaxy view needs Earth view; in orbit mode an alert explains instead.
     */
    public void showInGalaxyView() {
        if (SkyChart.inOrbitMode())
            Utility.showAlert(this, getString(R.string.galaxyview_title), getString(R.string.generic_noGalaxyViewInOrbitMode), null);
        else
            CommonFragment.addFragment(new GalaxyViewFragment(), R.id.mainContentView);
    }

	/**
	 * Selects and centers the notified object one second later, with real time on and a 90 degree
	 * field. A call within a second of the last accepted one is dropped. The pending onResume
	 * bundle is cleared either way.
	 */
	public void showNotification(Bundle extras) {
		long curTime = System.currentTimeMillis();
		if ((curTime - lastShowNotificationTime) > 1000) {
			lastShowNotificationTime = curTime;
			Utility.runAfterDelay(new Runnable() {
				@Override
				public void run() {
					// retrieve the notified object from the extras
					SkyObjectID skyObjectID = new SkyObjectID();
					skyObjectID.file = extras.getLong("com.norvelin.skysafari.NotificationFile");
					skyObjectID.region = extras.getLong("com.norvelin.skysafari.NotificationRegion");
					skyObjectID.index = extras.getLong("com.norvelin.skysafari.NotificationIndex");
					skyObjectID.catnum = extras.getLong("com.norvelin.skysafari.NotificationCatNum");
					skyObjectID.name =  extras.getString("com.norvelin.skysafari.NotificationName");
					// Reads currentInstance when the delayed runnable runs, since the current
					// activity may change in that second.
					SkySafariActivity activity = currentInstance;
					activity.settings.setRealTime(true);
					SkyChart.setSelectedObject(skyObjectID);
					SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(90.0f));
					activity.fovChanged();
					activity.updateSelectedObject();
					activity.centerSelectedObject();
				}
			}, 1000);
		}
		onResumeBundle = null;
	}

	public void showObjectInfo() {
		chartView.setNeedsDisplay();
		ObjectInfoFragment fragment = new ObjectInfoFragment();
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	public void showObservationsForSelectedObject() {
		ObservationsFragment fragment = new ObservationsFragment();
		fragment.skyObjectHashMap = SkyObjectHashMap.createWithSkyObjectID(SkyChart.getSelectedObjectID());
		fragment.showAll = false; // show for selected object
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	/**
	 * Builds the observe popup, fades chart controls while it is open and anchors it above
	 * observeBtn. A tap while screens are open closes them instead.
	 */
	private void showObserveMenu() {
		if (hideFragments()) {
			return;
		}
		setMainNavSubVisibility(false);
		
		final PopupWindow popupWindow = new SSPopupWindow(this);
		popupWindow.setAttachedInDecor(true);
		popupWindow.setOnDismissListener(this);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View menuView2 = getLayoutInflater().inflate(R.layout.observe_menu, null);

		final Button eventsFinderBtn = menuView2.findViewById(R.id.observeMenu_EventsFinderBtn);
		final Button plannerBtn = menuView2.findViewById(R.id.observeMenu_plannerBtn);
		final Button observingListsBtn = menuView2.findViewById(R.id.observeMenu_observingListBtn);
		final Button observationsBth = menuView2.findViewById(R.id.observeMenu_observationsBtn);
		final Button sessionsBtn = menuView2.findViewById(R.id.observeMenu_sessionsBtn);
		final Button sitesBtn = menuView2.findViewById(R.id.observeMenu_sitesBtn);
		final Button scopeDisplayBtn = menuView2.findViewById(R.id.observeMenu_scopeDisplayBtn);
		final Button equipmentBtn = menuView2.findViewById(R.id.observeMenu_equipmentBtn);

		View.OnClickListener menuClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v == eventsFinderBtn) {
					showEventsFinder();
				} else if (v == plannerBtn) {
					showPlanner();
				} else if (v == observingListsBtn) {
					showObservingLists();
				} else if (v == observationsBth) {
					showObservations();
				} else if (v == sessionsBtn) {
					showSessions();
				} else if (v == sitesBtn) {
					showObservingSites();
				} else if (v == scopeDisplayBtn) {
					showScopeDisplay();
				} else if (v == equipmentBtn) {
					showEquipment();
				}
				popupWindow.dismiss();
			}
		};
		eventsFinderBtn.setOnClickListener(menuClickListener);
		plannerBtn.setOnClickListener(menuClickListener);
		observingListsBtn.setOnClickListener(menuClickListener);
		observationsBth.setOnClickListener(menuClickListener);
		sessionsBtn.setOnClickListener(menuClickListener);
		sitesBtn.setOnClickListener(menuClickListener);
		scopeDisplayBtn.setOnClickListener(menuClickListener);
		equipmentBtn.setOnClickListener(menuClickListener);
		
		// Set content
		popupWindow.setContentView(menuView2);
		
		// Show anchored to button
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);

		menuView2.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		int paddingHeight = menuView2.getMeasuredHeight();
		int measuredHeight = observeBtn.getMeasuredHeight();

		int yOffset = paddingHeight + measuredHeight;

		adjustViewVisibilityForMenu(0.0f);

		Drawable observeBgDrawable = getResources().getDrawable(R.drawable.v7_observe_bg, getTheme());
		popupWindow.setBackgroundDrawable(observeBgDrawable);

		// A negative offset of menu height plus button height puts the popup above the button: a
		// 600 px menu and 150 px button give -750.
		popupWindow.showAsDropDown(observeBtn, 0, -yOffset, Gravity.TOP);

		adjustNavButtonsForTheme();
	}

	private void showObservations() {
		ObservationsFragment fragment = new ObservationsFragment();
		fragment.showAll = true;
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	private void showObservingLists() {
		ObservingListsFragment fragment = new ObservingListsFragment();
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	private void showObservingSites() {
		ObservingSitesFragment fragment = new ObservingSitesFragment();
		fragment.locationGroup = 0;
		fragment.standAlone = true;
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	/**
	 * Builds the circular menu for the selection from candidate buttons filtered by edition,
	 * preferences and available audio, then opens it at the marker with haptic feedback.
	 */
	public void showOnScreenSelectionMenu() {
		if (onScreenSelectionMenu == null) {
			onScreenSelectionMenu = currentInstance.findViewById(R.id.onScreenSelectionMenu);
		}
		if (onScreenSelectionMenu != null) {
			onScreenSelectionMenuBtnIds = new ArrayList<Integer>();
			SkyObjectID selectedObjectID = SkyChart.getSelectedObjectID();
			if (SkySafariAudio.getInstance().isCurrentAudioForObject(selectedObjectID)) {
				if (SkySafariAudio.getInstance().isAudioTourPlaying()) {
					onScreenSelectionMenuBtnIds.add(R.drawable.v7_audiotour_playing);
				} else {
					onScreenSelectionMenuBtnIds.add(R.drawable.v7_audiotour);
				}
			} else {
				SkySafariAudio.getInstance().stopAudio();
				onScreenSelectionMenuBtnIds.add(R.drawable.v7_audiotour);
			}
			onScreenSelectionMenuBtnIds.add(R.drawable.btn_pronounce);
			onScreenSelectionMenuBtnIds.add(R.drawable.v7_galaxy);

			onScreenSelectionMenuBtnIds.add(R.drawable.v7_measure_white);
			onScreenSelectionMenuBtnIds.add(R.drawable.v7_observations_white);
			onScreenSelectionMenuBtnIds.add(R.drawable.v7_observe);
			onScreenSelectionMenuBtnIds.add(R.drawable.v7_list_white);
			onScreenSelectionMenuBtnIds.add(R.drawable.v7_graph_white);
			onScreenSelectionMenuBtnIds.add(R.drawable.v7_orbit_white);
			onScreenSelectionMenuBtnIds.add(R.drawable.v7_center_white);
			onScreenSelectionMenuBtnIds.add(R.drawable.v7_info);
			ArrayList<Integer> colors = new ArrayList<Integer>();
			// Walks backward so removing an entry leaves earlier indexes valid; one color is added
			// per kept button.
			for (int i = onScreenSelectionMenuBtnIds.size() - 1; i >= 0; i--) {
				boolean removeBtn = false;
				int btnId = onScreenSelectionMenuBtnIds.get(i);
				// The info entry is kept only in Plus and Pro, and only when the separate
				// on-screen info button is turned off.
				if (btnId == R.drawable.v7_info) {
					if (!SkySafariApp.SKY_SAFARI_PLUS && ! SkySafariApp.SKY_SAFARI_PRO) {
						removeBtn = true;
					} else {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
						String key = "DisplayOnscreenInfoButton";
						removeBtn = prefs.getBoolean(key, true);
					}
				} else if (btnId == R.drawable.v7_list_white ||
						btnId == R.drawable.v7_observe ||
						btnId == R.drawable.v7_observations_white) {
					if (!SkySafariApp.SKY_SAFARI_PLUS && !SkySafariApp.SKY_SAFARI_PRO) {
						removeBtn = true;
					}
				} else if (btnId == R.drawable.v7_measure_white) {
					if (!SkySafariApp.SKY_SAFARI_PLUS && !SkySafariApp.SKY_SAFARI_PRO && !SkySafariApp.STELLA_ACCESS) {
						removeBtn = true;
					}
				} else if (btnId == R.drawable.v7_graph_white) {
					if (SkySafariApp.SKY_SAFARI_LITE ||
						  SkySafariApp.SKY_PORTAL ||
						  SkySafariApp.SKY_BOX) {
						  removeBtn = true;
					  }
				} else if ((btnId == R.drawable.v7_audiotour) ||
					(btnId == R.drawable.v7_audiotour_playing)) {
					removeBtn = !SkySafariAudio.getInstance().hasAudioTourForCurrentObject();
				} else if (btnId == R.drawable.btn_pronounce) {
					removeBtn = !SkySafariAudio.getInstance().hasPronunciationForCurrentObject();
				} else if (btnId == R.drawable.v7_galaxy) {
					removeBtn = SkySafariApp.SKY_SAFARI_LITE;
				}
				if (removeBtn) {
					onScreenSelectionMenuBtnIds.remove(i);
				} else {
					colors.add(Utility.colorResFromAttr(R.attr.colorPrimaryContainer));
				}
			}
			// move the last button to the front
			Integer observeId = onScreenSelectionMenuBtnIds.get(onScreenSelectionMenuBtnIds.size() - 1);
			onScreenSelectionMenuBtnIds.remove(onScreenSelectionMenuBtnIds.size() - 1);
			onScreenSelectionMenuBtnIds.add(0, observeId);

			onScreenSelectionMenu.setButtons(currentInstance, onScreenSelectionMenuBtnIds, colors);
			onScreenSelectionMenu.setEventListener(new CircleMenuView.EventListener() {

			  @Override
			  public void onButtonClickAnimationEnd(CircleMenuView view, int buttonIndex) {
				// The tapped index maps back to an action through the same id list the buttons
				// were made from.
				int btnId = onScreenSelectionMenuBtnIds.get(buttonIndex);
				if (btnId == R.drawable.v7_info) {
					showObjectInfo();
				} else if (btnId == R.drawable.v7_center_white) {
					centerSelectedObject();
				} else if (btnId == R.drawable.v7_orbit_white) {
					orbitModeTapped();
				} else if (btnId == R.drawable.v7_graph_white) {
					showGraph();
				} else if (btnId == R.drawable.v7_list_white) {
					addToObservingList();
				} else if (btnId == R.drawable.v7_observations_white) {
					showObservationsForSelectedObject();
				} else if (btnId == R.drawable.v7_observe) {
					createNewObservation();
				} else if (btnId == R.drawable.v7_measure_white) {
					toggleMeasureFrom();
				} else if (btnId == R.drawable.v7_galaxy) {
					showInGalaxyView();
				} else if (btnId == R.drawable.btn_pronounce) {
					pronounceObject();
				} else if ((btnId == R.drawable.v7_audiotour) ||
					(btnId == R.drawable.v7_audiotour_playing)) {
						SkySafariActivity.this.playAudioTour();
				}
				hideOnScreenSelectionMenu();
			  }
			});
			adjustOnScreenSelectionMenuColor();
			chartView.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
			onScreenSelectionMenuShowing = true;
			positionOnScreenSelectionMenu();
			onScreenSelectionMenu.setVisibility(View.VISIBLE);
			onScreenSelectionMenu.open(true);
		}
	}

	private void showPlanner() {
		PlannerFragment fragment = new PlannerFragment();
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	private void showScopeDisplay() {
		ScopeDisplayFragment fragment = new ScopeDisplayFragment();
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	/**
	 * A tap while screens are open closes them; on tablets the search screen pops out from
	 * searchBtn.
	 */
	private void showSearch() {
		if (hideFragments()) {
			return;
		}
		chartView.setNeedsDisplay();
		SearchFragment fragment = new SearchFragment();
		if (isRunningOnTablet(this)) {
			fragment.popOutButton = searchBtn;
		}
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	/**
	 * Builds the selection popup. The center item reads Locate while the compass is on; Lite and
	 * portal editions hide the observation and measure items; Lite with the cosmos bundle enables
	 * audio items only when files exist.
	 */
	private void showSelectionMenu() {
		if (hideFragments()) {
			return;
		}
		setMainNavSubVisibility(false);

		final PopupWindow popupWindow = new SSPopupWindow(this);
		popupWindow.setOnDismissListener(this);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.selection_menu, null);

		final Button infoBtn = menuView.findViewById(R.id.selectionMenu_infoBtn);
		final Button centerBtn = menuView.findViewById(R.id.selectionMenu_centerBtn);
		final Button graphBtn = menuView.findViewById(R.id.selectionMenu_graphBtn);
		final Button orbitBtn = menuView.findViewById(R.id.selectionMenu_orbitBtn);
		final Button galaxyViewBtn = menuView.findViewById(R.id.selectionMenu_galaxyViewBtn);
		final Button pronounceBtn = menuView.findViewById(R.id.selectionMenu_pronounceBtn);
		final Button audioTourBtn = menuView.findViewById(R.id.selectionMenu_audioTourBtn);
		final Button measureFromBtn = menuView.findViewById(R.id.selectionMenu_measureFromBtn);
		final View separatorView = menuView.findViewById(R.id.selectionMenu_separator);
		final Button addToObservingListBtn = menuView.findViewById(R.id.selectionMenu_addToObservingListBtn);
		final Button createNewObservationBtn = menuView.findViewById(R.id.selectionMenu_createNewObservationBtn);
		final Button showObservationsBtn = menuView.findViewById(R.id.selectionMenu_showObservationsBtn);
		
		// Update center button name
		centerBtn.setText(getString(compassOn ? R.string.skysafari_locateObject : R.string.skysafari_centerObject));

		orbitBtn.setVisibility(View.VISIBLE);

		SkyObjectID selectedObjectID = SkyChart.getSelectedObjectID();
		if (SkySafariAudio.getInstance().isCurrentAudioForObject(selectedObjectID)) {
			if (SkySafariAudio.getInstance().isAudioTourPlaying()) {
				audioTourBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_audiotour_playing, 0, 0, 0);
			}
		} else {
			SkySafariAudio.getInstance().stopAudio();
		}
		

		if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
			graphBtn.setVisibility(View.GONE);
			measureFromBtn.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
			addToObservingListBtn.setVisibility(View.GONE);
			createNewObservationBtn.setVisibility(View.GONE);
			showObservationsBtn.setVisibility(View.GONE);
		}
		
		if (SkyChart.measureFromSelectedObject()) {
		  measureFromBtn.setText(getString(R.string.skysafari_cancelMeasureFrom));
		} else {
			measureFromBtn.setText(getString(R.string.skysafari_measureFrom));
		}
		
		View.OnClickListener menuClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v == infoBtn) {
					showObjectInfo();
				} else if (v == centerBtn) {
					centerSelectedObject();
				} else if (v == graphBtn) {
					showGraph();
				} else if (v == orbitBtn) {
					orbitModeTapped();
				} else if (v == measureFromBtn) {
					toggleMeasureFrom();
				} else if (v == galaxyViewBtn) {
					showInGalaxyView();
				} else if (v == pronounceBtn) {
					pronounceObject();
				} else if (v == audioTourBtn) {
					playAudioTour();
				} else if (v == addToObservingListBtn) {
					addToObservingList();
				} else if (v == createNewObservationBtn) {
					createNewObservation();
				} else if (v == showObservationsBtn) {
					showObservationsForSelectedObject();
				} else {
					notImplemented();
				}
				popupWindow.dismiss();
			}
		};
		infoBtn.setOnClickListener(menuClickListener);
		centerBtn.setOnClickListener(menuClickListener);
		graphBtn.setOnClickListener(menuClickListener);
		orbitBtn.setOnClickListener(menuClickListener);
		galaxyViewBtn.setOnClickListener(menuClickListener);
		pronounceBtn.setOnClickListener(menuClickListener);
		audioTourBtn.setOnClickListener(menuClickListener);
		measureFromBtn.setOnClickListener(menuClickListener);
		addToObservingListBtn.setOnClickListener(menuClickListener);
		createNewObservationBtn.setOnClickListener(menuClickListener);
		showObservationsBtn.setOnClickListener(menuClickListener);
	
		if (SkySafariApp.SKY_SAFARI_LITE
				&& GPBLManager.isGPBLPurchased("com.norvelin.skysafari5.cosmosbundle")) {
			getSoundFilesForSelectedObject();
			audioTourBtn.setEnabled(audioTourFilePath != null);
			pronounceBtn.setEnabled(pronounceFilePath != null);
		}

		// Set content
		popupWindow.setContentView(menuView);
		
		// Show anchored to button
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);

		menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		int paddingHeight = menuView.getMeasuredHeight();
		int measuredHeight = selectionBtn.getMeasuredHeight();

		int yOffset = paddingHeight + measuredHeight;

		adjustViewVisibilityForMenu(0.0f);

		Drawable observeBgDrawable = getResources().getDrawable(R.drawable.v7_observe_bg, getTheme());
		popupWindow.setBackgroundDrawable(observeBgDrawable);
		
		popupWindow.showAsDropDown(selectionBtn, 0, -yOffset, Gravity.TOP);
	}

	private void showSessions() {
		ObservingSessionsFragment fragment = new ObservingSessionsFragment();
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	private void showSettings() {
		if (hideFragments()) {
			return;
		}
		chartView.setNeedsDisplay();
		SettingsMainFragment fragment = new SettingsMainFragment();
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	private void showSkyBoxMenu() {
		SkyBoxMenuFragment fragment = new SkyBoxMenuFragment();
		if (skyBox != null) {
			fragment.setSkyBox(skyBox);
		}
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	public void setSkyBoxStatusVisible(final boolean visible) {
		if (SkySafariApp.SKY_BOX) {
			if (skyBoxStatusLabel != null) {
				skyBoxStatusLabel.setVisibility(visible ?
						View.VISIBLE: View.GONE);
			}
		}
	}

	/**
	 * Runs on the UI thread, so other threads may call it. With status messages turned off the
	 * label is emptied and hidden; otherwise an empty message hides it.
	 */
	public void showSkyBoxStatus(final String statusMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);
				final String showStatusMessagesKey = "SkyBoxShowStatusMessagesKey";
				boolean showStatusMessages = prefs.getBoolean(showStatusMessagesKey, true);
				if (!showStatusMessages) {
					skyBoxStatusLabel.setText("");
					skyBoxStatusLabel.setVisibility(View.GONE);
				} else {
					skyBoxStatusLabel.setText(statusMsg);
					skyBoxStatusLabel.setVisibility(statusMsg.length() > 0 ? View.VISIBLE: View.GONE);
				}
			}
		});

	}

  /**
   * On the UI thread, disconnects the scope and shows the message; with a help address the alert's
   * Help button opens it, and a failure to open is logged.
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
        CommonFragment.addFragment(new SkyBoxUnlockFragment(), R.id.mainContentView);
      }
    }
  }

  /**
   * Saves the settings first, then opens the calendar page in a web view.
   */
  public void showCalendar() {
    settings.saveToDefaults();
    WebViewFragment wvFragment = new WebViewFragment();
    wvFragment.showSettingsFiles = true;
    wvFragment.title = getString(R.string.titleCalendar);
    wvFragment.url = Utility.getCalendarURL();
    CommonFragment.addFragment(wvFragment, R.id.mainContentView);
  }

  /**
   * Puts the selected object's common name and description in the status bar and flips to it; 4
   * seconds later it flips back if still showing. Does nothing in the SKY_BOX edition.
   */
  public void showStatusObjectInfo(boolean timedHide) {
    if (!SkySafariApp.SKY_BOX ) {
      String[] out = new String[1];

      SkyObjectID id = SkyChart.getSelectedObjectID();

      if (id != null) {
        SkyChart.getSkyObjectDescription(id, out, true, !isRunningOnTablet(this), false);
      String commonName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), id, SkyObject.kObjectNameStyleCommonThenCatalog);
      statusInfoLabel.setText(String.format("%s - %s", commonName, out[0]));
    } else {
      statusInfoLabel.setText(R.string.skysafari_noobjectselected);

    }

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

  /**
   * A tap while screens are open closes them; on tablets the screen pops out from tonightBtn.
   */
  public void showTonightAtAGlance() {
    if (hideFragments()) {
      return;
    }

    TonightAtAGlanceFragment fragment = new TonightAtAGlanceFragment();
    if (isRunningOnTablet(this)) {
      fragment.popOutButton = tonightBtn;
    }
    CommonFragment.addFragment(fragment, R.id.mainContentView);
  }

  /**
   * Starts only once; the runnable redraws every 100 ms until stopMeteorShowerTimer clears the
   * flag.
   */
  public void startMeteorShowerTimer() {
    if (!meteorShowerTimerRunning && meteorShowerTimer != null) {
      meteorShowerTimerRunning = true;
      meteorShowerTimer.postDelayed(meteorShowerTimerTask, 100);
    }
  }

  /**
   * Created once, then pulses the button alpha between 0.35 and 1 each second, back and forth,
   * until ended.
   */
  public void startSkyBoxScopeButtonAnimation() {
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

  /**
   * Runs updateChart at once and then every second, unless already running or time flow is paused;
   * time flow is set to real time in every case.
   */
  public void startUpdateTimer() {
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

  /**
   * Unless live adjust is active, stops time flow, the real-time timer, the scope timer on the
   * primary instance, an ongoing pan and the meteor timer; showStatusBar turns the HUD on.
   */
  public void stopTimers(boolean showStatusBar) {
    if (!doingLiveAdjust) {
      if (!timeFlow.isStopped()) {
        timeFlow.stopTimeFlowTimer();
      }

      if (settings.isRealTime()) {
        stopUpdateTimer();
      }

      if (SkySafariApp.DOES_SCOPE) {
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

  /**
   * Picks a random object from the highlighted list other than the selection, and with a
   * description; observing lists also skip observed objects. It draws up to four times the list
   * size and keeps the selection if none fits.
   */
  private void surpriseMe() {
    SkyObjectID selectedObject = SkyChart.getSelectedObjectID();

    String listName = getHighlightedList();

    if (SCParse.doesParse() && listName != null && listName.endsWith(".skylist")) {
      ObservingList observingListForSurpriseMe = ObservingListsMgr.getHighLightedList();
      ArrayList<SkyObjectObservation> listRefObservations = UserData.currentUserData()
              .getSkyObjectObservationArrayMgr().getReferencingObjectsInLoadedObjects(observingListForSurpriseMe);
      if (observingListForSurpriseMe != null) {
        int count = observingListForSurpriseMe.getSortedObjects().size();
        // Example: a list of 5 gets up to 20 draws; draws can repeat, so some items may never be
        // tried.
        for (int i = 0; i < 4 * count; i++) {
          int index = rand.nextInt(count);
          String[] info = new String[1];
          SkyObjectHashMap hashMap = observingListForSurpriseMe.getSortedObjects().get(index);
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

  /**
   * Updates the date label, the telescope date when disconnected, the time flow text and the HUD
   * for a locked selection, then tells the object info screen. Before settings load it only clears
   * the label.
   */
  public void timeDateChanged() {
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

    if (ObjectInfoFragment.currentInstance != null) {
      ObjectInfoFragment.currentInstance.timeChanged();
    }
    chartView.setNeedsDisplay();
  }

  /**
   * Finds the toolbar button whose tag matches, treating the sky week tag as the calendar tag;
   * null when none matches.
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

  /**
   * Refused when turning on in orbit mode. Turning on switches sensors to the fast rate, shows the
   * HUD, unlocks the selection and telescope, and sets coordinate mode 2; turning off hides the
   * leader arrow and restores the HUD setting. The observing status is updated either way.
   */
  public void toggleCompass(boolean allowAlert) {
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

    if (compassOn) {
      showHUDIndicator(true);
      SkyChart.setSelectedObjectLocked(false);
      chartView.setNeedsDisplay();

      if (SkyChart.getTelescopeLocked()) {
        SkyChart.setTelescopeLocked(false);
      }

      if (SkyChart.getCoordinates() != 2) {
        SkyChart.setCoordinates(2);
      }
    } else {
      SkyChart.showSelectedObjectLeader(false);
      showHUDIndicator(settings.isShowHUDAlways());
      compassOnFromButton = false;
    }

    UserObservingStatus userObservingStatus = SCParseUser.currentUser().getUserObservingStatus();
    if (userObservingStatus != null) {
      userObservingStatus.observingStatusUpdate();
    }
  }

  /**
   * In the three editions, switches measuring from the selection; starting sets both target
   * coordinates to HUGE_VAL so no earlier target carries over.
   */
  public void toggleMeasureFrom() {
    if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STELLA_ACCESS) {
      if (SkyChart.measureFromSelectedObject()) {
        SkyChart.measureFromSelectedObject(false);
      } else {
        SkyChart.measureFromSelectedObject(true);
        SkyChart.setMeasurementTarget(AstroLib.HUGE_VAL(), AstroLib.HUGE_VAL());
      }
      chartView.setNeedsDisplay();
    }
  }

  /**
   * A tap while screens are open closes them. Themes 2 and 3 swap; the programmatic path applies
   * the theme now and the UI after 100 ms, the other saves the toolbar scroll and installs the
   * theme.
   */
  public void toggleNightVision() {
    if (hideFragments()) {
      return;
    }

    int appThemeToChangeTo = isNightVision() ? 2 : 3;

    if (SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {
      setAppTheme(appThemeToChangeTo);
      setTintColor();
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

  /**
   * Not querying: turns OneSky on directly when no list or OneSky itself is highlighted, otherwise
   * asks first to unhighlight the list and returns. Querying with statistics: turns it off. The UI
   * is refreshed on the paths that do not return early.
   */
  public void toggleOneSkyMode() {
    UserObservingStatusStatistics userObservingStatusStatistics = SCParseUser.currentUser().getUserObservingStatusStatistics();
    if (!userObservingStatusStatistics.queryingForObservingStatusStatistics()) {
      // turn on / off as necessary
      String highlightedList = getHighlightedList();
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
        return;
      }
    } else if (userObservingStatusStatistics.hasObservingStatusStatistics()) {
      disableOneSkyMode();
    }

    updateUIForObservingStatusStatistics();
  }

  /**
   * Opens only once statistics exist. Item ids 5 to 9 match the constants and onMenuItemClick; the
   * labels item reads Hide or Show from the current preference.
   */
  public void oneSkyButtonTapped() {

    UserObservingStatusStatistics userObservingStatusStatistics = SCParseUser.currentUser().getUserObservingStatusStatistics();
    if (!userObservingStatusStatistics.hasObservingStatusStatistics()) {
      return;
    }

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    prefs.getString("HighlightedListName", "");
    PopupMenu popup = new SSPopupMenu(this, oneSkyButton);
    popup.getMenu().add(0, 5, 0, R.string.skysafari_onesky_center_most_popular);
    popup.getMenu().add(0, 6, 0, R.string.skysafari_onesky_center_next);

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

  /**
   * Flips the OneSkyShowLabels preference and applies it to the chart.
   */
  public void toggleOneSkyObjectLabels() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    boolean showingLabels = !prefs.getBoolean("OneSkyShowLabels", true);
    SkyChart.setDrawHilitedObjectLabels(showingLabels);

    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("OneSkyShowLabels", showingLabels);
    editor.commit();
  }

  /**
   * After following stops, whatever the result, the highlight is cleared and the UI updated.
   */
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

  /**
   * Needs a network and the Parse server; a spinner shows for 3 seconds. Once following starts,
   * OneSky becomes the highlighted list and its most popular object is selected; on error the
   * highlight is cleared.
   */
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

  /**
   * Selects the valid object with the highest user count that has a description; ties keep the
   * first, and count 0 never wins, so an all-zero list shows the alert.
   */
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
            if (popularity > highestPopularity) {
              bestObjectID = hashMap.getSkyObjectID();
              highestPopularity = popularity;
            }
          }
        }
      }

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

  /**
   * Copies the active OneSky objects into a new observing list titled with a prefix and the chart
   * date, saves it, then adds it to user data. The spinner ends in every outcome; only full
   * success shows an alert.
   */
  public void makeOneSkyIntoObservingList() {
    currentInstance.showActivity(true);
    UserObservingStatusStatistics userObservingStatusStatistics = SCParseUser.currentUser().getUserObservingStatusStatistics();

    final ObservingList observingList = ObservingList.create();

    String dateTimeStr = SkyChart.formatLocalDateTime(SkyChart.getJulianDate());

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

    /**
     * Refused in orbit mode when opening. Opening closes time flow, creates the controller once as
     * delegate of the three slew pads, and shows the connect or main view. With no equipment the
     * tap closes instead. The chart buttons move either way.
     */
    public void toggleScopeControl(boolean animate) {

        // Don't show scope if orbit mode is active
        if (scopeControlView.getVisibility() != View.VISIBLE && SkyChart.inOrbitMode()) {
             Utility.showAlert(this, getString(R.string.skysafari_telescopenotinorbitmode) + getString(R.string.skysafari_telescopenotinorbitmessage), null);
            return;
        }

        if (timeFlow.getVisibility() == View.VISIBLE) {
            toggleTimeFlow(false);
        }

        if (scopeControlView.getVisibility() != View.VISIBLE && getSelectedScopeSettings() != null) {
            if (scopeViewController == null){
                scopeViewController = new ScopeControlViewController(this);

                scopeLeftSlewPad.slewButtonsDelegate = scopeViewController;
                scopeRightSlewPad.slewButtonsDelegate = scopeViewController;
                scopeTiltToSlewBtn.slewButtonsDelegate = scopeViewController;

                scopeViewController.onResume();
            }
            adjustScopeConnectView();

            scopeControlView.setVisibility(View.VISIBLE);

            settings.setScopeControlVisible(true);
            scopeBtn.setIcon(getDrawable(R.drawable.v7_close_outlined));
        } else {
            scopeControlView.setVisibility(View.GONE);

            settings.setScopeControlVisible(false);
            scopeBtn.setIcon(getDrawable(R.drawable.v7_telescope));
        }

        positionChartButtons();
    }

    /**
     * Shows the OneSky button and a count badge while statistics exist; counts above 999 show in
     * thousands with one decimal, so 1234 becomes 1.2k, others as a whole number such as 850.
     */
    public void updateUIForObservingStatusStatistics() {
        UserObservingStatusStatistics userObservingStatusStatistics = SCParseUser.currentUser().getUserObservingStatusStatistics();

        if (userObservingStatusStatistics.hasObservingStatusStatistics()) {

            double totalVisibleObservers = userObservingStatusStatistics.observingStatusStatistics.getTotalActiveObservers();
            int roundedTotalVisibleObservers = (int)Math.floor(totalVisibleObservers);

            String formattedTotalActiveObservers = String.format("%d", roundedTotalVisibleObservers);

            if (totalVisibleObservers > 999)
                formattedTotalActiveObservers = String.format("%.1fk", totalVisibleObservers / 1000.0);
            else if (totalVisibleObservers > 9999)
                formattedTotalActiveObservers = String.format("%0.1k", totalVisibleObservers / 1000.0);

            oneSkyActiveUsersBadge.setText(formattedTotalActiveObservers);
            oneSkyActiveUsersBadge.setVisibility(View.VISIBLE);

            oneSkyButton.setVisibility(View.VISIBLE);
            toggleOneSkyButtonContainer.setVisibility(View.VISIBLE);

        } else {
            toggleOneSkyButtonContainer.setVisibility(View.GONE);
        }

        refreshHighlightedList();
    }

    /**
     * Error shows the button in the error color; casting shows the connected icon and follower
     * count; following uses the following color; otherwise the button hides and the aux telescope
     * field and arrows clear.
     */
    public void updateUIForSkyCastState(boolean error) {
        UserObservingStatus userObservingStatus = SCParseUser.currentUser().getUserObservingStatus();

        if (error == true) {
            toggleSkyCastButtonContainer.setVisibility(View.VISIBLE);
            toggleSkyCastButton.setVisibility(View.VISIBLE);
            skyCastFollowersBadge.setVisibility(View.GONE);

            toggleSkyCastButton.setIcon(getDrawable(R.drawable.v7_skycast));

            changeSkyButtonColors(300);
        } else if (userObservingStatus.isSkyCasting()) {
            toggleSkyCastButtonContainer.setVisibility(View.VISIBLE);
            toggleSkyCastButton.setVisibility(View.VISIBLE);
            skyCastFollowersBadge.setVisibility(View.VISIBLE);


            toggleSkyCastButton.setIcon(getDrawable(R.drawable.v7_skycast_connected));

            changeSkyButtonColors(100);

            int followers = userObservingStatus.observingStatus.getFollowerCount();
            skyCastFollowersBadge.setText(String.format("%d", followers));

        } else if (userObservingStatus.isFollowingSkyCast()) {
            toggleSkyCastButtonContainer.setVisibility(View.VISIBLE);
            toggleSkyCastButton.setVisibility(View.VISIBLE);
            skyCastFollowersBadge.setVisibility(View.GONE);

            toggleSkyCastButton.setIcon(getDrawable(R.drawable.v7_skycast));
            changeSkyButtonColors(200);

        } else {
            toggleSkyCastButtonContainer.setVisibility(View.GONE);
            Telescope.setAuxTelescopeFieldRaDec(new TelescopeField(), 0.0, 0.0);
            SkyChart.showAuxTelescopeArrows(false);
        }
    }

    /**
     * Offers the link of the current cast through the system chooser.
     */
    public void displaySkyCastLinkShare() {
        // Share the link to the current sky cast

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TITLE, SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_share_link_title));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_share_link_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, SCParseUser.currentUser().getUserObservingStatus().observingStatus.getShareURL());
        Intent shareIntent = Intent.createChooser(sendIntent, SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_share_link_title));

        startActivity(shareIntent);
    }

    /**
     * Following: asks to stop. Editions without guiding get a not-available alert. Casting: asks
     * to stop, mentioning followers, with a share option. Orbit mode blocks casting. Otherwise,
     * with network and server, asks to start and shares the link on success.
     */
    public void toggleSkyCastMode() {
        UserObservingStatus userObservingStatus = SCParseUser.currentUser().getUserObservingStatus();

        if (userObservingStatus.isFollowingSkyCast()) {
            // stop following

            String title = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopfollowing_title);
            String message = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopfollowing_msg);
            String btn_text2 = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_followskycast_btn_stopfollow);
            String btn_text1 = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_generic_cancel_btn);

            Utility.showAlertOKCancel(this, title, message, btn_text2, btn_text1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {

                        userObservingStatus.stopFollowingObservingStatus(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // A non-null exception means the request failed
                                updateUIForSkyCastState(e != null);
                                positionChartButtons();
                            }
                        });
                    }
                }
            });

        } else {
            if (!SkySafariApp.DOES_SKYCAST_GUIDING) {
                String title = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycastnotavailable_title);
                String message = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycastnotavailable_msg);
                Utility.showAlert(this, title, (!SkySafariApp.DOES_SKYCAST_FOLLOWING) ? SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycastnotavailableatall_msg) : message, null);

                return;
            }

            if (userObservingStatus.isSkyCasting()) {
                // stop skycasting
                String title = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopskycasting_title);
                String message = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopskycasting_msg);
                String btn_text1 = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopskycasting_btn);
                String btn_text2 = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_generic_cancel_btn);
                String btn_text3 = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_share_link_btn);

                int followers = userObservingStatus.observingStatus.getFollowerCount();
                if (followers > 0) {
                    message = (followers == 1) ? SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopskycasting_one_user_msg) : String.format(SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopskycasting_multiple_users_template_msg), followers);
                }

                Utility.showAlertOKCancelNeutral(this, title, message, btn_text1, btn_text2, btn_text3, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            userObservingStatus.stopSkyCasting(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    updateUIForSkyCastState(e != null);
                                    positionChartButtons();
                                }
                            });
                        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                            displaySkyCastLinkShare();
                        }
                    }
                });
            } else if (SkyChart.inOrbitMode()) { // sky casting is not possible in orbit mode
                String title = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_cantskycastwhile_orbit_mode_title);
                String message = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_cantskycastwhile_orbit_mode_msg);

                Utility.showAlert(this, title, message, null);

            } else {

                if (!Utility.hasNetworkConnection(this, false)) {
                    Utility.showAlert(this, getString(R.string.generic_app_nointernetconnection), getString(R.string.generic_app_connecttousefeature), null);
                    return;
                }

                if (!SCParse.inst().isParseServerConnected()) {
                    SCParse.inst().showConnectivityAlert(SCParse.inst().getStringFromOwner(R.string.scparse_livesky_nointernet));
                    return;
                }

                String title = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_beginskycasting_title);
                String message = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_beginskycasting_msg);
                String btn_text1 = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_generic_cancel_btn);
                String btn_text2 = SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycast_btn);

                Utility.showAlertOKCancel(this, title, message, btn_text2, btn_text1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) { // start sky casting
                            userObservingStatus.beginSkyCasting(new SaveCallback() {

                                @Override
                                public void done(ParseException e) {
                                    updateUIForSkyCastState(e != null);
                                    if (e == null)   // If there are no errors display the link
                                        displaySkyCastLinkShare();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Closes scope controls first so only one panel shows; time flow uses INVISIBLE rather than
     * GONE, and settings record its visibility.
     */
    public void toggleTimeFlow(boolean animate) {

        // If scope was visible hide it
        if (scopeControlView.getVisibility() == View.VISIBLE) {
            toggleScopeControl(false);
        }

        if (timeFlow.getVisibility() == View.INVISIBLE) {
            timeFlow.updateTimeFlowUnitsBtn();
            timeFlow.updateTimeFlowString();
            timeFlow.setVisibility(View.VISIBLE);
            settings.setTimeFlowVisible(true);
        } else {
            if (timeFlow.timeFlowUnitsController != null) {
                timeFlow.timeFlowUnitsController.hideTimeFlowUnitsView();
            }
            timeFlow.setVisibility(View.INVISIBLE);
            settings.setTimeFlowVisible(false);
        }

        positionChartButtons();
    }


    /**
     * Hides or shows the toolbar and sets the button icon to match.
     */
    private void toggleToolbar() {

        int icon = R.drawable.toolbar_hide;

        if (mainToolbar.getVisibility() == View.VISIBLE) {
            mainToolbar.setVisibility(View.GONE);
            icon = R.drawable.toolbar_show;
        } else {
            mainToolbar.setVisibility(View.VISIBLE);
            icon = R.drawable.toolbar_hide;
        }

        Drawable bkgDrawable = getDrawable(icon);
        toggleToolbarBtn.setIcon(bkgDrawable);
    }

    /**
     * Entering saves the selection, its lock and the chart center, swaps to the orbit settings,
     * sets projection and coordinates 3, and closes scope controls and compass. Leaving swaps
     * back, restores the center, resets the home object, and restores the old selection or selects
     * the Sun when none was saved.
     */
    public void transitionOrbitMode(boolean orbitMode)
    {
        if (orbitMode) {
            oldSelectedObjID = SkyChart.getSelectedObjectID();
            oldSelectedObjLocked = SkyChart.getSelectedObjectLocked();

            settings.setSsSaveDisplayCenterLon(AstroLib.RAD_TO_DEG(SkyChart.getCenterLongitude()));
            settings.setSsSaveDisplayCenterLat(AstroLib.RAD_TO_DEG(SkyChart.getCenterLatitude()));

            // swapSSSettings runs once each way, so entering and leaving must pair to restore the
            // Earth settings.
            settings.swapSSSettings();

            SkyChart.setProjection(3);
            SkyChart.setCoordinates(3);

            // Scope control and compass are turned off in orbit mode
            if (scopeControlView.getVisibility() == View.VISIBLE)
                toggleScopeControl(false);
            if (compassOn)
                toggleCompass(false);
            flyButtons.setVisibility(View.VISIBLE);
            homeBtn.setVisibility(isPrimaryInstance() ? View.VISIBLE : View.GONE);
            setZoomButtonsVisibility(false);
            currentListBtn.setVisibility(View.GONE);

        } else // leaving Orbit Mode: restore settings, display center, home and selected objects
        {
            settings.swapSSSettings();

            SkyChart.setCenterLatitude(AstroLib.DEG_TO_RAD(settings.getSsSaveDisplayCenterLat()));
            SkyChart.setCenterLongitude(AstroLib.DEG_TO_RAD(settings.getSsSaveDisplayCenterLon()));

            SkyObjectID startingID = new SkyObjectID();
            SkyChart.setHomeObjectID(startingID);
            settings.setHomeObjectID(startingID);

            SkyChart.setProjection(3);

            if (SkyObjectID.isNullSkyObjectID(oldSelectedObjID)) {
                SkyObjectID sunID = new SkyObjectID();
                SkyObjectID.setSunSkyObjectID(sunID);
                SkyChart.setSelectedObject(sunID);
                SkyChart.setSelectedObjectLocked(false);
            } else {
                SkyChart.setSelectedObject(oldSelectedObjID);
                SkyChart.setSelectedObjectLocked(oldSelectedObjLocked);
            }

            updateSelectedObject();

            // Set for recomputation of display data
            SkyChart.setNeedsComputation(true);
            settings.updateUIAfterReadingSettings(false);
            chartView.setNeedsDisplay();
            centerCoordsChanged();
        }

    }


    public void turnCompassOff() {
        if (compassOn)
            toggleCompass(false);
    }

    /**
     * Takes the chart out for use elsewhere and clears shadersID; installChartView adds it back.
     */
    public ChartView uninstallChartView() {
        chartViewHolder.removeView(chartView);
        chartView.renderer.shadersID = 0;
        return chartView;
    }

    void unregisterSensorListeners() {
        sensorFusion.unregisterListeners();
    }



    /**
     * In real-time mode advances the chart to now, unless time flow is paused. The SKY_BOX edition
     * also refreshes highlights at most once a minute.
     */
    public void updateChart() {

        if (timeFlow.isPaused()) return;

        synchronized (chartView.renderer) {
            if (settings.isRealTime()) {
                boolean isEquatorial = (SkyChart.getCoordinates() == 2);

                // check if the chart is zoomed in beyond 15 arcseconds per pixel
                boolean smallTelescope = isEquatorial && (SkyChart.pixelsToRadians(1.0f) < AstroLib.ARCSEC_TO_RAD(15.0));

                // work-around to overcome coordinate indeterminacy around the pole
                boolean aboveLatitude = isEquatorial && (Math.abs(SkyChart.getCenterLatitude()) >= Math.PI / 2);

                // only update timeDate for realtime
                double timeDate = AstroLib.AACurrentUTC();
                XYZ oldChartCenter = new XYZ();
                // Example: at 10 arcseconds per pixel the center is saved and restored; at 20 it
                // is not.
                if (smallTelescope && !aboveLatitude) SkyChart.getChartCenter(oldChartCenter);


                // restore the old chart center after the time change
                setJulianDate(timeDate);
                SkyChart.setNeedsComputation(true);
                if (smallTelescope && !aboveLatitude) {
                    SkyChart.setChartCenter(oldChartCenter);
                    updateHUD();
                }
            }

            if (SkySafariApp.SKY_BOX) {
                // Refresh the highlighted object list at most once a minute
                double timeInSeconds = Utility.currentTimeInSeconds();
                double diffSeconds = timeInSeconds - lastSkyBoxHighlightedListSeconds;
                if (diffSeconds > 60) { // more than a minute since the last refresh
                    highlightSkyBoxObjectList(diffSeconds > 60 * 60); // true when more than an hour has passed
                    lastSkyBoxHighlightedListSeconds = timeInSeconds; // Update current time to be used for comparison in future calls
                }
            }

        }

    }


    /**
     * Passes gravity to tilt-to-slew when active, and turns the compass on when the device turns
     * up from face down, the preference allows it, no scope is connected, Earth view shows and it
     * has faced up over 500 ms.
     */
    public void gravityChanged() {

        // Stop here for SkyBox
        if (SkySafariApp.SKY_BOX)
            return;

        // check for tiltToSlew changes in scope control
        if (Telescope.isTelescopeOpen() && scopeViewController != null && scopeViewController.isTiltToSlewOn()) {
            scopeTiltToSlewBtn.gravityChanged(sensorFusion);
        }

        // with a magnetometer, turn on the compass when the device is tilted up from facing down
        if (magnetometer != null && sensorFusion.accelerometersInitialized) {

            boolean telOpen = Telescope.isTelescopeOpen();

            boolean isFacingDown = sensorFusion.isDeviceFacingDown();
            if (!isFacingDown) // device not facing down, so start the counter
            {
                // if this is the first value, set time
                if (startFacingUpMillis == 0) {
                    startFacingUpMillis = System.currentTimeMillis();
                }
            } else // device is facing down so reset the timer
            {
                startFacingUpMillis = 0;
            }

            // Set the compass On when transition is made into a face up position from a face down position
            if (!compassOn && settings != null && settings.isTiltForCompass() == true && isFacingDown == false && lastFacingDown == true && !telOpen ) {
                if (!SkyChart.inOrbitMode() && startFacingUpMillis > 0 && (System.currentTimeMillis() - startFacingUpMillis) > 500) {
                    toggleCompass(true);
                    lastFacingDown = isFacingDown;
                }
            } else {
                lastFacingDown = isFacingDown;
            }
        }
    }

    /**
     * Shows the progress ring as a percentage while assets are missing and hides it once
     * downloaded; 250 of 1000 shows 25. A negative progress leaves the value.
     */
    public void updateDataDownloadProgress(long progress, long total) {

        View progressIndicatorFl = mainContentView.findViewById(R.id.downloadProgressFl);
        boolean assetsNeedDownloading = !SkySafariData.getInstance().assetsDownloaded();
        Log.d("SkySafari", "updateDataDownloadProgress: " + progress + " " + total);

        if (assetsNeedDownloading) {
            progressIndicatorFl.setVisibility(View.VISIBLE);  // Show progress indicator
            if (progress >= 0) {
                downloadProgressIndicator.setProgress((int) (progress * 100 / total));
            }
        }
        else
            progressIndicatorFl.setVisibility(View.GONE);  // Hide progress indicator when download is complete

    }

	/**
	 * Resolves the theme color for a state and paints the sky cast and OneSky buttons, containers
	 * and badges with it.
	 */
	private void changeSkyButtonColors(int radarState) {
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = this.getTheme();
		if (radarState == 100) {
			theme.resolveAttribute(R.attr.colorSkyButtonSkyCasting, typedValue, true);
		}
		else if (radarState == 300) {
			theme.resolveAttribute(R.attr.colorSkyButtonError, typedValue, true);
		}
		else if (radarState == 200) {
			theme.resolveAttribute(R.attr.colorSkyButtonFollowing, typedValue, true);
		}
		int primaryColor = typedValue.data;
		Utility.updateGradientDrawable((GradientDrawable)skyCastFollowersBadge.getBackground(), primaryColor,true);
		Utility.updateGradientDrawable((GradientDrawable)toggleSkyCastButton.getBackground(), primaryColor,false);
		Utility.updateGradientDrawable((GradientDrawable)toggleSkyCastButtonSubContainer.getBackground(), primaryColor,false);
		Utility.updateGradientDrawable((GradientDrawable)oneSkyActiveUsersBadge.getBackground(), primaryColor,true);
		Utility.updateGradientDrawable((GradientDrawable)oneSkyButton.getBackground(), primaryColor,false);
		Utility.updateGradientDrawable((GradientDrawable)toggleOneSkyButtonSubContainer.getBackground(), primaryColor,false);
	}

	@Override
	public void onJulianDateChanged(double jd) {
		timeDateChanged();
	}

	/**
	 * While the compass is on, builds a 3x3 matrix from the rotation sensor, or the smoothed
	 * accelerometer and magnetometer matrix when no valid rotation matrix exists, and sets the
	 * chart center from it per display rotation.
	 */
	public void updateForCompass() {
		if (compassOn) {
			Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			synchronized (chartView.renderer) {
				double fm[] = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
				double c0[] = { 1, 0, 0 };
				double c1[] = { 0, 1, 0 };
				double c2[] = { 0, 0, 1 };
				if (sensorFusion.hasRotationSensor && sensorFusion.isRotationSensorMatrixValid()) {
					for (int i = 0; i < 3; i++) {
						// Column 1 is the negated first row, column 0 the second row, column 2 the
						// third.
						c1[i] = -sensorFusion.rotationSensorMatrix[i+0];
						c0[i] = sensorFusion.rotationSensorMatrix[i+3];
						c2[i] = sensorFusion.rotationSensorMatrix[i+6];
					}
				}
				else {
					for (int i = 0; i < 3; i++) {
						c1[i] = -sensorFusion.smoothedAccMagSensorMatrix[i+0];
						c0[i] = sensorFusion.smoothedAccMagSensorMatrix[i+3];
						c2[i] = sensorFusion.smoothedAccMagSensorMatrix[i+6];
					}
				}
				// build fm with c0, c1, c2 as its columns
				fm[0] = c0[0];
				fm[1] = c1[0];
				fm[2] = c2[0];
				fm[3] = c0[1];
				fm[4] = c1[1];
				fm[5] = c2[1];
				fm[6] = c0[2];
				fm[7] = c1[2];
				fm[8] = c2[2];
				int rotation = display.getOrientation();
				// The first three arguments are always the negated third row of fm; the other two
				// groups swap or negate its first two rows by rotation.
				switch (rotation) {
					case Surface.ROTATION_0:
						SkyChart
								.setChartCenterFromMatrix(
										-fm[6], -fm[7],
										-fm[8], -fm[0],
										-fm[1], -fm[2],
										fm[3], fm[4],
										fm[5]);
						break;
					case Surface.ROTATION_90:
						SkyChart
								.setChartCenterFromMatrix(
										-fm[6], -fm[7],
										-fm[8], fm[3],
										fm[4], fm[5],
										fm[0], fm[1],
										fm[2]);
						break;
					case Surface.ROTATION_180:
						SkyChart
								.setChartCenterFromMatrix(
										-fm[6], -fm[7],
										-fm[8], fm[0],
										fm[1], fm[2],
										-fm[3], -fm[4],
										-fm[5]);
						break;
					case Surface.ROTATION_270:
						SkyChart
								.setChartCenterFromMatrix(
										-fm[6], -fm[7],
										-fm[8], -fm[3],
										-fm[4],-fm[5],
										-fm[0], -fm[1],
										-fm[2]);
						break;
				}
			}
			centerCoordsChanged();
			chartView.setNeedsDisplay();
		}
	}

	/**
	 * Only the SKY_BOX edition uses gyros, passing motion to SkyBox.
	 */
	public void updateForGyros() {
		if (SkySafariApp.SKY_BOX) {
			if (skyBox != null) {
				skyBox.processMotion(this);
			}
		}
	}

	public void updateFPS(float fps) {
			fpsLabel.setText(String.format("FPS: %.1f",fps));
	}

	/**
	 * Builds the labels when the HUD is always on, else clears them. Above one arcminute per pixel
	 * coordinates show in tenths of a degree; finer zooms use full formats. Mode 2 adds a cardinal
	 * direction and refracted altitude. Fields of a degree or more show in degrees, smaller in
	 * arcminutes: 0.5 x 0.3 becomes 30.0' x 18.0'.
	 */
	public void updateHUD() {
		if (SkySafariApp.SKY_BOX) { // box version has its own display in the button
			return;
		}
		if (settings.isShowHUDAlways()) {
			int coordMode = SkyChart.getCoordinates();
			double centerLong = SkyChart.getCenterLongitude();
			double centerLat = SkyChart.getCenterLatitude();
			double degPerPixel = AstroLib.RAD_TO_DEG(SkyChart.pixelsToRadians(1.0f));
			String centerLongStr;
			String centerLatStr;
			String coordsStr;
			if (coordMode == 2) { // alt-az
				String cardinalStr = SkyChart.azimuthToCardinalDirection(centerLong,true);
				if (SkyChart.getRefraction()) {
					centerLat += AstroLib.AARefractionAngle(centerLat, 1010, 10.0, true);
				}
				boolean coarse = degPerPixel > 1.0/60.0;
				if (coarse) {
					centerLongStr = String.format("%.1f\u00ba",AstroLib.RAD_TO_DEG(centerLong));
					centerLatStr = String.format("%.1f\u00ba",AstroLib.RAD_TO_DEG(centerLat));
				}
				else {
					centerLongStr = SkyChart.formatAzimuth(centerLong);
					centerLatStr = SkyChart.formatAltitude(centerLat);
				}
				coordsStr = String.format(getString(R.string.skysafari_diraltazformat), cardinalStr, centerLongStr, centerLatStr);
			}
			else if (coordMode == 1) { // equatorial
				if (degPerPixel > 1.0/60.0) {
					centerLongStr = SkyChart.formatHourAngle(centerLong,2);
					centerLatStr = SkyChart.formatLatitude(centerLat,6);
				}
				else {
					centerLongStr = SkyChart.formatRightAscension(centerLong);
					centerLatStr = SkyChart.formatDeclination(centerLat);
				}
				coordsStr = String.format(getString(R.string.skysafari_radecformat), centerLongStr, centerLatStr);
			}
			else {
				if (degPerPixel > 1.0/60.0) {
					centerLongStr = String.format("%.1f\u00ba",AstroLib.RAD_TO_DEG(centerLong));
					centerLatStr = String.format("%.1f\u00ba",AstroLib.RAD_TO_DEG(centerLat));
				}
				else if (coordMode == 3) { // ecliptic
					centerLongStr = SkyChart.formatEclipticLongitude(centerLong);
					centerLatStr = SkyChart.formatEclipticLatitude(centerLat);
				}
				else {
					centerLongStr = SkyChart.formatGalacticLongitude(centerLong);
					centerLatStr = SkyChart.formatGalacticLatitude(centerLat);
				}
				coordsStr = String.format(getString(R.string.skysafari_lonlatformat), centerLongStr, centerLatStr);
			}
			centerCoordsLabel.setText(coordsStr);
			double widthInDeg = AstroLib.RAD_TO_DEG(SkyChart.getWidthAngle());
			double heightInDeg = AstroLib.RAD_TO_DEG(SkyChart.getHeightAngle());
			if (widthInDeg >= 1.0 || heightInDeg >= 1.0) {
				fovLabel.setText(String.format("%4.1f\u00ba x %4.1f\u00ba",widthInDeg,heightInDeg));
			}
			else {
				fovLabel.setText(String.format("%4.1f' x %4.1f'",widthInDeg*60,heightInDeg*60));
			}
		}
		else {
			centerCoordsLabel.setText("");
			fovLabel.setText("");
		}
		if (SkyChart.inOrbitMode()) {
			updateOrbitModePositionInfo();
		}
	}

	/**
	 * Hands updateHUD to the renderer through addRunnable instead of running it now.
	 */
	public void updateHUDAfterDraw() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				updateHUD();
			}
		};
		chartView.renderer.addRunnable(r);
	}

	/**
	 * In orbit mode the location label shows the distance from the home object; landscape tablets
	 * add the offset longitude and latitude.
	 */
	public void updateOrbitModePositionInfo() {
			if (SkyChart.inOrbitMode()) {
				SkyObject so = SkyChart.getHomeObject();
				String sohName = SkyChart.getSkyObjectName(so.cSkyObjectPtr, false);
				String latStr = SkyChart.formatEclipticLatitude(SkyChart.getHomeOffsetLatitude());
				String lonStr = SkyChart.formatEclipticLongitude(SkyChart.getHomeOffsetLongitude());
				String distStr = AstroLib.DistanceString(SkyChart.getHomeOffsetDistance());
				String positionStr;

				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);

				if (isRunningOnTablet(this) && size.x > size.y) { // landscape tablets only
					positionStr = String.format(getString(R.string.skysafari_fromlatlon), distStr, sohName, lonStr, latStr);
				}
				else {
					positionStr = String.format(getString(R.string.skysafari_fromsormay), distStr, sohName);
				}
				locationLabel.setText(positionStr);
			}
	}

	/**
	 * Keeps dependents in step with a new selection: scope controller, meteor timer, scope slew
	 * flag, the SKY_BOX name button and auto zoom, audio, history and observing status.
	 */
	public void updateSelectedObject() {
		if (scopeViewController != null)
			scopeViewController.updateSelectedObject();
		SkyObject so = SkyChart.getSelectedObject();
		if (so != null && so.getType(so.cSkyObjectPtr) == SkyObject.TYPE_METEOR_SHOWER)
			startMeteorShowerTimer();
		else
			stopMeteorShowerTimer();
		SkySafariActivity.scopeControl.slewToChartCenter = false;
		SkyObjectID soid = SkyChart.getSelectedObjectID();
		if (SkySafariApp.SKY_BOX) {
			String oName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), soid,
					SkyObject.kObjectNameStyleCommonThenCatalog);
			skyBoxInfoBtn.setText(oName);
			new Rect();
			float width = skyBoxInfoBtn.getPaint().measureText(oName.toUpperCase());
			ViewGroup.LayoutParams params = skyBoxInfoBtn.getLayoutParams();
			// Width is the upper-case name plus 40 dp plus 30 px: density 3 and a 200 px name give
			// 350.
			params.width = (int) (width + 40
					* getResources().getDisplayMetrics().density + 20 + 10);
			skyBoxInfoBtn.setLayoutParams(params);
			if (skyBox != null && skyBox.isTrackingActive()) {
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
				boolean autoZoom = sharedPref.getBoolean("SkyBoxAutoZoomKey", true);
				if (autoZoom)
					SkyChart.setSkyBoxAutoZoom(true);
				// Sets lastSelObjTime 10 seconds ahead of now.
				skyBox.lastSelObjTime = System.currentTimeMillis() + 10000;
			}
		}
		if (!SkySafariAudio.getInstance().isCurrentAudioForObject(soid))
			SkySafariAudio.getInstance().stopAudio();
		ObjectListMgr.addSkyObjectIDToHistory(soid);
		UserObservingStatus uos = SCParseUser.currentUser().getUserObservingStatus();
		if (null != uos) {
			uos.observingStatusUpdate();
		}
	}

	/**
	 * Once the cosmos bundle is bought, its toolbar button is removed and the toolbar resized.
	 */
	public void updateUIAfterPurchase() {
		if (GPBLManager.isGPBLPurchased("com.norvelin.skysafari5.cosmosbundle")) {
			cosmosCollectionBtn.setVisibility(View.GONE);
			layoutToolbar();
		}
	}

	@Override
	public void onTimeFlowChanged(boolean update) {
        if (chartView.settings.isRealTime()) {
			if (update)
				stopUpdateTimer();
			else
				startUpdateTimer();
        }
	}

	/**
	 * Labels follow state: sky cast start or stop, OneSky on or off, night vision on or off.
	 */
	private void updateMainNavSubButtonLabelsAndIcons(){
		if(SCParseUser.currentUser().getUserObservingStatus().isSkyCasting()){
			navigationSubSkyCast.setText(SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopskycasting_btn));
		}
		else{
			navigationSubSkyCast.setText(SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycast_btn));
		}
		if(SCParseUser.currentUser().getUserObservingStatusStatistics().queryingForObservingStatusStatistics()){
			navigationSubOneSky.setText(R.string.skysafari_onesky_turn_off);
		}
		else{
			navigationSubOneSky.setText(R.string.skysafari_onesky_turn_on);
		}
		if(isNightVision()){
			navigationSubNight.setText(R.string.skysafari_nighvision_disable);
		}
		else{
			navigationSubNight.setText(R.string.skysafari_nighvision);
		}
	}

	void setMainNavSubVisibility(boolean activate){
		setMainNavSubVisibility(activate, false);
	}

	/**
	 * Opening sets labels and the close icon and hides the chart-side buttons; closing shows them.
	 * Animated slides over 400 ms.
	 */
	void setMainNavSubVisibility(boolean activate, boolean animated){
	    if(activate){
	        updateMainNavSubButtonLabelsAndIcons();
			itemsBtn.setIcon(getDrawable(R.drawable.v7_close_outlined));
        }
        else{
			itemsBtn.setIcon(getDrawable(R.drawable.btn_menu));
		}
		if (animated) {
			AnimationUtils.subMenuBottomAnim(mainNavigationSubLl, activate, 400);
		}
		else {
			this.mainNavigationSubLl.setVisibility(activate ? View.VISIBLE : View.GONE);
		}
	    centerButtons.setVisibility(activate ? View.GONE : View.VISIBLE);
	    edgeButtons.setVisibility(activate ? View.GONE : View.VISIBLE);
    }

	/**
	 * Fullscreen hides the status bar, HUD labels, menu button and toolbar, shows the exit button,
	 * closes the sub menu and reapplies the bars.
	 */
	private void toggleFullScreen() {
		isFullscreen = !isFullscreen;
		toggleFullscreenFl.setVisibility(isFullscreen ? View.VISIBLE : View.GONE);
		statusBar.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
		cordFovContainer.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
		fpsLabel.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
		itemsBtn.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
		mainToolbar.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
		setMainNavSubVisibility(false);
		adjustNavButtonsForTheme();
	}

	public void setZoomButtonsVisibility(boolean visible) {
		zoomButtons.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * The Origin imaging and status controls of the main screen. Created in onCreate in the
     * Origin edition only and kept across activity recreation; null in every other edition.
     */
    static SkySafariActivityOrigin originController;

    /**
     * StarSense camera alignment; created by the scope controller when a StarSense Explorer
     * scope is connected.
     */
    SkySafariActivityStarSense starSenseController;

    /**
     * Anchor of the Origin selection menu; this activity's layouts have no such button.
     */
    SSButton selectionNameInfoButton;

    /**
     * Refreshes the Origin controls from the Origin's cached state; nothing without them.
     */
    public void updateUIForOriginState() {
        if (originController != null) {
            originController.updateUIForOriginState();
        }
    }

    /**
     * Shows a status line over the chart, in the layout that has the status label.
     */
    public void showOnScreenStatus(String statusMsg) {
        if (skyBoxStatusLabel != null) {
            showSkyBoxStatus(statusMsg);
        }
    }

    public boolean scopeControlsVisible() {
        return scopeControlView != null && scopeControlView.getVisibility() == View.VISIBLE;
    }

    /**
     * Places an image in the chart over the given field: its width and height, its orientation,
     * and the right ascension and declination of its centre.
     */
    public void drawImageInSkyChart(Bitmap image, double fieldWidth, double fieldHeight, double orientation, double ra, double dec) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        SkyChart.setTelescopeCameraImage(width, height, pixels, fieldWidth, fieldHeight, orientation, ra, dec);
        chartView.setNeedsDisplay();
    }

    /**
     * True for the monochrome and inverse monochrome chart colour styles.
     */
    public static boolean isMonochrome() {
        if (currentInstance == null || currentInstance.settings == null) {
            return false;
        }
        int colorStyle = currentInstance.settings.getColorStyle();
        return colorStyle == 1 || colorStyle == 2;
    }

    public boolean isStarSenseScope() {
        EquipmentSettings scopeSettings = getSelectedScopeSettings();
        return scopeSettings != null && scopeSettings.isStarSenseExplorerSettings();
    }

    /**
     * Launches counted so far by the rating prompt.
     */
    public int currentLaunchCount() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(LAUNCH_COUNT_KEY, 0);
    }

    /**
     * Ends tilt-to-slew; tilt-to-slew only runs once the scope controller exists.
     */
    void stopTiltToSlew() {
        if (scopeTiltToSlewBtn != null && scopeViewController != null) {
            scopeTiltToSlewBtn.stopTiltToSlew();
        }
    }

    // TelescopeConnectionListener: scopeControl reports every connection change here, and the
    // Origin controls follow it.
    @Override
    public void telescopeConnectionOpening() {
        updateUIForOriginState();
    }

    @Override
    public void telescopeConnectionOpened() {
        if (originController != null) {
            originController.handleOriginTelescopeConnectionOpened();
        }
        updateUIForOriginState();
    }

    @Override
    public void telescopeConnectionFailedWithError(int errorCode) {
        updateUIForOriginState();
    }

    @Override
    public void telescopeConnectionClosed(boolean userPressedDisconnect) {
        updateUIForOriginState();
    }

  /**
   * Schedules local alarms for planet risings, satellite flares and sky events. Every alarm takes
   * the next requestCode, and setUpLocalNotifications cancels codes from 0 up to it before
   * starting over, so each run replaces the earlier set.
   */
  static class NotificationMgr {
    private static boolean TESTING = false;
    private static int requestCode = 0;
    /**
     * Buffer size for the first pass; the second asks for at most EXCLUDE_SATS_INFOS entries,
     * which setUpLocalNotificationsFor treats as planets only.
     */
    static private int MAX_PLANET_INFOS       = 16;
    static private int EXCLUDE_SATS_INFOS     = 10;
    // Alarms set by setUpLocalNotificationsForEvent, and the Julian date of the last of them
    private static ArrayList<PendingIntent> solarEclipseIntents = new ArrayList<PendingIntent>();
    private static double solarEclipseLastJD = 0;

    /**
     * Runs only for the primary instance with notifications enabled. Cancels earlier alarms,
     * schedules planets and satellites for now and 24 hours later, moving and restoring the chart
     * date, and up to 500 sky events in the next day.
     */
    static void setUpLocalNotifications() {

      if (currentInstance == null || !currentInstance.isPrimaryInstance())
        return;

      if (!SkySafariApp.DOES_LOCAL_NOTIFICATIONS)
        return;

      double startime = Utility.currentTimeInSeconds();

      AlarmManager alarms = (AlarmManager) currentInstance.getSystemService(ALARM_SERVICE);
      Intent i = new Intent(currentInstance, AlarmHandler.class);
      for (int j = 0; j < requestCode; ++j) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(currentInstance, j, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        alarms.cancel(pendingIntent);
        pendingIntent.cancel();
      }
      requestCode = 0;

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);
      boolean showPlanets = prefs.getBoolean("ShowPlanetNotifications", false);
      boolean showSats = prefs.getBoolean("ShowSatelliteNotifications", true);
      boolean showEvents = false;
      if (SkySafariApp.DOES_EVENT_FINDER) {
        showEvents = prefs.getBoolean("ShowEventsNotifications", true);
      }

      double oldJD = SkyChart.getJulianDate();
      double jdNow = AstroLib.AACurrentUTC();
      // Julian dates, so +1 is one day later.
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

    /**
     * Each event fires at its maximum, else start, else end; positive infinity marks a missing
     * time, and none gives -1, which fireDateIsOK rejects.
     */
    private static void setUpLocalNotificationsForEvents(ArrayList<SkyEventJ> events) {
      if (events == null)
        return;
      for (SkyEventJ ev : events) {
        SkyObjectID sobj = ev.skyObjectIds[0];
        AstroLib.AACurrentUTC();
        double jdEvt = -1;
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
     * Rejects past times and, with Do Not Disturb on (default 22:00 to 08:00), times strictly
     * inside the window, which may wrap midnight. Example: 23:30 is 1410, above 1320, so rejected;
     * 08:00 is 480, not below 480, so allowed.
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

    /**
     * Entries below index 10 count as planets, from 10 up as satellites; imax and iend drop a half
     * by preference. Flares fire 3 minutes, 3/1440 day, early; risings at rise time; others get 0
     * and are filtered as past.
     */
    private static void setUpLocalNotificationsFor(BasicObjectInfo[] infos, int n) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);
      boolean showPlanets = prefs.getBoolean("ShowPlanetNotifications", false);
      boolean showSats = prefs.getBoolean("ShowSatelliteNotifications", true);
      double jdFire = 0.0;
      String note = "";
      String title = "";
      int i0 = 10;
      int imax = showPlanets ? 0 : i0;
      int iend = showSats ? n : i0;
      for (int i = imax; i < iend; ++i) {
        boolean isSatFlare = false;

        if (infos[i].objectID.name.startsWith("IRIDIUM")) {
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
          // A rising in the satellite half is flagged as a satellite.
          isSatFlare = i>=i0;
        } else {
          jdFire = 0.0;
          title = "";
          note = "";
        }
        if ((TESTING && !isSatFlare) || (!TESTING && !fireDateIsOK(jdFire)))
            continue;
        setUpLocalNotificationForObject(infos[i].objectID, jdFire, title, note, isSatFlare);
      }
    }

    /**
     * Builds a one-shot broadcast to AlarmHandler with title, body and object id fields, and sets
     * an exact wake-up alarm at the local time of jdFire, 5 seconds ahead when testing; from API
     * 23 it fires while idle too.
     */
    private static PendingIntent setUpLocalNotificationForObject(SkyObjectID sobj, double jdFire, String title, String note, final boolean isSatFlare) {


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
      PendingIntent pintent = PendingIntent.getBroadcast(currentInstance, requestCode++,i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

      DateTime fireTime = AstroLib.AAJDToDateTime(jdFire, Utility.getAdjustedTimeZone());

      Calendar time = Calendar.getInstance();
      if (TESTING)
        time.add(Calendar.SECOND, 5);
      else
        time.set((int)fireTime.year, fireTime.month-1, (int)fireTime.day, fireTime.hour, fireTime.minute, (int)fireTime.second);
      AlarmManager alarms = (AlarmManager) currentInstance.getSystemService(ALARM_SERVICE);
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
      return pintent;
    }

    /**
     * Replaces the eclipse alarms with one at each phase time of the event that is still ahead:
     * start, start of totality, maximum, end of totality and end, each naming the Sun. Returns
     * true when at least one was set. The alarms are the same for either isMono.
     */
    static boolean setUpLocalNotificationsForEvent(SkyEventJ event, boolean isMono) {
      // Earlier eclipse alarms are cancelled first, so a new call replaces them.
      cancelLocalNotificationsForSolarEclipses();
      if (currentInstance == null || event == null)
        return false;

      SkyObjectID sun = new SkyObjectID();
      SkyObjectID.setSunSkyObjectID(sun);
      double now = AstroLib.AACurrentUTC();
      double[] phaseJDs = { event.jdStart, event.jdStartTotal, event.jdMax, event.jdEndTotal, event.jdEnd };
      for (double jd : phaseJDs) {
        // Missing phases, infinite or 0, and past ones are skipped.
        if (Double.isInfinite(jd) || jd == 0 || jd < now)
          continue;
        solarEclipseIntents.add(setUpLocalNotificationForObject(sun, jd, event.title, event.description, false));
        solarEclipseLastJD = Math.max(solarEclipseLastJD, jd);
      }
      return !solarEclipseIntents.isEmpty();
    }

    /**
     * True while alarms are held and the last phase is still ahead.
     */
    static boolean hasPendingLocalNotificationsForSolarEclipses() {
      return !solarEclipseIntents.isEmpty() && solarEclipseLastJD > AstroLib.AACurrentUTC();
    }

    /**
     * The list and last date are cleared even when no activity is available to cancel the alarms.
     */
    static void cancelLocalNotificationsForSolarEclipses() {
      if (currentInstance != null) {
        AlarmManager alarms = (AlarmManager) currentInstance.getSystemService(ALARM_SERVICE);
        for (PendingIntent pendingIntent : solarEclipseIntents) {
          alarms.cancel(pendingIntent);
          pendingIntent.cancel();
        }
      }
      solarEclipseIntents.clear();
      solarEclipseLastJD = 0;
    }
  }

  /**
   * Repeats a zoom or fly step while its button is held: a press steps once and schedules run,
   * which steps and reschedules until release.
   */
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

    /**
     * Zoom buttons scale the field angle; fly buttons in orbit mode scale the home distance, or
     * the field with alt held. Outside orbit mode fly buttons only redraw.
     */
    private void doAction() {
      synchronized (chartView.renderer) {
        if (viewTouched==zoomInBtn || viewTouched==zoomOutBtn) {
          float factor = viewTouched==zoomInBtn ? 0.9345794f : 1.07f;
          SkyChart.setFieldAngle(Utility.CLIP(SkyChart.getFieldAngle() * factor, AstroLib.DEG_TO_RAD(chartView.getkZoomMinimum()), AstroLib.DEG_TO_RAD(chartView.getkZoomMaximum())));
          fovChanged();
        } else if (SkyChart.inOrbitMode()) {
          float factor = (viewTouched==flyInBtn) ? 0.9345794f : 1.07f;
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
        handler.removeCallbacks(this);
        // While lastUpdate is 0, as a press leaves it, each step waits a full period; once it
        // holds a time the wait shrinks by time already spent.
        if (lastUpdate == 0) // first time
          handler.postDelayed(this, period);
        else {
          long timeNow = System.currentTimeMillis();
          long elapsedTime = timeNow - lastUpdate;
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
        Settings settings = SkySafariActivity.getPrimaryInstance()!=null?SkySafariActivity.getPrimaryInstance().getSettings():SkySafariActivity.this.settings;
        SkySafariAudio.getInstance().playInterfaceSound(SkySafariActivity.this, zoomSound, 1.0f, settings);
        stopTimers(true);
        lastUpdate = 0;
        doAction();
      } else if (eventCode == MotionEvent.ACTION_UP || eventCode == MotionEvent.ACTION_CANCEL) {
        handler.removeCallbacks(this);
        restartTimers();
      }
      return false;
    }

    @Override
    public void run() {
      doAction();
    }
  }

}
