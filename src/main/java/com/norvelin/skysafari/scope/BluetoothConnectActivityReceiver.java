/*
 * Handles the Bluetooth device picker's selection broadcast once, copying the chosen device's name
 * and address into the EquipmentSettings given beforehand through setEquipmentSettings.
 */
package com.norvelin.skysafari.scope;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvelin.skysafari.scparse.EquipmentSettings;

public class BluetoothConnectActivityReceiver extends BroadcastReceiver {

    private EquipmentSettings equipmentSettings;

    public void setEquipmentSettings(EquipmentSettings equipmentSettings) {
        this.equipmentSettings = equipmentSettings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("android.bluetooth.devicepicker.action.DEVICE_SELECTED".equals(action)) {

            // Unregisters on the first selection, so each picker session needs a fresh
            // registration.
            context.unregisterReceiver(this);
            BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (btDevice != null && equipmentSettings != null) {

                String name = btDevice.getName();
                String addr = btDevice.getAddress();

                // The name falls back to the address when the device reports none; the trimmed
                // address is stored as the UUID.
                if (name != null)
                    equipmentSettings.setDeviceNameAlpacaINDI(name);
                else if (addr != null)
                    equipmentSettings.setDeviceNameAlpacaINDI(addr);

                if (addr != null)
                    equipmentSettings.setDeviceUUIDAlpacaINDI(addr.trim());
            }
        }
    }
}
