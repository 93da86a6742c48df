/*
 * Shows the Wi-Fi access-point configuration read back from the telescope in an editable form, and
 * sends the edited values to it when the send button is clicked. onResume fills the shared config
 * object through Telescope and copies its fields into the widgets. The send path reads the widgets
 * back, passes them to Telescope, and on success mirrors them into equipmentSettings.
 * equipmentSettings is only assigned in onResume, so a send relies on onResume having run first.
 * The DHCP checkbox decides whether the static-address fields are shown.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvelin.skysafari.scparse.EquipmentSettings;

public class SettingsConfigureAccessFragment extends CustomTitleFragment implements View.OnClickListener, TextWatcher, Constants {

    /**
     * Taken from the selected scope on every resume; written only after a send that reports
     * success.
     */
    public EquipmentSettings equipmentSettings;

    /**
     * Holds the static IP, netmask and gateway fields, which are hidden while the DHCP client box
     * is checked.
     */
    private View nonDHCPView;
    private EditText ssidTF;
    private EditText passphraseTF;
    private CheckBox dhcpClientCB;
    private EditText ipAddressTF;
    private EditText netmaskTF;
    private EditText gatewayTF;
    private Button sendConfigBtn;
    private TextView sendConfigMsg;
    private RadioButton securityNoneRB;
    private RadioButton securityWEPRB;
    private RadioButton securityWPARB;

    /**
     * One instance reused across resumes; each examine call overwrites its fields before the form
     * is seeded from them.
     */
    private SkyQLinkAPConfig config = new SkyQLinkAPConfig();

    /**
     * GONE rather than INVISIBLE, so the hidden static-address fields also give up their layout
     * space.
     */
    private void adjustViewVisibility() {
        nonDHCPView.setVisibility(dhcpClientCB.isChecked() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Clicks are routed by comparing against the widgets registered in onCreateView; the
        // security radios need no action here because the send path reads their checked state
        // directly.
        if (view == dhcpClientCB) {
            adjustViewVisibility();
        } else if (view == securityNoneRB) {

        } else if (view == sendConfigBtn) {
            sendConfigInfoToSyQLink();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment container attaches the returned
        // view itself.
        mainView = inflater.inflate(R.layout.settings_configure_access_point, container, false);
        installCustomTitle(getString(R.string.setaccess_acesspointconfig));

        nonDHCPView = mainView.findViewById(R.id.settingsConfigureAccess_nonDHCPView);
        ssidTF = (EditText) mainView.findViewById(R.id.settingsConfigureAccess_ssid_TF);
        passphraseTF = (EditText) mainView.findViewById(R.id.settingsConfigureAccess_passphraseTF);
        dhcpClientCB = (CheckBox) mainView.findViewById(R.id.settingsConfigureAccess_dhcpClientCB);
        ipAddressTF = (EditText) mainView.findViewById(R.id.settingsConfigureAccess_ipAddressTF);
        netmaskTF = (EditText) mainView.findViewById(R.id.settingsConfigureAccess_netmaskTF);
        gatewayTF = (EditText) mainView.findViewById(R.id.settingsConfigureAccess_gatewayTF);
        sendConfigBtn = (Button) mainView.findViewById(R.id.settingsConfigureAccess_sendConfigBtn);
        sendConfigMsg = (TextView) mainView.findViewById(R.id.settingsConfigureAccess_sendConfigMsg);
        securityNoneRB = (RadioButton)mainView.findViewById(R.id.settingsConfigureAccess_securityNoneRB);
        securityWEPRB = (RadioButton)mainView.findViewById(R.id.settingsConfigureAccess_securityWEPRB);
        securityWPARB = (RadioButton)mainView.findViewById(R.id.settingsConfigureAccess_securityWPARB);

        // The fragment is the watcher for all five text fields, but its TextWatcher callbacks take
        // no action, so edits only matter once they are read at send time.
        ssidTF.addTextChangedListener(this);
        passphraseTF.addTextChangedListener(this);
        ipAddressTF.addTextChangedListener(this);
        netmaskTF.addTextChangedListener(this);
        gatewayTF.addTextChangedListener(this);
        dhcpClientCB.setOnClickListener(this);
        sendConfigBtn.setOnClickListener(this);
        securityNoneRB.setOnClickListener(this);
        securityWEPRB.setOnClickListener(this);
        securityWPARB.setOnClickListener(this);

        sendConfigMsg.setText(R.string.setaccess_enterconfigurationmessage);
        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on each resume so that a change of selected scope is picked up.
        equipmentSettings = SkySafariActivity.currentInstance.getSelectedScopeSettings();

        // A zero result is treated as success; any other value shows the error alert and leaves
        // the form as it was.
        int result = Telescope.examineSkyQLinkAPMode(config);

        if (result == 0) {
            // Only a dhcp_mode of 1 checks the box; every other value leaves it unchecked.
            dhcpClientCB.setChecked(config.dhcp_mode == 1);
            ssidTF.setText(config.ssid);
            passphraseTF.setText(config.pass);
            ipAddressTF.setText(config.ip_addr);
            netmaskTF.setText(config.netmask);
            gatewayTF.setText(config.gateway);
            // Security codes other than 0, 1 and 3 check no radio button, so whichever was checked
            // before stays checked.
            if (config.security == 0) {
                securityNoneRB.setChecked(true);
            } else if (config.security == 1) {
                securityWEPRB.setChecked(true);
            } else if (config.security == 3) {
                securityWPARB.setChecked(true);
            }
            // setChecked does not trigger the click listener, so the field visibility has to be
            // synced by hand after the box is restored.
            adjustViewVisibility();
        } else {
            Utility.showAlert(getActivity(), getString(R.string.setaccess_wifimodulerror), getString(R.string.setaccess_wifierrormessage), null);
        }

    }

    /**
     * For example, with WPA and DHCP checked this sends security 3 and dhcp 1. Hidden
     * static-address fields keep their text and are still sent.
     */
    private void sendConfigInfoToSyQLink() {
        // Security codes: 0 = none, 1 = WEP, 3 = WPA
        int security = securityWEPRB.isChecked() ? 1 : securityWPARB.isChecked() ? 3 : 0;
        int dhcp = dhcpClientCB.isChecked() ? 1 : 0;
        final String ssid = ssidTF.getText().toString();
        final String pass = passphraseTF.getText().toString();
        final String ip = ipAddressTF.getText().toString();
        final String netmask = netmaskTF.getText().toString();
        final String gateway = gatewayTF.getText().toString();

        // All seven values go out in one call, and a zero result means the module accepted them.
        int result = Telescope.configureSkyQLinkAPMode(ssid, pass, ip, netmask, gateway, security, dhcp);
        if (result == 0) {
            Utility.showAlert(getActivity(), getString(R.string.setaccess_successtitle), getString(R.string.setaccess_successswitchtocelestron), null);
            // The stored settings change only on success, so a failed send leaves the saved values
            // untouched; dhcp is turned back into a boolean here.
            equipmentSettings.setScopeSkyQDHCPClient(dhcp != 0);
            equipmentSettings.setScopeSkyQSSID(ssid);
            equipmentSettings.setScopeSkyQPassphrase(pass);
            equipmentSettings.setScopeSkyQIPAddress(ip);
            equipmentSettings.setScopeSkyQNetmask(netmask);
            equipmentSettings.setScopeSkyQGateway(gateway);
            equipmentSettings.setScopeSkyQSecurity(security);
        } else {
            Utility.showAlert(getActivity(), getString(R.string.setaccess_wifinotconfigured), getString(R.string.setaccess_wifinotconfiguredmessage), null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
