/*
 * Scope setup screen with two checkboxes, tilt-to-slew and save-log-file, that write straight into
 * the shared Settings object when clicked. onResume fetches that object from the current activity
 * and loads both checkboxes from it, so settings is set before the user can click. A private
 * helper can launch the system Bluetooth device picker.
 */
package com.norvelin.skysafari;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.norvelin.skysafari.scope.BluetoothConnectActivityReceiver;
import com.norvelin.skysafari.scope.BluetoothConnection;

/**
 * Scope setup settings screen.
 */
public class SettingsScopeSetupFragment extends CustomTitleFragment implements
		View.OnClickListener {

	private CheckBox tiltToSlewCB;
	private CheckBox saveLogFileCB;
	private Settings settings;


	/**
	 * For the telescope setup screen: change boolean values (tiltToSlewCB and saveLogFileCB).
	 */
	public void onClick(View v) {
		if (v == tiltToSlewCB)
			settings.setScopeTiltToSlew(tiltToSlewCB.isChecked());
		else if (v == saveLogFileCB)
			settings.setScopeSaveLogFile(saveLogFileCB.isChecked());
	}

	/**
	 * On the scope setup screen: inflate the layout and hook up the checkboxes.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		helpFilename = "Scope Setup.html";

		mainView = inflater.inflate(R.layout.settings_scopesetup, container, false);
		installCustomTitle(this.getString(R.string.setscope_scopesetuptitle));
		tiltToSlewCB = (CheckBox) mainView.findViewById(R.id.settingsScopeSetup_tiltToSlew);
		saveLogFileCB = (CheckBox) mainView.findViewById(R.id.settingsScopeSetup_saveLogFile);

		tiltToSlewCB.setOnClickListener(this);
		saveLogFileCB.setOnClickListener(this);

		return mainView;
	}

	/**
	 * Grab the settings of the scope
	 */
	public void onResume() {
		super.onResume();

		settings = SkySafariActivity.currentInstance.settings;

		tiltToSlewCB.setChecked(settings.isScopeTiltToSlew());
		saveLogFileCB.setChecked(settings.isScopeSaveLogFile());

		setBluetoothRBLabel();
	}

	private void pickBTDevice() {
		BluetoothConnectActivityReceiver receiver =
				new BluetoothConnectActivityReceiver();
		// The receiver for the picker's device-selected broadcast is registered before the picker
		// is started, so a selection cannot arrive before something is listening.
		getActivity().
				registerReceiver(receiver,
						new IntentFilter("android.bluetooth.devicepicker.action.DEVICE_SELECTED"));
		Intent i = new Intent("android.bluetooth.devicepicker.action.LAUNCH");
		i.putExtra("android.bluetooth.devicepicker.extra.NEED_AUTH", false);
		i.putExtra("android.bluetooth.devicepicker.extra.FILTER_TYPE",
				0);
		i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(i);
	}

	/**
	 * Reads the Bluetooth adapter name stored in the default shared preferences
	 */
	private void setBluetoothRBLabel() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
				getActivity());
		// getString returns null when no adapter name has been stored under this key.
		String btDeviceName = prefs.getString(BluetoothConnection.BT_ADAPTER_NAME_KEY, null);
	}
}
