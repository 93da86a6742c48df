/*
 * Gives its answer through a callback rather than a return value. deviceCompatibilityCheckStart
 * reads the stored support level and falls back to hardwareIsCompatible only when none is stored.
 * That check tests the sensors before the cameras. Nothing is kept between calls beyond the
 * preference that is read.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Decides whether this device can be used in the telescope dock: it needs a gyroscope, an
 * accelerometer and a back camera that Camera2 can drive.
 */
public class SkyBoxDeviceCompatibility {
    private static final String TAG = "SkyBoxDeviceCompat";

    public interface SkyBoxDeviceCompatibilityCallback {
        void done(boolean compatible);
    }

    /**
     * A support level already stored for the device (0 unsupported, 1 tested, 2 untested) decides
     * at once; with none stored the hardware is checked here. The callback runs afterwards on the
     * main thread.
     */
    public static void deviceCompatibilityCheckStart(SkySafariActivity activity, final SkyBoxDeviceCompatibilityCallback callback) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // With nothing stored, the default kUnknownSupport sends the decision to the hardware
        // check.
        int supportLevel = preferences.getInt(SkyBoxCameraUtility.SKYBOX_SUPPORT_LEVEL_KEY, SkyBoxCameraUtility.kUnknownSupport);
        final boolean compatible;
        if (supportLevel == SkyBoxCameraUtility.kUnknownSupport) {
            compatible = hardwareIsCompatible(activity);
        } else {
            // Any stored level other than 0 counts as compatible, so tested (1) and untested (2)
            // devices both pass.
            compatible = supportLevel != 0;
        }
        Log.d(TAG, "deviceCompatibilityCheckStart: supportLevel = " + supportLevel + ", compatible = " + compatible);
        // Even with a zero delay the answer goes through runAfterDelay, so callers hear it the
        // same way whether it came from the stored level or from the hardware check.
        Utility.runAfterDelay(new Runnable() {
            @Override
            public void run() {
                callback.done(compatible);
            }
        }, 0);
    }

    private static boolean hardwareIsCompatible(SkySafariActivity activity) {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The camera service is queried only when both sensors exist.
        if (sensorManager == null
                || sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null
                || sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            return false;
        }
        CameraManager cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        CameraControllerManager controllerManager = new CameraControllerManager(activity);
        try {
            // Returns on the first back-facing camera that Camera2 can drive. Front cameras and
            // cameras that report no lens direction are passed over.
            for (String id : cameraManager.getCameraIdList()) {
                Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK
                        && controllerManager.allowCamera2Support(Integer.parseInt(id))) {
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            // A camera access failure counts as not compatible.
            Log.e(TAG, "hardwareIsCompatible: " + e);
        }
        return false;
    }
}
