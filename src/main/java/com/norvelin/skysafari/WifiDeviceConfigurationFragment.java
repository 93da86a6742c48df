/*
 * A wizard step that configures a network telescope connection, where equipmentSettings says
 * whether it is Alpaca, INDI or SkyFi. The user picks automatic discovery or a manual IP and port,
 * then taps the check button. setupUIForSearch prepares the UI, and after 100 ms the auto or
 * manual search runs. The search fills alpacaINDIDevices and successfullyConnected and sets the
 * hint label. setupUIForSearchFinished then builds one radio button per found device and selects
 * one, which copies that device into equipmentSettings. Typed IP and port values are written to
 * equipmentSettings when their fields lose focus, and Next pushes ScopeOptionsFragment.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvelin.skysafari.scope.DeviceConfig;
import com.norvelin.skysafari.scope.DeviceConnection;
import com.norvelin.skysafari.scope.DeviceConnectionDiscovery;

import java.util.ArrayList;

public class WifiDeviceConfigurationFragment extends EquipmentSettingsEditFragmentBase implements View.OnClickListener, View.OnFocusChangeListener,
    TextWatcher
{
        private static final String TAG = "WiFiDeviceConfigurationFragment";
    
        /**
         * Devices from the last Alpaca or INDI search. Radio button i in deviceRG is built from
         * entry i, so the index links a tap to its device.
         */
        private ArrayList<DeviceConfig> alpacaINDIDevices;
    
        /**
         * True only when the last search found at least one device, or reached a SkyFi. Only then
         * does setupUIForSearchFinished rebuild the device list.
         */
        private boolean successfullyConnected;
        private RadioGroup deviceRG;
        private SSRadioButton autoDetectRB;
        private SSRadioButton manualConfigRB;
        private EditText ipAddressTF;
        private EditText portNumTF;
    
        private View deviceSection;
        private View skySafariWebPageV;                     // link to SkyFi setup web page, shown for SkyFi only
        private View manualConfigSection;
    
        /**
         * A copy of the discovery type stored in equipmentSettings. setConnectionDiscoveryType
         * changes both together.
         */
        private int connectionDiscoveryType;
    
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup g, Bundle savedInstanceState) {
            // Reset on each view creation, so a recreated view starts with no devices and no
            // connection.
            alpacaINDIDevices = new ArrayList<DeviceConfig>();
            successfullyConnected = false;
    
            mainView = inflater.inflate(R.layout.wifidevice_config, g, false);
            // Called by hand so the base-class views used below, such as checkNowButton and the
            // value labels, exist before this method touches them.
            onActivityCreated(savedInstanceState);      // initialize base class views
    
            deviceSection = mainView.findViewById(R.id.wifideviceconfig_deviceSection);
            deviceRG = (RadioGroup) mainView.findViewById(R.id.wifideviceconfig_deviceRG);
            
            RadioGroup connectionTypeSection = (RadioGroup) mainView.findViewById(R.id.wifideviceconfig_connectionTypeSection);
            connectionTypeSection.setVisibility(equipmentSettings.isINDISettings() ? View.GONE : View.VISIBLE);     // INDI doesn't support auto-detect

            autoDetectRB = (SSRadioButton) mainView.findViewById(R.id.wifideviceconfig_autodetect);
            autoDetectRB.setOnClickListener(this);
            // setConnectionDiscoveryType at the end sets these again and syncs every other control
            // with the stored type.
            autoDetectRB.setChecked(equipmentSettings.getDeviceAutoDetectType() == DeviceConnectionDiscovery.Automatic );

            manualConfigRB = (SSRadioButton) mainView.findViewById(R.id.wifideviceconfig_manual);
            manualConfigRB.setOnClickListener(this);
            manualConfigRB.setChecked(equipmentSettings.getDeviceAutoDetectType() == DeviceConnectionDiscovery.ManualIPAndPort );
    
            manualConfigSection = mainView.findViewById(R.id.wifideviceconfig_manualSection);
            manualConfigSection.setEnabled(manualConfigRB.isChecked());
            
            ipAddressTF = (EditText) mainView.findViewById(R.id.wifideviceconfig_ipAddress);
            ipAddressTF.setOnFocusChangeListener(this);
            ipAddressTF.addTextChangedListener(this);
    
            portNumTF = (EditText) mainView.findViewById(R.id.wifideviceconfig_portNum);
            portNumTF.setOnFocusChangeListener(this);
            portNumTF.addTextChangedListener(this);
            
            skySafariWebPageV = mainView.findViewById(R.id.wifideviceconfig_skyfiWebPage);
            // The link to the SkyFi setup page exists only for SkyFi settings; elsewhere it is
            // hidden and gets no click listener.
            if (equipmentSettings.isSkyFiSettings()) {
                skySafariWebPageV.setVisibility(View.VISIBLE);          // contains link to SkyFi setup web page
                skySafariWebPageV.setOnClickListener(this);
                SSViewHolder vh = new SSViewHolder(skySafariWebPageV);
                vh.text.setText(R.string.wifideviceconfig_skyFiWebPageText);
            } else
                skySafariWebPageV.setVisibility(View.GONE);
            
            // Fills the text fields, summary labels, button title and hint from the stored type
            // and address.
            setConnectionDiscoveryType(equipmentSettings.getDeviceAutoDetectType());
            return mainView;
        }
    
        //************************************************************************
        // Events handling
        //************************************************************************
    
        @Override
        public void onClick(View buttonView) {
            // Dispatch compares view identity. Any view that matches no known control is taken to
            // be one of the device radio buttons.
            if (buttonView == checkNowButton) {
                setupUIForSearch();
    
                // add delay so that spinner is visible before starting manual discovery which can take a few seconds to complete in a worst case connection failure
                Runnable runnable = new Runnable()
                {
                    public void run() {
                        if (connectionDiscoveryType == DeviceConnectionDiscovery.Automatic)
                            startAutoDiscoveryInternal();
                        else if (connectionDiscoveryType == DeviceConnectionDiscovery.ManualIPAndPort)
                            startManualDiscoveryInternal();
                    }
                };
                // The 100 ms delay gives the activity spinner time to appear before the search
                // starts. Only the Automatic and ManualIPAndPort types start a search.
                Utility.runAfterDelay(runnable, 100);
            } 
            
            else if (buttonView == autoDetectRB) {   // connection type: Auto or Manual
                setConnectionDiscoveryType(DeviceConnectionDiscovery.Automatic);
                updateConnectionDisplay(false);
            } else if (buttonView == manualConfigRB) {   // connection type: Auto or Manual
                setConnectionDiscoveryType(DeviceConnectionDiscovery.ManualIPAndPort);
                updateConnectionDisplay(false);
            }

            else if (buttonView == nextBtn) {         // go to next step of wizard
                Utility.hideKeyboard(this);
                EquipmentSettingsEditFragmentBase equipmentSettingsFragment = new
                                                                                  ScopeOptionsFragment();      // move forward through wizard
                // The next step is initialized from this one before it is pushed into the same
                // container.
                equipmentSettingsFragment.initializeAsNextStep(this);
                CommonFragment.addFragment(equipmentSettingsFragment, containerResourceID);
            }
            
            // mySkyFi "SkyFi Web Page" link selected
            else if (buttonView == skySafariWebPageV) {
                Utility.hideKeyboard(this);
                CommonFragment.addFragment(new SettingsSkyFiWebViewFragment(), containerResourceID);
            }

            // alpaca device selected from deviceRG radio group, but not for skyfi
            else {
                // Finds the tapped button's index. It is selected only if the button ended up
                // checked.
                int radioChildCount = deviceRG.getChildCount();
                for (int i = 0; i < radioChildCount; ++i) {
                    RadioButton rb = (RadioButton) deviceRG.getChildAt(i);
                    if (rb == buttonView && rb.isChecked())
                        selectDevice(i);
                }
            }
        }
        
        @Override
        public void onFocusChange(View sender, boolean hasFocus) {
            // Values are written only when a field loses focus, because the TextWatcher methods
            // are empty. setupUIForSearch clears focus first, which runs this and saves pending
            // edits before the search reads equipmentSettings.
            if (sender == ipAddressTF && !hasFocus) {
                String addr = ipAddressTF.getText().toString();
                equipmentSettings.setDeviceCommIPAddress(addr);
                // The label shows the address as read back from the settings, not the raw typed
                // text.
                ipAddressValue.setText(equipmentSettings.getDeviceCommIPAddress());
            }

            else if (sender == portNumTF && !hasFocus) {
                // Empty or non-numeric text such as "80a" is stored as port 0, while the label
                // still shows the typed text.
                int portNum; String portNumStr = portNumTF.getText().toString();
                try {
                    portNum = Integer.parseInt(portNumStr);
                } catch (NumberFormatException e) {
                    portNum = 0;
                }
                equipmentSettings.setDeviceCommPortNum(portNum);
                portNumValue.setText(portNumStr);
            }
        }
        
        //************************************************************************
        // callbacks
        //************************************************************************
    
        // user selected device from radio group
        void selectDevice(int selectedButton) {
            // check selected, if not already
            if (selectedButton < deviceRG.getChildCount()) {
                // Checking the button in code keeps the group in step when the selection comes
                // from setupUIForSearchFinished rather than a tap.
                RadioButton rb = (RadioButton) deviceRG.getChildAt(selectedButton);
                if (! rb.isChecked())
                    rb.setChecked(true);
            }
    
            // select device from alpacaINDIDevices list
            if (selectedButton < alpacaINDIDevices.size()) {
                // The device's config is copied into the settings, and the settings are renamed to
                // the device's display name, which the scope type label then shows.
                DeviceConfig device = alpacaINDIDevices.get(selectedButton);
                equipmentSettings.setWithDeviceConfig(device);
                equipmentSettings.setName(device.getDisplayName());
                scopeTypeValue.setText(equipmentSettings.getName());
            }
        }
        
        void setConnectionDiscoveryType(int discoveryType) {
            // Every mode change goes through here, so the radio buttons, field enablement, summary
            // labels, text fields and button title stay consistent with equipmentSettings.
            connectionDiscoveryType = discoveryType;
            equipmentSettings.setDeviceAutoDetectType(connectionDiscoveryType);
    
            boolean automatic = connectionDiscoveryType == DeviceConnectionDiscovery.Automatic;
            autoDetectRB.setChecked(automatic);
            boolean manual = connectionDiscoveryType == DeviceConnectionDiscovery.ManualIPAndPort;
            manualConfigRB.setChecked(manual);
            
            manualConfigSection.setEnabled(manual);

            ipAddressTF.setEnabled(manual);
            portNumTF.setEnabled(manual);
            
            // Automatic mode shows "-" in both summary labels. Manual mode shows the stored
            // address and port.
            if (automatic) {
                ipAddressValue.setText("-");
                portNumValue.setText("-");
            }
            else if (manual) {
                ipAddressValue.setText(equipmentSettings.getDeviceCommIPAddress());
                portNumValue.setText(String.valueOf(equipmentSettings.getDeviceCommPortNum()));
            }
            
            // The fields are refilled from the settings in both modes, so switching back to manual
            // shows the last stored values.
            ipAddressTF.setText(equipmentSettings.getDeviceCommIPAddress());
            ipAddressTF.setEnabled(manual);
            portNumTF.setText(String.valueOf(equipmentSettings.getDeviceCommPortNum()));
            portNumTF.setEnabled(manual);
            
            // Must run before the hint is set, because it sets checkNowButtonTitle, which the hint
            // text embeds.
            updateCheckConnectionButton();

            if (equipmentSettings.isAlpacaSettings() || equipmentSettings.isINDISettings())
                descriptiveTextLabel.setText(String.format(getString(R.string.wifideviceconfig_tapforserver), checkNowButtonTitle));
            else
                descriptiveTextLabel.setText(String.format(getString(R.string.wifideviceconfig_taptotest), checkNowButtonTitle));
        }
    
        //************************************************************************
        // Auto/Manual Discovery Implementation
        //************************************************************************
    
        void setupUIForSearch() {
            // Clearing focus fires onFocusChange, which saves the typed IP and port before the
            // search reads them.
            ipAddressTF.clearFocus();
            portNumTF.clearFocus();
            
            // Disabled so a second search can't start mid-search; setupUIForSearchFinished enables
            // it again.
            checkNowButton.setEnabled(false);
            SkySafariActivity.currentInstance.showActivity(true);
            // Hides the previous device list while searching.
            deviceSection.setVisibility(View.GONE);
    
            // manual or autoDiscover Message
            if (equipmentSettings.isAlpacaSettings())
                descriptiveTextLabel.setText("Searching for ASCOM Alpaca server...");
            else if (equipmentSettings.isINDISettings())
                descriptiveTextLabel.setText("Searching for INDI server...");
            
            // Checked separately from the Alpaca and INDI texts above, so the SkyFi text is set
            // independently of them.
            if (equipmentSettings.isSkyFiSettings())
                descriptiveTextLabel.setText("Searching for SkyFi...");
        }
        
        void setupUIForSearchFinished() {
            SkySafariActivity.currentInstance.showActivity(false);
            checkNowButton.setEnabled(true);
    
            // The device list is rebuilt only after a successful search that found devices. A
            // SkyFi search leaves the section hidden, because setupUIForSearch hid it and only
            // this block shows it again.
            if (successfullyConnected && alpacaINDIDevices.size() > 0) {
                deviceRG.removeAllViews();
                // The device whose display name equals the stored name is preselected, otherwise
                // the first. With devices ["A", "B"] and stored "B", selIndex is 1; with duplicate
                // names the last match wins.
                int selIndex = 0;
                String selectedDisplayName = equipmentSettings.getDeviceNameAlpacaINDI();
    
                // add radio group buttons
                for (int i = 0; i < alpacaINDIDevices.size(); ++i) {
                    RadioButton radioButton = new SSRadioButton(getActivity());
                    String baseName = alpacaINDIDevices.get(i).getDisplayName();
                    radioButton.setText(baseName);
                    
                    if (selectedDisplayName.equals(baseName))
                        selIndex = i;
                    
                    // Each new button routes back to onClick's final branch, which maps it to its
                    // index.
                    radioButton.setOnClickListener(this);
                    deviceRG.addView(radioButton);
                }
                
                selectDevice(selIndex);
                deviceSection.setVisibility(View.VISIBLE);
            }

            updateConnectionDisplay(false);
        }
        
        /**
         * Handles only Alpaca and SkyFi; INDI has no branch here, and onCreateView hides the
         * auto/manual choice for INDI.
         */
        void startAutoDiscoveryInternal() {
            if (equipmentSettings.isAlpacaSettings()) {
                alpacaINDIDevices.clear();
        
                // The boolean says whether a server was found. The list can still be empty, and
                // that case is reported separately.
                if (DeviceDiscovery.AutoDetectAlpacaDevices(alpacaINDIDevices)) {
                    if (alpacaINDIDevices.size() > 0) {
                        successfullyConnected = true;
                        descriptiveTextLabel.setText("Found ASCOM Alpaca server. Choose a device below, then tap Next to continue\u2026");
                    } else {
                        successfullyConnected = false;
                        descriptiveTextLabel.setText("Found ASCOM Alpaca server but no connected telescopes. Please check your server setup.");
                    }
                }
        
                else {
                    successfullyConnected = false;
                    descriptiveTextLabel.setText("Could not auto-discover an ASCOM Alpaca server. Try a manual connection.");
                }
            }
    
            // autodetect skyfi
            else if (equipmentSettings.isSkyFiSettings()) {
                // Returns the found address or null. The address is only shown in the hint; it is
                // not stored here.
                String ipAddress = DeviceDiscovery.autoDetectSkyFi("");
                if (ipAddress != null) {
                    successfullyConnected = true;
                    descriptiveTextLabel.setText(String.format(getString(R.string.wifideviceconfig_autodiscoverSkyFi), ipAddress));
                } else {
                    successfullyConnected = false;
                    descriptiveTextLabel.setText(getString(R.string.wifideviceconfig_errorAutodiscoverSkyFi));
                }
            }
    
            setupUIForSearchFinished();
        }
    
        // search configured IP address and port
        void startManualDiscoveryInternal() {
            if (equipmentSettings.isAlpacaSettings() || equipmentSettings.isINDISettings()) {
                alpacaINDIDevices.clear();
        
                // Only devices of type "telescope" are requested. The error code is read as: -10
                // means no connection, any other nonzero value means the server did not respond
                // properly, and 0 means success.
                int errorCode = DeviceConnection
                                    .GetDevices(equipmentSettings.getDeviceProtocolType(), equipmentSettings.getDeviceCommIPAddress(), equipmentSettings.getDeviceCommPortNum(),
                                        "telescope", alpacaINDIDevices);
    
                String connectionType = getString(equipmentSettingsConnectionTypeName());   // e.g. ASCOM Alpaca
                if (errorCode == -10) {
                    descriptiveTextLabel.setText(
                        String.format("Could not connect to %s server.  Please check your IP address and port number.", connectionType));
                } else if (errorCode != 0) {
                    descriptiveTextLabel.setText(
                        String.format("Connected to %s server but could not communicate.  Please check your server setup.", connectionType));
                } else {
                    if (alpacaINDIDevices.size() > 0) {
                        descriptiveTextLabel.setText(
                            String.format("Found %s server. Choose a device below, then tap Next to continue.", connectionType));
                    } else {
                        descriptiveTextLabel.setText(
                            String.format("Connected to %s server but no telescopes are available. Please check your server setup.", connectionType));
                    }
                }
        
                // Success depends only on the number of devices returned, not on the error code.
                successfullyConnected = alpacaINDIDevices.size() > 0 ? true : false;
            }
    
            // manual connect skyfi
            else if (equipmentSettings.isSkyFiSettings()) {
                // The SkyFi check uses the base class's test at the stored address, where 0 means
                // it connected.
                int errorCode = testNetworkConnection();
                if (errorCode == 0) {
                    successfullyConnected = true;
                    descriptiveTextLabel.setText("Successfully connected.");
                } else {
                    successfullyConnected = false;
                    descriptiveTextLabel.setText("Can't connect to SkyFi. Make sure you've joined its Wi-Fi network, and entered its IP Address correctly.");
                }
            }
    
            setupUIForSearchFinished();
        }
    
        void updateCheckConnectionButton() {
            // The manual-mode title is the default, and automatic mode replaces it.
            checkNowButtonTitle = getString(R.string.wifideviceconfig_checkipandport);
    
            if (connectionDiscoveryType == DeviceConnectionDiscovery.Automatic)
                checkNowButtonTitle = getString(R.string.wifideviceconfig_scannetwork);
            
            checkNowButton.setText(checkNowButtonTitle);
        }
        
        // EditText delegations
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
    
        /**
         * Left empty because field values are saved on focus loss instead of on every keystroke.
         */
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
    
        public void afterTextChanged(Editable editable) { }
}
