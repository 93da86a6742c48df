/*
 * Lets the user choose the planner's time window as tonight, any date, or a specific begin/end
 * range, and writes that choice back into the owning planner when the fragment is destroyed. Begin
 * and end are held as Julian dates, with infinities meaning no range. One date picker and one time
 * picker edit whichever end the last-clicked button chose, tracked by doingBeginDateTime. Their
 * change callbacks rebuild that Julian date, clamp the range so end is not before begin, and
 * refresh the button labels.
 */
package com.norvelin.skysafari;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

public class PlannerTimeSettingsFragment extends CustomTitleFragment implements View.OnClickListener, TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener {

	/**
	 * Receives the chosen range in onDestroy, which uses it without a null check, so it must be
	 * assigned before the fragment is destroyed.
	 */
	public PlannerFragment planner;
	
	/**
	 * Positive infinity for begin and negative infinity for end mark an unset range; onDestroy
	 * writes the same pair for the any-date choice.
	 */
	public double beginJD, endJD;
	public boolean useTonightAsDateRange;

	/**
	 * True after a begin button was clicked, so picker changes update beginJD and rectifyTimes
	 * pulls endJD up to it; false routes changes to endJD.
	 */
	private boolean doingBeginDateTime;
	/**
	 * Raised only while setDateAndTimePickersTo moves the pickers, so the callbacks that this
	 * fires do not overwrite the Julian dates with half-updated values.
	 */
	private boolean tempIgnoreDateTimeChangedEvents;
	
	{
		beginJD = Double.POSITIVE_INFINITY;
		endJD = Double.NEGATIVE_INFINITY;
		useTonightAsDateRange = true;
		doingBeginDateTime = true;
		tempIgnoreDateTimeChangedEvents = false;
	}
	
	private SSRadioButton tonightRB, anyDateRB, specificTimeRangeRB;
	
	private View specificTimeControls;
	private SSButton specificDateBeginBtn, specificTimeBeginBtn, specificDateEndBtn, specificTimeEndBtn;

	private DatePicker datePicker;
	private TimePicker timePicker;
	
	@Override
	public void onClick(View v) {
		if (v == tonightRB) {
			specificTimeControls.setVisibility(View.GONE);
		}
		else if (v == anyDateRB) {
			specificTimeControls.setVisibility(View.GONE);
		}
		else if (v == specificTimeRangeRB) {
			specificTimeControls.setVisibility(View.VISIBLE);
			updateTimeSearchBtns();
		}
		else if (v == specificDateBeginBtn) {
			doingBeginDateTime = true;
			showDatePicker();
		}
		else if (v == specificTimeBeginBtn) {
			doingBeginDateTime = true;
			showTimePicker();
		}
		else if (v == specificDateEndBtn) {
			doingBeginDateTime = false;
			showDatePicker();
		}
		else if (v == specificTimeEndBtn) {
			doingBeginDateTime = false;
			showTimePicker();
		}
	}
	
	private void showDatePicker() {
		timePicker.setVisibility(View.GONE);
		datePicker.setVisibility(View.VISIBLE);

		// Unset ends are filled with tonight's default window so the pickers have a finite value
		// to show; the filled values stay in the fields afterwards.
		if (Double.isInfinite(beginJD))
			beginJD = PlannerFragment.getDefaultTonightStartJD();
		if (Double.isInfinite(endJD))
			endJD = PlannerFragment.getDefaultTonightEndJD();
		
		if (doingBeginDateTime)
			setDateAndTimePickersTo(beginJD);
		else
			setDateAndTimePickersTo(endJD);
	}
	
	private void showTimePicker() {
		datePicker.setVisibility(View.GONE);
		timePicker.setVisibility(View.VISIBLE);

		if (Double.isInfinite(beginJD))
			beginJD = PlannerFragment.getDefaultTonightStartJD();
		if (Double.isInfinite(endJD))
			endJD = PlannerFragment.getDefaultTonightEndJD();

		if (doingBeginDateTime)
			setDateAndTimePickersTo(beginJD);
		else
			setDateAndTimePickersTo(endJD);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		mainView = inflater.inflate(R.layout.planner_time_settings, container, false);
		
		tonightRB = (SSRadioButton)mainView.findViewById(R.id.planner_time_settings_tonightRB);
		anyDateRB = (SSRadioButton)mainView.findViewById(R.id.planner_time_settings_anyRB);
		specificTimeRangeRB = (SSRadioButton)mainView.findViewById(R.id.planner_time_settings_specificRangeRB);
		
		tonightRB.setOnClickListener(this);
		anyDateRB.setOnClickListener(this);
		specificTimeRangeRB.setOnClickListener(this);
		
		specificTimeControls = mainView.findViewById(R.id.planner_time_settings_specificTimeControls);
		
		specificDateBeginBtn = (SSButton)mainView.findViewById(R.id.planner_time_settings_dateBeginBtn);
		specificTimeBeginBtn = (SSButton)mainView.findViewById(R.id.planner_time_settings_timeBeginBtn);
		specificDateEndBtn = (SSButton)mainView.findViewById(R.id.planner_time_settings_dateEndBtn);
		specificTimeEndBtn = (SSButton)mainView.findViewById(R.id.planner_time_settings_timeEndBtn);

		specificDateBeginBtn.setOnClickListener(this);
		specificTimeBeginBtn.setOnClickListener(this);
		specificDateEndBtn.setOnClickListener(this);
		specificTimeEndBtn.setOnClickListener(this);
	
		datePicker = (DatePicker)mainView.findViewById(R.id.planner_time_settings_datePicker);
		datePicker.setOnDateChangedListener(this);
		timePicker = (TimePicker)mainView.findViewById(R.id.planner_time_settings_timePicker);
		timePicker.setOnTimeChangedListener(this);

		installCustomTitle(getString(R.string.planner_time_settings_title));
		
		// Picks the radio button and control visibility from the current fields, so any preset
		// values must be in place before the view is created.
		updateUIToMatchParams();

		return mainView;
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();

    	// If no radio button is checked, the planner keeps its previous values.
    	if (tonightRB.isChecked()) {
    		planner.useTonightAsDateRange = true;
    		planner.beginJD = PlannerFragment.getDefaultTonightStartJD();
    		planner.endJD = PlannerFragment.getDefaultTonightEndJD();
    	}
    	else if (anyDateRB.isChecked()) {
    		planner.useTonightAsDateRange = false;
    		planner.beginJD = Double.POSITIVE_INFINITY;
    		planner.endJD = Double.NEGATIVE_INFINITY;
    	}
    	else if (specificTimeRangeRB.isChecked()) {
    		planner.useTonightAsDateRange = false;
    		planner.beginJD = beginJD;
    		planner.endJD = endJD;
    	}
    }
    
    private void updateUIToMatchParams() {
		// The tonight flag wins; otherwise an infinite value at either end means any date, and
		// only two finite ends select the specific range. For example, a finite beginJD with endJD
		// at negative infinity shows any date.
		if (useTonightAsDateRange) {
			tonightRB.setChecked(true);
			specificTimeControls.setVisibility(View.GONE);
		}
		else {
			if (Double.isInfinite(beginJD) || Double.isInfinite(endJD)) {
				anyDateRB.setChecked(true);
	    		specificTimeControls.setVisibility(View.GONE);
			}
			else {
				updateTimeSearchBtns();

				specificTimeRangeRB.setChecked(true);
				specificTimeControls.setVisibility(View.VISIBLE);
			}
		}
    }
    
	/**
	 * DatePicker months start at zero, so one is added. Hour and minute come from the time picker,
	 * seconds are zero, and the adjusted time zone is used.
	 */
	@Override public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (tempIgnoreDateTimeChangedEvents)
			return;
		if (doingBeginDateTime)
			beginJD = AstroLib.AADateTimeToJD(year, (short)(monthOfYear + 1), dayOfMonth, (short)timePicker.getCurrentHour().intValue(), (short)timePicker.getCurrentMinute().intValue(), 0.0, Utility.getAdjustedTimeZone());
		else
			endJD = AstroLib.AADateTimeToJD(year, (short)(monthOfYear + 1), dayOfMonth, (short)timePicker.getCurrentHour().intValue(), (short)timePicker.getCurrentMinute().intValue(), 0.0, Utility.getAdjustedTimeZone());
		rectifyTimes();
		updateTimeSearchBtns();
	}

	/**
	 * Works like onDateChanged, but takes the date from the date picker and the time from this
	 * callback.
	 */
	@Override public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		if (tempIgnoreDateTimeChangedEvents)
			return;
		if (doingBeginDateTime)
			beginJD = AstroLib.AADateTimeToJD(datePicker.getYear(), (short)(datePicker.getMonth() + 1), datePicker.getDayOfMonth(), (short)hourOfDay, (short)minute, 0.0, Utility.getAdjustedTimeZone());
		else
			endJD = AstroLib.AADateTimeToJD(datePicker.getYear(), (short)(datePicker.getMonth() + 1), datePicker.getDayOfMonth(), (short)hourOfDay, (short)minute, 0.0, Utility.getAdjustedTimeZone());
		rectifyTimes();
		updateTimeSearchBtns();
	}
	
	/**
	 * Converts both ends to calendar fields in the adjusted time zone and back, flooring the day
	 * field so any fraction it carries is dropped while hour, minute and second are kept. If end
	 * is then before begin, the end not being edited moves onto the edited one. Editing begin past
	 * end sets end equal to begin, so the range can reach zero length but never invert.
	 */
	private void rectifyTimes() {
		double timeZone = Utility.getAdjustedTimeZone();
		
		DateTime dt1 = AstroLib.AAJDToDateTime(beginJD, timeZone);
		DateTime dt2 = AstroLib.AAJDToDateTime(endJD, timeZone);
	
		beginJD = AstroLib.AADateTimeToJD(dt1.year, dt1.month, Math.floor(dt1.day), dt1.hour, dt1.minute, dt1.second, timeZone);
		endJD = AstroLib.AADateTimeToJD(dt2.year, dt2.month, Math.floor(dt2.day), dt2.hour, dt2.minute, dt2.second, timeZone);

		if (endJD < beginJD) {
			if (doingBeginDateTime)
				endJD = beginJD;
			else
				beginJD = endJD;
		}
	}

	private void setDateAndTimePickersTo(double jd) {
		DateTime dt = Utility.convertJDToDateTime(jd);
	
		// Raised before any setter so both change callbacks return early, and cleared only after
		// datePicker.init, whose month argument starts at zero, hence the minus one.
		tempIgnoreDateTimeChangedEvents = true;
		timePicker.setCurrentHour(new Integer((int)dt.hour));
		timePicker.setCurrentMinute(new Integer((int)dt.minute));
		timePicker.setOnTimeChangedListener(this);
		String strFormat = SkyChart.getLocalTimeFormat();
		// A local time format containing "%p" means a 12-hour clock; otherwise the picker uses
		// 24-hour mode.
		timePicker.setIs24HourView(!strFormat.contains("%p"));
		
		datePicker.init((int)dt.year, (int)dt.month - 1, (int)dt.day, this);
		tempIgnoreDateTimeChangedEvents = false;
	}

	private void setSearchTimeBeginEnd(View v) {
		Dialog dialog = new Dialog(getActivity(), R.style.PickerDialog);

		dialog.setContentView(R.layout.date_time_dialog);
		
		// Hide the 'Now' button in the shared dialog box layout

		((Button)dialog.findViewById(R.id.timeDatePicker_nowBtn)).setVisibility(View.GONE);

		SkyChart.getJulianDate();

		dialog.show();

		Utility.colorizeDialog(dialog);
		
		dialog.findViewById(R.id.timeDatePicker).requestFocus();
	}

	/**
	 * Unset ends are first replaced with tonight's defaults, so simply showing the range controls
	 * gives both ends finite values.
	 */
	private void updateTimeSearchBtns() {
		String strTimeFormat = SkyChart.getLocalTimeFormat();
		String strDateFormat = SkyChart.getLocalDateFormat();
		boolean use24HrClock = !strTimeFormat.contains("%p");
		
		if (Double.isInfinite(beginJD))
			beginJD = PlannerFragment.getDefaultTonightStartJD();
		if (Double.isInfinite(endJD))
			endJD = PlannerFragment.getDefaultTonightEndJD();

		String str;

		// Times use "%H:%M" or "%I:%M %p", chosen by the same "%p" test, while dates use the local
		// date format.
		str = SkyChart.formatLocalDateTime(use24HrClock ? "%H:%M" : "%I:%M %p", beginJD);
		String str2 = SkyChart.formatLocalDateTime(strDateFormat, beginJD);
		specificTimeBeginBtn.setText(str);
		specificDateBeginBtn.setText(str2);

		str = SkyChart.formatLocalDateTime(use24HrClock ? "%H:%M" : "%I:%M %p", endJD);
		String str3 = SkyChart.formatLocalDateTime(strDateFormat, endJD);
		specificTimeEndBtn.setText(str);
		specificDateEndBtn.setText(str3);
	}
}
