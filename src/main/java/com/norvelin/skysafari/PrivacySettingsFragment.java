/*
 * Shows one switch bound to the current user's exclude-from-statistics setting and writes each
 * toggle straight back through that user's manager. The switch is set from the stored value before
 * the listener is attached, so loading it does not trigger a write.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.norvelin.skysafari.scparse.UserClientInfoArrayMgr;

public class PrivacySettingsFragment extends CustomTitleFragment implements Constants, CompoundButton.OnCheckedChangeListener {

	private SwitchCompat switchOption;

	private UserClientInfoArrayMgr userClientInfos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	helpFilename = "Privacy Help.html";

    	mainView = inflater.inflate(R.layout.settings_privacy, container, false);
    	installCustomTitle(getString(R.string.settings_opt_privacy));

    	switchOption = (SwitchCompat) mainView.findViewById(R.id.settingsPrivacy_switch);
		switchOption.setChecked(UserClientInfoArrayMgr.getArrayMgrForCurrentUser().getExcludeFromStatistics());
		switchOption.setOnCheckedChangeListener(this);

		return mainView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The id is checked because this callback can receive any compound button.
		if (buttonView.getId() == R.id.settingsPrivacy_switch) {
			UserClientInfoArrayMgr.getArrayMgrForCurrentUser().setExcludeFromStatistics(isChecked);
		}
	}
}
