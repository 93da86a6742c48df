/*
 * Shows one radio button per readout rate from ScopeData and stores the clicked rate in the
 * inherited equipmentSettings. Buttons are added in array order, so child index i of radioGroup
 * stands for rates[i] in both onClick and onResume.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvelin.skysafari.scope.ReadoutRate;
import com.norvelin.skysafari.scope.ScopeData;
import com.norvelin.skysafari.scparse.EquipmentSettings;

/**
 * Lets the user pick the scope readout rate, one radio button per rate.
 */
public class SettingsScopeReadoutRateFragment extends EquipmentSettingsEditFragmentBase {

	private RadioGroup radioGroup;

	/**
	 * The clicked button's position among the group's children is its index into the rates array;
	 * a view not found in the group changes nothing.
	 */
	public void onClick(View view) {
		int count = radioGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			if (radioGroup.getChildAt(i) == view) {
				ReadoutRate[] rates = ScopeData.getReadoutRates();
				equipmentSettings.setScopeReadoutRate(rates[i].rate);
				break;
			}
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.settings_scopereadoutrate, container, false);
		onActivityCreated(savedInstanceState);
		setTitle(getString(R.string.set_redoutrate));

		radioGroup = (RadioGroup) mainView.findViewById(R.id.settingsScopeReadoutRate_scopeReadoutRateGroup);
		ReadoutRate[] rates = ScopeData.getReadoutRates();
		for (int i = 0; i < rates.length; i++) {
			RadioButton rb = new SSRadioButton(getActivity());
			radioGroup.addView(rb);
			rb.setText(rates[i].name);
			rb.setOnClickListener(this);
		}

		return mainView;
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();

		EquipmentSettings equipmentSettings = SkySafariActivity.currentInstance
				.getSelectedScopeSettings();
		ReadoutRate[] rates = ScopeData.getReadoutRates();
		// Checks the button whose rate equals the selected scope's stored rate; if no rate
		// matches, no button is checked.
		for (int i = 0; i < rates.length; i++) {
			if (equipmentSettings.getScopeReadoutRate() == rates[i].rate) {
				RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
				rb.setChecked(true);
			}
		}
	}
}
