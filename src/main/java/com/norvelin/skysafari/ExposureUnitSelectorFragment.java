/*
 * Shows a four-way toggle of exposure units (micro, milli, seconds, minutes), preselects the unit
 * stored by ExposureSettingsFragment, and saves each new choice through that class's preference
 * setter before telling the listener. The back button in the bottom bar asks the listener to leave
 * the selector.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButtonToggleGroup;

public class ExposureUnitSelectorFragment extends AdvancedCameraSettingsFragmentBase
        implements MaterialButtonToggleGroup.OnButtonCheckedListener {

    private MaterialButtonToggleGroup exposureUnitValueToggleGroup;
    SSButton microsecondButton;
    SSButton millisecondButton;
    SSButton secondButton;
    SSButton minuteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.exposure_units, container, false);

        exposureUnitValueToggleGroup = mainView.findViewById(R.id.exposure_unit_value_grp);


        setupBaseButtons();
        // units: 0 = microseconds, 1 = milliseconds, 2 = seconds, 3 = minutes
        int unitValue = ExposureSettingsFragment.manualExposureTimeUnits();
        // The stored unit is checked before the listener is attached, so the initial selection
        // does not write back to the preferences or notify anyone. Any code other than 0, 1 or 2
        // selects minutes.
        if (exposureUnitValueToggleGroup != null) {
            if (unitValue == 0) {
                exposureUnitValueToggleGroup.check(R.id.exposure_unit_value_microsec);
            } else if (unitValue == 1){
                exposureUnitValueToggleGroup.check(R.id.exposure_unit_value_millisec);
            } else if (unitValue == 2) {
                exposureUnitValueToggleGroup.check(R.id.exposure_unit_value_sec);
            } else {
                exposureUnitValueToggleGroup.check(R.id.exposure_unit_value_min);
            }
        exposureUnitValueToggleGroup.addOnButtonCheckedListener(this);
        }
        return mainView;
    }
    /**
     * Replaces the base setup so that only the back button is wired, and it routes to
     * backFromExposureUnitSelector.
     */
    @Override
    public void setupBaseButtons() {
        if(mainView == null)
            return;
        bottomBarBackTo = mainView.findViewById(R.id.bottom_bar_back_to);
        if(bottomBarBackTo != null) {
            bottomBarBackTo.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if(getListener() != null)
                        getListener().backFromExposureUnitSelector();
                }
            });
        }
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // The toggle group also reports the button that loses its check; only the newly checked
        // button in this group is handled.
        if (group != exposureUnitValueToggleGroup || !isChecked) {
            return;
        }
        // An unrecognized button id falls back to milliseconds (1).
        int exposureUnitValue = 1;
        if (checkedId == R.id.exposure_unit_value_microsec) {
            exposureUnitValue = 0;
        } else if (checkedId == R.id.exposure_unit_value_millisec) {
            exposureUnitValue = 1;
        } else if (checkedId == R.id.exposure_unit_value_sec) {
            exposureUnitValue = 2;
        } else if (checkedId == R.id.exposure_unit_value_min) {
            exposureUnitValue = 3;
        }
        ExposureSettingsFragment.setManualExposureTimeUnit(exposureUnitValue);
        if (getListener() != null)
            getListener().exposureUnitUpdated(exposureUnitValue);
    }
}
