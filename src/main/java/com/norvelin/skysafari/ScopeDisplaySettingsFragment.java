/*
 * Shows three checkboxes for scope display options: labels on indicators, cardinal directions, and
 * drawing while no telescope is connected. The boxes are filled from the activity's Settings on
 * each resume, and each click writes the toggled box's state back through the matching Settings
 * setter.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class ScopeDisplaySettingsFragment extends CustomTitleFragment implements View.OnClickListener {

    private Settings settings;

    private CheckBox drawLabelsOnCB;
    private CheckBox cardinalDirectionsOnCB;
    private CheckBox showWhenNotConnectedCB;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.scopedisplay_settings, container, false);

        this.cardinalDirectionsOnCB = (CheckBox) mainView.findViewById(R.id.settingsScopeDisplay_cardinalDirectionsOn);
        this.drawLabelsOnCB = (CheckBox) mainView.findViewById(R.id.settingsScopeDisplay_drawLabelsOn);
        this.showWhenNotConnectedCB = (CheckBox) mainView.findViewById(R.id.settingsScopeDisplay_showWhenNotConnectedOn);

        this.drawLabelsOnCB.setOnClickListener(this);
        this.cardinalDirectionsOnCB.setOnClickListener(this);
        this.showWhenNotConnectedCB.setOnClickListener(this);

		this.installCustomTitle(getString(R.string.scopedisplay_settings_title));
        return mainView;
	}

	@Override
	public void onResume(){
		super.onResume();
		
		// Settings is fetched here rather than in onCreateView, so onClick depends on onResume
		// having run before any box is pressed.
		this.settings = SkySafariActivity.currentInstance.settings;
		
		this.setUIToMatchPreferences();
	}


	
	/**
	 * This is also called on every resume, so changes made elsewhere while the fragment was paused
	 * show up here.
	 */
	private void setUIToMatchPreferences(){

		this.drawLabelsOnCB.setChecked(this.settings.isScopeLabelFOVs());
		this.cardinalDirectionsOnCB.setChecked(this.settings.isScopeDrawCardinalDirections());
        this.showWhenNotConnectedCB.setChecked(this.settings.isScopeDrawWhenDisconnected());
	}

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance).edit();
        // Only the box that was clicked is written; the other two settings stay as they were.
        if (v == this.drawLabelsOnCB) {
            this.settings.setScopeLabelFOVs(this.drawLabelsOnCB.isChecked());

        } else if (v == this.cardinalDirectionsOnCB) {
            this.settings.setScopeDrawCardinalDirections(this.cardinalDirectionsOnCB.isChecked());

        } else if (v == this.showWhenNotConnectedCB) {
            this.settings.setScopeDrawWhenDisconnected(this.showWhenNotConnectedCB.isChecked());
        }
        prefsEditor.commit();
    }
}
