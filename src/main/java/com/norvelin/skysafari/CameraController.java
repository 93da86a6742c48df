/*
 * Drives one Camera2 device by id: it reads lens and sensor characteristics once into
 * CameraFeatures, opens the device, and streams a repeating preview request into a caller-supplied
 * SurfaceTexture with manual exposure, ISO and focus. Callers must set the preview texture and
 * size and start the background thread before openCamera, because the device-opened callback goes
 * straight into startPreview, which reads both and posts session work to the background handler.
 * Each parameter setter stores its value and rebuilds the repeating request through updatePreview.
 * stopPreview tears down session, device and surface; release stops the thread. Outcomes reach the
 * caller through CameraCallback and the two ErrorCallback objects.
 */
package com.norvelin.skysafari;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.SizeF;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.Collections;

public class CameraController {
    /**
     * Width and height are copied out of a BitmapData as ints, so later changes to that object
     * don't alter this one.
     */
    class Size{
        public Size(BitmapData bitmapData) {
            this.height = bitmapData.height;
            this.width = bitmapData.width;
        }
        int height;
        int width;
    }

    /**
     * Capabilities filled in by initialize; fields stay false or 0 when a characteristic is
     * missing or the lookup throws.
     */
    class CameraFeatures {
        boolean supports_exposure_time;
        boolean supports_iso_range;
        boolean supports_infinity_focus;
        float minimum_focus_distance;
        float view_angle_x;
        float view_angle_y;
    }

    // states
    private CameraDevice cameraDevice = null;
    /**
     * The session, like the device field, is set only from callbacks and nulled on disconnect,
     * error or stopPreview; updatePreview does nothing while either is null.
     */
    private CameraCaptureSession cameraCaptureSession = null;
    private CameraManager cameraManager = null;
    private CameraDevice.StateCallback stateCallback = null;
    private CaptureRequest.Builder captureRequestBuilder = null;
    private CaptureRequest captureRequest = null;
    /**
     * Looper for camera callbacks and repeating-request work; null until openBackgroundThread and
     * again after release.
     */
    private Handler backgroundHandler = null;
    private HandlerThread backgroundThread = null;

    // camera parameters
    private long exposure;
    /**
     * gain holds the ISO sensitivity; exposure is in nanoseconds as SENSOR_EXPOSURE_TIME expects;
     * focus is in diopters, so 0 means infinity.
     */
    private int gain;
    private boolean manualGain;
    private boolean manualFocus;
    private float focus;
    private double resolution;

    // Android objects
    private Context context;
    private String cameraId;
    private CameraCallback cameraCallback;

    /**
     * pictureSize is only stored and handed back by getPictureSize; previewSize sets the preview
     * buffer size in startPreview.
     */
    private BitmapData pictureSize;
    private BitmapData previewSize;

    // Camera preview
    private SurfaceTexture surfaceTexture;
    /**
     * Created from surfaceTexture in startPreview and released in stopPreview.
     */
    private Surface previewSurface;

    private CameraFeatures cameraFeatures;

    private ErrorCallback previewErrorCallback;
    private ErrorCallback cameraErrorCallback;

    private static final String TAG = "CameraController";
    private TextureView textureView;

    /**
     * Without callbacks every notification and error callback is skipped; characteristics are read
     * right away in initialize.
     */
    public CameraController(Context context, String id) {
        this.context = context;
        this.cameraId = id;
        this.cameraManager = (CameraManager)  context.getSystemService(Context.CAMERA_SERVICE);

        initialize();
    }

    public CameraController(Context context, String id, CameraController.ErrorCallback previewCallback, CameraController.ErrorCallback cameraCallback, CameraCallback callback ) {
        this.context = context;
        this.cameraId = id;
        this.cameraCallback = callback;
        this.cameraManager = (CameraManager)  context.getSystemService(Context.CAMERA_SERVICE);

        this.previewErrorCallback = previewCallback;
        this.cameraErrorCallback = cameraCallback;

        initialize();
    }

    public CameraFeatures getCameraFeatures() { return cameraFeatures; }

    public void initialize() {
        // onOpened stores the device and starts the preview at once; a failed startPreview is only
        // printed, and onOpened is still reported to the caller.
        this.stateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(@NonNull CameraDevice camera) {
                cameraDevice = camera;
                try {
                    startPreview();
                } catch (CameraControllerException e) {
                    e.printStackTrace();
                }
                if (cameraCallback != null) cameraCallback.onOpened();
            }

            @Override
            public void onClosed(@NonNull CameraDevice camera) {
                cameraDevice = null;
            }

            @Override
            public void onDisconnected(@NonNull CameraDevice camera) {
                // Disconnect and error notify the caller first, then close the device and forget
                // both device and session.
                if (cameraCallback != null) cameraCallback.onDisconnected();

                camera.close();
                cameraDevice = null;
                cameraCaptureSession = null;
            }

            @Override
            public void onError(@NonNull CameraDevice camera, int error) {
                if (cameraCallback != null) cameraCallback.onError();

                camera.close();
                cameraDevice = null;
                cameraCaptureSession = null;
            }
        };

        cameraFeatures = new CameraFeatures();


        try {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);

            // Each characteristic may be absent; a missing one leaves its CameraFeatures default.
            Float minimumFocusDistance = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            if(minimumFocusDistance != null) {
                cameraFeatures.minimum_focus_distance = minimumFocusDistance;
            }

            float[] focus_lengths = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            float focal_length = 0.0f;
            if( focus_lengths != null && focus_lengths.length > 0 ) {
                focal_length = focus_lengths[0]; // use the first listed focal length
            }
            SizeF size = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            if(size != null) {
                // Field of view from sensor size and focal length is 2·atan(size / 2f). For a 6.4
                // mm wide sensor and a 4 mm lens, atan(0.8) is about 38.7°, giving about 77.3°.
                cameraFeatures.view_angle_x = (float)Math.toDegrees(2.0*Math.atan(size.getWidth()/(focal_length*2.0f)));
                cameraFeatures.view_angle_y = (float)Math.toDegrees(2.0*Math.atan(size.getHeight()/(focal_length*2.0f)));
            }

            cameraFeatures.supports_exposure_time = false; // default
            int[] supported_exposure_modes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
            if( supported_exposure_modes != null ) {
                // Exposure time can be set only when auto-exposure can be turned off.
                for(int supported_exposure_mode : supported_exposure_modes) {
                    if( supported_exposure_mode == CaptureRequest.CONTROL_AE_MODE_OFF )
                        cameraFeatures.supports_exposure_time = true;
                }
            }

            cameraFeatures.supports_iso_range = false;
            Range<Integer> iso_range = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
            if( iso_range != null ) {
                // Any range whose upper bound is not below the lower counts, so a single-value
                // range such as 100..100 is still reported as supported.
                int iso_range_temp = iso_range.getUpper() - iso_range.getLower();
                if (iso_range_temp >= 0) {
                    cameraFeatures.supports_iso_range = true;
                }
            }

            cameraFeatures.supports_infinity_focus = false;
            int[] supported_focus_modes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            if( supported_focus_modes != null ) {
                // A manual focus distance, infinity included, needs autofocus that can be switched
                // off.
                for(int focus_mode : supported_focus_modes) {
                    if( focus_mode == CaptureRequest.CONTROL_AF_MODE_OFF )
                        cameraFeatures.supports_infinity_focus = true;
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException here is only logged; features not yet read keep their
            // defaults.
            Log.d(TAG, e.getMessage());
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires setPreviewTexture, setPreviewSize and an open device; this first request turns
     * auto-exposure off and applies the stored exposure only, so ISO and focus take effect with
     * the next setter call.
     */
    public void startPreview() throws CameraControllerException {
        try {
            surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height);

            previewSurface = new Surface(surfaceTexture);

            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(previewSurface);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            captureRequestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposure);

            // Session setup runs asynchronously on the background handler, and the repeating
            // request starts only once it is configured.
            cameraDevice.createCaptureSession(Collections.singletonList(previewSurface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                            // The device may have closed while the session was being configured;
                            // then the new session is left unused.
                            if (cameraDevice == null) {
                                return;
                            }

                            try {
                                captureRequest = captureRequestBuilder.build();
                                CameraController.this.cameraCaptureSession = cameraCaptureSession;
                                CameraController.this.cameraCaptureSession.setRepeatingRequest(captureRequest, null, backgroundHandler);

                                if (cameraCallback != null) cameraCallback.onConfigured();
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                                if (cameraCallback != null) cameraCallback.onError();
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                        }
                    }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // Building this exception fires both error callbacks before it is thrown.
            throw new CameraControllerException("Camera access denied", previewErrorCallback, cameraErrorCallback);
        }
    }

    public void openCamera() {
        try {
            // Without camera permission this returns silently and no callback fires.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            cameraManager.openCamera(this.cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void openBackgroundThread() {
        // Call before openCamera so backgroundHandler is set when openCamera and startPreview pass
        // it along.
        backgroundThread = new HandlerThread("camera_background_thread");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    public void stopPreview() {

        // The session closes before its device, and the surface is released last, once nothing
        // streams into it.
        if (cameraCaptureSession != null)
        {
            cameraCaptureSession.close();
            cameraCaptureSession = null;
        }

        if(cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }

        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
    }

    public void release() {
        if(backgroundHandler != null) {
            // quitSafely lets messages already due run before the looper stops; it doesn't wait
            // for the thread to end.
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    /**
     * Rebuilds the whole request from the stored fields each time, so every call re-applies all
     * current values. Manual gain turns auto-exposure off with the stored ISO and exposure;
     * otherwise auto-exposure runs and those values are ignored. Autofocus is always off and the
     * stored focus distance applied. With no device or session it only logs, and the values wait
     * for a later call.
     */
    private void updatePreview() {
        try {
            if (cameraDevice != null && cameraCaptureSession != null) {
                captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                captureRequestBuilder.addTarget(previewSurface);

                if (manualGain) {
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                    captureRequestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, gain);
                    captureRequestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposure);
                } else {
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                }

                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                captureRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, focus);

                captureRequest = captureRequestBuilder.build();
                cameraCaptureSession.setRepeatingRequest(captureRequest, null, backgroundHandler);

                Log.d(TAG, "Capture Request created");
            } else {
                Log.d(TAG, "Capture Request failed, null values found");
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            Log.d(TAG, "Capture Request failed, camera access exception");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.d(TAG, "Capture Request failed with illegal argument exception");
        }
    }

    public void clearFocusAndMetering() {

    }

    public void setPreviewTexture(SurfaceTexture texture) {
        this.surfaceTexture = texture;
    }

    /**
     * Must be called before the device opens, since startPreview reads it.
     */
    public void setPreviewSize(int width, int height) {
        this.previewSize = new BitmapData();
        this.previewSize.height = height;
        this.previewSize.width = width;
    }

    public void setPictureSize(int width, int height) {
        this.pictureSize = new BitmapData();
        this.pictureSize.height = height;
        this.pictureSize.width = width;
    }

    public void setDisplayOrientation(int degrees) {

    }

    /**
     * Throws NullPointerException if setPictureSize was never called.
     */
    public Size getPictureSize() {
        return new Size(pictureSize);
    }

    /**
     * The string id must be numeric or parseInt throws NumberFormatException.
     */
    public int getCameraId() { return Integer.parseInt(cameraId); }

    /**
     * Each setter stores its value and, if a session is running, re-issues the repeating request
     * at once.
     */
    public void setManualFocus(boolean manual) { this.manualFocus = manual; updatePreview(); }
    public void setManualISO(boolean manual, int iso) { this.manualGain = manual; this.gain = iso; updatePreview(); }
    public void setExposureTime(long exposure) { this.exposure = exposure; updatePreview();}
    public void setFocusDistance(float distance) { this.focus = distance; updatePreview(); }

    public BitmapData getPreviewSize() { return previewSize; }
    public long getExposureTime() { return exposure; }
    public int getISO() { return gain; }
    public float getFocusDistance() { return focus; }


    /**
     * The default onError does nothing; callers override it.
     */
    abstract static class ErrorCallback {
        public void onError() { }
    }

    /**
     * onOpened follows each startPreview attempt, onConfigured follows the start of the repeating
     * request, onError also fires when that request can't be set, and onDisconnected and onError
     * both come before the device is closed.
     */
    interface CameraCallback {
        void onOpened();

        void onConfigured();

        void onDisconnected();

        void onError();
    }
}
