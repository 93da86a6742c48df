package com.norvelin.skysafari;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Main chart screen. It implements many listener interfaces so it can register itself directly for
 * clicks, layout, insets, menus, dismissals, user data, downloads and time flow.
 */
public class SkySafariActivity extends AppActivity implements
        Constants, DialogInterface.OnDismissListener, MediaPlayer.OnCompletionListener, View.OnClickListener,
        View.OnLayoutChangeListener, OnApplyWindowInsetsListener,
        PopupMenu.OnMenuItemClickListener, PopupWindow.OnDismissListener, ObservingListPickedListener,
        UserDataListener, ElementsDownloaderCallback, TimeFlow.OnJulianDateChangedListener,
        TimeFlow.OnTimeFlowChangedListener {
    /**
     * Set at the start of every onCreate, so it refers to the most recently created instance, not
     * necessarily one still visible.
     */
    public static SkySafariActivity currentInstance;
    WindowInsetsCompat windowInsets;

    RelativeLayout mainContentView;
    ChartView chartView;
    FrameLayout chartViewHolder;

    View leftButtons;

    LinearLayout zoomButtons;
    SSButton zoomInBtn, zoomOutBtn;

    LinearLayout flyButtons;
    SSButton flyInBtn, flyOutBtn;

    View centerButtons;
    SSButton homeBtn;
    SSButton currentListBtn;

    SSButton recordBtn;
    SSButton downloadProgressBtn;
    SSButton toggleToolbarBtn;
    SSButton toggleSkyCastButton;
    FrameLayout toggleSkyCastButtonContainer;
    FrameLayout toggleSkyCastButtonSubContainer;
    SSButton oneSkyButton;
    FrameLayout toggleOneSkyButtonContainer;
    FrameLayout toggleOneSkyButtonSubContainer;
    SSTextView skyCastFollowersBadge;
    SSTextView oneSkyActiveUsersBadge;
    CircularProgressIndicator downloadProgressIndicator;
    View edgeButtons;

    ViewAnimator statusBar;
    View statusLabels;
    TextView dateTimeLabel, locationLabel;
    ImageButton statusbarCompass;
    TextView statusInfoLabel;

    RelativeLayout cordFovContainer;
    TextView centerCoordsLabel;
    TextView fovLabel;
    TextView fpsLabel;
    ImageButton onScreenInfoBtn;

    FrameLayout toggleFullscreenFl;
    SSButton toggleFullscreen;

    ArrayList<SSButton> toolbarBtns;
    HorizontalScrollView mainToolbar;
    LinearLayout mainNavigationSubLl;
    SSButton itemsBtn, cosmosCollectionBtn, apolloMissionsBtn, searchBtn, infoBtn, settingsBtn,
            centerBtn, tonightBtn, calendarBtn, shareBtn, liveSkyBtn, nightVisionBtn;
    SSButton selectionBtn, timeFlowBtn, observeBtn;
    SSButton scopeBtn, compassBtn, focuserBtn;
    SSButton helpBtn;
    SSButton navigationSubNight, navigationSubFullscreen, navigationSubOneSky, navigationSubSkyCast,
            navigationSubShare, navigationSubHelp, navigationSubSettings;

    /* scope slew*/
    View scopeControlView;
    View scopeControlMainView;
    View scopeControlCEConnectView;
    View scopeControlCEAlignView;
    View scopeSlewPadHolder;
    SplitSlewPad scopeLeftSlewPad;
    SplitSlewPad scopeRightSlewPad;
    SplitSlewPad scopeTiltToSlewBtn;

    DisplayMetrics metrics;

    TimeFlow timeFlow;

    Settings settings;

    SensorFusion sensorFusion;

    /* update timer */
    Handler updateTimer;
    Runnable updateTimerTask;
    boolean updateTimerRunning;

    private Sensor magnetometer;

    static SkySafariActivityScopeControl scopeControl;

    /* meteor shower timer */
    Handler meteorShowerTimer;
    Runnable meteorShowerTimerTask;
    boolean meteorShowerTimerRunning;

    /* for SkyBox menu */
    ImageButton skyBoxMenuBtn;
    ImageButton skyBoxTonightBtn;
    ImageButton skyBoxScopeBtn;
    ImageButton skyBoxSearchBtn;
    Button skyBoxInfoBtn;
    TextView skyBoxStatusLabel;
    Handler skyBoxStatusHandler;

    boolean skyWeekMode;
    boolean justCreated;

    boolean waitingForLayout;

    boolean readyToDraw; // onCreate is complete

    private LicenseChecker_LVL licenseChecker;

    private KeyboardLayoutListener keyboardLayoutListener;

    // SkySafari won't function without an SDCard
    boolean hasSDCard;

    private boolean hasCurrentList;

    // ***************************************************************************** onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentInstance = this;

        // The native sky chart is created only while its pointer is 0. A recreated activity
        // therefore reuses the existing chart rather than building a second one.
        if (SkyChart.getCSkyChartPtr() == 0) {
            Log.d("SkySafari", "Calling createSkyChart");
            SkyChart.createSkyChart(this);
        }

        // Keeps the soft keyboard hidden when the activity starts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Settings.setGuideSettings(false);
        setupSkyLanguage();

        updateTimer = new Handler();
        // Reposts itself every 1000 ms while updateTimerRunning is true. Clearing the flag ends
        // the loop at the next tick instead of removing the pending callback.
        updateTimerTask = new Runnable() {
            public void run() {
                if (updateTimerRunning) {
                    updateChart();
                    updateTimer.postDelayed(updateTimerTask, 1000);
                }
            }
        };

        // scopeControl is static, so it outlives activity recreation and is constructed only on
        // the first onCreate that finds it null.
        if (scopeControl == null) {
            scopeControl = new SkySafariActivityScopeControl();
        }

        meteorShowerTimer = new Handler();
        // Redraws every 100 ms, about ten frames a second, while meteorShowerTimerRunning is true.
        // It dereferences chartView, so it must not run before chartView is created below.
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
        // Without storage the method returns here, so every view, chartView, settings and timeFlow
        // field stays null for this instance, and only the static and timer fields above are set.
        if (!hasSDCard) return;

        createDocumentsDir();

        // The two layouts hold different views, so only the matching branch below looks up IDs.
        // Fields belonging to the other branch stay null.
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

        // Like the sky chart, the native telescope connection is set up only when no telescope
        // pointer exists yet.
        if (Telescope.getCTelescopePtr() == 0)
            SkyChart.setTelescopeConnection(Telescope.nativeTelescopeInit());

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

            scopeControlView = findViewById(R.id.scopeControlView);
            scopeControlMainView = findViewById(R.id.scopeControl_mainView);
            scopeControlCEConnectView = findViewById(R.id.scopeControl_ceConnectView);
            scopeControlCEAlignView = findViewById(R.id.scopeControl_ceAlignView);

            scopeSlewPadHolder = findViewById(R.id.scopeSlewPadHolder);
            scopeLeftSlewPad = (SplitSlewPad)findViewById(R.id.scopeLeftSlewPad);
            scopeRightSlewPad = (SplitSlewPad)findViewById(R.id.scopeRightSlewPad);
            // Both pads and the tilt button share one class. These flags tell the instances apart
            // and are set before any touch can reach them.
            scopeLeftSlewPad.isLeftPad = true;

            scopeTiltToSlewBtn = (SplitSlewPad)findViewById(R.id.scopeTiltToSlewBtn);
            scopeTiltToSlewBtn.isTiltToSlew = true;

            // When the feature is off, the button is removed from its parent rather than hidden,
            // so it takes no layout space. onScreenInfoBtn still refers to the detached view.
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

            // Sizes are in dp scaled by scaledDensity. With a scaledDensity of 2.0, phone pads are
            // 100 px wide and 280 px tall, and tablet pads are 120 by 560.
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

            // Without a magnetometer the compass button becomes fully transparent, but it stays in
            // the toolbar and keeps its click listener.
            if (magnetometer == null) {
                compassBtn.setAlpha(0);
            }

            // Every button in this list gets haptic feedback and this activity as its click
            // listener. A toolbar button left out of the list gets neither here, which is why
            // itemsBtn is registered separately above.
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

            configureToolbar();

            // GregorianCalendar months are zero-based, so the middle argument is one less than the
            // calendar month. Once the current date is past that day, the Apollo missions button
            // is hidden.
            GregorianCalendar calendar1 = new GregorianCalendar(2019, 7, 3);
            Date hideApolloMissions = calendar1.getTime();
            if (new Date().after(hideApolloMissions)) {
                apolloMissionsBtn.setVisibility(View.GONE);
            }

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

        // Settings are created and attached to chartView before the time flow starts and before
        // any view intent is handled.
        settings = new Settings(this, true);
        chartView.settings = settings;
        timeFlow.setChartView(chartView);
        timeFlow.start();

        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            handleIntent(intent);
        }

        // If settings were already loaded, by the constructor or by handleIntent above, the
        // defaults are not read. This keeps intent-supplied settings from being overwritten.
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
                    if (x > width / 3.0f && x < width * 2.0f / 3.0f) {
                        showStatusObjectInfo(true);
                    }
                }
                return true;
            }
        };

        // statusBar is only looked up in the non-SkyBox branch, so it is null for SkyBox and needs
        // this check.
        if (statusBar != null) {
            statusBar.setOnTouchListener(onTouchListener);
        }

        if (!SkySafariApp.SKY_WEEK)
            ObjectListMgr.loadHistory();

        // Marks onCreate as complete (see the field comment) before the first redraw is requested.
        readyToDraw = true;

        chartView.setNeedsDisplay();

        adjustUIForAppTheme();

        // These builds, secondary instances and theme-switch launches skip the license check.
        // SkyBox waits 500 ms and then runs its compatibility check instead of the post-license
        // tasks.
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
            // On a real device doPostLicenseTasks is not called here directly. Only the emulator
            // path calls it.
            if (!Utility.isRunningOnEmulator()) {// No license check on the emulator
                licenseChecker = new LicenseChecker_LVL();
                licenseChecker.checkLicense(this);
            } else {
                doPostLicenseTasks();
            }
        }

        if (SkySafariApp.SKY_WEEK || !isPrimaryInstance()) {
            findViewById(R.id.main_toolbar_content).setVisibility(View.GONE);
            if (SkySafariApp.SKY_WEEK)
                setZoomButtonsVisibility(false);
        }

        if (SkySafariApp.SKY_PORTAL && SkySafariData.getInstance().assetsDownloaded()) {
            showCEQuickHelp();
        }

        // Applies configuration-dependent layout once at start-up, since the system calls
        // onConfigurationChanged only for later changes.
        onConfigurationChanged(getResources().getConfiguration());

        if (SkySafariApp.SKY_PORTAL) {
            // Naked-eye-only drawing is switched on whenever no telescope is open at creation, and
            // off when one is.
            if (Telescope.isTelescopeOpen()) // On startup only
                SkyChart.setDrawNakedEyeObjectsOnly(false);
            else
                SkyChart.setDrawNakedEyeObjectsOnly(true);
        }

        mainContentView.addOnLayoutChangeListener(this);

        // Layout callbacks run later on the main thread, so setting this flag after the listener
        // is registered still comes before the first onLayoutChange.
        waitingForLayout = true;

        if (skyWeekMode) {
            // Caps the star magnitude limit at 7.0. A limit of 9.5 becomes 7.0, while a limit of
            // 6.0 is left unchanged.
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

        // A notification is shown only when the launch extras carry a non-null title. Extras
        // without one are only logged above.
        if (extras != null && extras.getString("com.norvelin.skysafari.NotificationTitle", null) != null) {
            Log.i("NotificationMgr", "Showing notification from onCreate()");
            showNotification(extras);
        }

        // This activity listens for two keys: the end of user data loading and the completion of
        // observing-list data.
        if (SCParse.doesParse()) {
            SCParse.inst().setActivity(this);
            UserData.currentUserData().addFetchedDataListenerForKey(this, UserData.DATA_LOAD_FINISHED);
            UserData.currentUserData().addFetchedDataListenerForKey(this, ObservingList.getDataCompleteKey());
        }
        // Starts as an empty insets object, so windowInsets is never null before real insets
        // arrive.
        windowInsets = new WindowInsetsCompat.Builder().build();

        // The keyboard layout listener is added only if night vision is on at creation. Turning
        // night vision on later does not add it here.
        if (isNightVision()) {
            keyboardLayoutListener = new KeyboardLayoutListener();
            getWindow().getDecorView().addOnLayoutChangeListener(keyboardLayoutListener);
        }

        updateSelectedObject();

        // Five seconds after creation the chart is redrawn and requests focus, taking focus back
        // from any view that claimed it during setup.
        final Runnable fixChartViewFocus = new Runnable() {
            @Override
            public void run() {
                chartView.setNeedsDisplay();
                chartView.requestFocus();
            }
        };

        Utility.runAfterDelay(fixChartViewFocus, 5000);
    }
}
