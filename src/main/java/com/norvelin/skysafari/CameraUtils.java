package com.norvelin.skysafari;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.view.Surface;

/**
 * Matches the camera preview to the way the activity's display is turned.
 */
public class CameraUtils {
    private static final String TAG = "CameraUtils";

    /**
     * Sets on the controller the clockwise turn, in degrees, that makes the camera image upright on
     * the current display. The sensor mounting and lens direction are read through Camera2 when
     * useCamera2 is set, otherwise through the older Camera API.
     */
    public static void setCameraDisplayOrientation(Activity activity, CameraController controller, boolean useCamera2) {
        if (controller == null) {
            return;
        }
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int sensorOrientation = 0;
        boolean facingFront = false;
        if (useCamera2) {
            try {
                CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(Integer.toString(controller.getCameraId()));
                Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (orientation != null) {
                    sensorOrientation = orientation;
                }
                facingFront = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
            } catch (CameraAccessException e) {
                Log.e(TAG, "setCameraDisplayOrientation: " + e);
            }
        } else {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(controller.getCameraId(), info);
            sensorOrientation = info.orientation;
            facingFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        int result;
        if (facingFront) {
            // The front camera image is mirrored, so its turn is undone after the mirror.
            result = (sensorOrientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (sensorOrientation - degrees + 360) % 360;
        }
        controller.setDisplayOrientation(result);
    }
}
