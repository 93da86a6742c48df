/*
 * Shows and edits the Milky Way display options. They are read from SkyChart in onResume and
 * written back to SkyChart as soon as a control is clicked. Every click ends in
 * SettingsMainFragment.updateIfNeeded. enableButtons greys out all style, intensity and fade
 * controls whenever the show checkbox is off. The intensity row opens a LiveAdjustFragment, and
 * its new value appears here when onResume runs again on return.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class SettingsMilkyWayFragment extends CustomTitleFragment implements Constants, View.OnClickListener {
	
	private SSViewHolder setMilkyWayIntensityVH;
	private RadioGroup milkyWayTypeRadioGroup;
	private RadioButton asFramedOutlineRB;
	private RadioButton asFilledAreaRB;
	private RadioButton asRealisticImageRB;
	private RadioButton asHAlphaImageRB;
	private RadioButton as2MASSInfraredImageRB;
	private RadioButton asIRASInfraredImageRB;
	private RadioButton asWISEInfraredImageRB;
	private RadioButton asPlanckMicrowaveImageRB;
	private RadioButton as408MHzRadioImageRB;
	private RadioButton as21cmRadioImageRB;
	private RadioButton asROSATXRayImageRB;
	private RadioButton asFermiGammaRayImageRB;

	private CheckBox showMilkyWayCB;
	private CheckBox fadeInSmallFieldsCB;

	private Settings settings;
	
	/**
	 * Ties every dependent control to the show checkbox, so it must run after that checkbox has
	 * its state, as it does in onResume and in the show branch of onClick.
	 */
	private void enableButtons() {
		boolean b = showMilkyWayCB.isChecked();
		asFramedOutlineRB.setEnabled(b);
		asFilledAreaRB.setEnabled(b);
		asRealisticImageRB.setEnabled(b);
		asHAlphaImageRB.setEnabled(b);
		as2MASSInfraredImageRB.setEnabled(b);
		asIRASInfraredImageRB.setEnabled(b);
		asWISEInfraredImageRB.setEnabled(b);
		asPlanckMicrowaveImageRB.setEnabled(b);
		as408MHzRadioImageRB.setEnabled(b);
		as21cmRadioImageRB.setEnabled(b);
		asROSATXRayImageRB.setEnabled(b);
		asFermiGammaRayImageRB.setEnabled(b);

		setMilkyWayIntensityVH.setEnabled(b);
		fadeInSmallFieldsCB.setEnabled(b);
	}

	/**
	 * Each radio button maps to a fixed style code from 1 to 12. The codes follow the declaration
	 * order, except that IRAS uses 7 and WISE uses 6, and onResume tests the same pairs. A click
	 * on a view that matches no branch still reaches updateIfNeeded.
	 */
	public void onClick(View view) {
		if (view == showMilkyWayCB) {
			SkyChart.setDrawMilkyWay(showMilkyWayCB.isChecked());
			// Re-enables or greys out the dependent controls right away to match the new checkbox
			// state.
			enableButtons();
		} else if (view == asFramedOutlineRB) {
			SkyChart.setMilkyWayStyle(1);
		} else if (view == asFilledAreaRB) {
			SkyChart.setMilkyWayStyle(2);
		} else if (view == asRealisticImageRB) {
			SkyChart.setMilkyWayStyle(3);
		} else if (view == asHAlphaImageRB) {
			SkyChart.setMilkyWayStyle(4);
		} else if (view == as2MASSInfraredImageRB) {
			SkyChart.setMilkyWayStyle(5);
		} else if (view == asIRASInfraredImageRB) {
			SkyChart.setMilkyWayStyle(7);
		} else if (view == asWISEInfraredImageRB) {
			SkyChart.setMilkyWayStyle(6);
		} else if (view == asPlanckMicrowaveImageRB) {
			SkyChart.setMilkyWayStyle(8);
		} else if (view == as408MHzRadioImageRB) {
			SkyChart.setMilkyWayStyle(9);
		} else if (view == as21cmRadioImageRB) {
			SkyChart.setMilkyWayStyle(10);
		} else if (view == asROSATXRayImageRB) {
			SkyChart.setMilkyWayStyle(11);
		} else if (view == asFermiGammaRayImageRB) {
			SkyChart.setMilkyWayStyle(12);
		} else if (view == setMilkyWayIntensityVH.itemView) {
			// The intensity is edited on a separate live-adjust screen, chosen by property name,
			// and not on this fragment.
			LiveAdjustFragment stf = new LiveAdjustFragment();
			stf.propertyName = "milkyWayIntensity";
			stf.title = getString(R.string.setmilky_milkywayintensity);
			CommonFragment.addFragment(stf, containerResourceID);
		} else if (view == fadeInSmallFieldsCB) {
			SkyChart.setMilkyWayFadesInSmallFields(fadeInSmallFieldsCB.isChecked());
		}
		SettingsMainFragment.updateIfNeeded();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		helpFilename = "Milky Way.html";
		
		mainView = inflater.inflate(R.layout.settings_milkyway, container, false);
		installCustomTitle(getString(R.string.setmilky_title));

		showMilkyWayCB = (CheckBox) mainView.findViewById(R.id.settingsMilkyWay_showMilkyWay);
		asFramedOutlineRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asFramedOutline);
		asFilledAreaRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asFilledArea);
		asRealisticImageRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asRealisticImage);
		asHAlphaImageRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asHAlphaImage);
		as2MASSInfraredImageRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_as2MASSInfraredImage);
		asIRASInfraredImageRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asIRASInfraredImage);
		asWISEInfraredImageRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asWISEInfraredImage);
		asPlanckMicrowaveImageRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asPlanckMicrowaveImage);
		as408MHzRadioImageRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_as408MHzRadioImage);
		as21cmRadioImageRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_as21cmRadioImage);
		asROSATXRayImageRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asROSATXRayImage);
		asFermiGammaRayImageRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asFermiGammaRayImage);
		milkyWayTypeRadioGroup = (RadioGroup) mainView.findViewById(R.id.settingsMilkyWay_milkyWayTypeGroup);
		// Wraps the intensity row. Its itemView takes clicks, while text and detailText hold the
		// label and the current value.
		setMilkyWayIntensityVH = new SSViewHolder(mainView.findViewById(R.id.settingsMilkyWay_setIntensity));
		fadeInSmallFieldsCB = (CheckBox) mainView.findViewById(R.id.settingsMilkyWay_fadeInSmallFields);

		showMilkyWayCB.setOnClickListener(this);
		asFramedOutlineRB.setOnClickListener(this);
		asFilledAreaRB.setOnClickListener(this);
		asRealisticImageRB.setOnClickListener(this);
		asHAlphaImageRB.setOnClickListener(this);
		as2MASSInfraredImageRB.setOnClickListener(this);
		asIRASInfraredImageRB.setOnClickListener(this);
		asWISEInfraredImageRB.setOnClickListener(this);
		asPlanckMicrowaveImageRB.setOnClickListener(this);
		as408MHzRadioImageRB.setOnClickListener(this);
		as21cmRadioImageRB.setOnClickListener(this);
		asROSATXRayImageRB.setOnClickListener(this);
		asFermiGammaRayImageRB.setOnClickListener(this);
		setMilkyWayIntensityVH.itemView.setOnClickListener(this);
		fadeInSmallFieldsCB.setOnClickListener(this);

		setMilkyWayIntensityVH.text.setText(R.string.setmilky_intensity);

		// Non-Pro editions hide the nine image styles after the realistic one, leaving the first
		// three. If SkyChart holds a hidden code, onResume checks a hidden button and no visible
		// button looks selected.
		if (!SkySafariApp.SKY_SAFARI_PRO) {
			asHAlphaImageRB.setVisibility(View.GONE);
			as2MASSInfraredImageRB.setVisibility(View.GONE);
			asIRASInfraredImageRB.setVisibility(View.GONE);
			asWISEInfraredImageRB.setVisibility(View.GONE);
			asPlanckMicrowaveImageRB.setVisibility(View.GONE);
			as408MHzRadioImageRB.setVisibility(View.GONE);
			as21cmRadioImageRB.setVisibility(View.GONE);
			asROSATXRayImageRB.setVisibility(View.GONE);
			asFermiGammaRayImageRB.setVisibility(View.GONE);
		}
		
		return mainView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		settings = SkySafariActivity.currentInstance.settings;

		// The controls are refreshed from SkyChart on every resume, so a value changed on the
		// intensity screen shows up on return.
		showMilkyWayCB.setChecked(SkyChart.getDrawMilkyWay());
		// Each button is checked separately by comparing the current code with its own code. At
		// most one button ends up checked, and none if the code is outside 1 to 12.
		asFramedOutlineRB.setChecked(SkyChart.getMilkyWayStyle() == 1);
		asFilledAreaRB.setChecked(SkyChart.getMilkyWayStyle() == 2);
		asRealisticImageRB.setChecked(SkyChart.getMilkyWayStyle() == 3);
		asHAlphaImageRB.setChecked(SkyChart.getMilkyWayStyle() == 4);
		as2MASSInfraredImageRB.setChecked(SkyChart.getMilkyWayStyle() == 5);
		asIRASInfraredImageRB.setChecked(SkyChart.getMilkyWayStyle() == 7);
		asWISEInfraredImageRB.setChecked(SkyChart.getMilkyWayStyle() == 6);
		asPlanckMicrowaveImageRB.setChecked(SkyChart.getMilkyWayStyle() == 8);
		as408MHzRadioImageRB.setChecked(SkyChart.getMilkyWayStyle() == 9);
		as21cmRadioImageRB.setChecked(SkyChart.getMilkyWayStyle() == 10);
		asROSATXRayImageRB.setChecked(SkyChart.getMilkyWayStyle() == 11);
		asFermiGammaRayImageRB.setChecked(SkyChart.getMilkyWayStyle() == 12);
		fadeInSmallFieldsCB.setChecked(SkyChart.getMilkyWayFadesInSmallFields());

		// Intensity is stored as a fraction and shown scaled by 100, so 0.75 is formatted as 75 in
		// the generic intensity format.
		setMilkyWayIntensityVH.detailText.setText(String.format(
				getString(R.string.generic_intensityformat), SkyChart.getMilkyWayIntensity() * 100.0f));

		// Called last so the enabled states follow the checkbox value set above.
		enableButtons();
	}

}
