/*
 * Lists the ambient sounds as radio buttons and stores the one the user taps in Settings.
 * refreshSoundList rebuilds the choices: a none entry, then the bundled asset sounds, then .mp3
 * files from the documents folder. It adds one button per entry in that order. onClick maps a
 * button's position back through the same two lists, so the button order and the lists must stay
 * in step. The list is rebuilt on creation and on every resume.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.util.ArrayList;

public class SettingsAmbientSoundFragment extends CustomTitleFragment 
	implements View.OnClickListener {
	
	private RadioGroup radioGroup;		
	private ArrayList<String> stdSounds;
	private ArrayList<String> customSounds;
	private Settings settings;
	
	@Override
	public void onClick(View view) {
		int len = radioGroup.getChildCount();
		for (int i=0; i<len; i++) {
			if (radioGroup.getChildAt(i) != view)
				continue;
			if (i < stdSounds.size()) {
				settings.setAmbientSound(stdSounds.get(i));
				return;
			}
			// Positions past the standard entries index the custom list: with three standard
			// entries, child 4 selects customSounds[1].
			i -= stdSounds.size();
			if (i < customSounds.size()) {
				// The prefix matches what refreshButton compares against, so the stored choice
				// shows as checked the next time the list is built.
				settings.setAmbientSound("${Documents}/" + customSounds.get(i));
				return;
			}
			return;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		settings = SkySafariActivity.currentInstance.settings;
		mainView = inflater.inflate(
									R.layout.settings_ambientsound, container, false);
		installCustomTitle (getString(R.string.SettingsAmbientSoundFragmentTitle));
		radioGroup = (RadioGroup)mainView.findViewById(R.id.settingsAmbientSound_soundGroup);
		refreshSoundList();
		return mainView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshSoundList();
	}
	
	void refreshSoundList() {
		String[] sounds = SkySafariData.getInstance().listAssetsForDir(AmbientSoundMgr.AMBIENT_SOUNDS_DIR);
		stdSounds = new ArrayList<String>();
		stdSounds.add("");		// none option
		// A null asset list still leaves the none entry, so the group always has at least one
		// button.
		if (sounds != null)
			for (String sound : sounds)
				if (sound.length() > 0 && !sound.startsWith("."))
					stdSounds.add(sound);

		customSounds = new ArrayList<String>();
		File customSoundDir = new File(Utility.getDocsDir());
		// File.list returns null when the folder is missing or cannot be read, and then no custom
		// sounds are listed.
		String[] files = customSoundDir.list();
		if (files != null) {
			for (String fName : files) {
				if (fName.endsWith(".mp3"))
					customSounds.add(fName);
			}
		}
		
		// Clearing first keeps a resume from doubling the buttons.
		radioGroup.removeAllViews();
		for (int i=0; i<stdSounds.size(); i++) {
			refreshButton("", stdSounds.get(i));
		}
		for (int i=0; i<customSounds.size(); i++) {
			refreshButton("${Documents}/", customSounds.get(i));
		}
	}
	
	/**
	 * Adds one button for the sound. refreshSoundList empties the group first, so every sound gets
	 * its own button in list order, even one whose label matches another's.
	 */
	private void refreshButton(String prefix, String name) {
		RadioButton button = new SSRadioButton(getActivity());
		radioGroup.addView(button);
		if (name.length() > 0)
			button.setText(Utility.removeExtention(name));
		else
			button.setText(getString(R.string.SettingsAmbientSoundNoneMenuItem));
		button.setOnClickListener(this);
		
		String currentSound = settings.getAmbientSound();
		if (currentSound.equals(prefix + name))
			button.setChecked(true);
	}
}
