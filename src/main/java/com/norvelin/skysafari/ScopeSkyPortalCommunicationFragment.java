/*
 * Wizard step that chooses whether the WiFi module is reached by direct connection or through an
 * access point, stored with setScopeSkyQUseAccessPoint. Choosing a mode writes the flag, toggles
 * the configure row's enabled state and shows an alert with instructions for that mode. The
 * configure row closes any open telescope connection and reads the module's access-point setup. It
 * opens the access configuration screen only when that read returns 0. Next always pushes
 * ScopeOptionsFragment, and onResume reloads the radio states from the preset.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class ScopeSkyPortalCommunicationFragment extends EquipmentSettingsEditFragmentBase {
    private RadioButton useDirectConnectRB;
    private RadioButton useAccessPointRB;
    private LinearLayout configAccessPtLL;
    private CheckBox saveLogFileCB;
    private Settings settings;


    @Override
    public void onClick(View v) {
        // This branch is not exclusive; the checks below still run, but none matches nextBtn.
        if (v == nextBtn) {
            EquipmentSettingsEditFragmentBase nextFrag;
            nextFrag = new ScopeOptionsFragment();
            nextFrag.initializeAsNextStep(this);
            addFragment(nextFrag, containerResourceID);
        }
        // Acts only when the direct button is checked after the click, so nothing happens when the
        // state did not become checked.
        if ((v == useDirectConnectRB) && useDirectConnectRB.isChecked()) {
            equipmentSettings.setScopeSkyQUseAccessPoint(false);
            configAccessPtLL.setEnabled(true);

            Utility.showAlert(getActivity(), getString((R.string.setcevo_directconnect)), getString(R.string.setcevo_switchceletrontodirectconnect), null);
        }
        if (v == saveLogFileCB) {

            settings.setScopeSaveLogFile(saveLogFileCB.isChecked());
        }
        if (v == useAccessPointRB) {
            if (useAccessPointRB.isChecked()) {
                equipmentSettings.setScopeSkyQUseAccessPoint(true);
                configAccessPtLL.setEnabled(false);
                Utility.showAlert(getActivity(), getString(R.string.setcevo_accesspoint), getString(R.string.setcevo_switchtoaccesspoint), null);
            }
        } else if (v == configAccessPtLL) {
            // An open telescope connection is closed before the module's access-point mode is
            // examined.
            if (Telescope.isTelescopeOpen())
                SkySafariActivity.scopeControl.disconnectScope();
            SkyQLinkAPConfig linkAPConfig = new SkyQLinkAPConfig();

            // A return of 0 opens the access configuration screen on the same settings. Any other
            // code shows an error alert and stays on this screen.
            int errorCode = Telescope.examineSkyQLinkAPMode(linkAPConfig);
            if (errorCode == 0) {
                SettingsConfigureAccessFragment fragment = new SettingsConfigureAccessFragment();
                fragment.equipmentSettings = equipmentSettings;
                addFragment(fragment, containerResourceID);
            } else
                Utility.showAlert(getActivity(), getString((R.string.setcevo_wifimoduleerror)), getString(R.string.setcevo_unabletoreadconfig), null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.scope_cevo_communication, container, false);
        onActivityCreated(savedInstanceState);
        ipAddressLabel.setVisibility(View.GONE);
        ipAddressValue.setVisibility(View.GONE);
        portNumLabel.setVisibility(View.GONE);
        portNumValue.setVisibility(View.GONE);

        useDirectConnectRB = mainView.findViewById(R.id.scopeCEVOCommunication_useDirectConnectRB);
        useDirectConnectRB.setChecked(!equipmentSettings.isScopeSkyQUseAccessPoint());
        useAccessPointRB = mainView.findViewById(R.id.scopeCEVOCommunication_useAccessPointRB);
        useAccessPointRB.setChecked(equipmentSettings.isScopeSkyQUseAccessPoint());
        configAccessPtLL = mainView.findViewById(R.id.scopeCEVOCommunication_configureAccessPointBtn);
        configAccessPtLL.setEnabled(equipmentSettings.isScopeSkyQUseAccessPoint());
        SSViewHolder holder = new SSViewHolder(configAccessPtLL);
        holder.text.setText(R.string.settings_ap_configure);
        // The configure row's detail shows the SSID when the module is a DHCP client, and
        // otherwise its IP address.
        if (equipmentSettings.isScopeSkyQDHCPClient())
            holder.detailText.setText(equipmentSettings.getScopeSkyQSSID());
        else
            holder.detailText.setText(equipmentSettings.getScopeSkyQIPAddress());
        useDirectConnectRB.setOnClickListener(this);
        useAccessPointRB.setOnClickListener(this);
        configAccessPtLL.setOnClickListener(this);

        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // settings is assigned only here, so the log-file branch in onClick depends on onResume
        // having run first.
        settings = SkySafariActivity.currentInstance.settings;
        // Radio states are re-read from the preset on every resume, so they reflect changes made
        // on a pushed screen.
        useDirectConnectRB.setChecked(!equipmentSettings.isScopeSkyQUseAccessPoint());
        useAccessPointRB.setChecked(equipmentSettings.isScopeSkyQUseAccessPoint());
        configAccessPtLL.setEnabled(!useAccessPointRB.isChecked());
    }

}
