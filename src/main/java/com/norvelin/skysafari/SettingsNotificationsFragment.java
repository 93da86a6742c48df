/*
 * Lets the user toggle planet, satellite and event notifications and a do-not-disturb window,
 * writing each change straight into the default SharedPreferences when its control is clicked.
 * onCreateView loads the stored values into the checkboxes and the hour and minute fields, and
 * onClick saves changes. The start and end buttons open a TimePickerFragment whose answer comes
 * back through onTimeSet, which uses currentDoNotDisturbBtn to tell which end of the window was
 * being edited. Event-finder rows are bound to the inherited eventFinderSettingList and are
 * enabled or disabled to follow the events checkbox. Tagged rows open their own sub-screens with
 * the same prefs suffix, and destroying the fragment rebuilds the local notifications.
 */
package com.norvelin.skysafari;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.GregorianCalendar;

public class SettingsNotificationsFragment extends EventFinderSettingsSubFragment implements
		View.OnClickListener,
		Constants, TimePickerDialog.OnTimeSetListener {
	// CheckBoxes
	private CheckBox planetNotificationsCB;
	private CheckBox satelliteNotificationsCB;
	private CheckBox eventsNotificationsCB;

	private CheckBox doNotDisturbCB;
	private Button doNotDisturbStartBtn, doNotDisturbEndBtn;
	private Settings settings;
	/**
	 * Do-not-disturb window kept as 24-hour fields; they are loaded from prefs only for the app
	 * flags listed in onCreateView and otherwise stay 0.
	 */
	private int doNotDisturbStartHour, doNotDisturbStartMinute;
	private int doNotDisturbEndHour, doNotDisturbEndMinute;
	/**
	 * Set in onClick before the picker is shown and read back in onTimeSet to decide whether the
	 * start or the end time was chosen.
	 */
	private Button currentDoNotDisturbBtn;

	public void onClick(View v) {
		// A new editor is made for each click and committed at the end even when no branch
		// matched, in which case nothing is written.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).edit();
		if (v == planetNotificationsCB)
			editor.putBoolean("ShowPlanetNotifications", planetNotificationsCB.isChecked());
		else if (v == satelliteNotificationsCB)
			editor.putBoolean("ShowSatelliteNotifications", satelliteNotificationsCB.isChecked());
		else if (v == eventsNotificationsCB) {
			editor.putBoolean("ShowEventsNotifications", eventsNotificationsCB.isChecked());
			// Rows are re-enabled from the checkbox state rather than from prefs, so running this
			// before the commit is fine.
			enableEventFinderSettingListItems();
		} else if (v == doNotDisturbCB) {
			editor.putBoolean("DoNotDisturb", doNotDisturbCB.isChecked());
			doNotDisturbStartBtn.setEnabled(doNotDisturbCB.isChecked());
			doNotDisturbEndBtn.setEnabled(doNotDisturbCB.isChecked());
		} else if (v == doNotDisturbStartBtn || v == doNotDisturbEndBtn) {
			currentDoNotDisturbBtn = (Button) v;
			TimePickerFragment doNotDisturbPicker = new TimePickerFragment();
			// The fragment is the picker's listener so that the chosen time reaches onTimeSet; the
			// picker opens at the stored time for that end, e.g. 22:00 for the start when nothing
			// was saved.
			doNotDisturbPicker.listener = this;
			if (v == doNotDisturbStartBtn) {
				doNotDisturbPicker.initialHour = doNotDisturbStartHour;
				doNotDisturbPicker.initialMinute = doNotDisturbStartMinute;
			} else {
				doNotDisturbPicker.initialHour = doNotDisturbEndHour;
				doNotDisturbPicker.initialMinute = doNotDisturbEndMinute;
			}
			doNotDisturbPicker.show(getFragmentManager(), "timePicker");
		} else if (v.getTag() != null && v.getTag() instanceof String) {
			EventFinderSettingsSubFragment subFragment = null;
			// lunar phase
			String value = (String) v.getTag();
			if (value.equals(getPrefsKeyWithKey("ShowEventsLunarPhase")))
				subFragment = new EventFinderSettingsLunarPhaseFragment();
			else if (value.equals(getPrefsKeyWithKey("ShowEventsLunarSolarEclipses")))
				subFragment = new EventFinderSettingsEclipseFragment();
			else if (value.equals(getPrefsKeyWithKey("ShowEventsPlanetary")))
				subFragment = new EventFinderSettingsPlanetaryFragment();
			else if (value.equals(getPrefsKeyWithKey("ShowEventsPlanetaryMoon")))
				subFragment = new EventFinderSettingsPlanetaryMoonFragment();

			if (subFragment != null) {
				// The sub-screen gets this screen's prefs suffix so it reads and writes the same
				// set of keys.
				subFragment.setPrefsSuffix(getPrefsSuffix());
				CommonFragment.addFragment(subFragment, containerResourceID);
			}}

		editor.commit();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		helpFilename = "Notifications.html";
		settings = SkySafariActivity.currentInstance.settings;
		eventFinderSettingList = SkySafariActivity.getEventsNotificationsSettings();

		mainView = inflater.inflate(R.layout.settings_notifications, container, false);

		// install title bar
		installCustomTitle(this.getString(R.string.setnotifications_title));

		planetNotificationsCB = (CheckBox) mainView
				.findViewById(R.id.settingsNotifications_planetRisingsCB);
		satelliteNotificationsCB = (CheckBox) mainView
				.findViewById(R.id.settingsNotifications_satelliteNotificationsCB);
		eventsNotificationsCB = (CheckBox) mainView
				.findViewById(R.id.settingsNotifications_eventsNotificationsCB);
		doNotDisturbCB = (CheckBox) mainView.findViewById(R.id.settingsNotifications_doNotDisturbCB);
		doNotDisturbStartBtn = (Button) mainView
				.findViewById(R.id.settingsNotifications_doNotDisturbStartBtn);
		doNotDisturbEndBtn = (Button) mainView
				.findViewById(R.id.settingsNotifications_doNotDisturbEndBtn);

		planetNotificationsCB.setOnClickListener(this);
		satelliteNotificationsCB.setOnClickListener(this);
		eventsNotificationsCB.setOnClickListener(this);
		doNotDisturbCB.setOnClickListener(this);
		doNotDisturbStartBtn.setOnClickListener(this);
		doNotDisturbEndBtn.setOnClickListener(this);

		// These notifications only available in certain apps
		if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_SAFARI_PLUS
				|| SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STAR_SEEK
				|| SkySafariApp.STELLA_ACCESS) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this
					.getActivity());
			// Defaults when nothing is stored: planet notifications off; satellite, event and
			// do-not-disturb on.
			planetNotificationsCB.setChecked(prefs.getBoolean("ShowPlanetNotifications", false));
			satelliteNotificationsCB.setChecked(prefs.getBoolean("ShowSatelliteNotifications",
					true));
			eventsNotificationsCB.setChecked(prefs.getBoolean("ShowEventsNotifications", true));
			doNotDisturbCB.setChecked(prefs.getBoolean("DoNotDisturb", true));
			// The time buttons can be used only while do-not-disturb is checked, which matches
			// what onClick does when the box is toggled.
			doNotDisturbStartBtn.setEnabled(doNotDisturbCB.isChecked());
			doNotDisturbEndBtn.setEnabled(doNotDisturbCB.isChecked());

			// The default window runs from 22:00 to 08:00 and crosses midnight, so the end hour
			// can be smaller than the start hour.
			doNotDisturbStartHour = prefs.getInt("DoNotDisturbStartHour", 22);
			doNotDisturbStartMinute = prefs.getInt("DoNotDisturbStartMinute", 0);

			doNotDisturbEndHour = prefs.getInt("DoNotDisturbEndHour", 8);
			doNotDisturbEndMinute = prefs.getInt("DoNotDisturbEndMinute", 0);

			updateDoNotDisturbBtns();
		}

		completeEventSettingsViewCreation(EventFinderSettingsFragment.MAJOR_EVENT_TYPES, false);

		return mainView;
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();

		String notificationSound = settings.getAmbientSound();
		notificationSound = Utility.removeExtention(notificationSound);

		// An empty name after the extension is removed becomes the generic none label; a name
		// under the documents folder loses its 13-character "${Documents}/" prefix, e.g.
		// "${Documents}/Chime" becomes "Chime".
		if (notificationSound.length() == 0)
			notificationSound = this.getString(R.string.generic_none);
		else if (notificationSound.startsWith("${Documents}/")) {
			notificationSound = notificationSound.substring(13);
		}

	}

	@Override
	public void onDestroy() {
		// Local notifications are rebuilt only once the fragment is destroyed, after every edit on
		// this screen has been committed.
		super.onDestroy();

		// Update the local notifications with the current settings
		SkySafariActivity.NotificationMgr.setUpLocalNotifications();
	}

	/**
	 * Stores the time chosen with the TimePickerFragment.
	 * currentDoNotDisturbBtn tells which button to update.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).edit();
		// Any value other than the start button, including null, is handled as the end button.
		if (currentDoNotDisturbBtn == doNotDisturbStartBtn) {
			doNotDisturbStartHour = hourOfDay;
			doNotDisturbStartMinute = minute;
			// The fields are updated before the buttons are redrawn, and prefs are written in the
			// same branch, so the display and storage agree.
			updateDoNotDisturbBtns();
			editor.putInt("DoNotDisturbStartHour", doNotDisturbStartHour);
			editor.putInt("DoNotDisturbStartMinute", doNotDisturbStartMinute);
		} else {
			doNotDisturbEndHour = hourOfDay;
			doNotDisturbEndMinute = minute;
			updateDoNotDisturbBtns();
			editor.putInt("DoNotDisturbEndHour", doNotDisturbEndHour);
			editor.putInt("DoNotDisturbEndMinute", doNotDisturbEndMinute);
		}
		editor.commit();

	}

	/**
	 * Shows the do-not-disturb start and end times on their buttons.
	 */
	private void updateDoNotDisturbBtns() {
		// The SHORT time format follows the device locale, so 22:00 can appear as "10:00 PM" or
		// "22:00"; the calendar date is fixed and not shown, so only hour and minute matter.
		java.text.DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
		String time = df.format((new GregorianCalendar(2016, 0, 1, doNotDisturbStartHour,
				doNotDisturbStartMinute)).getTime());
		doNotDisturbStartBtn.setText(time);
		time = df.format((new GregorianCalendar(2016, 0, 1, doNotDisturbEndHour,
				doNotDisturbEndMinute)).getTime());
		doNotDisturbEndBtn.setText(time);
	}

	/**
	 * Enables the event rows and checkboxes according to eventsNotificationsCB.
	 */
	void enableEventFinderSettingListItems() {
		if (eventFinderSettingList != null) {
			// Each setting is matched by eventType: 2, 1, 4 and 8 map to the lunar phase, eclipse,
			// planetary and planetary moon rows, and any other type falls back to its own checkbox
			// if one is attached.
			for (EventFinderSettingList.EventFinderSetting setting : eventFinderSettingList.eventFinderSettings) {
				EventFinderSettingsRow row = null;
				if (setting.eventType == 2)
					row = new EventFinderSettingsRow(R.id.settingsNotifications_lunarphaseVH);
				if (setting.eventType == 1)
					row = new EventFinderSettingsRow(R.id.settingsNotifications_eclipseVH);
				if (setting.eventType == 4)
					row = new EventFinderSettingsRow(R.id.settingsNotifications_planetaryVH);
				if (setting.eventType == 8)
					row = new EventFinderSettingsRow(R.id.settingsNotifications_planetaryMoonVH);

				// The enabled state follows the events checkbox, so turning events off greys out
				// every bound row and checkbox.
				if (row != null)
					row.setEnabled(eventsNotificationsCB.isChecked());
				else if (setting.cb != null)
					setting.cb.setEnabled(eventsNotificationsCB.isChecked());
			}
		}
	}

	/**
	 * Associates each event finder setting with its row or checkbox.
	 */
	@Override
	void populateEventFinderSettingListWithViews() {
		if (eventFinderSettingList != null) {
			for (EventFinderSettingList.EventFinderSetting setting : eventFinderSettingList.eventFinderSettings) {
				if (setting.eventType == 2)
					new EventFinderSettingsRow(R.id.settingsNotifications_lunarphaseVH)
						.associateWithEventFinderSetting(this, setting);
				if (setting.eventType == 1)
					new EventFinderSettingsRow(R.id.settingsNotifications_eclipseVH)
						.associateWithEventFinderSetting(this, setting);
				if (setting.eventType == 4)
					new EventFinderSettingsRow(R.id.settingsNotifications_planetaryVH)
						.associateWithEventFinderSetting(this, setting);
				if (setting.eventType == 8)
					new EventFinderSettingsRow(R.id.settingsNotifications_planetaryMoonVH)
						.associateWithEventFinderSetting(this, setting);
				// Types 16 and 32 have no row; they take the jupitergrs and meteor checkboxes from
				// mainView, which enableEventFinderSettingListItems then toggles through
				// setting.cb.
				if (setting.eventType == 16)
					setting.cb = (SSCheckBox) mainView
							.findViewById(R.id.settingsNotifications_jupitergrs);
				if (setting.eventType == 32)
					setting.cb = (SSCheckBox) mainView
							.findViewById(R.id.settingsNotifications_meteor);
			}}

		// This runs after the checkboxes are attached; earlier, setting.cb could still be null for
		// types 16 and 32, and those boxes would not follow the events checkbox.
		enableEventFinderSettingListItems();
	}
}
