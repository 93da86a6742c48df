package com.norvelin.skysafari;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.OnApplyWindowInsetsListener;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.EquipmentSettingsArrayMgr;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressWarnings("deprecation")
public class SkySafariActivity extends AppActivity
		implements
		Constants,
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
	public static SkySafariActivity currentInstance;

	/**
	 * These flags are static, so they survive activity recreation and reset only when the process
	 * restarts.
	 */
	private static boolean quickStartShown = false;
	private static boolean unlockShown = false;
	private static boolean brightMoonAlertShown = false;
	private static boolean userInformedDeviceIsIncompatible = false;

	private EquipmentSettings _selectedScopeSettings;
	private EquipmentSettings _temporaryScopeSettings;

	Settings settings;

	RelativeLayout mainContentView;

	private void checkForAnnouncement() {
		String urlStr = null;

		// Editions are checked in order and the first match wins. With no edition flag set, no
		// check is made.
		if (SkySafariApp.SKY_SAFARI_LITE)
			urlStr = "https://updates.example/updates/lite/android/announcement.txt";
		else if (SkySafariApp.SKY_SAFARI_PLUS)
			urlStr = "https://updates.example/updates/plus/android/announcement.txt";
		else if (SkySafariApp.SKY_SAFARI_PRO)
			urlStr = "https://updates.example/updates/pro/android/announcement.txt";
		else if (SkySafariApp.SKY_PORTAL)
			urlStr = "https://updates.example/updates/portal/android/announcement.txt";
		else if (SkySafariApp.STAR_SEEK)
			urlStr = "https://updates.example/updates/seek/android/announcement.txt";
		else if (SkySafariApp.STELLA_ACCESS)
			urlStr = "https://news.example/announcements/access/android/announcement.txt";
		else if (SkySafariApp.SKY_BOX)
			urlStr = "https://news.example/announcements/sense/android/announcement.txt";

		if (urlStr != null) {
			AnnouncementChecker announcementChecker = new AnnouncementChecker(this);
			announcementChecker.urlStr = urlStr;
			announcementChecker.execute();
		}
	}

	private void checkForExpiration() {
		Date expirationDate = new GregorianCalendar(2016, 7, 15).getTime();
		Date today = new Date();

		// Once the fixed date has passed, dismissing the alert closes the activity.
		if (today.after(expirationDate)) {
			DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			};
			String message = String.format(
					getString(R.string.skysafari_tel_versionexpired), SkySafariApp.appName());

			AlertDialog dialog = Utility.showAlert(this,
					getString(R.string.generic_app_expired),
					message,
					null);
			dialog.setOnDismissListener(listener);
		}
	}

	/** Inform the user of the device's SkyBox support level if necessary */
	void skyBoxDeviceCompatibilityCheckInformUser(final int skyBoxSupportLevelArg, final boolean finishStartupSequence)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final int curSupportLevel = sharedPreferences.getInt("SkyBoxSupportLevelKey", -1);
		AlertDialog dialog = null;
		DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Startup continues only for supported devices; level 0 ends the sequence here.
				if (finishStartupSequence && skyBoxSupportLevelArg != 0) {
					doPostLicenseTasks();
				}
			}
		};

		Log.d("SkySafari", "skyBoxDeviceCompatibilityCheckInformUser: curSupportLevel = " + curSupportLevel + ", newSupportLevel = " + skyBoxSupportLevelArg);

		// Level 0 is alerted at most once per process, through the static flag. Levels 1 and 2
		// alert only when they differ from the stored level. The stored level is -1 before the
		// first save, so the first check always alerts.
		if (skyBoxSupportLevelArg == 0) {
			if (!userInformedDeviceIsIncompatible) {
				userInformedDeviceIsIncompatible = true;
				Log.w("SkySafari", "SkyBox Support Level: Unsupported");

				String title = getString(R.string.skyBox_notCompatibleTitle);
				String msg = getString(R.string.skyBox_notCompatibleMsg);
				dialog = Utility.showAlert(this, title, msg, null);
			}
		} else if (skyBoxSupportLevelArg != curSupportLevel) {
			if (skyBoxSupportLevelArg == 2) {
				// Untested Support
				Log.d("SkySafari", "SkyBox Support Level: Untested Support");

				String title = getString(R.string.skyBox_untestedTitle);
				String msg = getString(R.string.skyBox_untestedMsg);
				dialog = Utility.showAlert(this, title, msg, null);

			} else if (skyBoxSupportLevelArg == 1) {
				Log.d("SkySafari", "SkyBox Support Level: Tested Support");

				String title = getString(R.string.skyBox_testedTitle);
				String msg = getString(R.string.skyBox_testedMsg);
				dialog = Utility.showAlert(this, title, msg, null);
			}
		}
		if (dialog != null) {
			dialog.setOnDismissListener(onDismissListener);
		} else {
			// With no alert to wait for, the listener runs at once so startup still proceeds.
			onDismissListener.onDismiss(null);
		}

		// The new level is stored even when no alert was shown, so a repeat of the same level
		// stays silent next time.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("SkyBoxSupportLevelKey",  skyBoxSupportLevelArg);
		editor.commit();
	}


	private void skyBoxDeviceCompatibilityCheckStart()
	{
		// Without camera permission nothing further happens here, including the post-license
		// tasks.
		if (SkyBoxCameraUtility.checkPermissions(this)) {
			// The camera check runs only on API 21 and above; older devices go straight to the
			// post-license tasks.
			if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) {
				SkyBoxCameraUtility utility = new SkyBoxCameraUtility(this, 0, null, null);
				utility.determineCamera();
				utility.createCameraController();
				StringBuilder errMsg = new StringBuilder();
				utility.checkSkyBoxSupportLevel(errMsg, true);
				// The camera controller exists only for the duration of the check.
				utility.destroyCameraController();
			} else {
				doPostLicenseTasks();
			}
		}
	}

	public void cleanUpTempFiles() {
		File dir = new File(Utility.getDocsDir());
		File[] allFiles = dir.listFiles();

		// listFiles returns null when the directory is missing or unreadable.
		if (allFiles == null)
			return;

		// Only top-level entries whose names start with "temp" are removed. Non-empty directories
		// fail to delete and are skipped silently.
		for (File file : allFiles) {
			if (file.getName().startsWith("temp")) {
				//noinspection ResultOfMethodCallIgnored
				file.delete();
			}
		}
	}

	public void configureToolbar() {
		if (!SkySafariApp.SKY_BOX) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Each entry is a visibility digit ("1" shown, "0" hidden) followed by the button tag,
			// with entries separated by semicolons. An empty order yields a single empty entry and
			// no buttons.
			String buttonsInfo = prefs.getString("ToolbarCustomization", currentInstance.getDefaultToolbarBtnOrder());
			String[] btnIds = buttonsInfo == null ? null : buttonsInfo.split(";");

			ViewGroup buttonsContainer = (ViewGroup) findViewById(R.id.main_toolbar_buttons);
			// Clearing first lets this run repeatedly without duplicating buttons.
			buttonsContainer.removeAllViews(); // remove all, and re-add result

			for (int ii = 0; btnIds != null && ii < btnIds.length; ii++) {
				String val = btnIds[ii];
				if (val.length() > 0) {
					Button btn = toolbarButtonWithTag(val.substring(1));
					// Buttons with alpha 0 are left out even when marked visible.
					if (btn != null && btn.getAlpha() != 0 && val.startsWith("1")) { // show button only if id says to do so.
						// A zero-width spacer with weight 1 precedes every button, so shown
						// buttons spread evenly across the bar.
						buttonsContainer.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
						buttonsContainer.addView(btn);
						btn.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		layoutToolbar();
		adjustToolbarColor();
	}

	private void createDocumentsDir() {
		final String externalStorageName43 = appExternalStorageName();
		File dirFor43 = Utility.getExternalStorageDirForSkySafari();
		//noinspection ResultOfMethodCallIgnored
		dirFor43.mkdir();

		File savedSettingsDirFor43 = Utility.savedSettingsDir();
		File panoramasDir = Utility.panoramasDir();
		File localSkyImagesDir = new File(Utility.localSkyImagesDirectory());

		File dirFor4x = new File(Environment.getExternalStorageDirectory(), externalStorageName43);

		// If any app folder is missing but the old folder exists, migrate its files
		if ((!savedSettingsDirFor43.exists() || !panoramasDir.exists() || !localSkyImagesDir.exists()) && dirFor4x.exists()) {
			// Migration runs only when at least one app folder is missing and the old folder still
			// exists.
			migrateFilesFrom(dirFor4x);
		}

		savedSettingsDirFor43.mkdir();

		panoramasDir.mkdir();

		// The sibling folder name swaps every "6" for "5". Without a "6", both names match and the
		// check is skipped.
		String externalStorageName5 = externalStorageName43.replace("6", "5");
		File dirFor5x = new File(Environment.getExternalStorageDirectory(), externalStorageName5);

		if (!externalStorageName43.equals(externalStorageName5) && dirFor5x.exists()) {
			dirFor43.exists();
		}
	}

	public void createNewObservation() {
		if (!SCParse.doesParse())
			return;

		final SkyObjectID skyObjectID = SkyChart.getSelectedObjectID();
		SkyObjectHashMap objectToObserve = SkyObjectHashMap.createWithSkyObjectID(skyObjectID);
		ObservingList highLightedList = ObservingListsMgr.getHighLightedList();
		// The observation is tied to the highlighted list only when that list holds the object.
		final ObservingList listForObservation = (highLightedList != null && highLightedList.contains(objectToObserve)) ? highLightedList : null;
		final SkyObjectObservation newObservation = createNewObservationFor(objectToObserve, listForObservation);

		showActivity(true);
		UserData.currentUserData().addObject(newObservation, new SaveCallback() {
			@Override
			public void done(ParseException e) {
				showActivity(false);
				if (e == null) { // if success, allow user to edit observation
					ObservationFragment f = new ObservationFragment();
					f.currentObservation = newObservation;
					CommonFragment.addFragment(f, R.id.mainContentView);
					// The highlighted list is refreshed so it shows the new observation.
					if (listForObservation != null &&
							SkySafariActivity.isListHighlighted(listForObservation.getListName())) {
						SkySafariActivity.currentInstance.refreshHighlightedList(); // with new observation
					}
				} else {
					String title = getString(R.string.observingList_createObservationAlertTitle);
					String objectName = SkyObject.nameForObject(
							SkyChart.getCSkyChartPtr(),
							skyObjectID,
							SkyObject.kObjectNameStyleCatalogThenCommon);
					String message = String.format(getString(R.string.observingList_cantCreateObservation), objectName) +
							"\n\n" + e.getLocalizedMessage();
					Utility.showAlert(SkySafariActivity.this, title, message, null);
				}
			}
		});
	}

	@SuppressWarnings("ConstantConditions")
	public SkyObjectObservation createNewObservationFor(SkyObjectHashMap soh, ObservingList list)
	{
		ObservingSession curSession = mostRecentSession();
		double jd = SkyChart.getJulianDate();

		if (curSession != null) {
			final float maxDistInMeters = 500;
			try {
				Location curLocation = new Location("");
				// SkyChart gives radians, while Location expects degrees.
				curLocation.setLatitude(AstroLib.RAD_TO_DEG(SkyChart.getLatitude()));
				curLocation.setLongitude(AstroLib.RAD_TO_DEG(SkyChart.getLongitude()));
				Location sessionLocation = new Location("");
				ObservingSite site = curSession.getSite();

				boolean sessionMatches = false;
				if (site != null && site.getLocation() != null) {
					sessionLocation.setLatitude(site.getLocation().getLatitude());
					sessionLocation.setLongitude(site.getLocation().getLongitude());
					// Reuse the latest session only if the chart location is within 500 m of the
					// session site and the chart time is after its start and less than 0.25 days
					// (6 hours) past its end. For example, with an end JD of 100.50, times up to
					// 100.75 are accepted.
					sessionMatches = curLocation.distanceTo(sessionLocation) <= maxDistInMeters &&
							jd > curSession.getStartJD() && jd < (curSession.getEndJD()+0.25);
				}
				if (!sessionMatches)
					curSession = null;
			} catch (Exception e) {
				// Any failure while reading the session or its site drops the session, so a new
				// one is made instead of failing the observation.
				Log.d("SCParse/.....DATA", "Could not get location for most recent session", e);
				curSession = null;
			}

			if (curSession != null) {
				try {
					// This is reached only for a matching session, so the JD is below end + 0.25.
					// Moving the end forward lets later observations in the same window keep
					// matching.
					if (jd > curSession.getEndJD()) { // JD falls between start and max end; extend session
						curSession.setEndJD(jd);
						curSession.persistForUserData(null);
					}
				} catch (Exception e) {
					Log.d("SCParse/.....DATA", "Could not get location for most recent session", e);
				}
			}
		}

		final SkyObjectObservation newObservation = SkyObjectObservation.createObservation(
				soh, curSession, list, jd);

		// With no usable session, the observation is returned without one. It is linked only after
		// the new session saves; if that save fails, it stays without a session.
		if (curSession == null) {
			final ObservingSession newObservingSession = ObservingSession.createObservingSessionNamed(
					currentInstance.getString(R.string.generic_untitledSessionName));

			newObservingSession.addToUserData(SCParseUser.currentUser(), new SaveCallback() {
				@Override
				public void done(ParseException e) {
					if (e == null) {
						newObservation.setSession(newObservingSession);
						newObservation.persistForUserData(null);
					}
				}
			});
		}
		return newObservation;
	}

	public void doOrbitalElementCheck() {
		// When a download is already running or the file is current, local notifications are
		// scheduled after 10 seconds instead. The download path does not schedule them here.
		if (!ElementsDownloader.updatingOrbitData && isOrbitalElementFileOutOfDate()) {
			ElementsDownloader elementsDownloader = new ElementsDownloader(false);
			ElementsDownloader.setCallback(this);
			elementsDownloader.execute();
		} else {
			Utility.runAfterDelay(new Runnable() {
				@Override
				public void run() {
					NotificationMgr.setUpLocalNotifications();
				}
			}, 10000);
		}
	}

	void doPostDownloadSkyBoxTasks()
	{
		if (SkySafariApp.SKY_BOX) {
			SkyObjectID sid = SkyChart.getSelectedObjectID();
			if (SkyObjectID.isNullSkyObjectID(sid) || SkyObjectID.isSunSkyObjectID(sid)) {
				highlightSkyBoxObjectList(true);
			}

			boolean appJustLaunched = PreferenceManager.getDefaultSharedPreferences(this).getInt("LaunchCount", 0) < 3;

			// LaunchCount under 3 counts as freshly launched. At most one of the three prompts
			// appears per call, in this order. Each static flag limits its prompt to once per
			// process.
			if (appJustLaunched && !quickStartShown) {
				quickStartShown = true;
				SkyBoxQuickStartFragment f = new SkyBoxQuickStartFragment();
				f.inStartupMode = true;
				CommonFragment.addFragment(f, R.id.mainContentView);

			} else if (!unlockShown && !SkyBoxUnlockFragment.isUnlocked()) {
				unlockShown = true;
				showSkyBoxUnlockIfNeeded();

			} else if (!brightMoonAlertShown && SkyChart.isTheMoonBright()) {
				brightMoonAlertShown = true;
				String title = getString(R.string.skyBox_brightMoonTitle);
				String msg = getString(R.string.skyBox_brightMoonMsg);
				Utility.showAlert(this, title, msg, null);
			}
		}
	}

	void doPostLicenseTasks() {
		SkySafariData.getInstance().assetDownloadStartIfNecessary();

		// Everything past the download start waits until assets are present and the network is
		// reachable.
		if (SkySafariData.getInstance().assetsDownloaded() &&
				Utility.hasNetworkConnection(this, false))
		{
			// Announcements and the rating prompt run only for the primary instance and never on a
			// relaunch for a theme switch.
			if (isPrimaryInstance() && !isLaunchedForThemeSwitch()) {
				checkForAnnouncement();
			}
			doPostDownloadSkyBoxTasks();

			if (SkySafariApp.DOES_RATING && isPrimaryInstance() && !isLaunchedForThemeSwitch()) {
				doRatingAlert();
			}
		}
	}

	private void doRatingAlert() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.this);
		SharedPreferences.Editor editor = prefs.edit();
		int launchCount = prefs.getInt("LaunchCount", 0);
		int geAskToRateAt = prefs.getInt("AskToRateLaunchCount", 0);

		launchCount++;

		// Zero means no threshold has been saved yet. The first call sets it to 5, so the prompt
		// first appears on the fifth counted launch.
		if (geAskToRateAt == 0) {
			geAskToRateAt = 5; // ask for rating after 5 launches
			editor.putInt("AskToRateLaunchCount", geAskToRateAt);
		}

		if (geAskToRateAt <= launchCount) {
			DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.this);
					SharedPreferences.Editor myEditor = myPrefs.edit();
					if (which == AlertDialog.BUTTON_NEGATIVE) { // Don't ask again
						// Integer.MAX_VALUE puts the threshold out of reach of the launch count,
						// so the prompt stops appearing.
						myEditor.putInt("AskToRateLaunchCount", Integer.MAX_VALUE);
					} else if (which == AlertDialog.BUTTON_POSITIVE) { // rate app
						myEditor.putInt("AskToRateLaunchCount", Integer.MAX_VALUE);
						Utility.rateApp(SkySafariActivity.this);
					} else if (which == AlertDialog.BUTTON_NEUTRAL){
						int geAskToRateAt1;
						geAskToRateAt1 = myPrefs.getInt("AskToRateLaunchCount", 0);
						// Ask later: the next prompt comes five launches after the stored count.
						// That count was already committed when the dialog opened. For example, a
						// prompt shown at count 5 is asked again at 10.
						geAskToRateAt1 = myPrefs.getInt("LaunchCount", 0) + 5;
						myEditor.putInt("AskToRateLaunchCount", geAskToRateAt1);
					}
					myEditor.commit();
				}
			};

			String titleFormat = getString(R.string.generic_app_rateformat);
			String msgFormat = getString(R.string.generic_app_pleaseratemessage);
			String title = String.format(titleFormat, SkySafariApp.appName());
			String message = String.format(msgFormat, SkySafariApp.appName());

			SSAlertDialogBuilder builder = new SSAlertDialogBuilder(this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.generic_app_ratenow, buttonListener);
			builder.setNeutralButton(R.string.generic_app_asklater, buttonListener);
			builder.setNegativeButton(R.string.generic_app_dontaskagain, buttonListener);
			builder.show();
		}
		// The count is saved on every call, whether or not the prompt was shown.
		editor.putInt("LaunchCount", launchCount);
		editor.commit();
	}

	// From ElementsDownloaderCallback interface
	@Override
	public void elementsDownloadDone() {
		// After an orbital elements download finishes, cached sky-object validations are cleared.
		UserData.currentUserData().clearSkyObjectValidations();
	}

	public void fovChanged() {
		updateHUD();
	}

	public String getDefaultToolbarBtnOrder() {
		// Order strings use the "1tag;0tag" format read by configureToolbar. Editions not listed
		// get an empty order and so an empty toolbar.
		if(SkySafariApp.SKY_SAFARI_PLUS||SkySafariApp.SKY_SAFARI_PRO||SkySafariApp.STELLA_ACCESS)
			return "1"+getString(R.string.searchBtnId)+";1"+getString(R.string.selectionBtnId)+";0"+getString(R.string.infoBtnId)+";1"+getString(R.string.timeflowBtnId)+";1"+getString(R.string.tonightBtnId)+";1"+getString(R.string.observeBtnId)+";1"+getString(R.string.scopeBtnId)+";1"+getString(R.string.nightVisionBtnId)+";1"+getString(R.string.compassBtnId)+";1"+getString(R.string.calendarBtnId)+";0"+getString(R.string.settingsBtnId)+";0"+getString(R.string.centerBtnId)+";0"+getString(R.string.focuserBtnId)+";0"+getString(R.string.shareBtnId)+";0"+getString(R.string.liveskyBtnId)+";0"+getString(R.string.helpBtnId);
		if(SkySafariApp.SKY_SAFARI_LITE)
			return "1"+getString(R.string.apolloMissionsBtnId)+";1"+getString(R.string.cosmosCollectionBtnId)+";1"+getString(R.string.searchBtnId)+";0"+getString(R.string.infoBtnId)+";0"+getString(R.string.centerBtnId)+";1"+getString(R.string.selectionBtnId)+";1"+getString(R.string.settingsBtnId)+";1"+getString(R.string.timeflowBtnId)+";1"+getString(R.string.compassBtnId)+";1"+getString(R.string.tonightBtnId)+";1"+getString(R.string.nightVisionBtnId)+";1"+getString(R.string.calendarBtnId)+";1"+getString(R.string.helpBtnId);
		if(SkySafariApp.SKY_PORTAL)
			return "1"+getString(R.string.searchBtnId)+";1"+getString(R.string.infoBtnId)+";1"+getString(R.string.centerBtnId)+";1"+getString(R.string.settingsBtnId)+";1"+getString(R.string.compassBtnId)+";1"+getString(R.string.scopeBtnId)+";1"+getString(R.string.focuserBtnId)+";1"+getString(R.string.timeflowBtnId)+";1"+getString(R.string.nightVisionBtnId)+";1"+getString(R.string.helpBtnId);
		else
			return "";
	}

	@SuppressWarnings("unused")
	private String getFileType(Uri fileUri) {
		String foundType = "";

		if (fileUri != null) {
			try {
				InputStream input = getContentResolver().openInputStream(fileUri);
				char buf[] = new char[100];

				InputStreamReader inputStreamReader = new InputStreamReader(input, "UTF-8");
				StringBuilder strBuilder = new StringBuilder();
				int charRead;

				// only the first chunk of the file is needed to identify its type
				while ((charRead = inputStreamReader.read(buf)) > 0) {
					String readstring = strBuilder.append(buf, 0, charRead).toString();
					readstring = readstring.trim();

					// Leading whitespace is trimmed before matching. Only the first read is
					// examined; anything else, including read errors, yields "".
					if (readstring.startsWith("SkySafariSettingsVersion")) {
						foundType = ".skyset";
					} else if (readstring.startsWith("SkySafariObservingListVersion")) {
						foundType = ".skylist";
					}

					break;
				}

				inputStreamReader.close();
				input.close();
			} catch (IOException e) {
			}
		}
		return foundType;
	}

	public EquipmentSettings getSelectedScopeSettings() {
		// Settings are resolved lazily. A stored id is honored only if its settings are loaded and
		// not deleted.
		if (_selectedScopeSettings == null) {
			if (UserData.currentUserData().isLoaded()) {
				EquipmentSettingsArrayMgr eqMgr = EquipmentSettingsArrayMgr.getArrayMgrForCurrentUser();
				// Check to see if previously selected equipment settings
				String selectedEqSettingsObjId = PreferenceManager.getDefaultSharedPreferences(this).getString("SelectedEquipmentSettingsId", null);
				if (selectedEqSettingsObjId != null) {
					EquipmentSettings eqSettings = (EquipmentSettings) eqMgr.findWithIdentifierInLoadedobjects(selectedEqSettingsObjId);
					if (eqSettings != null && !eqSettings.getDeleted()) {
						_selectedScopeSettings = eqSettings;
					}
				}

				// if no previously selected, use the first non-demo one in the list, else the last one
				ArrayList<EquipmentSettings> allSettings = eqMgr.getLoadedObjects();
				for (int i = 0; i < allSettings.size() && _selectedScopeSettings == null; i++) {
					EquipmentSettings eqSettings = allSettings.get(i);
					// Demo telescopes are skipped unless the last entry is reached, in which case
					// that entry is used anyway. An empty list selects nothing.
					if (eqSettings.getDeviceProtocolType() != ScopeType.DEMO_TELESCOPE
							|| i == (allSettings.size() - 1)) {
						setSelectedScopeSettings(eqSettings);
						break;
					}
				}
			}
			// The temporary default is created once and reused but never made the selection, so
			// later calls try again to resolve real settings. If SCParse is not initialized, null
			// is returned.
			if (_selectedScopeSettings == null && SCParse.inst().isInitialized()) {
				if (_temporaryScopeSettings == null) {
					_temporaryScopeSettings = EquipmentSettings.createDefaultEquipmentSettings();
				}
				return _temporaryScopeSettings; // because no equipment settings available
			}
		}
		return _selectedScopeSettings;
	}
}
