package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import androidx.core.view.OnApplyWindowInsetsListener;
import com.norvelin.skysafari.gpbl.GPBLManager;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserDataListener;
import com.norvelin.skysafari.scparse.UserObservingStatus;

// HUD, compass, sky-object selection and navigation-menu handling.
public class SkySafariActivity extends 	
	AppActivity
	implements Constants, 
			   DialogInterface.OnDismissListener,
               MediaPlayer.OnCompletionListener,
               View.OnClickListener,
               View.OnLayoutChangeListener,
               OnApplyWindowInsetsListener,
               PopupMenu.OnMenuItemClickListener,
               PopupWindow.OnDismissListener,
               ObservingListPickedListener,
               UserDataListener,
		ElementsDownloaderCallback,
		TimeFlow.OnJulianDateChangedListener,
		TimeFlow.OnTimeFlowChangedListener
{

	RelativeLayout cordFovContainer;
	
	private boolean isFullscreen;
	FrameLayout toggleFullscreenFl;
	LinearLayout zoomButtons;
	View edgeButtons;
	TextView centerCoordsLabel;
	TextView fovLabel;
	TextView fpsLabel;
	TextView locationLabel;
	SkyBox skyBox;
	Button skyBoxInfoBtn;
	ViewAnimator statusBar;
	FrameLayout toggleSkyCastButtonSubContainer;
	SSButton toggleSkyCastButton;
	SSTextView skyCastFollowersBadge;
	HorizontalScrollView mainToolbar;
	LinearLayout mainNavigationSubLl;
	View centerButtons;


	SensorFusion sensorFusion;
	ChartView chartView;
	ScopeController scopeViewController;

	SSButton navigationSubSkyCast;
	SSButton navigationSubOneSky;
	SSButton navigationSubNight;

	SSButton itemsBtn;
	SSButton cosmosCollectionBtn;
	SSTextView oneSkyActiveUsersBadge;
	SSButton oneSkyButton;
	FrameLayout toggleOneSkyButtonSubContainer;

	boolean compassOn;	
	static SkySafariActivityScopeControl scopeControl;
	Settings settings;
	

	private void changeSkyButtonColors(int radarState) {
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = this.getTheme();
		// Any other state resolves no attribute, so typedValue.data keeps its default of 0 and
		// that color is applied to all six backgrounds.
		if (radarState == 100) {
			theme.resolveAttribute(R.attr.colorSkyButtonSkyCasting, typedValue, true);
		}
		else if (radarState == 300) {
			theme.resolveAttribute(R.attr.colorSkyButtonError, typedValue, true);
		}
		else if (radarState == 200) {
			theme.resolveAttribute(R.attr.colorSkyButtonFollowing, typedValue, true);
		}
		int primaryColor = typedValue.data;
		Utility.updateGradientDrawable((GradientDrawable)skyCastFollowersBadge.getBackground(), primaryColor,true);
		Utility.updateGradientDrawable((GradientDrawable)toggleSkyCastButton.getBackground(), primaryColor,false);
		Utility.updateGradientDrawable((GradientDrawable)toggleSkyCastButtonSubContainer.getBackground(), primaryColor,false);
		Utility.updateGradientDrawable((GradientDrawable)oneSkyActiveUsersBadge.getBackground(), primaryColor,true);
		Utility.updateGradientDrawable((GradientDrawable)oneSkyButton.getBackground(), primaryColor,false);
		Utility.updateGradientDrawable((GradientDrawable)toggleOneSkyButtonSubContainer.getBackground(), primaryColor,false);
	}

	@Override
	public void onJulianDateChanged(double jd) {
		timeDateChanged();
	}

	public void updateForCompass() {
		if (compassOn) {
			Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// Holds the renderer's lock so the nine chart-center values are set in one step with
			// respect to any other code locking the renderer.
			synchronized (chartView.renderer) {
				double fm[] = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
				double c0[] = { 1, 0, 0 };
				double c1[] = { 0, 1, 0 };
				double c2[] = { 0, 0, 1 };
				// The rotation sensor's matrix is used when present and valid; otherwise the
				// smoothed accelerometer/magnetometer matrix. Both are read as three rows of
				// three: the first row, negated, becomes c1, the second c0 and the third c2.
				if (sensorFusion.hasRotationSensor && sensorFusion.isRotationSensorMatrixValid()) {
					for (int i = 0; i < 3; i++) {
						c1[i] = -sensorFusion.rotationSensorMatrix[i+0];
						c0[i] = sensorFusion.rotationSensorMatrix[i+3];
						c2[i] = sensorFusion.rotationSensorMatrix[i+6];
					}
				}
				else {
					for (int i = 0; i < 3; i++) {
						c1[i] = -sensorFusion.smoothedAccMagSensorMatrix[i+0];
						c0[i] = sensorFusion.smoothedAccMagSensorMatrix[i+3];
						c2[i] = sensorFusion.smoothedAccMagSensorMatrix[i+6];
					}
				}
				// build fm with c0, c1, c2 as its columns
				fm[0] = c0[0];
				fm[1] = c1[0];
				fm[2] = c2[0];
				fm[3] = c0[1];
				fm[4] = c1[1];
				fm[5] = c2[1];
				fm[6] = c0[2];
				fm[7] = c1[2];
				fm[8] = c2[2];
				int rotation = display.getOrientation();
				// Every case passes fm's third row, negated, first. The other two rows swap and
				// change sign with each quarter turn of the display. Any other rotation value sets
				// nothing, but the center-changed notice and redraw below still run.
				switch (rotation) {
					case Surface.ROTATION_0:
						SkyChart
								.setChartCenterFromMatrix(
										-fm[6], -fm[7],
										-fm[8], -fm[0],
										-fm[1], -fm[2],
										fm[3], fm[4],
										fm[5]);
						break;
					case Surface.ROTATION_90:
						SkyChart
								.setChartCenterFromMatrix(
										-fm[6], -fm[7],
										-fm[8], fm[3],
										fm[4], fm[5],
										fm[0], fm[1],
										fm[2]);
						break;
					case Surface.ROTATION_180:
						SkyChart
								.setChartCenterFromMatrix(
										-fm[6], -fm[7],
										-fm[8], fm[0],
										fm[1], fm[2],
										-fm[3], -fm[4],
										-fm[5]);
						break;
					case Surface.ROTATION_270:
						SkyChart
								.setChartCenterFromMatrix(
										-fm[6], -fm[7],
										-fm[8], -fm[3],
										-fm[4],-fm[5],
										-fm[0], -fm[1],
										-fm[2]);
						break;
				}
			}
			centerCoordsChanged();
			chartView.setNeedsDisplay();
		}
	}

	public void updateForGyros() {
		if (SkySafariApp.SKY_BOX) {
			if (skyBox != null) {
				skyBox.processMotion(this);
			}
		}
	}

	public void updateFPS(float fps) {
			fpsLabel.setText(String.format("FPS: %.1f",fps));
	}

	public void updateHUD() {
		if (SkySafariApp.SKY_BOX) { // box version has its own display in the button
			return;
		}
		if (settings.isShowHUDAlways()) {
			int coordMode = SkyChart.getCoordinates();
			double centerLong = SkyChart.getCenterLongitude();
			double centerLat = SkyChart.getCenterLatitude();
			double degPerPixel = AstroLib.RAD_TO_DEG(SkyChart.pixelsToRadians(1.0f));
			String centerLongStr;
			String centerLatStr;
			String coordsStr;
			if (coordMode == 2) { // alt-az
				String cardinalStr = SkyChart.azimuthToCardinalDirection(centerLong,true);
				// Refraction is added to the displayed altitude only in alt-az mode, and only when
				// the chart has refraction turned on.
				if (SkyChart.getRefraction()) {
					centerLat += AstroLib.AARefractionAngle(centerLat, 1010, 10.0, true);
				}
				// A threshold of 1/60 degree per pixel is one arcminute per pixel. Any coarser
				// zoom shows plain degrees with one decimal, e.g. 45.0º, instead of the full
				// formatted angle.
				boolean coarse = degPerPixel > 1.0/60.0;
				if (coarse) {
					centerLongStr = String.format("%.1f\u00ba",AstroLib.RAD_TO_DEG(centerLong));
					centerLatStr = String.format("%.1f\u00ba",AstroLib.RAD_TO_DEG(centerLat));
				}
				else {
					centerLongStr = SkyChart.formatAzimuth(centerLong);
					centerLatStr = SkyChart.formatAltitude(centerLat);
				}
				coordsStr = String.format(getString(R.string.skysafari_diraltazformat), cardinalStr, centerLongStr, centerLatStr);
			}
			else if (coordMode == 1) { // equatorial
				if (degPerPixel > 1.0/60.0) {
					centerLongStr = SkyChart.formatHourAngle(centerLong,2);
					centerLatStr = SkyChart.formatLatitude(centerLat,6);
				}
				else {
					centerLongStr = SkyChart.formatRightAscension(centerLong);
					centerLatStr = SkyChart.formatDeclination(centerLat);
				}
				coordsStr = String.format(getString(R.string.skysafari_radecformat), centerLongStr, centerLatStr);
			}
			else {
				if (degPerPixel > 1.0/60.0) {
					centerLongStr = String.format("%.1f\u00ba",AstroLib.RAD_TO_DEG(centerLong));
					centerLatStr = String.format("%.1f\u00ba",AstroLib.RAD_TO_DEG(centerLat));
				}
				else if (coordMode == 3) { // ecliptic
					centerLongStr = SkyChart.formatEclipticLongitude(centerLong);
					centerLatStr = SkyChart.formatEclipticLatitude(centerLat);
				}
				else {
					centerLongStr = SkyChart.formatGalacticLongitude(centerLong);
					centerLatStr = SkyChart.formatGalacticLatitude(centerLat);
				}
				coordsStr = String.format(getString(R.string.skysafari_lonlatformat), centerLongStr, centerLatStr);
			}
			centerCoordsLabel.setText(coordsStr);
			double widthInDeg = AstroLib.RAD_TO_DEG(SkyChart.getWidthAngle());
			double heightInDeg = AstroLib.RAD_TO_DEG(SkyChart.getHeightAngle());
			// Degrees are used if either side reaches 1º; otherwise both sides are shown in
			// arcminutes, e.g. 0.5º x 0.25º prints as "30.0' x 15.0'".
			if (widthInDeg >= 1.0 || heightInDeg >= 1.0) {
				fovLabel.setText(String.format("%4.1f\u00ba x %4.1f\u00ba",widthInDeg,heightInDeg));
			}
			else {
				fovLabel.setText(String.format("%4.1f' x %4.1f'",widthInDeg*60,heightInDeg*60));
			}
		}
		else {
			centerCoordsLabel.setText("");
			fovLabel.setText("");
		}
		// The orbit position label is refreshed even when the HUD coordinates are hidden.
		if (SkyChart.inOrbitMode()) {
			updateOrbitModePositionInfo();
		}
	}

	public void updateHUDAfterDraw() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				updateHUD();
			}
		};
		// Queued on the renderer instead of being run on this call.
		chartView.renderer.addRunnable(r);
	}

	public void updateOrbitModePositionInfo() {
			if (SkyChart.inOrbitMode()) {
				SkyObject so = SkyChart.getHomeObject();
				String sohName = SkyChart.getSkyObjectName(so.cSkyObjectPtr, false);
				String latStr = SkyChart.formatEclipticLatitude(SkyChart.getHomeOffsetLatitude());
				String lonStr = SkyChart.formatEclipticLongitude(SkyChart.getHomeOffsetLongitude());
				String distStr = AstroLib.DistanceString(SkyChart.getHomeOffsetDistance());
				String positionStr;

				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);

				// Only landscape tablets (width greater than height) have room for the longitude
				// and latitude as well as the distance.
				if (isRunningOnTablet(this) && size.x > size.y) { // landscape tablets only
					positionStr = String.format(getString(R.string.skysafari_fromlatlon), distStr, sohName, lonStr, latStr);
				}
				else {
					positionStr = String.format(getString(R.string.skysafari_fromsormay), distStr, sohName);
				}
				locationLabel.setText(positionStr);
			}
	}

	public void updateSelectedObject() {
		if (scopeViewController != null)
			scopeViewController.updateSelectedObject();
		SkyObject so = SkyChart.getSelectedObject();
		// The meteor-shower timer runs only while a meteor shower is selected; any other
		// selection, or none, stops it.
		if (so != null && so.getType(so.cSkyObjectPtr) == SkyObject.TYPE_METEOR_SHOWER)
			startMeteorShowerTimer();
		else
			stopMeteorShowerTimer();
		// Every new selection clears any pending slew to the chart center.
		SkySafariActivity.scopeControl.slewToChartCenter = false;
		SkyObjectID soid = SkyChart.getSelectedObjectID();
		if (SkySafariApp.SKY_BOX) {
			String oName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), soid,
					SkyObject.kObjectNameStyleCommonThenCatalog);
			skyBoxInfoBtn.setText(oName);
			new Rect();
			// The width uses the upper-cased name plus 40 dp and 30 more pixels. For example, 100
			// px of text at density 2 gives 100 + 80 + 30 = 210 px.
			float width = skyBoxInfoBtn.getPaint().measureText(oName.toUpperCase());
			ViewGroup.LayoutParams params = skyBoxInfoBtn.getLayoutParams();
			params.width = (int) (width + 40
					* getResources().getDisplayMetrics().density + 20 + 10);
			skyBoxInfoBtn.setLayoutParams(params);
			if (skyBox != null && skyBox.isTrackingActive()) {
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
				boolean autoZoom = sharedPref.getBoolean("SkyBoxAutoZoomKey", true);
				if (autoZoom)
					SkyChart.setSkyBoxAutoZoom(true);
				// Set 10 seconds ahead of now.
				skyBox.lastSelObjTime = System.currentTimeMillis() + 10000;
			}
		}
		// Audio keeps playing only if it belongs to the newly selected object.
		if (!SkySafariAudio.getInstance().isCurrentAudioForObject(soid))
			SkySafariAudio.getInstance().stopAudio();
		ObjectListMgr.addSkyObjectIDToHistory(soid);
		UserObservingStatus uos = SCParseUser.currentUser().getUserObservingStatus();
		// The observing status can be null, so it is only updated when present.
		if (null != uos) {
			uos.observingStatusUpdate();
		}
	}

	public void updateUIAfterPurchase() {
		if (GPBLManager.isGPBLPurchased("com.norvelin.skysafari5.cosmosbundle")) {
			cosmosCollectionBtn.setVisibility(View.GONE);
			// The toolbar is laid out again so the remaining buttons fill the space of the hidden
			// one.
			layoutToolbar();
		}
	}

	@Override
	public void onTimeFlowChanged(boolean update) {
        // This has no effect unless the chart is in real-time mode.
        if (chartView.settings.isRealTime()) {
			if (update)
				stopUpdateTimer();
			else
				startUpdateTimer();
        }
	}

	private void updateMainNavSubButtonLabelsAndIcons(){
		// Each label names the action the button will take, so it shows the opposite of the
		// current state.
		if(SCParseUser.currentUser().getUserObservingStatus().isSkyCasting()){
			navigationSubSkyCast.setText(SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_stopskycasting_btn));
		}
		else{
			navigationSubSkyCast.setText(SCParse.inst().getStringFromOwner(R.string.scparse_observingstatus_skycast_btn));
		}
		if(SCParseUser.currentUser().getUserObservingStatusStatistics().queryingForObservingStatusStatistics()){
			navigationSubOneSky.setText(R.string.skysafari_onesky_turn_off);
		}
		else{
			navigationSubOneSky.setText(R.string.skysafari_onesky_turn_on);
		}
		if(isNightVision()){
			navigationSubNight.setText(R.string.skysafari_nighvision_disable);
		}
		else{
			navigationSubNight.setText(R.string.skysafari_nighvision);
		}
	}

	void setMainNavSubVisibility(boolean activate){
		setMainNavSubVisibility(activate, false);
	}

	void setMainNavSubVisibility(boolean activate, boolean animated){
	    if(activate){
	        // Labels are refreshed before the menu is shown so they match the current SkyCast,
	        // OneSky and night-vision states.
	        updateMainNavSubButtonLabelsAndIcons();
			itemsBtn.setIcon(getDrawable(R.drawable.v7_close_outlined));
        }
        else{
			itemsBtn.setIcon(getDrawable(R.drawable.btn_menu));
		}
		if (animated) {
			AnimationUtils.subMenuBottomAnim(mainNavigationSubLl, activate, 400);
		}
		else {
			this.mainNavigationSubLl.setVisibility(activate ? View.VISIBLE : View.GONE);
		}
	    // The center and edge buttons are hidden while the sub-menu is open and shown again when
	    // it closes.
	    centerButtons.setVisibility(activate ? View.GONE : View.VISIBLE);
	    edgeButtons.setVisibility(activate ? View.GONE : View.VISIBLE);
    }

	private void toggleFullScreen() {
		isFullscreen = !isFullscreen;
		// toggleFullscreenFl is the only one of these views that is visible in fullscreen; all the
		// others are hidden.
		toggleFullscreenFl.setVisibility(isFullscreen ? View.VISIBLE : View.GONE);
		statusBar.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
		cordFovContainer.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
		fpsLabel.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
		itemsBtn.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
		mainToolbar.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
		// Entering or leaving fullscreen always closes the navigation sub-menu.
		setMainNavSubVisibility(false);
		adjustNavButtonsForTheme();
	}

	public void setZoomButtonsVisibility(boolean visible) {
		zoomButtons.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

}
