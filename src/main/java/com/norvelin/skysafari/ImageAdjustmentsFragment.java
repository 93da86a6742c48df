/*
 * Lets the user tune brightness, contrast, saturation and sharpening of a sky object image with
 * sliders, then overwrite the stored image or export a copy. Releasing any slider calls
 * onStopTrackingTouch, which runs processImage on assetImage through the app's image processing
 * pipeline. The result becomes editingImage and is shown. editingImage is the shared edit state:
 * while it is null the overwrite and revert buttons stay disabled, and revertImage clears it and
 * reloads the original. Saving runs on a new single-thread executor and posts the busy indicator
 * and a toast back to the main thread.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.material.slider.Slider;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own click and slider-touch listener, so onClick dispatches by comparing the view and
 * onStopTrackingTouch reads every slider no matter which one moved.
 */
public class ImageAdjustmentsFragment extends SkyObjectImageFragment implements View.OnClickListener, Slider.OnSliderTouchListener {

    private static final String TAG = ImageAdjustmentsFragment.class.getSimpleName();
    /**
     * The first four sliders feed the tone adjustment; stretching and background are read only for
     * the stretched render and can be hidden as advanced controls.
     */
    Slider brightnessSlider, contrastSlider, saturationSlider, sharpeningSlider;
    Slider stretchingSlider, backgroundSlider;

    SSButton exportCopyButton, overwriteMasterButton, revertChangesButton;

    /**
     * Fetched from SkySafariApp the first time processImage runs and reused after that.
     */
    IImageProcessingPipeline processingPipeline;

    /**
     * Latest processed result, or null when nothing has been edited since loading or reverting;
     * refreshButtons and refreshImageView both key on it.
     */
    Bitmap editingImage;

    public ImageAdjustmentsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.image_adjustments, container, false);
        initializeImageView();
        brightnessSlider = (Slider) mainView.findViewById(R.id.imageAdjustments_brightnessSlider);
        contrastSlider = (Slider) mainView.findViewById(R.id.imageAdjustments_constrastSlider);
        saturationSlider = (Slider) mainView.findViewById(R.id.imageAdjustments_saturationSlider);
        sharpeningSlider = (Slider) mainView.findViewById(R.id.imageAdjustments_sharpeningSlider);
        stretchingSlider = (Slider) mainView.findViewById(R.id.imageAdjustments_stretchingSlider);
        backgroundSlider = (Slider) mainView.findViewById(R.id.imageAdjustments_backgroundSlider);

        // Default positions; revertImage restores exactly these values, and onStopTrackingTouch
        // snaps stretching and background back to 0.8 and 0.045.
        brightnessSlider.setValue(0.3f);
        contrastSlider.setValue(1.0f);
        saturationSlider.setValue(1.0f);
        sharpeningSlider.setValue(0.0f);

        stretchingSlider.setValue(0.8f);

        backgroundSlider.setValue(0.045f);

        // With bounds 0.01 to 0.15, the default 0.045 normalizes to (0.045 - 0.01) / 0.14 = 0.25.
        backgroundSlider.setValueFrom(0.01f);
        backgroundSlider.setValueTo(0.15f);

        // Processing is tied to touch release, so dragging a slider does not re-render on every
        // value change.
        brightnessSlider.addOnSliderTouchListener(this);
        contrastSlider.addOnSliderTouchListener(this);
        saturationSlider.addOnSliderTouchListener(this);
        sharpeningSlider.addOnSliderTouchListener(this);
        stretchingSlider.addOnSliderTouchListener(this);
        backgroundSlider.addOnSliderTouchListener(this);

        revertChangesButton = (SSButton) mainView.findViewById(R.id.imageAdjustments_resetBtn);
        overwriteMasterButton = (SSButton) mainView.findViewById(R.id.imageAdjustments_overwriteBtn);
        exportCopyButton = (SSButton) mainView.findViewById(R.id.imageAdjustments_exportCopyBtn);

        // Export is enabled from the start because it saves the current image; overwrite and
        // revert wait until an edit exists.
        exportCopyButton.setEnabled(true);
        overwriteMasterButton.setEnabled(false);
        revertChangesButton.setEnabled(false);

        revertChangesButton.setOnClickListener(this);
        overwriteMasterButton.setOnClickListener(this);
        exportCopyButton.setOnClickListener(this);

        // Loads only when the image has a Google media URI, per the override below.
        loadFromSkyObjectImage();


        hideProgress();
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refills the labels each time the fragment returns; the name label is hidden when the
        // target name is null or empty.
        if(skyObjectImage != null) {
            String name = skyObjectImage.getTargetName();

            if(name != null && name.length() > 0) {
                objectNameTv.setText(name);
                objectNameTv.setVisibility(View.VISIBLE);
            } else {
                objectNameTv.setVisibility(View.GONE);
            }

            imageDateTv.setText(getSkyObjectImageLocalizedDateStr());
            imageTimeTv.setText(getSkyObjectImageLocalizedTimeStr());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if(view == overwriteMasterButton) {
            overwriteMasterImage();
        } else if(view == exportCopyButton) {
            exportImageCopy();
        } else if(view == revertChangesButton) {
            revertImage();
        }
    }

    void showAdvancedSliders() {
        stretchingSlider.setVisibility(View.VISIBLE);
        backgroundSlider.setVisibility(View.VISIBLE);
    }

    void hideAdvancedSliders() {
        stretchingSlider.setVisibility(View.GONE);
        backgroundSlider.setVisibility(View.GONE);
    }

    void updateEditingOutputWithAdjustmentMetadata(Object originMetaData) {
    }

    @Override
    void refreshImageView() {
        // Prefers the edited bitmap. Without one, a Google media item is cleared from the view and
        // reloaded from its source.
        if (editingImage != null) {
            setImage(editingImage);
        } else if (skyObjectImage != null ) {
            if (skyObjectImage.getGoogleMediaUri() != null) {
                setImage(null);
                loadFromSkyObjectImage();
            } else {
                Uri imageUri = skyObjectImage.resolveMediaUri(SkySafariActivity.currentInstance);
                if (imageUri != null) {
                    refreshImageView();
                }
            }
        }
    }

    @Override
    void refreshButtons() {
        // Both buttons follow editingImage. The null checks cover calls made before onCreateView
        // has bound the views.
        if(overwriteMasterButton != null) {
            overwriteMasterButton.setEnabled(editingImage != null);
        }

        if(revertChangesButton != null) {
            revertChangesButton.setEnabled(editingImage != null);
        }
    }



    @Override
    void loadFromSkyObjectImage() {
        // Skips the base loader unless a Google media URI is present; revertImage calls the base
        // version directly to bypass this check.
        if (skyObjectImage.getGoogleMediaUri() != null) {
            super.loadFromSkyObjectImage();
        }
    }

    /**
     * Puts the sliders back to their defaults, drops the edit, disables the buttons, then reloads
     * the original through the base loader.
     */
    void revertImage() {
        // reset adjustment params
        brightnessSlider.setValue(0.3f);
        contrastSlider.setValue(1.0f);
        saturationSlider.setValue(1.0f);
        sharpeningSlider.setValue(0.0f);

        stretchingSlider.setValue(0.8f);

        backgroundSlider.setValue(0.045f);

        editingImage = null;
        refreshButtons();

        super.loadFromSkyObjectImage();
    }

    /**
     * After confirmation, writes imageBitmap back to the image's own media URI, together with EXIF
     * data read from that same URI so the metadata is carried into the overwritten file.
     */
    void overwriteMasterImage() {
        Context context = SkySafariActivity.currentInstance;
        Utility.showAlertOKCancel(
                context,
                SkySafariActivity.currentInstance.getResources().getString(R.string.origin_adjustments_overwrite_btn),
                context.getResources().getString(R.string.origin_adjustments_export_overwrite_msg),
                context.getResources().getString(R.string.origin_adjustments_overwrite_btn),
                context.getResources().getString(R.string.generic_app_cancel),
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    SkySafariActivity.currentInstance.showActivity(true);

                    // Use ExecutorService to run the task on a background thread
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> {
                    // Resolving the URI and reading EXIF happen on the worker thread along with
                    // the write.
                    Uri mediaUri = skyObjectImage.resolveMediaUri(context);
                    Map exifData = BitmapWithMetadata.loadExifDataAsMap(
                            mediaUri,
                            context);
                    BitmapWithMetadata bitmapWithMetadata = new BitmapWithMetadata(imageBitmap, exifData);

                            try {
                                // Save the image to media uri
                                bitmapWithMetadata.saveToMediaUri(mediaUri);

                                // Update Sky object image's thumbnail
                                skyObjectImage.setThumbnailWithBitmap(imageBitmap);
                                // The thumbnail is rebuilt from the saved bitmap and the record is
                                // persisted, so the stored thumbnail matches the overwritten
                                // image.
                                skyObjectImage.saveInBackground();

                                // Switch back to the main thread to update UI
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    SkySafariActivity.currentInstance.showActivity(false);
                                    Toast.makeText(context, R.string.origin_overwrite_image, Toast.LENGTH_SHORT).show();
                                });
                            } catch (IOException e) {
                                // A failed write skips the thumbnail update; the busy indicator is
                                // still cleared and a failure toast is shown.
                                Log.w(TAG, e.toString());

                                // Switch back to the main thread to update UI
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    SkySafariActivity.currentInstance.showActivity(false);
                                    Toast.makeText(context, R.string.origin_overwrite_image_failed, Toast.LENGTH_SHORT).show();
                                });
                            }
                        });
                    executor.shutdown();
                }
            }
        });
    }

    /**
     * Offers three choices: the positive button saves imageBitmap with the source EXIF data to the
     * photo gallery under the image's name, the neutral button opens the share screen with that
     * bitmap, and cancel does nothing.
     */
    void exportImageCopy() {
        String title = SkySafariActivity.currentInstance.getResources()
                .getString(R.string.origin_adjustments_export_copy_btn);

        String msg = SkySafariActivity.currentInstance.getResources()
                        .getString(R.string.origin_adjustments_export_copy_msg);

        Context context = SkySafariActivity.currentInstance;

        Utility.showAlertOKCancelNeutral(
                context, title, msg,
                context.getResources().getString(R.string.origin_adjustments_export_copy_save_to_camera),
                context.getResources().getString(R.string.generic_app_cancel),
                context.getResources().getString(R.string.origin_adjustments_export_copy_share),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            SkySafariActivity.currentInstance.showActivity(true);

                            // Use ExecutorService to run the task on a background thread
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(() -> {
                                Uri mediaUri = skyObjectImage.resolveMediaUri(context);
                                Map exifData = BitmapWithMetadata.loadExifDataAsMap(
                                        mediaUri,
                                        context);
                                BitmapWithMetadata bitmapWithMetadata = new BitmapWithMetadata(imageBitmap, exifData);

                                // The gallery save reports its outcome by return value rather than
                                // by an exception, so the result is captured here and shown later
                                // on the main thread.
                                boolean success = bitmapWithMetadata.saveToPhotoGallery(skyObjectImage.getName());

                                // Switch back to the main thread to update UI
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    SkySafariActivity.currentInstance.showActivity(false);
                                    if (success) {
                                        Toast.makeText(SkySafariActivity.currentInstance, R.string.origin_export_image, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(SkySafariActivity.currentInstance, R.string.origin_export_image_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            });
                            executor.shutdown();
                        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                            openShareImageFragment(imageBitmap);
                        }
                    }
                });
    }

    // -------------------  MEDIA EDITING PIPELINE -----------------------------

    boolean equalWithingVerySmallMargin(float tst, float tgt) {
        // Absolute tolerance of 0.0001: 0.80005 counts as equal to 0.8, but 0.8002 does not.
        return Math.abs(tst - tgt) < 0.0001f;
    }


    /**
     * Maps the slider position to a fraction of its range. For example, background at 0.08 with
     * bounds 0.01 to 0.15 gives 0.07 / 0.14 = 0.5. A zero or inverted range returns 0 instead of
     * dividing by it.
     */
    float getNormalizedSliderValue(Slider slider) {
        float ret = 0.0f;
        float range = slider.getValueTo() - slider.getValueFrom();
        if(range > 0.0) {
            ret = (slider.getValue() - slider.getValueFrom()) / range;
        }

        return ret;
    }

    /**
     * Works in two stages. adjustUIImage applies the four normalized tone values synchronously.
     * Then, only when fullRenderWithStretching is set, processUIImage stretches that output
     * asynchronously using the raw, unnormalized stretching and background values.
     */
    void processImage(Bitmap sourceImage, boolean fullRenderWithStretching,
                      IImageProcessingPipeline.ImageProcessingCallback completionHandler) {
        float brightness = getNormalizedSliderValue(brightnessSlider);

        float contrast = getNormalizedSliderValue(contrastSlider);
        float saturation = getNormalizedSliderValue(saturationSlider);
        float sharpness = getNormalizedSliderValue(sharpeningSlider);

        if (processingPipeline == null) {
            processingPipeline = SkySafariApp.getInstance().getImageProcessingPipeline();
        }

        // The pipeline takes sharpness before saturation, which differs from the order in which
        // the values are read above.
        Bitmap outputTmp = processingPipeline.adjustUIImage(sourceImage, brightness, contrast, sharpness, saturation);

        // When stretching is off or the first stage returned null, the first-stage bitmap goes
        // straight to the handler, so the handler is reached on both paths.
        if (!fullRenderWithStretching || outputTmp == null) {
            completionHandler.done(outputTmp, null);
            return;
        }

        float gamma = stretchingSlider.getValue();
        float backgroundParam = backgroundSlider.getValue();

        final boolean halfSize = true, progressive = true, allowResample = true;

        // The busy indicator covers the asynchronous stretch and is cleared in the callback before
        // the caller's handler runs.
        SkySafariActivity.currentInstance.showActivity(true);
        processingPipeline.processUIImage(outputTmp, halfSize,
                gamma, backgroundParam, progressive, allowResample,
                false, new IImageProcessingPipeline.ImageProcessingCallback() {
                    @Override
                    public void done(Bitmap resultImage, Exception exception) {
                        SkySafariActivity.currentInstance.showActivity(false);
                        completionHandler.done(resultImage, exception);
                    }
                });
    }

    @Override
    public void onStartTrackingTouch(Slider slider) {

    }

    /**
     * Runs on release of any slider and re-renders from assetImage with all current values, not
     * only the one that moved.
     */
    @Override
    public void onStopTrackingTouch(Slider slider) {
        float gamma = stretchingSlider.getValue();
        float backgroundParam = backgroundSlider.getValue();

        // snap stretching and background back to their defaults when released close to them
        float gammaRange = stretchingSlider.getValueTo() - stretchingSlider.getValueFrom();
        // Stretching snaps back within 5% of its range, inclusive. Background uses a strict 5% of
        // its 0.14 range, which is 0.007, so releases between about 0.038 and 0.052 snap to 0.045.
        if (Math.abs(gamma - 0.8f) <= gammaRange * 0.05f) {
            stretchingSlider.setValue(0.8f);
            gamma = 0.8f;
        }

        float backgroundRange = backgroundSlider.getValueTo() - backgroundSlider.getValueFrom();
        if (Math.abs(backgroundParam - 0.045f) < backgroundRange * 0.05f) {
            backgroundSlider.setValue(0.045f);
            backgroundParam = 0.045f;
        }

        // The stretched render is needed only when either slider is away from its default.
        boolean fullRenderWithStretching = true;
        if (equalWithingVerySmallMargin(gamma, 0.8f)) {
            fullRenderWithStretching = !equalWithingVerySmallMargin(backgroundParam, 0.045f);
        }

        // With stretching off, the callback arrives synchronously from the first stage and no busy
        // indicator is shown.
        processImage(assetImage, fullRenderWithStretching, new IImageProcessingPipeline.ImageProcessingCallback() {
            @Override
            public void done(Bitmap resultImage, Exception exception) {
                // A null result leaves the previous edit, image and buttons unchanged.
                if (resultImage != null) {
                    editingImage = resultImage;
                    ImageAdjustmentsFragment.this.setImage(resultImage);
                    refreshButtons();
                }
            }
        });
    }
}
