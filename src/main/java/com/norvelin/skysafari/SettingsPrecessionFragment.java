/*
 * Edits the sky chart's corrections: precession epoch, nutation, aberration, proper motion, light
 * time, dynamic time and refraction. Each checkbox click goes straight to a static SkyChart
 * setter, and onResume reloads every control from SkyChart's getters. The epoch field is not
 * applied while typing: onTextChanged only raises epochTextChanged, and the text is parsed and
 * applied when the field's focus changes or the fragment pauses.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;

public class SettingsPrecessionFragment extends CustomTitleFragment implements
		View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
	private CheckBox useCurrentEpochCB;
	private TextView precessionEpochLabel;
	private EditText precessionEpochTF;
	private CheckBox includeNutationCB;
	private CheckBox aberrationCB;
	private CheckBox properMotionCB;
	private CheckBox lightTimeCB;
	private CheckBox dynamicTimeCB;
	private CheckBox refractionCB;

	private Settings settings;
	private boolean epochTextChanged;

	/**
	 * Called after the checkbox changes and on resume, so the epoch field's enabled state always
	 * matches useCurrentEpochCB.
	 */
	private void enableControls() {
		precessionEpochLabel.setEnabled(!useCurrentEpochCB.isChecked());
		precessionEpochTF.setEnabled(!useCurrentEpochCB.isChecked());
	}

	public void onClick(View v) {
		if (v == useCurrentEpochCB) {
			// setPrecession takes the epoch and both flags together, so each branch passes the
			// current values of the two it leaves unchanged.
			SkyChart.setPrecession(SkyChart.getFixedPrecessionEpoch(), useCurrentEpochCB
					.isChecked(), SkyChart.getDoNutation());
			enableControls();
			SettingsMainFragment.updateIfNeeded();
		} else if (v == includeNutationCB) {
			SkyChart.setPrecession(SkyChart.getFixedPrecessionEpoch(), SkyChart.getDoPrecession(),
					includeNutationCB.isChecked());
		} else if (v == aberrationCB)
			SkyChart.setAberration(aberrationCB.isChecked());
		else if (v == properMotionCB)
			SkyChart.setProperMotion(properMotionCB.isChecked());
		else if (v == lightTimeCB)
			SkyChart.setLightTime(lightTimeCB.isChecked());
		else if (v == refractionCB)
			SkyChart.setRefraction(refractionCB.isChecked());
		else if (v == dynamicTimeCB) {
			SkyChart.setDynamicTimeCorrection(0.0, dynamicTimeCB.isChecked());
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		helpFilename = "Precession.html";

		mainView = inflater.inflate(R.layout.settings_precession, container, false);

		// install title bar
		installCustomTitle(this.getString(R.string.setprecession_title));

		useCurrentEpochCB = (CheckBox) mainView
				.findViewById(R.id.settingsPrecession_useCurrentEpoch);
		precessionEpochLabel = (TextView) mainView.findViewById(R.id.settingsPrecession_epochLabel);
		precessionEpochTF = (EditText) mainView.findViewById(R.id.settingsPrecession_epochTF);
		includeNutationCB = (CheckBox) mainView.findViewById(R.id.settingsPrecession_includeNutation);
		aberrationCB = (CheckBox) mainView.findViewById(R.id.settingsPrecession_aberration);
		properMotionCB = (CheckBox) mainView.findViewById(R.id.settingsPrecession_properMotion);
		lightTimeCB = (CheckBox) mainView.findViewById(R.id.settingsPrecession_lightTime);
		dynamicTimeCB = (CheckBox) mainView.findViewById(R.id.settingsPrecession_dynamicTime);
		refractionCB = (CheckBox) mainView.findViewById(R.id.settingsPrecession_refraction);

		useCurrentEpochCB.setOnClickListener(this);
		includeNutationCB.setOnClickListener(this);
		aberrationCB.setOnClickListener(this);
		properMotionCB.setOnClickListener(this);
		lightTimeCB.setOnClickListener(this);
		dynamicTimeCB.setOnClickListener(this);
		refractionCB.setOnClickListener(this);

		precessionEpochTF.setOnFocusChangeListener(this);
		precessionEpochTF.addTextChangedListener(this);

		return mainView;
	}

	/**
	 * If a user is done editing. Implements the precession change.
	 */
	public void onFocusChange(View arg0, boolean arg1) {
		// Focus changes fire on both gaining and losing focus; the flag stops a reparse unless
		// text was typed since the last parse.
		if (epochTextChanged) {
			parseEpochText();
		}
	}

	public void onPause() {
		super.onPause();
		// Pausing applies any pending edit, so a typed epoch is kept even if the user leaves
		// without moving focus.
		if (epochTextChanged) {
			parseEpochText();
		}
	}

	public void onResume() {
		super.onResume();
		settings = SkySafariActivity.currentInstance.settings;
		useCurrentEpochCB.setChecked(SkyChart.getDoPrecession());

		setEpochText();
		// setText in setEpochText fires onTextChanged, so the flag is cleared afterwards;
		// otherwise the next focus change would reparse text nobody edited.
		epochTextChanged = false;

		includeNutationCB.setChecked(SkyChart.getDoNutation());
		aberrationCB.setChecked(SkyChart.getAberration());
		properMotionCB.setChecked(SkyChart.getProperMotion());
		lightTimeCB.setChecked(SkyChart.getLightTime());
		dynamicTimeCB.setChecked(SkyChart.isDynamicTimeCorrectionAutomatic());
		refractionCB.setChecked(SkyChart.getRefraction());
		enableControls();
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		epochTextChanged = true;
	}

	/**
	 * Applies the epoch typed into the text field as the fixed precession epoch.
	 */
	private void parseEpochText() {
		String s = precessionEpochTF.getText().toString();

		NumberFormat formatter = NumberFormat.getInstance();

		try {
			// NumberFormat uses the default locale and reads a leading number: "1950.5" gives
			// 1950.5, "2000abc" gives 2000, and empty or non-numeric text throws ParseException,
			// leaving SkyChart unchanged.
			double d = formatter.parse(s).doubleValue();
			double jd = AstroLib.AAJulianYearToJD(d);
			SkyChart.setPrecession(jd, SkyChart.getDoPrecession(), SkyChart.getDoNutation());
			// Rewrites the field from SkyChart's stored value, so a typed "2000" is shown as
			// "2000.0".
			setEpochText();

			SettingsMainFragment.updateIfNeeded();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Cleared after both success and failure, and after setEpochText has raised it again, so a
		// failed parse is not retried until the text changes.
		epochTextChanged = false;
	}

	/**
	 * Shows the fixed precession epoch as a Julian year in the text field.
	 */
	private void setEpochText() {
		double jd = SkyChart.getFixedPrecessionEpoch();
		double thejulianYear = AstroLib.AAJDToJulianYear(jd);
		// The epoch is shown rounded to one decimal place in the default locale, while the full
		// parsed value is what SkyChart keeps.
		String s = String.format("%.1f", thejulianYear);
		precessionEpochTF.setText(s);
	}
}
