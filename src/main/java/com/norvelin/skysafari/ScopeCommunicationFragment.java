/*
 * Lets the user choose how the telescope is reached: a Bluetooth device picked through the system
 * device picker, or an IP address and port. setConnectionType drives the radio buttons and the
 * field and button enabling, and writes the choice into equipmentSettings, clearing the address
 * and port for Bluetooth. Field edits are committed to equipmentSettings when a field loses focus.
 * Picking a device first requests BLUETOOTH_CONNECT on API 31 and up, then registers a receiver
 * for the picker's selection broadcast and launches the picker. The Next button opens the scope
 * options step.
 */
package com.norvelin.skysafari;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvelin.skysafari.scope.BluetoothConnectActivityReceiver;

import java.util.ArrayList;

// Fragment for configuring scope connection: Bluetooth device or IP address and port.

public class ScopeCommunicationFragment extends EquipmentSettingsEditFragmentBase
                                        implements View.OnClickListener, View.OnFocusChangeListener, ActivityCompat.OnRequestPermissionsResultCallback, TextWatcher {
    private static final String TAG = "WiFiDeviceConfigurationFragment";

    /**
     * Holds Telescope.CONNECTION_TYPE_DIRECT for Bluetooth; any other value is treated as an IP
     * connection.
     */
    private int connectionType;
    private SSRadioButton useBluetoothRB;
    private SSRadioButton useWiFiRB;
    private View bluetoothConfigSection;
    private EditText ipAddressTF;
    private EditText portNumTF;
    private View wifiConfigSection;
    private boolean successfullyConnected;
    /**
     * Only one receiver is kept at a time; pickBTDevice unregisters the previous one before
     * registering a new one, and onDestroy removes the last.
     */
    private BluetoothConnectActivityReceiver btReceiver;

    // ================== CommonFragment Overrides ===============

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        successfullyConnected = false;

        mainView = inflater.inflate(R.layout.scope_communication, container, false);
        // Called right after inflating mainView and before any base-class view or field is used
        // below.
        onActivityCreated(savedInstanceState);

        useBluetoothRB = (SSRadioButton)mainView.findViewById(R.id.scopecomm_useBluetoothRB);
        useBluetoothRB.setOnClickListener(this);
        bluetoothConfigSection = mainView.findViewById(R.id.scopecomm_bluetoothSection);
        SSViewHolder vh = new SSViewHolder(bluetoothConfigSection);
        vh.text.setText(R.string.scopecomm_selectdevice);
        // The detail line shows the currently stored device name; onResume refreshes it.
        vh.detailText.setText(equipmentSettings.getDeviceNameAlpacaINDI());
        bluetoothConfigSection.setOnClickListener(this);

        useWiFiRB = (SSRadioButton)mainView.findViewById(R.id.scopecomm_useWiFiRB);
        useWiFiRB.setOnClickListener(this);
        wifiConfigSection = mainView.findViewById(R.id.scopecomm_wifiConnectSection);
        ipAddressTF = (EditText)mainView.findViewById(R.id.scopecomm_ipAddress);
        ipAddressTF.setOnFocusChangeListener(this);
        ipAddressTF.addTextChangedListener(this);
        ipAddressTF.setText(equipmentSettings.getDeviceCommIPAddress());
        portNumTF = (EditText)mainView.findViewById(R.id.scopecomm_portNum);
        portNumTF.setOnFocusChangeListener(this);
        portNumTF.addTextChangedListener(this);
        portNumTF.setText(String.valueOf(equipmentSettings.getDeviceCommPortNum()));

        // Saved so the IP hint text in setConnectionType can name this button.
        checkNowButtonTitle = getString(R.string.equipsetbase_checkconnection);

        // Runs last because it reads and updates every view looked up above.
        setConnectionType(equipmentSettings.getDeviceConnectionType());

        return mainView;
    }

    @Override
    public void onClick(View view)
    {
        // The test runs after a 100 ms delay so the busy indicator and status text set by
        // setupUIForConnectionCheck can appear first. A result of 0 is reported as verified; any
        // other value shows the error text.
        if (view == checkNowButton) {
            setupUIForConnectionCheck();
            Utility.runAfterDelay(new Runnable() {
                @Override
                public void run() {
                    if (testNetworkConnection() == 0)
                        descriptiveTextLabel.setText(R.string.scopecomm_connectionverifiedmsg);
                    else
                        descriptiveTextLabel.setText(R.string.skysafari_wirelessconnperscopeerror);
                    setupUIForConnectionCheckFinished();
                }
            }, 100);
        } else if (view == useBluetoothRB) {
            setConnectionType(Telescope.CONNECTION_TYPE_DIRECT);
        } else if (view == useWiFiRB) {
            setConnectionType(Telescope.CONNECTION_TYPE_INDIRECT);
        } else if (view == nextBtn) {
            // The keyboard is hidden before the next step is pushed into the same container.
            Utility.hideKeyboard(this);
            EquipmentSettingsEditFragmentBase nextFragment = new ScopeOptionsFragment();
            nextFragment.initializeAsNextStep(this);
            CommonFragment.addFragment(nextFragment, containerResourceID);
        } else if (view == bluetoothConfigSection) {
            pickBTDeviceCheckPermissions();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Edits are saved only when a field loses focus, not on each keystroke, and the summary
        // label is refreshed from the stored value.
        if ((v == ipAddressTF) && (!hasFocus)) {
            equipmentSettings.setDeviceCommIPAddress(ipAddressTF.getText().toString());
            ipAddressValue.setText(equipmentSettings.getDeviceCommIPAddress());
        } else if ((v == portNumTF) && (!hasFocus)) {
            String newPortNumStr = portNumTF.getText().toString();
            try {
                // An empty or non-numeric port is stored as 0, while the summary label still shows
                // the raw text; for example "abc" saves 0 but displays abc.
                equipmentSettings.setDeviceCommPortNum(Integer.parseInt(newPortNumStr));
            } catch (NumberFormatException e) {
                equipmentSettings.setDeviceCommPortNum(0);
            }
            portNumValue.setText(newPortNumStr);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The activity forwards permission results here only for this request, so the callback is
        // cleared before handling the result.
        if (SkySafariActivity.currentInstance != null)
            SkySafariActivity.currentInstance.setOnRequestPermissionsResultCallback(null);

        // 101 matches the request in pickBTDeviceCheckPermissions(). Any denial falls back to IP
        // connection (type 2). An empty result array counts as a denial.
        if (requestCode == 101) {
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED)
                    allGranted = false;
            }

            if (allGranted) {
                pickBTDevice();
            } else {
                setConnectionType(Telescope.CONNECTION_TYPE_INDIRECT);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Refreshes the device name each time the fragment resumes, for example after the system
        // device picker closes.
        SSViewHolder vh = new SSViewHolder(bluetoothConfigSection);
        vh.detailText.setText(equipmentSettings.getDeviceNameAlpacaINDI());
    }

    @Override
    public void onDestroy()
    {
        // Unregisters the receiver while the activity is still reachable, before the base class
        // tears down.
        unregisterBTReceiver();
        super.onDestroy();
    }

    // ================== End CommonFragment Overrides ===============

    private void pickBTDeviceCheckPermissions()
    {
        if (SkySafariActivity.currentInstance == null)
            return;

        boolean pickDevice = false;

        // BLUETOOTH_CONNECT is requested at runtime only from API 31; below that the picker opens
        // straight away.
        if (Build.VERSION.SDK_INT >= 31) {
            String[] permissionTypes = new String[] {
                    Manifest.permission.BLUETOOTH_CONNECT
            };

            ArrayList<String> missingPermissions = new ArrayList<String>();
            for (int i = 0; i < permissionTypes.length; ++i) {
                String deniedPermission = permissionTypes[i];
                if (ContextCompat.checkSelfPermission(SkySafariActivity.currentInstance, deniedPermission) == PackageManager.PERMISSION_DENIED) {
                    Log.d(TAG, "Need bluetooth permissions." + deniedPermission);
                    missingPermissions.add(deniedPermission);
                }
            }

            // When a permission is missing, the picker opens later from onRequestPermissionsResult
            // with request code 101, not here.
            if (missingPermissions.size() > 0) {
                SkySafariActivity.currentInstance.setOnRequestPermissionsResultCallback(this);
                Log.d(TAG, "Requesting bluetooth permissions." + missingPermissions);
                ActivityCompat.requestPermissions(SkySafariActivity.currentInstance, missingPermissions.toArray(new String[]{}), 101);
            } else {
                pickDevice = true;
            }
        } else {
            pickDevice = true;
        }

        if (pickDevice)
            pickBTDevice();
    }

    private void unregisterBTReceiver()
    {
        // The receiver unregisters itself once a device is picked, so it may be gone already.
        if (btReceiver != null && getActivity() != null) {
            // Unregistering a receiver that is already gone throws IllegalArgumentException, which
            // is ignored; the field is cleared either way.
            try {
                getActivity().unregisterReceiver(btReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
        btReceiver = null;
    }

    private void pickBTDevice()
    {
        unregisterBTReceiver();
        BluetoothConnectActivityReceiver receiver = new BluetoothConnectActivityReceiver();
        btReceiver = receiver;
        receiver.setEquipmentSettings(equipmentSettings);
        // The receiver gets equipmentSettings before it is registered for the picker's selection
        // broadcast. The launch intent asks the picker for authentication and keeps it out of the
        // recents list.
        getActivity().registerReceiver(receiver, new IntentFilter("android.bluetooth.devicepicker.action.DEVICE_SELECTED"));
        Intent intent = new Intent("android.bluetooth.devicepicker.action.LAUNCH");
        intent.putExtra("android.bluetooth.devicepicker.extra.NEED_AUTH", true);
        intent.putExtra("android.bluetooth.devicepicker.extra.FILTER_TYPE", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    void setConnectionType(int newType)
    {
        connectionType = newType;

        equipmentSettings.setDeviceConnectionType(connectionType);

        boolean useBluetooth = (connectionType == Telescope.CONNECTION_TYPE_DIRECT);
        useBluetoothRB.setChecked(useBluetooth);
        useWiFiRB.setChecked(!useBluetooth);
        wifiConfigSection.setEnabled(!useBluetooth);

        // Choosing Bluetooth wipes the stored address and port, so switching back to IP shows an
        // empty address and port 0.
        if (useBluetooth) {
            ipAddressValue.setText("-");
            portNumValue.setText("-");
            equipmentSettings.setDeviceCommIPAddress("");
            equipmentSettings.setDeviceCommPortNum(0);
        } else {
            ipAddressValue.setText(equipmentSettings.getDeviceCommIPAddress());
            portNumValue.setText(String.valueOf(equipmentSettings.getDeviceCommPortNum()));
            descriptiveTextLabel.setText(String.format(getString(R.string.wifideviceconfig_taptotest), checkNowButtonTitle));
        }

        // The fields are rewritten from equipmentSettings on every switch and are editable only
        // for IP.
        ipAddressTF.setText(equipmentSettings.getDeviceCommIPAddress());
        ipAddressTF.setEnabled(!useBluetooth);
        portNumTF.setText(String.valueOf(equipmentSettings.getDeviceCommPortNum()));
        portNumTF.setEnabled(!useBluetooth);

        updateCheckConnectionButton();
    }

    /**
     * Clearing focus makes onFocusChange commit any edited address or port to equipmentSettings
     * before the test runs.
     */
    void setupUIForConnectionCheck() {
       ipAddressTF.clearFocus();
       portNumTF.clearFocus();
       checkNowButton.setEnabled(false);
       SkySafariActivity.currentInstance.showActivity(true);
       descriptiveTextLabel.setText(R.string.scopecomm_checkingconnectionmsg);
    }

    void setupUIForConnectionCheckFinished() {
        SkySafariActivity.currentInstance.showActivity(false);
        checkNowButton.setEnabled(true);
    }

    /**
     * A connection check is offered only for IP connections.
     */
    void updateCheckConnectionButton()
    {
        checkNowButton.setEnabled(connectionType != Telescope.CONNECTION_TYPE_DIRECT);
    }

    /**
     * Text changes are ignored here; values are read when a field loses focus.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
