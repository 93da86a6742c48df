/*
 * Lets the user choose the coordinate frame an indicator's field rotation follows: default,
 * equatorial or horizon, one radio button each. The caller must set fovIndicator before the view
 * is created, since onCreateView reads it to check the button matching the stored value. Each
 * click writes the chosen FieldRotationCoords ordinal straight into the indicator, and the done
 * button is hidden.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvelin.skysafari.scparse.FOVIndicator;

public class ScopeDisplayOrientationFragment extends CustomTitleFragment implements View.OnClickListener {

    public FOVIndicator fovIndicator;
    
    private SSRadioButton defaultRB;
    private SSRadioButton equatorialRB;
    private SSRadioButton horizonRB;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.scopedisplay_orientation, container, false);
        
        defaultRB = (SSRadioButton)mainView.findViewById(R.id.scopedisplay_orientation_defaultRB);
        equatorialRB = (SSRadioButton)mainView.findViewById(R.id.scopedisplay_orientation_equatorialRB);
        horizonRB = (SSRadioButton)mainView.findViewById(R.id.scopedisplay_orientation_horizonRB);

        defaultRB.setOnClickListener(this);
        equatorialRB.setOnClickListener(this);
        horizonRB.setOnClickListener(this);
        
        this.installCustomTitle(getString(R.string.scopedisplay_edit_fieldRotationOrientation));

        doneBtn.setVisibility(View.GONE);
        
        this.setUIToMatchFOVIndicator();
		return mainView;
	}

    private void setUIToMatchFOVIndicator(){
        int coords = this.fovIndicator.getRotationCoords();
        // The indicator stores the enum's ordinal as an int, so a value matching none of the three
        // leaves every button unchecked.
        if(coords == TelescopeField.FieldRotationCoords.kDefaultCoords.ordinal()){
            this.defaultRB.setChecked(true);
        }else if(coords == TelescopeField.FieldRotationCoords.kEquatorialCoords.ordinal()){
            this.equatorialRB.setChecked(true);
        }else if(coords == TelescopeField.FieldRotationCoords.kHorizonCoords.ordinal()){
            this.horizonRB.setChecked(true);
        }

    }

    @Override
    public void onClick(View view) {
        // The value is written on each click, so the indicator always holds the last button
        // pressed.
        if(view == this.defaultRB){
            this.fovIndicator.setRotationCoords(TelescopeField.FieldRotationCoords.kDefaultCoords.ordinal());

        }else if(view == this.equatorialRB){
            this.fovIndicator.setRotationCoords(TelescopeField.FieldRotationCoords.kEquatorialCoords.ordinal());

        }else if(view == this.horizonRB){
            this.fovIndicator.setRotationCoords(TelescopeField.FieldRotationCoords.kHorizonCoords.ordinal());
        }
    }
}
