package com.norvelin.skysafari;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

/**
 * Tells which cameras of the device can be driven through the Camera2 API.
 */
public class CameraControllerManager {
    private static final String TAG = "CameraControllerManager";

    private final CameraManager cameraManager;

    public CameraControllerManager(Activity activity) {
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * True when the camera exists and reports more than the legacy hardware level, which only
     * wraps the older Camera API and gives no manual exposure, sensitivity or focus control.
     */
    public boolean allowCamera2Support(int cameraId) {
        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(Integer.toString(cameraId));
            Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            return level != null && level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
        } catch (CameraAccessException | IllegalArgumentException e) {
            Log.e(TAG, "allowCamera2Support: camera " + cameraId + ": " + e);
            return false;
        }
    }
}
