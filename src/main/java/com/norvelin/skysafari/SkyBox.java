/*
 * Connects the phone's orientation sensors and camera to the sky chart. When tracking is switched
 * on, it opens the camera through SkyBoxCameraUtility, using exposure, ISO gain and focus values
 * read from shared preferences. Each processMotion call turns the fused sensor rotation matrix
 * into the chart's center azimuth, altitude and rotation, and keeps a smoothed angular speed
 * between calls in gyroRate, lastGyroTime and gyroXYZ. It then compares the sensor-derived scope
 * direction with the camera utility's calibration, colours the telescope marker, and decides
 * whether to stack a new exposure. processMotion reads skyBoxCameraUtility, so it relies on
 * initializeCamera having created it.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SkyBox implements CameraController.CameraCallback
{
    public static final String TAG = "SkyBox";
    /**
     * Whether camera tracking is on; changed only through setTrackingActive, which compares the
     * old and new values so that repeating a value does nothing.
     */
    private boolean trackingActive;
    private SkyBoxCameraUtility skyBoxCameraUtility;
    /**
     * Stack duration in nanoseconds, passed to setStackDuration; the per-frame exposure is set
     * separately in updateCameraSettings.
     */
    public long exposureTime;
    /**
     * ISO value handed to setManualISO; the preference default is 1600.
     */
    public int gain;
    public float focus;
    private SkySafariActivity skySafariActivity;
    private TextureView textureView;
    private TextureView.SurfaceTextureListener surfaceTextureListener;
    /**
     * Set to AstrometryLog plus a local timestamp to the second and .txt each time tracking starts
     * or openLogFile runs.
     */
    String astrometryLogFileName;
    /**
     * Alignment offsets, loaded from the SkyBoxAlignOffsetX/Y preferences (default 0) and
     * replaceable through setAlignOffset.
     */
    int xOffset;
    int yOffset;
    /**
     * When the smoothed gyroRate exceeds this, processMotion sets abortPlateSolve and starts no
     * new exposure.
     */
    private static final double MAX_MOTION_RATE = 0.0174533; // About 1 degree per second, in radians
    /**
     * Compared with the difference of two Julian dates, so it is 10 / 86400 days.
     */
    private static final double MAX_PLATE_SOLVE_AGE = 0.00011574074074074075; // 10 seconds, in days
    /**
     * Scope directions within this angle of the calibration count as near: crosshairs are drawn,
     * the highlighted object can be selected, and new stacks wait until the sky image is older
     * than MAX_PLATE_SOLVE_AGE.
     */
    private static final double PLATE_SOLVE_RADIUS = 0.0872665; // About 5 degrees, in radians
    /**
     * Smoothed angular speed of the chart center in radians per second, updated by processMotion.
     */
    private double gyroRate;
    /**
     * Wall-clock milliseconds of the previous processMotion call; 0 means there is no previous
     * sample, so the first call sets gyroRate to 0.
     */
    private long lastGyroTime;
    private XYZ gyroXYZ;
    /**
     * Starting at pi keeps the position-found message from showing before any separation has been
     * measured, as long as the half field is under pi.
     */
    private double lastSelObjSep = Math.PI; // Separation between the telescope and the selected object at the last update
    /**
     * Time in milliseconds of the last attempt to select the highlighted object; it limits those
     * attempts to one per second.
     */
    public long lastSelObjTime = 0;

    /**
     * Finds the tracking TextureView and makes it visible but fully transparent (alpha 0), so the
     * preview runs without being seen. It attaches a listener that only logs availability, then
     * loads the alignment offset, exposure, gain and focus from the default shared preferences.
     */
    public SkyBox(SkySafariActivity activity)
    {
        skySafariActivity = activity;
        textureView = (TextureView) activity.findViewById(R.id.skyBoxTracking_textureView);
        textureView.setVisibility(View.VISIBLE);
        surfaceTextureListener = new TextureView.SurfaceTextureListener()
        {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1)
            {
                Log.d(TAG, "Surface texture available");
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1)
            {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
            {
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
            {
            }
        };
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        textureView.setAlpha(0.0F);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(skySafariActivity);
        setAlignOffset(prefs.getInt("SkyBoxAlignOffsetX", 0), prefs.getInt("SkyBoxAlignOffsetY", 0));
        // Seconds become nanoseconds in float math before the cast: the default 2.0 gives 2.0E9,
        // then 2,000,000,000.
        exposureTime = (long)(1.0E9F * prefs.getFloat("SkyBoxCameraExposureSec", 2.0F));
        gain = prefs.getInt("SkyBoxCameraGainISO", 1600);
        focus = prefs.getFloat("SkyBoxCameraFocusM", 0.0F);
    }

    /**************************************************************************
     * NAME         :   initializeCamera
     **************************************************************************
     * PURPOSE      :   Sets up the camera.
     **************************************************************************
     * PARAMETERS   :   None
     **************************************************************************
     * RETURNS      :   Nothing
     **************************************************************************/
    public void initializeCamera()
    {
        Log.d(TAG, "Initializing camera");

        // textureView comes from findViewById in the constructor, so this guards a layout that
        // lacks the view.
        if (textureView == null)
        {
            Log.e(TAG, "No such view skyBoxTracking_textureView");
            return;
        }

        // Without camera permission nothing is created, and skyBoxCameraUtility keeps its previous
        // value (null on the first call).
        if (SkyBoxCameraUtility.checkPermissions(skySafariActivity))
        {
            skyBoxCameraUtility = new SkyBoxCameraUtility(skySafariActivity, 1, this, null);

            // The texture can still be null if it is not yet available; it is passed to the
            // controller as it is.
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();

            skyBoxCameraUtility.determineCamera();

            // Establish image gallery
            skyBoxCameraUtility.createImageGallery(skySafariActivity);

            // The controller must exist before the preview texture, orientation and settings are
            // applied, and settings are applied before the background thread starts and the camera
            // opens.
            skyBoxCameraUtility.createCameraController();
            skyBoxCameraUtility.getCameraController().setPreviewTexture(surfaceTexture);

            // Establish the camera orientation
            CameraUtils.setCameraDisplayOrientation(skySafariActivity,
                    skyBoxCameraUtility.getCameraController(), skyBoxCameraUtility.hardwareSupportsCamera2);

            // Settings are applied here and again in onConfigured.
            updateCameraSettings();
            skyBoxCameraUtility.getCameraController().openBackgroundThread();
            skyBoxCameraUtility.getCameraController().openCamera();
        }
    }

    /**
     * Applies fixed 1280x720 preview and picture sizes, manual focus and manual ISO, then marks
     * the utility ready with status 0, which processMotion checks before stacking.
     */
    private void updateCameraSettings()
    {
        PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance).getBoolean("SkyBoxAdvancedCamera", false);

        // Set the camera resolution
        skyBoxCameraUtility.getCameraController().setPreviewSize(1280, 720);
        skyBoxCameraUtility.getCameraController().setPictureSize(1280, 720);
        // The resolution given to the utility is read back from the controller rather than assumed
        // to be 1280x720.
        skyBoxCameraUtility.setResolution(skyBoxCameraUtility.getCameraController().getPictureSize());

        // Set exposure time
        skyBoxCameraUtility.setExposure(500000000L);
        // The per-frame exposure is fixed at 500,000,000 ns (0.5 s), while the stack duration
        // follows the preference, 2,000,000,000 ns by default.
        skyBoxCameraUtility.setStackDuration(exposureTime);
        skyBoxCameraUtility.getCameraController().setExposureTime(skyBoxCameraUtility.getExposure());

        // Set manual focus
        skyBoxCameraUtility.getCameraController().clearFocusAndMetering();
        skyBoxCameraUtility.getCameraController().setManualFocus(true);
        skyBoxCameraUtility.getCameraController().setFocusDistance(focus);
        skyBoxCameraUtility.getCameraController().setManualISO(true, gain);

        // Set camera state to ready
        skyBoxCameraUtility.status = 0;
    }

    /**************************************************************************
     * NAME         :   closeCamera
     **************************************************************************
     * PURPOSE      :   Closes the camera
     **************************************************************************
     * PARAMETERS   :   None
     **************************************************************************
     * RETURNS      :   Nothing
     **************************************************************************/
    void closeCamera()
    {
        // Does nothing if the utility was never created. Status 1 is set before the handler stops,
        // so processMotion, which stacks only at status 0, starts no new exposure.
        if (skyBoxCameraUtility != null)
        {
            // Set camera state to stopped
            skyBoxCameraUtility.status = 1;

            // Stop need for future callbacks
            skyBoxCameraUtility.stopHandler();

            skyBoxCameraUtility.destroyCameraController();
        }
    }

    /**************************************************************************
     * NAME         :   processMotion
     **************************************************************************
     * PURPOSE      :   Adjust the chart location based on gyroscope motion.
     **************************************************************************
     * PARAMETERS   :   activity    The MainActivity
     **************************************************************************
     * RETURNS      :   Nothing
     **************************************************************************/
    void processMotion(SkySafariActivity activity)
    {
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Starts from identity, then fills the rows from the game rotation matrix when a gyroscope
        // exists, otherwise from the smoothed accelerometer/magnetometer matrix.
        double newMatrix[] = {
                1,0,0,
                0,1,0,
                0,0,1
        };

        double[] xMatrix = {1, 0, 0};
        double[] yMatrix = {0, 1, 0};
        double[] zMatrix = {0, 0, 1};

        if (activity.sensorFusion.hasGyroscope)
        {
            for (int i = 0; i < 3; i++)
            {
                xMatrix[i] = -activity.sensorFusion.gameRotationSensorMatrix[i];
                yMatrix[i] = activity.sensorFusion.gameRotationSensorMatrix[i + 3];
                zMatrix[i] = activity.sensorFusion.gameRotationSensorMatrix[i + 6];
            }
        }
        else
        {
            for (int i = 0; i < 3; i++)
            {
                xMatrix[i] = -activity.sensorFusion.smoothedAccMagSensorMatrix[i];
                yMatrix[i] = activity.sensorFusion.smoothedAccMagSensorMatrix[i + 3];
                zMatrix[i] = activity.sensorFusion.smoothedAccMagSensorMatrix[i + 6];
            }
        }

        // Net effect: the first two rows are negated and the third is kept, which premultiplies
        // the sensor matrix by diag(-1, -1, 1).
        newMatrix[0] = xMatrix[0];
        newMatrix[1] = xMatrix[1];
        newMatrix[2] = xMatrix[2];

        newMatrix[3] = -yMatrix[0];
        newMatrix[4] = -yMatrix[1];
        newMatrix[5] = -yMatrix[2];

        newMatrix[6] = zMatrix[0];
        newMatrix[7] = zMatrix[1];
        newMatrix[8] = zMatrix[2];

        float pi2 = 0.5f * (float) Math.PI;
        // Built from angle pi/2 and axis (-1, 0, 0), and multiplied on the right of the sensor
        // matrix.
        float modelRotationMatrix[] = activity.sensorFusion.calculateRotationMatrix(pi2, new float[] {-1.0F, 0.0F, 0.0F});
        float matrix[] = new float[9];
        for (int i = 0; i <
                9; i++)
        {
            // Copied to floats because matrixMultiplication takes and returns float arrays.
            matrix[i] = (float) newMatrix[i];
        }

        matrix =
                activity.sensorFusion.
                        matrixMultiplication(matrix, modelRotationMatrix);



        // Rows are rebuilt from columns of the product: row 0 is the negated third column, row 1
        // the negated first column, and row 2 the second column.
        newMatrix[0] = -matrix[2];
        newMatrix[1] = -matrix[5];
        newMatrix[2] = -matrix[8];

        newMatrix[3] = -matrix[0];
        newMatrix[4] = -matrix[3];
        newMatrix[5] = -matrix[6];

        newMatrix[6] = matrix[1];
        newMatrix[7] = matrix[4];
        newMatrix[8] = matrix[7];

        // Read here, before alignTelescope and setTelescopeRA/Dec run at the end of this method.
        double centerTelRA = Telescope.getTelescopeRA();
        double centerTelDec = Telescope.getTelescopeDec();

        // Determine the azimuth, altitude and rotation at the center
        // of the chart
        SkyChart.getChartCenterFromMatrix(newMatrix[0], newMatrix[1], newMatrix[2],
                newMatrix[3], newMatrix[4], newMatrix[5],
                newMatrix[6], newMatrix[7], newMatrix[8],
                skyBoxCameraUtility.gyroAzm, skyBoxCameraUtility.gyroAlt, skyBoxCameraUtility.gyroRot);

        SkyChart.getCenterLatitude();
        SkyChart.getCenterLongitude();
        SkyChart.getRotationAngle();


        // The transpose is stored for scopeVectorToAzmAlt further down.
        skyBoxCameraUtility.gyroMatrix = activity.sensorFusion.transposeMatrix(newMatrix);

        MutableDouble gyroX = new MutableDouble();
        MutableDouble gyroY = new MutableDouble();
        MutableDouble gyroZ = new MutableDouble();

        // A unit vector (radius 1) of the chart center, so that successive centers can be compared
        // by angle.
        AstroLib.AASphericalToXYZ (skyBoxCameraUtility.gyroAzm.value, skyBoxCameraUtility.gyroAlt.value, 1.0, gyroX, gyroY, gyroZ);

        XYZ xyz = new XYZ (gyroX.value, gyroY.value, gyroZ.value);

        if (lastGyroTime > 0)
        {
            double dt = (double) (System.currentTimeMillis() - lastGyroTime) / 1000.0;
            double angle = AstroLib.VectorSeparation(xyz, gyroXYZ);

            double speed = angle / dt;

            // For dt over 1 s the new speed replaces the rate. Between 1 ms and 1 s it is weighted
            // by dt; for example, dt 0.1 gives 0.9 × old + 0.1 × speed. Under 1 ms the rate is
            // left unchanged.
            if (dt > 1.0)
            {
                gyroRate = speed;
            }
            else if (dt > 0.001)
            {
                gyroRate = gyroRate * (1.0 - dt) + speed * dt;
            }
        }
        else
        {
            gyroRate = 0;
        }
        // The time and vector are updated on every call, even when dt was too small to change the
        // rate.
        lastGyroTime = System.currentTimeMillis();
        gyroXYZ = new XYZ(xyz.x, xyz.y, xyz.z);

        // Red by default, yellow near the calibration, green when the selected object lies within
        // half a field; night vision overrides all three.
        float[] telescopeColor = new float[] {1.0f, 0, 0};
        MutableDouble telX = new MutableDouble();
        MutableDouble telY = new MutableDouble();
        MutableDouble telZ = new MutableDouble();
        MutableDouble selX = new MutableDouble();
        MutableDouble selY = new MutableDouble();
        MutableDouble selZ = new MutableDouble();

        double centerRA = skyBoxCameraUtility.gyroAzm.value;
        double centerDec = skyBoxCameraUtility.gyroAlt.value;
        // Calibration azimuth and altitude held by the camera utility, compared below with the
        // scope's current direction.
        double telescopeRA = skyBoxCameraUtility.calibrationAzm.value;
        double telescopeDec = skyBoxCameraUtility.calibrationAlt.value;

        MutableDouble telAzm = new MutableDouble();
        MutableDouble telAlt = new MutableDouble();
        // Derives the scope's current azimuth and altitude from calibrationVector, the current
        // gyroMatrix and cameraGyroMatrix.
        SkyChart.scopeVectorToAzmAlt(skyBoxCameraUtility.calibrationVector,
                skyBoxCameraUtility.gyroMatrix, skyBoxCameraUtility.cameraGyroMatrix,
                telAzm, telAlt);

        // Half the field width, compared directly with angular separations.
        float apparentFOV = Telescope.getTelescopeFieldWidth(0) / 2.0f;
        // 2 × pi exceeds any separation, so with no sky image neither crosshairs nor target marker
        // are drawn, and the far-position stacking branch is taken.
        double telescopeSeparation = 2.0 * Math.PI;
        double distPlateSolve = 2.0 * Math.PI;

        if (skyBoxCameraUtility.pSkyImage != 0)
        {
            // Separation between the current scope position and the calibration position
            telescopeSeparation = AstroLib.Separation(telAzm.value, telAlt.value,
                    telescopeRA, telescopeDec);

            if (telescopeSeparation < PLATE_SOLVE_RADIUS)
            {
                // Select the highlighted object at most once per second
                if (lastGyroTime - lastSelObjTime > 1000)
                {
                    if (SkyChart.telescopeSelectHighlightedObject())
                    {
                        SkySafariActivity.currentInstance.updateSelectedObject();
                    }
                    // The time is recorded even when nothing was selected, so attempts stay one
                    // second apart.
                    lastSelObjTime = lastGyroTime;
                }

                telescopeColor = new float[] {1, 1, 0};

                // Unit vector of the telescope RA/Dec read at the top of this method.
                AstroLib.AASphericalToXYZ(centerTelRA, centerTelDec, 1.0, telX, telY, telZ);

                SkyObject selObj = SkyChart.getSelectedObject();
                if (selObj != null)
                {
                    selObj.getDirection(selObj.cSkyObjectPtr, selX, selY, selZ);

                    distPlateSolve = AstroLib.VectorSeparation(
                            new XYZ(telX.value, telY.value, telZ.value),
                            new XYZ(selX.value, selY.value, selZ.value));

                    // Inside half a field the marker turns green, and the on-target message
                    // appears only when the camera is ready. Otherwise, if the previous update was
                    // inside, position-found is shown once as the scope leaves.
                    if (distPlateSolve < apparentFOV)
                    {
                        telescopeColor = new float[] {0, 1, 0};
                        if (skyBoxCameraUtility.status == 0)
                            skyBoxCameraUtility.showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxActivityTelescopeOnTargetMessage));
                    }
                    else if (lastSelObjSep < apparentFOV)
                    {
                        skyBoxCameraUtility.showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxActivityTelescopePositionFoundMessage));
                    }
                    lastSelObjSep = distPlateSolve;
                }
            }
        }

        // Color in the telescope field of view based on night vision mode
        if (SkySafariActivity.isNightVision())
        {
            // Night vision replaces any colour with (1, 1, 1).
            telescopeColor[0] = 1;
            telescopeColor[1] = 1;
            telescopeColor[2] = 1;
        }
        SkyChart.setTelescopeColor(telescopeColor[0], telescopeColor[1], telescopeColor[2]);

        // distPlateSolve stays at 2 × pi unless a selected object was measured near the
        // calibration.
        Telescope.setDrawTargetMarker(distPlateSolve < apparentFOV);

        Telescope.setDrawCrosshairs(telescopeSeparation < PLATE_SOLVE_RADIUS);

        // Fast motion aborts any plate solve; otherwise new work starts only while the utility is
        // ready.
        if (gyroRate > MAX_MOTION_RATE)
        {
            skyBoxCameraUtility.abortPlateSolve = true;
        }
        else if (skyBoxCameraUtility.status == 0)
        {
            skyBoxCameraUtility.abortPlateSolve = false;

            // Continual mode stacks on every ready update, skipping the failure delay and the age
            // checks.
            if (skyBoxCameraUtility.continualPlateSolve)
            {
                skyBoxCameraUtility.stackExposure(textureView);
            }
            else
            {
                // Wait 3 seconds after a failed plate solve before trying again
                if (skyBoxCameraUtility.failTime == 0 || (System.currentTimeMillis() - skyBoxCameraUtility.failTime) > 3000)
                {
                    // Reset so the 3 s test passes until another failure sets failTime again.
                    skyBoxCameraUtility.failTime = 0;

                    // Far from the calibration a fresh stack is taken. Near it, a stack is taken
                    // only when the image is over 10 s old; for example, 12 s gives 0.000139 days
                    // > 0.000116.
                    if (telescopeSeparation > PLATE_SOLVE_RADIUS)
                    {
                        skyBoxCameraUtility.stackExposure(textureView);
                    }
                    else if (skyBoxCameraUtility.pSkyImage != 0)
                    {
                        // Solve again when the last plate solve is too old
                        if (AstroLib.AACurrentUTC() - getSkyImageJulianDate(skyBoxCameraUtility.pSkyImage) > MAX_PLATE_SOLVE_AGE)
                            skyBoxCameraUtility.stackExposure(textureView);
                    }
                }
            }
        }

        MutableDouble scopeRA = new MutableDouble();
        MutableDouble scopeDec = new MutableDouble();

        // Converts telAzm/telAlt into scopeRA/scopeDec.
        SkyChart.convertCoordinates(2, 0, telAzm.value, telAlt.value, scopeRA, scopeDec);

        // The converted position drives the telescope alignment and the chart's telescope
        // position; the chart then recenters and takes the sensor rotation angle.
        Telescope.alignTelescope(scopeRA.value, scopeDec.value);

        SkyChart.setTelescopeRA(scopeRA.value);
        SkyChart.setTelescopeDec(scopeDec.value);
        SkyChart.centerTelescope();

        SkyChart.setRotationAngle(skyBoxCameraUtility.gyroRot.value);

        // The activity is told the center moved, and the chart view is flagged for redraw.
        activity.centerCoordsChanged();

        activity.chartView.setNeedsDisplay();
    }

    boolean isTrackingActive()
    {
        return trackingActive;
    }

    /**
     * True from initializeCamera until closeCamera, which sets the not-ready status.
     */
    boolean isCameraInitialized()
    {
        return skyBoxCameraUtility != null && skyBoxCameraUtility.status != SkyBoxCameraUtility.kSkyBoxNotReady;
    }

    /**
     * Starts a new astrometry log file, named as when tracking starts.
     */
    void openLogFile()
    {
        // Uses local time to the second in the default locale, then calls astrometryLog with zero
        // stars and no message.
        astrometryLogFileName = "AstrometryLog" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date()) + ".txt";
        astrometryLog(0, null);
    }

    /**
     * Acts only on a change: turning on opens the camera, keeps the screen on, starts a new log
     * and stops the button animation, while turning off does the reverse. Auto zoom follows
     * tracking only when SkyBoxAutoZoomKey (default true) is set.
     */
    void setTrackingActive(boolean trackingActive)
    {
        Window win = AppActivity.currentActivity.getWindow();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        boolean skyBoxAutoZoom = prefs.getBoolean("SkyBoxAutoZoomKey", true);

        if (trackingActive && !this.trackingActive)
        {
            initializeCamera();
            win.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            astrometryLogFileName = "AstrometryLog" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date()) + ".txt";
            astrometryLog(0, null);

            SkySafariActivity.currentInstance.showSkyBoxStatus("");
            SkySafariActivity.currentInstance.stopSkyBoxScopeButtonAnimation();

            // Set auto zoom for SkyBox tracking, if enabled
            if (skyBoxAutoZoom)
                SkyChart.setSkyBoxAutoZoom(true);
        }
        else if (!trackingActive && this.trackingActive)
        {
            closeCamera();
            // setFlags(0, mask) clears FLAG_KEEP_SCREEN_ON, while setFlags(flag, flag) at turn-on
            // sets it.
            win.setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            SkySafariActivity.currentInstance.showSkyBoxStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxStatusReadyToObserve));
            SkySafariActivity.currentInstance.startSkyBoxScopeButtonAnimation();

            // Reset auto zoom for SkyBox tracking, if enabled
            if (skyBoxAutoZoom)
                SkyChart.setSkyBoxAutoZoom(false);
        }
        // Stored last in every case, so the comparisons above see the previous value.
        this.trackingActive = trackingActive;
    }

    void setAlignOffset(int xOffset, int yOffset)
    {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    boolean alignedWithCamera()
    {
        // True once the utility holds a sky image, the same test processMotion uses before
        // comparing against the calibration.
        return skyBoxCameraUtility != null && skyBoxCameraUtility.pSkyImage != 0;
    }

    @Override
    public void onConfigured()
    {
        // Reapplies every camera setting and resets status to ready each time the controller
        // reports it is configured.
        updateCameraSettings();
    }

    @Override
    public void onOpened()
    {

    }

    @Override
    public void onDisconnected()
    {

    }

    @Override
    public void onError()
    {

    }

    /**
     * Native entry points; the pSkyImage arguments take the camera utility's pSkyImage value, as
     * processMotion does.
     */
    public static native int getNumSkyBoxModels();

    public static native void getSkyBoxModelInfo(String name, SkyBoxModelInfo skyBoxModelInfo);

    public static native void getSkyBoxModelInfoAtIndex(int iIndex, SkyBoxModelInfo skyBoxModelInfo);

    public static native int setSkyBoxTelescopeFields(String formattedString);

    public static native void convertSkyImageXYToUVWVector(long pSkyImage, float x, float y, double[] uvw);

    public static native int stackImageBuffers(int[] inputBuffers, int stackCount, int capacity, int[] outputArray);

    /**
     * Called with (0, null) whenever a new log file name is set.
     */
    public static native void astrometryLog(long numStars, String message);

    public static native double convertSkyImageAngleToScale(long pSkyImage, double skyAngle, double skyAngle2);

    @SuppressWarnings("unused")
    public static native double convertSkyImageScaleToAngle(long pSkyImage, double skyImageWidth, double skyImageDepth);


    /**
     * Returns a Julian date; processMotion subtracts it from AACurrentUTC to get the image's age
     * in days.
     */
    public static native double getSkyImageJulianDate(long pSkyImage);

    @SuppressWarnings("unused")
    public static native float getSkyImageCenterX(long pSkyImage);

    @SuppressWarnings("unused")
    public static native float getSkyImageCenterY(long pSkyImage);

    public static native double getSkyImageScale(long pSkyImage);

    @SuppressWarnings("unused")
    public static native int getSkyImageWidth(long pSkyImage);

    @SuppressWarnings("unused")
    public static native int getSkyImageHeight(long pSkyImage);

    public static native double getSkyImageCenterRA(long pSkyImage);

    public static native double getSkyImageCenterDec(long pSkyImage);

    @SuppressWarnings("unused")
    public static native double getSkyImageCenterPA(long pSkyImage);

    @SuppressWarnings("unused")
    public static native double getSkyImageLatitude(long pSkyImage);

    @SuppressWarnings("unused")
    public static native double getSkyImageLongitude(long pSkyImage);
}
