/*
 * Receives image-ready notifications from the telescope's image server and sends them down one of
 * two paths. Live frames are downloaded and decoded straight into the sky chart and
 * picture-in-picture view. Stacked master frames are downloaded, optionally post-processed by an
 * IImageProcessingPipeline and shown; the final one is saved to the photo gallery and the user's
 * SkyObjectImage records. Boolean flags shared with the inner ImageDownloadAndProcess task hold
 * back new notifications and live downloads while a master is downloading, processing or saving. A
 * run starts with startImagingObject and ends with finishImagingAndRequestFinalStackedMaster or
 * cancelImaging.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.SkyObjectImageArrayMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.UnsupportedTemporalTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@SuppressWarnings("AndroidApiChecker")
public abstract class SkySafariActivityImaging implements SkySafariActivityExtension
{
	/**
	 * Number of most recent download speed samples kept in the rolling average. It also scales the
	 * minimum total sample count (5 × 12 = 60) that must be passed before a low-bandwidth verdict
	 * is given.
	 */
	public static final int DOWNLOAD_SPEED_SAMPLE_WINDOW = 5;

	public static final String ORIGIN_USE_MANUAL_IMAGING_KEY = "KeyOriginUseManualImaging";

	/**
	 * Preference read by startImagingObject to ask the scope to keep raw frames; defaults to
	 * false, and also to false when no preferences object is available.
	 */
	public static final String SAVE_RAW_IMAGES_ON_ORIGIN_SCOPE_KEY = "KeySaveRawImagesOnOriginScope";
	/**
	 * Preference read by setTelescopeCameraImage; when false, every incoming frame clears the
	 * chart's camera image instead of drawing it.
	 */
	public static final String SHOW_ORIGIN_LIVE_IMAGES_IN_SKY_KEY = "KeyShowOriginLiveImageInSky";
	/**
	 * Preference read in the download task's doInBackground; defaults to true but is only
	 * consulted when SkySafariApp.DOES_AI_PROCESSING is set.
	 */
	public static final String SCOPE_AUTOMATIC_PROCESS_IMAGES_KEY = "ScopeAutomaticPostProcessImages";
	public static final String ORIGIN_ORPHAN_IMAGE_UUIDS = "KeyOriginOrphanImageUUIDs";
	public static final String ORIGIN_ORPHAN_IMAGE_LISTS_UUIDS = "KeyOriginOrphanImageListsUUIDs";
	public static final String ORIGIN_SNAPSHOT_MODE_KEY = "KeyOriginSnapShotMode";
	public Bitmap currentLiveImage;
	/**
	 * Newest live-frame notification not yet downloaded. Each notification overwrites it, so only
	 * the latest waiting frame is ever fetched and intermediate ones are skipped.
	 */
	public OriginApi.ImageServerNewImageReadyNotificationPayload nextLiveImagePayload;
	/**
	 * Payload of the live frame being downloaded or last downloaded; the download's completion
	 * reads it to place the decoded image.
	 */
	public OriginApi.ImageServerNewImageReadyNotificationPayload currentLiveImagePayload;
	public boolean downloadingLiveImage;
	public Bitmap currentStackedMasterImage;
	public SkyObjectID currentStackedMasterTargetObjectID;
	/**
	 * Master-frame notification waiting for its turn. It is cleared when its download starts, on
	 * cancel, when a new run starts and after a save.
	 */
	public OriginApi.ImageServerNewImageReadyNotificationPayload pendingStackedMasterImagePayload;
	/**
	 * Payload of the master in flight or last shown. doInBackground reads its stretch values and
	 * onPostExecute passes it to setCurrentStackedMasterImage, so it is reassigned only when a
	 * download starts or the run is reset.
	 */
	public OriginApi.ImageServerNewImageReadyNotificationPayload currentStackedMasterImagePayload;
	public boolean downloadingStackedMasterImage;
	/**
	 * Set once the final master has been requested. It blocks live downloads and non-final master
	 * downloads until the final download's onPreExecute clears it.
	 */
	public boolean waitingForFinalStackedMasterImage;
	public boolean downloadingFinalStackedMasterImage;
	/**
	 * Holds the final master after it is displayed, as the source image for
	 * saveFinalStackedMasterWithPayload; resetStackedMasterImaging clears it.
	 */
	public Bitmap finalStackedMasterImage;
	public String currentStackedMasterReplayVideoPath;
	/**
	 * Temporary directory collecting JPEG frames for the replay video of the current image UUID; a
	 * new one is made when the UUID changes or the directory is gone.
	 */
	public Path currentStackedMasterReplayVideoDirectoryPath;
	public boolean postProcessingStackedMasterImage;
	public boolean savingFinalStackedMasterImage;
	/**
	 * Rolling window of at most DOWNLOAD_SPEED_SAMPLE_WINDOW speeds, created on the first sample.
	 */
	protected ArrayList<Double> imageDownloadSpeeds;
	protected double averageImageDownloadSpeedMBpS;
	/**
	 * Counts every sample ever added, not just the ones still in the window, so it keeps growing
	 * once the window is full.
	 */
	protected int numberOfImageDownloadSpeedsSampled;
	/**
	 * Makes the low-bandwidth alert appear once per instance unless a caller forces it.
	 */
	protected boolean showedNetworkBandwidthWarning;
	private final String TAG = "SkySafariActivityImaging";
	/**
	 * Fetched from SkySafariApp on first need and reused for both post-processing and replay
	 * encoding.
	 */
	private IImageProcessingPipeline processingPipeline;
	/**
	 * The single master download task in flight. It is cancelled before a new run or a
	 * final-master request, and it sets this field back to null when it finishes or is cancelled.
	 */
	private ImageDownloadAndProcess stackedMasterDownloadTask;

	/**
	 * Clears the in-progress flags and the target so a fresh start sees no download or save as
	 * running; waitingForFinalStackedMasterImage is left untouched here.
	 */
	public void initializeImaging()
	{
		downloadingLiveImage = false;
		downloadingStackedMasterImage = false;
		downloadingFinalStackedMasterImage = false;
		postProcessingStackedMasterImage = false;
		savingFinalStackedMasterImage = false;
		setNilStackedMasterImageTargetID();
		ImageFragment.flushImageCache();
	}
	/**
	 * The choice between drawing and clearing is made on every call, so switching the preference
	 * off removes the chart image with the next frame. Nothing happens when there is no current
	 * activity instance.
	 */
	void setTelescopeCameraImage(Bitmap image, double fovWidthR, double fovHeightR, double orientationR, double raD, double decD)
	{
		if (null != SkySafariActivity.currentInstance)
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
			if (preferences.getBoolean(SHOW_ORIGIN_LIVE_IMAGES_IN_SKY_KEY,false))
			{
				SkySafariActivity.currentInstance.drawImageInSkyChart(image, fovWidthR, fovHeightR, orientationR, raD, decD);
			}
			else
			{
				SkyChart.clearTelescopeCameraImage();
			}
		}
	}

	/**
	 * Parses the raw message and dispatches by image type: 3, 4 and 5 go to the live path, 0 and 1
	 * to the stacked master path, and -1 and 2 are dropped. While a master download or save is
	 * running, every notification is dropped, live ones included.
	 */
	void handleNewImageReadyWithMessage(String messageString)
	{
		if (true == downloadingStackedMasterImage || true == savingFinalStackedMasterImage)
		{
			return;
		}
		OriginApi.ImageServerNewImageReadyNotificationPayload payload;
		payload = new OriginApi.ImageServerNewImageReadyNotificationPayload(messageString);
		int imageType = payload.getImageType();
		String filePath = payload.getFileLocation();
		if (-1 != imageType)
		{
			if (2 != imageType)
			{
				if (3 == imageType || 4 == imageType || 5 == imageType)
				{
					handleLiveImageWithPayload(payload);
				}
				else if (1 == imageType || 0 == imageType)
				{
					handleStackedMasterImageWithPayload(payload);
				}
			}
		}
	}

	@Override
	public void onCreate(SkySafariActivity activity)
	{
		if (activity.isLaunchedForThemeSwitch())
		{
			return;
		}
		initializeImaging();
		loadOrCreateDefaultAlbum();
	}

	public void loadOrCreateDefaultAlbum()
	{
	}

	/**
	 * Keeps a rolling mean of the last five speeds. Example: with a window of [1, 1, 1, 1, 1],
	 * adding 0.5 removes the first entry and leaves [1, 1, 1, 1, 0.5], so the average becomes 4.5
	 * / 5 = 0.9 MB/s.
	 */
	public void addDownloadSpeedToAverage(double downloadSpeedMBPS)
	{
		// Samples taken while the scope downloads an update are ignored entirely, leaving both the
		// average and the sample count unchanged.
		if (ScopeOriginVersionFragment.isOriginDownloadingAnUpdate())
		{
			return;
		}
		if (null == imageDownloadSpeeds)
		{
			imageDownloadSpeeds = new ArrayList<>();
		}
		//if we  have more than N items in the array, remove the first one
		int currentSize = imageDownloadSpeeds.size();
		if (currentSize >= DOWNLOAD_SPEED_SAMPLE_WINDOW)
		{
			imageDownloadSpeeds.remove(0);
		}
		imageDownloadSpeeds.add(downloadSpeedMBPS);

		//calc new average
		double sumDownloads = 0.0;
		for (Double speed:imageDownloadSpeeds)
		{
			sumDownloads+= speed;
		}
		averageImageDownloadSpeedMBpS = sumDownloads/imageDownloadSpeeds.size();
		numberOfImageDownloadSpeedsSampled++;
		// The check runs on every sample, but handleOriginLowBandwidthWarning shows the alert at
		// most once unless forced.
		if (this.isOriginAverageBandwidthTooLow())
		{
			handleOriginLowBandwidthWarning(false);
		}


	}

	public double getAverageImageDownloadSpeedMBpS()
	{
		return averageImageDownloadSpeedMBpS;
	}

	/**
	 * All three conditions must hold: a positive average, more than 60 samples in total, and an
	 * average at or below 0.2 MB/s. Example: after 61 samples with an average of 0.15 it returns
	 * true; an average of exactly 0.0 returns false.
	 */
	public boolean isOriginAverageBandwidthTooLow()
	{
		/* aftering sampling N times, return lowBandwidth test */
		boolean havePositiveAverage = (averageImageDownloadSpeedMBpS > 0.0);
		boolean canTestBandwidth = (numberOfImageDownloadSpeedsSampled > DOWNLOAD_SPEED_SAMPLE_WINDOW*12);
		boolean lowAverageBandwidth = (averageImageDownloadSpeedMBpS <= 0.2);
		return (havePositiveAverage && canTestBandwidth && (lowAverageBandwidth));
	}

	/**
	 * Passing true shows the alert even if it was already shown. The flag is set before the alert
	 * is posted to the UI thread, so repeated unforced calls queue at most one alert. The message
	 * is formatted with the current average and the 0.2 threshold.
	 */
	public void handleOriginLowBandwidthWarning(boolean forceWarning)
	{
		if ((true == showedNetworkBandwidthWarning) && (false == forceWarning))
		{
				return;
		}
		showedNetworkBandwidthWarning = true;

		SkySafariActivity.currentInstance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				String title = SkySafariActivity.currentInstance.getString(R.string.origin_status_lownetworkbandwidth);
				String format = SkySafariActivity.currentInstance.getString(R.string.origin_status_lownetworkbandwidth_message);
				String message = String.format(format,averageImageDownloadSpeedMBpS,0.2);
				Utility.showAlert(SkySafariActivity.currentInstance,title,message,null);
			}
		});
	}

	public void setCurrentStackedMasterTargetObjectID(SkyObjectID objectID)
	{
		currentStackedMasterTargetObjectID = objectID;
	}

	public SkyObjectID currentStackedMasterTargetObjectID()
	{
		return currentStackedMasterTargetObjectID;
	}
	void setNilStackedMasterImageTargetID()
	{
		currentStackedMasterTargetObjectID = null;
	}
	/**
	 * Clearing the master also clears the chart's camera image, so no stale frame stays drawn.
	 */
	void setNilStackedMasterImage()
	{
		currentStackedMasterImage = null;
		SkyChart.clearTelescopeCameraImage();
	}
	/**
	 * Drops both the current and the final master. This is used before a new run, after a save,
	 * and for every live frame while a schedule is running.
	 */
	void resetStackedMasterImaging()
	{
		setNilStackedMasterImage();
		finalStackedMasterImage = null;
	}
	/**
	 * Returns -401 when no telescope is open, -215 when the telescope's current altitude is below
	 * 0 degrees, and otherwise the status of sending the imaging command, where 0 means it was
	 * sent. Above 85 degrees (about 1.4835 radians) the user is warned but imaging still goes
	 * ahead.
	 */
	int startImagingObject(SkyObjectID objectID)
	{
		//perform altitude check
		if (Telescope.isTelescopeOpen())
		{
			double alt;
			double raRadians = Telescope.getTelescopeRA();
			double decRadians = Telescope.getTelescopeDec();
			MutableDouble azimuth = new MutableDouble();
			MutableDouble altitude = new MutableDouble();
			// Converts the telescope's current RA/Dec into azimuth and altitude in radians through
			// the out parameters; only the altitude is used.
			Telescope.fundamental2Horizon(raRadians, decRadians, azimuth, altitude);

			alt = altitude.value;
			if (alt < AstroLib.DEG_TO_RAD(0.0f))
			{
				return -215;
			}
			if (alt > AstroLib.DEG_TO_RAD(85.0f))
			{
				String alertTitle = SkySafariActivity.currentInstance.getString(R.string.origin_target_is_outside_imaging_limits);
				String alertText = SkySafariActivity.currentInstance.getString(R.string.origin_target_is_outside_imaging_limits_warning);
				Utility.showAlert(SkySafariActivity.currentInstance, alertTitle, alertText, null);
			}
		}
		else
		{
			return -401;
		}
		// Any running master download is cancelled and all master state is cleared before the new
		// target is set, so the old task and its payloads are detached from the new run.
		if (null != stackedMasterDownloadTask)
		{
			stackedMasterDownloadTask.cancelAndInterrupt();
			stackedMasterDownloadTask = null;

		}
		resetStackedMasterImaging();
		pendingStackedMasterImagePayload = null;
		currentStackedMasterImagePayload = null;
		savingFinalStackedMasterImage = false;
		setCurrentStackedMasterTargetObjectID(objectID);
		// A fresh UUID tags this run. It is added to the cached list only when the send returns 0,
		// and removed again after the final master has been saved.
		String imageUUID = UUID.randomUUID().toString();
		OriginApi.TaskControllerRunImagingCommandPayload command;
		command = new OriginApi.TaskControllerRunImagingCommandPayload(imageUUID);
		boolean manualImagingMode = AdvancedCameraSettingsMenu.isManualImagingMode();
		// Exposure and ISO are set only in manual mode; otherwise they are left unset on the
		// command.
		if (manualImagingMode)
		{
			int iso = IsoSettingsFragment.manualISOFromUserPreferences();
			double exposureTimeSeconds = ExposureSettingsFragment.manualExposureTimeInSecondsFromUserDefaults();
			command.setExposureTime(exposureTimeSeconds);
			command.setISO(iso);
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
		boolean saveRawImage = (prefs != null ? prefs.getBoolean(SAVE_RAW_IMAGES_ON_ORIGIN_SCOPE_KEY,false) : false);
		boolean useRawImage = (saveRawImage);
		command.setSaveRawImage(useRawImage);

		// include object info if we have it
		String name = "";
		SkyObject object = SkyDatabase.getSkyObject(objectID);
		if (object != null)
		{
			name = SkyChart.getSkyObjectName(object.cSkyObjectPtr, false);
			// An infinite magnitude is treated as unknown and is not sent.
			if (object.getMagnitude(object.cSkyObjectPtr) != Double.POSITIVE_INFINITY)
			{
				double objectMagnitude = object.getMagnitude(object.cSkyObjectPtr);
				command.setObjectMagnitude(objectMagnitude);
			}
			DeepSky deepSkyPtr = SkyObject.GetDeepSkyPtr(object.cSkyObjectPtr);
			if (deepSkyPtr != null)
			{
				// getSize1 is in arcseconds and is converted to radians, then doubled to give the
				// field sent. Example: 60 arcsec is about 2.909e-4 rad, so 5.818e-4 rad is sent.
				double objectSize = deepSkyPtr.getSize1(deepSkyPtr.cSkyObjectPtr);
				objectSize = AstroLib.ARCSEC_TO_RAD(objectSize);
				double fovDouble = 2*objectSize;
				command.setObjectSize(fovDouble);
			}
		}
		// The name stays empty when the object is not in the database.
		command.setName(name);
		int status = command.send();
		if (0 == status)
		{
			addImageUUIDToCachedList(imageUUID);
		}
		return status;
	}
	/**
	 * Tells the scope to cancel, then cancels the local task and clears the pending, download and
	 * waiting flags so live downloads can resume. The displayed master images and the target are
	 * left as they are.
	 */
	void cancelImaging()
	{
		OriginApi.send_TaskControllerCancelImaging();
		if (null != stackedMasterDownloadTask)
		{
			stackedMasterDownloadTask.cancelAndInterrupt();
			stackedMasterDownloadTask = null;
		}
		pendingStackedMasterImagePayload = null;
		downloadingStackedMasterImage = false;
		downloadingFinalStackedMasterImage = false;
		waitingForFinalStackedMasterImage = false;
	}
	/**
	 * True while any stage of the master path is active; the live path and
	 * conditionallyDownloadStackedMasterImage use it to defer their work.
	 */
	public boolean isBusyDownloadingOrProcessingMasterImage()
	{
		return (false != downloadingStackedMasterImage ||
				false != downloadingFinalStackedMasterImage ||
				false != postProcessingStackedMasterImage ||
				false != savingFinalStackedMasterImage);
	}
	boolean hasPendingStackedMasterDownload()
	{
		return (null != pendingStackedMasterImagePayload);
	}
	/**
	 * A newer notification replaces any earlier pending one, so only the most recent master gets
	 * downloaded.
	 */
	void handleStackedMasterImageWithPayload(OriginApi.ImageServerNewImageReadyNotificationPayload payload)
	{
		pendingStackedMasterImagePayload = payload;
		conditionallyDownloadStackedMasterImage();
	}
	/**
	 * When busy, only a final master (type 1) is retried, every 500 ms, until the path frees up.
	 * Other pending masters wait for the running download's onPostExecute, which calls this method
	 * again after 100 ms.
	 */
	void conditionallyDownloadStackedMasterImage()
	{
		if (!hasPendingStackedMasterDownload())
		{
			return;
		}
		boolean busy = isBusyDownloadingOrProcessingMasterImage();
		if (busy)
		{
			int imageType = pendingStackedMasterImagePayload.getImageType();
			if (1 == imageType)
			{
				Runnable tryAgainRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						conditionallyDownloadStackedMasterImage();
					}
				};
				Utility.runAfterDelay(tryAgainRunnable,500);
			}
			return;
		}
		downloadPendingStackedMasterImage();
	}

	/**
	 * Moves the pending payload to current and starts a 45-second download-and-process task. While
	 * the final master is awaited, non-final payloads stay pending and are skipped.
	 */
	void downloadPendingStackedMasterImage()
	{
		if (!hasPendingStackedMasterDownload())
		{
			return;
		}
		int imageType = pendingStackedMasterImagePayload.getImageType();
		if (waitingForFinalStackedMasterImage && (1 != imageType))
		{
			return;
		}
		// The flags are set before the task starts, so notifications that arrive meanwhile are
		// dropped by handleNewImageReadyWithMessage.
		savingFinalStackedMasterImage = false;
		downloadingStackedMasterImage = true;
		currentStackedMasterImagePayload = pendingStackedMasterImagePayload;
		pendingStackedMasterImagePayload = null;
		String imagePath = currentStackedMasterImagePayload.getFileLocation();
		Uri stackedMasterImageURL = SkySafariAppOrigin.getInstance().originImageURLWithPath(imagePath);
		if (null != stackedMasterImageURL)
		{
			// Whether a master is final is fixed per task from the payload type. It decides the
			// final-download flags, the activity indicator, and the denoise and deconvolve choices
			// in doInBackground.
			boolean finalMaster = (1 == imageType);
			int imageStackDepth = currentStackedMasterImagePayload.getStackDepth();
			ImageDownloadAndProcess downloadAndProcessTask = new ImageDownloadAndProcess();
			stackedMasterDownloadTask = downloadAndProcessTask;
			downloadAndProcessTask.setFinalMaster(finalMaster);
			downloadAndProcessTask.setImageStackDepth(imageStackDepth);
			downloadAndProcessTask.setTimeoutMs(45000);  // 45 seconds
			downloadAndProcessTask.execute(stackedMasterImageURL);
		}
		else
		{
			downloadingStackedMasterImage = false;
		}
	}
	/**
	 * Called from the task's onPostExecute on success. It updates the scope's field geometry and,
	 * when a final master arrives with no target, looks the target up from the payload's RA/Dec.
	 * It then stores and draws the image, clears the final-download flag, and adds the frame to
	 * the replay video when enabled and no schedule runs. A null image clears the shown master. It
	 * always clears the post-processing flag, refreshes the PIP view and notifies file-downloaded
	 * listeners.
	 */
	void setCurrentStackedMasterImage(Bitmap image, OriginApi.ImageServerNewImageReadyNotificationPayload payload)
	{
		if (null == payload)
		{
			return;
		}
		int imageType = payload.getImageType();
		boolean isFinal = (imageType == 1);
		double raDegrees = payload.getRa();
		double decDegrees = payload.getDec();
		double fovX = payload.getFovX();
		double fovY = payload.getFovY();
		double orientation = payload.getOrientation();

		Origin.setFieldSizeAndRotation(orientation, fovX, fovY);
		if (isFinal && SkyObjectID.isNullSkyObjectID(currentStackedMasterTargetObjectID))
		{
			String imageName = payload.getObjectName();
			SkyObjectID objectID = ImageCaptureFragment.getImagingTargetIDForRADec(raDegrees, decDegrees);
			setCurrentStackedMasterTargetObjectID(objectID);
		}
		if (null != image)
		{
			currentStackedMasterImage = image;
			if (isFinal)
			{
				finalStackedMasterImage = currentStackedMasterImage;
			}
			String imageUUIDString = payload.getUuid();
			// For a final master both fields hold the same bitmap, so either branch draws the same
			// image.
			setTelescopeCameraImage((isFinal ? finalStackedMasterImage : currentStackedMasterImage),
					payload.getFovX(), payload.getFovY(),
					payload.getOrientation(), payload.getRa(), payload.getDec());
			if (isFinal)
			{
				downloadingFinalStackedMasterImage = false;
			}
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
			if (SkySafariApp.DOES_VIDEO_REPLAY)
			{
				boolean doVideoReplay = sp.getBoolean("KeyOriginSaveImagesForReplayVideo", false);
				if (doVideoReplay)
				{
					boolean isBusyImaging = ImagingScheduleFragment.isRunningAnImagingSchedule();
					if (!isBusyImaging)
					{
						addStackedMasterImageToReplayVideo(image, imageUUIDString, isFinal);
					}
				}
			}
		}
		else
		{
			setNilStackedMasterImage();
		}
		postProcessingStackedMasterImage = false;
		updateOriginPIPImage();

		SkySafariAppOrigin activeInstance = SkySafariAppOrigin.getInstance();
		activeInstance.callOriginFileDownloadedListeners(null, payload);
		return;
	}
	/**
	 * Does nothing when no master has been received yet. Otherwise it marks the final master as
	 * awaited, cancels any running master download and halts the scope's tasks. It then asks the
	 * image server for the final master of the UUID in the cached imaging status, and sends no
	 * request if the cache holds no status.
	 */
	void finishImagingAndRequestFinalStackedMaster()
	{
		if (null != currentStackedMasterImage)
		{
			waitingForFinalStackedMasterImage = true;
			if (null != stackedMasterDownloadTask)
			{
				stackedMasterDownloadTask.cancelAndInterrupt();
				stackedMasterDownloadTask = null;
			}
			OriginApi.send_TaskControllerHaltTasks();
			OriginApi.ImagingInfoType infoType;
			infoType = OriginApi.TaskControllerGetStatusResponseNotificationPayload.getImagingInfoFromCache();
			if (null != infoType)
			{
				OriginApi.send_ImageServerGetFinalStackedMaster(infoType.getImageUuid());
			}
		}
	}
	/**
	 * Returns with no action when there is no payload, no final image, or a save already running.
	 * Sky-object metadata comes from the current target, or from a lookup by the payload's RA/Dec
	 * when no target is set; EXIF data is built only for type 1. The callback always clears master
	 * state and the target, then alerts on failure or, on success, removes the UUID from the
	 * cached list.
	 */
	void saveFinalStackedMasterWithPayload(final OriginApi.ImageServerNewImageReadyNotificationPayload payload)
	{
		if (null == payload)
		{
			return;
		}
		if (null == finalStackedMasterImage)
		{
			return;
		}
		if (savingFinalStackedMasterImage)
		{
			return;
		}

		SkyObjectHashMap skyObjectHashMap = null;
		if (SkyObjectID.isNullSkyObjectID(currentStackedMasterTargetObjectID))
		{
			double raDegrees = payload.getRa();
			double decDegrees = payload.getDec();
			SkyObjectID targetID = ImageCaptureFragment.getImagingTargetIDForRADec(raDegrees, decDegrees);
			if (!SkyObjectID.isNullSkyObjectID(targetID))
			{
				skyObjectHashMap = SkyObjectHashMap.createWithSkyObjectID(targetID);
			}
		}
		else
		{
			skyObjectHashMap = SkyObjectHashMap.createWithSkyObjectID(currentStackedMasterTargetObjectID);
		}

		boolean isFinal = (payload.getImageType() == 1);
		HashMap metadata = null;
		if (isFinal)
		{
			metadata = getEXIFMetadataFromPayload(payload);
		}
		final String imageUUID = payload.getUuid();

		if (null != SkySafariActivity.currentInstance)
		{
			SkySafariActivity.currentInstance.showActivity(true);
		}
		saveImage(finalStackedMasterImage,payload.getRa(), payload.getDec(), payload.getFovX(),
				payload.getFovY(), payload.getOrientation(), payload.getLatitude(), payload.getLongitude(),
				skyObjectHashMap, metadata, imageUUID, new GetCallback<SkyObjectImage>() {
					@Override
					public void done(SkyObjectImage object, ParseException e)
					{
						updateUIForOriginState();
						if (null != SkySafariActivity.currentInstance)
						{
							SkySafariActivity.currentInstance.showActivity(false);
						}
						resetStackedMasterImaging();
						pendingStackedMasterImagePayload = null;
						currentStackedMasterImagePayload = null;
						setNilStackedMasterImageTargetID();
						if ((object == null) || (e != null))
						{
							if (null != SkySafariActivity.currentInstance)
							{
								Context context = SkySafariActivity.currentInstance;
								String title = context.getString(R.string.origin_could_not_save_image_to_device_title);
								String message = context.getString(R.string.origin_could_not_save_image_to_device_message);
								Utility.showAlert(context, title, message, null);
							}
						}
						else
						{
							removeImageUUIDFromCachedList(imageUUID);
							// The do/while(false) lets break skip opening the detail screen while
							// an imaging schedule is running.
							do
							{
								if (ImagingScheduleFragment.isRunningAnImagingSchedule())
									break;
								ImageDetailFragment detailFragment = new ImageDetailFragment();
								detailFragment.skyObjectImage = object;
								CommonFragment.addFragment(detailFragment,R.id.mainContentView);

							} while(false);
						}
					}
				});
	}

	/**
	 * Sets savingFinalStackedMasterImage for the whole save and clears it on every exit before the
	 * callback runs: a null image, a gallery failure, or completion of the persist callback. The
	 * image is saved to the gallery first; then the loaded SkyObjectImage with the same UUID is
	 * updated, or a new one is created and added.
	 */
	public void saveImage(final Bitmap image, double raDegrees, double decDegrees, double fovXRadians, double fovYRadians,
			double orientationRadians, double latitude, double longitude, final SkyObjectHashMap objectMetadata,
			HashMap<String, Object> exifMetadata, final String imageUUIDString, final GetCallback<SkyObjectImage> callback)
	{
		SkySafariActivityImaging.this.savingFinalStackedMasterImage = true;
		updateUIForOriginState();
		if (null == image)
		{
			SkySafariActivityImaging.this.savingFinalStackedMasterImage = false;
			if (null != callback)
			{
				String errorMessage = "unknown";
				if (null != SkySafariActivity.currentInstance)
				{
					errorMessage = SkySafariActivity.currentInstance.getString(R.string.origin_no_image_to_save_errormsg);
				}
				callback.done(null,new ParseException(-1,errorMessage));
			}
			return;
		}
		BitmapWithMetadata bitmapToSave;
		// A latitude and longitude of exactly 0.0 together are treated as no location, so the
		// location-less constructor is used; any other pair is passed in.
		if (0.0 == latitude && 0.0 == longitude)
		{
			bitmapToSave = new BitmapWithMetadata(image, exifMetadata,true);
		}
		else
		{
			bitmapToSave = new BitmapWithMetadata(image, exifMetadata, latitude, longitude);
		}

		String imageName = (null != objectMetadata ? objectMetadata.getName() : "");
		boolean result = bitmapToSave.saveToPhotoGallery(imageName);
		if (result)
		{
			String mediaIDString = bitmapToSave.mediaUri.toString();
			// Looking the record up by UUID lets a repeated save update the existing record
			// instead of adding a second one.
			final SkyObjectImage object = SkyObjectImageArrayMgr.getArrayMgrForCurrentUser().findWithIdentifierInLoadedobjects(imageUUIDString);
			if (null != object)
			{
				object.setThumbnailWithBitmap(image);
				object.setGoogleMediaID(mediaIDString);
				object.setCenterRaDecJ2000(raDegrees, decDegrees);
				object.setWidthRadians(fovXRadians);
				object.setHeightRadians(fovYRadians);
				object.setRotationRadians(orientationRadians);
				if (null != objectMetadata)
				{
					boolean[] objectMetadataChanged = { false };
					objectMetadata.validate(objectMetadataChanged);
					object.setSkyObjectHashMap(objectMetadata);
				}
				if (null != exifMetadata)
				{
					object.setImageMetadata(exifMetadata);
				}
				object.persistForUserData(new SaveCallback() {
					@Override
					public void done(ParseException e) {
						SkySafariActivityImaging.this.savingFinalStackedMasterImage = false;
						if (null != callback)
						{
							callback.done(object, e);
						}
					}
				});
			}
			else
			{
				final SkyObjectImage newImage = SkyObjectImage.createImage(raDegrees, decDegrees, fovXRadians, fovYRadians,
						orientationRadians, objectMetadata, exifMetadata, imageUUIDString, mediaIDString);
				newImage.setThumbnailWithBitmap(image);
				SkyObjectImageArrayMgr arrayMgr = SkyObjectImageArrayMgr.getArrayMgrForCurrentUser();
				arrayMgr.addLoadedObject(newImage, new SaveCallback() {
					@Override
					public void done(ParseException e) {
						SkySafariActivityImaging.this.savingFinalStackedMasterImage = false;
						if (null != callback)
						{
							callback.done(newImage,e);
						}
					}
				});
			}
		}
		else
		{
			ParseException e = new ParseException(-1,"Could not save image to Photo Gallery");

			SkySafariActivityImaging.this.savingFinalStackedMasterImage = false;
			if (null != callback)
			{
				callback.done(null,e);
			}
		}
	}
	/**
	 * Builds EXIF-style tags from the payload: the UUID as unique ID and as XMP document ID, the
	 * exposure in whole seconds, ISO, the capture time, a composite-image value of 3, and the
	 * stack depth.
	 */
	private HashMap<String, Object> getEXIFMetadataFromPayload(OriginApi.ImageServerNewImageReadyNotificationPayload payload)
	{
		HashMap<String, Object> returnMap = new HashMap<>();
		String stringValue;
		Object objectValue;

		// uuid string
		stringValue = payload.getUuid();
		returnMap.put("ImageUniqueID", stringValue);

		// exposure time
		double exposureTime = payload.getExposureTime();
		// The cast drops the fraction: 2.9 s becomes 2 and 0.5 s becomes 0.
		int exposureTimeInt = (int) exposureTime;
		returnMap.put("ExposureTime", exposureTimeInt);

		// ISO
		int isoSpeed = payload.getISO();
		returnMap.put("ISOSpeedRatings", isoSpeed);

		// XMP tags
		String xmpTags = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\" >\n";
		xmpTags += "   <rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n";
		xmpTags += "      <rdf:Description rdf:about=\"\"\n";
		xmpTags += "            xmlns:xapMM=\"http://ns.adobe.com/xap/1.0/mm/\">\n";
		xmpTags += "         <xapMM:DocumentID>" + payload.getUuid() + "</xapMM:DocumentID>\n";
		xmpTags += "      </rdf:Description>\n";
		xmpTags += "   </rdf:RDF>\n";
		xmpTags += "</x:xmpmeta>";
		returnMap.put("Xmp", xmpTags);

		// date and time
		String dateString = payload.getDate();
		String timeString = payload.getTime();
		// Defaults to the current time, which is kept when the date or time is missing or cannot
		// be parsed.
		ZonedDateTime zonedDateTime = ZonedDateTime.now();
		do
		{
			if ((null == dateString) || (null == timeString))
				break;

			// The payload's date and time are joined with a space and parsed as "dd MM yyyy
			// HH:mm:ss" in the device locale, then placed in the system time zone.
			String dateTimeFormatString = "dd MM yyyy";
			String timeFormatString = "HH:mm:ss";
			String joinedFormat = String.format("%s %s",dateTimeFormatString, timeFormatString);
			String joinedValue = String.format("%s %s", dateString, timeString);
			try
			{
				Locale theLocale = Locale.getDefault();
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern(joinedFormat, theLocale);
				LocalDateTime localDateTime = LocalDateTime.parse(joinedValue, formatter);
				ZoneId zoneId = ZoneId.systemDefault();
				zonedDateTime = localDateTime.atZone(zoneId);
			}
			catch (DateTimeParseException | UnsupportedTemporalTypeException e)
			{
				e.printStackTrace();
			}
		}while(false);

		try
		{
			// Z appends the numeric offset of the zone, such as +0100.
			String pattern = "yyyy-MM-dd HH:mm:ss Z";
			Locale theLocale = Locale.getDefault();
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern,theLocale);
			String formattedString = formatter.format(zonedDateTime);
			returnMap.put("DateTimeOriginal", formattedString);
		}
		catch (DateTimeException e)
		{
			e.printStackTrace();
		}

		// composite image
		int compositeImage = 3;
		returnMap.put("CompositeImage", compositeImage);

		// source stack depth
		ArrayList sourceStackDepths = new ArrayList();
		objectValue = payload.getStackDepth();
		sourceStackDepths.add(objectValue);
		sourceStackDepths.add(objectValue);
		returnMap.put("SourceImageNumberOfCompositeImage", sourceStackDepths);

		return returnMap;
	}

	/**
	 * While a schedule runs, each live frame clears the master images. The payload is stored as
	 * the next frame, and a download starts only if no live download, no final-master wait and no
	 * master work is under way; otherwise the frame waits and may be overwritten by a newer one.
	 */
	void handleLiveImageWithPayload(OriginApi.ImageServerNewImageReadyNotificationPayload payload)
	{
		if (ImagingScheduleFragment.isRunningAnImagingSchedule())
		{
			/* if we are live imaging and the scheduler is running, reset the stacked master image
			   for the next exposure */
			resetStackedMasterImaging();
		}
		nextLiveImagePayload = payload;
		if (false == downloadingLiveImage)
		{
			if (false == waitingForFinalStackedMasterImage
			 && false == isBusyDownloadingOrProcessingMasterImage())
			{
				downloadPendingLiveImage();
			}
		}
	}

	/**
	 * Takes the next payload, replaces it with an empty one, and runs a 10-second download and
	 * decode. A finished download does not start another; the next notification does. A null URL
	 * releases the flag and returns.
	 */
	void downloadPendingLiveImage()
	{
		if (downloadingLiveImage ||
			false != waitingForFinalStackedMasterImage ||
			false != isBusyDownloadingOrProcessingMasterImage())
		{
			return;
		}
		downloadingLiveImage = true;
		currentLiveImagePayload = nextLiveImagePayload;
		nextLiveImagePayload = new OriginApi.ImageServerNewImageReadyNotificationPayload();
		String livePath = currentLiveImagePayload.getFileLocation();
		final Uri latestImageUri = SkySafariAppOrigin.getInstance().originImageURLWithPath(livePath);
		if (null == latestImageUri)
		{
			downloadingLiveImage = false;
			return;
		}
		ImageFragment.ImageDownloadAndDecode imageDownloadAndDecode;
		imageDownloadAndDecode = new ImageFragment.ImageDownloadAndDecode()
		{
			@Override
			protected void onPostExecute(Bitmap decodedImage)
			{
				super.onPostExecute(decodedImage);
				// The flag is cleared on completion before the image is applied; a failed decode
				// is only logged.
				downloadingLiveImage = false;
				if (null == decodedImage)
				{
					Log.w(TAG, "Error Downloading Image " + latestImageUri.toString());
				}
				else
				{
					// currentLiveImagePayload still belongs to this download, since no other live
					// download can start while the flag is set.
					setCurrentLiveImage(decodedImage, currentLiveImagePayload);
				}
				updateUIForOriginState();
			}
		};
		imageDownloadAndDecode.setTimeoutMs(10000);  // 10 seconds
		imageDownloadAndDecode.execute(latestImageUri);
	}
	void resetLiveImage()
	{
		currentLiveImage = null;
		updateOriginPIPImage();
	}

	/**
	 * Updates the field geometry and draws the frame when it is non-null. A null image still
	 * replaces the live frame, refreshes the PIP view and notifies listeners.
	 */
	void setCurrentLiveImage(Bitmap image, OriginApi.ImageServerNewImageReadyNotificationPayload payload)
	{
		if (null == payload)
		{
			return;
		}
		double raDegrees = payload.getRa();
		double decDegrees = payload.getDec();
		double fovX = payload.getFovX();
		double fovY = payload.getFovY();
		double orientation = payload.getOrientation();

		Origin.setFieldSizeAndRotation(orientation, fovX, fovY);

		currentLiveImage = image;
		if (null != currentLiveImage)
		{
			setTelescopeCameraImage(currentLiveImage, fovX, fovY, orientation, raDegrees, decDegrees);
		}
		updateOriginPIPImage();

		SkySafariAppOrigin activeInstance = SkySafariAppOrigin.getInstance();
		activeInstance.callOriginFileDownloadedListeners(null, payload);
	}

	/**
	 * Subclass hooks: the cached UUID list holds runs that were started but not yet saved, and the
	 * two refresh hooks are called after each state change in both paths.
	 */
	abstract void addImageUUIDToCachedList(String uuid);
	abstract void updateUIForOriginState();
	abstract void updateOriginPIPImage();

	abstract boolean removeImageUUIDFromCachedList(String uuid);

	public void clearReplayVideoImagesForFinalWithUUID(String imageUUID)
	{
		if ((null == imageUUID) || (0 == imageUUID.length()))
		{
			return;
		}
		Path dirPath = null;
		if (null != currentStackedMasterReplayVideoDirectoryPath
		 && currentStackedMasterReplayVideoDirectoryPath.toString().contains(imageUUID))
		{
			dirPath = currentStackedMasterReplayVideoDirectoryPath;
		}
		if (null == dirPath)
		{
			currentStackedMasterReplayVideoPath = null;
			return;
		}
		//noinspection UnnecessaryLocalVariable
		Path directoryPath = dirPath;
		File file = new File(directoryPath.toString());
		boolean isDirectory = file.isDirectory();
		if (isDirectory)
		{
			String[] children = file.list();
			for (int i = 0; i < children.length; i++)
			{
				new File(file, children[i]).delete();
			}
		}
		file.delete();
		currentStackedMasterReplayVideoPath = null;
	}



	/**
	 * Writes each master frame as a JPEG into a temporary directory tied to the UUID. When the
	 * final frame arrives, all frames are encoded into an MP4 through the processing pipeline. A
	 * new directory is started when none exists, when its path lacks the UUID, or when it has
	 * vanished; a final frame that would need a new directory abandons the video.
	 */
	void addStackedMasterImageToReplayVideo(Bitmap image, String imageUUID, boolean isFinal)
	{
		if (null == imageUUID || 0 == imageUUID.length())
		{
			return;
		}

		boolean createNewDirectory = false;
		do
		{
			if (null == currentStackedMasterReplayVideoDirectoryPath)
			{
				createNewDirectory = true;
				break;
			}
			//noinspection RedundantIfStatement
			if (currentStackedMasterReplayVideoDirectoryPath.toString().contains(imageUUID))
			{
				if (false == Files.exists(currentStackedMasterReplayVideoDirectoryPath)
				|| false == Files.isDirectory(currentStackedMasterReplayVideoDirectoryPath))
				{
					createNewDirectory = true;
				}
			}
			else
			{
				createNewDirectory = true;
			}

		}while(false);

		if (createNewDirectory)
		{
			if (isFinal)
			{
				currentStackedMasterReplayVideoPath = null;
				currentStackedMasterReplayVideoDirectoryPath = null;
				return;
			}
			try
			{
				currentStackedMasterReplayVideoDirectoryPath = Files.createTempDirectory(imageUUID);
			}
			catch (IOException e)
			{
				if (false == Files.exists(currentStackedMasterReplayVideoDirectoryPath)
				|| false == Files.isDirectory(currentStackedMasterReplayVideoDirectoryPath))
				{
					return;
				}
			}
		}

		if (null == currentStackedMasterReplayVideoDirectoryPath)
		{
			return;
		}
		String videoReplayDirectory = currentStackedMasterReplayVideoDirectoryPath.toString();
		File dir = new File(videoReplayDirectory);
		File[] directoryListing = dir.listFiles();
		int count = (directoryListing != null ? directoryListing.length : 0);

		// Frames are numbered by the current file count: an empty directory gives
		// stackedmaster_0.jpg, and one holding three files gives stackedmaster_3.jpg.
		String filename = String.format("stackedmaster_%d.jpg", count);
		String filePath = Paths.get(videoReplayDirectory,filename).toString();
		try
		{
			FileOutputStream out = new FileOutputStream(filePath);
			image.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		}
		catch (IOException e)
		{
			return;
		}
		if (isFinal)
		{
			// count is the number of frames written before the final one, so with 0 or 1 earlier
			// frames no video is built. Example: count 2 means 3 frames are in the directory,
			// which is enough to encode.
			if (count < 2)
			{
				currentStackedMasterReplayVideoPath = null;
				currentStackedMasterReplayVideoDirectoryPath = null;
				return;
			}
			File[] files = dir.listFiles();
			if (null == files)
			{
				return;
			}
			List<String> filenames = new ArrayList<>();
			for (File file:files)
			{
				filenames.add(file.getAbsolutePath());
			}
			try
			{
				// The MP4 goes to the app cache directory with the UUID as its prefix; its path is
				// recorded only when the encoder calls back with a file.
				File outputVideoFileObject = File.createTempFile(imageUUID + "_",".mp4",SkySafariActivity.currentInstance.getCacheDir());
				if (null == processingPipeline)
				{
					SkySafariApp activeInstance = SkySafariApp.getInstance();
					processingPipeline = activeInstance.getImageProcessingPipeline();
				}
				String outputFileName = outputVideoFileObject.getAbsolutePath();
				IImageProcessingPipeline.ReplayCallback completionBlock;
				completionBlock = new IImageProcessingPipeline.ReplayCallback()
				{
					@Override
					public void onEncodingComplete(File videoFile)
					{
						if (null != videoFile)
						{
							currentStackedMasterReplayVideoPath = videoFile.getAbsolutePath();
						}
						else
						{
							currentStackedMasterReplayVideoPath = null;
							Log.d(TAG,"addStackedMasterImageToReplayVideo: unable to encode video");
						}
					}
				};
				// Encoding finishes asynchronously; currentStackedMasterReplayVideoPath keeps its
				// previous value until the callback runs.
				processingPipeline.BuildReplayVideo(completionBlock,filenames,outputFileName);
			}
			catch (IOException e)
			{
				currentStackedMasterReplayVideoPath = null;
				currentStackedMasterReplayVideoDirectoryPath = null;
				return;
			}
		}
	}

	/**
	 * Adds the chart's selected object to tonight's schedule and returns whatever
	 * addSkyObjectWithWarning returns.
	 */
	public boolean addCurrentSelectionTonightsSchedule()
	{
		SkyObjectID selectedObjectID = SkyChart.getSelectedObjectID();
		SkyObjectHashMap skyObjectHashMap = SkyObjectHashMap.createWithSkyObjectID(selectedObjectID);
		return ImagingScheduleFragment.imagingScheduleForTonightView().addSkyObjectWithWarning(skyObjectHashMap);
	}

	public AssetManager fetchAssetCollectionWithTitle(String saveDirName)
	{
		return null;
	}

	public HashMap<Object, Object> getGPSDictionaryForLocation(Location location)
	{
		return null;
	}

	public ByteBuffer dataWithImage(Drawable image, HashMap<Object,Object> metadataLocationInfo, Location location)
	{
		return null;
	}

	/**
	 * Download task for stacked masters. onPreExecute sets the final-download state;
	 * doInBackground downloads to a temp file and post-processes or plainly decodes it;
	 * onPostExecute hands the bitmap to setCurrentStackedMasterImage and triggers the next pending
	 * download. cancelAndInterrupt resets the same flags, and errorMessage carries failures from
	 * the worker thread to the UI.
	 */
	private class ImageDownloadAndProcess extends ImageFragment.ImageDownloadBase<Bitmap>
	{
		private boolean isFinalMaster;
		private int imageStackDepth;
		private static final String TAG = "SkySafariActivityOrigin.ImageDownloadAndProcess";

		private String errorMessage = null;
		public void setFinalMaster(boolean isFinalMaster)
		{
			this.isFinalMaster = isFinalMaster;
		}
		public void setImageStackDepth(int imageStackDepth)
		{
			this.imageStackDepth = imageStackDepth;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (isFinalMaster)
			{
				downloadingFinalStackedMasterImage = true;
				waitingForFinalStackedMasterImage = false;
				if (null != SkySafariActivity.currentInstance)
				{
					SkySafariActivity.currentInstance.showActivity(true);
				}
			}
			updateUIForOriginState();
		}

		@Override
		protected Bitmap doInBackground(Uri... params)
		{
			Bitmap decodedImage = null;
			SkySafariActivity activeInstance = SkySafariActivity.currentInstance;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activeInstance);

			// Post-processing runs only when the app supports it and the preference, on by
			// default, allows it.
			final boolean enablePostProcessing = (SkySafariApp.DOES_AI_PROCESSING ? prefs.getBoolean(SCOPE_AUTOMATIC_PROCESS_IMAGES_KEY, true) : false);

			// A null temp file means the download failed; an error string is recorded and null is
			// returned.
			File tmpFileObject = downloadFileFromUri(params[0]);
			if (tmpFileObject == null)
			{
				if (null != SkySafariActivity.currentInstance)
				{
					errorMessage = SkySafariActivity.currentInstance.getString(R.string.origin_error_downloading_image);
				}
			}
			else if (!isCancelled())
			{
				if (enablePostProcessing)
				{
					if (null == processingPipeline)
					{
						SkySafariApp activeInstance2 = SkySafariApp.getInstance();
						processingPipeline = activeInstance2.getImageProcessingPipeline();
					}
				}
				if (enablePostProcessing && null != processingPipeline)
				{
					// The flag is set on the worker thread, and the UI refresh that shows it is
					// posted to the main thread.
					postProcessingStackedMasterImage = true;
					SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							if (null != SkySafariActivity.currentInstance)
							{
								SkySafariActivity.currentInstance.updateUIForOriginState();
							}
						}
					});

					// The stretch values come from the shared current payload, which was fixed
					// when this download started.
					float streachStrength = (float)currentStackedMasterImagePayload.getStretchStrength();
					float streachBackground = (float)currentStackedMasterImagePayload.getStretchBackground();
					boolean denoiseLiveImages = prefs.getBoolean("KeylOriginDenoiseLiveImages", true);
					boolean denoiseFinalImages = prefs.getBoolean("KeyOriginDenoiseFinalImages", true);
					// Final masters follow the final-denoise preference and live stacks the live
					// one. Example: a live stack of depth 3 is never denoised even with the
					// preference on. Deconvolution applies only to final masters.
					boolean denoiseImage = (isFinalMaster ? denoiseFinalImages : denoiseLiveImages);
					if (!isFinalMaster && (imageStackDepth < 4))
					{
						// live stacks of fewer than 4 images are never denoised
						denoiseImage = false;
					}
					boolean removeGradients = prefs.getBoolean("KeyOriginRemoveImageGradients", true);
					boolean deconvolveFinalImages = prefs.getBoolean("KeyOriginDeconvolveImage", true);
					boolean deconvolveImage = (isFinalMaster ? deconvolveFinalImages : false);
					boolean autocropImage = prefs.getBoolean("KeyOriginAutoCropImage", true);

					try
					{
						decodedImage = processingPipeline.processUIImage(tmpFileObject, denoiseImage,
								streachStrength, streachBackground, removeGradients, deconvolveImage, autocropImage,this);
					}
					catch (Exception e)
					{
						// Any exception leaves decodedImage null and records its message, or a
						// generic processing error when it has none.
						if (e.getMessage() != null)
							errorMessage = e.getMessage();
						else if (null != SkySafariActivity.currentInstance)
						{
							errorMessage = SkySafariActivity.currentInstance.getString(R.string.origin_error_processing_image);
						}
					}
				}
				else if (!this.isCancelled())
				{
					decodedImage =  Utility.decodeBitmapFromFile(tmpFileObject);
					if (null == decodedImage)
					{
						if (null != SkySafariActivity.currentInstance)
						{
							errorMessage = SkySafariActivity.currentInstance.getString(R.string.origin_error_reading_image);
						}
					}
				}
			}

			// The temp download is deleted on every path, failures and cancellation included.
			if (null != tmpFileObject)
			{
				tmpFileObject.delete();
			}

			return decodedImage;
		}

		/**
		 * Besides cancelling, clears the download and processing flags and detaches itself so the
		 * next master download is not blocked. The activity indicator is hidden only for final
		 * masters, matching onPreExecute.
		 */
		@Override
		public void cancelAndInterrupt()
		{
			super.cancelAndInterrupt();
			if (isFinalMaster)
			{
				downloadingFinalStackedMasterImage = false;
			}
			postProcessingStackedMasterImage = false;
			downloadingStackedMasterImage = false;
			stackedMasterDownloadTask = null;
			updateUIForOriginState();
			if (isFinalMaster && null != SkySafariActivity.currentInstance)
			{
				SkySafariActivity.currentInstance.showActivity(false);
			}
		}

		@Override
		protected void onPostExecute(Bitmap decodedImage)
		{
			super.onPostExecute(decodedImage);
			// On failure the flags are cleared and the error is only logged; the failed payload is
			// not retried here.
			if (null == decodedImage)
			{
				if (isFinalMaster)
				{
					downloadingFinalStackedMasterImage = false;
				}
				postProcessingStackedMasterImage = false;
				downloadingStackedMasterImage = false;

				if (null == errorMessage)
				{
					if (null != SkySafariActivity.currentInstance)
					{
						errorMessage = SkySafariActivity.currentInstance.getString(R.string.origin_error_downloading_image);
					}
					else
					{
						errorMessage = "Error Downloading Image";
					}
				}
				Log.w(TAG, errorMessage);
			}
			else
			{
				// The post-processing flag is cleared before display and the download flag after
				// it, so the path still counts as busy while setCurrentStackedMasterImage runs.
				postProcessingStackedMasterImage = false;
				setCurrentStackedMasterImage(decodedImage, currentStackedMasterImagePayload);
				downloadingStackedMasterImage = false;


				// After 100 ms the next pending master, if any, is tried, and any errorMessage
				// recorded during the run is shown as an alert.
				Runnable afterProcessingRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						conditionallyDownloadStackedMasterImage();
						if (null != errorMessage)
						{
							if (null != SkySafariActivity.currentInstance)
							{
								Utility.showAlert(SkySafariActivity.currentInstance, errorMessage, null);
								Log.w(TAG, errorMessage);
							}
						}
					}
				};
				Utility.runAfterDelay(afterProcessingRunnable, 100);
			}
			// The task detaches itself and refreshes the UI on both outcomes, and hides the
			// indicator for final masters.
			stackedMasterDownloadTask = null;
			updateUIForOriginState();
			if (isFinalMaster && null != SkySafariActivity.currentInstance)
			{
				SkySafariActivity.currentInstance.showActivity(false);
			}
		}
	}
}
