/*
 * Runs the telescope camera imaging screen. It inflates the capture layout, wires the buttons and
 * slew pads to itself, and keeps the status text, target name, filter button, battery warning and
 * progress bar in step with the cached device state. Most refreshes go through updateUI, which
 * reads originStatusForUI and hands off to one updater per status, while updateImage takes its
 * bitmap from the shared originController. Start, finish, cancel and snapshot actions send
 * commands and set forcedTempStatusForUI, so the screen shows the expected state before the device
 * cache catches up. Message, file-download and connection listeners are registered in onResume and
 * removed in onPause.
 */
package com.norvelin.skysafari;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scope.ScopeSlewButtonDelegate;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.ImagingScheduleArrayMgr;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;

import java.util.List;
import java.util.TimerTask;

/**
 * Fields such as touchImageView, crosshairView, loadingProgress, adjustCameraCenterButton,
 * cameraFilterButton, centerHereButton and fineAdjustingScopeCenter are inherited and used
 * unqualified throughout. This class receives slew-pad presses, camera-settings pager callbacks,
 * button clicks, device messages, file-download notices, telescope connection changes and
 * audio-tour completion.
 */
public class ImageCaptureFragment  extends ImageReframeFragment implements ScopeSlewButtonDelegate,
        AdvancedCameraSettingsFragmentBase.Listener, View.OnClickListener, Origin.OnMessageListener,
        Origin.OnFileDownloadedListener,
        TelescopeConnectionListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = "ImageCaptureFragment";
    /**
     * Fetched lazily from the battery image's background the first time a critical level is shown,
     * then started or stopped on later refreshes; it stays null until then.
     */
    AnimationDrawable batteryAnimation;
    /**
     * Set when a collapse animation begins and cleared in its end callback, so collapse requests
     * made during the slide are ignored; expandCameraOptions does not read it.
     */
    boolean cameraSettingsAnimating;
    private int cachedStatusForLogging = -1;
    SplitSlewPad scopeLeftSlewPad;
    SplitSlewPad scopeRightSlewPad;
    /**
     * Container for both slew pads, so one visibility or alpha change shows or hides them
     * together.
     */
    View scopeSlewPadHolder;
    private TimerTask setFocusPositionUITimer;

    /*
        Constants
     */
    private final double kSecondsToAccountForDownloadAndProcessingOverhead = 5.0;
    /**
     * Initial progress divisor set in onCreateView; startProgress replaces it with
     * kSecondsHugeForDefaultingExposure, and the device-reported exposure replaces it during
     * stacking.
     */
    private final double kSecondsForDefaultExposureInUI = 25.0;
    /**
     * Large placeholder divisor that keeps the value computed in updateProgressUI small until a
     * real exposure time is known.
     */
    private final double kSecondsHugeForDefaultingExposure = 3600.0;

    /*
        Variables
     */
    private double exposureTimeForProgressSeconds;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgressUI();
        }
    };
    /**
     * Wall-clock milliseconds when progress timing began, or 0 when none is running; hideProgress
     * resets it, and updateUIForScopeStatusImagingObject starts timing only while it is 0.
     */
    private double progressStart;
    /**
     * Status shown instead of the cached device state, with -1 meaning no override. Commands set
     * it so the UI jumps to the expected state right away, and originStatusForUI clears it once
     * the cache reports the same value.
     */
    private int forcedTempStatusForUI;
    /**
     * Object the screen names and offers info and audio for. It changes through
     * setImagingTargetObjectID, and updateTargetInfoAndAudioButtons nulls it in place while
     * snapshot mode is on.
     */
    private SkyObjectID imagingTargetObjectID;

    /*
        UI
     */
    SSButton audioButton;
    SSButton captureImageButton;
    ConstraintLayout controlsBar;
    SSButton expandCollapseButton;
    SSButton skipToNextTargetButton;
    SSButton targetInfoButton;
    SSImageView batteryLevelWarningImage;
    SSTextView batterylevelWarningTv;
    SSTextView manualSettingsTv;
    SSTextView snapShotModeTv;
    SSTextView statusTv;
    LinearLayout cameraSettingsLL;
    SSTextView targetNameTv;

    /**
     * Pager of advanced camera settings pages, moved by index through
     * setAdvancedCameraSettingsPage; the exposure callbacks use pages 1 and 2.
     */
    public ViewPager cameraSettingsBar;

    public ImageCaptureFragment() {
        // Required empty public constructor
    }

    /*
        View Lifecycle Methods
     */

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference against the fields set in onCreateView, so clicks only
        // route after that method has run; clicks from any other view are ignored.
        if (v == this.expandCollapseButton) {
            if (isCameraOptionsVisible()) {
                collapseCameraOptions();
            } else {
                expandCameraOptions();
            }
        } else if (v == this.audioButton) {
            playAudioTouched();
        } else if (v == this.targetInfoButton) {
            targetInfoButtonTouched();
        } else if (v == this.skipToNextTargetButton) {
            setSkipToNextTargetTouched();
        } else if (v == this.adjustCameraCenterButton) {
            adjustCameraCenterButtonTouched();
        } else if (v == this.cameraFilterButton) {
            filterButtonTouched();
        } else if (v == this.captureImageButton) {
            captureImageButtonTouched();
        } else if (v == this.centerHereButton) {
            recenterCameraHereButtonTapped();
        }
    }

    /**
     * Called when the audio tour ends. It undoes the ducking of ambient sound and puts the audio
     * icon back to its idle image.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        AmbientSoundMgr.duck(false);
        setAudioButtonPlaying(false);
    }


    /**
     * Builds the views each time the fragment's view is created. It binds every widget, marks the
     * left and right slew pads, routes both pads and all buttons to this fragment, and sets the
     * starting state: reframing off, default exposure divisor, no progress start, and battery
     * warning and center-here button hidden. Choosing the image, the target and the status text is
     * left to onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setAdaptToWindowCutoutsProgrammatically(true);

        mainView = inflater.inflate(R.layout.image_capture, container, false);
        audioButton = mainView.findViewById(R.id.imageCapture_audioBtn);
        targetInfoButton = mainView.findViewById(R.id.imageCapture_objectInfoBtn);
        statusTv = mainView.findViewById(R.id.imageCapture_statusText);
        targetNameTv = mainView.findViewById(R.id.image_targetNameTV);
        snapShotModeTv = mainView.findViewById(R.id.image_snapShotModeTV);
        batteryLevelWarningImage = mainView.findViewById(R.id.imageCapture_batteryImage);
        batterylevelWarningTv = mainView.findViewById(R.id.imageCapture_batteryTV);
        crosshairView = mainView.findViewById(R.id.imageCapture_crossHairView);
        manualSettingsTv = mainView.findViewById(R.id.imageCapture_cameraSettingsText);
        skipToNextTargetButton = mainView.findViewById(R.id.imageCapture_skipToNextBtn);
        adjustCameraCenterButton = mainView.findViewById(R.id.imageCapture_reframeBtn);
        cameraFilterButton = mainView.findViewById(R.id.imageCapture_filterBtn);
        captureImageButton = mainView.findViewById(R.id.imageCapture_imageBtn);
        centerHereButton = mainView.findViewById(R.id.imageCapture_centerHereBtn);
        controlsBar = mainView.findViewById(R.id.imageCapture_imageControlButtonBar);
        cameraSettingsLL = mainView.findViewById(R.id.imageCapture_cameraSettingsButtonBarContainer);
        cameraSettingsBar = mainView.findViewById(R.id.imageCapture_cameraSettingsButtonBar);
        expandCollapseButton = mainView.findViewById(R.id.imageCapture_cameraSettingsExpandBtn);

        scopeSlewPadHolder = mainView.findViewById(R.id.scopeSlewPadHolder);

        scopeLeftSlewPad = mainView.findViewById(R.id.scopeLeftSlewPad);
        // Each pad is flagged as left or right, and both report presses to handleMoveButton
        // through this delegate.
        scopeLeftSlewPad.isLeftPad = true;
        scopeLeftSlewPad.slewButtonsDelegate = this;

        scopeRightSlewPad = mainView.findViewById(R.id.scopeRightSlewPad);
        scopeRightSlewPad.isLeftPad = false;
        scopeRightSlewPad.slewButtonsDelegate = this;

        audioButton.setOnClickListener(this);
        targetInfoButton.setOnClickListener(this);
        skipToNextTargetButton.setOnClickListener(this);
        cameraFilterButton.setOnClickListener(this);
        adjustCameraCenterButton.setOnClickListener(this);
        captureImageButton.setOnClickListener(this);
        centerHereButton.setOnClickListener(this);
        expandCollapseButton.setOnClickListener(this);

        initializeImageView();
        touchImageView.setZoomEnabled(true);
        overdragImageView = mainView.findViewById(R.id.imageCapture_reframeImageView);
        adjustCameraCenterButton.setText(getString(R.string.imagereframe_reframe));
        captureImageButton.setText(getString(R.string.imagecapture_startimaging));
        skipToNextTargetButton.setText(getString(R.string.imagecapture_skip_to_next_target));

        // Reset for every new view, so no fine adjustment, reframing or stale progress start
        // carries over from an earlier view.
        fineAdjustingScopeCenter = false;
        isReframingEnabled = false;
        exposureTimeForProgressSeconds = kSecondsForDefaultExposureInUI;
        progressStart = 0.0;

        // This background is cast to AnimationDrawable in updateBatteryLevelWarningUI, so it must
        // be set before any battery refresh runs.
        batteryLevelWarningImage.setBackgroundResource(R.drawable.battery_animation);
        batteryLevelWarningImage.setVisibility(View.GONE);
        batterylevelWarningTv.setText(getString(R.string.imagecapture_low_battery));
        batterylevelWarningTv.setVisibility(View.GONE);
        centerHereButton.setVisibility(View.GONE);

        // Uses the child fragment manager, so the settings pages belong to this fragment;
        // backFromExposureUnitSelector searches the same manager for ExposureSettingsFragment.
        AdvancedCameraSettingsPagerAdapter advancedCameraSettingsPagerAdapter = new AdvancedCameraSettingsPagerAdapter(getChildFragmentManager());
        cameraSettingsBar.setAdapter(advancedCameraSettingsPagerAdapter);

        return mainView;
    }

    /**
     * Mirrors onResume. It removes every listener that onResume added and gives the audio-tour
     * completion listener back to the activity, so no device, download, connection or tour
     * callback reaches this fragment while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        progressHandler.removeCallbacks(progressRunnable);
        pauseOriginMessageListening();
        SkySafariAppOrigin.getInstance().removeOriginFileDownloadedListener(this);
        SkySafariActivity.scopeControl.removeTelescopeConnectionListener(this);
        SkySafariAudio.getInstance().setAudioTourCompletionListener(SkySafariActivity.currentInstance);
    }

    /**
     * Order matters here. The override is cleared before listeners are added, and fresh camera
     * info, capture parameters and filter are requested only when a telescope is open. The target
     * is chosen before the button and image refreshes that read it. Replies to the requests come
     * back later through onOriginMessage, which refreshes again.
     */
    @Override
    public void onResume() {
        super.onResume();


        // Orientation is read directly here because onConfigurationChanged only reports later
        // changes, not the orientation in effect when the screen appears.
        Context context = SkySafariActivity.currentInstance;
        Resources resources = context.getResources();
        int currentOrientation = resources.getConfiguration().orientation;
        updateLayoutForOrientation(currentOrientation);

        forcedTempStatusForUI = -1;
        resumeOriginMessageListening();
        SkySafariAppOrigin.getInstance().addOriginFileDownloadedListener(this);
        SkySafariActivity.scopeControl.addTelescopeConnectionListener(this);

        if (Telescope.isTelescopeOpen()) {
            OriginApi.send_CameraGetCameraInfo();
            OriginApi.send_CameraGetCaptureParameters();
            OriginApi.send_CameraGetFilter();
            updateScopeWithManualCaptureParamsIfNecessary();
        }

        updateBatteryLevelWarningUI();
        showHideSlewButtons();
        setupImagingTargetObject();
        updateImagingButtonsAnimated(false);
        fineAdjustingScopeCenter = false;

        updateUI();
        updateImage();
        showHideSlewButtons();
        // If a tour was already playing, its completion is routed to this fragment so the icon
        // resets when it ends; onPause routes it back.
        if (SkySafariAudio.getInstance().isAudioTourPlaying()) {
            SkySafariAudio.getInstance().setAudioTourCompletionListener(this);
            setAudioButtonPlaying(true);
        } else {
            setAudioButtonPlaying(false);
        }
    }

    /**
     * Only the orientation is passed on; updateLayoutForOrientation ignores an orientation it has
     * already applied.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutForOrientation(newConfig.orientation);
    }

    /*
        Logic and Functions
     */
    private int originStatusForUI() {
        // Returns the forced status while one is set and a telescope is open; otherwise it returns
        // the cached device state. The override is one-shot: the call that sees the cache match it
        // clears it but still returns that value. Example: after startImageCapture forces 1, calls
        // return 1 while the cache reads 0, and the first call that finds 1 in the cache sets the
        // override back to -1. With no telescope the override is ignored but kept.
        boolean connectedToScope = Telescope.isTelescopeOpen();
        int deviceStatus = Origin.stateEnumFromCache();

        if (connectedToScope) {
            if (forcedTempStatusForUI != -1) {
                deviceStatus = forcedTempStatusForUI;
                if (deviceStatus == Origin.stateEnumFromCache()) {
                    forcedTempStatusForUI = -1;
                }
            }
        }
        return deviceStatus;
    }


    /**
     * Chooses the bitmap by priority. No controller gives null. The current stacked master is
     * returned while the status is 1 or 2, or while the controller is downloading or processing a
     * master. After that comes the final stacked master, and last the live image, which may itself
     * be null. Example: status 0, both masters set and nothing busy returns the final master.
     */
    @Override
    Bitmap imageForScopeStatus(int deviceStatus) {
        SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
        SkySafariActivityOrigin originController = SkySafariActivity.originController;
        if (originController == null) {
            return null;
        } else if (originController.currentStackedMasterImage != null) {
            if ((deviceStatus == 1)
                    || (deviceStatus == 2)
                    || originController.isBusyDownloadingOrProcessingMasterImage()) {
                return originController.currentStackedMasterImage;
            }
        }
        if (originController.finalStackedMasterImage != null) {
            return originController.finalStackedMasterImage;
        }
        return originController.currentLiveImage;
    }

    /**
     * Does nothing unless the UI status is 1 or 2. Otherwise it cancels on the controller, clears
     * the shown image and forces status 0 so the idle layout appears before the device confirms.
     * Buttons, image and text are then refreshed in that order, so each step sees the forced
     * status.
     */
    void cancelImageCapture() {
        int status = originStatusForUI();
        if (!isImagingStatus(status)) {
            return;
        }
        SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
        SkySafariActivityOrigin originController = SkySafariActivity.originController;
        originController.cancelImaging();
        setImage(null);
        forcedTempStatusForUI = 0;
        updateImagingButtonsAnimated(true);
        updateImage();
        updateUI();
    }

    /**
     * Uses the same guard as cancelImageCapture. It asks the controller to finish and fetch the
     * final stacked master, and keeps the current image and status override; the final image is
     * picked up later when onOriginFileDownloaded calls updateImage.
     */
    void finishImageCapture() {
        int status = originStatusForUI();
        if (!isImagingStatus(status)) {
            return;
        }
        SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
        SkySafariActivityOrigin originController = SkySafariActivity.originController;
        originController.finishImagingAndRequestFinalStackedMaster();
        updateImagingButtonsAnimated(true);
        updateUI();
    }

    /**
     * Acts only when the UI status is 0. Snapshot mode takes a single capture. Otherwise a missing
     * target is first picked from the scope position and then passed to startImagingObject. Result
     * 0 clears the image, starts progress timing and forces status 1. Result -215 shows the
     * outside-imaging-limits alert, filling the app name and the numbers 0 and 85 into its format.
     * Any other result only refreshes. Buttons and text refresh in every case inside the idle
     * branch.
     */
    void startImageCapture() {
        int deviceStatus = originStatusForUI();
        if (deviceStatus == 0) {
            if (SnapShotModeOptionsFragment.snapShotModeFromUserPrefs()) {
                captureSnapShotImage();
            } else {
                if (SkyObjectID.isNullSkyObjectID(imagingTargetObjectID)) {
                    setImagingTargetObjectIDAutomatically();
                }
                SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
                SkySafariActivityOrigin originController = SkySafariActivity.originController;
                int imagingResult = originController.startImagingObject(imagingTargetObjectID);
                if (imagingResult == 0) {
                    setImage(null);
                    startProgress();
                    forcedTempStatusForUI = 1;
                    updateImage();
                } else if (imagingResult == -215) {
                    String title = getString(R.string.origin_target_is_outside_imaging_limits);
                    String format = getString(R.string.origin_target_is_outside_imaging_limits_message);
                    String message = String.format(format, SkySafariApp.appName(), 0, 85);
                    Context context = getContext();
                    Utility.showAlert(context, title, message, null);
                }
            }
            updateImagingButtonsAnimated(true);
            updateUI();
        }
    }

    /**
     * Checks the raw cached state, not the forced one, and only acts when that state is 0 and a
     * telescope is open. It forces status 4 and draws that layout at once, then sends a
     * sample-capture command. In manual mode the command carries the stored exposure and ISO;
     * otherwise it is sent without them. The resulting image is announced by a code 10006 message,
     * which onOriginMessage handles.
     */
    void captureSnapShotImage() {
        if (Origin.stateEnumFromCache() != 0) {
            return;
        }
        if (Telescope.isTelescopeOpen()) {
            forcedTempStatusForUI = 4;
            updateUIForScopeStatus(4);
            OriginApi.TaskControllerRunSampleCaptureCommandPayload cmd =
                    new OriginApi.TaskControllerRunSampleCaptureCommandPayload();
            if (AdvancedCameraSettingsMenu.isManualImagingMode()) {
                int iso = IsoSettingsFragment.manualISOFromUserPreferences();
                cmd.setExposureTime(ExposureSettingsFragment.manualExposureTimeInSecondsFromUserDefaults());
                cmd.setISO(iso);
            }
            cmd.send();
        }
    }

    /**
     * Runs only when the build does imaging. The activity indicator shows while the download and
     * decode run. onPostExecute hides the indicator, opens the save/delete screen only for a
     * non-null bitmap, and then clears progress and refreshes either way, so a failed download
     * still resets the UI.
     */
    void downloadSnapShotImageFromURL(Uri downloadUri) {
        if (SkySafariApp.DOES_IMAGING) {
            ImageFragment.ImageDownloadAndDecode downloadTask = new ImageFragment.ImageDownloadAndDecode() {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    SkySafariActivity.currentInstance.showActivity(false);
                    if (bitmap != null) {
                        displayAndSaveSnapShotImage(bitmap);
                    }
                    hideProgress();
                    updateUI();
                }
            };
            // 60000.0f cast to int gives a 60000 ms timeout.
            int timoutMS = (int)60000.0f;
            downloadTask.setTimeoutMs(timoutMS);
            SkySafariActivity.currentInstance.showActivity(true);
            downloadTask.execute(downloadUri);
        }
    }

    /**
     * Pushes a SaveDeleteImageFragment holding the bitmap into the main content container; keeping
     * or discarding the snapshot is handled there.
     */
    void displayAndSaveSnapShotImage(Bitmap snapshot) {
        SaveDeleteImageFragment newFrag = new SaveDeleteImageFragment();
        newFrag.rawImage = snapshot;
        int contentID = R.id.mainContentView;
        CommonFragment.addFragment(newFrag, contentID);
    }

    /**
     * Turns the RA/Dec into a unit vector, projects it onto the chart and, if the point is in
     * view, gathers up to 100 objects near it. The preference order is: a nearby object in
     * tonight's imaging schedule, one in the best-objects list, the first deep-sky object, the
     * first star, and finally the first nearby object. If the point is off the chart or nothing is
     * nearby, the newly constructed SkyObjectID is returned unchanged.
     */
    public static SkyObjectID getImagingTargetIDForRADec(double ra, double dec) {
        SkyObjectID skyObjID = new SkyObjectID();
        int MAX_OBJECTS = 100;
        MutableDouble x = new MutableDouble();
        MutableDouble y = new MutableDouble();
        MutableDouble z = new MutableDouble();
        AstroLib.AASphericalToXYZ(ra, dec, 1.0, x, y, z);
        XYZ vel = new XYZ(x.value, y.value, z.value);
        MutableDouble screenX = new MutableDouble();
        MutableDouble screenY = new MutableDouble();
        boolean inView = SkyChart.fundamentalToChart(vel, screenX, screenY);
        if (inView) {
            SkyObjectID[] nearbyObjectList = new SkyObjectID[MAX_OBJECTS];
            int numNearbyObjects = SkyChart.findObjectsNearPoint((float)screenX.value, (float)screenY.value, nearbyObjectList, MAX_OBJECTS);
            if (numNearbyObjects > 0) {
                //imaging schedule for tonight
                for (int i=0;i < numNearbyObjects; i++) {
                    // The break leaves only this inner loop and the outer loop keeps running, so a
                    // later nearby object that is also scheduled replaces an earlier match. The
                    // result is the last scheduled object in nearby-list order, and the schedule
                    // list is fetched again for each nearby object.
                    for (SkyObjectHashMap target: ImagingScheduleFragment.imagingScheduleForTonightView().getSkyObjectsList()) {
                        if (SkyObjectID.skyObjectIDsEqual(target.getSkyObjectID() , nearbyObjectList[i])) {
                            skyObjID = nearbyObjectList[i];
                            break;
                        }
                    }
                }
                //origin tonight
                if (SkyObjectID.isNullSkyObjectID(skyObjID)) {
                    // Buffer for up to 10,000 best objects, of which findOriginBestObjects reports
                    // how many it filled. Here the found flag stops both loops, so the first
                    // nearby object in list order that appears in the best list wins.
                    int tonightBestObjectsSize = 1000 * 10;
                    SkyObjectID[] originTonightBestOjects = new SkyObjectID[tonightBestObjectsSize];
                    int numTonightBestObjects = SkyChart.findOriginBestObjects(true, originTonightBestOjects, tonightBestObjectsSize);
                    boolean found = false;
                    for (int i=0;i < numNearbyObjects && !found; i++) {
                        for (int j = 0; j < numTonightBestObjects; j++) {
                            if (SkyObjectID.skyObjectIDsEqual(originTonightBestOjects[j], nearbyObjectList[i])) {
                                skyObjID = nearbyObjectList[i];
                                found = true;
                                break;
                            }
                        }
                    }
                }
                // Each fallback runs only while earlier passes have left the ID null. Each one
                // keeps the first match in nearby-list order, so objects found nearest the front
                // of the list win.
                if (SkyObjectID.isNullSkyObjectID(skyObjID)) {
                    //otherwise DSO
                    for (int i = 0; i < numNearbyObjects; i++) {
                        if (SkyObjectID.isDeepSkyObjectID(nearbyObjectList[i])) {
                            skyObjID = nearbyObjectList[i];
                            break;
                        }
                    }
                }
                if (SkyObjectID.isNullSkyObjectID(skyObjID)) {
                    //otherwise star
                    for (int i=0;i < numNearbyObjects; i++) {
                        if (SkyObjectID.isStarSkyObjectID(nearbyObjectList[i])) {
                            skyObjID = nearbyObjectList[i];
                            break;
                        }
                    }
                }
                // numNearbyObjects is above 0 in this branch, so index 0 was filled by
                // findObjectsNearPoint.
                if (SkyObjectID.isNullSkyObjectID(skyObjID)) {
                    //otherwise first
                    skyObjID = nearbyObjectList[0];
                }
            }
        }
        return skyObjID;
    }

    /**
     * False when the database returns no object for the current target ID; otherwise the angular
     * test in skyObjectWithinScopeFOV decides.
     */
    boolean imagingTargetWithinScopeFOV() {
        boolean result = false;
        SkyObject object = SkyDatabase.getSkyObject(imagingTargetObjectID);
        if (object == null) {
            result = false;
        } else {
            result = skyObjectWithinScopeFOV(object);
        }
        return result;
    }

    /**
     * Tests the chart's current selection; a null selection makes skyObjectWithinScopeFOV return
     * false.
     */
    boolean selectedObjectWithinScopeFOV() {
        return skyObjectWithinScopeFOV(SkyChart.getSelectedObject());
    }

    /**
     * Picks the target from the UI status. Snapshot mode clears it. Status 1 or 2 prefers the
     * controller's current stacked-master target, then the chart selection if it lies in the scope
     * field, then an automatic pick. Status 3 takes the chart selection whether or not it is in
     * view. Any other status uses the selection when it is in view and an automatic pick
     * otherwise.
     */
    void setupImagingTargetObject() {
        int scopeStatus = originStatusForUI();
        SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
        SkySafariActivityOrigin originController = SkySafariActivity.originController;
        boolean imagingObjectOrList = ((scopeStatus == 1)
                || (scopeStatus == 2));
        boolean snapShotMode = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
        boolean preReframing = scopeStatus == 3;
        if (snapShotMode) {
            setImagingTargetObjectID(null);
        } else if (imagingObjectOrList) {
            if ((originController != null) && !SkyObjectID.isNullSkyObjectID(originController.currentStackedMasterTargetObjectID)) {
                setImagingTargetObjectID(originController.currentStackedMasterTargetObjectID);
            } else if (selectedObjectWithinScopeFOV()) {
                setImagingTargetObjectID(SkyChart.getSelectedObjectID());
            } else {
                setImagingTargetObjectIDAutomatically();
            }
        } else if (preReframing) {
            setImagingTargetObjectID(SkyChart.getSelectedObjectID());
        } else if (selectedObjectWithinScopeFOV()) {
            setImagingTargetObjectID(SkyChart.getSelectedObjectID());
        } else {
            setImagingTargetObjectIDAutomatically();
        }
    }

    /**
     * Clears the target in snapshot mode. Otherwise, only with a telescope open and not slewing,
     * it picks the object at the scope's RA/Dec. While slewing or disconnected the current target
     * stays as it was, because the locally nulled ID is never applied.
     */
    void setImagingTargetObjectIDAutomatically() {
        if (SnapShotModeOptionsFragment.snapShotModeFromUserPrefs()) {
            setImagingTargetObjectID(null);
        } else {
            SkyObjectID skyObjID = new SkyObjectID();
            SkyObjectID.setNullSkyObjectID(skyObjID);
            boolean connectedToScope = Telescope.isTelescopeOpen();
            boolean slewing = Telescope.isTelescopeSlewing();
            if (connectedToScope && !slewing) {
                double raP = Telescope.getTelescopeRA();
                double decP = Telescope.getTelescopeDec();
                skyObjID = ImageCaptureFragment.getImagingTargetIDForRADec(raP, decP);
                setImagingTargetObjectID(skyObjID);
            }
        }
    }

    /**
     * Does nothing when the ID equals the current one. A null ID nulls the stored target object
     * itself, and then only the buttons refresh. A real ID becomes the target, is selected on the
     * chart, and the activity updates and redraws the selection. Both paths finish by updating the
     * target-info and audio buttons.
     */
    void setImagingTargetObjectID(SkyObjectID skyObjID) {
        if (!SkyObjectID.skyObjectIDsEqual(skyObjID, imagingTargetObjectID)) {
            if (SkyObjectID.isNullSkyObjectID(skyObjID)) {
                // Assigning the field to the parameter makes them the same object, so the next
                // call nulls the stored target in place rather than swapping references.
                skyObjID = imagingTargetObjectID;
                SkyObjectID.setNullSkyObjectID(skyObjID);
            } else {
                imagingTargetObjectID = skyObjID;
                SkyChart.setSelectedObject(skyObjID);
                SkySafariActivity.currentInstance.updateSelectedObject();
                SkySafariActivity.currentInstance.chartView.setNeedsDisplay();
            }
            updateTargetInfoAndAudioButtons();
        }
    }

    /**
     * Returns false when the native telescope pointer is 0 or the object is null. Otherwise it
     * compares the object's direction vector with the unit vector for the scope's RA/Dec, and only
     * a separation strictly below the fixed limit counts as in view.
     */
    boolean skyObjectWithinScopeFOV(SkyObject object) {
        if (Telescope.getCTelescopePtr() == 0) {
            return false;
        }
        if (object == null) {
            return false;
        }
        MutableDouble vecX = new MutableDouble();
        MutableDouble vecY = new MutableDouble();
        MutableDouble vecZ = new MutableDouble();
        object.getDirection(object.cSkyObjectPtr, vecX, vecY, vecZ);
        XYZ objectDir = new XYZ(vecX.value, vecY.value, vecZ.value);
        double ra = Telescope.getTelescopeRA();
        double dec = Telescope.getTelescopeDec();
        // The three holders can be reused because objectDir has already copied the object's
        // values; doing this before building objectDir would compare the telescope with itself.
        AstroLib.AASphericalToXYZ(ra, dec, 1.0, vecX, vecY, vecZ);
        XYZ telZ = new XYZ(vecX.value, vecY.value, vecZ.value);
        double separation = AstroLib.VectorSeparation(objectDir, telZ);
        double maxSeparation = 0.018282985074626862;
        return separation < maxSeparation;
    }

    /**
     * Offers an infinity autofocus after a filter swap. Only the positive button sends the
     * command; cancel does nothing.
     */
    void askAboutAutoFocusAfterFilterChange() {
        String title = getString(R.string.origin_imaging_autofocus_required_after_filter_change);
        String message = getString(R.string.origin_imaging_changing_your_filter_typically_requires_your_scope_to_re_focus_would_you_like_to_run_autofocus_now);
        String defaultText = getString(R.string.origin_imaging_autofocus_now_button);
        String cancelText = getString(R.string.origin_imaging_don_t_autofocus_button);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        OriginApi.TaskControllerRunInfinityAutoFocusCommandPayload command =
                                new OriginApi.TaskControllerRunInfinityAutoFocusCommandPayload();
                        command.send();
                    }
                    break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        break;
                }
            }
        };
        Context context = getActivity();
        Utility.showAlertOKCancel(context, title, message, defaultText, cancelText, listener);
    }

    /**
     * Decides from the cached filter name. With Nebula installed, the user is asked to put the
     * Clear filter back. Otherwise snapshot mode only shows an alert that the nebula filter can't
     * be used there, and normal mode asks the user to install Nebula. Confirming sets the filter
     * on the device, requests it back, and then offers autofocus.
     */
    void filterButtonTouched() {
        if (nebulaFilterModeActive()) {
            String title = getString(R.string.origin_imaging_install_clear_filter_now);
            String message = getString(R.string.origin_imaging_please_remove_the_nebula_filter_from_origin_and_reinstall_the_clear_filter_press_filter_changed_when_done);
            String defaultText = getString(R.string.origin_imaging_filter_changed_button);
            String cancelText = getString(R.string.generic_app_cancel);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int whichButton) {
                    switch (whichButton) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            OriginApi.send_CameraSetFilter("Clear");
                            OriginApi.send_CameraGetFilter();
                            askAboutAutoFocusAfterFilterChange();
                        }
                        break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            break;
                    }
                }
            };
            Context context = getActivity();
            Utility.showAlertOKCancel(context, title, message, defaultText, cancelText, listener);
        } else {
            if (SnapShotModeOptionsFragment.snapShotModeFromUserPrefs()) {
                String title = getString(R.string.origin_imaging_snapshot_mode);
                String message = getString(R.string.origin_imaging_cannot_use_nebula_filter_in_snapshot_mode_please_remove_it_if_it_is_installed);
                Utility.showAlert(getContext(), title, message, null);
            } else {
                String title = getString(R.string.origin_imaging_install_nebula_filter_now);
                String message = getString(R.string.origin_imaging_please_install_the_nebula_filter_into_origin_press_filter_changed_when_done);
                String defaultText = getString(R.string.origin_imaging_filter_changed_button);
                String cancelText = getString(R.string.generic_app_cancel);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                OriginApi.send_CameraSetFilter("Nebula");
                                OriginApi.send_CameraGetFilter();
                                askAboutAutoFocusAfterFilterChange();
                            }
                            break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                break;
                        }
                    }
                };
                Context context = getActivity();
                Utility.showAlertOKCancel(context, title, message, defaultText, cancelText, listener);
            }
        }
    }

    /**
     * Refuses with an alert while the scope is slewing. During status 1 or 2 the button ends
     * imaging: positive keeps imaging, negative discards through cancelImageCapture, and neutral
     * finishes and downloads through finishImageCapture. Otherwise it starts a capture.
     */
    void captureImageButtonTouched() {
        if (Telescope.isTelescopeSlewing()) {
            String title = getString(R.string.origin_telescope_in_motion);
            String msg = getString(R.string.origin_telescope_in_motion_message);
            Context context = getContext();
            Utility.showAlert(context, title, msg, null);
        } else {
            SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
            SkySafariActivityOrigin originController = SkySafariActivity.originController;
            if (isImagingStatus(originStatusForUI())) {
                DialogInterface.OnClickListener prompt = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {

                            }
                            break;
                            case DialogInterface.BUTTON_NEGATIVE: {
                                cancelImageCapture();
                            }
                            break;
                            case DialogInterface.BUTTON_NEUTRAL: {
                                finishImageCapture();
                            }
                        }
                    }
                };
                // With no current stacked master there is nothing to download, so the two-button
                // dialog leaves out the download choice.
                if (originController.currentStackedMasterImage == null) {
                    Utility.showAlertOKCancel(getContext(), "End Imaging?", "", "Continue Imaging", "Discard", prompt);
                } else {
                    Utility.showAlertOKCancelNeutral(getContext(), "End Imaging?", "", "Continue Imaging", "Discard", "Download and Save", prompt);
                }
            } else {
                startImageCapture();
            }
        }
    }

    /**
     * Toggles the tour. If it is playing it pauses, if paused it resumes, and if stopped it starts
     * with this fragment as the completion listener. The icon shows playing only when resuming or
     * starting succeeded; a pause or a failed start shows the idle icon.
     */
    void playAudioTouched() {
        boolean playedSuccessfully =  false;
        if (SkySafariAudio.getInstance().isAudioTourPlaying()) {
            SkySafariAudio.getInstance().pauseAudioTour();
            playedSuccessfully =  false;
        } else if (SkySafariAudio.getInstance().isAudioTourPaused()) {
            playedSuccessfully = SkySafariAudio.getInstance().resumePlayingAudioTour();
        } else {
            playedSuccessfully = SkySafariAudio.getInstance().playAudioTourWithCompletionListener(this);
            if (playedSuccessfully && !SkySafariApp.SKY_BOX && !SkySafariApp.CELESTRON_ORIGIN) {
            }
        }
        setAudioButtonPlaying(playedSuccessfully);
    }

    /**
     * Only offered with a telescope open. Positive sends next-target with false, matching the
     * skip-and-wait label, and neutral sends true, matching skip-and-image-immediately. Cancel
     * sends nothing.
     */
    void setSkipToNextTargetTouched() {
        if (Telescope.isTelescopeOpen()) {
            DialogInterface.OnClickListener skipToNextListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            OriginApi.send_TaskControllerImageNextTarget(false);
                        }
                        break;
                        case DialogInterface.BUTTON_NEGATIVE: {}
                        break;
                        case DialogInterface.BUTTON_NEUTRAL: {
                            OriginApi.send_TaskControllerImageNextTarget(true);
                        }
                    }
                }
            };
            String title = "Skip to Next Target?";
            String message = "Skipping this object will omit it, and begin imaging the next object in your Imaging Schedule.";
            String positiveText = "Skip And Wait Until Scheduled Start";
            String neutralText = "Skip And Image Immediately";
            Activity activity = getActivity();
            Utility.showAlertOKCancelNeutral(activity, title, message, positiveText, "Cancel",  neutralText, skipToNextListener);
        }
    }

    /**
     * Opens object info for the current target, which it selects first because object info
     * shows the selected object. With no target the selection stays; the root name is set to this
     * class either way.
     */
    void targetInfoButtonTouched() {
        ObjectInfoFragment newFragment = new ObjectInfoFragment();
        if (!SkyObjectID.isNullSkyObjectID(imagingTargetObjectID)) {
            SkyChart.setSelectedObject(imagingTargetObjectID);
        }
        newFragment.rootFragmentName = this.getClass().getName();
        int contentID = R.id.mainContentView;
        CommonFragment.addFragment(newFragment, contentID);
    }

    /**
     * Moves the status box between two layouts. In portrait it is a full-width row below the info
     * button. In landscape it is a top row between the audio and info buttons, with width 0 so the
     * side rules size it. The current width shows which layout is in place, so a repeat call does
     * nothing. Side anchors depend on button visibility at call time, and a gone button is
     * replaced by the parent edge.
     */
    void updateLayoutForOrientation(int newOrientation) {
        View statusBox = mainView != null ? mainView.findViewById(R.id.imageCapture_statusBox) : null;
        if (statusBox != null) {
            ViewGroup.LayoutParams params = statusBox.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                if ((newOrientation == Configuration.ORIENTATION_PORTRAIT && params.width == RelativeLayout.LayoutParams.MATCH_PARENT) ||
                        (newOrientation == Configuration.ORIENTATION_LANDSCAPE && params.width != RelativeLayout.LayoutParams.MATCH_PARENT)) {
                    // Do Nothing, already updated for this orientation.
                } else if (params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
                    if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // BELOW is dropped so the portrait rule doesn't conflict with pinning to
                        // the parent top.
                        relativeParams.removeRule(RelativeLayout.BELOW);
                        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        if (audioButton.getVisibility() != View.GONE) {
                            relativeParams.addRule(RelativeLayout.RIGHT_OF, R.id.imageCapture_audioBtn);
                        } else {
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                        }
                        if (targetInfoButton.getVisibility() != View.GONE) {
                            relativeParams.addRule(RelativeLayout.LEFT_OF, R.id.imageCapture_objectInfoBtn);
                        } else {
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        }
                        relativeParams.width = 0;
                    } else {
                        // The same params object keeps rules from the other orientation, so every
                        // landscape rule is removed before BELOW is added back.
                        relativeParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        relativeParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                        relativeParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                        relativeParams.removeRule(RelativeLayout.RIGHT_OF);
                        relativeParams.removeRule(RelativeLayout.LEFT_OF);
                        relativeParams.addRule(RelativeLayout.BELOW, R.id.imageCapture_objectInfoBtn);
                        relativeParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    }
                    statusBox.setLayoutParams(relativeParams);
                }
            }
        }
    }

    /**
     * Visible means the container sits at its resting offset 0; collapseCameraOptions slides it
     * down by the button-bar height.
     */
    protected boolean isCameraOptionsVisible() {
        return cameraSettingsLL.getTranslationY() == 0;
    }

    /**
     * Acts only when the bar is visible and no collapse is running. It slides the container down
     * by the bar height and fades the pager as the slide starts. When the slide ends it swaps the
     * icon to expand-up, makes the pager invisible and clears the animating flag.
     */
    @Override
    protected void collapseCameraOptions() {
        if (isCameraOptionsVisible()) {
            if (cameraSettingsAnimating == false) {
                if (cameraSettingsLL != null) {
                    cameraSettingsAnimating = true;
                    // The dimension is truncated to whole pixels before it is used as the float
                    // offset.
                    float toGo = (int)getResources().getDimension(R.dimen.origin_imaging_buttonbar_hgt);
                    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            cameraSettingsBar.animate().alpha(0.0f);
                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Context context = getActivity();
                            Drawable image = context.getDrawable(R.drawable.origin_expand_up);
                            expandCollapseButton.setIcon(image);
                            cameraSettingsBar.setVisibility(View.INVISIBLE);
                            cameraSettingsAnimating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            Log.d(TAG, "onAnimationRepeat");
                        }
                    };
                    cameraSettingsLL.animate().translationY(toGo).setListener(animatorListener);
                }
            }
        }
    }

    /**
     * Slides the container back to offset 0 and fades the pager in from fully transparent as the
     * slide starts; the icon becomes expand-down at the end. Setting this listener replaces any
     * collapse listener on the view's animator.
     */
    void expandCameraOptions() {
        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                cameraSettingsBar.setAlpha(0.0f);
                cameraSettingsBar.setVisibility(View.VISIBLE);
                cameraSettingsBar.animate().alpha(1.0f);

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                Context context = getActivity();
                Drawable image = context.getDrawable(R.drawable.origin_expand_down);
                expandCollapseButton.setIcon(image);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        };
        int toGo = 0;
        cameraSettingsLL.animate().translationY(toGo).setListener(animatorListener);
    }

    /**
     * Fades the pad holder out, then marks it GONE and restores alpha to 1, so a later plain
     * visibility change shows it fully opaque.
     */
    void hideSlewButtons() {
        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                scopeSlewPadHolder.setVisibility(View.GONE);
                scopeSlewPadHolder.setAlpha(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        };
        scopeSlewPadHolder.animate().alpha(0.0f).setListener(animatorListener);
    }

    /**
     * Only with a telescope open that can move, and fades in from fully transparent. Passing a
     * null listener clears any hide listener on the view's animator, so its end callback can't
     * mark the holder GONE after this fade.
     */
    void showSlewButtons() {
        boolean connectedToScope = Telescope.isTelescopeOpen();
        boolean scopeDoesMove = Telescope.doesMove();
        if (connectedToScope && scopeDoesMove) {
            scopeSlewPadHolder.setAlpha(0.0f);
            scopeSlewPadHolder.setVisibility(View.VISIBLE);
            Animator.AnimatorListener animatorListener = null;
            scopeSlewPadHolder.animate().alpha(1.0f).setListener(animatorListener);
        }
    }

    /**
     * Unlike the animated methods, this sets visibility directly and shows the pads in snapshot
     * mode only, whatever the connection. updateUI and onResume call it on every refresh, so it
     * decides the visibility that lasts.
     */
    void showHideSlewButtons() {
        boolean snapShotMode = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
        if (scopeSlewPadHolder != null) {
            scopeSlewPadHolder.setVisibility(snapShotMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Skips when the fragment is detached, because the drawables come from getActivity.
     */
    void setAudioButtonPlaying(boolean play) {
        if (getActivity() == null) {
            return;
        }
        if (play) {
            audioButton.setIcon(getActivity().getDrawable(R.drawable.v7_audiotour_playing));
        } else {
            audioButton.setIcon(getActivity().getDrawable(R.drawable.v7_audiotour));
        }
    }

    /**
     * Shows the flashing warning only when the cached battery level is 3, switching the text to
     * the critical message. Any other level stops the animation, if it was ever fetched, and hides
     * both views.
     */
    void updateBatteryLevelWarningUI() {
        int state = OriginApi.MountGetStatusResponseNotificationPayload.getBatteryLevelFromCache();

        if (state == 3) { // if not critical, dont show
            batterylevelWarningTv.setText(getString(R.string.imagecapture_critical_battery));
            if (batteryAnimation == null) {
                batteryAnimation = (AnimationDrawable) batteryLevelWarningImage.getBackground();
            }
            batteryAnimation.start();
            batteryLevelWarningImage.setVisibility(View.VISIBLE);
            batterylevelWarningTv.setVisibility(View.VISIBLE);
        } else {
            if (batteryAnimation != null) {
                batteryAnimation.stop();
            }
            batteryLevelWarningImage.setVisibility(View.GONE);
            batterylevelWarningTv.setVisibility(View.GONE);
        }
    }


    /**
     * The base class's refresh hook is sent to the status-aware image choice.
     */
    @Override
    void refreshImageView() {
        updateImage();
    }

    void updateImage() {
        int scopeStatus = originStatusForUI();
        updateImageForScopeStatus(scopeStatus);
    }

    /**
     * While an image is shown and the controller is waiting for, downloading, post-processing or
     * saving the final master, it returns early so that image stays. Otherwise it picks the bitmap
     * for the status but leaves the image alone during fine adjustment of the scope center.
     */
    void updateImageForScopeStatus(int scopeStatus) {
        if (touchImageView != null) {
            //Currently downloading Image dont show any other Image
            if (touchImageView.getDrawable() != null) {
                SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
                SkySafariActivityOrigin originController = SkySafariActivity.originController;
                if (originController.waitingForFinalStackedMasterImage
                        || originController.downloadingFinalStackedMasterImage
                        || originController.postProcessingStackedMasterImage
                        || originController.savingFinalStackedMasterImage) {
                        return;
                }
            }
        }

        Bitmap image = imageForScopeStatus(scopeStatus);
        if (!fineAdjustingScopeCenter) {
            setImage(image);
        }
    }

    /**
     * In status 1 or 2 the settings bar collapses and the reframe and expand buttons are hidden,
     * so settings can't change mid-capture. Otherwise expand is shown, and reframe is shown except
     * in snapshot mode.
     */
    void updateImagingButtonsAnimated(boolean animated) {
        int scopeStatus = originStatusForUI();
        boolean imagingObject = isImagingStatus(scopeStatus);
        boolean snapShotMode = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
        if (imagingObject) {
            collapseCameraOptions();
            adjustCameraCenterButton.setVisibility(View.GONE);
            expandCollapseButton.setEnabled(false);
            expandCollapseButton.setVisibility(View.GONE);
        } else {
            adjustCameraCenterButton.setVisibility(snapShotMode ? View.GONE : View.VISIBLE);
            expandCollapseButton.setEnabled(true);
            expandCollapseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Covers three cases. Snapshot mode clears the target and shows only the snapshot label. A
     * real target shows the info button and name; the name gets a prefix during status 1 or 2,
     * becomes a demo label on a simulated device unless imaging, and is hidden when the target is
     * outside the scope field. With no target everything is hidden. During fine adjustment the
     * info button is left as it is and the audio button is hidden.
     */
    void updateTargetInfoAndAudioButtons() {
        if (SnapShotModeOptionsFragment.snapShotModeFromUserPrefs()) {
            SkyObjectID.setNullSkyObjectID(imagingTargetObjectID);
            targetInfoButton.setEnabled(false);
            targetInfoButton.setVisibility(View.INVISIBLE);
            audioButton.setEnabled(false);
            audioButton.setVisibility(View.INVISIBLE);

            String snapshotMode = "\u2b24  " + SkySafariApp.getInstance().getString(R.string.imagecapture_snapshot_mode);
            snapShotModeTv.setText(snapshotMode);
            snapShotModeTv.setVisibility(View.VISIBLE);

            targetNameTv.setVisibility(View.INVISIBLE);

        } else if (!SkyObjectID.isNullSkyObjectID(imagingTargetObjectID)) {
            if (!fineAdjustingScopeCenter) {
                targetInfoButton.setEnabled(true);
                targetInfoButton.setVisibility(View.VISIBLE);
            }

            long skyChartPtr = SkyChart.getCSkyChartPtr();

            String targetName = SkyObject.nameForObject(skyChartPtr, imagingTargetObjectID, SkyObject.kObjectNameStyleCommonThenCatalog);

            int scopeStatus = originStatusForUI();
            boolean imagingObject = (scopeStatus == 1) || (scopeStatus == 2);

            if (imagingObject) {
                targetName =  String.format("%s: %s", SkySafariActivity.currentInstance.getString(R.string.imagecapture_imagingprefix), targetName);
            }

            boolean originConnected = Telescope.isTelescopeOpen();
            // The fake-initialized flag is read only while connected, and Boolean.TRUE.equals
            // treats a missing cached value as false.
            boolean isFakeDevice = originConnected ? Boolean.TRUE.equals(OriginApi.TaskControllerGetStatusResponseNotificationPayload.getIsFakeInitializedFromCache()) : false;

            if (isFakeDevice) {
                String demoMode = getString(R.string.origin_imaging_demo_mode);
                if (imagingObject) {
                    demoMode = targetName;
                }
                targetNameTv.setText(demoMode);
                targetNameTv.setVisibility(View.VISIBLE);
            } else {
                targetNameTv.setText(targetName);
                boolean imagingWithinScopeFOV = imagingTargetWithinScopeFOV();
                targetNameTv.setVisibility(imagingWithinScopeFOV ? View.VISIBLE : View.GONE);
            }

            snapShotModeTv.setVisibility(View.GONE);

            if (hasAudioFileForImagingTargetObject() && !fineAdjustingScopeCenter) {
                audioButton.setEnabled(true);
                audioButton.setVisibility(View.VISIBLE);
            } else {
                audioButton.setEnabled(false);
                audioButton.setVisibility(View.INVISIBLE);
            }
        } else {
            targetInfoButton.setEnabled(false);
            targetInfoButton.setVisibility(View.GONE);
            audioButton.setEnabled(false);
            audioButton.setVisibility(View.GONE);
            targetNameTv.setText("");
            targetNameTv.setVisibility(View.GONE);
            snapShotModeTv.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the full status refresh after the base class refresh.
     */
    @Override
    void refreshButtons() {
        super.refreshButtons();
        updateUI();
    }

    /**
     * True only when the cached filter name is exactly Nebula. It also enables the filter button
     * once any filter name is cached; with none cached the button's enabled state is untouched and
     * Clear is assumed.
     */
    boolean nebulaFilterModeActive() {
        boolean isNebula = false;
        String filter = OriginApi.CameraGetFilterResponsePayload.getFilterFromCache();

        if (filter != null) {
            cameraFilterButton.setEnabled(true);
            isNebula = filter.equals("Nebula");
        }
        return isNebula;
    }



    /**
     * Main refresh, doing nothing while detached. It draws the layout for the current status
     * first, then the manual settings text (hidden while a schedule runs), the filter button's
     * icon, tint, label and selection, the progress bar and the slew pads.
     */
    void updateUI() {
        if (getActivity() == null) {
            return;
        }
        int scopeStatus = originStatusForUI();
        updateUIForScopeStatus(scopeStatus);

        boolean manualMode = AdvancedCameraSettingsMenu.isManualImagingMode();
        boolean runningSchedule = ImagingScheduleFragment.isRunningAnImagingSchedule();
        if (runningSchedule) {
            manualMode = false;
        }

        if (manualSettingsTv != null) {
            if (manualMode) {
                long isoSelectedInUI = IsoSettingsFragment.manualISOFromUserPreferences();
                double exposureSeconds = ExposureSettingsFragment.manualExposureTimeInSecondsFromUserDefaults();
                String unitString = "s";
                // Exposure is scaled for reading. Below 0.0001 s it is multiplied by 1,000,000 and
                // shown in microseconds; below 0.01 s it is multiplied by 1000 and shown in ms;
                // otherwise it stays in seconds. Example: 0.005 s shows as 5 ms, and 0.00002 s
                // shows as 20 microseconds.
                if (exposureSeconds < 0.0001) { //us
                    exposureSeconds *= 1000000;
                    unitString = "\u03bcs";
                } else if (exposureSeconds < 0.01) {
                    exposureSeconds *= 1000;
                    unitString = "ms";
                }
                String settingsForUI = String.format(getString(R.string.image_capture_manual_mode), isoSelectedInUI, exposureSeconds, unitString);
                manualSettingsTv.setText(settingsForUI);
            }
            manualSettingsTv.setVisibility(manualMode ? View.VISIBLE : View.GONE);
        }

        if (cameraFilterButton != null) {
            if (nebulaFilterModeActive()) {
                Drawable nebulaFilter = getResources().getDrawable(R.drawable.nebula_filter);
                cameraFilterButton.setIcon(nebulaFilter);
                cameraFilterButton.setIconTint(ColorStateList.valueOf(Utility.colorFromAttr(R.attr.colorCustomNebulaFilter)));
                cameraFilterButton.setText(R.string.origin_imaging_nebula_filter_btn);
                cameraFilterButton.setSelected(true);
            } else {
                Drawable clearFilter = getResources().getDrawable(R.drawable.clear_filter);
                cameraFilterButton.setIcon(clearFilter);
                cameraFilterButton.setIconTint(ColorStateList.valueOf(Utility.colorFromAttr(R.attr.colorOnPrimary)));
                cameraFilterButton.setText(R.string.origin_imaging_clear_filter_btn);
                cameraFilterButton.setSelected(false);
            }
        }

        updateProgressUI();
        showHideSlewButtons();
    }

    /**
     * Used for busy or unlisted statuses and when the device is not ready. The capture button is
     * enabled only when idle and either in snapshot mode or at status 4; otherwise it is disabled
     * and relabelled. Skip is hidden, the status text comes from the controller, reframe needs
     * idle plus a connected and initialized device, and progress is hidden.
     */
    void updateUIForScopeStatusGenericBusy() {
        boolean snapShotModeOn = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
        boolean idle = originStatusForUI() == 0;
        // originStatusForUI is called again here. A call may clear a matched override, but it then
        // returns the cached value, which equals the override, so the result is unchanged.
        if (snapShotModeOn || originStatusForUI() == 4) {
            captureImageButton.setEnabled(idle);
        } else {
            captureImageButton.setEnabled(false);
            String title = getString(R.string.imagecapture_startimaging);
            captureImageButton.setText(title);
        }
        skipToNextTargetButton.setEnabled(false);
        skipToNextTargetButton.setVisibility(View.GONE);
        captureImageButton.setIcon(AppCompatResources.getDrawable(SkySafariApp.getInstance(), R.drawable.photo_camera));

        SkySafariActivityOrigin originController = null;
        if (SkySafariActivity.currentInstance != null) {
            SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
            originController = SkySafariActivity.originController;
        }

        if (originController != null) {
            SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
            SkySafariActivityOrigin originController1 = SkySafariActivity.originController;
            statusTv.setText(originController1.statusStringForOriginStatus(originStatusForUI()));
        }
        adjustCameraCenterButton.setEnabled(idle && (originController != null) && originController.isOriginConnectedAndInitialized());
        updateTargetInfoAndAudioButtons();
        hideProgress();

    }

    /**
     * Falls back to the busy layout when the device is not connected and initialized. Otherwise it
     * enables reframe and capture and hides skip. The status text is the controller's default
     * string if there is one; if not, it is a near-realtime notice plus a slewing warning or a tap
     * hint naming the quick or long exposure button. During fine adjustment the labels are left
     * alone and the reframe status string is shown.
     */
    void updateUIForScopeStatusIdle() {
        if (getActivity() == null) {
            return;
        }

        if (SkySafariActivity.currentInstance == null) {
            return;
        }

        SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
        if (SkySafariActivity.originController == null) {
            return;
        }

        SkySafariActivity currentInstance1 = SkySafariActivity.currentInstance;
        if (!SkySafariActivity.originController.isOriginConnectedAndInitialized()) {
            updateUIForScopeStatusGenericBusy();
            return;
        }

        updateTargetInfoAndAudioButtons();

        adjustCameraCenterButton.setEnabled(true);
        captureImageButton.setEnabled(true);
        skipToNextTargetButton.setEnabled(false);
        skipToNextTargetButton.setVisibility(View.GONE);
        captureImageButton.setIconTint(AppActivity.getTintTextColor());
        captureImageButton.setAlpha(0.9f);

        SkySafariActivity currentInstance2 = SkySafariActivity.currentInstance;
        String statusForInfo = SkySafariActivity.originController.statusStringForOriginDefault();

        if (!fineAdjustingScopeCenter) {
            String startImagingString = getString(R.string.origin_imaging_start_imaging);
            Context context = getActivity();
            Drawable photoCamera = context.getDrawable(R.drawable.photo_camera);
            captureImageButton.setIcon(photoCamera);
            captureImageButton.setText(startImagingString);
            if (statusForInfo == null) {
                String availability = getString(R.string.origin_imaging_near_realtime_view);
                if (Telescope.isTelescopeSlewing()) {
                    statusForInfo = String.format("%s %s", availability, getString(R.string.origin_imaging_telescope_moving_images_might_appear_blurry));
                } else {
                    if (SnapShotModeOptionsFragment.snapShotModeFromUserPrefs()) {
                        String capture = getString(R.string.origin_imaging_capture_image);
                        statusForInfo = String.format("%s %s", availability, String.format(getString(R.string.origin_imaging_tap_s_to_start_a_quick_exposure), capture));
                        captureImageButton.setText(capture);
                    } else {
                        statusForInfo = String.format("%s %s", availability, String.format(getString(R.string.origin_imaging_tap_s_to_start_a_long_exposure), startImagingString));
                    }
                }
            }
        }

        statusTv.setText(fineAdjustingScopeCenter ? statusStringForReFrame() : statusForInfo);
    }

    /**
     * Finds the current object in the cached task status by matching the image UUID against the
     * object list. Skip is offered while objects remain, and the target follows the schedule entry
     * with that UUID.
     */
    void updateUIForScopeStatusImagingList() {
        if (getActivity() == null) {
            return;
        }

        updateTargetInfoAndAudioButtons();

        crosshairView.setVisibility(View.GONE);
        overdragImageView.setVisibility(View.GONE);

        adjustCameraCenterButton.setEnabled(false);
        captureImageButton.setEnabled(true);
        captureImageButton.setIconTint(ContextCompat.getColorStateList(getActivity(), R.color.dark_red));
        OriginApi.TaskControllerGetStatusResponseNotificationPayload statusResponse =
                new OriginApi.TaskControllerGetStatusResponseNotificationPayload();
        statusResponse.initializeFromCache();
        OriginApi.ImagingInfoType imagingInfo = statusResponse.getImagingInfo();
        String uuidOfCurrentImagingObject = "";
        OriginApi.ObjectImagingInfoType currentObjectInfo = null;
        if (imagingInfo != null) {
            uuidOfCurrentImagingObject = imagingInfo.getImageUuid();
            OriginApi.ObjectImagingInfoType[] objectsInfo = imagingInfo.getObjectInfoList();
            if (objectsInfo != null) {
                int numObjects = objectsInfo.length;
                for (int i = 0; i < numObjects; i++) {
                    OriginApi.ObjectImagingInfoType objectInfo = objectsInfo[i];
                    if (objectInfo.isUuidSet() && objectInfo.getUuid().equals(uuidOfCurrentImagingObject)) {
                        currentObjectInfo = objectInfo;
                        break;
                    }
                }
            }
        }

        double total = 0.0;
        if ((currentObjectInfo != null) && currentObjectInfo.isTotalTimeSet()) {
            total = currentObjectInfo.getTotalTime();
        }

        double remaining = 0.0;
        if ((currentObjectInfo != null) && currentObjectInfo.isRemainingTimeSet()) {
            remaining = currentObjectInfo.getRemainingTime();
        }

        if (remaining > 0.0) {
            showProgress();
            // Fraction is total/(remaining+total) of the bar's maximum. Example: total 60,
            // remaining 20 and max 100 give 6000/80 = 75. remaining > 0 keeps the denominator
            // positive.
            int pctComplete = (int) ((total * loadingProgress.getMax()) / (remaining + total));
            loadingProgress.setProgress(pctComplete);
        } else {
            hideProgress();
            loadingProgress.setProgress(0);
        }
        captureImageButton.setText("Cancel Schedule");

        if ((imagingInfo != null) && imagingInfo.isTotalObjectsSet()) {
            int totalObjects = imagingInfo.getTotalObjects();
        }

        int numObjectsRemaining = 0;
        if ((imagingInfo != null) && imagingInfo.isNumObjectsRemainingSet()) {
            numObjectsRemaining = imagingInfo.getNumObjectsRemaining();
        }

        skipToNextTargetButton.setVisibility(numObjectsRemaining > 0 ? View.VISIBLE : View.GONE);
        skipToNextTargetButton.setEnabled(numObjectsRemaining > 0 ? true : false);


        // A non-empty UUID can only come from imagingInfo, so imagingInfo is non-null inside this
        // branch.
        boolean uuidFound = (uuidOfCurrentImagingObject != null) && (uuidOfCurrentImagingObject.length() > 0);
        if (uuidFound) {
            String scheduleID = imagingInfo.getListUuid();
            ImagingSchedule schedule = ImagingScheduleArrayMgr.getArrayMgrForCurrentUser().imagingScheduleWithUUID(scheduleID);
            if (schedule != null) {
                SkyObjectHashMap targetDict = schedule.skyObjectWIthImageUUID(uuidOfCurrentImagingObject);
                if (targetDict != null) {
                    SkyObjectID imagingTarget = targetDict.getSkyObjectID();
                    if (!SkyObjectID.isNullSkyObjectID(imagingTarget)) {
                        setImagingTargetObjectID(imagingTarget);
                    }
                }
            }
        }

        SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
        SkySafariActivityOrigin originController = SkySafariActivity.originController;
        statusTv.setText(originController.statusStringForOriginStatus(2));
    }

    /**
     * The button reads Cancel Imaging before any stacked master exists and End Imaging after one
     * does, matching the dialogs in captureImageButtonTouched. When the target's stacking status
     * is 4 and an exposure is cached, that exposure becomes the progress divisor and timing starts
     * if it isn't running. Any other stacking status hides progress and restores the large
     * default. With no cached object info, progress is left as it is.
     */
    void updateUIForScopeStatusImagingObject() {
        if (getActivity() == null) {
            return;
        }

        updateTargetInfoAndAudioButtons();

        adjustCameraCenterButton.setEnabled(false);
        captureImageButton.setEnabled(true);
        captureImageButton.setIconTint(ContextCompat.getColorStateList(getActivity(), R.color.dark_red));
        skipToNextTargetButton.setEnabled(false);
        skipToNextTargetButton.setVisibility(View.GONE);
        SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
        SkySafariActivityOrigin originController = SkySafariActivity.originController;
        if (originController.currentStackedMasterImage == null) {
            captureImageButton.setText("Cancel Imaging");
        } else {
            captureImageButton.setText("End Imaging");
        }

        OriginApi.ObjectImagingInfoType currentObjectInfo = Origin.getCachedObjectInfoForCurrentTarget();
        if (currentObjectInfo != null) {
            int stackingStatus = currentObjectInfo.getStackingStatus();
            if (stackingStatus == 4) {
                OriginApi.CameraGetCaptureParametersResponseNotificationPayload captureParamsStatus =
                        new OriginApi.CameraGetCaptureParametersResponseNotificationPayload();
                captureParamsStatus.initializeFromCache();
                if (captureParamsStatus.isExposureSet()) {
                    if (progressStart == 0) {
                        startProgress();
                    }
                    exposureTimeForProgressSeconds = captureParamsStatus.getExposure();
                    showProgress();
                }
            } else {
                hideProgress();
                exposureTimeForProgressSeconds = kSecondsHugeForDefaultingExposure;
            }
        }


        statusTv.setText(originController.statusStringForOriginStatus(1));
    }


    /**
     * Sends each status to its updater; a status not listed draws nothing new. Afterwards reframe
     * is disabled while a schedule runs or a master is being downloaded, processed or saved,
     * overriding what the updater set.
     */
    void updateUIForScopeStatus(int scopeStatus) {
        switch (scopeStatus) {
            case -1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                updateUIForScopeStatusGenericBusy();
            }
            break;

            case 0: {
                updateUIForScopeStatusIdle();
            }
            break;

            case 1: {
                updateUIForScopeStatusImagingObject();
            }
            break;

            case 2: {
                updateUIForScopeStatusImagingList();
            }
            break;
        }
        boolean runningSchedule = ImagingScheduleFragment.isRunningAnImagingSchedule();
        //disable reframe controls in sequence and during post processing
        SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
        SkySafariActivityOrigin originController = SkySafariActivity.originController;
        if (runningSchedule ||
                originController.downloadingStackedMasterImage ||
                originController.downloadingFinalStackedMasterImage ||
                originController.postProcessingStackedMasterImage ||
                originController.savingFinalStackedMasterImage) {
            adjustCameraCenterButton.setEnabled(false);
        }
    }



    /**
     * Setting progressStart back to 0 lets updateUIForScopeStatusImagingObject restart timing on
     * the next stacking update.
     */
    @Override
    void hideProgress() {
        loadingProgress.setVisibility(View.GONE);
        loadingProgress.setProgress(0);
        progressStart = 0.0;
    }

    void showProgress() {
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the large default divisor until a real exposure is known, records the start in ms, and
     * starts the polling loop.
     */
    void startProgress() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.setProgress(0);
        exposureTimeForProgressSeconds = kSecondsHugeForDefaultingExposure;
        progressStart = System.currentTimeMillis();
        updateProgressUI();
    }

    /**
     * Re-posts itself every 100 ms while progress timing is running, replacing any pending post so
     * only one loop runs; onPause removes the pending post and the next updateUI starts it again.
     * Progress is elapsed ms divided by exposureTimeForProgressSeconds, truncated. Example: with
     * divisor 3600 it reaches 1 after 3600 ms.
     */
    void updateProgressUI() {
        if (loadingProgress != null) {
            progressHandler.removeCallbacks(progressRunnable);
            if (progressStart != 0) {
                progressHandler.postDelayed(progressRunnable, 100);
            }
            double now = System.currentTimeMillis();
            double elapsed = now - progressStart;
            loadingProgress.setProgress((int)(elapsed / exposureTimeForProgressSeconds));
        }
    }

    /**
     * getSoundFilesForObject is called on the audio singleton before hasAudioTourForCurrentObject,
     * which reports on that singleton's current object.
     */
    boolean hasAudioFileForImagingTargetObject() {
        boolean hasAudioFile = false;
        SkyObject object = SkyDatabase.getSkyObject(imagingTargetObjectID);
        if (object == null) {
            hasAudioFile =  false;
        } else {
            SkySafariAudio.getInstance().getSoundFilesForObject(object);
            hasAudioFile = SkySafariAudio.getInstance().hasAudioTourForCurrentObject();
        }
        return hasAudioFile;
    }

    /**
     * Ignores messages whose command status isn't 1. Code 10006 is parsed as a new-image
     * notification; for image type 2 the image is fetched from the device URL, and a missing URL
     * only clears progress. Code 14005 refreshes just the battery warning, and every other message
     * does a full updateUI.
     */
    @Override
    public void onOriginMessage(int commandStatus, int messageType, int messageCode, int messageCookie, String messageUUID, String message) {
        if (commandStatus == 1) {
            if (messageCode == 10006) {
                OriginApi.ImageServerNewImageReadyNotificationPayload notification = new OriginApi.ImageServerNewImageReadyNotificationPayload(message);
                int imageType = notification.getImageType();
                if (imageType == 2) {
                    String fileLocation = notification.getFileLocation();
                    Uri targetUri = SkySafariAppOrigin.getInstance().originImageURLWithPath(fileLocation);
                    if (targetUri != null) {
                        downloadSnapShotImageFromURL(targetUri);
                    } else {
                        hideProgress();
                        updateUI();
                    }
                    updateImagingButtonsAnimated(true);
                }
            } else if (messageType == 7) {
                updateUI();
            } else if (messageCode == 18005) {
                updateUI();
            } else if (messageCode == 14005) {
                updateBatteryLevelWarningUI();
            } else if (messageCode == 1001) {
                updateUI();
            } else if (messageCode == 1002) {
                updateUI();
            } else {
                updateUI();
            }
        }
    }

    /**
     * Must match resumeOriginMessageListening code for code, with 1002 as a command response and
     * the others as notifications; a mismatch would leave stale registrations or missed messages.
     */
    @Override
    public void pauseOriginMessageListening() {
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 18005);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 10006);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 14005);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 1001);
        SkySafariAppOrigin.getInstance().removeOriginCommandResponseListener(this, 1002);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 8006);
    }

    @Override
    public void resumeOriginMessageListening() {
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 18005);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 10006);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 14005);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 1001);
        SkySafariAppOrigin.getInstance().addOriginCommandResponseListener(this, 1002);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 8006);
    }

    /**
     * During a schedule, a type 1 image is not shown once a final master exists, so the next
     * preview can replace it. Otherwise the image and progress refresh, unless fine adjustment is
     * under way; updateImage reads its bitmaps from the controller.
     */
    @Override
    public void onOriginFileDownloaded(final String filePath, OriginApi.ImageServerNewImageReadyNotificationPayload notification) {
        int imageType = notification.getImageType();
        if (ImagingScheduleFragment.isRunningAnImagingSchedule()) {
            SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
            SkySafariActivityOrigin originController = SkySafariActivity.originController;
            if ((originController.finalStackedMasterImage != null) && (imageType == 1)) {
                //do not show captured object final image during a schedule, show next preview
                return;
            }
        }
        if (!fineAdjustingScopeCenter) {
            updateImage();
            hideProgress();
        }
    }

    @Override
    public void setAdvancedCameraSettingsPage(int page) {
        cameraSettingsBar.setCurrentItem(page, true);
    }

    /**
     * updateScopeWithManualCaptureParamsIfNecessary reads the ISO from preferences when it builds
     * the command.
     */
    @Override
    public void isoValueUpdated(int iso) {
        updateScopeWithManualCaptureParamsIfNecessary();
    }

    @Override
    public void automaticModeUpdated(boolean autoOn) {
        updateScopeWithManualCaptureParamsIfNecessary();
        updateUI();
    }

    /**
     * Acts only from cached state 0. It reads the snapshot flag straight from default preferences
     * under KeyOriginSnapShotMode, then runs terrestrial autofocus in snapshot mode and infinity
     * autofocus otherwise.
     */
    @Override
    public void runAutofocusButtonTapped() {
        if (Origin.stateEnumFromCache() == 0) {
            Context origActivity = AppActivity.primaryActivity;
            SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(origActivity);
            boolean snapShotModeSelected = (mSettings != null) && mSettings.getBoolean("KeyOriginSnapShotMode", false);
            if (snapShotModeSelected) {
                OriginApi.TaskControllerRunTerrestrialAutoFocusCommandPayload cmd = new OriginApi.TaskControllerRunTerrestrialAutoFocusCommandPayload();
                cmd.send();
            } else {
                OriginApi.TaskControllerRunInfinityAutoFocusCommandPayload cmd = new OriginApi.TaskControllerRunInfinityAutoFocusCommandPayload();
                cmd.send();
            }
        }
    }

    @Override
    public void focusValueUpdated(int focusPosition) {
        moveFocusTo(focusPosition);
    }

    /**
     * Clamps to 0..60000; for example 65000 becomes 60000 and -5 becomes 0. The move itself is
     * then scheduled.
     */
    private void moveFocusTo(int newFocusPosition) {
        if (newFocusPosition < 0) {
            newFocusPosition = 0;
        } else if (newFocusPosition > 60000) {
            newFocusPosition = 60000;
        }
        moveFocusToPositionWithTimer(newFocusPosition);
    }

    /**
     * Every update posts its own move 500 ms later on the main looper, and earlier posts are not
     * removed, so each position from rapid updates is sent.
     */
    private void moveFocusToPositionWithTimer(final int newFocusPosition) {
        Looper looper = Looper.getMainLooper();
        Handler focusDelayHandler = new Handler(looper);
        Runnable moveFocusRunnable = new Runnable() {
            @Override
            public void run() {
                moveFocusToPositionInTimer(newFocusPosition);
            }
        };
        focusDelayHandler.postDelayed(moveFocusRunnable, 500);
    }

    /**
     * Clamps again and checks the connection when the move is sent, because the telescope may have
     * closed during the delay.
     */
    private void moveFocusToPositionInTimer(int newFocusPosition) {
        if (Telescope.isTelescopeOpen()) {
            if (newFocusPosition < 0) {
                newFocusPosition = 0;
            } else if (newFocusPosition > 60000) {
                newFocusPosition = 60000;
            }
            OriginApi.send_FocuserMoveTo(newFocusPosition);
        }
    }

    /**
     * Stores the raw value as the manual exposure before pushing parameters and refreshing, so
     * both read the new setting.
     */
    @Override
    public void exposureValueUpdated(int value) {
        ExposureSettingsFragment.setManualExposureTimeValue(value);
        updateScopeWithManualCaptureParamsIfNecessary();
        updateUI();
    }

    /**
     * Jumps to page 2; backFromExposureUnitSelector returns to page 1 and refreshes any
     * ExposureSettingsFragment child.
     */
    @Override
    public void displayExposureUnitSelector() {
        setAdvancedCameraSettingsPage(2);
    }

    @Override
    public void exposureUnitUpdated(int unit) {
        ExposureSettingsFragment.setManualExposureTimeUnit(unit);
        updateScopeWithManualCaptureParamsIfNecessary();
        updateUI();
    }

    @Override
    public void backFromExposureSettings(int page) {

    }

    @Override
    public void backFromExposureUnitSelector() {
        setAdvancedCameraSettingsPage(1);
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (Fragment frag: childFragments) {
                if (frag instanceof ExposureSettingsFragment) {
                    ((ExposureSettingsFragment) frag).updateUI();
                }
            }
        }
    }

    /**
     * Saves the mode and animates the slew pads, then pushes matching capture parameters, picks
     * the target again (cleared in snapshot mode) and refreshes. Saving comes first because every
     * later call reads the mode from preferences.
     */
    @Override
    public void snapShotModeChanged(boolean enabled) {
        if (Telescope.isTelescopeOpen()) {
            OriginApi.send_LiveStreamGetEnableManual();
        }
        if (enabled) {
            SnapShotModeOptionsFragment.enableSnapShotMode();
            showSlewButtons();
        } else {
            SnapShotModeOptionsFragment.disableSnapShotMode();
            hideSlewButtons();
        }
        updateScopeWithManualCaptureParamsIfNecessary();
        setupImagingTargetObject();
        updateTargetInfoAndAudioButtons();
        updateImagingButtonsAnimated(true);
        updateUI();
    }

    /**
     * Only with a telescope open. Manual parameters are pushed only when snapshot mode and manual
     * mode are both on; any other combination switches the live stream to automatic. Either way
     * the manual/auto state is then requested back.
     */
    void updateScopeWithManualCaptureParamsIfNecessary() {
        if (Telescope.isTelescopeOpen()) {
            boolean snapShotModeEnabled = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
            boolean manualImagingMode = AdvancedCameraSettingsMenu.isManualImagingMode();
            if (snapShotModeEnabled && manualImagingMode) {
                OriginApi.send_LiveStreamSetEnableManual();
                double exposureTimeInSeconds = ExposureSettingsFragment.manualExposureTimeInSecondsFromUserDefaults();
                int iso = IsoSettingsFragment.manualISOFromUserPreferences();
                OriginApi.CameraSetCaptureParametersCommandPayload cmd =
                        new OriginApi.CameraSetCaptureParametersCommandPayload();
                cmd.setExposure(exposureTimeInSeconds)
                        .setISO(iso)
                        .send();
            } else {
                OriginApi.send_LiveStreamSetEnableAuto();
            }
            OriginApi.send_LiveStreamGetEnableManual();
        }
    }

    /*
        Overriden Getters and Setters
     */

    @Override
    protected void setForcedTempStatusForUI(int newStatus) {
        forcedTempStatusForUI = newStatus;
    }

    @Override
    protected SSButton getAudioButton() {
        return audioButton;
    }

    protected ViewPager getCameraSettingsBar() {
        return cameraSettingsBar;
    }

    @Override
    protected SSButton getCaptureImageButton() {
        return captureImageButton;
    }

    @Override
    protected SSButton getExpandCollapseButton() {
        return expandCollapseButton;
    }

    @Override
    protected SSButton getTargetInfoButton() {
        return targetInfoButton;
    }


    /*
        ScopeSlewButtonDelegate and TelescopeConnectionListener Methods
     */

    @Override
    public void handleMoveButton(final int direction, final boolean isOn) {
        // When the scope reports motion direction 0, the command is sent after a 50 ms delay; when
        // it is already moving, the new command goes out at once.
        int motionDir = Telescope.getMotionDirection();
        if (motionDir == 0) {
            Runnable moveScopeRunnable = new Runnable() {
                @Override
                public void run() {
                    Telescope.moveTelescope(direction, isOn);
                }
            };
            Utility.runAfterDelay(moveScopeRunnable, 50L);
        } else {
            Telescope.moveTelescope(direction, isOn);
        }
    }

    @Override
    public void telescopeConnectionOpening() {
        updateUI();
    }

    @Override
    public void telescopeConnectionOpened() {
        updateUI();
    }

    /**
     * A failed connection drops any forced status, so the cached state drives the UI.
     */
    @Override
    public void telescopeConnectionFailedWithError(int error) {
        forcedTempStatusForUI = -1;
        updateUI();
    }

    /**
     * Only a close the user started keeps this screen; any other close pops it off the fragment
     * stack.
     */
    @Override
    public void telescopeConnectionClosed(boolean userInitiated) {
        if (userInitiated) {
            forcedTempStatusForUI = -1;
            updateUI();
        } else {
            // Telescope dropped us. We have nowhere to go.
            CommonFragment.popFragment();
        }
    }

    /**
     * Statuses 1 and 2 are the ones updateUIForScopeStatus sends to the single-object and list
     * imaging layouts.
     */
    private boolean isImagingStatus(int status) {
        return (status == 1)
                || (status == 2);
    }
}
