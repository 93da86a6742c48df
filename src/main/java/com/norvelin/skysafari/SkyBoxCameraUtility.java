/*
 * Turns preview frames into a sky position fix. It picks a back camera suited to plate solving and
 * owns its CameraController. stackExposure schedules frame captures on the handler,
 * captureStackFrame paces them, and StackThread adds each frame into one stacked buffer under the
 * instance lock. processStackedImage then shows the buffer (align mode) or plate-solves it
 * (tracking mode), updates the camera-gyro calibration, tunes gain and exposure, and starts the
 * next stack. It also checks permissions and posts device capabilities and solve counts to a
 * compatibility service, storing the ideal settings it returns. determineCamera must run before
 * createCameraController.
 */
package com.norvelin.skysafari;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Range;
import android.view.TextureView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements the controller's camera callback so the camera reports to this object; only
 * onConfigured is passed on, to the callback given at construction.
 */
public class SkyBoxCameraUtility implements CameraController.CameraCallback {
    private static final String TAG = "SkyBoxCameraUtility";
    /**
     * Header line written once, into the astrometry log of the first sky image this instance
     * creates; null until then.
     */
    String appVersion = null;
    /**
     * Holds one of the kSkyBox status values; the capture pipeline sets it to stacking, solving or
     * idle.
     */
    public int status = kSkyBoxNotReady;
    /**
     * Wall-clock milliseconds of the latest failed or motion-discarded solve; 0 until one happens.
     */
    public long failTime = 0;
    private Activity activity;
    /**
     * Latest gyro azimuth, altitude and rotation in radians (they pass through Math.toDegrees when
     * logged); used as the predicted image centre and as input to the calibration.
     */
    MutableDouble gyroAzm = new MutableDouble();
    MutableDouble gyroAlt = new MutableDouble();
    MutableDouble gyroRot = new MutableDouble();
    /**
     * Nine values that start as the 3x3 identity; passed with cameraGyroMatrix to
     * guessSkyImageField and findCameraGyroMatrix.
     */
    double[] gyroMatrix = { 1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0 };
    /**
     * Starts as the identity with the middle element negated; after a solve it goes to
     * findCameraGyroMatrix and is then used to predict where later images point.
     */
    double[] cameraGyroMatrix = { 1.0, 0.0, 0.0, 0.0, -1.0, 0.0, 0.0, 0.0, 1.0 };
    double[] calibrationVector = { 1.0, 0.0, 0.0 };
    /**
     * Azimuth and altitude of the image centre from the last success; the fake path copies the
     * gyro values here.
     */
    MutableDouble calibrationAzm = new MutableDouble();
    MutableDouble calibrationAlt = new MutableDouble();
    /**
     * Handle of the last successfully solved sky image, 0 meaning none; an older image is
     * destroyed before a new one is stored, and finalize releases the last.
     */
    public long pSkyImage;
    /**
     * Preview size; every getBitmap call passes its height then its width, so the stacking buffer
     * and each frame have the same pixel count.
     */
    CameraController.Size resolution;
    /**
     * Loaded from preferences in the constructor; when true the gyro reading is taken as the
     * solution and a demo-mode line is prefixed to every status.
     */
    boolean fakePlateSolve = false;
    boolean continualPlateSolve = false;
    /**
     * Set after ten failed solves when no ideal settings are stored; while set, each stack steps
     * gain or exposure, and the first real success saves them and clears it.
     */
    boolean autoAdjustCameraSettings = false;
    /**
     * Shared by all instances and written from the AsyncTask worker thread; starts unknown (-1)
     * and is filled from preferences or the service reply.
     */
    static public int compatibilityLevel = SkyBoxCameraUtility.kUnknownSupport;
    /**
     * Ideal values from the service reply; hasIdealSettings needs both ISO and exposure above
     * zero.
     */
    static public int idealISO = 0;
    static public float idealExposure = 0;
    static public float idealFocus = 0;
    /**
     * Set by determineCamera only when a back camera passed its filters and the manager allows
     * Camera2 for it; createCameraController builds no controller without it.
     */
    boolean hardwareSupportsCamera2 = false;
    private String cameraId;
    private CameraController cameraController;
    /**
     * Larger of the controller's two view angles in radians, or 0 with no controller; used as a
     * new sky image's FOV when no better guess exists.
     */
    private float largestFOV = 0.0f;
    /**
     * Restored on the controller after every stack, because the last frame of a stack may run with
     * a shorter time.
     */
    private long exposure = 1000000;  // exposure time in nanosecs
    /**
     * Nanoseconds of total integration for one stack; auto-adjust sets it from the sky box
     * exposure time.
     */
    private long stackDuration = 0; // how long to stack
    private long stackingStartTime = 0;
    private int exposuresNeeded = 0; // number of exposures needed to achieve desired exposure time
    private int exposuresTaken = 0; //number of exposures taken so far
    private long stackingExposureTime = 0; //exposure time for each stacking exposure (in nanosec)
    /**
     * Running sum of the frames in the current stack, one int per pixel; reallocated by each
     * stackExposure call and reused for the histogram image.
     */
    private int[] stackedImage;
    private File galleryFolder;
    private boolean saveStackedImage = false;
    /**
     * Built in the constructor with no Looper argument, so it runs on the constructing thread;
     * carries the capture runnables and the stacked-bitmap message.
     */
    private Handler handler;
    private StackThread stackThread;
    /**
     * True after the latest solve succeeded; together with a nonzero pSkyImage it lets the next
     * image centre be predicted instead of solved blind.
     */
    private boolean plateSolveSucceeded = false;
    /**
     * Reset by createCameraController, reported on destroy, logged after each solve and compared
     * with the ten-failure limits.
     */
    private int plateSolveSuccessCount = 0;
    private int plateSolveFailCount = 0;
    private CameraController.CameraCallback cameraCallback;
    private CameraManager cameraManager;
    private SkyBox skyBox;
    /**
     * Checked at each captured frame and twice during processing; when it is set the current work
     * is discarded.
     */
    boolean abortPlateSolve;
    /**
     * Wall-clock milliseconds of the last capture call, accepted or rejected; frames are paced one
     * exposure apart from it.
     */
    private long lastStackFrameTimestamp;
    /**
     * kModeAlign only shows the stacked image; kModeTracking plate-solves it.
     */
    private int mode;

    private static final int kMessageTextureViewVisibility = 400;
    /**
     * Sent from processStackedImage with the stacked Bitmap as obj; handleMessage puts it into the
     * long-exposure ImageView.
     */
    private static final int kMessageStackedBitmap = 401;

    static final int kModeAlign = 0;
    static final int kModeTracking = 1;

    static final int kSkyBoxIdle = 0; // no operations in progress.
    static final int kSkyBoxNotReady = 1;
    private static final int kSkyBoxStacking = 2; // camera is preparing for or capturing a stack of exposures
    private static final int kSkyBoxSolving = 3;

    /**
     * Support levels, cached under SKYBOX_SUPPORT_LEVEL_KEY and returned by the service;
     * kTestedSupport selects the "should work" failure message, any other level the "not
     * supported" one.
     */
    static final int kUnsupported = 0;
    static final int kTestedSupport = 1;
    static final int kUntestedSupport = 2;
    static final int kUnknownSupport = -1;
    static final String SKYBOX_SUPPORT_LEVEL_KEY = "SkyBoxSupportLevelKey";

    static final String SKYBOX_COMPATIBILITY_URL = "https://compat-service.example/dev/createorupdatedevice";
    static final String SKYBOX_COMPATIBILITY_SECRETKEY = "YOUR_SECRET_KEY";

    /**
     * JSON keys that postCompatibilityInfo adds to every post.
     */
    static final String SKYBOX_COMPATIBILITY_MANUFACTURER_PARAM = "manufacturer";
    static final String SKYBOX_COMPATIBILITY_MODEL_PARAM = "model_number";
    static final String SKYBOX_COMPATIBILITY_MODELNAME_PARAM = "model_name";

    /**
     * Preference key counting successful hardware posts; onPostExecute increments it.
     */
    static final String SKYBOX_COMPATIBILITY_HARDWARE_PREFKEY = "SkyBoxCompatibilityHardware";
    static final String SKYBOX_COMPATIBILITY_ACCELEROMETER_PARAM = "accelerometer";
    static final String SKYBOX_COMPATIBILITY_GYRO_PARAM = "gyro";
    static final String SKYBOX_COMPATIBILITY_CAMERA2API_PARAM = "camera2api";
    static final String SKYBOX_COMPATIBILITY_COMPATIBLE_PARAM = "compatibility";

    /**
     * Preference key counting successful posts of solve statistics, which are sent from
     * destroyCameraController.
     */
    static final String SKYBOX_COMPATIBILITY_SOLVED_PREFKEY = "SkyBoxCompatibilitySolved";
    /**
     * The gain, exposure and focus keys serve both in the posted statistics and in the service
     * reply, which fills the ideal values.
     */
    static final String SKYBOX_COMPATIBILITY_GAIN_PARAM = "gain";
    static final String SKYBOX_COMPATIBILITY_EXPOSURE_PARAM = "exposure";
    static final String SKYBOX_COMPATIBILITY_FOCUS_PARAM = "focus";
    static final String SKYBOX_COMPATIBILITY_SOLVED_PARAM = "number_successful_solves";
    static final String SKYBOX_COMPATIBILITY_ATTEMPTED_PARAM = "number_attempted_solves";
    static final String SKYBOX_COMPATIBILITY_SECRETKEY_PARAM = "secretKey";


    /**
     * Shared by checkPermissions and handlePermissionsCheckResult; results with any other code are
     * ignored.
     */
    static final int PERMISSION_REQUEST_CAMERA = 7000; // Request code for camera/storage/location permissions

    /**
     * Returns true only when camera, fine location and storage write are all granted. Otherwise it
     * starts the system request and returns false, and the answer arrives later through
     * handlePermissionsCheckResult.
     */
    static boolean checkPermissions(Activity activity) {
        Log.d(TAG, "Checking Permissions for Camera/Storage/Location use...");

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            // ALREADY HAVE PERMISSION
            return true;
        }
        else {
            Log.d(TAG, "User has not yet given permission: requesting");
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST_CAMERA);
            return false;
        }
    }

    /**
     * Matches each granted result to the permission name at the same index, ignoring results
     * beyond the names array. Only camera and storage are required; location may be refused. If a
     * required one is missing it shows a dialog that ends the process, and it returns true only
     * for this request code with both granted.
     */
    static boolean handlePermissionsCheckResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {    // User responded to checkPermissions() query
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA: {
                boolean cameraPermissionGranted = false;
                boolean storagePermissionGranted = false;
                // An empty result array leaves both flags false, so the exit dialog appears.
                if (grantResults.length != 0) {
                    for (int ii = 0; ii < grantResults.length; ii++) {
                        if (grantResults[ii] == PackageManager.PERMISSION_GRANTED) {
                            if (ii < permissions.length) {
                                if (permissions[ii].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                                    cameraPermissionGranted = true;
                                }
                                if (permissions[ii].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    storagePermissionGranted = true;
                                }
                            }
                        }
                    }
                }
                if (cameraPermissionGranted && storagePermissionGranted) {
                    return true; // camera and storage permissions were granted
                } else {
                    String reason;
                    // When both are missing, the camera message is the one shown.
                    if (!cameraPermissionGranted) {
                        reason = activity.getString(R.string.splashScreen_cantAccessCamera);
                    } else {
                        reason = activity.getString(R.string.splashScreen_cantWrite);
                    }
                    AlertDialog.Builder builder = new SSAlertDialogBuilder(activity);
                    builder.setMessage(reason);
                    builder.setNeutralButton(R.string.generic_app_exit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            System.exit(-1);
                        }
                    });

                    AlertDialog exitDialog = builder.create();
                    // Any dismissal, not only the button, also exits, so the app never continues
                    // without the required permissions.
                    exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            System.exit(-1);
                        }
                    });
                    exitDialog.show();
                    Utility.colorizeDialog(exitDialog);
                }
            }
        }
        return false; // permissions were denied or this was another request
    }

    /**
     * In fake mode the demo text goes on its own line above the status; otherwise the status is
     * shown unchanged.
     */
    static void showStatusWithDemoMode(String status, boolean fakePlateSolve) {
        if (fakePlateSolve) {
            String demoModeMessage = SkySafariActivity.currentInstance.getString(R.string.skyBox_demoModeMsg);
            String message = demoModeMessage + "\n" + status;
            SkySafariActivity.currentInstance.showSkyBoxStatus(message);
        } else {
            SkySafariActivity.currentInstance.showSkyBoxStatus(status);
        }
    }

    /**
     * Probes the controller, Camera2 support, sensors and camera features, appending a reason to
     * message for each gap. It then posts the three 0/1 hardware flags; the reply handling later
     * informs the user and passes shouldContinue along.
     */
    @TargetApi(21)
    void checkSkyBoxSupportLevel(StringBuilder message, boolean shouldContinue) {
        // Check to see if the user has previously stored a SkyBox support level.
        if (compatibilityLevel == kUnknownSupport) {
            // Only a call that finds the level unknown reads preferences; the static field then
            // keeps it, and a service reply may overwrite it.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
            compatibilityLevel = preferences.getInt(SKYBOX_SUPPORT_LEVEL_KEY, kUnknownSupport);
        }

        // Determine whether this device can support SkyBox.
        CameraController controller = getCameraController();
        boolean hasAccelerometer = false;
        boolean hasGyro = false;
        boolean shouldAllowCamera2API = true;

        // Sensors are only probed when a Camera2 controller exists, so without one the gyro and
        // accelerometer are reported as 0 whether or not they are present.
        if (controller == null) {
            // We couldn't get a camera controller.
            // This will happen if this device doesn't have a suitable camera.
            shouldAllowCamera2API = false;
            message.append("cameraController is null. ");
        } else if (!hardwareSupportsCamera2) {
            // Can't currently count on the camera API for any SkyBox help on this device.
            shouldAllowCamera2API = false;
            message.append("Device does not support Camera2 API. ");
        } else {
            SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

            if (sensorManager == null) {
                // Sensors on this device are broken.
                message.append("sensorManager is null. ");
            } else {
                hasGyro = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
                if (!hasGyro) {
                    message.append("No gyroscope found. ");
                }
                hasAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
                if (!hasAccelerometer) {
                    message.append("No accelerometer found. ");
                }
            }

            // Features only add diagnostic text; missing manual exposure, ISO or infinity focus
            // does not change the posted flags.
            CameraController.CameraFeatures features = controller.getCameraFeatures();
            if (features != null) {
                if (!features.supports_exposure_time) {
                    message.append("Camera does not allow manual exposure control. ");
                }

                if (!features.supports_iso_range) {
                    message.append("Camera does not allow manual ISO control. ");
                }

                if (!features.supports_infinity_focus) {
                    message.append("Camera does not support infinity focus. ");
                }
            } else {
                message.append("Camera has no features. ");
            }
        }

        // The map always has three entries, so postCompatibilityInfo never skips this post; each
        // flag is sent as 1 or 0.
        HashMap<String, Object> compatibilityInfo = new HashMap<String, Object>();
        compatibilityInfo.put(SKYBOX_COMPATIBILITY_GYRO_PARAM, hasGyro ? 1 : 0);
        compatibilityInfo.put(SKYBOX_COMPATIBILITY_ACCELEROMETER_PARAM, hasAccelerometer ? 1 : 0);
        compatibilityInfo.put(SKYBOX_COMPATIBILITY_CAMERA2API_PARAM, shouldAllowCamera2API ? 1 : 0);
        postCompatibilityInfo(SKYBOX_COMPATIBILITY_URL, compatibilityInfo, SKYBOX_COMPATIBILITY_HARDWARE_PREFKEY, shouldContinue);
    }

    /**
     * Both values come only from a service reply; a zero on either means none stored, which
     * decides between stopping and auto-adjusting after ten failures.
     */
    boolean hasIdealSettings() {
        return idealExposure > 0 && idealISO > 0;
    }

    /**
     * Among back-facing cameras allowed for Camera2 whose larger view angle lies between 50 and 75
     * degrees, picks the one with the highest upper sensitivity limit. For example, a 66-degree
     * camera with upper ISO 3200 beats a 60-degree one with 1600, and an 80-degree lens is
     * skipped. Sets cameraId and hardwareSupportsCamera2.
     */
    @TargetApi(21) // For Camera2 API
    void determineCamera() {
        try {
            CameraControllerManager manager = new CameraControllerManager(activity);
            float highScore = 0.0f; // Among back cameras with a suitable FOV, pick the one with the highest maximum sensitivity.
            for (String id : cameraManager.getCameraIdList()) {
                int cam = Integer.parseInt(id);
                if(manager.allowCamera2Support(cam)) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                    Integer orientation = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (orientation != null && orientation == CameraCharacteristics.LENS_FACING_BACK) {
                        // Builds a throwaway controller only to read this camera's view angles.
                        CameraController.CameraFeatures features = new CameraController(activity, id).getCameraFeatures(); // Create a CameraController with a character ID to lookup features
                        double FOV = Math.max(features.view_angle_x, features.view_angle_y); // Camera angle is whatever the camera's largest angle is
                        if (FOV < 50.0 || FOV > 75.0) continue; // This FOV is not optimal for plate solving
                        Range<Integer> ranges = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                        if(ranges != null){
                            // Strict greater-than keeps the first camera on ties; a camera without
                            // a sensitivity range is never chosen.
                            float score = ranges.getUpper();
                            if (score > highScore) {
                                highScore = score;
                                cameraId = id;
                            }
                        }
                    }
                }
            }
            if (cameraId != null && !cameraId.isEmpty() && manager.allowCamera2Support(Integer.parseInt(cameraId))) {
                hardwareSupportsCamera2 = true;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace(); // No camera
        }

        if (cameraId != null) {
            Log.d(TAG, "Selected camera " + cameraId);
        } else {
            Log.d(TAG, "No camera selected!");
        }
    }

    /**
     * Creates the Camera2 controller for cameraId, with this object as its camera callback. A null
     * controller is stored when Camera2 isn't usable or construction throws. Solve counters
     * restart either way, and setCameraController recomputes largestFOV.
     */
    void createCameraController() {
        CameraController controller = null;
        try {
            // A later camera error clears the field, so capture code sees null and returns.
            CameraController.ErrorCallback cameraError = new CameraController.ErrorCallback() {
                @Override
                public void onError() {
                    if (cameraController != null) {
                        cameraController = null; // Camera failed to open for some reason
                    }
                }
            };
            // Pre-Lollipop devices and cameras that determineCamera did not approve end here with
            // a null controller.
            if (!(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) || !hardwareSupportsCamera2) {
                throw new CameraControllerException("Can't open camera; camera1 API not supported");
            } // Only use Camera2 API
            CameraController.ErrorCallback nop = new CameraController.ErrorCallback() {
                @Override
                public void onError() {

                }
            };
            controller = new CameraController(activity, cameraId, nop, cameraError, this);
        }
        catch (CameraControllerException e) {
            e.printStackTrace();
        }
        // Counters restart for each new controller, so destroyCameraController reports only this
        // session's attempts.
        plateSolveFailCount = plateSolveSuccessCount = 0;
        setCameraController(controller);
    }

    /**
     * If at least one solve was attempted, posts this session's gain, exposure and solve counts,
     * reading them before the field is cleared. It then stops the preview, releases the controller
     * on a separate thread and clears the field.
     */
    void destroyCameraController() {
        int plateSolveAttempts = (plateSolveFailCount + plateSolveSuccessCount);
        if (cameraController != null && plateSolveAttempts > 0) {
            HashMap<String, Object> compatibilityInfo = new HashMap<String, Object>();
            compatibilityInfo.put(SKYBOX_COMPATIBILITY_GAIN_PARAM, cameraController.getISO());
            compatibilityInfo.put(SKYBOX_COMPATIBILITY_EXPOSURE_PARAM, exposure);

            compatibilityInfo.put(SKYBOX_COMPATIBILITY_SOLVED_PARAM, plateSolveSuccessCount);
            compatibilityInfo.put(SKYBOX_COMPATIBILITY_ATTEMPTED_PARAM, plateSolveAttempts);
            postCompatibilityInfo(SKYBOX_COMPATIBILITY_URL, compatibilityInfo, SKYBOX_COMPATIBILITY_SOLVED_PREFKEY, false);
        }

        CameraController controllerRef = getCameraController();
        if (controllerRef != null) {
            Log.d(TAG, "Closing camera");

            controllerRef.stopPreview(); // Stops receiving calls to CameraController.CameraCallback.onFrame
            final CameraController localControllerRef = controllerRef;

            // release() waits for any pending onFrame() callbacks to return.
            // So to prevent blocking the UI thread, we will call release() on a new thread.
            Thread thr = new Thread() {
                @Override
                public void run() {
                    localControllerRef.release();
                }
            };
            thr.start();
        }

        // Clearing at once means later capture calls see null and return, even while release is
        // still running.
        setCameraController(null);
    }

    /**
     * Uses a folder named after the app under the public Pictures directory; a failed mkdirs is
     * only logged.
     */
    void createImageGallery(Activity activity) {
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        galleryFolder = new File(mediaStorageDir, activity.getResources().getString(R.string.app_name));
        if (!galleryFolder.exists()) {
            if (!galleryFolder.mkdirs()) {
                Log.e(TAG, "Failed to create directories");
            }
        }
    }

    /**
     * Starts one stack: sizes the buffer from a current frame, works out how many exposures cover
     * stackDuration and posts the capture runnables. Called from the UI and again at the end of
     * each processed stack.
     */
    void stackExposure(final TextureView textureView) {
        status = kSkyBoxStacking;

        SkySafariActivity skySafari = SkySafariActivity.currentInstance;
        // The user-facing checks run only on the main thread with tracking active; when a
        // StackThread starts the next stack, this block is skipped.
        if (Looper.myLooper() == Looper.getMainLooper() && skySafari.skyBox.isTrackingActive()) {
            // since we are running from the UI thread, notify user that we are ready to stack
            if (!fakePlateSolve) {
                double sunAltitude = SkyChart.getSunAltitude();
                // With the sun at -6 degrees or higher, the method returns before any capture is
                // scheduled; fake solving skips this check.
                if (sunAltitude >= -6.0) {
                    // too light out to capture stars--notify user
                    showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityDaylightMessage));
                    return;
                }
            }

            // The exposure is shown in seconds: 2,000,000,000 ns divided by 1e9 gives 2.0, shown
            // with the gain.
            if (autoAdjustCameraSettings) {
                showStatus(String.format(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityExposingMessage),
                        (float) skyBox.exposureTime / 1e9f, skyBox.gain));
            } else {
                showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityFindingPositionMessage));
            }
        }


        // create integer array for holding stacked image
        Bitmap bitmap = textureView.getBitmap(resolution.height, resolution.width);
        // One int per pixel; StackThread adds every frame into this array, so frames must be
        // fetched at the same size.
        stackedImage = new int[bitmap.getWidth() * bitmap.getHeight()];  // set array to size of this frame

        stackingExposureTime = exposure;
        // Ceiling division: a 2,000,000,000 ns stack at 300,000,000 ns per frame gives
        // 2,299,999,999 / 300,000,000 = 7 frames, trimmed later to exactly 2 s. A zero duration
        // gives 0, so the first frame ends the stack at once.
        exposuresNeeded = (int) ((stackDuration + stackingExposureTime - 1) / stackingExposureTime);  // round up to next frame
        exposuresTaken = 0;

        // schedule additional exposures (for stacking)
        for(int ii = 0; ii < Math.max(100, exposuresNeeded + 1); ii++) {
            // Posts at least 100 capture calls up front, and at least one more than the frames
            // needed, spaced one exposure apart. Frames of 300,000,000 ns give delays of 0, 300,
            // 600 ms and so on. stopHandler() drops the ones still pending when the stack
            // completes or motion aborts it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Tracking-mode runnables capture only while tracking is active, so the ones
                    // still queued after tracking stops do nothing.
                    if (mode == kModeTracking) {
                        if (skySafari.skyBox.isTrackingActive()) {
                            captureStackFrame(textureView);
                        }
                    } else if (mode == kModeAlign) {
                        captureStackFrame(textureView);
                    }
                }
            }, (stackingExposureTime * ii) / 1000000);  // exposure time is in nanosec, but handler delay expects millisec
        }
    }

    /**
     * Runs on the handler thread for each scheduled runnable. It aborts on motion, skips calls
     * that drift over 100 ms from one exposure after the previous call, shortens the last exposure
     * and hands the frame to a new StackThread.
     */
    private void captureStackFrame(final TextureView textureView) {

        if (cameraController == null) {
            return;
        }

        Log.d(TAG, "Exposure time is " + cameraController.getExposureTime());

        // On motion the remaining runnables are dropped, exposure is restored and status goes
        // idle; no new stack is started from here.
        if (abortPlateSolve) {
            stopHandler();
            cameraController.setExposureTime(exposure); // remove any unused stackingExposureTime
            status = kSkyBoxIdle; // ready to receive new commands
            showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityMotionDetectedMessage));
        } else {

            // How far the actual gap is from one exposure, in milliseconds. With 300 ms frames, a
            // call 350 ms after the last gives 50 and is kept; one at 450 ms gives 150 and is
            // skipped. The first frame is exempt.
            long delay = Math.abs(System.currentTimeMillis() - lastStackFrameTimestamp - (stackingExposureTime / 1000000));
            if (delay > 100 && exposuresTaken != 0) {
                Log.d(TAG, String.format("Too Much Stack delay! %d", delay));
                Log.d(TAG, String.format("Current time %d", System.currentTimeMillis()));
                Log.d(TAG, String.format("Last stack frame timestamp %d", lastStackFrameTimestamp));
                Log.d(TAG, String.format("Time diff %d", (System.currentTimeMillis() - lastStackFrameTimestamp)));
                // A skipped call still resets the timestamp, so the next runnable, one exposure
                // later, can pass.
                lastStackFrameTimestamp = System.currentTimeMillis();
                return;
            }

            // adjust last exposure time to account for round up
            if (exposuresTaken == (exposuresNeeded - 1)) {
                // The last needed frame gets only the remaining time: with 7 frames of 300,000,000
                // ns for a 2,000,000,000 ns stack, frame 7 is set to 2,000,000,000 - 6 ×
                // 300,000,000 = 200,000,000 ns. processStackedImage restores the full exposure.
                long adjustedExposure = stackDuration - exposuresTaken * stackingExposureTime;
                cameraController.setExposureTime(adjustedExposure);
            }
            if (exposuresTaken == 0) {
                Log.d(TAG, "Acceptable Stack delay (first stack frame");
                Log.d(TAG, String.format(String.format("Stacking exposure %d of %d: %d nanosec", exposuresTaken + 1, exposuresNeeded, cameraController.getExposureTime())));
            } else {
                Log.d(TAG, String.format("Acceptable Stack delay %d", delay));
                Log.d(TAG, String.format("Time diff %d", (System.currentTimeMillis() - lastStackFrameTimestamp)));
                Log.d(TAG, String.format(String.format("Stacking exposure %d of %d: %d nanosec", exposuresTaken + 1, exposuresNeeded, cameraController.getExposureTime())));
            }

            lastStackFrameTimestamp = System.currentTimeMillis();

            // When the view isn't ready the call is dropped after the timestamp update, so the
            // next call is paced from here.
            if (!textureView.isAvailable()) {
                Log.d(TAG, "Texture view not yet available");
                return;
            }

            stackThread = new StackThread(textureView);
            stackThread.start();
        }
    }



    /**
     * Copies the current preview frame off the handler thread. Under the outer instance lock, it
     * either merges the frame into stackedImage or, once more frames than needed have arrived,
     * finishes the stack. The lock keeps threads that overlap, when a frame takes longer than one
     * exposure, from sharing the counters and buffer.
     */
    private class StackThread extends Thread  {

        TextureView textureView;

        StackThread(TextureView textureView) {
            this.textureView = textureView;
        }

        @Override
        public void run() {
            Log.d(TAG, "Processing single stack frame");
            // Two grabs: the first supplies width, height and config for the final bitmap, and a
            // copy of the second supplies the pixels to merge.
            Bitmap bitmap = textureView.getBitmap(resolution.height, resolution.width);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap.Config config = bitmap.getConfig();
            Bitmap frame = Bitmap.createBitmap(textureView.getBitmap(resolution.height, resolution.width));    // get bitmap of the next frame

            synchronized (SkyBoxCameraUtility.this) {
                // keep track of the number of exposures taken since exposure might need to be adjusted after processing
                exposuresTaken++;
                Log.d(TAG, "Exposures taken: " + exposuresTaken + " needed: " + exposuresNeeded);
                // The count is raised first, so with 7 needed the eighth frame triggers processing
                // and is not merged itself; this is why stackExposure posts at least needed + 1
                // runnables.
                if (exposuresTaken > exposuresNeeded) {
                    Log.d(TAG, "Stacking complete");
                    processStackedImage(width, height, config, textureView);
                } else {
                    int[] frameArr = new int[width*height];
                    frame.getPixels(frameArr, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
                    // Merges this frame's pixels into stackedImage; width and height must match
                    // the buffer allocated in stackExposure.
                    SkyBox.stackImageBuffers(frameArr, width, height, stackedImage);
                }
            }
        }
    }

    /**
     * Runs on the StackThread while holding the instance lock. In align mode it sends the stacked
     * bitmap to the handler. In tracking mode it predicts a centre, creates a sky image, finds and
     * identifies stars, records success or failure and adjusts camera settings. It then starts the
     * next stack if the camera fragment is present.
     */
    private void processStackedImage(final int width, final int height, final Bitmap.Config config, final TextureView textureView) {

        // Runs before the bitmap message is sent, since removeCallbacksAndMessages(null) would
        // also drop that message.
        stopHandler();
        CameraController controller = cameraController;
        // If the camera closed in the meantime, stacking ends with status idle and no new stack.
        if (controller == null) {
            status = kSkyBoxIdle;
            return;
        }
        // set exposure to original preferences in preparation of next exposure
        controller.setExposureTime(exposure); // remove any unused stackingExposureTime

        if (mode == kModeAlign) {
            // Built from the int buffer and sent to the handler so the ImageView is updated on the
            // handler's thread.
            final Bitmap bitmap = Bitmap.createBitmap(stackedImage, width, height, config);
            // need to pass bitmap back to UI thread for processing
            handler.obtainMessage(kMessageStackedBitmap, bitmap).sendToTarget();
        }

        if (skyBox != null && mode == kModeTracking) {
            // If we've sensed motion since we started exposing,
            // don't plate solve this capture.
            if (abortPlateSolve) {
                status = kSkyBoxIdle;
                showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityMotionDetectedMessage));
                return;
            }

            status = kSkyBoxSolving;

            try {
                double fovSize = largestFOV;
                final double kMinimumAltitude = Math.toRadians(15.0);
                // Infinity in a component means no prediction, and the log then records a blind
                // solve.
                double centralAlt = Double.POSITIVE_INFINITY, centralAzm = Double.POSITIVE_INFINITY, centralRot = Double.POSITIVE_INFINITY;

                if (fakePlateSolve) {
                    // Pretend that the gyro reading was in fact the astrometry solution.
                    centralAzm = gyroAzm.value;
                    centralAlt = gyroAlt.value;
                    centralRot = gyroRot.value;
                } else if (pSkyImage != 0 && plateSolveSucceeded) {
                    // If we've already plate-solved, use the best known camera/gyro
                    // matrix to guess what part of the sky we're looking at.
                    MutableDouble azm = new MutableDouble();
                    MutableDouble alt = new MutableDouble();
                    MutableDouble rot = new MutableDouble();
                    MutableDouble fov = new MutableDouble();

                    SkyChart.guessSkyImageField(pSkyImage, cameraGyroMatrix, gyroMatrix, gyroAzm.value, gyroAlt.value, gyroRot.value,
                            azm, alt, rot, fov);
                    centralAzm = azm.value;
                    centralAlt = alt.value;
                    centralRot = rot.value;
                    // The guessed FOV replaces largestFOV for this image.
                    fovSize = fov.value;
                }

                boolean foundIdentity = false;

                // Create a sky image object that we can query in various ways below, or which we
                // might save for later use in plate solving.
                String fileName = "IMG_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date()) + ".png";
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // Re-read on every stack, so a change to the preference applies to the next stack.
                saveStackedImage = prefs.getBoolean("SkyBoxSaveImagesKey", false);
                // Nanoseconds to seconds, e.g. 2,000,000,000 gives 2.0.
                float durationSeconds = stackDuration / 1000000000.0f;
                int gain = cameraController.getISO();
                float focusDistance = cameraController.getFocusDistance();
                // This local handle hides the field; it is stored in the field only on success and
                // destroyed otherwise.
                long pSkyImage;

                // Both calls pass the same data and log path; only a saving stack also gets a PNG
                // path, named IMG_ plus the local date and time in the yyyy-MM-dd_HH-mm-ss
                // pattern.
                if (saveStackedImage && mode == kModeTracking) {
                    pSkyImage = SkyChart.createSkyImage(width, height, 4, fovSize, centralAzm, centralAlt, centralRot, stackedImage,
                            false, true, false, galleryFolder.getPath() + "/" + skyBox.astrometryLogFileName, galleryFolder.getPath() + "/" + fileName, durationSeconds, gain);
                } else {
                    pSkyImage = SkyChart.createSkyImage(width, height, 4, fovSize, centralAzm, centralAlt, centralRot,	stackedImage,
                            false, true, false, galleryFolder.getPath() + "/" + skyBox.astrometryLogFileName, null, durationSeconds, gain);
                }

                if (pSkyImage != 0) {
                    // The version header goes only into the first image's log for this instance.
                    if (appVersion == null) {
                        appVersion = String.format("%s version %s on %s %s\n", SkySafariApp.appName(), "7.0.4.0",
                                android.os.Build.MANUFACTURER, android.os.Build.MODEL);
                        SkyBox.astrometryLog(pSkyImage, appVersion + "\n");
                    }

                    // Focus is logged as the reciprocal of the controller's focus distance,
                    // labelled in metres; a zero distance prints as Infinity.
                    SkyBox.astrometryLog(pSkyImage, String.format("Exposure %.1f sec, ISO %d, Focus %.2f m\n", durationSeconds, gain, 1.0/focusDistance));
                    // Rotation is logged negated, matching the -gyroRot passed to
                    // findSkyImageObjects.
                    SkyBox.astrometryLog(pSkyImage,
                            String.format("Created new sky image at long %+.3f, lat %+.3f, gyro azm %.3f, alt %.3f, rot %.3f; fov %.3f\n",
                                    Math.toDegrees(SkyBox.getSkyImageLongitude(pSkyImage)), Math.toDegrees(SkyBox.getSkyImageLatitude(pSkyImage)),
                                    Math.toDegrees(gyroAzm.value),  Math.toDegrees(gyroAlt.value), Math.toDegrees(-gyroRot.value), Math.toDegrees(fovSize)));

                    if (Double.isInfinite(centralAzm) || Double.isInfinite(centralAlt)) {
                        SkyBox.astrometryLog(pSkyImage, "No predicted image center; will attempt blind solution.\n");
                    } else {
                        SkyBox.astrometryLog(pSkyImage, String.format("Predicted image center is azm %.3f, alt %.3f, rot %.3f\n", Math.toDegrees(centralAzm), Math.toDegrees(centralAlt), Math.toDegrees(centralRot)));
                    }

                    int identifiedObjects = 0;

                    // findSkyImageObjects fills these brightness statistics; auto-adjust reads
                    // their median.
                    SkyImageStats stats = new SkyImageStats();

                    // Find the objects in the image that may be stars, center first.
                    int stars = SkyChart.findSkyImageObjects(pSkyImage, kMinimumAltitude, gyroAlt.value, -gyroRot.value, stats);
                    // At least six candidate stars are needed before identification; fake mode
                    // goes on regardless.
                    if (stars >= 6 || fakePlateSolve) {
                        double imageScale = SkyBox.getSkyImageScale(pSkyImage);
                        // The image diagonal in pixels is turned into an angle, e.g. 1080 by 1920
                        // gives about 2203 pixels, so identification reaches half that angle below
                        // the gyro altitude.
                        double fovPixels = Math.hypot(resolution.height, resolution.width);
                        double fov = SkyBox.convertSkyImageScaleToAngle(pSkyImage, imageScale, fovPixels);
                        double identificationMinimumAltitude = gyroAlt.value - fov / 2;
                        // Clamped to 15 degrees: a gyro altitude of 30 degrees with a 40-degree
                        // diagonal gives 10, which is raised to 15.
                        identificationMinimumAltitude = Math.max(kMinimumAltitude, identificationMinimumAltitude);

                        SkyBox.astrometryLog(pSkyImage, String.format("Identifying objects above altitude %.3f...\n", Math.toDegrees(identificationMinimumAltitude)));
                        identifiedObjects = SkyChart.identifySkyImageObjects(pSkyImage, identificationMinimumAltitude);
                    } else {
                        SkyBox.astrometryLog(pSkyImage, "Fewer than 6 stars found, not attempting plate solve.\n");
                    }

                    // When tracking stopped mid-solve, the image is freed and the method returns
                    // without starting the next stack.
                    if (!skyBox.isTrackingActive()) {
                        // Abort all processing if tracking stopped during identification steps.
                        SkyChart.destroySkyImage(pSkyImage);
                        return;
                    }

                    // Motion during identification discards even a good identification; the
                    // counters stay unchanged, but failTime is set.
                    if (abortPlateSolve) {
                        // Abort centering if exposure motion starts during identification steps.
                        SkyBox.astrometryLog(pSkyImage, "Motion detected during starfield identification; discarding image and solution.\n");
                        showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityMotionDetectedMessage));
                        SkyChart.destroySkyImage(pSkyImage);
                        failTime = System.currentTimeMillis();
                    } else if (fakePlateSolve) {
                        // Help treat a gyro success a bit like a camera plate solve success.
                        plateSolveSucceeded = true;
                        plateSolveSuccessCount++;
                        SkyBox.astrometryLog(pSkyImage, String.format("Total successes: %d failures: %d\n\n", plateSolveSuccessCount, plateSolveFailCount));

                        calibrationAzm.value = gyroAzm.value; // To support registering objects
                        calibrationAlt.value = gyroAlt.value;

                        SkyBox.astrometryLog(pSkyImage, String.format("Fake plate solve assumes image center was found at azm %.3f, alt %.3f\n",
                                Math.toDegrees(calibrationAzm.value), Math.toDegrees(calibrationAlt.value)));

                        SkyChart.showSelectedObjectLeader(true);
                        showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityScopePositionFoundMessage));
                        foundIdentity = true;
                        // The previous stored image is freed before the new one is kept, so at
                        // most one solved image is held.
                        if (this.pSkyImage != 0) {
                            SkyChart.destroySkyImage(this.pSkyImage);
                        }
                        this.pSkyImage = pSkyImage; // store the stacked image that we have captured
                    } else if (identifiedObjects > 0) {
                        plateSolveSucceeded = true;
                        plateSolveSuccessCount++;
                        SkyBox.astrometryLog(pSkyImage, String.format("Total successes: %d failures: %d\n\n", plateSolveSuccessCount, plateSolveFailCount));
                        // Pixel position of the solved image centre, before the offset below is
                        // applied.
                        float xsel = SkyBox.getSkyImageCenterX(pSkyImage);
                        float ysel = SkyBox.getSkyImageCenterY(pSkyImage);

                        // subtract offset in case camera image not being used to its full size
                        float xSel = xsel - skyBox.xOffset;
                        float ySel = ysel - skyBox.yOffset;

                        SkyChart.showSelectedObjectLeader(true);
                        showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityScopePositionFoundMessage));
                        foundIdentity = true;

                        // The real solution happens here.
                        SkyChart.findCameraGyroMatrix(pSkyImage, xSel, ySel, calibrationVector, gyroMatrix, cameraGyroMatrix, calibrationAzm, calibrationAlt);

                        if (this.pSkyImage != 0) {
                            SkyChart.destroySkyImage(this.pSkyImage);
                        }
                        this.pSkyImage = pSkyImage; // store the stacked image that we have captured

                        // The first success while auto-adjusting keeps the values that worked,
                        // saving exposure in seconds and gain as ISO, and ends adjusting.
                        if (autoAdjustCameraSettings) {
                            autoAdjustCameraSettings = false;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putFloat("SkyBoxCameraExposureSec", (float) skyBox.exposureTime / 1e9f);
                            editor.putInt("SkyBoxCameraGainISO", skyBox.gain);
                            editor.commit();
                        }

                    } else if (!foundIdentity) {
                        // Otherwise this was an abject failure.
                        plateSolveSucceeded = false; // So we can track the last plate-solve status

                        // foundIdentity is false on every path that reaches this branch, so each
                        // unidentified result counts as a failure.
                        plateSolveFailCount++;
                        SkyBox.astrometryLog(pSkyImage, String.format("Total successes: %d failures: %d\n\n", plateSolveSuccessCount, plateSolveFailCount));

                        // Failed images are freed at once; the field keeps the last success.
                        SkyChart.destroySkyImage(pSkyImage);

                        if (autoAdjustCameraSettings) {
                            showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityAutoAdjustingSettingsMessage));
                        } else {
                            showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityPointToClearSkyMessage));
                        }
                        failTime = System.currentTimeMillis();
                    }

                    // Ten failures without any success, on a device that has ideal settings from
                    // the service, end tracking; the message depends on whether the device is a
                    // tested one.
                    if (hasIdealSettings() && plateSolveFailCount >= 10 && plateSolveSuccessCount == 0) {
                        // Definitively Unsupported
                        if (compatibilityLevel == kTestedSupport) {
                            SkySafariActivity.currentInstance.stopSkyBoxTracking(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityShouldWorkButIsntMessage), "https://support.example/pages/technical-support");
                        } else {
                            // Probably no support for this device. We didnt expect it to work
                            SkySafariActivity.currentInstance.stopSkyBoxTracking(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityPhoneNotSupportedMessage), "https://support.example/pages/technical-support");
                        }
                    }

                    // A median above 127 means too bright: gain halves through 1600, 800, 400,
                    // 200, 100, and tracking stops once it is already at 100. Otherwise, fewer
                    // than five identified objects double the exposure through 2 s, 4 s, 8 s, and
                    // tracking stops once it is at the 8 s cap.
                    if (autoAdjustCameraSettings) {
                        if (stats.fMedian > 127) {
                            if (skyBox.gain <= 100) {
                                // Even the minimum gain is too much
                                if (compatibilityLevel == kTestedSupport) {
                                    SkySafariActivity.currentInstance.stopSkyBoxTracking(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityShouldWorkButIsntMessage), "https://support.example/pages/technical-support");
                                } else {
                                    // Probably no support for this device. We didnt expect it to work
                                    SkySafariActivity.currentInstance.stopSkyBoxTracking(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityPhoneNotSupportedMessage), "https://support.example/pages/technical-support");
                                }
                            } else {
                                skyBox.gain = Math.max(skyBox.gain / 2, 100);
                            }
                        } else if (identifiedObjects < 5) {
                            if (skyBox.exposureTime >= 8000000000L) {
                                // Even maximum exposure time is too little
                                if (compatibilityLevel == kTestedSupport) {
                                    SkySafariActivity.currentInstance.stopSkyBoxTracking(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityShouldWorkButIsntMessage), "https://support.example/pages/technical-support");
                                } else {
                                    // Probably no support for this device. We didnt expect it to work
                                    SkySafariActivity.currentInstance.stopSkyBoxTracking(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityPhoneNotSupportedMessage), "https://support.example/pages/technical-support");
                                }
                            } else {
                                skyBox.exposureTime = Math.min(skyBox.exposureTime * 2, 8000000000L);
                            }
                        }
                    }

                    // Without ideal settings the same ten-failure condition starts auto-adjust at
                    // ISO 1600 and 2 s. These values are applied just below, and the first step
                    // comes after the next stack; later calls don't restart it while the flag is
                    // set.
                    if (!hasIdealSettings() && plateSolveFailCount >= 10 && plateSolveSuccessCount == 0) {
                        if (!autoAdjustCameraSettings) {
                            // Begin Checking auto-settings
                            autoAdjustCameraSettings = true;
                            skyBox.gain = 1600;
                            skyBox.exposureTime = 2000000000;
                        }
                    }


                    // Applies the gain to the camera and the exposure as the next stack's total
                    // duration.
                    if (autoAdjustCameraSettings) {
                        cameraController.setManualISO(true, skyBox.gain);
                        setStackDuration(skyBox.exposureTime);
                    }
                }
            } catch (Exception thrown) {
                // An exception during solving is only logged, and the method still goes on to
                // start the next stack.
                thrown.printStackTrace();
            }
        }

        // start the next stack
        status = kSkyBoxIdle;
        // Reached after align mode and after every tracking path that didn't return early.
        SkyBoxCameraFragment frag = SkyBoxCameraFragment.currentInstance;
        if (frag != null) {
            // For advanced users in align mode, builds a temporary sky image from the stack with
            // no predicted centre. It computes brightness statistics and star and object counts,
            // shows them, then frees the image.
            if (frag.advancedCamera) {
                // Update Histogram if advanced users and not scanning to check conditions before starting
                if (frag.getCurrentMode() == kModeAlign) {
                    long histogramImage = SkyChart.createSkyImage(resolution.height, resolution.width, 4, largestFOV, Double.POSITIVE_INFINITY,
                            Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, stackedImage, false, true, false, null, null, stackDuration / 1e9f, controller.getISO());
                    if (histogramImage != 0) {
                        StringBuilder message = new StringBuilder();
                        int[] histogram = new int[256];
                        SkyImageStats stats = new SkyImageStats();
                        int stars = SkyChart.findSkyImageObjects(histogramImage, Math.toRadians(15.0), Math.toRadians(90.0), 0.0, stats);
                        int objects = SkyChart.identifySkyImageObjects(histogramImage, Math.toRadians(15.0));
                        message.append(String.format(SkySafariActivity.currentInstance.getString(R.string.skyBox_autoAdjustDisplay), stats.fMin, stats.fMax, stats.fMean, stats.fStdDev, stats.fMedian, stats.fMode, stars, objects));
                        SkyChart.destroySkyImage(histogramImage);
                        for (int i = 0; i < 256; i++) {
                            histogram[i] = stats.nHistogram[i];

                        }
                        frag.updateAutoAdjustStatus(0.0f, 0, message);
                    }
                }
            }

            // Starts the next stack only while the camera fragment exists; this runs on the
            // StackThread, so stackExposure skips its UI checks.
            stackExposure(textureView);
        }
    }

    /**
     * Drops every pending runnable and message on the handler, including an undelivered stacked
     * bitmap.
     */
    void stopHandler() {
        handler.removeCallbacksAndMessages(null);
    }

    CameraController getCameraController() {
        return cameraController;
    }
    /**
     * Stores the controller and derives largestFOV, the larger view angle converted from degrees
     * to radians, e.g. 66 degrees becomes about 1.152; with no controller the result is 0.
     */
    private void setCameraController(CameraController cameraController) {
        this.cameraController = cameraController;
        if (cameraController == null) {
            largestFOV = 0.0f;
        } else {
            if (cameraController.getCameraFeatures().view_angle_x > cameraController.getCameraFeatures().view_angle_y) {
                largestFOV = cameraController.getCameraFeatures().view_angle_x;
            } else {
                largestFOV = cameraController.getCameraFeatures().view_angle_y;
            }
        }
        largestFOV = (float) Math.toRadians(largestFOV);
    }


    /**
     * Total stack time in nanoseconds, read by stackExposure and processStackedImage.
     */
    void setStackDuration(long durationNanosec) {
        stackDuration = durationNanosec;
    }


    public void setResolution(CameraController.Size resolution) {
        this.resolution = resolution;
    }

    public long getExposure() {
        return exposure;
    }
    public void setExposure(long exposure) {
        this.exposure = exposure;
    }

    /**
     * Stores the activity, mode, sky box and callback, creates the handler and loads the fake and
     * continual solve preferences. Must be called on a thread that has a Looper, because of the
     * handler.
     */
    SkyBoxCameraUtility(final Activity activity, int mode, SkyBox skyBox, CameraController.CameraCallback callback) {
        this.activity = activity;
        this.mode = mode;
        this.skyBox = skyBox;
        this.cameraCallback = callback;
        // The no-argument Handler binds to the constructing thread's Looper, so the stacked bitmap
        // is delivered on that thread.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message inputMessage) {
                if (inputMessage.what == kMessageStackedBitmap) { // Update image view on the main thread
                    Log.d(TAG,"Message (Stacked bitmap) received");
                    ImageView image = activity.findViewById(R.id.skyBoxCamera_longExposureImageView);
                    if (image != null) {
                        image.setImageBitmap((Bitmap)inputMessage.obj);
                    } else {
                        Log.e(TAG, "No such view skyBoxCamera_longExposureImageView");
                    }
                }
            }
        };

        cameraManager = (CameraManager)activity.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        fakePlateSolve = preferences.getBoolean("SkyBoxFakePlateSolveKey", false);
        continualPlateSolve = preferences.getBoolean("SkyBoxContinualPlateSolveKey", false);
    }

    /**
     * Frees the stored solved image when the object is collected, and zeroes the handle so it is
     * never freed twice.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (pSkyImage != 0) {
            SkyChart.destroySkyImage(pSkyImage);
        }
        pSkyImage = 0;
    }

    void showStatus(String status) {
        showStatusWithDemoMode(status, fakePlateSolve);
    }

    /**
     * Adds manufacturer, model, an empty model name and the key to the caller's own map, then runs
     * the post in the background. A null or empty map sends nothing, and any exception is only
     * logged.
     */
    void postCompatibilityInfo(final String urlString, final HashMap<String, Object> attributes, final String prefKey, final boolean shouldContinue) {
        try {
            if (attributes != null && attributes.size() > 0) {
                attributes.put(SKYBOX_COMPATIBILITY_MANUFACTURER_PARAM, android.os.Build.MANUFACTURER);
                attributes.put(SKYBOX_COMPATIBILITY_MODEL_PARAM, android.os.Build.MODEL);
                attributes.put(SKYBOX_COMPATIBILITY_MODELNAME_PARAM, "");
                attributes.put(SKYBOX_COMPATIBILITY_SECRETKEY_PARAM, SKYBOX_COMPATIBILITY_SECRETKEY);
                new PostDeviceCapabilities(activity, urlString, prefKey, shouldContinue).execute(attributes);
            }
        } catch (Exception thrown) {
            thrown.printStackTrace();
        }
    }

    /**
     * Posts the attributes as JSON in the background. The reply may set the ideal ISO, exposure
     * and focus and the compatibility level, and on success the counter under prefKey is
     * incremented before the user is informed.
     */
    private static class PostDeviceCapabilities extends AsyncTask<HashMap<String,Object>, Void, String> {
        private Activity activity;
        private String urlString;
        private String prefKey;
        /**
         * Handed to the activity after the post to tell it whether to finish the startup sequence.
         */
        private boolean finishStartupSequence;
        public PostDeviceCapabilities(Activity activity, String urlString, String prefKey, boolean shouldContinue){
            this.activity = activity;
            this.urlString = urlString;
            this.prefKey = prefKey;
            this.finishStartupSequence = shouldContinue;
        }
        @Override
        protected void onPreExecute(){

        }
        /**
         * Runs on the AsyncTask worker thread; returns prefKey only for a 2xx or 3xx status, and
         * null on any other status or exception, so onPostExecute counts only successful posts.
         */
        @Override
        protected String doInBackground(HashMap<String,Object>... params) {
            try {
                // Create connection
                URL url = new URL(urlString);
                Log.d(TAG, "PostDeviceCapabilities.doInBackground: url = " + urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                // Connecting is limited to 10 seconds.
                urlConnection.setConnectTimeout(10 * 1000); // 10 second timeout
                urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                urlConnection.setRequestProperty("Accept", "application/json");

                // Write Post Data
                HashMap<String, Object> atributes = params[0];
                JSONObject jsonObject = new JSONObject();
                // Values keep their types, so counts are posted as JSON numbers and names as
                // strings.
                for (String key : atributes.keySet()) {
                    jsonObject.put(key, atributes.get(key));
                }
                String jsonText = jsonObject.toString(0);
                // keep the secret key out of the log
                JSONObject logObject = new JSONObject(jsonText);
                logObject.remove(SKYBOX_COMPATIBILITY_SECRETKEY_PARAM);
                Log.d(TAG, "PostDeviceCapabilities.doInBackground: write stream = " + logObject.toString(0));
                OutputStream os = urlConnection.getOutputStream();
                byte[] input = jsonText.getBytes("UTF-8");
                os.write(input);
                os.close();

                // Parse the response data
                int status = urlConnection.getResponseCode();
                Log.d(TAG, "PostDeviceCapabilities.doInBackground: status = " + status);
                // For error statuses HttpURLConnection throws here, which ends in the catch and
                // returns null.
                InputStream in = urlConnection.getInputStream();
                if(in != null){
                    // Parse response data
                    StringBuilder response = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    // The whole reply is read into one string before parsing; a body that isn't a
                    // JSON object throws, so the post counts as failed.
                    while ((line = bufferedReader.readLine()) != null) {
                        response.append(line);
                    }

                    // Store the response data
                    JSONObject json = new JSONObject(response.toString());	//	create a JSON object from the data
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = preferences.edit();
                    // For advanced camera users the ideal values still go into the static fields
                    // but are not written to preferences.
                    boolean advancedCamera = preferences.getBoolean("SkyBoxAdvancedCamera", false);
                    // Retrieve specific metadata values if they exist
                    if(!json.isNull(SKYBOX_COMPATIBILITY_GAIN_PARAM)) {
                        idealISO = json.getInt(SKYBOX_COMPATIBILITY_GAIN_PARAM);
                        if (!advancedCamera) {
                            editor.putInt("SkyBoxCameraGainISO", idealISO);
                            editor.commit();
                        }
                    }
                    if(!json.isNull(SKYBOX_COMPATIBILITY_EXPOSURE_PARAM)) {
                        idealExposure = (float) json.getDouble(SKYBOX_COMPATIBILITY_EXPOSURE_PARAM);
                        if (!advancedCamera) {
                            editor.putFloat("SkyBoxCameraExposureSec", idealExposure);
                            editor.commit();
                        }
                    }
                    if(!json.isNull(SKYBOX_COMPATIBILITY_FOCUS_PARAM)) {
                        idealFocus = (float) json.getDouble(SKYBOX_COMPATIBILITY_FOCUS_PARAM);
                        if (!advancedCamera) {
                            editor.putFloat("SkyBoxCameraFocusM", idealFocus);
                            editor.commit();
                        }
                    }
                    // The service's level replaces the cached one in the static field; it is not
                    // written to SKYBOX_SUPPORT_LEVEL_KEY here.
                    if(!json.isNull(SKYBOX_COMPATIBILITY_COMPATIBLE_PARAM)) {
                        compatibilityLevel = json.getInt(SKYBOX_COMPATIBILITY_COMPATIBLE_PARAM);
                    }

                    // log response
                    Log.d(TAG, "PostDeviceCapabilities.doInBackground: response = " + response);

                    bufferedReader.close(); // be nice and free resources
                }
                // The reply fields above were already applied; this check only decides whether the
                // post is counted.
                if (status >= 200 && status < 400 && params.length > 0) {
                    return prefKey;
                }
            } catch (Exception thrown) {
                Log.d(TAG, "Exception posting to compatibility DB: " + thrown);
                thrown.printStackTrace();
            }
            return null;
        }
        /**
         * Runs on the main thread: increments the counter only after a successful post, then
         * schedules the user prompt with the current compatibility level whether or not the post
         * succeeded.
         */
        @Override
        protected void onPostExecute(String preferenceKey){
            super.onPostExecute(preferenceKey);
            if (preferenceKey != null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                int number = preferences.getInt(preferenceKey, 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(preferenceKey, number + 1);
                editor.commit();
            }
            Utility.runAfterDelay(new Runnable() {
                @Override
                public void run() {
                    // The activity may be gone by then, so the prompt is skipped when no current
                    // instance exists.
                    if (SkySafariActivity.currentInstance != null) {
                        SkySafariActivity.currentInstance.skyBoxDeviceCompatibilityCheckInformUser(compatibilityLevel, finishStartupSequence);
                    }
                }
            }, 10);
        }
    } // end AsyncTask


    /**
     * Only configuration is passed on to the outer callback; open, disconnect and error events do
     * nothing here, and camera errors go to the ErrorCallback set in createCameraController.
     */
    @Override
    public void onConfigured() {
        if (cameraCallback != null) {
            cameraCallback.onConfigured();
        }
    }
    @Override
    public void onOpened() {
        // No-Op
    }
    @Override
    public void onDisconnected() {
        // No-Op
    }
    @Override
    public void onError() {
        // No-Op
    }

}
