/*
 * Checked exception for camera failures; one constructor also fires the preview and camera error
 * callbacks as it is built, skipping nulls.
 */
package com.norvelin.skysafari;

public class CameraControllerException extends Exception{
    public CameraControllerException(String message) {
        super(message);
    }

    public CameraControllerException(String message, Throwable cause) {
        super(message, cause);
    }

    public CameraControllerException(String message, CameraController.ErrorCallback previewCallback, CameraController.ErrorCallback cameraCallback) {
        super(message);

        // The preview callback runs before the camera callback.
        if (previewCallback != null) {
            previewCallback.onError();
        }

        if (cameraCallback != null) {
            cameraCallback.onError();
        }


    }
}
