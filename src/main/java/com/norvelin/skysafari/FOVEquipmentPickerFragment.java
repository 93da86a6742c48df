/*
 * Lets the user pick the equipment shown by an FOV indicator from four radio groups built from the
 * current user's equipment lists. reloadData empties every group and re-adds one button per item
 * in a fixed order, checking the button that matches fovIndicator's current choice. onClick maps a
 * button's child index back to a list position, updates fovIndicator, applies FOVs and rebuilds
 * the groups. The first group holds telescopes then binoculars, the second eyepieces then cameras,
 * the third cameras as guide chips, and the fourth barlows and reducers.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.EquipmentBase;
import com.norvelin.skysafari.scparse.FOVIndicator;
import com.norvelin.skysafari.scparse.UserData;

import java.util.ArrayList;

public class FOVEquipmentPickerFragment extends CustomTitleFragment implements View.OnClickListener {

	/**
	 * Prefixed to each item's name on its radio button.
	 */
	private static final String PADDING = "    ";
	/**
	 * Supplied by whoever opens this fragment; addItem reads it for every listed item, so it must
	 * be set before onResume.
	 */
	FOVIndicator fovIndicator;
	private RadioGroup scopeBinosAndFindersGroup;
	private RadioGroup eyepiecesAndCamerasGroup;
	private RadioGroup guideChipsGroup;
	private RadioGroup barlowsAndReducersGroup;

	@Override
	public void onResume() {
		super.onResume();
		// The groups are rebuilt on each resume so that equipment edited elsewhere appears.
		reloadData();
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.equipment_picker, container, false);
		installCustomTitle(getString(R.string.fov_chooseequipment));
		
        scopeBinosAndFindersGroup = (RadioGroup)mainView.findViewById(R.id.equipmentPicker_ScopesBinosAndFindersGroup);
        eyepiecesAndCamerasGroup = (RadioGroup) mainView.findViewById(R.id.equipmentPicker_EyepiecesAndCamerasGroup);
        guideChipsGroup = (RadioGroup) mainView.findViewById(R.id.equipmentPicker_GuideChipsGroup);
        barlowsAndReducersGroup = (RadioGroup) mainView.findViewById(R.id.equipmentPicker_BarlowsAndReducersGroup);

		return mainView;
	}



	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The Done action on the keyboard rebuilds the groups.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			reloadData();
			Utility.runAfterDelay(new Runnable() {
				public void run() {
					
				}
			}, 100);
		}
		return false;
	}


	@Override
	public void onPause() {
		super.onPause();

	}


	private void addItem(Equipment item, RadioGroup view) {
		RadioButton button = new SSRadioButton(getActivity());
		// Buttons are appended in call order, so a button's child index equals its position in the
		// order reloadData uses, and onClick depends on this.
		view.addView(button);
		button.setText(PADDING + item.getName());
		button.setOnClickListener(this);
		if (item.getType().equals(EquipmentBase.TYPE_TELESCOPE)) {
			// Checked state compares by identity with the indicator's current selection.
			button.setChecked(item == fovIndicator.getTelescope());
		} else if (item.getType().equals(EquipmentBase.TYPE_BINOCULARS)) {
			button.setChecked(item == fovIndicator.getBinoculars());
			} else if (item.getType().equals(EquipmentBase.TYPE_EYEPIECE)) {
			button.setChecked(item == fovIndicator.getEyepiece());
			} else if (item.getType().equals(EquipmentBase.TYPE_CAMERA)) {
			// Cameras appear in two groups, so the target group decides whether a camera is
			// compared with the camera or with the guide chip.
			if(view == eyepiecesAndCamerasGroup)
				button.setChecked(item == fovIndicator.getCamera());
			else if(view == guideChipsGroup)
				button.setChecked(item == fovIndicator.getGuideChip());
			} else if (item.getType().equals(EquipmentBase.TYPE_BARLOW_REDUCER)) {
				button.setChecked(item == fovIndicator.getBarlowReducer());
			}
	}
	@Override
	public void onClick(View v) {
		ViewGroup parent = (ViewGroup)v.getParent();
		// This index maps back to an equipment list only because reloadData adds exactly one child
		// per item and nothing else.
		int position = parent.indexOfChild(v);
		if(parent == scopeBinosAndFindersGroup) {
			ArrayList<Equipment> telescopes = UserData.currentUserData().getEquipmentArrayMgr().getTelescopes();
			// Positions after the telescopes belong to binoculars: with 3 telescopes, position 4
			// is binoculars index 1.
			if(position < telescopes.size()) {
				Equipment item = telescopes.get(position); 
				fovIndicator.setTelescope(item);
			} else {
				ArrayList<Equipment> binoculars = UserData.currentUserData().getEquipmentArrayMgr().getBinoculars();
				Equipment item = binoculars.get(position-telescopes.size());
				fovIndicator.setBinoculars(item);
			}
		} else if(parent == eyepiecesAndCamerasGroup) {
			ArrayList<Equipment> eyepieces = UserData.currentUserData().getEquipmentArrayMgr().getEyepieces();
			if(position < eyepieces.size()) {
				Equipment item = eyepieces.get(position);
				fovIndicator.setEyepiece(item);
			} else { // if not, then it must be a camera
				ArrayList<Equipment> cameras = UserData.currentUserData().getEquipmentArrayMgr().getCameras();
				Equipment item = cameras.get(position-eyepieces.size());
				fovIndicator.setCamera(item);
			}
		} else if(parent == guideChipsGroup) {
			ArrayList<Equipment> cameras = UserData.currentUserData().getEquipmentArrayMgr().getCameras();
			Equipment item = cameras.get(position);
			// clicking again on the selected item, should remove it.
			if(item == fovIndicator.getGuideChip()) {
				fovIndicator.setGuideChip(null);
				guideChipsGroup.clearCheck();
			} else {
				fovIndicator.setGuideChip(item);
			}
		} else if(parent == barlowsAndReducersGroup) {
			ArrayList<Equipment> barlowsAndReducers = UserData.currentUserData().getEquipmentArrayMgr().getBarlowReducers();
			// Only positions within the barlow/reducer list are handled.
			if(position < barlowsAndReducers.size()) {
				Equipment item = barlowsAndReducers.get(position);
				Equipment barlowReducer = fovIndicator.getBarlowReducer();
				// Unlike the guide chip, this check uses equals; tapping the current
				// barlow/reducer clears it.
				if(barlowReducer != null && barlowReducer.equals(item)) {
					fovIndicator.setBarlowReducer(null);
				} else {
					fovIndicator.setBarlowReducer(item);
				}
			}
		}
        // FOVs are applied before the rebuild, and the rebuild then redraws every checked state
        // from fovIndicator.
        SkySafariActivity.currentInstance.settings.applyFOVs();
		reloadData();
	}
	private void reloadData() {
		// Every group is emptied so that child indices start again at 0 and match list positions.
		scopeBinosAndFindersGroup.removeAllViews();
		eyepiecesAndCamerasGroup.removeAllViews();
		guideChipsGroup.removeAllViews();
		barlowsAndReducersGroup.removeAllViews();
		
		ArrayList<Equipment> telescopes = UserData.currentUserData().getEquipmentArrayMgr().getTelescopes();
		for(Equipment item:telescopes) {
			addItem(item, scopeBinosAndFindersGroup);
		}

		ArrayList<Equipment> binoculars = UserData.currentUserData().getEquipmentArrayMgr().getBinoculars();
		for(Equipment item:binoculars) {
			addItem(item, scopeBinosAndFindersGroup);
		}

		ArrayList<Equipment> eyepieces = UserData.currentUserData().getEquipmentArrayMgr().getEyepieces();
		for(Equipment item:eyepieces) {
			addItem(item, eyepiecesAndCamerasGroup);
		}
		// The camera list is fetched once and used for both groups, so both hold cameras in the
		// same order and onClick can index it for guide chips.
		ArrayList<Equipment> cameras = UserData.currentUserData().getEquipmentArrayMgr().getCameras();
		for(Equipment item:cameras) {
			addItem(item, eyepiecesAndCamerasGroup);
		}
		for(Equipment item:cameras) {
			addItem(item, guideChipsGroup);
		}
		
		ArrayList<Equipment> barlowsAndReducers = UserData.currentUserData().getEquipmentArrayMgr().getBarlowReducers();
		for(Equipment item:barlowsAndReducers) {
			addItem(item, barlowsAndReducersGroup);
		}
	}

	public void finish() {
	}

}
