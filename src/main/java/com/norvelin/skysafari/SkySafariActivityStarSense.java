/*
 * Adds StarSense camera alignment to a SkySafariActivity. onCreate stores the activity, and every
 * instance method then uses it for views, settings and the window. toggleSkyBoxTracking handles
 * the scope button: it shows the unlock screen, asks whether the scope is still aligned, or
 * disconnects. installSkyBoxCamera and uninstallSkyBoxCamera mirror each other: they open or close
 * the camera and set the keep-screen-on flag, rotation, auto-zoom and sensor listeners to match.
 * Static flags keep each startup prompt to once per process, and a stored timestamp limits how
 * often the object list is highlighted.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class SkySafariActivityStarSense implements SkySafariActivityExtension {

    private static final String TAG = "SkySafariActivityStarSense";

    /**
     * Time of the last list highlight, in Utility.currentTimeInSeconds units; starting at 0 makes
     * the first elapsed value as large as the current clock reading.
     */
    private double lastSkyBoxHighlightedListSeconds = 0;

    /**
     * These flags are static, so each startup prompt shows at most once per process, even across
     * activity instances; they are never written to preferences.
     */
    private static boolean quickStartShown = false;
    private static boolean unlockShown = false;
    private static boolean brightMoonAlertShown = false;

    /**
     * Assigned only in onCreate; every instance method dereferences it, so none of them may run
     * before onCreate.
     */
    private SkySafariActivity skySafariActivity;

    static void showSkyBoxMenu() {
        SkyBoxMenuFragment f = new SkyBoxMenuFragment();
        CommonFragment.addFragment( f, R.id.mainContentView );
    }

    /**
     * Not unlocked opens the unlock screen, and an open telescope is disconnected. With a closed
     * telescope and no camera fragment showing, the alignment dialog appears; if a camera fragment
     * already exists, nothing happens.
     */
    void toggleSkyBoxTracking() {
        if (SkyBoxUnlockFragment.isUnlocked()) {
            if (!Telescope.isTelescopeOpen()) {
                if (SkyBoxCameraFragment.currentInstance == null) {
                    if (SkySafariApp.SKY_BOX) {
                        // The button stays disabled while the dialog is up, so a second tap cannot
                        // stack another dialog; the dismiss listener below turns it back on.
                        skySafariActivity.skyBoxScopeBtn.setEnabled(false);
                    }
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The neutral cancel button matches neither branch, so choosing it
                            // only closes the dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // the user is still aligned; we need to be back connected to the scope
                                if (skySafariActivity.timeFlow != null) {
                                    skySafariActivity.timeFlow.stopTimeFlowTimer();
                                }

                                // Still aligned: the scope connects directly and the camera screen
                                // is skipped.
                                SkySafariActivity.scopeControl.connectScope();
                            }

                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                // the user is going to realign; show the camera window
                                showSkyBoxCameraFragment(true);
                            }
                        }
                    };

                    SSAlertDialogBuilder builder = new SSAlertDialogBuilder(skySafariActivity);
                    builder.setTitle("StarSense");
                    builder.setMessage(skySafariActivity.getString(R.string.skyBox_needsAlignmentMsg));
                    builder.setPositiveButton(skySafariActivity.getString(R.string.skyBox_stillAlignedButton), listener);
                    builder.setNegativeButton(skySafariActivity.getString(R.string.skyBox_needsAlignmentButton), listener);
                    builder.setNeutralButton(skySafariActivity.getString(R.string.generic_app_cancel), listener);

                    if (SkySafariApp.SKY_BOX) {
                        // The dismiss listener fires however the dialog closes, whether by any
                        // button or by cancelling, so the button is always re-enabled.
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                skySafariActivity.skyBoxScopeBtn.setEnabled(true);
                            }
                        });
                    }

                    builder.show();
                }
            } else {
                SkySafariActivity.scopeControl.disconnectScope();
            }
        }
        else {
            showSkyBoxUnlockViewController();
        }
    }

    void installSkyBoxCamera() {
        // The camera is initialised before anything else in install.
        skySafariActivity.skyBox.initializeCamera();

        // Keep the screen from sleeping in SkyBox mode
        Window window = skySafariActivity.getWindow();
        if (window != null) {
            // setFlags(value, mask) with the same value and mask turns on only the keep-screen-on
            // bit and leaves other window flags alone.
            window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The stored prevent-auto-lock value is re-applied through its setter, so that setter's
        // logic runs again after the window flag changes.
        skySafariActivity.settings.setPreventAutoLock(skySafariActivity.settings.isPreventAutoLock());

        skySafariActivity.setupAllowRotation();

        skySafariActivity.skyBox.openLogFile();
        skySafariActivity.chartView.setNeedsDisplay();

        // With no telescope model selected, the camera still opens, but the telescope fields stay
        // unset and only an error is logged.
        if (SkyBoxUnlockFragment.getSkyBoxTelescopeModel() != null) {
            SkyBox.setSkyBoxTelescopeFields(SkyBoxUnlockFragment.getSkyBoxTelescopeModel());
        }
        else {
            Log.e(TAG,"No telescope model selected");
        }

        if (SkySafariApp.SKY_BOX) {
            // An empty string clears the on-screen status text.
            skySafariActivity.showOnScreenStatus("");
            skySafariActivity.stopSkyBoxScopeButtonAnimation();
            skySafariActivity.skyBoxScopeBtn.setSelected(true);
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(skySafariActivity);
        // Auto-zoom is switched on only when the preference is true or missing (default true);
        // when it is false, install leaves chart auto-zoom alone.
        if (settings.getBoolean( "SkyBoxAutoZoomKey", true )) {
            SkyChart.setSkyBoxAutoZoom(true);
        }
        // Sensor listeners are registered again as the last step of both install and uninstall,
        // after the camera state has changed.
        skySafariActivity.registerSensorListeners();
    }

    void uninstallSkyBoxCamera() {
        skySafariActivity.skyBox.closeCamera();

        // restore the auto-lock state now
        Window window = skySafariActivity.getWindow();
        if (window != null) {
            // A value of 0 with the keep-screen-on mask clears only that bit.
            window.setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (SkySafariApp.SKY_BOX) {
            skySafariActivity.showOnScreenStatus(skySafariActivity.getString(R.string.SkyBoxStatusReadyToObserve));
            skySafariActivity.startSkyBoxScopeButtonAnimation();
            skySafariActivity.skyBoxScopeBtn.setSelected(false);
        }

        skySafariActivity.settings.setPreventAutoLock(skySafariActivity.settings.isPreventAutoLock());

        skySafariActivity.setupAllowRotation();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(skySafariActivity);
        // The same preference gate as in install keeps the two paths symmetric: if the user
        // disabled auto-zoom, uninstall does not touch it either.
        if (settings.getBoolean( "SkyBoxAutoZoomKey", true )) {
            SkyChart.setSkyBoxAutoZoom(false);
        }

        skySafariActivity.registerSensorListeners();
    }

    // shows the camera fragment unless it is already being shown
    void showSkyBoxCameraFragment(boolean inNeedsConnect) {

        // StarSense mode means a StarSense scope with the telescope open. The camera is released
        // here, but uninstall does not disconnect the scope.
        if (isStarSenseModeActive()) {
            // close the camera before the camera view is launched
            uninstallSkyBoxCamera();
        }

        // If a camera fragment already exists, no second one is added, and the existing fragment
        // keeps its earlier needsConnect value.
        if (SkyBoxCameraFragment.currentInstance == null) {
            SkyBoxCameraFragment f = new SkyBoxCameraFragment();
            f.setNeedsConnect(inNeedsConnect);
            CommonFragment.addFragment(f, R.id.mainContentView);
        }
    }

    void showSkyBoxUnlockViewController() {
        SkyBoxUnlockFragment f = new SkyBoxUnlockFragment();
        f.equipmentSettings = skySafariActivity.getSelectedScopeSettings();

        CommonFragment.addFragment(f, R.id.mainContentView);
    }

    /**
     * At most one prompt is shown per call, in priority order. For example, with a launch count of
     * 1 and the app still locked, the first call shows the quick start and the second shows the
     * unlock screen. A third call shows the moon alert only if the moon is bright.
     */
    void showStarSenseExplorerQuickStart() {

        // 1) show quickstart once during the first 3 launches
        // 2) otherwise show unlock once when not unlocked
        // 3) otherwise show moon alert once if the moon is bright
        if(skySafariActivity.currentLaunchCount() < 3 && !quickStartShown) {
            // The flag is set before the fragment is added, so a repeated call cannot add a second
            // quick start.
            quickStartShown = true;
            SkyBoxQuickStartFragment f = new SkyBoxQuickStartFragment();
            f.inStartupMode = true;
            CommonFragment.addFragment(f, R.id.mainContentView);
        } else if (!unlockShown  && !SkyBoxUnlockFragment.isUnlocked()) {
            unlockShown = true;
            showSkyBoxUnlockViewController();
        } else if (!brightMoonAlertShown && SkyChart.isTheMoonBright()) {
            brightMoonAlertShown = true;
            Utility.showAlert(skySafariActivity, skySafariActivity.getString(R.string.skyBox_brightMoonTitle), skySafariActivity.getString(R.string.skyBox_brightMoonMsg),null);
        }
    }

    /**
     * Example: a call 30 s after the last highlight does nothing and keeps the old timestamp. At
     * 90 s the list is highlighted without an update offer. At 4000 s, which exceeds 3600, it is
     * highlighted with the offer.
     */
    void highlightSkyBoxObjectListIfNecessary() {
        // only highlight the list in SkyBox builds and once 60 seconds have elapsed
        if (SkySafariApp.SKY_BOX) {
            double secs = Utility.currentTimeInSeconds();
            double secSinceLastList = (secs - lastSkyBoxHighlightedListSeconds);
            if (secSinceLastList > 60.0) {

                // offer an update if more than an hour has elapsed
                boolean shouldOfferUpdate = secSinceLastList > 3600.0;

                skySafariActivity.highlightSkyBoxObjectList(shouldOfferUpdate);

                // The timestamp moves only when a highlight actually happens, so skipped calls
                // never push the 60-second window back.
                lastSkyBoxHighlightedListSeconds = secs;
            }
        }
    }

    /**
     * Returns false when no activity instance exists, so callers can use this static method before
     * any activity is created.
     */
    static boolean isStarSenseModeActive() {
        if (SkySafariActivity.currentInstance == null) {
            return false;
        }
        return SkySafariActivity.currentInstance.isStarSenseScope() && Telescope.isTelescopeOpen();
    }

    /**
     * The activity is stored before the mode check because later calls depend on it.
     */
    @Override
    public void onCreate(SkySafariActivity activity) {
        skySafariActivity = activity;

        if (isStarSenseModeActive()) {
            // The activity's SkyBox may already have the camera open; it is closed and
            // initialised again rather than reused.
            if (skySafariActivity.skyBox.isCameraInitialized()) {
                skySafariActivity.skyBox.closeCamera();
            }
            skySafariActivity.skyBox.initializeCamera();
        }
    }

}
