/*
 * Turns the cached Origin state into the main screen's imaging controls: status text, button
 * icons, the initialization buttons and a draggable picture-in-picture preview, and it reacts to
 * taps on those controls. Most refreshes go through updateUIForOriginState, which reads
 * Origin.stateEnumFromCache() and then updates the status text, initialization buttons, status
 * icon, preview and go-to button in turn. Incoming telescope messages arrive in onOriginMessage,
 * which dispatches by payload type to handlers and then triggers that same refresh. Image and
 * imaging-list ids that may still need downloading are kept in two string sets in default
 * SharedPreferences; on connection the code asks the telescope about them and warns when the
 * replies show downloadable results. A one-second Handler countdown and a few static flags drive
 * the reconnect display and keep dialogs from repeating.
 */
package com.norvelin.skysafari;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.ImagingScheduleArrayMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on SkySafariActivityImaging, whose image fields (currentLiveImage,
 * currentStackedMasterImage and the download and processing flags) it reads. It is its own click,
 * touch, download and message listener, so onCreate and resumeOriginMessageListening register this
 * one object with the views and with SkySafariAppOrigin, and onClick and onTouch tell the sources
 * apart by comparing view references.
 */
public class SkySafariActivityOrigin extends SkySafariActivityImaging implements View.OnClickListener, View.OnTouchListener, Origin.OnFileDownloadedListener, Origin.OnMessageListener {

    public static final String ORIGIN_SHOW_HIGHLIGHTED_OBJECTS = "ShowHighlightedObjects";

    private final static String TAG = "SkySafariActivityOrigin";

    /**
     * Static, so the automatic quick start is offered at most once per process even if this object
     * is recreated; showCelestronOriginQuickStart sets it.
     */
    static boolean quickStartAlreadyShown = false;
    /**
     * Set just before the factory-calibration alert is shown, so later calibration reports in the
     * same process are ignored.
     */
    static boolean alreadyShowedNotFactoryCalibratedMessageOnce = false;
    /**
     * True while the undownloaded-list alert is on screen; every button of that alert clears it,
     * so at most one such alert is open at a time.
     */
    static boolean suppressWarningAboutUndownloadedImageList = false;
    private static String previousStatusString;

    /**
     * Set when a filter query is sent on connection; handleOriginCameraGetFilter acts only while
     * it is true and clears it once a filter name is cached, so the Nebula prompt appears at most
     * once per query.
     */
    boolean checkForNebulaFilterAndWarn;
    SSButton scopeGoToBtn;
    SSButton originStatusBtn;
    SSButton slewToRADecButton;
    SSButton slewRateButton;
    ImageView originPictureInPictureView;
    SSTextView originPictureInPictureLabel;
    CircularProgressIndicator connectionProgressIndicator;
    RelativeLayout pipRl;
    SSButton pipDockBtn;
    SSButton pipUndockBtn;
    SSButton reInitializeScopeBtn;
    SSButton cancelInitializationBtn;
    SSButton galleryBtn;
    SSButton imagingBtn;
    SSButton navigationImagingLists;
    SSButton navigationReCenterScope;
    SSButton navigationShowScopeControls;
    SSButton navigationTonightsSchedule;

    /**
     * Countdown pieces: startCountdownAnimationWithSeconds creates the Handler and a
     * self-reposting Runnable, and decrementOriginRestartCounterAndupdateUIForOriginState nulls
     * both when the count reaches zero, which is what ends the reposting.
     */
    private Runnable originRestartTask;
    private Handler originRestartTimer;
    boolean originRestartTimerRunning;
    /**
     * Seconds left before reconnecting; read by statusStringForOriginStatusUNKNOWN and
     * updateOriginStatusButton, which show a count only while it is above zero.
     */
    int originRestartSeconds;
    SSTextView countdownTV;

    public int highlightedListRank;
    /**
     * While true, the Cancel Initialization button shows its cancelling text and stays disabled.
     * It is set on a halt request and cleared by a new initialization or by the default branch of
     * updateOriginInitializeButton.
     */
    public boolean isCancellingInitialization;
    /**
     * Both flags freeze the dock/undock button visibility in updateOriginPIP while the preview is
     * moving, since its translation then says nothing stable about being docked.
     */
    public boolean isPictureInPictureAnimatingMove;
    public boolean isPictureInPictureDragging;
    /**
     * Marks that no pointer is tracked; onTouch compares pipActivePointerId against it.
     */
    private final int INVALID_POINTER_ID = -1;
    private int pipActivePointerId;
    /**
     * Raw screen coordinates: the initial pair measures total travel for tap detection, the last
     * pair gives the per-event drag delta.
     */
    private float pipInitialTouchX, pipInitialTouchY, pipLastTouchX, pipLastTouchY;
    /**
     * Pinch factor kept by ScaleListener, clamped to the range 0.1 to 5.0.
     */
    private float scaleFactor = 1.f;
    private ScaleGestureDetector scaleDetector;

    /**
     * Docked horizontal offset of the preview container in pixels: chart button size minus preview
     * width minus 10. With a 132 px button and a 300 px preview this gives 132 - 300 - 10 = -178,
     * a shift to the left; without an activity it falls back to 150.
     */
    public float pipDockedTranslationX() {
        return ((SkySafariActivity.currentInstance != null) ?
                SkySafariActivity.currentInstance.getResources().getDimensionPixelSize(R.dimen.chart_btn_size) - SkySafariActivity.currentInstance.getResources().getDimensionPixelSize(R.dimen.pip_width) - 10 : 150);
    }

    /**
     * Exact float comparison works because the dock animation ends exactly at
     * pipDockedTranslationX() with Y at 0; after any drag the translation is almost never equal,
     * so a dragged preview counts as undocked.
     */
    public boolean isPIPDocked() {
        return (pipRl.getTranslationX() == pipDockedTranslationX() && pipRl.getTranslationY() == 0);
    }

    /**
     * Returns null when neither image exists, which makes updateOriginPIP hide the preview.
     */
    public Bitmap getImageForPIP() {

        //  Prefer the stacked image while acquiring an image (1) or running an imaging list (2).
        int originState = Origin.stateEnumFromCache();
        boolean preferStackedImage = ((originState == 1) || (originState == 2));

        // The stacked image wins only if one exists; otherwise the live frame is shown even in
        // states 1 and 2.
        return ((currentStackedMasterImage != null) && preferStackedImage) ? currentStackedMasterImage : currentLiveImage;
    }

    /**
     * Replaces the bitmap only when there is one, so a null image leaves the previous bitmap in
     * the view while updateOriginPIP hides the container.
     */
    @Override
    public void updateOriginPIPImage() {

        Bitmap pipImage = getImageForPIP();
        if (pipImage != null) {
            originPictureInPictureView.setImageBitmap(pipImage);
        }
        updateOriginPIP();
    }

    /**
     * Recomputes visibility from getImageForPIP on every call and keeps exactly one of the dock
     * and undock buttons visible: dock when undocked, undock when docked.
     */
    public void updateOriginPIP() {

        Bitmap pipImage = getImageForPIP();
        if (pipImage == null) {
            pipRl.setVisibility(View.GONE);
        } else {
            pipRl.setVisibility(View.VISIBLE);
            // Skipped mid-animation or mid-drag; onAnimationEnd and later refreshes set the
            // buttons once the preview has settled.
            if ((!isPictureInPictureAnimatingMove) && (!isPictureInPictureDragging)) {
                pipDockBtn.setVisibility((isPIPDocked()) ? View.GONE : View.VISIBLE);
                pipUndockBtn.setVisibility((isPIPDocked()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Toggles position: a docked preview animates to translation (0, 0), and any other position,
     * including a dragged one, animates to the docked offset. Both buttons are hidden first, and
     * onAnimationEnd restores the right one through updateOriginPIP.
     */
    void dockOrUndockPIP() {

        float  dockTX = (isPIPDocked()) ? 0 : pipDockedTranslationX();

        pipDockBtn.setVisibility(View.GONE);
        pipUndockBtn.setVisibility(View.GONE);
        // The listener is attached to the view's shared ViewPropertyAnimator and stays on it,
        // which is why the drag code in onTouch clears it with setListener(null) before its own
        // zero-length moves.
        pipRl.animate().translationX(dockTX).translationY(0f)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Blocks updateOriginPIP from showing a dock button while the preview is
                        // in motion.
                        isPictureInPictureAnimatingMove = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isPictureInPictureAnimatingMove = false;
                        // Re-reads the final translation so isPIPDocked picks the right button.
                        SkySafariActivityOrigin.this.updateOriginPIP();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) { }

                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                });
    }

    /**
     * The dock and undock buttons both route here; the direction comes from the current position,
     * not from which button was tapped.
     */
    public void originPIPCloseButtonTapped() {
        dockOrUndockPIP();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    Rect constrainOriginPIPFrame() {

        Rect resultRect = new Rect();

        return resultRect;
    }

    /**
     * Reached from onClick, and from performClick in onTouch when a touch did not count as a drag.
     */
    public void originPipTapped() {
        showImaging();
    }

    public void originPipPanned() { }

    /**
     * Opens the image capture screen in the main content container.
     */
    void showImaging() {
        CommonFragment.addFragment(new ImageCaptureFragment(), R.id.mainContentView);
    }

    /**
     * The go-to button doubles as a stop button: while slewing or in the centering state a tap
     * stops the telescope, otherwise it asks scopeControl to slew. The icon refresh afterwards
     * uses the same condition, so icon and action stay in step; with no telescope open only the
     * refresh runs.
     */
    void slewScopeOrCancelInProgress() {

        if (Telescope.isTelescopeOpen()) {
            int originState = Origin.stateEnumFromCache();
            //  State 3 is centering on a target.
            if ((Telescope.isTelescopeSlewing()) || (originState == 3)) {
                Telescope.stopTelescope();
            } else {
                SkySafariActivity.scopeControl.slewScope();
            }
        }
        updateOriginScopeGoToButton();
    }

    public void originCancelInitializationButtonTapped() {

        if (Telescope.isTelescopeOpen()) {

            int stateEnum = Origin.stateEnumFromCache();
            //  State 5 is initializing.
            if (stateEnum == 5) {
                // Only requests a halt; the state stays 5 until the telescope reports otherwise,
                // which is why the flag below keeps the button locked.
                OriginApi.send_TaskControllerHaltTasks();

                //
                //  Lock the Cancel Initialization button until the
                //  Origin leaves the initializing state.
                //
                isCancellingInitialization = true;
            } else {
                //
                //  Not initializing: start the initialization again.
                //
                isCancellingInitialization = false;
                // Reached when the button is tapped in any other state, which
                // updateOriginInitializeButton normally prevents by hiding the button outside
                // state 5.
                Telescope.celestronOriginRunInitialization();
            }
        }
        // Runs even without an open telescope, so the buttons get hidden in that case.
        updateOriginInitializeButton();
    }

    /**
     * Ignored while already initializing (state 5); a new run clears isCancellingInitialization so
     * the cancel button becomes active again. The refresh runs only when a telescope is open.
     */
    public void originReInitializeButtonTapped() {

        if (Telescope.isTelescopeOpen()) {

            int stateEnum = Origin.stateEnumFromCache();
            if (stateEnum != 5) {

                isCancellingInitialization = false;
                Telescope.celestronOriginRunInitialization();
            }
            updateOriginInitializeButton();
        }
    }

    /**
     * With a telescope open this shows the status screen; otherwise it shows a dialog whose
     * choices depend on whether scopeControl is holding off a reconnect.
     */
    public void originStatusButtonTapped() {

        if (Telescope.isTelescopeOpen()) {
            CommonFragment.addFragment(new ScopeStatusFragment(), R.id.mainContentView);
        } else if (SkySafariActivity.currentInstance != null) {
            SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;
            String title;
            String message;
            if ((SkySafariActivity.scopeControl != null) && (SkySafariActivity.scopeControl.delayedOriginReconnect)) {
                title = scopeActivity.getString(R.string.originstatus_waiting_to_reconnect);
                message = scopeActivity.getString(R.string.originstatus_waiting_to_reconnect_msg);
                // The positive button calls reconnectOrigin right away instead of waiting out the
                // delay.
                Utility.showAlertOKCancel(SkySafariActivity.currentInstance, title, message,
                        scopeActivity.getString(R.string.originstatus_attempt_to_connect_btn),
                        scopeActivity.getString(R.string.generic_app_cancel),
                        (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                SkySafariActivity.scopeControl.reconnectOrigin();
                            }
                        });
            } else {
                title = scopeActivity.getString(R.string.originstatus_no_telescope_connection);
                message = scopeActivity.getString(R.string.originstatus_waiting_to_reconnect_msg);
                // Positive connects, neutral opens the Wi-Fi settings screen, cancel does nothing.
                Utility.showAlertOKCancelNeutral(SkySafariActivity.currentInstance, title, message,
                        scopeActivity.getString(R.string.generic_app_connect),
                        scopeActivity.getString(R.string.generic_app_cancel),
                        scopeActivity.getString(R.string.origin_settings_wifi),
                        (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                SkySafariActivity.scopeControl.connectOrigin();
                            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                                CommonFragment.addFragment(new ScopeOriginWifiFragment(), R.id.mainContentView);
                            }
                        });
            }
        }
    }

    /**
     * Starts a once-per-second tick on a Handler bound to the calling thread's Looper. With
     * seconds = 3 the UI is refreshed at about 1 s (2 left), 2 s (1 left) and 3 s (0 left), after
     * which the timer fields are cleared and reposting stops.
     */
    public void startCountdownAnimationWithSeconds(int seconds) {

        originRestartSeconds = seconds;
        originRestartTimerRunning = true;
        originRestartTimer = new Handler();
        originRestartTask = new Runnable() {
            @Override
            public void run() {
                // The running flag and the null check let the decrement end the loop from inside
                // the tick: once it nulls originRestartTimer, this tick posts nothing more.
                if (originRestartTimerRunning) {
                    decrementOriginRestartCounterAndupdateUIForOriginState();
                    if (originRestartTimer != null) {
                        originRestartTimer.postDelayed(originRestartTask, 1000);
                    }
                }
            }
        };
        // The first tick is also delayed, so the starting count stays on screen for a full second.
        originRestartTimer.postDelayed(originRestartTask, 1000);
    }

    /**
     * Called on every tick; the UI refresh also runs on the last tick, so the count is removed
     * when it reaches zero.
     */
    void decrementOriginRestartCounterAndupdateUIForOriginState() {

        originRestartSeconds--;
        if (originRestartSeconds <= 0) {
            originRestartTimerRunning = false;
            // Removes any pending post and drops both references; the Runnable checks
            // originRestartTimer for null before reposting.
            originRestartTimer.removeCallbacks(originRestartTask);
            originRestartTimer = null;
            originRestartTask = null;
        }
        updateUIForOriginState();
    }

    /**
     * Started only by the disconnected branches of updateOriginStatusButton; stopped whenever a
     * state is known or no connection is being attempted.
     */
    public void startOriginRingAnimation() {
        connectionProgressIndicator.setVisibility(View.VISIBLE);
    }

    public void stopOriginRingAnimation(){
        connectionProgressIndicator.setVisibility(View.GONE);
    }

    /**
     * Returns the cached ready flag only while a telescope is open; a closed telescope always
     * reads as not ready.
     */
    boolean isOriginConnectedAndInitialized() {
        return (Telescope.isTelescopeOpen()) ? Origin.getCachedOriginIsReady() : false;
    }

    /**
     * Builds text such as "<initializing>: 42%, <aligning>…" from the cached task status. The
     * percentage is truncated to an integer (42.9 becomes 42), then steps 1, 2 and 3 add the
     * moving, aligning or focusing text. Any other step leaves just the percentage, and missing
     * initialization info leaves the bare text.
     */
    String statusStringForOriginStatusInitializing() {

        if (SkySafariActivity.currentInstance == null) {
            return "";
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        String  status = scopeActivity.getString(R.string.origin_status_initializing);

        OriginApi.TaskControllerGetStatusResponseNotificationPayload statusPayload = new OriginApi.TaskControllerGetStatusResponseNotificationPayload();
        // Filled from the last cached status; nothing is sent to the telescope here.
        statusPayload.initializeFromCache();
        OriginApi.InitializationInfoType initializationInfo = statusPayload.getInitializationInfo();
        if (initializationInfo != null) {
            status = String.format("%s: %d%%", status, initializationInfo.getPercentageComplete());

            String stepStatus = null;
            int currentStep = initializationInfo.getCurrentStep();
            if (currentStep == 3) {
                stepStatus = scopeActivity.getString(R.string.origin_status_initializing_focusing);
            } else if (currentStep == 2) {
                stepStatus = scopeActivity.getString(R.string.origin_status_initializing_aligning);
            } else if (currentStep == 1) {
                stepStatus = scopeActivity.getString(R.string.origin_status_initializing_moving);
            }
            if (stepStatus != null) {
                status = String.format("%s, %s\u2026", status, stepStatus);
            }
        }
        return status;
    }

    /**
     * Plain focusing text; no progress details are read.
     */
    String statusStringForOriginStatusFocusing() {
        if (SkySafariActivity.currentInstance == null) {
            return "";
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        String  status = scopeActivity.getString(R.string.origin_status_focusing);

        return status;
    }

    /**
     * Refines the centering text from the cached centering status: 0, 1 and 2 select the slewing,
     * aligning and focusing texts, -1 keeps the generic centering text, and any other value also
     * gives the generic text. The result always goes through the ellipsis template.
     */
    String statusStringForOriginStatusCenteringTarget() {

        if (SkySafariActivity.currentInstance == null) {
            return "";
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        String  status = scopeActivity.getString(R.string.origin_status_centeringtarget);

        OriginApi.CenteringInfoType centeringInfo = OriginApi.TaskControllerGetStatusResponseNotificationPayload.getCenteringInfoFromCache();
        if (centeringInfo != null) {
            int centeringStatus = centeringInfo.getCenteringStatus();
            if (centeringStatus == 0) {
                status = scopeActivity.getString(R.string.origin_status_slewing);
            } else if (centeringStatus == 1) {
                status = scopeActivity.getString(R.string.origin_status_aligning);
            } else if (centeringStatus == 2) {
                status = scopeActivity.getString(R.string.origin_status_focusing);
            } else if (centeringStatus != -1) {
                status = scopeActivity.getString(R.string.origin_status_centeringtarget);
            }
        }

        status = String.format(scopeActivity.getString(R.string.origin_status_ellipses_suffix), status);

        return status;
    }

    /**
     * Without alignment info, or with zero points, the aligning text just gets "..." appended; the
     * zero check also keeps the division below from dividing by zero.
     */
    String statusStringForOriginStatusAligning() {

        if (SkySafariActivity.currentInstance == null) {
            return "";
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        String  status = scopeActivity.getString(R.string.origin_status_aligning);

        OriginApi.AlignmentInfoType alignmentInfo = OriginApi.TaskControllerGetStatusResponseNotificationPayload.getAlignmentInfoFromCache();
        if ((alignmentInfo != null) && (alignmentInfo.getNumPoints() > 0)) {
            float   percentComplete = 100.0f * (float)(alignmentInfo.getNumPoints() - alignmentInfo.getNumPointsRemaining()) / (float)(alignmentInfo.getNumPoints());
            status = String.format("%s: : %.0f%%", status, percentComplete);
        } else {
            status = String.format("%s...", status);
        }
        return status;
    }

    /**
     * Starts with the acquiring text plus an ellipsis. Once the cached object info has a stack
     * depth, that text is replaced by the stacked-count template, and the total time, truncated to
     * an int, is appended when it is set.
     */
    String statusStringForOriginStatusImagingObject() {

        if (SkySafariActivity.currentInstance == null) {
            return "";
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        String  status = String.format("%s\u2026", scopeActivity.getString(R.string.origin_status_acquiringimage));

        OriginApi.ObjectImagingInfoType objectImagingStatus = Origin.getCachedObjectInfoForCurrentTarget();
        if ((objectImagingStatus != null) && (objectImagingStatus.isStackDepthSet())) {
            status = String.format(scopeActivity.getString(R.string.origin_status_acquiringimage_totalstackedimages), objectImagingStatus.getStackDepth());
            if (objectImagingStatus.isTotalTimeSet()) {
                status += String.format(scopeActivity.getString(R.string.origin_status_acquiringimage_integrationtime), (int)(objectImagingStatus.getTotalTime()));
            }
        }
        return status;
    }

    /**
     * Uses two sources: per-object info for the current target when it is cached, otherwise
     * list-level progress. Object stacking statuses 0 to 5 each pick their own template filled
     * with the object name; other values keep the generic schedule text.
     */
    String statusStringForOriginStatusImagingList() {

        if (SkySafariActivity.currentInstance == null) {
            return "";
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        String  status = scopeActivity.getString(R.string.origin_status_runningimageschedule);

        OriginApi.ObjectImagingInfoType objectImagingStatus = Origin.getCachedObjectInfoForCurrentTarget();
        boolean imagingCurrentObject = (objectImagingStatus != null);
        if (imagingCurrentObject) {

            // Generic name used when the object info has no name set.
            String objectName = scopeActivity.getString(R.string.origin_status_imageschedule_generic_object_name);
            if (objectImagingStatus.isObjectNameSet()) {
                objectName = objectImagingStatus.getObjectName();
            }
            int objectStatus = objectImagingStatus.getStackingStatus();
            if (objectStatus == 4) {
                status = String.format(scopeActivity.getString(R.string.origin_status_imageschedule_object_name_template), objectName);
                objectImagingStatus.getTotalTime();
                // Remaining time goes to DateUtils.formatElapsedTime as seconds, so 3725 becomes
                // "1:02:05"; it is shown only when both times are set and the remainder is
                // positive.
                double remainingTime = objectImagingStatus.getRemainingTime();
                if ((objectImagingStatus.isTotalTimeSet() && objectImagingStatus.isRemainingTimeSet()) && (remainingTime > 0)) {
                    String timeRemaining = DateUtils.formatElapsedTime((long)remainingTime);
                    status += String.format("\n %s ", timeRemaining);
                    status += scopeActivity.getString(R.string.origin_status_imageschedule_time_remaining);
                }
            } else if (objectStatus == 0) {
                status = String.format(scopeActivity.getString(R.string.origin_status_imageschedule_waiting_template), objectName);
                String scheduledStartTime = objectImagingStatus.getMinimumStartTime();
                // A missing or empty start time adds nothing, so the "at" template is never filled
                // with an empty value.
                if ((scheduledStartTime != null) && (scheduledStartTime.length() > 0)) {
                    status += " ";
                    status += String.format(scopeActivity.getString(R.string.origin_status_imageschedule_waiting_template_at), scheduledStartTime);
                }
            } else if (objectStatus == 1) {
                status = String.format(scopeActivity.getString(R.string.origin_status_imageschedule_moving_to_template), objectName);
            } else if (objectStatus == 2) {
                status = String.format(scopeActivity.getString(R.string.origin_status_imageschedule_focusing_and_moving_to_template), objectName);
            } else if (objectStatus == 3) {
                status = String.format(scopeActivity.getString(R.string.origin_status_imageschedule_completed_imaging_template), objectName);
            } else if (objectStatus == 5) {
                status = String.format(scopeActivity.getString(R.string.origin_status_imageschedule_failed_imaging_template), objectName);
            }
        }

        // List-level fallback when no per-object info is cached.
        if (!imagingCurrentObject) {

            OriginApi.ImagingInfoType   cachedListStatus = Origin.getCachedImagingObject();
            String currentImageUUID = cachedListStatus.getImageUuid();
            // With an image id but without both counts, the base text is returned unchanged; with
            // no id it gets an ellipsis.
            if ((currentImageUUID != null) && (currentImageUUID.length() > 0)) {
                if (cachedListStatus.isTotalObjectsSet() && cachedListStatus.isNumObjectsRemainingSet()) {
                    int totalObjects = cachedListStatus.getTotalObjects();
                    // Counts objects already taken: 10 total with 7 remaining gives 3, shown
                    // together with 10.
                    int objectIndex = totalObjects - cachedListStatus.getNumObjectsRemaining();
                    status = String.format(scopeActivity.getString(R.string.origin_status_imageschedule_imaging_object_index_template), objectIndex, totalObjects);
                }
            } else {
                status = String.format("%s\u2026", status);
            }
        }
        return status;
    }

    /**
     * Text for local image-pipeline work, checked in a fixed priority: waiting for the final
     * image, processing, downloading the final image, downloading an intermediate one with stack
     * depth and average speed, saving the final image, then export progress. Returns null when
     * none applies, which tells statusStringForOriginStatus to fall back to the telescope state.
     */
    String statusStringForOriginDefault() {

        if (SkySafariActivity.currentInstance == null) {
            return "";
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        String   originStatusText = null;

        if (waitingForFinalStackedMasterImage) {
            originStatusText = scopeActivity.getString(R.string.imagecapture_requesting_final_image);
        } else if (postProcessingStackedMasterImage && (currentStackedMasterImagePayload != null)) {
            //  Image type 1 is the final stacked image.
            if (currentStackedMasterImagePayload.getImageType() == 1) {
                originStatusText = scopeActivity.getString(R.string.imagecapture_processing_final_image);
            } else {
                originStatusText = String.format(scopeActivity.getString(R.string.imagecapture_processing_image), currentStackedMasterImagePayload.getStackDepth());
            }
        } else if (downloadingFinalStackedMasterImage) {
            originStatusText = scopeActivity.getString(R.string.imagecapture_downloading_final_image);
        } else if (downloadingStackedMasterImage && (currentStackedMasterImagePayload != null)) {
            originStatusText = String.format(scopeActivity.getString(R.string.imagecapture_downloading_image),
                    currentStackedMasterImagePayload.getStackDepth(), SkySafariActivity.originController.getAverageImageDownloadSpeedMBpS());
        } else if (savingFinalStackedMasterImage) {
            originStatusText = scopeActivity.getString(R.string.imagecapture_saving_final_image);
        } else {
            Integer percentageComplete = OriginApi.TaskControllerFileTransferStatusNotificationPayload.getPercentageCompleteFromCache();
            // Only 0 to 99 counts as in progress; a missing value or 100 and above shows nothing,
            // so the state text comes back once the transfer finishes.
            if ((percentageComplete != null) && (percentageComplete >= 0) && (percentageComplete <= 99)) {
                originStatusText = String.format(scopeActivity.getString(R.string.imagecapture_exporting_images), percentageComplete);
            }
        }
        return originStatusText;
    }

    /**
     * Text for the unknown (-1) state, chosen in order: a pending delayed reconnect (with seconds
     * left while the countdown runs), connecting to a found device, searching (with the
     * direct-connection scan text or the current SSID), and otherwise the no-connection text. Only
     * the searching branch gets a trailing ellipsis.
     */
    String statusStringForOriginStatusUNKNOWN() {

        if (SkySafariActivity.currentInstance == null) {
            return "";
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        //
        //  Provide the appropriate status for the UNKNOWN
        //  state based on whether we are connecting or not.
        //
        String   unknownStatusText = scopeActivity.getString(R.string.settings_origin_no_connection);
        if (SkySafariActivity.scopeControl.delayedOriginReconnect) {
            unknownStatusText = String.format(scopeActivity.getString(R.string.origin_status_restarting), "Origin");
            if (originRestartSeconds > 0) {
                unknownStatusText = String.format(scopeActivity.getString(R.string.origin_status_restarting_in_secs), "Origin", originRestartSeconds);
            }
        } else if (SkySafariActivity.scopeControl.foundOriginConnection && SkySafariActivity.scopeControl.connectingScope) {
            unknownStatusText = String.format(scopeActivity.getString(R.string.origin_status_connecting), "Origin");
        } else if (SkySafariActivity.scopeControl.connectingScope) {
            unknownStatusText = String.format(scopeActivity.getString(R.string.origin_status_searching_for), "Origin");
            if (SkySafariActivity.scopeControl.searchingForOriginNetworksForAdHocConnection) {
                unknownStatusText = SkySafariActivity.currentInstance.getString(R.string.origin_scanning_for_origin_networks_for_direct_connection);
            } else {
                String connectingSSID = Utility.currentNetworkSSID();
                if ((connectingSSID != null) && (connectingSSID.length() > 0)) {
                    // The SSID template is appended only for a non-empty SSID.
                    unknownStatusText = unknownStatusText + String.format(scopeActivity.getString(R.string.origin_connecting_on_network_named_s), connectingSSID);
                }
            }
            unknownStatusText = unknownStatusText + "\u2026";
        }

        return unknownStatusText;
    }

    /**
     * Pipeline text from statusStringForOriginDefault wins over every state. Otherwise the switch
     * picks text per state; a state with no case leaves originStatus null, and that null is
     * returned to the caller.
     */
    public String statusStringForOriginStatus(int stateEnum) {

        if (SkySafariActivity.currentInstance == null) {
            return "";
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        String originStatus = statusStringForOriginDefault();
        if (originStatus != null) {
            return originStatus;
        }
        switch(stateEnum) {
            case -1:
                originStatus = statusStringForOriginStatusUNKNOWN();
                break;
            case 0:
                // Low bandwidth takes precedence over the ready and needs-initialization texts in
                // state 0.
                if (isOriginAverageBandwidthTooLow()) {
                    originStatus = scopeActivity.getString(R.string.origin_status_lownetworkbandwidth);
                } else {
                    if (Origin.getCachedOriginIsReady()) {
                        originStatus = scopeActivity.getString(R.string.origin_status_readytoimage);
                        if (Origin.getCachedOriginIsFakeInitialized()) {
                            // The demo-mode note goes on its own line, in parentheses, after the
                            // ready text.
                            originStatus = String.format("%s\n(%s)", originStatus, scopeActivity.getString(R.string.origin_imaging_demo_mode));
                        }
                    } else {
                        originStatus = scopeActivity.getString(R.string.origin_status_needsinitialization);
                    }
                }
                break;
            case 1:
                originStatus = statusStringForOriginStatusImagingObject();
                break;
            case 2:
                originStatus = statusStringForOriginStatusImagingList();
                break;
            case 3:
                originStatus = statusStringForOriginStatusCenteringTarget();
                break;
            case 6:
                originStatus = statusStringForOriginStatusAligning();
                break;
            case 7:
                originStatus = statusStringForOriginStatusFocusing();
                break;
            case 4:
                originStatus = String.format(scopeActivity.getString(R.string.origin_status_ellipses_suffix), scopeActivity.getString(R.string.origin_status_samplecapture));
                break;
            case 8:
                originStatus = String.format(scopeActivity.getString(R.string.origin_status_ellipses_suffix), scopeActivity.getString(R.string.origin_status_generatingdarks));
                break;
            case 9:
                originStatus = String.format(scopeActivity.getString(R.string.origin_status_ellipses_suffix), scopeActivity.getString(R.string.origin_status_generatingflats));
                break;
            case 5:
                originStatus = statusStringForOriginStatusInitializing();
                break;
            case 14:
                originStatus = String.format(scopeActivity.getString(R.string.origin_status_ellipses_suffix), scopeActivity.getString(R.string.origin_status_updatingsystem));
                break;
        }
        return originStatus;
    }

    /**
     * Shows at most one of the two initialization buttons. In state 0 the re-initialize button
     * appears only when not ready; in state 5 the cancel button appears, disabled with the
     * cancelling text while a halt is pending; in other states neither appears. Without an open
     * telescope both are hidden.
     */
    void updateOriginInitializeButton() {

        if (Telescope.isTelescopeOpen()) {

            int stateEnum = Origin.stateEnumFromCache();
            switch (stateEnum) {
                case 0: {

                    cancelInitializationBtn.setVisibility(View.GONE);
                    cancelInitializationBtn.setEnabled(false);
                    reInitializeScopeBtn.setText(R.string.origin_reinitializescope_btntext);
                    // Ready means hidden and disabled; not ready means shown and enabled.
                    reInitializeScopeBtn.setVisibility((Origin.getCachedOriginIsReady()) ? View.GONE : View.VISIBLE);
                    reInitializeScopeBtn.setEnabled((Origin.getCachedOriginIsReady()) ? false : true);
                }
                break;
                case 5: {

                    if (isCancellingInitialization) {
                        cancelInitializationBtn.setText(R.string.origin_cancelling_initialization_btntext);
                        cancelInitializationBtn.setEnabled(false);
                    } else {
                        cancelInitializationBtn.setText(R.string.origin_cancelinitialization_btntext);
                        cancelInitializationBtn.setEnabled(true);
                    }
                    cancelInitializationBtn.setVisibility(View.VISIBLE);

                    reInitializeScopeBtn.setVisibility(View.GONE);
                    reInitializeScopeBtn.setEnabled(false);
                }
                break;
                default: {

                    //
                    //  Reset any cancelling initialization state, since we must have stopped trying
                    //  to initialize.
                    //
                    isCancellingInitialization = false;

                    reInitializeScopeBtn.setVisibility(View.GONE);
                    reInitializeScopeBtn.setEnabled(false);

                    cancelInitializationBtn.setVisibility(View.GONE);
                    cancelInitializationBtn.setEnabled(false);
                }
                break;
            }
        } else {

            reInitializeScopeBtn.setVisibility(View.GONE);
            reInitializeScopeBtn.setEnabled(false);

            cancelInitializationBtn.setVisibility(View.GONE);
            cancelInitializationBtn.setEnabled(false);
        }
    }

    /**
     * The button is always visible but enabled only with an open telescope. Its icon switches to
     * the block icon under the same slewing-or-centering condition that makes
     * slewScopeOrCancelInProgress stop instead of slew.
     */
    void updateOriginScopeGoToButton() {

        if (SkySafariActivity.currentInstance == null) {
            return;
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        Drawable    buttonIcon = AppCompatResources.getDrawable(scopeActivity, R.drawable.origin_location_target);
        if (Telescope.isTelescopeOpen()) {
            scopeGoToBtn.setVisibility(View.VISIBLE);
            scopeGoToBtn.setEnabled(true);
            int originState = Origin.stateEnumFromCache();
            if ((Telescope.isTelescopeSlewing()) || (originState == 3)) {
                buttonIcon = AppCompatResources.getDrawable(scopeActivity, R.drawable.origin_block);
            }
        } else {
            scopeGoToBtn.setVisibility(View.VISIBLE);
            scopeGoToBtn.setEnabled(false);
            //  leave the default image.
        }
        scopeGoToBtn.setIcon(buttonIcon);
    }

    void updateOriginStackedImagesBadge() {

    }

    /**
     * Chooses the status button's icon. In the unknown state the branches run in order: no valid
     * location, pending delayed reconnect, connecting, connection found, else none of these.
     * Connected states use a priority order of cached battery level, bandwidth, charger status and
     * disk level, ending with the info icon.
     */
    public void updateOriginStatusButton() {

        if (SkySafariActivity.currentInstance == null) {
            return;
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        int     stateEnum = Origin.stateEnumFromCache();
        int     batteryLevel;
        int     defaultIconSizePixels = scopeActivity.getResources().getDimensionPixelSize(R.dimen.normal_icn_size);
        if (stateEnum == -1) {
            // Provisional; each branch below sets the countdown visibility again.
            countdownTV.setVisibility((originRestartSeconds > 0) && (SkySafariActivity.scopeControl.delayedOriginReconnect) ? View.VISIBLE : View.GONE);
            if (!SkySafariActivity.currentInstance.validLocation) {
                countdownTV.setVisibility(View.GONE);
                originStatusBtn.setIcon(scopeActivity.getDrawable(R.drawable.wifi_off));
                originStatusBtn.setIconSize(defaultIconSizePixels);
            } else if (SkySafariActivity.scopeControl.delayedOriginReconnect) {
                // With a delayed reconnect but the count at zero, the icon is removed entirely.
                if (originRestartSeconds <= 0) {
                    countdownTV.setVisibility(View.GONE);
                    originStatusBtn.setIcon(null);
                } else {
                    // "%2d" pads to two characters, so 5 shows as " 5"; the icon is enlarged to
                    // the chart button size while the count shows.
                    countdownTV.setText(String.format("%2d", originRestartSeconds));
                    countdownTV.setVisibility(View.VISIBLE);
                    originStatusBtn.setIcon(AppCompatResources.getDrawable(scopeActivity, R.drawable.circle));
                    originStatusBtn.setIconSize(scopeActivity.getResources().getDimensionPixelSize(R.dimen.chart_btn_size));
                }
            } else if (SkySafariActivity.scopeControl.connectingScope) {
                countdownTV.setVisibility(View.GONE);
                originStatusBtn.setIcon(scopeActivity.getDrawable(R.drawable.wifi_off));
                originStatusBtn.setIconSize(defaultIconSizePixels);
                startOriginRingAnimation();
            } else if (SkySafariActivity.scopeControl.foundOriginConnection) {
                countdownTV.setVisibility(View.GONE);
                originStatusBtn.setIcon(scopeActivity.getDrawable(R.drawable.wifi));
                originStatusBtn.setIconSize(defaultIconSizePixels);
                startOriginRingAnimation();
            } else {
                countdownTV.setVisibility(View.GONE);
                originStatusBtn.setIcon(scopeActivity.getDrawable(R.drawable.wifi_exclamationmark));
                originStatusBtn.setIconSize(defaultIconSizePixels);
                stopOriginRingAnimation();
            }
        } else {
            countdownTV.setVisibility(View.GONE);
            // The assignment inside the condition reads the cached battery level once for both
            // comparisons.
            if ((batteryLevel = OriginApi.MountGetStatusResponseNotificationPayload.getBatteryLevelFromCache()) == 3) {
                originStatusBtn.setIcon(scopeActivity.getDrawable(R.drawable.battery_1_bar));
                originStatusBtn.setIconSize(defaultIconSizePixels);
            } else if (batteryLevel == 0) {
                originStatusBtn.setIcon(scopeActivity.getDrawable(R.drawable.battery_2_bar));
                originStatusBtn.setIconSize(defaultIconSizePixels);
            } else if (isOriginAverageBandwidthTooLow()) {
                originStatusBtn.setIcon(scopeActivity.getDrawable(R.drawable.antenna_radiowaves_left_and_right_slash));
                originStatusBtn.setIconSize(defaultIconSizePixels);
            } else if (OriginApi.MountGetStatusResponseNotificationPayload.getChargerStatusFromCache() == 3) {
                originStatusBtn.setIcon(scopeActivity.getDrawable(R.drawable.exclamationmark_triangle_fill));
                originStatusBtn.setIconSize(defaultIconSizePixels);
            } else if (OriginApi.DiskGetStatusResponseNotificationPayload.getLevelFromCache() == 1) {
                originStatusBtn.setIcon(scopeActivity.getDrawable(R.drawable.exclamationmark_triangle_fill));
                originStatusBtn.setIconSize(defaultIconSizePixels);
            } else {
                originStatusBtn.setIcon(scopeActivity.getDrawable(R.drawable.info));
                originStatusBtn.setIconSize(defaultIconSizePixels);
            }
        }
    }

    /**
     * Central refresh, called after state messages, downloads and countdown ticks. It reads the
     * cached state once for the text; each updater below then reads what it needs itself.
     */
    @Override
    void updateUIForOriginState() {

        int stateEnum = Origin.stateEnumFromCache();
        String statusText = statusStringForOriginStatus(stateEnum);
        if (SkySafariActivity.currentInstance != null) {
            SkySafariActivity.currentInstance.showOnScreenStatus(statusText);
        }

        // The ring belongs only to the unknown state; a known state always stops it, and
        // updateOriginStatusButton, which runs next, may start it again for -1.
        if (stateEnum != -1) {
            stopOriginRingAnimation();
        }

        updateOriginInitializeButton();
        updateOriginStackedImagesBadge();
        updateOriginStatusButton();
        updateOriginPIP();
        updateOriginScopeGoToButton();
    }

    /**
     * Labels the scope-controls item as hide or show to match current visibility; does nothing if
     * the item was never bound.
     */
    void updateMainNavSubButtonLabelsAndIcons() {

        if (navigationShowScopeControls != null) {
            if ((SkySafariActivity.currentInstance != null) && (SkySafariActivity.currentInstance.scopeControlsVisible())) {
                navigationShowScopeControls.setText(R.string.origin_hideScopeControls);
            } else {
                navigationShowScopeControls.setText(R.string.origin_showScopeControls);
            }
        }
    }

    /**
     * Returns true when a quick start is on screen after the call. It is added when forced, or
     * automatically only on the first check of the process with a launch count of 3 or less, in
     * which case it runs in startup mode. When none is showing the activity checks for
     * announcements instead; for example, launch 4 without showAlways shows no quick start and
     * runs the announcement check.
     */
    boolean showCelestronOriginQuickStart(boolean showAlways) {

        boolean quickStartShowing = false;

        int     launchCount = (SkySafariActivity.currentInstance != null) ? SkySafariActivity.currentInstance.currentLaunchCount() : 0;

        // A quick start already on top counts as showing, so it is never stacked twice.
        quickStartShowing = (CommonFragment.topFragment() instanceof SkyBoxQuickStartFragment);

        if (!quickStartShowing) {
            if (showAlways || ((!quickStartAlreadyShown) && (launchCount <= 3))) {
                quickStartAlreadyShown = true;
                quickStartShowing = true;
                SkyBoxQuickStartFragment quickStartFragment = new SkyBoxQuickStartFragment();
                quickStartFragment.inStartupMode = !showAlways;
                CommonFragment.addFragment(quickStartFragment, R.id.mainContentView);
            }
        }
        if (!quickStartShowing) {
            if (SkySafariActivity.currentInstance != null) {
                SkySafariActivity.currentInstance.checkForAnnouncement();
            }
        }

        return quickStartShowing;
    }

    /**
     * Alert about disabled location services, with the app name filled into the message.
     */
    void showNoLocationServicesWarning() {

        if (SkySafariActivity.currentInstance == null) {
            return;
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        String   title = scopeActivity.getString(R.string.generic_location_services_disabled_title);
        String   message = String.format(scopeActivity.getString(R.string.generic_location_services_disabled_message), SkySafariApp.appName());

        Utility.showAlertOKCancel(scopeActivity, title, message,
                scopeActivity.getString(R.string.menu_settings),
                scopeActivity.getString(R.string.generic_app_ok),
                (dialog, which) -> {
                });
    }

    /**
     * Not shown while the location settings screen is already on top.
     */
    void showCelestronOriginInaccurateLocationWarning() {

        if (CommonFragment.topFragment() instanceof SettingsLocationFragment) {
            return;
        }

        if (SkySafariActivity.currentInstance == null) {
            return;
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        String   title = scopeActivity.getString(R.string.generic_location_services_imprecise_title);
        String   message = String.format(scopeActivity.getString(R.string.generic_location_services_imprecise_message), SkySafariApp.appName());

        Utility.showAlertOKCancel(scopeActivity, title, message,
            scopeActivity.getString(R.string.generic_open_location_settings),
            scopeActivity.getString(R.string.generic_app_cancel),
            (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Marks the manual location choice before opening location settings.
                    SkySafariAppOrigin.getInstance().usingManualLocationForOrigin = true;
                    CommonFragment.addFragment(new SettingsLocationFragment(), R.id.mainContentView);
                }
            });
    }

    /**
     * Closes the navigation submenu before opening the schedules list.
     */
    void scheduledListsButtonTapped() {

        if (SkySafariActivity.currentInstance != null) {
            SkySafariActivity.currentInstance.setMainNavSubVisibility(false);
        }

        showImagingSchedules();
    }

    /**
     * Acts only while the scope controls are visible; with them hidden a tap does nothing.
     */
    void slewRateButtonTapped() {

        if (SkySafariActivity.currentInstance != null) {
            SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

            if ((scopeActivity.scopeViewController != null) && (scopeActivity.scopeControlsVisible())) {
                scopeActivity.scopeViewController.toggleSlewRatePanel();
            }
        }
    }

    /**
     * Same visibility rule as the slew-rate button; opens the controls' extra panel.
     */
    void showGoToRADecButtonTapped() {

        if (SkySafariActivity.currentInstance != null) {
            SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

            if ((scopeActivity.scopeViewController != null) && (scopeActivity.scopeControlsVisible())) {
                scopeActivity.scopeViewController.showMorePanel();
            }
        }
    }

    /**
     * Opens the scope controls and closes the navigation submenu.
     */
    void scopeControlsButtonTapped() {

        if (SkySafariActivity.currentInstance != null) {
            SkySafariActivity.currentInstance.toggleScopeControl(true);
            SkySafariActivity.currentInstance.setMainNavSubVisibility(false);
        }
    }

    /**
     * Locks the chart to the telescope, centers on it, then tells the activity about the new
     * center, requests a redraw and closes the submenu.
     */
    void reCenterOnScopeButtonTapped() {

        SkyChart.setTelescopeLocked(true);
        SkyChart.centerTelescope();

        if (SkySafariActivity.currentInstance != null) {
            SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;
            scopeActivity.centerCoordsChanged();
            scopeActivity.chartView.setNeedsDisplay();
            scopeActivity.setMainNavSubVisibility(false);
        }
    }

    void showImagingSchedules() {
        ImagingSchedulesFragment imagingFragment = new ImagingSchedulesFragment();
        CommonFragment.addFragment(imagingFragment, R.id.mainContentView);
    }

    void tonightsImagingScheduleButtonTapped() {
        if (SkySafariActivity.currentInstance != null) {
            SkySafariActivity.currentInstance.setMainNavSubVisibility(false);
        }
        showTonightsImagingSchedule();
    }

    /**
     * Opens the schedule returned by ImagingScheduleFragment.imagingScheduleForTonightView().
     */
    void showTonightsImagingSchedule() {

        ImagingSchedule currentImagingSchedule = ImagingScheduleFragment.imagingScheduleForTonightView();
        showImagingSchedule(currentImagingSchedule);
    }

    void showImagingSchedule(ImagingSchedule imagingSchedule) {

        ImagingScheduleFragment fragment = new ImagingScheduleFragment();
        fragment.currentImagingSchedule = imagingSchedule;
        CommonFragment.addFragment(fragment, R.id.mainContentView);
    }

    /**
     * Per-connection setup. Bandwidth averaging restarts (speed -1, zero samples, warning not yet
     * shown), message listeners are registered, and queries go out whose replies come back through
     * onOriginMessage: stacked masters for cached images, list info for cached lists, the camera
     * filter if none is cached, and the direct-connect password.
     */
    void handleOriginTelescopeConnectionOpened() {

        averageImageDownloadSpeedMBpS = -1;
        numberOfImageDownloadSpeedsSampled = 0;
        showedNetworkBandwidthWarning = false;

        SkyChart.setTelescopeLocked(true);

        resumeOriginMessageListening();

        SkySafariAppOrigin.getInstance().addOriginFileDownloadedListener(this);

        stopOriginRingAnimation();
        queryForOrphanedImages();
        queryForCompletedLists();

        // Asks about the filter only when none is cached; the flag makes the reply handler show
        // its prompt.
        if (OriginApi.CameraGetFilterResponsePayload.getFilterFromCache() == null) {
            checkForNebulaFilterAndWarn = true;
            OriginApi.send_CameraGetFilter();
        }

        //
        //  Query the Origin for the Direct Connect password; the
        //  response is stored for the Direct Connect network.
        //
        OriginApi.send_NetworkGetDirectConnectPassword();

        // Checks for newer telescope software, passing true.
        SkySafariAppOrigin.getInstance().isNewerVersionOfOriginCoreAvailableForUpdate(true);
    }

    /**
     * Handles the stacked-masters reply: intersects the cached orphan image ids, minus the one
     * being acquired, with the keys of the cached reply. One match offers to download that image;
     * several offer the downloads manager. In both cases the neutral button removes ids from the
     * stored set so they are not offered again.
     */
    void warnAboutUndownloadedStackedMasterImages() {

        JSONObject stackedMasters = OriginApi.ImageServerGetAvailableStackedMastersResponsePayload.getAvailableStackedMastersFromCache();
        if ((stackedMasters == null) || (SkySafariActivity.currentInstance == null)) {
            return;
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        // Copied because the set returned by getStringSet must not be modified; the copy is also
        // what the dialogs edit and save.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(scopeActivity);
        Set<String> cachedOrphanedUUIDS = prefs.getStringSet("KeyOriginOrphanImageUUIDs", null);
        Set<String> orphanedUUIDs = null;
        if (cachedOrphanedUUIDS != null) {
            orphanedUUIDs = new HashSet<String>(cachedOrphanedUUIDS);
        }

        if ((orphanedUUIDs != null) && (orphanedUUIDs.size() > 0)) {

            ArrayList<String>   orphans = new ArrayList<String>(orphanedUUIDs);

            //
            //  Leave out the image currently being acquired, because
            //  we don't want to issue a warning about it.
            //
            String          currentImageUUID = uuidOfCurrentImage();
            if (currentImageUUID != null) {
                 orphans.remove(currentImageUUID);
            }

            ArrayList<String>   availableImages = new ArrayList<String>();
            for (String orphanUUID : orphans){
                try {
                    // getString throws JSONException for a missing key, so only ids present in the
                    // reply are kept.
                    stackedMasters.getString(orphanUUID);
                    availableImages.add(orphanUUID);
                } catch (JSONException  exception) {
                    continue;
                }
            }

            if (availableImages.size() == 1) {

                String          uuid = availableImages.get(0);
                // Captured by the dialog; removing the id and saving writes the whole remaining
                // set back.
                Set<String>     orphanedUUIDsToBeFilteredAndSaved = orphanedUUIDs;

                Utility.showAlertOKCancelNeutral(scopeActivity, scopeActivity.getString(R.string.origin_image_available_for_download),
                        String.format(scopeActivity.getString(R.string.origin_image_available_for_download_message), "Origin"),
                        scopeActivity.getString(R.string.generic_app_downloadnow),
                        scopeActivity.getString(R.string.generic_app_cancel),
                        scopeActivity.getString(R.string.origin_dont_warn_about_this_image_button),
                        (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                OriginApi.send_ImageServerGetFinalStackedMaster(uuid);
                            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                                // The neutral choice drops just this id from storage.
                                orphanedUUIDsToBeFilteredAndSaved.remove(uuid);
                                SharedPreferences.Editor    editor = prefs.edit();
                                editor.putStringSet("KeyOriginOrphanImageUUIDs", orphanedUUIDsToBeFilteredAndSaved);
                                editor.apply();
                            }
                        });
            } else if (availableImages.size() > 1) {

                Set<String>     orphanedUUIDsToBeFilteredAndSaved = orphanedUUIDs;

                Utility.showAlertOKCancelNeutral(scopeActivity, scopeActivity.getString(R.string.origin_images_available_for_download_title),
                        String.format(scopeActivity.getString(R.string.origin_images_available_for_download_message), "Origin"),
                        scopeActivity.getString(R.string.origin_manage_image_downloads_button),
                        scopeActivity.getString(R.string.generic_app_cancel),
                        scopeActivity.getString(R.string.origin_dont_warn_again_button),
                        (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                CommonFragment.addFragment(new RemoteFilesManagerFragment(), R.id.mainContentView);
                            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                                // Drops every id that was warned about but keeps the current
                                // image's id, which was left out of orphans.
                                orphanedUUIDsToBeFilteredAndSaved.removeAll(orphans);
                                SharedPreferences.Editor    editor = prefs.edit();
                                editor.putStringSet("KeyOriginOrphanImageUUIDs", orphanedUUIDsToBeFilteredAndSaved);
                                editor.apply();
                            }
                        });
            }
        }
    }

    /**
     * Sends one stacked-masters query for all cached image ids except the current image; nothing
     * is sent when the set is empty or holds only that id.
     */
    void queryForOrphanedImages() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());
        Set<String> orphanedUUIDs = prefs.getStringSet("KeyOriginOrphanImageUUIDs", null);
        if ((orphanedUUIDs != null) && (orphanedUUIDs.size() > 0)) {

            HashSet<String> uuids = new HashSet<String>(orphanedUUIDs);

            //
            //  Leave out the image currently being acquired; it
            //  is not orphaned.
            //
            String          currentImageUUID = uuidOfCurrentImage();
            if (currentImageUUID != null) {
                uuids.remove(currentImageUUID);
            }

            if (uuids.size() > 0) {
                // The reply is routed by onOriginMessage to
                // warnAboutUndownloadedStackedMasterImages.
                OriginApi.send_ImageServerGetAvailableStackedMasters(uuids.toArray(new String[0]));
            }
        }
    }

    /**
     * Records an image id in the orphan set in default preferences. A new HashSet is built because
     * the stored set must not be changed in place, and the write happens only when the id is new,
     * so a duplicate causes no write.
     */
    @Override
    void addImageUUIDToCachedList(String imageUUID) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());
        Set<String> cachedOrphanedUUIDS = pref.getStringSet("KeyOriginOrphanImageUUIDs", null);
        HashSet<String> orphanedImageUUIDs = new HashSet<>();

        if ((cachedOrphanedUUIDS != null) && (cachedOrphanedUUIDS.size() > 0)) {
            orphanedImageUUIDs.addAll(cachedOrphanedUUIDS);
        }

        if (!orphanedImageUUIDs.contains(imageUUID)) {
            orphanedImageUUIDs.add(imageUUID);
            SharedPreferences.Editor editor = pref.edit();
            editor.putStringSet("KeyOriginOrphanImageUUIDs", orphanedImageUUIDs);
            editor.apply();
        }
    }

    /**
     * Returns false without writing when nothing is cached or the id is absent; otherwise writes a
     * fresh set without it and returns true.
     */
    @Override
    boolean removeImageUUIDFromCachedList(String imageUUID) {

        boolean didRemove = false;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());
        Set<String>     cachedOrphanedUUIDS = pref.getStringSet("KeyOriginOrphanImageUUIDs", null);
        HashSet<String> orphanedImageUUIDs = new HashSet<String>();
        if ((cachedOrphanedUUIDS == null) || !cachedOrphanedUUIDS.contains(imageUUID)) {
            return false;
        }
        orphanedImageUUIDs.addAll(cachedOrphanedUUIDS);
        orphanedImageUUIDs.remove(imageUUID);
        SharedPreferences.Editor    editor = pref.edit();
        editor.putStringSet("KeyOriginOrphanImageUUIDs", orphanedImageUUIDs);
        editor.apply();
        didRemove = true;

        return didRemove;
    }

    /**
     * Read-only membership test; false when nothing is stored.
     */
    boolean isImageUUIDInCachedList(String imageUUID) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());
        Set<String>    cachedOrphanedUUIDS = pref.getStringSet("KeyOriginOrphanImageUUIDs", null);

        return ((cachedOrphanedUUIDS != null) && cachedOrphanedUUIDS.contains(imageUUID));
    }

    /**
     * Id of the image being acquired, taken from cached imaging info only in state 1; in every
     * other state it is null, so callers then keep all cached ids.
     */
    String uuidOfCurrentImage() {

        String   uuid = null;

        int     originState = Origin.stateEnumFromCache();
        //  State 1 is acquiring an image.
        if (originState == 1) {
            OriginApi.ImagingInfoType   cachedObjectStatus = OriginApi.TaskControllerGetStatusResponseNotificationPayload.getImagingInfoFromCache();
            if (cachedObjectStatus != null) {
                uuid = cachedObjectStatus.getImageUuid();
            }
        }

        return uuid;
    }

    /**
     * List ids live in their own preference set, separate from image ids; a stored id returns
     * early, so a duplicate causes no write.
     */
    void addListUUIDToCachedList(String listUuid) {

        if (isListUUIDInCachedList(listUuid)) {
            return;
        }

        SharedPreferences   pref = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());
        Set<String>     cachedOrphanedListUUIDS = pref.getStringSet("KeyOriginOrphanImageListsUUIDs", null);
        Set<String>     orphanedListUUIDs = null;
        if (cachedOrphanedListUUIDS != null) {
            orphanedListUUIDs = new HashSet<String>(cachedOrphanedListUUIDS);
        } else {
            orphanedListUUIDs = new HashSet<String>();
        }

        orphanedListUUIDs.add(listUuid);
        SharedPreferences.Editor    editor = pref.edit();
        editor.putStringSet("KeyOriginOrphanImageListsUUIDs", orphanedListUUIDs);
        editor.apply();
    }

    /**
     * Always writes a fresh copy, even when the id was not stored.
     */
    void removeListUUIDFromCachedList(String listUuid) {

        SharedPreferences   pref = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());
        Set<String>     cachedOrphanedListUUIDS = pref.getStringSet("KeyOriginOrphanImageListsUUIDs", null);
        Set<String>     orphanedListUUIDs = null;
        if (cachedOrphanedListUUIDS != null) {
            orphanedListUUIDs = new HashSet<String>(cachedOrphanedListUUIDS);
        } else {
            orphanedListUUIDs = new HashSet<String>();
        }

        orphanedListUUIDs.remove(listUuid);
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet("KeyOriginOrphanImageListsUUIDs", orphanedListUUIDs);
        editor.apply();
    }

    /**
     * Sends one list-info request per stored list; each reply arrives in onOriginMessage as
     * payload 18004 and goes to warnAboutUndownloadedImageList.
     */
    void queryForCompletedLists() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());
        Set<String>     cachedOrphanedListUUIDS = pref.getStringSet("KeyOriginOrphanImageListsUUIDs", null);
        if ((cachedOrphanedListUUIDS != null) && (cachedOrphanedListUUIDS.size() > 0)) {
            for (String orphanedListUUID : cachedOrphanedListUUIDS) {
                OriginApi.send_TaskControllerGetObservingListInfo(orphanedListUUID);
            }
        }
    }

    /**
     * A null id is never stored, so it returns false without reading preferences.
     */
    boolean isListUUIDInCachedList(String listUuid) {

        if (listUuid == null) {
            return false;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());
        Set<String> cachedOrphanedListUUIDS = pref.getStringSet("KeyOriginOrphanImageListsUUIDs", null);

        return ((cachedOrphanedListUUIDS != null) && (cachedOrphanedListUUIDS.size() > 0)) ? cachedOrphanedListUUIDS.contains(listUuid) : false;
    }

    /**
     * Warns only when every check passes: non-null id, id still stored, list status 1, schedule
     * found among loaded schedules, and already run. Download and don't-warn both remove the id
     * from storage; cancel keeps it, so it can be raised again after a later query.
     */
    void warnAboutUndownloadedImageList(final String listUUID, int listStatus) {

        if (listUUID == null) {
            return;
        }
        if (!isListUUIDInCachedList(listUUID)) {
            return;
        }
        if (listStatus != 1) {
            return;
        }
        ImagingScheduleArrayMgr my = ImagingScheduleArrayMgr.getArrayMgrForCurrentUser();
        final ImagingSchedule imagingSchedule = my.findWithIdentifierInLoadedobjects(listUUID);
        if (imagingSchedule == null) {
            return;
        }
        if (!imagingSchedule.hasAlreadyBeenRun()) {
            return;
        }

        // The flag blocks a second alert while one is open; when several stored lists reply in a
        // row, only the first one shown gets an alert.
        if ((!suppressWarningAboutUndownloadedImageList) && (SkySafariActivity.currentInstance != null)) {

            SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;
            suppressWarningAboutUndownloadedImageList = true;
            String title = scopeActivity.getString(R.string.origin_image_list_available_title);
            String message = scopeActivity.getString(R.string.origin_image_list_available_msg);
            String downloadNowButton = scopeActivity.getString(R.string.origin_image_list_available_download_now_button);
            String dontWarnAgainButton = scopeActivity.getString(R.string.origin_image_list_available_dont_warn_button);
            Utility.showAlertOKCancelNeutral(scopeActivity, title, message, downloadNowButton, scopeActivity.getString(R.string.generic_app_cancel), dontWarnAgainButton, (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    suppressWarningAboutUndownloadedImageList = false;
                    removeListUUIDFromCachedList(listUUID);
                    showImagingSchedule(imagingSchedule);
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    suppressWarningAboutUndownloadedImageList = false;
                    removeListUUIDFromCachedList(listUUID);
                } else {
                    //  The "Cancel"
                    suppressWarningAboutUndownloadedImageList = false;
                }
            });
        }
    }

    /**
     * Binds views from the activity layout and registers this object as their listener; it must
     * run before any update method, since those dereference these fields.
     */
    @Override
    public void onCreate(SkySafariActivity scopeActivity) {
        super.onCreate(scopeActivity);

        connectionProgressIndicator = scopeActivity.findViewById(R.id.connectionProgressIndicator);
        galleryBtn = scopeActivity.findViewById(R.id.toolbar_gallery);
        imagingBtn = scopeActivity.findViewById(R.id.toolbar_imaging);
        cancelInitializationBtn = scopeActivity.findViewById(R.id.cancelInitializationButton);
        reInitializeScopeBtn = scopeActivity.findViewById(R.id.reInitializeButton);
        scopeGoToBtn = scopeActivity.findViewById(R.id.scopeGoToButton);
        slewToRADecButton = scopeActivity.findViewById(R.id.origin_raDecButton);
        slewRateButton = scopeActivity.findViewById(R.id.origin_rateButton);
        originStatusBtn = scopeActivity.findViewById(R.id.statusButton);
        countdownTV = scopeActivity.findViewById(R.id.countdownTV);
        pipRl = scopeActivity.findViewById(R.id.originPIPrl);
        originPictureInPictureView = scopeActivity.findViewById(R.id.originPIP);
        originPictureInPictureLabel = scopeActivity.findViewById(R.id.originPIP_Label);
        // The preview label is set to the live text once, here.
        originPictureInPictureLabel.setText(R.string.origin_pip_label_LIVE);
        pipDockBtn = scopeActivity.findViewById(R.id.originPIPDock);
        pipUndockBtn = scopeActivity.findViewById(R.id.originPIPUndock);
        navigationImagingLists = scopeActivity.findViewById(R.id.navigation_sub_imaginglists);
        navigationTonightsSchedule = scopeActivity.findViewById(R.id.navigation_sub_currentSchedule);
        navigationReCenterScope = scopeActivity.findViewById(R.id.navigation_sub_reCenterTelescope);
        navigationShowScopeControls = scopeActivity.findViewById(R.id.navigation_sub_showScopeControls);

        connectionProgressIndicator.setVisibility(View.GONE);
        connectionProgressIndicator.setOnClickListener(this);
        originStatusBtn.setOnClickListener(this);
        cancelInitializationBtn.setOnClickListener(this);
        reInitializeScopeBtn.setOnClickListener(this);
        slewToRADecButton.setOnClickListener(this);
        slewRateButton.setOnClickListener(this);
        scopeGoToBtn.setOnClickListener(this);
        galleryBtn.setOnClickListener(this);
        imagingBtn.setOnClickListener(this);
        originPictureInPictureView.setOnClickListener(this);
        // The scale detector is fed from onTouch.
        scaleDetector = new ScaleGestureDetector(scopeActivity, new ScaleListener());
        // The touch listener consumes every event on the preview, so its click listener fires only
        // through performClick in onTouch.
        originPictureInPictureView.setOnTouchListener(this);
        pipDockBtn.setOnClickListener(this);
        pipUndockBtn.setOnClickListener(this);
        navigationReCenterScope.setOnClickListener(this);
        navigationImagingLists.setOnClickListener(this);
        navigationTonightsSchedule.setOnClickListener(this);
        navigationShowScopeControls.setOnClickListener(this);
    }

    /**
     * Refreshes the UI and queries the remote version first. Unless scopeControl is already
     * reconnecting, it highlights the object list when nothing or the Sun is selected, stops if
     * assets are not downloaded yet, and then shows the quick start or, failing that, tries to
     * connect.
     */
    public void onStart() {

        updateUIForOriginState();
        SkySafariAppOrigin.getInstance().queryRemoteCelestronOriginVersion();

        if (!SkySafariActivity.scopeControl.reconnectScope) {

            //
            //  If nothing or the Sun is selected, highlight the SkyBox object list.
            //
            SkyObjectID selectedObjectID = SkyChart.getSelectedObjectID();
            if (SkyObjectID.isNullSkyObjectID(selectedObjectID) || SkyObjectID.isSunSkyObjectID(selectedObjectID)) {
                SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;
                scopeActivity.highlightSkyBoxObjectList(true);
            }

            if (!SkySafariData.getInstance().assetsDownloaded()) {
                return;
            }

            //
            //  Display the quick start for Origin.
            //
            boolean showingQuickStart = showCelestronOriginQuickStart(false);

            //
            //  If the quick start isn't showing, try connecting to the
            //  Origin after a short delay.
            //
            if (!showingQuickStart) {
                // After 500 ms it hops to the UI thread and checks the conditions again there,
                // since the connection state, location or activity may have changed during the
                // delay.
                Utility.runAfterDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (SkySafariActivity.currentInstance != null) {
                            SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ((SkySafariActivity.currentInstance != null) && (!Telescope.isTelescopeOpen()) && (!SkySafariActivity.scopeControl.connectingScope) && (!SkySafariActivity.scopeControl.delayedOriginReconnect) && (SkySafariActivity.currentInstance.validLocation)) {
                                        SkySafariActivity.scopeControl.connectOrigin();
                                    }
                                }
                            });
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Dispatches by view identity; taps on the connection indicator are accepted but do nothing.
     */
    @Override
    public void onClick(View view) {

        if (view == connectionProgressIndicator) {
        }else if (view == galleryBtn) {
            CommonFragment.addFragment(new PhotoGalleryFragment(), R.id.mainContentView);
        } else if (view == imagingBtn) {
            showImaging();
        } else if (view == cancelInitializationBtn) {
            originCancelInitializationButtonTapped();
        } else if (view == reInitializeScopeBtn) {
            originReInitializeButtonTapped();
        } else if (view == slewToRADecButton) {
            showGoToRADecButtonTapped();
        } else if (view == slewRateButton) {
            slewRateButtonTapped();
        } else if (view == scopeGoToBtn) {
            slewScopeOrCancelInProgress();
        } else if (view == originStatusBtn) {
            originStatusButtonTapped();
        } else if (view == originPictureInPictureView) {
            originPipTapped();
        } else if ((view == pipDockBtn) || (view == pipUndockBtn)) {
            originPIPCloseButtonTapped();
        } else if (view == navigationReCenterScope) {
            reCenterOnScopeButtonTapped();
        } else if (view == navigationShowScopeControls) {
            scopeControlsButtonTapped();
        } else if (view == navigationTonightsSchedule) {
            tonightsImagingScheduleButtonTapped();
        } else if (view == navigationImagingLists) {
            scheduledListsButtonTapped();
        }
    }

    /**
     * Handles dragging of the preview. It returns true for every event on the preview so the
     * view's own click handling never runs; a touch that counts as a tap is replayed through
     * performClick.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        boolean handled = false;
        if (view == originPictureInPictureView) {

            handled = true;
            // Fed every event so pinch gestures update scaleFactor.
            scaleDetector.onTouchEvent(motionEvent);
            final int action = motionEvent.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {

                    // DOWN stores the raw start point and the pointer id; raw coordinates are used
                    // because the view itself moves during the drag.
                    final int pointerIndex = motionEvent.getActionIndex();
                    final float pipTouchX = motionEvent.getRawX(pointerIndex);
                    final float pipTouchY = motionEvent.getRawY(pointerIndex);

                    // Remember where we started
                    pipInitialTouchX = pipTouchX;
                    pipInitialTouchY = pipTouchY;

                    // Save the position and the ID of this pointer.
                    pipLastTouchX = pipTouchX;
                    pipLastTouchY = pipTouchY;
                    pipActivePointerId = motionEvent.getPointerId(pointerIndex);
                }

                break;

                case MotionEvent.ACTION_MOVE: {

                    float movedX;
                    float movedY;
                    //
                    //  Don't process the drag until we know that we have
                    //  a valid pointer.
                    //
                    if (pipActivePointerId != INVALID_POINTER_ID) {
                        //
                        //  Indicate that we are dragging the view so that
                        //  we prevent the button from firing.
                        //
                        isPictureInPictureDragging = true;
                        // Find the index of the active pointer and fetch its position
                        final int pointerIndex = motionEvent.findPointerIndex(pipActivePointerId);
                        // Delta since the previous event: moving from x = 100 to x = 112 shifts
                        // the container by 12 px.
                        final float pipTouchX = motionEvent.getRawX(pointerIndex);
                        final float pipTouchY = motionEvent.getRawY(pointerIndex);

                        // Calculate the distance moved
                        movedX = pipTouchX - pipLastTouchX;
                        movedY = pipTouchY - pipLastTouchY;


                        // A zero-duration animation applies the move at once; setListener(null)
                        // detaches the dock listener so these moves don't toggle
                        // isPictureInPictureAnimatingMove.
                        pipRl.animate().translationXBy(movedX).translationYBy(movedY).setDuration(0).setListener(null).start();

                        // Remember this position for the next move event
                        pipLastTouchX = pipTouchX;
                        pipLastTouchY = pipTouchY;
                    }
                }

                break;

                case MotionEvent.ACTION_UP:
                    //    Fall through, which basically does the same thing
                    //    as an up action followed by a pointer up.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL: {

                    int pointerIndex = motionEvent.getActionIndex();
                    int pointerId = motionEvent.getPointerId(pointerIndex);

                    // Only the tracked pointer ends the gesture; another finger lifting is
                    // ignored.
                    if (pointerId == pipActivePointerId) {

                        // This was our active pointer going up.
                        float deltaX = motionEvent.getRawX(pointerIndex) - pipInitialTouchX;
                        float deltaY = motionEvent.getRawY(pointerIndex) - pipInitialTouchY;

                        //
                        //  Treat it as a tap if we didn't drag, or if
                        //  the pointer moved less than a pixel.
                        //
                        if ((action != MotionEvent.ACTION_CANCEL) && ((!isPictureInPictureDragging) || ((Math.abs(deltaX) < 1) && (Math.abs(deltaY) < 1)))) {
                            // Counts as a tap when no MOVE was handled, or when total travel is
                            // under 1 px on both axes; for example a start at 200 and an end at
                            // 200.5 is a tap.
                            view.performClick();
                        }

                        //
                        //  Indicate that we are no longer dragging the
                        //  picture-in-picture view.
                        //
                        isPictureInPictureDragging = false;
                        // No pointer is active anymore.
                        pipActivePointerId = INVALID_POINTER_ID;
                    }
                }
                break;
            }
        }
        return handled;
    }

    /**
     * Routes telescope messages by payload type, then refreshes. Payload 7015 is checked before
     * the message type and returns without a refresh; under message type 1, payloads 17000, 17018
     * and 4001 show alerts or schedule a reconnect and also return early. Every other message,
     * handled or not, ends in the activity's updateUIForOriginState.
     */
    @Override
    public void onOriginMessage(int messageType, int moduleID, int payloadType, int packetID, String requestUuid, String jsonPayload) {

        //  Factory calibration status.
        if (payloadType == 7015) {

            OriginApi.FactoryCalibrationControllerGetStatusResponseNotificationPayload responsePayload = new OriginApi.FactoryCalibrationControllerGetStatusResponseNotificationPayload(jsonPayload);
            // Only an explicit false triggers the alert; an unset field is ignored.
            if (responsePayload.isIsCalibratedSet() && (responsePayload.getIsCalibrated() == false)) {
                handleOriginNotFactoryCalibratedError();
            }
            return;

        } else if (messageType == 1) {

            if (payloadType == 17000) {
                handleOriginCriticalErrorWithMessage(jsonPayload);
                return;
            } else if (payloadType == 17018) {
                handleSystemUpdateStatusAndRestartIfNecessary(jsonPayload);
                return;
            } else if (payloadType == 4001) {
                handleOriginDiskSpaceWarningWithMessage(jsonPayload);
                return;
            } else if (payloadType == 18005) {
            } else if (payloadType == 10006) {
                // Passed to handleNewImageReadyWithMessage, then falls through to the refresh.
                handleNewImageReadyWithMessage(jsonPayload);
            }
        } else if (messageType == 2) {

            if (payloadType == 10000) {
                // Reply to the query from queryForOrphanedImages; the handler reads it back from
                // the cache.
                warnAboutUndownloadedStackedMasterImages();
            } else if (payloadType == 1002) {

                // Reply to the filter query sent on connection.
                handleOriginCameraGetFilter();
            } else if (payloadType == 15006) {

                // Read from the cache; nothing is stored when the cache holds no password.
                String  wifiPassword = OriginApi.NetworkGetDirectConnectPasswordResponsePayload.getPasswordFromCache();
                if (wifiPassword != null) {
                    //
                    //  Store the password supplied by the Origin.
                    //
                    if (OriginDirectConnectFragment.isConnectedToAdHocWiFi()) {
                        //
                        //  If we are currently connected to a connection that looks like
                        //  the Direct Connect connection, then update the stored password
                        //  for the current SSID.
                        //
                        OriginDirectConnectFragment.storeDirectConnectWiFiPasswordForSSID(Utility.currentNetworkSSID(), wifiPassword);
                    } else {
                        //
                        //  Otherwise, associate the password with the
                        //  SSID "Origin-".
                        //
                        String originSSID = "Origin-";
                        // When not on a direct-connect network, the password is stored under the
                        // fixed SSID key "Origin-".
                        OriginDirectConnectFragment.storeDirectConnectWiFiPasswordForSSID(originSSID, wifiPassword);
                    }
                }

            } else if (payloadType == 18004) {

                // Reply to a request from queryForCompletedLists.
                OriginApi.TaskControllerGetObservingListInfoResponsePayload responsePayload = new OriginApi.TaskControllerGetObservingListInfoResponsePayload(jsonPayload);
                OriginApi.ImagingInfoType imagingInfo  = responsePayload.getImagingInfo();
                if (imagingInfo != null) {
                    int listStatus = imagingInfo.getListStatus();
                    final String    listUUID = imagingInfo.getListUuid();
                    warnAboutUndownloadedImageList(listUUID, listStatus);
                }
            }
        }
        if (SkySafariActivity.currentInstance != null) {
            SkySafariActivity.currentInstance.updateUIForOriginState();
        }
    }

    /**
     * Must remove exactly what resumeOriginMessageListening adds; module 6 appears in both the
     * response and notification lists.
     */
    @Override
    public void pauseOriginMessageListening() {

        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 17000);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 17018);
        SkySafariAppOrigin.getInstance().removeOriginCommandResponseListener(this, 10000);
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 6);
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 14);
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 0);
        SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, 17);
        SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, 9);
        SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, 6);
        SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, 7);
        SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, 3);
     }

    /**
     * Registers for two command notifications, one command response and several module responses
     * and notifications; handleOriginTelescopeConnectionOpened calls it on each connection.
     */
    @Override
    public void resumeOriginMessageListening() {

        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 17000);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 17018);
        SkySafariAppOrigin.getInstance().addOriginCommandResponseListener(this, 10000);
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 6);
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 14);
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 0);
        SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, 17);
        SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, 9);
        SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, 6);
        SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, 7);
        SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, 3);
    }

    /**
     * Only type 1 downloads are saved, and only while a final stacked image is held; every
     * download refreshes the UI.
     */
    @Override
    public void onOriginFileDownloaded(String downloadedFilePath, OriginApi.ImageServerNewImageReadyNotificationPayload newImageReadyPayload) {

        int     imageType = newImageReadyPayload.getImageType();
        if ((finalStackedMasterImage != null) && (imageType == 1)) {
            saveFinalStackedMasterWithPayload(newImageReadyPayload);
        }

        updateUIForOriginState();
    }

    /**
     * At most once per process because of the static flag, which is set only when an activity
     * exists to show the alert.
     */
    void handleOriginNotFactoryCalibratedError() {

        Log.d(TAG, "handleOriginNotFactoryCalibratedError");
        //
        //  Show this message only once per app launch.
        //
        if (alreadyShowedNotFactoryCalibratedMessageOnce) {
            return;
        }

        if (SkySafariActivity.currentInstance == null) {
            return;
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        //
        //  Tell the user that the Origin is not factory calibrated.
        //
        alreadyShowedNotFactoryCalibratedMessageOnce = true;

        String  title = scopeActivity.getString(R.string.origin_factorycalibrationerror_title);
        String  message = scopeActivity.getString(R.string.origin_factorycalibrationerror_msg);
        Utility.showAlert(SkySafariActivity.currentInstance, title, message, null);
    }

    /**
     * Uses the activity as the context when there is one and the application otherwise. A
     * non-empty error text gives an alert that offers an email report; otherwise the alert is
     * plain.
     */
    void handleOriginCriticalErrorWithMessage(String responseText) {

        Context     context = SkySafariApp.getInstance();
        if (SkySafariActivity.currentInstance != null) {
            context = SkySafariActivity.currentInstance;
        }

        String  title = String.format(context.getString(R.string.origin_criticalerror_title), "Origin");
        String  message = String.format(context.getString(R.string.origin_criticalerror_msg), "Origin");

        OriginApi.SystemCriticalErrorNotificationPayload responsePayload = new OriginApi.SystemCriticalErrorNotificationPayload(responseText);
        if (responsePayload.isCriticalErrorMessageSet() && (responsePayload.getCriticalErrorMessage().length() > 0)) {

             // Cancel is passed as the positive button and the email report as the negative one,
             // which is why the listener checks BUTTON_NEGATIVE.
             Utility.showAlertOKCancel(context,
                title, message,
                context.getString(R.string.generic_app_cancel),
                context.getString(R.string.origin_email_report),
                (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {

                        Context context1 = SkySafariApp.getInstance();
                        if (SkySafariActivity.currentInstance != null) {
                            context1 = SkySafariActivity.currentInstance;
                        }

                        // Passing the Object[] as the varargs argument gives the body template two
                        // arguments: the device name and the error text.
                        Object[] msgVec = new Object[2];
                        msgVec[0] = "Origin";
                        msgVec[1] = responsePayload.getCriticalErrorMessage();

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("[%s]: Critical Error", "Origin"));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(context1.getString(R.string.origin_critical_error_message_email_body), msgVec));
                        sendIntent.setType("text/plain");

                        //
                        //  Attach the scope log file, if one is being saved.
                        //
                        String pathOfLogFile = SkySafariActivity.scopeControl.scopeLogFilePath();
                        // The log is attached only when log saving is on, a path exists and the
                        // file is on disk; the content URI is built from the provider authority
                        // and the file name alone.
                        if ((SkySafariActivity.currentInstance != null) && SkySafariActivity.currentInstance.settings.isScopeSaveLogFile() && (pathOfLogFile != null)) {
                            File saveLogFile = new File(pathOfLogFile);
                            if (saveLogFile.exists()) {
                                String filename = saveLogFile.getName();
                                String authority = CachedFileProvider.AUTHORITY;
                                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + authority + "/" + filename));
                            }
                        }
                        context1.startActivity(Intent.createChooser(sendIntent, context1.getString(R.string.origin_email_report)));
                    }
                });
        } else {
            Utility.showAlert(context, title, message, null);
        }
    }

    /**
     * Free space comes from the message payload, or from the cache when the message has none or
     * reports zero or less. Bytes are converted with decimal units, so 2,500,000,000 becomes 2500
     * MB and then 2.5 GB in the remaining-space template; without a positive value no amount is
     * added.
     */
    void    handleOriginDiskSpaceWarningWithMessage(String responseText) {

        if (SkySafariActivity.currentInstance == null) {
            return;
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        String  title = String.format(scopeActivity.getString(R.string.origin_lowdiskspaceerror_title), "Origin");
        String  message = String.format(scopeActivity.getString(R.string.origin_lowdiskspaceerror_msg), "Origin");

        Double  freeBytes = null;
        if (responseText != null) {
            OriginApi.DiskLowSpaceWarningNotificationPayload responsePayload = new OriginApi.DiskLowSpaceWarningNotificationPayload(responseText);
            freeBytes = responsePayload.getFreeBytes();
        }
        if ((freeBytes == null) || (freeBytes <= 0)) {
            freeBytes = OriginApi.DiskLowSpaceWarningNotificationPayload.getFreeBytesFromCache();
        }

        if ((freeBytes != null) && (freeBytes > 0)) {
            double   remainingMB = freeBytes / (1000.0 * 1000.0);
            double   remainingGB = remainingMB / 1000.0;
            message = message + String.format(scopeActivity.getString(R.string.origin_lowdiskspaceerror_remaining), remainingGB);
        }

        Utility.showAlert(scopeActivity, title, message, null);
    }

    /**
     * Shows the response text unchanged under a formatted title.
     */
    void handleOriginError(int errorCode, String responseText) {

        if (SkySafariActivity.currentInstance == null) {
            return;
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;


        String     title = String.format(scopeActivity.getString(R.string.origin_responseerror_title), "Origin");
        String message = responseText;

        Utility.showAlert(scopeActivity, title, message, null);
    }

    /**
     * Reply to the filter query. It returns while no check is requested or no filter is cached,
     * then clears the flag before comparing the name, so one query gives at most one prompt.
     */
    void handleOriginCameraGetFilter() {

        if (SkySafariActivity.currentInstance == null) {
            return;
        }
        SkySafariActivity scopeActivity = SkySafariActivity.currentInstance;

        if (!checkForNebulaFilterAndWarn) {
            //
            //  No check for a Nebula filter was requested.
            //  Just ignore this message.
            //
            return;
        }

        String  filterName = OriginApi.CameraGetFilterResponsePayload.getFilterFromCache();
        if (filterName == null) {
            //  Nothing to do. We haven't received a valid report yet.
            return;
        }
        //
        //  We've reported, so we know not to check for it.
        //
        checkForNebulaFilterAndWarn = false;

        if (filterName.equals("Nebula")) {

            String  title = scopeActivity.getString(R.string.origin_nebula_filter_settings_enabled_title);
            String  message = String.format(scopeActivity.getString(R.string.origin_does_your_s_have_the_nebula_filter_installed_msg), "Origin");
            String  yesHasNebulaButton = scopeActivity.getString(R.string.origin_yes_nebular_filter_is_installed_btn);
            String  noHasNebulaButton = scopeActivity.getString(R.string.origin_no_disabled_nebula_filter_settings_btn);

            // The "no" button is passed as the positive one; choosing it sets the filter to
            // "Clear" and queries again to refresh the cache. The flag is already cleared, so that
            // second reply does not prompt again.
            Utility.showAlertOKCancel(scopeActivity,
                    title, message,
                    noHasNebulaButton,
                    yesHasNebulaButton,
                    (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            //  Simply clear the filter.
                            OriginApi.send_CameraSetFilter("Clear");
                            OriginApi.send_CameraGetFilter();
                        }
                    });

        }
    }

    /**
     * Acts only when the status is 1 and the percentage reaches 100; a missing percentage counts
     * as 0. It then asks scopeControl to reconnect after 3 * 60 = 180 seconds with the count
     * option on.
     */
    void handleSystemUpdateStatusAndRestartIfNecessary(String responseText) {

        OriginApi.SystemUpdateStatusNotificationPayload responsePayload = new OriginApi.SystemUpdateStatusNotificationPayload(responseText);
        int percentComplete = (responsePayload.isPercentCompleteSet()) ? responsePayload.getPercentComplete() : 0;
        if ((responsePayload.getStatus() != 1) || (percentComplete < 100)) {
            return;
        }

        int delayReconnect = (3 * 60);
        boolean delayReconnectWithCount = true;
        SkySafariActivity.scopeControl.connectOriginAfterDelay(delayReconnect, delayReconnectWithCount);
    }

    /**
     * Multiplies in each pinch step and clamps the result to 0.1 to 5.0: 4.0 × 1.5 = 6.0 becomes
     * 5.0.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));

            // Returning true tells the detector the step was consumed, so the next factor is
            // measured from this event.
            return true;
        }
    }
}
