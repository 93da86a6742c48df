package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;

/**
 * Settings screen for the chart's date and time. The chart either follows the device clock or
 * shows the date and time set with the pickers; setting one turns the clock off. Daylight saving
 * time can follow the rule of the chart's location.
 */
public class SettingsTimeDateFragment extends CustomTitleFragment implements
		View.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	private CheckBox useCurrentTimeCB;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private CheckBox autoDSTCB;

	private Settings settings;
	/**
	 * Set while the pickers are moved to the chart's date, so their change listeners ignore those
	 * moves.
	 */
	private boolean ignorePickerChanges;

	public void onClick(View v) {
		if (v == useCurrentTimeCB) {
			// Turning the clock on snaps the chart to now; turning it off keeps the time shown.
			settings.setRealTime(useCurrentTimeCB.isChecked());
			SkySafariActivity.currentInstance.timeDateChanged();
			setPickersToChartDate();
			SettingsMainFragment.updateIfNeeded();
		} else if (v == autoDSTCB) {
			// The local time shown moves by the hour gained or lost.
			SkySafariActivity.currentInstance.setAutoDST(autoDSTCB.isChecked());
			setPickersToChartDate();
			SettingsMainFragment.updateIfNeeded();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		helpFilename = "Date & Time.html";

		mainView = inflater.inflate(R.layout.settings_timedate, container, false);

		// install title bar
		installCustomTitle(this.getString(R.string.settings_opt_datetime));

		useCurrentTimeCB = (CheckBox) mainView.findViewById(R.id.settingsTimeDate_useCurrentTime);
		datePicker = (DatePicker) mainView.findViewById(R.id.settingsTimeDate_datePicker);
		timePicker = (TimePicker) mainView.findViewById(R.id.settingsTimeDate_timePicker);
		autoDSTCB = (CheckBox) mainView.findViewById(R.id.settingsTimeDate_autoDST);

		useCurrentTimeCB.setOnClickListener(this);
		autoDSTCB.setOnClickListener(this);
		timePicker.setOnTimeChangedListener(this);

		return mainView;
	}

	public void onResume() {
		super.onResume();
		settings = SkySafariActivity.currentInstance.settings;
		useCurrentTimeCB.setChecked(settings.isRealTime());
		autoDSTCB.setChecked(SkyChart.getDaylightTimeRule() != 0);
		setPickersToChartDate();
	}

	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (!ignorePickerChanges)
			setChartDateFromPickers();
	}

	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		if (!ignorePickerChanges)
			setChartDateFromPickers();
	}

	/**
	 * Shows the chart's date and time, in its local time zone, in the pickers.
	 */
	private void setPickersToChartDate() {
		DateTime dt = Utility.convertJDToDateTime(SkyChart.getJulianDate());

		ignorePickerChanges = true;
		// A 24-hour picker unless the local time format has an AM/PM field.
		timePicker.setIs24HourView(!SkyChart.getLocalTimeFormat().contains("%p"));
		timePicker.setHour(dt.hour);
		timePicker.setMinute(dt.minute);
		// DatePicker months run from 0, DateTime months from 1.
		datePicker.init((int) dt.year, dt.month - 1, (int) dt.day, this);
		ignorePickerChanges = false;
	}

	/**
	 * Sets the chart to the local date and time in the pickers and stops following the clock.
	 */
	private void setChartDateFromPickers() {
		DateTime dt = new DateTime();
		dt.year = datePicker.getYear();
		dt.month = (short) (datePicker.getMonth() + 1);
		dt.day = datePicker.getDayOfMonth();
		dt.hour = (short) timePicker.getHour();
		dt.minute = (short) timePicker.getMinute();

		if (settings.isRealTime()) {
			settings.setRealTime(false);
			useCurrentTimeCB.setChecked(false);
		}
		SkySafariActivity.currentInstance.setJulianDate(Utility.convertDateTimeToJD(dt));
		SkySafariActivity.currentInstance.timeDateChanged();
		SettingsMainFragment.updateIfNeeded();
	}
}
