/*
 * Lets the user toggle the sky chart's coordinate grid, reference lines, tick marks, poles and
 * markers, and reads and writes every value straight through static SkyChart settings rather than
 * keeping its own copy. onCreateView inflates the layout, binds each widget and makes this
 * fragment their single click listener. onResume then loads the current SkyChart values into those
 * widgets, so onCreateView must run first. onClick works out which widget was clicked and pushes
 * its new state to SkyChart, and grid changes also call SettingsMainFragment.updateIfNeeded. The
 * four grid-type radio buttons are enabled only while the grid checkbox is ticked.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

public class SettingsGridsAndRefFragment extends CustomTitleFragment implements Constants, View.OnClickListener {

    /* Shared instance data */
    private Settings settings;
    /* UI widgets */
    private CheckBox showGridCB;
    private RadioButton withHorizonCoordsRB, withEquatorialCoordsRB, withEclipticCoordsRB, withGalacticCoordsRB;
    private CheckBox showCelestialEquatorCB, showGalacticEquatorCB, showEclipticPathCB, showMeridianLineCB;
    private CheckBox showCelestialEquatorTicksCB, showEclipticTicksCB, showMeridianTicksCB, showEquinoxMarkersCB, showSolsticeMarkersCB;
    private CheckBox showCelestialPolesCB, showGalacticPolesCB, showEclipticPolesCB, showZenithAndNadirCB;

    /**
     * Keeps the four grid-type radio buttons enabled only while the grid checkbox is ticked. The
     * reference-line, tick, pole and marker checkboxes are not touched, so they stay usable with
     * the grid off. It must run after any change to showGridCB, which is why both onClick and
     * onResume end by calling it.
     */
    private void enableButtons() {
        boolean showGrid = showGridCB.isChecked();
        // coordinate types
        withHorizonCoordsRB.setEnabled(showGrid);
        withEquatorialCoordsRB.setEnabled(showGrid);
        withEclipticCoordsRB.setEnabled(showGrid);
        withGalacticCoordsRB.setEnabled(showGrid);
    }

    /**
     * Identifies the clicked widget by reference equality against the bound fields, so it only
     * reacts to views bound in onCreateView. A click from any other view falls through every
     * branch and changes nothing. Only the grid checkbox and grid-type branches notify
     * SettingsMainFragment; the line, tick, pole and marker toggles just update SkyChart.
     */
    public void onClick(View v) {
        if (v == showGridCB) {
            SkyChart.setDrawGrids(showGridCB.isChecked());
            SettingsMainFragment.updateIfNeeded();
            // Re-run after the chart flag is set so the radio buttons follow the new checkbox
            // state at once rather than on the next resume.
            enableButtons();
        }
        else if (v == withHorizonCoordsRB || v == withEquatorialCoordsRB ||
                 v == withEclipticCoordsRB || v == withGalacticCoordsRB) {
            // The four flags are written together so that exactly one grid type ends up on. For
            // example, clicking the equatorial button sets equatorial true and horizon, ecliptic
            // and galactic false, whatever they were before.
            SkyChart.setDrawHorizonGrid(v == withHorizonCoordsRB);
            SkyChart.setDrawEquatorialGrid(v == withEquatorialCoordsRB);
            SkyChart.setDrawEclipticGrid(v == withEclipticCoordsRB);
            SkyChart.setDrawGalacticGrid(v == withGalacticCoordsRB);
            SettingsMainFragment.updateIfNeeded();
        }
        else if (v == showCelestialEquatorCB)
            SkyChart.setDrawCelestialEquator(showCelestialEquatorCB.isChecked());
        else if (v == showGalacticEquatorCB)
            SkyChart.setDrawGalacticEquator(showGalacticEquatorCB.isChecked());
        else if (v == showEclipticPathCB)
            SkyChart.setDrawEclipticLine(showEclipticPathCB.isChecked());
        else if (v == showMeridianLineCB)
            SkyChart.setDrawMeridianLine(showMeridianLineCB.isChecked());
        else if (v == showCelestialPolesCB)
            SkyChart.setDrawCelestialPoles(showCelestialPolesCB.isChecked());
        else if (v == showGalacticPolesCB)
            SkyChart.setDrawGalacticPoles(showGalacticPolesCB.isChecked());
        else if (v == showEclipticPolesCB)
            SkyChart.setDrawEclipticPoles(showEclipticPolesCB.isChecked());
        else if (v == showZenithAndNadirCB)
            SkyChart.setDrawZenithNadir(showZenithAndNadirCB.isChecked());
        else if (v == showCelestialEquatorTicksCB)
            SkyChart.setDrawCelestialEquatorTicks(showCelestialEquatorTicksCB.isChecked());
        else if (v == showEclipticTicksCB)
            SkyChart.setDrawEclipticTicks(showEclipticTicksCB.isChecked());
        else if (v == showMeridianTicksCB)
            SkyChart.setDrawMeridianTicks(showMeridianTicksCB.isChecked());
        else if (v == showEquinoxMarkersCB)
            SkyChart.setDrawEquinoxMarkers(showEquinoxMarkersCB.isChecked());
        else if (v == showSolsticeMarkersCB)
            SkyChart.setDrawSolsticeMarkers(showSolsticeMarkersCB.isChecked());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		helpFilename = "Grids & Reference.html";
		mainView = inflater.inflate(R.layout.settings_gridsandreference, container, false);
		installCustomTitle(getString(R.string.setgrid_title));

        showGridCB = (CheckBox) mainView.findViewById(R.id.settingsGridsAndReference_showGrid);
        withHorizonCoordsRB = (RadioButton) mainView.findViewById(R.id.settingsGridsAndReference_withHorizonCoords);
        withEquatorialCoordsRB = (RadioButton) mainView.findViewById(R.id.settingsGridsAndReference_withEquatorialCoords);
        withEclipticCoordsRB = (RadioButton) mainView.findViewById(R.id.settingsGridsAndReference_withEclipticCoords);
        withGalacticCoordsRB = (RadioButton) mainView.findViewById(R.id.settingsGridsAndReference_withGalacticCoords);
        showCelestialEquatorCB = (CheckBox) mainView.findViewById(R.id.settingsGridsAndReference_showCelestialEquator);
        showGalacticEquatorCB = (CheckBox) mainView.findViewById(R.id.settingsGridsAndReference_showGalacticEquator);
        showEclipticPathCB = (CheckBox) mainView.findViewById(R.id.settingsGridsAndReference_showEclipticPath);
        showMeridianLineCB = (CheckBox) mainView.findViewById(R.id.settingsGridsAndReference_showMeridianLine);
        showCelestialEquatorTicksCB = (CheckBox) mainView.findViewById(R.id.settingsGridsAndReference_showCelestialEquatorTicks);
        showEclipticTicksCB = (CheckBox) mainView.findViewById(R.id.settingsGridsAndReference_showEclipticTicks);
        showMeridianTicksCB = (CheckBox) mainView.findViewById(R.id.settingsGridsAndReference_showMeridianTicks);
        showCelestialPolesCB = (CheckBox) mainView.findViewById(R.id.settingsGridsAndReference_showCelestialPoles);
        showGalacticPolesCB = (CheckBox) mainView.findViewById(R.id.settingsGridsAndReference_showGalacticPoles);
        showEclipticPolesCB = (CheckBox) mainView.findViewById(R.id.settingsGridsAndReference_showEclipticPoles);
        showZenithAndNadirCB = (CheckBox) mainView.findViewById(R.id.settingsGridsAndReference_showZenithAndNadir);
        showEquinoxMarkersCB = (CheckBox) mainView.findViewById(R.id.settingsGridsAndReference_showEquinoxMarkers);
        showSolsticeMarkersCB = (CheckBox) mainView.findViewById(R.id.settingsGridsAndReference_showSolsticeMarkers);

        // Checked only when the view is built, so entering or leaving orbit mode while this view
        // exists does not re-enable or disable these two checkboxes. Their checked state is still
        // loaded from SkyChart in onResume.
        if (SkyChart.inOrbitMode()) { // no meridian in orbit mode
            showMeridianLineCB.setEnabled(false);
            showMeridianTicksCB.setEnabled(false);
        }

        // One listener serves every widget and onClick tells them apart by identity. Any widget
        // added to the layout therefore needs both a findViewById binding above and a registration
        // here.
        showGridCB.setOnClickListener(this);
        withHorizonCoordsRB.setOnClickListener(this);
        withEquatorialCoordsRB.setOnClickListener(this);
        withEclipticCoordsRB.setOnClickListener(this);
        withGalacticCoordsRB.setOnClickListener(this);
        showCelestialEquatorCB.setOnClickListener(this);
        showGalacticEquatorCB.setOnClickListener(this);
        showEclipticPathCB.setOnClickListener(this);
        showMeridianLineCB.setOnClickListener(this);
        showCelestialEquatorTicksCB.setOnClickListener(this);
        showEclipticTicksCB.setOnClickListener(this);
        showMeridianTicksCB.setOnClickListener(this);
        showEquinoxMarkersCB.setOnClickListener(this);
        showSolsticeMarkersCB.setOnClickListener(this);
        showCelestialPolesCB.setOnClickListener(this);
        showGalacticPolesCB.setOnClickListener(this);
        showEclipticPolesCB.setOnClickListener(this);
        showZenithAndNadirCB.setOnClickListener(this);

        // Outside the Pro build the ecliptic and galactic grid choices are removed from the layout
        // with GONE, leaving horizon and equatorial. onResume still sets their checked state from
        // SkyChart.
        if (!SkySafariApp.SKY_SAFARI_PRO) {
            withEclipticCoordsRB.setVisibility(View.GONE);
            withGalacticCoordsRB.setVisibility(View.GONE);
        }

		return mainView;
	}

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();

        settings = SkySafariActivity.currentInstance.settings;

        // Widgets are reloaded from SkyChart on every resume so that changes made elsewhere show
        // up here. setChecked does not fire an OnClickListener, so these calls do not write the
        // values back.
        showGridCB.setChecked(SkyChart.getDrawGrids());  // install all settings
        withHorizonCoordsRB.setChecked(SkyChart.getDrawHorizonGrid());
        withEquatorialCoordsRB.setChecked(SkyChart.getDrawEquatorialGrid());
        withEclipticCoordsRB.setChecked(SkyChart.getDrawEclipticGrid());
        withGalacticCoordsRB.setChecked(SkyChart.getDrawGalacticGrid());
        showCelestialEquatorCB.setChecked(SkyChart.getDrawCelestialEquator());
        showGalacticEquatorCB.setChecked(SkyChart.getDrawGalacticEquator());
        showEclipticPathCB.setChecked(SkyChart.getDrawEclipticLine());
        showMeridianLineCB.setChecked(SkyChart.getDrawMeridianLine());
        showCelestialEquatorTicksCB.setChecked(SkyChart.getDrawCelestialEquatorTicks());
        showEclipticTicksCB.setChecked(SkyChart.getDrawEclipticTicks());
        showMeridianTicksCB.setChecked(SkyChart.getDrawMeridianTicks());
        showEquinoxMarkersCB.setChecked(SkyChart.getDrawEquinoxMarkers());
        showSolsticeMarkersCB.setChecked(SkyChart.getDrawSolsticeMarkers());
        showCelestialPolesCB.setChecked(SkyChart.getDrawCelestialPoles());
        showGalacticPolesCB.setChecked(SkyChart.getDrawGalacticPoles());
        showEclipticPolesCB.setChecked(SkyChart.getDrawEclipticPoles());
        showZenithAndNadirCB.setChecked(SkyChart.getDrawZenithNadir());

        // Called last, after showGridCB holds the loaded value, so the radio buttons' enabled
        // state matches it.
        enableButtons();
    }
}
