/*
 * Shows a radio list of mount types as a wizard step, stores the checked one in the shared
 * equipmentSettings when Next is pressed, and then pushes the next step chosen by the device
 * protocol. onCreateView adds one radio button per entry of ScopeData.getMountTypesSortedByName. A
 * button's child index in the group is therefore the array index of its mount type, and both
 * onClick and onResume rely on that match. Tapping a button only updates the header label; the
 * setting itself is written on Next.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvelin.skysafari.scope.MountType;
import com.norvelin.skysafari.scope.ScopeData;
import com.norvelin.skysafari.scope.ScopeType;

public class ScopeMountTypeFragment extends EquipmentSettingsEditFragmentBase implements View.OnClickListener {
    private RadioGroup radioGroup;
    private MountType[] mountTypes;

    @Override
    public void onClick(View v) {
        if (v == nextBtn) {
            // Maps the checked button back to its child index. The range check below leaves the
            // stored mount type unchanged when that index is outside the array, for example -1 for
            // a view not in the group.
            View radioBtnView = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
            int radioButtonId = radioGroup.indexOfChild(radioBtnView);
            if ((radioButtonId >= 0) && (radioButtonId < mountTypes.length)) {
                equipmentSettings.setScopeMountType(mountTypes[radioButtonId].type);

            }
            EquipmentSettingsEditFragmentBase nextFrag = null;
            // Alpaca and INDI presets end the wizard here: nextFrag stays null and nothing is
            // pushed.
            if (equipmentSettings.isAlpacaSettings() || equipmentSettings.isINDISettings()) {
                // nothing else to configure
            } else {
                // SkyFi presets go to WiFi device setup and AUX presets to the SkyPortal screen.
                // DEMO_TELESCOPE and SKYWATCHER_SYNSCANLINK skip communication setup and go
                // straight to options.
                if (equipmentSettings.isSkyFiSettings())
                    nextFrag = new WifiDeviceConfigurationFragment();
                else if (equipmentSettings.isCelestronAuxSettings())
                    nextFrag = new ScopeSkyPortalCommunicationFragment();
                else if ((equipmentSettings.getDeviceProtocolType() == ScopeType.DEMO_TELESCOPE) ||
                        (equipmentSettings.getDeviceProtocolType() == ScopeType.SKYWATCHER_SYNSCANLINK))
                    nextFrag = new ScopeOptionsFragment();
                else
                    nextFrag = new ScopeCommunicationFragment();
            }

            if (nextFrag != null) {
                // The new step is initialized from this one before it is added to the same
                // container.
                nextFrag.initializeAsNextStep(this);
                addFragment(nextFrag, containerResourceID);
            }
        } else {
            // A tapped button maps to its mount type by position, and only the header label
            // changes.
            int radioButtonId = radioGroup.indexOfChild(v);
            if ((radioButtonId >= 0) && (radioButtonId < mountTypes.length)) {
                mountTypeValue.setText(mountTypes[radioButtonId].name);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onActivityCreated runs before the header code below, which reads headerView and its
        // labels.
        mainView = inflater.inflate(R.layout.scope_mounttype, container, false);
        onActivityCreated(savedInstanceState);
        if (headerView != null) {
            ipAddressLabel.setVisibility(View.GONE);
            ipAddressValue.setVisibility(View.GONE);
            portNumLabel.setVisibility(View.GONE);
            portNumValue.setVisibility(View.GONE);
            descriptiveTextLabel.setText(R.string.scopemounttype_selectmessage);
        }

        radioGroup = mainView.findViewById(R.id.scopeMountType_scopeMountTypeGroup);
        mountTypes = ScopeData.getMountTypesSortedByName();

        // Buttons are added in array order, so child i always corresponds to mountTypes[i].
        for (MountType mountType : mountTypes) {
            SSRadioButton button = new SSRadioButton(getActivity());
            radioGroup.addView(button);
            button.setText(mountType.name);
            button.setOnClickListener(this);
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
        // Checks the first button whose mount type equals the stored one; if none matches, no
        // button is checked.
        for (int i = 0; i < mountTypes.length; i++) {
            if (equipmentSettings.getScopeMountType() == mountTypes[i].type) {
                RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                rb.setChecked(true);
                break;
            }
        }
    }

}
