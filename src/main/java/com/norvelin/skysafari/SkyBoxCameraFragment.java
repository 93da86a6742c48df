/*
 * Drives a camera screen that walks the user through setup help pages, a live camera page and a
 * scope-alignment step, and applies preview or long-exposure camera settings. Button presses move
 * between pages and modes through setCalibrating, which stores the mode and page and then redraws
 * the controls in updateUIForCalibrateChange. Camera setup starts when the preview surface is
 * ready or on resume, and builds a SkyBoxCameraUtility whose controller later reports back through
 * the CameraCallback methods. Exposure, gain, focus, long-exposure choice and alignment offsets
 * are kept in default SharedPreferences and re-read whenever settings are applied, so the sliders,
 * the checkbox and updateCameraSettings all work through the same stored values.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class SkyBoxCameraFragment extends CustomTitleFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener, CameraController.CameraCallback
{
	/**
	 * Assistant pages run from 0 to 5; page 2 is the live camera page, and it is the only page
	 * shown when the assistant is off.
	 */
	private static final int SETUPASSISTANT_PAGE_FIRST = 0;
	private static final int SETUPASSISTANT_PAGE_CAMERA = 2;
	private static final int SETUPASSISTANT_PAGE_LAST = 5;
	/**
	 * The assistant opens by itself while the saved launch count is below this; the count rises
	 * only when an alignment is saved.
	 */
	public static final int SETUPASSISTANT_AUTOSHOW_CNT = 3;
	public static final String SETUPASSISTANT_KEY = "AlwaysShowSetupAssistant";
	private static final String SETUPASSISTANT_LAUNCH_COUNT_KEY = "SetupAssistantLaunchCount";
	/**
	 * Static, so it lasts for the whole process: once any instance has been created, later
	 * instances no longer auto-show the assistant.
	 */
	private static boolean setupAssistantAlreadyShown = false;
	public static final String SKYBOX_ALIGN_OFFSET_X = "SkyBoxAlignOffsetX";
	public static final String SKYBOX_ALIGN_OFFSET_Y = "SkyBoxAlignOffsetY";
	public static final String SKYBOX_LONG_EXPOSURE = "SkyBoxLongExposure";
	public static final String SKYBOX_CAMERA_EXPOSURE_SEC = "SkyBoxCameraExposureSec";
	public static final String SKYBOX_CAMERA_GAIN_ISO = "SkyBoxCameraGainISO";
	public static final String SKYBOX_CAMERA_FOCUS_M = "SkyBoxCameraFocusM";
	public static final int MODE_AUTO_EXPOSURE = 0;
	public static final int MODE_ALIGN_SCOPE = 1;
	/**
	 * Shares the value 1 with MODE_ALIGN_SCOPE, but is only ever stored in exposureMode, while
	 * MODE_ALIGN_SCOPE is stored in currentMode.
	 */
	public static final int MODE_LONG_EXPOSURE = 1;
	public static final int MODE_CENTER_CAMERA_OR_ASSIST = MODE_AUTO_EXPOSURE;
	/**
	 * Set by the constructor and cleared in onStop, so it refers to the most recently constructed
	 * instance that has not yet stopped.
	 */
	public static SkyBoxCameraFragment currentInstance = null;
	private static final String TAG = "SkyBoxCameraFragment";  // For debug

	private int setupAssistantPage;
	private boolean showSetupAssistant;
	/**
	 * When set, saving the alignment also connects the scope and pops back to the first fragment
	 * instead of just one level.
	 */
	private boolean needsConnect;
	private Button applyButton;
	private Button backButton;
	private TextureView textureView;
	private AlignmentScrollView alignmentScrollView;
	private ImageView longExposureImageView;
	private TextView instructionsTextView;
	private ImageView crossHairVertical;
	private ImageView crossHairHorizontal;
	private CheckBox longExposureCheckBox;
	private ImageButton cameraHelpButton;
	private SkyBoxCameraUtility skyBoxCameraUtility;
	private TextureView.SurfaceTextureListener surfaceTextureListener;
	/**
	 * Cleared just before the saved checkbox state is restored, so that unchecking during the
	 * restore does not apply the settings a second time; the next checkbox change sets it back.
	 */
	private boolean doUpdateCameraSettings = true;
	/**
	 * Bounds of the sensor's ISO range, read in initializeCamera; they stay 0 when the range
	 * cannot be read.
	 */
	private int minGain = 0;
	private int maxGain = 0;
	/**
	 * Used as the far end of the focus slider mapping; it is read from the controller's camera
	 * features.
	 */
	private float minFocus = 0;
	private WebView webView;
	private int currentMode = MODE_CENTER_CAMERA_OR_ASSIST;
	private TextView autoAdjustStatusTextView;
	private String autoAdjustStatusMessage;
	private TextView exposureTextView;
	private TextView focusTextView;
	private TextView gainTextView;
	private TextView exposureValueTextView;
	private TextView focusValueTextView;
	private TextView gainValueTextView;
	private SeekBar exposureSeekBar;
	private SeekBar focusSeekBar;
	private SeekBar gainSeekBar;
	private HistogramView histogram;
	private Button defaultsButton;
	public boolean advancedCamera = false;

	private int exposureMode = MODE_AUTO_EXPOSURE;

	public SkyBoxCameraFragment()
	{
		currentInstance = this;
	}

	@Override
	public void onClick(View view)
	{
		if (view == backButton)
		{
			if (currentMode == MODE_ALIGN_SCOPE)
			{
				// Leaving alignment returns to the last assistant page, or to the camera page when
				// the assistant is off.
				setCalibrating(MODE_CENTER_CAMERA_OR_ASSIST, SETUPASSISTANT_PAGE_LAST);
			}
			else if (currentMode == MODE_CENTER_CAMERA_OR_ASSIST)
			{
				if (setupAssistantPage > SETUPASSISTANT_PAGE_FIRST && showSetupAssistant)
				{
					setCalibrating(MODE_CENTER_CAMERA_OR_ASSIST, setupAssistantPage-1);
				}
				else
				{
					// Shown as Cancel by updateUIForCalibrateChange whenever this branch is the
					// one that will run.
					popFragment();
				}
			}
		}
		else if (view == applyButton)
		{
			if (currentMode == MODE_CENTER_CAMERA_OR_ASSIST)
			{
				// With the assistant off, the page is always the camera page, so Apply goes
				// straight to alignment.
				if (showSetupAssistant && setupAssistantPage != SETUPASSISTANT_PAGE_LAST)
				{
					setCalibrating(MODE_CENTER_CAMERA_OR_ASSIST, setupAssistantPage+1);
				}
				else
					setCalibrating(MODE_ALIGN_SCOPE, SETUPASSISTANT_PAGE_LAST);
			}
			else if (currentMode == MODE_ALIGN_SCOPE)
			{
				final SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(getActivity());
				final SharedPreferences.Editor editor = prefs.edit();
				// The scroll offsets are truncated to whole pixels before they are saved.
				final int xOffset = (int) alignmentScrollView.xOffset;
				final int yOffset = (int) alignmentScrollView.yOffset;
				editor.putInt(SKYBOX_ALIGN_OFFSET_X, xOffset);
				editor.putInt(SKYBOX_ALIGN_OFFSET_Y, yOffset);
				int setupLaunchCount = prefs.getInt(SETUPASSISTANT_LAUNCH_COUNT_KEY, 0);
				// Counting completed alignments is what eventually stops the assistant from
				// opening by itself.
				editor.putInt(SETUPASSISTANT_LAUNCH_COUNT_KEY, ++setupLaunchCount);
				editor.commit();

				SkySafariActivity.currentInstance.skyBox.setAlignOffset(xOffset, yOffset);

				// The message is resolved before the fragment is popped, so the delayed alert only
				// needs the captured text and the activity.
				final Spanned msgHtml = Html.fromHtml(getString(R.string.skyBox_readyToLocate));
				if (needsConnect)
				{
					SkySafariActivity.scopeControl.connectScope();

					// Pop all the way back
					popToFragmentNamed(null);
				}
				else
				{
					popFragment();
				}
				if (showSetupAssistant)
				{
					// The 200 ms delay lets the pop take effect before the alert appears over the
					// previous screen.
					Utility.runAfterDelay(new Runnable() {
						public void run() {
							Utility.showAlert(SkySafariActivity.currentInstance, msgHtml.toString(), null).setMessage(msgHtml);
						}
					}, 200);
				}
			}
		}
		else if (view == cameraHelpButton)
		{
			showSetupAssistant = true;
			// Forcing the assistant on makes setCalibrating accept page 0 instead of jumping to
			// the camera page.
			setCalibrating(MODE_CENTER_CAMERA_OR_ASSIST, 0);
		}

		else if (view == defaultsButton)
		{
			// Each setter moves its slider, and the resulting onProgressChanged applies and saves
			// the value; the fallback is 2 s, ISO 1600 and focus 0.
			if (skyBoxCameraUtility.hasIdealSettings())
			{
				setExposureSeekBarProgress(skyBoxCameraUtility.idealExposure);
				setGainSeekBarProgress(skyBoxCameraUtility.idealISO);
				setFocusSeekBarProgress(skyBoxCameraUtility.idealFocus);

			}
			else
			{
				setExposureSeekBarProgress(2);
				setGainSeekBarProgress(1600);
				setFocusSeekBarProgress(0);
			}
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The choice is saved before updateCameraSettings runs, because that method reads the
		// exposure mode back from preferences.
		if (buttonView == longExposureCheckBox)
		{
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			final SharedPreferences.Editor editor = prefs.edit();

			if (isChecked)
			{
				exposureMode = MODE_LONG_EXPOSURE;
				editor.putBoolean(SKYBOX_LONG_EXPOSURE, isChecked);
				editor.commit();
				updateCameraSettings(false);
			}
			else
			{
				exposureMode = MODE_AUTO_EXPOSURE;
				editor.putBoolean(SKYBOX_LONG_EXPOSURE, isChecked);
				editor.commit();
				if (doUpdateCameraSettings)
					updateCameraSettings(false);
			}
			doUpdateCameraSettings = true;
		}
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
	{

		// Runs for programmatic setProgress calls as well as for drags, which is how the seek bar
		// setters apply their values.
		updateAdvancedCameraSettings(bar, progress);

	}

	public void onStartTrackingTouch(SeekBar bar)
	{

	}

	public void onStopTrackingTouch(SeekBar bar)
	{

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mainView = inflater.inflate(R.layout.skybox_camera, container, false);
		this.textureView = (TextureView)mainView.findViewById(R.id.skyBoxCamera_textureView);
		alignmentScrollView = (AlignmentScrollView)mainView.findViewById(R.id.skyBoxCamera_alignmentScrollView);
		webView = (WebView)mainView.findViewById(R.id.skyBoxCamera_webView);
		webView.setBackgroundColor(getActivity().getResources().getColor(R.color.blackAlpha33));

		webView.setWebViewClient(new SSWebViewClient()
		{
			public void onPageFinished(WebView view, String url)
			{
				// After each page load, the injected script reloads the first video element on the
				// page, if there is one.
				view.loadUrl("javascript:(function() { var v = document.getElementsByTagName('video')[0]; if (v) {v.load();} })()");
			}
		});

		// This overrides the callback to get the video to stretch fullscreen
		webView.setWebChromeClient(new FullscreenableChromeClient(getActivity()));

		final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(false);
        settings.setAllowFileAccess(true);

		crossHairVertical = (ImageView)mainView.findViewById(R.id.skyBoxCamera_crossHairVertical);
		crossHairHorizontal = (ImageView)mainView.findViewById(R.id.skyBoxCamera_crossHairHorizontal);
		longExposureImageView = (ImageView)mainView.findViewById(R.id.skyBoxCamera_longExposureImageView);
		instructionsTextView = (TextView)mainView.findViewById(R.id.skyBoxCamera_instructionsTextView);
		longExposureCheckBox = (CheckBox)mainView.findViewById(R.id.skyBoxCamera_longExposureCheckBox);
		cameraHelpButton = (ImageButton)mainView.findViewById(R.id.skyBoxCamera_helpButton);
		backButton = (Button)mainView.findViewById(R.id.skyBoxCamera_backButton);
		applyButton = (Button)mainView.findViewById(R.id.skyBoxCamera_applyButton);

		longExposureCheckBox.setOnCheckedChangeListener(this);
		cameraHelpButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Advanced mode swaps the long-exposure checkbox for the exposure, gain and focus sliders.
		advancedCamera = prefs.getBoolean("SkyBoxAdvancedCamera", false);

		exposureTextView = (TextView) mainView.findViewById(R.id.skyBoxCamera_exposureTextView);
		focusTextView = (TextView) mainView.findViewById(R.id.skyBoxCamera_focusTextView);
		gainTextView = (TextView) mainView.findViewById(R.id.skyBoxCamera_gainTextView);
		exposureValueTextView = (TextView) mainView.findViewById(R.id.skyBoxCamera_exposureValueTextView);
		focusValueTextView = (TextView) mainView.findViewById(R.id.skyBoxCamera_focusValueTextView);
		gainValueTextView = (TextView) mainView.findViewById(R.id.skyBoxCamera_gainValueTextView);
		exposureSeekBar  = (SeekBar) mainView.findViewById(R.id.skyBoxCamera_exposureSeekBar);
		focusSeekBar = (SeekBar) mainView.findViewById(R.id.skyBoxCamera_focusSeekBar);
		gainSeekBar = (SeekBar) mainView.findViewById(R.id.skyBoxCamera_gainSeekBar);
		autoAdjustStatusTextView = (TextView) mainView.findViewById(R.id.skyBoxCamera_autoAdjustStatusTextView);
		histogram = (HistogramView) mainView.findViewById(R.id.skyBoxCamera_histogram);

		defaultsButton = (Button)mainView.findViewById(R.id.skyBoxCamera_defaultsButton);
		defaultsButton.setOnClickListener(this);

		exposureSeekBar.setOnSeekBarChangeListener(this);
		focusSeekBar.setOnSeekBarChangeListener(this);
		gainSeekBar.setOnSeekBarChangeListener(this);


		surfaceTextureListener = new TextureView.SurfaceTextureListener()
		{
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
			{
				Log.d(TAG, "Surface texture available");
				initializeCamera();

				float sec;
				int iso;
				float focusM;
				doUpdateCameraSettings = false;
				// Restoring slider positions goes through onProgressChanged, which does nothing
				// until a camera controller exists.
				if (advancedCamera)
				{
					sec = prefs.getFloat(SKYBOX_CAMERA_EXPOSURE_SEC, 2);
					iso = prefs.getInt(SKYBOX_CAMERA_GAIN_ISO,1600);
					focusM = prefs.getFloat(SKYBOX_CAMERA_FOCUS_M,0);
					setExposureSeekBarProgress(sec);
					setGainSeekBarProgress(iso);
					setFocusSeekBarProgress(focusM);
				}
				else
				{
					final boolean longExposure = prefs.getBoolean(SKYBOX_LONG_EXPOSURE, false);
					longExposureCheckBox.setChecked(longExposure);
					if (longExposure)
						exposureMode = MODE_LONG_EXPOSURE;
					else
						exposureMode = MODE_AUTO_EXPOSURE;
				}

				// Applies the stored settings once the controls have been restored.
				updateCameraSettings(false);
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
			{
				// Returning false tells TextureView not to release the SurfaceTexture itself.
				return false;
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
			{
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface)
			{
			}
		};

		textureView.setSurfaceTextureListener(surfaceTextureListener);

		final int cnt = prefs.getInt(SETUPASSISTANT_LAUNCH_COUNT_KEY, 0);
		// Example: with a launch count of 2 the first screen shows the assistant, but a second
		// screen in the same process does not unless always-show is set.
		showSetupAssistant = (cnt < SETUPASSISTANT_AUTOSHOW_CNT && !setupAssistantAlreadyShown) || getAlwaysShowSetupAssistant();
		setupAssistantAlreadyShown = true;

		// Starts on page 0 with the assistant shown, or on the camera page without it.
		setCalibrating(MODE_CENTER_CAMERA_OR_ASSIST);

		// Blocks dim/screen off
		AppActivity.currentActivity.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);

		return mainView;
	}

	public void onResume()
	{
		super.onResume();
		// On first creation there is no utility yet, so camera start is left to the surface
		// listener.
		if (skyBoxCameraUtility == null || skyBoxCameraUtility.getCameraController() == null)
			return;

		skyBoxCameraUtility.getCameraController().openBackgroundThread();

		if (this.textureView.isAvailable())
		{
			// Builds a fresh utility and controller when the surface survived the pause.
			initializeCamera();
		}
		else
			textureView.setSurfaceTextureListener(surfaceTextureListener);
	}



	@Override
	public void onStop()
	{
		// Remove screen on flag
		AppActivity.currentActivity.getWindow().setFlags(0, LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onStop();
		// Stops the stacking handler and destroys the controller.
		closeCamera();
		currentInstance = null;
	}
	private void initializeCamera()
	{
		// Without permission nothing is built, and skyBoxCameraUtility keeps its previous value.
		if (SkyBoxCameraUtility.checkPermissions(getActivity()))
		{
			skyBoxCameraUtility = new SkyBoxCameraUtility(getActivity(), 0, null, this);
			SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
			skyBoxCameraUtility.determineCamera();
			skyBoxCameraUtility.createImageGallery(getActivity());
			// The controller is created only after determineCamera, and the preview texture and
			// display orientation are applied before the camera is opened below.
			skyBoxCameraUtility.createCameraController();
			alignmentScrollView.setCameraController(skyBoxCameraUtility.getCameraController());
			skyBoxCameraUtility.getCameraController().setPreviewTexture(surfaceTexture);
			CameraUtils.setCameraDisplayOrientation(getActivity(), skyBoxCameraUtility.getCameraController(), skyBoxCameraUtility.hardwareSupportsCamera2);
			try
			{
				int cameraId = skyBoxCameraUtility.getCameraController().getCameraId();
				CameraManager manager2 = (CameraManager) getActivity().getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
				// The Camera2 lookup uses the controller's numeric id as a string, which is the
				// form CameraManager expects.
				CameraCharacteristics characteristics = manager2.getCameraCharacteristics(Integer.toString(cameraId));
				Range<Integer> range = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
				if (range != null)
				{
					minGain = range.getLower();
					maxGain = range.getUpper();
				}
				minFocus = skyBoxCameraUtility.getCameraController().getCameraFeatures().minimum_focus_distance;
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
			catch (CameraAccessException e)
			{
				e.printStackTrace();
			}
			// Sets the preview and picture sizes before openCamera, since updateCuration is true
			// here.
			updateCameraSettings(true);
			skyBoxCameraUtility.getCameraController().openBackgroundThread();
			skyBoxCameraUtility.getCameraController().openCamera();
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The camera is built only for request code 7000, and only when the handler reports that
		// the request succeeded.
		if (requestCode == 7000 && SkyBoxCameraUtility.handlePermissionsCheckResult(getActivity(), requestCode, permissions, grantResults))
			initializeCamera();
	}

	private void updateCameraSettings(boolean updateCuration)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final float sec = prefs.getFloat(SKYBOX_CAMERA_EXPOSURE_SEC,2);
		final int iso = prefs.getInt(SKYBOX_CAMERA_GAIN_ISO,1600);
		final float focusM = prefs.getFloat(SKYBOX_CAMERA_FOCUS_M,0);
		// Preferences are the source of truth: exposureMode is updated from them even when no
		// camera exists yet.
		final int mode = prefs.getBoolean(SKYBOX_LONG_EXPOSURE, false) ? MODE_LONG_EXPOSURE : MODE_AUTO_EXPOSURE;
		final boolean advanced = prefs.getBoolean("SkyBoxAdvancedCamera", false);

		exposureMode = mode;

		if (skyBoxCameraUtility == null || skyBoxCameraUtility.getCameraController() == null)
			return;

		if (updateCuration)
		{
			skyBoxCameraUtility.getCameraController().setPreviewSize(1280, 720);
			skyBoxCameraUtility.getCameraController().setPictureSize(1280, 720);
			// The utility's resolution comes from the size the controller actually reports, which
			// later sets the default alignment offset.
			skyBoxCameraUtility.setResolution(skyBoxCameraUtility.getCameraController().getPictureSize());
		}

		// Stops any running stack before the camera is reconfigured.
		skyBoxCameraUtility.stopHandler();

		skyBoxCameraUtility.getCameraController().clearFocusAndMetering();
		skyBoxCameraUtility.getCameraController().setManualFocus(false);
		skyBoxCameraUtility.getCameraController().setFocusDistance(focusM);

		if (mode == MODE_LONG_EXPOSURE || advanced)
		{
			// Each frame is exposed for 500,000,000 ns (0.5 s), and frames are stacked for the
			// saved duration; for example 2 s becomes 2,000,000,000 ns, about four frames.
			skyBoxCameraUtility.setExposure(500000000);
			skyBoxCameraUtility.getCameraController().setExposureTime(skyBoxCameraUtility.getExposure());
			skyBoxCameraUtility.setStackDuration((long) (sec * 1000000000));
			skyBoxCameraUtility.getCameraController().setManualISO(true, iso);
			skyBoxCameraUtility.status = 0;
			skyBoxCameraUtility.stackExposure(textureView);
			textureView.setVisibility(View.VISIBLE);
			// Alpha 0 hides the live preview while keeping the view visible, and the stacked
			// result is shown in longExposureImageView instead.
			textureView.setAlpha(0.0f);
			longExposureImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			skyBoxCameraUtility.getCameraController().setManualISO(false, 0);
			textureView.setVisibility(View.VISIBLE);
			textureView.setAlpha(1.0f);
			longExposureImageView.setVisibility(View.INVISIBLE);
			// Returning to the live preview hides the stacked image and resets it to black.
			longExposureImageView.setImageResource(R.color.black);
		}
	}

	public void updateAdvancedCameraSettings(final SeekBar bar, int progress)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final boolean longExposure = prefs.getBoolean(SKYBOX_LONG_EXPOSURE, false);

		exposureMode = longExposure ? MODE_LONG_EXPOSURE : MODE_AUTO_EXPOSURE;

		if (skyBoxCameraUtility == null || skyBoxCameraUtility.getCameraController() == null)
			return;

		// Without advanced mode the slider values are neither saved nor applied.
		if (!advancedCamera)
			return;

		final SharedPreferences.Editor editor = prefs.edit();
		if (bar.getId() == R.id.skyBoxCamera_exposureSeekBar)
		{
			if (skyBoxCameraUtility != null)
				skyBoxCameraUtility.stopHandler();
			final double factor = 0.5f;
			// The exposure maps as 1 s plus 0.5 s per step, in nanoseconds: progress 2 gives
			// 2,000,000,000 ns, which is saved as 2.0 s and shown as 2000 ms.
			SkySafariActivity.currentInstance.skyBox.exposureTime = (long) (1000000000 * (1.0 + progress * factor));
			editor.putFloat(SKYBOX_CAMERA_EXPOSURE_SEC, SkySafariActivity.currentInstance.skyBox.exposureTime / 1000000000f);
			editor.commit();
			skyBoxCameraUtility.setStackDuration(SkySafariActivity.currentInstance.skyBox.exposureTime);
			// The per-frame exposure stays at the utility's value; only the stack length follows
			// the slider.
			skyBoxCameraUtility.getCameraController().setExposureTime(skyBoxCameraUtility.getExposure());
			skyBoxCameraUtility.stackExposure(textureView);
			exposureValueTextView.setText(String.format("%d ms", SkySafariActivity.currentInstance.skyBox.exposureTime / 1000000));
		}
		else if (bar.getId() == R.id.skyBoxCamera_focusSeekBar)
		{
			// Focus runs linearly from minFocus at progress 0 to 0 at progress 1000; for example,
			// minFocus 10 and progress 500 give 5, shown as 1/5 = 0.20 m.
			SkySafariActivity.currentInstance.skyBox.focus = minFocus - progress / 1000f * minFocus;
			editor.putFloat(SKYBOX_CAMERA_FOCUS_M, SkySafariActivity.currentInstance.skyBox.focus);
			editor.commit();
			skyBoxCameraUtility.getCameraController().setManualFocus(true);
			skyBoxCameraUtility.getCameraController().setFocusDistance(SkySafariActivity.currentInstance.skyBox.focus);
			focusValueTextView.setText(String.format("%.2f m", 1.0 / SkySafariActivity.currentInstance.skyBox.focus));
		}
		else if (bar.getId() == R.id.skyBoxCamera_gainSeekBar)
		{
			// Gain maps linearly across the sensor range; for example, range 100..3200 at progress
			// 48 gives 100 + 0.48 × 3100 = 1588.
			SkySafariActivity.currentInstance.skyBox.gain = (int) (minGain + progress / 100.0 * (maxGain - minGain));
			editor.putInt(SKYBOX_CAMERA_GAIN_ISO, SkySafariActivity.currentInstance.skyBox.gain);
			editor.commit();
			skyBoxCameraUtility.getCameraController().setManualISO(true, SkySafariActivity.currentInstance.skyBox.gain);
			gainValueTextView.setText(String.format("%d", SkySafariActivity.currentInstance.skyBox.gain));
		}
	}

	public boolean updateUIForCalibrateChange()
	{
		if (currentMode == MODE_CENTER_CAMERA_OR_ASSIST)
		{
			applyButton.setText(R.string.skyBox_next);
			// Back reads Cancel exactly when pressing it would pop the fragment.
			if (setupAssistantPage == SETUPASSISTANT_PAGE_FIRST || (setupAssistantPage == SETUPASSISTANT_PAGE_CAMERA && !showSetupAssistant))
				backButton.setText(R.string.generic_app_cancel);
			else
				backButton.setText(R.string.skyBox_back);
			if (setupAssistantPage == SETUPASSISTANT_PAGE_CAMERA)
				instructionsTextView.setText(R.string.skyBox_centerCamera);
			else
			{
				// Assistant pages other than the camera page load help files named after the page
				// number, with the CSS suffix appended and the URL localized.
				String url = "file:///skysafaridata/Help/EN/Setup" + setupAssistantPage + ".html" + Utility.getCSSFileString();
				webView.loadUrl(Utility.localizedUrl(url));

				if (setupAssistantPage == 0)
					instructionsTextView.setText(R.string.skyBox_setup0);
				else if (setupAssistantPage == 1)
					instructionsTextView.setText(R.string.skyBox_setup1);
				else if (setupAssistantPage == 2)
					instructionsTextView.setText(R.string.skyBox_centerCamera);
				else if (setupAssistantPage == 3)
					instructionsTextView.setText(R.string.skyBox_setup3);
				else if (setupAssistantPage == 4)
					instructionsTextView.setText(R.string.skyBox_setup4);
				else if (setupAssistantPage == 5)
					instructionsTextView.setText(R.string.skyBox_setup5);
			}
			// In assistant mode the alignment view is locked and reset, so every visit to
			// alignment starts from the stored offsets.
			crossHairHorizontal.setVisibility(View.INVISIBLE);
			crossHairVertical.setVisibility(View.INVISIBLE);
			alignmentScrollView.canMove(false);
			alignmentScrollView.reset();
			alignmentScrollView.clearCoordinatesTextView();

		}
		else if (currentMode == MODE_ALIGN_SCOPE)
		{
			crossHairHorizontal.setVisibility(View.VISIBLE);
			crossHairVertical.setVisibility(View.VISIBLE);
			alignmentScrollView.canMove(true);
			instructionsTextView.setText(R.string.skyBox_alignScope);
			backButton.setText(R.string.skyBox_back);
			applyButton.setText(R.string.generic_app_done);

			SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(getActivity());
			int xOffset = prefs.getInt(SKYBOX_ALIGN_OFFSET_X, Integer.MIN_VALUE);
			int yOffset = prefs.getInt(SKYBOX_ALIGN_OFFSET_Y, Integer.MIN_VALUE);
			// No saved offsets: compute a default from the camera's view angle
			if (xOffset == Integer.MIN_VALUE && yOffset == Integer.MIN_VALUE)
			{
				final double imgPxY0 = 15.0;
				// This branch uses skyBoxCameraUtility and its resolution, so the camera must
				// already be initialized.
				float xAngle = skyBoxCameraUtility.getCameraController().getCameraFeatures().view_angle_x;
				float yAngle = skyBoxCameraUtility.getCameraController().getCameraFeatures().view_angle_y;
				float greatestViewAngle = xAngle > yAngle ? xAngle : yAngle;
				yOffset = -(int)((Math.max(skyBoxCameraUtility.resolution.height, skyBoxCameraUtility.resolution.width) * imgPxY0) / greatestViewAngle);
				xOffset = 0;
			}
			alignmentScrollView.setOffset(xOffset, yOffset);
		}
		// The help web view and the camera view are never shown together; the sliders stay hidden
		// in alignment mode even when advanced mode is on.
		boolean showWebView = currentMode == MODE_CENTER_CAMERA_OR_ASSIST && setupAssistantPage != SETUPASSISTANT_PAGE_CAMERA;
		webView.setVisibility(showWebView ? View.VISIBLE : View.GONE);
		alignmentScrollView.setVisibility(showWebView ? View.GONE : View.VISIBLE);
		cameraHelpButton.setVisibility(showWebView ? View.INVISIBLE : View.VISIBLE);
		longExposureCheckBox.setVisibility(!showWebView && !advancedCamera ? View.VISIBLE : View.GONE);
		setSlidersVisibility(!showWebView && advancedCamera && currentMode != MODE_ALIGN_SCOPE ? View.VISIBLE : View.INVISIBLE );

		// True only while currentMode is one of the two known modes.
		return (currentMode == MODE_CENTER_CAMERA_OR_ASSIST || currentMode == MODE_ALIGN_SCOPE);

	}
	private void closeCamera()
	{
		if (skyBoxCameraUtility != null)
		{
			// The stacking handler is stopped before the controller it uses is destroyed.
			skyBoxCameraUtility.stopHandler();
			skyBoxCameraUtility.destroyCameraController();
		}
	}

	public void onConfigured()
	{
		// Reapplies the stored settings once the controller reports that it is configured.
		updateCameraSettings(false);
	}

	public void onOpened()
	{
	}

	public void onDisconnected()
	{
	}

	public void onError()
	{
	}

	private void setSlidersVisibility(int slidersVisibility)
	{
		exposureTextView.setVisibility(slidersVisibility);
		focusTextView.setVisibility(slidersVisibility);
		gainTextView.setVisibility(slidersVisibility);
		exposureValueTextView.setVisibility(slidersVisibility);
		focusValueTextView.setVisibility(slidersVisibility);
		gainValueTextView.setVisibility(slidersVisibility);
		exposureSeekBar.setVisibility(slidersVisibility);
		focusSeekBar.setVisibility(slidersVisibility);
		gainSeekBar.setVisibility(slidersVisibility);
		autoAdjustStatusTextView.setVisibility(slidersVisibility);
		histogram.setVisibility(slidersVisibility);
		defaultsButton.setVisibility(slidersVisibility);
	}


	public void updateAutoAdjustStatus(float interval, int pic100Cnt, StringBuilder statusMessage)
	{
		// The message is kept in a field and shown later on the UI thread; when the fragment is
		// detached the update is dropped, and a null message leaves the old text in place.
		autoAdjustStatusMessage = statusMessage != null ? statusMessage.toString() : null;
		Activity activity = getActivity();
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (autoAdjustStatusMessage != null)
					autoAdjustStatusTextView.setText(autoAdjustStatusMessage);
			}
		});
	}

	public void setExposureSeekBarProgress(float sec)
	{
		int progress;
		// Inverse of the exposure mapping: 2 s gives (2 − 1) × 2 = 2.
		progress = (int)((sec - 1) * 2.0);

		// setProgress with an unchanged value triggers no callback, so the label is written here
		// instead.
		if (progress == exposureSeekBar.getProgress())
			exposureValueTextView.setText(String.format("%d ms", (int)(sec * 1000)));
		else
			exposureSeekBar.setProgress(progress);
	}

	public void setGainSeekBarProgress(int iso)
	{
		// Integer inverse of the gain mapping, which needs maxGain > minGain. Both stay 0 when the
		// sensitivity range was never read, and then the slider is left as it is. Example: with a
		// range of 100..3200, ISO 1600 gives 150000/3100 = 48.
		if (maxGain == minGain)
			return;
		int progress = (iso - minGain) * 100 / (maxGain - minGain);
		// With the slider already at this position, the label shows the gain that was last stored
		// in skyBox rather than the iso argument.
		if (progress == gainSeekBar.getProgress())
			gainValueTextView.setText(String.format("%d", SkySafariActivity.currentInstance.skyBox.gain));
		else
			gainSeekBar.setProgress(progress);
	}

	public void setFocusSeekBarProgress(float distance)
	{
		int progress;
		// Inverse of the focus mapping: with minFocus 10, a distance of 5 gives (1 − 0.5) × 1000 =
		// 500, and a distance of 0 gives 1000.
		progress = (int)((1.0 - distance / minFocus) * 1000.0 );
		if (progress == focusSeekBar.getProgress())
			focusValueTextView.setText(String.format("%.2f m", 1.0 / distance));
		else
			focusSeekBar.setProgress(progress);
	}

	public void updateHistogram(final int[] histogramData)
	{
		// Histogram data may arrive off the UI thread, so the view is updated through the
		// activity's UI thread.
		SkySafariActivity.currentInstance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				histogram.updateData(histogramData);
			}
		});
	}

	/**
	 * Uses the activity's default preferences, so it works without a fragment instance.
	 */
	public static boolean getAlwaysShowSetupAssistant()
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		return prefs.getBoolean(SETUPASSISTANT_KEY, false);
	}

	public static void setAlwaysShowSetupAssistant(boolean alwaysShow)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(SETUPASSISTANT_KEY, alwaysShow);
		editor.commit();
	}

	public void setNeedsConnect(boolean needsConnect)
	{
		// Must be set before Apply is pressed in alignment mode, where it is read.
		this.needsConnect = needsConnect;
	}

	public void setCalibrating(int mode)
	{
		// Starts the new mode on the first page, which becomes the camera page when the assistant
		// is off.
		this.currentMode = mode;
		setCalibrating(mode, SETUPASSISTANT_PAGE_FIRST);
	}

	public int 	getCurrentMode()
	{
		return currentMode;
	}

	public void setCalibrating(int mode, int pageNumber)
	{
		this.currentMode = mode;
		// The requested page is ignored unless the assistant is showing; otherwise only the camera
		// page is used.
		if (showSetupAssistant)
			setupAssistantPage = pageNumber;
		else
			setupAssistantPage = SETUPASSISTANT_PAGE_CAMERA;
		updateUIForCalibrateChange();
	}
}
