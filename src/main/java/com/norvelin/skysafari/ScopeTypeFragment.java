/*
 * Wizard step that lists scope protocols filtered by the preset's connection type. A tap writes
 * the protocol into equipmentSettings at once, and Next stores the checked one again before
 * pushing ScopeMountTypeFragment. The title's total step count is 4 for DEMO_TELESCOPE and
 * SKYWATCHER_SYNSCANLINK and 5 otherwise. setWizardMaxForProtocol recomputes it on create, resume
 * and Next. Radio child indexes match the scopeTypes array, and onClick and onResume rely on that.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvelin.skysafari.scope.ScopeData;
import com.norvelin.skysafari.scope.ScopeType;

public class ScopeTypeFragment extends EquipmentSettingsEditFragmentBase implements View.OnClickListener {

    private RadioGroup radioGroup;
    private ScopeType[] scopeTypes;
    /**
     * Bitmask of connection types passed to ScopeData to choose which protocols are listed.
     */
    private int connectionTypesToInclude;

    @Override
    public void onClick(View v) {

        if (v == nextBtn) {
            View radioBtnView = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
            int radioButtonId = radioGroup.indexOfChild(radioBtnView);
            if ((radioButtonId >= 0) && (radioButtonId < scopeTypes.length)) {
                equipmentSettings.setDeviceProtocolType(scopeTypes[radioButtonId].type);
            }
            // Recomputed before pushing so the title's step count follows the chosen protocol.
            setWizardMaxForProtocol();
            EquipmentSettingsEditFragmentBase nextFrag;
            nextFrag = new ScopeMountTypeFragment();
            nextFrag.initializeAsNextStep(this);
            addFragment(nextFrag, containerResourceID);
        } else {
            int radioButtonId = radioGroup.indexOfChild(v);
            if ((radioButtonId >= 0) && (radioButtonId < scopeTypes.length)) {
                // Writes the tapped protocol immediately. wizardStepNumberMax is set below without
                // redrawing the title, which is only redrawn by setWizardMaxForProtocol on Next or
                // resume.
                int previousTelescopeType = scopeTypes[radioButtonId].type;
                equipmentSettings.setDeviceProtocolType(scopeTypes[radioButtonId].type);
                scopeTypeValue.setText(scopeTypes[radioButtonId].name);
                if ((previousTelescopeType == ScopeType.DEMO_TELESCOPE) || (previousTelescopeType == ScopeType.SKYWATCHER_SYNSCANLINK))
                    wizardStepNumberMax = 4;
                else
                    wizardStepNumberMax = 5;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.scope_type, container, false);
        onActivityCreated(savedInstanceState);
        if (headerView != null) {
            ipAddressLabel.setVisibility(View.GONE);
            ipAddressValue.setVisibility(View.GONE);
            portNumLabel.setVisibility(View.GONE);
            portNumValue.setVisibility(View.GONE);
            mountTypeLabel.setVisibility(View.GONE);
            mountTypeValue.setVisibility(View.GONE);
            descriptiveTextLabel.setText(R.string.scopetype_selectmessage);
        }

        radioGroup = mainView.findViewById(R.id.scopeType_scopeTypeGroup);
        int connectionType = equipmentSettings.getDeviceConnectionType();
        connectionTypesToInclude = connectionType;
        // Direct and indirect are merged: a preset of either type lists protocols for both, as
        // DIRECT | INDIRECT. Any other connection type is passed unchanged.
        if ((connectionType == Telescope.CONNECTION_TYPE_DIRECT) || (connectionType == Telescope.CONNECTION_TYPE_INDIRECT)) //include either
            connectionTypesToInclude = Telescope.CONNECTION_TYPE_DIRECT | Telescope.CONNECTION_TYPE_INDIRECT;
        scopeTypes = ScopeData.getScopeTypesSortedByNameForConnectionType(connectionTypesToInclude);

        // Buttons are added in array order, so child i always corresponds to scopeTypes[i].
        for (int i = 0; i < scopeTypes.length; ++i) {
            SSRadioButton button = new SSRadioButton(getActivity());
            radioGroup.addView(button);
            button.setText(scopeTypes[i].name);
            button.setOnClickListener(this);
        }

        setWizardMaxForProtocol();

        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks the first button whose protocol matches the stored one; if none matches, no
        // button is checked.
        for (int i = 0; i < scopeTypes.length; i++) {
            if (equipmentSettings.getDeviceProtocolType() == scopeTypes[i].type) {
                RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                rb.setChecked(true);
                break;
            }
        }
        setWizardMaxForProtocol();
    }

    private void setWizardMaxForProtocol() {
        // With no settings attached, it returns early and leaves both the step maximum and the
        // title unchanged.
        if (equipmentSettings == null) return;
        if ((equipmentSettings.getDeviceProtocolType() == ScopeType.DEMO_TELESCOPE) || (equipmentSettings.getDeviceProtocolType() == ScopeType.SKYWATCHER_SYNSCANLINK))
            wizardStepNumberMax = 4;
        else
            wizardStepNumberMax = 5;

        // The title is formatted from the current step and the maximum, for example step 2 of 5
        // for a protocol other than the two four-step ones.
        setTitle(String.format(getString(R.string.equipsetbase_title), wizardStepNumber, wizardStepNumberMax));
    }

}
