/*
 * Declares the contract for turning camera captures into display bitmaps, adjusting them and
 * building a replay video. It also holds the frame and crop sizes, processing defaults and
 * preference key names that callers share. Processing and adjustment each come in two forms: one
 * returns the bitmap directly, and the other returns nothing and delivers the bitmap or an
 * exception through ImageProcessingCallback. Replay output is delivered through ReplayCallback.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface IImageProcessingPipeline {
  /**
   * Frame dimensions are 3056 by 2048, with a square crop size of 768 and zero padding on both
   * axes.
   */
  public static final int IMAGE_SIZE_W = 3056;
  public static final int IMAGE_SIZE_H = 2048;
  public static final int CROP_SIZE = 768;
  public static final int SAFE_PADDING_W = 0;
  public static final int SAFE_PADDING_H = 0;

  public static final boolean DEFAULT_AUTO_CROP = true;
  /**
   * The default background of 0.045 lies inside the STRETCH_BACKGROUND_MIN to
   * STRETCH_BACKGROUND_MAX range of 0.01 to 0.15.
   */
  public static final float DEFAULT_STRETCH_BACKGROUND = 0.045f;
  public static final float DEFAULT_STRETCH_STRENGTH = 0.8f;
  public static final float DEFAULT_EXPOSURE = 0.3f;
  public static final float DEFAULT_CONTRAST = 1.0f;
  public static final float DEFAULT_SATURATION = 1.0f;
  public static final float DEFAULT_CLARITY = 0.0f;
  public static final float DEFAULT_SHARPENING = 0.0f;
  public static final double DEFAULT_CALIBRATION_STRENGTH = 0.0;
  public static final boolean DEFAULT_REMOVE_GRADIENT = true;
  public static final boolean DEFAULT_DECONVOLVE_IMAGE = true;
  public static final boolean DEFAULT_DENOISE_LIVE_IMAGE = true;
  public static final boolean DEFAULT_DENOISE_FINAL_IMAGE = true;
  /**
   * No calibration image is used by default.
   */
  public static final Bitmap DEFAULT_CALIBRATION_IMAGE = null;
  public static final float STRETCH_BACKGROUND_MIN = 0.01f;
  public static final float STRETCH_BACKGROUND_MAX = 0.15f;

	public static final int MIN_STACK_DEPTH_FOR_DENOISING = 4;

	/**
	 * Preference key names; the three strings after the denoise amount key are the value strings
	 * declared for it.
	 */
	public static final String ORIGIN_AUTO_CROP = "KeyOriginAutoCropImage";

	public static final String ORIGIN_DECONVOLVE_IMAGE = "KeyOriginDeconvolveImage";

	public static final String ORIGIN_DENOISE_AMOUNT = "KeyOriginDenoiseAmount";
	public static final String ORIGIN_DENOISE_AMOUNT_HIGH = "High";
	public static final String ORIGIN_DENOISE_AMOUNT_NORMAL = "Normal";
	public static final String ORIGIN_DENOISE_AMOUNT_LOW = "Low";

	public static final String ORIGIN_DENOISE_FINAL_IMAGES = "KeyOriginDenoiseFinalImages";

	public static final String ORIGIN_DENOISE_LIVE_IMAGES = "KeylOriginDenoiseLiveImages";

	public static final String ORIGIN_REMOVE_GRADIENT = "KeyOriginRemoveImageGradients";

	public static final String ORIGIN_SAVE_IMAGES_FOR_REPLAY = "KeyOriginSaveImagesForReplayVideo";
		/**
		 * A single callback for both success and failure, carrying a bitmap and an exception side
		 * by side.
		 */
		public interface ImageProcessingCallback {
			public void done(Bitmap result, Exception exception);
		}

		/**
		 * Synchronous form: reads the capture from a file, returns the bitmap and reports failure
		 * by throwing; it also receives the AsyncTask it runs in.
		 */
		public Bitmap processUIImage(
				File snapshotFile,
				boolean autoCrop,
				float stretchStrength,
				float stretchBackground,
				boolean removeGradient,
				boolean deconvolveImage,
				boolean reduceNoise,
				AsyncTask runningTask
		) throws Exception;

		/**
		 * Asynchronous form for a bitmap already in memory; it takes exposure and contrast amounts
		 * in place of the stretch parameters and reports through the callback.
		 */
		public void processUIImage(
				Bitmap rgbData,
				boolean autoCrop,
				float adjustExposureAmount,
				float adjustContrastAmount,
				boolean removeGradients,
				boolean deconvolveImage,
				boolean reduceNoise,
				ImageProcessingCallback callback
		);

	public interface ReplayCallback {
	  public void onEncodingComplete(File result);
	}

	/**
	 * Takes the image list as strings plus a title and reports the encoded file through the
	 * callback; it can also fail at once with IOException.
	 */
	public void BuildReplayVideo(
			ReplayCallback callback,
			List<String> images,
			String title
	) throws IOException;

	/**
	 * The same four adjustments, in a returning form and a callback form.
	 */
	public Bitmap adjustUIImage(
			Bitmap rgb,
			float adjustExposureAmount,
			float adjustContrastAmount,
			float adjustSaturationAmount,
			float adjustSharpnessAmount
  );

	public void adjustUIImage(
      Bitmap rgbData,
      float adjustExposureAmount,
      float adjustContrastAmount,
      float adjustSaturationAmount,
      float adjustSharpnessAmount,
			ImageProcessingCallback callback
	);

}
