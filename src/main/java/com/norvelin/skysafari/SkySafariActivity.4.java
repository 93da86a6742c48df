package com.norvelin.skysafari;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.io.File;

public class SkySafariActivity extends AppActivity implements
		Constants,
		DialogInterface.OnDismissListener, // view,intent callback
		MediaPlayer.OnCompletionListener,
		View.OnClickListener, // generic click callback
		View.OnLayoutChangeListener, // view callback
		OnApplyWindowInsetsListener,
		PopupMenu.OnMenuItemClickListener, // view popup menu item selected callback
		PopupWindow.OnDismissListener, // view popup menu dismissed callback
		ObservingListPickedListener,
		UserDataListener,
		ElementsDownloaderCallback,
		TimeFlow.OnJulianDateChangedListener,
		TimeFlow.OnTimeFlowChangedListener
{
	public static SkySafariActivity currentInstance;
	static SkySafariActivityScopeControl scopeControl;
	/**
	 * The number is part of the preference key, so changing it makes any timestamp saved under the
	 * old key unreadable.
	 */
	public static final String LAST_ORBIT_UPDATE_TIME_KEY = String.format("LastOrbitUpdateTime-%d",
			Integer.valueOf(100663296));

	SSButton apolloMissionsBtn;
	SSButton calendarBtn;
	SSButton centerBtn;
	TextView centerCoordsLabel;
	ChartView chartView;
	FrameLayout chartViewHolder;
	SSButton compassBtn;
	boolean compassOn;
	boolean compassOnFromButton;
	SSButton cosmosCollectionBtn;
	SSButton currentListBtn;
	TextView dateTimeLabel;
	SSButton downloadProgressBtn;
	CircularProgressIndicator downloadProgressIndicator;
	SSButton focuserBtn;
	TextView fovLabel;
	boolean haveDrawnChart;
	SSButton helpBtn;
	SSButton homeBtn;
	boolean ignoreBackButton;
	SSButton infoBtn;
	SSButton itemsBtn;
	private KeyboardLayoutListener keyboardLayoutListener;
	SSButton liveSkyBtn;
	TextView locationLabel;
	RelativeLayout mainContentView;
	LinearLayout mainNavigationSubLl;
	DisplayMetrics metrics;
	SSButton navigationSubFullscreen;
	SSButton navigationSubHelp;
	SSButton navigationSubNight;
	SSButton navigationSubOneSky;
	SSButton navigationSubSettings;
	SSButton navigationSubShare;
	SSButton navigationSubSkyCast;
	SSButton nightVisionBtn;
	SSButton observeBtn;
	ImageButton onScreenInfoBtn;
	SSButton oneSkyButton;
	SSButton recordBtn;
	SSButton scopeBtn;
	SplitSlewPad scopeLeftSlewPad;
	SplitSlewPad scopeRightSlewPad;
	SSButton searchBtn;
	SSButton selectionBtn;
	Settings settings;
	SSButton settingsBtn;
	SSButton shareBtn;
	Button skyBoxInfoBtn;
	ImageButton skyBoxMenuBtn;
	ImageButton skyBoxScopeBtn;
	ImageButton skyBoxSearchBtn;
	ImageButton skyBoxTonightBtn;
	ImageButton statusbarCompass;
	SSButton timeFlowBtn;
	SSButton toggleFullscreen;
	SSButton toggleSkyCastButton;
	SSButton toggleToolbarBtn;
	SSButton tonightBtn;
	boolean validLocation;
	VideoView videoView;
	WindowInsetsCompat windowInsets;
	private boolean isKeyboardVisible;
	private boolean isFullscreen;

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
		windowInsets = insets;

		final int navigationBarsAndStatusBars = WindowInsetsCompat.Type.navigationBars() |
				WindowInsetsCompat.Type.statusBars() |
				WindowInsetsCompat.Type.displayCutout();
		final Insets systemBarInsets = windowInsets.getInsets(navigationBarsAndStatusBars);
		// Unlike systemBarInsets, this gives the navigation bar size even while the bar is hidden,
		// so night vision can keep room for it.
		final Insets visibleNavigationBarInsets = windowInsets.getInsetsIgnoringVisibility(
				WindowInsetsCompat.Type.navigationBars());

		int left = systemBarInsets.left;
		int right = systemBarInsets.right;
		int top = systemBarInsets.top;
		// in night vision mode (not fullscreen), reserve room for the navbar even when it is hidden
		int bottom = isNightVision() && !isFullscreen
				? Math.max(systemBarInsets.bottom, visibleNavigationBarInsets.bottom)
				: systemBarInsets.bottom;
		Log.d("SkySafari", "onApplyWindowInsets: insets= " +
				systemBarInsets.left + " " +
				systemBarInsets.right + " " +
				systemBarInsets.top + " " +
				systemBarInsets.bottom
		);

		RelativeLayout contentView = mainContentView
				.findViewById(R.id.safeContentView);

		if (contentView != null) {
			// keep the content view clear of the system bars and display cutout
			contentView.setPadding(left,top,right,bottom);
		}

		if (isNightVision()) {
			if (windowInsets.isVisible(WindowInsetsCompat.Type.navigationBars()))
				Log.d("SkySafari", "onApplyWindowInsets: navbar visible in nightvision");
		}

		var keyboardVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
		// Nav buttons are re-themed only when keyboard visibility actually flips, not on every
		// inset pass.
		if (isKeyboardVisible != keyboardVisible) {
			isKeyboardVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
			Log.d("SkySafari", "onApplyWindowInsets: ime visible = " + isKeyboardVisible);
			adjustNavButtonsForTheme();
		}

		final FrameLayout contentViewNightVisionPadding =
				mainContentView.findViewById(R.id.contentView_nightVisionPadding);
		var params = contentViewNightVisionPadding.getLayoutParams();
		// The spacer view takes the full navigation bar height only in night vision outside
		// fullscreen; otherwise it collapses to 0.
		params.height = isNightVision() && !isFullscreen
				? visibleNavigationBarInsets.bottom
				: 0;
		contentViewNightVisionPadding.setLayoutParams(params);

		// The new bounds (all 0) always differ from the old ones (all 1), so the listener sees a
		// layout change on every inset pass, even when nothing moved.
		if (keyboardLayoutListener != null) {
			keyboardLayoutListener.onLayoutChange(
					v,
					0, // Left
					0, // Top
					0, // Right
					0, // Bottom
					1, // Old Left
					1, // Old Top
					1, // Old Right
					1  // Old Bottom
			);
		}

		return windowInsets;
	}

	public void locationChanged() {
		// The label is blanked when settings are not loaded, in orbit mode or on SKY_BOX. The
		// chart is still redrawn and validLocation is still set below.
		if (settings == null
				|| !settings.isSettingsLoaded()
				|| SkyChart.inOrbitMode()
				|| SkySafariApp.SKY_BOX)
		{
			if (locationLabel != null) {
				locationLabel.setText("");
			}
		}
		else {
			String locationName = settings.getLocationName();
			SkyObject home = SkyChart.getHomeObject();
			if (home != null) {
				Planet planet = SkyObject.GetPlanetPtr(home.cSkyObjectPtr);
				// A home planet whose number is not 3 shows its own name instead of the saved
				// location name.
				if (planet != null && planet.getNumber(planet.cSkyObjectPtr) != 3) {
					locationName = planet.getName(planet.cSkyObjectPtr);
				}
			}

			double longitude = SkyChart.getLongitude();
			double latitude = SkyChart.getLatitude();

			if (SkyChart.doAutoDaylightTime())
				SkyChart.setDaylightTimeRule(SkyChart.daylightTimeRuleForLocation(longitude, latitude));
			// The telescope's site is changed only while no telescope connection is open.
			if (!Telescope.isTelescopeOpen()) {
				Telescope.setLonLatZone(longitude, latitude, SkyChart.getCurrentTimeZone());
			}

			if (!SkySafariApp.SKY_SAFARI_LITE)
			{
				if (isRunningOnTablet(this)) {
					// Clears bit 0 of each format for this label only. The stored formats are
					// unchanged.
					int long_fmt = SkyChart.getLongitudeFormat() & ~1;
					int lat_fmt = SkyChart.getLatitudeFormat() & ~1;

					String longCoord = SkyChart.formatLongitude(longitude, long_fmt);
					String latCoord = SkyChart.formatLatitude(latitude, lat_fmt);
					locationLabel.setText(String.format("%s  %s %s", locationName, latCoord, longCoord));
				}
				else {
					locationLabel.setText(locationName);
				}
			}
			else {
				// SkySafari Lite: don't show coordinates
				locationLabel.setText(locationName);
			}
		}

		timeDateChanged();
		chartView.setNeedsDisplay();
		validLocation = true;

		if (SkySafariApp.SKY_BOX) {
			highlightSkyBoxObjectList(false);
		}
	}

	public void markOrbitalElementsUpToDate() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		// Stored as the string form of a double, so readers must parse it back.
		double now = AstroLib.AACurrentUTC();
		editor.putString(LAST_ORBIT_UPDATE_TIME_KEY, String.valueOf(now));
		// Synchronous, unlike apply(). The boolean result is ignored.
		editor.commit(); // immediately write changes to disk
	}

	// move files from the previous app version's external directory into this version's directories
	final void migrateFiles() {

		String newAppDirName = appExternalStorageName();
		// Every '6' in the directory name becomes '5', not only a version digit.
		String oldAppDirName = newAppDirName.replace("6", "5");
		File oldAppDir = new File(Utility.getExternalFilesDirFromActivity(this), oldAppDirName);

		migrateFilesFrom(oldAppDir);
	}

	/**
	 * Each folder is moved only when the old one exists and the new one does not, so once a new
	 * folder exists it is never filled from the old one again.
	 */
	private void migrateFilesFrom(File oldDir) {
		try {
			File oldFile;
			File newFile;

			// Saved Settings

			File newSavedSettingsDir = Utility.savedSettingsDir();
			File oldSavedSettingsDir = new File(oldDir, "Saved Settings");
			if (oldSavedSettingsDir.exists() && !newSavedSettingsDir.exists()) {
				newSavedSettingsDir.mkdir();

				String[] fileNames = oldSavedSettingsDir.list();
				for (int i=0; i<fileNames.length; i++) {
					oldFile = new File(oldSavedSettingsDir, fileNames[i]);
					newFile = new File(newSavedSettingsDir, fileNames[i]);

					Utility.copyFile(oldFile, newFile);

					// delete file
					try {
						Utility.deleteFile(oldFile);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			File newHorizonsDir = Utility.panoramasDir();
			File oldHorizonsDir = new File(oldDir, "Horizon Panoramas");
			if (oldHorizonsDir.exists() && !newHorizonsDir.exists()) {
				newHorizonsDir.mkdir();

				String[] fileNames = oldHorizonsDir.list();
				for (int i=0; i<fileNames.length; i++) {
					oldFile = new File(oldHorizonsDir, fileNames[i]);
					newFile = new File(newHorizonsDir, fileNames[i]);

					Utility.copyFile(oldFile, newFile);

					// delete file
					try {
						Utility.deleteFile(oldFile);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			File newSkyImagesDir = new File(Utility.localSkyImagesDirectory());
			File oldSkyImagesDir = new File(oldDir, "SkyImages");
			if (oldSkyImagesDir.exists() && !newSkyImagesDir.exists()) {
				newSkyImagesDir.mkdir();

				String[] fileNames = oldSkyImagesDir.list();
				for (int i=0; i<fileNames.length; i++) {
					oldFile = new File(oldSkyImagesDir, fileNames[i]);
					newFile = new File(newSkyImagesDir, fileNames[i]);

					Utility.copyFile(oldFile, newFile);

					// delete file
					try {
						Utility.deleteFile(oldFile);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			File newExternalDir = Utility.getExternalStorageDirForSkySafari();
			// Unlike the folders, these files are copied whenever the old file exists, whatever is
			// already at the new location.
			String[] fileNames = {"Celestron.dat", "History.txt"};
			for (int i=0; i<fileNames.length; i++) {
				oldFile = new File(oldDir, fileNames[i]);
				newFile = new File(newExternalDir, fileNames[i]);
				if (oldFile.exists()) {
					Utility.copyFile(oldFile, newFile);
					try {
						Utility.deleteFile(oldFile);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			// scan the new Saved Settings dir to update the cached list
			// of saved settings
			SavedSettingsMgr.scanForSavedSettings();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the session with the latest start at or before the chart's Julian date, not the wall
	 * clock. Returns null when parsing is unavailable or no session has started yet. On equal
	 * start dates the first one found is kept.
	 */
	public ObservingSession mostRecentSession()
	{
		if (!SCParse.doesParse())
			return null;

		ObservingSession mrs = null;
		double now = SkyChart.getJulianDate();
		for (ObservingSession session : UserData.currentUserData().getObservingSessions()) {
			double startDate = session.getStartJD();
			if (startDate <= now && (mrs == null || startDate > mrs.getStartJD()))
				mrs = session;
		}
		return mrs;
	}

	@Override
	public void observingListPicked(ObservingList list)
	{
		final SkyObjectID id = SkyChart.getSelectedObjectID();
		SkyObjectHashMap object = SkyObjectHashMap.createWithSkyObjectID(id);
		final String objectName = SkyChart.getSkyObjectName(id, true);

		// An object already in the list is not added twice; the user gets the failure alert
		// instead.
		if (!list.contains(object)) {
			list.addSkyObject(object, true);
			// The highlighted list on the chart is redrawn only when it is the list that changed.
			if (isListHighlighted(list.getListName()))
				refreshHighlightedList();
			Utility.showAlertWithoutButtons(
					this, null,
					String.format(getString(R.string.skysafari_addToListMsgSuccess), objectName, list.getTitle()),
					3000);
		}
		else {
			Utility.showAlert(this,
					getString(R.string.skysafari_addToListTitleFail),
					String.format(getString(R.string.skysafari_addToListMsgFail), objectName, list.getTitle()),
					null);
		}
	}

	protected void notImplemented() {
		Toast.makeText(this, R.string.skysafari_notImplemented, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		FragmentManager m = getFragmentManager();
		// Confirmation is asked only when no fragment is stacked, outside SKY_WEEK, in the primary
		// instance, and after the chart has drawn.
		if (m.getBackStackEntryCount() == 0) {
			// ask for confirmation before quitting
			if (!SkySafariApp.SKY_WEEK && isPrimaryInstance() && haveDrawnChart) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Cancel shares this listener and does nothing.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// disconnect the scope before the app quits
							if (SkySafariApp.SKY_BOX)
								scopeControl.disconnectScope();
							else if (Telescope.isTelescopeOpen())
								Telescope.closeTelescope();

							SkySafariActivity.super.onBackPressed();
						}
					}
				};

				SSAlertDialogBuilder builder = new SSAlertDialogBuilder(this);
				builder.setTitle(R.string.skysafari_exitapp);
				builder.setMessage(String.format(getString(R.string.skysafari_exitappdoublecheck), SkySafariApp.appName()));
				builder.setNegativeButton(getString(R.string.generic_app_cancel), listener);
				builder.setPositiveButton(R.string.generic_app_exit, listener);
				builder.show();
			}
			else {
				super.onBackPressed();
			}
		}
		else if (!ignoreBackButton) {
			CommonFragment.popFragment();
			FragmentManager m2 = currentInstance.getFragmentManager();
			int count = m2.getBackStackEntryCount();

			if (count > 0) {
				FragmentManager.BackStackEntry entry = m2.getBackStackEntryAt(count-1);
				String tag = entry.getName();
				if (tag != null) {
					Fragment f = m2.findFragmentByTag(tag);
					if (f != null && f instanceof SettingsMainFragment) {
						SettingsMainFragment s = (SettingsMainFragment)f;
						// A settings screen in master-child layout is popped too, so one back
						// press leaves both panes.
						if (s.isMasterChildLayout()) {
							CommonFragment.popFragment();
						}
					}
				}
			}
		}
	}

	@Override // View.OnClickListener
	public void onClick(View v) {
		// These first two checks stand apart from the else-if chain below, so they run before it
		// for every click.
		if (v == toggleFullscreen || v == navigationSubFullscreen) {
			toggleFullScreen();
		}

		if (v == itemsBtn) {
			setMainNavSubVisibility(mainNavigationSubLl.getVisibility() == View.GONE, true);
		}

		if (v == cosmosCollectionBtn) {
			showCosmosCollection();
		}
		else if (v == apolloMissionsBtn) {
			showApolloMissionsStore();
		}
		else if (v == searchBtn || v == skyBoxSearchBtn) {
			setMainNavSubVisibility(false);
			showSearch();
		}
		else if (v == infoBtn) {
			setMainNavSubVisibility(false);
			showObjectInfo();
		}
		else if (v == selectionBtn) {
			showSelectionMenu();
		}
		else if (v == observeBtn) {
			showObserveMenu();
		}
		else if (v == settingsBtn || v == navigationSubSettings) {
			setMainNavSubVisibility(false);
			showSettings();
		}
		else if (v == timeFlowBtn || v == dateTimeLabel) {
			setMainNavSubVisibility(false);
			toggleTimeFlow(true);
		}
		else if (v == scopeBtn) {
			toggleScopeControl(true);
		}
		else if (v == focuserBtn) {
			showFocuserControl();
		}
		else if (v == centerBtn) {
			centerSelectedObject();
		}
		else if (v == nightVisionBtn || v == navigationSubNight) {
			setMainNavSubVisibility(false);
			toggleNightVision();
		}
		else if (v == compassBtn || v == statusbarCompass) {
			// compassOnFromButton is set only when the tap turns the compass on; it is not cleared
			// when turning off.
			if (!compassOn) {
				compassOnFromButton = true;
			}

			toggleCompass(true);
		}
		else if (v == tonightBtn) {
			showTonightAtAGlance();
		}
		else if (v == helpBtn || v == navigationSubHelp) {
			setMainNavSubVisibility(false);
			showHelp();
		}
		else if (v == calendarBtn) {
			showCalendar();
		}
		else if (v == tonightBtn || v == skyBoxTonightBtn) {
			showTonightAtAGlance();
		}
		else if (v == homeBtn) {
			goHomeToEarth();
		}
		else if (v == currentListBtn) {
			handleListBtn();
		}
		else if (v == toggleToolbarBtn) {
			toggleToolbar();
		}
		else if (v == recordBtn) {
			// nothing to do
		}
		else if (v == downloadProgressBtn || v == downloadProgressIndicator) {
			SkySafariDataDownloadFragment fragment = new SkySafariDataDownloadFragment();
			CommonFragment.addFragment(fragment, R.id.mainContentView);
		}
		else if (v == centerCoordsLabel) {
			// Both coordinate popups open only in the primary instance, outside live adjust, and
			// only in the listed editions.
			if (isPrimaryInstance() && !chartView.isDoingLiveAdjust() &&
				(SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS)) {
					LeftPopupController controller = new LeftPopupController(this);
					controller.showLeftPopupPanel();
			}
		}
		else if (v == fovLabel) {
			// show popup controls
			if (isPrimaryInstance() && !chartView.isDoingLiveAdjust() &&
				(SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS)) {
					RightPopupController controller = new RightPopupController(this);
					controller.showRightPopupPanel();
			}
		}
		else if (v == toggleSkyCastButton || v == navigationSubSkyCast) {
			setMainNavSubVisibility(false, v == navigationSubSkyCast);
			toggleSkyCastMode();
		}
		else if (v == navigationSubOneSky) {
			setMainNavSubVisibility(false, true);
			toggleOneSkyMode();
		}
		else if (v == oneSkyButton) {
			oneSkyButtonTapped();
		}
		else if (v == shareBtn || v == navigationSubShare) {
			setMainNavSubVisibility(false, v == navigationSubShare);

			final ProgressDialog sharingProgress = ProgressDialog.show(this, null, this.getString(R.string.skysafari_screenshotpreparemsg));
			chartView.buildBitmapCache(new ChartView.BitmapBuiltListener() {
				@Override
				public void onBitmapBuilt(String filename, boolean success) {
					// Dismissed before the result is checked, so the dialog closes on success and
					// on failure.
					sharingProgress.dismiss();

					if (success && filename != null) {
						Uri uri = Uri.parse(filename);

						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						// Needed because the share sheet is started from a callback rather than
						// straight from the tap.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						intent.setType("image/png");
						startActivity(intent);
					}
					else {
						new SSAlertDialogBuilder(SkySafariActivity.this)
							.setTitle(SkySafariActivity.this.getString(R.string.skysafari_screenshoterrortitle))
							.setMessage(getString(R.string.skysafari_screenshoterrormsg))
							.setPositiveButton(getString(R.string.skysafari_screenshoterrorclosebutton), null)
							.show();
					}
				}
			});
		}
		else if (v == liveSkyBtn) {
			showLiveSky();
		}
		else if (v == onScreenInfoBtn || v == skyBoxInfoBtn) {
			showObjectInfo();
		}
		else if (v == skyBoxScopeBtn) {
			handleSkyBoxScopeBtn();
		}
		else if (v == skyBoxMenuBtn) {
			showSkyBoxMenu();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		chartViewHolder.removeView(videoView);
		// The chart was hidden while the video played; it must be shown again once the video view
		// is removed.
		chartView.setVisibility(View.VISIBLE);	// restore the hidden chartview
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		layoutToolbar();
		positionChartButtons();

		// Keyboard visibility is tracked here only in night vision; onApplyWindowInsets tracks it
		// in every mode.
		if (isNightVision()) {

			var keyboardVisible = newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO;
			if (isKeyboardVisible != keyboardVisible) {
				isKeyboardVisible = newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO;
				Log.d("SkySafari", "onConfigurationChanged: isKeyboardVisible = " + isKeyboardVisible);
				adjustNavButtonsForTheme();
			}
		}

		// Slew pads are resized only on phones, without tilt-to-slew, outside SKY_BOX.
		if (!isRunningOnTablet(this) && !settings.isScopeTiltToSlew() && !SkySafariApp.SKY_BOX) {

			// For example, with scaledDensity 2.0 the pads are 280 px tall in landscape and 520 px
			// in portrait.
			int pixels = (int) (metrics.scaledDensity * (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 140 : 260));

			ViewGroup.LayoutParams lp = scopeLeftSlewPad.getLayoutParams();
			lp.height = pixels;
			scopeLeftSlewPad.setLayoutParams(lp);

			lp = scopeRightSlewPad.getLayoutParams();
			lp.height = pixels;
			scopeRightSlewPad.setLayoutParams(lp);
		}

		// tell the fragments to adjust their position, since the on-screen
		// views could have moved or changed size
		FragmentManager m = getFragmentManager();
		if (m.getBackStackEntryCount() > 0) {
			Runnable adjustFragmentsRunnable = new Runnable() {
				@Override
				public void run() {
					// currentInstance is read when the runnable runs, not when it was posted.
					FragmentManager m = SkySafariActivity.currentInstance.getFragmentManager();
					int count = m.getBackStackEntryCount();
					// Walks the back stack from top to bottom. Entries without a tag, or that are
					// not CommonFragments, are skipped.
					while (count > 0) {
						FragmentManager.BackStackEntry entry = m.getBackStackEntryAt(count - 1);
						String tag = entry.getName();
						if (tag != null) {
							Fragment f = m.findFragmentByTag(tag);
							if (f != null) {
								if (f instanceof CommonFragment) {
									CommonFragment c = (CommonFragment) f;
									c.adjustFragmentPositionOnScreen();
								}
							}
						}
						count--;
					}
				}
			};

			// The 100 ms delay lets the new configuration lay out first, so fragments position
			// against the resized views.
			new Handler().postDelayed(adjustFragmentsRunnable, 100);
		}
	}

}
